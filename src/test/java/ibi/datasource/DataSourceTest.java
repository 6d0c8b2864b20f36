/*
 * Tests the data sources, the pool and XA against the shared TestServer. A map-backed naming
 * service lets pool() bind an EdaCPDataSource under a name that a DataSourcePool then looks up;
 * one() reads a single integer and sessions() polls the server's session count. Tables and bound
 * names differ per test because all tests of the run share one database.
 */
package ibi.datasource;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.spi.InitialContextFactory;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ibi.TestServer;

/** The data sources, the pool and XA against the stand-in. */
@Timeout(60)
public class DataSourceTest {

	/** A naming service for the test: bind and lookup in a map. */
	public static class Names implements InitialContextFactory {
		/**
		 * Static, so every context and every deserialized pool in the JVM sees the same bindings.
		 */
		static final Map<Object, Object> MAP = new HashMap<>();

		public Context getInitialContext(Hashtable<?, ?> env) {
			// Only bind stores; every other Context method is answered as a lookup of its first
			// argument in the map.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class },
					(p, m, a) -> m.getName().equals("bind") ? MAP.put(a[0], a[1]) : MAP.get(a[0]));
		}
	}

	/**
	 * Returns column 1 of the first row, failing the test when the query gives no row.
	 */
	static int one(Connection c, String sql) throws SQLException {
		try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	void connect() throws Exception {
		EdaDataSource ds = new EdaDataSource();
		ds.setUrl(TestServer.url(""));
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log));
		try (Connection c = ds.getConnection("adams", "wood")) {
			assertEquals(2, one(c, "SELECT 1+1"));
		}
		// The log writer must have received at least one trace line during the connect.
		assertTrue(log.toString().contains("[IBI]Trace"));
	}

	@Test
	void loginTimeout() throws Exception {
		EdaDataSource ds = new EdaDataSource();
		ds.setUrl(TestServer.url(""));
		ds.setUserid("scott");
		ds.setPassword("tiger");
		ds.setLoginTimeout(60);
		long t = System.currentTimeMillis();
		try (Connection c = ds.getConnection()) {
			assertEquals(2, one(c, "SELECT 1+1"));
		}
		// A wrong password must fail at once: the 30 s bound below shows the call did not wait out
		// the 60 s login timeout.
		assertThrows(SQLException.class, () -> ds.getConnection("scott", "wrong"));
		assertTrue(System.currentTimeMillis() - t < 30000);
	}

	/** A connect that ends after the login timeout: its connection is closed, not left open. */
	@Test
	void lateConnect() throws Exception {
		// The server socket listens but accepts nothing yet, so the client's connect can not
		// finish within the 1 s login timeout.
		try (ServerSocket proxy = new ServerSocket(0)) {
			EdaDataSource ds = new EdaDataSource();
			ds.setUrl("jdbc:eda://localhost:" + proxy.getLocalPort() + ";SERVER=EDASERVE");
			ds.setUserid("scott");
			ds.setPassword("tiger");
			ds.setLoginTimeout(1);
			// On timeout the data source answers null instead of throwing.
			assertNull(ds.getConnection());
			// the stand-in answers now, through this proxy, until the client closes the connection
			try (Socket in = proxy.accept(); Socket out = new Socket("localhost", TestServer.get().port())) {
				Thread down = new Thread(() -> {
					try {
						out.getInputStream().transferTo(in.getOutputStream());
					} catch (Exception e) {
					}
				});
				// A daemon whose exceptions are dropped: it ends when a socket closes at the end
				// of the try.
				down.setDaemon(true);
				down.start();
				in.setSoTimeout(10000);
				// Returns when the client closes its side; if the late connection were left open,
				// the read would time out after 10 s and the exception would fail the test.
				in.getInputStream().transferTo(out.getOutputStream());
			}
		}
	}

	/** An EdaCPDataSource of the stand-in, bound under the name; a DataSourcePool of it. */
	static DataSourcePool pool(String name) throws Exception {
		EdaCPDataSource cp = new EdaCPDataSource();
		cp.setUrl(TestServer.url(""));
		cp.setUserid("scott");
		cp.setPassword("tiger");
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Names.class.getName());
		new InitialContext().bind(name, cp);
		DataSourcePool pool = new DataSourcePool();
		pool.setDataSourceName(name);
		return pool;
	}

	static final String SESSIONS = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";

	/** The stand-in's open connections, once they are as many as wanted or after 5 s. */
	static int sessions(Connection c, int want) throws Exception {
		int n = 0;
		// At most 50 tries 100 ms apart, about 5 s; the last count is returned so a failed
		// assertion shows it.
		for (int i = 0; i < 50 && (n = one(c, SESSIONS)) != want; i++)
			Thread.sleep(100);
		return n;
	}

	@Test
	void poolReuseAndCleanUp() throws Exception {
		DataSourcePool pool = pool("jdbc/pool");
		pool.setCheckConnection(true);
		pool.setMaxOpenCon(2);

		Connection a = pool.getConnection(), b = pool.getConnection("adams", "wood");
		// Two connections are out and the maximum is 2, so a third request fails.
		assertThrows(SQLException.class, pool::getConnection);
		a.close();
		b.close();
		// Asked in the reverse order of closing: each idle connection is found by its credentials,
		// b for the second account and a for the default one.
		assertSame(b, pool.getConnection("adams", "wood"));
		assertSame(a, pool.getConnection());
		assertEquals(2, one(a, "SELECT 1+1"));
		a.close();
		b.close();

		// With an idle limit of 0 and a 5 ms wait, both idle connections are older than the limit,
		// so after cleanUp the next request must get a connection other than a.
		pool.setIdleTimeInPoolSec(0);
		Thread.sleep(5);
		pool.cleanUp();
		Connection c = pool.getConnection();
		assertNotSame(a, c);
		assertEquals(2, one(c, "SELECT 1+1"));
		c.close();
	}

	/** Threads that ask at once: no more connections than the maximum. */
	@Test
	void poolMaximum() throws Exception {
		DataSourcePool pool = pool("jdbc/poolMaximum");
		pool.setMaxOpenCon(1);
		List<Connection> got = Collections.synchronizedList(new ArrayList<>());
		Thread[] t = new Thread[4];
		// Four threads race for one slot; the losers' SQLExceptions are dropped, and the winner
		// holds its connection until all have finished, so none can reuse it.
		for (int i = 0; i < t.length; i++)
			(t[i] = new Thread(() -> {
				try {
					got.add(pool.getConnection());
				} catch (SQLException e) {
				}
			})).start();
		for (Thread x : t)
			x.join();
		assertEquals(1, got.size());
		for (Connection c : got)
			c.close();
	}

	/** A reused connection comes as it was made; with checkConnection it is checked again, and closed when it fails. */
	@Test
	void poolCheck() throws Exception {
		DataSourcePool pool = pool("jdbc/poolCheck");
		pool.setCheckConnection(true);
		Connection a = pool.getConnection();
		boolean auto = a.getAutoCommit();
		// Auto-commit is flipped before close; the reused connection must show the value it was
		// made with.
		a.setAutoCommit(!auto);
		a.close();
		assertSame(a, pool.getConnection());
		assertEquals(auto, a.getAutoCommit());
		a.close();
		try (Connection other = TestServer.connect(); Statement s = other.createStatement()) {
			// Counted while the pooled connection is idle and open, so open - 1 below means it and
			// the new connection tried after it are both closed.
			int open = one(other, SESSIONS);
			s.executeUpdate("CREATE TABLE POOL_CHECK_T (S VARCHAR(4))");
			s.executeUpdate("INSERT INTO POOL_CHECK_T VALUES ('x')");
			s.executeUpdate("CREATE VIEW CARCARCAR AS SELECT CAST(S AS INT) X FROM POOL_CHECK_T");
			other.commit();
			try {
				// the check fails on the pooled connection, then on a new one: both closed
				assertThrows(SQLException.class, pool::getConnection);
				assertEquals(open - 1, sessions(other, open - 1));
			} finally {
				// Dropped even on failure, since the database is shared and the view would stay in
				// place for later tests.
				s.executeUpdate("DROP VIEW CARCARCAR");
			}
		}
	}

	/** A pool in use, with a log writer, serialized: the copy finds its data source and has no connection of its own yet. */
	@Test
	void poolSerialized() throws Exception {
		DataSourcePool pool = pool("jdbc/poolSerialized");
		pool.setMaxOpenCon(1);
		pool.setLogWriter(new PrintWriter(new StringWriter()));
		// With the maximum of 1 taken here, the copy's request below succeeds only if the copy
		// does not count this connection.
		Connection c = pool.getConnection();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(pool);
		DataSourcePool copy = (DataSourcePool) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		try (Connection d = copy.getConnection()) {
			assertEquals(2, one(d, "SELECT 1+1"));
		}
		c.close();
	}

	/**
	 * Transactions differ only in the second byte of the global id, so each n names a distinct
	 * branch.
	 */
	static Xid xid(int n) {
		return new Xid() {
			public int getFormatId() { return 0x4a22; }
			public byte[] getGlobalTransactionId() { return new byte[] { 0, (byte) n, -1 }; }
			public byte[] getBranchQualifier() { return new byte[] { 1 }; }
		};
	}

	@Test
	void xa() throws Exception {
		EdaXADataSource xads = new EdaXADataSource();
		xads.setUrl(TestServer.url(""));
		XAConnection xc = xads.getXAConnection("scott", "tiger");
		XAResource r = xc.getXAResource();
		Connection c = xc.getConnection();
		try (Connection other = TestServer.connect(); Statement s = other.createStatement()) {
			s.executeUpdate("CREATE TABLE XA_T (I INT)");
			// n = 1 commits and n = 2 rolls back, so the table holds one row after each pass: 1,
			// then still 1.
			for (int n = 1; n <= 2; n++) {
				Xid x = xid(n);
				r.start(x, XAResource.TMNOFLAGS);
				c.createStatement().executeUpdate("INSERT INTO XA_T VALUES (" + n + ")");
				r.end(x, XAResource.TMSUCCESS);
				assertEquals(XAResource.XA_OK, r.prepare(x));
				Xid[] in = r.recover(XAResource.TMSTARTRSCAN);
				assertEquals(1, in.length);
				assertArrayEquals(x.getGlobalTransactionId(), in[0].getGlobalTransactionId());
				assertEquals(x.getFormatId(), in[0].getFormatId());
				if (n == 1)
					r.commit(x, false);
				else
					r.rollback(x);
				assertEquals(1, one(other, "SELECT COUNT(*) FROM XA_T"));
			}
			// Branch 3 is prepared without being started; committing branch 4, never prepared,
			// must fail with XAER_RMERR, and branch 3 is rolled back so nothing stays prepared on
			// the shared server.
			r.prepare(xid(3));
			XAException e = assertThrows(XAException.class, () -> r.commit(xid(4), false));
			assertEquals(XAException.XAER_RMERR, e.errorCode);
			r.rollback(xid(3));
		}
		xc.close();
	}

	/** After a crash: a branch prepared on a connection that closed is recovered and committed on another. */
	@Test
	void recoverOnAnother() throws Exception {
		EdaXADataSource xads = new EdaXADataSource();
		xads.setUrl(TestServer.url(""));
		XAConnection one = xads.getXAConnection("scott", "tiger"), two = xads.getXAConnection("scott", "tiger");
		try (Connection other = TestServer.connect(); Statement s = other.createStatement()) {
			s.executeUpdate("CREATE TABLE XA_RECOVER_T (I INT)");
			one.getXAResource().start(xid(5), XAResource.TMNOFLAGS);
			one.getConnection().createStatement().executeUpdate("INSERT INTO XA_RECOVER_T VALUES (1), (2)");
			one.getXAResource().end(xid(5), XAResource.TMSUCCESS);
			one.getXAResource().prepare(xid(5));
			one.close();
			// Branch 5 is prepared but not committed, so its two rows are not yet visible.
			assertEquals(0, one(other, "SELECT COUNT(*) FROM XA_RECOVER_T"));
			// The second connection finds the one branch the closed connection left prepared;
			// committing it makes both rows visible.
			Xid[] in = two.getXAResource().recover(XAResource.TMSTARTRSCAN);
			assertEquals(1, in.length);
			two.getXAResource().commit(in[0], false);
			assertEquals(2, one(other, "SELECT COUNT(*) FROM XA_RECOVER_T"));
		}
		two.close();
	}
}
