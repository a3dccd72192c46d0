package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chart-pattern screeners from the program's start: the day's screens, a screen's
 * hits, a hit's chart, the hits into the portfolio or shared, and the rules beneath them. The screener server's days are 2024-05-13 to 2024-05-17.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerTest {

	/** Every package: trendlines (8), screeners (16), TR/TD (32), full version. */
	static final int ALL_PACKAGES = 62;

	/** From the start to the screener menu, with the activation state set behind the checks. */
	static ScreenerMenuActivity open_menu(Host host, int activated_flags) {
		host.start().findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		Singleton s = Singleton.getInstance();
		s.m_activated_flags = activated_flags;
		s.saveCache();
		home.findViewById(R.id.screener_button).performClick();
		ScreenerMenuActivity menu = host.runUntil(ScreenerMenuActivity.class);
		host.runUntil(() -> text(menu, R.id.screen_date_field).length() > 0);
		return menu;
	}

	/** Taps a screen in the menu and waits for its hits. */
	static ScreenViewActivity open_screen(Host host, ScreenerMenuActivity menu, int screen_id) {
		row(menu, R.id.screen_menu_table, screen_id).performClick();
		ScreenViewActivity view = host.runUntil(ScreenViewActivity.class);
		host.runUntil(() -> ((TableLayout) view.findViewById(R.id.screen_table)).getChildCount() > 0);
		host.settle();
		return view;
	}

	static void choose_market(Host host, ScreenerMenuActivity menu, int market_index) {
		((Spinner) menu.findViewById(R.id.market_combo)).setSelection(market_index);
		host.runUntil(() -> Singleton.getInstance().m_market_index == market_index);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View row(Activity a, int table, Object tag) {
		TableLayout t = a.findViewById(table);
		for (int i = 0; i < t.getChildCount(); i++) {
			if (tag.equals(t.getChildAt(i).getTag())) return t.getChildAt(i);
		}
		throw new AssertionError("no row " + tag);
	}

	/** A table's rows, each as its cells' texts joined by "|". */
	static List<String> rows(Activity a, int table) {
		TableLayout t = a.findViewById(table);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < t.getChildCount(); i++) {
			List<String> cells = new ArrayList<>();
			Host.texts(t.getChildAt(i), cells);
			out.add(String.join("|", cells));
		}
		return out;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Lets the device have an app that takes ACTION_SEND shares. */
	static void share_app() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "mail.example";
		info.activityInfo.name = "Compose";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** The menu shows the newest day's screens under their category headers, counted for the chosen market. */
	@Test
	public void menuShowsTheNewestDaysScreensWithCounts() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		assertEquals("2024-05-17", text(menu, R.id.screen_date_field));
		assertEquals(List.of("Chart Patterns", "Flat channel breakout|1", "Ascending triangle|1", "Trendlines", "Bounce off support trendline|2",
				"TR / TD Sequential", "TD buy setup 9|2", "Price and Volume", "Volume surge|2"), rows(menu, R.id.screen_menu_table));
		assertTrue(new File(menu.getFilesDir(), "2024-05-17.scn").isFile());
	}

	/** Newer_button steps one day back and older_button one day forward; past the newest day there is nothing. */
	@Test
	public void datesStepBothWaysButNotPastTheNewest() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		menu.findViewById(R.id.newer_button).performClick();
		host.runUntil(() -> text(menu, R.id.screen_date_field).equals("2024-05-16"));
		assertEquals("Flat channel breakout|2", rows(menu, R.id.screen_menu_table).get(1));
		menu.findViewById(R.id.older_button).performClick();
		host.runUntil(() -> text(menu, R.id.screen_date_field).equals("2024-05-17"));
		menu.findViewById(R.id.older_button).performClick();
		host.settle();
		assertEquals("You are viewing the most recent date.", message(dialog()));
		assertEquals("2024-05-17", text(menu, R.id.screen_date_field));
		assertEquals(0, Singleton.getInstance().m_days_offset);
	}

	/** A screen opens with its package; the trendline and TR/TD screens ask for theirs. */
	@Test
	public void eachScreenCategoryNeedsItsPackage() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, 16); // the screeners package alone
		row(menu, R.id.screen_menu_table, 63).performClick();
		assertTrue(message(dialog()).startsWith("You need Trendlines Package subscription"));
		row(menu, R.id.screen_menu_table, 31).performClick();
		assertTrue(message(dialog()).startsWith("You need TR / TD Sequential (Demark) Indicator Package subscription"));
		host.step();
		assertTrue(host.top() instanceof ScreenerMenuActivity);
		ScreenViewActivity view = open_screen(host, menu, 12);
		assertEquals(12, view.m_screen_id);
	}

	/** A screen lists its hits of the day on show, in the market chosen; the results file is where the screen looks. */
	@Test
	public void screenListsItsHits() {
		Host host = new Host(null);
		ScreenViewActivity view = open_screen(host, open_menu(host, ALL_PACKAGES), 90);
		assertEquals("Volume surge", text(view, R.id.screen_name_field1));
		assertEquals("2024-05-17", text(view, R.id.screen_date_field2));
		assertEquals(List.of("Symbol|Close", "GE|160.53", "F|12.31"), rows(view, R.id.screen_table));
		Singleton s = Singleton.getInstance();
		assertEquals(view.getFilesDir() + File.separator + "2024-05-17_90.scr", s.m_current_results_data_path);
	}

	/** A hit of a chart screen opens its chart image; one of another screen asks whether to add it or chart it. */
	@Test
	public void hitOpensItsChartOrAsks() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		ScreenViewActivity view = open_screen(host, menu, 12);
		row(view, R.id.screen_table, 0).performClick();
		ScreenerChartActivity chart = host.runUntil(ScreenerChartActivity.class);
		assertEquals("2024-05-17_12_AAPL.png", chart.m_chart_name);
		assertEquals("AAPL", text(chart, R.id.stock_symbol_sc));
		chart.finish();
		host.runUntil(ScreenViewActivity.class);
		view.finish();
		host.runUntil(ScreenerMenuActivity.class);

		ScreenViewActivity surge = open_screen(host, menu, 90);
		row(surge, R.id.screen_table, 1).performClick(); // F
		AlertDialog ask = dialog();
		assertEquals("Do you want to add symbol to portfolio or open chart view?", message(ask));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step();
		assertTrue(Singleton.getInstance().findInList("F") >= 0);
		row(surge, R.id.screen_table, 0).performClick(); // GE
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.runUntil(ChartViewActivity.class);
		assertEquals("ge", Singleton.getInstance().m_chart_symbol);
	}

	/** The hits shown replace the portfolio; more than 100 need a confirmation, and 100 are kept. */
	@Test
	public void hitsReplaceThePortfolio() throws Exception {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		choose_market(host, menu, 0); // All
		ScreenViewActivity view = open_screen(host, menu, 12);
		view.findViewById(R.id.export_list_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(LookupActivity.class);
		Singleton s = Singleton.getInstance();
		List<String> portfolio = new ArrayList<>();
		for (Singleton.StockInfo info : s.stock_info_list) portfolio.add(info.m_symbol);
		assertEquals(List.of("RY.TO", "BRK.B", "AAPL"), portfolio);

		// A broad screen: its cached results, still fresh, hold 101 hits.
		StringBuilder hits = new StringBuilder();
		for (int i = 0; i < 101; i++) hits.append("T").append(i).append("||10.5||1.2||20\n");
		host.top().findViewById(R.id.screener_button).performClick();
		menu = host.runUntil(ScreenerMenuActivity.class);
		host.settle();
		Files.write(new File(s.m_current_results_data_path).toPath(), hits.toString().getBytes());
		view = open_screen(host, menu, 12);
		view.findViewById(R.id.export_list_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step();
		assertEquals("Results too long!", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(LookupActivity.class);
		assertEquals(100, s.stock_info_list.size());
	}

	/** The hits go out as CSV text with company names and chart links, when there is an app to share with. */
	@Test
	public void hitsShareAsCsv() {
		Host host = new Host(null);
		ScreenViewActivity view = open_screen(host, open_menu(host, ALL_PACKAGES), 12);
		view.findViewById(R.id.shareButton).performClick();
		host.step();
		assertTrue(host.external.isEmpty());
		share_app();
		view.findViewById(R.id.shareButton).performClick();
		host.step();
		String body = host.external.get(0).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("AAPL, Apple Inc., http://www.stockscreens.example/images/2024-05-17_12_AAPL.png\n"));
		assertTrue(body, body.contains("RY.TO, , http://www.stockscreens.example/images/2024-05-17_12_RY.TO.png\n"));
	}

	/** A hit's chart image is fetched and shown; without a connection the screen says so and shows none. */
	@Test
	public void hitsChartImageShows() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		choose_market(host, menu, 2); // Canada
		ScreenViewActivity view = open_screen(host, menu, 12);
		String server = System.getProperty("ischarts.server");
		System.setProperty("ischarts.server", "http://127.0.0.1:1");
		row(view, R.id.screen_table, 2).performClick(); // RY--TO
		ScreenerChartActivity chart = host.runUntil(ScreenerChartActivity.class);
		host.runUntil(() -> "Stopped!".equals(dialog() == null ? null : shadowOf(dialog()).getTitle().toString()));
		assertNull(((ImageView) chart.findViewById(R.id.chart_img_sc)).getDrawable());
		System.setProperty("ischarts.server", server);
		chart.finish();
		host.runUntil(ScreenViewActivity.class);

		row(view, R.id.screen_table, 2).performClick();
		ScreenerChartActivity chart2 = host.runUntil(ScreenerChartActivity.class);
		ImageView image = chart2.findViewById(R.id.chart_img_sc);
		host.runUntil(() -> image.getDrawable() != null);
		assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(chart2.getFilesDir(), "2024-05-17_12_RY--TO.png").isFile());
		assertEquals("RY.TO", text(chart2, R.id.stock_symbol_sc));
		assertEquals("(Flat channel breakout)", text(chart2, R.id.screener_name_sc));
		assertEquals("on 2024-05-17", text(chart2, R.id.detection_date_sc));
	}

	/** From a hit's chart image to the live chart of its symbol, and the image shared; no image, no share. */
	@Test
	public void hitGoesToTheLiveChartAndSharesItsImage() {
		Host host = new Host(null);
		ScreenViewActivity view = open_screen(host, open_menu(host, ALL_PACKAGES), 14);
		share_app();
		row(view, R.id.screen_table, 0).performClick(); // NVDA
		ScreenerChartActivity chart = host.runUntil(ScreenerChartActivity.class);
		host.runUntil(() -> ((ImageView) chart.findViewById(R.id.chart_img_sc)).getDrawable() != null);
		chart.findViewById(R.id.shareButton).performClick();
		host.step();
		assertEquals("file://" + chart.getFilesDir() + "/2024-05-17_14_NVDA.png", host.external.get(0).getParcelableExtra(Intent.EXTRA_STREAM).toString());
		new File(chart.getFilesDir(), "2024-05-17_14_NVDA.png").delete();
		chart.findViewById(R.id.shareButton).performClick();
		host.step();
		assertEquals(1, host.external.size());
		chart.findViewById(R.id.goto_realtime_button).performClick();
		host.runUntil(ChartViewActivity.class);
		assertEquals("NVDA", Singleton.getInstance().m_chart_symbol);
	}

	/** A trial user sees the screens of three days back, and each screen and newer day asks for a package. */
	@Test
	public void trialUserSeesOlderScreensAndTheUpsell() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, 2); // trial
		assertEquals("2024-05-14", text(menu, R.id.screen_date_field));
		assertEquals(3, Singleton.getInstance().m_days_offset);
		row(menu, R.id.screen_menu_table, 12).performClick();
		assertEquals("You need Screeners Package subscription to use this feature! Please support!", message(dialog()));
		menu.findViewById(R.id.older_button).performClick();
		AlertDialog end = dialog();
		assertEquals("Newer screener results require the full version.", message(end));
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(PaymentMenuActivity.class);
	}

	/** The oldest day ends the way back, and the next step forward is the day before it. */
	@Test
	public void daysEndAtTheOldest() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		for (String day : new String[] {"2024-05-16", "2024-05-15", "2024-05-14", "2024-05-13"}) {
			menu.findViewById(R.id.newer_button).performClick();
			host.runUntil(() -> text(menu, R.id.screen_date_field).equals(day));
		}
		menu.findViewById(R.id.newer_button).performClick();
		host.runUntil(() -> dialog() != null && message(dialog()).startsWith("End reached!"));
		assertEquals("2024-05-13", text(menu, R.id.screen_date_field));
		menu.findViewById(R.id.older_button).performClick();
		host.runUntil(() -> text(menu, R.id.screen_date_field).equals("2024-05-14"));
	}

	/** The market chosen filters the counts, the hits and the export alike. */
	@Test
	public void marketFilterAppliesThroughout() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		choose_market(host, menu, 2); // Canada
		assertEquals(List.of("Flat channel breakout|1", "Ascending triangle|1"), rows(menu, R.id.screen_menu_table).subList(1, 3));
		ScreenViewActivity view = open_screen(host, menu, 12);
		assertEquals(List.of("Symbol|Close", "RY.TO|137.25"), rows(view, R.id.screen_table));
		view.findViewById(R.id.export_list_button).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.runUntil(LookupActivity.class);
		assertEquals(1, Singleton.getInstance().stock_info_list.size());
		assertEquals("RY.TO", Singleton.getInstance().stock_info_list.get(0).m_symbol);
	}

	/** Hits under 4 hours old are shown again as they are; older ones, or a refresh, are fetched anew. */
	@Test
	public void hitsAreFetchedAgainWhenStaleOrRefreshed() {
		Host host = new Host(null);
		ScreenerMenuActivity menu = open_menu(host, ALL_PACKAGES);
		ScreenViewActivity view = open_screen(host, menu, 63);
		File results = new File(Singleton.getInstance().m_current_results_data_path);
		long hour = 60 * 60 * 1000;
		for (long age : new long[] {3 * hour, 5 * hour}) {
			long then = System.currentTimeMillis() - age;
			results.setLastModified(then);
			view.finish();
			host.runUntil(ScreenerMenuActivity.class);
			view = open_screen(host, menu, 63);
			assertEquals(age < 4 * hour, results.lastModified() == then);
			assertEquals(List.of("Symbol|Close", "JPM|199.26", "KO|63.04"), rows(view, R.id.screen_table));
		}
		long then = System.currentTimeMillis() - hour;
		results.setLastModified(then);
		view.findViewById(R.id.refresh_results_button).performClick();
		host.runUntil(() -> results.lastModified() != then);
	}

	/** The news-sentiment screens (partner build): the day's sentiment, best first, without symbols that had no stories. */
	@Test
	public void sentimentScreenListsTheDaysBest() {
		Host host = new Host(null);
		Singleton.getInstance().m_app_id = 2;
		ScreenViewActivity view = open_screen(host, open_menu(host, ALL_PACKAGES), 201);
		assertEquals(List.of("symbol|sentiment|zscore|sentiment 5MA", "NVDA|0.55|2.3|0.47", "AAPL|0.42|1.8|0.31", "MSFT|0.18|0.6|0.21",
				"JPM|0.07|0.2|0.11"), rows(view, R.id.screen_table));
	}
}
