/*
 * Drives NGClient against a StandIn server started once for the class, with ports chosen at start
 * and read back from standIn. Helpers build a one-node configuration pointing at it, connect in
 * the various request and sign-on modes, send request lines followed by a closing packet, and read
 * reply packets until one has the 0x80 type bit, rendering each as its type without that bit plus
 * its text. Tests cover the sign-on exchange under encryption and compression, refused logins,
 * persistent sessions, control and deferred requests, profile variables, node selection through
 * alternates and cluster managers, and saving client nodes.
 */
package ibi.ngxxj;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.UnixOperatingSystemMXBean;

import edastub.StandIn;
import ibi.nlslt.NlsLt;

class NGClientTest {

	/**
	 * Shared by every test: started in start before the first and stopped in stop after the last.
	 */
	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		Properties p = new Properties();
		// Port 0 for the main and cluster-manager listeners lets the server choose free ports,
		// read later through port() and clmPort().
		p.setProperty("port", "0");
		// Defines the login that the tests' credentials use; wrongPassword tries another password
		// for the same user.
		p.setProperty("user.scott", "tiger");
		p.setProperty("clm.port", "0");
		p.setProperty("clm.nodes", "EDASERVE");
		// USERPROF has TITLE and a LANG option with ENGLISH and FRENCH, which profileVariables
		// reads and sets.
		p.setProperty("profile.USERPROF", "TITLE=Report,LANG.1.ENGLISH=,LANG.2.FRENCH=");
		p.setProperty("profile.EDASPPROF", "APPPATH=baseapp");
		p.setProperty("profile.GROUPPROF", "GROUP=staff");
		standIn = new StandIn(p);
		standIn.start();
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** A configuration with the client node EDASERVE of the stand-in. */
	static NGConf conf(String... settings) throws Exception {
		NGNode node = new NGNode();
		node.setNodeTag("NODE");
		node.setNodeValue("EDASERVE");
		node.addElement("CLASS", "CLIENT");
		node.addElement("PROTOCOL", "TCP");
		node.addElement("HOST", "localhost");
		// The port is read at call time, so conf() only works after start has run.
		node.addElement("PORT", Integer.toString(standIn.port()));
		// Settings come in name, value pairs: "ENCRYPTION", "DES" adds ENCRYPTION = DES.
		for (int i = 0; i < settings.length; i += 2)
			node.addElement(settings[i], settings[i + 1]);
		NGConf conf = new NGConf();
		conf.add(node);
		return conf;
	}

	/** A client of conf() signing in as scott, not yet connected. */
	static NGClient client(byte type) throws Exception {
		NGClient c = new NGClient(conf(), 437, "Cp437");
		c.setCredentials("scott", "tiger");
		c.setRequestType(type);
		return c;
	}

	/** Connects as EdaCmngh does (null password: trusted) and sends its EX EDASYS01 request. */
	static NGClient sys01(String user, String password, String... settings) throws Exception {
		NGClient c = new NGClient(conf(settings), 437, "Cp437");
		// A null password selects trusted sign-on with the user name only.
		if (password == null)
			c.SetTrusted(user);
		else
			c.setCredentials(user, password);
		c.setRequestType(NGClient.REGULAR_REQ);
		c.connect("EDASERVE");
		// %-80s pads the command with blanks to 80 characters.
		request(c, String.format("%-80s", "EX EDASYS01"));
		return c;
	}

	/** Sends the lines of one request and its end. */
	static void request(NGClient c, String... lines) throws Exception {
		for (String line : lines)
			c.send(new NGPacket(line.getBytes("Cp437"), NGPacket.NG_MESSAGE));
		c.send(new NGPacket(130));
	}

	/** Reads the reply packets, event and text each, up to the one with EOT. */
	static List<String> answer(NGClient c) throws Exception {
		List<String> lines = new ArrayList<String>();
		NGPacket p;
		do {
			p = c.receive();
			// Masking the 0x80 bit, a packet of type 2 with text CL reads "2 CL".
			lines.add((p.getType() & ~0x80) + " " + new String(p.getData(), "Cp437"));
		} while ((p.getType() & 0x80) == 0);
		return lines;
	}

