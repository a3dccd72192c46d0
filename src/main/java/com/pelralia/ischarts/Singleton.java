package com.pelralia.ischarts;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;

public class Singleton 
{
	/**
	 * Created eagerly during class initialization. All instance state below lives in this one
	 * object, while the display and server flag words are static.
	 */
	private static final Singleton instance = new Singleton();
	    
	/**
	 * These formatters are shared by all callers, and DecimalFormat is not synchronized, so use
	 * them from one thread at a time. "#.##" turns 3.14159 into "3.14" and 5.0 into "5", because
	 * trailing zeros after the point are dropped.
	 */
	public final DecimalFormat DF0 = new DecimalFormat("#");
	public final DecimalFormat DF1 = new DecimalFormat("#.#");
	public final DecimalFormat DF2 = new DecimalFormat("#.##");
	public final DecimalFormat DF3 = new DecimalFormat("#.###");
	public final DecimalFormat DF4 = new DecimalFormat("#.####");
	
	public static final int SHOW_TRENDLINES = 1;
	public static final int OFFLINE_MODE = 2;
	public static final int QUOTE_UPDATED = 4;
	public static final int TRENDLINES_PACK = 8;
	public static final int SCREENER_PACK = 16;
	
	public static final int FORCE_GET_HISTORICAL = 32;
	public static final int FULL_SCREEN = 64;
	public static final int TOOLBAR_SHOWN = 128;
	/**
	 * Masks here reuse values already taken above, so 16 is both SCREENER_PACK and
	 * SHOW_VERTICAL_GRID. A mask only has meaning in the flag word it belongs to, and testing it
	 * against another word reads an unrelated bit.
	 */
	public static final int SHOW_VERTICAL_GRID = 16;
	
	public static final int SHOW_HORIZONTAL_GRID = 32;
	public static final int GREEN_UP_CANDLE = 8;
	public static final int DRAW_TRENDLINES = 512;
	public static final int ENABLE_ADVANCED_BACKTESTING = 16;
	public static final int SHOW_INDICATOR = 256;
	
	public static final int CRYPTO_SYMBOL = 2;
	public static final int EXTRA_FOLLOW_SORT = 1024;
	public static final int SCROLL_MODE = 2048;
	public static final int FIBO_MODE = 4096;
	public static final int PLAYGROUND_MODE = 0x20000000;
	
	public static final int ANNOTATE_MODE = 8192;
	public static final int SKIP_SAVING_TRENDLINES = 32768;
	public static final int BAR_CHART = 16384;	
	public static final int ONEIL_BAR_CHART = 131072;
	
	public static final int YAHOO_DATA_SOURCE_DEPRECATED = 524288;
	public static final int STABLE_Y_AXIS = 262144;
	public static final int AUTO_INTRADAY_SCAN = 1048576;
	public static final int FORCE_EST_TIME_ZONE = 2097152;
	
	public static final int HEIKIN_ASHI_BAR_CHART = 4194304;
	public static final int ALLOW_PORTRAIT_CHART = 67108864;
	public static final int LOG_SCALE = 33554432;
	public static final int SHOW_HORIZONTAL_RULER = 16777216;
	
	public static final int HIDE_POPUP_TEXT = 8388608;
	public static final int LINE_CHART = 0x10000000;
	public static final int SOUND_EFFECT_ON = 0x08000000;
	
	public static final int HIDE_PRE_MARKET = 0x40000000;
	public static final int AUTO_GEN_TRENDLINES = 65536;
	private static final int s_MAX_BIT_LIMIT = 127;
		
	public static final int AUTO_INTRADAY_STREAMING = 8;
	
	public static final int BASIC_CHARTS = 4;
	public static final int COLORED_PRICES = 4;
	public static final int TD_PACK = 32;
	public static final int TA_PACK = 64;
	
	/**
	 * These are distinct codes, not bit masks. 3 shares bits with 1 and 2, so compare m_app_id
	 * with == rather than with the test_* helpers.
	 */
	public static final int APP_ISCHARTS = 1;
	public static final int APP_DEMARK = 3;
	public static final int APP_FOREX = 4;
    public static final int APP_TRENDLINES = 5;
    public static final int APP_BREAKOUTS = 6;
    
    public static final int EXPIRED_VERSION = 1;
    public static final int APP_DRAGONFISH = 2;
    public static final int TRIAL_VERSION = 2;
    
