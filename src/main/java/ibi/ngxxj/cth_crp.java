package ibi.ngxxj;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * One step of an IWA exchange: the server's challenge (CRPRPLY) or the client's answer
 * (CRPCONF). Its fields are int32 in this order (booleans 0 or 1), then the token with a 2-byte
 * length.
 */
class cth_crp {
	/** 0x4c for this form of the exchange */
	byte version;
	boolean waiting;
	boolean secured;
	/** 1 IWA not supported, 4 access denied, other failures */
	int error;
	byte[] crpBuf;

	cth_crp(byte[] received) {
		ByteBuffer b = ByteBuffer.wrap(received);
		version = (byte) b.getInt();
		waiting = b.getInt() != 0;
		secured = b.getInt() != 0;
		error = b.getInt();
		crpBuf = cth.getBytes(b);
	}

	cth_crp(boolean waiting, boolean secured, int error, byte[] token) {
		version = 0x4c;
		this.waiting = waiting;
		this.secured = secured;
		this.error = error;
		crpBuf = token;
	}

	byte[] toByte() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		cth.putInt(o, version);
		cth.putInt(o, waiting ? 1 : 0);
		cth.putInt(o, secured ? 1 : 0);
		cth.putInt(o, error);
		cth.putBytes(o, crpBuf);
		return o.toByteArray();
	}

	/**
	 * The answer to the server's token. Java has no integrated Windows login, so there is none.
	 */
	byte[] getNextToken() {
		return null;
	}

	boolean isExchangeDone() {
		return !waiting;
	}

	/** Why getNextToken gave no answer: a failure other than a denial. */
	int getTokenError() {
		return 1;
	}
}
