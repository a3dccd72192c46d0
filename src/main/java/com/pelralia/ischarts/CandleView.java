/*
 * Draws one candle of a price chart, plus its volume bar, from pixel coordinates and a state code
 * held in public fields. The fields are read only in draw, so they must hold screen coordinates
 * before the view draws. Paints and the volume baseline come from static members of ChartView.
 * Flags queried through Singleton choose between drawing the volume bar only, two line styles, and
 * the body styles picked by m_state.
 */
package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class CandleView extends View {
	public float m_left = 0.f;
	public float m_top = 0.f;
	public float m_right = 0.f;
	public float m_bottom = 0.f;
	/**
	 * Wick ends. Every style draws the wick at center_x between these, but states 1 and 2 split it
	 * around the body.
	 */
	public float m_shadow_top = 0.f;
	public float m_shadow_bottom = 0.f;
	/**
	 * Top of the volume bar; the bar always runs down to ChartView.m_screen_origin_y.
	 */
	public float m_volume_top = 0.f;
	public int m_index = -1;
	/**
	 * The sign picks the volume color: zero or above uses the up paint, below zero the down paint.
	 * Values 0, -1, -2, 1, 2 and 3 each pick a body style. Any other value draws only the volume
	 * bar unless one of the two line-style flags is set.
	 */
	public int m_state = 0;

	public CandleView(Context context) {
		super(context);
		init();
	}

	public CandleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	@Override
	public void draw(Canvas canvas) {
		Singleton.getInstance();
				
		// The wick runs through the horizontal middle, e.g. left 10 and right 20 give 15.
		float center_x = (m_left + m_right)/2.f;
		
		// fill volume
		if ( m_state>= 0 )
			canvas.drawRect(m_left, m_volume_top, m_right, ChartView.m_screen_origin_y, ChartView.m_up_volume_paint );
		else
			canvas.drawRect(m_left, m_volume_top, m_right, ChartView.m_screen_origin_y, ChartView.m_down_volume_paint );

		// price chart hidden
		if ( Singleton.test_flag(268435456) )
			return;
		
		// This flag is checked before m_state. It draws the wick, a tick from the left edge to the
		// center at m_top and a tick from the center to the right edge at m_bottom, all with one
		// paint.
		if ( Singleton.test_flag(16384) ) {
			canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_oxymoron_down_candle_fill_paint );
			canvas.drawLine( m_left, m_top, center_x, m_top, ChartView.m_oxymoron_down_candle_fill_paint );
			canvas.drawLine( center_x, m_bottom, m_right, m_bottom, ChartView.m_oxymoron_down_candle_fill_paint );
		}
		else if ( Singleton.test_flag(131072) ) {
			// Under this flag only the wick and a full-width line at m_bottom are drawn. States 2
			// and -1 use the down paint and every other state uses the hollow up paint.
			if ( m_state == 2 || m_state == -1 ) {
				canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_down_candle_paint );
				canvas.drawLine( m_left, m_bottom, m_right, m_bottom, ChartView.m_down_candle_paint );
			}
			else {
				canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_up_candle_hollow_paint );
				canvas.drawLine( m_left, m_bottom, m_right, m_bottom, ChartView.m_up_candle_hollow_paint );
			}
		}
		else if ( m_state == 0 ) { // even candle
			// A flat candle collapses its body to one line at the midpoint, e.g. top 40 and bottom
			// 44 give 42.
			float fill_bottom = (m_top+m_bottom)/2.f;
			canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_oxymoron_down_candle_fill_paint );
			canvas.drawLine( m_left, fill_bottom, m_right, fill_bottom, ChartView.m_oxymoron_down_candle_fill_paint );
		}
		else if ( m_state == -1 ) {
			canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_down_candle_paint );
			canvas.drawRect( m_left, m_top, m_right, m_bottom, ChartView.m_down_candle_paint );
		}
		else if ( m_state == -2 ) {
			// The wick uses the hollow up paint while the body uses the oxymoron down fill paint.
			canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_up_candle_hollow_paint );
			canvas.drawRect( m_left, m_top, m_right, m_bottom, ChartView.m_oxymoron_down_candle_fill_paint );
		}
		else if ( m_state == 1 ) {
			// shadows above and below a hollow body
			canvas.drawLine( center_x, m_shadow_top, center_x, m_top, ChartView.m_up_candle_hollow_paint );
			canvas.drawLine( center_x, m_bottom, center_x, m_shadow_bottom, ChartView.m_up_candle_hollow_paint );
			// The wick is drawn as two segments that stop at m_top and m_bottom, so no wick line
			// crosses the body. The body rectangle is one pixel narrower than in the filled
			// states.
			canvas.drawRect( m_left, m_bottom, m_right-1, m_top, ChartView.m_up_candle_hollow_paint );
		}
		else if ( m_state == 2 ) {
			canvas.drawLine( center_x, m_shadow_top, center_x, m_top, ChartView.m_down_candle_paint );
			canvas.drawLine( center_x, m_bottom, center_x, m_shadow_bottom, ChartView.m_down_candle_paint );
			// Same split wick as state 1 but in the down paint, with the body drawn by the
			// oxymoron up hollow paint.
			canvas.drawRect( m_left, m_bottom, m_right-1, m_top, ChartView.m_oxymoron_up_candle_hollow_paint );
		}
		else if ( m_state == 3 ) {
			// Wick and body share the up fill paint.
			canvas.drawLine( center_x, m_shadow_top, center_x, m_shadow_bottom, ChartView.m_up_candle_fill_paint );
			canvas.drawRect( m_left, m_top, m_right, m_bottom, ChartView.m_up_candle_fill_paint );
		}			
	}
}
