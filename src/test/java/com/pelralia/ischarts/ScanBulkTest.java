package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's intraday scan and bulk caching, through the service. */
@RunWith(RobolectricTestRunner.class)
public class ScanBulkTest {
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/** The statuses that the home screen was sent. */
	final List<String> statuses = Steps.statuses("Take_Message");

	/** From the start to the sample portfolio, its quotes in (7 of its symbols have none here). */
	LookupActivity home() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		await("WARNING1");
		return home;
	}

	/** Runs until the home screen has had the status. */
	void await(String status) {
		host.runUntil(() -> statuses.contains(status));
		host.step();
	}

	String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The visibility of the alert ball on the symbol's tile. */
	int ball(LookupActivity home, String symbol) {
		GridView tiles = (GridView) home.findViewById(R.id.gridView1);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			View tile = tiles.getChildAt(i);
			if (((TextView) tile.findViewById(R.id.symbol)).getText().toString().equals(symbol)) return tile.findViewById(R.id.alert_ball).getVisibility();
		}
		throw new AssertionError("no tile " + symbol);
	}

	/**
	 * The scan marks the tile of the symbol whose TR/TD criterion is complete on its bars
	 * (MSFT's sell reversal on 10-minute bars) and leaves the other (AAPL's buy reversal on 5-minute
	 * bars); with no scan entries there is nothing to scan.
	 */
	@Test
	public void intradayScan() {
		LookupActivity home = home();
		shadowOf(home).clickMenuItem(R.id.intraday_scan_menuitem);
		Steps.press(host, Steps.dialog("Nothing to scan!"), AlertDialog.BUTTON_POSITIVE);
		s.add_scan_info("AAPL", 1, 1);
		s.add_scan_info("MSFT", 2, 2);
		s.save_scan_file();
		statuses.clear();
		shadowOf(home).clickMenuItem(R.id.intraday_scan_menuitem);
		await("DONE_SCAN");
		assertEquals("SCAN_START", statuses.get(0));
		assertEquals(0, s.scan_map.get("AAPL").m_alert);
		assertEquals(-1, s.scan_map.get("MSFT").m_alert);
		assertEquals(View.GONE, ball(home, "AAPL"));
		assertEquals(View.VISIBLE, ball(home, "MSFT"));
		assertEquals("AAPL||1||1||0||0||0||0\nMSFT||2||2||0||0||-1||0\n", Steps.read("scan_list.dat"));
	}

	/**
	 * The scan leaves the chart's indicator as it was, and a symbol without intraday bars is named
	 * in a warning and loses its old alert while the others are scanned.
	 */
	@Test
	public void scanRules() {
		LookupActivity home = home();
		s.add_scan_info("KO", 1, 1).m_alert = 1;
		s.add_scan_info("MSFT", 2, 2);
		s.save_scan_file();
		shadowOf(home).clickMenuItem(R.id.intraday_scan_menuitem);
		await("DONE_SCAN");
		assertTrue(ShadowToast.showedToast("Could not get intraday data for: KO"));
		assertEquals(0, s.scan_map.get("KO").m_alert);
		assertEquals(-1, s.scan_map.get("MSFT").m_alert);
		assertEquals(2, Singleton.m_indicator_index[0]);
		assertEquals("12,26,9", Singleton.m_indicator_params[0]);
	}

	/**
	 * Bulk caching stores the daily history of each portfolio symbol, one step of the progress
	 * bar each, and names those it found none for; a second run within two hours is refused, and a
	 * trial is offered the subscription instead.
	 */
	@Test
	public void bulkCaching() {
		LookupActivity home = home();
		shadowOf(home).clickMenuItem(R.id.bulk_menuitem);
		assertTrue(message(Steps.dialog("Downloading All Charts!")).endsWith("You must subscribe to Pro-Charts package or above to use this function!"));
		Steps.press(host, Steps.dialog("Downloading All Charts!"), AlertDialog.BUTTON_NEGATIVE);
		s.m_activated_flags = 4;
		s.saveCache();
		statuses.clear();
		shadowOf(home).clickMenuItem(R.id.bulk_menuitem);
		Steps.press(host, Steps.dialog("Downloading All Charts!"), AlertDialog.BUTTON_POSITIVE);
		await("DONE_BULK");
		assertEquals("BULK_CACHING", statuses.get(0));
		assertEquals(10, Collections.frequency(statuses, "IN_PROGRESS_BULK"));
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(10, bar.getMax());
		assertEquals(9, bar.getProgress());
		assertEquals("Charts are stored for offline use, but none could be had for: AMZN GOOGL JPM JNJ XOM IBM INTC",
				message(Steps.dialog("Done!")));
		assertTrue(new File(s.m_external_storage_dir, "aapl.dat").isFile());
		assertTrue(new File(s.m_external_storage_dir, "msft.dat").isFile());
		Steps.press(host, Steps.dialog("Done!"), AlertDialog.BUTTON_POSITIVE);
		shadowOf(home).clickMenuItem(R.id.bulk_menuitem);
		assertTrue(message(Steps.dialog("Downloading All Charts!")).contains("You have already performed this function within 2 hours."));
	}
}
