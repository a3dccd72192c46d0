package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * The screener server (the day index, each day's screen list with per-market counts, each screen's
 * hits, a chart image per hit), the daily news-sentiment server and the indicator-reliability file,
 * all computed from stubs/data: screens.txt, screen_hits.txt, sentiment.txt, irl.txt.
 */
class Screeners {

	/** Market suffixes ("--TO") by the app's market index (Singleton.m_market_str_array); no suffix is the US. */
	static final List<String> MARKETS = Arrays.asList("", "", "to", "hk", "ax", "nz", "l", "pa", "as", "ns", "jk", "ss", "si", "sa", "at", "v", "de", "kl");

	static void register(DataServer server) {
		server.route("www.stockscreens.example/screens/", r -> screens(r.path.substring("/screens/".length())));
		server.route("www.stockscreens.example/images/", r -> chart(r.path.substring("/images/".length())));
		server.route("www.marketmood.example/sentiment/", r -> sentiment(r.path.substring("/sentiment/".length())));
		server.route("www.stockdata.example/data/irl.dat", r -> irl());
	}

	/** The data lines of a file in stubs/data, comments left out. */
	static List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : DataServer.read(DataServer.data(name)).split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) out.add(line.trim());
		}
		return out;
	}

	/** days.txt (newest first), <day>.scn (the day's screens) or <day>_<screen id>.scr (its hits). */
	static byte[] screens(String file) throws IOException {
		List<String[]> hits = new ArrayList<>();
		TreeSet<String> days = new TreeSet<>();
		for (String line : lines("screen_hits.txt")) {
			String[] h = line.split("\\|\\|", 3); // day, screen id, "SYMBOL||values"
			hits.add(h);
			days.add(h[0]);
		}
		if (file.equals("days.txt")) return DataServer.text(String.join("\n", days.descendingSet()) + "\n");
		String day = file.replaceAll("[._].*", "");
		if (!days.contains(day)) return null;
		StringBuilder out = new StringBuilder();
		if (file.equals(day + ".scn")) {
			for (String line : lines("screens.txt")) {
				String[] s = line.split("\\|\\|", 5); // category id, category, screen id, title, header
				int[] counts = new int[20];
				for (String[] h : hits) {
					if (h[0].equals(day) && h[1].equals(s[2])) {
						counts[0]++;
						counts[market(h[2].split("\\|\\|")[0])]++;
					}
				}
				out.append("<").append(s[0]).append("||").append(s[1]).append("||").append(s[2]).append("||").append(s[3]).append(">").append(s[4]).append("\n");
				StringBuilder c = new StringBuilder();
				for (int n : counts) c.append(c.length() > 0 ? "," : "").append(n);
				out.append(c).append("\n");
			}
			return DataServer.text(out.toString());
		}
		if (!file.matches(day + "_\\d+\\.scr")) return null;
		String id = file.substring(day.length() + 1, file.length() - 4);
		for (String[] h : hits) {
			if (h[0].equals(day) && h[1].equals(id)) out.append(h[2]).append("\n");
		}
		return DataServer.text(out.toString());
	}

	static int market(String symbol) {
		String[] parts = symbol.toLowerCase().split("--");
		if (parts.length == 1) return 1;
		if (parts[1].equals("sz")) return 11;
		int i = MARKETS.indexOf(parts[1]);
		return i > 1 ? i : 19;
	}

	/** <day>_<screen id>_<symbol with ".">.png: a plain chart placeholder for that hit, in a colour of its own. */
	static byte[] chart(String file) throws IOException {
		String[] f = file.split("_", 3);
		if (f.length < 3 || !f[2].endsWith(".png")) return null;
		String symbol = f[2].substring(0, f[2].length() - 4);
		for (String line : lines("screen_hits.txt")) {
			String[] h = line.split("\\|\\|", 4);
			if (h[0].equals(f[0]) && h[1].equals(f[1]) && h[2].replace("--", ".").equalsIgnoreCase(symbol)) {
				BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
				int colour = 0x406080 ^ (file.hashCode() & 0x3f3f3f);
				for (int y = 0; y < img.getHeight(); y++) {
					for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, colour);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	/** <day>.csv: the day's sentiment lines, symbol,sentiment,zscore,stories,5-day average. */
	static byte[] sentiment(String file) throws IOException {
		StringBuilder out = new StringBuilder();
		for (String line : lines("sentiment.txt")) {
			if (file.equals(line.substring(0, line.indexOf(',')) + ".csv")) out.append(line.substring(line.indexOf(',') + 1)).append("\n");
		}
		return out.length() == 0 ? null : DataServer.text(out.toString());
	}

	/** irl.dat: per symbol its length byte and name, then per strategy hold (byte), profit factor, average return (floats), wins, losses (bytes), little-endian. */
	static byte[] irl() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String line : lines("irl.txt")) {
			String[] r = line.split("\\|\\|");
			byte[] symbol = r[0].getBytes(StandardCharsets.US_ASCII);
			out.write(symbol.length);
			out.write(symbol);
			for (String strategy : r[1].split("\\|")) {
				String[] v = strategy.split(",");
				ByteBuffer b = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
				b.put(Byte.parseByte(v[0]));
				b.putFloat(v[1].equals("max") ? Float.MAX_VALUE : Float.parseFloat(v[1]));
				b.putFloat(Float.parseFloat(v[2]));
				b.put(Byte.parseByte(v[3])).put(Byte.parseByte(v[4]));
				out.write(b.array());
			}
		}
		return out.toByteArray();
	}
}
