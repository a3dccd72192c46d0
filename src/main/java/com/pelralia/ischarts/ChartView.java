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
import android.util.AttributeSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.Toast;
import java.util.Iterator;
import java.util.Arrays;
import android.graphics.Color;
import java.nio.ByteBuffer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.view.GestureDetector;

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
        // and it becomes the last bar here. On an empty list, min with -1 sets both back to -1.
        m_start_index = Math.max(0, m_start_index);
        m_end_index = (m_end_index < 0) ? QDataContainer.s_price_list.length-1 : m_end_index;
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
            if (begin_index >= 0)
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
                m_streaming_cursor = new AnnotateView(m_context, AnnotateView.STYLE_CURSOR, AnnotateView.SELECTABLE);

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

        m_price_cursor = new AnnotateView(m_context, AnnotateView.STYLE_CURSOR, AnnotateView.SELECTABLE);
        m_indicator_cursor = new AnnotateView(m_context, AnnotateView.STYLE_INDICATOR_CURSOR, AnnotateView.SELECTABLE);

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

    // Picks the colour set for the current theme, then configures the shared paints.
    public void init_colors() {
        Singleton singleton = Singleton.getInstance();
        // Only themes 0, 1 and 2 are handled. Any other value skips every branch, so the colour
        // fields keep what they held before: the prior theme's values, or 0 (fully transparent) on
        // a first call.
        if( singleton.m_color_theme == 0) {
            background_color = getResources().getColor(R.color.dark_scientific_background_color);
            axis_color = getResources().getColor(R.color.dark_scientific_axis_color);
            up_candle_color = getResources().getColor(R.color.dark_scientific_up_candle_color);
            down_candle_color = getResources().getColor(R.color.dark_scientific_down_candle_color);
            up_volume_color = getResources().getColor(R.color.dark_scientific_up_volume_color);
            down_volume_color = getResources().getColor(R.color.dark_scientific_down_volume_color);
            text_label_color = getResources().getColor(R.color.dark_scientific_text_label_color);
            faint_text_label_color = getResources().getColor(R.color.dark_scientific_faint_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.dark_scientific_dark_text_label_color);

            grid_color = getResources().getColor(R.color.dark_scientific_grid_color);

            // The arrays are rebuilt on each call with three entries. The overlay loop further
            // down indexes overlay_colors by overlay slot, so this count must cover every slot
            // used there.
            indicator_colors = new int[]{
                    getResources().getColor(R.color.dark_scientific_indicator_color1),
                    getResources().getColor(R.color.dark_scientific_indicator_color2),
                    getResources().getColor(R.color.dark_scientific_indicator_color3)
                };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.dark_scientific_overlay1_color),
                    getResources().getColor(R.color.dark_scientific_overlay2_color),
                    getResources().getColor(R.color.dark_scientific_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.dark_scientific_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.dark_scientific_line_dark_color);
            line_light_color =  getResources().getColor(R.color.dark_scientific_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.dark_scientific_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.dark_scientific_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.popup_border_color);
            popup_background_color =  getResources().getColor(R.color.popup_background_color);
            popup_text_color =  getResources().getColor(R.color.popup_text_color);
            Tenkan_color =  getResources().getColor(R.color.dark_scientific_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.dark_scientific_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.dark_scientific_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.dark_scientific_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.dark_scientific_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.dark_scientific_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.dark_scientific_red_cloud_color);

            cursor_text_color =  getResources().getColor(R.color.dark_scientific_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.dark_scientific_cursor_text_background_color);
            bollinger_color =  getResources().getColor(R.color.bollinger_color);

         }
         else if( singleton.m_color_theme == 1) {
            background_color = getResources().getColor(R.color.paper_white_background_color);
            axis_color = getResources().getColor(R.color.paper_white_axis_color);
            up_candle_color = getResources().getColor(R.color.paper_white_up_candle_color);
            down_candle_color = getResources().getColor(R.color.paper_white_down_candle_color);
            up_volume_color = getResources().getColor(R.color.paper_white_up_volume_color);
            down_volume_color = getResources().getColor(R.color.paper_white_down_volume_color);
            text_label_color = getResources().getColor(R.color.paper_white_text_label_color);
            faint_text_label_color = getResources().getColor(R.color.paper_white_faint_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.paper_white_dark_text_label_color);
            grid_color = getResources().getColor(R.color.paper_white_grid_color);

            indicator_colors = new int[]{
                    getResources().getColor(R.color.paper_white_indicator_color1),
                    getResources().getColor(R.color.paper_white_indicator_color2),
                    getResources().getColor(R.color.paper_white_indicator_color3)
             };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.paper_white_overlay1_color),
                    getResources().getColor(R.color.paper_white_overlay2_color),
                    getResources().getColor(R.color.paper_white_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.paper_white_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            line_light_color =  getResources().getColor(R.color.paper_white_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.paper_white_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.paper_white_popup_border_color);
            popup_background_color =  getResources().getColor(R.color.paper_white_popup_background_color);
            popup_text_color =  getResources().getColor(R.color.paper_white_popup_text_color);
            Tenkan_color =  getResources().getColor(R.color.paper_white_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.paper_white_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.paper_white_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.paper_white_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.paper_white_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.paper_white_red_cloud_color);
            bollinger_color =  getResources().getColor(R.color.light_bollinger_color);


            cursor_text_color =  getResources().getColor(R.color.paper_white_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.paper_white_cursor_text_background_color);
         }
        else if( singleton.m_color_theme == 2) {
            background_color = getResources().getColor(R.color.old_book_background_color);
            axis_color = getResources().getColor(R.color.old_book_axis_color);
            up_candle_color = getResources().getColor(R.color.old_book_up_candle_color);
            down_candle_color = getResources().getColor(R.color.old_book_down_candle_color);
            up_volume_color = getResources().getColor(R.color.old_book_up_volume_color);
            down_volume_color = getResources().getColor(R.color.old_book_down_volume_color);
            text_label_color = getResources().getColor(R.color.old_book_text_label_color);
            dark_text_label_color = getResources().getColor(R.color.old_book_dark_text_label_color);
            grid_color = getResources().getColor(R.color.old_book_grid_color);

            // The old-book theme takes its indicator colours, and several line, popup and Ichimoku
            // colours below, from the paper-white resources rather than from old_book ones.
            indicator_colors = new int[]{
                    getResources().getColor(R.color.paper_white_indicator_color1),
                    getResources().getColor(R.color.paper_white_indicator_color2),
                    getResources().getColor(R.color.paper_white_indicator_color3)
                };

            overlay_colors = new int[]{
                    getResources().getColor(R.color.old_book_overlay1_color),
                    getResources().getColor(R.color.old_book_overlay2_color),
                    getResources().getColor(R.color.old_book_overlay3_color)
            };

            vertical_ruler_color = getResources().getColor(R.color.old_book_vertical_ruler_color);

            line_dark_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            line_light_color =  getResources().getColor(R.color.paper_white_line_gray_color);

            line_yellow_color =  getResources().getColor(R.color.paper_white_line_yellow_color);
            rubberband_color =  getResources().getColor(R.color.paper_white_line_dark_color);
            popup_border_color =  getResources().getColor(R.color.paper_white_popup_border_color);
            popup_background_color =  getResources().getColor(R.color.paper_white_popup_background_color);
            popup_text_color =  getResources().getColor(R.color.paper_white_popup_text_color);

            Tenkan_color =  getResources().getColor(R.color.paper_white_Tenkan_color);
            Kijun_color = getResources().getColor(R.color.paper_white_Kijun_color);
            Chikou_color =  getResources().getColor(R.color.paper_white_Chikou_color);
            SenkouA_color =  getResources().getColor(R.color.paper_white_SenkouA_color);
            SenkouB_color =  getResources().getColor(R.color.paper_white_SenkouB_color);
            ichimoku_green_cloud_color =   getResources().getColor(R.color.paper_white_green_cloud_color);
            ichimoku_red_cloud_color =   getResources().getColor(R.color.paper_white_red_cloud_color);
            bollinger_color =  getResources().getColor(R.color.light_bollinger_color);


            cursor_text_color =  getResources().getColor(R.color.paper_white_cursor_text_color);
            cursor_text_background_color =  getResources().getColor(R.color.paper_white_cursor_text_background_color);
        }

        Rect bounds = new Rect();
        // Only the first four characters, "190.", are measured. This runs before the cursor text
        // size is set further down, so the bounds reflect whatever size the paint already had: the
        // Paint default on the first call, or the previous call's size afterwards.
        m_cursor_text_paint.getTextBounds("190.204", 0, 4, bounds);
        // This overwrites the shared static width and height for every view.
        s_font_width = bounds.width();
        s_font_height = bounds.height();

        m_cursor_text_background_paint.setColor(cursor_text_background_color);
        m_cursor_text_background_paint.setStyle(Paint.Style.FILL);

        m_cursor_paint.setColor(cursor_color);
        m_cursor_paint.setStyle(Paint.Style.FILL);


        m_dashed_paint.setStyle(Paint.Style.STROKE);
        // Draws 5 pixels on, then 5 pixels off, starting at phase 0.
        m_dashed_paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        m_dashed_paint.setStrokeWidth(2);


        m_line_paint.setStyle(Paint.Style.STROKE);
        m_line_paint.setColor(text_label_color);
        m_line_paint.setStrokeWidth(3);

        m_axis_paint.setColor(axis_color);

        // Filled up candles use green_up_candle_color, a different field from the up_candle_color
        // used for hollow up candles.
        m_up_candle_fill_paint.setColor(green_up_candle_color);
        m_up_candle_fill_paint.setStyle(Paint.Style.FILL);

        m_up_candle_hollow_paint.setColor(up_candle_color);
        m_up_candle_hollow_paint.setStyle(Paint.Style.STROKE);
        m_up_candle_hollow_paint.setStrokeWidth(1);

        // The oxymoron variants swap colours. Hollow up candles are outlined in the down colour,
        // and filled down candles use the up colour.
        m_oxymoron_up_candle_hollow_paint.setColor(down_candle_color);
        m_oxymoron_up_candle_hollow_paint.setStyle( Paint.Style.STROKE );
        m_oxymoron_up_candle_hollow_paint.setStrokeWidth(1);

        m_oxymoron_down_candle_fill_paint.setStyle(Paint.Style.FILL);
        m_oxymoron_down_candle_fill_paint.setColor( up_candle_color );

        m_down_candle_paint.setColor(down_candle_color);
        m_down_candle_paint.setStyle( Paint.Style.FILL );

        m_up_volume_paint.setColor( up_volume_color );
        m_up_volume_paint.setStyle( Paint.Style .FILL );

        m_down_volume_paint.setColor( down_volume_color  );
        m_down_volume_paint.setStyle(Paint.Style.FILL  );

        m_grid_paint2.setColor( grid_color2 );

        m_grid_paint.setColor( grid_color );

        m_label_paint.setColor(text_label_color );
        int defaultsize = getResources().getDimensionPixelSize(R.dimen.price_label_size);
        // The multiply happens in float before the divide, and the cast truncates. For example, a
        // 30 px default with a font size of 9 against a default of 12 gives 22.5, which becomes
        // 22. Both the ratio and the result come from singleton settings read on this call.
        int price_label_size = (int)((float)defaultsize * singleton.m_price_label_font_size / singleton.m_default_price_label_font_size);
        m_label_paint.setTextSize(price_label_size);

        m_fibo_text_paint.setColor( faint_text_label_color );
        // The Fibonacci and warning text sizes come straight from their dimensions, with no user
        // scaling.
        defaultsize = getResources().getDimensionPixelSize(R.dimen.fibo_size);
        m_fibo_text_paint.setTextSize(defaultsize);

        m_cursor_text_paint.setColor(cursor_text_color);
        // Cursor text is always two pixels larger than the scaled price labels. For example, a 22
        // px label gives 24 px cursor text.
        m_cursor_text_paint.setTextSize(price_label_size + 2);

        m_volume_MA_paint.setColor(getResources().getColor(R.color.volume_MA_line_color));
        m_volume_MA_paint.setStyle(Paint.Style.STROKE);

        m_annotate_text_paint.setColor(dark_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.annotate_font_size);
        // This uses the same float-then-truncate scaling as the price labels, driven by the
        // annotate font settings.
        int newsize = (int)((float)defaultsize * singleton.m_annotate_font_size / singleton.m_default_annotate_font_size);
        m_annotate_text_paint.setTextSize( newsize );

        m_em_label_paint.setColor( dark_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.indicator_label_size);
        newsize = (int)((float)defaultsize * singleton.m_indicator_label_font_size / singleton.m_default_indicator_label_font_size);
        m_em_label_paint.setTextSize( newsize );

        m_indicator_warning_paint.setColor( warning_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.indicator_warning_size);
        m_indicator_warning_paint.setTextSize( defaultsize );

        m_chart_warning_paint.setColor( warning_text_label_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.chart_warning_size);
        m_chart_warning_paint.setTextSize( defaultsize );

        m_popup_border_paint.setColor(popup_border_color );
        m_popup_border_paint.setStyle( Paint.Style.STROKE );
        m_popup_border_paint.setStrokeWidth(2);
        m_popup_border_paint.setDither(true);
        m_popup_border_paint.setStrokeJoin( Paint.Join.ROUND);    // round joins
        m_popup_border_paint.setStrokeCap( Paint.Cap.ROUND);      // round caps too
        m_popup_border_paint.setPathEffect( new CornerPathEffect( 10 ) );   // rounded corners where segments join
        m_popup_border_paint.setAntiAlias(true);

        m_highlight_paint.setColor( highlight_color );
        m_highlight_paint.setStyle( Paint.Style.FILL );

        m_selected_highlight_paint.setColor( selected_highlight_color );
        m_selected_highlight_paint.setStyle( Paint.Style.FILL );

        m_popup_background_paint.setColor(popup_background_color);
        m_popup_text_paint.setColor(popup_text_color );
        defaultsize = getResources().getDimensionPixelSize(R.dimen.popup_text_size);
        // The scaled popup size is computed once and reused. The streaming popup text gets it plus
        // two pixels.
        newsize = (int)((float)defaultsize * singleton.m_popup_font_size / singleton.m_default_popup_font_size);

        m_popup_text_paint.setTextSize(newsize);

        m_popup_streaming_text_paint.setColor(popup_text_color );
        m_popup_streaming_text_paint.setTextSize(newsize + 2);
        m_line_dark_paint.setColor( line_dark_color );
        m_line_light_paint.setColor( line_light_color );
        m_line_purple_paint.setColor( line_purple_color );
        m_line_green_paint.setColor( line_green_color );
        m_line_blue_paint.setColor( line_blue_color );
        m_line_red_paint.setColor( line_red_color );
        m_line_yellow_paint.setColor( line_yellow_color );
        m_line_orange_paint.setColor( line_orange_color);
        m_line_pink_paint.setColor( line_pink_color);

        // A thickness above 1 is applied to the existing paints. Otherwise the nine line paints
        // are replaced with fresh Paint objects, which drops any width set by an earlier call and
        // returns them to the default stroke width of 0, a one-pixel hairline. Colours are
        // re-applied afterwards because the new objects start blank.
        if( singleton.m_trendlines_thickness > 1 ) {
            m_line_dark_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_light_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_purple_paint.setStrokeWidth( singleton.m_trendlines_thickness );
            m_line_green_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_blue_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_red_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_yellow_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_orange_paint.setStrokeWidth( singleton.m_trendlines_thickness);
            m_line_pink_paint.setStrokeWidth( singleton.m_trendlines_thickness);
        }
        else {
            // Because these are new objects assigned to the static fields, any reference copied
            // from the old fields before this call still points at the previous Paint.
            m_line_dark_paint = new Paint();
            m_line_light_paint = new Paint();
            m_line_purple_paint = new Paint();
            m_line_green_paint = new Paint();
            m_line_blue_paint = new Paint();
            m_line_red_paint = new Paint();
            m_line_yellow_paint = new Paint();
            m_line_orange_paint = new Paint();
            m_line_pink_paint = new Paint();

            m_line_dark_paint.setColor( line_dark_color );
            m_line_light_paint.setColor( line_light_color );
            m_line_purple_paint.setColor( line_purple_color );
            m_line_green_paint.setColor( line_green_color );
            m_line_blue_paint.setColor( line_blue_color );
            m_line_red_paint.setColor( line_red_color );
            m_line_yellow_paint.setColor( line_yellow_color);
            m_line_orange_paint.setColor( line_orange_color );
            m_line_pink_paint.setColor( line_pink_color );
        }

        m_line_selected_paint.setColor(line_selected_color );
        // A selected line is always one pixel wider than the trendline setting. A thickness of 3
        // gives 4, and a thickness of 0 or 1 gives 1 or 2.
        m_line_selected_paint.setStrokeWidth(singleton.m_trendlines_thickness + 1 );


        m_fibo_paint.setColor(fibo_color );
        m_fibo_paint.setStyle(Paint.Style.STROKE);
        m_fibo_paint.setStrokeWidth( 3 );

        // All selected states share line_selected_color. Fibonacci uses width 4 against 3 for
        // unselected, and TDST uses width 3 against 2.
        m_fibo_selected_paint.setColor( line_selected_color );
        m_fibo_selected_paint.setStyle(Paint.Style.STROKE);
        m_fibo_selected_paint.setStrokeWidth( 4 );

        m_text_select_paint.setColor(text_select_color  );
        m_text_select_paint.setStyle(Paint.Style.STROKE);
        m_text_select_paint.setStrokeWidth(1);

        m_tdst_support_paint.setColor(tdst_support_color );
        m_tdst_support_paint.setStyle(Paint.Style.STROKE);
        m_tdst_support_paint.setStrokeWidth( 2 );

        m_tdst_resistance_paint.setColor(tdst_resistance_color );
        m_tdst_resistance_paint.setStyle(Paint.Style.STROKE);
        m_tdst_resistance_paint.setStrokeWidth( 2 );

        m_tdst_selected_paint.setColor( line_selected_color );
        m_tdst_selected_paint.setStyle(Paint.Style.STROKE);
        m_tdst_selected_paint.setStrokeWidth( 3 );

        m_rubberband_paint.setColor( rubberband_color );
        m_rubberband_paint.setStrokeWidth( 2 );


        m_pivot_paint.setColor( getResources().getColor(R.color.pivot_color) );
        m_pivot_paint.setStyle( Paint.Style.FILL );

        m_demark_buy_complete_paint.setColor( demark_buy_complete_color );
        m_demark_buy_complete_paint.setStyle( Paint.Style.FILL );

        m_demark_sell_complete_paint.setColor( demark_sell_complete_color );
        m_demark_sell_complete_paint.setStyle( Paint.Style.FILL );

        m_demark_buy_paint.setColor( getResources().getColor(R.color.demark_buy_begin_color) );
        m_demark_buy_paint.setStyle( Paint.Style.FILL );

        m_demark_sell_paint.setColor( getResources().getColor(R.color.demark_sell_begin_color) );
        m_demark_sell_paint.setStyle( Paint.Style.FILL );

        // The loop bound comes from singleton.m_overlay_types, not from these arrays. It must not
        // exceed three, the length of m_overlay_paints and overlay_colors, or indexing throws.
        // Only that many of the five label paints are configured, and the rest keep their previous
        // state.
        for( int i = 0; i< singleton.m_overlay_types.length;i++)  {
            m_overlay_paints[i].setColor( overlay_colors[i] );
            m_overlay_paints[i].setStyle(Paint.Style.STROKE);
            m_overlay_paints[i].setStrokeWidth(2);

            m_overlay_label_paints[i].setColor( overlay_colors[i] );
            // Overlay labels use the scaled price label size, so they track the price label font
            // setting.
            m_overlay_label_paints[i].setTextSize(price_label_size);
        }

        m_bollinger_paint.setColor( bollinger_color );
        m_bollinger_paint.setStyle(Paint.Style.STROKE );
        m_bollinger_paint.setStrokeWidth( 2 );

        m_bollinger_text_paint.setColor( bollinger_color);
        // Bollinger text also follows the scaled price label size.
        m_bollinger_text_paint.setTextSize(price_label_size);

        // Parabolic SAR dots reuse the Bollinger colour.
        m_SAR_paint.setColor( bollinger_color);
        m_SAR_paint.setStyle( Paint.Style.FILL );

        m_SenkouA_paint.setColor( SenkouA_color);
        m_SenkouA_paint.setStyle( Paint.Style.STROKE );

        m_SenkouB_paint.setColor( SenkouB_color );
        m_SenkouB_paint.setStyle( Paint.Style.STROKE );

        m_green_cloud_paint.setColor( ichimoku_green_cloud_color );
        m_green_cloud_paint.setStyle( Paint.Style.FILL );

        m_red_cloud_paint.setColor( ichimoku_red_cloud_color );
        m_red_cloud_paint.setStyle( Paint.Style.FILL );

        m_breakout_oxymoron_paint.setStyle( Paint.Style.FILL );
        m_breakout_oxymoron_paint.setColor( breakout_oxymoron_color );
    }

	public void init_axis(int width, int height) {

		Singleton s = Singleton.getInstance();

		// get width of biggest Y-Axis label for margin setup
		Rect bounding_rect = new Rect();
		// The right margin is never below 50 px and is otherwise the measured label width plus 20.
		m_label_paint.getTextBounds("190.20", 0, 4, bounding_rect);
		axis_right_margin = Math.max(50, bounding_rect.width() + 20);
		m_screen_extends_width = width - 5 - axis_right_margin; // leave
																// right margin
																// for axis

		m_screen_origin_x = 5;
		if (Singleton.test_flag(256)
				&& (Singleton.m_indicator_index[0] > 0 || Singleton.m_indicator_index[1] > 0)) {

			if (Singleton.m_indicator_index[0] > 0) {
				m_indicator_screen_origin_y[0] = height - 15;
				if (s.is_demark_indicator_x(0)) {
					if (Singleton.m_indicator_index[1] > 0)
						indicator_height_ratio = 0.10; // height ratio
					else
						indicator_height_ratio = 0.15; // height ratio

					int min_indicator_height = -23;
					// Math.min of two negatives keeps the subchart at least 23 px tall. Example:
					// height 800 with ratio 0.15 gives -(730 * 0.15) = -109.
					m_indicator_screen_extends_height[0] = Math.min(
							min_indicator_height, -(int) ((height
									- 35 - 15 - 20) * indicator_height_ratio));

					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[0] - 35
							+ m_indicator_screen_extends_height[0];
					// The main chart is rebuilt to sit 35 px above the subchart's top edge and to
					// reach up to y = 20.
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);

					// Integer division: two equal rows with an 8 px top gap and a 3 px gap between
					// them. Example: extent -40 gives (40 - 11) / 2 = 14 px per row.
					m_demark_bar_height[0] = (-m_indicator_screen_extends_height[0] - 8 - 3) / 2;
					m_demark_setup_top[0] = m_indicator_screen_origin_y[0]
							+ m_indicator_screen_extends_height[0] + 8;
					m_demark_setup_bottom[0] = m_demark_setup_top[0]
							+ m_demark_bar_height[0];
					m_demark_countdown_top[0] = m_demark_setup_bottom[0] + 3;
					m_demark_countdown_bottom[0] = m_demark_countdown_top[0]
							+ m_demark_bar_height[0];
				} else {
					if (Singleton.m_indicator_index[1] > 0)
						indicator_height_ratio = 0.15; // height ratio
					else
						indicator_height_ratio = 0.25; // height ratio
					// Example: height 800, ratio 0.25: the subchart gets -(730 * 0.25) = -182 and
					// the main chart -(730 * 0.75) = -547, with its origin at 800 - 35 - 182 =
					// 583.
					m_indicator_screen_extends_height[0] = -(int) ((height
							- 35 - 15 - 20) * indicator_height_ratio);
					m_screen_extends_height = -(int) ((height - 35 - 15 - 20) * (1.0 - indicator_height_ratio));

					// calculate new origin for the main chart
					m_screen_origin_y = height - 35
							+ m_indicator_screen_extends_height[0];
				}
			}

			// This must run after the first subchart block, because its origin is derived from
			// subchart 0's origin and extent, and it overwrites the main chart's origin and extent
			// again.
			if (Singleton.m_indicator_index[1] > 0) {
				// second subchart sits above the first one
				m_indicator_screen_origin_y[1] = m_indicator_screen_origin_y[0]
						- 5 + m_indicator_screen_extends_height[0];
				if (s.is_demark_indicator_x(1)) {
					indicator_height_ratio = 0.10; // height ratio

					int min_indicator_height = -23;
					m_indicator_screen_extends_height[1] = Math.min(
							min_indicator_height, -(int) ((m_height
									- 35 - 15 - 20) * indicator_height_ratio));
					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[1] - 35
							+ m_indicator_screen_extends_height[1];
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);

					m_demark_bar_height[1] = (-m_indicator_screen_extends_height[1] - 8 - 3) / 2;
					m_demark_setup_top[1] = m_indicator_screen_origin_y[1]
							+ m_indicator_screen_extends_height[1] + 8;
					m_demark_setup_bottom[1] = m_demark_setup_top[1]
							+ m_demark_bar_height[1];
					m_demark_countdown_top[1] = m_demark_setup_bottom[1] + 3;
					m_demark_countdown_bottom[1] = m_demark_countdown_top[1]
							+ m_demark_bar_height[1];
				} else {
					indicator_height_ratio = 0.15; // height ratio
					m_indicator_screen_extends_height[1] = -(int) ((m_height
							- 35 - 15 - 20) * indicator_height_ratio);
					// calculate new origin for the main chart
					m_screen_origin_y = m_indicator_screen_origin_y[1] - 35
							+ m_indicator_screen_extends_height[1];
					m_screen_extends_height = -(int) (m_screen_origin_y - 20);
				}
			}
		} else {
			// no indicator subcharts, the main chart takes the full height
			m_screen_extends_height = -(int) (height - 35 - 15 - 20);
			m_screen_origin_y = height - 35;
			// With no subcharts, both subchart origins coincide with the main chart origin.
			m_indicator_screen_origin_y[0] = m_indicator_screen_origin_y[1] = m_screen_origin_y;
		}

	}

	public int get_indicator_start_offset(final int id) {

		// At least 200 entries of look-back are always kept. Example: an RSI period of 14 gives
		// 70, so 200 stays; a period of 50 gives 250.
		int ret_val = 200; // minimum value

		Singleton s = Singleton.getInstance();

		if (s.is_RSI_indicator_x(id)) {
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			// Malformed parameters are ignored and the current offset is kept.
			try {
				int rsi_period = Integer.parseInt(param_array[0]);
				ret_val = Math.max(ret_val, 5 * rsi_period);
			} catch (Exception ex) {
			}
		} else if (s.is_Aroon_indicator_x(id) || s.is_CCI_indicator_x(id)) {
			try {
				int aroon_period = Integer
						.parseInt(Singleton.m_indicator_params[id]);
				ret_val = Math.max(ret_val, aroon_period + 2);
			} catch (Exception ex) {
			}
		} else if (s.is_ADX_indicator_x(id) || s.is_ATR_indicator_x(id)
				|| s.is_MFI_indicator_x(id) || s.is_ROC_indicator_x(id)
				|| s.is_WilliamR_indicator_x(id)) {
			try {
				int aroon_period = Integer
						.parseInt(Singleton.m_indicator_params[id]);
				ret_val = Math.max(ret_val, 2 * aroon_period);
			} catch (Exception ex) {
			}
		} else if (s.is_Bollinger_Bandwidth_indicator_x(id)) {
			// Bollinger Bandwidth
			m_num_indicator_lines[id] = 1;
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			if (param_array.length == 2) {
				try {
					indicator_engine[id].m_overlay_periods[6] = Integer
							.parseInt(param_array[0]);
					indicator_engine[id].m_indicator_period = Integer
							.parseInt(param_array[1]);
				} catch (Exception ex) {
				}
			}
		} else if (s.is_PPO_indicator_x(id)
				|| s.is_MACD_Histogram_indicator_x(id)
				|| s.is_MACD_indicator_x(id)
				|| s.is_full_stochastic_indicator_x(id)
				|| s.is_Ultimate_indicator_x(id)) {
			// PPO, MACD_Histogram, MACD, full_stochastic, Ultimate
			String[] param_array = Singleton.m_indicator_params[id].split(",");
			// A wrong parameter count overwrites the shared parameter string with the defaults
			// before parsing.
			if (param_array.length != 3) {
				Singleton.m_indicator_params[id] = s
						.get_default_indicator_params(Singleton.m_indicator_index[id]);
				param_array = Singleton.m_indicator_params[id].split(",");
			}
			try {
				final int param0 = Integer.parseInt(param_array[0]);
				final int param1 = Integer.parseInt(param_array[1]);
				final int param2 = Integer.parseInt(param_array[2]);
				int max_param = Math.max(param0, param1);
				max_param = Math.max(max_param, param2);
				ret_val = Math.max(ret_val, max_param + 5);
			} catch (Exception ex) {
			}
		} else if (s.is_Chaikin_indicator_x(id)
				|| s.is_fast_stochastic_indicator_x(id)
				|| s.is_slow_stochastic_indicator_x(id)) {
			String[] param_array = Singleton.m_indicator_params[id].split(",");

			if (param_array.length != 2) {
				Singleton.m_indicator_params[id] = s
						.get_default_indicator_params(Singleton.m_indicator_index[id]);
				param_array = Singleton.m_indicator_params[id].split(",");
			}
			try {
				final int param0 = Integer.parseInt(param_array[0]);
				final int param1 = Integer.parseInt(param_array[1]);
				int max_param = Math.max(param0, param1);
				ret_val = Math.max(ret_val, max_param + 20);
			} catch (Exception ex) {
			}

		}

		for (int i = 0; i < Singleton.m_overlay_types.length; i++) {
			final int overlay_type = Singleton.m_overlay_types[i];
			switch (overlay_type) {
			case 1: {
				// only the first parameter (the period) is used
				String[] param_array = Singleton.m_overlay_params[i].split(",");
				int period = 0;
				try {
					period = Integer.parseInt(param_array[0]);
				} catch (Exception ex) {
				}
				// Weekly charts compress 5 entries per bar, so a period counted in bars is scaled
				// to entries.
				if (s.is_weekly_chart()) {
					period = 5 * period;
				}

				ret_val = Math.max(ret_val, period + 2);
				break;
			}
			case 2:
			case 6: {
				// only the first parameter (the period) is used
				String[] param_array = Singleton.m_overlay_params[i].split(",");
				int period = 0;
				try {
					period = Integer.parseInt(param_array[0]);
				} catch (Exception ex) {
				}
				if (s.is_weekly_chart()) {
					period = 5 * period;
				} else {
					period = 2 * period;
				}

				ret_val = Math.max(ret_val, period + 2);
				break;
			}
			case 3:
				// bollinger parameters p1, p2
				String[] param_array2 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array2.length != 2) {
					alert("Error! Invalid Bollinger band parameters: "
							+ Singleton.m_overlay_params[i]);
					// An invalid parameter count skips this overlay after an alert, leaving the
					// offset unchanged.
					continue;
				}
				try {
					final int bp = Integer.parseInt(param_array2[0]);
					ret_val = Math.max(ret_val, bp + 2);
				} catch (Exception ex) {
				}
				break;
			case 4:
			case 7:
			case 8:
				// three parameters, the largest one sets the look-back
				String[] param_array3 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array3.length == 3) {
					try {
						final int param0 = Integer.parseInt(param_array3[0]);
						final int param1 = Integer.parseInt(param_array3[1]);
						final int param2 = Integer.parseInt(param_array3[2]);
						int max_param = Math.max(param0, param1);
						max_param = Math.max(max_param, param2);

						if (s.is_weekly_chart()) {
							max_param = 5 * max_param;
						}
						ret_val = Math.max(ret_val, 2*max_param);

					} catch (Exception ex) {
					}
				}
				break;
			case 9:
				// Donchian parameters p1, p2
				String[] param_array4 = Singleton.m_overlay_params[i]
						.split(",");
				if (param_array4.length != 2) {
					alert("Error! Invalid Donchian band parameters: "
							+ Singleton.m_overlay_params[i] + ", index: " + i);
					continue;
				}
				try {
					ret_val = Math.max(ret_val, 2 * Integer.parseInt(param_array4[0]));
				} catch (Exception ex) {
				}
				break;
			}
		}

		return ret_val;
	}

	public boolean recalculate_ranges() {

		// For intraday and weekly charts the compression ratio is already
		// set; only bar width and spacing are searched.
		//
		// For other charts the compression ratio is determined
		// dynamically until the bars fit the screen.

		Singleton s = Singleton.getInstance();

		// The daily-range branch of init_ranges runs the same search, so changes here have to be
		// mirrored there.
		if (!s.is_intraday_chart() && !s.is_weekly_chart()) {

			// Never negative; taking the max means the smaller of the two look-backs sets the
			// start.
			m_indicator_start_index = Math.max(
					Math.max(0, m_start_index - get_indicator_start_offset(0)),
					m_start_index - get_indicator_start_offset(1));

			int duration = m_end_index - m_start_index + 1;

			// step through in the order:
			// compression (1,2,3,...),
			// bar-width: 5-30
			// bar-spacing: 1-8

			boolean done = false;
			m_bar_spacing = 1;
			m_compression_ratio = 1;

			while (!done) {
				// Only an empty range (end = start - 1) gives 0 here; it is treated as a single
				// entry.
				if (duration == 0) {
					// prevent error dividing by 0
					duration = 1;
				}

				// Bar width is the drawable width minus 3, divided by the number of drawn bars
				// (entries / compression), minus the gap. Example: width 1000, 400 entries, ratio
				// 1 gives 997/400 = 2, minus 1 = 1, too narrow; ratio 2 with gap 0 gives 4; ratio
				// 3 gives 7, which fits.
				m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
						- m_bar_spacing;

				// Each extra compression step drops the gap to 0, so a compressed chart ends with
				// no gap unless its bars then come out wider than the maximum.
				if (m_bar_width < m_min_bar_width) {
					// compression ratio is not working, try again
					m_compression_ratio++;
					m_bar_spacing = 0;
				}

				else if (m_bar_width > m_max_bar_width) {
					// bars too wide, widen the spacing instead
					m_bar_width = m_max_bar_width;
					m_bar_spacing++;
				}

				else if (m_bar_spacing > m_max_bar_spacing) {
					m_bar_spacing = m_max_bar_spacing;
					done = true;
				} else
					done = true;
			}

			return true;
		} else {

			m_indicator_start_index = Math.max(
					Math.max(0, m_start_index - get_indicator_start_offset(0)),
					m_start_index - get_indicator_start_offset(1));

			int duration = m_end_index - m_start_index + 1;

			// step through in the order:
			// bar-width: 5-30
			// bar-spacing: 1-8

			boolean done = false;
			m_bar_spacing = 1;

			while (!done) {
				if (duration == 0) {
					// prevent error dividing by 0
					duration = 1;
				}

				m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
						- m_bar_spacing;

				// Compression is fixed here, so only the gap can shrink: the first narrow result
				// retries with gap 0, and a second one returns false.
				if (m_bar_width < m_min_bar_width) {
					if (m_bar_spacing == 0) {
						// no more options! Reached minimum scalable attrs,
						return false;
					}

					m_bar_spacing = 0;
				} else if (m_bar_width > m_max_bar_width) {

					// bars too wide, widen the spacing instead
					m_bar_width = m_max_bar_width;
					m_bar_spacing++;
				} else if (m_bar_spacing > m_max_bar_spacing) {

					m_bar_spacing = m_max_bar_spacing;
					done = true;
				} else
					done = true;
			}

			return true;
		}
	}

	public void init_ranges() {

		Singleton s = Singleton.getInstance();

		if (s.is_intraday_chart()) {
			// intraday chart
			if (QDataContainer.s_intraday_list != null) {
				// The last index is the last data entry shifted by s.m_x_offset.
				m_end_index = (QDataContainer.s_intraday_list.length - 1) + s.m_x_offset;
				// intraday compression is a function of bar duration

				// forex has to be treated differently
				m_compression_ratio = 1;
				// Forex 5-minute bars use ratio 5, while other symbols keep ratio 1 for 5-minute
				// bars.
				if (is_forex_symbol()) {

					if (s.is_5min_bar())
						m_compression_ratio = 5;
					else if (s.is_10min_bar())
						m_compression_ratio = 2;
					else if (s.is_15min_bar())
						m_compression_ratio = 3;
					else if (s.is_30min_bar())
						m_compression_ratio = 6;
					else if (s.is_1hr_bar())
						m_compression_ratio = 12;

				} else {

					if (s.is_10min_bar())
						m_compression_ratio = 2;
					else if (s.is_15min_bar())
						m_compression_ratio = 3;
					else if (s.is_30min_bar())
						m_compression_ratio = 6;
					else if (s.is_1hr_bar())
						m_compression_ratio = 12;
				}

				m_bar_spacing = 1;
				m_bar_width = m_normal_bar_width;

				// number of bars that fit the screen at normal width
				final int duration = ((m_screen_extends_width - 3) * m_compression_ratio)
						/ (m_bar_width + m_bar_spacing);
				m_start_index = Math.max(0, m_end_index - duration + 1);
				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

				final int duration1 = m_end_index - m_start_index + 1;
				// The product is computed in int before it is widened to float.
				final float total_width = (m_bar_width + m_bar_spacing)
						* duration1 / m_compression_ratio;

				// too few bars to fill the screen: widen them
				if (total_width < m_screen_extends_width - 50
						&& m_start_index == 0) {

					m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration1 / (double) m_compression_ratio))
							- m_bar_spacing;

					final int duration2 = ((m_screen_extends_width - 3) * m_compression_ratio)
							/ (m_bar_width + m_bar_spacing);
					m_start_index = Math.max(0, m_end_index - duration2 + 1);
					m_indicator_start_index = Math.max(
							Math.max(0, m_start_index
									- get_indicator_start_offset(0)),
							m_start_index - get_indicator_start_offset(1));
				}

			} else {
				Toast toast = Toast.makeText(m_context,
						"Error: s_intraday_list not initialized!",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (s.is_weekly_chart() || s.is_daily_chart()) {
			if (QDataContainer.s_price_list != null) {
				m_end_index = (QDataContainer.s_price_list.length - 1) + s.m_x_offset;

				// init compression ratio
				m_compression_ratio = 1;
				// Weekly and daily charts keep the normal bar width here; no fitting search runs.
				if (s.is_weekly_chart())
					m_compression_ratio = 5;

				m_bar_spacing = 1;
				m_bar_width = m_normal_bar_width;

				// number of bars that fit the screen at normal width
				final int duration = ((m_screen_extends_width - 3) * m_compression_ratio)
						/ (m_bar_width + m_bar_spacing);
				m_start_index = Math.max(0, m_end_index - duration + 1);
				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

			}
		} else {
			if (QDataContainer.s_price_list != null) {

				if (s.is_custom_range()) {
					// The custom start and end dates come from the singleton and are wrapped as
					// Date values.
					calculate_start_and_end_index(new Date(s.m_start_date),
							new Date(s.m_end_date));
				} else {
					calculate_start_and_end_index();
				}

				m_indicator_start_index = Math.max(
						Math.max(0, m_start_index
								- get_indicator_start_offset(0)),
						m_start_index - get_indicator_start_offset(1));

				// step through in the order:
				// compression (1,2,3,...),
				// bar-width: 5-30
				// bar-spacing: 1-8

				int duration = m_end_index - m_start_index + 1;

				boolean done = false;
				m_bar_spacing = 1;
				m_compression_ratio = 1;
				while (!done) {
					if (duration == 0) {
						// prevent error dividing by 0
						duration = 1;
					}

					m_bar_width = (int) ((double) (m_screen_extends_width - 3) / ((double) duration / (double) m_compression_ratio))
							- m_bar_spacing;

					if (m_bar_width < m_min_bar_width) {
						// compression ratio is not working, try
						// again
						m_compression_ratio++;
						m_bar_spacing = 0;
					}

					else if (m_bar_width > m_max_bar_width) {

						// bars too wide, widen the spacing instead
						m_bar_width = m_max_bar_width;
						m_bar_spacing++;
					}

					else if (m_bar_spacing > m_max_bar_spacing) {

						m_bar_spacing = m_max_bar_spacing;
						done = true;
					} else
						done = true;
				}
			}
		}

	}

	public void init_data() {

		Singleton s = Singleton.getInstance();

		// This only proceeds when the list matching the chart type is non-null and non-empty.
		if ((s.is_intraday_chart()
				&& QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > 0)
				|| (!s.is_intraday_chart()
						&& QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > 0)) {

			int i = m_end_index - m_start_index + 1;

			// init vertical ranges
			initialize_vertical_ranges();

			// calculate indicators and overlays
			for (int idx = 0; idx <= 1; idx++) {
				// Indicators are calculated only for slots with a positive index, after the
				// vertical ranges are set.
				if (Singleton.m_indicator_index[idx] > 0)
					calculate_indicators_and_overlays(idx);
			}

			init_data_rest();

			if (Singleton.test_flag(536870912)) {
				init_playground_cursors();

			}

		} // end if price list not empty

	}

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

        QLinesContainer.clear_annotates_except(AnnotateView.PERSISTENT);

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
            } else if(duration >= 650 && duration < 1000) {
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
	
   /**
    * Parses window parameters into its engine, fills QDataContainer.s_indicator_lists[window_id],
    * widens the price range from overlays, and builds labels. The engine for window_id must exist.
    */
   public void calculate_indicators_and_overlays( int window_id ) {

		Singleton singleton = Singleton.getInstance();
		// Reset comes before any parameter is applied, so nothing from the previous indicator
		// carries over.
		indicator_engine[ window_id ].reset();
		// These sentinels are widened as values arrive. An indicator branch that never touches
		// them (RSI, MFI, Ultimate, Aroon, DeMark) passes them to init_indicator_ticks unchanged,
		// with min 100000 above max -100000. The second pair only serves the breakout secondary
		// axis.
		double max_indicator_val = -100000.0, min_indicator_val = 100000.0;
		double max_indicator_val2 = -100000.0, min_indicator_val2 = 100000.0;
		QIndicatorData indicator_data;

		// Each branch sets the count. An unmatched indicator keeps 0 plus any moving-average
		// lines.
		m_num_indicator_lines[ window_id ] = 0;
		
		m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
		m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
		m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ]);
		m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
		
		m_indicator_paints[ 2 ].setColor( indicator_colors[ 2 ]);
		m_indicator_paints[ 2 ].setStrokeWidth( 2.0f );
		m_indicator_paints[ 2 ].setStyle( Paint.Style.STROKE );

		m_ruler_paint.setColor( vertical_ruler_color );
		m_ruler_paint.setStrokeWidth( 2.0f );
		
		// Bollinger and Keltner both write this one multiplier. With both overlays set, the slot
		// parsed last decides the width of both. It stays 2.0 when no valid second value is
		// supplied.
		float overlay_param2 = 2.0f;	

		if ( singleton.indicator_supports_MA_overlay( singleton.m_indicator_index[ window_id ] ) ) {
			// A missing or non-numeric entry, including one past the end of m_indicator_MA_params,
			// is caught and leaves that slot's period unchanged.
			for ( int ii=0; ii<indicator_engine[ window_id ].m_indicator_overlay_periods.length; ii++ ) {
				try {
					indicator_engine[ window_id ].m_indicator_overlay_periods[ ii ] = Integer.parseInt( singleton.m_indicator_MA_params[ ii ] );
				} catch ( Exception e ) {
					continue;
				}
			}
		}
		if ( ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_ATR_indicator_x( window_id ) || singleton.is_MFI_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) || singleton.is_ROC_indicator_x( window_id ) ) ) {
			String[] param_array; 
			int period = 0;
			m_num_indicator_lines[ window_id ] = 1;
			if ( singleton.is_RSI_indicator_x( window_id ) ) {
				// These are the default guide lines: 30/70 for RSI and -100/100 for CCI. They are
				// replaced only when the second and third values parse. "14" alone keeps the
				// defaults and still sets period 14.
				m_rsi_oversold_line[ window_id ] = 30;
				m_rsi_overbought_line[ window_id ] = 70;
			}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
				m_rsi_oversold_line[ window_id ] = -100;
				m_rsi_overbought_line[ window_id ] = 100;				
			}
			param_array = singleton.m_indicator_params[ window_id ].split( "," );
			try {
				period = Integer.parseInt( param_array[ 0 ] );
				// limit period to 127 or less
				period = Math.min( 127, period );
				if ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) ) {
					m_rsi_oversold_line[ window_id ] = Integer.parseInt( param_array[ 1 ] );
					m_rsi_overbought_line[ window_id ] = Integer.parseInt( param_array[ 2 ] );
				}
			} catch ( Exception e ) {
			}
			indicator_engine[ window_id ].m_indicator_period = period;
		}else if ( singleton.is_OBV_indicator_x( window_id ) || singleton.is_ADL_indicator_x( window_id ) || singleton.is_Price_Relative_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
		}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );			
			if ( param_array.length == 2 ) {
				try {
					// Bollinger bandwidth takes its band period from overlay slot 6 of the engine.
					// Any count other than two leaves the engine's reset values in place.
					indicator_engine[ window_id ].m_overlay_periods[ 6 ] = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}
			}
		}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			int period;
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 3;
			int period;
			// The ADX lines are ordered ADX, +DI, -DI, matching indicators 0 to 2 below. +DI takes
			// the green resource colour.
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ]);
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( getResources().getColor( R.color.indicator_color_green ) );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 2 ].setColor( indicator_colors[ 1 ]);
			m_indicator_paints[ 2 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 2 ].setStyle( Paint.Style.STROKE );
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_full_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					// The byte cast wraps values above 127, so 200 is stored as -56.
					indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 1 ] );
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 2 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_slow_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					// The slow variant fixes the first smoothing value at 3. The fast variant
					// below uses -1 in the same field.
					indicator_engine[ window_id ].m_buy_setup_count = (byte)3;
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_fast_stochastic_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			m_indicator_paints[ 1 ].setColor( indicator_colors[ 1 ] );
			m_indicator_paints[ 1 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 1 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Fast Stochastic parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_buy_setup_count = (byte)-1;
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}	
		}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			int period;
			try {
				period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
				period = Math.min( 127, period );
				indicator_engine[ window_id ].m_indicator_period = period;
			} catch ( Exception e ) {
			}
			// These are set to 3 whatever the parameter text holds.
			indicator_engine[ window_id ].m_buy_setup_count = (byte)3;
			indicator_engine[ window_id ].m_buy_countdown_count = (byte)3;			
		}else if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 2 ) {
				// invalid parameters
				alert( "Error! Invalid Chaikin parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
				} catch ( Exception e ) {
				}				
			}
		}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 1;
			m_indicator_paints[ 0 ].setColor( indicator_colors[ 0 ] );
			m_indicator_paints[ 0 ].setStrokeWidth( 2.0f );
			m_indicator_paints[ 0 ].setStyle( Paint.Style.STROKE );
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid Ultimate parameters: " + singleton.m_indicator_params[ window_id ] );
			}
			// Parsing runs even after the count alert. With fewer than three values the index
			// error is caught before any field changes. The third value is the period; the first
			// two go to the byte fields.
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 2 ] );
				indicator_engine[ window_id ].m_buy_setup_count = (byte)Integer.parseInt( param_array[ 0 ] );
				indicator_engine[ window_id ].m_buy_countdown_count = (byte)Integer.parseInt( param_array[ 1 ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 3;
			String[] param_array = singleton.m_indicator_params[ window_id ].split( "," );

			if ( param_array.length != 3 ) {
				// invalid parameters
				alert( "Error! Invalid MACD / PPO parameters: " + singleton.m_indicator_params[ window_id ] );
			}else {
				try {
					// Slots 3 and 4 hold the two EMA periods, and their seeds are cleared so each
					// pass starts fresh. If a later value fails, the earlier slots keep what was
					// already written.
					indicator_engine[ window_id ].m_overlay_periods[ 3 ] = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_prev_ema_array[ 3 ] = 0.0;
					indicator_engine[ window_id ].m_overlay_periods[ 4 ] = Integer.parseInt( param_array[ 1 ] );
					indicator_engine[ window_id ].m_prev_ema_array[ 4 ] = 0.0;
					indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( param_array[ 2 ] );
				} catch ( Exception e ) {
				}
			}
		}else if ( ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
			m_num_indicator_lines[ window_id ] = 2;
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_breakout_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
			m_num_indicator_lines[ window_id ] = 3;
			try {
				indicator_engine[ window_id ].m_indicator_period = Integer.parseInt( singleton.m_indicator_params[ window_id ] );
			} catch ( Exception e ) {
			}
		}else if ( singleton.is_demark_indicator_x( window_id ) ) {
			m_num_indicator_lines[ window_id ] = 2;
		}
		// Only window 0 counts its indicator moving averages as extra lines, one per positive
		// entry.
		for ( int ii=0; ii<singleton.m_indicator_MA_index.length; ii++ ) {
			if ( singleton.m_indicator_MA_index[ ii ] > 0 && window_id == 0 ) {
				m_num_indicator_lines[ window_id ]++;
			}
		}
		for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
			int period = 0;
			String[] param_array; 						
			switch ( singleton.m_overlay_types[ ii ] ) {
			case 1:
			case 6:
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				try {
					period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_overlay_periods[ ii ] = period;
				} catch ( Exception e ) {
				}
				// The paints are static and shared. A slot that held a dashed Bollinger or Keltner
				// line must have its dash cleared when reused.
				m_overlay_paints[ ii ].setPathEffect( null );
				if ( param_array.length > 1 ) {
					try {
						int offset = Integer.parseInt( param_array[ 1 ] );
						indicator_engine[ window_id ].m_overlay_offsets[ ii ] = offset;
					} catch ( Exception e ) {
					}				
				}
				break;
			case 2:
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				indicator_engine[ window_id ].m_prev_ema_array[ ii ] = 0.0;
				try {
					period = Integer.parseInt( param_array[ 0 ] );
					indicator_engine[ window_id ].m_overlay_periods[ ii ] = period;
				} catch ( Exception e ) {
				}
				m_overlay_paints[ ii ].setPathEffect( null );
				if ( param_array.length > 1 ) {
					try {
						int offset = Integer.parseInt( param_array[ 1 ] );
						indicator_engine[ window_id ].m_overlay_offsets[ ii ] = offset;
					} catch ( Exception e ) {
					}				
				}
				break;
			case 3:
				// Bollinger bands: period, no. of std amounts
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( new DashPathEffect(new float[] { 5, 5 }, 0) );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Bollinger band parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// A non-numeric Bollinger value is skipped, as for the other overlays.
					try {
						indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
						overlay_param2 = Float.parseFloat( param_array[ 1 ] );
					} catch ( Exception e ) {
					}
				}
				break;
			case 4:
				// Keltner bands: period, ATR multiplier, ATR period
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( new DashPathEffect(new float[] { 5, 5 }, 0) );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 3 ) {
					alert( "Error! Invalid Keltner band parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					try {
						indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
						overlay_param2 = Float.parseFloat( param_array[ 1 ] );
						indicator_engine[ window_id ].m_keltner_ATR_period = Integer.parseInt( param_array[ 2 ] );
					} catch ( Exception e ) {
					}
				}
				break;
			case 5:
				// Parabolic SAR: AF1, AF2				
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Parabolic SAR parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// A non-numeric SAR step or maximum is skipped.
					try {
						indicator_engine[ window_id ].m_inc_AF = Float.parseFloat( param_array[ 0 ] );
						indicator_engine[ window_id ].m_max_AF = Float.parseFloat( param_array[ 1 ] );
					} catch ( Exception e ) {
					}
				}
				break;
			case 7:
			case 8:
				// Ichimoku: Tenkan, Kijun and Senkou B periods
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 3 ) {
					alert( "Error! Invalid Ichimoku parameters: " + singleton.m_overlay_params[ ii ] );
				}
				// Parsing runs even after the count alert. With fewer than three values the index
				// error is caught and the "(2)" alert fires. Any period below 2 rejects all three,
				// leaving the engine's previous periods in place.
				try {
					int period1, period2, period3;
					period1 = Integer.parseInt( param_array[ 0 ] );
					period2 = Integer.parseInt( param_array[ 1 ] );
					period3 = Integer.parseInt( param_array[ 2 ] );
					if ( period1 < 2 || period2 < 2 || period3 < 2 ) {
						alert( "Error! Invalid Ichimoku parameters: " + singleton.m_overlay_params[ ii ] );
					}else {
						indicator_engine[ window_id ].m_Tenkan_period = period1;
						indicator_engine[ window_id ].m_Kijun_period = period2;
						indicator_engine[ window_id ].m_SenkouB_period = period3;
					}
				} catch ( Exception e ) {
					alert( "Error! Invalid Ichimoku parameters (2): " + singleton.m_overlay_params[ ii ] );
				}
				break;
			case 9:
				// Donchian Channel
				m_overlay_paints[ ii ].setStyle( Paint.Style.STROKE );
				m_overlay_paints[ ii ].setPathEffect( null );
				// The dashed paint takes the Donchian colour of this slot; a later Donchian slot
				// overrides an earlier one.
				m_dashed_paint.setColor( overlay_colors[ ii ] );
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid Donchian band parameters: " + singleton.m_overlay_params[ ii ] + ", index: " + ii );					
				}else {				
					try {
						indicator_engine[ window_id ].m_overlay_periods[ ii ] = Integer.parseInt( param_array[ 0 ] );
						indicator_engine[ window_id ].m_donchian_period2 = Integer.parseInt( param_array[ 1 ] );
					} catch ( Exception e ) {
					}
				}				
				break;
			case 10:
				// SuperTrend: ATR_period, Multiplier
				param_array = singleton.m_overlay_params[ ii ].split( "," );
				if ( param_array.length != 2 ) {
					alert( "Error! Invalid SuperTrend parameters: " + singleton.m_overlay_params[ ii ] );					
				}else {				
					// SuperTrend reuses the Keltner ATR period and the SAR step field. A
					// SuperTrend placed together with a Keltner or SAR overlay therefore
					// overwrites their values, and the slot parsed last wins. A non-numeric value
					// is skipped here as well.
					try {
						indicator_engine[ window_id ].m_keltner_ATR_period = Integer.parseInt( param_array[ 0 ] );
						indicator_engine[ window_id ].m_inc_AF = Float.parseFloat( param_array[ 1 ] );
					} catch ( Exception e ) {
					}
				}
				break;					
			}
		}
		// With Ichimoku on, the overlay_colors field itself is replaced by the three line colours.
		// The loop below indexes these colours and the three overlay paints by slot, so
		// m_overlay_types must have at most three entries here. Label paints 3 and 4 are reserved
		// for Senkou A and B.
		if ( singleton.has_ichimoku() ) {
			// overlays for Ichimoku:
			overlay_colors = new int[] { Tenkan_color, Kijun_color, Chikou_color };
			// The label size scales the dimension by the user size over the default. A 30 px
			// dimension with size 12 against default 10 gives 36 px, and the int cast drops any
			// fraction.
			int price_label_size = (int)( (float)getResources().getDimensionPixelSize( R.dimen.price_label_size ) * singleton.m_price_label_font_size / singleton.m_default_price_label_font_size );			      	
			for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
				m_overlay_paints[ ii ].setColor( overlay_colors[ ii ] );
				m_overlay_label_paints[ ii ].setColor( adjustAlpha( overlay_colors[ ii ], 255.0f ) );
				m_overlay_label_paints[ ii ].setTextSize( price_label_size );
			}
			m_overlay_label_paints[ 3 ].setColor( adjustAlpha( SenkouA_color, 255.0f ) );
			m_overlay_label_paints[ 3 ].setTextSize( price_label_size );
			m_overlay_label_paints[ 4 ].setColor( adjustAlpha( SenkouB_color, 255.0f ) );
			m_overlay_label_paints[ 4 ].setTextSize( price_label_size );
		}
		// This runs only after every period, offset and multiplier above has been stored.
		indicator_engine[ window_id ].init_arrays();
		// Slot 5 is reserved for the volume moving average and is read back into overlays[5] for
		// every entry.
		indicator_engine[ window_id ].m_overlay_periods[ 5 ] = singleton.m_volume_MA_period;

        // Cumulative series such as OBV and ADL are unbounded, so the first visible value seeds
        // min and max directly instead of competing with the sentinels. That first sample
        // contributes only indicators[0]; its two averages start counting from the next sample.
        boolean first_one = true;
        double ratio = 0.0;
        double breakout, breakdown;
        int overlay_index;
        int total_index;
        double overlay_val, val2, std_val, upper_band, lower_band, atr_val;
        
        // Daily charts get one entry per logical index, from m_indicator_start_index to
        // m_end_index inclusive. Entry i is stored at i minus m_indicator_start_index. For
        // example, start 100 and end 349 give 250 entries, and index 120 lands at 20. Indices
        // before m_start_index are warm-up bars: they are computed and stored but kept out of the
        // axis ranges. The allocation needs m_indicator_start_index to be no more than m_end_index
        // + 1.
        if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
			// daily chart: one entry per logical index from m_indicator_start_index to m_end_index
	        QDataContainer.s_indicator_lists[ window_id ] = new QIndicatorData[ m_end_index - m_indicator_start_index + 1 ];
			if ( QDataContainer.s_price_list != null ) {
				for ( total_index=m_indicator_start_index; total_index<=m_end_index; total_index++ ) {
					indicator_data = new QIndicatorData();
					// The engine must be stepped to this index before any getter is read. Indices
					// are visited in ascending order.
					indicator_engine[ window_id ].scanRight( total_index, false );
					if ( singleton.is_RSI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getRSIVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_MFI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getMFI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );	
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );	
					}else if ( singleton.is_ROC_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getROC();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						// Only bars from m_start_index onward shape the indicator axis. Warm-up
						// bars are stored but ignored here.
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getCCI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getUOVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_ATR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getATR();
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						}
					}else if ( singleton.is_OBV_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getOBV();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( total_index >= m_start_index ) {
							if ( first_one ) {
								max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
								first_one = false;
							}else {
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
							}
						}
					}else if ( singleton.is_ADL_indicator_x( window_id ) || singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADL();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getChaikin();
						}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getBollingerBandwidth();
						}
						if ( total_index >= m_start_index ) {
							if ( first_one ) {
								max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
								first_one = false;
							}else {
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
								max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
								min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
							}
						}
					}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getAroonUp();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getAroonDown();	
					}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADX();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].get_pDI();					
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].get_nDI();
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
						}
					}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id ) || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getfullD();		
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );	

							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );			
						}
					}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
						// Williams %R is the full %K shifted down by 100. %K of 80 becomes -20, so
						// the axis is fixed at -100 to 0 on every pass.
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK() - 100.0;
						max_indicator_val = 0.0;
						min_indicator_val = -100.0;
					}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
						val2 = indicator_engine[ window_id ].getMACDLine();
						double val3 = indicator_engine[ window_id ].getSignalLine();
						// This is the histogram, MACD minus signal. The histogram chart ranges on
						// this value alone, while MACD and PPO also include both lines.
						double val4 = val2 - val3;
						if ( total_index >= m_start_index ) {
							max_indicator_val = Math.max( max_indicator_val, val4 );					
							min_indicator_val = Math.min( min_indicator_val, val4 );											
							if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
								max_indicator_val = Math.max( max_indicator_val, val2 );					
								max_indicator_val = Math.max( max_indicator_val, val3 );
								min_indicator_val = Math.min( min_indicator_val, val2 );										
								min_indicator_val = Math.min( min_indicator_val, val3 );
							}
						}
						indicator_data.indicators[ 0 ] = val2;
						indicator_data.indicators[ 1 ] = val3;
						indicator_data.indicators[ 2 ] = val4;
					}else if ( singleton.is_Price_Relative_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							// The fresh object is dropped and the shared raw entry is stored
							// instead. Any later write to its overlays or indicators slots changes
							// QDataContainer.s_raw_indicator_list itself. The raw list is indexed
							// by the logical index, not the offset. Indices past its end keep an
							// empty entry.
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							ratio = indicator_data.indicators[ 0 ];
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( max_indicator_val, ratio );
								min_indicator_val = Math.min( min_indicator_val, ratio );
							}
						}
					}else if ( ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							// raw sentiment score comes with the data, its moving average from the engine
							val2 = indicator_data.indicators[ 0 ];
							double val3 = indicator_engine[ window_id ].get_SMA_sentiment();
							// The moving average is written into slot 1 of the shared raw entry,
							// so the raw list carries it from now on.
							indicator_data.indicators[ 1 ] = val3;
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( Math.max( max_indicator_val, val2 ), val3 );
								min_indicator_val = Math.min( Math.min( min_indicator_val, val2 ), val3 );
							}
						}
					}else if ( singleton.is_breakout_indicator_x( window_id ) && QDataContainer.s_raw_indicator_list != null && QDataContainer.s_raw_indicator_list.length > 0 ) {
						if ( total_index < QDataContainer.s_raw_indicator_list.length ) {
							indicator_data = QDataContainer.s_raw_indicator_list[ total_index ];
							
							breakout = indicator_data.indicators[ 0 ];
							breakdown = indicator_data.indicators[ 1 ];
							double val3 = indicator_engine[ window_id ].get_SMA_breakout_difference();
							// Slot 2 of the shared raw entry receives the moving-average
							// difference. The secondary range below takes every entry, warm-up
							// bars included.
							indicator_data.indicators[ 2 ] = val3;
							max_indicator_val2 = Math.max( max_indicator_val2, val3 );
							min_indicator_val2 = Math.min( min_indicator_val2, val3 );						
							if ( total_index >= m_start_index ) {
								max_indicator_val = Math.max( Math.max( max_indicator_val, breakout ), breakdown );
								min_indicator_val = Math.min( Math.min( min_indicator_val, breakout ), breakdown );						
							}
						}
					}else if ( singleton.is_demark_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].packDeMarkInfo();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getCountdownStoploss();		
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getStoplossRange();
					}
					val2 = indicator_engine[ window_id ].getOverlayVal( 5 );
					indicator_data.overlays[ 5 ] = val2;
					if ( singleton.has_ichimoku() ) {
						for ( int ii=0; ii<5; ii++ ) {
							switch ( ii ) {
							case 0:
								// Tenkan-sen
								val2 = indicator_engine[ window_id ].getTenkanSen();
								break;
							case 1:
								// Kijun-sen
								val2 = indicator_engine[ window_id ].getKijunSen();
								break;
							case 2:
								// Chikou-sen
								val2 = indicator_engine[ window_id ].getChikouSen();
								break;
							case 3:
								// Senkou span A
								val2 = indicator_engine[ window_id ].getSenkouA();
								break;
							case 4:
								// Senkou span B
								val2 = indicator_engine[ window_id ].getSenkouB();
								break;
							}
							indicator_data.overlays[ ii ] = val2;
							// Warm-up bars store their Ichimoku values but never move the price
							// range.
							if ( total_index < m_start_index ) {
								continue;
							}											
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								// Zero or negative values never lower m_min_price, so empty
								// readings cannot drag the price axis down to zero. m_max_price
								// and m_min_price are only widened here and must already hold the
								// price range on entry.
								if ( val2 > m_max_price ) m_max_price = val2;
								if ( val2 < m_min_price && val2 > 0.0 ) m_min_price = val2;
							}
						}
					}else {
						for ( overlay_index=0; overlay_index<singleton.m_overlay_types.length; overlay_index++ ) {
							// A type of 0 or less marks an empty overlay slot.
							if ( singleton.m_overlay_types[ overlay_index ] <= 0 ) {
								continue;
							}
							overlay_val = indicator_engine[ window_id ].getOverlayVal( overlay_index );
							if ( total_index >= m_start_index ) {
								if ( overlay_val > m_max_price ) m_max_price = overlay_val;
								if ( overlay_val < m_min_price && overlay_val > 0.0 ) m_min_price = overlay_val;										
							}
							indicator_data.overlays[ overlay_index ] = overlay_val;
							if ( singleton.is_bollinger_band( singleton.m_overlay_types[ overlay_index ] ) ) {									
								std_val = indicator_engine[ window_id ].getSTDVal( overlay_index, false );
								upper_band = overlay_val + overlay_param2 * std_val;
								lower_band = overlay_val - overlay_param2 * std_val;
								// Slot 3 holds only the half-width (multiplier times deviation),
								// not a band price. The label code rebuilds the bands as the
								// centre minus and plus this value. With centre 50, deviation 1.5
								// and multiplier 2 it stores 3, and the label reads 47-53. Slot 3
								// is one cell shared by Bollinger, Keltner and Donchian, so with
								// several of them set the slot written last wins.
								indicator_data.overlays[ 3 ] = overlay_param2 * std_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ overlay_index ] ) ) {
								upper_band = indicator_engine[ window_id ].getDonchianUpper();			
								lower_band = indicator_engine[ window_id ].getDonchianLower();
								// midline of the two lines
								val2 = ( upper_band + lower_band ) / 2.0;
								// upper band in the overlay's slot, lower band in slot 3
								indicator_data.overlays[ overlay_index ] = upper_band;
								indicator_data.overlays[ 3 ] = lower_band;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ overlay_index ] ) ) {										
								atr_val = indicator_engine[ window_id ].getKeltnerATR();
								upper_band = overlay_val + overlay_param2 * atr_val;
								lower_band = overlay_val - overlay_param2 * atr_val;
								// As with Bollinger, slot 3 keeps only the multiplier times the
								// ATR. For example, ATR 0.8 at multiplier 2 stores 1.6.
								indicator_data.overlays[ 3 ] = overlay_param2 * atr_val;
								if ( total_index >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}						
						}
					}
					// Stored at the offset from m_indicator_start_index, as described above.
					QDataContainer.s_indicator_lists[ window_id ][ total_index - m_indicator_start_index ] = indicator_data;
				}
			}else {

				// The list was already allocated, so it stays full of null entries when prices are
				// absent.
				Toast toast = Toast.makeText( m_context , "Error: s_price_list not initialized. cannot calculate indicators!", Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.show();
			}
		}else {
			if ( QDataContainer.s_compressed_list != null ) {
				// intraday / weekly chart: one entry per compressed candle
				int num_compressed_pairs = (int)Math.ceil( (double)( m_end_index - m_indicator_start_index + 1 ) / m_compression_ratio );
		        QDataContainer.s_indicator_lists[ window_id ] = new QIndicatorData[ num_compressed_pairs ];
				// In this branch the oscillator ranges take every compressed entry, warm-up
				// candles included, and the engine is scanned in compressed mode.
				for ( total_index=0; total_index<num_compressed_pairs; total_index++ ) {
					indicator_engine[ window_id ].scanRight( total_index, true );
					indicator_data = new QIndicatorData();
					if ( singleton.is_RSI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getRSIVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_MFI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getMFI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );	
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );	
					}else if ( singleton.is_ROC_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getROC();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );								
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
					}else if ( singleton.is_CCI_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getCCI();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
					}else if ( singleton.is_Ultimate_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getUOVal();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
					}else if ( singleton.is_ATR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getATR();
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
					}else if ( singleton.is_OBV_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getOBV();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( first_one ) {
							max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
							first_one = false;
						}else {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
						}
					}else if ( singleton.is_ADL_indicator_x( window_id ) || singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADL();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 0 );
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getIndicatorOverlayVal( 1 );
						if ( singleton.is_Chaikin_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getChaikin();
						}else if ( singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
							indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getBollingerBandwidth();
						}
						if ( first_one ) {
							max_indicator_val = min_indicator_val = indicator_data.indicators[ 0 ];
							first_one = false;
						}else {
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
							max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );
							min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );
						}
					}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getAroonUp();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getAroonDown();	
					}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getADX();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].get_pDI();
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].get_nDI();
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 2 ] );								

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );		
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 2 ] );								
					}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id ) || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK();					
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getfullD();		
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 0 ] );					
						max_indicator_val = Math.max( max_indicator_val, indicator_data.indicators[ 1 ] );	

						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 0 ] );					
						min_indicator_val = Math.min( min_indicator_val, indicator_data.indicators[ 1 ] );			
					}else if ( singleton.is_WilliamR_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].getfullK() - 100.0;
						max_indicator_val = 0.0;
						min_indicator_val = -100.0;
					}else if ( singleton.is_PPO_indicator_x( window_id ) || singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) ) {
						val2 = indicator_engine[ window_id ].getMACDLine();
						double val3 = indicator_engine[ window_id ].getSignalLine();
						double val4 = val2 - val3;
						max_indicator_val = Math.max( max_indicator_val, val4 );					
						min_indicator_val = Math.min( min_indicator_val, val4 );										
						if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
							max_indicator_val = Math.max( max_indicator_val, val2 );					
							max_indicator_val = Math.max( max_indicator_val, val3 );
							min_indicator_val = Math.min( min_indicator_val, val2 );										
							min_indicator_val = Math.min( min_indicator_val, val3 );
						}
						indicator_data.indicators[ 0 ] = val2;
						indicator_data.indicators[ 1 ] = val3;
						indicator_data.indicators[ 2 ] = val4;
					}else if ( singleton.is_demark_indicator_x( window_id ) ) {
						indicator_data.indicators[ 0 ] = indicator_engine[ window_id ].packDeMarkInfo();
						indicator_data.indicators[ 1 ] = indicator_engine[ window_id ].getCountdownStoploss();		
						indicator_data.indicators[ 2 ] = indicator_engine[ window_id ].getStoplossRange();
					}
					val2 = indicator_engine[ window_id ].getOverlayVal( 5 );
					indicator_data.overlays[ 5 ] = val2;
					if ( singleton.has_ichimoku() ) {
						for ( int ii=0; ii<5; ii++ ) {
							switch ( ii ) {
							case 0:
								// Tenkan-sen
								val2 = indicator_engine[ window_id ].getTenkanSen();
								break;
							case 1:
								// Kijun-sen
								val2 = indicator_engine[ window_id ].getKijunSen();
								break;
							case 2:
								// Chikou-sen
								val2 = indicator_engine[ window_id ].getChikouSen();
								break;
							case 3:
								// Senkou span A
								val2 = indicator_engine[ window_id ].getSenkouA();
								break;
							case 4:
								// Senkou span B
								val2 = indicator_engine[ window_id ].getSenkouB();
								break;
							}
							indicator_data.overlays[ ii ] = val2;
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								if ( val2 > m_max_price ) m_max_price = val2;
								if ( val2 < m_min_price && val2 > 0.0 ) m_min_price = val2;
							}
						}
					}else {
						for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {
							if ( singleton.m_overlay_types[ ii ] <= 0 ) {
								continue;
							}
							overlay_val = indicator_engine[ window_id ].getOverlayVal( ii );
							if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {										
								if ( overlay_val > m_max_price ) m_max_price = overlay_val;
								if ( overlay_val < m_min_price && overlay_val > 0.0 ) m_min_price = overlay_val;
							}
							indicator_data.overlays[ ii ] = overlay_val;
							if ( singleton.is_bollinger_band( singleton.m_overlay_types[ ii ] ) ) {									
								std_val = indicator_engine[ window_id ].getSTDVal( ii, true );
								upper_band = overlay_val + overlay_param2 * std_val;
								lower_band = overlay_val - overlay_param2 * std_val;
								indicator_data.overlays[ 3 ] = overlay_param2 * std_val;
								if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ ii ] ) ) {
								upper_band = indicator_engine[ window_id ].getDonchianUpper();			
								lower_band = indicator_engine[ window_id ].getDonchianLower();
								// midline of the two lines
								val2 = ( upper_band + lower_band ) / 2.0;
								// upper band in the overlay's slot, lower band in slot 3
								indicator_data.overlays[ ii ] = upper_band;
								indicator_data.overlays[ 3 ] = lower_band;
								if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ ii ] ) ) {										
								atr_val = indicator_engine[ window_id ].getKeltnerATR();
								upper_band = overlay_val + overlay_param2 * atr_val;
								lower_band = overlay_val - overlay_param2 * atr_val;
								indicator_data.overlays[ 3 ] = overlay_param2 * atr_val;
								if ( compressed_index_to_begin_logical_index( total_index ) >= m_start_index ) {
									if ( upper_band > m_max_price ) m_max_price = upper_band;
									if ( lower_band < m_min_price && lower_band > 0.0 ) m_min_price = lower_band;
								}
							}						
						}
					}
					QDataContainer.s_indicator_lists[ window_id ][ total_index ] = indicator_data;
				}
			}else {
				Toast toast = Toast.makeText( m_context , "Error: s_compressed_list not initialized. cannot calculate indicators!", Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.show();
			}
		}
		
		// put together the indicator label
		init_indicator_ticks( window_id, min_indicator_val, max_indicator_val );
		// For example, a breakout difference from -2 to 3 gives origin -2 and height 5.
		if ( singleton.is_breakout_indicator_x( window_id ) ) {
			m_logical_indicator_origin_y2 = min_indicator_val2;
			m_logical_indicator_extends_h2 = ( max_indicator_val2 - min_indicator_val2 );
		}
		if ( QDataContainer.s_indicator_lists[ window_id ] != null ) {
			// The labels use the newest entry, so the list must not be empty.
			int last_index = QDataContainer.s_indicator_lists[ window_id ].length - 1;
			QIndicatorData last_data = QDataContainer.s_indicator_lists[ window_id ][ last_index ];
			m_indicator_warning_label[ window_id ] = "";
			if ( singleton.is_RSI_indicator_x( window_id ) || singleton.is_Ultimate_indicator_x( window_id ) || singleton.is_ATR_indicator_x( window_id ) || singleton.is_OBV_indicator_x( window_id ) || 
					singleton.is_Chaikin_indicator_x( window_id ) || singleton.is_ADL_indicator_x( window_id ) || singleton.is_CCI_indicator_x( window_id ) || singleton.is_MFI_indicator_x( window_id ) || singleton.is_ROC_indicator_x( window_id ) || singleton.is_WilliamR_indicator_x( window_id ) || 
					singleton.is_Bollinger_Bandwidth_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 );
			}else if ( singleton.is_Aroon_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") Up:" + format_number( last_data.indicators[ 0 ], 5 ) + ", Down:" + format_number( last_data.indicators[ 1 ], 5 );
			}else if ( singleton.is_ADX_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 ) + ", +DI:" + format_number( last_data.indicators[ 1 ], 5 ) + ", -DI:" + format_number( last_data.indicators[ 2 ], 5 );
			}else if ( singleton.is_full_stochastic_indicator_x( window_id ) || singleton.is_slow_stochastic_indicator_x( window_id )  || singleton.is_fast_stochastic_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") %K=" + format_number( last_data.indicators[ 0 ], 5 ) + ", %D=" + format_number( last_data.indicators[ 1 ], 5 );	
			}else if ( singleton.is_MACD_indicator_x( window_id ) || singleton.is_MACD_Histogram_indicator_x( window_id ) || singleton.is_PPO_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") = (" + format_number( last_data.indicators[ 0 ], 5 ) + ", " + format_number( last_data.indicators[ 1 ], 5 ) + ", " + format_number( last_data.indicators[ 2 ], 5 ) + ")";
			}else if ( singleton.is_sentiment_indicator_x( window_id ) || singleton.is_macro_sentiment_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") = (" + format_number( last_data.indicators[ 0 ], 5 ) + ", " + format_number( last_data.indicators[ 1 ], 5 ) + ")";		
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "News Sentiment Indicator is best displayed in daily chart!";
				}
			}else if ( singleton.is_Price_Relative_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = singleton.get_indicator_name( window_id ) + " (" + singleton.m_indicator_params[ window_id ] + ") " + format_number( last_data.indicators[ 0 ], 5 );
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "Price Relative Indicator can only be displayed in daily chart!";
				}				
			}else if ( singleton.is_breakout_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = "Breakout: " + DF0.format( last_data.indicators[ 0 ] ) + ", Breakdown: " + DF0.format( last_data.indicators[ 1 ] ) + ", MA.Diff: " + DF2.format( last_data.indicators[ 2 ] );
				if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
					m_indicator_warning_label[ window_id ] = "";
				}else {
					m_indicator_warning_label[ window_id ] = "Breakout Ratio Indicator is best displayed in daily chart!";
				}				
			}else if ( singleton.is_demark_indicator_x( window_id ) ) {
				m_indicator_label[ window_id ] = "";
				if ( singleton.demark_enabled() ) {
					// The DeMark warning appears only on daily charts compressed to more than one
					// bar per candle.
					if ( !singleton.is_intraday_chart() && !singleton.is_weekly_chart() && m_compression_ratio > 1 ) {
						m_indicator_warning_label[ window_id ] = "DeMark Indicator can only be displayed in 1 candle per day on EOD charts. Pinch zoom to reduce time span.";
					}else {
						m_indicator_warning_label[ window_id ] = "";
					}
				}else {
					m_indicator_warning_label[ window_id ] = "DeMark Indicator requires TD Package subscription. Please see payment menu for details.";
				}
			}
			// The averages are read from indicators[ii + 1], the same slots that hold the second
			// and third lines of some indicators. Labels "o1" and "o2" follow the slot number.
			for ( int ii=0; ii<singleton.m_indicator_MA_index.length; ii++ ) {
				if ( singleton.m_indicator_MA_index[ ii ] > 0 ) {
					m_indicator_label[ window_id ] += " o" + ( ii + 1 ) + ":" + singleton.format_number( last_data.indicators[ ii + 1 ], 5, false );
				}
			}
			m_chart_warning_label = "";
			int SAR_index = -1;
			int supertrend_index = -1;
			if ( singleton.has_ichimoku() ) {
				if ( singleton.ichimoku_enabled() ) {
					// Ichimoku labels are read from the second-to-last entry, so the list needs at
					// least two entries here.
					last_index = QDataContainer.s_indicator_lists[ window_id ].length - 2;
					last_data = QDataContainer.s_indicator_lists[ window_id ][ last_index ];
					m_overlay_labels[ 0 ] = "Tenkan-sen: " + singleton.format_number( last_data.overlays[ 0 ], 5, false );
					m_overlay_labels[ 1 ] = "Kijun-sen: " + singleton.format_number( last_data.overlays[ 1 ], 5, false );
					m_overlay_labels[ 2 ] = "Chikou-sen: " + singleton.format_number( last_data.overlays[ 2 ], 5, false );
					m_overlay_labels[ 3 ] = "Senkou-A: " + singleton.format_number( last_data.overlays[ 3 ], 5, false );
					m_overlay_labels[ 4 ] = "Senkou-B: " + singleton.format_number( last_data.overlays[ 4 ], 5, false );
				}else {
					m_chart_warning_label = "Ichimoku requires Trendlines, Screeners, or TD pack subscription.";
				}
			}else {
				for ( int ii=0; ii<singleton.m_overlay_types.length; ii++ ) {					
					if ( singleton.m_overlay_types[ ii ] <= 0 ) {
						continue;
					}
					if ( singleton.is_parabolic_SAR( singleton.m_overlay_types[ ii ] ) ) {
						SAR_index = ii;
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ], 5, false );
					}else if ( singleton.is_SuperTrend( singleton.m_overlay_types[ ii ] ) ) {
						supertrend_index = ii;
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ], 5, false );					
					}else if ( singleton.is_bollinger_band( singleton.m_overlay_types[ ii ] ) ) {
						// show the lower and upper price points
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data.overlays[ ii ] - last_data.overlays[ 3 ], 5 ) + "-" + format_number( last_data.overlays[ ii ] + last_data.overlays[ 3 ], 5 );
					}else if ( singleton.is_keltner_band( singleton.m_overlay_types[ ii ] ) ) {
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + singleton.format_number( last_data.overlays[ ii ] - last_data.overlays[ 3 ], 5, false ) + "-" + singleton.format_number( last_data.overlays[ ii ] + last_data.overlays[ 3 ], 5, false );
					}else if ( singleton.is_donchian_channel( singleton.m_overlay_types[ ii ] ) ) {
						m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") upper: " + singleton.format_number( last_data.overlays[ ii ], 5, false ) + ", lower:" + singleton.format_number( last_data.overlays[ 3 ], 5, false );										
					}else {
						// shifted moving averages show the value at their offset
						int shift;
						shift = indicator_engine[ window_id ].m_overlay_offsets[ ii ];
						shift = last_index - shift;
						if ( shift != last_index && shift >= 0 && shift < QDataContainer.s_indicator_lists[ window_id ].length ) {
							QIndicatorData last_data2 = QDataContainer.s_indicator_lists[ window_id ][ shift ];
							m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data2.overlays[ ii ], 5 );
						}else {
							m_overlay_labels[ ii ] = singleton.overlay_strs[ singleton.m_overlay_types[ ii ] ] + " (" + singleton.m_overlay_params[ ii ] + ") " + format_number( last_data.overlays[ ii ], 5 );
						}
					}
				}
				if ( SAR_index >= 0 ) {
					// Only daily charts with more than one bar per candle trigger this.
					if ( m_compression_ratio > 1 && !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
						m_chart_warning_label = "Parabolic SAR only be displayed in 1 candle / day chart. Please adjust time frame!";
					}
				}
				// This is checked after the SAR warning and replaces it when both overlays are
				// present.
				if ( supertrend_index >= 0 ) {
					if ( m_compression_ratio > 1 && !singleton.is_intraday_chart() && !singleton.is_weekly_chart() ) {
						m_chart_warning_label = "SuperTrend can only be displayed in 1 candle / day chart. Please adjust time frame!";
					}
				}
			}
		}
	}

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
            int num_indicator_ticks = (int) Math.round(m_logical_indicator_extends_h[id] / indicator_tick_spacing);
            m_indicator_logical_ticks[id] = new float[num_indicator_ticks + 1];
            m_indicator_logical_ticks[id][0] = (float) m_logical_indicator_origin_y[id];


            for (int i = 0; i < num_indicator_ticks; ++i)
                m_indicator_logical_ticks[id][i + 1] = (float) (m_logical_indicator_origin_y[id] + (i + 1) * indicator_tick_spacing);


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


	
	@Override
	protected void onDraw(Canvas canvas) {
		// All drawing in this method targets m_dc; the screen canvas only receives canvasBitmap at
		// the very end.
		super.onDraw(m_dc);

		final int screen_width = getWidth();
		getHeight();

		Singleton instance = Singleton.getInstance();
		
		if(m_initialized && ( QDataContainer.s_eod_initialized || QDataContainer.s_intraday_initialized)){
			m_dc.drawColor(background_color);
			
			// Ticks
			for (int k = 0; k <= m_num_ticks; k++) {
				float logical_y = (float) (m_logical_tick_spacing * k + m_logical_shadow_origin_y);
				// The bottom tick is normally at the shadow origin. It snaps to the real origin
				// only when the two differ by more than 0.01.
				if (k == 0) {
					// Determine tick bottom
					if (Math.abs(m_logical_origin_y - m_logical_shadow_origin_y) > 0.01) {
						logical_y = (float) m_logical_origin_y;
					}
				}
				
				float pixel_y = logical_to_screen_y(logical_y);
				
				// Flag 32 draws a full-width grid line. Otherwise a 7-pixel tick mark is drawn
				// just right of the axis.
				if( Singleton.test_flag( 32)) {
					m_dc.drawLine(m_screen_origin_x,
							pixel_y,
							screen_width - axis_right_margin + 1,
							pixel_y, m_grid_paint);
				} else {
					m_dc.drawLine(screen_width - axis_right_margin + 1,
							pixel_y,
							screen_width - axis_right_margin + 8,
							pixel_y, m_label_paint);
				}
				
				m_dc.drawText(format_number(logical_y, 5), screen_width - axis_right_margin + 10, pixel_y + 3, m_label_paint);
			}
			
			// Y axis
			m_dc.drawLine(5, 20, 5, m_screen_origin_y, m_axis_paint);
			m_dc.drawLine(screen_width - axis_right_margin, 20, screen_width - axis_right_margin, m_screen_origin_y, m_axis_paint);
			
			// X axis
			m_dc.drawLine(5, m_screen_origin_y, screen_width - axis_right_margin, m_screen_origin_y, m_axis_paint);

			for (int k = 0; k < m_time_labels.size(); k++) {
				TimeLabel label = m_time_labels.get(k);
				label.draw(m_dc);
			}
			
			Path line_path = new Path();
			for (int i = 0; i < m_candles.size(); i++) {
				CandleView candle = m_candles.get(i);

				if (Singleton.test_flag( 268435456)) {
					float h_pos = (candle.m_left + candle.m_right ) / 2;
					float v_pos = (candle.m_top + candle.m_bottom ) / 2;
					// The close-line path starts at the first candle's centre and joins each later
					// candle's centre.
					if (i == 0) {
						line_path.moveTo(h_pos, v_pos);
					} else {
						line_path.lineTo(h_pos,  v_pos);
					}
				}

				candle.draw(m_dc);
			}
			
			if (Singleton.test_flag( 268435456)) {
				m_dc.drawPath(line_path, m_line_paint);
			}

			QLinesContainer.draw_annotates(m_dc);

			// Volume bars and ticks
			if(m_num_vol_ticks > 0){
				// m_screen_extends_height is negative (default -400), so vol_height is -80 and the
				// ticks step upward from m_screen_origin_y. vol_height/m_num_vol_ticks is integer
				// division: -80/7 gives -11, not -11.43.
				int vol_height = (int) (0.2*m_screen_extends_height);
				float volume_spacing = vol_height/m_num_vol_ticks;
				for(int r=0; r<=m_num_vol_ticks; r++){
					m_dc.drawLine(0, r*volume_spacing + m_screen_origin_y,
							9, m_screen_origin_y + r*volume_spacing, m_label_paint);
					double volume_num = m_logical_vol_origin_y +  (r* m_logical_vol_tick_spacing);
					String formatted_volume;
					if(is_forex_symbol()){
						formatted_volume = DF4.format(volume_num);
					}else{
						formatted_volume = format_number(volume_num, 4);
					}
					m_dc.drawText(formatted_volume, 10, m_screen_origin_y +  (r*volume_spacing) + 3, m_label_paint);
				}
			}
			
			draw_indicator(0);
			draw_indicator(1);
			
			// Lines without flag 4 first, then those with it
			if (m_trendlines.size() > 0 && Singleton.test_flag( 1)) {
				for (QLineData data : m_trendlines) {
					if (!data.test_flag(4)) {
						draw_line(data);
					}
				}
				for (QLineData data : m_trendlines) {
					if (data.test_flag(4)) {
						draw_line(data);
					}
				}
			}
			
			// Chart and indicator labels
			m_dc.drawText(m_chart_label + " " + m_debug_label, 7, m_chartlabel_offset_y + 20 + 1, m_em_label_paint);
			for (int i = 0; i <= 1; i++) {
				if (Singleton.m_indicator_index[i] > 0 && Singleton.test_flag( 256)) {
					m_dc.drawText(m_indicator_label[i], 7, 
							m_indicator_screen_origin_y[i] + m_indicator_screen_extends_height[i] + m_chartlabel_offset_y + 1,
							m_em_label_paint);

					// Warning labels must be non-null. An empty string means there is no warning
					// to show.
					if (m_indicator_warning_label[i].length() > 0) {
						m_dc.drawText(m_indicator_warning_label[i], 45,
							m_indicator_screen_origin_y[i] + m_indicator_screen_extends_height[i]/2 + 1, m_indicator_warning_paint);
					}
				}
			}
			
			if (m_chart_warning_label.length() > 0) {
				// With the default height of -400 this gives y = 220, the vertical middle of the
				// price pane.
				m_dc.drawText(m_chart_warning_label, 85, 20 - m_screen_extends_height/2 + 1, m_chart_warning_paint);
			}

			if (instance.has_ichimoku()) {
				if (instance.ichimoku_enabled()) {
					for (int k = 0; k < m_overlay_label_paints.length; k++) {
						// Label rows step by m_chartlabel_offset_y + 1, starting below the chart
						// label. m_overlay_labels needs at least as many entries as
						// m_overlay_label_paints, which has five.
						m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
								m_overlay_label_paints[k]);
					}
				}
			} else {
				for (int k = 0; k < Singleton.m_overlay_types.length; k++) {
					int overlay_id = Singleton.m_overlay_types[k];
					
					if (overlay_id > 0) {
						if (instance.is_bollinger_band(overlay_id) || instance.is_keltner_band(overlay_id)) {
							m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
								m_bollinger_text_paint);
						} else {
							m_dc.drawText(m_overlay_labels[k], 7, (m_chartlabel_offset_y + 1)*(k + 2) + 20 + 1,
									m_overlay_label_paints[k]);
						}
					}
				}
			}
			
			// m_popup and m_streaming_popup must be non-null whenever m_current_index is 0 or
			// more.
			if (m_current_index >= 0 && m_popup.m_labels != null) {
				if( Singleton.test_flag( 16777216) ){
					m_dc.drawLine(5, m_current_y, m_width - axis_right_margin, m_current_y, m_ruler_paint);
				}
				
				if (m_popup.m_labels != null) {
					// The ruler sits at the bar's centre: right edge minus half the bar width,
					// with integer division of m_bar_width.
					float sample_pixel_x = screen_index_to_x_right(m_current_index) - m_bar_width/2;
					m_dc.drawLine(sample_pixel_x, 0, sample_pixel_x, m_indicator_screen_origin_y[0], m_ruler_paint);
					m_popup.draw(m_dc);
				}
				
				if (m_streaming_popup.m_labels != null) {
					m_streaming_popup.draw(m_dc);
				}
			}
			
			// A start position of 0 or less on either axis means no drawing is active.
			if (m_drawing_start_x > 0 && m_drawing_start_y > 0) {
				if ( Singleton.test_flag( 512) ) {
					m_dc.drawLine(m_drawing_start_x, m_drawing_start_y, m_drawing_curr_x, m_drawing_curr_y, m_rubberband_paint);
				} else if ( Singleton.test_flag( 4096) ) {
					float start_logical_y = screen_to_logical_y(m_drawing_start_y);
					float curr_logical_y = screen_to_logical_y(m_drawing_curr_y);
					// Levels are measured back from the current point. Example: start 100, curr
					// 110 gives range 10, 50% at 105, 38.2% at 106.18 and 61.8% at 103.82.
					float range = curr_logical_y - start_logical_y;
					// Fibonacci retracement levels: 50%, 38.2%, 61.8%
					float fibo_levels[] = { (curr_logical_y + start_logical_y)/2, curr_logical_y - range*0.382f, curr_logical_y - (1 - 0.382f)*range };
					float lo_pos = Math.min(m_drawing_curr_x, m_drawing_start_x);
					float hi_pos = Math.max(m_drawing_curr_x, m_drawing_start_x);

					float fibo_pixel_y = logical_to_screen_y(curr_logical_y);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("0% " + format_number(curr_logical_y, 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(start_logical_y);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("100% " + format_number(start_logical_y, 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[0]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("50% " + format_number(fibo_levels[0], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[1]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("38.2% " + format_number(fibo_levels[1], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);

					fibo_pixel_y = logical_to_screen_y(fibo_levels[2]);
					m_dc.drawLine(lo_pos, fibo_pixel_y, hi_pos, fibo_pixel_y, m_fibo_paint);
					m_dc.drawText("61.8% " + format_number(fibo_levels[2], 5), lo_pos, fibo_pixel_y - 1, m_fibo_text_paint);
				}
			}
			

			// Flag 536870912 gates only the price and indicator cursors. The streaming cursor is
			// drawn whenever it exists.
			if ( Singleton.test_flag( 536870912) ) {
				if (m_price_cursor != null) {
					m_price_cursor.draw(m_dc);
				}

				if (m_indicator_cursor != null ) {
					m_indicator_cursor.draw(m_dc);
				}
			}
			
			if (m_streaming_cursor != null) {
				m_streaming_cursor.draw(m_dc);
			}

			// This copy sits inside the initialized branch, so before data is loaded nothing is
			// put on the screen canvas.
			canvas.drawBitmap(canvasBitmap, 0, 0, null );
		}
	}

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

	/**
	 * Refreshes trendline and annotation selection and rebuilds the popup for a touch at (x, y).
	 * With test_hit false, hit tests are skipped and a full popup is built whenever a bar exists.
	 */
	public void update_popup_bubble(float x, float y, boolean test_hit) {
		ChartViewActivity parent_activity = (ChartViewActivity) getContext();
		parent_activity.update_arrows_visibility();
		Singleton singleton = Singleton.getInstance();
		m_current_y = y;
		// Subtracting half the ratio moves the hit point from the group's last bar toward its
		// middle. Ratio 5 subtracts 2; ratio 1 subtracts 0.
		int logical_x = screen_x_to_logical_end_index(x) - (m_compression_ratio / 2);
		float logical_y = screen_to_logical_y(y);

		// Trendline tolerance is in logical units, 1/20 of the visible price extent. Annotations
		// are tested below with 4.0 in screen pixels.
		float envolope = (float)m_logical_extends_h / 20.0f;
		boolean selection_exists = false;
		if (m_trendlines.size() > 0 && Singleton.test_flag(1) && test_hit) {
			Iterator<QLineData> line_iter = m_trendlines.iterator();
			while (line_iter.hasNext()) {
				QLineData line_data = line_iter.next();
				if (line_data != null) {
					// Flag 4 is cleared on every tested line, so after this loop only lines hit by
					// this touch keep it.
					line_data.clear_flag(4);
					if (line_data.hitTest(
								logical_x, logical_y,
								envolope)) {
						line_data.set_flag(4);
						selection_exists = true;
					}
				}
			}
		}
		if (QLinesContainer.m_annotates.size() > 0 && test_hit) {
			Iterator<AnnotateView> line_iter = QLinesContainer.m_annotates.iterator();
			while (line_iter.hasNext()) {
				AnnotateView line_data = line_iter.next();
				// Only annotations with flag 2 are tested, and their flag 1 is reset before the
				// hit test.
				if (line_data != null && line_data.test_flag(2)) {
					line_data.clear_flag(1);
					if (line_data.hitTest(x, y, 4.0f)) {
						line_data.set_flag(1);
						selection_exists = true;
					}
				}
			}
		}
		if (selection_exists) {
			parent_activity.set_delete_button_status(View.VISIBLE);
		}
		else {
			parent_activity.set_delete_button_status(View.GONE);
		}

		// Counts screen slots after compression. Bars 10..29 with ratio 3 give ceil(20 / 3) = 7
		// slots, the last holding 2 bars.
		int drawing_length = (int)Math.ceil((double)(m_end_index - m_start_index + 1) / m_compression_ratio);
		m_current_index = screen_x_to_screen_index(x);
		m_current_index = Math.max(0, m_current_index);
		// When drawing_length is 0 this clamps to -1, after the max above has already run.
		m_current_index = Math.min(drawing_length - 1, m_current_index);
		int logical_end_index = screen_index_to_logical_end_index(m_current_index);
		// Begin is clipped to m_start_index, and index_offset shrinks the bar count requested.
		// With ratio 3 and end = m_start_index + 1, begin is m_start_index - 1, so offset is 1 and
		// 2 bars are compressed.
		int logical_begin_index = logical_end_index - m_compression_ratio + 1;
		int index_offset = 0;
		if (logical_begin_index < ChartView.m_start_index) {
			index_offset = ChartView.m_start_index - logical_begin_index;
			logical_begin_index = ChartView.m_start_index;
		}

		QBarData compressed_bar = null;
		if (singleton.is_intraday_chart()) {
			// Only the begin index is range-checked. Past the list end the bar stays null and the
			// future-date branch runs.
			if (QDataContainer.s_intraday_list != null && QDataContainer.s_intraday_list.length > logical_begin_index) {
				compressed_bar = QDataContainer.get_compressed_bar_intraday(0, logical_begin_index, m_compression_ratio - index_offset, m_last_index);
			}
		}
		else {
			if (QDataContainer.s_price_list != null && QDataContainer.s_price_list.length > logical_begin_index) {
				compressed_bar = QDataContainer.get_compressed_bar(0, logical_begin_index, m_compression_ratio - index_offset, m_last_index);
			}
		}
		QIndicatorData ichimoku_data = null;
		if (singleton.has_ichimoku() && singleton.ichimoku_enabled() && QDataContainer.s_indicator_lists[0] != null) {
			if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
				// Intraday and weekly indicator lists are indexed from the end: with length 100,
				// screen index 0 maps to entry 99 and index 5 maps to entry 94.
				int true_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
				if (true_index < QDataContainer.s_indicator_lists[0].length) {
					ichimoku_data = QDataContainer.s_indicator_lists[0][true_index];
				}
			}
			else {
				int true_index = logical_end_index - m_indicator_start_index;
				if (true_index < QDataContainer.s_indicator_lists[0].length) {
					ichimoku_data = QDataContainer.s_indicator_lists[0][true_index];
				}
			}
		}

		if (compressed_bar != null) {
			// Screen y grows downward, so the low maps to the larger y.
			float screen_y_max = logical_to_screen_y((float) compressed_bar.m_low);
			float screen_y_min = logical_to_screen_y((float) compressed_bar.m_high);
			float screen_y_mid = (screen_y_max + screen_y_min) / 2.0f;
			// A flat bar (high == low) still gets a band of mid ± 1% of view height, clipped to
			// the view. With m_height 800 this is mid ± 8.
			float min_height = m_height / 100.0f;
			if (screen_y_max - screen_y_min < min_height) {
				screen_y_max = Math.min(m_height, screen_y_mid + min_height);
				screen_y_min = Math.max(0.0f, screen_y_mid - min_height);
			}
			float senkouA_y = 0.0f;
			float senkouB_y = 0.0f;
			if (ichimoku_data != null) {
				senkouA_y = logical_to_screen_y((float) ichimoku_data.overlays[3]);
				senkouB_y = logical_to_screen_y((float) ichimoku_data.overlays[4]);
			}
			float inchimoku_cloud_min = Math.min(senkouA_y, senkouB_y);
			float inchimoku_cloud_max = Math.max(senkouA_y, senkouB_y);

			// && binds tighter than ||, so the cloud test applies only when ichimoku data exists.
			// Otherwise the full popup shows when the touch falls in the bar's vertical band, at
			// or below m_screen_origin_y + 35, or when test_hit is false.
			if (ichimoku_data != null && y >= inchimoku_cloud_min && y <= inchimoku_cloud_max ||
					y >= screen_y_min && y <= screen_y_max ||
					y >= m_screen_origin_y + 35 || (!test_hit)) {
				String date_str;
				if (singleton.is_intraday_chart()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(compressed_bar.get_time_val()));
					int dd = cal.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH is zero-based, hence the +1 below. Hours are not padded, so
					// 9:05 prints as "9:05".
					int mm = cal.get(Calendar.MONTH);
					int minute = cal.get(Calendar.MINUTE);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					String min_str = "" + minute;
					if (min_str.length() == 1) {
						min_str = "0" + min_str;
					}
					date_str = (mm + 1) + "/" + dd + " " + hour + ":" + min_str;
				}
				else {
					if (m_compression_ratio == 1) {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/");
					}
					else {
						// A compressed bar shows the dates of its first and last bars.
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/") + " - " + QDateParser.date_to_string(new Date(compressed_bar.get_time_val2()), "/");
					}
				}
				String label_str = "Time: " + date_str + "\n";
				label_str += "Touched: " + singleton.format_number(screen_to_logical_y(y), 4, false) + "\n";
				if (is_forex_symbol()) {
					label_str += "Open: " + DF4.format(compressed_bar.get_open()) + "\n";
					label_str += "High: " + DF4.format(compressed_bar.get_high()) + "\n";
					label_str += "Low: " + DF4.format(compressed_bar.get_low()) + "\n";
					label_str += "Close: " + DF4.format(compressed_bar.get_close()) + "\n";
				}
				else {
					label_str += "Open: " + format_number2(compressed_bar.get_open(), 4) + "\n";
					label_str += "High: " + format_number2(compressed_bar.get_high(), 4) + "\n";
					label_str += "Low: " + format_number2(compressed_bar.get_low(), 4) + "\n";
					label_str += "Close: " + format_number2(compressed_bar.get_close(), 4) + "\n";

					if (singleton.m_volume_MA_period > 0) {
						double get_volume = compressed_bar.get_volume();
						double vol_MA_val = 0;
						if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
							vol_MA_val = indicator_data.overlays[5];
						}
						else {
							// Volume MA sums overlays[5] over the group, unlike the indicator
							// values below, which are averaged.
							for (int j=logical_begin_index;j<=logical_end_index;j++) {
								// Assumes the indicator list covers every index from
								// logical_begin_index to logical_end_index, offset by
								// m_indicator_start_index.
								QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][j - ChartView.m_indicator_start_index];
								vol_MA_val += indicator_data.overlays[5];
							}
						}
						label_str += "Volume: " + format_number(get_volume, 4) + "; MA (" + singleton.m_volume_MA_period + ")=" + format_number(vol_MA_val, 4) + "\n";
					}
					else {
						label_str += "Volume: " + format_number(compressed_bar.get_volume(), 4) + "\n";
					}
				}

				if (Singleton.m_indicator_index[0] > 0 &&
					Singleton.test_flag(256)) {
					double[] last_indicator_vals = new double[]{0, 0, 0, 0};
					if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
						QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][QDataContainer.s_indicator_lists[0].length - m_current_index - 1];
						for (int k = 0; k < 4; k++) {
							last_indicator_vals[k] = indicator_data.indicators[k];
						}
					}
					else {
						double[] total_vals = new double[] {0,0,0,0};
						for (int j = logical_begin_index; j <= logical_end_index; j++) {
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][j - ChartView.m_indicator_start_index];
							for (int k = 0; k < 4; k++) {
								total_vals[k] += indicator_data.indicators[k];
							}
						}
						for (int k=0;k<4;k++) {
							// Divides by the bar count after clipping, e.g. begin 8 and end 10
							// give 3.
							last_indicator_vals[k] = total_vals[k] / (logical_end_index - logical_begin_index + 1);
						}
					}
					if (m_num_indicator_lines[0] == 1) {
						label_str += Singleton.getInstance().get_indicator_name(0) + " (" + Singleton.m_indicator_params[0] + ") " + format_number(last_indicator_vals[0], 5) + "\n";
					}
					else {
						if (singleton.is_demark_indicator_x(0) && singleton.demark_enabled()) {
							// Packed counters are read only when no averaging happened. With a
							// ratio above 1 the value at index 0 is a mean of several packed
							// doubles, and its bytes would no longer hold the counters.
							if (singleton.is_intraday_chart() || singleton.is_weekly_chart() || m_compression_ratio <= 1) {
								// The first value packs the setup/countdown counters as bytes of a double
								double packed_info = last_indicator_vals[0];
								double secondary_indicator_val = last_indicator_vals[1];
								double stoploss_range = last_indicator_vals[2];
								byte[] bytes = new byte[8];
								// ByteBuffer writes big-endian by default, so bytes[0] is the most
								// significant byte of the double's bit pattern. Java bytes are
								// signed, so a byte above 127 reads as negative and fails the ">
								// 0" tests below.
								ByteBuffer.wrap(bytes).putDouble(packed_info);
								byte buy_setup_count = bytes[0];
								byte sell_setup_count = bytes[1];
								byte buy_countdown_count = bytes[2];
								byte sell_countdown_count = bytes[3];
								byte current_buy_countdown = bytes[4];
								byte current_sell_countdown = bytes[5];
								byte reserved_byte = bytes[6];
								if (buy_setup_count > 0) {
									label_str += "Reversal Buy Count: " + buy_setup_count + "\n";
								}
								if (sell_setup_count > 0) {
									label_str += "Reversal Sell Count: " + sell_setup_count + "\n";
								}
								if (buy_countdown_count > 0 &&
										current_buy_countdown > 0) {
									label_str += "Exhaustion Buy Count: " + buy_countdown_count + "\n";
								}
								if (sell_countdown_count > 0 &&
										current_sell_countdown > 0) {
									label_str += "Exhaustion Sell Count: " + sell_countdown_count + "\n";
								}
								// A setup count above 8 adds a stop: below the low by
								// stoploss_range for buys, or above the high for sells. Buy takes
								// precedence.
								if (buy_setup_count > 8) {
									double stoploss_val = compressed_bar.get_low() - stoploss_range;
									label_str += "Stoploss: " + singleton.format_number(stoploss_val, 6, true) + "\n";
								}
								else if (sell_setup_count > 8) {
									double stoploss_val = compressed_bar.get_high() + stoploss_range;
									label_str += "Stoploss: " + singleton.format_number(stoploss_val, 6, true) + "\n";
								}
							}
						}
						else {
							String val_strs = "";
							for (int k = 0; k < ChartView.m_num_indicator_lines[0]; k++) {
								val_strs += format_number(last_indicator_vals[k], 5) + ",";
							}
							// Strips the trailing comma. This needs m_num_indicator_lines[0] >= 1,
							// since an empty string makes substring(0, -1) throw.
							val_strs = val_strs.substring(0, val_strs.length() - 1);
							label_str += Singleton.getInstance().get_indicator_name(0) + " (" + Singleton.m_indicator_params[0] + ") " + val_strs + "\n";
							if (singleton.is_sentiment_indicator_x(0) ||
								singleton.is_macro_sentiment_indicator_x(0)) {
								double z_score = last_indicator_vals[3];
								label_str += "Z-score: " + DF3.format(z_score) + "\n";
							}
						}
					}
				}

				if (ichimoku_data != null) {
					label_str += "Tenkan-sen: " + singleton.format_number(ichimoku_data.overlays[0], 5, false) + "\n";
					label_str += "Kijun-sen: " + singleton.format_number(ichimoku_data.overlays[1], 5, false) + "\n";
					label_str += "Chikou-sen: " + singleton.format_number(ichimoku_data.overlays[2], 5, false) + "\n";
					label_str += "Senkou-A: " + singleton.format_number(ichimoku_data.overlays[3], 5, false) + "\n";
					label_str += "Senkou-B: " + singleton.format_number(ichimoku_data.overlays[4], 5, false) + "\n";
				}
				else {
					for (int k = 0; k < Singleton.m_overlay_types.length; k++) {
						if (Singleton.m_overlay_types[k] > 0) {
							double last_overlay_val = 0.0;
							double last_bollinger_range_val = 0.0;
							if (singleton.is_intraday_chart() || singleton.is_weekly_chart()) {
								int true_index = QDataContainer.s_indicator_lists[0].length - m_current_index - 1;
								// A non-zero overlay offset reads the value from offset bars
								// earlier, e.g. true_index 50 with offset 26 reads entry 24. A
								// zero or out-of-range shift falls back to the unshifted entry.
								int offset = indicator_engine[0].m_overlay_offsets[k];
								int offset_index = true_index - offset;
								if (offset_index != true_index &&
										offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
									QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][offset_index];
									last_overlay_val = indicator_data.overlays[k];
									// overlays[3] is read as the band half-width for every overlay
									// k, not only for index 3.
									last_bollinger_range_val = indicator_data.overlays[3];
								}
								else {
									QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][true_index];
									last_overlay_val = indicator_data.overlays[k];
									last_bollinger_range_val = indicator_data.overlays[3];
								}
							} else {
								double total_val = 0.0;
								double total_bollinger_range_val = 0.0;
								for (int j = logical_begin_index; j <= logical_end_index; j++) {
									int true_index = j - ChartView.m_indicator_start_index;
									int offset = indicator_engine[0].m_overlay_offsets[k];
									int offset_index = true_index - offset;
									if (offset_index != true_index &&
											offset_index >= 0 && offset_index < QDataContainer.s_indicator_lists[0].length) {
										QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][offset_index];
										total_val += indicator_data.overlays[k];
										total_bollinger_range_val += indicator_data.overlays[3];
									}
									else {
										QIndicatorData indicator_data = QDataContainer.s_indicator_lists[0][true_index];
										total_val += indicator_data.overlays[k];
										total_bollinger_range_val += indicator_data.overlays[3];
									}
								}
								last_overlay_val = total_val / (logical_end_index - logical_begin_index + 1);
								last_bollinger_range_val = total_bollinger_range_val / (logical_end_index - logical_begin_index + 1);
							}
							if (singleton.is_bollinger_band(Singleton.m_overlay_types[k])) {
								double lower_band = last_overlay_val - last_bollinger_range_val;
								double upper_band = last_overlay_val + last_bollinger_range_val;
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + format_number(lower_band, 5) + "-" + format_number(upper_band, 5) + "\n";
							}
							else if (singleton.is_keltner_band(Singleton.m_overlay_types[k])) {
								double lower_band = last_overlay_val - last_bollinger_range_val;
								double upper_band = last_overlay_val + last_bollinger_range_val;
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + singleton.format_number(lower_band, 5, false) + "-" + singleton.format_number(upper_band, 5, false) + "\n";
							}
							else if (singleton.is_donchian_channel(Singleton.m_overlay_types[k])) {
								// For Donchian, overlays[3] holds the lower edge and overlays[k]
								// the upper, not a centre and a range.
								double lower_band = last_bollinger_range_val;
								double upper_band = last_overlay_val;
								label_str += singleton.overlay_strs[Singleton.m_overlay_types[k]] + ": " + singleton.format_number(lower_band, 5, false) + "-" + singleton.format_number(upper_band, 5, false) + "\n";
							}
							else {
								label_str += Singleton.getInstance().overlay_strs[Singleton.m_overlay_types[k]] + " (" + Singleton.m_overlay_params[k] + ") " + format_number(last_overlay_val, 5) + "\n";
							}
						}
					}
				}

				// String.split drops trailing empty strings, so the final "\n" adds no blank line.
				m_popup.m_labels = label_str.split("\\n");
				m_popup.calculate_size();

				// The +1 treats the edges from calculate_size as inclusive.
				int popup_width = (int)(m_popup.m_right - m_popup.m_left + 1);
				int popup_height = (int)(m_popup.m_bottom - m_popup.m_top + 1);
				int horizontal_distance = 50;
				// The popup opens on the half away from the touch, 50 px off, and 9 px above it,
				// kept at least 2 px below the top edge.
				if (x > m_width / 2.0f) {
					m_popup.m_left = x - popup_width - horizontal_distance;
				}
				else {
					m_popup.m_left = horizontal_distance + x;
				}
				m_popup.m_top = y - popup_height - 9.0f;
				if (m_popup.m_top < 2.0f) {
					m_popup.m_top = 2.0f;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				// Aims at the bar centre: the slot's right edge minus half the bar width.
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
			}
			else if (Singleton.test_flag(16777216)) {
				String date_str;
				if (singleton.is_intraday_chart()) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(compressed_bar.get_time_val()));
					int dd = cal.get(Calendar.DAY_OF_MONTH);
					int mm = cal.get(Calendar.MONTH);
					int minute = cal.get(Calendar.MINUTE);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					String min_str = "" + minute;
					if (min_str.length() == 1) {
						min_str = "0" + min_str;
					}
					date_str = (mm + 1) + "/" + dd + " " + hour + ":" + min_str;
				}
				else {
					if (m_compression_ratio == 1) {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/");
					}
					else {
						date_str = QDateParser.date_to_string(new Date(compressed_bar.get_time_val()), "/") + " - " + QDateParser.date_to_string(new Date(compressed_bar.get_time_val2()), "/");
					}
				}
				String label_str = date_str + "\n";
				label_str += singleton.format_number(screen_to_logical_y(y), 4, false);

				m_popup.m_labels = label_str.split("\\n");
				m_popup.calculate_size();

				int popup_width = (int) (m_popup.m_right - m_popup.m_left + 1);
				int popup_height = (int) (m_popup.m_bottom - m_popup.m_top + 1);
				int horizontal_distance = 50;
				if (x > m_width / 2.0f) {
					m_popup.m_left = x - popup_width - horizontal_distance;
				} else {
					m_popup.m_left = horizontal_distance + x;
				}
				m_popup.m_top = y - popup_height - 9.0f;
				if (m_popup.m_top < 2.0f) {
					m_popup.m_top = 2.0f;
				}
				m_popup.m_right = m_popup.m_left + popup_width;
				m_popup.m_bottom = m_popup.m_top + popup_height;
				m_popup.m_touch_y = y;
				m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
			}
			else {
				m_current_index = -1;
			}
		}
		else {
			// No bar at this position: the touch is past the last data point
			int offset = logical_end_index - m_last_index;
			String label_str = "Future date +" + offset + "\n";
			label_str += singleton.format_number(screen_to_logical_y(y), 4, false) + "\n";
			float senkouA_y = 0.0f;
			float senkouB_y = 0.0f;
			if (ichimoku_data != null) {
				senkouA_y = logical_to_screen_y((float) ichimoku_data.overlays[3]);
				senkouB_y = logical_to_screen_y((float) ichimoku_data.overlays[4]);
			}
			float inchimoku_cloud_min = Math.min(senkouA_y, senkouB_y);
			float inchimoku_cloud_max = Math.max(senkouA_y, senkouB_y);
			if (ichimoku_data != null && (y >= inchimoku_cloud_min && y <= inchimoku_cloud_max)) {
				label_str += "Tenkan-sen: " + singleton.format_number(ichimoku_data.overlays[0], 5, false) + "\n";
				label_str += "Kijun-sen: " + singleton.format_number(ichimoku_data.overlays[1], 5, false) + "\n";
				label_str += "Chikou-sen: " + singleton.format_number(ichimoku_data.overlays[2], 5, false) + "\n";
				label_str += "Senkou-A: " + singleton.format_number(ichimoku_data.overlays[3], 5, false) + "\n";
				label_str += "Senkou-B: " + singleton.format_number(ichimoku_data.overlays[4], 5, false) + "\n";
			}
			m_popup.m_labels = label_str.split("\\n");
			m_popup.calculate_size();

			int popup_width = (int)(m_popup.m_right - m_popup.m_left + 1);
			int popup_height = (int)(m_popup.m_bottom - m_popup.m_top + 1);
			int horizontal_distance = 50;
			if (x > m_width / 2.0f) {
				m_popup.m_left = x - popup_width - horizontal_distance;
			}
			else {
				m_popup.m_left = horizontal_distance + x;
			}
			m_popup.m_top = y - popup_height - 9.0f;
			if (m_popup.m_top < 2.0f) {
				m_popup.m_top = 2.0f;
			}
			m_popup.m_right = m_popup.m_left + popup_width;
			m_popup.m_bottom = m_popup.m_top + popup_height;
			m_popup.m_touch_y = y;
			m_popup.m_touch_x = screen_index_to_x_right(m_current_index) - ChartView.m_bar_width / 2;
		}
		// Redraws so the popup and selection flags take effect.
		invalidate();
	}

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

                            second_index = 1;
                            first_index = 0;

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

                } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {


                    // 1st priority is trendline tool
                    if (Singleton.test_flag(512) || Singleton.test_flag(4096)) {

                        // Multi finger mode, make this the end point.
                        if (event.getPointerCount() > 1) {

                            second_index = 1;
                            first_index = 0;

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

                        fibo_line = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_LINE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

                        // need to be converted from screen to logical data index
                        fibo_line.m_left_index = Math.max(0,  screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = end_price;
                        fibo_line.m_high_price = end_price;

                        QLinesContainer.add_annotate(fibo_line);

                        // another
                        fibo_line = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_LINE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = start_price;
                        fibo_line.m_high_price = start_price;
                        QLinesContainer.add_annotate(fibo_line);

                        // one more
                        fibo_line = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_LINE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = mid_price;
                        fibo_line.m_high_price = mid_price;
                        QLinesContainer.add_annotate(fibo_line);

                        // fibo 1
                        fibo_line = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_LINE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = price_38;
                        fibo_line.m_high_price = price_38;
                        QLinesContainer.add_annotate(fibo_line);

                        // last fibo
                        fibo_line = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_LINE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

                        fibo_line.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_line.m_right_index = screen_x_to_logical_end_index(right_x);
                        fibo_line.m_low_price = price_62;
                        fibo_line.m_high_price = price_62;
                        QLinesContainer.add_annotate(fibo_line);


                        // -------------- Values ---------------------------

                        Rect bounding_rect = new Rect();

                        AnnotateView fibo_text = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);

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
                        fibo_text = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(start_price) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = start_price;
                        fibo_text.m_text = "100% " + format_number(start_price, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // half price
                        fibo_text = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(mid_price) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = mid_price;
                        fibo_text.m_text = "50% " + format_number(mid_price, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // Fibo 1
                        fibo_text = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
                        fibo_text.m_left_index = Math.max(0, screen_x_to_logical_end_index(left_x) - m_compression_ratio + 1);
                        fibo_text.m_high_price = screen_to_logical_y(logical_to_screen_y(price_38) - m_fibo_offset_y - 2);
                        fibo_text.m_low_price = price_38;
                        fibo_text.m_text = "38.2% " + format_number(price_38, 5);
                        m_fibo_text_paint.getTextBounds(fibo_text.m_text, 0, fibo_text.m_text.length(), bounding_rect);
                        fibo_text.m_right_index = Math.max(0, screen_x_to_logical_end_index(left_x + bounding_rect.width()));
                        QLinesContainer.add_annotate(fibo_text);

                        // Fibo 2
                        fibo_text = new AnnotateView(m_context, AnnotateView.STYLE_FIBO_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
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

	public void zoom_chart(int x) {
		if (m_initialized) {
			// Scrolls by the distance between the window midpoint and x, e.g. start 100, end 200,
			// x 120 gives delta 30.
			int old_pos = (m_start_index + m_end_index)/2;
			int delta = old_pos - x;
			scroll_chart(delta);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{ 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}  


	/**
	 * Moves the visible window by delta bars and keeps its length unchanged. A positive delta
	 * moves to earlier bars and a negative one to later bars.
	 */
	public void scroll_chart(int delta) {
		Singleton s = Singleton.getInstance();
		int original_duration = m_end_index - m_start_index + 1;
		boolean redraw = false;
		if ((delta > 0) && (m_start_index > 0)) {
			m_start_index = Math.max(0, m_start_index - delta);
			m_end_index = Math.max(0, m_start_index + original_duration - 1);
			// The indicator window starts before the visible start by the smaller of the two
			// offsets. It is never below 0.
			m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
			redraw = true;
		} else if (delta < 0) {
			int total_length = 0;
			if (s.is_intraday_chart()) {
				if (QDataContainer.s_intraday_list != null) {
					total_length = QDataContainer.s_intraday_list.length + s.m_x_offset;
				}
			} else {
				if (QDataContainer.s_price_list != null) {
					total_length = QDataContainer.s_price_list.length + s.m_x_offset;
				}
			}
			if (m_end_index < total_length) {
				// Clamped so the window never runs past the last bar, including the m_x_offset
				// extension.
				m_end_index = Math.min(total_length - 1, m_end_index - delta);
				m_start_index = Math.max(0, m_end_index - original_duration + 1);
				m_indicator_start_index = Math.max(Math.max(0, m_start_index - get_indicator_start_offset(0)), m_start_index - get_indicator_start_offset(1));
			}
			redraw = true;
		} 
		if (redraw) {
			m_current_index = -1;
			// Gesture handlers check m_initialized, so clearing it while init_data runs keeps them
			// off half-built state.
			m_initialized = false;
			init_data();
			m_initialized = true;
			invalidate();
		}
	}

	public void generate_TDST_levels(int id) {
		Singleton s = Singleton.getInstance();
		if (s.is_demark_indicator_x(id) && Singleton.test_flag(256)) { 
			if ((QDataContainer.s_indicator_lists[id] != null) && (s.is_intraday_chart() || s.is_weekly_chart() || (m_compression_ratio <= 1)) && s.demark_enabled()) {
				boolean lines_added = false; 
				// Rounds up so a partial last slot is still visited, e.g. 100 bars at ratio 3
				// gives 34 slots.
				int drawing_length = (int)Math.ceil((double)(m_end_index - m_start_index + 1)/m_compression_ratio);
				m_buy_setup_complete = false; 
				m_sell_setup_complete = false; 
				for (int index=0; index<drawing_length; index++) { 
					int logical_end_index = screen_index_to_logical_end_index(index);
					QBarData data_bar = null;
					if (s.is_intraday_chart()) { 
						if ((QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > logical_end_index)) {
							data_bar = QDataContainer.get_compressed_bar_intraday(0, logical_end_index, 1, m_last_index);
						}
					} else {
						if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > logical_end_index)) {
							data_bar = QDataContainer.get_compressed_bar(0, logical_end_index, 1, m_last_index);
						}
					} 
					if (s.is_intraday_chart() || s.is_weekly_chart()) {
						if (QDataContainer.s_indicator_lists[id] != null) { 
							// On intraday and weekly charts the indicator list is read from its
							// end, so screen index 0 maps to the last element, e.g. length 100
							// gives 99.
							int true_index = QDataContainer.s_indicator_lists[id].length - index - 1;
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[id][true_index];
							lines_added = TDST_gen_helper(indicator_data, data_bar, index) || lines_added;
						}
					} else {
						screen_index_to_logical_range(index);
						int begin_offset = m_logical_begin_index - m_indicator_start_index;
						int end_offset = m_logical_end_index - m_indicator_start_index;

						// Only slots holding exactly one logical bar (begin equals end) are used,
						// and both offsets must fall inside the indicator list.
						if ((begin_offset>=0) && (end_offset>=0) && (QDataContainer.s_indicator_lists[id] != null) && (begin_offset<QDataContainer.s_indicator_lists[id].length) && (end_offset<QDataContainer.s_indicator_lists[id].length) && (m_logical_begin_index == m_logical_end_index) && (QDataContainer.s_indicator_lists[id] != null)) {
							int true_index = m_logical_begin_index - m_indicator_start_index; 
							QIndicatorData indicator_data = QDataContainer.s_indicator_lists[id][true_index];
							lines_added = TDST_gen_helper(indicator_data, data_bar, index) || lines_added;
						}
					}
				}
				if (lines_added) {
					invalidate();
				}
			}
		}
	}

	public int scan_candlestick_pattern() {
		// Old pattern highlights are cleared even when scanning is disabled, so stale matches
		// never stay on screen.
		QLinesContainer.clear_annotates_by_type(AnnotateView.STYLE_HIGHLIGHT);  
		int num_matches = 0;
		Singleton s = Singleton.getInstance();
		if ((s.is_intraday_chart() || s.is_weekly_chart() || (m_compression_ratio <= 1)) && s.candlestick_pattern_enabled()) {
			boolean lines_added = false; 
			// Extra ATR_period bars give the ATR calculation history before the oldest scanned
			// bar.
			int lookback = s.m_candlestick_scan_duration + Candlestick_Engine.m_ATR_period;
			Candlestick_Engine candlestick_engine = new Candlestick_Engine(s.m_candlestick_prior_trend_length);
			Candlestick_Engine.s_candlestick_list = new QBarData[lookback];
			for (int index=0; index<lookback; index++) { 
				int logical_end_index = screen_index_to_logical_end_index(index);
				QBarData data_bar = null;
				if (s.is_intraday_chart()) { 
					if ((QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > logical_end_index)) {
						data_bar = QDataContainer.get_compressed_bar_intraday(0, logical_end_index, 1, m_last_index);
					}
				} else {
					if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > logical_end_index)) {
						data_bar = QDataContainer.get_compressed_bar(0, logical_end_index, 1, m_last_index);
					}
				}
				// The list is stored oldest first: screen index 0, the newest bar, goes to slot
				// lookback - 1.
				Candlestick_Engine.s_candlestick_list[lookback - index - 1] = data_bar; 
			}
			Candlestick_Engine.calculate_indicators();
			int total_pattern_length = Candlestick_Engine.getPatternSize(s.m_candlestick_index);
			boolean is_first = true;
			// Stops early enough that a whole pattern fits inside the scan window.
			for (int screen_index = s.m_x_offset; screen_index < (s.m_candlestick_scan_duration - total_pattern_length + 1); screen_index++) {
				int index = lookback - screen_index - 1; 
				if (candlestick_engine.match_pattern(s.m_candlestick_index, index)) {
					AnnotateView highlight_area = new AnnotateView(m_context, AnnotateView.STYLE_HIGHLIGHT, AnnotateView.PERSISTENT);
					// Only the first match is flagged and becomes the selected highlight.
					if (is_first) {
						is_first = false;
						highlight_area.set_flag(8);
						QLinesContainer.m_selected_highlight_object = highlight_area;
					}
					highlight_area.m_right_index = screen_index_to_logical_end_index(screen_index);
					// The highlight covers the pattern's bars ending at the match, e.g. size 3 and
					// right 50 give 48..50.
					highlight_area.m_left_index = highlight_area.m_right_index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1;
					QBarData data = Candlestick_Engine.s_candlestick_list[index];
					highlight_area.m_high_price = (float)Candlestick_Engine.get_max_val(index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1, index);
					highlight_area.m_low_price = (float)Candlestick_Engine.get_min_val(index - Candlestick_Engine.getPatternSize(s.m_candlestick_index) + 1, index);
					num_matches++; 
					boolean added = QLinesContainer.add_unique_annotate(highlight_area, false);
					lines_added = added || lines_added;
				}
			} 
			if (lines_added) {
				invalidate();
			}
		}
		return num_matches;
	}
	
	
	public boolean TDST_gen_helper(QIndicatorData indicator_data, QBarData data_bar, int index) {
		boolean lines_added = false;
		double packed_info = indicator_data.indicators[0];
		byte[] bytes = new byte[8];
		// Unpacks the DeMark state stored in the first indicator value. ByteBuffer writes
		// big-endian, so bytes[0] is the double's most significant byte. Byte 7 is never read.
		// Java bytes are signed, so any raw byte above 127 reads as negative and fails the "> 0"
		// checks below.
		ByteBuffer.wrap(bytes).putDouble(packed_info);
		byte buy_setup_count = bytes[0];
		byte sell_setup_count = bytes[1];
		byte buy_countdown_count = bytes[2];
		byte sell_countdown_count = bytes[3];
		byte mark_high_point = bytes[4];
		byte mark_low_point = bytes[5];
		byte mark_index = bytes[6];
		Singleton s = Singleton.getInstance();
		if (buy_setup_count > 0) {
			if (buy_setup_count >= 9) {
				m_buy_setup_complete = true;
			} else if ((buy_setup_count == 1) && m_buy_setup_complete) {
				m_buy_setup_complete = false;
				if (data_bar != null) {
					AnnotateView tdst_line = new AnnotateView(m_context, AnnotateView.STYLE_TDST_RESISTANCE, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT); 
					tdst_line.m_left_index = screen_index_to_logical_end_index(index);
					// The line spans nine logical bars, e.g. left 40 gives right 48.
					tdst_line.m_right_index = tdst_line.m_left_index + 8;
					tdst_line.m_high_price = tdst_line.m_low_price = (float) data_bar.get_high(); 
					boolean added = QLinesContainer.add_unique_annotate(tdst_line, false);
					lines_added = added || lines_added;
					if (added){
						Rect bounding_rect = new Rect();
						AnnotateView annotate_view = new AnnotateView(m_context, AnnotateView.STYLE_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
						annotate_view.m_left_index = tdst_line.m_right_index + 1;
						// Screen y grows downward, so subtracting half of m_fibo_offset_y puts the
						// label's top above the line before converting back to a price.
						annotate_view.m_high_price = screen_to_logical_y(logical_to_screen_y(tdst_line.m_low_price) - m_fibo_offset_y / 2 + 1 );  
						annotate_view.m_low_price = tdst_line.m_low_price; 
						annotate_view.m_text = "R:" + s.format_number(tdst_line.m_low_price, 5, false);
						m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect);
						int text_width = bounding_rect.width() + 1; 
						// Converts the label's pixel width back to a logical index so the label
						// box covers its text. The result is clamped so it is never below 0.
						annotate_view.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(annotate_view.m_left_index) + text_width)); 
						QLinesContainer.add_annotate(annotate_view);
					}
				}
			}
		}
		if (sell_setup_count > 0) {
			if (sell_setup_count == 9) {
				m_sell_setup_complete = true; 
			} else if ((sell_setup_count == 1) && m_sell_setup_complete) {
				m_sell_setup_complete = false;
				if (data_bar != null) { 
					AnnotateView tdst_line = new AnnotateView(m_context, AnnotateView.STYLE_TDST_SUPPORT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT); 
					tdst_line.m_left_index = screen_index_to_logical_end_index(index);
					tdst_line.m_right_index = tdst_line.m_left_index + 8;
					tdst_line.m_high_price = tdst_line.m_low_price = (float) data_bar.get_low(); 
					boolean added = QLinesContainer.add_unique_annotate(tdst_line, false);
					lines_added = added || lines_added;
					if (added){
						Rect bounding_rect = new Rect();
						AnnotateView annotate_view = new AnnotateView(m_context, AnnotateView.STYLE_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT);
						annotate_view.m_left_index = tdst_line.m_right_index + 1;
						annotate_view.m_high_price = screen_to_logical_y(logical_to_screen_y(tdst_line.m_low_price) - m_fibo_offset_y / 2 + 1 );  
						annotate_view.m_low_price = tdst_line.m_low_price; 
						annotate_view.m_text = "S:" + s.format_number(tdst_line.m_low_price, 5, false); 
						m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect);
						int text_width = bounding_rect.width() + 1; 
						annotate_view.m_right_index = Math.max(0, screen_x_to_logical_end_index(logical_index_to_x_right(annotate_view.m_left_index) + text_width)); 
						QLinesContainer.add_annotate(annotate_view);
					}
				}
			}
		}
		return lines_added;
	}

	void add_annotate_text(String text) {
		// A position is present only after a confirmed single tap has recorded one. Zero
		// coordinates count as unset.
		if (m_annotate_x > 0.0f && m_annotate_y > 0.0f) {
			AnnotateView annotate_view = new AnnotateView(m_context, AnnotateView.STYLE_TEXT, AnnotateView.SELECTABLE | AnnotateView.PERSISTENT); 
			annotate_view.m_text = text; 
			Rect bounding_rect = new Rect();
			m_annotate_text_paint.getTextBounds(annotate_view.m_text, 0, annotate_view.m_text.length(), bounding_rect); 
			// The x position is capped just past the drawable width, and the left edge is moved
			// back one compression slot.
			annotate_view.m_left_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x)) - m_compression_ratio;
			annotate_view.m_low_price = screen_to_logical_y(m_annotate_y);
			// Subtracting the text height gives the price at the label's top edge.
			annotate_view.m_high_price = screen_to_logical_y(m_annotate_y - bounding_rect.height());
			annotate_view.m_right_index = screen_x_to_logical_end_index(Math.min(m_screen_extends_width + 5, m_annotate_x + bounding_rect.width())); 
			QLinesContainer.add_annotate(annotate_view);
		}
	}

	public void set_last_index_and_bar() {
		m_last_index = 0;
		m_last_bar = null; 
		Singleton s = Singleton.getInstance();
		if (s.is_intraday_chart() && (QDataContainer.s_intraday_list != null) && (QDataContainer.s_intraday_list.length > 0)) {
			// The last index is clamped to [0, length - 1]. With no data it stays 0 and the last
			// bar stays null.
			m_last_index = Math.min(m_end_index, QDataContainer.s_intraday_list.length - 1); 
			m_last_index = Math.max(0, m_last_index);
			m_last_bar = QDataContainer.s_intraday_list[m_last_index];
		} else if ((QDataContainer.s_price_list != null) && (QDataContainer.s_price_list.length > 0)) { 
			m_last_index = Math.min(m_end_index, QDataContainer.s_price_list.length - 1);
			m_last_index = Math.max(0, m_last_index);
			m_last_bar = QDataContainer.s_price_list[m_last_index]; 
		}
	}

	boolean is_forex_symbol() { 
		if (m_stock_info != null && m_stock_info.test_flag(1)) { 
			return true;						
		}
		return false;
	}

	/**
	 * Scales only the alpha channel, e.g. alpha 255 with factor 0.5 rounds to 128.
	 */
	public int adjustAlpha(int color, float factor) {
		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(m_context);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	} 

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener { 

		@Override
		public boolean onDown(MotionEvent e) { 
			if (m_initialized) { 
				Singleton.getInstance();
				float eventX = e.getX();
				float eventY = e.getY(); 
				// The popup bubble is suppressed while any of flags 512, 4096 or 8192 is set.
				if (!Singleton.test_flag(512) && !Singleton.test_flag(4096) && !Singleton.test_flag(8192)) {
					update_popup_bubble(eventX, eventY, Singleton.test_flag(2048)); 
				}
			} 
			return true; 
		} 

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) { 
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) { 
			float eventX = e.getX();
			if (m_initialized) {   
				int logical_end_index = screen_x_to_logical_end_index(eventX); 
				// The scale centre is the middle of the compressed slot under the tap, capped at
				// the window end.
				int logical_begin_index = Math.max(0, logical_end_index - ChartView.m_compression_ratio + 1);  
				m_scale_mid_index = (logical_begin_index + logical_end_index) / 2;  
				m_scale_mid_index = Math.min(m_scale_mid_index, m_end_index);
				return do_scale(1.3f); 
			}
			return false;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (m_initialized && Singleton.test_flag(8192)) {
				m_annotate_x = e.getX();
				m_annotate_y = e.getY();
				ChartViewActivity parent_activity = (ChartViewActivity) getContext();
				parent_activity.show_annotate_layout();
				// The flag is cleared so only one tap is taken as the annotation point.
				Singleton.clear_flag(8192);
			}
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) { 
			if (m_initialized && !Singleton.test_flag(512) && !Singleton.test_flag(4096)) { 
				if (!m_scaling) {
					if (Singleton.test_flag(2048)) {
						// Pixels are converted to bars and scaled by the compression ratio. The
						// sign is flipped so a leftward drag shows later bars, e.g. distanceX 50,
						// bar width 5, ratio 2 gives -20.
						int delta = (int)(-m_compression_ratio*distanceX / m_min_bar_width);
						scroll_chart(delta); 
					} else {
						update_popup_bubble(e2.getX(), e2.getY(), false);
					}
				}
			}
			return true; 
		} 
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) { 
			m_scaling = false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {  
			if (m_initialized && !Singleton.test_flag(512) && !Singleton.test_flag(4096)) { 
				float focus_x = detector.getFocusX();
				int logical_end_index = screen_x_to_logical_end_index(focus_x); 
				int logical_begin_index = Math.max(0, logical_end_index - ChartView.m_compression_ratio + 1);  
				m_scale_mid_index = (logical_begin_index + logical_end_index) / 2;  
				m_scale_mid_index = Math.min(m_scale_mid_index, m_end_index); 
				// Sentinel extremes make the next pass recompute the price range from scratch.
				m_max_price = 0.0f; 
				m_min_price = 100000000.0f;
				m_scaling = true; 
			} 
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) { 
			if (m_initialized && m_scaling) {
				// Resets the current index so it is not reused across a zoom step.
				m_current_index = -1;
				float scale_factor = detector.getScaleFactor(); 
				return do_scale(scale_factor); 
			}
			return false;
		}
	}
}
