/*
 * Part of the stand-in for the data server: the request layer of one connection.
 */
package edastub;

public interface Requests {
	/** Answers one request: its MESSAGE lines as received, up to the SIGNAL+EOT; the answer ends with one CL. */
	void run(java.util.List<String> lines) throws java.io.IOException;
	/** The connection ended (DISCONNECT or end of stream): roll back and release. */
	void close();
	/** Stops the request running now, if any; called from another connection's thread (a heavy quit). */
	void cancel();
}
