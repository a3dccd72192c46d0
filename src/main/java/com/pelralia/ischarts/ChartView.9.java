package com.pelralia.ischarts;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;

// ----------------------------------------------
// This class draws the chart values on the screen
// ----------------------------------------------
public class ChartView extends View {

    // View specific members that need value initialization upon creation
    public static float m_width = 0.0f;
    private Canvas m_dc;
    public static int axis_right_margin = 50;

    // Screen info
    public static int m_screen_origin_x = 5; //x-coordinate of the bottom-left axes origin
    /**
     * A negative height is measured upwards from m_indicator_screen_origin_y, since screen y grows
     * downward.
     */
    public static int[] m_indicator_screen_extends_height = {-400, -400}; //height of the indicator section in pixels (negative: measured upwards from the origin)
    public static int[] m_indicator_screen_origin_y = {-1, -1}; //y pixel of the bottom axis of the indicator section
    public static int[] m_num_indicator_lines = {1, 1}; //number of indicator line values needed for the chart (default is 1)
    // Gobal handles and constants
    public static Paint m_axis_paint = new Paint();
    public static Paint m_up_candle_fill_paint = new Paint();
    public static Paint m_down_candle_paint = new Paint();
    public static Paint m_grid_paint = new Paint();
    public static Paint m_grid_paint2 = new Paint(); //used for the zero line of breakout indicators
    public static Paint m_label_paint = new Paint();
    public static Paint m_em_label_paint = new Paint(); //emphasized label paint: used for the DeMark labels
    public static Paint[] m_indicator_paints = {new Paint(), new Paint(), new Paint()}; //used to draw the indicator lines in the indicator section
    public static Paint[] m_overlay_paints = {new Paint(), new Paint(), new Paint()}; //used to draw the indicator lines in the candle chart section (overlay)
    public static Paint m_bollinger_paint = new Paint();
    public static Paint m_SenkouA_paint = new Paint();
    public static Paint m_SenkouB_paint = new Paint();
    public static Paint m_green_cloud_paint = new Paint();
    public static Paint m_red_cloud_paint = new Paint();
    public static Paint m_SAR_paint = new Paint();
    public static Paint m_demark_buy_complete_paint = new Paint();
    public static Paint m_demark_sell_complete_paint = new Paint();
    public static Paint m_demark_buy_paint = new Paint();
    public static Paint m_demark_sell_paint = new Paint();
    public static Paint m_volume_MA_paint = new Paint();
    public static Paint m_dashed_paint = new Paint();
    public float m_demark_setup_top[] = {0.0f, 0.0f};
    public float m_demark_setup_bottom[] = {0.0f, 0.0f};
    public float m_demark_countdown_top[] = {0.0f, 0.0f};
    public float m_demark_countdown_bottom[] = {0.0f, 0.0f};

    // Indicator
    private Indicator_Engine[] indicator_engine = {null, null}; //indicator engines for the two indicator regions
    public ArrayList<Path> green_cloud_list;
    public ArrayList<Path> red_cloud_list;
    public ArrayList<PointF> m_temp_points;
    public ArrayList<Path> rsi_green_cloud_list;
    public ArrayList<Path> rsi_red_cloud_list;
    private float[][] m_indicator_logical_ticks = {null, null};//lists of logical tick positions for the indicator plots
    public int[] m_rsi_oversold_line;
    public int[] m_rsi_overbought_line;
    public int[] m_rsi_oversold_y;
    public int[] m_rsi_overbought_y;

    // Chart
    public static int m_bar_width = m_normal_bar_width; //pixel units
    /**
     * m_indicator_start_index is at or before this, so logical index minus m_indicator_start_index
     * gives the indicator array position.
     */
    public static int m_start_index = -1;//index of the first data sample used in the candle chart section (see m_indicator_start_index for the indicator starting index, which is before this starting index)
    public static int m_indicator_start_index = -1; //index of the first data sample used in the indicator section
    public static int m_end_index = -1;//index of the last data sample used in the candle chart section
    /**
     * At 1, each screen index shows one sample. At n > 1, each screen index averages up to n
     * samples, except for intraday and weekly charts.
     */
    public static int m_compression_ratio = 1; //compression of the indicator data is enabled when this is greater than 1

    // Util variables
    public double m_min_price;
    public double m_max_price;
    public int m_logical_begin_index;//logical index of the first sample of the current screen index range
    public int m_logical_end_index;//logical index of the last sample of the current screen index range

