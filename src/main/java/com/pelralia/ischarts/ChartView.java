package com.pelralia.ischarts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.v4.view.GestureDetectorCompat;
import android.view.ScaleGestureDetector;
import android.view.View;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Nearly all layout, scale and paint state below is static, so every ChartView instance shares it.
 * A change made through one view is seen by all others.
 */
public class ChartView extends View
{
    public static final int axis_left_margin = 5;
    public static final int axis_bottom_margin = 35 ;
    public static final int axis_top_margin = 20;
    public static final int indicator_bottom_margin = 15;
    public static final int s_demark_min_bar_height = 12;
    public static final int s_demark_perfection_ball_height = 8;
    public static final int s_demark_separation = 3;
    public static int s_font_width = 110;
    public static int s_font_height = 35;
    /**
     * Static, so each new ChartView overwrites it. It holds the context of the most recently
     * constructed view.
     */
    public static Context m_context = null;
    public static float m_width = 0.0f;
    public static float m_height = 0.0f;
    public static boolean m_initialized = false;
    /**
     * Static, so this single Paint is shared by all instances.
     */
    public static Paint canvasPaint = new Paint();
    public static int axis_right_margin = 50;
    public static int m_screen_extends_width = 1000;
    public static int m_screen_extends_height = -400;
    /**
     * Starts from axis_left_margin, i.e. 5. This is safe because that field is a compile-time
     * constant declared earlier.
     */
    public static int m_screen_origin_x = axis_left_margin;
    public static int m_screen_origin_y = -1;
    public static int m_timelabel_offset_x = 0;
    public static int m_timelabel_offset_y = 0;
    public static int m_chartlabel_offset_x = 0;
    public static int m_chartlabel_offset_y = 0;
    public static int m_fibo_offset_y = 0;
    public static double m_logical_shadow_origin_y = 0.0;
    public static double m_logical_origin_y = 0.0;
    public static double m_logical_vol_origin_y = 0.0;
    public static double m_logical_extends_h = 0.0;
    public static double m_logical_vol_extends_h = 0.0;
    public static double m_logical_log_extends_h = 0.0;
    public static double m_logical_tick_spacing = 0.0;
    public static double m_logical_vol_tick_spacing = 0.0;

    // Indicator screen coordinates
    public static int[] m_indicator_screen_extends_height = {-400, -400};
    public static int[] m_indicator_screen_origin_y = {-1, -1};

    public static int[] m_num_indicator_lines = {1, 1};
    public static double[] m_logical_indicator_origin_y = {0.0, 0.0};
    public static double[] m_logical_indicator_extends_h = {0.0, 0.0};

