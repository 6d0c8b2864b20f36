package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ibi.TestServer;

/** Connecting through a driver config file, its alternates and clusters. */
class ConfigFailoverTest {

	@TempDir
	File dir;

	/** A port nothing listens on. */
	static int refusing() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Connects to SERVER=server through a config file of the lines given. */
	Connection connect(String server, Properties client, String... lines) throws Exception {
		File cfg = new File(dir, "eda.cfg");
		Files.write(cfg.toPath(), String.join("\n", lines).getBytes("ISO-8859-1"));
		Class.forName("ibi.jdbc.EdaDriver");
		return DriverManager.getConnection("jdbc:eda://;SERVER=" + server + ";CFG=" + cfg + ";CFG_CODEPAGE=1252", client);
	}

	static void query(Connection c) throws Exception {
		ResultSet rs = c.createStatement().executeQuery("SELECT 7");
		assertTrue(rs.next());
		assertEquals(7, rs.getInt(1));
		c.close();
	}

	/** Node and global settings fill in what the client leaves out; the client's values win. */
	@Test
	void configFile() throws Exception {
		Properties client = new Properties();
		client.setProperty("PASSWORD", "tiger");
		query(connect("CFGN", client, "USERID=scott", "PWD=wrong ; the client's wins",
				"NODE=CFGN", "HOST=localhost", "PORT=" + TestServer.get().port(), "end"));
	}

	/** A native connect given no user or password takes the node's. */
	@Test
	void nativeConnectWithTheNodesAccount() throws Exception {
		File cfg = new File(dir, "up.cfg");
		Files.write(cfg.toPath(), String.join("\n", "NODE=EDAUP", "HOST=localhost", "PORT=" + TestServer.get().port(),
				"USER=scott", "PSWD=tiger", "end").getBytes("ISO-8859-1"));
		for (String none : new String[] { null, "" }) {
			EdaEid eid = new EdaEid(new JdbcCallback());
			eid.setConfig(cfg.getPath());
			EdaScb scb = new EdaScb(eid);
			scb.connect("EDAUP", none, none);
			EdaStatement st = scb.createStatement();
			st.sql("SELECT 7");
			assertEquals("7", st.fetch().trim());
			scb.xconnect();
		}
	}

	/** A refused connection moves to the next server of ALTERNATE. */
	@Test
	void alternate() throws Exception {
		int live = TestServer.get().port();
		query(connect("ALTA", new Properties(), "USER=scott", "PSWD=tiger",
				"NODE=ALTA", "HOST=localhost", "PORT=" + refusing(), "ALTERNATE=(ALTB,ALTC)", "end",
				"NODE=ALTB", "HOST=localhost", "PORT=" + refusing(), "end",
				"NODE=ALTC", "HOST=localhost", "PORT=" + live, "end"));
	}

	/** An ALTERNATE of the client's is tried once: refused everywhere, the connect fails; without a config file too. */
	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void alternatesRunOut() throws Exception {
		Properties client = new Properties();
		client.setProperty("ALTERNATE", "ALTB");
		assertThrows(SQLException.class, () -> connect("ALTA", client, "USER=scott", "PSWD=tiger",
				"NODE=ALTA", "HOST=localhost", "PORT=" + refusing(), "end",
				"NODE=ALTB", "HOST=localhost", "PORT=" + refusing(), "end"));
		assertThrows(SQLException.class, () -> DriverManager.getConnection(
				"jdbc:eda://localhost:" + refusing() + ";SERVER=ALTA;ALTERNATE=ALTB", "scott", "tiger"));
	}

	/** CLASS=CLUSTER picks a member at random and tries the others when one refuses. */
	@Test
	void cluster() throws Exception {
		int live = TestServer.get().port();
		query(connect("CLU", new Properties(), "USER=scott", "PSWD=tiger",
				"NODE=CLU", "CLASS=CLUSTER", "ALTERNATE=(CLA,CLB)", "end",
				"NODE=CLA", "HOST=localhost", "PORT=" + refusing(), "end",
				"NODE=CLB", "HOST=localhost", "PORT=" + live, "end"));
	}
}
