package com.pelralia.ischarts;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Offsets, scale, paints, indexes and compression are static, so every ChartView shares them.
 */
public class ChartView extends View {
    public static Context m_context = null;

    public static int m_timelabel_offset_x = 0;
    public static int m_timelabel_offset_y = 0;
    public static int m_chartlabel_offset_x = 0;
    public static int m_chartlabel_offset_y = 0;
    public static int m_fibo_offset_y = 0;
    public static double m_logical_shadow_origin_y = 0.0f;
    public static double m_logical_origin_y = 0.0f;
    public static double m_logical_extends_h = 0.0f;
    public static double m_logical_log_extends_h = 0.0f;
    public static double m_logical_tick_spacing = 0.0f;

    public static Paint m_label_paint = new Paint();
    public static Paint m_em_label_paint = new Paint();

    public static Paint m_fibo_text_paint = new Paint();

    private int m_max_ticks = 10;
    private int m_num_ticks = 7;

    public static int m_bar_width = ChartView.m_normal_bar_width;


    public static int m_start_index = -1;

    public static int m_end_index = -1;

    public int m_last_index;        // index of last entry in database / array of data
    public QBarData m_last_bar;

    public ArrayList<TimeLabel> m_time_labels;
    public ArrayList<CandleView> m_candles;
    public ArrayList<QLineData> m_trendlines;

    public static int m_compression_ratio = 1;  // compression ratio for candle charts

    public double m_max_price;
    public double m_min_price;

    public String m_chart_label;