	/** The reply, then disconnects. */
	static List<String> reply(NGClient c) throws Exception {
		List<String> lines = answer(c);
		c.disconnect();
		return lines;
	}

	/** The last packet of the reply to a small request; disconnects. */
	static String last(NGClient c) throws Exception {
		request(c, "-TYPE hello");
		List<String> lines = reply(c);
		return lines.get(lines.size() - 1);
	}

	/** A capability line as a MESSAGE. */
	static String cap(int... values) {
		// Each value is right-aligned in 11 columns after "1 ", so cap(9000, 0) is "1 " then "
		// 9000" then "          0".
		StringBuilder s = new StringBuilder("1 ");
		for (int v : values)
			s.append(String.format("%11d", v));
		return s.toString();
	}

	static void assertSys01(String... settings) throws Exception {
		// assertLinesMatch allows regular expressions, so the cap(12000) line may carry any
		// positive number after it. The header packets come twice, the first group ending in CL
		// and the second followed by seven capability lines and a final CL: 15 lines in all.
		assertLinesMatch(Arrays.asList("2 MBSYS01.MAS", "2 AB", "1 SYS01.FTM", "2 CL",
				"2 MBSYS01.MAS", "2 AB", "1 SYS01.FTM", cap(1000, 1007, 7, 7), cap(1000, 1003), cap(1000, 1004),
				cap(9000, 0), cap(10000, 32000), cap(12000) + " +[1-9][0-9]*", cap(15000, 0), "2 CL"),
				reply(sys01("scott", "tiger", settings)));
	}

	@Test
	void exchange() throws Exception {
		assertSys01();
	}

	/** The code of the DISCONNECT that the server answers with; disconnects. */
	static int discCode(NGClient c) throws Exception {
		NGPacket p = c.receive();
		c.disconnect();
		// Checked after disconnecting, so a wrong type still leaves the client disconnected.
		assertEquals(NGPacket.NG_DISC, p.getType() & ~0x80);
		return p.getDiscCode();
	}

	/** A refused login: the first reply is a DISCONNECT with the server's code. */
	static void assertRefused(NGClient c) throws Exception {
		assertEquals(32034, discCode(c));
	}

	@Test
	void wrongPassword() throws Exception {
		assertRefused(sys01("scott", "lion"));
	}

	@Test
	void trustedLoginOfAKnownUser() throws Exception {
		// Index 14 is the final CL of the same 15-line reply that assertSys01 expects.
		assertEquals("2 CL", reply(sys01("scott", null)).get(14));
		// its internal message has no user id: 8 blanks and NUL before the 8 bytes of no password
		cth h = new cth(new NlsLt(437, null));
		h.setNodeName("EDASERVE");
		h.SetTrusted("scott");
		byte[] m = new NGOdinUtil().makeInternalMessage(new NGSession(h, conf(), new NlsLt(437, null)));
		// The 9 bytes taken at length-17 leave exactly the last 8 bytes of the message after them.
		assertEquals("        \0", new String(m, m.length - 17, 9, "Cp437"));
	}

	@Test
	void disconnectCodeResetIsNotSent() throws Exception {
		NGClient c = sys01("scott", "tiger");
		// send returns 0 for the 0x40 packet, and the reply still ends in CL at index 14.
		assertEquals(0, c.send(new NGPacket(0x40)));
		assertEquals("2 CL", reply(c).get(14));
	}

	@Test
	void des() throws Exception {
		assertSys01("ENCRYPTION", "DES");
	}

	@Test
	void tripleDes() throws Exception {
		assertSys01("ENCRYPTION", "3DES");
		// 3DES-CBC is also checked together with compression.
		assertSys01("ENCRYPTION", "3DES-CBC", "COMPRESSION", "1");
	}

	@Test
	void compression() throws Exception {
		assertSys01("COMPRESSION", "1");
	}

	static NGClient auth(String user, String password, byte[] ticket, byte type) throws Exception {
		// User, password and ticket may each be null, as the chosen authentication type needs.
		NGClient c = new NGClient(conf(), null, user, password, ticket, type, NGClient.REGULAR_REQ, null);
		c.connect("EDASERVE");
		return c;
	}

