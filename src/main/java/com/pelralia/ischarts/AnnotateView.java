/*
 * A chart annotation, such as a line, highlight, cursor, breakout circle or text label, stored in
 * chart terms: bar indices left to right and a price range from low to high. Each time the
 * annotation is hit-tested or drawn, it is converted to pixels through ChartView's static mapping
 * functions. m_type holds one of the STYLE_ codes, and m_flags holds bit flags that are changed
 * with set_flag and clear_flag and read with test_flag. get_screen_rect supplies the shared
 * geometry for hitTest and draw. recalculate_extends resizes text annotations to their rendered
 * text, and get_format_string serializes the fields separated by "||".
 */
package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class AnnotateView extends View {

	/**
	 * draw has cases for codes 4 through 11 and for 101 and 102; every other value reaches its
	 * default branch.
	 */
	public static final int STYLE_DOWN_TRIANGLE_SOLID = 0;
	public static final int STYLE_UP_TRIANGLE_SOLID = 1;
	public static final int STYLE_DOWN_TRIANGLE_HOLLOW = 2;
	public static final int STYLE_UP_TRIANGLE_HOLLOW = 3;
	public static final int STYLE_BREAKOUT_OXYMORON = 4;
	public static final int STYLE_FIBO_LINE = 5;
	public static final int STYLE_TDST_SUPPORT = 6;
	public static final int STYLE_TDST_RESISTANCE = 7;
	public static final int STYLE_HIGHLIGHT = 8;
	public static final int STYLE_HIGHLIGHT2 = 9;
	public static final int STYLE_CURSOR = 10;
	public static final int STYLE_INDICATOR_CURSOR = 11;
	public static final int STYLE_TEXT = 101;
	public static final int STYLE_FIBO_TEXT = 102;
	
	/**
	 * The flags are distinct powers of two, so several can be set in m_flags at once.
	 */
	public static final int SELECTED = 1;
	public static final int SELECTABLE = 2;
	public static final int PERSISTENT = 4;
	public static final int FOCUSED = 8;
	public int m_flags = 0;
	public int m_type = 0;
	/**
	 * Left and right are bar indices. Because the screen y axis grows downward, m_high_price maps
	 * to the top edge and m_low_price to the bottom edge.
	 */
	public int m_left_index = 0;
	public float m_high_price = 0;
	public int m_right_index = 0;
	public float m_low_price = 0;
	public String m_text = "";
	
	// cursor label size in pixels
	public int m_cursor_text_width = 100;
	public int m_cursor_text_height = 35;
	
	public void set_flag(int mask)
	{
		m_flags |= mask;
	}
	
	public void clear_flag(int mask)
	{
		m_flags &= ~mask;
	}
	
	/**
	 * This is true only when every bit in mask is set. For example, with m_flags =
	 * SELECTED|FOCUSED = 9, test_flag(SELECTED|SELECTABLE = 3) computes 9&3 = 1, which is not 3,
	 * so it returns false.
	 */
	public boolean test_flag(int mask)
	{
		if ((m_flags&mask) == mask)
			return true;
		else
			return false;
	}
	
	public AnnotateView(Context context, int type, int flags)
	{
		super(context);
		
		init(type, flags);
	}
	
	/**
	 * The layout-inflation constructor leaves type and flags at 0 until init is called.
	 */
	public AnnotateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Flags are replaced outright, not combined with the ones already set.
	 */
	public void init(int type, int flags)
	{
		m_type = type;
		m_flags = flags;
	}
	
	@Override 
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	}
	
	/**
	 * A square of half-width envolope around the touch point is tested against the padded screen
	 * rect. For example, a touch at (100,50) with envolope 10 tests x 90..110 and y 40..60.
	 * RectF.intersects uses strict comparisons, so rects that only share an edge do not count as a
	 * hit.
	 */
	public boolean hitTest(float x, float y, float envolope)
	{
		RectF rect1 = get_screen_rect();
		RectF rect2 = new RectF();
		
		if (m_type == STYLE_FIBO_LINE || m_type == STYLE_TDST_SUPPORT ||
				m_type == STYLE_TDST_RESISTANCE || m_type == STYLE_HIGHLIGHT)
		{
			// Horizontal lines are only a few pixels tall, so 2 px of slack is added above and
			// below.
			rect1.top -= 2;
			rect1.bottom += 2;
		}
		else if (m_type == STYLE_CURSOR || m_type == STYLE_INDICATOR_CURSOR)
		{
			// Cursors get 16 px above and 24 px below, and they reach almost to the chart's right
			// edge so that touching their label also counts.
			rect1.top -= 16;
			rect1.bottom += 24;
			rect1.right = ChartView.m_width - 2.0f;
		}
		
		rect2.left = x - envolope;
		rect2.top = y - envolope;
		rect2.right = x + envolope;
		rect2.bottom = y + envolope;
		
		return RectF.intersects(rect1, rect2);
	}

	public void recalculate_extends()
	{
		// for text and fibo text, find width and recalculate right end,
		// then find height and recalculate price range
		if (m_type == STYLE_TEXT || m_type == STYLE_FIBO_TEXT)
		{
			Rect bounding_rect = new Rect();;
			float screen_x_left, screen_y_bottom;
			
			if (m_type == STYLE_TEXT)
				ChartView.m_annotate_text_paint.getTextBounds(m_text, 0, m_text.length(), bounding_rect);
			else if (m_type == STYLE_FIBO_TEXT)
				ChartView.m_fibo_text_paint.getTextBounds(m_text, 0, m_text.length(), bounding_rect);
			
			// The left bar's pixel start is its right edge minus the bar width. Adding the text's
			// pixel width and mapping back gives the index where the text ends.
			screen_x_left = ChartView.logical_index_to_x_right(m_left_index) - ChartView.m_bar_width;
			m_right_index = ChartView.screen_x_to_logical_end_index(screen_x_left + bounding_rect.width());
			
			// rows count from top (0) to bottom (n)
			screen_y_bottom = ChartView.logical_to_screen_y(m_low_price);
			// The top is the text height above the bottom. For example, a low price at y=200 with
			// 30 px text maps y=170 back to a price for m_high_price.
			m_high_price = ChartView.screen_to_logical_y(screen_y_bottom-bounding_rect.height());
		}
	}
	
	/**
	 * Same type, place and text. This overloads rather than overrides equals(Object), as
	 * QLineData's does; add_unique_annotate compares with it.
	 */
	public boolean equals(AnnotateView other)
	{
		// Flags are not compared, so a selected and an unselected copy match. Prices are compared
		// with exact float equality, and a null other throws.
		return (m_type == other.m_type) && (m_left_index == other.m_left_index) && (m_right_index == other.m_right_index)
				&& (m_low_price == other.m_low_price) && (m_high_price == other.m_high_price) && m_text.equals(other.m_text);
	}

	public String get_format_string()
	{
		// Fields appear in the order type, flags, left, right, low, high, text, with the free text
		// last.
		return "annotate||" + m_type + "||" + m_flags + "||" + m_left_index + "||" + 
				m_right_index + "||" + m_low_price + "||" + m_high_price + "||" + m_text;
	}
	
	public RectF get_screen_rect()
	{
		RectF rect1 = new RectF();
		
		// HIGHLIGHT2 spans vertically from y=0 down to ChartView.m_indicator_screen_origin_y[0],
		// whatever prices are stored.
		if (m_type == STYLE_HIGHLIGHT2)
		{
			rect1.top = 0;
		}
		else if (m_type == STYLE_INDICATOR_CURSOR)
		{
			// Indicator cursors map prices through the scale of indicator 0 rather than the price
			// scale.
			rect1.top = ChartView.logical_indicator_to_screen(0, m_high_price);
		}
		else
		{
			rect1.top = ChartView.logical_to_screen_y(m_high_price);
		}
		// The left edge sits 1 px right of where the left bar begins, and the right edge is the
		// right edge of the right bar.
		rect1.left = ChartView.logical_index_to_x_right(m_left_index) - ChartView.m_bar_width + 1;
		rect1.right = ChartView.logical_index_to_x_right(m_right_index);
		if (m_type == STYLE_HIGHLIGHT2)
		{
			rect1.bottom = ChartView.m_indicator_screen_origin_y[0];
		}
		else if (m_type == STYLE_INDICATOR_CURSOR)
		{
			rect1.bottom = ChartView.logical_indicator_to_screen(0, m_low_price);
		}
		else
		{
			rect1.bottom = ChartView.logical_to_screen_y(m_low_price);
		}
		
		return rect1;
	}
	
	
	// when object draw is called by ChartView, it assumes graphics context has been
	// configured just right
	@Override 
	public void draw(Canvas dc)
	{
		// The rect is recomputed on every draw, so the annotation follows scrolling and zooming in
		// ChartView without storing pixels.
		RectF rect = get_screen_rect();
		
		switch (m_type)
		{
		case STYLE_FIBO_LINE:
			if (test_flag(SELECTED) == true)
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_fibo_selected_paint);
			else
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_fibo_paint);
			break;
		case STYLE_CURSOR:
		case STYLE_INDICATOR_CURSOR:
			{ Path p = new Path();

				// The arrow's tip is at left+4 on the centre line, and the body is 12 px tall out
				// to rect.right. With centerY=100 it spans y 94 to 106.
				p.moveTo(rect.left+4, rect.centerY());
				p.lineTo(rect.left+10, rect.centerY()-6);
				p.lineTo(rect.right, rect.centerY()-6);
				p.lineTo(rect.right, rect.centerY()+6);
				p.lineTo(rect.left+10, rect.centerY()+6);
				p.moveTo(rect.left+4, rect.centerY());
				p.close();

				dc.drawPath(p, ChartView.m_cursor_paint);
				
				RectF rect2 = new RectF();
				
				// The label box starts 2 px right of the arrow and runs to the chart width. With
				// top=100 and a height of 35, the integer division 35/2=17 gives a box from y=83
				// to y=121.
				rect2.left = rect.right + 2;
				rect2.top = rect.top - m_cursor_text_height/2;
				rect2.bottom = rect2.top + m_cursor_text_height + 3;
				rect2.right = ChartView.m_width;
				
				dc.drawRoundRect(rect2, 3, 3, ChartView.m_cursor_text_background_paint);

				Singleton.getInstance();
				Singleton s = Singleton.getInstance();
				// The label shows m_low_price.
				String label = s.format_number(m_low_price, 5, false);
				
				// The text baseline sits on the box's bottom edge.
				dc.drawText(label, rect2.left+2, rect2.bottom, ChartView.m_cursor_text_paint);
			}
			break;
		case STYLE_TDST_SUPPORT:
			if (test_flag(SELECTED) == true)
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_tdst_selected_paint);
			else
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_tdst_support_paint);
			break;
		case STYLE_TDST_RESISTANCE:
			if (test_flag(SELECTED) == true)
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_tdst_selected_paint);
			else
				dc.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(), ChartView.m_tdst_resistance_paint);
			break;
		case STYLE_HIGHLIGHT:
			if (test_flag(FOCUSED) == true)
			{
				// A focused highlight is padded 9 px on every side, and an unfocused one 5 px.
				rect.left -= 9;
				rect.top -= 9;
				rect.right += 9;
				rect.bottom += 9;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_selected_highlight_paint);
			}
			else
			{
				rect.left -= 5;
				rect.top -= 5;
				rect.right += 5;
				rect.bottom += 5;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_highlight_paint);
			}
			break;
		case STYLE_HIGHLIGHT2:
			if (test_flag(FOCUSED) == true)
			{
				// Only the width is padded, because the vertical span is already fixed by
				// get_screen_rect.
				rect.left -= 2;
				rect.right += 2;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_selected_highlight_paint);
			}
			else
			{
				rect.left -= 2;
				rect.right += 2;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_highlight_paint);
			}
			break;
		case STYLE_FIBO_TEXT:
			if (test_flag(SELECTED) == true)
			{
				// Text is drawn with its baseline on the low-price edge. When selected, a box
				// padded by 2 px is drawn after the text.
				dc.drawText(m_text, rect.left, rect.bottom, ChartView.m_fibo_text_paint);
				rect.left -= 2;
				rect.top -= 2;
				rect.right += 2;
				rect.bottom += 2;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_text_select_paint);
			}
			else
				dc.drawText(m_text, rect.left, rect.bottom, ChartView.m_fibo_text_paint);
			break;
		case STYLE_TEXT:
			if (test_flag(SELECTED) == true)
			{
				dc.drawText(m_text, rect.left, rect.bottom, ChartView.m_annotate_text_paint);
				rect.left -= 2;
				rect.top -= 2;
				rect.right += 2;
				rect.bottom += 2;
				dc.drawRoundRect(rect, 5, 5, ChartView.m_text_select_paint);
			}
			else
				dc.drawText(m_text, rect.left, rect.bottom, ChartView.m_annotate_text_paint);
			break;
		case STYLE_BREAKOUT_OXYMORON:
			float mid_x = rect.centerX();
			float mid_y = rect.centerY();
			// The circle's diameter equals the rect height, so the rect width does not affect its
			// size.
			float radius = rect.height()/2.0f;
			dc.drawCircle(mid_x, mid_y, radius, ChartView.m_breakout_oxymoron_paint);
			break;
		default:
			{
				Singleton s = Singleton.getInstance();
				// An unknown type is reported only in debug mode, and then the process exits.
				// Otherwise nothing is drawn.
				if (s.m_debug_on == true)
				{
					Toast toast = Toast.makeText(ChartView.m_context, "Error: Unhandled Annotate type: " + m_type, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					System.exit(0);
				}
			}
			break;
		}
	}
	
	public int get_mid_x()
	{
		// Integer division truncates: indices 3 and 6 give 4.
		return (m_left_index+m_right_index)/2;
	}
}
