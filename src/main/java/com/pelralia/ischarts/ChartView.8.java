package com.pelralia.ischarts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Chart view that renders price axis, candles, volume ticks, two indicator panes, overlays, trend
 * lines and drawing tools into an offscreen canvas, then copies the bitmap to the screen.
 */
public class ChartView extends View {
	public Bitmap canvasBitmap;
	private Canvas m_dc;
	
    public final DecimalFormat DF4;
	
    public static float m_width = 0;

    public static boolean m_initialized = false;
    
    public static int  axis_right_margin = 50;

    public static int m_screen_extends_height = -400;
    public static int m_screen_origin_x = 5;
    public static int m_screen_origin_y = -1;
    
    public static int m_chartlabel_offset_y = 0;
    public static double m_logical_shadow_origin_y = 0;
    public static double m_logical_origin_y = 0;
    
    public static double m_logical_vol_origin_y = 0;
    
    public static double m_logical_tick_spacing = 0;
    public static double m_logical_vol_tick_spacing = 0;
    
    /**
     * One entry per indicator pane, indices 0 and 1, matching the label loop in onDraw.
     */
    public static int[] m_indicator_screen_extends_height = new int[]{-400, -400};
    public static int[] m_indicator_screen_origin_y = new int[]{-1, -1};

    private AnnotateView m_price_cursor = null;
    private AnnotateView m_streaming_cursor = null;
    private AnnotateView m_indicator_cursor = null;
    
    // Start and current points of the rubber-band / Fibonacci drawing
    protected float m_drawing_start_x = 0;
    protected float m_drawing_start_y = 0;
    protected float m_drawing_curr_x = 0;
    protected float m_drawing_curr_y = 0;
    
    private int m_num_ticks = 7;
    private int m_num_vol_ticks = 7;
    
    public static Paint m_axis_paint = new Paint();
    public static Paint m_grid_paint = new Paint();
    public static Paint m_label_paint = new Paint();
    public static Paint m_em_label_paint = new Paint();
    public static Paint m_indicator_warning_paint = new Paint();
    public static Paint m_ruler_paint = new Paint();
    public static Paint [] m_overlay_label_paints = { new Paint(), new Paint(), new Paint(), new Paint(), new Paint() };
    public static Paint m_bollinger_text_paint = new Paint();
    public static Paint m_fibo_paint = new Paint();
    public static Paint m_fibo_text_paint = new Paint();
    public static Paint m_line_paint = new Paint();

    public static Paint m_rubberband_paint = new Paint();
    
    public int background_color; 
    
    public int m_current_index;
    public float m_current_y;
    public BubbleView m_popup;
    public BubbleView m_streaming_popup;
    public ArrayList<QLineData> m_trendlines;
    
    public String[] m_overlay_labels;
    public String[] m_indicator_label;
    public String[] m_indicator_warning_label;
    public String m_chart_warning_label;
    
    public String m_chart_label;
    public String m_debug_label;
    
	public ArrayList<CandleView> m_candles;
	
	public ArrayList<TimeLabel> m_time_labels;

