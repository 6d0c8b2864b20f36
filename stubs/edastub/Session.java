/*
 * Part of the stand-in for the data server: one client connection (session layer). It reads the
 * internal message and the connection header, checks the login, encrypts (DES, 3DES with an RSA
 * session key) and compresses as the client's flags ask, answers EX EDASYS01 and SET SIGVER=32
 * itself and hands every other request to the request layer. It keeps persistent sessions and
 * answers the control request types (deferred requests, heavy quit, auth, stop-all, HTTP
 * listener, profiles, IWA) itself, as protocol.md 1.9 says.
 */
package edastub;

import ibi.ngxxj.NGCompressor;
import ibi.ngxxj.NGCrypt;
import ibi.nlslt.NlsLt;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Session implements Link, Runnable {
	private static final int MESSAGE = 0x03, SIGNAL = 0x04, DISCONNECT = 0x02, SESSIONKEY = 0x0e;
	private static final int EOT = 0x10, ENCRYPTED = 0x20, COMPRESSED = 0x40;
	private static final int CONFIRM = 0x0a, DEFERRSP = 0x0b, DEFERREQ = 0x0c, CRPRPLY = 0x81, PARAMETER = 0x83;
	private static final String[] PROFILES = {"USERPROF", "EDASPPROF", "GROUPPROF"};

	private final Socket socket;
	private final StandIn standIn;
	private final Properties settings;
	private final Database database;
	private final int number;
	/** request type and session number of the connection header; true when it asks for IWA */
	private int reqType, sesid;
	private boolean iwa;
	private Requests requests;
	/** the persistent session this connection serves: the connection that opened it */
	private Session owner;
	/** the connection that a persistent session's answers go to; null while it is suspended */
	private volatile Session current;
	/** while not null, the packets sent go here (the answer of a deferred request) */
	private List<byte[]> capture;
	/** payload of the last DEFERREQ */
	private byte[] deferreq;
	private DataInputStream in;
	private DataOutputStream out;
	/** payload of the packet read last */
	private byte[] data;
	private String encoding;
	private String user;
	private boolean probed;
	/** the flags byte of the internal message: 0x01 compression, 0x10-0x50 and 0xf0 encryption */
	private int flags;
	private Cipher cipher;
	private Key key;
	private IvParameterSpec iv;
	private final NGCompressor compressor = new NGCompressor();
	private final NGCompressor decompressor = new NGCompressor();

	Session(Socket socket, StandIn standIn, int number) {
		this.socket = socket;
		this.standIn = standIn;
		settings = standIn.settings;
		database = standIn.database;
		this.number = number;
	}

	public void run() {
		boolean disconnected = false;
		try {
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			int rc = login();
			if (rc == 0 && reqType == 0)
				requests = database.open(this);
			else if (rc == 0 && reqType == 2)
				rc = persist();
			if (rc != 0 && reqType == 2)
				disc(rc); // the client waits for CONFIRM
			List<String> lines = new ArrayList<String>();
			for (int type; ((type = read()) & 0x8f) != DISCONNECT;) {
				if ((type & 0x8f) == MESSAGE)
					lines.add(new String(data, encoding));
				else if ((type & 0x8f) == DEFERREQ)
					deferreq = data;
				else if ((type & 0x8f) == PARAMETER)
					store(data);
				if ((type & EOT) == 0 || (type & 0x8f) == PARAMETER)
					continue;
				if (iwa)
					// this stand-in offers no IWA exchange: error 1, the client gives up with 32064
					send(CRPRPLY | EOT, ByteBuffer.allocate(18).putInt(0x4c).putInt(0).putInt(1).putInt(1).array());
				else if (rc != 0)
					disc(rc); // a refused login ends at the first request
				else if (requests != null)
					answer(lines, requests);
				else
					control(lines);
				lines = new ArrayList<String>();
			}
			disconnected = true;
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			end(disconnected);
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * Reads the internal message and the connection header and sets up encryption; 0 when the
	 * login is good, else the code of the DISCONNECT that refuses it.
	 */
	private int login() throws Exception {
		if ((read() & ENCRYPTED) != 0) {
			// a first packet flagged encrypted is DES, with a key of zeros
			use(Cipher.getInstance("DES/ECB/NoPadding"), new SecretKeySpec(new byte[8], "DES"));
			data = crypt(Cipher.DECRYPT_MODE, data);
		}
		encoding = new NlsLt(((data[2] & 0xff) << 8) | (data[3] & 0xff), null).getEncoding();
		flags = data[4] & 0xff;
		read();
		reqType = data[1];
		sesid = ByteBuffer.wrap(data, 4, 4).getInt();
		byte[][] item = new byte[256][];
		for (int i = 24, n; data[i] != 0; i += 3 + n) {
			n = (data[i + 1] & 0xff) << 8 | data[i + 2] & 0xff;
			item[data[i] & 0xff] = Arrays.copyOfRange(data, i + 3, i + 3 + n);
		}
		int alg = flags & 0xf0;
		if (alg == 0xf0)
			return 32064; // IBCRYPT
		if (alg >= 0x20)
			sessionKey(item[10], item[11], alg >= 0x40);
		iwa = item[12] != null;
		// a Kerberos or SAP ticket holds a user name here; a ticket or a trusted login (user only)
		// is taken for a known user, else user and password
		byte[] t = item[6] != null ? item[6] : item[7];
		byte[] u = t != null ? t : item[3] != null ? item[3] : item[1];
		String password = u == null ? null : settings.getProperty("user." + (user = new String(u, encoding)));
		String given = item[2] == null ? "" : new String(NGCrypt.decryptPassword(item[2]), encoding);
		if (password == null)
			return reqType == 4 ? 32033 : 32034; // an AUTH request tells an unknown user apart
		return u == item[1] && !password.equals(given) ? 32034 : 0;
	}

	/**
	 * Opens a persistent session, or takes up the one of the header's number if its user
	 * suspended it (else 32076); confirms with its numbers.
	 */
	private int persist() throws IOException {
		synchronized (standIn.persistent) {
			if (sesid == 0) {
				owner = this;
				sesid = standIn.ids.incrementAndGet();
				requests = database.open(this);
				standIn.persistent.put(sesid, this);
			} else {
				Session s = standIn.persistent.get(sesid);
				if (s == null || !s.user.equals(user))
					return 32076;
				owner = s;
				requests = s.requests;
			}
			owner.current = this;
		}
		send(CONFIRM | EOT, ByteBuffer.allocate(12).putInt(sesid).putInt(1).putInt(0).array());
		return 0;
	}

	/**
	 * The connection ended. A persistent session ended without DISCONNECT stays, with its
	 * requests, until it is taken up again; one that another connection took up is left to it.
	 */
	private void end(boolean disconnected) {
		if (owner != null)
			synchronized (standIn.persistent) {
				if (owner.current != this)
					return;
				if (!disconnected && standIn.persistent.get(sesid) == owner) {
					owner.current = null;
					return;
				}
				standIn.persistent.remove(sesid);
			}
		if (requests != null)
			requests.close();
	}

	/** Ends a persistent session: stops its running statement, and closes it unless it is in use. */
	private void drop(Session s) {
		boolean idle;
		synchronized (standIn.persistent) {
			standIn.persistent.remove(s.sesid);
			idle = s.current == null;
		}
		s.requests.cancel();
		if (idle)
			s.requests.close();
	}

	/** Sends DISCONNECT with the code; the client closes the connection. */
	private void disc(int rc) throws IOException {
		send(DISCONNECT, ByteBuffer.allocate(4).putInt(rc).array());
		socket.shutdownOutput();
	}

	/** Answers the request of a connection of a control request type (protocol.md 1.9). */
	private void control(List<String> lines) throws Exception {
		if (reqType == 1)
			deferred(lines);
		else if (reqType == 3 || reqType == 5) {
			// heavy quit: the user's persistent session of the header's number; stop-all: all of them
			List<Session> quit = new ArrayList<Session>();
			synchronized (standIn.persistent) {
				for (Session s : standIn.persistent.values())
					if (s.user.equals(user) && (reqType == 5 || s.sesid == sesid))
						quit.add(s);
			}
			for (Session s : quit)
				drop(s);
			disc(reqType == 3 && quit.isEmpty() ? 32076 : 0);
		} else if (reqType == 7)
			// the port of the HTTP listener, as the client reckons it without HTTP_PORT
			send(MESSAGE | EOT, Integer.toString(socket.getLocalPort() + 1).getBytes(encoding));
		else if (reqType == 9)
			send(PARAMETER | EOT, profile());
		else
			disc(0); // AUTH (the login is good) and 16
	}

	/**
	 * A deferred request: the DEFERREQ payload as cth_df is written, then the request. A submit
	 * runs the request at once and keeps its answer; list, test, delete and get answer from the
	 * deferred requests kept, by id or else the user's.
	 */
	private void deferred(List<String> lines) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(deferreq);
		int type = b.getInt();
		String who = text(b);
		if (who.length() == 0)
			who = user;
		b.getInt(); // admin
		int time = b.getInt();
		b.getInt(); // numids
		List<String> ids = new ArrayList<String>();
		for (int n = b.getInt(); n > 0; n--)
			ids.add(text(b));
		String[] flags = new String[5];
		for (int i = 0; i < 5; i++)
			flags[i] = text(b);
		List<Deferred> found = new ArrayList<Deferred>();
		if (type == 1) {
			Deferred d = new Deferred(Integer.toString(standIn.ids.incrementAndGet()), who, flags, time);
			capture = new ArrayList<byte[]>();
			Requests r = database.open(this);
			try {
				r.run(lines);
			} finally {
				r.close();
				d.reply = capture;
				capture = null;
			}
			synchronized (standIn.deferred) {
				standIn.deferred.put(d.id, d);
			}
			found.add(d);
		} else
			synchronized (standIn.deferred) {
				for (Deferred d : standIn.deferred.values())
					if (ids.isEmpty() && d.user.equals(who))
						found.add(d);
				for (String id : ids)
					found.add(standIn.deferred.containsKey(id) ? standIn.deferred.get(id) : new Deferred(id, who, flags, 0));
				if (type == 2)
					for (Deferred d : found)
						standIn.deferred.remove(d.id);
			}
		if (type == 8 && found.size() == 1 && found.get(0).reply != null) {
			for (byte[] p : found.get(0).reply)
				send(p[0] & 0xff, Arrays.copyOfRange(p, 1, p.length));
			return;
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		DataOutputStream w = new DataOutputStream(o);
		w.writeInt(found.size());
		for (Deferred d : found) {
			text(w, d.id);
			w.writeInt(d.reply == null ? 5 : type == 1 ? 1 : type == 2 ? 3 : 2);
			for (String f : d.flags)
				text(w, f);
			w.writeInt(d.time);
			w.writeInt(0); // priority
			text(w, d.user);
		}
		send(DEFERRSP | EOT, o.toByteArray());
	}

	/** Reads a string of a 2-byte length and its bytes. */
	private String text(ByteBuffer b) throws IOException {
		byte[] v = new byte[b.getShort() & 0xffff];
		b.get(v);
		return new String(v, encoding);
	}

	/** Writes a string as a 2-byte length and its bytes; null as length 0. */
	private void text(DataOutputStream w, String s) throws IOException {
		byte[] v = s == null ? new byte[0] : s.getBytes(encoding);
		w.writeShort(v.length);
		w.write(v);
	}

	/** A deferred request: its id, user, option flags, execution time and answer (null: unknown id). */
	static class Deferred {
		final String id, user;
		final String[] flags;
		final int time;
		List<byte[]> reply;

		Deferred(String id, String user, String[] flags, int time) {
			this.id = id;
			this.user = user;
			this.flags = flags;
			this.time = time;
		}
	}

	/**
	 * The user's profile variables: at first USER=<user> in USERPROF, and for each profile the
	 * key=value list of its setting profile.<name>.
	 */
	private Map<String, Map<String, String>> variables() {
		Map<String, Map<String, String>> p = standIn.profiles.get(user);
		if (p == null) {
			standIn.profiles.put(user, p = new LinkedHashMap<String, Map<String, String>>());
			for (String name : PROFILES) {
				Map<String, String> v = new LinkedHashMap<String, String>();
				String list = (name == PROFILES[0] ? "USER=" + user + "," : "") + settings.getProperty("profile." + name, "");
				for (String e : list.split(","))
					if (e.indexOf('=') > 0)
						v.put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
				if (!v.isEmpty())
					p.put(name, v);
			}
		}
		return p;
	}

	/** The answer to a profile request: int32 count, then per profile its name and key=value list, each ended by NUL. */
	private byte[] profile() throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		synchronized (standIn.profiles) {
			Map<String, Map<String, String>> p = variables();
			new DataOutputStream(o).writeInt(p.size());
			for (Map.Entry<String, Map<String, String>> e : p.entrySet()) {
				StringBuilder s = new StringBuilder(e.getKey()).append('\0');
				for (Map.Entry<String, String> v : e.getValue().entrySet())
					s.append(v.getKey()).append('=').append(v.getValue()).append(',');
				s.setCharAt(s.length() - 1, '\0');
				o.write(s.toString().getBytes(encoding));
			}
		}
		return o.toByteArray();
	}

	/** A PARAMETER from the client, laid out as a profile answer: keeps the values it gives to known variables. */
	private void store(byte[] b) throws IOException {
		String[] s = new String(b, 4, b.length - 4, encoding).split("\0");
		synchronized (standIn.profiles) {
			Map<String, Map<String, String>> p = variables();
			for (int i = 0; i + 1 < s.length; i += 2)
				for (String e : s[i + 1].split(",")) {
					int k = e.indexOf('=');
					Map<String, String> v = p.get(s[i]);
					if (v != null && k > 0 && k < e.length() - 1 && v.containsKey(e.substring(0, k)))
						v.put(e.substring(0, k), e.substring(k + 1));
				}
		}
	}

	/**
	 * Sends a new DESede key under the client's RSA key (with CBC after an IV) and encrypts with
	 * it from then on.
	 */
	private void sessionKey(byte[] modulus, byte[] exponent, boolean cbc) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent))));
		Key k = KeyGenerator.getInstance("DESede").generateKey();
		byte[] sent = rsa.doFinal(k.getEncoded());
		if (cbc) {
			byte[] v = new byte[8];
			new SecureRandom().nextBytes(v);
			iv = new IvParameterSpec(v);
			byte[] b = Arrays.copyOf(v, 8 + sent.length);
			System.arraycopy(sent, 0, b, 8, sent.length);
			sent = b;
		}
		send(SESSIONKEY, sent);
		use(Cipher.getInstance(cbc ? "DESede/CBC/PKCS5Padding" : "DESede/ECB/NoPadding"), k);
	}

	private void use(Cipher c, Key k) {
		cipher = c;
		key = k;
	}

	/**
	 * ECB pads to whole blocks (zeros for DES, blanks for DESede) and adds a clear byte with the
	 * pad count; CBC pads by PKCS5 with the same IV each time. Nothing stays nothing.
	 */
	private byte[] crypt(int mode, byte[] b) throws Exception {
		if (b.length == 0)
			return b;
		if (iv != null) {
			cipher.init(mode, key, iv);
			return cipher.doFinal(b);
		}
		cipher.init(mode, key);
		if (mode == Cipher.DECRYPT_MODE)
			return Arrays.copyOf(cipher.doFinal(b, 0, b.length - 1), b.length - 1 - b[b.length - 1]);
		byte[] p = Arrays.copyOf(b, (b.length + 7) & ~7);
		if (key.getAlgorithm().equals("DESede"))
			Arrays.fill(p, b.length, p.length, (byte) ' ');
		byte[] c = Arrays.copyOf(cipher.doFinal(p), p.length + 1);
		c[p.length] = (byte) (p.length - b.length);
		return c;
	}

	/** Reads one packet into data; its type byte. */
	private int read() throws Exception {
		int length = in.readUnsignedShort(), version = in.readUnsignedByte(), type = in.readUnsignedByte();
		data = new byte[version == 0x51 ? in.readInt() : length - 4];
		in.readFully(data);
		if ((type & ENCRYPTED) != 0 && cipher != null)
			data = crypt(Cipher.DECRYPT_MODE, data);
		if ((type & COMPRESSED) != 0) {
			decompressor.decompress(data);
			data = decompressor.getDecompressedData();
		}
		return type;
	}

	/**
	 * Sends one packet: compressed unless a DISCONNECT or the session key, then encrypted; or keeps
	 * it while a deferred request runs; or hands it to the connection that took up this persistent
	 * session.
	 */
	private synchronized void send(int type, byte[] b) throws IOException {
		Session to = current;
		if (to != null && to != this) {
			to.send(type, b);
			return;
		}
		if (capture != null) {
			byte[] p = new byte[b.length + 1];
			p[0] = (byte) type;
			System.arraycopy(b, 0, p, 1, b.length);
			capture.add(p);
			return;
		}
		if ((flags & 0x01) != 0 && type != DISCONNECT && type != SESSIONKEY) {
			compressor.compress(b);
			b = compressor.getCompressedData();
			type |= COMPRESSED;
		}
		if (cipher != null) {
			try {
				b = crypt(Cipher.ENCRYPT_MODE, b);
			} catch (Exception e) {
				throw new IOException(e);
			}
			type |= ENCRYPTED;
		}
		boolean big = b.length > 65531;
		out.writeShort(big ? 0 : b.length + 4);
		out.write(big ? 0x51 : 0x50);
		out.write(type);
		if (big)
			out.writeInt(b.length);
		out.write(b);
		out.flush();
	}

	/** Answers the capability probe and SET SIGVER=32; the request layer answers the rest. */
	private void answer(List<String> lines, Requests requests) throws IOException {
		String line = lines.size() == 1 ? lines.get(0).trim() : "";
		if (line.equals("EX EDASYS01")) {
			probed = true;
			// two answer sets in protocol-00 form, the second one the capabilities
			int[][] capabilities = {{1000, 1007, 7, 7}, {1000, 1003}, {1000, 1004}, {9000, 0},
					{10000, 32000}, {12000, number}, {15000, 0}};
			for (int set = 0; set < 2; set++) {
				signal("MBSYS01.MAS");
				signal("AB");
				message("SYS01.FTM");
				for (int i = 0; set == 1 && i < capabilities.length; i++) {
					StringBuilder s = new StringBuilder();
					for (int v : capabilities[i])
						s.append(String.format("%11d", v));
					message(s.toString());
				}
				send(set == 0 ? SIGNAL : SIGNAL | EOT, "CL".getBytes(encoding));
			}
		} else if (line.equals("SET SIGVER=32"))
			signal("CL");
		else
			requests.run(lines);
	}

	public int number() {
		return number;
	}

	public String user() {
		return user;
	}

	public String encoding() {
		return encoding;
	}

	public boolean probed() {
		return probed;
	}

	public void message(byte[] data) throws IOException {
		send(MESSAGE, data);
	}

	public void message(String text) throws IOException {
		message(text.getBytes(encoding));
	}

	public void signal(String text) throws IOException {
		send(text.startsWith("CL") ? SIGNAL | EOT : SIGNAL, text.getBytes(encoding));
	}
}
