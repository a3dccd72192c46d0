/*
 * Fits support lines under lows, or resistance lines over highs when built reversed, through pivot
 * bars that a PATTERN_TOP2 engine reports while the chart is scanned rightward one bar index at a
 * time. Each scanRight call feeds new bars to the pivot engine. When a new pivot appears, it walks
 * back through earlier pivots from newest to oldest. It grows a best-fit line through pivots lying
 * near it and restarts the line when an older pivot breaks through it. Lines of three or more
 * points become QLineData objects, which must pass apply_filters to reach m_trend_line_vector. Bar
 * values come from the shared QDataContainer.s_working_list, and slope, intercept, amplitude and
 * the index vectors are instance state that scanRight, rebalance, update_average_amplitude and the
 * filters read and overwrite in turn.
 */
package com.pelralia.ischarts;

import java.util.Iterator;
import java.util.Vector;

class UTIL_TRENDLINE3
{
	// classes used
	PATTERN_TOP2 m_hump_engine;

	// trend line variables
	double m_trend_slope;
	double m_trend_intercept;
	double m_interval_centroid_deviation;// negative disables the centroid filter
	/**
	 * Recomputed as m_average_amplitude / m_amplitude_distance_ratio before each fit test; a pivot
	 * within this absolute price distance of the line counts as lying on it.
	 */
	double m_distance_threshold;
	double m_amplitude_distance_ratio;// divides the amplitude to get the distance threshold
	public double m_average_amplitude;
	public boolean m_disregard_direction;

	/**
	 * True for lows and bottom-based lines (reverse false); false for highs and top-based lines.
	 */
	boolean m_search_bottom;
	int m_search_type;

	/**
	 * Allowed mean relative deviation of point spacing in apply_filters; negative turns the check
	 * off.
	 */
	double m_seperation_deviation;
	double m_amplitude_deviation;

	/**
	 * Divides a line's length to get how many bars before its last point are checked in
	 * apply_filters; zero or less disables that check.
	 */
	int m_tail_wall_distance_ratio;
	/**
	 * Minimum of |slope| divided by the low at the line's last index; only checked when positive.
	 */
	private double m_min_slope;

	/**
	 * Shortest line length, as QLineData.getLength() reports it, that apply_filters accepts.
	 */
	int m_min_duration;
	/**
	 * Divides the bar distance from the newest pivot to get the minimum spacing between accepted
	 * points, which never goes below 5.
	 */
	int m_close_distance_ratio;
	int m_min_seperation;
	/**
	 * Last index passed to scanRight; -1 before the first call, so a jump of more than one index
	 * triggers catch-up.
	 */
	int m_last_scan_index;
	final int s_duration = 14;
	/**
	 * Every pivot index found so far, appended in discovery order, so the newest pivot is last.
	 */
	public Vector m_bottom_vector;

	// stuff used by scanRight()
	public Vector m_trend_index_vector;// output
	/**
	 * One amplitude per neighbouring pair in m_trend_index_vector, in the same order;
	 * filter_big_head reads it by gap position.
	 */
	public Vector m_amplitude_vector;
	/**
	 * Lines accepted during the latest scanRight call only, since each call clears it.
	 */
	public Vector m_trend_line_vector; // output
	/**
	 * Every index accepted into a line during the current scan, including points later dropped
	 * when a line restarts; rebalance draws its candidates from it.
	 */
	public Vector m_total_index_vector; // chart use

	/**
	 * Sets defaults: optional filters off (-1), distance ratio 8, tail window ratio 8, and a pivot
	 * engine created with s_duration (14), 3 and the chosen direction.
	 */
	UTIL_TRENDLINE3(boolean reverse)
	{
		m_hump_engine = null;
		m_trend_slope = 0;
		m_trend_intercept = 0;
		m_distance_threshold = 0.5;
		m_amplitude_distance_ratio = 8;
		m_average_amplitude = 0;

		m_disregard_direction = false;
		m_search_bottom = false;
		m_search_type = 0;
		m_seperation_deviation = -1;
		m_interval_centroid_deviation = -1;
		m_amplitude_deviation = -1;

		// defaults
		m_tail_wall_distance_ratio = 8;
		m_min_slope = -1;

		m_min_duration = 0;

		m_close_distance_ratio = 15;
		m_min_seperation = 0;
		m_last_scan_index = -1;

		m_search_bottom = reverse == false;
		m_bottom_vector = new Vector(3);
		m_trend_index_vector = new Vector(3);
		m_amplitude_vector = new Vector(5);
		m_trend_line_vector = new Vector();
		m_total_index_vector = new Vector(3);
		m_hump_engine = new PATTERN_TOP2(s_duration, 3, m_search_bottom);
		// search type: 0 for bottom-based fit, 1 for top-based fit
		if (m_search_bottom) {
			m_search_type = 0;
		} else {
			m_search_type = 1;
		}
	}

