package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaStatementTest {

	static Statement s;

	@BeforeAll
	static void connect() throws Exception {
		s = TestServer.connect().createStatement();
	}

	/** J4: a query over the column types with NULLs, read with getMetaData. */
	@Test
	void query() throws Exception {
		s.executeUpdate("CREATE TABLE J4_T (C CHAR(3), V VARCHAR(9), I INTEGER, D DECIMAL(7,2), F DOUBLE,"
				+ " DT DATE, T TIME, TS TIMESTAMP)");
		s.executeUpdate("INSERT INTO J4_T VALUES ('ab', 'it''s', -42, -12.5, 2.25, DATE '2024-02-29',"
				+ " TIME '23:59:58', TIMESTAMP '2024-02-29 13:14:15.123456'), (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		ResultSet r = s.executeQuery("SELECT * FROM J4_T ORDER BY I");
		ResultSetMetaData m = r.getMetaData();
		int[] types = { Types.CHAR, Types.VARCHAR, Types.INTEGER, Types.DECIMAL, Types.FLOAT, Types.DATE, Types.TIME,
				Types.TIMESTAMP };
		for (int i = 0; i < types.length; i++)
			assertEquals(types[i], m.getColumnType(i + 1));
		assertEquals("TS", m.getColumnName(8));
		assertEquals(2, m.getScale(4));
		assertEquals(ResultSetMetaData.columnNullable, m.isNullable(1));
		assertTrue(r.next());
		for (int i = 1; i <= 8; i++)
			assertNull(r.getObject(i));
		assertTrue(r.next());
		assertEquals("ab ", r.getString("C"));
		assertEquals("it's", r.getString(2));
		assertEquals(-42, r.getInt(3));
		assertEquals(new BigDecimal("-12.50"), r.getBigDecimal(4));
		assertEquals(2.25, r.getDouble(5));
		assertEquals("2024-02-29", r.getDate(6).toString());
		assertEquals("23:59:58", r.getTime(7).toString());
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), r.getTimestamp(8));
		assertFalse(r.next());
	}

	/** The NULL rules: zero with wasNull for numbers, an empty text is not NULL, fetch size without max rows. */
	@Test
	void nullDecoding() throws Exception {
		ResultSet r = s.executeQuery("SELECT CAST(NULL AS INTEGER) N, '' E, CAST(NULL AS DECIMAL(5,1)) D,"
				+ " CAST(NULL AS DATE) DT FROM DUAL");
		r.setFetchSize(10);
		assertTrue(r.next());
		assertEquals(0, r.getInt(1));
		assertTrue(r.wasNull());
		assertEquals("", r.getString(2));
		assertFalse(r.wasNull());
		assertEquals(0, r.getBigDecimal(3).signum());
		assertNull(r.getDate(4));
		assertTrue(r.wasNull());
	}

	/** J4: escapes are blanked in the text as written; string literals keep their case. */
	@Test
	void escapes() throws Exception {
		s.executeUpdate("CREATE TABLE J4E_T (ID INT, NAME VARCHAR(12)); INSERT INTO J4E_T VALUES (1, 'ink'), (2, 'mixed Case'), (3, 'MIXED CASE')");
		ResultSet r = s.executeQuery("SELECT ID FROM J4E_T WHERE {fn UCASE(NAME)} = 'INK' OR NAME = 'mixed Case' ORDER BY ID");
		assertTrue(r.next());
		assertEquals(1, r.getInt(1));
		assertTrue(r.next());
		assertEquals(2, r.getInt(1));
		assertFalse(r.next());
	}

	/** J5: update counts and DDL. */
	@Test
	void update() throws Exception {
		assertEquals(0, s.executeUpdate("CREATE TABLE J5_T (ID INTEGER PRIMARY KEY, N VARCHAR(5))"));
		assertEquals(3, s.executeUpdate("INSERT INTO J5_T VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
		assertEquals(2, s.executeUpdate("UPDATE J5_T SET N = 'z' WHERE ID > 1"));
		assertFalse(s.execute("DELETE FROM J5_T WHERE ID = 3"));
		assertEquals(1, s.getUpdateCount());
		assertEquals(0, s.executeUpdate("DELETE FROM J5_T WHERE ID = 9"));
		assertEquals(0, s.executeUpdate("DROP TABLE J5_T"));
	}

	/** J6: a batch gives its counts and is emptied; a failing item throws with the counts before it. */
	@Test
	void batch() throws Exception {
		s.addBatch("CREATE TABLE J6_T (ID INTEGER PRIMARY KEY)");
		s.addBatch("INSERT INTO J6_T VALUES (1), (2)");
		s.addBatch("UPDATE J6_T SET ID = ID + 10");
		assertArrayEquals(new int[] { -1, 2, 2 }, s.executeBatch());
		assertThrows(SQLException.class, () -> s.addBatch("SELECT * FROM J6_T"));
		s.addBatch("INSERT INTO J6_T VALUES (3)");
		s.addBatch("INSERT INTO J6_T VALUES (11)");
		BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> s.executeBatch());
		assertEquals("23000", e.getSQLState());
		assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
		assertNull(s.executeBatch());
	}

	/** J7: a request with several answer sets. */
	@Test
	void moreResults() throws Exception {
		assertTrue(s.execute("SELECT 1 A FROM DUAL; SELECT 'x' B, 2 C FROM DUAL"));
		ResultSet r = s.getResultSet();
		assertTrue(r.next());
		assertEquals(1, r.getInt("A"));
		assertTrue(s.getMoreResults());
		r = s.getResultSet();
		assertEquals(2, r.getMetaData().getColumnCount());
		assertTrue(r.next());
		assertEquals("x", r.getString(1));
		assertFalse(s.getMoreResults());
		assertEquals(-1, s.getUpdateCount());
	}
}
