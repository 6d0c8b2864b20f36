/*
 * Part of the stand-in for the data server (stubs/, used by the tests only).
 */
package edastub;

/**
 * The request layer of one connection of the stand-in.
 */
public interface Requests {
	/** Answers one request: its MESSAGE lines as received, up to the SIGNAL+EOT; the answer ends with one CL. */
	void run(java.util.List<String> lines) throws java.io.IOException;
	/** The connection ended (DISCONNECT or end of stream): roll back and release. */
	void close();
}
