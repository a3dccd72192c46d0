package com.pelralia.ischarts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * The view window, bar geometry and paints are static, so they are shared by every ChartView
 * instance.
 */
public class ChartView extends View {


    public static boolean m_initialized = false;

    public static double m_logical_origin_y = 0;
    public static double m_logical_extends_h = 0;

    public static Paint m_fibo_paint = new Paint();
    public static Paint m_fibo_selected_paint = new Paint();
    public static Paint m_line_dark_paint = new Paint();
    public static Paint m_line_light_paint = new Paint();
    public static Paint m_line_purple_paint = new Paint();
    public static Paint m_line_green_paint = new Paint();
    public static Paint m_line_blue_paint = new Paint();
    public static Paint m_line_red_paint = new Paint();
    public static Paint m_line_yellow_paint = new Paint();
    public static Paint m_line_orange_paint = new Paint();
    public static Paint m_line_pink_paint = new Paint();

    public static Paint m_pivot_paint = new Paint();

    public static int m_bar_spacing = 1;
    public static int m_bar_width = ChartView.m_normal_bar_width;
    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1;
    public static int m_end_index = -1;
    public static int m_compression_ratio = 1;

    private Canvas m_dc;

    private Indicator_Engine indicator_engine[] = {null, null};


    public int m_scale_mid_index = -1;


    public final DecimalFormat DF0;
    public final DecimalFormat DF1;
    public final DecimalFormat DF2;
    public final DecimalFormat DF3;
    public final DecimalFormat DF4;

    public int m_last_index;
    public QBarData m_last_bar;

