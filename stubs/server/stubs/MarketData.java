package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The market-data servers: the sandbox-token list, quotes (Tradier, IEX, Alpha Vantage), the
 * vendor's daily history files and Tradier time and sales. Everything is computed from the daily bars in
 * stubs/data/eod/SYMBOL.csv (first line "name,Company", then date,open,high,low,close,volume, oldest
 * first) and the 5-minute bars in stubs/data/intraday/SYMBOL.csv (bar start time in New York). A
 * symbol without a file gets each provider's empty answer.
 */
class MarketData {

	static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

	static void register(DataServer server) {
		server.route("www.chartdata.example/tokens_data.txt", r -> DataServer.text(DataServer.read(DataServer.data("tokens_data.txt"))));
		for (String host : new String[] {"sandbox.tradier.com", "api.tradier.com"}) {
			server.route(host + "/v1/markets/quotes", r -> bearer(r) ? tradier_quote(r.param("symbols")) : null);
			server.route(host + "/v1/markets/timesales", r -> bearer(r) ? timesales(r) : null);
		}
		// IEX names the symbol in the path: one route per symbol that has data, so an unknown
		// symbol gets 404 as from IEX.
		for (String name : DataServer.data("eod").list()) {
			String symbol = name.substring(0, name.length() - 4);
			server.route("cloud.iexapis.com/stable/stock/" + symbol.toLowerCase() + "/quote", r -> iex_quote(symbol));
		}
		server.route("www.alphavantage.co/query", MarketData::alphavantage);
		server.route("www.chartdata.example/binary_data/", MarketData::history);
	}

	/** Tradier wants a token; the sandbox server here takes any. */
	static boolean bearer(DataServer.Request r) {
		String a = r.headers.get("authorization");
		return a != null && a.startsWith("Bearer ") && a.substring(7).trim().length() > 0;
	}

	/** The lines of a data file, or null when the symbol has none. */
	static List<String[]> rows(String dir, String symbol) throws IOException {
		File f = DataServer.data(dir + "/" + symbol.toUpperCase() + ".csv");
		if (symbol.contains("/") || !f.isFile()) return null;
		List<String[]> rows = new ArrayList<>();
		for (String line : DataServer.read(f).split("\n")) {
			if (line.trim().length() > 0) rows.add(line.trim().split(","));
		}
		return rows;
	}

	static double num(String[] row, int i) {
		return Double.parseDouble(row[i]);
	}

	/** The day's quote: the last daily bar, its change against the one before, traded at 16:00. */
	static class Quote {
		String name;
		String[] day;
		double prev_close;
		long time;

		static Quote of(String symbol) throws IOException {
			List<String[]> rows = rows("eod", symbol);
			if (rows == null) return null;
			Quote q = new Quote();
			q.name = rows.get(0)[1];
			q.day = rows.get(rows.size() - 1);
			q.prev_close = num(rows.get(rows.size() - 2), 4);
			q.time = LocalDate.parse(q.day[0]).atTime(16, 0).atZone(NEW_YORK).toInstant().toEpochMilli();
			return q;
		}

		double change() {
			return Math.round((num(day, 4) - prev_close) * 100) / 100.0;
		}

		double change_percent() {
			return Math.round((num(day, 4) - prev_close) * 10000 / prev_close) / 100.0;
		}
	}

	static byte[] tradier_quote(String symbol) throws IOException {
		Quote q = Quote.of(symbol);
		if (q == null) return DataServer.text("{\"quotes\":{\"unmatched_symbols\":{\"symbol\":\"" + symbol + "\"}}}");
		return DataServer.text(String.format(Locale.ROOT,
				"{\"quotes\":{\"quote\":{\"symbol\":\"%s\",\"description\":\"%s\",\"last\":%s,\"change\":%s,\"volume\":%s,"
						+ "\"open\":%s,\"high\":%s,\"low\":%s,\"prevclose\":%s,\"change_percentage\":%s,\"trade_date\":%d}}}",
				symbol.toUpperCase(), q.name, q.day[4], q.change(), q.day[5], q.day[1], q.day[2], q.day[3], q.prev_close,
				q.change_percent(), q.time));
	}

	static byte[] iex_quote(String symbol) throws IOException {
		Quote q = Quote.of(symbol);
		return DataServer.text(String.format(Locale.ROOT,
				"{\"symbol\":\"%s\",\"companyName\":\"%s\",\"latestPrice\":%s,\"latestUpdate\":%d,\"open\":%s,\"high\":%s,"
						+ "\"low\":%s,\"volume\":%s,\"previousClose\":%s,\"change\":%s,\"changePercent\":%s}",
				symbol, q.name, q.day[4], q.time, q.day[1], q.day[2], q.day[3], q.day[5], q.prev_close, q.change(),
				q.change_percent()));
	}

