package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.DataServer;

/** The chart screen's generated trendlines and its real-time streaming, through the service. */
@RunWith(RobolectricTestRunner.class)
public class TrendlineStreamingTest {
	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/** The statuses that the chart screen was sent. */
	final List<String> statuses = Steps.statuses("Take_Message2");

	/** Runs until the chart screen has had the status (counted since the last clear). */
	void await(String status) {
		host.runUntil(() -> statuses.contains(status));
		host.step();
	}

	/** Opens the chart of the symbol's tile on the home screen. */
	ChartViewActivity chart(LookupActivity home, String symbol) {
		statuses.clear();
		GridView tiles = (GridView) home.findViewById(R.id.gridView1);
		int i = 0;
		while (!((TextView) tiles.getChildAt(i).findViewById(R.id.symbol)).getText().toString().equals(symbol)) i++;
		tiles.performItemClick(tiles.getChildAt(i), i, 0);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		await("DONE");
		return chart;
	}

	void command(ChartViewActivity chart, String name) {
		statuses.clear();
		for (int i = 0; i < chart.button_list.size(); i++) {
			if (chart.button_list.get(i).m_command_name.equals(name)) {
				chart.process_command(i);
				host.step();
				return;
			}
		}
		throw new AssertionError("no toolbar button " + name);
	}

	ChartView view(ChartViewActivity chart) {
		return (ChartView) chart.findViewById(R.id.chart_img);
	}

	/** "Generate Trendlines" draws the generated lines on the daily chart, and reopening the chart shows them again. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp") // a tablet: the chart shows half of the history, where MSFT's line runs
	public void generateTrendlines() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		s.m_activated_flags = 1;
		s.saveCache();
		ChartViewActivity chart = chart(home, "MSFT");
		command(chart, "Generate Trendlines");
		assertEquals("You need Trendlines Package subscription to use this feature! Please support!",
				shadowOf(Steps.dialog("Please Support!")).getMessage().toString());
		Steps.press(host, Steps.dialog("Please Support!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, view(chart).m_trendlines.size());
		s.m_activated_flags = 2;
		command(chart, "Generate Trendlines");
		await("DONE_TRENDLINES");
		int lines = view(chart).m_trendlines.size();
		assertTrue(lines > 0);
		Steps.back(host, chart);
		chart = chart(host.runUntil(LookupActivity.class), "MSFT");
		host.settle();
		assertEquals(lines, view(chart).m_trendlines.size());
		assertFalse(statuses.contains("GENERATING_TRENDLINES"));
	}

	/**
	 * A daily chart without lines has them generated as it loads; each run again gives the same
	 * lines, not more or fewer, on this chart and on the next symbol's; on an intraday chart
	 * generation is refused.
	 */
	@Test
	public void generationRules() {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		for (String symbol : new String[] {"KO", "MSFT"}) {
			ChartViewActivity chart = chart(home, symbol);
			await("DONE_TRENDLINES");
			assertEquals(1, QLinesContainer.m_lines_vector.size());
			String saved = Steps.read(symbol.toLowerCase() + ".ovl");
			for (int run = symbol.equals("KO") ? 0 : 1; run < 2; run++) {
				command(chart, "Generate Trendlines");
				await("DONE_TRENDLINES");
				assertEquals(1, QLinesContainer.m_lines_vector.size());
				assertEquals(saved, Steps.read(symbol.toLowerCase() + ".ovl"));
			}
			Steps.back(host, chart);
			host.runUntil(LookupActivity.class);
		}
		ChartViewActivity chart = chart(home, "MSFT");
		statuses.clear();
		((Spinner) chart.findViewById(R.id.duration_combo)).setSelection(1);
		await("DONE");
		command(chart, "Generate Trendlines");
		await("FAIL");
		assertEquals("Trendlines can only be generated on a daily chart!", shadowOf(Steps.dialog("Stopped!")).getMessage().toString());
	}

	/**
	 * On an intraday chart, streaming shows the latest quote in the chart's popup until it is
	 * stopped, while the other requests go on; on a daily chart it is refused, and an expired trial
	 * gets the subscription offer.
	 */
	@Test
	public void streamQuotes() throws IOException {
		LookupActivity home = Steps.home(host, "Sample_US_Stocks.ptf");
		s.m_activated_flags = 1;
		s.saveCache();
		ChartViewActivity chart = chart(home, "AAPL");
		command(chart, "Start Streaming");
		assertEquals("Data Streaming can only be used in intraday timeframe!", shadowOf(Steps.dialog("Illegal Operation")).getMessage().toString());
		Steps.press(host, Steps.dialog("Illegal Operation"), AlertDialog.BUTTON_POSITIVE);
		statuses.clear();
		((Spinner) chart.findViewById(R.id.duration_combo)).setSelection(1);
		await("DONE");
		command(chart, "Start Streaming");
		assertEquals("Realtime Streaming requires Master Trader subscription!", shadowOf(Steps.dialog("Subscription Required!")).getMessage().toString());
		Steps.press(host, Steps.dialog("Subscription Required!"), AlertDialog.BUTTON_NEGATIVE);
		s.m_activated_flags = 2;
		command(chart, "Start Streaming");
		await("STREAMING_UPDATED");
		String[] popup = view(chart).m_streaming_popup.m_labels;
		assertTrue(popup[0].startsWith("$220.46 ("));
		assertEquals("Bid: 220.45 (100.0)", popup[1]);
		assertEquals("Ask: 220.47 (100.0)", popup[2]);
		assertTrue(DataServer.shared().requests.stream().anyMatch(r -> r.startsWith("cloud-sse.iexapis.com/stable/stocksUS?symbols=aapl&")));
		command(chart, "Refresh");
		await("DONE");
		command(chart, "Stop Streaming");
		Steps.press(host, Steps.dialog("Paused"), AlertDialog.BUTTON_POSITIVE);
		await("DONE_STREAMING");
		assertFalse(chart.m_is_streaming);
	}
}
