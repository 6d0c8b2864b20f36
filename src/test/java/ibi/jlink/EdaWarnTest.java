/*
 * Checks how the Eda JDBC layer turns server replies into SQLException and SQLWarning objects: the
 * SQLSTATE and error code each message gets, how a message chain is built or joined into one
 * exception, how a row-count message sets countInTable, and that a warning arriving with a row
 * does not lose it. The mapping and rowCount tests feed EdaMsg objects in directly, through chain
 * or FilterMessage. warnWithRow2 swaps in a proxy protocol and returns the real one, which callers
 * must put back before new SQL.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaWarnTest {

	/** Server errors and driver warnings carry their SQLSTATE. */
	@Test
	void sqlStates() throws Exception {
		Connection c = TestServer.connect();
		Statement s = c.createStatement();
		// A table that was never created fails with S0002, code 14009 and the table name in the
		// message.
		SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM WARN_NONE"));
		assertEquals("S0002", e.getSQLState());
		assertEquals(14009, e.getErrorCode());
		assertTrue(e.getMessage().contains("TABLE WARN_NONE IS NOT FOUND"));
		// One call creates the keyed table and inserts ID 1, so the next insert of 1 breaks the
		// primary key.
		s.executeUpdate("CREATE TABLE WARN_T (ID INT PRIMARY KEY); INSERT INTO WARN_T VALUES (1)");
		e = assertThrows(SQLException.class, () -> s.executeUpdate("INSERT INTO WARN_T VALUES (1)"));
		assertEquals("23000", e.getSQLState());
		assertEquals("S0022", assertThrows(SQLException.class, () -> s.executeQuery("SELECT NONE FROM WARN_T")).getSQLState());
		assertEquals(1, s.executeUpdate("INSERT INTO WARN_T VALUES (2)"));
		ResultSet r = s.executeQuery("SELECT ID FROM WARN_T");
		// The result set is forward-only here, so previous() is refused even before any row is
		// read.
		e = assertThrows(SQLException.class, r::previous);
		assertEquals("S1C00 Not supported by Eda driver", e.getSQLState() + " " + e.getMessage());
		assertTrue(r.next());
		// An unknown label on a result set gives 42S22, while an unknown column in the select list
		// gave S0022 above.
		assertEquals("42S22", assertThrows(SQLException.class, () -> r.getInt("NOPE")).getSQLState());
		// The call returns normally; the unsupported scroll type only leaves an S1C00 warning on
		// the connection.
		c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		assertEquals("S1C00", c.getWarnings().getSQLState());
		s.setFetchDirection(ResultSet.FETCH_REVERSE);
		assertEquals("S1C00", s.getWarnings().getSQLState());
	}

	/** The message rules: errors by code and origin, lone FOC 14xx warnings, joined ones an error. */
	@Test
	void mapping() throws Exception {
		EdaStatement s = (EdaStatement) TestServer.connect().createStatement();
		// With createChain's last argument true, each message becomes one warning in the given
		// order: FOC1405 gives 37000 with error code 1405, WRN0007 gives S1000 with 7, text
		// without a code keeps 00000, and FOC1362 ends the chain with 01004.
		SQLWarning w = chain(s, " (FOC1405) NOTE", " (WRN0007) CAREFUL", "PLAIN TEXT", " (FOC1362) CUT");
		assertEquals("37000 1405", w.getSQLState() + " " + w.getErrorCode());
		w = w.getNextWarning();
		assertEquals("S1000 7", w.getSQLState() + " " + w.getErrorCode());
		w = w.getNextWarning();
		assertEquals("00000 PLAIN TEXT", w.getSQLState() + " " + w.getMessage());
		assertEquals("01004", w.getNextWarning().getSQLState());
		// Each pair is a lone message and the SQLSTATE of the EdaException it must throw; the
		// message is passed as the assertion text to name a failing case.
		String[][] errors = { { " (FOC14010) X", "S0022" }, { " (FOC14041) X", "07001" }, { " (FOC14091) X", "22005" },
				{ " (FOC14103) X", "23000" }, { " (FOC14555) X", "37000" }, { " (FOC0227) X", "S1000" },
				{ " (ARY1506) X", "07001" }, { " (FOC1501) X", "S1000" } };
		for (String[] m : errors)
			assertEquals(m[1], assertThrows(EdaException.class, () -> chain(s, m[0])).getSQLState(), m[0]);
		EdaException e = assertThrows(EdaException.class, () -> chain(s, " (FOC1400) A", " (FOC1401) B"));
		// The texts after each code are joined with "; ", so " A" and " B" give " A; B".
		assertEquals(" A; B", e.getMessage());
		assertEquals("37000", e.getSQLState());
	}

	/** A row count message ending in its number, or without one. */
	@Test
	void rowCount() throws Exception {
		EdaStatement s = (EdaStatement) TestServer.connect().createStatement();
		// The count after "=" parses to 3 despite the padding blanks.
		assertTrue(new EdaMsg(s, " (FOC0999) NUMBER OF RECORDS IN TABLE=      3").FilterMessage(s));
		assertEquals(3, s.countInTable);
		// Without a number the message is still taken, and countInTable keeps its earlier 3.
		assertTrue(new EdaMsg(s, " (FOC0999) NUMBER OF RECORDS IN TABLE").FilterMessage(s));
		assertEquals(3, s.countInTable);
	}

	/** A row that comes with a warning is counted and delivered, by the result set and by fetchMany. */
	@Test
	void rowWithWarningKept() throws Exception {
		Connection c = TestServer.connect();
		EdaStatement s = (EdaStatement) c.createStatement();
		ResultSet r = s.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 3)");
		// The query already ran, so only the fetches from here on pass through the proxy.
		EdaProtocol real = warnWithRow2(s);
		StringBuilder ids = new StringBuilder();
		while (r.next())
			ids.append(r.getInt(1));
		assertEquals("123", ids.toString());
		// Restored before new SQL so that sql and isReady reach the real protocol; warnWithRow2
		// then wraps it again.
		s.protocol = real;
		s.sql("SELECT X FROM SYSTEM_RANGE(1, 3)");
		s.isReady();
		warnWithRow2(s);
		// Of at most 10 rows, the batch stops with two, the second being the row that carried the
		// warning; rows[0] is a summary starting with that count.
		String[] rows = s.fetchMany(10);
		assertEquals("2 false true", rows[0]);
		assertEquals("2", rows[2].trim());
		s.protocol = real;
		c.close();
	}

	/** Makes the server's warning come with row 2 of the statement's answer; returns the real protocol. */
	static EdaProtocol warnWithRow2(EdaStatement s) {
		EdaProtocol real = s.protocol;
		s.protocol = (EdaProtocol) Proxy.newProxyInstance(EdaProtocol.class.getClassLoader(), new Class[] { EdaProtocol.class },
				(p, m, a) -> {
					try {
						// Every call is forwarded unchanged to the real protocol.
						Object o = m.invoke(real, a);
						// Only a non-null fetch result whose trimmed text is "2" adds the warning.
						if (m.getName().equals("fetch") && o != null && new String((byte[]) o).trim().equals("2")) {
							s.messages.addElement(new EdaMsg(s, " (WRN0007) CAREFUL"));
							s.hasMessages = true;
						}
						return o;
					} catch (InvocationTargetException e) {
						// Rethrows the real protocol's own exception instead of the reflection
						// wrapper.
						throw e.getCause();
					}
				});
		return real;
	}

	/**
	 * Wraps each text in an EdaMsg in order and hands them to EdaWarn.createChain; a message
	 * mapped to an error comes out as an EdaException instead of a warning.
	 */
	static SQLWarning chain(EdaStatement s, String... texts) throws EdaException {
		Vector msgs = new Vector();
		for (String t : texts)
			msgs.addElement(new EdaMsg(s, t));
		return EdaWarn.createChain(s, msgs, true);
	}
}
