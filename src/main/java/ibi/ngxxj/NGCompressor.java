package ibi.ngxxj;

/**
 * This file contains the implementation of an RLE compression class used to
 * compress xml data. It works in 2 modes, delta and normal. In delta mode, the
 * previous xml data is used to compress the new data thereby maximizing
 * compression. In normal mode, the input data is compressed by itself.
 * 
 */

public class NGCompressor {
	byte[] prevCompBuffer, prevDecompBuffer;

	byte[] compBuff;

	/** compress the input data using an RLE algorithm */
	public void compress(byte[] inBuff) {
		byte tmpBuff[];
		byte tmpBuff1[];
		int repeatCharCount = 0;
		int expectedLength;
		int diffLength;
		int i = 0, j = 0;

		/* The compressed data is null in case we are passed a null inBuff;
		 * it is sent empty, so the next buffer starts afresh as on the receiving side */
		if (inBuff == null) {
			compBuff = null;
			prevCompBuffer = null;
			return;
		}

		/*
		 * We get the maximum possible compressed data length and
		 * then call the compress algorithm
		 */
		expectedLength = (inBuff.length / 255 + 1) * 5;
		tmpBuff = new byte[inBuff.length];
		tmpBuff1 = new byte[inBuff.length + expectedLength];

		System.arraycopy(inBuff, 0, tmpBuff, 0, inBuff.length);

		/* Do not xor if prev buffer is null or the buffer is already freed */
		if ((prevCompBuffer != null) && (prevCompBuffer.length != 0))
			xorRLE(tmpBuff, prevCompBuffer);
		prevCompBuffer = new byte[inBuff.length];
		System.arraycopy(inBuff, 0, prevCompBuffer, 0, inBuff.length);

		while (i != inBuff.length) {
			if (tmpBuff[i] != 0) {

				if (j == 0) {
					/*
					 * Here we count the number of elements in the
					 * 'diff' array, if any
					 */
					diffLength = 0;
					while ((i < tmpBuff.length) && (tmpBuff[i] != 0)) {

						diffLength++;
						i++;

						if ((diffLength < 254) && (i + 1 < tmpBuff.length)
								&& (tmpBuff[i] == 0)  && (tmpBuff[i + 1] != 0)) {
							diffLength++;
							i++;
						}

						if (diffLength == 255) {
							tmpBuff1[j++] = 0;
							/*
							 * A repeat char length of 0 but a diff
							 * length of 255 indicates a continuation
							 * of data in the next block
							 */
							tmpBuff1[j++] = (byte) 0xff;

							/*
							 * Now, store the actual data in
							 * this second array
							 */
							System.arraycopy(tmpBuff, i - diffLength, tmpBuff1, j,
									diffLength);
							j += diffLength;
							diffLength = 0;
						}
					}

					/*
					 * Now, we store the length of repeat chars
					 * in the output array and the final diff
					 * length in the next byte
					 */
					tmpBuff1[j++] = 0;
					tmpBuff1[j++] = (byte) diffLength;

					/*
					 * Now, store the actual data in this second
					 * array
					 */
					System.arraycopy(tmpBuff, i - diffLength, tmpBuff1, j,
							diffLength);
					j += diffLength;
				} else {
					tmpBuff1[j] = tmpBuff[i];
					i++;
					j++;
				}
			} else {
				/*
				 * Here we count the number of elements
				 * in 0's array, if any
				 */
				repeatCharCount = 0;
				diffLength = 0;

				while ((i < tmpBuff.length) && (tmpBuff[i] == 0)) {
					repeatCharCount++;
					i++;

					/*
					 * Max limit for repeatCharCount is
					 * 255, so we continue loop with
					 * a repeat count of zero
					 * again. Here we store the
					 * values also
					 */
					if (repeatCharCount == 255) {

						tmpBuff1[j++] = (byte) 0xff;
						tmpBuff1[j++] = 0;
						repeatCharCount = 0;
					}
				}

				/*
				 * Remember where the diff elements start
				 */
				expectedLength = i;

				/*
				 * Here, we count the number of diff
				 * elements
				 */
				while ((i < tmpBuff.length) && (tmpBuff[i] != 0)) {

					diffLength++;
					i++;

					if ((diffLength < 254) && (i + 1 < tmpBuff.length)
							&& (tmpBuff[i] == 0)
							&& (tmpBuff[i + 1] != 0)) {

						diffLength++;
						i++;
					}

					if (diffLength == 255) {

						tmpBuff1[j++] = (byte) repeatCharCount;
						tmpBuff1[j++] = (byte) 0xff;

						/*
						 * Now, store the actual diff
						 * data in this second array
						 */
						System.arraycopy(tmpBuff, i - diffLength, tmpBuff1, j, diffLength);
						j += diffLength;
						diffLength = 0;
						repeatCharCount = 0;
						expectedLength = i;
					}
				}

				/*
				 * Now, we store the length of repeat
				 * chars in the output array and the
				 * final diff length in the next byte
				 */
				tmpBuff1[j++] = (byte) repeatCharCount;
				tmpBuff1[j++] = (byte) diffLength;

				/*
				 * Now, store the actual diff data in
				 * this second array
				 */
				System.arraycopy(tmpBuff, expectedLength, tmpBuff1, j, diffLength);

				j = j + diffLength;
			}
		}

		compBuff = new byte[j];
		System.arraycopy(tmpBuff1, 0, compBuff, 0, j);
	}