    public static final int FOREX_SYMBOL = 1;
    public static final int ALLOW_IEX_DATA_TRIAL = 1;    
    // IEX Data control
    
    public static final int ALLOW_IEX_DATA_PRO = 2;
    public static final int ALLOW_IEX_DATA_MASTER = 4;
    
    public static int m_default_server_flags = 31;
    public static int m_default_display_flags = 687934773;
    		
	/**
	 * Static initializers run in textual order, so the default must stay declared above this line.
	 * Resetting to defaults means assigning the default back to the working word.
	 */
	public static int m_display_flags = m_default_display_flags;
	public static int m_server_flags = m_default_server_flags;
	
	public static int[] m_indicator_index = {2, 0};
	// select indicator color theme
	public static int m_color_theme = 0; // 0 - scientific (default), 1 white, 2 retro
	
	public static String m_indicator_params[] = {"14", ""};
	public static int [] m_indicator_MA_index = {0, 0};
	public static String m_indicator_MA_params[] = {"10", "10"};
	
	public static int m_market_data_source = 0;
	public static String m_IEX_encoded_str1 = "av_6n5315l3p6m04ol4m73ln7148353n492";
	public static String m_IEX_encoded_str2 = "av_8768p7nop93l42m29noq702p2l72l390";
	
	public static String m_stripe_key_x = "av_wtgp_m4cSsshR93GpBHoUd8HdXWIW";
	public static String m_tradier_consumer_key_x = "ZKFlldS8FLXVfaIu7Ezv7nE57IAmLN3F";
	public static String m_tradier_base64_encoded_str_x = "B0YGFDMkAKsGYCMWoEIJluoFm2d3F1r1U0QBFvCOT1v6DN1OnwTiZ0MOl21On01PnH==";
	public static String m_tradier_developer_access_token_x = "RV7h6QeCjzKj9ii2hGiTSonyHAQz";
	public static boolean m_tradier_access_token_pending_update = false;
	public static long m_tradier_access_token_expiry_timestamp = 0;
	
	public static String m_tradier_access_token = "";
	
	public static String m_selected_sandbox_token_x = "";
	public static int m_selected_sandbox_token_index = -1;
    public static String m_selected_sandbox_token = "";
   
	private static String s_encoder_str = "zinsygrahkj";

	public static int m_overlay_types[] = {1, 1, 0};
	public static String m_overlay_params[] = {"50", "200", ""};
	
	public static String candlestick_pattern_str_array [] = {
		"Doji",
		"Dragonfly Doji",
		"Gravestone Doji",
		"Marubozu Bullish",
		"Marubozu Bearish",
		"Bullish Engulfing",
		"Bullish Hammer",
		"Inverted Hammer",
		"Bullish Harami",
		"Bullish Doji Star",
		"Morning Star",
		"Three Outside Up",
		"Above The Stomach",
		"Bullish Kicker",
		"Bullish Meeting Lines",
		"Bullish Piercing Lines",
		"Bullish Belt Hold",
		"Last Engulfing Top",
		"Three White Soldiers",
		"Bullish Abandoned Baby",
		"Homing Pigeon",
		"Bearish Hanging Man",
		"Bearish Engulfing",
		"Bearish Belt Hold",
		"Bearish Harami",
		"Shooting Star",
		"Dark Cloud Cover",
		"Bearish Doji Star",
		"Bearish Kicker",
		"Bearish Meeting Line",
		"Evening Star",
		"Bearish Abandoned Baby"
	};
	
	public static String strategy_names[] = {
		"TR/TD Buy Reversal count >= 10", 
		"TR/TD Sell Reversal count >= 10",
		"RSI(14) <= 30 Buy", 
		"RSI(14) cross over 30 Buy", 
		"RSI(14) >= 70 Sell", 
		"RSI(14) cross down 70 Sell",
		"MFI(14) <= 20 Buy", 
		"MFI(14) cross over 20 Buy", 
		"MFI(14) >= 80 Sell", 
		"MFI(14) cross down 80 Sell",
		"CCI(20) <= -200 Buy", 
		"CCI(20) cross over -200 Buy", 
		"CCI(20) >= 200 Sell", 
		"CCI(20) cross down 200 Sell"};
	
	public static TreeMap irl_summary_map = new TreeMap<>();
	public static String s_irl_summary_path = "irl.dat";
	
	public static int m_symbols_version = 0;
	
	public static boolean symbol_entry_shown = false;
	public static int m_default_activated_flags = OFFLINE_MODE;
	
