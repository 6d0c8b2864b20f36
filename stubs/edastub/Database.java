/*
 * Part of the stand-in for the data server (stubs/):
 * the in-memory H2 database the stand-in answers from.
 */
package edastub;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

/**
 * A uniquely named in-memory H2 database; each connection of the stand-in gets
 * its own H2 session on it (autocommit off).
 */
public class Database
{
	private static final AtomicInteger COUNT = new AtomicInteger();
	private final String url;
	/** The open connections by their number, for CNS QUIT. */
	final Map<Integer, H2Requests> open = new ConcurrentHashMap<Integer, H2Requests>();

	/**
	 * Creates the database and runs the SQL script named by the setting <code>script</code>, if any.
	 */
	public Database(Properties settings)
	{
		url = "jdbc:h2:mem:edastub" + COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1;QUERY_CACHE_SIZE=0";
		String script = settings.getProperty("script", "").trim();
		try (Connection c = DriverManager.getConnection(url)) {
			if (script.length() > 0) {
				try (Reader in = Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8)) {
					RunScript.execute(c, in);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in database: " + e, e);
		}
	}

	/**
	 * Gives the request layer of one connection.
	 */
	public Requests open(Link link)
	{
		try {
			Connection c = DriverManager.getConnection(url);
			c.setAutoCommit(false);
			H2Requests requests = new H2Requests(this, link, c);
			open.put(link.number(), requests);
			return requests;
		} catch (SQLException e) {
			throw new IllegalStateException("stand-in database: " + e, e);
		}
	}

	/**
	 * Cancels the running statement of connection t if its SID is n.
	 */
	void cancel(int t, int n) throws SQLException
	{
		H2Requests requests = open.get(t);
		if (requests != null)
			requests.cancel(n);
	}

	/**
	 * Drops the database.
	 */
	public void close()
	{
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			s.execute("SHUTDOWN");
		} catch (SQLException e) {
			throw new IllegalStateException("stand-in database: " + e, e);
		}
	}
}
