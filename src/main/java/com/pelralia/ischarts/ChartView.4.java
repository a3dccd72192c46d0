package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import java.util.Date;

/**
 * All layout state is static and shared by every instance, so init_axis or init_ranges on one view
 * changes the values that every view reads.
 */
public class ChartView extends View {

	public static Context m_context = null;
	public static float m_height = 0f;

	public static int axis_right_margin = 50;

	public static int m_screen_extends_width = 1000;

	// if indicators are active, the main chart gets less than the full
	// height (m_height-35-15-20)
	public static int m_screen_extends_height = -400;
	public static int m_screen_origin_x = 5; // positive
	public static int m_screen_origin_y = -1;

	// indicator subcharts if enabled
	public static int m_indicator_screen_extends_height[] = { -400, -400 };
	public static int m_indicator_screen_origin_y[] = { -1, -1 };

	public static int[] m_num_indicator_lines = { 1, 1 };

	public static Paint m_label_paint = new Paint();
	public static int m_min_bar_width = 5;
	public static int m_normal_bar_width = 12;
	public static int m_max_bar_width = 30;
	public static int m_bar_spacing = 1;
	public static int m_max_bar_spacing = 8;
	public static int m_bar_width = m_normal_bar_width;
	public static int m_start_index = -1;
	public static int m_indicator_start_index = -1;
	public static int m_end_index = -1;
	public static int m_compression_ratio = 1;

	private Indicator_Engine[] indicator_engine = { null, null };

	public float[] m_demark_bar_height = { 0f, 0f };
	public float[] m_demark_setup_top = { 0f, 0f };
	public float[] m_demark_setup_bottom = { 0f, 0f };
	public float[] m_demark_countdown_top = { 0f, 0f };
	public float[] m_demark_countdown_bottom = { 0f, 0f };

	private double indicator_height_ratio;

