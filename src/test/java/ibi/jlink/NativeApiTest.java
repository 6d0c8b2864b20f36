package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

/** The native API on the test server. */
class NativeApiTest {

	static EdaStatement statement(String settings) throws Exception {
		EdaScb scb = new EdaScb(new EdaEid());
		scb.connect(TestServer.url(settings), "EDASERVE", "scott", "tiger");
		return scb.createStatement();
	}

	/** Not public, so that its proxy lives in this package and may hand out RTs. */
	interface Packets extends EdaCmIO {
	}

	/** A comm system that hands out the packets given: each a flag (1 message, 2 signal, 8 disconnect), then its bytes. */
	static EdaCmIO packets(String enc, Object... p) {
		ArrayDeque<RT> q = new ArrayDeque<RT>();
		for (int i = 0; i < p.length; i += 2) {
			byte[] b = p[i + 1] instanceof String ? ((String) p[i + 1]).getBytes() : (byte[]) p[i + 1];
			q.add(new RT(enc).fillin((Integer) p[i], b, b.length, enc));
		}
		return (EdaCmIO) Proxy.newProxyInstance(Packets.class.getClassLoader(), new Class[] { Packets.class }, (o, m, a) -> q.remove());
	}

	/** Tracing on without a callback: the trace goes to System.out. */
	@Test
	void traceWithoutCallback() throws Exception {
		EdaEid eid = new EdaEid();
		eid.setTrace(1, true);
		EdaScb scb = new EdaScb(eid);
		scb.connect(TestServer.url(""), "EDASERVE", "scott", "tiger");
		EdaStatement st = scb.createStatement();
		st.sql("SELECT 7");
		assertEquals("7", st.fetch().trim());
		scb.xconnect();
	}

	/** Packets as the protocols read them: a reused packet, a report turned into messages, disconnect causes. */
	@Test
	void packetsRead() throws Exception {
		EdaStatement st = statement("");
		EdaPcb pcb = st.pcb;
		RT rt = new RT(pcb.encoding).fillin(2, "CL".getBytes(), 2, pcb.encoding);
		rt.fillin(1, "A ROW OF DATA".getBytes(), 13, pcb.encoding);
		assertEquals("A ROW OF DATA", new String(rt.data));
		assertFalse(rt.eot);

		EdaProXX p32 = (EdaProXX) pcb.protocol;
		EdaPro00 p00 = new EdaPro00(st.eid, pcb);
		p00.odin = p32.odin;
		p00.oODIN = packets(pcb.encoding, 2, "AB", 1, "REPORT.SCR", 1, "FIRST LINE", 1, "  ", 2, "CL");
		assertEquals("MSFIRST LINE", new String(p00.Receive(st).data));
		assertEquals(8, p00.Receive(st).sigtype);	// the blank line left out; two CLs end it
		assertEquals(8, p00.Receive(st).sigtype);
		for (EdaProXX p : new EdaProXX[] { p00, p32 })
			for (byte[] cause : new byte[][] { { 0, 0, 0x7D, (byte) 0x80 }, { (byte) 0x80, 0x7D, 0, 0 } }) {
				pcb.state = 2;
				p.oODIN = packets(pcb.encoding, 8, cause);
				assertTrue(assertThrows(EdaException.class, () -> p.Receive(st)).getMessage().contains("cause 32128 "));
			}
	}

	/** An engine's SQL prefix, and a format other than ALPHA as a raw report. */
	@Test
	void engineAndFormat() throws Exception {
		EdaStatement st = statement(";ENGINE=29");
		st.sql("CREATE TABLE ENGINE_T (ID INT, NAME VARCHAR(5))");
		st.sql("INSERT INTO ENGINE_T VALUES (1, 'a<b')");
		st.setFormat(5);
		st.setSmartmode(true);
		st.setAll(1);
		st.sql("SELECT * FROM ENGINE_T");
		assertEquals("<TABLE>", st.fetch());
		assertEquals("<TR><TH>ID</TH><TH>NAME</TH></TR>", st.fetch());
		assertEquals("<TR><TD>1</TD><TD>a&lt;b</TD></TR>", st.fetch());
		assertEquals("</TABLE>", st.fetch());
		assertNull(st.fetch());
	}

	/** Rows as bytes, in batches and in an encoding; columns; messages. */
	@Test
	void fetches() throws Exception {
		EdaStatement st = statement("");
		st.sql("CREATE TABLE FETCH_N (ID INT)");
		st.setMsgFilter(false);
		st.sql("INSERT INTO FETCH_N VALUES (1), (2), (3)");
		st.waitReady();
		assertTrue(st.accept().toString().contains("ROWS AFFECTED: 3/"));
		st.sql("SELECT ID FROM FETCH_N ORDER BY ID");
		assertEquals("ID", ((EdaColumn) st.getColumns().elementAt(0)).getColumnName());
		assertEquals("1", new String(st.fetchBinary()).trim());
		String[] rows = st.fetchMany(1);
		assertEquals("1 false false", rows[0]);
		assertEquals("2", rows[1].trim());
		assertEquals("3", st.fetch("Cp437").trim());
		assertEquals("0 true false", st.fetchMany()[0]);
	}

	/** A focus request: -TYPE lines as a report, TABLE FILE as a query, any other line an error. */
	@Test
	void focus() throws Exception {
		EdaStatement st = statement("");
		st.sql("CREATE TABLE FOCUS_F (ID INT, NAME CHAR(2))");
		st.sql("INSERT INTO FOCUS_F VALUES (1, 'ab'), (2, 'cd'), (3, 'ef')");
		st.focus(new String[] {"-TYPE Rows", "-TYPE of FOCUS_F", "TABLE FILE FOCUS_F", "PRINT NAME", "WHERE ID > 1", "WHERE ID < 3", "END"});
		assertEquals("Rows", st.fetch());
		assertEquals("of FOCUS_F", st.fetch());
		assertNull(st.fetch());
		assertTrue(st.getMoreResults());
		assertEquals("cd", st.fetch());
		assertNull(st.fetch());
		assertFalse(st.getMoreResults());
		st.focus(new String[] {"TABLE FILE FOCUS_F", "SUM ID", "END"});
		assertNull(st.fetch());
		assertTrue(st.accept().toString().contains("UNSUPPORTED: SUM ID"));
	}
}
