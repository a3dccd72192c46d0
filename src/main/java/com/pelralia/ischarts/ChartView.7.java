package com.pelralia.ischarts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.util.Arrays;

public class ChartView extends View {
    public Bitmap canvasBitmap;
    private Canvas m_dc;

    /**
     * These statics are shared by every ChartView, so the static coordinate helpers work without
     * an instance, and each new view overwrites them.
     */
    public static int axis_right_margin = 50;

    public static float m_width = 0;

    public static boolean m_initialized = false;

    /**
     * Screen extents are negative, so larger logical values map upward on a y-down canvas.
     */
    public static int m_screen_extends_height = -400;
    public static int m_screen_origin_y = -1;
    public static double m_logical_origin_y = 0;
    public static double m_logical_vol_origin_y = 0;
    public static double m_logical_extends_h = 0;
    public static double m_logical_vol_extends_h = 0;
    public static double m_logical_log_extends_h = 0;
    public static double m_logical_vol_tick_spacing = 0;

    /**
     * Per-panel arrays have two slots, so an indicator id must be 0 or 1.
     */
    public static int[] m_indicator_screen_extends_height = {-400, -400};
    public static int[] m_indicator_screen_origin_y = {-1, -1};
    public static double[] m_logical_indicator_origin_y = {0, 0};
    public static double[] m_logical_indicator_extends_h = {0, 0};

    private float[][] m_indicator_logical_ticks = {null, null};
    private int m_num_vol_ticks = 7;


    public static int m_bar_spacing = 1;
    public static int m_bar_width = m_normal_bar_width;

    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1;
    public static int m_end_index = -1;

    public static int m_compression_ratio = 1;


    private double m_logical_indicator_origin_y2 = 0;
    private double m_logical_indicator_extends_h2 = 0;

    public int m_last_index;
    public double m_max_price;
    public double m_min_price;
    public double m_max_volume;
    public double m_min_volume;
    public int m_logical_begin_index;
    public int m_logical_end_index;
    public int[] m_rsi_oversold_line;
    public int[] m_rsi_overbought_line;

