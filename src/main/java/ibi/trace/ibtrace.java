package ibi.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * The global trace facility. Lines are written only while tracing is on;
 * initTrace chooses where they go: standard output, a new file or a file
 * appended to.
 */
public class ibtrace {

	/**
	 * True while tracing is on.
	 */
	public static boolean traceon = false;

	// where the trace lines go
	private static PrintStream out = System.out;

	/**
	 * Sends the trace to standard output.
	 */
	public static synchronized void initTrace() {
		setOut(System.out);
	}

	/**
	 * Sends the trace to a new file.
	 * @param file trace file name
	 */
	public static void initTrace(String file) {
		initTrace(file, false);
	}

	/**
	 * Sends the trace to a file.
	 * @param file trace file name
	 * @param append true to add to the end of an existing file
	 */
	public static synchronized void initTrace(String file, boolean append) {
		try {
			setOut(new PrintStream(new FileOutputStream(file, append), true));
		} catch (IOException e) {
			System.out.println("ibtrace: can not open trace file " + file + ": " + e);
			setOut(System.out);
		}
	}

	private static void setOut(PrintStream ps) {
		if (out != System.out && out != ps)
			out.close();
		out = ps;
	}

	/**
	 * Turns tracing on.
	 */
	public static void traceOn() {
		traceon = true;
	}

	/**
	 * @return true while tracing is on
	 */
	public static boolean isTraceOn() {
		return traceon;
	}

	/**
	 * Writes a trace line.
	 * @param s the text
	 */
	public static synchronized void println(String s) {
		if (traceon)
			out.println(s);
	}

	/**
	 * Writes an exception and its stack trace.
	 * @param t the exception
	 */
	public static synchronized void println(Throwable t) {
		if (traceon)
			t.printStackTrace(out);
	}

	/**
	 * Writes a buffer as hex, 16 bytes a line, each line followed by its text.
	 * @param buf the bytes
	 * @param enc encoding of the text column
	 * @param off first byte
	 * @param len number of bytes
	 */
	public static synchronized void printbytes(byte[] buf, String enc, int off, int len) {
		if (!traceon || buf == null)
			return;
		for (int i = off; i < off + len; i += 16) {
			int n = Math.min(16, off + len - i);
			StringBuffer line = new StringBuffer();
			for (int j = 0; j < 16; j++)
				line.append(j < n ? String.format("%02X ", buf[i + j] & 0xff) : "   ");
			String text;
			try {
				text = new String(buf, i, n, enc == null ? "ISO-8859-1" : enc);
			} catch (UnsupportedEncodingException e) {
				text = new String(buf, i, n);
			}
			out.println(line.append(' ').append(text.replaceAll("\\p{Cntrl}", ".")));
		}
	}
}
