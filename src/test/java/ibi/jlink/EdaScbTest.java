/*
 * Drives the native EdaScb and EdaStatement API without JDBC: connecting, sql and rpc requests,
 * fixed-width row fetches and server messages. It then checks that a connect's trace keeps the
 * password out, whichever way it was passed.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaScbTest {

	/** The native API sends sql and rpc requests, fetches rows and accepts messages. */
	@Test
	void nativeCalls() throws Exception {
		EdaScb scb = new EdaScb(new EdaEid(new JdbcCallback()));
		scb.connect("jdbc:eda://localhost:" + TestServer.get().port(), "EDASERVE", "scott", "tiger");
		EdaStatement st = scb.createStatement();
		st.sql("CREATE TABLE NATIVE_T (ID INT, N VARCHAR(3)); CREATE ALIAS NATIVE_P FOR 'java.lang.Math.multiplyExact(int, int)'");
		// After a request that returns no rows, waitReady is called before the next request or
		// accept.
		st.waitReady();
		st.setMsgFilter(false);
		st.sql("INSERT INTO NATIVE_T VALUES (1, 'a'), (2, NULL)");
		st.waitReady();
		Vector msgs = st.accept();
		assertEquals(" ROWS AFFECTED: 2/", ((EdaMsg) msgs.elementAt(0)).getText());
		st.setMsgFilter(true);
		st.sql("SELECT ID, N FROM NATIVE_T ORDER BY ID");
		assertEquals("N", ((EdaColumn) st.getColumns().elementAt(1)).getColumnName());
		// fetch returns each row as one fixed-width string, and null once the rows are exhausted.
		assertEquals("          1000001a  ", st.fetch());
		assertEquals("          2000000.  ", st.fetch());
		assertNull(st.fetch());
		// rpc takes the procedure name and its arguments either as two strings or as one string
		// with a space before the arguments; 6 times 7 and 3 times 4 each come back as one row.
		st.rpc("NATIVE_P", "6,7");
		assertEquals("         42", st.fetch());
		st.rpc("NATIVE_P 3,4");
		assertEquals("         12", st.fetch());
		assertNull(st.fetch());
		st.sql("SELECT * FROM NATIVE_NONE");
		st.waitReady();
		// Querying a table that does not exist leaves message code 14009 first for accept.
		assertEquals(14009, ((EdaMsg) st.accept().elementAt(0)).getCode());
		scb.xconnect();
		assertFalse(scb.isConnected());
	}

	/** The trace of a connect shows no password, whatever the key the caller gave it under. */
	@Test
	void traceHidesThePassword() throws Exception {
		StringBuilder out = new StringBuilder();
		EdaEid eid = new EdaEid(new EdaCallback() {
			public void trace(int level, String text) {
				out.append(text).append('\n');
			}
		});
		// Tracing is switched on, so every trace line both connects produce is appended to out.
		eid.setTrace(1, true);
		String url = "jdbc:eda://localhost:" + TestServer.get().port();
		EdaScb scb = new EdaScb(eid);
		scb.connect(url, "EDASERVE", "scott", "tiger");
		scb.xconnect();
		// The second connect passes lowercase user and password keys in a table instead of as
		// arguments, and it must still be masked as PSWD=***.
		Hashtable props = new Hashtable();
		props.put("user", "scott");
		props.put("password", "tiger");
		scb = new EdaScb(eid);
		scb.connect(props, url + ";SERVER=EDASERVE", null, null, null);
		scb.xconnect();
		assertTrue(out.indexOf("PSWD=***") > 0);
		assertFalse(out.toString().contains("tiger"), out.toString());
	}
}
