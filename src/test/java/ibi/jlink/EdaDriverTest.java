/*
 * Exercises both driver classes, ibi.jdbc.EdaDriver and ibi.jlink.EdaDriver, through direct
 * connects, DriverManager, getPropertyInfo and the version methods.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import ibi.TestServer;

class EdaDriverTest {

	/** Both driver classes connect through DriverManager; a wrong password is refused. */
	@Test
	void connect() throws Exception {
		for (String name : new String[] { "ibi.jdbc.EdaDriver", "ibi.jlink.EdaDriver" }) {
			Class.forName(name);
			// The class is loaded, then a fresh instance is connected directly, without going
			// through DriverManager.
			Driver d = (Driver) Class.forName(name).newInstance();
			Properties p = new Properties();
			p.setProperty("user", "scott");
			p.setProperty("password", "tiger");
			Connection c = d.connect(TestServer.url(""), p);
			assertFalse(c.isClosed());
			c.close();
			assertTrue(c.isClosed());
		}
		TestServer.connect().close();
		// The password lion is not the account's tiger, so this connect must throw.
		assertThrows(SQLException.class, () -> DriverManager.getConnection(TestServer.url(""), "scott", "lion"));
	}

	/** Property info lists what is missing; ibi.jdbc answers for ibi.jlink once it has connected. */
	@Test
	void propertyInfoAndVersion() throws Exception {
		Driver jlink = new EdaDriver();
		assertEquals(7, jlink.getMajorVersion());
		assertEquals(1, jlink.getMinorVersion());
		assertFalse(jlink.jdbcCompliant());
		Properties p = new Properties();
		p.setProperty("server", "EDASERVE");
		DriverPropertyInfo[] info = jlink.getPropertyInfo(TestServer.url(""), p);
		// With only server given, userid and password are reported missing, in that order; once
		// user, userid and password are all set, the result is null.
		assertEquals("userid", info[0].name);
		assertEquals("password", info[1].name);
		p.setProperty("user", "scott");
		p.setProperty("userid", "scott");
		p.setProperty("password", "tiger");
		assertNull(jlink.getPropertyInfo(TestServer.url(""), p));
		Driver jdbc = new ibi.jdbc.EdaDriver();
		// Before any connect, the jdbc driver reports major version 0. After one, it reports 7
		// like the jlink driver and lists three properties for an empty set.
		assertEquals(0, jdbc.getMajorVersion());
		jdbc.connect(TestServer.url(""), p).close();
		assertEquals(7, jdbc.getMajorVersion());
		assertEquals(3, jdbc.getPropertyInfo(TestServer.url(""), new Properties()).length);
	}
}
