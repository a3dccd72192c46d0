package stubs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/**
 * Local replacement for the data and licence servers that the app fetches from, which can't be
 * reached here: one small HTTP server on a free loopback port. The app's setting "ischarts.server"
 * points every fetch at it as base/original-host/path?query. Each endpoint computes its reply from
 * the request and the small data files in stubs/data, in the format that the app's parser reads; an
 * unknown path gets 404, which the app sees as an empty reply. Licence and check-in endpoints always
 * refuse.
 */
public class DataServer {

	/** One request, as the original server would have seen it. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public Map<String, String> query = new HashMap<>();
		public Map<String, String> headers = new HashMap<>();
		public String body = "";

		public String param(String name) {
			String v = query.get(name);
			return v == null ? "" : v;
		}
	}

	/** Computes a reply body, or null for "not found". */
	public interface Endpoint {
		byte[] reply(Request request) throws IOException;
	}

	private static DataServer shared = null;

	/** A plain socket server: the app's URLs carry characters ("|") that stricter servers refuse. */
	private final ServerSocket server;
	/** Keyed by host + path, e.g. "www.charts-vendor.example/get_data.php". */
	private final Map<String, Endpoint> routes = new LinkedHashMap<>();
	/** Every request as host/path?query, in the order they came (the tests read it). */
	public final Queue<String> requests = new ConcurrentLinkedQueue<>();

	DataServer() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Licence.register(this);
		Research.register(this);
		Screeners.register(this);
		MarketData.register(this);
		Streaming.register(this);
		TradierSignIn.register(this);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "DataServer");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (true) {
				try {
					Socket c = server.accept();
					pool.execute(() -> serve(c));
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	/** The one server of this JVM, started on first use. */
	public static synchronized DataServer shared() throws IOException {
		if (shared == null) shared = new DataServer();
		return shared;
	}

	/** The value for the app's "ischarts.server" setting. */
	public String base() {
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	/** A key ending in "/" serves every file of that directory that has no route of its own. */
	public void route(String host_and_path, Endpoint endpoint) {
		routes.put(host_and_path, endpoint);
	}

	/** A file of stubs/data (the working directory is the project root). */
	public static File data(String name) {
		return new File("stubs/data", name);
	}

	public static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Reads one line of the request, without its line end. */
	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n'; ) {
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	private void serve(Socket c) {
		try (Socket socket = c) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String request_line = line(in);
			int sp1 = request_line.indexOf(' ');
			int sp2 = request_line.lastIndexOf(' ');
			if (sp1 < 0 || sp2 <= sp1) return;
			Request r = new Request();
			r.method = request_line.substring(0, sp1);
			String target = new String(request_line.substring(sp1 + 1, sp2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			for (String h; !(h = line(in)).isEmpty(); ) {
				int colon = h.indexOf(':');
				if (colon > 0) r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			if (r.headers.containsKey("content-length")) {
				r.body = new String(in.readNBytes(Integer.parseInt(r.headers.get("content-length"))), StandardCharsets.UTF_8);
			}
			requests.add(target.substring(1));
			int question = target.indexOf('?');
			String p = (question < 0 ? target : target.substring(0, question)).substring(1);
			int slash = p.indexOf('/');
			r.host = slash < 0 ? p : p.substring(0, slash);
			r.path = slash < 0 ? "/" : URLDecoder.decode(p.substring(slash), "UTF-8");
			if (question >= 0) {
				for (String kv : target.substring(question + 1).split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) r.query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] body = null;
			Endpoint e = routes.get(r.host + r.path);
			if (e == null) e = routes.get(r.host + r.path.substring(0, r.path.lastIndexOf('/') + 1));
			try {
				if (e != null) body = e.reply(r);
			} catch (RuntimeException err) {
				body = null;
			}
			OutputStream out = socket.getOutputStream();
			String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0" : "HTTP/1.1 200 OK\r\nContent-Length: " + body.length;
			out.write((head + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (body != null) out.write(body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away
		}
	}
}