    // Paints
    public static Paint m_axis_paint = new Paint();
    public static Paint m_up_candle_fill_paint = new Paint();
    public static Paint m_up_candle_hollow_paint = new Paint();
    public static Paint m_oxymoron_up_candle_hollow_paint = new Paint();
    public static Paint m_down_candle_paint = new Paint();
    public static Paint m_oxymoron_down_candle_fill_paint = new Paint();
    public static Paint m_grid_paint = new Paint();
    public static Paint m_grid_paint2 = new Paint();
    public static Paint m_label_paint = new Paint();
    public static Paint m_em_label_paint = new Paint();
    public static Paint m_indicator_warning_paint = new Paint();
    public static Paint m_chart_warning_paint = new Paint();
    public static Paint m_up_volume_paint = new Paint();
    public static Paint m_down_volume_paint = new Paint();
    /**
     * Three paints, one for each entry of indicator_colors.
     */
    public static Paint[] m_indicator_paints = {new Paint(), new Paint(), new Paint()};
    public static Paint m_ruler_paint = new Paint();
    /**
     * Three paints, one for each entry of overlay_colors.
     */
    public static Paint[] m_overlay_paints = {new Paint(), new Paint(), new Paint()};
    /**
     * Five paints, one for each entry of m_overlay_labels.
     */
    public static Paint[] m_overlay_label_paints = {new Paint(), new Paint(), new Paint(), new Paint(), new Paint()};
    public static Paint m_bollinger_paint = new Paint();
    public static Paint m_SenkouA_paint = new Paint();
    public static Paint m_SenkouB_paint = new Paint();
    public static Paint m_green_cloud_paint = new Paint();
    public static Paint m_red_cloud_paint = new Paint();
    public static Paint m_SAR_paint = new Paint();
    public static Paint m_bollinger_text_paint = new Paint();
    public static Paint m_popup_border_paint = new Paint();
    public static Paint m_popup_background_paint = new Paint();
    public static Paint m_highlight_paint = new Paint();
    public static Paint m_selected_highlight_paint = new Paint();
    public static Paint m_popup_text_paint = new Paint();
    public static Paint m_popup_streaming_text_paint = new Paint();
    public static Paint m_text_select_paint = new Paint();
    public static Paint m_fibo_paint = new Paint();
    public static Paint m_fibo_selected_paint = new Paint();
    public static Paint m_tdst_support_paint = new Paint();
    public static Paint m_tdst_resistance_paint = new Paint();
    public static Paint m_tdst_selected_paint = new Paint();
    public static Paint m_line_dark_paint = new Paint();
    public static Paint m_line_light_paint = new Paint();
    public static Paint m_line_purple_paint = new Paint(); // purple
    public static Paint m_line_green_paint = new Paint(); // green
    public static Paint m_line_blue_paint = new Paint(); // blue
    public static Paint m_line_red_paint = new Paint(); // red
    public static Paint m_line_yellow_paint = new Paint(); // yellow
    public static Paint m_line_orange_paint = new Paint();
    public static Paint m_line_pink_paint = new Paint(); // pink
    public static Paint m_line_selected_paint = new Paint();
    public static Paint m_demark_buy_complete_paint = new Paint();
    public static Paint m_demark_sell_complete_paint = new Paint();
    public static Paint m_demark_buy_paint = new Paint();
    public static Paint m_demark_sell_paint = new Paint();
    public static Paint m_cursor_paint = new Paint();
    public static Paint m_cursor_text_paint = new Paint();
    public static Paint m_cursor_text_background_paint = new Paint();
    public static Paint m_breakout_oxymoron_paint = new Paint();
    public static Paint m_annotate_text_paint = new Paint();
    public static Paint m_fibo_text_paint = new Paint();
    public static Paint m_volume_MA_paint = new Paint();
    public static Paint m_line_paint = new Paint();
    public static Paint m_dashed_paint = new Paint();
    public static Paint m_pivot_paint = new Paint();
    public static Paint m_rubberband_paint = new Paint();

    /**
     * Static and shared by all instances. A DecimalFormat is not synchronized, so use it from one
     * thread only. The pattern has no required integer digit and always shows two decimals, e.g.
     * 0.5 gives ".50" and 1234.5 gives "1234.50".
     */
    public static DecimalFormat DF2b = new DecimalFormat("####.00");
    // Drawing of series
    public static int m_min_bar_width = 5;
    public static int m_normal_bar_width = 12;
    public static int m_max_bar_width = 30;
    public static int m_bar_spacing = 1;
    public static int m_max_bar_spacing = 8;
    /**
     * Starts at m_normal_bar_width (12), which lies between the 5 and 30 bounds declared above.
     */
    public static int m_bar_width = m_normal_bar_width;
    public static int m_start_index = -1;
    public static int m_indicator_start_index = -1;
    public static int m_end_index = -1;
    public static int m_compression_ratio = 1;

// Members (non-static)

    // Data
    public Singleton.StockInfo m_stock_info = null;

    // Graphics
    public Bitmap canvasBitmap;
    private Canvas m_dc;

    private AnnotateView m_price_cursor = null;
    private AnnotateView m_streaming_cursor = null;
    private AnnotateView m_indicator_cursor = null;
    private int m_cursor_dragged = 0;
    /**
     * Default bounds of plus and minus one million for the indicator cursor value.
     */
    private double m_indicator_cursor_max = 1000000.0;
    private double m_indicator_cursor_min = -1000000.0;
    private int m_prev_screen_y = 0;
    private boolean m_warning_closed = true;

    /**
     * One engine slot per indicator pane. Both are null until assigned.
     */
    private Indicator_Engine[] indicator_engine = {null, null};

    // Annotation
    protected float m_drawing_start_x = 0;
    protected float m_drawing_start_y = 0;
    protected float m_drawing_curr_x = 0;
    protected float m_drawing_curr_y = 0;
    protected float m_annotate_x = 0;
    protected float m_annotate_y = 0;

    // DeMark
    public boolean m_buy_setup_complete = false;
    public boolean m_sell_setup_complete = false;
    public boolean m_scaling = false;
    private ScaleGestureDetector mScaleDetector = null;
    private GestureDetectorCompat mGestureDetector = null;
    public int m_scale_mid_index = -1;
    /**
     * Two entries each, matching the two-entry per-pane arrays above.
     */
    public float[] m_demark_bar_height = {0, 0};
    public float[] m_demark_setup_top = {0, 0};
    public float[] m_demark_setup_bottom = {0, 0};
    public float[] m_demark_countdown_top = {0, 0};
    public float[] m_demark_countdown_bottom = {0, 0};

