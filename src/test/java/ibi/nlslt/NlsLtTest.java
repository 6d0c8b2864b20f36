/*
 * Checks that NlsLt maps code-page numbers to Java encoding names, rejects an unmapped number,
 * reads its code page from a CODEPAGE= file and translates a buffer in place, and that I18N
 * round-trips text by code-page number.
 */
package ibi.nlslt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ibi.edautil.I18N;

class NlsLtTest {

	@Test
	void mapsCodePagesAndTranslatesInPlace(@TempDir File dir) throws Exception {
		assertEquals("Cp437", new NlsLt(437, null).getEncoding());
		assertEquals("Cp037", new NlsLt(37, null).getEncoding());
		assertEquals("UTF8", new NlsLt(65001, null).getEncoding());
		// An unmapped number fails at construction.
		assertThrows(NlsException.class, () -> new NlsLt(12345, null));

		File f = new File(dir, "nls.cfg");
		Files.write(f.toPath(), Arrays.asList("CODEPAGE=37"));
		NlsLt ebcdic = new NlsLt(f.getPath(), null);
		assertEquals(37, ebcdic.getCodepg());

		byte[] buf = "HELLO".getBytes("Cp037");
		// The bytes are rewritten in place from Cp037 into Cp437, so decoding the same array as
		// Cp437 gives the word back.
		ebcdic.translate(buf, buf.length, "Cp437");
		assertEquals("HELLO", new String(buf, "Cp437"));
	}

	@Test
	void decodesByCodePageNumber() {
		for (String cp : new String[] {"37", "1252"}) {
			byte[] b = I18N.bytesOf("caf\u00e9", cp);
			assertEquals("caf\u00e9", I18N.stringOf(b, cp));
			assertEquals("caf\u00e9", I18N.stringOf(b, cp, null));
			// Both code pages give é one byte, so offset 1 and length 3 skip the c.
			assertEquals("af\u00e9", I18N.stringOf(b, 1, 3, cp));
		}
		assertArrayEquals(new byte[] {(byte) 0x80}, I18N.bytesOf("\u20ac", "1252"));
	}
}
