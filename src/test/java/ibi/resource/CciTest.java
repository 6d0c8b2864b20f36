/*
 * Exercises the CCI resource adapter end to end against TestServer's database. Connections come
 * from each kind of managed connection factory through the adapter's own connection manager. Each
 * interaction names a function (SQLEXEC, FOCUSEXEC or a stored procedure) and passes an indexed
 * record of inputs, and the answer comes back as a CciResultSet. A one-time setup creates the
 * tables and registers proc as the procedure CCI_P. Further tests count open statements by
 * reflection, fire connection events directly, and race two threads through allocateConnection
 * with proxy factories.
 */
package ibi.resource;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ibi.TestServer;
import ibi.jlink.EdaConn;
import ibi.jlink.EdaScb;

/** The resource adapter with its own connection manager against the stand-in. */
@Timeout(60)
public class CciTest {

	/** The stored procedure CCI_P: the rows of CCI_T from n on. */
	public static ResultSet proc(java.sql.Connection c, int n) throws Exception {
		// Gives the rows from n upward in N order, so n = 2 yields only 2=two.
		PreparedStatement ps = c.prepareStatement("SELECT N, S FROM CCI_T WHERE N >= ? ORDER BY N");
		ps.setInt(1, n);
		return ps.executeQuery();
	}

	@BeforeAll
	static void table() throws Exception {
		try (java.sql.Connection c = TestServer.connect(); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE CCI_T (N INT, S VARCHAR(8))");
			s.executeUpdate("INSERT INTO CCI_T VALUES (1, 'one'), (2, 'two')");
			s.executeUpdate("CREATE TABLE CCI_X (N INT)");
			// H2's CREATE ALIAS binds the SQL name CCI_P to the static method proc and passes the
			// calling connection as its first argument.
			s.executeUpdate("CREATE ALIAS CCI_P FOR \"ibi.resource.CciTest.proc\"");
		}
	}

	static CciConnectionSpec spec() throws Exception {
		CciConnectionSpec spec = new CciConnectionSpec();
		spec.setUrl(TestServer.url(""));
		spec.setUser("scott");
		spec.setPassword("tiger");
		return spec;
	}

	static Connection connect(CciManagedConnectionFactory mcf) throws Exception {
		return ((ConnectionFactory) mcf.createConnectionFactory()).getConnection(spec());
	}

	/**
	 * Adds the arguments to the record in order and uses the two-argument execute, whose returned
	 * record is cast to a result set.
	 */
	static CciResultSet run(Connection c, String function, Object... in) throws Exception {
		CciInteractionSpec spec = new CciInteractionSpec();
		spec.setFunctionName(function);
		CciIndexedRecord record = new CciIndexedRecord();
		record.addAll(Arrays.asList(in));
		return (CciResultSet) c.createInteraction().execute(spec, record);
	}

	static String rows(ResultSet rs) throws Exception {
		StringBuilder b = new StringBuilder();
		while (rs.next())
			b.append(rs.getObject(1)).append(rs.getMetaData().getColumnCount() > 1 ? "=" + rs.getString(2) : "").append(';');
		return b.toString();
	}

	@Test
	void sqlexec() throws Exception {
		// The same query runs through the default, local-transaction and no-transaction factories,
		// and each must answer alike.
		for (CciManagedConnectionFactory mcf : new CciManagedConnectionFactory[] { new CciManagedConnectionFactory(),
				new CciLocalTxManagedConnectionFactory(), new CciNoTxManagedConnectionFactory() }) {
			Connection c = connect(mcf);
			assertEquals("1=one;2=two;", rows(run(c, "SQLEXEC", "SELECT N, S FROM CCI_T ORDER BY N")));
			c.close();
		}
	}

	/** The statements open on the session of a CCI connection. */
	static int statements(Connection c) throws Exception {
		// Reads the private scb field of the JDBC connection and then that session's statements
		// vector; the count depends on both field names.
		Field scb = EdaConn.class.getDeclaredField("scb"), list = EdaScb.class.getDeclaredField("statements");
		scb.setAccessible(true);
		list.setAccessible(true);
		return ((Vector<?>) list.get(scb.get(((CciConnection) c).getJdbcConnection()))).size();
	}

	/** The three-argument execute fills the output record; a failed interaction leaves no statement open. */
	@Test
	void executeOutput() throws Exception {
		Connection c = connect(new CciNoTxManagedConnectionFactory());
		CciInteractionSpec spec = new CciInteractionSpec();
		spec.setFunctionName("SQLEXEC");
		CciIndexedRecord in = new CciIndexedRecord(), out = new CciIndexedRecord();
		in.add("SELECT N, S FROM CCI_T ORDER BY N");
		assertTrue(c.createInteraction().execute(spec, in, out));
		assertEquals("1=one;2=two;", rows((ResultSet) out.get(0)));
		int open = statements(c);
		// The failing query must leave the count unchanged, so the interaction that threw has
		// closed its statement.
		assertThrows(ResourceException.class, () -> run(c, "SQLEXEC", "SELECT * FROM CCI_NONE"));
		assertEquals(open, statements(c));
		c.close();
	}

	@Test
	void focus() throws Exception {
		Connection c = connect(new CciNoTxManagedConnectionFactory());
		// Each argument is one line of the request, and the WHERE line keeps only N = 2.
		assertEquals("2=two;", rows(run(c, "FOCUSEXEC", "TABLE FILE CCI_T", "PRINT N S", "WHERE N = 2", "END")));
		c.close();
	}

