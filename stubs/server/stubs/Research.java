package stubs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Symbol search, news, fundamentals, option chains and the top-trending list, each computed from
 * the request and a small data file of stubs/data (fields split on "|"):
 * symbols.txt (symbol, name, exchange, type), news.txt (symbol, date, title, description, link;
 * Sina's own symbol form for Chinese news), fundamentals.txt (the 16 fields of the reply),
 * options.txt (root, expiry, call/put, strike, last or "-", bid, ask, open interest) and
 * access_counts.txt (symbol,count). A symbol a file doesn't hold gets an empty result.
 */
class Research {

	static void register(DataServer server) {
		server.route("s.yimg.com/aq/autoc", Research::autoc);
		server.route("finance.yahoo.com/rss/headline", Research::rss);
		server.route("cl.sina.com.cn/sinanews_data.js", Research::sina);
		server.route("www.chartdata.example/fundamentals.php", Research::fundamentals);
		server.route("www.chartdata.example/top_trending.dat", Research::top_trending);
		for (String host : new String[] {"sandbox.tradier.com", "api.tradier.com"}) {
			server.route(host + "/v1/markets/options/expirations", Research::expirations);
			server.route(host + "/v1/markets/options/chains", Research::chains);
		}
	}

	/** The data file's rows, each split into its fields. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : DataServer.read(DataServer.data(file)).split("\n")) {
			if (line.trim().length() > 0) rows.add(line.trim().split("\\|", -1));
		}
		return rows;
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Yahoo's autocomplete: symbols starting with the query or names holding it, as JSONP. */
	static byte[] autoc(DataServer.Request r) throws IOException {
		String q = r.param("query").trim().toLowerCase();
		StringBuilder result = new StringBuilder();
		for (String[] f : rows("symbols.txt")) {
			if (q.length() == 0 || !(f[0].toLowerCase().startsWith(q) || f[1].toLowerCase().contains(q))) continue;
			if (result.length() > 0) result.append(",");
			result.append("{\"symbol\":" + json(f[0]) + ",\"name\":" + json(f[1]) + ",\"exchDisp\":" + json(f[2]) + ",\"typeDisp\":" + json(f[3]) + "}");
		}
		return DataServer.text(r.param("callback") + "({\"ResultSet\":{\"Query\":" + json(q) + ",\"Result\":[" + result + "]}})");
	}

	/** The headlines RSS of symbol "s". */
	static byte[] rss(DataServer.Request r) throws IOException {
		StringBuilder items = new StringBuilder();
		for (String[] f : rows("news.txt")) {
			if (!f[0].equalsIgnoreCase(r.param("s"))) continue;
			items.append("<item><title>" + xml(f[2]) + "</title><link>" + xml(f[4]) + "</link><description>" + xml(f[3])
					+ "</description><pubDate>" + xml(f[1]) + "</pubDate></item>\n");
		}
		return DataServer.text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Headlines for "
				+ xml(r.param("s")) + "</title>\n" + items + "</channel></rss>\n");
	}

	/** Sina's news of a symbol such as "sh600519": one JavaScript line, in GBK. */
	static byte[] sina(DataServer.Request r) throws IOException {
		StringBuilder items = new StringBuilder();
		for (String[] f : rows("news.txt")) {
			if (!f[0].equals(r.param("symbol"))) continue;
			if (items.length() > 0) items.append(",");
			items.append("[" + json(f[1]) + ",\"[CL] " + f[0] + "\"," + json(f[2]) + "," + json(f[4]) + ",\"" + f[0] + ".shtml\"]");
		}
		return ("var sinanews_data=[" + items + "];").getBytes(Charset.forName("GBK"));
	}

	/** "SUCCESS|=|" and the symbol's 16 fields; nothing for a symbol without data. */
	static byte[] fundamentals(DataServer.Request r) throws IOException {
		for (String[] f : rows("fundamentals.txt")) {
			if (f[0].equalsIgnoreCase(r.param("symbol"))) return DataServer.text("SUCCESS|=|" + String.join("|", f));
		}
		return new byte[0];
	}

	/** Every symbol's access count, the most followed first, as "SYMBOL||count" lines. */
	static byte[] top_trending(DataServer.Request r) throws IOException {
		List<String[]> counts = new ArrayList<>();
		for (String[] f : rows("access_counts.txt")) counts.add(f[0].split(","));
		counts.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		StringBuilder out = new StringBuilder();
		for (String[] c : counts) out.append(c[0] + "||" + c[1] + "\n");
		return DataServer.text(out.toString());
	}

	/** Tradier answers only requests that carry a token. */
	static boolean authorized(DataServer.Request r) {
		String auth = r.headers.getOrDefault("authorization", "");
		return auth.startsWith("Bearer ") && auth.substring(7).trim().length() > 0;
	}

	static byte[] expirations(DataServer.Request r) throws IOException {
		if (!authorized(r)) return null;
		TreeSet<String> dates = new TreeSet<>();
		for (String[] f : rows("options.txt")) {
			if (f[0].equalsIgnoreCase(r.param("symbol"))) dates.add(json(f[1]));
		}
		return DataServer.text("{\"expirations\":" + (dates.isEmpty() ? "null" : "{\"date\":[" + String.join(",", dates) + "]}") + "}");
	}

	static byte[] chains(DataServer.Request r) throws IOException {
		if (!authorized(r)) return null;
		List<String> options = new ArrayList<>();
		for (String[] f : rows("options.txt")) {
			if (!f[0].equalsIgnoreCase(r.param("symbol")) || !f[1].equals(r.param("expiration"))) continue;
			double strike = Double.parseDouble(f[3]);
			String occ = f[0] + f[1].substring(2).replace("-", "") + (f[2].equals("call") ? "C" : "P") + String.format("%08d", Math.round(strike * 1000));
			options.add("{\"symbol\":" + json(occ) + ",\"root_symbol\":" + json(f[0]) + ",\"option_type\":" + json(f[2]) + ",\"strike\":" + strike
					+ ",\"expiration_date\":" + json(f[1]) + ",\"last\":" + (f[4].equals("-") ? "null" : f[4]) + ",\"bid\":" + f[5] + ",\"ask\":" + f[6]
					+ ",\"open_interest\":" + f[7] + "}");
		}
		return DataServer.text("{\"options\":" + (options.isEmpty() ? "null" : "{\"option\":[" + String.join(",", options) + "]}") + "}");
	}
}
