/*
 * A popup bubble that lists text lines near a touched chart point. The caller sets m_left, m_top
 * and m_labels, plus m_touch_x and m_touch_y for type 0, then calls calculate_size to derive
 * m_right and m_bottom from the text bounds before draw uses them. Type 0 is measured with
 * m_popup_text_paint and gets a rounded background plus a border path that reaches out to the
 * touch point. Any other type is measured with m_popup_streaming_text_paint and gets a background
 * with no border. Both use the shared ChartView paints.
 */
package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BubbleView extends View 
{
	public int m_type = 0;
	public float m_left = 0;
	public float m_top = 0;
	public float m_right = 0;
	public float m_bottom = 0;
	public float m_touch_x = 0;
	public float m_touch_y = 0;
	public String [] m_labels = null;
	
	// style parameters
	public static float s_margin = 3;
	
	public BubbleView(Context context, int type)
	{
		super(context);
		
		m_type = type;
	}
	
	public BubbleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public BubbleView(Context context)
	{
		super(context);
	}
	
	public void calculate_size()
	{
		Rect bounding_rect = new Rect();
		
		// Start with a box of margins only, then grow it per label. For example, with left 10, top
		// 20, margin 3 and two labels 50 px wide and 12 px tall: right = max(13, 10+6+50) = 66 and
		// bottom = 26+15+15 = 56.
		m_right = m_left + s_margin;
		m_bottom = m_top + s_margin*2;
		
		if (m_labels != null)
		{		
			for (int i = 0; i < m_labels.length; i++)
			{
				String label = m_labels[i];
				
				// Null or empty labels add no size here, while draw skips only null labels.
				if (label != null && label.length() > 0)
				{
					if (m_type == 0)
						ChartView.m_popup_text_paint.getTextBounds(label, 0, label.length(), bounding_rect);
					else
						ChartView.m_popup_streaming_text_paint.getTextBounds(label, 0, label.length(), bounding_rect);
					
					m_right = Math.max(m_right, m_left + s_margin*2 + bounding_rect.width());
					m_bottom += bounding_rect.height() + s_margin;
				}
			}
		}
	}
	
	@Override 
	public void draw(Canvas dc)
	{
		if (m_labels != null && m_labels.length > 0)
		{
			RectF rect = new RectF();
			
			if (m_type == 0)
			{
				rect.bottom = m_bottom - 2;
				rect.left = m_left + 2;
				rect.right = m_right - 2;
				rect.top = m_top + 2;
				
				dc.drawRoundRect(rect, 3, 3, ChartView.m_popup_background_paint);
			}
			else
			{
				rect.bottom = m_bottom;
				rect.left = m_left - 2;
				rect.right = m_right - 2;
				rect.top = m_top;
				
				dc.drawRoundRect(rect, 1, 1, ChartView.m_popup_background_paint);
			}
			
			// draw border and a line pointing to position on chart
			if (m_type == 0)
			{
				Path path = new Path();
				
				path.moveTo(m_touch_x, m_touch_y);
				// When the touch lies right of m_left, the pointer joins the right side between
				// bottom-40 and bottom-20; otherwise it joins the left side at the same heights.
				if (m_touch_x > m_left)
				{
					path.lineTo(m_right, m_bottom-20);
					path.lineTo(m_right, m_bottom);
					path.lineTo(m_left, m_bottom);
					path.lineTo(m_left, m_top);
					path.lineTo(m_right, m_top);
					path.lineTo(m_right, m_bottom-40);
				}
				else
				{
					path.lineTo(m_left, m_bottom-20);
					path.lineTo(m_left, m_bottom);
					path.lineTo(m_right, m_bottom);
					path.lineTo(m_right, m_top);
					path.lineTo(m_left, m_top);
					path.lineTo(m_left, m_bottom-40);
				}
				path.lineTo(m_touch_x, m_touch_y);
				path.close();
				
				dc.drawPath(path, ChartView.m_popup_border_paint);
			}
			
			// draw text labels
			Rect bounding_rect = new Rect();
			// The baseline moves down by a margin plus the line height before each line is drawn,
			// so the first baseline is at top + 2*margin + height.
			float current_y = m_top + s_margin;
			
			for (int i = 0; i < m_labels.length; i++)
			{
				String label = m_labels[i];
				
				if (label == null)
					continue;
				
				if (m_type == 0)
					ChartView.m_popup_text_paint.getTextBounds(label, 0, label.length(), bounding_rect);
				else
					ChartView.m_popup_streaming_text_paint.getTextBounds(label, 0, label.length(), bounding_rect);

				current_y += s_margin + bounding_rect.height();
				dc.drawText(label, m_left + s_margin, current_y, ChartView.m_popup_text_paint);
			}		
		}
	}	
}
