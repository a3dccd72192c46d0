package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen from the program's start (J50-J57): what Done saves and the chart then
 * shows, what each check refuses, and what the next start reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	final List<String> statuses = new CopyOnWriteArrayList<>();

	@Before
	public void listen() {
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getStringExtra("status"));
			}
		}, new IntentFilter("Take_Message2"));
	}

	/** From the start to the daily chart of AAPL. */
	ChartViewActivity chart() {
		LookupActivity home = Steps.home(host, null);
		((TextView) home.findViewById(R.id.stock_symbol)).setText("aapl");
		home.findViewById(R.id.go_button).performClick();
		host.runUntil(() -> s.get_stock_info("aapl") != null);
		host.settle();
		statuses.clear();
		((AdapterView<?>) home.findViewById(s.m_view_mode == 0 ? R.id.listView1 : R.id.gridView1)).performItemClick(null, 0, 0);
		ChartViewActivity chart = host.runUntil(ChartViewActivity.class);
		loaded();
		return chart;
	}

	void loaded() {
		host.runUntil(() -> statuses.contains("DONE"));
		host.settle();
		statuses.clear();
	}

	/** From the start to the settings, through the home screen's button. */
	SettingsActivity settings() {
		Steps.home(host, null).findViewById(R.id.settings_button).performClick();
		return host.runUntil(SettingsActivity.class);
	}

	void select(SettingsActivity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		host.step();
	}

	void type(SettingsActivity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	String text(SettingsActivity screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	void done(SettingsActivity screen) {
		screen.findViewById(R.id.done_button).performClick();
		host.step();
	}

	static String title() {
		return shadowOf(Steps.dialog(null)).getTitle().toString();
	}

	static String message() {
		return shadowOf(Steps.dialog(null)).getMessage().toString();
	}

	/** The saved settings as the next start reads them. */
	void reload() {
		Singleton.m_indicator_index[0] = -1;
		Singleton.m_display_flags = 0;
		s.loadCache(RuntimeEnvironment.getApplication());
	}

	/**
	 * J50: the chart's indicator button opens the settings; RSI with bad parameters is refused
	 * and the screen stays, with good ones it is saved and the chart's window shows RSI, asked for
	 * once on the way back.
	 */
	@Test
	public void indicatorSettings() throws Exception {
		ChartViewActivity chart = chart();
		chart.findViewById(R.id.cv_indicator_settings).performClick();
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		assertTrue(s.m_change_indicators_button_pressed);
		select(screen, R.id.indicator_combo, 1);
		assertEquals("14", text(screen, R.id.indicator_params_field));
		type(screen, R.id.indicator_params_field, "14,70,30");
		done(screen);
		assertEquals("Invalid indicator parameter!", title());
		assertEquals("Invalid indicator 0 parameter entered!", message());
		assertEquals(2, Singleton.m_indicator_index[0]);
		assertTrue(host.top() == screen);
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		type(screen, R.id.indicator_params_field, "10,25,75");
		statuses.clear();
		stubs.DataServer.shared().requests.clear();
		done(screen);
		assertEquals("Settings saved!", ShadowToast.getTextOfLatestToast());
		host.runUntil(ChartViewActivity.class);
		loaded();
		host.settle();
		// the chart is asked for once on the way back
		assertEquals(1, stubs.DataServer.shared().requests.stream().filter(r -> r.contains("markets/quotes")).count());
		assertEquals(1, Singleton.m_indicator_index[0]);
		assertEquals("10,25,75", Singleton.m_indicator_params[0]);
		ChartView v = chart.findViewById(R.id.chart_img);
		assertEquals(25, v.m_rsi_oversold_line[0]);
		assertEquals(75, v.m_rsi_overbought_line[0]);
		double rsi = QDataContainer.s_indicator_lists[0][99 - ChartView.m_indicator_start_index].indicators[0];
		assertTrue(rsi > 0 && rsi < 100);
		reload();
		assertEquals(1, Singleton.m_indicator_index[0]);
	}

	/**
	 * J51: a moving average of the indicator is refused on a multi-line indicator (MACD) and kept
	 * on RSI, where the chart computes it from the indicator's values.
	 */
	@Test
	public void indicatorMovingAverage() {
		ChartViewActivity chart = chart();
		chart.findViewById(R.id.cv_indicator_settings).performClick();
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		screen.findViewById(R.id.reveal_indicator_overlays).performClick();
		host.step();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.indicator_overlay_layout).getVisibility());
		select(screen, R.id.indicator_overlay_combo1, 1);
		type(screen, R.id.indicator_overlay_params_field1, "5");
		done(screen);
		assertEquals("MACD does not support overlay MA! Only single lined indicators do.", message());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		select(screen, R.id.indicator_combo, 1);
		select(screen, R.id.indicator_overlay_combo1, 1);
		type(screen, R.id.indicator_overlay_params_field1, "1");
		done(screen);
		assertEquals("Invalid Indicator Overlay 1 (IO 1) Parameter Entered!!", message());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		type(screen, R.id.indicator_overlay_params_field1, "5");
		statuses.clear();
		done(screen);
		assertEquals(1, Singleton.m_indicator_MA_index[0]);
		assertEquals("5", Singleton.m_indicator_MA_params[0]);
		host.runUntil(ChartViewActivity.class);
		loaded();
		QIndicatorData[] values = QDataContainer.s_indicator_lists[0];
		int last = 99 - ChartView.m_indicator_start_index;
		double sum = 0;
		for (int i = last - 4; i <= last; i++) sum += values[i].indicators[0];
		// the 5-day simple average of RSI(14) beside it
		assertEquals(sum / 5, values[last].indicators[1], 1e-9);
		assertTrue(values[last].indicators[0] != values[last - 1].indicators[0]);
	}
}
