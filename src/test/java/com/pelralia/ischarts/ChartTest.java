package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The chart screen from the program's start: its symbol and portfolio controls, share,
 * layout and display toggles, the touches on the chart, the TR S/R
 * levels, candlestick patterns and their steps, the playground, offline
 * mode and the screens it opens; then RSI, the Ultimate Oscillator and candlestick
 * patterns on bars made in the test, put on the chart in place of the loaded ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/** Every package: Pro-Charts (2), full (4), trendlines (8), screeners (16), TR/TD (32); 62 passes the >= 60 checks. */
	static final int ALL_PACKAGES = 62;

	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/** The statuses that the chart screen was sent. */
	final List<String> statuses = Steps.statuses("Take_Message2");

	/** From the start: the symbols looked up on the home screen, then the first one's daily chart. */
	ChartViewActivity chart(String... symbols) {
		return chart(Steps.home(host, null), symbols);
	}

	ChartViewActivity chart(LookupActivity home, String... symbols) {
		return Steps.chart(host, home, statuses, symbols);
	}

	/** Runs until the chart screen has been sent DONE (since the last call) and has drawn. */
	void loaded() {
		Steps.loaded(host, statuses);
	}

	static ChartView view(ChartViewActivity chart) {
		return chart.findViewById(R.id.chart_img);
	}

	/** Presses the toolbar button of the command. */
	void command(ChartViewActivity chart, int id) {
		for (int i = 0; i < chart.button_list.size(); i++) {
			if (chart.button_list.get(i).m_command_id == id) {
				chart.process_command(i);
				host.step();
				return;
			}
		}
		throw new AssertionError("no toolbar command " + id);
	}

	String button_name(ChartViewActivity chart, int id) {
		for (ChartViewActivity.ButtonInfo b : chart.button_list)
			if (b.m_command_id == id) return b.m_command_name;
		return null;
	}

	long down_time;

	/**
	 * One finger's touch on the chart. The events of one gesture are sent without a host round
	 * between them: a round runs the chart's fade animations to their end, and the clock with them.
	 */
	void touch(ChartView v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) down_time = t;
		MotionEvent e = MotionEvent.obtain(down_time, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Two fingers on the chart at once. */
	void touch2(ChartView v, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		p[0].id = 0;
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		c[0].x = x0;
		c[0].y = y0;
		c[1].x = x1;
		c[1].y = y1;
		MotionEvent e = MotionEvent.obtain(down_time, SystemClock.uptimeMillis(), action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One finger dragged from one point to another. */
	void drag(ChartView v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		host.step();
	}

	/** Two fingers put on two points (as one gesture), then lifted. */
	void two_fingers(ChartView v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch2(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		touch2(v, MotionEvent.ACTION_MOVE, x0, y0, x1, y1);
		touch2(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x0, y0);
		host.step();
	}

	/** A tap: down and up, then the double-tap wait passes. */
	void tap(ChartView v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		host.step();
	}

	/** Two taps 150 ms apart (the events carry their own times). */
	void double_tap(ChartView v, float x, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		for (long[] e : new long[][] {{t, 0}, {t, 50}, {t + 150, 0}, {t + 150, 50}}) {
			MotionEvent m = MotionEvent.obtain(e[0], e[0] + e[1], e[1] == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0);
			v.dispatchTouchEvent(m);
			m.recycle();
		}
		host.step();
	}

	/** The screen x of a bar's middle and the screen y of a price. */
	static float x(int index) {
		return ChartView.logical_index_to_x_right(index) - ChartView.m_bar_width / 2f;
	}

	static float y(double price) {
		return ChartView.logical_to_screen_y((float) price);
	}

	static QBarData bar(int index) {
		return QDataContainer.s_price_list[index];
	}

	static List<AnnotateView> annotates(int type) {
		List<AnnotateView> out = new ArrayList<>();
		for (AnnotateView a : QLinesContainer.m_annotates)
			if (a.m_type == type) out.add(a);
		return out;
	}

	static File ovl(String symbol) {
		return new File(Singleton.getInstance().m_public_storage_dir, symbol + ".ovl");
	}

	static String title() {
		return shadowOf(Steps.dialog(null)).getTitle().toString();
	}

	static String message() {
		return shadowOf(Steps.dialog(null)).getMessage().toString();
	}

	/** Leaves the chart for the home screen (its "<Main>" entry), which saves the lines. */
	LookupActivity leave(ChartViewActivity chart) {
		chart.finish();
		return host.runUntil(LookupActivity.class);
	}

	/**
	 * A finger dragged in drawing mode leaves a trendline through the two points, which the
	 * symbol's .ovl file keeps when the chart is left; the same line drawn twice is kept once.
	 */
	@Test
	public void drawTrendline() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		command(chart, chart.COMMAND_DRAW_TRENDLINES);
		assertTrue(Singleton.test_flag(512));
		drag(v, x(90), y(bar(90).get_low()), x(99), y(bar(99).get_high()));
		assertFalse(Singleton.test_flag(512));
		assertEquals(1, QLinesContainer.m_lines_vector.size());
		QLineData line = (QLineData) QLinesContainer.m_lines_vector.get(0);
		double slope = (bar(99).get_high() - bar(90).get_low()) / 9;
		assertEquals(slope, line.getSlope(), slope * 0.1);
		assertEquals(bar(90).get_low(), line.getSlope() * 90 + line.getIntercept(), 1.0);
		assertEquals(1, v.m_trendlines.size());
		command(chart, chart.COMMAND_DRAW_TRENDLINES);
		drag(v, x(90), y(bar(90).get_low()), x(99), y(bar(99).get_high()));
		assertEquals(1, QLinesContainer.m_lines_vector.size());

		leave(chart);
		assertEquals("today_bar||99||2024-6-14\n" + line.get_format_string() + "\n", Steps.read("aapl.ovl"));
	}

	/** The two ends may also be put down as two fingers, lifted without moving; the line goes through them. */
	@Test
	public void drawTrendlineWithTwoFingers() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		command(chart, chart.COMMAND_DRAW_TRENDLINES);
		float x0 = x(90), y0 = y(bar(90).get_low()), x1 = x(99), y1 = y(bar(99).get_high());
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch2(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		touch2(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x0, y0);
		host.step();
		QLineData line = (QLineData) QLinesContainer.m_lines_vector.get(0);
		double slope = (bar(99).get_high() - bar(90).get_low()) / 9;
		assertEquals(slope, line.getSlope(), slope * 0.1);
		assertEquals(bar(90).get_low(), line.getSlope() * 90 + line.getIntercept(), 1.0);
	}

	/** Two fingers on a low and a high leave the five Fibonacci levels and their labels, kept in the .ovl file. */
	@Test
	public void fibonacciLevels() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		command(chart, chart.COMMAND_TOGGLE_FIBO);
		assertTrue(Singleton.test_flag(4096));
		double low = bar(88).get_low(), high = bar(97).get_high();
		two_fingers(v, x(88), y(low), x(97), y(high));
		assertFalse(Singleton.test_flag(4096));
		List<AnnotateView> levels = annotates(5), labels = annotates(102);
		assertEquals(5, levels.size());
		assertEquals(5, labels.size());
		float start = ChartView.screen_to_logical_y(y(low)), end = ChartView.screen_to_logical_y(y(high));
		assertEquals(low, start, 0.5);
		assertEquals(high, end, 0.5);
		float[] expected = {end, start, (start + end) / 2, end - (end - start) * 0.382f, end - (end - start) * 0.618f};
		String[] names = {"0% ", "100% ", "50% ", "38.2% ", "61.8% "};
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], levels.get(i).m_low_price, 0.01);
			assertEquals(88, levels.get(i).m_left_index);
			assertEquals(97, levels.get(i).m_right_index);
			assertTrue(labels.get(i).m_text, labels.get(i).m_text.startsWith(names[i]));
		}
		leave(chart);
		String saved = Steps.read("aapl.ovl");
		for (AnnotateView a : levels) assertTrue(saved.contains(a.get_format_string()));
		assertTrue(saved.contains("||38.2% "));
	}

	/** A tap in annotate mode opens the text entry; its text is placed at the tap, an empty one is refused. */
	@Test
	public void annotateText() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		command(chart, chart.COMMAND_TOGGLE_ANNOTATE);
		assertTrue(Singleton.test_flag(8192));
		tap(v, x(95), y(bar(95).get_high() + 1));
		View entry = chart.findViewById(R.id.annotate_entry_layout);
		assertEquals(View.VISIBLE, entry.getVisibility());
		EditText field = chart.findViewById(R.id.annotate_entry_field);
		field.setText("  ");
		chart.findViewById(R.id.annotate_entry_button).performClick();
		host.step();
		assertEquals("Empty!", title());
		assertEquals(0, annotates(101).size());
		field.setText("Earnings");
		chart.findViewById(R.id.annotate_entry_button).performClick();
		host.step();
		assertEquals(View.GONE, entry.getVisibility());
		List<AnnotateView> texts = annotates(101);
		assertEquals(1, texts.size());
		assertEquals("Earnings", texts.get(0).m_text);
		assertEquals(95, texts.get(0).m_left_index + 1, 1);
		assertEquals(bar(95).get_high() + 1, texts.get(0).m_low_price, 0.5);
		leave(chart);
		assertTrue(Steps.read("aapl.ovl").contains("||Earnings\n"));
	}

	/**
	 * In pan mode a touch on a line selects it and the delete button removes it alone; Clear
	 * All asks first and then empties the chart, whose .ovl file is rewritten empty.
	 */
	@Test
	public void deleteSelectedAndClearAll() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		for (int i : new int[] {90, 92}) {
			command(chart, chart.COMMAND_DRAW_TRENDLINES);
			drag(v, x(i), y(bar(i).get_low()), x(99), y(bar(99).get_high()));
		}
		command(chart, chart.COMMAND_TOGGLE_FIBO);
		two_fingers(v, x(88), y(bar(88).get_low()), x(97), y(bar(97).get_high()));
		assertEquals(2, QLinesContainer.m_lines_vector.size());
		QLineData first = (QLineData) QLinesContainer.m_lines_vector.get(0);
		View delete = chart.findViewById(R.id.delete_button);
		assertTrue(Singleton.test_flag(2048));
		tap(v, x(80), y(first.getSlope() * 80 + first.getIntercept()));
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		host.step();
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(1, QLinesContainer.m_lines_vector.size());
		assertFalse(QLinesContainer.m_lines_vector.contains(first));
		assertEquals(10, QLinesContainer.m_annotates.size());

		chart.findViewById(R.id.cv_refresh_button).performClick();
		loaded();
		assertEquals(1, QLinesContainer.m_lines_vector.size());
		assertTrue(ovl("aapl").isFile());
		command(chart, chart.COMMAND_CLEAR_ALL);
		assertEquals("Clear all trendlines and annotates", title());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, QLinesContainer.m_lines_vector.size());
		command(chart, chart.COMMAND_CLEAR_ALL);
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, QLinesContainer.m_lines_vector.size());
		assertEquals(0, QLinesContainer.m_annotates.size());
		assertEquals(0, v.m_trendlines.size());
		leave(chart);
		assertEquals("today_bar||99||2024-6-14\n", Steps.read("aapl.ovl"));
	}

	/**
	 * In pan mode a drag scrolls the chart by bars, a pinch widens it, a double tap narrows it
	 * again but never below 20 bars.
	 */
	@Test
	public void panAndZoom() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		int start = ChartView.m_start_index, end = ChartView.m_end_index;
		assertEquals(104, end);
		command(chart, chart.COMMAND_TOGGLE_SCROLL);
		assertFalse(Singleton.test_flag(2048));
		assertEquals("Pan / Scroll Mode", button_name(chart, chart.COMMAND_TOGGLE_SCROLL));
		command(chart, chart.COMMAND_TOGGLE_SCROLL);
		assertTrue(Singleton.test_flag(2048));
		drag(v, 100, 100, 200, 100);
		int shift = start - ChartView.m_start_index;
		assertTrue("scrolled " + shift, shift >= 10);
		assertEquals(end - start, ChartView.m_end_index - ChartView.m_start_index);

		int before = ChartView.m_end_index - ChartView.m_start_index + 1;
		touch(v, MotionEvent.ACTION_DOWN, 10, 100);
		touch2(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 310, 100);
		for (int d = 150; d >= 90; d -= 10) touch2(v, MotionEvent.ACTION_MOVE, 160 - d, 100, 160 + d, 100);
		touch2(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 100, 250, 100);
		touch(v, MotionEvent.ACTION_UP, 70, 100);
		host.step();
		int wide = ChartView.m_end_index - ChartView.m_start_index + 1;
		assertTrue(before + " -> " + wide, wide > before * 1.5);

		double_tap(v, 150, 100);
		int narrow = ChartView.m_end_index - ChartView.m_start_index + 1;
		assertTrue(wide + " -> " + narrow, narrow < wide && narrow >= 20);
		for (int i = 0; i < 10; i++) double_tap(v, 150, 100);
		// centred on the tap, 20 bars each side of the middle one
		assertEquals(21, ChartView.m_end_index - ChartView.m_start_index + 1);
	}

	/** A touch on a candle shows its day, prices, volume, indicator and overlay values in the bubble. */
	@Test
	public void inspectCandle() {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		QBarData b = bar(95);
		tap(v, x(95), y((b.get_high() + b.get_low()) / 2));
		List<String> labels = List.of(v.m_popup.m_labels);
		assertTrue(labels.contains("Time: " + QDateParser.date_to_string(new java.util.Date(b.get_time_val()), "/")));
		assertTrue(labels.contains("Close: " + v.format_number2(b.get_close(), 4)));
		assertTrue(labels.contains("High: " + v.format_number2(b.get_high(), 4)));
		double[] macd = QDataContainer.s_indicator_lists[0][95 - ChartView.m_indicator_start_index].indicators;
		assertTrue(labels.toString(), labels.contains("MACD (12,26,9) " + v.format_number(macd[0], 5) + "," + v.format_number(macd[1], 5) + "," + v.format_number(macd[2], 5)));
		assertEquals(macd[0] - macd[1], macd[2], 1e-9);
	}

	/** The symbol list charts another portfolio symbol, and its last entry "<Main>" goes home. */
	@Test
	public void switchSymbolOrGoHome() {
		ChartViewActivity chart = chart("aapl", "msft");
		Spinner symbols = chart.findViewById(R.id.symbols_combo);
		assertEquals(3, symbols.getCount());
		assertEquals("<Main>", symbols.getItemAtPosition(2));
		String other = s.m_current_symbol.equalsIgnoreCase("aapl") ? "msft" : "aapl";
		symbols.setSelection(symbols.getItemAtPosition(0).toString().equalsIgnoreCase(other) ? 0 : 1);
		loaded();
		assertEquals(other, s.m_chart_symbol.toLowerCase());
		assertEquals(other, s.m_current_symbol.toLowerCase());
		assertEquals(s.get_stock_info(other).m_last_trade_price, bar(99).get_close(), 1e-3);
		symbols.setSelection(2);
		host.runUntil(LookupActivity.class);
		assertEquals(other, s.m_chart_symbol.toLowerCase());
	}

	/** A chart of a symbol not in the portfolio (a screener hit's) offers to add it, once. */
	@Test
	public void addChartedSymbol() {
		ScreenerMenuActivity menu = ScreenerTest.open_menu(host, ALL_PACKAGES);
		ScreenViewActivity hits = ScreenerTest.open_screen(host, menu, 12);
		ScreenerTest.row(hits, R.id.screen_table, 0).performClick();
		ScreenerChartActivity hit = host.runUntil(ScreenerChartActivity.class);
		statuses.clear();
		hit.findViewById(R.id.goto_realtime_button).performClick();
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		loaded();
		command(chart, chart.COMMAND_SETTINGS);
		host.runUntil(SettingsActivity.class).findViewById(R.id.cancel_button).performClick();
		host.runUntil(ChartViewActivity.class);
		loaded();
		// back from another screen, the chart of the symbol outside the portfolio stays
		assertTrue(host.settle() == chart);
		View add = chart.findViewById(R.id.cv_add_symbol);
		assertEquals(View.VISIBLE, add.getVisibility());
		assertTrue(s.findInList("AAPL") < 0);
		add.performClick();
		host.step();
		assertEquals("AAPL added to your portfolio.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, add.getVisibility());
		assertTrue(s.findInList("AAPL") >= 0);
		chart.finish();
		host.runUntil(ScreenerChartActivity.class);
		assertTrue(Steps.read(s.m_curr_portfolio).toUpperCase().startsWith("AAPL||"));
	}

	/** Share sends the chart's picture as a PNG file; a file that cannot be written is reported. */
	@Test
	public void shareChartImage() throws Exception {
		ChartViewActivity chart = chart("aapl");
		Steps.install_share_app("text/plain");
		command(chart, chart.COMMAND_SHARE);
		Intent sent = Steps.left(host);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		File png = new File(s.m_public_storage_dir, s.m_current_symbol + "_chart.png");
		assertEquals("file://" + png.getPath(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		byte[] head = java.nio.file.Files.readAllBytes(png.toPath());
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
		png.delete();
		assertTrue(png.mkdir());
		command(chart, chart.COMMAND_SHARE);
		assertEquals("SD Card", title());
		host.step();
		assertTrue(host.external.isEmpty());
	}

	/**
	 * The menu button opens and closes the toolbar, the full-screen buttons hide and bring back
	 * the title bar, a tap dismisses the help overlay; the states are kept in the display flags.
	 */
	@Test
	public void screenLayout() {
		ChartViewActivity chart = chart("aapl");
		View toolbar = chart.findViewById(R.id.cv_toolbar), title_bar = chart.findViewById(R.id.title_bar_layout);
		boolean open = Singleton.test_flag(128);
		chart.findViewById(R.id.menuButton).performClick();
		assertEquals(!open, Singleton.test_flag(128));
		assertEquals(open ? View.GONE : View.VISIBLE, toolbar.getVisibility());
		if (!open) command(chart, chart.COMMAND_HIDE_TOOLBAR);
		assertFalse(Singleton.test_flag(128));
		assertEquals(View.GONE, toolbar.getVisibility());
		chart.findViewById(R.id.fullscreen_button).performClick();
		host.settle();
		assertTrue(Singleton.test_flag(64));
		assertEquals(View.GONE, title_bar.getVisibility());
		assertEquals(View.VISIBLE, chart.findViewById(R.id.fullscreen_exit_button).getVisibility());
		chart.findViewById(R.id.fullscreen_exit_button).performClick();
		host.settle();
		assertFalse(Singleton.test_flag(64));
		assertEquals(View.VISIBLE, title_bar.getVisibility());
		View help = chart.findViewById(R.id.cv_help);
		assertEquals(View.VISIBLE, help.getVisibility());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		chart.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
		assertTrue(Singleton.test_flag(128));
		leave(chart);
		s.m_display_flags = 0;
		s.loadCache(RuntimeEnvironment.getApplication());
		assertTrue(Singleton.test_flag(128));
	}

	/**
	 * The toolbar's toggles switch the indicator window, grids, crosshair, log scale and
	 * trendlines, each button then offering the opposite; the chart is laid out again.
	 */
	@Test
	public void displayToggles() {
		ChartViewActivity chart = chart("aapl");
		assertTrue(Singleton.test_flag(256));
		int origin = ChartView.m_screen_origin_y;
		command(chart, chart.COMMAND_TOGGLE_INDICATOR);
		assertFalse(Singleton.test_flag(256));
		assertEquals("Show Indicator Window", button_name(chart, chart.COMMAND_TOGGLE_INDICATOR));
		assertTrue(ChartView.m_screen_origin_y > origin);
		command(chart, chart.COMMAND_TOGGLE_GRIDLINES);
		assertEquals(0, Singleton.m_display_flags & 48);
		assertEquals("Show Grids", button_name(chart, chart.COMMAND_TOGGLE_GRIDLINES));
		command(chart, chart.COMMAND_TOGGLE_GRIDLINES);
		assertEquals(48, Singleton.m_display_flags & 48);
		boolean crosshair = Singleton.test_flag(16777216);
		command(chart, chart.COMMAND_TOGGLE_CROSSHAIR);
		assertEquals(!crosshair, Singleton.test_flag(16777216));
		assertEquals(crosshair ? "Show Crosshair" : "Hide Crosshair", button_name(chart, chart.COMMAND_TOGGLE_CROSSHAIR));
		double mid = ChartView.m_logical_origin_y + ChartView.m_logical_extends_h / 2;
		float y = y(mid);
		command(chart, chart.COMMAND_TOGGLE_LOG_SCALE);
		assertTrue(Singleton.test_flag(33554432));
		assertEquals("Automated trendlines in log-scale charts will be skewed!!", ShadowToast.getTextOfLatestToast());
		assertEquals("Linear Scale", button_name(chart, chart.COMMAND_TOGGLE_LOG_SCALE));
		assertEquals(mid, ChartView.screen_to_logical_y(y(mid)), 0.01);
		assertTrue(Math.abs(y(mid) - y) > 0.5);
		boolean lines = Singleton.test_flag(1);
		command(chart, chart.COMMAND_TOGGLE_TRENDLINES);
		assertEquals(!lines, Singleton.test_flag(1));
		assertEquals(lines ? "Show Trendlines" : "Hide Trendlines", button_name(chart, chart.COMMAND_TOGGLE_TRENDLINES));
	}

	/** Offline, a refresh charts the stored history without asking the servers; online asks again. */
	@Test
	public void offlineAndOnline() throws Exception {
		ChartViewActivity chart = chart("aapl");
		command(chart, chart.COMMAND_OFFLINE_MODE);
		assertTrue(Singleton.test_flag(2));
		assertEquals("In offline mode, the last candlestick will not be updated with intraday quote.", ShadowToast.getTextOfLatestToast());
		assertEquals("Online Mode", button_name(chart, chart.COMMAND_OFFLINE_MODE));
		stubs.DataServer.shared().requests.clear();
		command(chart, chart.COMMAND_REFRESH);
		loaded();
		assertTrue(stubs.DataServer.shared().requests.isEmpty());
		assertEquals(100, QDataContainer.s_price_list.length);
		command(chart, chart.COMMAND_OFFLINE_MODE);
		assertFalse(Singleton.test_flag(2));
		assertEquals("Offline Mode", button_name(chart, chart.COMMAND_OFFLINE_MODE));
		command(chart, chart.COMMAND_REFRESH);
		loaded();
		assertFalse(stubs.DataServer.shared().requests.isEmpty());
	}

	/** The toolbar and the buy button open the news, fundamentals, reliability lab, screeners, settings and payment screens. */
	@Test
	public void openRelatedScreens() {
		ChartViewActivity chart = chart("aapl");
		Object[][] commands = {{chart.COMMAND_NEWS, DetailsActivity.class}, {chart.COMMAND_FUNDAMENTALS, FundamentalsActivity.class},
				{chart.COMMAND_IRL, IRLActivity.class}, {chart.COMMAND_SCREENERS, ScreenerMenuActivity.class}, {chart.COMMAND_SETTINGS, SettingsActivity.class}};
		for (Object[] c : commands) {
			command(chart, (Integer) c[0]);
			android.app.Activity opened = host.runUntil(() -> host.top() != chart);
			assertEquals(c[1], opened.getClass());
			if (c[1] == DetailsActivity.class || c[1] == FundamentalsActivity.class)
				assertEquals("aapl", opened.getIntent().getStringExtra("symbol").toLowerCase());
			opened.finish();
			host.runUntil(ChartViewActivity.class);
			loaded();
		}
		chart.findViewById(R.id.buy_pro_button).performClick();
		assertEquals(PaymentMenuActivity.class, host.runUntil(() -> host.top() != chart).getClass());
	}

	/** The activation state behind the licence checks, set as a licence would leave it. */
	void activate(int flags) {
		s.m_activated_flags = flags;
		s.saveCache();
	}

	/** The TR/TD indicator in the first window, as the settings leave it. */
	void demark_indicator() {
		Singleton.m_indicator_index[0] = 3;
		Singleton.m_indicator_params[0] = s.get_default_indicator_params(3);
		s.saveCache();
	}

	/**
	 * With the TR/TD indicator, Generate offers the TR S/R lines; a completed sell setup on
	 * screen leaves a support line at the low of its first bar, labelled "S:", drawn once however
	 * often asked for. A trial user's chart names the package the indicator needs, and the lines
	 * ask for it.
	 */
	@Test
	public void trSupportResistanceLevels() {
		LookupActivity home = Steps.home(host, null);
		activate(ALL_PACKAGES);
		demark_indicator();
		ChartViewActivity chart = chart(home, "aapl");
		ChartView v = view(chart);
		// a drag scrolls one bar for every 5 pixels
		drag(v, 100, 100, 200, 100);
		assertEquals(65, ChartView.m_start_index);
		command(chart, chart.COMMAND_GENERATE_TRENDLINES);
		assertEquals("Please choose!", title());
		Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_NEGATIVE);
		List<AnnotateView> support = annotates(6), labels = annotates(101);
		assertEquals(1, support.size());
		assertEquals(0, annotates(7).size());
		assertEquals(73, support.get(0).m_left_index);
		assertEquals(81, support.get(0).m_right_index);
		assertEquals(bar(73).get_low(), support.get(0).m_low_price, 1e-3);
		assertEquals(1, labels.size());
		assertEquals("S:" + s.format_number(bar(73).get_low(), 5, false), labels.get(0).m_text);
		command(chart, chart.COMMAND_GENERATE_TRENDLINES);
		Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, annotates(6).size());
		assertEquals(1, annotates(101).size());

		s.m_activated_flags = 2;
		command(chart, chart.COMMAND_REFRESH);
		loaded();
		assertEquals("DeMark Indicator requires TD Package subscription. Please see payment menu for details.", v.m_indicator_warning_label[0]);
		command(chart, chart.COMMAND_GENERATE_TRENDLINES);
		Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("You need TD / TR Package subscription to use this feature! Please support!", message());
		Steps.press(host, Steps.dialog("Please Support!"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(PaymentMenuActivity.class, host.runUntil(PaymentMenuActivity.class).getClass());
	}

	/**
	 * The levels of a symbol whose last sell setup completes on screen without its first bar
	 * (KO) leave no unfinished setup behind: the next symbol's chart gets no support line from it.
	 */
	@Test
	public void trLevelsStartAfreshOnTheNextSymbol() {
		LookupActivity home = Steps.home(host, null);
		activate(ALL_PACKAGES);
		demark_indicator();
		ChartViewActivity chart = chart(home, "msft", "ko");
		assertEquals("KO", s.m_current_symbol);
		for (String symbol : new String[] {"KO", "MSFT"}) {
			if (!symbol.equalsIgnoreCase(s.m_current_symbol)) {
				Spinner symbols = chart.findViewById(R.id.symbols_combo);
				symbols.setSelection(symbols.getItemAtPosition(0).toString().equalsIgnoreCase(symbol) ? 0 : 1);
				loaded();
			}
			command(chart, chart.COMMAND_GENERATE_TRENDLINES);
			Steps.press(host, Steps.dialog("Please choose!"), AlertDialog.BUTTON_NEGATIVE);
			assertEquals(0, annotates(6).size());
		}
		assertEquals("MSFT", s.m_current_symbol.toUpperCase());
	}

	/** The candlestick scan's dialog, filled in and confirmed; returns the duration it offered. */
	int scan(ChartViewActivity chart, int pattern, String duration) {
		command(chart, chart.COMMAND_SCAN_CANDLESTICK_PATTERNS);
		AlertDialog d = Steps.dialog(null);
		((Spinner) d.findViewById(R.id.candlestick_patterns_combo)).setSelection(pattern);
		EditText field = d.findViewById(R.id.candlestick_scan_duration_field);
		int offered = Integer.parseInt(field.getText().toString());
		field.setText(duration);
		Steps.press(host, d, AlertDialog.BUTTON_POSITIVE);
		return offered;
	}

	/**
	 * A scan for Bullish Engulfing highlights its matches, the scan duration kept within
	 * what the chart holds; the arrows step through them to the end. A trial user is asked to subscribe.
	 */
	@Test
	public void scanCandlestickPatternsAndStep() {
		LookupActivity home = Steps.home(host, null);
		activate(ALL_PACKAGES);
		ChartViewActivity chart = chart(home, "aapl");
		scan(chart, 5, "50");
		// raised to 200 and cut to what the chart holds: 104 bars to its right edge less the ATR's 14, one, and the 5 future bars
		assertEquals(104 - 14 - 1 - 5, s.m_candlestick_scan_duration);
		assertEquals("Done!", title());
		assertEquals("Number of matches: 3\nUse < and > button to navigate results.", message());
		List<AnnotateView> found = annotates(8);
		assertEquals(3, found.size());
		int[] ends = {89, 47, 43};
		for (int i = 0; i < 3; i++) {
			AnnotateView a = found.get(i);
			assertEquals(ends[i], a.m_right_index);
			assertEquals(ends[i] - 1, a.m_left_index);
			QBarData before = bar(a.m_left_index), after = bar(a.m_right_index);
			assertTrue(before.get_close() < before.get_open() && after.get_close() > after.get_open());
			assertTrue(after.get_open() <= before.get_close() && after.get_close() >= before.get_open());
			assertEquals(Math.max(before.get_high(), after.get_high()), a.m_high_price, 1e-3);
		}
		assertTrue(QLinesContainer.m_selected_highlight_object == found.get(0));
		View previous = chart.findViewById(R.id.previous_highlight_button), next = chart.findViewById(R.id.next_highlight_button);
		assertEquals(View.VISIBLE, previous.getVisibility());
		previous.performClick();
		host.step();
		assertTrue(QLinesContainer.m_selected_highlight_object == found.get(1));
		assertEquals(46, (ChartView.m_start_index + ChartView.m_end_index) / 2, 1);
		previous.performClick();
		previous.performClick();
		host.step();
		assertEquals("End!", title());
		assertTrue(QLinesContainer.m_selected_highlight_object == found.get(2));
		next.performClick();
		host.step();
		assertTrue(QLinesContainer.m_selected_highlight_object == found.get(1));

		int offered = scan(chart, 3, "abc");
		assertEquals("No Match", title());
		assertEquals(0, annotates(8).size());
		assertEquals(offered, s.m_candlestick_scan_duration);

		s.m_activated_flags = 2;
		scan(chart, 5, "100");
		assertEquals("You are not subscribed to Candlestick Pattern Package! Please support!", message());
		assertEquals(0, annotates(8).size());
	}

	static float cursor_price(ChartView v, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = ChartView.class.getDeclaredField(name);
		f.setAccessible(true);
		AnnotateView cursor = (AnnotateView) f.get(v);
		return cursor == null ? Float.NaN : cursor.m_low_price;
	}

	/**
	 * The playground takes single-line indicators only; with RSI a price dragged above the
	 * last close projects a higher RSI. After five uses it needs the Pro-Charts package.
	 */
	@Test
	public void indicatorPlayground() throws Exception {
		ChartViewActivity chart = chart("aapl");
		ChartView v = view(chart);
		assertEquals("Indicator Playground", button_name(chart, chart.COMMAND_TOGGLE_PLAYGROUND));
		command(chart, chart.COMMAND_TOGGLE_PLAYGROUND);
		assertTrue(shadowOf(Steps.dialog(null)).getMessage().toString().startsWith("Playground does not support this indicator!"));
		assertFalse(Singleton.test_flag(536870912));

		Singleton.m_indicator_index[0] = 1;
		Singleton.m_indicator_params[0] = "14";
		command(chart, chart.COMMAND_REFRESH);
		loaded();
		command(chart, chart.COMMAND_TOGGLE_PLAYGROUND);
		Steps.press(host, Steps.dialog("Indicator Playground"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(Singleton.test_flag(536870912));
		assertEquals(View.GONE, chart.findViewById(R.id.cv_indicator_settings).getVisibility());
		float close = (float) bar(99).get_close(), rsi = cursor_price(v, "m_indicator_cursor");
		assertEquals(close, cursor_price(v, "m_price_cursor"), 1e-3);
		double last_rsi = QDataContainer.s_indicator_lists[0][99 - ChartView.m_indicator_start_index].indicators[0];
		assertEquals(last_rsi, rsi, 5);
		float cx = ChartView.logical_index_to_x_right(101) - 2;
		touch(v, MotionEvent.ACTION_DOWN, cx, y(close));
		touch(v, MotionEvent.ACTION_MOVE, cx, y(close) - 10);
		touch(v, MotionEvent.ACTION_MOVE, cx, y(close) - 20);
		touch(v, MotionEvent.ACTION_UP, cx, y(close) - 20);
		host.step();
		assertTrue(cursor_price(v, "m_price_cursor") > close + 1);
		assertTrue(cursor_price(v, "m_indicator_cursor") > rsi + 1);
		command(chart, chart.COMMAND_TOGGLE_PLAYGROUND);
		assertEquals("Exiting", title());
		assertFalse(Singleton.test_flag(536870912));
		assertEquals(View.VISIBLE, chart.findViewById(R.id.cv_indicator_settings).getVisibility());

		s.m_playground_usage_count = 5;
		command(chart, chart.COMMAND_TOGGLE_PLAYGROUND);
		assertEquals("You are not subscribed to Pro-Charts Package to use Indicator Plaground! Please support!", message());
		assertFalse(Singleton.test_flag(536870912));
	}

	/** Puts bars made here on the chart in place of the loaded ones, and lays the chart out again as a load does. */
	static void show_bars(ChartView v, QBarData[] bars) {
		QDataContainer.s_price_list = bars;
		v.init(v.getWidth(), v.getHeight());
	}

	static QBarData day(int i, double open, double close, double low, double high) {
		long t = 1704067200000L + i * 86400000L;
		return new QBarData(t, t, open, close, low, high, 1000000);
	}

	/** The AAPL chart with the indicator window showing the indicator with the parameters. */
	ChartView indicator_chart(int index, String params) {
		LookupActivity home = Steps.home(host, null);
		Singleton.m_indicator_index[0] = index;
		Singleton.m_indicator_params[0] = params;
		s.saveCache();
		return view(chart(home, "aapl"));
	}

	/** RSI(14) on bars of known closes is Wilder's: simple averages of the first 14 changes, then smoothed. */
	@Test
	public void rsiOnKnownBars() {
		ChartView v = indicator_chart(1, "14");
		double[] close = new double[60];
		QBarData[] bars = new QBarData[60];
		for (int i = 0; i < 60; i++) {
			close[i] = 100 + 6 * Math.sin(i / 3.0) + 0.2 * i;
			bars[i] = day(i, close[i] - 0.5, close[i], close[i] - 1, close[i] + 1);
		}
		show_bars(v, bars);
		int first = ChartView.m_indicator_start_index;
		double up = 0, down = 0;
		for (int i = first + 1; i <= first + 14; i++) {
			up += Math.max(0, close[i] - close[i - 1]);
			down += Math.max(0, close[i - 1] - close[i]);
		}
		up /= 14;
		down /= 14;
		for (int i = first + 15; i < 60; i++) {
			up = (up * 13 + Math.max(0, close[i] - close[i - 1])) / 14;
			down = (down * 13 + Math.max(0, close[i - 1] - close[i])) / 14;
			assertEquals("RSI at " + i, 100 - 100 / (1 + up / down), QDataContainer.s_indicator_lists[0][i - first].indicators[0], 1e-9);
		}
	}

	/**
	 * Ultimate Oscillator (7,14,28) on bars of known prices: 100*(4*a7 + 2*a14 + a28)/7, where aN is
	 * the buying pressure over the true range summed over the last N bars.
	 */
	@Test
	public void ultimateOscillatorOnKnownBars() {
		ChartView v = indicator_chart(13, "7,14,28");
		QBarData[] bars = new QBarData[60];
		double[] bp = new double[60], tr = new double[60];
		for (int i = 0; i < 60; i++) {
			double close = 100 + 6 * Math.sin(i / 3.0) + 0.2 * i;
			bars[i] = day(i, close - 0.5, close, close - 0.6 - i % 2 * 0.5, close + 0.4 + i % 3 * 0.4);
			if (i == 0) continue;
			double prev = bars[i - 1].get_close(), low = Math.min(bars[i].get_low(), prev);
			bp[i] = close - low;
			tr[i] = Math.max(bars[i].get_high(), prev) - low;
		}
		show_bars(v, bars);
		int first = ChartView.m_indicator_start_index;
		for (int i = Math.max(first, 28); i < 60; i++) {
			double[] a = new double[3];
			for (int k = 0; k < 3; k++) {
				double b = 0, t = 0;
				for (int j = i - (7 << k) + 1; j <= i; j++) { // over the last 7, 14 and 28 bars
					b += bp[j];
					t += tr[j];
				}
				a[k] = b / t;
			}
			assertEquals("UO at " + i, 100 * (4 * a[0] + 2 * a[1] + a[2]) / 7, QDataContainer.s_indicator_lists[0][i - first].indicators[0], 1e-9);
		}
	}

	/**
	 * Morning Star on bars built to it: a bearish marubozu, a doji gapped below it and a bullish
	 * bar closing past the middle, after a downtrend, is found (and as an Abandoned Baby, the doji
	 * clear of both neighbours); the same three bars without the gap are not.
	 */
	@Test
	public void morningStarOnBuiltBars() {
		LookupActivity home = Steps.home(host, null);
		activate(ALL_PACKAGES);
		ChartViewActivity chart = chart(home, "aapl");
		QBarData[] bars = new QBarData[46];
		double level = 200;
		for (int i = 0; i < 46; i++) {
			int star = i >= 43 ? i - 43 : i >= 30 && i <= 32 ? i - 30 : -1;
			if (star == 0) {
				bars[i] = day(i, level, level - 5, level - 5.2, level + 0.2);
			} else if (star == 1) {
				double a_low = level + 2 - 5.2, open = i == 44 ? a_low - 1.8 : a_low + 0.1;
				bars[i] = day(i, open, open + 0.05, open - 0.5, open + 0.5);
			} else if (star == 2) {
				double b_low = bars[i - 1].get_low();
				bars[i] = day(i, b_low + 1.5, b_low + 4.5, b_low + 1.3, b_low + 4.7);
			} else {
				bars[i] = day(i, level, level - 1.5, level - 1.8, level + 0.3);
			}
			level -= 2;
		}
		show_bars(view(chart), bars);
		scan(chart, 10, "200");
		assertEquals("Number of matches: 1\nUse < and > button to navigate results.", message());
		AnnotateView found = annotates(8).get(0);
		assertEquals(43, found.m_left_index);
		assertEquals(45, found.m_right_index);
		assertEquals(bars[44].get_low(), found.m_low_price, 1e-4);
		assertEquals(bars[43].get_high(), found.m_high_price, 1e-4);
		scan(chart, 19, "200");
		assertEquals(45, annotates(8).get(0).m_right_index);
		assertEquals(1, annotates(8).size());
	}

	/**
	 * Bearish Belt Hold on bars built to it: a long bearish bar topping an uptrend is found when it
	 * opens above the previous bar's high, and not when it opens inside the previous bar's range.
	 */
	@Test
	public void bearishBeltHoldNeedsAGapUp() {
		LookupActivity home = Steps.home(host, null);
		activate(ALL_PACKAGES);
		ChartViewActivity chart = chart(home, "aapl");
		QBarData[] bars = new QBarData[40];
		for (int i = 0; i < 39; i++) bars[i] = day(i, 100 + 2 * i, 101.5 + 2 * i, 99.7 + 2 * i, 101.8 + 2 * i);
		double high = bars[38].get_high();
		for (double open : new double[] {high - 0.5, high + 1}) {
			// its high just above the previous bar's, a short shadow over its open
			bars[39] = day(39, open, open - 8, open - 8.5, Math.max(open, high + 0.1));
			show_bars(view(chart), bars);
			scan(chart, 23, "200");
			assertEquals(open > high ? "Done!" : "No Match", title());
		}
		assertEquals(39, annotates(8).get(0).m_right_index);
	}

	/**
	 * On a tall screen, a toolbar button runs its command when the finger is lifted on it,
	 * and a press that slides to another button before lifting runs nothing.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1280dp-h1000dp")
	public void toolbarPressAndRelease() {
		ChartViewActivity chart = chart("aapl");
		if (!Singleton.test_flag(128)) chart.findViewById(R.id.menuButton).performClick();
		host.settle();
		android.widget.GridView toolbar = chart.findViewById(R.id.cv_toolbar);
		int crosshair = -1, log = -1;
		for (int i = 0; i < chart.button_list.size(); i++) {
			if (chart.button_list.get(i).m_command_id == chart.COMMAND_TOGGLE_CROSSHAIR) crosshair = i;
			if (chart.button_list.get(i).m_command_id == chart.COMMAND_TOGGLE_LOG_SCALE) log = i;
		}
		View a = toolbar.getChildAt(crosshair - toolbar.getFirstVisiblePosition()), b = toolbar.getChildAt(log - toolbar.getFirstVisiblePosition());
		boolean on = Singleton.test_flag(16777216);
		press(toolbar, a, a);
		assertEquals(!on, Singleton.test_flag(16777216));
		press(toolbar, a, b);
		assertEquals(!on, Singleton.test_flag(16777216));
		assertFalse(Singleton.test_flag(33554432));
	}

	void press(View toolbar, View from, View to) {
		long t = SystemClock.uptimeMillis();
		float[][] points = {{from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f}, {to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f}};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int k = 0; k < 3; k++) {
			float[] p = points[k == 0 ? 0 : 1];
			MotionEvent e = MotionEvent.obtain(t, t, actions[k], p[0], p[1], 0);
			toolbar.dispatchTouchEvent(e);
			e.recycle();
		}
		host.step();
	}
}