    public void init_indicator_ticks(int id, double min_indicator_val, double max_indicator_val) {
        Singleton s = Singleton.getInstance();
        m_logical_indicator_origin_y[id] = 0;

        if (s.is_RSI_indicator_x(id)) {
            m_indicator_logical_ticks[id] = new float[5];
            m_indicator_logical_ticks[id][0] = 0;
            // Relies on m_rsi_oversold_line and m_rsi_overbought_line being set for this id first.
            m_indicator_logical_ticks[id][1] = (float) m_rsi_oversold_line[id];
            m_indicator_logical_ticks[id][2] = 50;
            m_indicator_logical_ticks[id][3] = (float) m_rsi_overbought_line[id];
            m_indicator_logical_ticks[id][4] = 100;
            m_logical_indicator_extends_h[id] = 100;
        } else if (s.is_full_stochastic_indicator_x(id) || s.is_slow_stochastic_indicator_x(id) || s.is_fast_stochastic_indicator_x(id) || s.is_MFI_indicator_x(id)) {
            m_indicator_logical_ticks[id] = new float[5];
            m_indicator_logical_ticks[id][0] = 0;
            m_indicator_logical_ticks[id][1] = 20;
            m_indicator_logical_ticks[id][2] = 50;
            m_indicator_logical_ticks[id][3] = 80;
            m_indicator_logical_ticks[id][4] = 100;
            m_logical_indicator_extends_h[id] = 100;
        } else if (s.is_WilliamR_indicator_x(id)) {
            m_indicator_logical_ticks[id] = new float[5];
            m_indicator_logical_ticks[id][4] = 0;
            m_indicator_logical_ticks[id][3] = -20;
            m_indicator_logical_ticks[id][2] = -50;
            m_indicator_logical_ticks[id][1] = -80;
            m_indicator_logical_ticks[id][0] = -100;
            // Williams %R spans -100..0, so the origin moves to -100 and the ticks run from -100
            // up to 0.
            m_logical_indicator_origin_y[id] = -100;
            m_logical_indicator_extends_h[id] = 100;
        } else if (s.is_Aroon_indicator_x(id) || s.is_Ultimate_indicator_x(id)) {
            m_indicator_logical_ticks[id] = new float[7];
            m_indicator_logical_ticks[id][0] = 0;
            m_indicator_logical_ticks[id][1] = 10;
            m_indicator_logical_ticks[id][2] = 30;
            m_indicator_logical_ticks[id][3] = 50;
            m_indicator_logical_ticks[id][4] = 70;
            m_indicator_logical_ticks[id][5] = 90;
            m_indicator_logical_ticks[id][6] = 100;
            m_logical_indicator_extends_h[id] = 100;
        } else if (s.is_Chaikin_indicator_x(id) || s.is_CCI_indicator_x(id) || s.is_ADL_indicator_x(id) || s.is_Bollinger_Bandwidth_indicator_x(id) || s.is_OBV_indicator_x(id) || s.is_ATR_indicator_x(id) || s.is_ADX_indicator_x(id) || s.is_MACD_Histogram_indicator_x(id) || s.is_PPO_indicator_x(id) || s.is_MACD_indicator_x(id) || s.is_ROC_indicator_x(id) || s.is_sentiment_indicator_x(id) || s.is_macro_sentiment_indicator_x(id) || s.is_breakout_indicator_x(id) || s.is_Price_Relative_indicator_x(id)) {
            m_logical_indicator_origin_y[id] = min_indicator_val;
            m_logical_indicator_extends_h[id] = max_indicator_val - min_indicator_val;
            NiceScale scaleCalculator = new NiceScale(min_indicator_val, max_indicator_val, 5);
            m_logical_indicator_origin_y[id] = scaleCalculator.niceMin;
            m_logical_indicator_extends_h[id] = scaleCalculator.niceMax - scaleCalculator.niceMin;
            double indicator_tick_spacing = scaleCalculator.tickSpacing;
            int num_indicator_ticks = (int) (m_logical_indicator_extends_h[id] / indicator_tick_spacing);
            m_indicator_logical_ticks[id] = new float[num_indicator_ticks + 1];
            m_indicator_logical_ticks[id][0] = 0;


            for (int i = 0; i < num_indicator_ticks; ++i)
                m_indicator_logical_ticks[id][i + 1] = (float) (m_logical_indicator_origin_y[id] + i * indicator_tick_spacing);


        } else if (s.is_demark_indicator_x(id)) {
            // Demark leaves no ticks, so callers must handle a null array. Types matching no
            // branch keep their previous ticks.
            m_indicator_logical_ticks[id] = null;
        }
    }