    /**
     * One tick array per indicator pane. Both stay null until filled.
     */
    private float[][] m_indicator_logical_ticks = {null, null};
    private int m_max_ticks = 10;
    private int m_num_ticks = 7;
    private int m_num_vol_ticks = 7;
    private double m_logical_indicator_origin_y2 = 0.0;
    private double m_logical_indicator_extends_h2 = 0.0;
    private double[] m_logical_indicator_tick_spacing = {0.0, 0.0};

// Constants
    private final double s_top_vol_ratio = 0.05;
    private double indicator_height_ratio = 0.25;
    final double volume_height_ratio = 0.2;

    /**
     * Instance field initialisers such as this one run after super(context) returns and before the
     * rest of the constructor body. That is why getResources() already has a context here. Any
     * override called from inside the View constructor would still see these colours as 0.
     */
    public int background_color = getResources().getColor(R.color.dark_scientific_background_color);
    public int axis_color = getResources().getColor(R.color.dark_scientific_axis_color);
    public int up_candle_color = getResources().getColor(R.color.dark_scientific_up_candle_color);
    public int green_up_candle_color = getResources().getColor(R.color.green_up_candle_color);
    public int down_candle_color = getResources().getColor(R.color.dark_scientific_down_candle_color);
    public int up_volume_color = getResources().getColor(R.color.dark_scientific_up_volume_color);
    public int down_volume_color = getResources().getColor(R.color.dark_scientific_down_volume_color);
    public int text_label_color = getResources().getColor(R.color.dark_scientific_text_label_color);
    public int faint_text_label_color = getResources().getColor(R.color.dark_scientific_faint_text_label_color);
    public int dark_text_label_color = getResources().getColor(R.color.dark_scientific_dark_text_label_color);
    public int warning_text_label_color = getResources().getColor(R.color.warning_text_label_color);
    public int grid_color = getResources().getColor(R.color.dark_scientific_grid_color);
    public int grid_color2 = getResources().getColor(R.color.grid_color2);
    public int cursor_color = getResources().getColor(R.color.cursor_color);
    public int cursor_text_color = getResources().getColor(R.color.dark_scientific_cursor_text_color);
    public int cursor_text_background_color = getResources().getColor(R.color.paper_white_cursor_text_background_color);
    public int[] indicator_colors = {getResources().getColor(R.color.dark_scientific_indicator_color1),
                                     getResources().getColor(R.color.dark_scientific_indicator_color2),
                                     getResources().getColor(R.color.dark_scientific_indicator_color3)};
    public int[] overlay_colors = {getResources().getColor(R.color.dark_scientific_overlay1_color),
                                   getResources().getColor(R.color.dark_scientific_overlay2_color),
                                   getResources().getColor(R.color.dark_scientific_overlay3_color)};
    public int vertical_ruler_color = getResources().getColor(R.color.dark_scientific_vertical_ruler_color);
    public int popup_border_color = getResources().getColor(R.color.popup_border_color);
    public int popup_background_color = getResources().getColor(R.color.popup_background_color);
    public int popup_text_color = getResources().getColor(R.color.popup_text_color);
    public int highlight_color = getResources().getColor(R.color.highlight_color);
    public int selected_highlight_color = getResources().getColor(R.color.selected_highlight_color);
    public int Tenkan_color = getResources().getColor(R.color.paper_white_Tenkan_color);
    public int Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
    public int Chikou_color = getResources().getColor(R.color.paper_white_Chikou_color);
    public int SenkouA_color = getResources().getColor(R.color.paper_white_SenkouA_color);
    public int SenkouB_color = getResources().getColor(R.color.paper_white_SenkouB_color);
    public int ichimoku_green_cloud_color = getResources().getColor(R.color.paper_white_green_cloud_color);
    public int ichimoku_red_cloud_color = getResources().getColor(R.color.paper_white_red_cloud_color);
    public int text_select_color = getResources().getColor(R.color.text_select_color);
    public int breakout_oxymoron_color = getResources().getColor(R.color.breakout_oxymoron_color);
    public int fibo_color = getResources().getColor(R.color.fibo_color);
    public int tdst_support_color = getResources().getColor(R.color.demark_buy_complete_color);
    public int tdst_resistance_color = getResources().getColor(R.color.demark_sell_complete_color);
    public int line_dark_color = getResources().getColor(R.color.dark_scientific_line_dark_color);
    public int line_light_color = getResources().getColor(R.color.dark_scientific_line_gray_color);
    public int line_purple_color = getResources().getColor(R.color.line_purple); // purple
    public int line_blue_color = getResources().getColor(R.color.line_blue); // blue
    public int line_orange_color = getResources().getColor(R.color.line_orange);
    public int line_yellow_color = getResources().getColor(R.color.paper_white_line_yellow_color); // yellow
    public int line_red_color = getResources().getColor(R.color.line_red); // red
    public int line_green_color = getResources().getColor(R.color.line_green); // green
    public int line_pink_color = getResources().getColor(R.color.line_pink); // pink
	public int line_selected_color = getResources().getColor(R.color.line_selected);
    public int bollinger_color = getResources().getColor(R.color.bollinger_color);
    public int demark_buy_complete_color = getResources().getColor(R.color.demark_buy_complete_color);
    public int demark_sell_complete_color = getResources().getColor(R.color.demark_sell_complete_color);
    public int rubberband_color = getResources().getColor(R.color.dark_scientific_line_dark_color);