	/**
	 * A symbol's daily history as the app's EOD cache file holds it ("<internal symbol>.dat", "--"
	 * for "."): 26-byte little-endian records, oldest first: u16 year, month, day, f32 open, close,
	 * low, high, i32 volume.
	 */
	static byte[] history(DataServer.Request r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (!name.endsWith(".dat")) return null;
		List<String[]> rows = rows("eod", name.substring(0, name.length() - 4).replace("--", "."));
		if (rows == null) return null;
		ByteBuffer b = ByteBuffer.allocate(26 * (rows.size() - 1)).order(ByteOrder.LITTLE_ENDIAN);
		for (String[] row : rows.subList(1, rows.size())) {
			LocalDate d = LocalDate.parse(row[0]);
			b.putShort((short) d.getYear()).putShort((short) d.getMonthValue()).putShort((short) d.getDayOfMonth());
			b.putFloat((float) num(row, 1)).putFloat((float) num(row, 4)).putFloat((float) num(row, 3)).putFloat((float) num(row, 2));
			b.putInt((int) num(row, 5));
		}
		return b.array();
	}

	/** TIME_SERIES_DAILY as CSV, newest day first: the last 100 days. */
	static byte[] alphavantage(DataServer.Request r) throws IOException {
		if (!r.param("function").equals("TIME_SERIES_DAILY")) return null;
		StringBuilder csv = new StringBuilder("timestamp,open,high,low,close,volume\n");
		List<String[]> rows = rows("eod", r.param("symbol"));
		if (rows != null) {
			for (int i = rows.size() - 1; i >= Math.max(1, rows.size() - 100); i--) {
				csv.append(String.join(",", rows.get(i))).append("\n");
			}
		}
		return DataServer.text(csv.toString());
	}

	/**
	 * Time and sales bars of 5 minutes or a multiple of it, between start and end (New York time,
	 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"). Nothing to give is {"series":null}, as from Tradier.
	 */
	static byte[] timesales(DataServer.Request r) throws IOException {
		List<String[]> rows = rows("intraday", r.param("symbol"));
		int minutes = Integer.parseInt(r.param("interval").replace("min", ""));
		LocalDateTime start = time(r.param("start"), LocalDateTime.MIN);
		LocalDateTime end = time(r.param("end"), LocalDateTime.MAX);
		DateTimeFormatter in = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		List<String> bars = new ArrayList<>();
		if (rows != null && minutes % 5 == 0) {
			double o = 0, h = 0, l = 0, c = 0, v = 0;
			LocalDateTime bar = null;
			for (int i = 0; i < rows.size(); i++) {
				String[] row = rows.get(i);
				LocalDateTime t = LocalDateTime.parse(row[0], in);
				if (t.isBefore(start) || t.isAfter(end)) continue;
				// bars start at 09:30 and every interval after it
				long k = java.time.Duration.between(t.toLocalDate().atTime(LocalTime.of(9, 30)), t).toMinutes() / minutes;
				LocalDateTime begin = t.toLocalDate().atTime(9, 30).plusMinutes(k * minutes);
				if (!begin.equals(bar)) {
					if (bar != null) bars.add(bar_json(bar, o, h, l, c, v));
					bar = begin;
					o = num(row, 1);
					h = num(row, 2);
					l = num(row, 3);
					v = 0;
				}
				h = Math.max(h, num(row, 2));
				l = Math.min(l, num(row, 3));
				c = num(row, 4);
				v += num(row, 5);
			}
			if (bar != null) bars.add(bar_json(bar, o, h, l, c, v));
		}
		if (bars.isEmpty()) return DataServer.text("{\"series\":null}");
		return DataServer.text("{\"series\":{\"data\":[" + String.join(",", bars) + "]}}");
	}

	static LocalDateTime time(String s, LocalDateTime absent) {
		if (s.length() == 0) return absent;
		if (s.length() == 10) return LocalDate.parse(s).atStartOfDay();
		return LocalDateTime.parse(s.replace(' ', 'T'));
	}

	static String bar_json(LocalDateTime t, double o, double h, double l, double c, double v) {
		return String.format(Locale.ROOT,
				"{\"time\":\"%s:00\",\"timestamp\":%d,\"price\":%.2f,\"open\":%.2f,\"high\":%.2f,\"low\":%.2f,\"close\":%.2f,\"volume\":%d}",
				t, t.atZone(NEW_YORK).toEpochSecond(), c, o, h, l, c, (long) v);
	}
}
