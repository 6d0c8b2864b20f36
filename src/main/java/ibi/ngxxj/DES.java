package ibi.ngxxj;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single DES on one 8-byte block, through the JDK's DES/ECB.
 */
public class DES {

	private Cipher enc;
	private Cipher dec;

	/**
	 * @param key8 the 8-byte key
	 */
	public DES(byte[] key8) throws NGException {
		try {
			SecretKeySpec k = new SecretKeySpec(key8, "DES");
			enc = Cipher.getInstance("DES/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, k);
			dec = Cipher.getInstance("DES/ECB/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, k);
		} catch (Exception e) {
			throw new NGException("DES is not available: " + e);
		}
	}

	/**
	 * Encrypts the block at in[inOff] into out[outOff].
	 */
	public void encrypt(byte[] in, int inOff, byte[] out, int outOff) throws NGException {
		block(enc, in, inOff, out, outOff);
	}

	/**
	 * Decrypts the block at in[inOff] into out[outOff].
	 */
	public void decrypt(byte[] in, int inOff, byte[] out, int outOff) throws NGException {
		block(dec, in, inOff, out, outOff);
	}

	private static void block(Cipher c, byte[] in, int inOff, byte[] out, int outOff) throws NGException {
		try {
			c.doFinal(in, inOff, 8, out, outOff);
		} catch (Exception e) {
			throw new NGException("DES failed: " + e);
		}
	}
}