    // Labels
    public final DecimalFormat DF0 = new DecimalFormat("#");
    public final DecimalFormat DF1 = new DecimalFormat("#.#");
    /**
     * Trailing zeros are dropped, e.g. 12.3456 gives "12.35" and 12.5 gives "12.5".
     */
    public final DecimalFormat DF2 = new DecimalFormat("#.##");
    public final DecimalFormat DF3 = new DecimalFormat("#.###");
    public final DecimalFormat DF4 = new DecimalFormat("#.####");
    /**
     * Five overlay label slots, matching m_overlay_label_paints.
     */
    public String[] m_overlay_labels = {"", "", "", "", ""};
    public String[] m_indicator_label = {"", ""};
    public String[] m_indicator_warning_label = {"", ""};
    public String m_chart_warning_label = "";
    public String m_chart_label = "";
    public String m_debug_label = "";
    public String m_overlay1_label = "";
    public String m_overlay2_label = "";
    public String m_overlay3_label = "";
    public BubbleView m_popup = null;
    public BubbleView m_streaming_popup = null;
    public int m_current_index = -1;
    public float m_current_y = 0;
    public int m_last_index = 0;
    public QBarData m_last_bar = null;
    public ArrayList<CandleView> m_candles = new ArrayList<CandleView>();
    public ArrayList<TimeLabel> m_time_labels = new ArrayList<TimeLabel>();
    public ArrayList<PointF> m_temp_points = new ArrayList<>();
    public ArrayList<Path> green_cloud_list = new ArrayList<>();
    public ArrayList<Path> red_cloud_list = new ArrayList<>();
    public ArrayList<Path> rsi_red_cloud_list = new ArrayList<>();
    public ArrayList<Path> rsi_green_cloud_list = new ArrayList<>();
    public ArrayList<QLineData> m_trendlines = new ArrayList<QLineData>();
    public double m_max_price = 0.0;
    /**
     * Starts far above any ordinary price, so the first smaller value compared against it replaces
     * it. m_max_price starts at 0.0 for the same reason in the other direction.
     */
    public double m_min_price = 100000000.0;
    public double m_max_volume = 0.0;
    /**
     * Same scheme as m_min_price, applied to volume.
     */
    public double m_min_volume = 100000000.0;
    public int m_logical_begin_index = -1;
    public int m_logical_end_index = -1;

    /**
     * RSI oversold level per indicator pane, 30 for both.
     */
    public int[] m_rsi_oversold_line = {30, 30};
    /**
     * RSI overbought level per indicator pane, 70 for both.
     */
    public int[] m_rsi_overbought_line = {70, 70};

    /**
     * Screen y positions for the levels above, one per pane. They start at 0.
     */
    public int[] m_rsi_oversold_y = {0, 0};
    public int[] m_rsi_overbought_y = {0, 0};

    //-------------------------------------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------------------------------------
    public ChartView(Context context)
    {
        // Java requires super(context) first. The field initialisers run right after it, so the
        // resource colours exist before m_context is set.
        super(context);

        m_context = context;
        // Called last, after all field initialisers and m_context are in place, so it may rely on
        // any of them.
        setup_gestures();
    }
}