	public static int m_bar_width = m_normal_bar_width;


	
	@Override
	protected void onDraw(Canvas canvas) {
		// All drawing in this method targets m_dc; the screen canvas only receives canvasBitmap at
		// the very end.
		super.onDraw(m_dc);

		final int screen_width = getWidth();
		getHeight();

		Singleton instance = Singleton.getInstance();
		
		if(m_initialized && ( QDataContainer.s_eod_initialized || QDataContainer.s_intraday_initialized)){
			m_dc.drawColor(background_color);
			
			// Ticks
			for (int k = 0; k <= m_num_ticks; k++) {
				float logical_y = (float) (m_logical_tick_spacing * k + m_logical_shadow_origin_y);
				// The bottom tick is normally at the shadow origin. It snaps to the real origin
				// only when the two differ by more than 0.01.
				if (k == 0) {
					// Determine tick bottom
					if (Math.abs(m_logical_origin_y - m_logical_shadow_origin_y) > 0.01) {
						logical_y = (float) m_logical_origin_y;
					}
				}
				
				float pixel_y = logical_to_screen_y(logical_y);
				
				// Flag 32 draws a full-width grid line. Otherwise a 7-pixel tick mark is drawn
				// just right of the axis.
				if( Singleton.test_flag( 32)) {
					m_dc.drawLine(m_screen_origin_x,
							pixel_y,
							screen_width - axis_right_margin + 1,
							pixel_y, m_grid_paint);
				} else {
					m_dc.drawLine(screen_width - axis_right_margin + 1,
							pixel_y,
							screen_width - axis_right_margin + 8,
							pixel_y, m_label_paint);
				}
				
				m_dc.drawText(format_number(logical_y, 5), screen_width - axis_right_margin + 10, pixel_y + 3, m_label_paint);
			}
			
			// Y axis
			m_dc.drawLine(5, 20, 5, m_screen_origin_y, m_axis_paint);
			m_dc.drawLine(screen_width - axis_right_margin, 20, screen_width - axis_right_margin, m_screen_origin_y, m_axis_paint);
			
			// X axis
			m_dc.drawLine(5, m_screen_origin_y, screen_width - axis_right_margin, m_screen_origin_y, m_axis_paint);

			for (int k = 0; k < m_time_labels.size(); k++) {
				TimeLabel label = m_time_labels.get(k);
				label.draw(m_dc);
			}
			
			Path line_path = new Path();
			for (int i = 0; i < m_candles.size(); i++) {
				CandleView candle = m_candles.get(i);

				if (Singleton.test_flag( 268435456)) {
					float h_pos = (candle.m_left + candle.m_right ) / 2;
					float v_pos = (candle.m_top + candle.m_bottom ) / 2;
					// The close-line path starts at the first candle's centre and joins each later
					// candle's centre.
					if (i == 0) {
						line_path.moveTo(h_pos, v_pos);
					} else {
						line_path.lineTo(h_pos,  v_pos);
					}
				}

				candle.draw(m_dc);
			}
			
			if (Singleton.test_flag( 268435456)) {
				m_dc.drawPath(line_path, m_line_paint);
			}

			QLinesContainer.draw_annotates(m_dc);

			// Volume bars and ticks
			if(m_num_vol_ticks > 0){
				// m_screen_extends_height is negative (default -400), so vol_height is -80 and the
				// ticks step upward from m_screen_origin_y. vol_height/m_num_vol_ticks is integer
				// division: -80/7 gives -11, not -11.43.
				int vol_height = (int) (0.2*m_screen_extends_height);
				float volume_spacing = vol_height/m_num_vol_ticks;
				for(int r=0; r<=m_num_vol_ticks; r++){
					m_dc.drawLine(0, r*volume_spacing + m_screen_origin_y,
							9, m_screen_origin_y + r*volume_spacing, m_label_paint);
					double volume_num = m_logical_vol_origin_y +  (r* m_logical_vol_tick_spacing);
					String formatted_volume;
					if(is_forex_symbol()){
						formatted_volume = DF4.format(volume_num);
					}else{
						formatted_volume = format_number(volume_num, 4);
					}
					m_dc.drawText(formatted_volume, 10, m_screen_origin_y +  (r*volume_spacing) + 3, m_label_paint);
				}
			}
			
			draw_indicator(0);
			draw_indicator(1);
			
			// Lines without flag 4 first, then those with it
			if (m_trendlines.size() > 0 && Singleton.test_flag( 1)) {
				for (QLineData data : m_trendlines) {
					if (!data.test_flag(4)) {
						draw_line(data);
					}
				}
				for (QLineData data : m_trendlines) {
					if (data.test_flag(4)) {
						draw_line(data);
					}
				}
			}
			
			// Chart and indicator labels
			m_dc.drawText(m_chart_label + " " + m_debug_label, 7, m_chartlabel_offset_y + 20 + 1, m_em_label_paint);
			for (int i = 0; i <= 1; i++) {
				if (Singleton.m_indicator_index[i] > 0 && Singleton.test_flag( 256)) {
					m_dc.drawText(m_indicator_label[i], 7, 
							m_indicator_screen_origin_y[i] + m_indicator_screen_extends_height[i] + m_chartlabel_offset_y + 1,
							m_em_label_paint);

					// Warning labels must be non-null. An empty string means there is no warning
					// to show.
					if (m_indicator_warning_label[i].length() > 0) {
						m_dc.drawText(m_indicator_warning_label[i], 45,
							m_indicator_screen_origin_y[i] + m_indicator_screen_extends_height[i]/2 + 1, m_indicator_warning_paint);
					}
				}
			}
			
			if (m_chart_warning_label.length() > 0) {
				// With the default height of -400 this gives y = 220, the vertical middle of the
				// price pane.
				m_dc.drawText(m_chart_warning_label, 85, 20 - m_screen_extends_height/2 + 1, m_indicator_warning_paint);
			}

			if (instance.has_ichimoku()) {
				if (instance.ichimoku_enabled()) {
					for (int k = 0; k < m_overlay_label_paints.length; k++) {
						// Label rows step by m_chartlabel_offset_y + 1, starting below the chart
						// label. m_overlay_labels needs at least as many entries as
						// m_overlay_label_paints, which has five.
						m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
								m_overlay_label_paints[k]);
					}
				}
			} else {
				for (int k = 0; k < Singleton.m_overlay_types.length; k++) {
					int overlay_id = Singleton.m_overlay_types[k];
					
					if (overlay_id > 0) {
						if (instance.is_bollinger_band(overlay_id) || instance.is_keltner_band(overlay_id)) {
							m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
								m_bollinger_text_paint);
						} else {
							m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
									m_overlay_label_paints[k]);
						}
					}
				}
			}
			
			// m_popup and m_streaming_popup must be non-null whenever m_current_index is 0 or
			// more.
			if (m_current_index >= 0 && m_popup.m_labels != null) {
				if( Singleton.test_flag( 16777216) ){
					m_dc.drawLine(5, m_current_y, m_width - axis_right_margin, m_current_y, m_ruler_paint);
				}
				
				if (m_popup.m_labels != null) {
					// The ruler sits at the bar's centre: right edge minus half the bar width,
					// with integer division of m_bar_width.
					float sample_pixel_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;
					m_dc.drawLine(sample_pixel_x, 0, sample_pixel_x, m_indicator_screen_origin_y[0], m_ruler_paint);
					m_popup.draw(m_dc);
				}
				
				if (m_streaming_popup.m_labels != null) {
					m_streaming_popup.draw(m_dc);
				}
			}
			
			// A start position of 0 or less on either axis means no drawing is active.
			if (m_drawing_start_x > 0 && m_drawing_start_y > 0) {
				if ( Singleton.test_flag( 512) ) {
					m_dc.drawLine(m_drawing_start_x, m_drawing_start_y, m_drawing_curr_x, m_drawing_curr_y, m_rubberband_paint);
				} else if ( Singleton.test_flag( 4096) ) {
					float start_logical_y = screen_to_logical_y(m_drawing_start_y);
					float curr_logical_y = screen_to_logical_y(m_drawing_curr_y);
					// Levels are measured back from the current point. Example: start 100, curr
					// 110 gives range 10, 50% at 105, 38.2% at 106.18 and 61.8% at 103.82.
					float range = curr_logical_y - start_logical_y;
					// Fibonacci retracement levels: 50%, 38.2%, 61.8%
					float fibo_levels[] = { (curr_logical_y + start_logical_y)/2, curr_logical_y - range*0.382f, curr_logical_y - (1 - 0.382f)*range };
					float lo_pos = Math.min(m_drawing_curr_x, m_drawing_start_x);
					float hi_pos = Math.max(m_drawing_curr_x, m_drawing_start_x);

					float fibo_pixel_y = logical_to_screen_y(curr_logical_y);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("0% " + format_number(curr_logical_y, 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(start_logical_y);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("100% " + format_number(start_logical_y, 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[0]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("50% " + format_number(fibo_levels[0], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[1]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("38.2% " + format_number(fibo_levels[1], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[2]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("61.8% " + format_number(fibo_levels[2], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);
				}
			}
			

			// Flag 536870912 gates only the price and indicator cursors. The streaming cursor is
			// drawn whenever it exists.
			if ( Singleton.test_flag( 536870912) ) {
				if (m_price_cursor != null) {
					m_price_cursor.draw(m_dc);
				}

				if (m_indicator_cursor != null ) {
					m_indicator_cursor.draw(m_dc);
				}
			}
			
			if (m_streaming_cursor != null) {
				m_streaming_cursor.draw(m_dc);
			}

			// This copy sits inside the initialized branch, so before data is loaded nothing is
			// put on the screen canvas.
			canvas.drawBitmap(canvasBitmap, 0, 0, null );
		}
	}
	
}
