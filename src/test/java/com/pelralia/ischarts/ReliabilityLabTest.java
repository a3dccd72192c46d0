package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The indicator reliability lab from the program's start: a rule back-tested on the chart's bars
 * and its trades shown on the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class ReliabilityLabTest {

	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/** The statuses that the chart screen was sent. */
	final List<String> statuses = Steps.statuses("Take_Message2");

	void loaded() {
		Steps.loaded(host, statuses);
	}

	/** From the start, with the activation state set behind the checks, to the lab over AAPL's daily chart. */
	IRLActivity lab(int activated_flags) {
		LookupActivity home = Steps.home(host, null);
		s.m_activated_flags = activated_flags;
		s.saveCache();
		ChartViewActivity chart = Steps.chart(host, home, statuses, "aapl");
		for (int i = 0; i < chart.button_list.size(); i++)
			if (chart.button_list.get(i).m_command_id == chart.COMMAND_IRL) chart.process_command(i);
		return host.runUntil(IRLActivity.class);
	}

	void fill(IRLActivity lab, int indicator, int operator, String compare, String hold, String scan) {
		((Spinner) lab.findViewById(R.id.IRL_indicator_combo)).setSelection(indicator);
		host.step();
		((Spinner) lab.findViewById(R.id.IRL_operator_combo)).setSelection(operator);
		((EditText) lab.findViewById(R.id.IRL_compare_value_field)).setText(compare);
		((EditText) lab.findViewById(R.id.IRL_hold_duration_field)).setText(hold);
		((EditText) lab.findViewById(R.id.IRL_scan_duration_field)).setText(scan);
	}

	void simulate(IRLActivity lab) {
		lab.findViewById(R.id.IRL_calculate_button).performClick();
		host.step();
	}

	static String text(IRLActivity lab, int id) {
		return ((TextView) lab.findViewById(id)).getText().toString();
	}

	static String message() {
		return shadowOf(Steps.dialog(null)).getMessage().toString();
	}

	/**
	 * "buy when RSI(14) >= 50, hold 5 days" over AAPL's 100 bars: a scan duration out of range
	 * and a hold that is no number are refused; the chart's MACD is switched to RSI on request,
	 * whose warm-up leaves 72 bars to scan; each trade is entered at a bar whose RSI passes, at least
	 * 10 bars after the last, and its return is the close 5 bars later; the totals follow from them.
	 * A trial user is asked to subscribe.
	 */
	@Test
	public void backTestRule() {
		IRLActivity lab = lab(ChartTest.ALL_PACKAGES);
		// the chart's MACD(12,26,9) warms up over 24 bars, so all the 76 others are scanned
		assertEquals("(76 - 76)", text(lab, R.id.IRL_scan_range_label));
		fill(lab, 2, 4, "50", "5", "50");
		assertEquals("14", text(lab, R.id.IRL_indicator_params_field));
		simulate(lab);
		assertEquals("Illegal input in Scan duration out of range!", message());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEUTRAL);
		((EditText) lab.findViewById(R.id.IRL_scan_duration_field)).setText("76");
		((EditText) lab.findViewById(R.id.IRL_hold_duration_field)).setText("five");
		simulate(lab);
		assertEquals("Illegal input in Hold duration!", message());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEUTRAL);
		((EditText) lab.findViewById(R.id.IRL_hold_duration_field)).setText("5");
		simulate(lab);
		assertEquals("Change chart indicator?", shadowOf(Steps.dialog(null)).getTitle().toString());
		Steps.press(host, Steps.dialog("Change chart indicator?"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, Singleton.m_indicator_index[0]);

		List<IRLActivity.TradeInfo> trades = IRLActivity.m_trades;
		assertTrue(trades.size() >= 2);
		QBarData[] bars = QDataContainer.s_price_list;
		double gain = 0, loss = 0;
		int wins = 0, previous = -100;
		for (IRLActivity.TradeInfo t : trades) {
			assertTrue(t.buy_index >= 99 - 72 && t.buy_index - previous >= 10);
			assertTrue(Double.parseDouble(t.indicator_value) >= 50);
			assertEquals(t.buy_index + 5, t.sell_index);
			double r = (bars[t.sell_index].get_close() - bars[t.buy_index].get_close()) / bars[t.buy_index].get_close();
			assertEquals(r, t.perc_return, 1e-12);
			if (r > 0) { gain += r; wins++; } else loss -= r;
			previous = t.buy_index;
		}
		assertEquals("" + wins, text(lab, R.id.IRL_winning_trades_label));
		assertEquals("" + (trades.size() - wins), text(lab, R.id.IRL_losing_trades_label));
		assertEquals(s.DF3.format(gain * 100 / (gain + loss)) + "%", text(lab, R.id.IRL_probability_label));
		assertEquals(trades.size() + 1, ((TableLayout) lab.findViewById(R.id.IRL_trade_table)).getChildCount());

		s.m_activated_flags = 2;
		((EditText) lab.findViewById(R.id.IRL_scan_duration_field)).setText("72");
		simulate(lab);
		assertEquals("You need Master Trader Package subscription! Please support!", message());
	}

	/**
	 * "buy when RSI(14) crosses over 30": the first scanned bar has no bar before it to cross
	 * from, so its RSI above 30 opens no trade there.
	 */
	@Test
	public void crossOverNeedsAPreviousBar() {
		IRLActivity lab = lab(ChartTest.ALL_PACKAGES);
		fill(lab, 3, 0, "30", "5", "76");
		simulate(lab);
		Steps.press(host, Steps.dialog("Change chart indicator?"), AlertDialog.BUTTON_POSITIVE);
		// AAPL's RSI is above 30 (65) on the first scanned bar and does not cross 30 after it
		assertEquals(0, IRLActivity.m_trades.size());
		assertEquals("0", text(lab, R.id.IRL_winning_trades_label));
	}

	/**
	 * Highlight wants a simulation first; then each trade becomes a highlighted area on the
	 * chart, kept in the .ovl file, and the trades are those the chart's own RSI gives: every
	 * first bar at or above 50 once 10 bars have passed since the last entry.
	 */
	@Test
	public void highlightTradesOnChart() {
		IRLActivity lab = lab(ChartTest.ALL_PACKAGES);
		fill(lab, 2, 4, "50", "5", "76");
		lab.findViewById(R.id.IRL_highlight_button).performClick();
		host.step();
		assertEquals("Error! There are no simulated trades. Click on Simulate button first!", message());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEUTRAL);
		simulate(lab);
		Steps.press(host, Steps.dialog("Change chart indicator?"), AlertDialog.BUTTON_POSITIVE);
		List<IRLActivity.TradeInfo> trades = List.copyOf(IRLActivity.m_trades);
		statuses.clear();
		lab.findViewById(R.id.IRL_highlight_button).performClick();
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		loaded();

		QIndicatorData[] rsi = QDataContainer.s_indicator_lists[0];
		List<Integer> expected = new java.util.ArrayList<>();
		for (int i = 99 - 72, next = 0; i <= 99 - 5; i++) {
			if (i >= next && rsi[i - ChartView.m_indicator_start_index].indicators[0] >= 50) {
				expected.add(i);
				next = i + 10;
			}
		}
		List<AnnotateView> areas = ChartTest.annotates(9);
		assertEquals(expected.size(), areas.size());
		assertEquals(trades.size(), areas.size());
		String saved = Steps.read("aapl.ovl");
		for (int k = 0; k < areas.size(); k++) {
			AnnotateView a = areas.get(k);
			// the newest trade first
			int buy = expected.get(expected.size() - 1 - k);
			assertEquals(buy, a.m_left_index);
			assertEquals(buy + 5, a.m_right_index);
			assertTrue(saved.contains("annotate||9||4||" + buy + "||" + (buy + 5) + "||"));
		}
		View previous = chart.findViewById(R.id.previous_highlight_button);
		assertEquals(View.VISIBLE, previous.getVisibility());
		previous.performClick();
		host.step();
		assertTrue(QLinesContainer.m_selected_highlight_object == areas.get(0));

		// a candlestick scan that finds no match clears only its own highlights: the trade areas and the arrows stay
		for (int i = 0; i < chart.button_list.size(); i++)
			if (chart.button_list.get(i).m_command_id == chart.COMMAND_SCAN_CANDLESTICK_PATTERNS) chart.process_command(i);
		host.step();
		((Spinner) Steps.dialog(null).findViewById(R.id.candlestick_patterns_combo)).setSelection(3);
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		assertEquals("No Match", shadowOf(Steps.dialog(null)).getTitle().toString());
		assertEquals(areas, ChartTest.annotates(9));
		assertEquals(View.VISIBLE, previous.getVisibility());
	}
}
