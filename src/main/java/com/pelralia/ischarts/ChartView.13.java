package com.pelralia.ischarts;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.nio.ByteBuffer;

public class ChartView extends View {
	public static Context m_context = null;
	public static boolean m_initialized = false;

	public static int m_screen_extends_width = 1000;

	public static int m_fibo_offset_y = 0;
	public static Paint m_annotate_text_paint = new Paint();
	public static int m_min_bar_width = 5;
	public static int m_start_index = -1;
	public static int m_indicator_start_index = -1;
	public static int m_end_index = -1; 
	public static int m_compression_ratio = 1;
	
	public Singleton.StockInfo m_stock_info = null;
	
	protected float m_annotate_x = 0.0f; 
	protected float m_annotate_y = 0.0f;

	public boolean m_buy_setup_complete = false;
	public boolean m_sell_setup_complete = false;

	public boolean m_scaling = false;
	public int m_scale_mid_index = -1;

	public int m_current_index;
	public int m_last_index;
	public QBarData m_last_bar;
	
	public double m_max_price;
	public double m_min_price; 

	public int m_logical_begin_index; 
	public int m_logical_end_index;

	public void zoom_chart(int x) {
		if (m_initialized) {
			// Scrolls by the distance between the window midpoint and x, e.g. start 100, end 200,
			// x 120 gives delta 30.
			int old_pos = (m_start_index + m_end_index)/2;
			int delta = old_pos - x;
			scroll_chart(delta);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{ 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}  


	/**
	 * Moves the visible window by delta bars and keeps its length unchanged. A positive delta
	 * moves to earlier bars and a negative one to later bars.
	 */
	public void scroll_chart(int delta) {
		Singleton s = Singleton.getInstance();
		int original_duration = m_end_index - m_start_index + 1;
		boolean redraw = false;
		if ((delta > 0) && (m_start_index > 0)) {
			m_start_index = Math.max(0, m_start_index - delta);
			m_end_index = Math.max(0, m_start_index + original_duration - 1);
			// The indicator window starts before the visible start by the smaller of the two
			// offsets. It is never below 0.
			m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
			redraw = true;
		} else if (delta < 0) {
			int total_length = 0;
			if (s.is_intraday_chart()) {
				if (QDataContainer.s_intraday_list != null) {
					total_length = QDataContainer.s_intraday_list.length + s.m_x_offset;
				}
			} else {
				if (QDataContainer.s_price_list != null) {
					total_length = QDataContainer.s_price_list.length + s.m_x_offset;
				}
			}
			if (m_end_index < total_length) {
				// Clamped so the window never runs past the last bar, including the m_x_offset
				// extension.
				m_end_index = Math.min(total_length - 1, m_end_index - delta);
				m_start_index = Math.max(0, m_end_index - original_duration + 1);
				m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
			}
			redraw = true;
		} 
		if (redraw) {
			m_current_index = -1;
			// Gesture handlers check m_initialized, so clearing it while init_data runs keeps them
			// off half-built state.
			m_initialized = false;
			init_data();
			m_initialized = true;
			invalidate();
		}
	}

	public void generate_TDST_levels(int id) {
		Singleton s = Singleton.getInstance();
		if (s.is_demark_indicator_x(id) && Singleton.test_flag(256)) { 
			if ((QDataContainer.s_indicator_lists[id] != null) && (s.is_intraday_chart() || s.is_weekly_chart() || (m_compression_ratio <= 1)) && s.demark_enabled()) {
				boolean lines_added = false; 
				// Rounds up so a partial last slot is still visited, e.g. 100 bars at ratio 3
				// gives 34 slots.
				int drawing_length = (int)Math.ceil((double)(m_end_index - m_start_index + 1)/m_compression_ratio);
				m_buy_setup_complete = false; 
				for (int index=0; index<drawing_length; index++) { 
					int logical_end_index = screen_index_to_logical_end_index(index);
					QBarData data_bar = null;
					if (s.is_intraday_chart()) { 
						if ((QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > logical_end_index)) {
							data_bar = QDataContainer.get_compressed_bar_intraday(0, logical_end_index, 1, m_last_index);
						}
					} else {
						if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > logical_end_index)) {
							data_bar = QDataContainer.get_compressed_bar(0, logical_end_index, 1, m_last_index);
						}
					} 
					if (s.is_intraday_chart() || s.is_weekly_chart()) {
						if (QDataContainer.s_indicator_lists[id] != null) { 
							// On intraday and weekly charts the indicator list is read from its
							// end, so screen index 0 maps to the last element, e.g. length 100
							// gives 99.
							int true_index = QDataContainer.s_indicator_lists[id].length - index - 1;
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[id][true_index];
							lines_added = TDST_gen_helper(indicator_data, data_bar, index) || lines_added;
						}
					} else {
						screen_index_to_logical_range(index);
						int begin_offset = m_logical_begin_index - m_indicator_start_index;
						int end_offset = m_logical_end_index - m_indicator_start_index;

						// Only slots holding exactly one logical bar (begin equals end) are used,
						// and both offsets must fall inside the indicator list.
						if ((begin_offset>=0) && (end_offset>=0) && (QDataContainer.s_indicator_lists[id] != null) && (begin_offset<QDataContainer.s_indicator_lists[id].length) && (end_offset<QDataContainer.s_indicator_lists[id].length) && (m_logical_begin_index == m_logical_end_index) && (QDataContainer.s_indicator_lists[id] != null)) {
							int true_index = m_logical_begin_index - m_indicator_start_index; 
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[id][true_index];
							lines_added = TDST_gen_helper(indicator_data, data_bar, index) || lines_added;
						}
					}
				}
				if (lines_added) {
					invalidate();
				}
			}
		}
	}