	@Test
	void authenticationTypes() throws Exception {
		// The two ticket modes pass the user name's bytes as the ticket; each mode must still
		// reach the final CL.
		assertEquals("2 CL", last(auth("scott", "tiger", null, NGClient.AUTH_UID)));
		assertEquals("2 CL", last(auth("scott", null, null, NGClient.AUTH_TRUSTED)));
		assertEquals("2 CL", last(auth(null, null, "scott".getBytes(), NGClient.AUTH_KRB)));
		assertEquals("2 CL", last(auth(null, null, "scott".getBytes(), NGClient.AUTH_SAP)));
		// SECURITY = KERBEROS without a ticket asks for IWA, which the stand-in does not offer
		NGClient c = new NGClient(conf("SECURITY", "KERBEROS"), 437, "Cp437");
		c.setCredentials("scott", "tiger");
		assertEquals(32064, assertThrows(NGException.class, () -> c.connect("EDASERVE")).getErrorCode());
	}

	/** The error code of resuming the persistent session of the id. */
	static int refusedResume(String id) throws Exception {
		NGClient c = client(NGClient.REGULAR_REQ);
		c.setSessionID(id);
		// resume must throw NGException; its code is returned.
		return assertThrows(NGException.class, c::resume).getErrorCode();
	}

	@Test
	void persistentSessionIsSuspendedAndResumed() throws Exception {
		NGClient a = client(NGClient.PERSISTENT_REQ);
		a.connect("EDASERVE");
		String id = a.getSessionID();
		// Ten digits, nine zeros, a 1, ten zeros, then the node name.
		assertTrue(id.matches("[0-9]{10}0{9}10{10}EDASERVE"), id);
		request(a, "SQL", "SET @KEPT = 7;", "END");
		// Reading the whole reply makes sure the SET has run before the session is suspended.
		answer(a);
		a.suspend();
		NGClient b = client(NGClient.REGULAR_REQ);
		b.setSessionID(id);
		b.resume();
		assertEquals(id, b.getSessionID());
		request(b, "SQL", "SELECT @KEPT;", "END");
		assertTrue(reply(b).contains("1           7"), "the session's H2 connection is kept");
		// A session already resumed cannot be resumed again: 32076.
		assertEquals(32076, refusedResume(id));
	}

	@Test
	void controlRequests() throws Exception {
		NGClient a = client(NGClient.PERSISTENT_REQ);
		a.connect("EDASERVE");
		// The long cross join runs on another thread so the main thread can send the quit while it
		// is still working.
		FutureTask<List<String>> running = new FutureTask<List<String>>(() -> {
			request(a, "SQL", "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) A, SYSTEM_RANGE(1, 100000) B;", "END");
			return answer(a);
		});
		new Thread(running).start();
		// The one-second pause gives the query time to start before the quit targets the same
		// session id.
		Thread.sleep(1000);
		NGClient quit = client(NGClient.HEAVYQUIT_REQ);
		quit.setSessionID(a.getSessionID());
		quit.connect("EDASERVE");
		// The quit client is answered with a DISCONNECT coded 0; the interrupted request's reply
		// still ends with CL within 60 seconds.
		assertEquals(0, discCode(quit));
		List<String> stopped = running.get(60, TimeUnit.SECONDS);
		assertEquals("2 CL", stopped.get(stopped.size() - 1));
		a.disconnect();
		// After the quit and disconnect, the session can no longer be resumed.
		assertEquals(32076, refusedResume(a.getSessionID()));

		NGClient b = client(NGClient.PERSISTENT_REQ);
		b.connect("EDASERVE");
		// A suspended session is removed by STOPALL_REQ, so resuming it fails with 32076 too.
		b.suspend();
		NGClient all = client(NGClient.STOPALL_REQ);
		all.connect("EDASERVE");
		assertEquals(0, discCode(all));
		assertEquals(32076, refusedResume(b.getSessionID()));

		NGClient ok = client(NGClient.AUTH_REQ);
		ok.connect("EDASERVE");
		// A sign-on-only request is answered at once with a DISCONNECT coded 0.
		assertEquals(0, discCode(ok));
	}

