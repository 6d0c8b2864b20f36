package ibi.ngxxj;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import edastub.StandIn;

class NGClientTest {

	static StandIn standIn;

	@BeforeAll
	static void start() throws Exception {
		Properties p = new Properties();
		p.setProperty("port", "0");
		p.setProperty("user.scott", "tiger");
		standIn = new StandIn(p);
		standIn.start();
	}

	@AfterAll
	static void stop() {
		standIn.stop();
	}

	/** Connects as EdaCmngh does (null password: trusted) and sends its EX EDASYS01 request. */
	static NGClient sys01(String user, String password, String... settings) throws Exception {
		NGNode node = new NGNode();
		node.setNodeTag("NODE");
		node.setNodeValue("EDASERVE");
		node.addElement("CLASS", "CLIENT");
		node.addElement("PROTOCOL", "TCP");
		node.addElement("HOST", "localhost");
		node.addElement("PORT", Integer.toString(standIn.port()));
		for (int i = 0; i < settings.length; i += 2)
			node.addElement(settings[i], settings[i + 1]);
		NGConf conf = new NGConf();
		conf.add(node);
		NGClient c = new NGClient(conf, 437, "Cp437");
		if (password == null)
			c.SetTrusted(user);
		else
			c.setCredentials(user, password);
		c.setRequestType((byte) 0);
		c.connect("EDASERVE");
		c.send(new NGPacket(String.format("%-80s", "EX EDASYS01").getBytes("Cp437"), 1));
		c.send(new NGPacket(130));
		return c;
	}

	/** Reads the reply packets, event and text each, up to the one with EOT, and disconnects. */
	static List<String> reply(NGClient c) throws Exception {
		List<String> lines = new ArrayList<String>();
		NGPacket p;
		do {
			p = c.receive();
			lines.add((p.getType() & ~0x80) + " " + new String(p.getData(), "Cp437"));
		} while ((p.getType() & 0x80) == 0);
		c.disconnect();
		return lines;
	}

	/** A capability line as a MESSAGE. */
	static String cap(int... values) {
		StringBuilder s = new StringBuilder("1 ");
		for (int v : values)
			s.append(String.format("%11d", v));
		return s.toString();
	}

	static void assertSys01(String... settings) throws Exception {
		assertLinesMatch(Arrays.asList("2 MBSYS01.MAS", "2 AB", "1 SYS01.FTM", "2 CL",
				"2 MBSYS01.MAS", "2 AB", "1 SYS01.FTM", cap(1000, 1007, 7, 7), cap(1000, 1003), cap(1000, 1004),
				cap(9000, 0), cap(10000, 32000), cap(12000) + " +[1-9][0-9]*", cap(15000, 0), "2 CL"),
				reply(sys01("scott", "tiger", settings)));
	}

	@Test
	void exchange() throws Exception {
		assertSys01();
	}

	/** A refused login: the first reply is a DISCONNECT with the server's code. */
	static void assertRefused(NGClient c) throws Exception {
		NGPacket p = c.receive();
		c.disconnect();
		assertEquals(NGPacket.NG_DISC, p.getType() & ~0x80);
		assertEquals(32034, p.getDiscCode());
	}

	@Test
	void wrongPassword() throws Exception {
		assertRefused(sys01("scott", "lion"));
	}

	@Test
	void trustedLoginOnlyForKnownUser() throws Exception {
		assertEquals("2 CL", reply(sys01("scott", null)).get(14));
		assertRefused(sys01("nobody", null));
	}

	@Test
	void des() throws Exception {
		assertSys01("ENCRYPTION", "DES");
	}

	@Test
	void tripleDes() throws Exception {
		assertSys01("ENCRYPTION", "3DES");
		assertSys01("ENCRYPTION", "3DES-CBC", "COMPRESSION", "1");
	}

	@Test
	void compression() throws Exception {
		assertSys01("COMPRESSION", "1");
	}
}
