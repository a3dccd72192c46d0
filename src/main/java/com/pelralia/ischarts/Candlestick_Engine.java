/*
 * Detects candlestick patterns in a shared, static array of price bars, using a per-bar average
 * true range (ATR) and a least-squares trend slope over the bars before each pattern. Bars and
 * indicators live in static arrays, so every instance and every static helper sees the same data.
 * The caller must assign s_candlestick_list and run calculate_indicators before matching, because
 * most checks read s_indicator_list. match_pattern records the bar index in m_curr_index and
 * dispatches by pattern number to one predicate, and most predicates read that field instead of
 * taking an index. getPatternSize reports how many bars each pattern number spans, using the same
 * numbering as match_pattern.
 */
package com.pelralia.ischarts;

class Candlestick_Engine {
	/**
	 * Bars indexed by position, read by every predicate and helper; calculate_indicators and
	 * get_max_val allow null entries.
	 */
	public static   QBarData[] 		s_candlestick_list = null;
	/**
	 * Runs parallel to s_candlestick_list once calculate_indicators has run: entry i holds the ATR
	 * of bar i, and is null where bar i is null.
	 */
	public static   IndicatorData[]	s_indicator_list   = null;
	/**
	 * Smoothing period N: from index N onward, ATR = TR/N + previous ATR * (N-1)/N; with 14 the
	 * weights are 1/14 and 13/14.
	 */
	public 		    static int		m_ATR_period       = 14;
	/**
	 * Number of trend bars before a pattern; it sets each slope window's start and the minimum
	 * index each predicate accepts. Being static, the most recent constructor call sets it for
	 * every instance.
	 */
	public 		    static int		m_prior_trend_length = 5;
	/**
	 * A hammer-type long shadow must exceed this multiple of the opposite shadow; used by the
	 * hammer, hanging man, inverted hammer and shooting star checks.
	 */
	public static   int s_hammer_ratio = 8;
	/**
	 * Set by match_pattern and read by the predicates that take no index; -1 until the first
	 * match.
	 */
	private int m_curr_index = -1;

	/**
	 * Clears both shared arrays, so building an engine discards bars loaded through any other
	 * instance; the caller must then reload bars and recompute indicators.
	 */
	Candlestick_Engine(int prior_trend_length) {
		reset();
		m_prior_trend_length = prior_trend_length;
	}

	/**
	 * Leaves both arrays null, so any predicate or helper called before reloading throws
	 * NullPointerException.
	 */
	public void reset() {
		s_candlestick_list = null;
		s_indicator_list   = null;
	}

	public static class IndicatorData {
		public double 	m_ATR = 0.0;
		/**
		 * The void return type makes this an ordinary method, not a constructor; new
		 * IndicatorData() uses the implicit constructor and leaves m_ATR at 0.0.
		 */
		public void IndicatorData() {}
	}

	/**
	 * Rebuilds s_indicator_list from scratch, one entry per bar. Below index m_ATR_period the ATR
	 * is a plain mean of today's true range and all earlier non-null ATR values; from that index
	 * on it is exponentially smoothed from the previous bar's ATR.
	 */
	public static void calculate_indicators() {
		s_indicator_list = new IndicatorData[s_candlestick_list.length];
		for (int i=0; i<s_candlestick_list.length; i++) {
			QBarData bar=s_candlestick_list[i];
			if (bar!=null) {
				if (i==0 || s_candlestick_list[i-1]==null) {
					s_indicator_list[i] = new IndicatorData();
					// The first bar, or one after a null bar, has no previous close, so its true
					// range is just high minus low.
					s_indicator_list[i].m_ATR  = bar.get_high() - bar.get_low();
				} else {
					double ATR;
					QBarData prev_bar = s_candlestick_list[i-1];
					double high_diff = bar.get_high() - prev_bar.get_high();
					double low_diff = prev_bar.get_low() - bar.get_low();
					// True range is the largest of high-low, |high-prevClose| and |low-prevClose|;
					// e.g. prev close 10, high 12, low 11 gives max(1, 2, 1) = 2, so a gap counts.
					double today_TR = Math.max(bar.get_high() - bar.get_low(), Math.abs(bar.get_high() - prev_bar.get_close()));
					today_TR        = Math.max(today_TR, Math.abs(bar.get_low() - prev_bar.get_close()));
					// The casts keep 1/14 from being integer division, which would yield 0 and
					// drop today's range.
					double smoothing_const1 = (double) 1/ (double) m_ATR_period;
					double smoothing_const2 = (double) (m_ATR_period-1) / (double) m_ATR_period;
					// Example with period 14, previous ATR 1.4 and TR 2.8: 2.8/14 + 1.4*13/14 =
					// 0.2 + 1.3 = 1.5. Entry i-1 is non-null here because this branch runs only
					// when bar i-1 is non-null.
					if (i>=m_ATR_period) {
						ATR = smoothing_const1 * today_TR + s_indicator_list[i - 1].m_ATR * smoothing_const2;
					} else {
						// Warm-up: e.g. i=2, ATR[0]=2, ATR[1]=3, TR=4 gives (4+2+3)/3 = 3. Earlier
						// entries are averages themselves, and null entries are skipped without
						// being counted.
						double total_val = today_TR;
						int count = 1;
						for (int j=0; j<i; j++) {
							if (s_indicator_list[j]!=null) {
								total_val += s_indicator_list[j].m_ATR;
								count++;
							}
						}
						ATR = total_val / (double) count;
					}
					s_indicator_list[i] = new IndicatorData();
					s_indicator_list[i].m_ATR  = ATR;
				}
			}
		}
	}