	@Test
	void procedure() throws Exception {
		Connection c = connect(new CciNoTxManagedConnectionFactory());
		// Naming the procedure as the function passes 2 as its argument n.
		assertEquals("2=two;", rows(run(c, "CCI_P", 2)));
		c.close();
	}

	@Test
	void nextResultSet() throws Exception {
		Connection c = connect(new CciNoTxManagedConnectionFactory());
		// Two SQL requests in one FOCUSEXEC give two answer sets, reached in turn by
		// getNextResultSet; after the second comes null.
		CciResultSet rs = run(c, "FOCUSEXEC", "SQL SELECT N FROM CCI_T WHERE N = 1", "END", "SQL SELECT S FROM CCI_T WHERE N = 2", "END");
		assertEquals("1;", rows(rs));
		assertEquals("two;", rows(rs.getNextResultSet()));
		assertNull(rs.getNextResultSet().getNextResultSet());
		c.close();
	}

	@Test
	void localTransaction() throws Exception {
		Connection c = connect(new CciLocalTxManagedConnectionFactory());
		LocalTransaction tx = c.getLocalTransaction();
		// Row 3 is committed and row 4 rolled back, so only 3 remains in CCI_X.
		for (int n = 3; n <= 4; n++) {
			tx.begin();
			run(c, "SQLEXEC", "INSERT INTO CCI_X VALUES (" + n + ")");
			if (n == 3)
				tx.commit();
			else
				tx.rollback();
		}
		assertEquals("3;", rows(run(c, "SQLEXEC", "SELECT N FROM CCI_X")));
		c.close();
	}

	@Test
	void close() throws Exception {
		ConnectionFactory cf = (ConnectionFactory) new CciManagedConnectionFactory().createConnectionFactory();
		Connection c = cf.getConnection(spec());
		c.close();
		// the closed event gave the handle back to the connection manager
		assertSame(c, cf.getConnection(spec()));
		c.close();
	}

	/** A managed connection that reports an error is destroyed and not handed out again. */
	@Test
	void connectionError() throws Exception {
		ConnectionFactory cf = (ConnectionFactory) new CciManagedConnectionFactory().createConnectionFactory();
		CciConnection c = (CciConnection) cf.getConnection(spec());
		CciManagedConnection mc = c.getManagedConnection();
		// The error event, sent straight from the managed connection, must destroy it, so the next
		// getConnection has to build a different one.
		mc.sendEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, new java.sql.SQLException("broken"));
		assertTrue(mc.isDestroyed());
		CciConnection d = (CciConnection) cf.getConnection(spec());
		assertNotSame(mc, d.getManagedConnection());
		d.close();
	}

	/** One thread matches managed connections while another adds one. */
	@Test
	void concurrentAllocate() throws Exception {
		ClassLoader l = getClass().getClassLoader();
		// Each fake managed connection uses identity for equals and hashCode, so it works as a set
		// or list member, hands out the string "handle", and returns null from every other method.
		InvocationHandler mcs = (p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p)
				: m.getName().equals("equals") ? p == a[0] : m.getName().equals("getConnection") ? "handle" : null;
		// matchManagedConnections walks the candidate set, sleeping 200 ms per element on the
		// thread named slow, then returns null; the final count of four shows that each allocation
		// then adds a new managed connection.
		ManagedConnectionFactory mcf = (ManagedConnectionFactory) Proxy.newProxyInstance(l, new Class<?>[] { ManagedConnectionFactory.class }, (p, m, a) -> {
			if (m.getName().equals("matchManagedConnections")) {
				for (Object o : (Set<?>) a[0])
					Thread.sleep(Thread.currentThread().getName().equals("slow") ? 200 : 0);
				return null;
			}
			return m.getName().equals("createManagedConnection") ? Proxy.newProxyInstance(l, new Class<?>[] { ManagedConnection.class }, mcs) : null;
		});
		CciConnectionManager cm = new CciConnectionManager();
		// Two connections exist before the race, so the slow thread's walk takes about 400 ms.
		cm.allocateConnection(mcf, null);
		cm.allocateConnection(mcf, null);
		Exception[] e = new Exception[1];
		Thread slow = new Thread(() -> {
			try {
				cm.allocateConnection(mcf, null);
			} catch (Exception x) {
				e[0] = x;
			}
		}, "slow");
		slow.start();
		// The 50 ms pause puts the slow thread inside its walk when this thread adds a connection;
		// an exception from the set changing under it would land in e[0].
		Thread.sleep(50);
		cm.allocateConnection(mcf, null);
		slow.join();
		assertNull(e[0]);
		// 2 + 1 + 1 = 4, one managed connection per allocation.
		assertEquals(4, cm.mcList.size());
	}

	@Test
	void inputMustBeIndexedRecord() throws Exception {
		Connection c = connect(new CciNoTxManagedConnectionFactory());
		CciInteractionSpec spec = new CciInteractionSpec();
		spec.setFunctionName("SQLEXEC");
		// A null input record is rejected with a message naming the record type it needs.
		ResourceException e = assertThrows(ResourceException.class, () -> c.createInteraction().execute(spec, null));
		assertTrue(e.getMessage().contains("CciIndexedRecord"));
		c.close();
	}
}
