package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

/** J16, J17: the native API on the stand-in. */
class NativeApiTest {

	static EdaStatement statement(String settings) throws Exception {
		EdaScb scb = new EdaScb(new EdaEid());
		scb.connect(TestServer.url(settings), "EDASERVE", "scott", "tiger");
		return scb.createStatement();
	}

	/** An engine's SQL prefix, and a format other than ALPHA as a raw report. */
	@Test
	void j16EngineAndFormat() throws Exception {
		EdaStatement st = statement(";ENGINE=29");
		st.sql("CREATE TABLE J16_T (ID INT, NAME VARCHAR(5))");
		st.sql("INSERT INTO J16_T VALUES (1, 'a<b')");
		st.setFormat(5);
		st.setSmartmode(true);
		st.setAll(1);
		st.sql("SELECT * FROM J16_T");
		assertEquals("<TABLE>", st.fetch());
		assertEquals("<TR><TH>ID</TH><TH>NAME</TH></TR>", st.fetch());
		assertEquals("<TR><TD>1</TD><TD>a&lt;b</TD></TR>", st.fetch());
		assertEquals("</TABLE>", st.fetch());
		assertNull(st.fetch());
	}

	/** Rows as bytes, in batches and in an encoding; columns; messages. */
	@Test
	void j17Fetches() throws Exception {
		EdaStatement st = statement("");
		st.sql("CREATE TABLE J17_N (ID INT)");
		st.setMsgFilter(false);
		st.sql("INSERT INTO J17_N VALUES (1), (2), (3)");
		st.waitReady();
		assertTrue(st.accept().toString().contains("ROWS AFFECTED: 3/"));
		st.sql("SELECT ID FROM J17_N ORDER BY ID");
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
	void j17Focus() throws Exception {
		EdaStatement st = statement("");
		st.sql("CREATE TABLE J17_F (ID INT, NAME CHAR(2))");
		st.sql("INSERT INTO J17_F VALUES (1, 'ab'), (2, 'cd'), (3, 'ef')");
		st.focus(new String[] {"-TYPE Rows", "-TYPE of J17_F", "TABLE FILE J17_F", "PRINT NAME", "WHERE ID > 1", "WHERE ID < 3", "END"});
		assertEquals("Rows", st.fetch());
		assertEquals("of J17_F", st.fetch());
		assertNull(st.fetch());
		assertTrue(st.getMoreResults());
		assertEquals("cd", st.fetch());
		assertNull(st.fetch());
		assertFalse(st.getMoreResults());
		st.focus(new String[] {"TABLE FILE J17_F", "SUM ID", "END"});
		assertNull(st.fetch());
		assertTrue(st.accept().toString().contains("UNSUPPORTED: SUM ID"));
	}
}
