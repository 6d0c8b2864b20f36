/*
 * Part of the stand-in for the data server: one client connection (session layer). It reads the
 * internal message and the connection header, checks the login, encrypts (DES, 3DES with an RSA
 * session key) and compresses as the client's flags ask, answers EX EDASYS01 and SET SIGVER=32
 * itself and hands every other request to the request layer.
 */
package edastub;

import ibi.ngxxj.NGCompressor;
import ibi.ngxxj.NGCrypt;
import ibi.nlslt.NlsLt;

import java.io.BufferedOutputStream;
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
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Session implements Link, Runnable {
	private static final int MESSAGE = 0x03, SIGNAL = 0x04, DISCONNECT = 0x02, SESSIONKEY = 0x0e;
	private static final int EOT = 0x10, ENCRYPTED = 0x20, COMPRESSED = 0x40;

	private final Socket socket;
	private final Properties settings;
	private final Database database;
	private final int number;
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

	Session(Socket socket, Properties settings, Database database, int number) {
		this.socket = socket;
		this.settings = settings;
		this.database = database;
		this.number = number;
	}

	public void run() {
		Requests requests = null;
		try {
			socket.setTcpNoDelay(true);
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			int rc = login();
			if (rc == 0)
				requests = database.open(this);
			List<String> lines = new ArrayList<String>();
			for (int type; ((type = read()) & 0x8f) != DISCONNECT;) {
				if ((type & 0x8f) == MESSAGE)
					lines.add(new String(data, encoding));
				if ((type & EOT) == 0)
					continue;
				if (rc != 0) {
					// a refused login ends at the first request
					send(DISCONNECT, ByteBuffer.allocate(4).putInt(rc).array());
					socket.shutdownOutput();
				} else
					answer(lines, requests);
				lines = new ArrayList<String>();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (requests != null)
				requests.close();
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
		// a trusted login (user only) for a known user, else user and password
		byte[] u = item[3] != null ? item[3] : item[1];
		String password = u == null ? null : settings.getProperty("user." + (user = new String(u, encoding)));
		String given = item[2] == null ? "" : new String(NGCrypt.decryptPassword(item[2]), encoding);
		return password == null || item[3] == null && !password.equals(given) ? 32034 : 0;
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

	/** Sends one packet: compressed unless a DISCONNECT or the session key, then encrypted. */
	private synchronized void send(int type, byte[] b) throws IOException {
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