	public void decompress(byte[] inBuff){
		int i = 0, j = 0, repeatCharCount, diffLength, i1;
		int expectedLength = 0;
		byte tmpBuff[];

		for (int k = 0; k < inBuff.length; k++) {

			if (k + 1 >= inBuff.length)
				throw new IllegalArgumentException("Truncated compressed data");
			if (inBuff[k] < 0)
				i1 = inBuff[k] + 256;
			else
				i1 = inBuff[k];
			if (inBuff[k + 1] < 0)
				j = inBuff[k + 1] + 256;
			else
				j = inBuff[k + 1];
			if (k + 2 + j > inBuff.length)
				throw new IllegalArgumentException("Truncated compressed data");
			if (j == 0)
				++k;
			else
				k+=j+1;
			expectedLength += i1 + j;
		}

		/* Allocate the new array */
		tmpBuff = new byte[expectedLength];
		j = 0;
		while (i < inBuff.length) {
			repeatCharCount = inBuff[i++];
			diffLength = inBuff[i++];

			if (repeatCharCount < 0)
				repeatCharCount = repeatCharCount + 256;
			if (diffLength < 0)
				diffLength = diffLength + 256;
			if (repeatCharCount != 0) {
				for (int k = 0; k < repeatCharCount; k++)
					tmpBuff[j++] = 0;
				

			}
			/*
			 * copy the diff data that follows the repeat chars
			 */
			System.arraycopy(inBuff, i, tmpBuff, j, diffLength);
			j = j + diffLength;
			i = i + diffLength;

		}

		if (prevDecompBuffer != null)
			xorRLE(tmpBuff, prevDecompBuffer);
		prevDecompBuffer = new byte[tmpBuff.length];
		System.arraycopy(tmpBuff, 0, prevDecompBuffer, 0, tmpBuff.length);
	}

	public byte[] getCompressedData() {
		return compBuff;
	}

	public byte[] getDecompressedData() {
		return prevDecompBuffer;
	}

	/** This private function applies an xor algorithm to the 2 input buffers */
	private void xorRLE(byte inbuff[], byte prevBuff[]) {
		int min;
		int i = 0;

		min = inbuff.length < prevBuff.length ? inbuff.length : prevBuff.length;

		if (min == 0)
			return;

		while (i < min) {
			inbuff[i] = (byte) (inbuff[i] ^ prevBuff[i]);
			i++;
		}
	}

}
//end NGCompressor class
