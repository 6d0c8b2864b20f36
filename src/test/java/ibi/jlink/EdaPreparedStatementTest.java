/*
 * Checks prepared and callable statements against the test server. Every setter writes one row,
 * which reads back as text, and setNull fills a second row. A procedure call runs callRows inside
 * the database through an H2 alias. row joins the first n columns of the current row with bars so
 * that a whole row is compared as one string.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

public class EdaPreparedStatementTest {

	/** Each setter type goes in and comes back. */
	@Test
	void setters() throws Exception {
		Connection c = TestServer.connect();
		// Fourteen columns, one per setter type, in the order of the parameters below.
		c.createStatement().executeUpdate("CREATE TABLE PSTMT_SET (ID INT, B BOOLEAN, SM SMALLINT, BI BIGINT, R REAL,"
				+ " F DOUBLE, D DECIMAL(9,3), V VARCHAR(20), BY VARBINARY(4), DT DATE, T TIME, TS TIMESTAMP, BL BLOB, CL CLOB)");
		PreparedStatement p = c.prepareStatement("INSERT INTO PSTMT_SET VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		p.setInt(1, 1);
		p.setBoolean(2, true);
		p.setShort(3, (short) -300);
		p.setLong(4, 9000000000L);
		p.setFloat(5, 1.5f);
		p.setDouble(6, 2.25);
		p.setBigDecimal(7, new BigDecimal("-12.345"));
		p.setString(8, "it's");
		p.setBytes(9, new byte[] { 1, (byte) 0xAB });
		p.setDate(10, Date.valueOf("2024-02-29"));
		p.setTime(11, Time.valueOf("23:59:58"));
		p.setTimestamp(12, Timestamp.valueOf("2024-02-29 23:59:58.123456"));
		p.setBinaryStream(13, new ByteArrayInputStream(new byte[] { 9, 8 }), 2);
		p.setCharacterStream(14, new StringReader("text"), 4);
		assertEquals(1, p.executeUpdate());
		// setObject with an Integer sets the ID, and every other parameter becomes NULL declared
		// as VARCHAR, whatever the column type.
		p.setObject(1, 2);
		for (int i = 2; i <= 14; i++)
			p.setNull(i, Types.VARCHAR);
		assertEquals(1, p.executeUpdate());
		// ID = 2 finds the NULL row and V = it's finds the first row, so ordering by ID returns
		// row 1, then row 2.
		PreparedStatement q = c.prepareStatement("SELECT * FROM PSTMT_SET WHERE ID = ? OR V = ? ORDER BY ID");
		q.setInt(1, 2);
		q.setString(2, "it's");
		ResultSet r = q.executeQuery();
		assertTrue(r.next());
		// Only the first 12 columns are compared as strings; the BLOB and CLOB are read through
		// their own objects.
		assertEquals("1|1|-300|9000000000|1.5|2.25|-12.345|it's|01AB|2024-02-29|23:59:58|2024-02-29 23:59:58.123456",
				row(r, 12));
		assertArrayEquals(new byte[] { 9, 8 }, r.getBlob(13).getBytes(1, 2));
		assertEquals("text", r.getClob(14).getSubString(1, 4));
		assertTrue(r.next());
		assertEquals("2|null|null|null|null|null|null|null|null|null|null|null", row(r, 12));
	}

	static String row(ResultSet r, int n) throws SQLException {
		// Starts from column 1 and appends columns 2 to n, each after a bar; a NULL value appends
		// as null.
		StringBuilder s = new StringBuilder(r.getString(1));
		for (int i = 2; i <= n; i++)
			s.append('|').append(r.getString(i));
		return s.toString();
	}

	/** The procedure call() calls: the rows of PSTMT_CALL from an ID on, or with a name. */
	public static ResultSet callRows(Connection c, int from, String name) throws SQLException {
		// H2 passes the Connection argument itself, so the call supplies only from and name.
		PreparedStatement p = c.prepareStatement("SELECT ID, N FROM PSTMT_CALL WHERE ID >= ? OR N = ? ORDER BY ID");
		p.setInt(1, from);
		p.setString(2, name);
		return p.executeQuery();
	}

	/** A call of a procedure that H2 holds, with IN parameters. */
	@Test
	void call() throws Exception {
		Connection c = TestServer.connect();
		c.createStatement().executeUpdate("CREATE TABLE PSTMT_CALL (ID INT, N VARCHAR(5)); INSERT INTO PSTMT_CALL VALUES (1, 'a'), (2, 'b'), (3, 'c');"
				+ " CREATE ALIAS PSTMT_CALL_P FOR 'ibi.jlink.EdaPreparedStatementTest.callRows'");
		// The two ? become from and name, so ID >= 3 or N = 'a' gives rows 1 and 3.
		CallableStatement cs = c.prepareCall("{call PSTMT_CALL_P(?,?)}");
		cs.setInt(1, 3);
		cs.setString(2, "a");
		assertTrue(cs.execute());
		ResultSet r = cs.getResultSet();
		assertEquals("N", r.getMetaData().getColumnName(2));
		assertTrue(r.next());
		assertEquals(1, r.getInt(1));
		assertTrue(r.next());
		assertEquals("c", r.getString(2));
		assertFalse(r.next());
		assertThrows(SQLException.class, () -> cs.registerOutParameter(1, Types.INTEGER));
	}
}
