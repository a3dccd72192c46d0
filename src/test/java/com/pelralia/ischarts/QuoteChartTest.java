package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.DataServer;

/** The portfolio quotes and the chart data, from the program's start, against the local data server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteChartTest {

	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	static final String HOME = "Take_Message", CHART = "Take_Message2";
	/** The statuses that the home and chart screens were sent, as "action status". */
	final List<String> statuses = new CopyOnWriteArrayList<>();
	Queue<String> requests;

	@Before
	public void listen() throws IOException {
		requests = DataServer.shared().requests;
		IntentFilter filter = new IntentFilter(HOME);
		filter.addAction(CHART);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getAction() + " " + intent.getStringExtra("status"));
			}
		}, filter);
	}

	/** Starts the program and reaches the home screen, its empty portfolio's "Create New" chosen. */
	LookupActivity home() {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		click(AlertDialog.BUTTON_POSITIVE);
		return home;
	}

	/** Types into the home screen's symbol field and presses Go. */
	void go(LookupActivity home, String text) {
		statuses.clear();
		((TextView) home.findViewById(R.id.stock_symbol)).setText(text);
		home.findViewById(R.id.go_button).performClick();
		host.step();
	}

	/** Runs until the service has sent one of the statuses on the action (since the last action) and the screen has it. */
	String await(String action, String... ends) {
		String[] found = {null};
		host.runUntil(() -> {
			for (String st : statuses)
				for (String end : ends)
					if (st.equals(action + " " + end)) found[0] = end;
			return found[0] != null;
		});
		host.step();
		return found[0];
	}

	void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		host.step();
	}

	String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	boolean requested(String part) {
		for (String r : requests)
			if (r.contains(part)) return true;
		return false;
	}

	/** Opens the chart of the portfolio's tile at the position, as a tap on it does. */
	ChartViewActivity open(LookupActivity home, int position) {
		statuses.clear();
		AdapterView<?> tiles = home.findViewById(s.m_view_mode == 0 ? R.id.listView1 : R.id.gridView1);
		tiles.performItemClick(null, position, 0);
		return host.runUntil(ChartViewActivity.class);
	}

	void timeframe(ChartViewActivity chart, int index) {
		statuses.clear();
		((Spinner) chart.findViewById(R.id.duration_combo)).setSelection(index);
		host.step();
	}

	void refresh(ChartViewActivity chart) {
		statuses.clear();
		requests.clear();
		chart.findViewById(R.id.cv_refresh_button).performClick();
		host.step();
	}

	/** A symbol typed on the home screen gets a tile with its quote; an empty field and an unknown symbol (US or not) don't. */
	@Test
	public void lookUpSymbol() {
		List<Boolean> removed_on_main = new CopyOnWriteArrayList<>();
		ArrayList<Singleton.StockInfo> list = s.stock_info_list;
		s.stock_info_list = new ArrayList<Singleton.StockInfo>() {
			@Override
			public Singleton.StockInfo remove(int index) {
				removed_on_main.add(Looper.myLooper() == Looper.getMainLooper());
				return super.remove(index);
			}
		};
		LookupActivity home = home();
		go(home, "  ");
		assertEquals("Invalid input", title());
		go(home, "zzzz");
		assertEquals("NOT_FOUND", await(HOME, "DONE", "NOT_FOUND"));
		assertEquals("Symbol not found!", title());
		assertEquals(0, s.stock_info_list.size());
		go(home, " aapl");
		assertEquals("DONE", await(HOME, "DONE", "NOT_FOUND"));
		Singleton.StockInfo aapl = s.stock_info_list.get(0);
		assertEquals("AAPL", aapl.m_symbol.toUpperCase());
		assertEquals(220.46, aapl.m_last_trade_price, 1e-9);
		assertEquals("Apple Inc", aapl.m_company_name);
		assertEquals("0.81%", aapl.m_perc_change);
		assertTrue(home.findViewById(R.id.go_button).isEnabled());
		// typing asked for suggestions (on the text field's own filter thread)
		host.runUntil(() -> requested("s.yimg.com/aq/autoc?query=%20aapl&"));
		// a non-US symbol gets its tile before the fetch (from Alpha Vantage); without data it goes again
		go(home, "nifty");
		assertEquals("NOT_FOUND", await(HOME, "DONE", "NOT_FOUND"));
		assertEquals(1, s.stock_info_list.size());
		// the tiles are drawn from the list on the main thread: it shrinks only there
		assertEquals(List.of(true), removed_on_main);
		// the bank index shorthand is quoted as the index symbol the warning names
		go(home, "banknifty");
		assertEquals("NOT_FOUND", await(HOME, "DONE", "NOT_FOUND"));
		assertTrue(requested("function=TIME_SERIES_DAILY&symbol=^NSEBANK&"));
		s.stock_info_list = list;
	}

	/** The refresh updates every tile's quote and names the symbols it got none for; an empty portfolio refreshes nothing. */
	@Test
	public void refreshQuotes() {
		LookupActivity home = home();
		requests.clear();
		home.findViewById(R.id.refreshButton).performClick();
		assertEquals("DONE", await(HOME, "DONE", "WARNING1"));
		assertTrue(requests.isEmpty());
		go(home, "aapl");
		await(HOME, "DONE");
		go(home, "msft");
		await(HOME, "DONE");
		s.add_new_info("zzzz", "");
		for (Singleton.StockInfo info : s.stock_info_list) info.m_last_trade_price = 0;
		statuses.clear();
		home.findViewById(R.id.refreshButton).performClick();
		assertEquals("WARNING1", await(HOME, "DONE", "WARNING1"));
		assertTrue(ShadowToast.showedToast("Could not get quotes for: ZZZZ"));
		assertEquals(483.73, s.get_stock_info("msft").m_last_trade_price, 1e-9);
		assertEquals(220.46, s.get_stock_info("aapl").m_last_trade_price, 1e-9);
		assertEquals(3, s.stock_info_list.size());
	}

	/** A tile opens the daily chart of the symbol's history with the day's quote; a symbol without data fails plainly. */
	@Test
	public void chartDailyHistory() {
		LookupActivity home = home();
		go(home, "aapl");
		await(HOME, "DONE");
		s.add_new_info("zzzz", "");
		ChartViewActivity chart = open(home, 1);
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertEquals(100, QDataContainer.s_price_list.length);
		assertEquals(220.46, QDataContainer.s_price_list[99].get_close(), 1e-3);
		assertEquals(59820114, QDataContainer.s_price_list[98].get_volume(), 0);
		assertEquals("Apple Inc", ((TextView) chart.findViewById(R.id.company_name_label)).getText().toString());
		assertTrue(new File(s.m_external_storage_dir, "aapl.dat").isFile());
		chart.finish();
		open(host.runUntil(LookupActivity.class), 0);
		assertEquals("FAIL", await(CHART, "DONE", "FAIL"));
		assertEquals("Stopped!", title());
		assertEquals("Could not get data for ZZZZ! Please check the symbol and your internet connection.", message());
	}

	/**
	 * The 5-minute timeframe charts the last days' intraday bars, Daily the history again with
	 * the trendlines drawn on it before; offline, intraday is refused.
	 */
	@Test
	public void changeTimeframe() {
		LookupActivity home = home();
		go(home, "aapl");
		await(HOME, "DONE");
		ChartViewActivity chart = open(home, 0);
		await(CHART, "DONE");
		// the chart generates lines for a daily chart without any (none for AAPL's history here)
		await(CHART, "DONE_TRENDLINES");
		QLineData line = new QLineData(0.1, 200, 0, 0, 0);
		line.addPoint(90);
		line.addPoint(99);
		QLinesContainer.add_standby_line(line, true, "");
		timeframe(chart, 1);
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertTrue(requested("timesales?symbol=AAPL&interval=5min&start=2024-06-11%2000:00"));
		assertEquals(78, QDataContainer.s_intraday_list.length);
		assertEquals(218.34, QDataContainer.s_intraday_list[0].get_open(), 1e-9);
		timeframe(chart, 6);
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertFalse(s.is_intraday_chart());
		assertEquals(100, QDataContainer.s_price_list.length);
		assertEquals(1, QLinesContainer.m_lines_vector.size());
		Singleton.set_flag(2);
		requests.clear();
		timeframe(chart, 1);
		assertEquals("Offline!", title());
		assertTrue(requests.isEmpty());
	}

	/** Refresh reloads the chart from the cache with the day's quote, Forced Refresh downloads the history again; neither on an intraday chart. */
	@Test
	public void refreshAndForceRefresh() {
		LookupActivity home = home();
		go(home, "aapl");
		await(HOME, "DONE");
		ChartViewActivity chart = open(home, 0);
		await(CHART, "DONE");
		refresh(chart);
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertFalse(requested("binary_data"));
		assertTrue(requested("sandbox.tradier.com/v1/markets/quotes?symbols=AAPL"));
		statuses.clear();
		requests.clear();
		chart.process_command(command(chart, chart.COMMAND_FORCE_REFRESH));
		assertEquals("Force Refresh!", title());
		// the user picks an intraday timeframe just as the force refresh's DONE makes the daily chart
		// ask for its automatic trendline run: the service has that run first, and it still works
		// on the daily bars, then the intraday load goes on
		Spinner timeframes = chart.findViewById(R.id.duration_combo);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getStringExtra("status").equals("DONE") && !s.is_intraday_chart()) {
					timeframes.setSelection(1);
					timeframes.getOnItemSelectedListener().onItemSelected(timeframes, null, 1, 1);
				}
			}
		}, new IntentFilter(CHART));
		click(AlertDialog.BUTTON_POSITIVE);
		host.runUntil(() -> Collections.frequency(statuses, CHART + " DONE") == 2 || statuses.contains(CHART + " FAIL"));
		assertTrue(requested("www.chartdata.example/binary_data/aapl.dat"));
		assertEquals(100, QDataContainer.s_price_list.length);
		// (after the statuses of the run that the refresh's DONE asked for, where the service had it late)
		List<String> seen = statuses.stream().map(st -> st.substring(CHART.length() + 1)).collect(Collectors.toList());
		assertEquals(List.of("UPDATING_CHART", "DONE", "GENERATING_TRENDLINES", "DONE_TRENDLINES", "UPDATING_CHART", "DONE_SAVE_TRENDLINES", "DONE"),
				seen.subList(Math.max(0, seen.size() - 7), seen.size()));
		assertEquals(78, QDataContainer.s_intraday_list.length);
		chart.process_command(command(chart, chart.COMMAND_FORCE_REFRESH));
		assertEquals("Stopped!", title());
		assertTrue(message().startsWith("Cannot performce Force Refresh for intraday chart."));
	}

	int command(ChartViewActivity chart, int id) {
		for (int i = 0; i < chart.button_list.size(); i++)
			if (chart.button_list.get(i).m_command_id == id) return i;
		throw new AssertionError("no toolbar command " + id);
	}

	/**
	 * The cached history is used while it is less than 3 days old, its last day patched with the
	 * quote (a day missing from the cache is added); an older cache is downloaded again.
	 */
	@Test
	public void cacheFreshness() throws IOException {
		LookupActivity home = home();
		go(home, "aapl");
		await(HOME, "DONE");
		ChartViewActivity chart = open(home, 0);
		await(CHART, "DONE");
		File cache = new File(s.m_external_storage_dir, "aapl.dat");
		try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
			f.setLength(f.length() - 26);
		}
		refresh(chart);
		await(CHART, "DONE");
		assertFalse(requested("binary_data"));
		assertEquals(100, QDataContainer.s_price_list.length);
		assertEquals(220.46, QDataContainer.s_price_list[99].get_close(), 1e-3);
		assertEquals(218.69, QDataContainer.s_price_list[98].get_close(), 1e-3);
		s.update_force_update_map("AAPL", System.currentTimeMillis() - 4 * 86400000L);
		refresh(chart);
		await(CHART, "DONE");
		assertTrue(requested("www.chartdata.example/binary_data/aapl.dat"));
	}

	/**
	 * Offline mode charts the stored history alone: a failed download offers it ("Try Offline"),
	 * and with nothing stored for a symbol the chart screen offers to go back online.
	 */
	@Test
	public void offlineMode() {
		LookupActivity home = home();
		go(home, "msft");
		await(HOME, "DONE");
		go(home, "aapl");
		await(HOME, "DONE");
		ChartViewActivity chart = open(home, 0);
		await(CHART, "DONE");
		String server = System.getProperty("ischarts.server");
		System.setProperty("ischarts.server", "http://127.0.0.1:1");
		refresh(chart);
		assertEquals("FAIL", await(CHART, "DONE", "FAIL"));
		System.setProperty("ischarts.server", server);
		assertTrue(message().contains("Try Offline"));
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Singleton.test_flag(2));
		refresh(chart);
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertTrue(requests.isEmpty());
		assertEquals(100, QDataContainer.s_price_list.length);
		chart.finish();
		chart = open(host.runUntil(LookupActivity.class), 1);
		assertEquals("FAIL", await(CHART, "DONE", "FAIL"));
		assertEquals("msft", s.m_current_symbol.toLowerCase());
		statuses.clear();
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(Singleton.test_flag(2));
		assertEquals("DONE", await(CHART, "DONE", "FAIL"));
		assertEquals(483.73, QDataContainer.s_price_list[99].get_close(), 1e-3);
	}

	/**
	 * The quote provider follows the settings: Tradier's sandbox by default, Tradier with the
	 * user's token while it is valid, IEX when chosen and allowed, Alpha Vantage for all but US
	 * stocks.
	 */
	@Test
	public void quoteProviderChoice() {
		LookupActivity home = home();
		requests.clear();
		go(home, "aapl");
		await(HOME, "DONE");
		assertTrue(requested("sandbox.tradier.com/v1/markets/quotes?symbols=aapl"));
		Singleton.m_market_data_source = 2;
		go(home, "msft");
		await(HOME, "DONE");
		assertTrue(requested("cloud.iexapis.com/stable/stock/msft/quote"));
		Singleton.m_server_flags = 0;
		requests.clear();
		go(home, "msft");
		await(HOME, "DONE");
		assertTrue(requested("sandbox.tradier.com/v1/markets/quotes?symbols=msft"));
		Singleton.m_tradier_access_token = "user-token";
		Singleton.m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + 3600000;
		go(home, "aapl");
		await(HOME, "DONE");
		assertTrue(requested("api.tradier.com/v1/markets/quotes?symbols=aapl"));
		go(home, "sbin.ns");
		assertEquals("DONE", await(HOME, "DONE", "NOT_FOUND"));
		assertTrue(requested("www.alphavantage.co/query?function=TIME_SERIES_DAILY&symbol=SBIN.NS"));
		assertEquals(678.49, s.get_stock_info("sbin.ns").m_last_trade_price, 1e-9);
	}

	/**
	 * Tradier's sandbox wants a token from the downloaded list: when the list could not be had at
	 * the start there is no quote, and "update market data source" downloads it again.
	 */
	@Test
	public void sandboxTokens() {
		String server = System.getProperty("ischarts.server");
		System.setProperty("ischarts.server", "http://127.0.0.1:1");
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		System.setProperty("ischarts.server", server);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, s.tradier_sandbox_tokens.size());
		go(home, "aapl");
		assertEquals("NOT_FOUND", await(HOME, "DONE", "NOT_FOUND"));
		go(home, "force market data source update!");
		host.runUntil(() -> Singleton.m_selected_sandbox_token_index >= 0);
		assertEquals(3, s.tradier_sandbox_tokens.size());
		assertTrue(s.m_update_market_data_timestamp > 0);
		go(home, "aapl");
		assertEquals("DONE", await(HOME, "DONE", "NOT_FOUND"));
	}

	/** A disabled device's lookup is answered with the pay dialog, and no quote is asked for. */
	@Test
	public void disabledDeviceIsAskedToPay() {
		LookupActivity home = home();
		s.m_activated_flags = 0;
		requests.clear();
		go(home, "aapl");
		assertEquals("FORCE_PAY", await(HOME, "DONE", "FORCE_PAY"));
		assertEquals("Please Pay", title());
		assertNull(s.get_stock_info("aapl"));
		assertFalse(requested("quotes"));
	}
}