	public void init_axis(int width, int height) {

		Singleton s = Singleton.getInstance();

		// get width of biggest Y-Axis label for margin setup
		Rect bounding_rect = new Rect();
		// The right margin is never below 50 px and is otherwise the measured label width plus 20.
		m_label_paint.getTextBounds("190.20", 0, 4, bounding_rect);
		axis_right_margin = Math.max(50, bounding_rect.width() + 20);
		m_screen_extends_width = width - 5 - axis_right_margin; // leave
																// right margin
																// for axis

		m_screen_origin_x = 5;
		if (Singleton.test_flag(256)
				&& (Singleton.m_indicator_index[0] > 0 || Singleton.m_indicator_index[1] > 0)) {

			if (Singleton.m_indicator_index[0] > 0) {
				m_indicator_screen_origin_y[0] = height - 15;
				if (s.is_demark_indicator_x(0)) {
					if (Singleton.m_indicator_index[1] > 0)
						indicator_height_ratio = 0.10; // height ratio
					else
						indicator_height_ratio = 0.15; // height ratio

					int min_indicator_height = -23;
					// Math.min of two negatives keeps the subchart at least 23 px tall. Example:
					// height 800 with ratio 0.15 gives -(730 * 0.15) = -109.
					m_indicator_screen_extends_height[0] = Math.min(
							min_indicator_height, -(int) ((height
									- 35 - 15 - 20) * indicator_height_ratio));

					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[0] - 35
							+ m_indicator_screen_extends_height[0];
					// The main chart is rebuilt to sit 35 px above the subchart's top edge and to
					// reach up to y = 20.
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);

					// Integer division: two equal rows with an 8 px top gap and a 3 px gap between
					// them. Example: extent -40 gives (40 - 11) / 2 = 14 px per row.
					m_demark_bar_height[0] = (-m_indicator_screen_extends_height[0] - 8 - 3) / 2;
					m_demark_setup_top[0] = m_indicator_screen_origin_y[0]
							+ m_indicator_screen_extends_height[0] + 8;
					m_demark_setup_bottom[0] = m_demark_setup_top[0]
							+ m_demark_bar_height[0];
					m_demark_countdown_top[0] = m_demark_setup_bottom[0] + 3;
					m_demark_countdown_bottom[0] = m_demark_countdown_top[0]
							+ m_demark_bar_height[0];
				} else {
					if (Singleton.m_indicator_index[1] > 0)
						indicator_height_ratio = 0.15; // height ratio
					else
						indicator_height_ratio = 0.25; // height ratio
					// Example: height 800, ratio 0.25: the subchart gets -(730 * 0.25) = -182 and
					// the main chart -(730 * 0.75) = -547, with its origin at 800 - 35 - 182 =
					// 583.
					m_indicator_screen_extends_height[0] = -(int) ((height
							- 35 - 15 - 20) * indicator_height_ratio);
					m_screen_extends_height = -(int) ((height - 35 - 15 - 20) * (1.0 - indicator_height_ratio));

					// calculate new origin for the main chart
					m_screen_origin_y = height - 35
							+ m_indicator_screen_extends_height[0];
				}
			}

			// This must run after the first subchart block, because its origin is derived from
			// subchart 0's origin and extent, and it overwrites the main chart's origin and extent
			// again.
			if (Singleton.m_indicator_index[1] > 0) {
				// second subchart sits above the first one
				m_indicator_screen_origin_y[1] = m_indicator_screen_origin_y[0]
						- 5 + m_indicator_screen_extends_height[0];
				if (s.is_demark_indicator_x(1)) {
					indicator_height_ratio = 0.10; // height ratio

					int min_indicator_height = -23;
					m_indicator_screen_extends_height[1] = Math.min(
							min_indicator_height, -(int) ((m_height
									- 35 - 15 - 20) * indicator_height_ratio));
					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[1] - 35
							+ m_indicator_screen_extends_height[1];
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);

					m_demark_bar_height[1] = (-m_indicator_screen_extends_height[1] - 8 - 3) / 2;
					m_demark_setup_top[1] = m_indicator_screen_origin_y[1]
							+ m_indicator_screen_extends_height[1] + 8;
					m_demark_setup_bottom[1] = m_demark_setup_top[1]
							+ m_demark_bar_height[1];
					m_demark_countdown_top[1] = m_demark_setup_bottom[1] + 3;
					m_demark_countdown_bottom[1] = m_demark_countdown_top[1]
							+ m_demark_bar_height[1];
				} else {
					indicator_height_ratio = 0.15; // height ratio
					m_indicator_screen_extends_height[1] = -(int) ((m_height
							- 35 - 15 - 20) * indicator_height_ratio);
					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[1] - 35
							+ m_indicator_screen_extends_height[1];
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);
				}
			}
		} else {
			// no indicator subcharts, the main chart takes the full height
			m_screen_extends_height = -(int) (height - 35 - 15 - 20);
			m_screen_origin_y = height - 35;
			// With no subcharts, both subchart origins coincide with the main chart origin.
			m_indicator_screen_origin_y[0] = m_indicator_screen_origin_y[1] = m_screen_origin_y;
		}

	}

	public int get_indicator_start_offset(final int id) {

		// At least 200 entries of look-back are always kept. Example: an RSI period of 14 gives
		// 70, so 200 stays; a period of 50 gives 250.
		int ret_val = 200; // minimum value

		Singleton s = Singleton.getInstance();

		if (s.is_RSI_indicator_x(id)) {
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			// Malformed parameters are ignored and the current offset is kept.
			try {
				int rsi_period = Integer.parseInt(param_array[0]);
				ret_val = Math.max(ret_val, 5 * rsi_period);
			} catch (Exception ex) {
			}
		} else if (s.is_Aroon_indicator_x(id) || s.is_CCI_indicator_x(id)) {
			try {
				int aroon_period = Integer
						.parseInt(Singleton.m_indicator_params[id]);
				ret_val = Math.max(ret_val, aroon_period + 2);
			} catch (Exception ex) {
			}
		} else if (s.is_ADX_indicator_x(id) || s.is_ATR_indicator_x(id)
				|| s.is_MFI_indicator_x(id) || s.is_ROC_indicator_x(id)
				|| s.is_WilliamR_indicator_x(id)) {
			try {
				int aroon_period = Integer
						.parseInt(Singleton.m_indicator_params[id]);
				ret_val = Math.max(ret_val, 2 * aroon_period);
			} catch (Exception ex) {
			}
		} else if (s.is_Bollinger_Bandwidth_indicator_x(id)) {
			// Bollinger Bandwidth
			m_num_indicator_lines[id] = 1;
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			if (param_array.length == 2) {
				try {
					indicator_engine[id].m_overlay_periods[6] = Integer
							.parseInt(param_array[0]);
					indicator_engine[id].m_indicator_period = Integer
							.parseInt(param_array[1]);
				} catch (Exception ex) {
				}
			}
		} else if (s.is_PPO_indicator_x(id)
				|| s.is_MACD_Histogram_indicator_x(id)
				|| s.is_MACD_indicator_x(id)
				|| s.is_full_stochastic_indicator_x(id)
				|| s.is_Ultimate_indicator_x(id)) {
			// PPO, MACD_Histogram, MACD, full_stochastic, Ultimate
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			// A wrong parameter count overwrites the shared parameter string with the defaults
			// before parsing.
			if (param_array.length != 3) {
				Singleton.m_indicator_params[id] = s
						.get_default_indicator_params(Singleton.m_indicator_index[id]);
				param_array = Singleton.m_indicator_params[id].split(",");
			}
			try {
				final int param0 = Integer.parseInt(param_array[0]);
				final int param1 = Integer.parseInt(param_array[1]);
				final int param2 = Integer.parseInt(param_array[2]);
				int max_param = Math.max(param0, param1);
				max_param = Math.max(max_param, param2);
				ret_val = Math.max(ret_val, max_param + 5);
			} catch (Exception ex) {
			}
		} else if (s.is_Chaikin_indicator_x(id)
				|| s.is_fast_stochastic_indicator_x(id)
				|| s.is_slow_stochastic_indicator_x(id)) {
			String[] param_array = Singleton.m_indicator_params[id].split(",");

			if (param_array.length != 2) {
				Singleton.m_indicator_params[id] = s
						.get_default_indicator_params(Singleton.m_indicator_index[id]);
				param_array = Singleton.m_indicator_params[id].split(",");
			}
			try {
				final int param0 = Integer.parseInt(param_array[0]);
				final int param1 = Integer.parseInt(param_array[1]);
				int max_param = Math.max(param0, param1);
				ret_val = Math.max(ret_val, max_param + 20);
			} catch (Exception ex) {
			}

		}

		for (int i = 0; i < Singleton.m_overlay_types.length; i++) {
			final int overlay_type = Singleton.m_overlay_types[i];
			switch (overlay_type) {
			case 1: {
				// only the first parameter (the period) is used
				String[] param_array = Singleton.m_overlay_params[i].split(",");
				int period = 0;
				try {
					period = Integer.parseInt(param_array[0]);
				} catch (Exception ex) {
				}
				// Weekly charts compress 5 entries per bar, so a period counted in bars is scaled
				// to entries.
				if (s.is_weekly_chart()) {
					period = 5 * period;
				}

				ret_val = Math.max(ret_val, period + 2);
				break;
			}
			case 2:
			case 6: {
				// only the first parameter (the period) is used
				String[] param_array = Singleton.m_overlay_params[i].split(",");
				int period = 0;
				try {
					period = Integer.parseInt(param_array[0]);
				} catch (Exception ex) {
				}
				if (s.is_weekly_chart()) {
					period = 5 * period;
				} else {
					period = 2 * period;
				}

				ret_val = Math.max(ret_val, period + 2);
				break;
			}
			case 3:
				// bollinger parameters p1, p2
				String[] param_array2 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array2.length != 2) {
					alert("Error! Invalid Bollinger band parameters: "
							+ Singleton.m_overlay_params[i]);
					// An invalid parameter count skips this overlay after an alert, leaving the
					// offset unchanged.
					continue;
				}
				final int bp = Integer.parseInt(param_array2[0]);
				ret_val = Math.max(ret_val, bp + 2);
				break;
			case 4:
			case 7:
			case 8:
				// three parameters, the largest one sets the look-back
				String[] param_array3 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array3.length == 3) {
					try {
						final int param0 = Integer.parseInt(param_array3[0]);
						final int param1 = Integer.parseInt(param_array3[1]);
						final int param2 = Integer.parseInt(param_array3[2]);
						int max_param = Math.max(param0, param1);
						max_param = Math.max(max_param, param2);

						if (s.is_weekly_chart()) {
							max_param = 5 * max_param;
						}
						ret_val = Math.max(ret_val, 2*max_param);

					} catch (Exception ex) {
					}
				}
				break;
			case 9:
				// Donchian parameters p1, p2
				String[] param_array4 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array4.length != 2) {
					alert("Error! Invalid Donchian band parameters: "
							+ Singleton.m_overlay_params[i] + ", index: " + i);
					continue;
				}
				try {
					ret_val = Math.max(ret_val, 2 * Integer.parseInt(param_array4[0]));
				} catch (Exception ex) {
				}
				break;
			}
		}

		return ret_val;
	}

	public boolean recalculate_ranges() {

		// For intraday and weekly charts the compression ratio is already
		// set; only bar width and spacing are searched.
		//
		// For other charts the compression ratio is determined
		// dynamically until the bars fit the screen.

		Singleton s = Singleton.getInstance();

		// The daily-range branch of init_ranges runs the same search, so changes here have to be
		// mirrored there.
		if (!s.is_intraday_chart() && !s.is_weekly_chart()) {

			// Never negative; taking the max means the smaller of the two look-backs sets the
			// start.
			m_indicator_start_index = Math.max(
					Math.max(0, m_start_index - get_indicator_start_offset(0)),
					m_start_index - get_indicator_start_offset(1));

			int duration = m_end_index - m_start_index + 1;

			// step through in the order:
			// compression (1,2,3,...),
			// bar-width: 5-30
			// bar-spacing: 1-8

			boolean done = false;
			m_bar_spacing = 1;
			m_compression_ratio = 1;

			while (!done) {
				// Only an empty range (end = start - 1) gives 0 here; it is treated as a single
				// entry.
				if (duration == 0) {
					// prevent error dividing by 0
					duration = 1;
				}

				// Bar width is the drawable width minus 3, divided by the number of drawn bars
				// (entries / compression), minus the gap. Example: width 1000, 400 entries, ratio
				// 1 gives 997/400 = 2, minus 1 = 1, too narrow; ratio 2 with gap 0 gives 4; ratio
				// 3 gives 7, which fits.
				m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
						- m_bar_spacing;

				// Each extra compression step drops the gap to 0, so a compressed chart ends with
				// no gap unless its bars then come out wider than the maximum.
				if (m_bar_width < m_min_bar_width) {
					// compression ratio is not working, try again
					m_compression_ratio++;
					m_bar_spacing = 0;
				}

				else if (m_bar_width > m_max_bar_width) {
					// bars too wide, widen the spacing instead
					m_bar_width = m_max_bar_width;
					m_bar_spacing++;
				}

				else if (m_bar_spacing > m_max_bar_spacing) {
					m_bar_spacing = m_max_bar_spacing;
					done = true;
				} else
					done = true;
			}

			return true;
		} else {

			m_indicator_start_index = Math.max(
					Math.max(0, m_start_index - get_indicator_start_offset(0)),
					m_start_index - get_indicator_start_offset(1));

			int duration = m_end_index - m_start_index + 1;

			// step through in the order:
			// bar-width: 5-30
			// bar-spacing: 1-8

			boolean done = false;
			m_bar_spacing = 1;

			while (!done) {
				if (duration == 0) {
					// prevent error dividing by 0
					duration = 1;
				}

				m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
						- m_bar_spacing;

				// Compression is fixed here, so only the gap can shrink: the first narrow result
				// retries with gap 0, and a second one returns false.
				if (m_bar_width < m_min_bar_width) {
					if (m_bar_spacing == 0) {
						// no more options! Reached minimum scalable attrs,
						return false;
					}

					m_bar_spacing = 0;
				} else if (m_bar_width > m_max_bar_width) {

					// bars too wide, widen the spacing instead
					m_bar_width = m_max_bar_width;
					m_bar_spacing++;
				} else if (m_bar_spacing > m_max_bar_spacing) {

					m_bar_spacing = m_max_bar_spacing;
					done = true;
				} else
					done = true;
			}

			return true;
		}
	}

	public void init_ranges() {

		Singleton s = Singleton.getInstance();

		if (s.is_intraday_chart()) {
			// intraday chart
			if (QDataContainer.s_intraday_list != null) {
				// The last index is the last data entry shifted by s.m_x_offset.
				m_end_index = (QDataContainer.s_intraday_list.length - 1) + s.m_x_offset;
				// intraday compression is a function of bar duration

				// forex has to be treated differently
				m_compression_ratio = 1;
				// Forex 5-minute bars use ratio 5, while other symbols keep ratio 1 for 5-minute
				// bars.
				if (is_forex_symbol()) {

					if (s.is_5min_bar())
						m_compression_ratio = 5;
					else if (s.is_10min_bar())
						m_compression_ratio = 2;
					else if (s.is_15min_bar())
						m_compression_ratio = 3;
					else if (s.is_30min_bar())
						m_compression_ratio = 6;
					else if (s.is_1hr_bar())
						m_compression_ratio = 12;

				} else {

					if (s.is_10min_bar())
						m_compression_ratio = 2;
					else if (s.is_15min_bar())
						m_compression_ratio = 3;
					else if (s.is_30min_bar())
						m_compression_ratio = 6;
					else if (s.is_1hr_bar())
						m_compression_ratio = 12;
				}

				m_bar_spacing = 1;
				m_bar_width = m_normal_bar_width;

				// number of bars that fit the screen at normal width
				final int duration = ((m_screen_extends_width - 3) * m_compression_ratio)
						/ (m_bar_width + m_bar_spacing);
				m_start_index = Math.max(0, m_end_index - duration + 1);
				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

				final int duration1 = m_end_index - m_start_index + 1;
				// The product is computed in int before it is widened to float.
				final float total_width = (m_bar_width + m_bar_spacing)
						* duration1 / m_compression_ratio;

				// too few bars to fill the screen: widen them
				if (total_width < m_screen_extends_width - 50
						&& m_start_index == 0) {

					m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration1 / (double) m_compression_ratio))
							- m_bar_spacing;

					final int duration2 = ((m_screen_extends_width - 3) * m_compression_ratio)
							/ (m_bar_width + m_bar_spacing);
					m_start_index = Math.max(0, m_end_index - duration2 + 1);
					m_indicator_start_index = Math.max(
							Math.max(0, m_start_index
									- get_indicator_start_offset(0)),
							m_start_index - get_indicator_start_offset(1));
				}

			} else {
				Toast toast = Toast.makeText(m_context,
						"Error: s_intraday_list not initialized!",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (s.is_weekly_chart() || s.is_daily_chart()) {
			if (QDataContainer.s_price_list != null) {
				m_end_index = (QDataContainer.s_price_list.length - 1) + s.m_x_offset;

				// init compression ratio
				m_compression_ratio = 1;
				// Weekly and daily charts keep the normal bar width here; no fitting search runs.
				if (s.is_weekly_chart())
					m_compression_ratio = 5;

				m_bar_spacing = 1;
				m_bar_width = m_normal_bar_width;

				// number of bars that fit the screen at normal width
				final int duration = ((m_screen_extends_width - 3) * m_compression_ratio)
						/ (m_bar_width + m_bar_spacing);
				m_start_index = Math.max(0, m_end_index - duration + 1);
				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

			}
		} else {
			if (QDataContainer.s_price_list != null) {

				if (s.is_custom_range()) {
					// The custom start and end dates come from the singleton and are wrapped as
					// Date values.
					calculate_start_and_end_index(new Date(s.m_start_date),
							new Date(s.m_end_date));
				} else {
					calculate_start_and_end_index();
				}

				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

				// step through in the order:
				// compression (1,2,3,...),
				// bar-width: 5-30
				// bar-spacing: 1-8

				int duration = m_end_index - m_start_index + 1;

				boolean done = false;
				m_bar_spacing = 1;
				m_compression_ratio = 1;
				while (!done) {
					if (duration == 0) {
						// prevent error dividing by 0
						duration = 1;
					}

					m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
							- m_bar_spacing;

					if (m_bar_width < m_min_bar_width) {
						// compression ratio is not working, try
						// again
						m_compression_ratio++;
						m_bar_spacing = 0;
					}

					else if (m_bar_width > m_max_bar_width) {

						// bars too wide, widen the spacing instead
						m_bar_width = m_max_bar_width;
						m_bar_spacing++;
					}

					else if (m_bar_spacing > m_max_bar_spacing) {

						m_bar_spacing = m_max_bar_spacing;
						done = true;
					} else
						done = true;
				}
			}
		}

	}

	public void init_data() {

		Singleton s = Singleton.getInstance();

		// This only proceeds when the list matching the chart type is non-null and non-empty.
		if ((s.is_intraday_chart()
				&& QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0)
				|| (!s.is_intraday_chart()
						&& QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0)) {

			int i = m_end_index - m_start_index + 1;

			// init vertical ranges
			initialize_vertical_ranges();

			// calculate indicators and overlays
			for (int idx = 0; idx <= 1; idx++) {
				// Indicators are calculated only for slots with a positive index, after the
				// vertical ranges are set.
				if (Singleton.m_indicator_index[idx] > 0)
					calculate_indicators_and_overlays(idx);
			}

			init_data_rest();

			if (Singleton.test_flag(536870912)) {
				init_playground_cursors();

			}

		} // end if price list not empty

	}

}
