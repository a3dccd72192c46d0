package com.pelralia.ischarts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen from the program's start: what Done saves and the chart then
 * shows, what each check refuses, and what the next start reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final Host host = new Host(null);
	final Singleton s = Singleton.getInstance();
	/** The statuses that the chart screen was sent. */
	final List<String> statuses = Steps.statuses("Take_Message2");

	/** From the start to the daily chart of AAPL. */
	ChartViewActivity chart() {
		return Steps.chart(host, Steps.home(host, null), statuses, "aapl");
	}

	void loaded() {
		Steps.loaded(host, statuses);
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
	 * The chart's indicator button opens the settings; RSI with bad parameters is refused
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
	 * A moving average of the indicator is refused on a multi-line indicator (MACD) and kept
	 * on RSI, where the chart computes it from the indicator's values; the next start reads it back.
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
		Singleton.m_indicator_MA_index[0] = 0;
		reload();
		assertEquals(1, Singleton.m_indicator_MA_index[0]);
		assertEquals("5", Singleton.m_indicator_MA_params[0]);
		// the user sets the overlay back to the empty choice: the moving average is removed
		chart.findViewById(R.id.cv_indicator_settings).performClick();
		screen = host.runUntil(SettingsActivity.class);
		screen.findViewById(R.id.reveal_indicator_overlays).performClick();
		host.step();
		select(screen, R.id.indicator_overlay_combo1, 0);
		done(screen);
		assertEquals(0, Singleton.m_indicator_MA_index[0]);
	}

	static double ema(int period, int last) {
		double k = 2.0 / (period + 1), e = QDataContainer.s_price_list[0].get_close();
		for (int i = 1; i <= last; i++) e += (QDataContainer.s_price_list[i].get_close() - e) * k;
		return e;
	}

	/**
	 * A second band overlay is refused and the choice reverts; an EMA beside the Bollinger
	 * bands is saved and charted; Ichimoku sets the future extension to its Kijun period and takes
	 * no other overlay; after the free uses a trial user is asked to subscribe for it.
	 */
	@Test
	public void priceOverlays() {
		ChartViewActivity chart = chart();
		command_settings(chart);
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		assertEquals(3, ((Spinner) screen.findViewById(R.id.overlay1_combo)).getSelectedItemPosition());
		select(screen, R.id.overlay2_combo, 4);
		assertEquals("Invalid Selection!", title());
		assertEquals("You can only have 1 Bollinger band, Keltner band, Parabolic SAR, Donchian, or Ichimoku!", message());
		assertEquals(0, ((Spinner) screen.findViewById(R.id.overlay2_combo)).getSelectedItemPosition());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		select(screen, R.id.overlay2_combo, 2);
		assertEquals("100", text(screen, R.id.overlay2_params_field));
		type(screen, R.id.overlay2_params_field, "x");
		done(screen);
		assertEquals("Invalid overlay parameter!", title());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		type(screen, R.id.overlay2_params_field, "10");
		statuses.clear();
		done(screen);
		host.runUntil(ChartViewActivity.class);
		loaded();
		assertEquals(2, Singleton.m_overlay_types[1]);
		QIndicatorData last = QDataContainer.s_indicator_lists[0][99 - ChartView.m_indicator_start_index];
		assertEquals(ema(10, 99), last.overlays[1], 1e-6);
		double sum = 0, squares = 0;
		for (int i = 80; i <= 99; i++) sum += QDataContainer.s_price_list[i].get_close();
		for (int i = 80; i <= 99; i++) squares += Math.pow(QDataContainer.s_price_list[i].get_close() - sum / 20, 2);
		assertEquals(sum / 20, last.overlays[0], 1e-6);
		assertEquals(2 * Math.sqrt(squares / 20), last.overlays[3], 1e-6);

		command_settings(chart);
		screen = host.runUntil(SettingsActivity.class);
		select(screen, R.id.overlay1_combo, 8);
		assertEquals("When Ichimoku is in use, future time extension will be set to Kijun period: 26", message());
		assertEquals("26", text(screen, R.id.x_offset_field));
		done(screen);
		assertEquals("Invalid overlay selections!", title());
		assertEquals(2, Singleton.m_overlay_types[1]);
		select(screen, R.id.overlay2_combo, 0);
		s.m_usage_count = 30;
		done(screen);
		assertEquals("Ichimoku Requires Subscription!", title());
		s.m_activated_flags = 8;
		statuses.clear();
		done(screen);
		host.runUntil(ChartViewActivity.class);
		loaded();
		assertEquals(8, Singleton.m_overlay_types[0]);
		assertEquals(0, Singleton.m_overlay_types[1]);
		assertEquals(26, s.m_x_offset);
		assertEquals(99 + 26, ChartView.m_end_index);
	}

	/** Bollinger bands with a period that is not a whole number ("20.5,2") are saved and the chart reloads with its indicators. */
	@Test
	public void bollingerFractionalPeriod() {
		ChartViewActivity chart = chart();
		command_settings(chart);
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		type(screen, R.id.overlay1_params_field, "20.5,2");
		statuses.clear();
		done(screen);
		host.runUntil(ChartViewActivity.class);
		loaded();
		assertEquals("20.5,2", Singleton.m_overlay_params[0]);
		// the chart loads and computes its MACD: the histogram is the line less the signal
		QIndicatorData last = QDataContainer.s_indicator_lists[0][99 - ChartView.m_indicator_start_index];
		assertEquals(last.indicators[0] - last.indicators[1], last.indicators[2], 1e-9);
	}

	void command_settings(ChartViewActivity chart) {
		for (int i = 0; i < chart.button_list.size(); i++)
			if (chart.button_list.get(i).m_command_id == chart.COMMAND_SETTINGS) chart.process_command(i);
		host.step();
	}

	/**
	 * Theme, Heikin-Ashi candles, candle colours, grids and font sizes are saved (a size that
	 * is not a number keeps the old one) and read back; the chart then draws Heikin-Ashi bars.
	 */
	@Test
	public void chartAppearance() {
		ChartViewActivity chart = chart();
		QBarData raw49 = QDataContainer.s_price_list[49], raw50 = QDataContainer.s_price_list[50];
		int price_font = s.m_price_label_font_size;
		command_settings(chart);
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		select(screen, R.id.color_theme_combo, 1);
		select(screen, R.id.chart_type_combo, 3);
		((RadioButton) screen.findViewById(R.id.candlestick_colors_oxymoron)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.horizontal_grid_checkbox)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.vertical_grid_checkbox)).setChecked(false);
		type(screen, R.id.price_label_font_size_field, "big");
		type(screen, R.id.annotate_text_size_field, "21");
		statuses.clear();
		done(screen);
		host.runUntil(ChartViewActivity.class);
		loaded();
		reload();
		assertEquals(1, Singleton.m_color_theme);
		assertTrue(Singleton.test_flag(4194304));
		assertTrue(Singleton.test_flag(4));
		assertEquals(0, Singleton.m_display_flags & 48);
		assertEquals(price_font, s.m_price_label_font_size);
		assertEquals(21, s.m_annotate_font_size);
		assertEquals("Show Grids", name(chart, chart.COMMAND_TOGGLE_GRIDLINES));
		QBarData ha50 = QDataContainer.s_price_list[50], ha49 = QDataContainer.s_price_list[49];
		assertEquals((raw50.get_open() + raw50.get_high() + raw50.get_low() + raw50.get_close()) / 4, ha50.get_close(), 1e-4);
		assertEquals((ha49.get_open() + ha49.get_close()) / 2, ha50.get_open(), 1e-4);
		assertEquals(Math.max(raw50.get_high(), Math.max(ha50.get_open(), ha50.get_close())), ha50.get_high(), 1e-4);
		assertTrue(Math.abs(raw49.get_close() - ha49.get_close()) > 1e-3);
		// made once from the market's bars on every load
		chart.findViewById(R.id.cv_refresh_button).performClick();
		loaded();
		assertEquals(ha50.get_close(), QDataContainer.s_price_list[50].get_close(), 1e-4);
	}

	static String name(ChartViewActivity chart, int id) {
		for (ChartViewActivity.ButtonInfo b : chart.button_list)
			if (b.m_command_id == id) return b.m_command_name;
		return null;
	}

	/**
	 * A future extension past 60 is reported and saved as 0, so the chart ends at the last
	 * bar; intraday durations and the behaviour boxes are saved.
	 */
	@Test
	public void chartDataOptions() {
		ChartViewActivity chart = chart();
		assertEquals(104, ChartView.m_end_index);
		command_settings(chart);
		SettingsActivity screen = host.runUntil(SettingsActivity.class);
		type(screen, R.id.x_offset_field, "75");
		type(screen, R.id.intraday_5min_duration_field, "3");
		type(screen, R.id.volume_params_field, "20");
		((CheckBox) screen.findViewById(R.id.skip_saving_trendlines_checkbox)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.allow_portrait_chart_checkbox)).setChecked(true);
		statuses.clear();
		done(screen);
		assertEquals("Invalid Future Extension", title());
		assertEquals("Future Extension must be between 0 and 60!", message());
		assertEquals("0", text(screen, R.id.x_offset_field));
		host.runUntil(ChartViewActivity.class);
		loaded();
		assertEquals(99, ChartView.m_end_index);
		reload();
		assertEquals(0, s.m_x_offset);
		assertEquals(3, s.m_5_min_duration);
		assertEquals(20, s.m_volume_MA_period);
		assertTrue(Singleton.test_flag(32768));
		assertTrue(Singleton.test_flag(67108864));
	}

	/**
	 * An auto-refresh interval that is not a number is refused (Fix keeps the screen,
	 * Discard leaves without saving); a good one is saved with the sound and extra-info choices.
	 */
	@Test
	public void portfolioPreferences() {
		SettingsActivity screen = settings();
		type(screen, R.id.portfolio_refresh_interval_field, "soon");
		done(screen);
		assertEquals("Invalid auto-refresh interval!", title());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		assertTrue(host.top() == screen);
		type(screen, R.id.portfolio_refresh_interval_field, "45");
		((CheckBox) screen.findViewById(R.id.sound_effect_checkbox)).setChecked(!Singleton.test_flag(134217728));
		boolean sound = !Singleton.test_flag(134217728);
		((RadioButton) screen.findViewById(R.id.extra_info_manual)).performClick();
		host.step();
		assertTrue(screen.findViewById(R.id.extra_mode_combo).isEnabled());
		select(screen, R.id.extra_mode_combo, 2);
		done(screen);
		assertEquals("Settings saved!", ShadowToast.getTextOfLatestToast());
		host.runUntil(LookupActivity.class);
		reload();
		assertEquals(45, s.m_portfolio_timer_interval);
		assertEquals(sound, Singleton.test_flag(134217728));
		assertFalse(Singleton.test_flag(1024));
		assertEquals(2, s.m_extra_mode);

		host.top().findViewById(R.id.settings_button).performClick();
		screen = host.runUntil(SettingsActivity.class);
		type(screen, R.id.portfolio_refresh_interval_field, "later");
		done(screen);
		Steps.press(host, Steps.dialog("Invalid auto-refresh interval!"), AlertDialog.BUTTON_NEGATIVE);
		host.runUntil(LookupActivity.class);
		reload();
		assertEquals(45, s.m_portfolio_timer_interval);
	}

	/**
	 * IEX data is turned on where the licence allows it, and back off with the update
	 * button; an update of the data source runs once a day at most; without the licence IEX
	 * leads to the package's page.
	 */
	@Test
	public void marketDataSource() {
		SettingsActivity screen = settings();
		screen.findViewById(R.id.IEX_data_button).performClick();
		assertEquals("IEX data enabled", text(screen, R.id.IEX_data_button));
		assertEquals(2, Singleton.m_market_data_source);
		screen.findViewById(R.id.update_market_data_button).performClick();
		assertEquals(0, Singleton.m_market_data_source);
		assertEquals("Enable IEX data", text(screen, R.id.IEX_data_button));
		screen.findViewById(R.id.update_market_data_button).performClick();
		host.step();
		assertEquals("Update too often!", title());
		long last = s.m_update_market_data_timestamp = System.currentTimeMillis() - 25 * 3600000L;
		Singleton.m_selected_sandbox_token_index = -1;
		screen.findViewById(R.id.update_market_data_button).performClick();
		host.runUntil(() -> Singleton.m_selected_sandbox_token_index >= 0);
		assertTrue(s.m_update_market_data_timestamp > last);

		Singleton.m_server_flags = 0;
		screen.findViewById(R.id.IEX_data_button).performClick();
		assertEquals("Requires Master Trader Package", title());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://www.payments.example/Stripe/start_payment.php?s=master", Steps.left(host).getDataString());
		assertEquals(0, Singleton.m_market_data_source);
	}

	/** Factory reset asks first; then the settings and licence are the defaults, other files are gone and the samples are back. */
	@Test
	public void factoryReset() {
		SettingsActivity screen = settings();
		s.m_activated_flags = 62;
		Singleton.m_indicator_index[0] = 1;
		Singleton.m_color_theme = 0;
		Steps.write("aapl.ovl", "today_bar||99||2024-6-14\n");
		Steps.write("mine.ptf", "AAPL||0||0||0||0||0\n");
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.factory_reset_menuitem));
		assertEquals("Factory reset", title());
		Steps.press(host, Steps.dialog(null), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(62, s.m_activated_flags);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.factory_reset_menuitem));
		Steps.press(host, Steps.dialog("Factory reset"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, s.m_activated_flags);
		assertEquals(2, Singleton.m_indicator_index[0]);
		assertEquals(1, Singleton.m_color_theme);
		assertEquals(Singleton.m_default_display_flags, Singleton.m_display_flags);
		assertFalse(Steps.file("aapl.ovl").exists());
		assertTrue(Steps.file("mine.ptf").exists());
		String[] samples = Steps.file("").list((d, n) -> n.contains("Sample") && n.endsWith(".ptf"));
		assertTrue(samples.length > 0);
		assertEquals(2, ((Spinner) screen.findViewById(R.id.indicator_combo)).getSelectedItemPosition());
	}
}
