/*
 * The stand-in for the data server: it listens on 127.0.0.1 for the driver and serves each
 * connection in a Session. Settings (a properties file): port (default 8100, 0 for any free
 * port) and user.<name>=<password>, one line per account; clm.port (UDP, 0 for any free port)
 * starts a cluster manager that hands out the nodes named in clm.nodes; profile.USERPROF,
 * profile.EDASPPROF and profile.GROUPPROF hold the profile variables (see README);
 * http.port and http.user for applets.
 */
package edastub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandIn {
	final Properties settings;
	final Database database;
	private final AtomicInteger connections = new AtomicInteger();
	/** numbers of persistent sessions and deferred requests */
	final AtomicInteger ids = new AtomicInteger();
	/** the persistent sessions by number: the connection that opened each */
	final Map<Integer, Session> persistent = new HashMap<Integer, Session>();
	/** the deferred requests by id */
	final Map<String, Session.Deferred> deferred = new LinkedHashMap<String, Session.Deferred>();
	/** each user's profile variables by profile name */
	final Map<String, Map<String, Map<String, String>>> profiles = new HashMap<String, Map<String, Map<String, String>>>();
	private ServerSocket server;
	private DatagramSocket clm;
	private HttpServer http;

	public StandIn(Properties settings) {
		this.settings = settings;
		database = new Database(settings);
	}

	/** Binds 127.0.0.1:port and accepts connections in daemon threads; the same for clm.port. */
	public void start() throws IOException {
		server = new ServerSocket(Integer.parseInt(settings.getProperty("port", "8100")), 50,
				InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true)
						daemon(new Session(server.accept(), StandIn.this, connections.incrementAndGet()));
				} catch (IOException e) {
					// stopped
				}
			}
		});
		if (settings.getProperty("http.port") != null)
			startHttp();
		if (settings.getProperty("clm.port") == null)
			return;
		clm = new DatagramSocket(Integer.parseInt(settings.getProperty("clm.port")), InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true)
						clusterManager();
				} catch (IOException e) {
					// stopped
				}
			}
		});
	}

	/**
	 * Answers one request of a client's cluster manager search (protocol.md 1.9) with the first
	 * node of clm.nodes that the client has not tried: its name, and to a remote request (second
	 * byte 3) also its PROTOCOL, HOST and PORT, which are this stand-in's; nothing when none is left.
	 */
	private void clusterManager() throws IOException {
		byte[] b = new byte[4098];
		DatagramPacket p = new DatagramPacket(b, b.length);
		clm.receive(p);
		List<String> tried = Arrays.asList(new String(b, 20, p.getLength() - 20, "ISO-8859-1").split(","));
		String answer = "";
		for (String node : settings.getProperty("clm.nodes", "").split(","))
			if (node.trim().length() > 0 && !tried.contains(node.trim())) {
				answer = String.format("\0\0%-8s\0", node.trim())
						+ (b[1] == 3 ? "PROTOCOL = TCP\nHOST = 127.0.0.1\nPORT = " + port() : "");
				break;
			}
		b = answer.getBytes("ISO-8859-1");
		clm.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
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

	/** The UDP port of the cluster manager. */
	public int clmPort() {
		return clm.getLocalPort();
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		if (clm != null)
			clm.close();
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
		if (s.clm != null)
			System.out.println("Its cluster manager listening on UDP 127.0.0.1:" + s.clmPort());
		Thread.currentThread().join();
	}
}
