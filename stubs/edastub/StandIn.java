/*
 * The stand-in for the data server: it listens on 127.0.0.1 for the driver and serves each
 * connection in a Session. Settings (a properties file): port (default 8100, 0 for any free
 * port) and user.<name>=<password>, one line per account.
 */
package edastub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class StandIn {
	private final Properties settings;
	private final Database database;
	private final AtomicInteger connections = new AtomicInteger();
	private ServerSocket server;

	public StandIn(Properties settings) {
		this.settings = settings;
		database = new Database(settings);
	}

	/** Binds 127.0.0.1:port and accepts connections in daemon threads. */
	public void start() throws IOException {
		server = new ServerSocket(Integer.parseInt(settings.getProperty("port", "8100")), 50,
				InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true)
						daemon(new Session(server.accept(), settings, database, connections.incrementAndGet()));
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** The port it listens on. */
	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		database.close();
	}

	/** Starts the stand-in with the settings file given, stubs/standin.properties by default. */
	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/standin.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		StandIn s = new StandIn(settings);
		s.start();
		System.out.println("Stand-in for the data server listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}
}