	public static int s_bulk_limit = 100;
	
	public static int m_temp_kijun_period = 26;
	
	public String m_streaming_response_str = "";
	public HttpURLConnection m_streaming_url_conn = null;
	public boolean m_streaming_cancelled = false;
	public int stock_index = 0;
	
	/**
	 * This and the other member classes below are inner, not static nested. Each one needs an
	 * enclosing Singleton, as in instance.new TokenInfo(...), and their constructors are
	 * package-private.
	 */
	public class TokenInfo
	{
		TokenInfo(String token, long fault_time)
		{
			m_token = token;
			m_last_fault_time = fault_time;
		}
		public String m_token = "";
		public long m_last_fault_time = 0;
	}
	
	public ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>();
			
	/**
	 * Every instance starts with the same SKU names, text and three-entry arrays. Callers change
	 * the fields individually after construction.
	 */
	public class PriceInfo 
	{
		public int m_package_flag = 0;
		
		public String m_sku_monthly = "2016_pro_chart_1month";
		public String m_sku_yearly = "2016_pro_chart_1year";
		public String m_package_name = "Pro-Charts";
		public String m_description = "Interactive Stock Charts in over 15+ world markets! High quality charts with touch interactions - Zoom, scroll, popup info bubble. Basic technical indicators and overlays.";
		public int[] m_duration_extensions = {1, 6, 12};
		public int[] m_usage_extensions = {15000, 28000, 50000};
		public float[] m_prices = {10.0f, 50.0f, 90.0f};	
		public float[] m_stripe_prices = {7.0f, 40.0f, 80.0f};	
	}
	
	public ArrayList<PriceInfo> m_price_list = new ArrayList<PriceInfo>();
	
	public class StockSymbol
	{
		public String m_symbol = "";
		public String m_company_name = "";
		public String m_type = ""; // ETF, STOCK
		public String m_exchange = "";
		public int m_status = 0; // 0 - flagged as invalid symbol
		
		StockSymbol(String symbol, String name, String exchange, String type_str)
		{
			m_symbol = symbol;
			m_company_name = name;
			m_exchange = exchange;
			m_type = type_str;
			
			m_status = 1;
		}
		
		/**
		 * This constructor sets the status as given and leaves the type empty. The other
		 * constructor always sets the status to 1 and stores the type.
		 */
		StockSymbol(String symbol, String name, String exchange, int status)
		{
			m_symbol = symbol;
			m_company_name = name;
			m_exchange = exchange;
			m_status = status;
			m_type = ""; // do not set type - status is used to indicate this is a dead symbol
		}
	}
		
	public ArrayList<StockSymbol> stock_symbols = new ArrayList<StockSymbol>(); // detailed
	public ArrayList<StockSymbol> autocomplete_symbols = new ArrayList<StockSymbol>(); // detailed
	
	public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public ArrayList<StockSymbol> search_result_list = new ArrayList<StockSymbol>();
	
	public class ScreenInfo
	{
		public int m_cat_id = -1;
		public String m_category = "";
		public int m_title_id = -1;
		public String m_title = "";
		public String m_header = "";
		
		/**
		 * Holds twenty zeroed counters per screen, and every ScreenInfo gets its own array.
		 */
		public int [] m_counts = {0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0,0, 0,0};
		
		ScreenInfo(int cat_id, String cat_str, int title_id, String title_str, String header_str)
		{
			m_cat_id = cat_id;
			m_category = cat_str;
			m_title_id = title_id;
			m_title = title_str;
			m_header = header_str;
		}
	}
	
	public ArrayList<ScreenInfo> screen_list = new ArrayList<ScreenInfo>();
	public ArrayList<String> results_list = new ArrayList<String>();
	public ArrayList<String> allowed_symbols = new ArrayList<String>();
	
	public ArrayList<NewsInfo> news_list = new ArrayList<NewsInfo>();
	public ArrayList<FundamentalsData> current_fundamentals_data = new ArrayList<FundamentalsData>();
	
	
	public ArrayList<String> option_expiration_dates = new ArrayList<String>();
	public ArrayList<OptionInfo> options_list = new ArrayList<OptionInfo>();
	
	public class NewsSentimentInfo
	{
		public String m_symbol = "";
		public float m_sentiment = 0.0f;
		public float m_zscore = 0.0f;
		public float m_sent_ma5 = 0.0f;
		public int m_flow = 0;
		