	/** The deferred response; disconnects. */
	static NGDeferRsp deferRsp(NGClient c, byte type) throws Exception {
		// Reuses c with a new request type; it connects, reads one packet and disconnects, so c
		// can be passed in again.
		c.setRequestType(type);
		c.connect("EDASERVE");
		NGPacket p = c.receive();
		c.disconnect();
		assertEquals(NGPacket.NG_DEFERRED_RSP, p.getType() & ~0x80);
		return new NGDeferRsp(p.getData());
	}

	@Test
	void deferredRequests() throws Exception {
		NGClient c = client(NGClient.DEFERRED_REQ);
		c.setDeferFlag(1, "NIGHTLY");
		c.setDeferUserID("scott");
		c.setDeferExecTime("2030/01/02 03:04:05");
		c.connect("EDASERVE");
		// The first reply packet is the deferred response for the queued request, with status 1.
		request(c, "-TYPE deferred");
		NGPacket p = c.receive();
		c.disconnect();
		NGDeferRsp r = new NGDeferRsp(p.getData());
		assertEquals(1, r.getStatus(0));
		String id = r.getDeferID(0);
		// The list, test, get and delete requests below address this id.
		c.setDeferID(id);

		r = deferRsp(c, NGClient.DEFERRED_LIST);
		// The listing reports status 2 with the optional flag and user set above.
		assertEquals(Arrays.asList(id, 2, "NIGHTLY", "scott"),
				Arrays.asList(r.getDeferID(0), r.getStatus(0), r.getOptionalFlag(0, 1), r.getUserID(0)));
		// getUTC counts seconds, so the local-time parse in milliseconds is divided by 1000.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2030/01/02 03:04:05").getTime() / 1000, r.getUTC(0));
		assertEquals(2, deferRsp(c, NGClient.DEFERRED_TEST).getStatus(0));
		c.setRequestType(NGClient.DEFERRED_GET);
		c.connect("EDASERVE");
		List<String> answer = reply(c);
		// DEFERRED_GET replays the stored output of -TYPE deferred between HB and HE packets.
		assertEquals(Arrays.asList("2 HB", "1 deferred", "2 HE", "2 CL"), answer);
		assertEquals(3, deferRsp(c, NGClient.DEFERRED_DELETE).getStatus(0));
		// After the delete, a test no longer reports 2 but 5.
		assertEquals(5, deferRsp(c, NGClient.DEFERRED_TEST).getStatus(0));
	}

	@Test
	void profileVariables() throws Exception {
		NGClient c = client((byte) 9);
		c.connect("EDASERVE");
		NGProfileParm p = c.getProfileVars();
		// USER is listed beside TITLE; sets compare without regard to order.
		assertEquals(new HashSet<Object>(Arrays.asList("USER", "TITLE")), new HashSet<Object>(p.getProfileVars(NGProfileParm.NG_USERPROF)));
		assertEquals(Arrays.asList("APPPATH"), p.getProfileVars(NGProfileParm.NG_EDASPPROF));
		assertEquals(Arrays.asList("GROUP"), p.getProfileVars(NGProfileParm.NG_GROUPPROF));
		assertEquals("LANG", p.getProfileOpt(NGProfileParm.NG_USERPROF).getVariableName());
		p.setVariable(NGProfileParm.NG_USERPROF, "LANG", "FRENCH");
		p.setVariable(NGProfileParm.NG_USERPROF, "TITLE", "Rev 2.1");
		// The edited variables go back in one NG_PARAMETER packet; send returns 0.
		assertEquals(0, c.send(new NGPacket(p.getDataBuffer(), NGPacket.NG_PARAMETER)));
		c.disconnect();
		c.connect("EDASERVE");
		// A fresh connection still lists TITLE.
		assertTrue(c.getProfileVars().getProfileVars(NGProfileParm.NG_USERPROF).contains("TITLE"));
		c.disconnect();
	}