	/**
	 * Bar count per pattern number, matching match_pattern's numbering; any number outside 0..31
	 * reports 2.
	 */
	public static int getPatternSize(int index) {
		int ret_val = 2;

		switch (index) {
			case 0: ret_val=1; break;  // is_doji(i, 13)
			case 1: ret_val=1; break;  // is_dragonfly_doji(bar_i, false)
			case 2: ret_val=1; break;  // is_dragonfly_doji(bar_i, true)
			case 3: ret_val=1; break;  // is_marubozu(i, 2, 15, false);
			case 4: ret_val=1; break;  // is_marubozu(i, 2, 15, true);
			case 5: ret_val=2; break;  // is_bullish_engulfing(i);
			case 6: ret_val=1; break;  // is_bullish_hammer();
			case 7: ret_val=2; break;  // is_inverted_hammer();
			case 8: ret_val=2; break;  // is_bullish_harami(false);
			case 9: ret_val=2; break;  // is_bullish_doji_star();
			case 10: ret_val=3; break;  // is_morning_star(false);
			case 11: ret_val=3; break;  // three_outside_up();
			case 12: ret_val=2; break;  // above_the_stomach();
			case 13: ret_val=2; break;  // bullish_kicker();
			case 14: ret_val=2; break; // bullish_meeting_line();
			case 15: ret_val=2; break; // bullish_piercing_line();
			case 16: ret_val=1; break; // bullish_belt_hold();
			case 17: ret_val=2; break; // last_engulfing_top(i);
			case 18: ret_val=3; break; // three_white_soldier();
			case 19: ret_val=3; break; // is_morning_star(true);
			case 20: ret_val=2; break; // is_bullish_harami(true);
			case 21: ret_val=1; break; // is_bearish_hanging_man();
			case 22: ret_val=2; break; // is_bearish_engulfing(i);
			case 23: ret_val=1; break; // bearish_belt_hold();
			case 24: ret_val=2; break; // is_bearish_harami();
			case 25: ret_val=2; break; // shooting_star();
			case 26: ret_val=2; break; // dark_cloud_cover();
			case 27: ret_val=2; break; // bearish_doji_star();
			case 28: ret_val=2; break; // bearish_kicker();
			case 29: ret_val=2; break; // bearish_meeting_line();
			case 30: ret_val=3; break; // is_evening_star()
			case 31: ret_val=3; break; // is_evening_star()
			default: ret_val=2; break;
		}

		return ret_val;
	}

	/**
	 * Sets m_curr_index before dispatching because most predicates read it instead of an argument.
	 * i must be a valid bar index with indicators already computed; an unknown pattern number
	 * returns false.
	 */
	public boolean match_pattern(int candlestick_index, int i) {
		boolean ret_val = false;
		m_curr_index = i;
		QBarData bar = s_candlestick_list[i];

		switch (candlestick_index) {
			case 0: ret_val = is_doji(i, 13); break;
			case 1: ret_val = is_dragonfly_doji(bar, false); break;
			case 2: ret_val = is_dragonfly_doji(bar, true); break;
			case 3: ret_val = is_marubozu(i, 2, 15, false); break;
			case 4: ret_val = is_marubozu(i, 2, 15, true); break;
			case 5: ret_val = is_bullish_engulfing(i); break;
			case 6: ret_val = is_bullish_hammer(); break;
			case 7: ret_val = is_inverted_hammer(); break;
			case 8: ret_val = is_bullish_harami(false); break;
			case 9: ret_val = is_bullish_doji_star(); break;
			case 10: ret_val = is_morning_star(false); break;
			case 11: ret_val = three_outside_up(); break;
			case 12: ret_val = above_the_stomach(); break;
			case 13: ret_val = bullish_kicker(); break;
			case 14: ret_val = bullish_meeting_line(); break;
			case 15: ret_val = bullish_piercing_line(); break;
			case 16: ret_val = bullish_belt_hold(); break;
			case 17: ret_val = last_engulfing_top(i); break;
			case 18: ret_val = three_white_soldier(); break;
			case 19: ret_val = is_morning_star(true); break;
			case 20: ret_val = is_bullish_harami(true); break;
			case 21: ret_val = is_bearish_hanging_man(); break;
			case 22: ret_val = is_bearish_engulfing(i); break;
			case 23: ret_val = bearish_belt_hold(); break;
			case 24: ret_val = is_bearish_harami(); break;
			case 25: ret_val = shooting_star(); break;
			case 26: ret_val = dark_cloud_cover(); break;
			case 27: ret_val = bearish_doji_star(); break;
			case 28: ret_val = bearish_kicker(); break;
			case 29: ret_val = bearish_meeting_line(); break;
			case 30: ret_val = is_evening_star(false); break;
			case 31: ret_val = is_evening_star(true); break;
			default:
				ret_val=false;
				break;
		}

		return ret_val;
	}

