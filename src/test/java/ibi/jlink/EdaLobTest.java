/*
 * Round-trips large BLOB and CLOB values through prepared-statement stream parameters. It reads
 * them back through Blob, Clob, streams and EdaStatement.getLob. Further tests cover reusing a
 * statement while its LOB answer is open, a parameter stream that fails, and how Blob and Clob
 * reads handle ends and positions.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ibi.TestServer;

/**
 * A BLOB and a CLOB larger than blim (32000), written as parameters, read back in sections.
 */
public class EdaLobTest {

	@Test
	void lobsGoAndComeBackWhole() throws Exception {
		// 70000 is more than twice 32000, so each value needs three sections of that size.
		byte[] b = new byte[70000];
		char[] t = new char[70000];
		for (int i = 0; i < b.length; i++) {
			// The bytes cycle through all 256 values and the characters through a to z, so a
			// section placed at the wrong offset would show up.
			b[i] = (byte) i;
			t[i] = (char) ('a' + i % 26);
		}
		String s = new String(t);
		Connection c = TestServer.connect();
		c.createStatement().executeUpdate("CREATE TABLE LOB_WHOLE (B BLOB, C CLOB)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO LOB_WHOLE VALUES (?, ?)");
		ps.setBinaryStream(1, new ByteArrayInputStream(b), b.length);
		// Every character is a to z, so the byte length passed for the ASCII stream equals the
		// string length.
		ps.setAsciiStream(2, new ByteArrayInputStream(s.getBytes("US-ASCII")), s.length());
		assertEquals(1, ps.executeUpdate());

		EdaStatement st = (EdaStatement) c.createStatement();
		ResultSet rs = st.executeQuery("SELECT B, C FROM LOB_WHOLE");
		rs.next();
		Blob blob = rs.getBlob(1);
		assertArrayEquals(b, blob.getBytes(1, (int) blob.length()));
		Clob clob = rs.getClob(2);
		assertEquals(s, clob.getSubString(1, (int) clob.length()));
		assertArrayEquals(b, all(rs.getBinaryStream(1)));
		assertEquals(s, new String(all(rs.getAsciiStream(2)), "US-ASCII"));
		// Index 1 here is column C, the CLOB.
		assertEquals(s, st.getLob(1));	// 0-based column number
		c.close();
	}

	/** A statement reused while its LOB answer is open, after another statement's query. */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void statementReusedWhileItsLobAnswerIsOpen() throws Exception {
		Connection c = TestServer.connect();
		Statement a = c.createStatement();
		// Both rows hold a BLOB; after one next() the first answer is still open when statement a
		// is reused.
		a.executeUpdate("CREATE TABLE LOB_REUSE (ID INT, B BLOB); INSERT INTO LOB_REUSE VALUES (1, X'01'), (2, X'02')");
		ResultSet rs = a.executeQuery("SELECT ID, B FROM LOB_REUSE ORDER BY ID");
		rs.next();
		// Another statement's query runs in between, before a gets a new query.
		assertTrue(c.createStatement().executeQuery("SELECT 7").next());
		rs = a.executeQuery("SELECT COUNT(*) FROM LOB_REUSE");
		rs.next();
		assertEquals(2, rs.getInt(1));
		c.close();
	}

	/** A BLOB parameter whose stream fails throws; with the message filter off, the insert's message is kept. */
	@Test
	void blobParameterFailsOrLeavesItsMessage() throws Exception {
		Connection c = TestServer.connect();
		c.createStatement().executeUpdate("CREATE TABLE LOB_FAIL (ID INT, B BLOB)");
		PreparedStatement ps = c.prepareStatement("INSERT INTO LOB_FAIL VALUES (1, ?)");
		ps.setBinaryStream(1, new InputStream() {
			public int read() throws IOException {
				throw new IOException("gone");
			}
		}, 10);
		// The stream fails on its first byte, and executeUpdate must turn that into an
		// SQLException.
		assertThrows(SQLException.class, ps::executeUpdate);
		c.close();
		EdaScb scb = new EdaScb(new EdaEid(new JdbcCallback()));
		// The native EdaScb API is used here because setMsgFilter and accept belong to
		// EdaPreparedStatement rather than to the JDBC interface.
		scb.connect(TestServer.url(""), "EDASERVE", "scott", "tiger");
		EdaPreparedStatement st = scb.createPrepareStatement("INSERT INTO LOB_FAIL VALUES (2, ?)");
		st.setMsgFilter(false);
		st.setBinaryStream(1, new ByteArrayInputStream(new byte[] { 2 }), 1);
		st.executeUpdate();
		assertTrue(st.accept().toString().contains("ROWS AFFECTED: 1/"));
		scb.xconnect();
	}

	/** A Blob gives the bytes left when asked for more and finds bytes by bytes; a Clob gives the characters left. */
	@Test
	void lobEndsAndBytePositions() throws Exception {
		Connection c = TestServer.connect();
		ResultSet rs = c.createStatement().executeQuery("SELECT CAST(X'C3A941' AS BLOB) B, CAST('abc' AS CLOB) C FROM DUAL");
		rs.next();
		Blob b = rs.getBlob(1);
		// The BLOB holds three bytes, so asking for 5 from position 2 returns only the 2 that
		// remain.
		assertArrayEquals(new byte[] { (byte) 0xA9, 0x41 }, b.getBytes(2, 5));
		// Positions are 1-based: the byte 0x41 is the third byte.
		assertEquals(3, b.position(new byte[] { 0x41 }, 1));
		// Likewise, the 3-character CLOB read from position 2 gives only bc.
		assertEquals("bc", rs.getClob(2).getSubString(2, 5));
		c.close();
	}

	/**
	 * Reads the stream one byte at a time until -1 and returns everything it produced.
	 */
	private static byte[] all(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int x; (x = in.read()) != -1; )
			out.write(x);
		return out.toByteArray();
	}
}
