/*
 * Checks that password encryption gives one DES block in ECB mode plus a pad-count byte, that the
 * block matches the JDK's own DES result for the NUL-padded text, and that decryption gives the
 * text back.
 */
package ibi.ngxxj;

import static org.junit.jupiter.api.Assertions.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class NGCryptTest {

	@Test
	void passwordRoundTripIsZeroKeyDes() throws Exception {
		byte[] enc = NGCrypt.encryptPassword("tiger".getBytes("ISO-8859-1"));
		// The five bytes of "tiger" pad to one eight-byte block, and the ninth byte holds 8 - 5 =
		// 3.
		assertEquals(9, enc.length);
		assertEquals(3, enc[8], "pad count");

		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
		byte[] expect = des.doFinal("tiger\0\0\0".getBytes("ISO-8859-1"));
		for (int i = 0; i < 8; i++)
			assertEquals(expect[i], enc[i]);

		byte[] dec = NGCrypt.decryptPassword(enc);
		assertEquals("tiger", new String(dec, 0, 5, "ISO-8859-1"));
	}
}