    /**
     * Draws one indicator section, given by vertical_index (0 or 1): the grid, axes, lines, bars,
     * DeMark boxes and RSI/CCI clouds. It also draws the price overlays, bands, Ichimoku cloud and
     * volume moving average for the visible range. Requires m_dc and the list fields to be set,
     * and m_rsi_* arrays with an entry for vertical_index. For non-Ichimoku overlays,
     * indicator_engine[vertical_index] must be set.
     */
    public void draw_indicator(int vertical_index) {
        // This is the number of screen indices: visible samples divided by the compression ratio,
        // rounded up so a partial last bin still gets a slot. Example: indices 100..349 are 250
        // samples; with ratio 3 that gives ceil(83.3) = 84.
        int drawing_length = (int) Math.ceil((double) (m_end_index - m_start_index + 1) / m_compression_ratio);
        float x = 0;
        float prev_x = -1;
        // The threshold rows are computed once before the loop, because every RSI/CCI cloud
        // polygon closes along them.
        m_rsi_oversold_y[vertical_index] = Math.round(logical_indicator_to_screen(vertical_index, m_rsi_oversold_line[vertical_index]));
        m_rsi_overbought_y[vertical_index] = Math.round(logical_indicator_to_screen(vertical_index, m_rsi_overbought_line[vertical_index]));
        Singleton s = Singleton.getInstance();
        Path cloud_path;
        // -99999 marks "no previous value". A real indicator value of exactly -99999 would be
        // taken as empty too.
        double[] prev_indicator_lines = {-99999, -99999, -99999};//use a really small number to denote that the value is empty instead of null (using -99999 as negative infinity)
        float[] prev_indicator_y = {-1, -1, -1};//set to -1 to denote that the value is empty
        float[] prev_overlay_y = {-1, -1, -1};//set to -1 to denote that the value is empty
        float[] prev_overlay_extra_y = {-1, -1};//set to -1 to denote that the value is empty
        float[] indicator_y;
        float[] overlay_y;
        float[] overlay_extra_y;
        float y;
        boolean is_green_cloud = true;
        PointF cross_point = new PointF(-1, -1);
        PointF cross_point2 = new PointF(-1, -1);
        Path current_path = null;
        Path current_path2 = null;
        // These lists are fields reused on every call. Clearing them keeps the clouds from a
        // previous call out of this section.
        red_cloud_list.clear();
        green_cloud_list.clear();
        m_temp_points.clear();
        boolean has_ichimoku = s.has_ichimoku();
        rsi_green_cloud_list.clear();
        rsi_red_cloud_list.clear();
        //Draw labels and grid lines (indicator section only)
        if (Singleton.m_indicator_index[vertical_index] > 0 && Singleton.test_flag(256) && QDataContainer.s_indicator_lists[vertical_index] != null) {
            if (s.is_demark_indicator_x(vertical_index)) {//add labels (only shown for DeMark indicator)
                m_dc.drawText("Reversal", 5, m_demark_setup_top[vertical_index] + 10, m_em_label_paint);
                m_dc.drawText("Exhaustion", 5, m_demark_countdown_top[vertical_index] + 10, m_em_label_paint);
            }
            if (m_indicator_logical_ticks[vertical_index] != null) {
                for (int i = 0; i < m_indicator_logical_ticks[vertical_index].length; i++) {
                    float logical_indicator_val = m_indicator_logical_ticks[vertical_index][i];
                    y = logical_indicator_to_screen(vertical_index, logical_indicator_val);
                    // Grid lines reach one pixel past the right axis.
                    m_dc.drawLine(m_screen_origin_x, y, m_width - axis_right_margin + 1, y, m_grid_paint);
                    m_dc.drawText(format_number(logical_indicator_val, 4), m_width - axis_right_margin + 10, y + 3, m_label_paint);
                }
            }
            //Draw axes for indicator section (after the grid lines and labels)
            m_dc.drawLine(5, m_indicator_screen_origin_y[vertical_index] + m_indicator_screen_extends_height[vertical_index], 5, m_indicator_screen_origin_y[vertical_index], m_axis_paint);//left axis
            m_dc.drawLine(m_width - axis_right_margin, m_indicator_screen_origin_y[vertical_index] + m_indicator_screen_extends_height[vertical_index], m_width - axis_right_margin, m_indicator_screen_origin_y[vertical_index], m_axis_paint);//right axis
            m_dc.drawLine(5, m_indicator_screen_origin_y[vertical_index], m_width - axis_right_margin, m_indicator_screen_origin_y[vertical_index], m_axis_paint);//bottom axis
            m_dc.drawLine(5, m_indicator_screen_origin_y[vertical_index] + m_indicator_screen_extends_height[vertical_index], m_width - axis_right_margin, m_indicator_screen_origin_y[vertical_index] + m_indicator_screen_extends_height[vertical_index], m_axis_paint);//top axis
        }//end of drawing labels and grid lines
        //Indicator section settings: use paths instead of drawing lines individually
        Path[] indicator_paths = null;
        // With zero lines, indicator_paths stays null. Every loop over it then runs zero times, so
        // it is never dereferenced.
        if (m_num_indicator_lines[vertical_index] > 0) {
            indicator_paths = new Path[m_num_indicator_lines[vertical_index]];
        }
        for (int i = 0; i < m_num_indicator_lines[vertical_index]; i++) {
            indicator_paths[i] = new Path();
        }
        Path[] overlay_paths = new Path[3];
        Path[] overlay_extra_paths = new Path[2];
        Path volume_MA_path = new Path();
        for (int i = 0; i < 3; i++) {
            overlay_paths[i] = new Path();
        }
        for (int i = 0; i < 2; i++) {
            overlay_extra_paths[i] = new Path();
        }
        // This is declared outside the loop so that, after the loop, it still holds the last
        // screen index's values for closing the final RSI cloud.
        double indicator_lines[] = {0, 0, 0}; //store the computed indicator values into an array
        // This for loop plots the indicator line values
        // Starting from left to right (essentially placing the rects from left to right)
        for (int index = 0; index < drawing_length; index++) {
            //reset the values of this screen index
            indicator_lines[2] = 0;
            indicator_lines[1] = 0;
            indicator_lines[0] = 0;
            double[] overlays = {0, 0, 0};
            double[] overlay_extras = {0, 0};
            double volume_MA_val = 0;
            // x is the bar center: the right edge minus half the bar width, using integer
            // division. Example: right edge 120 and bar width 7 give x = 117.
            x = screen_index_to_x_right(index) - m_bar_width / 2;
            if (s.is_intraday_chart() || s.is_weekly_chart()) {//no compression for intraday and weekly charts
                if (QDataContainer.s_indicator_lists[vertical_index] != null) {
                    // Intraday and weekly lists are newest-first, so the leftmost screen index
                    // reads the last element. Example: length 200 and index 0 read element 199.
                    // drawing_length must not exceed the list length here, or array_index goes
                    // negative.
                    int array_index = QDataContainer.s_indicator_lists[vertical_index].length - index - 1;//the list is stored from the newest to the oldest sample
                    QIndicatorData indicator_data = QDataContainer.s_indicator_lists[vertical_index][array_index];
                    volume_MA_val = indicator_data.overlays[5];
                    for (int i = 0; i < m_num_indicator_lines[vertical_index]; i++) {
                        indicator_lines[i] = indicator_data.indicators[i];
                    }
                    if (has_ichimoku) {//I need to handle Ichimoku as a special case
                        overlays[0] = indicator_data.overlays[0];
                        overlays[1] = indicator_data.overlays[1];
                        overlays[2] = indicator_data.overlays[2];
                        overlay_extras[0] = indicator_data.overlays[3];
                        overlay_extras[1] = indicator_data.overlays[4];
                    } else {//handle everything else normally
                        //get the overlays (up to 3 overlays)
                        for (int i = 0; i < Singleton.m_overlay_types.length; i++) {
                            if (Singleton.m_overlay_types[i] > 0) {
                                int overlay_offset = indicator_engine[vertical_index].m_overlay_offsets[i];
                                int overlay_index = array_index - overlay_offset;
                                // The overlay offset is applied to the newest-first index. When
                                // the shifted index is out of range, or the offset is 0, the
                                // unshifted sample is used.
                                if (overlay_index != array_index && overlay_index >= 0 && overlay_index < QDataContainer.s_indicator_lists[vertical_index].length) {//shifted overlay
                                    QIndicatorData data = QDataContainer.s_indicator_lists[vertical_index][overlay_index];
                                    overlays[i] = data.overlays[i];
                                } else {
                                    overlays[i] = indicator_data.overlays[i];
                                }
                                //special handling of Bollinger band and Donchian Channel
                                if (s.is_bollinger_band(Singleton.m_overlay_types[i]) || s.is_keltner_band(Singleton.m_overlay_types[i])) {
                                    // overlays[3] holds the band half-width around the middle
                                    // line. Example: middle 100 and width 4 give 104 and 96. The
                                    // bands always come from the unshifted sample, even when the
                                    // middle line is shifted.
                                    overlay_extras[0] = indicator_data.overlays[i] + indicator_data.overlays[3]; //upper
                                    overlay_extras[1] = indicator_data.overlays[i] - indicator_data.overlays[3]; //lower
                                } else if (s.is_donchian_channel(Singleton.m_overlay_types[i])) {//donchian handling
                                    // Here overlays[3] is the upper line and the median is the
                                    // midpoint. Example: upper 110 and overlay 90 give 100.
                                    overlay_extras[0] = indicator_data.overlays[3]; //upper
                                    overlay_extras[1] = (indicator_data.overlays[3] + indicator_data.overlays[i]) / 2; //median line
                                }
                            }
                        }
                    }
                }
            } else {//values are combined over the logical range of this screen index
                double total_indicator_vals[] = {0, 0, 0};
                // The seeds take part in Math.min/Math.max. The kept min is therefore never above
                // 6 and the kept max never below -6. An empty bin keeps max -6 and min 6, which
                // only the final else of the sentiment branch below accepts.
                double min_indicator_vals[] = {6, 6, 6}; //used for compression
                double max_indicator_vals[] = {-6, -6, -6}; //used for compression
                double total_overlays[] = {0, 0, 0};
                double total_overlay_extras[] = {0, 0};
                double total_volume_MA_val = 0;
                //convert from screen index back to logical index
                screen_index_to_logical_range(index);
                // The indicator array used in this branch is indexed by logical index minus
                // m_indicator_start_index. A bin that starts before the indicator data, or runs
                // past its end, is skipped whole. Its totals stay 0, so its averages come out 0.
                int indicator_near_left_index = m_logical_begin_index - m_indicator_start_index;//index in the indicator array of the first logical sample
                int indicator_near_right_index = m_logical_end_index - m_indicator_start_index;//index in the indicator array of the last logical sample
                if (indicator_near_left_index >= 0 && indicator_near_right_index >= 0 &&//if the indicator line hasn't started yet, then this should be <0
                        QDataContainer.s_indicator_lists[vertical_index] != null &&
                        indicator_near_left_index < QDataContainer.s_indicator_lists[vertical_index].length &&
                        indicator_near_right_index < QDataContainer.s_indicator_lists[vertical_index].length) {//bounds checking
                    for (int i = m_logical_begin_index; i <= m_logical_end_index; i++) {
                        if (QDataContainer.s_indicator_lists[vertical_index] != null) {//redundant check
                            int array_index_wrt_indicators = i - m_indicator_start_index;//true array index only starting from m_indicator_start_index
                            QIndicatorData indicator_value = QDataContainer.s_indicator_lists[vertical_index][array_index_wrt_indicators];
                            total_volume_MA_val += indicator_value.overlays[5];
                            for (int j = 0; j < m_num_indicator_lines[vertical_index]; j++) {
                                total_indicator_vals[j] += indicator_value.indicators[j];
                                min_indicator_vals[j] = Math.min(indicator_value.indicators[j], min_indicator_vals[j]);
                                max_indicator_vals[j] = Math.max(indicator_value.indicators[j], max_indicator_vals[j]);
                            }
                            if (has_ichimoku) {
                                total_overlays[0] += indicator_value.overlays[0];
                                total_overlays[1] += indicator_value.overlays[1];
                                total_overlays[2] += indicator_value.overlays[2];
                                total_overlay_extras[0] += indicator_value.overlays[3];
                                total_overlay_extras[1] += indicator_value.overlays[4];
                            } else {//I need to compute the averages for the 3 possible overlay values (and possibly 2 overlay extras if applicable.)
                                for (int k = 0; k < Singleton.m_overlay_types.length; k++) {
                                    int overlay_type = Singleton.m_overlay_types[k];
                                    if (overlay_type > 0) {
                                        int overlay_offset = indicator_engine[vertical_index].m_overlay_offsets[k];
                                        // The shift is subtracted from the logical-based index. A
                                        // shifted index outside the list falls back to the
                                        // unshifted sample.
                                        int overlay_array_index = array_index_wrt_indicators - overlay_offset;
                                        if (overlay_array_index != array_index_wrt_indicators && overlay_array_index >= 0 && overlay_array_index < QDataContainer.s_indicator_lists[vertical_index].length) {//shifted overlay
                                            QIndicatorData data = QDataContainer.s_indicator_lists[vertical_index][overlay_array_index];
                                            total_overlays[k] += data.overlays[k];
                                        } else {
                                            total_overlays[k] += indicator_value.overlays[k];
                                        }
                                        //special handling of Bollinger band
                                        if (s.is_bollinger_band(overlay_type) || s.is_keltner_band(overlay_type)) {
                                            //these are the outer bands
                                            total_overlay_extras[0] += indicator_value.overlays[k] + indicator_value.overlays[3]; //upper
                                            total_overlay_extras[1] += indicator_value.overlays[k] - indicator_value.overlays[3]; //lower
                                        } else if (s.is_donchian_channel(overlay_type)) {//donchian handling
                                            total_overlay_extras[0] += indicator_value.overlays[3]; //upper
                                            total_overlay_extras[1] += (indicator_value.overlays[3] + indicator_value.overlays[k]) / 2;//optional median line
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //Now compute the average value of the indicators within the compression range (the inner loop value above)
                for (int i = 0; i < m_num_indicator_lines[vertical_index]; i++) {
                    // With compression, sentiment lines keep the single value of largest magnitude
                    // in the bin instead of the mean. Example: values -3, 1, 2 give max 2 and min
                    // -3; |-3| > 2, so -3 is kept. On a tie the positive value wins.
                    if (m_compression_ratio > 1 && (s.is_sentiment_indicator_x(vertical_index) || s.is_macro_sentiment_indicator_x(vertical_index))) {
                        //for compression & sentiment indicator, keep the value which has the largest absolute value
                        if (max_indicator_vals[i] >= 0 && min_indicator_vals[i] >= 0) {
                            indicator_lines[i] = max_indicator_vals[i];
                        } else if (max_indicator_vals[i] < 0 && min_indicator_vals[i] < 0) {
                            indicator_lines[i] = min_indicator_vals[i];
                        } else if (max_indicator_vals[i] >= 0 && min_indicator_vals[i] < 0) {
                            double magnitude = Math.abs(min_indicator_vals[i]);
                            if (max_indicator_vals[i] >= magnitude) {
                                indicator_lines[i] = max_indicator_vals[i];
                            } else {
                                indicator_lines[i] = min_indicator_vals[i];
                            }
                        } else {
                            indicator_lines[i] = total_indicator_vals[i] / (m_logical_end_index - m_logical_begin_index + 1);
                        }
                    } else {
                        // This is the mean over the bin's logical samples, so m_logical_end_index
                        // must be >= m_logical_begin_index. Example: 10, 12 and 14 give 12.
                        indicator_lines[i] = total_indicator_vals[i] / (m_logical_end_index - m_logical_begin_index + 1);
                    }
                }
                // Under compression the volume MA is the sum over the bin, not the mean. With a
                // ratio of 1 it equals the single sample's value.
                volume_MA_val = total_volume_MA_val;
                for (int i = 0; i < Singleton.m_overlay_types.length; i++) {
                    int overlay_type = Singleton.m_overlay_types[i];
                    // With Ichimoku, all three slots are averaged whatever their overlay type.
                    if (overlay_type > 0 || has_ichimoku) {
                        // A value of 0 marks the sample as not drawn. The price-range check at
                        // drawing time drops it whenever m_min_price is above zero.
                        if ((s.is_parabolic_SAR(overlay_type) || s.is_SuperTrend(overlay_type)) && m_compression_ratio > 1) {
                            overlays[i] = 0;//do not draw averaged parabolic SAR or supertrend
                        } else {
                            overlays[i] = total_overlays[i] / (m_logical_end_index - m_logical_begin_index + 1);
                            //only applicable if the overlay type is Bollinger band or Donchian channel or Ichimoku type
                            if (s.is_bollinger_band(overlay_type) || s.is_keltner_band(overlay_type) || s.is_donchian_channel(overlay_type) || has_ichimoku) {
                                // Every qualifying overlay writes the same totals, so it does not
                                // matter which slot writes last.
                                overlay_extras[0] = total_overlay_extras[0] / (m_logical_end_index - m_logical_begin_index + 1);
                                overlay_extras[1] = total_overlay_extras[1] / (m_logical_end_index - m_logical_begin_index + 1);
                            }
                        }
                    }
                }
            }
            //register DeMark indicator values (DeMark indicator only)
            if (s.is_demark_indicator_x(vertical_index) && Singleton.test_flag(256) && QDataContainer.s_indicator_lists[vertical_index] != null) {
                // The DeMark boxes need the exact packed value of one sample. An averaged bin
                // would mix bytes from different samples into meaningless fields, so the boxes are
                // drawn only when no compression is applied.
                if ((s.is_intraday_chart() || s.is_weekly_chart() || m_compression_ratio <= 1) && s.demark_enabled()) {
                    //unpack the double into separate byte fields (8 bytes = 64 bits)
                    //Byte 1: Current value for Buy Setup, if any
                    //Byte 2: Current value for Sell Setup, if any
                    //Byte 3: Current value for Buy Countdown, if any
                    //Byte 4: Current value for Sell Countdown, if any
                    //Byte 5: non-zero while a Buy Countdown is running
                    //Byte 6: non-zero while a Sell Countdown is running
                    //Byte 7: perfection flags
                    double demark1 = indicator_lines[0];
                    double demark2 = indicator_lines[1];
                    // The double is only a 64-bit carrier for seven packed byte fields. ByteBuffer
                    // writes big-endian by default, so demark1_bytes[0] is the highest byte of the
                    // raw bit pattern. The packing side must use the same byte order, and the
                    // value must never go through arithmetic before it is unpacked here.
                    byte[] demark1_bytes = new byte[8];
                    ByteBuffer bb = ByteBuffer.wrap(demark1_bytes);
                    bb.putDouble(demark1);
                    //now can access the data of each field
                    byte buy_setup = demark1_bytes[0];//0-9
                    byte sell_setup = demark1_bytes[1];//0-9
                    byte buy_countdown = demark1_bytes[2];//0-13
                    byte sell_countdown = demark1_bytes[3];//0-13
                    byte current_buy_countdown = demark1_bytes[4];//0 or positive if counting
                    byte current_sell_countdown = demark1_bytes[5];//0 or positive if counting
                    byte perfections = demark1_bytes[6];//non-zero if there's at least one perfection
                    // These recover the right edge and span bar width minus one pixel to its left.
                    // Example: right edge 120 and width 8 give x 116, left 113 and right 120.
                    float center = x + m_bar_width / 2;
                    float left = center - m_bar_width + 1;
                    float right = center;
                    //draw the box that denotes the setup region
                    if (buy_setup > 0) {
                        if (buy_setup >= 9) {
                            // A completed setup is drawn as a solid box whose top has a triangular
                            // cap. The apex is 1 pixel above setup_top, and the shoulders are 5
                            // pixels below it and 1 pixel wider than the box on each side.
                            Path path = new Path();
                            path.moveTo(left - 1, m_demark_setup_top[vertical_index] + 5);
                            path.lineTo(x + 1, m_demark_setup_top[vertical_index] - 1);
                            path.lineTo(right + 1, m_demark_setup_top[vertical_index] + 5);
                            path.lineTo(right - 1, m_demark_setup_top[vertical_index] + 5);
                            path.lineTo(right - 1, m_demark_setup_bottom[vertical_index]);
                            path.lineTo(left + 1, m_demark_setup_bottom[vertical_index]);
                            path.lineTo(left + 1, m_demark_setup_top[vertical_index] + 5);
                            path.lineTo(left - 1, m_demark_setup_top[vertical_index] + 5);
                            path.close();
                            m_dc.drawPath(path, m_demark_buy_complete_paint);
                            //draw perfection if needed
                            if ((perfections & 1) == 1) {
                                // Perfection bits: 1 is the buy setup, 2 the sell setup and 4 a
                                // countdown. All circles sit 6 pixels above setup_top with radius
                                // 3.
                                m_dc.drawCircle(x, m_demark_setup_top[vertical_index] - 4 - 2, 3, m_demark_buy_complete_paint);
                            }
                        } else {
                            float hsv_color[] = new float[3];//hue, saturation, value (brightness)
                            // Pure green has a brightness of 1. Only the brightness (index 2) is
                            // replaced, so hue and saturation stay fixed.
                            Color.colorToHSV(Color.GREEN, hsv_color);
                            //I set the minimum to 0.2 so the boxes do not become too dark
                            double min_val = 0.2;
                            double modifier = 1.0 - min_val;
                            // Brightness rises linearly from 0.2: 0.2 + 0.8 * n / 8. Example: n=1
                            // gives 0.3, n=4 gives 0.6, n=8 gives 1.0. A count of 9 or more takes
                            // the completed branch, so the clamp is never needed here.
                            double ratio = (double) (buy_setup) / 8.0;
                            double new_value = min_val + modifier * ratio; //value: 0.0 to 1.0
                            new_value = Math.min(1.0, new_value);
                            hsv_color[2] = (float) new_value;
                            int color = Color.HSVToColor(hsv_color);
                            // The shared static paint is recolored for each bar and keeps the last
                            // color after drawing.
                            m_demark_buy_paint.setColor(color);
                            m_dc.drawRect(left, m_demark_setup_top[vertical_index], right, m_demark_setup_bottom[vertical_index], m_demark_buy_paint);
                        }
                    }//end of buy setup if-else block
                    if (sell_setup > 0) {
                        if (sell_setup >= 9) {
                            // The sell shape mirrors the buy one, with its cap hanging below
                            // setup_bottom.
                            Path path = new Path();
                            path.moveTo(left - 1, m_demark_setup_bottom[vertical_index] - 5);
                            path.lineTo(x + 1, m_demark_setup_bottom[vertical_index] + 1);
                            path.lineTo(right + 1, m_demark_setup_bottom[vertical_index] - 5);
                            path.lineTo(right - 1, m_demark_setup_bottom[vertical_index] - 5);
                            path.lineTo(right - 1, m_demark_setup_top[vertical_index]);
                            path.lineTo(left + 1, m_demark_setup_top[vertical_index]);
                            path.lineTo(left + 1, m_demark_setup_bottom[vertical_index] - 5);
                            path.lineTo(left - 1, m_demark_setup_bottom[vertical_index] - 5);
                            path.close();
                            m_dc.drawPath(path, m_demark_sell_complete_paint);
                            //draw perfection if needed
                            if ((perfections & 2) == 2) {
                                m_dc.drawCircle(x, m_demark_setup_top[vertical_index] - 4 - 2, 3, m_demark_sell_complete_paint);
                            }
                        } else {
                            float hsv_color[] = new float[3];//hue, saturation, value (brightness)
                            Color.colorToHSV(Color.RED, hsv_color);
                            //drawing in HSV color, the brightness is set in the third array index
                            //I set the minimum to 0.2 so the boxes do not become too dark
                            double min_val = 0.2;
                            double modifier = 1.0 - min_val;
                            double ratio = (double) (sell_setup) / 8.0;
                            double new_value = min_val + modifier * ratio;//linear increase
                            new_value = Math.min(1.0, new_value);
                            hsv_color[2] = (float) new_value;
                            int color = Color.HSVToColor(hsv_color);
                            m_demark_sell_paint.setColor(color);
                            m_dc.drawRect(left, m_demark_setup_top[vertical_index], right, m_demark_setup_bottom[vertical_index], m_demark_sell_paint);
                        }
                    }//end of sell setup if-else block
                    //draw the countdown boxes
                    if (buy_countdown > 0 && current_buy_countdown > 0) {//a buy countdown is running
                        if (buy_countdown >= 13) {//make the box solid and include a triangle to signify completion
                            Path path = new Path();
                            path.moveTo(left - 1, m_demark_countdown_top[vertical_index] + 5);
                            path.lineTo(x + 1, m_demark_countdown_top[vertical_index] - 1);
                            path.lineTo(right + 1, m_demark_countdown_top[vertical_index] + 5);
                            path.lineTo(right - 1, m_demark_countdown_top[vertical_index] + 5);
                            path.lineTo(right - 1, m_demark_countdown_bottom[vertical_index]);
                            path.lineTo(left + 1, m_demark_countdown_bottom[vertical_index]);
                            path.lineTo(left + 1, m_demark_countdown_top[vertical_index] + 5);
                            path.lineTo(left - 1, m_demark_countdown_top[vertical_index] + 5);
                            path.close();
                            m_dc.drawPath(path, m_demark_buy_complete_paint);
                            //draw perfection if needed
                            if ((perfections & 4) == 4) {
                                m_dc.drawCircle(x, m_demark_setup_top[vertical_index] - 4 - 2, 3, m_demark_buy_complete_paint);
                            }
                        } else {
                            float hsv_color[] = new float[3];//hue, saturation, value (brightness)
                            Color.colorToHSV(Color.GREEN, hsv_color);
                            //I set the minimum to 0.2 so the boxes do not become too dark
                            double min_val = 0.2;
                            double modifier = 1.0 - min_val;
                            // Countdowns scale over 12 steps: 0.2 + 0.8 * n / 12. Example: n=6
                            // gives 0.6, n=12 gives 1.0.
                            double ratio = (double) (buy_countdown) / 12.0;
                            double new_value = min_val + modifier * ratio; //value: 0.0 to 1.0
                            new_value = Math.min(1.0, new_value);
                            hsv_color[2] = (float) new_value;
                            int color = Color.HSVToColor(hsv_color);
                            m_demark_buy_paint.setColor(color);
                            m_dc.drawRect(left, m_demark_countdown_top[vertical_index], right, m_demark_countdown_bottom[vertical_index], m_demark_buy_paint);
                        }
                    }
                    if (sell_countdown > 0 && current_sell_countdown > 0) {//a sell countdown is running
                        if (sell_countdown >= 13) {//make the box solid and include a triangle to signify completion
                            Path path = new Path();
                            path.moveTo(left - 1, m_demark_countdown_bottom[vertical_index] - 5);
                            path.lineTo(x + 1, m_demark_countdown_bottom[vertical_index] + 1);
                            path.lineTo(right + 1, m_demark_countdown_bottom[vertical_index] - 5);
                            path.lineTo(right - 1, m_demark_countdown_bottom[vertical_index] - 5);
                            path.lineTo(right - 1, m_demark_countdown_top[vertical_index]);
                            path.lineTo(left + 1, m_demark_countdown_top[vertical_index]);
                            path.lineTo(left + 1, m_demark_countdown_bottom[vertical_index] - 5);
                            path.lineTo(left - 1, m_demark_countdown_bottom[vertical_index] - 5);
                            path.close();
                            m_dc.drawPath(path, m_demark_sell_complete_paint);
                            //draw perfection if needed
                            if ((perfections & 4) == 4) {
                                m_dc.drawCircle(x, m_demark_setup_top[vertical_index] - 4 - 2, 3, m_demark_sell_complete_paint);
                            }
                        } else {
                            float hsv_color[] = new float[3];//hue, saturation, value (brightness)
                            Color.colorToHSV(Color.RED, hsv_color);
                            //I set the minimum to 0.2 so the boxes do not become too dark
                            double min_val = 0.2;
                            double modifier = 1.0 - min_val;
                            double ratio = (double) (sell_countdown) / 12.0;
                            double new_value = min_val + modifier * ratio;//this increases linearly
                            new_value = Math.min(1.0, new_value);
                            hsv_color[2] = (float) new_value;
                            int color = Color.HSVToColor(hsv_color);
                            m_demark_sell_paint.setColor(color);
                            m_dc.drawRect(left, m_demark_countdown_top[vertical_index], right, m_demark_countdown_bottom[vertical_index], m_demark_sell_paint);
                        }
                    }
                }
            }//end of demark indicator-only section
            //Now start plotting the computed indicator values (starting from leftmost values until the rightmost values)
            else if (Singleton.m_indicator_index[vertical_index] > 0 && Singleton.test_flag(256) && QDataContainer.s_indicator_lists[vertical_index] != null) {
                //one pass per indicator line
                indicator_y = new float[]{-1, -1, -1};//-1 means not set yet (because the Y screen coordinate starts from top)
                // y now holds the zero-line row, which the bar-style lines below are drawn from.
                y = logical_indicator_to_screen(vertical_index, 0.0);//get y-coordinate of the zero line for these indicators
                for (int i = 0; i < m_num_indicator_lines[vertical_index]; i++) {
                    //the third line of a breakout indicator uses the second scale
                    if (s.is_breakout_indicator_x(vertical_index) && i == 2) {
                        indicator_y[i] = logical_indicator_to_screen2(vertical_index, indicator_lines[i]);
                    } else {
                        indicator_y[i] = logical_indicator_to_screen(vertical_index, indicator_lines[i]);
                    }
                    // A row of 0 or above the top, or NaN, counts as no data. Such a sample leaves
                    // prev_indicator_lines unchanged, so the cloud state carries across the gap.
                    if (!(indicator_y[i] > 0)) {//indicator currently has no data
                        continue;
                    }
                    //handle the special cases for RSI and CCI where I need to plot the cloud
                    if ((s.is_RSI_indicator_x(vertical_index) || s.is_CCI_indicator_x(vertical_index)) && i == 0) {
                        //3 cases: overbought, trading range and oversold
                        //START overbought
                        if (indicator_lines[i] > m_rsi_overbought_line[vertical_index]) {
                            // The first sample with data starts a polygon at the threshold row
                            // directly below/above x.
                            if (prev_indicator_lines[i] == -99999) {//need to start building a polygon with the cross point
                                cross_point2 = new PointF(x, m_rsi_overbought_y[vertical_index]);
                                current_path2 = new Path();
                                current_path2.moveTo(x, m_rsi_overbought_y[vertical_index]);
                            } else if (prev_indicator_lines[i] > m_rsi_overbought_line[vertical_index]) {//thresholds not crossed yet, continue building
                                current_path2.lineTo(x, indicator_y[i]);
                            } else if (prev_indicator_lines[i] <= m_rsi_overbought_line[vertical_index]) {//finish building the polygon
                                // The line jumped straight from oversold to overbought in one
                                // step. The open green cloud is closed at the previous x first,
                                // and the new red cloud starts at the midpoint.
                                if (prev_indicator_lines[i] < m_rsi_oversold_line[vertical_index]) {//close the green cloud first
                                    if (current_path2 == null) {
                                        System.out.println("current_path2 should not be null: " + i);
                                        System.exit(100);
                                    } else {
                                        current_path2.lineTo(prev_x, m_rsi_oversold_y[vertical_index]);
                                        current_path2.lineTo(cross_point2.x, cross_point2.y);
                                        current_path2.close();
                                        rsi_green_cloud_list.add(current_path2);
                                        // The crossing x is taken as the midpoint between the
                                        // previous and current x, not the exact intersection.
                                        cross_point2 = new PointF((float) (x + prev_x) / 2, m_rsi_overbought_y[vertical_index]);
                                    }
                                } else {//I just need to change direction
                                    cross_point2 = new PointF((float) (x + prev_x) / 2, m_rsi_overbought_y[vertical_index]);//I approximate the value because the line does not "cross" exactly in this case
                                }
                                current_path2 = new Path();
                                current_path2.moveTo(cross_point2.x, cross_point2.y);
                            }
                        }//END overbought
                        //START trading range
                        else if (indicator_lines[i] <= m_rsi_overbought_line[vertical_index] && indicator_lines[i] >= m_rsi_oversold_line[vertical_index]) {
                            if (prev_indicator_lines[i] > m_rsi_overbought_line[vertical_index]) {//need to add 2 points and then close (red cloud)
                                if (current_path2 == null) {
                                    System.out.println("current_path2 should not be null (2): " + i);
                                    System.exit(100);
                                } else {
                                    current_path2.lineTo((float) (x + prev_x) / 2, m_rsi_overbought_y[vertical_index]);
                                    current_path2.lineTo(cross_point2.x, cross_point2.y);
                                    current_path2.close();
                                    rsi_red_cloud_list.add(current_path2);
                                }
                            }//end of overbought case
                            else if (prev_indicator_lines[i] != -99999 && prev_indicator_lines[i] < m_rsi_oversold_line[vertical_index]) {//need to add 2 points and then close (green cloud)
                                if (current_path2 == null) {
                                    System.out.println("current_path2 should not be null (3): " + prev_indicator_lines[i]);
                                    System.exit(100);
                                } else {
                                    current_path2.lineTo((float) (x + prev_x) / 2, m_rsi_oversold_y[vertical_index]);
                                    current_path2.lineTo(cross_point2.x, cross_point2.y);
                                    current_path2.close();
                                    rsi_green_cloud_list.add(current_path2);
                                }
                            }
                            // Inside the band no cloud is open, so the next excursion starts a
                            // fresh polygon.
                            current_path2 = null; //everything is closed off at this point
                        }//END trading range
                        else if (indicator_lines[i] < m_rsi_oversold_line[vertical_index]) {//START oversold
                            if (prev_indicator_lines[i] == -99999) {//need to start building a polygon with the cross point
                                cross_point2 = new PointF(x, m_rsi_oversold_y[vertical_index]);
                                current_path2 = new Path();
                                current_path2.moveTo(x, m_rsi_oversold_y[vertical_index]);
                            } else if (prev_indicator_lines[i] < m_rsi_oversold_line[vertical_index]) {//thresholds not crossed yet, continue building
                                current_path2.lineTo(x, indicator_y[i]);
                            } else if (prev_indicator_lines[i] >= m_rsi_oversold_line[vertical_index]) {//finish building the polygon
                                // This mirrors the oversold-to-overbought jump: the red cloud is
                                // closed before the green one starts.
                                if (prev_indicator_lines[i] > m_rsi_overbought_line[vertical_index]) {//close the red cloud first
                                    if (current_path2 == null) {
                                        System.out.println("current_path2 should not be null (4): " + i);
                                        System.exit(100);
                                    } else {
                                        current_path2.lineTo(prev_x, m_rsi_overbought_y[vertical_index]);
                                        current_path2.lineTo(cross_point2.x, cross_point2.y);
                                        current_path2.close();
                                        rsi_red_cloud_list.add(current_path2);
                                        cross_point2 = new PointF((float) (x + prev_x) / 2, m_rsi_oversold_y[vertical_index]);
                                    }
                                } else {//I just need to change direction
                                    cross_point2 = new PointF((float) (x + prev_x) / 2, m_rsi_oversold_y[vertical_index]);
                                }
                                current_path2 = new Path();
                                current_path2.moveTo(cross_point2.x, cross_point2.y);
                            }
                        }//END oversold
                    }//end of drawing the cloud for RSI
                    //special cases drawn as bars around the zero line:
                    //(1) Breakout
                    //(2) PPO
                    //(3) MACD (histogram)
                    //(4) MACD (MACD)
                    //(5) sentiment
                    //(6) macro sentiment
                    boolean breakout = s.is_breakout_indicator_x(vertical_index);
                    boolean PPO_chart = s.is_PPO_indicator_x(vertical_index);
                    boolean MACD_histogram = s.is_MACD_Histogram_indicator_x(vertical_index);
                    boolean MACD_MACD = s.is_MACD_indicator_x(vertical_index);
                    boolean sentiment_chart = s.is_sentiment_indicator_x(vertical_index) || s.is_macro_sentiment_indicator_x(vertical_index);
                    if ((breakout && (i == 0 || i == 1)) || ((PPO_chart || MACD_MACD || MACD_histogram) && i == 2) || (sentiment_chart && i == 1)) {
                        //setup the rectangle
                        float center = x + m_bar_width / 2;
                        float left = center - m_bar_width + 1;
                        float right = center;
                        if (indicator_y[i] > y) {//for lower values
                            m_dc.drawRect(left, y, right, indicator_y[i], m_down_candle_paint);
                        } else {//for higher values
                            m_dc.drawRect(left, indicator_y[i], right, y, m_up_candle_fill_paint);
                        }
                    } else {//this indicator should be drawn normally
                        //handle the case of MACD histogram (suppress two of the lines from being drawn)
                        boolean suppress = MACD_histogram && (i == 0 || i == 1);
                        // prev_x is -1 only on the first screen index, so the first point moves
                        // and later points connect.
                        if (prev_x != -1 && !suppress) {
                            indicator_paths[i].lineTo(x, indicator_y[i]);
                        } else if (!suppress) {
                            indicator_paths[i].moveTo(x, indicator_y[i]);
                        }
                    }
                    prev_indicator_y[i] = indicator_y[i];//keep track of this value
                    prev_indicator_lines[i] = indicator_lines[i];//keep track of this value
                }
            }
            //draw the volume moving average series
            float volume_y = logical_vol_to_screen((float) volume_MA_val);
            // Clamping to 0 keeps a large average from drawing above the top of the volume area.
            if(volume_y < 0) { //don't go above the top of the volume graph area
                volume_y = 0;
            }
            // The volume path always starts at the first screen index and gets a point at every
            // index.
            if (prev_x == -1) {
                volume_MA_path.moveTo(x, volume_y);
            } else {
                volume_MA_path.lineTo(x, volume_y);
            }
            //draw overlays
            overlay_y = new float[]{-1, -1, -1}; //-1 means not set yet (because the Y screen coordinate starts from top)
            overlay_extra_y = new float[]{-1, -1}; //-1 means not set yet (because the Y screen coordinate starts from top)
            for (int i = 0; i < Singleton.m_overlay_types.length; i++) {
                int ovl_type = Singleton.m_overlay_types[i]; //more readable this way
                if (ovl_type > 0 || has_ichimoku) {
                    // A value outside the price axes is not drawn, but prev_overlay_y is kept. The
                    // next in-range point therefore connects straight across the gap.
                    if (overlays[i] >= m_min_price && overlays[i] <= m_max_price) { //don't draw lines outside of the axes
                        overlay_y[i] = logical_to_screen_y((float) overlays[i]);
                        if (s.is_parabolic_SAR(ovl_type)) {//SAR is drawn with a small circle.
                            //keep the radius between 1 and 6 pixels
                            float radius = Math.max(Math.min(m_bar_width / 2, 6), 1);
                            m_dc.drawCircle(x, overlay_y[i], radius, m_SAR_paint);
                        } else if (prev_overlay_y[i] == -1) {
                            overlay_paths[i].moveTo(x, overlay_y[i]);
                        } else {
                            overlay_paths[i].lineTo(x, overlay_y[i]);
                        }
                        prev_overlay_y[i] = overlay_y[i];
                    }
                }
                //draw Bollinger band (optional)
                //draw Donchian channel (optional)
                //draw Ichimoku cloud
                //all 3 of these checks can be combined into one
                if (s.is_bollinger_band(ovl_type) || s.is_keltner_band(ovl_type) || s.is_donchian_channel(ovl_type) || has_ichimoku) {
                    overlay_extra_y[0] = logical_to_screen_y((float) overlay_extras[0]);//upper band for Bollinger and donchian, and Senkou Span A for Ichimoku
                    overlay_extra_y[1] = logical_to_screen_y((float) overlay_extras[1]);//lower band for Bollinger and donchian, and Senkou Span B for Ichimoku
                    for (int j = 0; j < 2; j++) {//upper band or lower band/median line or span A or span B
                        // Each band point must be inside the price axes and on screen. Otherwise
                        // that band skips the sample and later reconnects across the gap.
                        if (overlay_extras[j] >= m_min_price && overlay_extras[j] <= m_max_price && overlay_extra_y[j] > 0) {
                            if (prev_overlay_extra_y[j] == -1) {
                                overlay_extra_paths[j].moveTo(x, overlay_extra_y[j]);
                            } else {//previous line value exists.
                                overlay_extra_paths[j].lineTo(x, overlay_extra_y[j]);
                            }
                            prev_overlay_extra_y[j] = overlay_extra_y[j];
                        }
                    }
                }
            }
            // A cloud step needs both spans valid at the same screen index.
            if (has_ichimoku && (overlay_extras[0] >= m_min_price && overlay_extras[0] <= m_max_price)
                    && overlay_extra_y[0] > 0 && (overlay_extras[1] >= m_min_price && overlay_extras[1] <= m_max_price)
                    && overlay_extra_y[1] > 0) {
                // current_path traces the lower-screen border forward while m_temp_points stores
                // the opposite border. Closing appends the stored points in reverse, giving one
                // closed polygon per cloud.
                if (current_path == null) {
                    m_temp_points.clear();
                    current_path = new Path();
                    // Screen y grows downward, so span A having the larger y means span A is below
                    // span B: a red cloud.
                    if (overlay_extra_y[0] > overlay_extra_y[1]) {//start with a red cloud
                        is_green_cloud = false;
                        current_path.moveTo(x, overlay_extra_y[0]);
                        cross_point = new PointF(x, overlay_extra_y[0]);
                    } else {//start with a green cloud
                        is_green_cloud = true;
                        current_path.moveTo(x, overlay_extra_y[1]);
                        cross_point = new PointF(x, overlay_extra_y[1]);
                    }
                } else if (overlay_extra_y[0] > overlay_extra_y[1]) {//we need a red cloud
                    if (is_green_cloud) {//close the green cloud and start a red cloud
                        //X is computed based on the average of the two values, going back in time
                        PointF new_cross_point = new PointF((float) (x + prev_x) / 2, (prev_overlay_extra_y[0] + overlay_extra_y[0]) / 2);
                        current_path.lineTo(new_cross_point.x, new_cross_point.y);//last point
                        //add the other border of the cloud in reverse order, back to the cross_point
                        for (int j = m_temp_points.size() - 1; j >= 0; j--) {
                            PointF prev_point = m_temp_points.get(j);
                            current_path.lineTo(prev_point.x, prev_point.y);
                        }
                        current_path.lineTo(cross_point.x, cross_point.y);
                        current_path.close();
                        green_cloud_list.add(current_path);
                        //reset points and variables for next round
                        m_temp_points.clear();
                        // The new cloud starts at the same crossing point that closed the old one,
                        // so adjacent clouds share a vertex.
                        cross_point = new_cross_point;
                        current_path = new Path();
                        current_path.moveTo(cross_point.x, cross_point.y);
                        is_green_cloud = false;
                    } else {//still filling in a red cloud
                        current_path.lineTo(x, overlay_extra_y[0]);
                        //keep track of the points below the red cloud
                        m_temp_points.add(new PointF(x, overlay_extra_y[1]));
                    }
                } else {//we need a green cloud
                    if (is_green_cloud) {
                        current_path.lineTo(x, overlay_extra_y[1]);
                        //keep track of the points above the green cloud
                        m_temp_points.add(new PointF(x, overlay_extra_y[0]));
                    } else {//close the red cloud and start a green cloud
                        //X is computed based on the average of the two values, going back in time
                        PointF new_cross_point = new PointF((float) (x + prev_x) / 2, (prev_overlay_extra_y[0] + overlay_extra_y[0]) / 2);
                        current_path.lineTo(new_cross_point.x, new_cross_point.y);//last point
                        //add the other border of the cloud in reverse order
                        for (int j = m_temp_points.size() - 1; j >= 0; j--) {
                            PointF prev_point = m_temp_points.get(j);
                            current_path.lineTo(prev_point.x, prev_point.y);
                        }
                        //finally, close the shape at the cross_point captured when this cloud started
                        current_path.lineTo(cross_point.x, cross_point.y);
                        current_path.close();
                        red_cloud_list.add(current_path);
                        //reset points and variables for next round
                        m_temp_points.clear();
                        cross_point = new_cross_point;
                        current_path = new Path();
                        current_path.moveTo(cross_point.x, cross_point.y);
                        is_green_cloud = true;
                    }
                }
            }//finish the drawing of the Ichimoku cloud
            //switch the previous x-coordinate
            prev_x = x;
        }
        //finish the last indicator cloud if needed
        if (current_path != null) {
            for (int j = m_temp_points.size() - 1; j >= 0; j--) {
                PointF prev_point = m_temp_points.get(j);
                current_path.lineTo(prev_point.x, prev_point.y);
            }
            current_path.lineTo(cross_point.x, cross_point.y);
            current_path.close();
            if (is_green_cloud) {
                green_cloud_list.add(current_path);
            } else {
                red_cloud_list.add(current_path);
            }
        }
        //finish the last RSI cloud if needed
        if (current_path2 != null) {
            if (indicator_lines[0] > m_rsi_overbought_line[vertical_index]) {//overbought
                current_path2.lineTo(x, m_rsi_overbought_y[vertical_index]);
                current_path2.lineTo(cross_point2.x, cross_point2.y);
                current_path2.close();
                rsi_red_cloud_list.add(current_path2);
            } else if (indicator_lines[0] < m_rsi_oversold_line[vertical_index]) {//oversold
                current_path2.lineTo(x, m_rsi_oversold_y[vertical_index]);
                current_path2.lineTo(cross_point2.x, cross_point2.y);
                current_path2.close();
                rsi_green_cloud_list.add(current_path2);
            }
        }
        //draw the zero line of the second scale for breakout indicators
        if (s.is_breakout_indicator_x(vertical_index) && !s.is_intraday_chart() && m_compression_ratio == 1) {
            y = logical_indicator_to_screen2(vertical_index, 0.0);
            m_dc.drawLine(m_screen_origin_x, y, m_width - axis_right_margin + 1, y, m_grid_paint2);
            m_dc.drawText("0", m_screen_origin_x + 3, 3 + y, m_label_paint);
        }
        //draw the indicator lines
        for (int i = 0; i < m_num_indicator_lines[vertical_index]; i++) {
            if (indicator_paths[i].isEmpty() == false) {
                m_dc.drawPath(indicator_paths[i], m_indicator_paints[i]);
            }
        }
        //draw the RSI or CCI cloud
        if (s.is_RSI_indicator_x(vertical_index) || s.is_CCI_indicator_x(vertical_index)) {
            for (int i = 0; i < rsi_green_cloud_list.size(); i++) {
                cloud_path = rsi_green_cloud_list.get(i);
                m_dc.drawPath(cloud_path, m_green_cloud_paint);
            }
            for (int i = 0; i < rsi_red_cloud_list.size(); i++) {
                cloud_path = rsi_red_cloud_list.get(i);
                m_dc.drawPath(cloud_path, m_red_cloud_paint);
            }
        }
        //draw the overlays
        if (!s.has_ichimoku_cloud()) {
            for (int i = 0; i < 3; i++) {
                if (overlay_paths[i].isEmpty() == false) {
                    m_dc.drawPath(overlay_paths[i], m_overlay_paints[i]);
                }
            }
        }
        if (!has_ichimoku) {
            for (int i = 0; i < 2; i++) {//this covers Bollinger and Keltner bands and the Donchian channel lines
                if (overlay_extra_paths[i].isEmpty() == false) {
                    // Only the Donchian median line (the second extra path) is dashed. Upper and
                    // lower bands use the band paint.
                    if (i == 1 && s.has_donchian()) {//the median line is a dashed line
                        m_dc.drawPath(overlay_extra_paths[i], m_dashed_paint);
                    } else {//not the median line
                        m_dc.drawPath(overlay_extra_paths[i], m_bollinger_paint);
                    }
                }
            }
        } else if (s.ichimoku_enabled()) {//Ichimoku cloud
            //draw the Senkou Span A and B lines
            if (overlay_extra_paths[0].isEmpty() == false) {
                m_dc.drawPath(overlay_extra_paths[0], m_SenkouA_paint);
            }
            if (overlay_extra_paths[1].isEmpty() == false) {
                m_dc.drawPath(overlay_extra_paths[1], m_SenkouB_paint);
            }
            //draw the clouds on top of the lines
            for (int i = 0; i < green_cloud_list.size(); i++) {
                cloud_path = green_cloud_list.get(i);
                if (cloud_path.isEmpty() == false) {
                    m_dc.drawPath(cloud_path, m_green_cloud_paint);
                }
            }
            for (int i = 0; i < red_cloud_list.size(); i++) {
                cloud_path = red_cloud_list.get(i);
                if (cloud_path.isEmpty() == false) {
                    m_dc.drawPath(cloud_path, m_red_cloud_paint);
                }
            }
        }
        // The volume path is always built but drawn only when a moving-average period is set.
        if (s.m_volume_MA_period > 0) {
            m_dc.drawPath(volume_MA_path, m_volume_MA_paint);
        }
    }

}
