package com.pelralia.ischarts;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartView extends View {

    ///////////////////////////////////////////////////////////////////////
    ///////////////////////// Static Data //////////////////////////////////

    public static int s_font_width = 110;
    public static int s_font_height = 35;

    /**
     * These statics are shared by every ChartView. Constructing another view replaces the context,
     * and init replaces the size.
     */
    public static Context m_context = null;
    public static float m_width = 0;
    public static float m_height = 0;
    public static boolean m_initialized = false;
    public static int m_chartlabel_offset_y = 0;
    /**
     * Static, so one pair of indexes serves all chart views. -1 means not yet computed.
     */
    public static int m_start_index = -1;
    public static int m_end_index = -1;

    public Singleton.StockInfo m_stock_info = null;

    private AnnotateView m_price_cursor = null;
    private AnnotateView m_streaming_cursor = null;
    private AnnotateView m_indicator_cursor = null;

    /**
     * Two indicator slots. The RSI arrays below hold one entry per slot, in the same order.
     */
    private Indicator_Engine[] indicator_engine = {null, null};

    //////////////////// The Space Constants Section///////////////////////
    private final double s_top_vol_ratio = 0.05;
    private double indicator_height_ratio = 0.25;
    final double volume_height_ratio = 0.20;

    //////////////////////////////////////////////////////////////////////
    // colors used in paint

    public int background_color;
    public int axis_color;
    public int up_candle_color;
    public int green_up_candle_color;
    public int down_candle_color;
    public int up_volume_color;
    public int down_volume_color;
    public int text_label_color;
    public int faint_text_label_color;
    public int dark_text_label_color;
    public int warning_text_label_color;
    public int grid_color;
    public int grid_color2;
    public int cursor_color;
    public int cursor_text_color;
    public int cursor_text_background_color;
    public int[] indicator_colors;
    public int[] overlay_colors;
    public int vertical_ruler_color;
    public int popup_border_color;
    public int popup_background_color;
    public int popup_text_color;
    public int highlight_color;
    public int selected_highlight_color;
    public int Tenkan_color;
    public int Kijun_color;
    public int Chikou_color;
    public int SenkouA_color;
    public int SenkouB_color;
    public int ichimoku_green_cloud_color;
    public int ichimoku_red_cloud_color;
    public int text_select_color;
    public int breakout_oxymoron_color;
    public int fibo_color;
    public int tdst_support_color;
    public int tdst_resistance_color;
    public int line_dark_color;
    public int line_light_color;
    public int line_purple_color;
    public int line_blue_color;
    public int line_orange_color;
    public int line_yellow_color;
    public int line_red_color;
    public int line_green_color;
    public int line_pink_color;
    public int line_selected_color;
    public int bollinger_color;
    public int demark_buy_complete_color;
    public int demark_sell_complete_color;

    public int rubberband_color;


    /**
     * "#" patterns drop trailing zeros: DF2 formats 2.5 as "2.5" and 3.0 as "3".
     */
    public final DecimalFormat DF0 = new DecimalFormat("#");
    public final DecimalFormat DF1 = new DecimalFormat("#.#");
    public final DecimalFormat DF2 = new DecimalFormat("#.##");
    public final DecimalFormat DF3 = new DecimalFormat("#.###");
    public final DecimalFormat DF4 = new DecimalFormat("#.####");

    public String [] m_overlay_labels =  {"", "", "", "", ""};
    public String [] m_indicator_label = {"", ""};
    public String [] m_indicator_warning_label = {"", ""};
    public String  m_chart_warning_label = "";
    public String  m_chart_label = "";
    public String  m_debug_label = "";
    public String  m_overlay1_label = "";
    public String  m_overlay2_label = "";
    public String  m_overlay3_label = "";

    public BubbleView m_popup = null;
    public BubbleView m_streaming_popup = null;
    public int m_current_index = -1;
    public float m_current_y = 0;
    public int m_last_index = 0;
    public QBarData m_last_bar = null;

    public ArrayList<CandleView> m_candles = new ArrayList<>();
    public ArrayList<TimeLabel> m_time_labels = new ArrayList<>();
    public ArrayList<PointF> m_temp_points = new ArrayList<>();
    public ArrayList<Path> green_cloud_list = new ArrayList<>();
    public ArrayList<Path> red_cloud_list = new ArrayList<>();
    public ArrayList<Path> rsi_red_cloud_list = new ArrayList<>();
    public ArrayList<Path> rsi_green_cloud_list = new ArrayList<>();
    public ArrayList<QLineData> m_trendlines = new ArrayList<>();

    public double m_max_price = 0;
    public double m_min_price = 100000000;
    public double m_max_volume = 0;
    public double m_min_volume = 100000000;

    public int m_logical_begin_index = -1;
    public int m_logical_end_index = -1;

    /**
     * Index i belongs to indicator slot i, matching indicator_engine.
     */
    public int [] m_rsi_oversold_line = {30, 30};
    public int [] m_rsi_overbought_line = {70, 70};

    public int []  m_rsi_oversold_y = {0, 0};
    public int [] m_rsi_overbought_y = {0, 0};


    //////////////////////////////////////////////////////////////////////
    //  Constructors
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        background_color = getResources().getColor(R.color.dark_scientific_background_color);
        axis_color = getResources().getColor(R.color.dark_scientific_axis_color);
        up_candle_color = getResources().getColor(R.color.dark_scientific_up_candle_color);
        green_up_candle_color  = getResources().getColor(R.color.green_up_candle_color);
        down_candle_color = getResources().getColor(R.color.dark_scientific_down_candle_color);
        up_volume_color = getResources().getColor(R.color.dark_scientific_up_volume_color);
        down_volume_color = getResources().getColor(R.color.dark_scientific_down_volume_color);
        text_label_color = getResources().getColor(R.color.dark_scientific_text_label_color);
        faint_text_label_color = getResources().getColor(R.color.dark_scientific_faint_text_label_color);
        dark_text_label_color = getResources().getColor(R.color.dark_scientific_dark_text_label_color);
        warning_text_label_color = getResources().getColor(R.color.warning_text_label_color);
        grid_color = getResources().getColor(R.color.dark_scientific_grid_color);
        grid_color2 = getResources().getColor(R.color.grid_color2);
        cursor_color = getResources().getColor(R.color.cursor_color);

        cursor_text_color = getResources().getColor(R.color.dark_scientific_cursor_text_color);
        cursor_text_background_color = getResources().getColor(R.color.paper_white_cursor_text_background_color);

        indicator_colors = new int[]{
            getResources().getColor(R.color.dark_scientific_indicator_color1),
            getResources().getColor(R.color.dark_scientific_indicator_color2),
            getResources().getColor(R.color.dark_scientific_indicator_color3),
        };

        overlay_colors = new int[]{
                getResources().getColor(R.color.dark_scientific_overlay1_color),       // overlay 1 color
                getResources().getColor(R.color.dark_scientific_overlay2_color),       // overlay 2 color
                getResources().getColor(R.color.dark_scientific_overlay3_color),       // overlay 3 color
        };
        
        vertical_ruler_color = getResources().getColor(R.color.dark_scientific_vertical_ruler_color);

        popup_border_color = getResources().getColor(R.color.popup_border_color);
        popup_background_color = getResources().getColor(R.color.popup_background_color);
        popup_text_color = getResources().getColor(R.color.popup_text_color);
        highlight_color = getResources().getColor(R.color.highlight_color);
        selected_highlight_color = getResources().getColor(R.color.selected_highlight_color);
        Tenkan_color = getResources().getColor(R.color.paper_white_Tenkan_color);
        Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
        Chikou_color = getResources().getColor(R.color.paper_white_Chikou_color);
        SenkouA_color = getResources().getColor(R.color.paper_white_SenkouA_color);
        SenkouB_color = getResources().getColor(R.color.paper_white_SenkouB_color);
        ichimoku_green_cloud_color = getResources().getColor(R.color.paper_white_green_cloud_color);
        ichimoku_red_cloud_color = getResources().getColor(R.color.paper_white_red_cloud_color);
        text_select_color = getResources().getColor(R.color.text_select_color);
        breakout_oxymoron_color = getResources().getColor(R.color.breakout_oxymoron_color);
        fibo_color = getResources().getColor(R.color.fibo_color);
        tdst_support_color = getResources().getColor(R.color.demark_buy_complete_color);
        tdst_resistance_color = getResources().getColor(R.color.demark_sell_complete_color);

        line_dark_color = getResources().getColor(R.color.dark_scientific_line_dark_color);
        line_light_color = getResources().getColor(R.color.dark_scientific_line_gray_color);
        line_purple_color = getResources().getColor(R.color.line_purple);
        line_blue_color = getResources().getColor(R.color.line_blue);
        line_orange_color = getResources().getColor(R.color.line_orange);
        line_yellow_color = getResources().getColor(R.color.paper_white_line_yellow_color);
        line_red_color = getResources().getColor(R.color.line_red);
        line_green_color = getResources().getColor(R.color.line_green);
        line_pink_color = getResources().getColor(R.color.line_pink);
        line_selected_color = getResources().getColor(R.color.line_selected);
        bollinger_color = getResources().getColor(R.color.bollinger_color);

        demark_buy_complete_color = getResources().getColor(R.color.demark_buy_complete_color);
        demark_sell_complete_color = getResources().getColor(R.color.demark_sell_complete_color);

        rubberband_color = getResources().getColor(R.color.dark_scientific_line_dark_color);

        m_context = context;

        // Runs last, after every color field is set.
        setup_gestures();
    }

    public void calculate_start_and_end_index(Date start_date, Date end_date) {
        m_end_index = -1;
        m_start_index = -1;
        // The loop stops as soon as both indexes are set, so only the first bar on or after each
        // date counts.
        for (int i = 0 ; i < QDataContainer.s_price_list.length && (m_start_index < 0 || m_end_index < 0) ; i++) {
            QBarData bar = QDataContainer.s_price_list[i];
            Date bar_date = new Date(bar.get_time_val());
            int comp_result = QDateParser.date_compare(bar_date, start_date);
            if (comp_result == 0) {
                m_start_index = i;
            }
            else if (comp_result > 0) {
                // The first bar after the start date means the start date itself has no bar, so
                // the bar just before it is used. At i = 0 this gives -1, which keeps the loop
                // running, and the clamp below lifts it to 0.
                m_start_index = i - 1;
            }

            comp_result = QDateParser.date_compare(bar_date, end_date);
            if (comp_result == 0) {
                m_end_index = i;
            }
            else if (comp_result > 0) {
                m_end_index = i;
            }
        }
        // Clamp both indexes into 0..length-1. An end date after every bar leaves the end at -1
        // and it becomes 0 here. On an empty list, min with -1 sets both back to -1.
        m_start_index = Math.max(0, m_start_index);
        m_end_index = Math.max(0, m_end_index);
        m_start_index = Math.min(m_start_index, QDataContainer.s_price_list.length-1);
        m_end_index= Math.min(m_end_index, QDataContainer.s_price_list.length-1);
        return;
    }

    public void calculate_start_and_end_index() {
        Singleton s = Singleton.getInstance();
        if (s != null && QDataContainer.s_price_list != null) {
            // The end may lie before the last bar by the amount of s.m_x_offset. If it comes out
            // negative and the duration is not max, the start index is left as it was.
            m_end_index = QDataContainer.s_price_list.length-1 + s.m_x_offset;
            if (s.is_max_duration()) {
                m_start_index = 0;
            }
            else if (m_end_index >=0) {
                // Clamped so the end bar lookup stays inside the list even when the end index
                // points past it.
                m_last_index = Math.min(m_end_index, QDataContainer.s_price_list.length-1);
                QBarData end_bar = QDataContainer.s_price_list[m_last_index];
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(end_bar.get_time_val()));

                int mm = cal.get(Calendar.MONTH);
                int dd = cal.get(Calendar.DAY_OF_MONTH);
                int yy = cal.get(Calendar.YEAR);

                // approx_start skips bars that are surely before the start date
                int approx_start = 0;
                // Each branch moves the calendar back by the duration and guesses how many bars
                // that span, so the search below starts near the start date. With no matching
                // duration the start date stays the end bar's own date.
                if (s.is_1month_duration()) {
                    mm--;
                    approx_start = Math.max(0, m_end_index - 30);
                }
                else if (s.is_3month_duration()) {
                    mm-=3;
                    approx_start = Math.max(0, m_end_index - 80);
                }
                else if (s.is_6month_duration()) {
                    mm-=6;
                    approx_start = Math.max(0, m_end_index - 150);
                }
                else if (s.is_1year_duration()) {
                    yy--;
                    approx_start = Math.max(0, m_end_index - 280);
                }
                else if (s.is_2year_duration()) {
                    yy-=2;
                    approx_start = Math.max(0, m_end_index - 510);
                }
                else if (s.is_3year_duration()) {
                    yy-=3;
                    approx_start = Math.max(0, m_end_index - 700);
                }
                else if (s.is_5year_duration()) {
                    yy-=5;
                    approx_start = Math.max(0, m_end_index - 1150);
                }

                // Calendar is lenient by default, so a negative month rolls back into the previous
                // year: a February end bar (MONTH 1) minus 3 months sets month -2, which becomes
                // November of the year before. A day past the month's end also rolls forward, so
                // March 31 minus one month lands in early March, not late February.
                cal.set(yy,mm, dd);
                Date start_date = cal.getTime();

                m_start_index = -1;
                for (int i = approx_start ; i < QDataContainer.s_price_list.length && m_start_index < 0 ; i++) {
                    QBarData bar = QDataContainer.s_price_list[i];
                    Date bar_date = new Date(bar.get_time_val());
                    int comp_result = QDateParser.date_compare(bar_date, start_date);
                    if (comp_result == 0) {
                        m_start_index = i;
                    }
                    else if (comp_result > 0) {
                        m_start_index = i - 1;
                    }
                }

                m_start_index = Math.max(0, m_start_index);
                m_start_index = Math.min(m_start_index, QDataContainer.s_price_list.length - 1);
            }

        }
    }


    public void init(int width, int height) {
        m_width = width;
        m_height = height;


        setWillNotDraw(false);

        // Held false until every init step has run, and set true only at the end.
        m_initialized = false;
        // Reset to the same starting values as the field initializers, so a re-init does not keep
        // extremes from the earlier data.
        m_max_price = 0;
        m_min_price = 100000000;

        m_popup = new BubbleView(getContext(), 0);
        m_streaming_popup = new BubbleView(getContext(), 1);

        Singleton s = Singleton.getInstance();
        // Must be fetched before update_stock_info, which does nothing when it is null.
        m_stock_info = s.get_stock_info(s.m_current_symbol);

        init_colors();
        // init_axis gets the size passed in, which is also stored in the static width and height.
        init_axis(width, height);
        init_ranges();
        init_data();
        update_stock_info();

        m_initialized = true;
    }

    public void update_streaming_popup() {
        double latest_price = 0;
        double bid_price = 0;
        double ask_price = 0;
        double bid_size = 0;
        double ask_size = 0;
        long lastest_update_timestamp = 0;

        Singleton s = Singleton.getInstance();
        String response_str = s.m_streaming_response_str;
        if (!response_str.isEmpty()) {
            // skip anything before the JSON array
            int begin_index = response_str.indexOf('[');
            // The JSON parser needs the text to start at the array, so anything before the first
            // '[' is cut off.
            response_str = response_str.substring(begin_index);
            // Validating the response
            try {
                JSONArray jsonArray = new JSONArray(response_str);
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Only the first quote object is read. A missing or null field keeps its value
                    // at 0.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (!jsonObject.isNull("latestPrice"))
                        latest_price = jsonObject.getDouble("latestPrice");

                    double latest_volume = 0;
                    if (!jsonObject.isNull("latestVolume"))
                        latest_volume = jsonObject.getDouble("latestVolume");

                    if (!jsonObject.isNull("latestUpdate"))
                        lastest_update_timestamp = jsonObject.getLong("latestUpdate");

                    if (!jsonObject.isNull("iexBidPrice"))
                        bid_price = jsonObject.getDouble("iexBidPrice");

                    if (!jsonObject.isNull("iexAskPrice"))
                        ask_price = jsonObject.getDouble("iexAskPrice");

                    if (!jsonObject.isNull("iexBidSize"))
                        bid_size = jsonObject.getDouble("iexBidSize");

                    if (!jsonObject.isNull("iexAskSize"))
                        ask_size = jsonObject.getDouble("iexAskSize");
                }
            }
            catch (Exception e) {
                System.out.println("Json Parse Error (Streaming charts): " + e + "\nresponse: " + response_str);
            }
        }

        // The popup is built only when both a positive price and a positive update time arrived.
        if (latest_price > 0 && lastest_update_timestamp > 0) {
            // Setup the streaming quote text
            String pattern = "HH:mm:ss";

            DateFormat df = new SimpleDateFormat(pattern);

            // The long is formatted as epoch milliseconds in the default time zone.
            String time_str = df.format(lastest_update_timestamp);

            String label_str = "$" + latest_price + " (" + time_str + ")\n" +
                    "Bid: " + bid_price + " (" + bid_size + ")\n" +
                    "Ask: " + ask_price + " (" + ask_size + ")";

            m_streaming_popup.m_labels = (label_str).split("\\n");

            // calculate_size sets the extents. Width and height are kept here so the popup can be
            // moved to the top-left corner without changing its size.
            m_streaming_popup.calculate_size();

            // Plus 1 because left..right is counted inclusively.
            int popup_width = (int) (m_streaming_popup.m_right - m_streaming_popup.m_left + 1);
            int popup_height = (int)(m_streaming_popup.m_bottom - m_streaming_popup.m_top + 1);

            m_streaming_popup.m_left = 7;
            // Shifted down by m_chartlabel_offset_y so it sits below the chart label.
            m_streaming_popup.m_top = 3 + m_chartlabel_offset_y;
            m_streaming_popup.m_right = m_streaming_popup.m_left + popup_width;
            m_streaming_popup.m_bottom = m_streaming_popup.m_top + popup_height;
            m_streaming_popup.m_touch_y = m_streaming_popup.m_top;
            m_streaming_popup.m_touch_x = m_streaming_popup.m_left;

            // Set up the streaming cursor
            if (m_streaming_cursor == null)
                m_streaming_cursor = new AnnotateView(m_context, 10, 2);

            // Placed one bar past the last bar, like the playground cursors.
            m_streaming_cursor.m_left_index = m_last_index+1;
            m_streaming_cursor.m_right_index = m_last_index+2;
            m_streaming_cursor.m_cursor_text_width = s_font_width;
            m_streaming_cursor.m_cursor_text_height = s_font_height;

            // update the last intraday bar with the latest price
            if (m_last_bar != null) {
                // Close takes the latest price, and high and low only widen to include it.
                m_last_bar.m_close = latest_price;
                if (latest_price > m_last_bar.m_high)
                    m_last_bar.m_high = latest_price;
                if (latest_price < m_last_bar.m_low)
                    m_last_bar.m_low = latest_price;


                // The index is clamped against the intraday list, not the price list, because the
                // updated bar is written back there.
                m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1);
                QDataContainer.s_intraday_list[m_last_index] = m_last_bar;

                // Held false while init_data rebuilds from the changed bar and set true again
                // after it.
                m_initialized = false;

                init_data();

                m_initialized = true;
            }
            m_streaming_cursor.m_high_price= m_streaming_cursor.m_low_price = (float)latest_price;
        }

        invalidate();
    }

    public void update_stock_info() {
        // The context must be a ChartViewActivity. The null check does not cover a context of
        // another type.
        ChartViewActivity parent_activity = (ChartViewActivity) getContext();
        if (parent_activity != null && m_stock_info != null) {

            Singleton s = Singleton.getInstance();

            // update new %change/last-price, etc.
            set_last_index_and_bar();
            if (m_last_bar != null) {
                // calculate change
                double the_diff = m_last_bar.get_close() - m_stock_info.m_last_trade_price;
                m_stock_info.m_change += the_diff;
                m_stock_info.m_last_trade_price = m_last_bar.get_close();
                // DF2 drops trailing zeros, so 2.5 shows as "2.5%", not "2.50%".
                m_stock_info.m_perc_change = s.DF2.format(m_stock_info.m_change / m_stock_info.m_last_trade_price * 100.0) + "%";
                // update labels
                parent_activity.load_price_values();
            }
        }
    }

    public void init_playground_cursors()
    {
        double last_trading_price = 0;
        // Needs indicator_engine[0] and m_last_bar to be non-null before this is called.
        double last_indicator_val = indicator_engine[0].indicator_future_val(m_last_bar.get_close());
        Singleton s = Singleton.getInstance();

        // Cursors are dropped when indicator_future_val returns -99999, or after 5 uses without
        // activated flag 4. Callers must treat null cursors as "no playground".
        if (last_indicator_val == -99999 || (s.m_playground_usage_count >= 5 && !s.test_activated_flag(4))) {
            // The flag is cleared after the settings button is enabled, so this runs once per time
            // the flag is set.
            if (Singleton.test_flag(536870912)) {
                ChartViewActivity parent_activity = (ChartViewActivity) getContext();
                parent_activity.enable_settings_button();
                Singleton.clear_flag(536870912);
            }
            m_price_cursor = null;
            m_indicator_cursor = null;
            return;
        }

        // Counts a use only when the cursors are being created after a reset, not on every
        // refresh.
        if (m_price_cursor == null)
            s.m_playground_usage_count++;

        m_price_cursor = new AnnotateView(m_context, 10, 2);
        m_indicator_cursor = new AnnotateView(m_context, 11, 2);

        // Both cursors sit one bar to the right of the last bar, in the space for a not-yet-formed
        // bar.
        m_price_cursor.m_left_index = m_last_index+1;
        m_price_cursor.m_right_index = m_last_index+2;
        m_price_cursor.m_cursor_text_width = s_font_width;
        m_price_cursor.m_cursor_text_height = s_font_height;
        last_trading_price = m_last_bar.get_close();
        m_price_cursor.m_high_price= m_price_cursor.m_low_price = (float)last_trading_price;


        m_indicator_cursor.m_left_index = m_last_index+1;
        m_indicator_cursor.m_right_index = m_last_index+2;
        m_indicator_cursor.m_cursor_text_width = s_font_width;
        m_indicator_cursor.m_cursor_text_height = s_font_height;
        last_indicator_val = indicator_engine[0].indicator_future_val(m_last_bar.get_close());
        m_indicator_cursor.m_high_price= m_indicator_cursor.m_low_price = (float)last_indicator_val;
    }

} //class ChartView