	@Test
	void httpPortAndWebCookie() throws Exception {
		NGClient c = client((byte) 7);
		c.connect("EDASERVE");
		NGPacket p = c.receive();
		// The HTTP port is one above the main port, and the first packet's text is that port in
		// decimal.
		assertEquals(standIn.port() + 1, c.getHttpPort());
		assertEquals(Integer.toString(c.getHttpPort()), new String(p.getData(), "Cp437"));
		// Splitting on ? and | gives the name/value pair at 0, the encrypted user at 1 and the
		// encrypted password at 3.
		String[] cookie = c.getWCCookie().split("[?|]");
		assertEquals("ibi_cookie=user", cookie[0]);
		assertEquals("scott", NGCrypt.decryptPasswordASCII(cookie[1]));
		assertEquals("tiger", NGCrypt.decryptPasswordASCII(cookie[3]));
		c.disconnect();
	}

	static NGConf odinCfg(File dir, String name, List<String> lines) throws Exception {
		File f = new File(dir, name);
		// One line per list element; NGConf then parses the file by its path.
		Files.write(f.toPath(), lines);
		return new NGConf(f.getPath());
	}

	/** Connects to the node as scott: the host and node it reached. */
	static String via(NGConf conf, String node) throws Exception {
		NGClient c = new NGClient(conf, 437, "Cp437");
		c.setCredentials("scott", "tiger");
		c.connect(node);
		// Taken before last() disconnects.
		String reached = c.getConnectedHost() + " " + c.getConnectedNode();
		assertEquals("2 CL", last(c));
		return reached;
	}

