package ibi;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import edastub.StandIn;

/**
 * One stand-in server for all tests of a run, on a free port, with the account scott/tiger.
 * Tests share its database: each test class uses table names of its own.
 */
public class TestServer {

	private static StandIn standIn;

	/** The started stand-in. */
	public static synchronized StandIn get() throws Exception {
		if (standIn == null) {
			Properties p = new Properties();
			p.setProperty("port", "0");
			p.setProperty("user.scott", "tiger");
			p.setProperty("user.adams", "wood");
			standIn = new StandIn(p);
			standIn.start();
		}
		return standIn;
	}

	/** The driver URL of the stand-in, with the given ;KEY=VALUE settings appended. */
	public static String url(String settings) throws Exception {
		return "jdbc:eda://localhost:" + get().port() + ";SERVER=EDASERVE" + settings;
	}

	/** A JDBC connection as scott. */
	public static Connection connect() throws Exception {
		Class.forName("ibi.jdbc.EdaDriver");
		return DriverManager.getConnection(url(""), "scott", "tiger");
	}
}
