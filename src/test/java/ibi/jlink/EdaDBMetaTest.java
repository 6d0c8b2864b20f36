/*
 * Creates two tables and checks what DatabaseMetaData reports: the product name and version, a
 * getTables pattern, the columns of DBMETA_A with their type, size and position, and that
 * getIndexInfo is refused with SQLState S1C00.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

/**
 * Database metadata from INFORMATION_SCHEMA, the driver and the capabilities.
 */
public class EdaDBMetaTest {

	@Test
	void tablesAndColumnsByPattern() throws Exception {
		Connection c = TestServer.connect();
		Statement st = c.createStatement();
		st.executeUpdate("CREATE TABLE DBMETA_A (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		st.executeUpdate("CREATE TABLE DBMETA_B (ID INT)");
		DatabaseMetaData md = c.getMetaData();
		assertEquals("EDA 7.7", md.getDatabaseProductName() + " " + md.getDatabaseProductVersion());

		// The pattern DBMETA_A% with type TABLE must match DBMETA_A alone, not DBMETA_B.
		ResultSet rs = md.getTables(null, "PUBLIC", "DBMETA_A%", new String[] {"TABLE"});
		rs.next();
		// Values are trimmed before comparing, so trailing padding does not affect the result.
		assertEquals("DBMETA_A TABLE", rs.getString("TABLE_NAME").trim() + " " + rs.getString("TABLE_TYPE").trim());
		assertFalse(rs.next());

		rs = md.getColumns(null, null, "DBMETA_A", "%");
		rs.next();
		assertEquals("ID " + Types.INTEGER, rs.getString("COLUMN_NAME").trim() + " " + rs.getInt("DATA_TYPE"));
		rs.next();
		// Column 4 of getColumns is COLUMN_NAME; NAME is a VARCHAR(20) in position 2.
		assertEquals("NAME 20 2", rs.getString(4).trim() + " " + rs.getInt("COLUMN_SIZE") + " " + rs.getInt("ORDINAL_POSITION"));
		assertFalse(rs.next());

		SQLException e = assertThrows(SQLException.class, () -> md.getIndexInfo(null, null, "DBMETA_A", false, false));
		assertEquals("S1C00", e.getSQLState());
		c.close();
	}
}
