package ibi.ngxxj;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NGCompressorTest {

	@Test
	void longBuffersRoundTrip() {
		NGCompressor comp = new NGCompressor(), decomp = new NGCompressor();
		byte[] a = new byte[600], b = new byte[600], c = new byte[600], g = new byte[600];
		for (int i = 0; i < a.length; i++) {
			a[i] = (byte) ('a' + i % 26);
			b[i] = i % 2 == 1 ? a[i] : (byte) '#';
			c[i] = i == 0 || i % 2 == 1 ? b[i] : (byte) '$';
			g[i] = i < 2 ? c[i] : (byte) '%';
		}
		// each differs from the one before in every other byte or from the third on; null goes out empty
		for (byte[] x : new byte[][] {a, b, c, g, null, a}) {
			comp.compress(x);
			decomp.decompress(x == null ? new byte[0] : comp.getCompressedData());
			assertArrayEquals(x == null ? new byte[0] : x, decomp.getDecompressedData());
		}
	}
}
