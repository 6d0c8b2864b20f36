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

	static int count(Connection c, String table) throws SQLException {
		ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
		r.next();
		return r.getInt(1);
	}

	/** J11: commit, rollback and autocommit, each seen from a second connection. */
	@Test
	void transactions() throws Exception {
		Connection c = TestServer.connect(), other = TestServer.connect();
		Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		s.executeUpdate("CREATE TABLE J11_T (ID INT)");
		assertTrue(c.getAutoCommit());
		s.executeUpdate("INSERT INTO J11_T VALUES (1)");
		assertEquals(1, count(other, "J11_T"));
		c.setAutoCommit(false);
		s.executeUpdate("INSERT INTO J11_T VALUES (2)");
		assertEquals(2, count(c, "J11_T"));
		assertEquals(1, count(other, "J11_T"));
		c.commit();
		assertEquals(2, count(other, "J11_T"));
		s.executeUpdate("DELETE FROM J11_T");
		c.rollback();
		assertEquals(2, count(c, "J11_T"));
		c.close();
		SQLException e = assertThrows(SQLException.class, () -> c.commit());
		assertEquals("HY010", e.getSQLState());
	}

	/** The autocommit branch of an executed prepared statement: a commit with it, none without. */
	@Test
	void preparedAutoCommit() throws Exception {
		Connection c = TestServer.connect(), other = TestServer.connect();
		c.createStatement().executeUpdate("CREATE TABLE J11_P (ID INT)");
		PreparedStatement p = c.prepareStatement("INSERT INTO J11_P VALUES (?)");
		p.setInt(1, 1);
		p.executeUpdate();
		assertEquals(1, count(other, "J11_P"));
		c.setAutoCommit(false);
		p.executeUpdate();
		assertEquals(1, count(other, "J11_P"));
		c.rollback();
		c.setAutoCommit(true);
		p.executeUpdate();
		assertEquals(2, count(other, "J11_P"));
	}

	/** J15: TRACE and TRACEFILE write a trace, the password masked. */
	@Test
	void trace(@TempDir File dir) throws Exception {
		File f = new File(dir, "jlink.trc");
		try {
			Connection c = java.sql.DriverManager.getConnection(TestServer.url(";TRACE=1234;TRACEFILE=" + f), "scott", "tiger");
			c.createStatement().executeQuery("SELECT 'J15' FROM DUAL").next();
			c.close();
		} finally {
			ibtrace.traceon = false;
			ibtrace.initTrace();
		}
		String t = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		assertTrue(t.contains("[IBI]Trace:  level 2:"));
		assertTrue(t.contains("SELECT 'J15' FROM DUAL"));
		assertTrue(t.contains("password=****"));
		assertFalse(t.contains("tiger"));
	}
}
