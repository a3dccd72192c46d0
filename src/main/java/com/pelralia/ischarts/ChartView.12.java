package com.pelralia.ischarts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * This chart view turns touches into trendlines, five-level fibo sets with labels, and dragging of
 * the price and indicator cursors. Most of its geometry and its range state are static, so every
 * instance shares them.
 */
public class ChartView extends View {

    public static Context m_context = null;
    public static float m_width = 0;

    // axes and graphics related
    public static boolean m_initialized            = false;
    public static int     axis_right_margin        = 50;       // margin on the right of the chart
    /**
     * This value is negative. The top of the chart on screen is m_screen_origin_y plus this value.
     */
    public static int     m_screen_extends_height  = -400;
    public static int     m_screen_origin_y        = -1;
    public static int     m_fibo_offset_y          = 0;

    /**
     * There is one entry per indicator engine, index 0 or 1. The top of each range is origin plus
     * extends.
     */
    public static double[] m_logical_indicator_origin_y  = {0, 0};
    public static double[] m_logical_indicator_extends_h = {0, 0};
    public static Paint m_fibo_text_paint = new Paint();


	// for index to pixel scaling
	public static int m_compression_ratio = 1;

    // data input - global data
    public int    m_current_index;
    public double m_max_price;
    public double m_min_price;

    // Cursors
    private AnnotateView m_price_cursor      = null;
    private AnnotateView m_indicator_cursor  = null;
    /**
     * 0 means no drag, 1 means the price cursor is being dragged, and 2 means the indicator cursor
     * is being dragged.
     */
    private int          m_cursor_dragged    = 0;
    /**
     * This holds the screen y from the previous move and is used to tell the drag direction.
     */
    private int          m_prev_screen_y     = 0;

    // Indicator_engines
    private Indicator_Engine[] indicator_engine = {null, null};

    // For drawing assistant
    protected float m_drawing_start_x = 0;
    protected float m_drawing_start_y = 0;
    protected float m_drawing_curr_x  = 0;
    protected float m_drawing_curr_y  = 0;

    private ScaleGestureDetector mScaleDetector  = null;
    private GestureDetectorCompat mGestureDetector = null;

