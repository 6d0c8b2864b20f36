package ibi.ngxxj;

import ibi.trace.ibtrace;

/**
 * The communication layer of a session: NGOdinUtil frames, encrypts and compresses the packets
 * that a subclass carries over its stream.
 */
abstract class ngh {
	NGOdinUtil odin = new NGOdinUtil();
	/** the current receive buffer, never null */
	private byte[] data = new byte[0];
	private int disconnectRC;

	/** Opens the connection and logs in; 0, or the code that failed it. */
	abstract int connect(NGSession sess) throws NGException;

	abstract void disconnect(NGSession sess, int rc, byte options) throws NGException;

	abstract void suspend(NGSession sess) throws NGException;

	/** Sends len bytes of buf; 0 when sent. */
	abstract int sendStream(NGSession sess, byte[] buf, int len);

	/**
	 * Reads what odin.packtype asks for: the packet header into odin.pack_buf, the long length
	 * into odin.lenrcv or the payload into the receive buffer. 0 when read, 1 when the other side
	 * closed, 3 on a read time out, other values on errors.
	 */
	abstract int recvStream(NGSession sess, byte mode);

	/** Receives the next packet; its event bits. */
	int get(NGSession sess) {
		try {
			return odin.get(this, sess);
		} catch (NGException e) {
			ibtrace.println(e);
			return 0x400;
		}
	}

	int put(NGSession sess, byte[] buf, int type) throws NGException {
		return odin.put(this, sess, buf, type);
	}

	int getDisconnectRC() {
		return disconnectRC;
	}

	void setDisconnectRC(int rc) {
		disconnectRC = rc;
	}

	/** Takes the code of a DISCONNECT packet. */
	void setDisconnectRC(byte[] data) {
		disconnectRC = new NGPacket(data, NGPacket.NG_DISC).getDiscCode();
	}

	byte[] getData() {
		return data;
	}

	/** Decrypting an empty packet gives null: the buffer stays empty. */
	void setData(byte[] d) {
		data = d == null ? new byte[0] : d;
	}

	void makeBuffer(int len) {
		data = new byte[len];
	}
}