	/**
	 * Advances to scan_index and returns true only if this call produced at least one accepted
	 * line. Lines are searched for only when a new pivot appears at this step.
	 */
	public boolean scanRight(int scan_index)
	{
		int bottom_index, trend_size, bottom_size, last_index;
		double current_value, last_value;
		Integer obj_int;
		boolean bottom_index_changed, new_trend_line_found, local_condition1, local_condition2;

		trend_size = 0;
		bottom_size = m_bottom_vector.size();
		boolean playing_catch_up = false; // playing catch up in case not being
											// used in chart

		bottom_index_changed = false;
		bottom_index = -1;

		// playing catch up
		if ((scan_index - m_last_scan_index) > 1) {

			// When indices were skipped (e.g. last 10, now 15), bars 11 to 15 go to the pivot
			// engine one by one; every pivot is stored, but only the newest starts a line.
			for (int scan_index2 = m_last_scan_index + 1; scan_index2 <= scan_index; scan_index2++) {
				if (m_hump_engine.scanRight(scan_index2)) {
					bottom_index = m_hump_engine.get_top_index();

					if (bottom_index != -1) {
						obj_int = new Integer(bottom_index);
						m_bottom_vector.add(obj_int);
					}
				}
			}
			playing_catch_up = true;
			// check for new bottom index
			if (bottom_size < m_bottom_vector.size()) {
				// The pivot is already stored by the catch-up loop, which is why it is not added
				// again below.
				bottom_index_changed = true;
				bottom_index = ((Integer) m_bottom_vector.get(m_bottom_vector.size() - 1)).intValue();
			}
		}

		// not playing catch up
		else {
			// check for new bottom index
			bottom_index_changed = m_hump_engine.scanRight(scan_index);
			bottom_index = m_hump_engine.get_top_index();
		}
		// Outputs describe only this call, so they are emptied even when no new pivot was found.
		m_trend_index_vector.clear();
		m_trend_line_vector.clear();
		m_total_index_vector.clear();

		last_index = 0;
		if (bottom_index_changed && bottom_index != -1) // if first time, make
														// bottom index the
														// first trend index
		{
			// create a wall here first
			obj_int = new Integer(bottom_index);
			// The trend vector holds the newest pivot first, then older pivots in falling index
			// order, so gaps are computed as previous minus current plus one.
			m_trend_index_vector.add(obj_int); // not used in chart
			m_total_index_vector.add(obj_int);// used in chart
			if (!playing_catch_up)
				m_bottom_vector.add(obj_int);
			trend_size = m_trend_index_vector.size();
			bottom_size = m_bottom_vector.size();

			boolean terminate_scan = false;
			// Walks back from the second-newest pivot to the oldest; it stops early on a too-close
			// second point or once the line projects below zero.
			for (int j = bottom_size - 2; j >= 0 && terminate_scan == false; j--) {
				int i = ((Integer) m_bottom_vector.get(j)).intValue();
				if (m_search_bottom) {
					current_value = QDataContainer.s_working_list[i].get_low();
				} else {
					current_value = QDataContainer.s_working_list[i].get_high();
				}
				last_index = ((Integer) m_trend_index_vector.get(trend_size - 1)).intValue();
				if (m_search_bottom) {
					last_value = QDataContainer.s_working_list[last_index].get_low();
				} else {
					last_value = QDataContainer.s_working_list[last_index].get_high();
				}

				// projected_value stays 0 until a fitted line exists. The spacing limit below
				// scales with distance from the newest pivot: newest 200 and i 20 give 180/15 =
				// 12, while i 150 gives 50/15 = 3, raised to the floor of 5.
				double projected_value = 0;

				// minimum seperation between i and bottom_index
				m_min_seperation = Math.max(5, (bottom_index - i) / m_close_distance_ratio);

				// if head down, check current is lower than last
				// if head up, check current is higher than last
				if (m_disregard_direction) {
					local_condition1 = true;
				} else {
					// For lows an older pivot must be lower than the last accepted one, so a
					// bottom line rises toward the newest pivot; for highs it must be higher, so a
					// top line falls.
					local_condition1 = m_search_bottom && current_value < last_value || !m_search_bottom && current_value > last_value;
				}

				// With one point, the first older pivot in the right direction becomes the second
				// point if far enough away; a too-close one ends the walk, and a wrong-direction
				// one is skipped.
				if (trend_size == 1) {
					// we have the bottom index plus 1
					if (local_condition1) {
						// check for dynamic_seperation
						if (((last_index - i) >= m_min_seperation))
						{
							obj_int = new Integer(i);
							m_trend_index_vector.add(obj_int); // not used
																// in chart
							m_total_index_vector.add(obj_int);// used
																// in
																// chart
							m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
							// save the slope and intercept
							m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);
						} else
							terminate_scan = true;
					}
				} else if (trend_size > 1) {
					// Where the current fit sits at this pivot's index.
					projected_value = (m_trend_slope * i) + m_trend_intercept;

					// recalculate distance threshold
					update_average_amplitude();
					// Example: average amplitude 4.0 with ratio 8 gives a threshold of 0.5 price
					// units.
					m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;

					// True when the pivot lies beyond the line on its base side: below it for
					// lows, above it for highs.
					if ((m_search_bottom && current_value < projected_value) || (!m_search_bottom && current_value > projected_value))
						local_condition2 = true;
					else
						local_condition2 = false;

					// A pivot within the threshold on either side, far enough from the last
					// accepted point and in the right direction, joins the line, and the fit is
					// redone over all points.
					if ((Math.abs(current_value - projected_value) <= m_distance_threshold) && ((last_index - i) >= m_min_seperation)
							&& local_condition1) {
						// point is close to the line: add it
						obj_int = new Integer(i);
						m_trend_index_vector.add(obj_int); // not used in chart
						m_total_index_vector.add(obj_int);// used in chart
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);

						print_trend_vector();
					}

					else if (local_condition1 && local_condition2) {
						// point breaks through the line:
						// close previous line and rebalance
						QLineData l_data;
						// reset distance, amplitude
						update_average_amplitude();
						// Otherwise a right-direction pivot beyond the line ends the current line;
						// the amplitude is refreshed against that line before it is stored and
						// before rebalance uses the threshold.
						m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;

						// create new line if it is not a 2 point line which
						// always
						// comes out straight
						if (trend_size >= 3) {
							// The closed line keeps its own slope, intercept and amplitude; its
							// points are copied in trend-vector order.
							l_data = new QLineData(m_trend_slope, m_trend_intercept, m_average_amplitude, 0, !m_search_bottom);
							Iterator index_iter = m_trend_index_vector.iterator();
							while (index_iter.hasNext()) {
								int local_trend_index = ((Integer) index_iter.next()).intValue();
								l_data.addPoint(local_trend_index);
							}
							if (apply_filters(l_data) == true)
								m_trend_line_vector.add(l_data);
						}

						// trunk to one wall now because I will add 2 walls
						m_trend_index_vector.subList(1, trend_size).clear();

						// Temporary two-point fit from the newest pivot through the breaking
						// pivot; rebalance measures earlier candidates against it.
						Vector temp_vector = new Vector(2);
						obj_int = new Integer(bottom_index);
						temp_vector.add(obj_int);
						obj_int = new Integer(i);
						temp_vector.add(obj_int);
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(temp_vector, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(temp_vector, m_search_type, m_trend_slope);

						// Re-adds earlier points from m_total_index_vector that lie on or beyond
						// this two-point line, leaving out those within m_min_seperation of i; i
						// itself is appended after.
						rebalance(i, bottom_index);

						// add latest point and recalc slope
						obj_int = new Integer(i);
						m_trend_index_vector.add(obj_int); // not used in chart
						m_total_index_vector.add(obj_int);// used in chart
						m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
						m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);

						// print trend vector - debug
						print_trend_vector();
					}
				} else {
					System.out.println("Why am I here?");
					System.exit(0);
				}
				// Read again because an add or a restart changed the size.
				trend_size = m_trend_index_vector.size();
				if (terminate_scan == false) {
					// Second-point steps leave projected_value at 0, so only a fitted line
					// projecting below zero at a pivot ends the walk.
					if (projected_value < 0)
						terminate_scan = true;
					else
						terminate_scan = false;
				}
			}
		}

		// trend_size still holds the count from the walk, or 0 when no new pivot was found.
		new_trend_line_found = trend_size >= 3;
		if (new_trend_line_found) {
			// found bottom, close the line

			// reset distance, amplitude
			update_average_amplitude();
			m_distance_threshold = m_average_amplitude / m_amplitude_distance_ratio;

			// delete all but 1 point
			m_trend_index_vector.subList(1, trend_size).clear();
			// last_index is the trend point held when the final pivot of the walk was examined;
			// e.g. bottom 200 and last_index 50 give 151/15 = 10, so rebalance begins at 39.
			m_min_seperation = Math.max(5, (bottom_index - last_index + 1) / m_close_distance_ratio);
			int begin_index = last_index - m_min_seperation - 1;

			// Rebuilds the point list against the full fit, dropping points no longer on or beyond
			// it and thinning those closer together than m_min_seperation.
			rebalance(begin_index, bottom_index);
		}
		// Only a line with three or more points is output, because two points always fit exactly.
		if (m_trend_index_vector.size() >= 3) {
			// create_line
			m_trend_slope = UTIL_BEST_FIT_SLOPE.get_slope(m_trend_index_vector, m_search_type);
			m_trend_intercept = UTIL_BEST_FIT_SLOPE.get_intercept(m_trend_index_vector, m_search_type, m_trend_slope);
			update_average_amplitude();
			QLineData l_data;
			l_data = new QLineData(m_trend_slope, m_trend_intercept, m_average_amplitude, 0, !m_search_bottom);
			Iterator index_iter = m_trend_index_vector.iterator();
			while (index_iter.hasNext()) {
				int local_trend_index = ((Integer) index_iter.next()).intValue();
				l_data.addPoint(local_trend_index);
			}
			if (apply_filters(l_data) == true)
				m_trend_line_vector.add(l_data);
		}

		m_last_scan_index = scan_index;
		// True only when this call produced at least one filtered line.
		return m_trend_line_vector.size() > 0;
	}

	/**
	 * Runs length, slope, head/tail balance, tail extreme, spacing and centroid checks in that
	 * order and stops at the first failure; optional checks are skipped when their setting is off.
	 */
	protected boolean apply_filters(QLineData l_data)
	{
		boolean ret_val = true;
		ret_val = l_data.getLength() >= m_min_duration;
		// minimum relative slope, pointing away from the line's base side
		if (ret_val && m_min_slope > 0) {
			ret_val = (l_data.is_top_based() && l_data.getSlope() < 0 || !(l_data.is_top_based()) && l_data.getSlope() > 0);
			if (ret_val) {
				// Example: slope 0.2 against a low of 50 gives a ratio of 0.004.
				double close_val = QDataContainer.s_working_list[l_data.get_last_index()].get_low();
				double abs_slope = Math.abs(l_data.getSlope());
				double slope_ratio = abs_slope / close_val;
				ret_val = slope_ratio > m_min_slope;
			}
		}
		if (ret_val) {
			ret_val = filter_big_head(l_data);
		}
		// last point must be the extreme of the tail range
		if (ret_val && m_tail_wall_distance_ratio > 0) {
			double compare_value;
			// Example: length 80 with ratio 8 gives a lookback of 10; a last index of 100 checks
			// bars 90 to 99.
			int lookback = l_data.getLength() / m_tail_wall_distance_ratio;
			int end_index = l_data.get_last_index() - 1;
			int begin_index = Math.max(0, end_index - lookback + 1);
			if (m_search_bottom == false)
				compare_value = QDataContainer.s_working_list[l_data.get_last_index()].get_high();
			else
				compare_value = QDataContainer.s_working_list[l_data.get_last_index()].get_low();
			// A window of one bar or less skips the test and keeps the earlier result.
			if (end_index > begin_index) {
				if (m_search_bottom == false) {
					int max_index = QDataContainer.get_max_working_index(begin_index, end_index);
					double max_val = QDataContainer.s_working_list[max_index].get_high();
					ret_val = compare_value >= max_val;
				} else {
					int min_index = QDataContainer.get_min_working_index(begin_index, end_index);
					double min_val = QDataContainer.s_working_list[min_index].get_low();
					// if compare_value <= min_val, then this is a lower low
					ret_val = compare_value <= min_val;
				}

			}
		}

		// spacing between points must be regular enough
		if (ret_val && m_seperation_deviation >= 0) {
			// Example: length 60 over 4 points gives mean 20; gaps of 21, 19 and 20 deviate by
			// 0.05, 0.05 and 0, averaging about 0.033.
			double mean_seperation = (double) l_data.getLength() / (l_data.m_point_vec.size() - 1);
			double p_index;
			double p_index_previous = -1;
			double length;
			double total_diff = 0;
			Iterator p_iter = l_data.m_point_vec.iterator();
			while (p_iter.hasNext()) {
				int p_index1 = ((Integer) p_iter.next()).intValue();
				p_index = p_index1;
				if (p_index_previous != -1) {
					// Points run in falling index order, so this is the inclusive bar count
					// between neighbours.
					length = p_index_previous - p_index + 1;
					if (length < 0) {
						System.out.println("Error! How can length be less than 0?");
						System.exit(0);
					}
					total_diff += Math.abs(length - mean_seperation) / mean_seperation;
				}
				p_index_previous = p_index;
			}
			double avg_diff = total_diff / (l_data.m_point_vec.size() - 1);
			ret_val = avg_diff < m_seperation_deviation;
		}
		if (ret_val && m_interval_centroid_deviation >= 0) {
			// interval centroid to make sure interval is symmetrical
			// quick usage instead of the sophisticated centroid
			double mid_pt = (l_data.get_first_index() + l_data.get_last_index()) / 2.0;
			double p_index;
			int total_mass = 0;
			Iterator p_iter = l_data.m_point_vec.iterator();
			while (p_iter.hasNext()) {
				int p_index1 = ((Integer) p_iter.next()).intValue();
				p_index = p_index1;
				total_mass += p_index;
			}
			// Example: points 100, 90, 80 and 20 have centroid 72.5 against a midpoint of 60; if
			// getLength() is 80, that is 12.5/80 = 0.156.
			double centroid = (double) total_mass / l_data.m_point_vec.size();
			double difference = Math.abs(centroid - mid_pt);
			double perc_difference = difference / l_data.getLength();
			ret_val = perc_difference < m_interval_centroid_deviation;
		}
		return ret_val;
	}

	// Chart use
	protected void update_average_amplitude()
	{
		// Between each pair of neighbouring trend points, measures how far the opposite extreme
		// strays from the current line (highest high above a bottom line, lowest low below a top
		// line), stores each gap's value and averages them; amplitudes 6 and 4 give 5. With fewer
		// than two points the previous average is kept.
		int last_index = -1, between_max_index, between_min_index, curr_index;
		double curr_amplitude, max_value, min_value, cumm_value = 0;

		double projected_value;
		Double obj_double;
		m_amplitude_vector.clear();
		Iterator index_iter = m_trend_index_vector.iterator();
		while (index_iter.hasNext()) {
			curr_index = ((Integer) index_iter.next()).intValue();

			if (last_index != -1) {
				if (m_search_bottom) {
					// curr_index is the older, smaller index, so the range is passed low end
					// first.
					between_max_index = QDataContainer.get_max_working_index(curr_index, last_index);
					max_value = QDataContainer.s_working_list[between_max_index].get_high();

					projected_value = m_trend_slope * between_max_index + m_trend_intercept;
					curr_amplitude = max_value - projected_value;
					obj_double = new Double(curr_amplitude);
					m_amplitude_vector.add(obj_double);
					cumm_value += curr_amplitude;
				}

				else {
					between_min_index = QDataContainer.get_min_working_index(curr_index, last_index);
					min_value = QDataContainer.s_working_list[between_min_index].get_low();

					projected_value = m_trend_slope * between_min_index + m_trend_intercept;
					curr_amplitude = projected_value - min_value;
					obj_double = new Double(curr_amplitude);
					m_amplitude_vector.add(obj_double);
					cumm_value += curr_amplitude;
				}
			}
			last_index = curr_index;
		}

		// update average with current trend range
		if (m_trend_index_vector.size() > 1)
			m_average_amplitude = cumm_value / (m_trend_index_vector.size() - 1);
	}

	/**
	 * Appends to m_trend_index_vector, which the caller has cut to the newest pivot, each
	 * candidate from m_total_index_vector lying beyond the current line or within
	 * m_distance_threshold of it. end_index is the newest pivot and begin_index the older end.
	 */
	protected void rebalance(int begin_index, int end_index)
	{
		// Between begin_index and end_index
		int last_index = end_index;

		double last_value, low_val;
		double projected_value;

		if (m_search_bottom) {
			last_value = QDataContainer.s_working_list[end_index].get_low();
		} else {
			last_value = QDataContainer.s_working_list[end_index].get_high();
		}
		boolean skip_this = false;
		boolean is_head_or_tail, is_within_tail_range, local_condition1, local_condition2;
		Integer obj_int;

		Iterator int_iter = m_total_index_vector.iterator();
		while (int_iter.hasNext()) {
			int trend_index = ((Integer) int_iter.next()).intValue();
			obj_int = new Integer(trend_index);
			// bottom index could be in-index or out-of-index
			is_head_or_tail = (trend_index == end_index || trend_index == begin_index) ? true : false;

			// Candidates less than m_min_seperation above begin_index, including any below it, are
			// left out.
			is_within_tail_range = trend_index - begin_index < m_min_seperation ? true : false;
			if ((is_head_or_tail == false) && is_within_tail_range == false) {
				projected_value = m_trend_slope * trend_index + m_trend_intercept;

				// value is either below or within threshold for long
				// value is either above or within threshold for short
				if (m_search_bottom) {
					low_val = QDataContainer.s_working_list[trend_index].get_low();
				} else {
					low_val = QDataContainer.s_working_list[trend_index].get_high();
				}
				skip_this = false;

				if ((m_search_bottom && (low_val < projected_value || (low_val - projected_value) <= m_distance_threshold))
						|| (!m_search_bottom && (low_val > projected_value || (projected_value - low_val) <= m_distance_threshold))) {
					local_condition1 = true;
				} else
					local_condition1 = false;
				if (local_condition1) {
					{
						// A candidate too close to the last accepted point competes with it: if
						// more extreme (lower low, higher high) it replaces that point, or is
						// added beside it when that point is end_index; otherwise it is dropped.
						if ((last_index - trend_index < m_min_seperation)) {
							// check that maximum is greater than last maximum
							// if head and head is lower than last head, if tail
							// and tail is lower than last tail, and keep greater
							// OK
							// if head and head is > last head, ok, if tail and
							// tail is greater than tail, don't add but extend
							// tail
							if (m_disregard_direction) {
								local_condition2 = true;
							} else {
								local_condition2 = m_search_bottom && low_val < last_value || !m_search_bottom && low_val > last_value;
							}
							if (local_condition2) {
								// don't delete if it is the bottom
								if (last_index != end_index) {
									Integer temp_Int_obj = (Integer) m_trend_index_vector.get(m_trend_index_vector
											.size() - 1);
									temp_Int_obj.intValue();
									m_trend_index_vector.remove(m_trend_index_vector.size() - 1);
								}
							} else {
								skip_this = true;
							}
						}
						if (skip_this == false) {
							// Ok add to vector
							m_trend_index_vector.add(obj_int);
							last_index = trend_index;
							last_value = low_val;
						}
					}
				}
			}
		}
	}

	protected void print_trend_vector()
	{}

	/**
	 * Newest pivot index seen so far, or -1 before any.
	 */
	public int get_last_bottom_index()
	{
		int bottom_index = -1;
		if (m_bottom_vector.size() > 0) {
			bottom_index = ((Integer) m_bottom_vector.get(m_bottom_vector.size() - 1)).intValue();
		}
		return bottom_index;
	}

	/**
	 * Clears all scan state and restores settings, but leaves top-based searching on with distance
	 * ratio 10; call set_reverse afterward to search lows.
	 */
	public void reset()
	{
		m_trend_line_vector.clear();
		m_trend_index_vector.clear();
		m_bottom_vector.clear();
		m_total_index_vector.clear();
		m_amplitude_vector.clear();

		m_hump_engine.reset();
		m_trend_slope = 0;
		m_trend_intercept = 0;
		m_distance_threshold = 0.5;
		m_amplitude_distance_ratio = 10;
		m_average_amplitude = 0;

		m_search_bottom = false;
		m_search_type = 1;
		m_close_distance_ratio = 15;

		m_min_seperation = 0;
		m_last_scan_index = -1;
		m_min_duration = 0;
		m_seperation_deviation = -1;
		m_amplitude_deviation = -1;

		// defaults
		m_tail_wall_distance_ratio = 8;

		m_min_slope = -1;

		m_disregard_direction = false;
	}

	/**
	 * reverse false selects lows and fit type 0; true selects highs and fit type 1.
	 */
	public void set_reverse(boolean reverse)
	{
		m_search_bottom = reverse == false;

		if (m_search_bottom) {
			m_search_type = 0;
		} else {
			m_search_type = 1;
		}
	}

	/**
	 * Restarts scanning from index -1 while keeping direction and all filter settings.
	 */
	public void my_reset()
	{
		m_trend_line_vector.clear();
		m_trend_index_vector.clear();
		m_bottom_vector.clear();
		m_total_index_vector.clear();
		m_hump_engine.reset();
		m_trend_slope = 0;
		m_trend_intercept = 0;
		m_average_amplitude = 0;
		m_min_seperation = 0;
		m_last_scan_index = -1;

	}

	public void set_disregard_direction(boolean x)
	{
		m_disregard_direction = x;
	}

	public void set_min_duration(int x)
	{
		m_min_duration = x;
	}

	public void set_seperation_deviation(double x)
	{
		m_seperation_deviation = x;
	}

	public void set_interval_centroid_deviation(double x)
	{
		m_interval_centroid_deviation = x;
	}

	public double getTrendSlope()
	{
		return m_trend_slope;
	}

	public double getTrendIntercept()
	{
		return m_trend_intercept;
	}

	public void set_min_slope(double val)
	{
		m_min_slope = val;
	}

	/**
	 * Returns true when |slope| is below a volatility-scaled limit; rising top lines and falling
	 * bottom lines use negative_threshold_factor, others use positive_threshold_factor. E.g.
	 * volatility 2 and factor 0.1 give a limit of 0.2.
	 */
	public static boolean filter_slope(QLineData line_data, double avg_volatility, double positive_threshold_factor,
			double negative_threshold_factor)
	{
		double neg_thresh = negative_threshold_factor * avg_volatility;
		double pos_thresh = positive_threshold_factor * avg_volatility;

		boolean ret_val = false;

		if (avg_volatility < 0) {
			System.out.println("Error in filter_slope(): average volatitility not intialized");
			System.exit(0);
		}
		if (line_data.is_top_based() && line_data.m_slope > 0 || !line_data.is_top_based() && line_data.m_slope < 0)
			ret_val = Math.abs(line_data.m_slope) < neg_thresh;
		else
			ret_val = Math.abs(line_data.m_slope) < pos_thresh;

		return ret_val;
	}

	/**
	 * Rejects a line longer than min_length if any inclusive gap between neighbouring points
	 * reaches total_length * monopoly_factor; length 100 and factor 0.5 reject any gap of 50 bars
	 * or more. Shorter lines pass.
	 */
	public static boolean filter_big_gap(QLineData line_data, int min_length, double monopoly_factor)
	{
		int total_length = line_data.getLength();

		double p_index;
		double p_index_previous = -1;
		double length;
		boolean ret_val = true;

		if (total_length > min_length) {
			Iterator p_iter = line_data.m_point_vec.iterator();
			while (p_iter.hasNext() && ret_val == true) {
				int p_index1 = ((Integer) p_iter.next()).intValue();
				p_index = p_index1;
				if (p_index_previous != -1) {
					ret_val = true;
					length = p_index_previous - p_index + 1;
					if (length < (total_length * monopoly_factor)) {
						ret_val = true;
					} else {
						ret_val = false;
					}
				}
				p_index_previous = p_index;
			}
		}
		return ret_val;
	}

	/**
	 * Same test with a fixed limit: a gap of gap_length bars or more rejects, and lines no longer
	 * than gap_length pass.
	 */
	public static boolean filter_big_gap2(QLineData line_data, int gap_length)
	{
		int total_length = line_data.getLength();

		double p_index;
		double p_index_previous = -1;
		double length;
		boolean ret_val = true;

		if (total_length > gap_length) {
			Iterator p_iter = line_data.m_point_vec.iterator();
			while (p_iter.hasNext() && ret_val == true) {
				int p_index1 = ((Integer) p_iter.next()).intValue();
				p_index = p_index1;
				if (p_index_previous != -1) {
					ret_val = true;
					length = p_index_previous - p_index + 1;
					if (length >= gap_length) {
						ret_val = false;
					}
				}
				p_index_previous = p_index;
			}
		}
		return ret_val;
	}

	/**
	 * Passes when the first index minus entry 1 of m_point_vec is below gap_length, so the line
	 * needs two points; first 120 and second 100 give 20, which passes gap_length 25.
	 */
	public static boolean filter_big_gap3(QLineData line_data, int gap_length)
	{
		int first_index = line_data.get_first_index();
		Integer int_obj = (Integer) line_data.m_point_vec.get(1);
		int next_index = int_obj.intValue();
		int last_gap = first_index - next_index;

		boolean ret_val = gap_length > last_gap;
		return ret_val;
	}

	/**
	 * Checks only lines with negative slope for lows or positive slope for highs; others pass. It
	 * compares the first half of gaps with the second half and rejects when one side's average
	 * amplitude exceeds the other's by more than 3 times or its average gap length by more than 4
	 * times.
	 */
	public boolean filter_big_head(QLineData line_data)
	{
		int total_length = line_data.getLength();

		double p_index;
		double p_index_previous = -1;

		int total_length1, total_length2;
		double total_amp1, total_amp2;

		boolean ret_val = true;
		int min_length = 0;
		boolean is_opposing_slope;

		if ((line_data.getSlope() < 0 && m_search_bottom) || (line_data.getSlope() > 0 && !m_search_bottom))
			is_opposing_slope = true;
		else
			is_opposing_slope = false;

		if (total_length > min_length && is_opposing_slope) {
			// Example: 5 points give mid indices 2 and 2, so gaps 1–2 form the head and 3–4 the
			// tail; 4 points give 1 and 2, so gap 1 is the head, gap 3 the tail and gap 2 is left
			// out.
			int mid_index1 = line_data.getSize() / 2;
			int mid_index2 = mid_index1;

			// if size() is even, then index1 is a little smaller than index2
			if (line_data.getSize() % 2 == 0)
				mid_index1--;

			// Gap i uses amplitude i-1, so amplitudes are refreshed when fewer than one per gap
			// are stored.
			if (m_amplitude_vector.size() < line_data.getSize() - 1)
				update_average_amplitude();

			p_index_previous = -1;
			total_length1 = total_length2 = 0;
			total_amp1 = total_amp2 = 0;

			double length, curr_amp;
			Double obj_double;
			int i = 0;

			Iterator p_iter = line_data.m_point_vec.iterator();
			while (p_iter.hasNext() && ret_val == true) {
				int p_index1 = ((Integer) p_iter.next()).intValue();
				p_index = p_index1;
				if (p_index_previous != -1) {
					length = p_index_previous - p_index + 1;
					// get the amplitude corresponding to the i_index
					obj_double = (Double) (m_amplitude_vector.get(i - 1));
					curr_amp = obj_double.doubleValue();

					if (i <= mid_index1) {
						// first half
						total_length1 += length;
						total_amp1 += curr_amp;
					} else if (i > mid_index2) {
						// second half
						total_length2 += length;
						total_amp2 += curr_amp;
					}
				}

				p_index_previous = p_index;

				i++;
			}

			// Both halves divide by mid_index1, so the ratios below compare the sums directly.
			double head_avg_length = (double) total_length1 / mid_index1;
			double tail_avg_length = (double) total_length2 / mid_index1;

			double head_avg_amp = total_amp1 / mid_index1;
			double tail_avg_amp = total_amp2 / mid_index1;

			double ratio1 = head_avg_amp / tail_avg_amp;
			double ratio2 = tail_avg_amp / head_avg_amp;

			double ratio3 = head_avg_length / tail_avg_length;
			double ratio4 = tail_avg_length / head_avg_length;

			// Example: head amplitude average 9 against tail 2 gives 4.5, which exceeds 3 and
			// rejects.
			if (ratio1 > 3 || ratio2 > 3 || ratio3 > 4 || ratio4 > 4)
				ret_val = false;

		}
		return ret_val;
	}
}
