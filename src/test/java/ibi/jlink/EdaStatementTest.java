/*
 * Runs the driver's JDBC Statement through column types, NULL decoding, conversions, cursor
 * position, escapes, update counts, batches and multiple answer sets. All tests use one statement
 * opened before them, so each test works on its own table names.
 */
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaStatementTest {

	/**
	 * Opened once in connect and shared by every test.
	 */
	static Statement s;

	@BeforeAll
	static void connect() throws Exception {
		s = TestServer.connect().createStatement();
	}

	/** A query over the column types with NULLs, read with getMetaData. */
	@Test
	void query() throws Exception {
		s.executeUpdate("CREATE TABLE STMT_TYPES (C CHAR(3), V VARCHAR(9), I INTEGER, D DECIMAL(7,2), F DOUBLE,"
				+ " DT DATE, T TIME, TS TIMESTAMP)");
		s.executeUpdate("INSERT INTO STMT_TYPES VALUES ('ab', 'it''s', -42, -12.5, 2.25, DATE '2024-02-29',"
				+ " TIME '23:59:58', TIMESTAMP '2024-02-29 13:14:15.123456'), (NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL)");
		ResultSet r = s.executeQuery("SELECT * FROM STMT_TYPES ORDER BY I");
		ResultSetMetaData m = r.getMetaData();
		// The DOUBLE column F is expected to report FLOAT, not DOUBLE.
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
		// CHAR(3) pads 'ab' with a trailing space.
		assertEquals("ab ", r.getString("C"));
		assertEquals("it's", r.getString(2));
		assertEquals(-42, r.getInt(3));
		// DECIMAL(7,2) has scale 2, so -12.5 comes back as -12.50.
		assertEquals(new BigDecimal("-12.50"), r.getBigDecimal(4));
		assertEquals(2.25, r.getDouble(5));
		assertEquals("2024-02-29", r.getDate(6).toString());
		assertEquals("23:59:58", r.getTime(7).toString());
		assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), r.getTimestamp(8));
		assertFalse(r.next());
	}

	/** The NULL rules: zero with wasNull for numbers, null for a BigDecimal, an empty text is not NULL, fetch size without max rows. */
	@Test
	void nullDecoding() throws Exception {
		ResultSet r = s.executeQuery("SELECT CAST(NULL AS INTEGER) N, '' E, CAST(NULL AS DECIMAL(5,1)) D,"
				+ " CAST(NULL AS DATE) DT FROM DUAL");
		r.setFetchSize(10);
		assertTrue(r.next());
		// getInt returns 0 for NULL, so only wasNull tells it apart from a real zero.
		assertEquals(0, r.getInt(1));
		assertTrue(r.wasNull());
		// An empty string is not NULL, so wasNull turns false again.
		assertEquals("", r.getString(2));
		assertFalse(r.wasNull());
		assertNull(r.getBigDecimal(3));
		assertTrue(r.wasNull());
		assertNull(r.getDate(4));
		assertTrue(r.wasNull());
	}

	/** getByte gives the number, getBigDecimal takes the scale, a calendar gives the time zone of the value. */
	@Test
	void conversions() throws Exception {
		ResultSet r = s.executeQuery("SELECT 7 B, CAST(-12.55 AS DECIMAL(5,2)) D, DATE '2024-02-29' DT, TIME '10:20:30' T,"
				+ " TIMESTAMP '2024-02-29 10:20:30.123456' TS FROM DUAL");
		assertTrue(r.next());
		assertEquals(7, r.getByte(1));
		// Taking -12.55 to scale 1 drops a 5, and the expected -12.6 shows the magnitude rounded
		// up.
		assertEquals(new BigDecimal("-12.6"), r.getBigDecimal(2, 1));
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"));
		ZoneOffset z = ZoneOffset.ofHours(5);
		assertEquals(LocalDate.of(2024, 2, 29).atStartOfDay(z).toInstant().toEpochMilli(), r.getDate(3, cal).getTime());
		// With a GMT+05:00 calendar, 10:20:30 is that zone's time: 37230 seconds minus 18000 gives
		// 19230 seconds, which is 19230000 ms after the epoch.
		assertEquals((10 * 3600 + 20 * 60 + 30 - 5 * 3600) * 1000, r.getTime(4, cal).getTime());
		assertEquals(Timestamp.from(LocalDateTime.of(2024, 2, 29, 10, 20, 30, 123456000).toInstant(z)), r.getTimestamp(5, cal));
	}

	/** Before the first row, on the last one (also where a fetch of the fetch size ends), after the last. */
	@Test
	void cursorPosition() throws Exception {
		ResultSet r = s.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 4)");
		// With a fetch size of 2, rows 2 and 4 each end a fetch, yet isLast must be true only on
		// row 4.
		r.setFetchSize(2);
		assertTrue(r.isBeforeFirst());
		for (int i = 1; i <= 4; i++) {
			assertTrue(r.next());
			assertEquals(i == 4, r.isLast());
			assertFalse(r.isAfterLast());
			assertEquals(i, r.getInt(1));
		}
		assertFalse(r.next());
		assertTrue(r.isAfterLast());
		// SYSTEM_RANGE(1, 0) is empty, and an empty answer counts as neither before the first row
		// nor after the last.
		r = s.executeQuery("SELECT X FROM SYSTEM_RANGE(1, 0)");
		assertFalse(r.isBeforeFirst());
		assertFalse(r.next());
		assertFalse(r.isAfterLast());
	}

	/** reformat keeps each column in its slot when an alpha value takes more bytes than its length. */
	@Test
	void reformatKeepsSlots() throws Exception {
		EdaStatement st = (EdaStatement) s;
		// In row 2, é takes two bytes in UTF-8, so the alpha value is one byte longer than its
		// character count. After reformat, the integer must still be the three bytes 123 at offset
		// 2.
		EdaColumn[] cols = { new EdaColumn("A", "A", 5, Types.CHAR, "CHAR", 2, 2, 0, 0, true),
				new EdaColumn("I", "I", 1, Types.INTEGER, "INTEGER", 3, 3, 0, 2, true) };
		byte[][] rows = { "1 true false".getBytes("UTF-8"), "\u00e9a   123".getBytes("UTF-8") };
		EdaResultSet r = new EdaResultSet(st.eid, "UTF8", st, cols, rows);
		r.reformat();
		assertEquals("123", new String(r.rows[1], 2, 3, "UTF-8"));
	}

	/** Escapes are blanked in the text as written; string literals keep their case. */
	@Test
	void escapes() throws Exception {
		s.executeUpdate("CREATE TABLE STMT_ESC (ID INT, NAME VARCHAR(12)); INSERT INTO STMT_ESC VALUES (1, 'ink'), (2, 'mixed Case'), (3, 'MIXED CASE')");
		// Row 3 holds MIXED CASE, so it would match only if the literal 'mixed Case' were
		// upper-cased along with the escape.
		ResultSet r = s.executeQuery("SELECT ID FROM STMT_ESC WHERE {fn UCASE(NAME)} = 'INK' OR NAME = 'mixed Case' ORDER BY ID");
		assertTrue(r.next());
		assertEquals(1, r.getInt(1));
		assertTrue(r.next());
		assertEquals(2, r.getInt(1));
		assertFalse(r.next());
	}

	/** Update counts and DDL. */
	@Test
	void update() throws Exception {
		// DDL returns an update count of 0.
		assertEquals(0, s.executeUpdate("CREATE TABLE STMT_UPD (ID INTEGER PRIMARY KEY, N VARCHAR(5))"));
		assertEquals(3, s.executeUpdate("INSERT INTO STMT_UPD VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
		assertEquals(2, s.executeUpdate("UPDATE STMT_UPD SET N = 'z' WHERE ID > 1"));
		// A DELETE has no result set, so execute returns false and the count is read with
		// getUpdateCount.
		assertFalse(s.execute("DELETE FROM STMT_UPD WHERE ID = 3"));
		assertEquals(1, s.getUpdateCount());
		assertEquals(0, s.executeUpdate("DELETE FROM STMT_UPD WHERE ID = 9"));
		assertEquals(0, s.executeUpdate("DROP TABLE STMT_UPD"));
	}

	/** A batch gives its counts and is emptied; a failing item throws with the counts before it. */
	@Test
	void batch() throws Exception {
		s.addBatch("CREATE TABLE STMT_BATCH (ID INTEGER PRIMARY KEY)");
		s.addBatch("INSERT INTO STMT_BATCH VALUES (1), (2)");
		s.addBatch("UPDATE STMT_BATCH SET ID = ID + 10");
		// The CREATE reports -1 as its count, and the UPDATE changes both inserted rows.
		assertArrayEquals(new int[] { -1, 2, 2 }, s.executeBatch());
		// addBatch refuses a query straight away, before any execute.
		assertThrows(SQLException.class, () -> s.addBatch("SELECT * FROM STMT_BATCH"));
		s.addBatch("INSERT INTO STMT_BATCH VALUES (3)");
		s.addBatch("INSERT INTO STMT_BATCH VALUES (11)");
		// The earlier UPDATE turned 1 into 11, so inserting 11 breaks the primary key with 23000,
		// and only the first item's count of 1 is reported.
		BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> s.executeBatch());
		assertEquals("23000", e.getSQLState());
		assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
		// The failed batch is emptied too, and executing an empty batch returns null.
		assertNull(s.executeBatch());
	}

	/** A request with several answer sets. */
	@Test
	void moreResults() throws Exception {
		// The two SELECTs separated by a semicolon come back as two answer sets, reached in turn
		// with getMoreResults.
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
		// After the last set, an update count of -1 means no results remain.
		assertEquals(-1, s.getUpdateCount());
	}
}
