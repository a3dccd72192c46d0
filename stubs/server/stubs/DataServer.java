package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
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

	private final HttpServer server;
	/** Keyed by host + path, e.g. "www.charts-vendor.example/get_data.php". */
	private final Map<String, Endpoint> routes = new LinkedHashMap<>();
	/** Every request as host/path?query, in the order they came (the tests read it). */
	public final Queue<String> requests = new ConcurrentLinkedQueue<>();

	DataServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		Licence.register(this);
		MarketData.register(this);
		server.start();
	}

	/** The one server of this JVM, started on first use. */
	public static synchronized DataServer shared() throws IOException {
		if (shared == null) shared = new DataServer();
		return shared;
	}

	/** The value for the app's "ischarts.server" setting. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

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

	private void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		String p = ex.getRequestURI().getRawPath().substring(1);
		int slash = p.indexOf('/');
		r.host = slash < 0 ? p : p.substring(0, slash);
		r.path = slash < 0 ? "/" : URLDecoder.decode(p.substring(slash), "UTF-8");
		String q = ex.getRequestURI().getRawQuery();
		requests.add(p + (q == null ? "" : "?" + q));
		if (q != null) {
			for (String kv : q.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) r.query.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
			r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		try (InputStream in = ex.getRequestBody()) {
			r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		byte[] body = null;
		Endpoint e = routes.get(r.host + r.path);
		try {
			if (e != null) body = e.reply(r);
		} catch (RuntimeException err) {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}
}