		/**
		 * m_sent_ma5 is not set here, so it stays 0 until assigned elsewhere.
		 */
		NewsSentimentInfo(String symbol, float sent, float z, int flow)
		{
			m_symbol = symbol;
			m_sentiment = sent;
			m_zscore = z;		
			
			m_flow = flow;
		}
	}
	
	public TreeMap force_update_map = new TreeMap<>();
	public TreeMap sentiment_map = new TreeMap<>();
	public TreeMap currency_map = new TreeMap<>();
	public TreeMap crypto_map = new TreeMap<>();
	public TreeMap klse_map = new TreeMap<>();
	public TreeMap scan_map = new TreeMap<>();
	
	public ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>();
	public String m_card_info = "";
	
	public class OptionInfo
	{
		public double m_strike = 0.0;
		public double m_last = 0.0;
		public double m_bid = 0.0;
		public double m_ask = 0.0;
		public int m_open_interest = 0;
		public String m_symbol = "";	
		public String m_type = "Call";
		
		OptionInfo(String symbol, double strike, double last_trade, double bid, double ask, int open_int, String type)
		{
			m_symbol = symbol;
			m_strike = strike;
			m_last = last_trade;	
			m_bid = bid;
			m_ask = ask;
			m_open_interest = open_int;
			m_type = type;
		}
	}
	
	public long m_quote_timestamp = 0;
	public long m_tip_timestamp = 0;
	public long m_screener_timestamp = 0;
	public long m_last_attempt_timestamp = 0;
	
	public int m_num_attempts = 4;
	
	public long m_intraday_timestamp = 0;
	public long m_intraday_chart_timestamp = 0;
	public long m_bulk_timestamp = 0;
	
	public boolean m_try_offline_mode = false;
	public boolean m_need_to_invalidate = false;
	
	public String m_android_id = "";
	public String m_external_storage_dir = "";
	public String m_internal_storage_dir = "";	
	public String m_public_storage_dir = "pelralia";
	
	public String m_curr_portfolio = "my_portfolio1.ptf";
	
	public boolean m_empty_portfolio = false;
	
	public boolean m_change_indicators_button_pressed = false;
	public String m_current_debug_screen_path = "";
	
	public int m_duration_index = 1;
	
	public long m_start_date = 0;
	public long m_end_date = 0;
	
	public int m_default_news_text_size = 16;
	public int m_default_popup_font_size = 14;
	public int m_default_price_label_font_size = 13;
	public int m_default_indicator_label_font_size = 14;
	public int m_default_annotate_font_size = 14;
	public int m_default_trendlines_thickness = 1;
	
	/**
	 * The default has to be declared above this line. A forward reference in a field initializer
	 * does not compile, and the same applies to the other working copies initialized from
	 * defaults.
	 */
	public int m_news_text_size = m_default_news_text_size;
	
	public boolean m_save_trendlines = false;
	public String m_AV_API_key = "";
	public String[] random_key_store = {"YOUR_API_KEY_1", "YOUR_API_KEY_2", "YOUR_API_KEY_3", "YOUR_API_KEY_4", "YOUR_API_KEY_5", "YOUR_API_KEY_6"};
	
	public int m_default_extra_mode = 0;
	public int m_extra_mode = m_default_extra_mode;
	
	public final String[] default_DRAGONFISH_indicator_strs = {"None", "RSI", "MACD", "News Sentiment", "Macro Economic Sentiment", "Breakout Ratio", "CCI"};
	public final String[] m_default_DRAGONFISH_extra_str_array = {"Day's % change", "Volume", "Day's range", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA" };	
	public final String[] m_default_DRAGONFISH_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change in $", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA"};
	