    public void initialize_vertical_ranges() {
        Singleton s = Singleton.getInstance();

        // With this flag set the price range is not reset here, so new highs and lows widen the
        // range already held.
        if (!Singleton.test_flag(262144)) {
            m_max_price = 0;
            // 1e8 is a sentinel, so any low under it replaces it.
            m_min_price = 1e8;
        }
        m_max_volume = 0;
        m_min_volume = 1e8;

        double[] vol_array = null;
        set_last_index_and_bar();
        // One slot per compressed bar, rounded up. Indices 0..99 at ratio 3 need ceil(100/3) = 34.
        int vol_duration = (int) Math.ceil((m_last_index - m_start_index + 1) / (double) m_compression_ratio);

        if (vol_duration > 0) vol_array = new double[vol_duration];
        int index = 0;

        int indicator_duration = (int) Math.ceil((m_last_index - m_indicator_start_index + 1) / ((double) m_compression_ratio));
        if (indicator_duration > 0 && (s.is_intraday_chart() || s.is_weekly_chart()))
            QDataContainer.s_compressed_list = new QBarData[indicator_duration];
        // The loop starts at the newest full group and steps back by the ratio; min_index lets one
        // last, shorter group reach the bars just after the indicator start. With indicator start
        // 10, last index 20 and ratio 4, i runs 17, 13, 9, and 9 is clamped to 10 with a count of
        // 3.
        int min_index = m_indicator_start_index - m_compression_ratio + 1;

        for (int i = m_last_index - m_compression_ratio + 1; i >= min_index; i -= m_compression_ratio) {
            QBarData bar = null;
            int index_offset = 0;
            if (i < m_indicator_start_index) {
                index_offset = m_indicator_start_index - i;
                i = m_indicator_start_index;
            }

            if (s.is_intraday_chart() && QDataContainer.s_compressed_list != null)
                bar = QDataContainer.get_compressed_bar_intraday(0, i, m_compression_ratio - index_offset, m_last_index);
            else if (QDataContainer.s_price_list != null)
                bar = QDataContainer.get_compressed_bar(0, i, m_compression_ratio - index_offset, m_last_index);
            // Only bars from m_start_index on set the price and volume ranges; older bars are
            // indicator warm-up. Because the loop runs newest-first, index stays below
            // vol_duration whenever this holds.
            if (i >= m_start_index) {
                if (m_min_price > bar.get_low()) m_min_price = bar.get_low();
                if (m_max_price < bar.get_high()) m_max_price = bar.get_high();
                vol_array[index] = bar.get_volume();
            }
            if (s.is_intraday_chart() || s.is_weekly_chart())
                QDataContainer.s_compressed_list[indicator_duration - index - 1] = bar;
            ++index;
        }

        // Heikin-Ashi candles
        if ((s.is_intraday_chart() || s.is_weekly_chart()) && Singleton.test_flag(4194304))
            QDataContainer.s_compressed_list = QDataContainer.heikin_ashi_transform(QDataContainer.s_compressed_list);

        if (vol_array != null) Arrays.sort(vol_array);
        int vol_count = vol_array != null ? vol_array.length : 0;
        // The top 5% of volumes, capped at 5 bars, are skipped as spikes. 60 bars drop 3, so the
        // max is the fourth highest; under 20 bars nothing is dropped.
        int cutoff_count = Math.min(5, (int) (vol_count * 0.05));
        int last_vol_index = Math.max(0, vol_count - cutoff_count - 1);
        // With no bars the volume range keeps its 0 and 1e8 sentinels.
        if (vol_count > 0) {
            m_max_volume = vol_array[last_vol_index];
            m_min_volume = vol_array[0];
        }
        NiceScale scaleCalculator = new NiceScale(m_min_volume, m_max_volume, 4);
        m_logical_vol_origin_y = scaleCalculator.niceMin;
        m_logical_vol_extends_h = scaleCalculator.niceMax - scaleCalculator.niceMin;
        m_logical_vol_tick_spacing = scaleCalculator.tickSpacing;
        // Always at least 2 volume ticks.
        m_num_vol_ticks = Math.max(2, (int) (m_logical_vol_extends_h / m_logical_vol_tick_spacing));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A bitmap cannot be created with a zero or negative size, so each side is at least 10
        // pixels.
        if (w <= 0)
            w = 10;
        if (h <= 0)
            h = 10;
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m_dc = new Canvas(canvasBitmap);

        // Layout must be redone for the new size, and only once data is loaded.
        m_initialized = false;
        if (QDataContainer.s_eod_initialized || QDataContainer.s_intraday_initialized)
            init(w, h);
    }

    private int compressed_index_to_begin_logical_index(int compressed_index) {
        return m_compression_ratio * compressed_index + m_indicator_start_index;
    }

    private void screen_index_to_logical_range(int index) {
        // The group's first bar is clamped to m_start_index. At ratio 5 and end 99, index 0 covers
        // 95..99.
        m_logical_begin_index = m_end_index - (m_compression_ratio * (index + 1)) + 1;
        m_logical_begin_index = Math.max(m_start_index, m_logical_begin_index);
        m_logical_end_index = m_end_index - (m_compression_ratio * index);
    }

