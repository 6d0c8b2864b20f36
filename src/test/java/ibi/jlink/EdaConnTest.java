/*
 * Checks connection-level behaviour against the test server: transaction visibility as seen from a
 * second connection, commits for executed prepared statements, and tracing to a file. Each test
 * opens its own connections through TestServer and reads row counts with the count helper.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ibi.TestServer;
import ibi.trace.ibtrace;

class EdaConnTest {

	/**
	 * Counts the rows of the table as seen by connection c; the tests call it on a second
	 * connection so that only committed rows are counted.
	 */
	static int count(Connection c, String table) throws SQLException {
		ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		r.next();
		return r.getInt(1);
	}

	/** Commit, rollback and autocommit, each seen from a second connection. */
	@Test
	void transactions() throws Exception {
		Connection c = TestServer.connect(), other = TestServer.connect();
		// The statement is reused across the commit and the rollback below, so it asks to hold
		// cursors over commit.
		Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		s.executeUpdate("CREATE TABLE CONN_TX (ID INT)");
		assertTrue(c.getAutoCommit());
		s.executeUpdate("INSERT INTO CONN_TX VALUES (1)");
		assertEquals(1, count(other, "CONN_TX"));
		c.setAutoCommit(false);
		s.executeUpdate("INSERT INTO CONN_TX VALUES (2)");
		assertEquals(2, count(c, "CONN_TX"));
		// With autocommit off, the inserting connection sees 2 rows and the other still sees 1
		// until the commit.
		assertEquals(1, count(other, "CONN_TX"));
		c.commit();
		assertEquals(2, count(other, "CONN_TX"));
		s.executeUpdate("DELETE FROM CONN_TX");
		c.rollback();
		assertEquals(2, count(c, "CONN_TX"));
		c.close();
		// Commit on a closed connection is expected to fail with HY010 rather than return quietly.
		SQLException e = assertThrows(SQLException.class, () -> c.commit());
		assertEquals("HY010", e.getSQLState());
	}

	/** The autocommit branch of an executed prepared statement: a commit with it, none without. */
	@Test
	void preparedAutoCommit() throws Exception {
		Connection c = TestServer.connect(), other = TestServer.connect();
		c.createStatement().executeUpdate("CREATE TABLE CONN_PREP (ID INT)");
		PreparedStatement p = c.prepareStatement("INSERT INTO CONN_PREP VALUES (?)");
		p.setInt(1, 1);
		p.executeUpdate();
		assertEquals(1, count(other, "CONN_PREP"));
		c.setAutoCommit(false);
		p.executeUpdate();
		// With autocommit off, the executed insert stays invisible to the other connection and the
		// rollback removes it, so the count only reaches 2 once autocommit is back on.
		assertEquals(1, count(other, "CONN_PREP"));
		c.rollback();
		c.setAutoCommit(true);
		p.executeUpdate();
		assertEquals(2, count(other, "CONN_PREP"));
	}

	/** TRACE and TRACEFILE write a trace, the password masked. */
	@Test
	void trace(@TempDir File dir) throws Exception {
		File f = new File(dir, "jlink.trc");
		try {
			Connection c = java.sql.DriverManager.getConnection(TestServer.url(";TRACE=1234;TRACEFILE=" + f), "scott", "tiger");
			c.createStatement().executeQuery("SELECT 'TRACED' FROM DUAL").next();
			c.close();
		} finally {
			// The trace switch is a static field of ibtrace, so it is reset in finally, even when
			// the connect fails, before other tests run.
			ibtrace.traceon = false;
			ibtrace.initTrace();
		}
		String t = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		assertTrue(t.contains("[IBI]Trace:  level 2:"));
		assertTrue(t.contains("SELECT 'TRACED' FROM DUAL"));
		assertTrue(t.contains("password=****"));
		assertFalse(t.contains("tiger"));
	}
}