	public final String[] default_TRENDLINES_indicator_strs = {"None", "RSI", "MACD", "Aroon", "ADX",  "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscilator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};
	
	public final String[] default_ISCHARTS_indicator_strs = {"None", "RSI", "MACD", "TR/TD & Exhaustion", "Aroon", "ADX",  "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscillator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};
	public final String[] m_default_ISCHARTS_extra_str_array = {"Day's % change", "Volume", "Day's range" };	
	public final String[] m_default_ISCHARTS_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change $"};
	
	public final String[] duration_value_strs = {"1min", "5min", "10min", "15min", "30min", "1hour", "daily", "weekly", "1m", "3m", "6m", "1y", "2y", "3y", "5y", "max"};
	
	public String[] indicator_MA_strs = {"None", "SMA", "EMA"};
	/**
	 * This is the same array object as default_ISCHARTS_indicator_strs, not a copy. Writing to an
	 * element changes the default too, and final on the default does not prevent that.
	 */
	public String[] indicator_strs = default_ISCHARTS_indicator_strs;
	
	public final String[] overlay_strs = {"None", "SMA", "EMA", "Bollinger Bands", "Keltner Bands", "Parabolic SAR", "McGinley Dynamic", "Ichimoku Cloud", "Full Ichimoku", "Donchian Channel", "SuperTrend"};
	
	public final String color_themes_strs [] = {"Scientific High Contrast", "Paper White", "Old Books"};
	public final String chart_type_strs[] = {"Candlestick", "Bar", "O'Neil Bar", "Heikin-Ashi Candle", "Line Chart"};
	
	public String m_current_screen_data_path = "";
	public String m_current_results_data_path = "";
	public String m_current_sentiment_data_path = "";

	public String m_current_symbol = ""; 
	public String m_chart_symbol = "";
	public String m_found_symbol = "";
	public int m_candlestick_index = 0;
	
	public int m_candlestick_scan_duration = 300;
	public int m_candlestick_prior_trend_length = 5;
	
	public int m_lab_long_short_index = 0;
	public int m_lab_indicator_index = 0; // TR/TD indicator - RSI etc
	public int m_lab_operator_index = 0; // greater than, smaller than, crossover
	public double m_lab_compare_value = 0.0;
	public String m_lab_indicator_params = "N/A";
	public int m_lab_hold_duration = 3;
	public int m_lab_scan_duration = 400;
		
	public int m_default_1_min_duration = 2;
	public int m_default_5_min_duration = 4;
	public int m_default_10_min_duration = 5;
	public int m_default_30_min_duration = 10;
	public int m_default_1_hr_duration = 10;
	
	public int m_1_min_duration = m_default_1_min_duration;
	public int m_5_min_duration = m_default_5_min_duration;
	public int m_10_min_duration = m_default_10_min_duration;
	public int m_30_min_duration = m_default_30_min_duration;
	public int m_1_hr_duration = m_default_1_hr_duration;
	
	public int m_default_volume_MA_period = 50;
	public int m_volume_MA_period = m_default_volume_MA_period;
	
	public int m_popup_font_size = m_default_popup_font_size;
	public int m_price_label_font_size = m_default_price_label_font_size;
	public int m_indicator_label_font_size = m_default_indicator_label_font_size;
	public int m_annotate_font_size = m_default_annotate_font_size;
	public int m_trendlines_thickness = m_default_trendlines_thickness;
	
	public boolean m_reduced_functions = false;
	public boolean m_pending_checkin = true;
	
	public long m_update_market_data_timestamp = 0;
	public long m_last_checkin_timestamp = 0;
	
	public boolean m_debug_on = false;
	
	public boolean m_renew = false; // show renewal
	
	public int m_usage_limit_disable = 500;
	public int m_usage_limit_expiry = 100;
	public int m_ichimoku_usage_limit = 30;
	
	public String m_amazon_activation_date = "July 4th, 2020";
	public boolean m_amazon_app = false;
	
	public String m_license_type = "ischarts,TRIAL,2.85";
	
	public int m_activated_flags = m_default_activated_flags;
	
	public int m_app_id = APP_ISCHARTS;
	public String m_cache_fname = "cache_ischarts.dat";
	public String m_scan_fname = "scan_list.dat";
	public String m_force_update_fname = "force_update.dat";
	
	public int m_sentiment_count = 30;
	public int m_days_offset = 0;
	
	public int m_usage_count = 0;
	public int m_refresh_count = 0;	
	public int m_chart_view_count = 0;
	public int m_chart_help_view_count = 0;
	public int m_autogen_count = 0;
	
	public int m_options_usage_count = 0;
	public int m_playground_usage_count = 0;
	
	public int m_default_x_offset = 5;
	public int m_x_offset = m_default_x_offset;
	
	public int m_portfolio_timer_interval = 0;
	public int m_details_timer_interval = 0;
	
	public int m_draw_trendlines_usage_count = 0;
	public int m_fibo_usage_count = 0;
	public int m_logscale_usage_count = 0;
		
	// 0 - graph,  1 - list
	public int m_view_mode = 1; 
	public int m_sortby_index = 1; 
	
	public final int m_max_quote_count = 30;
	
	public double m_max_thresh = 0.1;
	public double m_min_thresh = -0.1;
	
	public float m_max_sentiment = 1.0f;
	public float m_min_sentiment = -1.0f;
	
	/**
	 * Like indicator_strs, these two share their arrays with the final defaults. Reassign the
	 * field to switch lists, and don't write into its elements.
	 */
	public String [] m_extra_str_array = m_default_ISCHARTS_extra_str_array;
	public String [] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;
	public final double m_min_brightness = 0.1;
	
	public int m_market_index = 0;
	
	String [] m_market_str_array = {
		"All",
		"United States",
		"Canada",
		"Hong Kong",
		"Australia",
		"New Zealand",
		"London",
		"Paris",
		"Amsterdam",
		"India (NSE)",
		"Jakarta (IDX)",
		"China (SZSE and SSE)",
		"Singapore (SGX)",
		"Brazil",
		"Athens",
		"TSXV",
		"Frankfurt Germany",
		"Malaysia (KLSE)",
		"Forex",
		"Other",
		};
	
	/**
	 * ORs in every bit of the mask, so a multi-bit mask sets them all at once. Setting a bit that
	 * is already set changes nothing.
	 */
	public static void set_flag(int mask)
	{
		m_display_flags |= mask;
	}
	
	/**
	 * Clears every bit in the mask and leaves all other bits untouched. A mask of 0 leaves the
	 * word unchanged.
	 */
	public static void clear_flag(int mask)
	{
		m_display_flags &= ~mask;
	}
	
	/**
	 * Every bit in the mask must be set, not just one. With flags 5 and mask 5 it returns true;
	 * with mask 3 it returns false because bit 2 is clear. A mask of 0 always returns true.
	 */
	public static boolean test_flag(int mask)
	{
		boolean flag = (m_display_flags & mask) == mask;
		
		return flag;
	}
	
	public static void set_server_flag(int mask)
	{
		m_server_flags |= mask;
	}
	
	public static void clear_server_flag(int mask)
	{
		m_server_flags &= ~mask;
	}
	
	/**
	 * This has the same all-bits rule as test_flag, but it reads m_server_flags.
	 */
	public static boolean test_server_flag(int mask)
	{
		boolean flag = (m_server_flags & mask) == mask;
		
		return flag;
	}
	
	/**
	 * Activated flags are per-instance state, unlike the static display and server flag words. The
	 * set/clear/test semantics are the same as for those words.
	 */
	public void set_activated_flag(int mask)
	{
		m_activated_flags |= mask;
	}
	
	public void clear_activated_flag(int mask)
	{
		m_activated_flags &= ~mask;
	}
	
	public boolean test_activated_flag(int mask)
	{
		boolean flag = (m_activated_flags & mask) == mask;
		
		return flag;
	}
	
	/**
	 * Maps each character code from 32 to 38 to the character with that code. The raw TreeMap
	 * gives back Object, so callers must cast the value.
	 */
	private static final TreeMap iMap = new TreeMap<>();
	
	static 
    {
        iMap.put(32, ' ');
        iMap.put(33, '!');
        iMap.put(34, '"');
        iMap.put(35, '#');
        iMap.put(36, '$');
        iMap.put(37, '%');
        iMap.put(38, '&');
    }
	
	public class NewsInfo
	{
		public String m_title;
		public String m_desc;
		public String m_url;
		public String m_date;
	}	

	public class FundamentalsData
	{
		public String m_title;
		public String m_data;
		
		FundamentalsData(String title, String data)
		{
			m_title = title;
			m_data = data;
		}
	}	
	
	// HTML entity names mapped to their characters
	private static final TreeMap sMap = new TreeMap<>();
	
	/**
	 * Keys include the leading '&' and the trailing ';', so a lookup must pass the whole entity
	 * text. An unlisted entity name finds no entry.
	 */
	static
	{
        sMap.put("&amp;", '&');
        sMap.put("&gt;", '>');
        sMap.put("&lt;", '<');
        sMap.put("&nbsp;", ' ');
        sMap.put("&quot;", '"');
        sMap.put("&pound;", '\u00A3');
        sMap.put("&yen;", '\u00A5');
        sMap.put("&copy;", '\u00A9');
        sMap.put("&deg;", '\u00B0');
        sMap.put("&micro;", '\u00B5');
        sMap.put("&szlig;", '\u00DF');
    }
	
}
