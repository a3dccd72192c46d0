package com.pelralia.ischarts;
import android.view.View;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * The static fields hold viewport state that every ChartView instance shares.
 */
public class ChartView extends View {

	public static float m_width = 0;
	public static float m_height = 0;
	public BubbleView m_popup;
	public int m_current_index;
	public float m_current_y;
	public int m_last_index;
	public final DecimalFormat DF3;
	public final DecimalFormat DF4;
	public static int m_screen_origin_y = -1;
	public static double m_logical_extends_h = 0;
	public static int[] m_num_indicator_lines = new int[] {1, 1};
	public static int m_bar_width = m_normal_bar_width;
	public static int m_start_index = -1;
	public static int m_indicator_start_index = -1;
	public static int m_end_index = -1;
	public static int m_compression_ratio = 1;
	public ArrayList<QLineData> m_trendlines;
	private Indicator_Engine[] indicator_engine = new Indicator_Engine[] {null, null};

	/**
	 * Refreshes trendline and annotation selection and rebuilds the popup for a touch at (x, y).
	 * With test_hit false, hit tests are skipped and a full popup is built whenever a bar exists.
	 */
	public void update_popup_bubble(float x, float y, boolean test_hit) {
		ChartViewActivity parent_activity = (ChartViewActivity) getContext();
		parent_activity.update_arrows_visibility();
		Singleton singleton = Singleton.getInstance();
		m_current_y = y;
		// Subtracting half the ratio moves the hit point from the group's last bar toward its
		// middle. Ratio 5 subtracts 2; ratio 1 subtracts 0.
		int logical_x = screen_x_to_logical_end_index(x) - (m_compression_ratio / 2);
		float logical_y = screen_to_logical_y(y);

		// Trendline tolerance is in logical units, 1/20 of the visible price extent. Annotations
		// are tested below with 4.0 in screen pixels.
		float envolope = (float)m_logical_extends_h / 20.0f;
		boolean selection_exists = false;
		if (m_trendlines.size() > 0 && Singleton.test_flag(1) && test_hit) {
			Iterator<QLineData> line_iter = m_trendlines.iterator();
			while (line_iter.hasNext()) {
				QLineData line_data = line_iter.next();
				if (line_data != null) {
					// Flag 4 is cleared on every tested line, so after this loop only lines hit by
					// this touch keep it.
					line_data.clear_flag(4);
					if (line_data.hitTest(
								logical_x, logical_y,
								envolope)) {
						line_data.set_flag(4);
						selection_exists = true;
					}
				}
			}
		}
		if (QLinesContainer.m_annotates.size() > 0 && test_hit) {
			Iterator<AnnotateView> line_iter = QLinesContainer.m_annotates.iterator();
			while (line_iter.hasNext()) {
				AnnotateView line_data = line_iter.next();
				// Only annotations with flag 2 are tested, and their flag 1 is reset before the
				// hit test.
				if (line_data != null && line_data.test_flag(2)) {
					line_data.clear_flag(1);
					if (line_data.hitTest(x, y, 4.0f)) {
						line_data.set_flag(1);
						selection_exists = true;
					}
				}
			}
		}
		if (selection_exists) {
			parent_activity.set_delete_button_status(View.VISIBLE);
		}
		else {
			parent_activity.set_delete_button_status(View.GONE);
		}

		// Counts screen slots after compression. Bars 10..29 with ratio 3 give ceil(20 / 3) = 7
		// slots, the last holding 2 bars.
		int drawing_length = (int)Math.ceil((double)(m_end_index - m_start_index + 1) / m_compression_ratio);
		m_current_index = screen_x_to_screen_index(x);
		m_current_index = Math.max(0, m_current_index);
		// When drawing_length is 0 this clamps to -1, after the max above has already run.
		m_current_index = Math.min(drawing_length - 1, m_current_index);
		int logical_end_index = screen_index_to_logical_end_index(m_current_index);
		// Begin is clipped to m_start_index, and index_offset shrinks the bar count requested.
		// With ratio 3 and end = m_start_index + 1, begin is m_start_index - 1, so offset is 1 and
		// 2 bars are compressed.
		int logical_begin_index = logical_end_index - m_compression_ratio + 1;
		int index_offset = 0;
		if (logical_begin_index < ChartView.m_start_index) {
			index_offset = ChartView.m_start_index - logical_begin_index;
			logical_begin_index = ChartView.m_start_index;
		}

		QBarData compressed_bar = null;
		if (singleton.is_intraday_chart()) {
			// Only the begin index is range-checked. Past the list end the bar stays null and the
			// future-date branch runs.
			if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > logical_begin_index) {
				compressed_bar = QDataContainer.get_compressed_bar_intraday(0, logical_begin_index, m_compression_ratio - index_offset, m_last_index);
			}
		}
		else {
			if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > logical_begin_index) {
				compressed_bar = QDataContainer.get_compressed_bar(0, logical_begin_index, m_compression_ratio - index_offset, m_last_index);
			}
		}
		QIndicatorData ichimoku_data = null;
		if (singleton.has_ichimoku() && singleton.ichimoku_enabled() && QDataContainer.s_indicator_lists[0] != null) {
			if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
				// Intraday and weekly indicator lists are indexed from the end: with length 100,
				// screen index 0 maps to entry 99 and index 5 maps to entry 94.
				int true_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
				if (true_index < QDataContainer.s_indicator_lists[0].length) {
					ichimoku_data = QDataContainer.s_indicator_lists[0][true_index];
				}
			}
			else {
				int true_index = logical_end_index - m_indicator_start_index;
				if (true_index < QDataContainer.s_indicator_lists[0].length) {
					ichimoku_data = QDataContainer.s_indicator_lists[0][true_index];
				}
			}
		}

		if (compressed_bar != null) {
			// Screen y grows downward, so the low maps to the larger y.
			float screen_y_max = logical_to_screen_y((float) compressed_bar.m_low);
			float screen_y_min = logical_to_screen_y((float) compressed_bar.m_high);
			float screen_y_mid = (screen_y_max + screen_y_min) / 2.0f;
			// A flat bar (high == low) still gets a band of mid ± 1% of view height, clipped to
			// the view. With m_height 800 this is mid ± 8.
			float min_height = m_height / 100.0f;
			if (screen_y_max - screen_y_min < min_height) {
				screen_y_max = Math.min(m_height, screen_y_mid + min_height);
				screen_y_min = Math.max(0.0f, screen_y_mid - min_height);
			}
			float senkouA_y = 0.0f;
			float senkouB_y = 0.0f;
			if (ichimoku_data != null) {
				senkouA_y = logical_to_screen_y((float) ichimoku_data.overlays[3]);
				senkouB_y = logical_to_screen_y((float) ichimoku_data.overlays[4]);
			}
			float inchimoku_cloud_min = Math.min(senkouA_y, senkouB_y);
			float inchimoku_cloud_max = Math.max(senkouA_y, senkouB_y);

			// && binds tighter than ||, so the cloud test applies only when ichimoku data exists.
			// Otherwise the full popup shows when the touch falls in the bar's vertical band, at
			// or below m_screen_origin_y + 35, or when test_hit is false.
			if (ichimoku_data != null && y >= inchimoku_cloud_min && y <= inchimoku_cloud_max ||
					y >= screen_y_min && y <= screen_y_max ||
					y >= m_screen_origin_y + 35 || (!test_hit)) {
				String date_str;
				if (singleton.is_intraday_chart()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(compressed_bar.get_time_val()));
					int dd = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH is zero-based, hence the +1 below. Hours are not padded, so
					// 9:05 prints as "9:05".
					int mm = cal.get(Calendar.MONTH);
					int minute = cal.get(Calendar.MINUTE);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					String min_str = "" + minute;
					if (min_str.length() == 1) {
						min_str = "0" + min_str;
					}
					date_str = (mm + 1) + "/" + dd + " " + hour + ":" + min_str;
				}
				else {
					if (m_compression_ratio == 1) {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/");
					}
					else {
						// A compressed bar shows the dates of its first and last bars.
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/") + " - " + QDateParser.date_to_string(new Date(compressed_bar.get_time_val2()), "/");
					}
				}
				String label_str = "Time: " + date_str + "\n";
				label_str += "Touched: " + singleton.format_number(screen_to_logical_y(y), 4, false) + "\n";
				if (is_forex_symbol()) {
					label_str += "Open: " + DF4.format(compressed_bar.get_open()) + "\n";
					label_str += "High: " + DF4.format(compressed_bar.get_high()) + "\n";
					label_str += "Low: " + DF4.format(compressed_bar.get_low()) + "\n";
					label_str += "Close: " + DF4.format(compressed_bar.get_close()) + "\n";
				}
				else {
					label_str += "Open: " + format_number2(compressed_bar.get_open(), 4) + "\n";
					label_str += "High: " + format_number2(compressed_bar.get_high(), 4) + "\n";
					label_str += "Low: " + format_number2(compressed_bar.get_low(), 4) + "\n";
					label_str += "Close: " + format_number2(compressed_bar.get_close(), 4) + "\n";

					if (singleton.m_volume_MA_period > 0) {
						double get_volume = compressed_bar.get_volume();
						double vol_MA_val = 0;
						if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
							vol_MA_val = indicator_data.overlays[5];
						}
						else {
							// Volume MA sums overlays[5] over the group, unlike the indicator
							// values below, which are averaged.
							for (int j=logical_begin_index;j<=logical_end_index;j++) {
								// Assumes the indicator list covers every index from
								// logical_begin_index to logical_end_index, offset by
								// m_indicator_start_index.
								QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][j - ChartView.m_indicator_start_index];
								vol_MA_val += indicator_data.overlays[5];
							}
						}
						label_str += "Volume: " + format_number(get_volume, 4) + "; MA (" + singleton.m_volume_MA_period + ")=" + format_number(vol_MA_val, 4) + "\n";
					}
					else {
						label_str += "Volume: " + format_number(compressed_bar.get_volume(), 4) + "\n";
					}
				}

				if (Singleton.m_indicator_index[0] > 0 &&
					Singleton.test_flag(256)) {
					double[] last_indicator_vals = new double[]{0, 0, 0, 0};
					if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
						QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
						for (int k = 0; k < 4; k++) {
							last_indicator_vals[k] = indicator_data.indicators[k];
						}
					}
					else {
						double[] total_vals = new double[] {0,0,0,0};
						for (int j = logical_begin_index; j <= logical_end_index; j++) {
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][j - ChartView.m_indicator_start_index];
							for (int k = 0; k < 4; k++) {
								total_vals[k] += indicator_data.indicators[k];
							}
						}
						for (int k=0;k<4;k++) {
							// Divides by the bar count after clipping, e.g. begin 8 and end 10
							// give 3.
							last_indicator_vals[k] = total_vals[k] / (logical_end_index - logical_begin_index + 1);
						}
					}
					if (m_num_indicator_lines[0] == 1) {
						label_str += Singleton.getInstance().get_indicator_name(0) + " (" + Singleton.m_indicator_params[0] + ") " + format_number(last_indicator_vals[0], 5) + "\n";
					}
					else {
						if (singleton.is_demark_indicator_x(0) && singleton.demark_enabled()) {
							// Packed counters are read only when no averaging happened. With a
							// ratio above 1 the value at index 0 is a mean of several packed
							// doubles, and its bytes would no longer hold the counters.
							if (singleton.is_intraday_chart() || singleton.is_weekly_chart() || m_compression_ratio <= 1) {
								// The first value packs the setup/countdown counters as bytes of a double
								double packed_info = last_indicator_vals[0];
								double secondary_indicator_val = last_indicator_vals[1];
								double stoploss_range = last_indicator_vals[2];
								byte[] bytes = new byte[8];
								// ByteBuffer writes big-endian by default, so bytes[0] is the most
								// significant byte of the double's bit pattern. Java bytes are
								// signed, so a byte above 127 reads as negative and fails the ">
								// 0" tests below.
								ByteBuffer.wrap(bytes).putDouble(packed_info);
								byte buy_setup_count = bytes[0];
								byte sell_setup_count = bytes[1];
								byte buy_countdown_count = bytes[2];
								byte sell_countdown_count = bytes[3];
								byte current_buy_countdown = bytes[4];
								byte current_sell_countdown = bytes[5];
								byte reserved_byte = bytes[6];
								if (buy_setup_count > 0) {
									label_str += "Reversal Buy Count: " + buy_setup_count + "\n";
								}
								if (sell_setup_count > 0) {
									label_str += "Reversal Sell Count: " + sell_setup_count + "\n";
								}
								if (buy_countdown_count > 0 &&
										current_buy_countdown > 0) {
									label_str += "Exhaustion Buy Count: " + buy_countdown_count + "\n";
								}
								if (sell_countdown_count > 0 &&
										current_sell_countdown > 0) {
									label_str += "Exhaustion Sell Count: " + sell_countdown_count + "\n";
								}
								// A setup count above 8 adds a stop: below the low by
								// stoploss_range for buys, or above the high for sells. Buy takes
								// precedence.
								if (buy_setup_count > 8) {
									double stoploss_val = compressed_bar.get_low() - stoploss_range;
									label_str += "Stoploss: " + singleton.format_number(stoploss_val, 6, true) + "\n";
								}
								else if (sell_setup_count > 8) {
									double stoploss_val = compressed_bar.get_high() + stoploss_range;
									label_str += "Stoploss: " + singleton.format_number(stoploss_val, 6, true) + "\n";
								}
							}
						}
						else {
							String val_strs = "";
							for (int k = 0; k < ChartView.m_num_indicator_lines[0]; k++) {
								val_strs += format_number(last_indicator_vals[k], 5) + ",";
							}
							// Strips the trailing comma. This needs m_num_indicator_lines[0] >= 1,
							// since an empty string makes substring(0, -1) throw.
							val_strs = val_strs.substring(0, val_strs.length() - 1);
							label_str += Singleton.getInstance().get_indicator_name(0) + " (" + Singleton.m_indicator_params[0] + ") " + val_strs + "\n";
							if (singleton.is_sentiment_indicator_x(0) ||
								singleton.is_macro_sentiment_indicator_x(0)) {
								double z_score = last_indicator_vals[3];
								label_str += "Z-score: " + DF3.format(z_score) + "\n";
							}
						}
					}
				}

				if (ichimoku_data != null) {
					label_str += "Tenkan-sen: " + singleton.format_number(ichimoku_data.overlays[0], 5, false) + "\n";
					label_str += "Kijun-sen: " + singleton.format_number(ichimoku_data.overlays[1], 5, false) + "\n";
					label_str += "Chikou-sen: " + singleton.format_number(ichimoku_data.overlays[2], 5, false) + "\n";
					label_str += "Senkou-A: " + singleton.format_number(ichimoku_data.overlays[3], 5, false) + "\n";
					label_str += "Senkou-B: " + singleton.format_number(ichimoku_data.overlays[4], 5, false) + "\n";
				}
				else {
					for (int k = 0; k < Singleton.m_overlay_types.length; k++) {
						if (Singleton.m_overlay_types[k] > 0) {
							double last_overlay_val = 0.0;
							double last_bollinger_range_val = 0.0;
							if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
								int true_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
								// A non-zero overlay offset reads the value from offset bars
								// earlier, e.g. true_index 50 with offset 26 reads entry 24. A
								// zero or out-of-range shift falls back to the unshifted entry.
								int offset = indicator_engine[0].m_overlay_offsets[k];
								int offset_index = true_index - offset;
								if (offset_index != true_index &&
										offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
									QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][offset_index];
									last_overlay_val = indicator_data.overlays[k];
									// overlays[3] is read as the band half-width for every overlay
									// k, not only for index 3.
									last_bollinger_range_val = indicator_data.overlays[3];
								}
								else {
									QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][true_index];
									last_overlay_val = indicator_data.overlays[k];
									last_bollinger_range_val = indicator_data.overlays[3];
								}
							} else {
								double total_val = 0.0;
								double total_bollinger_range_val = 0.0;
								for (int j = logical_begin_index; j <= logical_end_index; j++) {
									int true_index = j - ChartView.m_indicator_start_index;
									int offset = indicator_engine[0].m_overlay_offsets[k];
									int offset_index = true_index - offset;
									if (offset_index != true_index &&
											offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
										QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][offset_index];
										total_val += indicator_data.overlays[k];
										total_bollinger_range_val += indicator_data.overlays[3];
									}
									else {
										QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][true_index];
										total_val += indicator_data.overlays[k];
										total_bollinger_range_val += indicator_data.overlays[3];
									}
								}
								last_overlay_val = total_val / (logical_end_index - logical_begin_index + 1);
								last_bollinger_range_val = total_bollinger_range_val / (logical_end_index - logical_begin_index + 1);
							}
							if (singleton.is_bollinger_band(Singleton.m_overlay_types[k])) {
								double lower_band = last_overlay_val - last_bollinger_range_val;
								double upper_band = last_overlay_val + last_bollinger_range_val;
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + format_number(lower_band, 5) + "-" + format_number(upper_band, 5) + "\n";
							}
							else if (singleton.is_keltner_band(Singleton.m_overlay_types[k])) {
								double lower_band = last_overlay_val - last_bollinger_range_val;
								double upper_band = last_overlay_val + last_bollinger_range_val;
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + singleton.format_number(lower_band, 5, false) + "-" + singleton.format_number(upper_band, 5, false) + "\n";
							}
							else if (singleton.is_donchian_channel(Singleton.m_overlay_types[k])) {
								// For Donchian, overlays[3] holds the lower edge and overlays[k]
								// the upper, not a centre and a range.
								double lower_band = last_bollinger_range_val;
								double upper_band = last_overlay_val;
								label_str += singleton.overlay_strs[Singleton.m_overlay_types[k]] + ": " + singleton.format_number(lower_band, 5, false) + "-" + singleton.format_number(upper_band, 5, false) + "\n";
							}
							else {
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + format_number(last_overlay_val, 5) + "\n";
							}
						}
					}
				}

				// String.split drops trailing empty strings, so the final "\n" adds no blank line.
				m_popup.m_labels = label_str.split("\\n");
				m_popup.calculate_size();

				// The +1 treats the edges from calculate_size as inclusive.
				int popup_width = (int)(m_popup.m_right - m_popup.m_left + 1);
				int popup_height = (int)(m_popup.m_bottom - m_popup.m_top + 1);
				int horizontal_distance = 50;
				// The popup opens on the half away from the touch, 50 px off, and 9 px above it,
				// kept at least 2 px below the top edge.
				if (x > m_width / 2.0f) {
					m_popup.m_left = x - popup_width - horizontal_distance;
				}
				else {
					m_popup.m_left = horizontal_distance + x;
				}
				m_popup.m_top = y - popup_height - 9.0f;
				if (m_popup.m_top < 2.0f) {
					m_popup.m_top = 2.0f;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				// Aims at the bar centre: the slot's right edge minus half the bar width.
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
			}
			else if (Singleton.test_flag(16777216)) {
				String date_str;
				if (singleton.is_intraday_chart()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(compressed_bar.get_time_val()));
					int dd = cal.get(Calendar.DAY_OF_MONTH);
					int mm = cal.get(Calendar.MONTH);
					int minute = cal.get(Calendar.MINUTE);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					String min_str = "" + minute;
					if (min_str.length() == 1) {
						min_str = "0" + min_str;
					}
					date_str = (mm + 1) + "/" + dd + " " + hour + ":" + min_str;
				}
				else {
					if (m_compression_ratio == 1) {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/");
					}
					else {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/") + " - " + QDateParser.date_to_string(new Date(compressed_bar.get_time_val2()), "/");
					}
				}
				String label_str = date_str + "\n";
				label_str += singleton.format_number(screen_to_logical_y(y), 4, false);

				m_popup.m_labels = label_str.split("\\n");
				m_popup.calculate_size();

				int popup_width = (int) (m_popup.m_right - m_popup.m_left + 1);
				int popup_height = (int) (m_popup.m_bottom - m_popup.m_top + 1);
				int horizontal_distance = 50;
				if (x > m_width / 2.0f) {
					m_popup.m_left = x - popup_width - horizontal_distance;
				} else {
					m_popup.m_left = horizontal_distance + x;
				}
				m_popup.m_top = y - popup_height - 9.0f;
				if (m_popup.m_top < 2.0f) {
					m_popup.m_top = 2.0f;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
			}
			else {
				m_current_index = -1;
			}
		}
		else {
			// No bar at this position: the touch is past the last data point
			int offset = logical_end_index - m_last_index;
			String label_str = "Future date +" + offset + "\n";
			label_str += singleton.format_number(screen_to_logical_y(y), 4, false) + "\n";
			float senkouA_y = 0.0f;
			float senkouB_y = 0.0f;
			if (ichimoku_data != null) {
				senkouA_y = logical_to_screen_y((float) ichimoku_data.overlays[3]);
				senkouB_y = logical_to_screen_y((float) ichimoku_data.overlays[4]);
			}
			float inchimoku_cloud_min = Math.min(senkouA_y, senkouB_y);
			float inchimoku_cloud_max = Math.max(senkouA_y, senkouB_y);
			if (ichimoku_data != null && (y >= inchimoku_cloud_min && y <= inchimoku_cloud_max)) {
				label_str += "Tenkan-sen: " + singleton.format_number(ichimoku_data.overlays[0], 5, false) + "\n";
				label_str += "Kijun-sen: " + singleton.format_number(ichimoku_data.overlays[1], 5, false) + "\n";
				label_str += "Chikou-sen: " + singleton.format_number(ichimoku_data.overlays[2], 5, false) + "\n";
				label_str += "Senkou-A: " + singleton.format_number(ichimoku_data.overlays[3], 5, false) + "\n";
				label_str += "Senkou-B: " + singleton.format_number(ichimoku_data.overlays[4], 5, false) + "\n";
			}
			m_popup.m_labels = label_str.split("\\n");
			m_popup.calculate_size();

			int popup_width = (int)(m_popup.m_right - m_popup.m_left + 1);
			int popup_height = (int)(m_popup.m_bottom - m_popup.m_top + 1);
			int horizontal_distance = 50;
			if (x > m_width / 2.0f) {
				m_popup.m_left = x - popup_width - horizontal_distance;
			}
			else {
				m_popup.m_left = horizontal_distance + x;
			}
			m_popup.m_top = y - popup_height - 9.0f;
			if (m_popup.m_top < 2.0f) {
				m_popup.m_top = 2.0f;
			}
			m_popup.m_right = m_popup.m_left + popup_width;
			m_popup.m_bottom = m_popup.m_top + popup_height;
			m_popup.m_touch_y = y;
			m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
		}
		// Redraws so the popup and selection flags take effect.
		invalidate();
	}

}
