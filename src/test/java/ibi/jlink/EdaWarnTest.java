package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaWarnTest {

	/** J14: server errors and driver warnings carry their SQLSTATE. */
	@Test
	void sqlStates() throws Exception {
		Connection c = TestServer.connect();
		Statement s = c.createStatement();
		SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM J14_NONE"));
		assertEquals("S0002", e.getSQLState());
		assertEquals(14009, e.getErrorCode());
		assertTrue(e.getMessage().contains("TABLE J14_NONE IS NOT FOUND"));
		s.executeUpdate("CREATE TABLE J14_T (ID INT PRIMARY KEY); INSERT INTO J14_T VALUES (1)");
		e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO J14_T VALUES (1)"));
		assertEquals("23000", e.getSQLState());
		assertEquals("S0022", assertThrows(SQLException.class, () -> s.executeQuery("SELECT NONE FROM J14_T")).getSQLState());
		assertEquals(1, s.executeUpdate("INSERT INTO J14_T VALUES (2)"));
		ResultSet r = s.executeQuery("SELECT ID FROM J14_T");
		e = assertThrows(SQLException.class, r::previous);
		assertEquals("S1C00 Not supported by Eda driver", e.getSQLState() + " " + e.getMessage());
		assertTrue(r.next());
		assertEquals("42S22", assertThrows(SQLException.class, () -> r.getInt("NOPE")).getSQLState());
		c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		assertEquals("S1C00", c.getWarnings().getSQLState());
		s.setFetchDirection(ResultSet.FETCH_REVERSE);
		assertEquals("S1C00", s.getWarnings().getSQLState());
	}

	/** The message rules: errors by code and origin, lone FOC 14xx warnings, joined ones an error. */
	@Test
	void mapping() throws Exception {
		EdaStatement s = (EdaStatement) TestServer.connect().createStatement();
		SQLWarning w = chain(s, " (FOC1405) NOTE", " (WRN0007) CAREFUL", "PLAIN TEXT", " (FOC1362) CUT");
		assertEquals("37000 1405", w.getSQLState() + " " + w.getErrorCode());
		w = w.getNextWarning();
		assertEquals("S1000 7", w.getSQLState() + " " + w.getErrorCode());
		w = w.getNextWarning();
		assertEquals("00000 PLAIN TEXT", w.getSQLState() + " " + w.getMessage());
		assertEquals("01004", w.getNextWarning().getSQLState());
		String[][] errors = { { " (FOC14010) X", "S0022" }, { " (FOC14041) X", "07001" }, { " (FOC14091) X", "22005" },
				{ " (FOC14103) X", "23000" }, { " (FOC14555) X", "37000" }, { " (FOC0227) X", "S1000" },
				{ " (ARY1506) X", "07001" }, { " (FOC1501) X", "S1000" } };
		for (String[] m : errors)
			assertEquals(m[1], assertThrows(EdaException.class, () -> chain(s, m[0])).getSQLState(), m[0]);
		EdaException e = assertThrows(EdaException.class, () -> chain(s, " (FOC1400) A", " (FOC1401) B"));
		assertEquals(" A; B", e.getMessage());
		assertEquals("37000", e.getSQLState());
	}

	/** A row count message ending in its number, or without one. */
	@Test
	void rowCount() throws Exception {
		EdaStatement s = (EdaStatement) TestServer.connect().createStatement();
		assertTrue(new EdaMsg(s, " (FOC0999) NUMBER OF RECORDS IN TABLE=      3").FilterMessage(s));
		assertEquals(3, s.countInTable);
		assertTrue(new EdaMsg(s, " (FOC0999) NUMBER OF RECORDS IN TABLE").FilterMessage(s));
		assertEquals(3, s.countInTable);
	}

	static SQLWarning chain(EdaStatement s, String... texts) throws EdaException {
		Vector msgs = new Vector();
		for (String t : texts)
			msgs.addElement(new EdaMsg(s, t));
		return EdaWarn.createChain(s, msgs, true);
	}
}