	@Test
	void nodeSelection(@TempDir File dir) throws Exception {
		// Binding and then closing yields a port with nothing listening, so ALT refuses and its
		// ALTERNATE EDASERVE is used.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		List<String> nodes = Arrays.asList(
				"NODE = EDASERVE", "BEGIN", "CLASS = CLIENT", "PROTOCOL = TCP", "HOST = localhost", "PORT = " + standIn.port(), "END",
				"NODE = ALT", "BEGIN", "CLASS = CLIENT", "PROTOCOL = TCP", "HOST = localhost", "PORT = " + closed.getLocalPort(),
				"ALTERNATE = EDASERVE", "END",
				"NODE = CLUSTER", "BEGIN", "CLASS = CLUSTER", "REMOTE_CLM_HOST = localhost",
				"REMOTE_CLM_PORT = " + standIn.clmPort(), "END");
		NGConf conf = odinCfg(dir, "odin.cfg", nodes);
		assertEquals("localhost EDASERVE", via(conf, "ALT"));
		// the remote cluster manager sends the whole node
		assertEquals("127.0.0.1 EDASERVE", via(conf, "CLUSTER"));
	}

	@Test
	void remoteClusterManagerLookups(@TempDir File dir) throws Exception {
		NGConf conf = odinCfg(dir, "odin.cfg", Arrays.asList("NODE = CLUSTER", "BEGIN", "CLASS = CLUSTER",
				"REMOTE_CLM_HOST = localhost", "REMOTE_CLM_PORT = " + standIn.clmPort(), "END"));
		// The cast needs a Unix JVM, whose bean counts open file descriptors.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 20; i++) {
			cth h = new cth(new NlsLt(437, null));
			h.setNodeName("CLUSTER");
			// Each NGSession built for CLUSTER looks the node up at the cluster manager; 20
			// lookups must add fewer than 10 descriptors.
			new NGSession(h, conf, null);
		}
		assertTrue(os.getOpenFileDescriptorCount() - open < 10, "each lookup closes its UDP socket");
		// the only cluster manager hands out a node that refuses: the connect fails as NGException
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		// A bare UDP socket answers the first datagram with a node named DEAD at the closed port.
		try (DatagramSocket clm = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			FutureTask<Void> answer = new FutureTask<Void>(() -> {
				DatagramPacket p = new DatagramPacket(new byte[4098], 4098);
				clm.receive(p);
				// Two NULs, the name padded to 8, a NUL, then newline-separated settings, in
				// ISO-8859-1 so each character is one byte.
				byte[] b = String.format("\0\0%-8s\0PROTOCOL = TCP\nHOST = 127.0.0.1\nPORT = %d", "DEAD",
						closed.getLocalPort()).getBytes("ISO-8859-1");
				clm.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				return null;
			});
			new Thread(answer).start();
			NGClient c = new NGClient(odinCfg(dir, "dead.cfg", Arrays.asList("NODE = CLUSTER", "BEGIN", "CLASS = CLUSTER",
					"REMOTE_CLM_HOST = localhost", "REMOTE_CLM_PORT = " + clm.getLocalPort(), "END")), 437, "Cp437");
			c.setCredentials("scott", "tiger");
			assertThrows(NGException.class, () -> c.connect("CLUSTER"));
			// Waits for the answering thread, so an error there surfaces and the socket closes
			// only after the reply went out.
			answer.get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void clientNodeSecurity(@TempDir File dir) throws Exception {
		NGConf conf = odinCfg(dir, "odin.cfg", Arrays.asList("NODE = EDASERVE", "BEGIN", "CLASS = CLIENT",
				"PROTOCOL = TCP", "HOST = localhost", "PORT = " + standIn.port(), "END"));
		NGClientNode n = new NGClientNode(conf.find("NODE", "EDASERVE"), NGClientNode.VER762);
		n.setUserID("scott");
		n.setPassword("tiger");
		// saveToNode(null) renders the node with the new user id and password, update replaces it
		// in conf, and write saves the file.
		conf.update(n.saveToNode(null));
		conf.write();
		NGConf again = new NGConf(new File(dir, "odin.cfg").getPath());
		NGClientNode back = new NGClientNode(again.find("NODE", "EDASERVE"), NGClientNode.VER762);
		assertEquals(Arrays.asList("scott", "tiger"), Arrays.asList(back.getUserID(), back.getPassword()));
		// Saving keeps the CLASS read from the file.
		assertEquals("CLIENT", back.saveToNode(null).find("CLASS"));
		// a client without credentials signs in with the node's service account
		NGClient c = new NGClient(again, 437, "Cp437");
		c.connect("EDASERVE");
		assertEquals("2 CL", last(c));
	}

	@Test
	void clientNodeAccountIn761() throws Exception {
		// SECURITY holds the encrypted "scott,tiger" pair; under VER761 it must be saved back
		// unchanged.
		NGNode node = conf("SECURITY", new String(NGCrypt.encryptPasswordASCII("scott,tiger".getBytes()), "ascii")).find("NODE", "EDASERVE");
		assertEquals(node.find("SECURITY"), new NGClientNode(node, NGClientNode.VER761).saveToNode(null).find("SECURITY"));
	}

	@Test
	void clientNodesSavedAsParsedOrSet() throws Exception {
		NGNode bare = new NGNode("NODE", "BARE");
		bare.addElement("PROTOCOL", "TCP");
		// A node parsed without CLASS is saved without one.
		assertNull(new NGClientNode(bare, NGClientNode.VER762).saveToNode(null).find("CLASS"));
		// SAPSSO in 762 is the object security with its default object
		NGClientNode sso = new NGClientNode(conf("SECURITY", "SAPSSO").find("NODE", "EDASERVE"), NGClientNode.VER762);
		assertEquals(Arrays.asList("OBJECT", "HEADER:SAPSSO2"), Arrays.asList(NGUtil.join(sso.getSecurity(), ","), sso.getSecurityObject()));
		NGClientNode set = new NGClientNode(NGClientNode.VER762);
		set.setNode("NEW");
		set.setClass("CLIENT");
		NGNode saved = set.saveToNode(null);
		// A node built by setters saves only what was set: CLASS, with no ENCRYPTION or
		// CONNECT_LIMIT.
		assertEquals(Arrays.asList("CLIENT", null, null), Arrays.asList(saved.find("CLASS"), saved.find("ENCRYPTION"), saved.find("CONNECT_LIMIT")));
		// a value appended twice goes with both copies
		assertArrayEquals(new String[] {"A"}, NGUtil.remove(NGUtil.append(NGUtil.append(new String[] {"A"}, "B"), "B"), "B"));
	}
}
