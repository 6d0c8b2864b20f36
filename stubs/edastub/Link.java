/*
 * Part of the stand-in for the data server: what the request layer sees of one connection.
 */
package edastub;

public interface Link {
	/** This connection's number, from 1: the t of capability 12000 (CNS QUIT TSCOMID t). */
	int number();
	/** The logged-in user. */
	String user();
	/** Java encoding of the client's code page (from the internal message). */
	String encoding();
	/** True once the client sent EX EDASYS01 (a NOCAT client never does; protocol.md 2.8). */
	boolean probed();
	/** Sends one MESSAGE packet. */
	void message(byte[] data) throws java.io.IOException;
	/** Sends one MESSAGE packet holding text in encoding(). */
	void message(String text) throws java.io.IOException;
	/** Sends one SIGNAL packet: a code such as "MB", "AB", "MS (FOC1364) ...", "CL"; "CL" carries EOT. */
	void signal(String text) throws java.io.IOException;
}