    public void init_data_rest() {

        Singleton s = Singleton.getInstance();
        // number of visible candles
        int duration = m_end_index - m_start_index + 1;

        NiceScale scaleCalculator = new NiceScale(m_min_price, m_max_price, m_max_ticks);

        // NOTE: MIN AND MAX START AND END at a nice valued number
        m_logical_shadow_origin_y = m_logical_origin_y = scaleCalculator.niceMin;
        // with flag 33554432 set, a near-zero nice origin falls back to the actual minimum price
        if(Singleton.test_flag(33554432) && m_logical_origin_y < 0.01) {
            m_logical_origin_y = m_min_price;
        }

        // USE ROUNDED NICE VALUES!!!
        m_logical_extends_h = scaleCalculator.niceMax - m_logical_origin_y;
        // Log-scale height in natural-log units from the nice maximum to the possibly adjusted
        // origin, e.g. niceMax 100 and origin 10 give ln(100) - ln(10) ≈ 2.303; this relies on the
        // origin staying above zero.
        m_logical_log_extends_h = Math.log(scaleCalculator.niceMax) - Math.log(m_logical_origin_y);
        m_logical_tick_spacing = scaleCalculator.tickSpacing;

        // Never fewer than 2 ticks; e.g. height 60 with spacing 10 gives 6, and rounding absorbs a
        // height that is not a whole number of spacings.
        m_num_ticks = Math.max(2, (int) Math.round(m_logical_extends_h / m_logical_tick_spacing));

        // clear the time label list
        m_time_labels.clear();
        m_candles.clear();

        QLinesContainer.clear_annotates_except(4);

        Calendar cal = Calendar.getInstance();

        String month_str_array[] = {"Jan","Feb","Mar","Apr","May",
                "Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

        // Only the first 4 characters of each sample string are measured ("2015", "RSI(", "100%"),
        // and the results set the label offsets.
        Rect bounding_rect = new Rect();
        Rect bounding_rect2 = new Rect();
        m_label_paint.getTextBounds("2015", 0, 4, bounding_rect);
        m_timelabel_offset_x = bounding_rect.width() / 2;
        m_timelabel_offset_y = bounding_rect.height();

        m_em_label_paint.getTextBounds("RSI(35)", 0, 4, bounding_rect2);
        m_chartlabel_offset_x = bounding_rect2.width() / 2;
        m_chartlabel_offset_y = bounding_rect2.height();

        // Reuses bounding_rect, which is fine because the time label offsets were already copied
        // out of it.
        m_fibo_text_paint.getTextBounds("100% 32.5", 0, 4, bounding_rect);
        m_fibo_offset_y = bounding_rect.height();

        QBarData prev_bar = null;

        // Screen slot counter; integer division truncates toward zero, and it goes up by one per
        // candle.
        int index = (m_end_index - m_last_index) / m_compression_ratio;

        int prev_yy = -1, prev_dd = -1, prev_mm = -1, prev_minute = -1, prev_hour = -1;

        CandleView prev_candle = null;

        // Lets the loop reach one final partial group that begins before m_start_index, which the
        // clamp below trims.
        int min_index = m_start_index-m_compression_ratio+1;

        // walk backwards from the last index in steps of the compression ratio
        for(int i=m_last_index-m_compression_ratio+1; i>=min_index; i-=m_compression_ratio) {

            int index_offset = 0;
            // Clamps the oldest group to m_start_index and shortens it by the overshoot, e.g.
            // start 3, i 0 and ratio 5 give i 3 and a 2-bar group; after the clamp, i -= ratio
            // falls below min_index, so this is always the last pass.
            if(i < m_start_index) {
                index_offset = m_start_index - i;
                i = m_start_index;
            }

            int next_index_offset = 0;
            // The previous group in time, clamped the same way; it feeds only the colouring
            // comparison.
            int j = i - m_compression_ratio;
            if(j < m_start_index) {
                next_index_offset = m_start_index - j;
                j = m_start_index;
            }

            QBarData current_bar, next_bar;

            // The intraday source is used only when its list is long enough to hold index i.
            if(s.is_intraday_chart() && QDataContainer.s_intraday_list != null &&
                            QDataContainer.s_intraday_list.length > i) {
                current_bar = QDataContainer.get_compressed_bar_intraday(0, i, m_compression_ratio - index_offset, m_last_index);
                next_bar = QDataContainer.get_compressed_bar_intraday(0, j, m_compression_ratio - next_index_offset, m_last_index);
            } else {
                current_bar = QDataContainer.get_compressed_bar(0, i, m_compression_ratio - index_offset, m_last_index);
                next_bar = QDataContainer.get_compressed_bar(0, j, m_compression_ratio - next_index_offset, m_last_index);
            }

            float r = screen_index_to_x_right(index);
            float l = r - m_bar_width + 1.0f;

            index++;

            float top_logical = (float)current_bar.get_open();
            float bottom_logical = (float)current_bar.get_close();
            float shadow_top_logical = (float)current_bar.get_high();
            float shadow_bottom_logical = (float)current_bar.get_low();

            CandleView candle = new CandleView(m_context);
            candle.m_left = l;
            candle.m_top = logical_to_screen_y(top_logical);
            candle.m_right = r;
            candle.m_bottom = logical_to_screen_y(bottom_logical);
            candle.m_shadow_top = logical_to_screen_y(shadow_bottom_logical);
            candle.m_shadow_bottom = logical_to_screen_y(shadow_top_logical);
            candle.m_volume_top = logical_vol_to_screen(current_bar.get_volume());

            // 0 stays neutral unless the body exceeds 0.001; with flag 4, an up candle becomes 2
            // if the earlier group closed more than 0.0001 higher and 1 if lower, and a down
            // candle becomes -1 or -2 the same way; flag 8 affects only up candles.
            candle.m_state = 0;

            // Default to neutral
            if(current_bar.get_close() - current_bar.get_open() > 0.001) {
                if(Singleton.test_flag(4)) {
                    if(next_bar != null) {
                        if(next_bar.get_close() - current_bar.get_close() > 0.0001) {
                            candle.m_state = 2;
                        } else if(current_bar.get_close() - next_bar.get_close() > 0.0001) {
                            candle.m_state = 1;
                        }
                    }
                } else if(Singleton.test_flag(8)) {
                    candle.m_state = 3;
                } else {
                    candle.m_state = 1;
                }
            } else if (current_bar.get_open() - current_bar.get_close() > 0.001) {
                if(Singleton.test_flag(4)) {
                    if(next_bar != null) {
                        if(next_bar.get_close() - current_bar.get_close() > 0.0001) {
                            candle.m_state = -1;
                        } else if(current_bar.get_close() - next_bar.get_close() > 0.0001) {
                            candle.m_state = -2;
                        }
                    }
                } else {
                    candle.m_state = -1;
                }
            }
            m_candles.add(candle);

            //-------------------------------
            // Create the time label objects
            //-------------------------------
            cal.setTime(new Date(current_bar.get_time_val()));

            int dd = cal.get(Calendar.DATE);            // dd (1-28 , 1-29 , 1-30 , 1-31)
            int mm = cal.get(Calendar.MONTH);           // mm (0-11)
            int yy = cal.get(Calendar.YEAR);            // yyyy
            int minute = cal.get(Calendar.MINUTE);      // (00-59)
            int hour = cal.get(Calendar.HOUR_OF_DAY);   // (00-23)

            String label_text = "";

            // candle spacing varies depending on duration...
            if(s.is_intraday_chart()) {
                if(s.is_1min_bar()) {
                    if(prev_dd != -1 && prev_dd != dd) {
                        // Calendar months are zero-based, so the +1 turns a March bar into "3/dd".
                        label_text = (prev_mm+1) + "/" + prev_dd;
                    } else if(prev_hour != -1 && prev_hour != hour) {
                        label_text = prev_hour + ":00";
                    // put 30 mark at the half barval
                    } else if(prev_minute != -1 && prev_minute == 30) {
                        label_text = prev_hour + ":30";
                    }
                } else if(s.is_5min_bar()) {
                    if(prev_dd != -1 && prev_dd != dd) {
                        label_text = (prev_mm+1) + "/" + prev_dd;
                    } else if(prev_hour != -1 && prev_hour != hour) {
                        label_text = prev_hour + ":00";
                    }
                } else if(s.is_10min_bar() ||s.is_15min_bar()) {
                    if(prev_dd != -1 && prev_dd != dd) {
                        label_text = (prev_mm+1) + "/" + prev_dd;
                    } else if(prev_hour != -1 && prev_hour != hour && (prev_hour % 2) == 0) {
                        label_text = prev_hour + ":00";
                    }
                } else {
                    if(prev_dd != -1 && prev_dd != dd) {
                        label_text = (prev_mm+1) + "/" + prev_dd;
                    } else if(prev_hour != -1 && prev_hour != hour && prev_hour == 12) {
                        label_text = prev_hour + ":00";
                    }
                }
            } else
            // Daily Mode
            if(duration < 40) {
                if(prev_yy != -1 && prev_yy != yy) {
                    label_text = "" + prev_yy;
                } else if(prev_mm != -1 && prev_mm != mm) {
                    label_text = month_str_array[prev_mm];
                // print the date if > 2 days have passed
                } else if(prev_bar != null && QDateParser.date_difference(new Date(prev_bar.get_time_val()),
                        new Date(current_bar.get_time_val())) > 2) {
                    label_text = (prev_mm+1) + "/" + prev_dd;
                }
            } else if(duration >= 40 && duration < 300) {
                if(prev_yy != -1 && prev_yy != yy) {
                    label_text = "" + prev_yy;
                } else if(prev_mm != -1 && prev_mm != mm) {
                    label_text = month_str_array[prev_mm];
                }
            } else if(duration >= 300 && duration < 650) {
                if(prev_yy != -1 && prev_yy != yy) {
                    label_text = "" + prev_yy;
                } else if(prev_mm != -1 && prev_mm != mm && (prev_mm % 2) == 1) {
                    label_text = month_str_array[prev_mm];
                }
            } else if(duration > 650 && duration < 1000) {
                if(prev_yy != -1 && prev_yy != yy) {
                    label_text = "" + prev_yy;
                } else if(prev_mm != -1 && prev_mm != mm && prev_mm == 5) {
                    label_text = month_str_array[prev_mm];
                }
            } else if(duration >= 1000 && duration < 5000){
                if(prev_yy != -1 && prev_yy != yy) {
                    label_text = "" + prev_yy;
                }
            } else {
                // Only odd years are labelled.
                if(prev_yy != -1 && prev_yy != yy && (prev_yy % 2) == 1) {
                    label_text = "" + prev_yy;
                }
            }

            if(label_text.length() > 0) {
                // prev_candle is non-null here, since every label condition needs a prev_* value
                // or prev_bar, and those are set only after the first pass; because the loop runs
                // backwards, the label sits on the later bar that opens the new period.
                TimeLabel tl = new TimeLabel((int) ((prev_candle.m_left + prev_candle.m_right) / 2), label_text);
                m_time_labels.add(tl);
            }

            prev_minute = minute;
            prev_hour = hour;
            prev_dd = dd;
            prev_mm = mm;
            prev_yy = yy;

            prev_bar = current_bar;
            prev_candle = candle;
        }


        // E.g. ratio 5 gives "5d"; intraday and weekly charts replace it.
        String compression_str = m_compression_ratio + "d";
        if(s.is_intraday_chart()) {
            compression_str = s.duration_value_strs[s.m_duration_index];
        } else if(s.is_weekly_chart()) {
            compression_str = "Weekly";
        }

        // Iterate through lines vector and add all lines in view to m_trendlines
        init_overlay_trendlines();

        QLinesContainer.recalculate_annotate_extends();

        // use last BAR at end of list and get the last traded price and set simple string...
        if(m_last_bar != null) {
            String time_str = QDateParser.date_to_string(new Date(m_last_bar.get_time_val()), "/");
            double last_trading_price = m_last_bar.get_close();
            m_chart_label = s.m_current_symbol.toUpperCase() + " ("+compression_str+") "
                    + time_str + " $" + format_number2(last_trading_price, 4);
        }
    }

    // Initialize the overlay trend lines from the QLinesContainer lines vector
    public void init_overlay_trendlines() {
        // m_trendlines is rebuilt only when lines exist and flag 1 is set; otherwise it keeps its
        // earlier contents.
        if (QLinesContainer.m_lines_vector.size() > 0 && Singleton.test_flag(1)) {

            m_trendlines.clear();

            int counter = 0;
            Iterator line_iter = QLinesContainer.m_lines_vector.iterator();
            while (line_iter.hasNext()) {
                QLineData line_data = (QLineData) line_iter.next();
                if (line_in_view_rect(line_data)) {
                    m_trendlines.add(line_data);
                    counter++;
                }
            }
        }
    }
}