    /**
     * This method creates the indicator engines if needed and the gesture detectors, then attaches
     * the touch listener. The listener handles down, move, pointer down and up for the trendline,
     * fibo and edit-lines tools.
     */
    private void setup_gestures() {

        // Engines are created only when missing, so calling this again keeps the existing engines.
        if (indicator_engine[0] == null) {
            indicator_engine[0] = new Indicator_Engine(0);
        }

        if (indicator_engine[1] == null) {
            indicator_engine[1] = new Indicator_Engine(1);
        }

        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        mGestureDetector = new GestureDetectorCompat(getContext(), new MyGestureDetector());

        // ---- Add a listener to touch
        this.setOnTouchListener(new OnTouchListener() {
            @Override

            public boolean onTouch(View v, MotionEvent event) {

                int second_index;
                int first_index;
                float hit_x;
                float hit_y;
                float screen_slope;
                float screen_intercept;

                // Both detectors receive every event before the action branches. Returning true
                // below keeps the whole gesture stream coming to this listener.
                mScaleDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);

                Singleton s = Singleton.getInstance();


                if (event.getAction() == MotionEvent.ACTION_DOWN) {


                    // Trendline or fibo tool: remember the start point
                    if (Singleton.test_flag(512) || Singleton.test_flag(4096)) {

                        // The start point is stored on the first touch. A later move with two
                        // fingers replaces it.
                        m_drawing_start_x = event.getX();
                        m_drawing_start_y = event.getY();

                    } else if (Singleton.test_flag(536870912)) {

                        hit_x = event.getX();
                        hit_y = event.getY();

                        // Test hit on price cursor and drag
                        if (m_price_cursor != null && m_price_cursor.hitTest(hit_x, hit_y, 4)) {
                            m_cursor_dragged = 1;

                        } else if (m_indicator_cursor != null && m_indicator_cursor.hitTest(hit_x, hit_y, 4)) {
                            m_cursor_dragged = 2;
                        }
                    }


                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {


                    // 1st priority is trendline tool
                    if (Singleton.test_flag(512) || Singleton.test_flag(4096)) {


                        // With two fingers down, pointer 0 sets the start and pointer 1 sets the
                        // end, so both endpoints follow the fingers.
                        if (event.getPointerCount() > 1) {

                            second_index = MotionEventCompat.getPointerId(event, 1);
                            first_index = MotionEventCompat.getPointerId(event, 0);

                            m_drawing_start_x = MotionEventCompat.getX(event, first_index);
                            m_drawing_start_y = MotionEventCompat.getY(event, first_index);
                            m_drawing_curr_x = MotionEventCompat.getX(event, second_index);
                            m_drawing_curr_y = MotionEventCompat.getY(event, second_index);

                        } else {

                            // Single touch
                            m_drawing_curr_x = event.getX();
                            m_drawing_curr_y = event.getY();
                        }

                        invalidate();

                    }

                    // 2nd priority - edit lines
                    else if (Singleton.test_flag(536870912)) {

                        if (m_cursor_dragged == 1) {

                            double min_indicator_val;
                            double max_indicator_val;
                            float prev_indicator_val;
                            float new_indicator_val;
                            float prev_price;
                            float new_price;

                            float range_max, range_min;
                            double expansion_amount;

                            // get current price
                            prev_price = m_price_cursor.m_low_price; // low and high should be the same
                            new_price = screen_to_logical_y(Math.round(event.getY()));

                            // Compute ranges and limit to data range
                            range_max = (float) m_max_price;
                            range_min = (float) m_min_price;
                            m_price_cursor.m_low_price = m_price_cursor.m_high_price
                                    = Math.max(range_min, Math.min(range_max, new_price));

                            // check if padding needed below or above
                            if (m_price_cursor.m_low_price > prev_price
                                    && m_prev_screen_y > event.getY()
                                    && new_price > m_max_price) {

                                expansion_amount = (m_max_price - m_min_price) / 20.0;
                                m_max_price += expansion_amount;
                                init_data_rest();

                            } else if (m_price_cursor.m_low_price < prev_price
                                    && m_prev_screen_y < event.getY()
                                    && new_price < m_min_price) {

                                expansion_amount = (m_max_price - m_min_price) / 20.0;
                                // Widening downward never takes the minimum price below 0.
                                m_min_price = Math.max(0.0, m_min_price - expansion_amount);
                                init_data_rest();
                            }

                            // Controlled movement, indicator is relative to price of course
                            // Get min and max
                            min_indicator_val = m_logical_indicator_origin_y[0];
                            max_indicator_val = m_logical_indicator_extends_h[0] + min_indicator_val;

                            // get current indicator value
                            prev_indicator_val = m_indicator_cursor.m_low_price;        // low and high same
                            new_indicator_val = (float) indicator_engine[0].indicator_future_val(m_price_cursor.m_low_price);

                            // Compute ranges and limit to data range
                            range_max = (float) max_indicator_val;
                            range_min = (float) min_indicator_val;
                            m_indicator_cursor.m_low_price = m_indicator_cursor.m_high_price
                                    = Math.max(range_min, Math.min(range_max, new_indicator_val));

                            // check if padding needed below or above
                            if (m_indicator_cursor.m_low_price > prev_indicator_val && new_indicator_val >= max_indicator_val) {
                                // The indicator range grows by 1/100 of its span, so 10..60
                                // becomes 10..60.5. The widened bounds exist only in these locals
                                // and are passed to init_indicator_ticks.
                                expansion_amount = (max_indicator_val - min_indicator_val) / 100.0;
                                max_indicator_val += expansion_amount;
                                init_indicator_ticks(0, min_indicator_val, max_indicator_val);
                            } else if (m_indicator_cursor.m_low_price <= prev_indicator_val && new_indicator_val <= min_indicator_val) {
                                expansion_amount = (max_indicator_val - min_indicator_val) / 100.0;
                                min_indicator_val -= expansion_amount;
                                init_indicator_ticks(0, min_indicator_val, max_indicator_val);
                            }


                            // need to repaint
                            invalidate();


                        } else if (m_cursor_dragged == 2) { // indicator_cursor


                            // Indicators are scale to price, so changing them will affect the range
                            double min_indicator_val;
                            double max_indicator_val;
                            float prev_indicator_val;
                            float new_indicator_val;

                            float prev_price;
                            float new_price;

                            float range_max, range_min;
                            double expansion_amount;

                            // get min and max
                            min_indicator_val = m_logical_indicator_origin_y[0];
                            max_indicator_val = m_logical_indicator_extends_h[0] + min_indicator_val;

                            // get current indicator value
                            prev_indicator_val = m_indicator_cursor.m_low_price;        // low and high same
                            new_indicator_val = screen_to_logical_indicator(0, Math.round(event.getY()));

                            // Compute ranges and limit to data range
                            range_max = (float) max_indicator_val;
                            range_min = (float) min_indicator_val;
                            m_indicator_cursor.m_low_price = m_indicator_cursor.m_high_price
                                    = Math.max(range_min, Math.min(range_max, new_indicator_val));

                            // check if padding needed below or above
                            if (m_indicator_cursor.m_low_price >= prev_indicator_val
                                    && m_prev_screen_y > event.getY()
                                    && new_indicator_val >= max_indicator_val) {
                                expansion_amount = (max_indicator_val - min_indicator_val) / 100.0;
                                max_indicator_val += expansion_amount;
                                init_indicator_ticks(0, min_indicator_val, max_indicator_val);
                            } else if (m_indicator_cursor.m_low_price <= prev_indicator_val
                                    && m_prev_screen_y < event.getY()
                                    && new_indicator_val <= min_indicator_val) {
                                expansion_amount = (max_indicator_val - min_indicator_val) / 100.0;
                                min_indicator_val -= expansion_amount;
                                init_indicator_ticks(0, min_indicator_val, max_indicator_val);
                            }


                            // get current price
                            prev_price = m_price_cursor.m_low_price; // low and high should be the same


                            new_price = (float) indicator_engine[0].indicator_future_price(m_indicator_cursor.m_low_price);

                            // Compute ranges and limit to data range
                            range_max = (float) m_max_price;
                            range_min = (float) m_min_price;
                            m_price_cursor.m_low_price = m_price_cursor.m_high_price
                                    = Math.max(range_min, Math.min(range_max, new_price));

                            // check if padding needed below or above
                            if (m_price_cursor.m_low_price > prev_price
                                    && new_price > m_max_price) {

                                expansion_amount = (m_max_price - m_min_price) / 20.0;
                                m_max_price += expansion_amount;
                                init_data_rest();

                            } else if (m_price_cursor.m_low_price < prev_price
                                    && new_price < m_min_price) {

                                expansion_amount = (m_max_price - m_min_price) / 20.0;
                                m_min_price = Math.max(0.0, m_min_price - expansion_amount);
                                init_data_rest();
                            }

                            // need to repaint
                            invalidate();
                        }

                        // The last y is recorded after each move in edit-lines mode, so the next
                        // move can tell up from down. It is updated even when no cursor is being
                        // dragged.
                        m_prev_screen_y = Math.round(event.getY());
                    }

                } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {


                    // 1st priority is trendline tool
                    if (Singleton.test_flag(512) || Singleton.test_flag(4096)) {

                        // Multi finger mode, make this the end point.
                        if (event.getPointerCount() > 1) {

                            second_index = MotionEventCompat.getPointerId(event, 1);
                            first_index = MotionEventCompat.getPointerId(event, 0);

                            m_drawing_start_x = MotionEventCompat.getX(event, first_index);
                            m_drawing_start_y = MotionEventCompat.getY(event, first_index);
                            m_drawing_curr_x = MotionEventCompat.getX(event, second_index);
                            m_drawing_curr_y = MotionEventCompat.getY(event, second_index);
                        } else {
                            m_drawing_curr_x = event.getX();
                            m_drawing_curr_y = event.getY();
                        }

                        invalidate();

                    } else if (Singleton.test_flag(536870912)) {

                        // A hit test is made here only while a single pointer is down.
                        if (event.getPointerCount() == 1) {

                            hit_x = event.getX();
                            hit_y = event.getY();

                            // Test hit on price cursor
                            if (m_price_cursor != null && m_price_cursor.hitTest(hit_x, hit_y, 4)) {
                                m_cursor_dragged = 1;

                            } else if (m_indicator_cursor != null && m_indicator_cursor.hitTest(hit_x, hit_y, 4)) {
                                m_cursor_dragged = 2;
                            }
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // This is set when a trendline or fibo set is added, and it controls the
                    // toolbar refresh and the reset of the start point.
                    boolean annotate_added = false;


                    // ---------------------------------------------------
                    // ---------------------------------------------------
                    // trendline checks
                    // ---------------------------------------------------
                    // ---------------------------------------------------

                    // Edit lines, end dragging
                    // ------------------------
                    if (Singleton.test_flag(536870912)) {

                        // Any release in edit-lines mode ends the cursor drag.
                        m_cursor_dragged = 0;

                    }


                    // Add trendline, last point
                    // -------------------------
                    else if (Singleton.test_flag(512)) {

                        // Clear flag before returning
                        Singleton.clear_flag(512);

                        float logical_y1;
                        float logical_y2;
                        int logical_x1;
                        int logical_x2;
                        float trend_slope;
                        float trend_intercept;

                        // Slope and intercept are in screen pixels, through the start point and
                        // the last point the finger reached. The intercept is the screen y at x =
                        // 0.
                        screen_slope = (m_drawing_start_y - m_drawing_curr_y) / (m_drawing_start_x - m_drawing_curr_x);
                        screen_intercept = m_drawing_start_y - m_drawing_start_x * screen_slope;

                        // The extends height is negative (default -400), so y_min lies above the
                        // origin on screen. For example, origin 500 gives y_min 100 and y_max 500.
                        double y_min = m_screen_origin_y + m_screen_extends_height;
                        double y_max = m_screen_origin_y;
                        double x_min = 0;
                        double x_max = m_width - axis_right_margin;

                        // These are the four places where the drawn line crosses the chart
                        // borders. The right border is the view width minus axis_right_margin.
                        double x_at_ymin = (y_min - screen_intercept) / screen_slope;
                        double x_at_ymax = (y_max - screen_intercept) / screen_slope;
                        double y_at_xmin = screen_intercept;
                        double y_at_xmax = screen_intercept + screen_slope * x_max;

                        float screen_pt1_x = -1;
                        float screen_pt1_y = -1;
                        float screen_pt2_x = -1;
                        float screen_pt2_y = -1;

                        // Clip the drawn line to the chart area: take the points where it crosses the borders
                        boolean pt1_taken = false;

                        // The first two in-range crossings, checked in the order left, right,
                        // bottom, top, become the two endpoints. A point on the left border is
                        // placed at x = 5. Any endpoint that is not found stays at -1.
                        if (y_at_xmin >= y_min && y_at_xmin <= y_max) {
                            screen_pt1_x = 5;
                            screen_pt1_y = (float) y_at_xmin;
                            pt1_taken = true;
                        }
                        if (y_at_xmax >= y_min && y_at_xmax <= y_max) {
                            if (pt1_taken) {
                                screen_pt2_y = (float) y_at_xmax;
                                screen_pt2_x = (float) x_max;
                            } else {
                                screen_pt1_y = (float) y_at_xmax;
                                screen_pt1_x = (float) x_max;
                                pt1_taken = true;
                            }
                        }
                        if (x_at_ymax >= x_min && x_at_ymax <= x_max) {
                            if (pt1_taken) {
                                screen_pt2_y = (float) y_max;
                                screen_pt2_x = (float) x_at_ymax;
                            } else {
                                screen_pt1_y = (float) y_max;
                                screen_pt1_x = (float) x_at_ymax;
                                pt1_taken = true;
                            }
                        }
                        if (x_at_ymin >= x_min && x_at_ymin <= x_max) {
                            if (pt1_taken) {
                                screen_pt2_y = (float) y_min;
                                screen_pt2_x = (float) x_at_ymin;
                            } else if (s.m_debug_on) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                                alertDialogBuilder.setTitle("Illegal operation");
                                alertDialogBuilder.setMessage("debug: " + y_at_xmin + ", " + y_at_xmax + ", "
                                        + x_at_ymin + ", " + x_at_ymax)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).setCancelable(true);

                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        }

                        logical_y1 = screen_to_logical_y(screen_pt1_y);
                        logical_y2 = screen_to_logical_y(screen_pt2_y);
                        // The integer half of the compression ratio is subtracted: ratio 1
                        // subtracts 0 and ratio 5 subtracts 2. The result is then clamped so it
                        // never goes below index 0.
                        logical_x1 = screen_x_to_logical_end_index(screen_pt1_x) - m_compression_ratio / 2;
                        logical_x2 = screen_x_to_logical_end_index(screen_pt2_x) - m_compression_ratio / 2;

                        logical_x1 = Math.max(0, logical_x1);
                        logical_x2 = Math.max(0, logical_x2);

                        // The trendline is stored in logical units, as price per data index, with
                        // its intercept at index 0.
                        trend_slope = (logical_y2 - logical_y1) / (logical_x2 - logical_x1);
                        trend_intercept = logical_y1 - (logical_x1 * trend_slope);

                        // The line goes to standby through QLinesContainer, which is then marked
                        // initialized before the overlay is rebuilt.
                        QLineData new_line = new QLineData(trend_slope, trend_intercept, 0.0, 0, 0);
                        QLinesContainer.add_standby_line(new_line, true, "ChartView:ontouch()");
                        QLinesContainer.m_initialized = true;
                        annotate_added = true;

                        // The overlay is rebuilt after the line is added, so the new line is
                        // included.
                        init_overlay_trendlines();
                    }


                    // ---------------------------------------------------
                    // ---------------------------------------------------
                    // fibo checks
                    // ---------------------------------------------------
                    // ---------------------------------------------------

                    if (Singleton.test_flag(4096)) {

                        // Clear the flag now before returning
                        Singleton.clear_flag(4096);

                        float start_price;
                        float end_price;
                        float mid_price;
                        float fib_ratio;
                        float range;
                        float price_38;
                        float price_62;

                        AnnotateView fibo_line;
                        float left_x;
                        float right_x;

                        start_price = ChartView.screen_to_logical_y(m_drawing_start_y);
                        end_price = ChartView.screen_to_logical_y(m_drawing_curr_y);

                        // levels are measured from the end price (0%) towards the start price (100%)
                        mid_price = (end_price + start_price) / 2;
                        fib_ratio = 0.382f;
                        range = end_price - start_price;
                        price_38 = end_price - range * fib_ratio;
                        price_62 = end_price - (1 - fib_ratio) * range;

                        // Left and right come out the same whichever direction the finger moved.
                        left_x = Math.min(m_drawing_curr_x, m_drawing_start_x);
                        right_x = Math.max(m_drawing_curr_x, m_drawing_start_x);

                        fibo_line = new AnnotateView(m_context, 5, 6);

                        // need to be converted from screen to logical data index
                        fibo_line.m_left_index = Math.max(0,  screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = end_price;
                        fibo_line.m_high_price = end_price;

                        QLinesContainer.add_annotate(fibo_line);

                        // another
                        fibo_line = new AnnotateView(m_context, 5, 6);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = start_price;
                        fibo_line.m_high_price = start_price;
                        QLinesContainer.add_annotate(fibo_line);

                        // one more
                        fibo_line = new AnnotateView(m_context, 5, 6);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = mid_price;
                        fibo_line.m_high_price = mid_price;
                        QLinesContainer.add_annotate(fibo_line);

                        // fibo 1
                        fibo_line = new AnnotateView(m_context, 5, 6);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = price_38;
                        fibo_line.m_high_price = price_38;
                        QLinesContainer.add_annotate(fibo_line);

                        // last fibo
                        fibo_line = new AnnotateView(m_context, 5, 6);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = price_62;
                        fibo_line.m_high_price = price_62;
                        QLinesContainer.add_annotate(fibo_line);


                        // -------------- Values ---------------------------

                        Rect bounding_rect = new Rect();

                        AnnotateView fibo_text = new AnnotateView(m_context, 102, 6);

                        // End price
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        // The label's high price is the price at a screen point m_fibo_offset_y +
                        // 2 pixels above the level's screen y. Its low price is the level itself.
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(end_price) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = end_price;
                        fibo_text.m_text = "0% " + format_number(end_price, 5);
                        // The text width is measured with m_fibo_text_paint, and the right index
                        // is taken from the screen x at the text's end. bounding_rect is reused by
                        // every label.
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);


                        // start price
                        fibo_text = new AnnotateView(m_context, 102, 6);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(start_price) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = start_price;
                        fibo_text.m_text = "100% " + format_number(start_price, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // half price
                        fibo_text = new AnnotateView(m_context, 102, 6);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(mid_price) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = mid_price;
                        fibo_text.m_text = "50% " + format_number(mid_price, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // Fibo 1
                        fibo_text = new AnnotateView(m_context, 102, 6);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(price_38) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = price_38;
                        fibo_text.m_text = "38.2% " + format_number(price_38, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // Fibo 2
                        fibo_text = new AnnotateView(m_context, 102, 6);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(price_62) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = price_62;
                        fibo_text.m_text = "61.8% " + format_number(price_62, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // Finished
                        QLinesContainer.m_initialized = true;
                        annotate_added = true;

                    }

                    // ---------------------------------------------------
                    // ---------------------------------------------------
                    // Cleanup after using tools
                    // ---------------------------------------------------
                    // ---------------------------------------------------
                    if (annotate_added) {

                        // Refresh the toolbar buttons
                        ChartViewActivity parent_activity = (ChartViewActivity) getContext();
                        parent_activity.init_toolbar_buttons();

                        // The toolbar adapter is refreshed so that buttons which depend on the
                        // cleared tool flag are redrawn.
                        GridView cv_toolbar =  (GridView) parent_activity.findViewById(R.id.cv_toolbar);
                        ((BaseAdapter) cv_toolbar.getAdapter()).notifyDataSetChanged();

                        // The start point is reset to -1 only after something was actually added.
                        m_drawing_start_x = -1;
                        m_drawing_start_y = -1;

                    }

                    // The current index is reset on every release, whichever tool was active.
                    m_current_index = -1;
                    invalidate();

                }

                // Every event is consumed, whatever the action or active tool.
                return true;
            }

        });


    }

}