	/**
	 * Needs a bullish engulfing ending at the previous bar, then a current close above that bar's
	 * close. The +3 bound lets the engulfing check at i-1 pass its own +2 bound.
	 */
	public boolean three_outside_up() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+3 && s_candlestick_list.length>=m_prior_trend_length+3) {
			if (is_bullish_engulfing(m_curr_index-1)) {
				QBarData bar1 = s_candlestick_list[m_curr_index];
				QBarData bar2 = s_candlestick_list[m_curr_index-1];
				if (bar1.get_close()>bar2.get_close()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Slope runs over bars i-2-trend to i-1, so it includes the bearish bar. With trend 5 and i=10
	 * that is bars 3..9. Bar i must be bullish, bar i-1 bearish, and bar i's body must cover bar
	 * i-1's body.
	 */
	public boolean is_bullish_engulfing(int i) {
		boolean ret_val = false;

		if (i>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[i];
			QBarData bar2  = s_candlestick_list[i-1];
			int begin_index = i - 2 - m_prior_trend_length;
			int end_index   = i - 1;
			double slope = get_slope(begin_index, end_index);
			if (slope<0 && bar2.get_close() < bar2.get_open() && bar1.get_close() > bar1.get_open()) {
				// Close above the prior open and open below the prior close: for prior open 12,
				// close 10, a bar from 9.5 to 12.5 passes.
				if ((bar1.get_close() > bar2.get_open() && bar1.get_open() < bar2.get_close())) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of is_bullish_engulfing: rising slope, bullish bar i-1, and a bearish bar i whose
	 * body covers it.
	 */
	public boolean is_bearish_engulfing(int i) {
		boolean ret_val = false;

		if (i>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[i];
			QBarData bar2  = s_candlestick_list[i-1];
			int begin_index = i - 2 - m_prior_trend_length;
			int end_index   = i - 1;
			double slope = get_slope(begin_index, end_index);
			if (slope>0 && bar2.get_close() > bar2.get_open() && bar1.get_close() < bar1.get_open()) {
				if ((bar1.get_close() < bar2.get_open() && bar1.get_open() > bar2.get_close())) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Same body shapes as is_bullish_engulfing, but requires a rising slope: a bullish engulfing
	 * at the end of an uptrend.
	 */
	public boolean last_engulfing_top(int i) {
		boolean ret_val = false;

		if (i>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[i];
			QBarData bar2  = s_candlestick_list[i-1];
			int begin_index = i - 2 - m_prior_trend_length;
			int end_index   = i - 1;
			double slope = get_slope(begin_index, end_index);
			if (slope>0 && bar2.get_close() < bar2.get_open() && bar1.get_close() > bar1.get_open()) {
				if ((bar1.get_close() > bar2.get_open() && bar1.get_open() < bar2.get_close())) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Falling slope up to i-1, with bar i-1 holding the lowest low of that window. Both bars must
	 * be marubozu (body above ATR/2, each shadow under a third of the body): i-1 bearish, i
	 * bullish.
	 */
	public boolean above_the_stomach() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int min_index=get_min_index(begin_index, m_curr_index-1);
			if (slope < 0 && min_index==m_curr_index-1 &&
					is_marubozu(m_curr_index-1, 2, 3, true) &&
					is_marubozu(m_curr_index, 2, 3, false)) {
				// Midpoint of the prior body; e.g. open 20, close 16 gives 18, so an open of 18.5
				// passes.
				double mid_point = (bar2.get_open() + bar2.get_close()) / 2;
				if (bar1.get_open() > mid_point) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Slope over the trend bars before i, with the lowest low of the window including bar i at bar
	 * i. The bar must be bullish and open below the prior low. Its body must exceed ATR/3, its
	 * upper shadow must be under half the body, and its lower shadow under a tenth of the body.
	 */
	public boolean bullish_belt_hold() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+1 && s_candlestick_list.length>=m_prior_trend_length+1) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-1 - m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			// get_min_index keeps the earliest index on ties, so an earlier bar with an equal low
			// fails the min_index == m_curr_index test.
			int min_index=get_min_index(begin_index, m_curr_index);
			if (slope<0 && min_index==m_curr_index && bar1.get_close()>bar1.get_open() && bar1.get_open()<bar2.get_low()) {
				double body_height = Math.abs(bar1.get_open()-bar1.get_close());
				// Already positive because close > open was checked; without this test ret_val
				// would stay false.
				if (body_height>0) {
					ret_val = s_indicator_list[m_curr_index].m_ATR/body_height<3;
				}
				if (ret_val) {
					double top     = bar1.get_open();
					double bottom  = bar1.get_close();
					if (bottom>top) {
						top    = bar1.get_close();
						bottom = bar1.get_open();
					}
					double bottom_shadow = bottom - bar1.get_low();
					double top_shadow    = bar1.get_high() - top;
					// A zero shadow makes the double division positive infinity, so a bar with no
					// shadow on that side passes.
					if (body_height/top_shadow>2 && body_height/bottom_shadow>10) {
						ret_val = true;
					} else {
						ret_val = false;
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of bullish_belt_hold: rising slope, highest high at bar i, a bearish bar opening
	 * above the prior high, upper shadow under a tenth of the body and lower shadow under half.
	 */
	public boolean bearish_belt_hold() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+1 && s_candlestick_list.length>=m_prior_trend_length+1) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-1 - m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int max_index=get_max_index(begin_index, m_curr_index);
			if (slope>0 && max_index==m_curr_index && bar1.get_close()<bar1.get_open() && bar1.get_open()>bar2.get_high()) {
				double body_height = Math.abs(bar1.get_open()-bar1.get_close());
				if (body_height>0) {
					ret_val = s_indicator_list[m_curr_index].m_ATR/body_height<3;
				}
				if (ret_val) {
					double top     = bar1.get_open();
					double bottom  = bar1.get_close();
					if (bottom>top) {
						top    = bar1.get_close();
						bottom = bar1.get_open();
					}
					double bottom_shadow = bottom - bar1.get_low();
					double top_shadow    = bar1.get_high() - top;
					if (body_height/top_shadow>10 && body_height/bottom_shadow>2) {
						ret_val = true;
					} else {
						ret_val = false;
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Falling slope to i-1, with the lowest low at i-1. Bar i-1 is a bearish marubozu and bar i a
	 * bullish one (body above ATR/4, shadows under body/7), and bar i opens above bar i-1's high,
	 * a gap up.
	 */
	public boolean bullish_kicker() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int min_index=get_min_index(begin_index, m_curr_index-1);
			if (slope<0 && min_index==m_curr_index-1 &&
					is_marubozu(m_curr_index-1, 4, 7, true) &&
					is_marubozu(m_curr_index, 4, 7, false)) {
				if (bar1.get_open()>bar2.get_high()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of bullish_kicker: rising slope, highest high at i-1, bullish then bearish marubozu,
	 * and bar i opening below the prior low.
	 */
	public boolean bearish_kicker() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int max_index=get_max_index(begin_index, m_curr_index-1);
			if (slope>0 && max_index==m_curr_index-1 &&
					is_marubozu(m_curr_index-1, 4, 7, false) &&
					is_marubozu(m_curr_index, 4, 7, true)) {
				if (bar1.get_open()<bar2.get_low()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Unlike the kicker, the slope window here includes bar i and the lowest low must fall on bar
	 * i. It requires a bearish then a bullish marubozu (body above ATR/3, shadows under body/4)
	 * whose closes meet.
	 */
	public boolean bullish_meeting_line() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index);
			int min_index=get_min_index(begin_index, m_curr_index);
			if (slope<0 && min_index==(int)m_curr_index &&
					is_marubozu(m_curr_index-1, 3, 4, true) &&
					is_marubozu(m_curr_index, 3, 4, false)) {
				// Closes meet within a tenth of bar i's ATR; with ATR 2 they must be less than 0.2
				// apart.
				double diff = s_indicator_list[m_curr_index].m_ATR/10;
				if (Math.abs(bar1.get_close()-bar2.get_close()) < diff) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of bullish_meeting_line with the highest high at bar i, but bodies here must have
	 * shadows under body/5 rather than body/4.
	 */
	public boolean bearish_meeting_line() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index);
			int max_index=get_max_index(begin_index, m_curr_index);
			if (slope>0 && max_index==m_curr_index &&
					is_marubozu(m_curr_index-1, 3, 5, false) &&
					is_marubozu(m_curr_index, 3, 5, true)) {
				double diff = s_indicator_list[m_curr_index].m_ATR/10;
				if (Math.abs(bar1.get_close()-bar2.get_close()) < diff) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Falling slope to i-1 with the low at i-1, both bars marubozu (bearish then bullish). Bar i
	 * must open below the prior low and close above the prior close.
	 */
	public boolean bullish_piercing_line() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int min_index=get_min_index(begin_index, m_curr_index-1);
			if (slope<0 && min_index==m_curr_index-1 &&
					is_marubozu(m_curr_index-1, 3, 4, true) &&
					is_marubozu(m_curr_index, 3, 4, false)) {
				if (bar1.get_open()<bar2.get_low() && bar1.get_close()>bar2.get_close()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Rising slope to i-1, highest high of the window including bar i at bar i. It needs a bullish
	 * then a bearish marubozu (body above ATR/4, shadows under body/4).
	 */
	public boolean dark_cloud_cover() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-1);
			int max_index=get_max_index(begin_index, m_curr_index);
			if (slope>0 && max_index==m_curr_index &&
					is_marubozu(m_curr_index-1, 4, 4, false) &&
					is_marubozu(m_curr_index, 4, 4, true)) {
				// Opens above the prior high and closes inside the prior body; for prior open 10,
				// close 14 the close must lie strictly between 10 and 14.
				if (bar1.get_open()>bar2.get_high() && bar1.get_close()>bar2.get_open() && bar1.get_close()<bar2.get_close()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * The bar must sit entirely above a rising trend, with its low at or above the highest high of
	 * the trend bars. Example with s_hammer_ratio 8: body 1, lower shadow 3, upper shadow 0.3
	 * passes since 3 > 2 and 3 > 2.4.
	 */
	public boolean is_bearish_hanging_man() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+1 && s_candlestick_list.length>=m_prior_trend_length+1) {
			QBarData bar = s_candlestick_list[m_curr_index];
			int begin_index = m_curr_index-1 - m_prior_trend_length;
			int end_index   = m_curr_index-1;
			double slope = get_slope(begin_index, end_index);
			double max_val = get_max_val(begin_index, end_index);
			if (slope>0 && max_val<=bar.get_low()) {
				double body_height = Math.abs(bar.get_open()-bar.get_close());
				double top     = bar.get_open();
				double bottom  = bar.get_close();
				if (bottom>top) {
					top    = bar.get_close();
					bottom = bar.get_open();
				}
				double bottom_shadow = bottom - bar.get_low();
				double top_shadow    = bar.get_high() - top;
				if (bottom_shadow>2*body_height && bottom_shadow>s_hammer_ratio*top_shadow) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of is_bearish_hanging_man: falling slope and the bar's high at or below the trend's
	 * lowest low, with the same shadow test.
	 */
	public boolean is_bullish_hammer() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+1 && s_candlestick_list.length>=m_prior_trend_length+1) {
			QBarData bar = s_candlestick_list[m_curr_index];
			int begin_index = m_curr_index-1 - m_prior_trend_length;
			int end_index   = m_curr_index-1;
			double slope = get_slope(begin_index, end_index);
			double min_val = get_min_val(begin_index, end_index);
			if (slope<0 && min_val>=bar.get_high()) {
				double body_height = Math.abs(bar.get_open()-bar.get_close());
				double top     = bar.get_open();
				double bottom  = bar.get_close();
				if (bottom>top) {
					top    = bar.get_close();
					bottom = bar.get_open();
				}
				double bottom_shadow = bottom - bar.get_low();
				double top_shadow    = bar.get_high() - top;
				if (bottom_shadow>2*body_height && bottom_shadow>s_hammer_ratio*top_shadow) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Falling slope over a window including bar i, lowest low at bar i, and a bearish previous
	 * bar. The upper shadow must exceed twice the body and s_hammer_ratio times the lower shadow.
	 */
	public boolean is_inverted_hammer() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar = s_candlestick_list[m_curr_index];
			QBarData prev_bar = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2 - m_prior_trend_length;
			int end_index   = m_curr_index;
			double slope = get_slope(begin_index, end_index);
			int min_index = get_min_index(begin_index, end_index);
			if (slope<0 && min_index==(int)m_curr_index && prev_bar.get_close()<prev_bar.get_open()) {
				double body_height = Math.abs(bar.get_open()-bar.get_close());
				double top     	   = bar.get_open();
				double bottom      = bar.get_close();
				if (bottom>top) {
					top    = bar.get_close();
					bottom = bar.get_open();
				}
				double bottom_shadow = bottom    - bar.get_low();
				double top_shadow    = bar.get_high() - top;
				if (top_shadow>2*body_height && top_shadow>s_hammer_ratio*bottom_shadow) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}


	/**
	 * Falling slope over a window including bar i, lowest low up to i-1 at i-1, and a bearish i-1.
	 * Plain form: bar i is bullish with its body inside the prior body. homing_pigeon form: bar i
	 * is bearish, with close above the prior close and open below the prior open.
	 */
	public boolean is_bullish_harami(boolean homing_pigeon) {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar = s_candlestick_list[m_curr_index];
			QBarData prev_bar = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2 - m_prior_trend_length;
			int end_index   = m_curr_index;
			double slope = get_slope(begin_index, end_index);
			int min_index = get_min_index(begin_index, m_curr_index-1);
			if (slope<0 && min_index==m_curr_index-1 && prev_bar.get_close()<prev_bar.get_open()) {
				if (homing_pigeon) {
					if (bar.get_close() > prev_bar.get_close() && bar.get_open() < prev_bar.get_open() && bar.get_close() < bar.get_open()) {
						ret_val = true;
					}
				} else {
					if (bar.get_close() < prev_bar.get_open() && bar.get_open() > prev_bar.get_close() && bar.get_close() > bar.get_open()) {
						ret_val = true;
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of the plain bullish harami: rising slope, highest high at i-1, a bullish i-1, and a
	 * bearish bar i whose body sits inside it.
	 */
	public boolean is_bearish_harami() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar = s_candlestick_list[m_curr_index];
			QBarData prev_bar = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2 - m_prior_trend_length;
			int end_index   = m_curr_index;
			double slope = get_slope(begin_index, end_index);
			int max_index = get_max_index(begin_index, m_curr_index-1);
			if (slope>0 && max_index==m_curr_index-1 && prev_bar.get_close()>prev_bar.get_open()) {
				if (bar.get_close() > prev_bar.get_open() && bar.get_open() < prev_bar.get_close() && bar.get_close() < bar.get_open()) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Rising slope with the highest high at bar i, bar i's low at or above the prior high (a gap),
	 * and bar i-1 a bullish marubozu (body above ATR/4, shadows under body/4). It then applies the
	 * inverted-hammer shadow test.
	 */
	public boolean shooting_star() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar = s_candlestick_list[m_curr_index];
			QBarData prev_bar = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2 - m_prior_trend_length;
			int end_index   = m_curr_index;
			double slope = get_slope(begin_index, end_index);
			int max_index = get_max_index(begin_index, end_index);
			if (slope>0 && max_index==m_curr_index && bar.get_low()>=prev_bar.get_high() && is_marubozu(m_curr_index-1, 4, 4, false)) {
				double body_height = Math.abs(bar.get_open()-bar.get_close());
				double top     = bar.get_open();
				double bottom  = bar.get_close();
				if (bottom>top) {
					top    = bar.get_close();
					bottom = bar.get_open();
				}
				double bottom_shadow = bottom - bar.get_low();
				double top_shadow    = bar.get_high() - top;
				if (top_shadow>2*body_height && top_shadow>s_hammer_ratio*bottom_shadow) {
					ret_val = true;
				}
			}
		}

		return ret_val;
	}

	/**
	 * Same gating as shooting_star, but bar i must be a doji whose ATR exceeds 13 times its body.
	 */
	public boolean bearish_doji_star() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			QBarData bar = s_candlestick_list[m_curr_index];
			QBarData prev_bar = s_candlestick_list[m_curr_index-1];
			int begin_index = m_curr_index-2 - m_prior_trend_length;
			int end_index   = m_curr_index;
			double slope = get_slope(begin_index, end_index);
			int max_index = get_max_index(begin_index, end_index);
			if (slope>0 && max_index==m_curr_index && bar.get_low()>=prev_bar.get_high() && is_marubozu(m_curr_index-1, 4, 4, false)) {
				ret_val = is_doji(m_curr_index, 13);
			}
		}

		return ret_val;
	}

	/**
	 * The middle bar i-1 must be a doji at ratio 5, with a rising slope and highest high at i-1.
	 * It must open above the first bar's high. Bar i must be bearish and close below a midpoint,
	 * and the first bar must be a bullish marubozu. abandoned_baby also requires the middle low
	 * above both neighbours' highs.
	 */
	public boolean is_evening_star(boolean abandoned_baby) {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+3 && s_candlestick_list.length>=m_prior_trend_length+3) {
			if (is_doji(m_curr_index-1, 5)) {
				QBarData bar       = s_candlestick_list[m_curr_index];
				QBarData prev_bar  = s_candlestick_list[m_curr_index-1];
				QBarData prev_bar2 = s_candlestick_list[m_curr_index-2];
				int begin_index = m_curr_index-3 - m_prior_trend_length;
				double slope = get_slope(begin_index, m_curr_index-1);
				int max_index = get_max_index(begin_index, m_curr_index-1);
				// Midpoint of the first bar's close and the middle bar's high; e.g. 10 and 12
				// gives 11, so bar i must close below 11.
				double mid_point = (prev_bar2.get_close() + prev_bar.get_high()) / 2;
				if (slope>0 && max_index==m_curr_index-1) {
					if (prev_bar.get_open() > prev_bar2.get_high() && bar.get_close() < bar.get_open() && bar.get_close() < mid_point) {
						ret_val = is_marubozu(m_curr_index-2, 3, 4, false);
						if (ret_val && abandoned_baby) {
							if (prev_bar.get_low()>prev_bar2.get_high() && prev_bar.get_low()>bar.get_high()) {
								ret_val = true;
							} else {
								ret_val = false;
							}
						}
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Bar i must be a doji (ratio 13) holding the lowest low of a falling window that includes it.
	 * It must open below the prior low, and the prior bar must be a bearish marubozu (body above
	 * ATR/2, shadows under body/5).
	 */
	public boolean is_bullish_doji_star() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+2 && s_candlestick_list.length>=m_prior_trend_length+2) {
			if (is_doji(m_curr_index, 13)) {
				QBarData bar1 = s_candlestick_list[m_curr_index];
				QBarData bar2 = s_candlestick_list[m_curr_index - 1];
				int begin_index = m_curr_index - 2 - m_prior_trend_length;
				int end_index   = m_curr_index;
				double slope = get_slope(begin_index, end_index);
				int min_index = get_min_index(begin_index, m_curr_index);
				if (slope < 0 && min_index == m_curr_index) {
					if (bar1.get_open() < bar2.get_low()) {
						ret_val = is_marubozu(m_curr_index - 1, 2, 5, true);
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Mirror of is_evening_star: falling slope, lowest low at the middle bar, middle opening below
	 * the first bar's low, and bar i bullish closing above a midpoint. abandoned_baby requires the
	 * middle high below both neighbours' lows.
	 */
	public boolean is_morning_star(boolean abandoned_baby) {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+3 && s_candlestick_list.length>=m_prior_trend_length+3) {
			if (is_doji(m_curr_index-1, 5)) {
				QBarData bar1 = s_candlestick_list[m_curr_index];
				QBarData bar2 = s_candlestick_list[m_curr_index - 1];
				QBarData bar3 = s_candlestick_list[m_curr_index - 2];
				int begin_index = m_curr_index - 3 - m_prior_trend_length;
				double slope = get_slope(begin_index, m_curr_index - 1);
				int min_index = get_min_index(begin_index, m_curr_index-1);
				// Midpoint of the first bar's open and the middle bar's low; e.g. 14 and 10 gives
				// 12.
				double mid_point = (bar3.get_open() + bar2.get_low()) / 2;
				if (slope < 0 && min_index == m_curr_index - 1) {
					if (bar2.get_open() < bar3.get_low() && bar1.get_close() > bar1.get_open() && bar1.get_close() > mid_point) {
						ret_val = is_marubozu(m_curr_index - 2, 3, 4, true);
						if (ret_val && abandoned_baby) {
							if (bar2.get_high()<bar3.get_low() && bar2.get_high()<bar1.get_low()) {
								ret_val = true;
							} else {
								ret_val = false;
							}
						}
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * The slope ends at i-3, the bar before the three soldiers. With trend 5 and i=10 it covers
	 * bars 2..7. All three bars must be bullish marubozu with strictly rising closes.
	 */
	public boolean three_white_soldier() {
		boolean ret_val = false;

		if (m_curr_index>=m_prior_trend_length+3 && s_candlestick_list.length>=m_prior_trend_length+3) {
			QBarData bar1 = s_candlestick_list[m_curr_index];
			QBarData bar2 = s_candlestick_list[m_curr_index-1];
			QBarData bar3 = s_candlestick_list[m_curr_index-2];
			int begin_index = m_curr_index-3-m_prior_trend_length;
			double slope = get_slope(begin_index, m_curr_index-3);
			if (slope<0 && is_marubozu(m_curr_index, 3, 4, false) &&
					is_marubozu(m_curr_index-1, 3, 4, false) &&
					is_marubozu(m_curr_index-2, 3, 4, false)) {
				if (bar1.get_close()>bar2.get_close() && bar2.get_close()>bar3.get_close()) {
					ret_val = true;
				}
			}
		}
		return ret_val;
	}

	// Least-squares slope of the lows and highs over the index range
	public static double get_slope(int begin_index, int end_index) {
		// Each bar adds two points at the same x, (i, low) and (i, high). Fewer than two bars
		// returns 0, which fails every slope<0 and slope>0 test. Example: lows 1,2 and highs 3,4
		// at x 0,1 fit a line rising 1 per bar.
		double ret_val = 0.0;
		if (end_index-begin_index>=1) {
			double[] x_array = new double[(end_index-begin_index+1)*2];
			double[] y_array = new double[(end_index-begin_index+1)*2];
			int index = 0;
			for (int i = begin_index; i<=end_index; i++) {
				 QBarData bar = s_candlestick_list[i];
				x_array[index] = i;
				x_array[index+1] = i;
				y_array[index] = bar.get_low();
				y_array[index+1] = bar.get_high();
				index+=2;
			}
			double var_x  = UTIL_STATS.getVariance(x_array);
			double cov_xy = UTIL_STATS.getCovariance(x_array, y_array);
			ret_val = cov_xy / var_x;
		}
		return ret_val;
	}

	/**
	 * A doji has ATR above doji_ratio times the body; with ATR 1.3 and ratio 13 the body must be
	 * under 0.1. A zero body gives ATR/0 = infinity and passes.
	 */
	public boolean is_doji(int i, int doji_ratio) {
		 QBarData bar = s_candlestick_list[i];
		boolean ret_val = false;
		if (i>=0 && i<s_indicator_list.length) {
			if (s_indicator_list[i].m_ATR > 0) {
				double body_height = Math.abs(bar.get_open() - bar.get_close());
				ret_val = s_indicator_list[i].m_ATR / body_height > doji_ratio;
			}
		}
		return ret_val;
	}

	/**
	 * ATR comes from m_curr_index but the shape comes from the bar argument, so the caller must
	 * pass the bar at that index, as match_pattern does. The body must be under ATR/20. The
	 * default form needs a lower shadow over 10 times the upper; graveyard reverses the sides.
	 */
	public boolean is_dragonfly_doji(QBarData bar, boolean graveyard) {
		boolean ret_val = false;
		if (m_curr_index>=0 && m_curr_index<s_indicator_list.length) {
			if (s_indicator_list[m_curr_index].m_ATR>0) {
				int s_doji_ratio 		= 20;
				double dragonfly_ratio = 10.0;
				double body_height = Math.abs(bar.get_open()-bar.get_close());
				ret_val = s_indicator_list[m_curr_index].m_ATR/body_height>s_doji_ratio;
				if (ret_val) {
					double top		  = bar.get_open();
					double bottom	  = bar.get_close();
					if (bottom>top) {
						top	   = bar.get_close();
						bottom = bar.get_open();
					}
					double bottom_shadow = bottom    - bar.get_low();
					double top_shadow    = bar.get_high() - top;
					if (graveyard) {
						// Testing zero first avoids 0/0, which is NaN and fails every comparison,
						// when both shadows are zero.
						if (bottom_shadow==0) {
							ret_val = true;
						} else {
							ret_val = top_shadow/bottom_shadow>dragonfly_ratio;
						}
					} else {
						if (top_shadow==0) {
							ret_val = true;
						} else {
							ret_val = bottom_shadow / top_shadow > dragonfly_ratio;
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * bearish chooses the required direction. The body must exceed ATR/ATR_to_marubozu_ratio, and
	 * each shadow must be zero or below body/shadow_ratio. Example: ATR 2 and ratio 2 need a body
	 * above 1; body 1.5 with shadow_ratio 15 allows shadows under 0.1.
	 */
	public boolean is_marubozu(int i, int ATR_to_marubozu_ratio, int shadow_ratio, boolean bearish) {
		 QBarData bar = s_candlestick_list[i];
		boolean ret_val = false;
		if (i>=0 && i<s_indicator_list.length) {
			if (s_indicator_list[i].m_ATR>0) {
				if ((bearish && bar.get_open()>bar.get_close()) || (!bearish && bar.get_open()<bar.get_close())) {
					double body_height = Math.abs(bar.get_open() - bar.get_close());
					if (body_height > 0) {
						ret_val = s_indicator_list[i].m_ATR / body_height < ATR_to_marubozu_ratio;
					}
					if (ret_val) {
						double top = bar.get_open();
						double bottom = bar.get_close();
						if (bottom>top) {
							top    = bar.get_close();
							bottom = bar.get_open();
						}
						double bottom_shadow = bottom - bar.get_low();
						double top_shadow    = bar.get_high() - top;
						if (bottom_shadow==0) {
							ret_val = true;
						} else {
							ret_val = (body_height / bottom_shadow > shadow_ratio);
						}
						if (ret_val) {
							if (top_shadow==0) {
								ret_val = true;
							} else {
								ret_val = (body_height / top_shadow > shadow_ratio);
							}
						}
					}
				}
			}
		}
		return ret_val;
	}

	/**
	 * Highest high in the inclusive range, or 0.0 if the bar found is null.
	 */
	public static double get_max_val(int begin_index, int end_index) {
		double ret_val = 0.0;
		int max_index =  get_max_index(begin_index, end_index);
		QBarData bar = s_candlestick_list[max_index];
		if (bar!=null) {
			ret_val = bar.get_high();
		}
		return ret_val;
	}

	/**
	 * Lowest low in the inclusive range, read through get_min_index.
	 */
	public static double get_min_val(int begin_index, int end_index) {
		int min_index =  get_min_index(begin_index, end_index);
		QBarData bar = s_candlestick_list[min_index];
		return bar.get_low();
	}

	/**
	 * Strict comparison keeps the earliest bar on equal highs. If no high exceeds -1000, the
	 * midpoint index (begin+end)/2 is returned.
	 */
	public static int get_max_index(int begin_index, int end_index) {
		double max_val = -1000;
		int max_index = (begin_index+end_index)/2;
		for (int i = begin_index; i <= end_index; i++) {
			QBarData bar = s_candlestick_list[i];
			if (max_val < bar.get_high()) {
				max_index = i;
				max_val = bar.get_high();
			}
		}
		return max_index;
	}

	/**
	 * Strict comparison keeps the earliest bar on equal lows; if no low is below 9999999.0, the
	 * midpoint index is returned.
	 */
	public static int get_min_index(int begin_index, int end_index) {
		double min_val = 9999999.0;
		int    min_index = (begin_index+end_index)/2;
		for (int i = begin_index; i <= end_index; i++) {
			QBarData bar = s_candlestick_list[i];
			if (min_val > bar.get_low()) {
				min_index = i;
				min_val = bar.get_low();
			}
		}
		return min_index;
	}
}
