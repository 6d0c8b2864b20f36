/*
 * Checks that an EdaEid takes its settings from an applet's code base, served over HTTP by a local
 * StandIn server, and that an eid with settings survives Java serialization. Both cases end in
 * query, which must reach node EDASERVE using the eid's settings alone.
 */
package ibi.jlink;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import edastub.StandIn;
import ibi.TestServer;

/** Connection settings of an EdaEid from an applet's code base, and kept through serialization. */
class EidSettingsTest {

	/** Connects to EDASERVE with the eid's config only and runs a query. */
	static void query(EdaEid eid) throws Exception {
		EdaScb scb = new EdaScb(eid);
		// The empty Hashtable and null user and password leave host, port and login to the eid's
		// settings.
		scb.connect(new Hashtable(), "EDASERVE", null, null);
		EdaStatement st = scb.createStatement();
		st.sql("SELECT 7");
		assertEquals("7", st.fetch().trim());
		scb.xconnect();
	}

	@Test
	void appletCodeBase() throws Exception {
		Properties p = new Properties();
		// Port 0 lets the server pick free ports; httpPort() reads back the one it chose.
		p.setProperty("port", "0");
		p.setProperty("user.adams", "wood");
		p.setProperty("http.port", "0");
		p.setProperty("http.user", "adams");
		StandIn server = new StandIn(p);
		server.start();
		try {
			final URL base = new URL("http://localhost:" + server.httpPort() + "/applets/");
			System.setProperty("java.awt.headless", "false");	// an Applet without a display
			Applet applet = new Applet() {
				public URL getCodeBase() {
					return base;
				}
			};
			EdaEid eid = new EdaEid();
			// The applet overrides only getCodeBase, so getProperties gets its location from the
			// server's /applets/ path.
			eid.setConfig(eid.getProperties(applet));
			query(eid);
		} finally {
			// Stopped even when the query fails, so its ports are released.
			server.stop();
		}
	}

	@Test
	void serialize() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("HOST", "localhost");
		settings.setProperty("PORT", Integer.toString(TestServer.get().port()));
		settings.setProperty("USER", "scott");
		settings.setProperty("PSWD", "tiger");
		EdaEid eid = new EdaEid();
		eid.setConfig(settings);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Round trip through bytes: the copy read back must still connect with the HOST, PORT,
		// USER and PSWD set above.
		new ObjectOutputStream(bytes).writeObject(eid);
		query((EdaEid) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
	}
}
