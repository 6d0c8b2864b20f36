/*
 * The stand-in for the data server: it listens on 127.0.0.1 for the driver and serves each
 * connection in a Session. Settings (a properties file): port (default 8100, 0 for any free
 * port) and user.<name>=<password>, one line per account; http.port and http.user for applets.
 */
package edastub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandIn {
	private final Properties settings;
	private final Database database;
	private final AtomicInteger connections = new AtomicInteger();
	private ServerSocket server;
	private HttpServer http;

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
		if (settings.getProperty("http.port") != null)
			startHttp();
	}

	/**
	 * Answers /cgiatt?IBIS_tcplistener=on on 127.0.0.1:http.port with the line
	 * tcp;port;user;password of the account http.user, for the driver's EdaEid.getProperties(Applet).
	 */
	private void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
				Integer.parseInt(settings.getProperty("http.port"))), 0);
		http.createContext("/cgiatt", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				String user = settings.getProperty("http.user", "");
				byte[] body = ("tcp;" + port() + ";" + user + ";" + settings.getProperty("user." + user, ""))
						.getBytes("UTF-8");
				boolean asked = "IBIS_tcplistener=on".equals(x.getRequestURI().getQuery());
				x.sendResponseHeaders(asked ? 200 : 404, asked ? body.length : -1);
				if (asked)
					x.getResponseBody().write(body);
				x.close();
			}
		});
		http.start();
	}

	/** The port of the HTTP answer (setting http.port). */
	public int httpPort() {
		return http.getAddress().getPort();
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
		if (http != null)
			http.stop(0);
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
		System.out.println("Stand-in for the data server listening on 127.0.0.1:" + s.port()
				+ (s.http != null ? ", HTTP on 127.0.0.1:" + s.httpPort() : ""));
		Thread.currentThread().join();
	}
}
