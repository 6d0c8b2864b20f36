package ibi.ngxxj;

import ibi.trace.ibtrace;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * The TCP communication layer: a socket to the node's HOST and PORT.
 */
class ngs extends ngh {
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	/**
	 * Connects, sends the internal message and the connection header, and with 3DES waits for
	 * the session key. 32007 when the node can not be reached, the server's code when it
	 * disconnects.
	 */
	int connect(NGSession sess) throws NGException {
		NGParsed p = sess.getParsedNode();
		try {
			socket = new Socket(p.host, Integer.parseInt(p.port));
			socket.setTcpNoDelay(true);
			if (sess.maxwait > 0)
				socket.setSoTimeout(sess.maxwait * 1000);
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		} catch (Exception e) {
			ibtrace.println(e);
			return 32007;
		}
		String alg = sess.crypt.getAlgorithmName();
		boolean rsa = alg != null && alg.startsWith("3DES");
		if (put(sess, odin.makeInternalMessage(sess), 32) != 0
				|| put(sess, sess.pcth.ctmak(rsa ? sess.crypt : null), NGPacket.NG_CONNECT) != 0)
			return 32007;
		if (!rsa)
			return 0;
		int event = get(sess);
		if ((event & 0x80000) != 0)
			return 0;
		return (event & NGPacket.NG_DISC) != 0 ? getDisconnectRC() : 32007;
	}

	/**
	 * Sends DISCONNECT with rc, reads until the server closes, and closes.
	 */
	void disconnect(NGSession sess, int rc, byte options) throws NGException {
		if (socket == null)
			return;
		put(sess, ByteBuffer.allocate(4).putInt(rc).array(), NGPacket.NG_DISC);
		try {
			socket.shutdownOutput();
			while (in.read() >= 0)
				;
		} catch (IOException e) {
			ibtrace.println(e);
		}
		suspend(sess);
	}

	/** Closes the socket without a DISCONNECT: the server keeps a persistent session. */
	void suspend(NGSession sess) throws NGException {
		try {
			socket.close();
		} catch (IOException e) {
			ibtrace.println(e);
		}
		socket = null;
	}

	int sendStream(NGSession sess, byte[] buf, int len) {
		try {
			out.write(buf, 0, len);
			return 0;
		} catch (IOException e) {
			ibtrace.println(e);
			return 1;
		}
	}

	int recvStream(NGSession sess, byte mode) {
		byte[] b = odin.packtype == odin.rcv_PACKET_H ? odin.pack_buf
				: odin.packtype == odin.rcv_PACKET_L ? odin.lenrcv : getData();
		odin.req2read = b.length;
		odin.nread = 0;
		try {
			in.readFully(b);
			odin.nread = b.length;
			return 0;
		} catch (EOFException e) {
			return 1;
		} catch (SocketTimeoutException e) {
			return 3;
		} catch (IOException e) {
			ibtrace.println(e);
			return 2;
		}
	}
}
