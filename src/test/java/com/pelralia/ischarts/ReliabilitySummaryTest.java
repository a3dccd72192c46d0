/*
 * Drives the app from the screener menu to the EOD reliability summary through real taps, then
 * checks the summary table and what its update button does. Both tests share open_summary, each
 * with its own Host, and differ only in the age of irl.dat when update is pressed.
 */
package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EOD indicator reliability summary, reached as the user does: a screener's hits into
 * the portfolio, the first one charted, its Indicator Reliability Lab, then the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class ReliabilitySummaryTest {

	/**
	 * Exports screen 12's hits into the portfolio, charts the list's first row, then opens the lab
	 * through the toolbar at the IRL command's position; it returns only once the summary table
	 * has rows.
	 */
	static IRLSummaryActivity open_summary(Host host) {
		ScreenViewActivity view = ScreenerTest.open_screen(host, ScreenerTest.open_menu(host, ScreenerTest.ALL_PACKAGES), 12);
		view.findViewById(R.id.export_list_button).performClick();
		ScreenerTest.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LookupActivity home = host.runUntil(LookupActivity.class);
		shadowOf(home).clickMenuItem(R.id.change_view_menuitem); // the list view
		ListView list = home.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		int irl = 0;
		while (chart.button_list.get(irl).m_command_id != chart.COMMAND_IRL) irl++;
		GridView toolbar = chart.findViewById(R.id.cv_toolbar);
		toolbar.performItemClick(null, irl, 0);
		IRLActivity lab = host.runUntil(IRLActivity.class);
		lab.findViewById(R.id.IRL_EOD_Summary_button).performClick();
		IRLSummaryActivity summary = host.runUntil(IRLSummaryActivity.class);
		host.runUntil(() -> ((TableLayout) summary.findViewById(R.id.IRL_EOD_Summary_table)).getChildCount() > 0);
		return summary;
	}

	/** The summary fills with the charted symbol's 14 strategies; an update within a day finds nothing new. */
	@Test
	public void summaryFillsForTheChartedSymbol() {
		Host host = new Host(null);
		IRLSummaryActivity summary = open_summary(host);
		assertEquals("AAPL", Singleton.getInstance().m_current_symbol);
		List<String> rows = ScreenerTest.rows(summary, R.id.IRL_EOD_Summary_table);
		// One header row plus the 14 strategy rows, so strategies start at index 1.
		assertEquals(15, rows.size());
		assertEquals("TR/TD Buy Reversal count >= 10|68.94%|1.58%|3/6|7", rows.get(1));
		assertEquals("RSI(14) >= 70 Sell|99.999%|4.1%|11/0|5", rows.get(5));
		summary.findViewById(R.id.IRLSummary_update_button).performClick();
		host.runUntil(() -> "Be Patient!".equals(shadowOf(ScreenerTest.dialog()).getTitle()));
	}

	/** An update fetches the reliability file again once it is old. */
	@Test
	public void updateFetchesOldDataAgain() {
		Host host = new Host(null);
		IRLSummaryActivity summary = open_summary(host);
		File irl = new File(summary.getFilesDir(), "irl.dat");
		// Dates the file 61 days back: 61 × 86,400,000 = 5,270,400,000 ms, past int range, hence
		// the long literal.
		long then = System.currentTimeMillis() - 61L * 24 * 60 * 60 * 1000;
		irl.setLastModified(then);
		summary.findViewById(R.id.IRLSummary_update_button).performClick();
		// A changed modification time shows the file was fetched and rewritten.
		host.runUntil(() -> irl.lastModified() != then);
		// Lets the table rebuild before its rows are counted.
		host.settle();
		assertEquals(15, ScreenerTest.rows(summary, R.id.IRL_EOD_Summary_table).size());
		assertEquals("Initializing data", String.valueOf(shadowOf(ScreenerTest.dialog()).getTitle()));
	}
}
