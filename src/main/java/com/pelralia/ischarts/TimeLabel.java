/*
 * Marks one time position on the chart: draw paints a vertical grid line at x = m_position that
 * ends 15 pixels above ChartView's height, then writes the label below the origin, shifted left by
 * ChartView's label offset.
 */
package com.pelralia.ischarts;

import android.graphics.Canvas;

class TimeLabel
{
	public int    m_position = 0;
	public String m_label = "";
	
	TimeLabel(int i, String s)
	{
		m_position = i;
		m_label = s;
	}
	
	public void draw(Canvas dc)
	{
    	// With flag 16 the line starts at y 20; otherwise it starts 10 pixels above the screen
    	// origin.
    	if (Singleton.test_flag(16))
    	{
    		dc.drawLine(m_position, 20, m_position, ChartView.m_height-15, ChartView.m_grid_paint);
    	}
    	else
    	{
    		dc.drawLine(m_position, ChartView.m_screen_origin_y - 10, m_position, ChartView.m_height-15, ChartView.m_grid_paint);
    	}

    	dc.drawText(m_label, m_position - ChartView.m_timelabel_offset_x, ChartView.m_screen_origin_y + ChartView.m_timelabel_offset_y + 2,ChartView.m_label_paint);
	}
}