	public int scan_candlestick_pattern() {
		// Old pattern highlights are cleared even when scanning is disabled, so stale matches
		// never stay on screen.
		QLinesContainer.clear_annotates_by_type(8);  
		int num_matches = 0;
		Singleton s = Singleton.getInstance();
		if ((s.is_intraday_chart() || s.is_weekly_chart() || (m_compression_ratio <= 1)) && s.candlestick_pattern_enabled()) {
			boolean lines_added = false; 
			// Extra ATR_period bars give the ATR calculation history before the oldest scanned
			// bar.
			int lookback = s.m_candlestick_scan_duration + Candlestick_Engine.m_ATR_period;
			Candlestick_Engine candlestick_engine = new Candlestick_Engine(s.m_candlestick_prior_trend_length);
			Candlestick_Engine.s_candlestick_list = new QBarData[lookback];
			for (int index=0; index<lookback; index++) { 
				int logical_end_index = screen_index_to_logical_end_index(index);
				QBarData data_bar = null;
				if (s.is_intraday_chart()) { 
					if ((QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > logical_end_index)) {
						data_bar = QDataContainer.get_compressed_bar_intraday(0, logical_end_index, 1, m_last_index);
					}
				} else {
					if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > logical_end_index)) {
						data_bar = QDataContainer.get_compressed_bar(0, logical_end_index, 1, m_last_index);
					}
				}
				// The list is stored oldest first: screen index 0, the newest bar, goes to slot
				// lookback - 1.
				Candlestick_Engine.s_candlestick_list[lookback - index - 1] = data_bar; 
			}
			Candlestick_Engine.calculate_indicators();
			int total_pattern_length = Candlestick_Engine.getPatternSize(s.m_candlestick_index);
			boolean is_first = true;
			// Stops early enough that a whole pattern fits inside the scan window.
			for (int screen_index = s.m_x_offset; screen_index < (s.m_candlestick_scan_duration - total_pattern_length + 1); screen_index++) {
				int index = lookback - screen_index - 1; 
				if (candlestick_engine.match_pattern(s.m_candlestick_index, index)) {
					AnnotateView highlight_area = new AnnotateView(m_context, 8, 4);
					// Only the first match is flagged and becomes the selected highlight.
					if (is_first) {
						is_first = false;
						highlight_area.set_flag(8);
						QLinesContainer.m_selected_highlight_object = highlight_area;
					}
					highlight_area.m_right_index = screen_index_to_logical_end_index(screen_index);
					// The highlight covers the pattern's bars ending at the match, e.g. size 3 and
					// right 50 give 48..50.
					highlight_area.m_left_index = highlight_area.m_right_index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1;
					QBarData data = Candlestick_Engine.s_candlestick_list[index];
					highlight_area.m_high_price = (float)Candlestick_Engine.get_max_val(index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1, index);
					highlight_area.m_low_price = (float)Candlestick_Engine.get_min_val(index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1, index);
					num_matches++; 
					boolean added = QLinesContainer.add_unique_annotate(highlight_area, false);
					lines_added = added || lines_added;
				}
			} 
			if (lines_added) {
				invalidate();
			}
		}
		return num_matches;
	}
	
	
	public boolean TDST_gen_helper(QIndicatorData indicator_data, QBarData data_bar, int index) {
		boolean lines_added = false;
		double packed_info = indicator_data.indicators[0];
		byte[] bytes = new byte[8];
		// Unpacks the DeMark state stored in the first indicator value. ByteBuffer writes
		// big-endian, so bytes[0] is the double's most significant byte. Byte 7 is never read.
		// Java bytes are signed, so any raw byte above 127 reads as negative and fails the "> 0"
		// checks below.
		ByteBuffer.wrap(bytes).putDouble(packed_info);
		byte buy_setup_count = bytes[0];
		byte sell_setup_count = bytes[1];
		byte buy_countdown_count = bytes[2];
		byte sell_countdown_count = bytes[3];
		byte mark_high_point = bytes[4];
		byte mark_low_point = bytes[5];
		byte mark_index = bytes[6];
		Singleton s = Singleton.getInstance();
		if (buy_setup_count > 0) {
			if (buy_setup_count >= 9) {
				m_buy_setup_complete = true;
			} else if ((buy_setup_count == 1) && m_buy_setup_complete) {
				m_buy_setup_complete = false;
				if (data_bar != null) {
					AnnotateView tdst_line = new AnnotateView(m_context, 7, 6); 
					tdst_line.m_left_index = screen_index_to_logical_end_index(index);
					// The line spans nine logical bars, e.g. left 40 gives right 48.
					tdst_line.m_right_index = tdst_line.m_left_index + 8;
					tdst_line.m_high_price = tdst_line.m_low_price = (float) data_bar.get_high(); 
					boolean added = QLinesContainer.add_unique_annotate(tdst_line, false);
					lines_added = added || lines_added;
					if (added){
						Rect bounding_rect = new Rect();
						AnnotateView annotate_view = new AnnotateView(m_context, 101, 6);
						annotate_view.m_left_index = tdst_line.m_right_index + 1;
						// Screen y grows downward, so subtracting half of m_fibo_offset_y puts the
						// label's top above the line before converting back to a price.
						annotate_view.m_high_price = screen_to_logical_y(logical_to_screen_y(tdst_line.m_low_price) - m_fibo_offset_y / 2 + 1 );  
						annotate_view.m_low_price = tdst_line.m_low_price; 
						annotate_view.m_text = "R:" + s.format_number(tdst_line.m_low_price, 5, false);
						m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect);
						int text_width = bounding_rect.width() + 1; 
						// Converts the label's pixel width back to a logical index so the label
						// box covers its text. The result is clamped so it is never below 0.
						annotate_view.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(annotate_view.m_left_index) + text_width)); 
						QLinesContainer.add_annotate(annotate_view);
					}
				}
			}
		}
		if (sell_setup_count > 0) {
			if (sell_setup_count == 9) {
				m_sell_setup_complete = true; 
			} else if ((sell_setup_count == 1) && m_sell_setup_complete) {
				m_sell_setup_complete = false;
				if (data_bar != null) { 
					AnnotateView tdst_line = new AnnotateView(m_context, 6, 6); 
					tdst_line.m_left_index = screen_index_to_logical_end_index(index);
					tdst_line.m_right_index = tdst_line.m_left_index + 8;
					tdst_line.m_high_price = tdst_line.m_low_price = (float) data_bar.get_low(); 
					boolean added = QLinesContainer.add_unique_annotate(tdst_line, false);
					lines_added = added || lines_added;
					if (added){
						Rect bounding_rect = new Rect();
						AnnotateView annotate_view = new AnnotateView(m_context, 101, 6);
						annotate_view.m_left_index = tdst_line.m_right_index + 1;
						annotate_view.m_high_price = screen_to_logical_y(logical_to_screen_y(tdst_line.m_low_price) - m_fibo_offset_y / 2 + 1 );  
						annotate_view.m_low_price = tdst_line.m_low_price; 
						annotate_view.m_text = "S:" + s.format_number(tdst_line.m_low_price, 5, false); 
						m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect);
						int text_width = bounding_rect.width() + 1; 
						annotate_view.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(annotate_view.m_left_index) + text_width)); 
						QLinesContainer.add_annotate(annotate_view);
					}
				}
			}
		}
		return lines_added;
	}

	void add_annotate_text(String text) {
		// A position is present only after a confirmed single tap has recorded one. Zero
		// coordinates count as unset.
		if (m_annotate_x > 0.0f && m_annotate_y > 0.0f) {
			AnnotateView annotate_view = new AnnotateView(m_context, 101, 6); 
			annotate_view.m_text = text; 
			Rect bounding_rect = new Rect();
			m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect); 
			// The x position is capped just past the drawable width, and the left edge is moved
			// back one compression slot.
			annotate_view.m_left_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x)) - m_compression_ratio;
			annotate_view.m_low_price = screen_to_logical_y(m_annotate_y);
			// Subtracting the text height gives the price at the label's top edge.
			annotate_view.m_high_price = screen_to_logical_y(m_annotate_y - bounding_rect.height());
			annotate_view.m_right_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x + bounding_rect.width())); 
			QLinesContainer.add_annotate(annotate_view);
		}
	}

	public void set_last_index_and_bar() {
		m_last_index = 0;
		m_last_bar = null; 
		Singleton s = Singleton.getInstance();
		if (s.is_intraday_chart() && (QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > 0)) {
			// The last index is clamped to [0, length - 1]. With no data it stays 0 and the last
			// bar stays null.
			m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1); 
			m_last_index = Math.max(0, m_last_index);
			m_last_bar = QDataContainer.s_intraday_list[m_last_index];
		} else if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > 0)) { 
			m_last_index = Math.min(m_end_index, QDataContainer.s_price_list.length - 1);
			m_last_index = Math.max(0, m_last_index);
			m_last_bar = QDataContainer.s_price_list[m_last_index]; 
		}
	}

	boolean is_forex_symbol() { 
		if (m_stock_info != null && m_stock_info.test_flag(1)) { 
			return true;						
		}
		return false;
	}

	/**
	 * Scales only the alpha channel, e.g. alpha 255 with factor 0.5 rounds to 128.
	 */
	public int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(m_context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	} 

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener { 

		@Override
		public boolean onDown(MotionEvent e) { 
			if (m_initialized) { 
				Singleton.getInstance();
				float eventX = e.getX();
				float eventY = e.getY(); 
				// The popup bubble is suppressed while any of flags 512, 4096 or 8192 is set.
				if (!Singleton.test_flag(512) && !Singleton.test_flag(4096) && !Singleton.test_flag(8192)) {
					update_popup_bubble(eventX, eventY, Singleton.test_flag(2048)); 
				}
			} 
			return true; 
		} 

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) { 
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) { 
			float eventX = e.getX();
			if (m_initialized) {   
				int logical_end_index = screen_x_to_logical_end_index(eventX); 
				// The scale centre is the middle of the compressed slot under the tap, capped at
				// the window end.
				int logical_begin_index = Math.max(0, logical_end_index - ChartView.m_compression_ratio + 1);  
				m_scale_mid_index = (logical_begin_index + logical_end_index) / 2;  
				m_scale_mid_index = Math.min(m_scale_mid_index, m_end_index);
				return do_scale(1.3f); 
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (m_initialized && Singleton.test_flag(8192)) {
				m_annotate_x = e.getX();
				m_annotate_y = e.getY();
				ChartViewActivity parent_activity = (ChartViewActivity) getContext();
				parent_activity.show_annotate_layout();
				// The flag is cleared so only one tap is taken as the annotation point.
				Singleton.clear_flag(8192);
			}
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) { 
			if (m_initialized && !Singleton.test_flag(512) && !Singleton.test_flag(4096)) { 
				if (!m_scaling) {
					if (Singleton.test_flag(2048)) {
						// Pixels are converted to bars and scaled by the compression ratio. The
						// sign is flipped so a leftward drag shows later bars, e.g. distanceX 50,
						// bar width 5, ratio 2 gives -20.
						int delta = (int)(-m_compression_ratio*distanceX / m_min_bar_width);
						scroll_chart(delta); 
					} else {
						update_popup_bubble(e2.getX(), e2.getY(), false);
					}
				}
			}
			return true; 
		} 
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) { 
			m_scaling = false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {  
			if (m_initialized && !Singleton.test_flag(512) && !Singleton.test_flag(4096)) { 
				float focus_x = detector.getFocusX();
				int logical_end_index = screen_x_to_logical_end_index(focus_x); 
				int logical_begin_index = Math.max(0, logical_end_index - ChartView.m_compression_ratio + 1);  
				m_scale_mid_index = (logical_begin_index + logical_end_index) / 2;  
				m_scale_mid_index = Math.min(m_scale_mid_index, m_end_index); 
				// Sentinel extremes make the next pass recompute the price range from scratch.
				m_max_price = 0.0f; 
				m_min_price = 100000000.0f;
				m_scaling = true; 
			} 
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) { 
			if (m_initialized && m_scaling) {
				// Resets the current index so it is not reused across a zoom step.
				m_current_index = -1;
				float scale_factor = detector.getScaleFactor(); 
				return do_scale(scale_factor); 
			}
			return false;
		}
	}

}
