package ibi.ngxxj;

import ibi.nlslt.NlsLcl;
import ibi.nlslt.NlsLt;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Connection header: the request type, the ids of a persistent session and the credentials of a
 * connection, sent by ngs as the CONNECT packet. Integers are big-endian, strings are in the NLS
 * encoding. After a 24-byte head come items of tag (1 byte), length (2 bytes) and value; tag 0
 * ends them.
 */
public class cth {
	/** user id in the NLS encoding */
	byte[] userid;
	/** password, encrypted by NGCrypt.encryptPassword */
	byte[] password;
	int sesid;
	int pthid;
	byte sigVer;
	byte connect_flags;
	byte options;
	/** IWA exchange; not null while the node asks for IWA */
	cth_crp crp;
	/** NLS encoding of the strings */
	String enc;

	private String nodeName;
	private byte reqType;
	private int loginTime;
	private byte[] trusted;
	private byte[] group;
	private byte[] browserId;
	private byte[] kerberos;
	private byte[] sap;
	/** cookie and HTTP header items, in the order set */
	private ByteArrayOutputStream httpItems = new ByteArrayOutputStream();

	/**
	 * Creates the header of a connection using the given NLS table.
	 */
	cth(NlsLt nlslt) {
		enc = nlslt.getEncoding();
	}

	/**
	 * Creates a header in the platform's encoding.
	 */
	cth() throws NGException {
		enc = NlsLcl.getDefaultEncoding();
	}

	private byte[] bytes(String s) {
		return s == null ? null : s.getBytes(Charset.forName(enc));
	}

	/** Trusted login: the user id without a password. */
	void SetTrusted(String user) {
		trusted = bytes(user);
	}

	void setUseridPassword(String user, String pwd) throws NGException {
		userid = bytes(user);
		password = NGCrypt.encryptPassword(bytes(pwd));
	}

	void SetKerberos(byte[] ticket) {
		kerberos = ticket;
	}

	void SetSAP(byte[] ticket) {
		sap = ticket;
	}

	void SetCookie(String name, String value) {
		item(httpItems, 8, bytes(name + "=" + value));
	}

	void SetHTTPHdr(String name, String value) {
		item(httpItems, 9, bytes(name + ": " + value));
	}

	void setGroup(String name) {
		group = bytes(name);
	}

	void setNodeName(String name) {
		nodeName = name;
	}

	String getNodeName() {
		return nodeName;
	}

	void setReqType(byte type) {
		reqType = type;
	}

	byte getReqType() {
		return reqType;
	}

	void setBrowserId(String id) {
		browserId = bytes(id);
	}

	void setLoginTime(int time) {
		loginTime = time;
	}

	/**
	 * Takes the security settings of the node: its own account (SECURITY or SERVICE_ACCOUNT)
	 * when the client set no user, and IWA when it lists KERBEROS and no ticket was set.
	 */
	void updateSec(NGParsed p) throws NGException {
		if (userid == null && trusted == null && p.userid.length() > 0)
			setUseridPassword(p.userid, p.password);
		if (p.hasSecurity("KERBEROS") && kerberos == null)
			crp = new cth_crp(false, false, 0, new byte[0]);
	}

	boolean isIWA() {
		return crp != null;
	}

	/**
	 * Encodes the header; rsa, when not null, adds its public key (3DES).
	 */
	byte[] ctmak(NGCrypt rsa) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(sigVer);
		o.write(reqType);
		o.write(connect_flags);
		o.write(options);
		putInt(o, sesid);
		putInt(o, pthid);
		putInt(o, loginTime);
		o.write(bytes(nodeName + "        "), 0, 8);
		item(o, 1, userid);
		item(o, 2, password);
		item(o, 3, trusted);
		item(o, 4, group);
		item(o, 5, browserId);
		item(o, 6, kerberos);
		item(o, 7, sap);
		byte[] http = httpItems.toByteArray();
		o.write(http, 0, http.length);
		if (rsa != null) {
			item(o, 10, rsa.getPubModulus());
			item(o, 11, rsa.getPubExponent());
		}
		if (crp != null)
			item(o, 12, crp.crpBuf);
		o.write(0);
		return o.toByteArray();
	}

	/**
	 * Encodes a deferred request.
	 */
	byte[] ctdfmak(cth_df df) throws UnsupportedEncodingException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		putInt(o, df.defertype);
		putBytes(o, bytes(df.userid));
		putInt(o, df.admin ? 1 : 0);
		putInt(o, df.execTime);
		putInt(o, df.numids);
		int n = 0;
		while (n < df.deferid_v.length && df.deferid_v[n] != null)
			n++;
		putInt(o, n);
		for (int i = 0; i < n; i++)
			putBytes(o, bytes(df.deferid_v[i]));
		for (int i = 0; i < 5; i++)
			putBytes(o, bytes(df.optflg[i]));
		putInt(o, df.utc);
		return o.toByteArray();
	}

	/**
	 * Decodes a deferred response.
	 */
	void ctdfrext(byte[] rsp, cth_dfr out) {
		ByteBuffer b = ByteBuffer.wrap(rsp);
		out.size(b.getInt());
		for (int i = 0; i < out.deferid.length; i++) {
			out.deferid[i] = getBytes(b);
			out.status[i] = b.getInt();
			for (int f = 0; f < 5; f++)
				out.optflg[i][f] = new String(getBytes(b), Charset.forName(enc));
			out.utc[i] = b.getInt();
			out.priority[i] = (short) b.getInt();
			out.userid[i] = new String(getBytes(b), Charset.forName(enc));
		}
	}

	/**
	 * Decodes a connect confirmation.
	 */
	void ctcfext(byte[] data, cth_cf out) {
		ByteBuffer b = ByteBuffer.wrap(data);
		out.sesid = b.getInt();
		out.pthid = b.getInt();
		out.timelq = b.getInt();
	}

	private static void item(ByteArrayOutputStream o, int tag, byte[] value) {
		if (value == null)
			return;
		o.write(tag);
		putBytes(o, value);
	}

	/** Appends an int32, big-endian. */
	static void putInt(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write(v >>> 16);
		o.write(v >>> 8);
		o.write(v);
	}

	/** Appends a 2-byte length and the bytes; null is length 0. */
	static void putBytes(ByteArrayOutputStream o, byte[] v) {
		int n = v == null ? 0 : v.length;
		o.write(n >>> 8);
		o.write(n);
		if (n > 0)
			o.write(v, 0, n);
	}

	/** Reads a 2-byte length and that many bytes. */
	static byte[] getBytes(ByteBuffer b) {
		byte[] v = new byte[b.getShort() & 0xffff];
		b.get(v);
		return v;
	}
}
