package stubs;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * IEX's quote stream (server-sent events): one event "data: [{quote}]" for the symbol, computed
 * from its 5-minute bars in stubs/data/intraday (the last trade is the last bar's close at the
 * bar's end, the day's volume the sum of that day's bars, bid and ask a cent below and above it).
 * The stream ends after the event; the app polls it again. An unknown symbol gets "data: []".
 */
class Streaming {

	static void register(DataServer server) {
		server.route("cloud-sse.iexapis.com/stable/stocksUS", r -> DataServer.text("data: [" + quote(r.param("symbols")) + "]\n\n"));
	}

	static String quote(String symbol) throws IOException {
		List<String[]> rows = MarketData.rows("intraday", symbol);
		if (rows == null) return "";
		String[] last = rows.get(rows.size() - 1);
		String day = last[0].substring(0, 10);
		long volume = 0;
		for (String[] row : rows) {
			if (row[0].startsWith(day)) volume += Long.parseLong(row[5]);
		}
		long time = LocalDateTime.parse(last[0], DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")).plusMinutes(5)
				.atZone(MarketData.NEW_YORK).toInstant().toEpochMilli();
		double price = MarketData.num(last, 4);
		return String.format(Locale.ROOT,
				"{\"symbol\":\"%s\",\"latestPrice\":%s,\"latestVolume\":%d,\"latestUpdate\":%d,\"iexBidPrice\":%.2f,"
						+ "\"iexAskPrice\":%.2f,\"iexBidSize\":100,\"iexAskSize\":100}",
				symbol.toUpperCase(), last[4], volume, time, price - 0.01, price + 0.01);
	}
}