    public void init_playground()
    {
        // A future value of -99999 means the primary indicator cannot be projected, so the dialog
        // is not offered. indicator_engine[0] and m_last_bar must be set before this call.
        if(indicator_engine[0].indicator_future_val(m_last_bar.get_close()) == -99999)
        {
            alert("Playground does not support this indicator! Only single line indicators are supported in daily charts.\nThe following indicators are supported:\nRSI, CCI, ROC, William% R...");
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Indicator Playground");
        alertDialogBuilder.setMessage("Indicator Playground allows you to change future price and/or the primary indicator value to see the changes in the counter part.\nFuture time extension will be automatically added to chart.\n")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        Singleton.set_flag(536870912);
                        Singleton.clear_flag(12800);
                        Singleton s = Singleton.getInstance();

                        // The playground needs at least 5 future bars. The data is rebuilt with
                        // m_initialized cleared, the same way do_scale does it.
                        if(s.m_x_offset < 5)
                        {
                            alert("Future time extension needs to be minimum 5. Updated.");
                            s.m_x_offset = 5;
                            m_initialized = false;
                            init_data();
                            m_initialized = true;
                            ChartView.this.invalidate();
                        }
                        // This only warns and does not stop the cursors from being initialized
                        // below.
                        if(!s.is_intraday_chart() && m_compression_ratio >1)
                        {
                            alert("Playground only works on daily chart timeframe!");
                        }
                        init_playground_cursors();
                        ChartView.this.invalidate();
                    }
                }).setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        }).setCancelable(false );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    public void draw_line(QLineData ldata)
    {
        int index;
        int overlay_gap = 2;
        int overlay_height = 5*2;


        QLineData data = ldata;
        float ymin;
        float ymax;
        Paint draw_paint;
        float pivot_x_right;
        float pivot_x_left;
        float pivot_y;
        Singleton s = Singleton.getInstance();

        // The visible logical price range runs from m_logical_origin_y up to origin plus extent.
        double y_max = m_logical_origin_y + m_logical_extends_h;
        double y_min = m_logical_origin_y;

        double y_at_xmin = ldata.m_intercept + ldata.m_slope*m_start_index;
        double y_at_xmax = ldata.m_intercept + ldata.m_slope*m_end_index;

        // The line is y = intercept + slope * bar index. A zero slope makes these Infinity or NaN,
        // which fail every range test below, so a horizontal line is placed only by the two y
        // checks above.
        double x_at_ymin = (y_min - ldata.m_intercept)/ldata.m_slope;
        double x_at_ymax = (y_max - ldata.m_intercept)/ldata.m_slope;


        float pt1_x = -1;
        float pt1_y = -1;
        float pt2_x = -1;
        float pt2_y = -1;
        // Number of screen slots for the visible bars after compression, rounded up. For example,
        // start 0, end 99 and ratio 3 give ceil(100/3) = 34.
        int drawing_length = (int)Math.ceil((m_end_index - m_start_index + 1)/(double)m_compression_ratio);

        boolean pt1_taken = false;

        // end points are where the line crosses the borders of the visible area
        if(y_at_xmin >= y_min && y_at_xmin <= y_max) {
            pt1_y = logical_to_screen_y((float) y_at_xmin);
            // The start index maps to the last screen slot and the end index maps to slot 0. Half
            // a bar width is subtracted so the point sits on the bar centre.
            pt1_x = screen_index_to_x_right(drawing_length -1)-m_bar_width/2;
            pt1_taken = true;
        }

        // Each later crossing that is found overwrites pt2, so when more than two borders match,
        // the last match wins.
        if(y_at_xmax >= y_min && y_at_xmax <= y_max) {
            if(pt1_taken) {
                pt2_y = logical_to_screen_y((float) y_at_xmax);
                pt2_x = screen_index_to_x_right(0)-m_bar_width / 2;
            } else {
                pt1_y = logical_to_screen_y((float) y_at_xmax);
                pt1_x = screen_index_to_x_right(0)-m_bar_width / 2;
                pt1_taken = true;
            }
        }

        // The (int) cast drops the fractional bar index, so this end point snaps to a whole bar.
        if(x_at_ymax <= m_end_index && x_at_ymax >= m_start_index) {
            if(pt1_taken) {
                pt2_y = logical_to_screen_y((float) y_max);
                pt2_x = logical_index_to_x_right((int) x_at_ymax)-m_bar_width / 2;
            } else {
                pt1_y = logical_to_screen_y((float) y_max);
                pt1_x = logical_index_to_x_right((int) x_at_ymax)-m_bar_width / 2;
                pt1_taken = true;
            }
        }

        if (x_at_ymin <= m_end_index && x_at_ymin >= m_start_index) {
            if(pt1_taken) {
                pt2_y = logical_to_screen_y((float) y_min);
                pt2_x = logical_index_to_x_right((int) x_at_ymin)-m_bar_width / 2;
            } else {
                // The debug dialog appears only when debug is on and the bottom-edge crossing is
                // the first one found.
                if(s.m_debug_on) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setTitle("Illegal operation");
                    alertDialogBuilder.setMessage("debug: " + y_at_xmin + ", " + y_at_xmax + ", " + x_at_ymin + ", " + x_at_ymax)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).setCancelable(true);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
        // The light paint is used for any style code not listed below.
        draw_paint = m_line_light_paint;

        // When flag 4 is set, the style code is ignored except for style 101, which keeps its own
        // selected paint.
        if((ldata.test_flag(4)))
        {
            draw_paint = m_line_blue_paint;
            if(ldata.m_style_code == 101)
            {
                draw_paint = m_fibo_selected_paint;
            }
        }
        else {
            switch(ldata.m_style_code)
            {
                case 0:
                case 1:
                {
                    draw_paint = m_line_dark_paint;
                    break;
                }
                case 11:
                {
                    draw_paint = m_line_orange_paint;
                    break;
                }
                case 13:
                {
                    draw_paint = m_line_dark_paint;
                    break;
                }
                case 14:
                {
                    draw_paint = m_line_pink_paint;
                    break;
                }
                case 6:
                {
                    draw_paint = m_line_red_paint;
                    break;
                }
                case 10:
                {
                    draw_paint = m_line_light_paint;
                    break;
                }
                case 7:
                {
                    draw_paint = m_line_green_paint;
                    break;
                }
                case 8:
                {
                    draw_paint = m_line_yellow_paint;
                    break;
                }
                case 9:
                {
                    draw_paint = m_line_purple_paint;
                    break;
                }
                case 5:
                {
                    draw_paint = m_line_blue_paint;
                    break;
                }
                case 101:
                {
                    draw_paint = m_fibo_paint;
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        m_dc.drawLine(pt1_x,pt1_y,pt2_x,pt2_y, draw_paint);

        //handle ldata overlay
        if(ldata.m_point_vec != null && ldata.m_point_vec.size() > 0)
        {
            Iterator pt_iter = ldata.m_point_vec.iterator();
            while(pt_iter.hasNext())
            {
                // m_point_vec must hold Integer bar indices, because any other element type fails
                // this cast.
                Integer int_obj = (Integer) pt_iter.next();
                index = int_obj;
                float x_center;
                float left;
                float right;

                right = logical_index_to_x_right(index);
                left = right-m_bar_width;
                x_center = (right+left)/2;


                QBarData obar = null;
                // Markers are drawn only for bars from m_start_index up to but not including
                // m_last_index. If an intraday chart has no intraday list, the daily price list is
                // read instead.
                if(index >= m_start_index && index < m_last_index)
                {
                    if(s.is_intraday_chart() && QDataContainer.s_intraday_list != null)
                    {
                        if(index >= 0 && index < QDataContainer.s_intraday_list.length)
                        {
                            obar = QDataContainer.s_intraday_list[index];
                        }
                    }
                    else if(index >= 0 && QDataContainer.s_price_list != null && index < QDataContainer.s_price_list.length)
                    {
                        obar = QDataContainer.s_price_list[index];
                    }
                }

                if(obar != null)
                {
                    // Flag 1 puts the marker above the bar high; otherwise it goes below the low.
                    // Canvas y grows downward, so subtracting moves the marker up. With gap 2 and
                    // height 10, the tip sits 2 px from the price and the flat base 12 px from it.
                    if(data.test_flag(1))
                    {
                        double overlay_price = obar.get_high();
                        pivot_y = logical_to_screen_y((float)overlay_price);
                        pivot_y = pivot_y - overlay_gap;
                        pivot_x_right = right;
                        pivot_x_left = left;

                        ymin = pivot_y-overlay_height;
                        ymax = pivot_y-overlay_height;
                    }
                    else
                    {
                        double overlay_price = obar.get_low();
                        pivot_y = logical_to_screen_y((float)overlay_price);
                        pivot_y = pivot_y + overlay_gap;
                        pivot_x_right = right;
                        pivot_x_left = left;
                        ymin = pivot_y+overlay_height;
                        ymax = pivot_y+overlay_height;
                    }

                    //draw triangle

                    Path path = new Path();
                    path.moveTo(pivot_x_right, ymin);
                    path.lineTo(pivot_x_left, ymax);
                    path.lineTo(x_center, pivot_y);
                    path.lineTo(pivot_x_right, ymin);
                    path.close();

                    m_dc.drawPath(path, m_pivot_paint);
                }
            }
        }
    }


    /**
     * This uses the same four border-crossing tests as draw_line and must stay in step with it.
     */
    public boolean line_in_view_rect(QLineData ldata)
    {
        boolean ret_val;
        double y_max = m_logical_origin_y + m_logical_extends_h;
        double y_min = m_logical_origin_y;

        double y_at_xmin = ldata.m_intercept + ldata.m_slope*m_start_index;
        double y_at_xmax = ldata.m_intercept + ldata.m_slope*m_end_index;

        double x_at_ymin = (y_min - ldata.m_intercept)/ldata.m_slope;
        double x_at_ymax = (y_max - ldata.m_intercept)/ldata.m_slope;


        ret_val = (y_at_xmin <= y_max && y_at_xmin >= y_min) ||
                (y_at_xmax <= y_max && y_at_xmax >= y_min) ||
                (x_at_ymin <= m_end_index && x_at_ymin >= m_start_index) ||
                (x_at_ymax <= m_end_index && x_at_ymax >= m_start_index);
        return ret_val;
    }

    /**
     * Fits the magnitude into char_limit characters, and the sign is added afterwards, so a
     * negative result can be one character longer. Values of 1 or more with char_limit below 3
     * return "#".
     */
    public String format_number(double num, int char_limit)
    {
        String ret_val="#";
        double new_val;
        boolean is_negative=false;

        if(num < 0)
        {
            is_negative = true;
            num = -num;
        }

        if(num < 1)
        {
            if(num >= 0.01)
            {
                if(is_forex_symbol())
                    ret_val = DF4.format(num);
                else
                    ret_val = DF3.format(num);
            }
            else if(num < 0.01)
            {
                // Truncating log10 toward zero gives exp = -2 for 0.005 (log10 is about -2.3), so
                // significant_digits is 0.5 and the text reads with "e-2". For zero, log10 returns
                // -Infinity, which casts to Integer.MIN_VALUE and takes the "0" branch.
                int exp = (int)Math.log10(num);
                double significant_digits = Math.pow(10,-exp)*num;

                if(exp < -40)
                {
                    ret_val = "0";
                }
                else
                if(exp == 0)
                {
                    if(is_forex_symbol())
                        ret_val = DF4.format(num);
                    else
                        ret_val = DF2.format(num);
                }
                else
                if(is_forex_symbol())
                    ret_val = DF3.format(significant_digits)+"e"+exp;
                else
                    ret_val = DF2.format(significant_digits)+"e"+exp;

            }
        }
        else
        if(char_limit >= 3)
        {
            String int_str = DF0.format(num);
            if(int_str.length() == char_limit)
            {
                ret_val = int_str;
            }
            else
            if(int_str.length() < char_limit)
            {
                // Characters left over after the integer part pick the number of decimals. For
                // example, an integer part of 3 characters with a limit of 5 leaves a diff of 2,
                // which selects DF2.
                int diff = char_limit-int_str.length();
                if(diff == 1)
                {
                    ret_val = DF1.format(num);
                }
                else
                if(diff == 2)
                {
                    ret_val = DF2.format(num);
                }
                else
                {
                    ret_val = DF3.format(num);
                }
            }
            else
            if(int_str.length() > char_limit)
            {
                //scale to thousands
                new_val =num/1000;
                int_str = DF0.format(new_val);
                if(int_str.length() == char_limit-1)
                {
                    ret_val = int_str+"K";
                }
                else
                if(int_str.length() < char_limit-1)
                {
                    int diff = char_limit-1-int_str.length();
                    if(diff == 1)
                    {
                        ret_val = DF1.format(new_val)+"K";
                    }
                    else
                    if(diff == 2)
                    {
                        ret_val = DF2.format(new_val)+"K";
                    }
                    else
                    {
                        ret_val = DF3.format(new_val)+"K";
                    }
                }
                else
                if(int_str.length() > char_limit-1)
                {
                    //scale to millions
                    new_val =num/1000000;
                    int_str = DF0.format(new_val);
                    if(int_str.length() == char_limit-1)
                    {
                        ret_val = int_str+"M";
                    }
                    else
                    if(int_str.length() < char_limit-1)
                    {
                        int diff = char_limit-1-int_str.length();
                        if(diff == 1)
                        {
                            ret_val = DF1.format(new_val)+"M";
                        }
                        else
                        if(diff == 2)
                        {
                            ret_val = DF2.format(new_val)+"M";
                        }
                        else
                        {
                            ret_val = DF3.format(new_val)+"M";
                        }
                    }
                    else
                    if(int_str.length() > char_limit-1)
                    {
                        //scale to billions
                        new_val =num/1000000000;
                        int_str = DF0.format(new_val);
                        if(int_str.length() == char_limit-1)
                        {
                            ret_val = int_str+"B";
                        }
                        else
                        if(int_str.length() < char_limit-1)
                        {
                            int diff = char_limit-1-int_str.length();
                            if(diff == 1)
                            {
                                ret_val = DF1.format(new_val)+"B";
                            }
                            else
                            if(diff == 2)
                            {
                                ret_val = DF2.format(new_val)+"B";
                            }
                            else
                            {
                                ret_val = DF3.format(new_val)+"B";
                            }
                        }
                        else
                        if(int_str.length() > char_limit-1) {
                            // At billions no further scaling is done, so the text may exceed
                            // char_limit.
                            ret_val = int_str + "B";
                        }
                    }
                }
            }
        }
        if(is_negative)
            ret_val = "-"+ret_val;

        return ret_val;
    }

    /**
     * Unlike format_number, values of 1 or more are not fitted or scaled and always use DF3.
     */
    public String format_number2(double num, int char_limit) {
        String ret_val="#";


        boolean is_negative=false;

        if(num < 0)
        {
            is_negative = true;
            num = -num;
        }

        if(num < 1)
        {
            if(num >= 0.01)
            {
                if(is_forex_symbol())
                    ret_val = DF4.format(num);
                else
                    ret_val = DF3.format(num);
            }
            else if(num < 0.01)
            {
                int exp = (int)Math.log10(num);
                double significant_digits = Math.pow(10,-exp)*num;

                if(exp < -40)
                {
                    ret_val = "0";
                }
                else
                if(exp == 0)
                {
                    if(is_forex_symbol())
                        ret_val = DF4.format(num);
                    else
                        ret_val = DF2.format(num);
                }
                else
                if(is_forex_symbol())
                    ret_val = DF3.format(significant_digits)+"e"+exp;
                else
                    ret_val = DF2.format(significant_digits)+"e"+exp;

            }
        }
        else
        {
            ret_val = DF3.format(num);
        }


        if(is_negative)
            ret_val = "-"+ret_val;

        return ret_val;
    }


    protected boolean do_scale(float scale_factor)
    {
        Singleton s = Singleton.getInstance();
        int old_start_index = ChartView.m_start_index;
        int old_end_index = ChartView.m_end_index;
        int old_bar_width = ChartView.m_bar_width;
        int old_bar_spacing = ChartView.m_bar_spacing;
        int old_indicator_start_index = m_indicator_start_index;

        int duration = m_end_index - m_start_index + 1;
        int min_duration = 20;
        if(s.is_weekly_chart())
            min_duration = 150;
        // A scale_factor above 1 shows fewer bars. For example, 200 bars at factor 2 become 100,
        // while factor 20 would give 10 and is raised to the minimum of 20 (150 on weekly charts).
        duration = Math.max(min_duration,(int)(duration/scale_factor));


        // With flag 2048 clear, the end index stays fixed and only the start moves. With it set,
        // the window is centred on m_scale_mid_index and clamped to the data length.
        if(!Singleton.test_flag(2048))
        {
            ChartView.m_start_index = ChartView.m_end_index - duration+1;

            if(ChartView.m_start_index < 0)
            {
                ChartView.m_start_index = 0;
            }
        }
        else
        {
            int price_list_length =0;
            if(s.is_intraday_chart())
            {
                if(QDataContainer.s_intraday_list != null)
                    price_list_length = (QDataContainer.s_intraday_list.length);
            }
            else
            {
                if(QDataContainer.s_price_list != null)
                    price_list_length = (QDataContainer.s_price_list.length);
            }

            // The window spans 2 * (duration / 2) + 1 bars, so a duration of 100 yields 101 bars.
            ChartView.m_start_index = m_scale_mid_index - duration/2;
            ChartView.m_end_index = m_scale_mid_index + duration/2;

            if(ChartView.m_start_index < 0)
            {
                ChartView.m_start_index = 0;
                // This can reach price_list_length itself, and the check below then trims the end
                // to length - 1.
                ChartView.m_end_index = Math.min(price_list_length, ChartView.m_start_index + duration -1 );
            }
            if(ChartView.m_end_index > price_list_length-1)
            {
                ChartView.m_end_index = price_list_length-1;
                ChartView.m_start_index = Math.max(0, ChartView.m_end_index - duration + 1);
            }

        }


        // m_initialized is cleared while ranges and data are rebuilt and is set again on both
        // paths. A failed recalculation restores every saved value, including the bar width and
        // spacing it may have changed.
        ChartView.m_initialized = false;

        if(this.recalculate_ranges())
        {
            this.init_data();
            this.invalidate();
        }
        else
        {
            ChartView.m_start_index = old_start_index;
            ChartView.m_end_index = old_end_index;
            ChartView.m_bar_spacing = old_bar_spacing;
            ChartView.m_bar_width = old_bar_width;
            m_indicator_start_index = old_indicator_start_index;
        }

        ChartView.m_initialized = true;
        // The result is always true, whether the new range was accepted or rolled back.
        return true;
    }

}