    public static float screen_index_to_x_right(int index) {
        // Screen index 0 is the newest bar at the right edge, and each further index moves one bar
        // width plus spacing to the left.
        return m_width - axis_right_margin - 2.0F - (m_bar_width + m_bar_spacing) * index;
    }

    public static int logical_to_screen_index(int i) {
        // Integer division groups m_compression_ratio logical bars into one screen bar.
        return (m_end_index - i) / m_compression_ratio;
    }

    public static float logical_index_to_x_right(int index) {
        return screen_index_to_x_right(logical_to_screen_index(index));
    }

    public static int screen_x_to_screen_index(float x) {
        return (int) ((m_width - axis_right_margin - 2.0F - x) / (m_bar_width + m_bar_spacing));
    }

    public static int screen_index_to_logical_end_index(int screen_index) {
        return m_end_index - m_compression_ratio * (screen_index);
    }

    public static int screen_x_to_logical_end_index(float x) {
        int screen_index = screen_x_to_screen_index(x);
        return screen_index_to_logical_end_index(screen_index);
    }

    public static float logical_to_screen_y(float y) {
        float ret_val;
        // logarithmic price scale
        if (Singleton.test_flag(33554432)) {
            // The log scale needs y and m_logical_origin_y above zero, and m_logical_log_extends_h
            // is measured in log units.
            ret_val = (float) (m_screen_origin_y + ((m_screen_extends_height / (m_logical_log_extends_h)) * (Math.log(y) - Math.log(m_logical_origin_y))));
        } else {
            ret_val = (float) (m_screen_origin_y + ((m_screen_extends_height / m_logical_extends_h) * (y - m_logical_origin_y)));
        }
        return ret_val;
    }

    public static float screen_to_logical_y(float y) {
        float ret_val;
        // logarithmic price scale
        if (Singleton.test_flag(33554432)) {
            // Inverse of logical_to_screen_y.
            ret_val = (float) (Math.exp(Math.log(m_logical_origin_y) + (m_logical_log_extends_h / (double) m_screen_extends_height) * (y - m_screen_origin_y)));

        } else {
            ret_val = (float) (m_logical_origin_y + (m_logical_extends_h / (double) m_screen_extends_height) * (y - m_screen_origin_y));
        }
        return ret_val;
    }


    public float screen_to_logical_indicator(int id, int y) {// inverse of logical_indicator_to_screen
        return (float) (m_logical_indicator_origin_y[id] + (m_logical_indicator_extends_h[id] / (double) m_indicator_screen_extends_height[id]) * (y - m_indicator_screen_origin_y[id]));
    }

    private float logical_vol_to_screen(double y) {
        // Volume bars use 20% of the price panel height, measured from the same origin.
        int volume_height = (int) (0.2 * m_screen_extends_height);
        float ret_val = m_screen_origin_y;
        // Ranges of 1 or less leave every volume at the origin.
        if (m_logical_vol_extends_h > 1)
            ret_val = (int) (m_screen_origin_y + ((double) volume_height / m_logical_vol_extends_h) * (y - m_logical_vol_origin_y));
        return ret_val;
    }

    public static float logical_indicator_to_screen(int id, double y) {
        // The result is cut to whole pixels.
        float ret_val = (int) (m_indicator_screen_origin_y[id] + ((double) m_indicator_screen_extends_height[id] / m_logical_indicator_extends_h[id]) * (y - m_logical_indicator_origin_y[id]));
        return ret_val;
    }

    private float logical_indicator_to_screen2(int id, double y) {
        // Uses the secondary logical range but the same screen panel as id.
        float ret_val = (int) (m_indicator_screen_origin_y[id] + (m_indicator_screen_extends_height[id] / m_logical_indicator_extends_h2) * (y - m_logical_indicator_origin_y2));
        return ret_val;
    }
}
