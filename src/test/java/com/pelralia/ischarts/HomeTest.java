/*
 * Drives the app's first screens under Robolectric, with Host standing in for the system: it
 * launches each started activity on a back stack, hands service intents to the service and idles
 * the main looper. Each test gets a fresh Host when its fields are built, which puts the app's
 * static state back as a new process has it. The tests then click views or menu items and call
 * step, runUntil or settle so that launched screens, finished screens and service replies are
 * handled. Only then do they assert on the Singleton's fields, the intents that left the app, or
 * the saved files.
 */
package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The splash, Help and the home screen (LookupActivity): its commands, views, timer and navigation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Fields are initialised in declaration order, so the Host resets the static state and the one
	 * Singleton instance before s is taken. The reset writes fields in place, so s is the same
	 * instance the app uses. A null log means Host.print writes nothing.
	 */
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/**
	 * peekNextStartedService reads the started-service queue without taking from it, but Host.step
	 * takes every entry with getNextStartedService, so a test must peek before it steps again.
	 */
	final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	GridView tiles(LookupActivity home) {
		return (GridView) home.findViewById(R.id.gridView1);
	}

	/** Types into the symbol box and presses Go. */
	void enter(LookupActivity home, String text) {
		home.findViewById(R.id.add_symbol_button).performClick();
		((AutoCompleteTextView) home.findViewById(R.id.stock_symbol)).setText(text, false);
		home.findViewById(R.id.go_button).performClick();
	}

	/** Tapping the splash's link while it loads opens the vendor's site in a browser. */
	@Test
	public void vendorSite() {
		// Registered before start so that the click lands while the splash is resumed during its
		// launch; every other screen is ignored.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				if (a instanceof MainActivity) a.findViewById(R.id.url_link).performClick();
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		host.start();
		// The browser intent has no component, so Host.step keeps it in external instead of
		// launching it.
		Intent browser = Steps.left(host);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.chartvendor.example", browser.getDataString());
	}

	/** At the first start Back on Help goes home; Help opened from home (no extra: not first time) only closes. */
	@Test
	public void help() {
		HelpActivity first = (HelpActivity) host.start();
		Steps.back(host, first);
		LookupActivity home = host.runUntil(LookupActivity.class);
		Steps.dialog("Welcome!").cancel();
		home.findViewById(R.id.help_button).performClick();
		HelpActivity help = host.runUntil(HelpActivity.class);
		// Opened from the home screen's button, so the first-time path, whose Back goes home, is
		// not taken.
		assertFalse(help.m_first_time);
		help.findViewById(R.id.done_button).performClick();
		// One step destroys the finished Help and restarts and resumes the screen below it.
		host.step();
		assertSame(home, host.top());
		shadowOf(home).clickMenuItem(R.id.help_menuitem);
		assertSame(home, Steps.back(host, host.runUntil(HelpActivity.class)));
		// Back from the menu's Help only closed it and launched no second home screen.
		assertEquals(1, host.stack.size());
	}

	/** Help's buttons open the tutorial video and the online help; the chart toolbar's Help opens the online help. */
	@Test
	public void helpPages() {
		HelpActivity help = (HelpActivity) host.start();
		help.findViewById(R.id.video_button).performClick();
		host.step();
		assertEquals("https://www.youtube.com/watch?v=xjmBSDpEYNU", Steps.left(host).getDataString());
		help.findViewById(R.id.online_button).performClick();
		host.step();
		String online = help.getString(R.string.general_str_help_url);
		assertEquals(online, Steps.left(host).getDataString());
		help.findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		Steps.dialog("Welcome!").cancel();
		Steps.open(host, home, "Sample_US_Stocks.ptf");
		tiles(home).performItemClick(null, 0, 0);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		// Finds the toolbar index of the "Help" command. The loop has no bound, so a toolbar
		// without that command ends in an index error rather than a failed assertion.
		int button = 0;
		while (!chart.button_list.get(button).m_command_name.equals("Help")) button++;
		((GridView) chart.findViewById(R.id.cv_toolbar)).performItemClick(null, button, button);
		host.step();
		assertEquals(online, Steps.left(host).getDataString());
	}

	/** The hidden commands reset the Tradier token, ask the service to update the market data source, and force a check-in (refused here). */
	@Test
	public void hiddenCommands() {
		LookupActivity home = Steps.home(host, null);
		// The token is given an hour to live (3,600,000 ms), so a false result after the command
		// shows it was reset, not that it expired.
		s.m_tradier_access_token = "t0k3n";
		s.m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() + 3600000;
		enter(home, "pelralia is wonderful!");
		assertFalse(s.has_valid_tradier_access_token(home));
		enter(home, "force market data source update!");
		// Peeked before the next step, which would hand this intent to the service and take it off
		// the queue.
		Intent update = app.peekNextStartedService();
		assertEquals(0, update.getIntExtra("update_market_data_source", -1));
		host.step();
		// The earlier step has already run the service, so this timestamp is taken before the
		// check-in command, not before the update.
		long before = s.m_last_checkin_timestamp;
		enter(home, "Pelralia Force Checkin");
		assertTrue(s.m_last_checkin_timestamp > before);
		assertFalse(s.m_pending_checkin);
		// The same value LicenceTest expects after each refusal by the licence server.
		assertEquals(2, s.m_activated_flags);
	}

	/** A long press on Refresh sets the auto-refresh interval and the timer re-quotes the list until Stop; a non-number is ignored. */
	@Test
	public void autoRefresh() throws InterruptedException {
		LookupActivity home = Steps.home(host, "Sample_ETFs.ptf");
		View refresh = home.findViewById(R.id.refreshButton);
		refresh.performLongClick();
		AlertDialog prompt = Steps.dialog(null);
		((EditText) prompt.findViewById(R.id.prompt_text_field2)).setText("soon");
		// "soon" is not a number, so no timer starts.
		Steps.press(host, prompt, AlertDialog.BUTTON_POSITIVE);
		assertFalse(home.m_timer_is_running);
		refresh.performLongClick();
		prompt = Steps.dialog(null);
		((EditText) prompt.findViewById(R.id.prompt_text_field2)).setText("1");
		Steps.press(host, prompt, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.m_timer_is_running);
		Intent timed = null;
		// Waits up to 300 × 10 ms = 3 s for the timer's first refresh. It only peeks and never
		// steps, so the refresh intent stays on the queue to be read.
		for (int i = 0; i < 300 && timed == null; i++) {
			Thread.sleep(10);
			timed = app.peekNextStartedService();
		}
		// The symbols of the sample file, in their listed order and joined by commas.
		assertEquals("SPY,QQQ,DIA,IWM,GLD", timed.getStringExtra("symbol_list"));
		refresh.performLongClick();
		// The negative button stops the timer and sets the interval back to zero.
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.m_timer_is_running);
		assertEquals(0, s.m_portfolio_timer_interval);
	}

	/** The sort box orders the portfolio (alphabetically here) and Change View switches the tiles to rows; a currency pair shows four decimals in both. */
	@Test
	public void arrangeView() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		// Lets the first quotes arrive, so that a late reply cannot overwrite the price set below.
		host.settle();
		Singleton.StockInfo aapl = s.get_stock_info("aapl");
		// Flag 1 and five-decimal values make a currency pair: 1.08765 is expected as "1.0877" in
		// both views, and the change 0.00123 as "0.0012".
		aapl.set_flag(1);
		aapl.m_last_trade_price = 1.08765;
		aapl.m_change = 0.00123;
		home.findViewById(R.id.sort_button).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.sortby_layout).getVisibility());
		((Spinner) home.findViewById(R.id.sortby_combo)).setSelection(1);
		host.step();
		assertEquals(1, s.m_sortby_index);
		StringBuilder order = new StringBuilder();
		// Each symbol is followed by a space, so the expected string ends in one.
		for (Singleton.StockInfo info : s.stock_info_list) order.append(info.m_symbol).append(' ');
		assertEquals("AAPL AMZN GOOGL IBM INTC JNJ JPM KO MSFT XOM ", order.toString());
		assertEquals("AMZN", ((TextView) tiles(home).getChildAt(1).findViewById(R.id.symbol)).getText().toString());
		assertEquals("1.0877", ((TextView) tiles(home).getChildAt(0).findViewById(R.id.price_info)).getText().toString());
		shadowOf(home).clickMenuItem(R.id.change_view_menuitem);
		// Mode 0 is the row view: the list is shown and the grid is gone.
		assertEquals(0, s.m_view_mode);
		assertEquals(View.VISIBLE, home.findViewById(R.id.listView1).getVisibility());
		assertEquals(View.GONE, tiles(home).getVisibility());
		ListView rows = (ListView) home.findViewById(R.id.listView1);
		// The row is built directly from the adapter, because the list has not been laid out.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("1.0877", ((TextView) row.findViewById(R.id.last_price)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.price_change)).getText().toString().startsWith("(0.0012/"));
	}

	/** Share saves the tiles as a picture and sends it to a share app; with none installed nothing is sent. */
	@Test
	public void shareScreenshot() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		shadowOf(home).clickMenuItem(R.id.share_menuitem);
		host.step();
		// With no app that takes the share intent, nothing reaches external.
		assertTrue(host.external.isEmpty());
		Steps.install_share_app("text/plain");
		shadowOf(home).clickMenuItem(R.id.share_menuitem);
		host.step();
		Intent share = Steps.left(host);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The picture is passed as a file Uri built from the saved screenshot's absolute path.
		assertEquals(Uri.parse("file://" + Steps.file("StockTiles_screenshot.png").getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(Steps.file("StockTiles_screenshot.png").length() > 0);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.pelralia.ischarts"));
	}

	/** A tapped tile opens its chart and asks for its quote and chart; a tapped row also makes it the current symbol. */
	@Test
	public void openChart() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		host.settle();
		// The tile is found by its list position, so this click does not depend on the sort order.
		tiles(home).performItemClick(null, s.findInList("MSFT"), 1);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		assertEquals("MSFT", s.m_chart_symbol);
		assertEquals("MSFT", app.peekNextStartedService().getStringExtra("quote_and_chart"));
		Steps.back(host, chart);
		host.runUntil(LookupActivity.class);
		shadowOf(home).clickMenuItem(R.id.change_view_menuitem);
		host.settle();
		((ListView) home.findViewById(R.id.listView1)).performItemClick(null, s.findInList("AMZN"), 2);
		host.runUntil(ChartViewActivity.class);
		assertEquals("AMZN", s.m_chart_symbol);
		// Only a click on a row sets the current symbol as well.
		assertEquals("AMZN", s.m_current_symbol);
	}

	/** Remove asks first; Yes takes the symbol off the list and, on leaving, off the saved file. */
	@Test
	public void removeSymbol() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		Steps.context(host, tiles(home), 0, "Remove");
		// No keeps all ten symbols of the sample file.
		Steps.press(host, Steps.dialog("Remove \"AAPL\""), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(10, s.stock_info_list.size());
		Steps.context(host, tiles(home), 0, "Remove");
		Steps.press(host, Steps.dialog("Remove \"AAPL\""), AlertDialog.BUTTON_POSITIVE);
		assertEquals(9, s.stock_info_list.size());
		assertEquals(-1, s.findInList("AAPL"));
		// Opening Help moves home off the top, and leaving home writes the list to the file. AAPL
		// is gone, so the file now begins with the next symbol, in lower case.
		home.findViewById(R.id.help_button).performClick();
		host.runUntil(HelpActivity.class);
		assertTrue(Steps.read("Sample_US_Stocks.ptf").startsWith("msft||"));
	}

	/** An old watchlist is copied to recovered_portfolio.ptf and opened on Yes; a second one found later does not overwrite the copy. */
	@Test
	public void recoverWatchlist() {
		HelpActivity help = (HelpActivity) host.start();
		// Written while Help is still on top, so home finds the old file when it first starts.
		Steps.write("tc_ischarts.dat", "ibm||120.5||1.5\nko||60.0||-0.2\n");
		help.findViewById(R.id.done_button).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		Steps.dialog("Welcome!").cancel();
		Steps.press(host, Steps.dialog("Old"), AlertDialog.BUTTON_POSITIVE);
		// The old file is removed once it is copied.
		assertFalse(Steps.file("tc_ischarts.dat").exists());
		assertEquals("recovered_portfolio.ptf", s.m_curr_portfolio);
		assertEquals("IBM", s.stock_info_list.get(0).m_symbol);
		assertEquals("KO", s.stock_info_list.get(1).m_symbol);
		Steps.write("tc_ischarts.dat", "xom||100||1\n");
		home.findViewById(R.id.help_button).performClick();
		// Coming back to home looks for an old file again and finds the second one.
		Steps.back(host, host.runUntil(HelpActivity.class));
		assertNotNull(Steps.dialog("Old"));
		// The earlier copy is unchanged, and the second file's symbol is not added to it.
		assertTrue(Steps.read("recovered_portfolio.ptf").startsWith("ibm||120.5||1.5||"));
		assertFalse(Steps.read("recovered_portfolio.ptf").contains("xom"));
	}

	/** Home's buttons and menu items open their screens; Back asks before exiting, and Yes closes the app. */
	@Test
	public void navigate() {
		LookupActivity home = Steps.home(host, null);
		// Each pair holds a home button's id and the screen class it must open.
		Object[][] buttons = {{R.id.settings_button, SettingsActivity.class}, {R.id.portfolio_button, FileOpenActivity.class},
				{R.id.screener_button, ScreenerMenuActivity.class}, {R.id.search_button, SearchActivity.class}, {R.id.help_button, HelpActivity.class}};
		for (Object[] b : buttons) {
			home.findViewById((Integer) b[0]).performClick();
			// Each opened screen is finished, and the next step destroys it and resumes home
			// before the next click.
			host.runUntil((Class<? extends Activity>) b[1]).finish();
			host.runUntil(LookupActivity.class);
		}
		Object[][] items = {{R.id.menu_settings, SettingsActivity.class}, {R.id.file_open_menuitem, FileOpenActivity.class},
				{R.id.screener_menuitem, ScreenerMenuActivity.class}, {R.id.search_menuitem, SearchActivity.class},
				{R.id.help_menuitem, HelpActivity.class}, {R.id.activate_license_menuitem, PaymentMenuActivity.class},
				{R.id.pelralia_menuitem, AboutActivity.class}, {R.id.about_trendline_menuitem, AboutTrendlinesActivity.class}};
		for (Object[] i : items) {
			shadowOf(home).clickMenuItem((Integer) i[0]);
			host.runUntil((Class<? extends Activity>) i[1]).finish();
			host.runUntil(LookupActivity.class);
		}
		home.onBackPressed();
		Steps.press(host, Steps.dialog("Exit application"), AlertDialog.BUTTON_NEGATIVE);
		// No leaves home on top.
		assertSame(home, host.top());
		home.onBackPressed();
		Steps.press(host, Steps.dialog("Exit application"), AlertDialog.BUTTON_POSITIVE);
		// Yes finishes home, and Host empties the stack when it destroys it.
		host.runUntil(() -> host.stack.isEmpty());
	}
}
