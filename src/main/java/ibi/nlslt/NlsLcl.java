package ibi.nlslt;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Local platform defaults and the encoding helpers of the NLS tables.
 */
public class NlsLcl {

	/**
	 * @return the code page of the platform's default encoding
	 */
	public static int getDefaultCodepg() {
		String name = getDefaultEncoding();
		if (name.equals("UTF-8"))
			return 65001;
		if (name.equals("ISO-8859-1"))
			return 1252;
		int i = name.length();
		while (i > 0 && Character.isDigit(name.charAt(i - 1)))
			i--;
		return i < name.length() ? Integer.parseInt(name.substring(i)) : 437;
	}

	/**
	 * @return the Java name of the platform's default encoding
	 */
	public static String getDefaultEncoding() {
		return Charset.defaultCharset().name();
	}

	/**
	 * @return the encoding the platform reads and writes files in
	 */
	public static String getDefaultFileEncoding() {
		return System.getProperty("file.encoding", getDefaultEncoding());
	}

	/**
	 * @return the name of the operating system
	 */
	public static String getOSName() {
		return System.getProperty("os.name");
	}

	/**
	 * Gives a message in the local language. Only the English texts exist.
	 * @param englishMsg the English text
	 * @return the text to show
	 */
	public static String getTranslatedMessage(String englishMsg) {
		return englishMsg;
	}

	/**
	 * Decodes bytes, in the platform's encoding when enc is not known.
	 */
	public static String newString(byte[] b, String enc) {
		try {
			return new String(b, enc);
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	/**
	 * Encodes len characters of src from srcPos into dst at dstPos.
	 */
	public static void arraycopy(String src, int srcPos, byte[] dst, int dstPos, int len, String enc) {
		byte[] b = arrayOf(src.substring(srcPos, srcPos + len), enc);
		System.arraycopy(b, 0, dst, dstPos, Math.min(b.length, dst.length - dstPos));
	}

	/**
	 * @return the blank of the encoding
	 */
	public static byte byteSpace(String enc) {
		return arrayOf(" ", enc)[0];
	}

	private static byte[] arrayOf(String s, String enc) {
		try {
			return s.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
