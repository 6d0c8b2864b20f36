package ibi.nlslt;

import ibi.edautil.I18N;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * The NLS translation table of one connection: its code page, the Java
 * encoding of that code page and the file encoding.
 */
public class NlsLt {

	private int codepg;
	private String encoding;
	private String fileEncoding;

	/**
	 * Builds the table of a code page.
	 * @param nlsId the code page, 0 for the platform's
	 * @param fileEncoding encoding of files, null for the platform's
	 * @throws NlsException when Java has no encoding for the code page
	 */
	public NlsLt(int nlsId, String fileEncoding) throws NlsException {
		this.fileEncoding = fileEncoding == null ? NlsLcl.getDefaultFileEncoding() : fileEncoding;
		setCodepg(nlsId == 0 ? NlsLcl.getDefaultCodepg() : nlsId);
	}

	/**
	 * Reads the table from an NLS settings file: key=value lines, where
	 * CODEPAGE names the code page (the platform's when it is missing).
	 * @param nlscfgPath the settings file
	 * @param fileEncoding encoding of the file, null for the platform's
	 * @throws NlsException when the file can not be read or its code page is unknown
	 */
	public NlsLt(String nlscfgPath, String fileEncoding) throws NlsException {
		this(0, fileEncoding);
		Properties p = new Properties();
		try {
			Reader r = new InputStreamReader(new FileInputStream(nlscfgPath), this.fileEncoding);
			try {
				p.load(r);
			} finally {
				r.close();
			}
			String cp = p.getProperty("CODEPAGE");
			if (cp != null)
				setCodepg(Integer.parseInt(cp.trim()));
		} catch (IOException e) {
			throw new NlsException("Can not read NLS settings " + nlscfgPath + ": " + e.getMessage());
		} catch (NumberFormatException e) {
			throw new NlsException("Invalid code page in " + nlscfgPath + ": " + e.getMessage());
		}
	}

	private void setCodepg(int cp) throws NlsException {
		String enc = cp == 65001 ? "UTF8" : I18N.ianaOf(Integer.toString(cp));
		if (enc == null)
			enc = "Cp" + cp;
		if (!Charset.isSupported(enc))
			throw new NlsException("Code page " + cp + " is not supported");
		codepg = cp;
		encoding = enc;
	}

	/**
	 * @return the Java encoding of the code page
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @return the code page
	 */
	public int getCodepg() {
		return codepg;
	}

	/**
	 * @return the file encoding
	 */
	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * Translates len bytes of buf in place from this table's encoding to another.
	 * @param buf the bytes
	 * @param len number of bytes
	 * @param toEncoding the target encoding
	 * @throws NlsException when Java does not know the target encoding
	 */
	public void translate(byte[] buf, int len, String toEncoding) throws NlsException {
		try {
			byte[] t = new String(buf, 0, len, encoding).getBytes(toEncoding);
			System.arraycopy(t, 0, buf, 0, Math.min(t.length, len));
		} catch (UnsupportedEncodingException e) {
			throw new NlsException("Encoding " + toEncoding + " is not supported");
		}
	}
}
