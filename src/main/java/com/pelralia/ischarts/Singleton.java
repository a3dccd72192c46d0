/*
 * Keeps the app's shared state in one eagerly created object, reached through getInstance, plus
 * static flag words and settings that any caller reads or changes directly. Startup goes through
 * loadCache(Context): it applies the per-app defaults chosen by m_app_id, builds the price list,
 * resolves storage folders and a device id, and loads the currency, crypto and klse lookup maps.
 * The key||value cache file, the scan and force-update files and the current portfolio then
 * override those defaults, and saveCache writes the same data back. Quote updaters fetch text
 * through the get_http_response family, with every URL first passing server_url, and parse it into
 * StockInfo entries and the QDataContainer day fields. Symbol helpers translate between the
 * internal form, where '--' stands for '.' and '__' for ':', and each data source's form, while
 * the indicator and overlay helpers validate and default parameter strings whose index meaning
 * depends on m_app_id.
 */
package com.pelralia.ischarts;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;
import android.content.Context;
import android.widget.Toast;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.Date;
import org.json.JSONObject;
import android.os.Build;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.io.ByteArrayInputStream;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.net.Uri;
import java.io.StringReader;

public class Singleton 
{
	/**
	 * Created during class initialization; getInstance returns this one object, so its instance
	 * fields act as process-wide state just like the static fields.
	 */
	private static final Singleton instance = new Singleton();
	    
	/**
	 * Shared formatters: '#' prints no fraction digits, and '#.#' to '#.####' print up to that
	 * many while dropping trailing zeros, with DecimalFormat's default half-even rounding; for
	 * example DF2 turns 3.10 into "3.1" and DF0 turns 2.5 into "2".
	 */
	public final DecimalFormat DF0 = new DecimalFormat("#");
	public final DecimalFormat DF1 = new DecimalFormat("#.#");
	public final DecimalFormat DF2 = new DecimalFormat("#.##");
	public final DecimalFormat DF3 = new DecimalFormat("#.###");
	public final DecimalFormat DF4 = new DecimalFormat("#.####");
	
	/**
	 * Bit masks for the int flag words. Several values repeat (1, 2, 4, 8, 16, 32 and 64 each name
	 * more than one flag), so a mask only means something against the word it is tested on: the
	 * static m_display_flags or m_server_flags, the instance m_activated_flags, or a StockInfo's
	 * m_status_flags. The quote code marks a StockInfo with 1 for forex, 2 for crypto and 4 once a
	 * price arrived, the same values as FOREX_SYMBOL, CRYPTO_SYMBOL and QUOTE_UPDATED.
	 */
	public static final int SHOW_TRENDLINES = 1;
	public static final int OFFLINE_MODE = 2;
	public static final int QUOTE_UPDATED = 4;
	public static final int TRENDLINES_PACK = 8;
	public static final int SCREENER_PACK = 16;
	
	public static final int FORCE_GET_HISTORICAL = 32;
	public static final int FULL_SCREEN = 64;
	public static final int TOOLBAR_SHOWN = 128;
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
	 * App ids for m_app_id. The branching code compares m_app_id with the literals 1 to 6 rather
	 * than these names: 1 and 4 share the default indicator list, 5 and 6 share the trendlines
	 * list, 2 uses the news list, and 3 uses the default list with its own price and screen rules.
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
    
    /**
     * 31 sets bits 1, 2, 4, 8 and 16, so with the default server flags every ALLOW_IEX_DATA mask
     * tests true, and allow_IEX_data then depends only on the activation level.
     */
    public static int m_default_server_flags = 31;
    public static int m_default_display_flags = 687934773;
    		
	/**
	 * These flag words are static, unlike most settings here. set_flag, clear_flag and test_flag
	 * work on m_display_flags, and the *_server_flag methods work on m_server_flags. Both start
	 * from the defaults above, are replaced by the display_flags and server_flags cache keys, and
	 * factory_reset copies the defaults back; handle_checkin can also overwrite m_server_flags
	 * from a check-in reply.
	 */
	public static int m_display_flags = m_default_display_flags;
	public static int m_server_flags = m_default_server_flags;
	
	/**
	 * Two chart indicator slots, 0 and 1. Each value is a position in indicator_strs, whose
	 * meaning depends on m_app_id; m_indicator_params, m_indicator_MA_index and
	 * m_indicator_MA_params hold the matching settings for the same slot and are saved under
	 * indicator_index, indicator_index2 and similar keys.
	 */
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
	public static String m_tradier_developer_access_token_x = "RV5n7TyHfzQk6yh8eQmBDqapKCMf";
	/**
	 * While this is true, update_tradier_access_token performs the authorization-code exchange.
	 * That method clears the flag on every path, so a failed exchange is not repeated until
	 * something sets it again.
	 */
	public static boolean m_tradier_access_token_pending_update = false;
	/**
	 * Wall-clock milliseconds after which has_valid_tradier_access_token rejects
	 * m_tradier_access_token; 0 makes any token count as expired.
	 */
	public static long m_tradier_access_token_expiry_timestamp = 0;
	
	public static String m_tradier_access_token = "";
	
	public static String m_selected_sandbox_token_x = "";
	/**
	 * Position in tradier_sandbox_tokens picked by select_sandbox_tokens, or -1 when none was
	 * admitted. m_selected_sandbox_token_x keeps the token as stored in the list, and
	 * m_selected_sandbox_token keeps the decode_string form that update_tradier_quote sends.
	 * record_fault_time only acts while the index is 0 or more.
	 */
	public static int m_selected_sandbox_token_index = -1;
    public static String m_selected_sandbox_token = "";
   
	/**
	 * Substitution table for encode_flag and decode_flag: a decimal digit d is written as the
	 * character at position d, and decode_flag treats the character at position 10 as a negative
	 * marker.
	 */
	private static String s_encoder_str = "zinsygrahkj";

	/**
	 * Three overlay slots. Each type is a position in overlay_strs (0 None up to 10 SuperTrend),
	 * and the matching m_overlay_params entry uses the format get_default_overlay_params gives for
	 * that type. load_constants and factory_reset replace both arrays with new ones rather than
	 * editing them.
	 */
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
	
	/**
	 * Fourteen strategies. Their count sizes each IRLSummaryInfo array and the per-symbol loop in
	 * load_irl_summary, so adding or removing a name changes the record length that
	 * load_irl_summary expects in irl.dat.
	 */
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
	
	/**
	 * Raw map from a lower-case dataset name, with '--' turned into '.', to its IRLSummaryInfo;
	 * load_irl_summary fills it and treats a non-empty map as already loaded. load_system_info
	 * points s_irl_summary_path into the storage folder, so until then the path is relative.
	 */
	public static TreeMap irl_summary_map = new TreeMap<>();
	public static String s_irl_summary_path = "irl.dat";
	
	/**
	 * Version of the symbol list last read by read_symbol_info from the first line of the symbols
	 * file; handle_checkin downloads a fresh list when the server reports a larger number.
	 */
	public static int m_symbols_version = 0;
	
	public static boolean symbol_entry_shown = false;
	/**
	 * Activation level used at start and by factory_reset. Elsewhere the level is compared as a
	 * number as well as tested bit by bit: 0 means is_disabled, 4 or more is_full_version, and 60
	 * or more enables candlestick patterns.
	 */
	public static int m_default_activated_flags = OFFLINE_MODE;
	
	public static int s_bulk_limit = 100;
	
	/**
	 * validate_overlay_params writes the middle parameter here for the two Ichimoku overlay types
	 * (7 and 8), for example 26 from "9,26,52". The value also changes when those parameters then
	 * fail the range check.
	 */
	public static int m_temp_kijun_period = 26;
	
	public String m_streaming_response_str = "";
	public HttpURLConnection m_streaming_url_conn = null;
	public boolean m_streaming_cancelled = false;
	public int stock_index = 0;
	
	/**
	 * One pooled token and the time, in milliseconds, of the last request that failed with it; 0
	 * means no failure is recorded. select_sandbox_tokens weights its choice by that age,
	 * record_fault_time replaces the entry with a fresh one, and saveCache stores each pair as
	 * token:time.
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
	
	/**
	 * Restored from the sandbox_array cache key; if the list is still empty after loadCache(File,
	 * Context), download_sandbox_tokens refills it from the network.
	 */
	public ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>();
			
	/**
	 * One purchasable package. The four arrays are parallel: entry i of the duration, usage, price
	 * and m_stripe_prices arrays describes the same option, for example 1 with 3000 and 10.0 for
	 * the first Pro-Charts option built by init_price_list. get_price_index_by_sku finds an entry
	 * by either of its SKUs.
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
	
	/**
	 * Rebuilt by init_price_list for the current m_app_id; it stays empty for an app id outside 1
	 * to 6.
	 */
	public ArrayList<PriceInfo> m_price_list = new ArrayList<PriceInfo>();
	
	/**
	 * Entry of the symbol dictionary or of a search result. The constructor that takes a type
	 * string marks the symbol valid (status 1); the constructor that takes an int status keeps the
	 * status read from the dictionary file and leaves the type empty.
	 */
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
		
		StockSymbol(String symbol, String name, String exchange, int status)
		{
			m_symbol = symbol;
			m_company_name = name;
			m_exchange = exchange;
			m_status = status;
			m_type = ""; // do not set type - status is used to indicate this is a dead symbol
		}
	}
		
	/**
	 * Filled by read_symbol_info: stock_symbols gets every dictionary record and
	 * autocomplete_symbols only those with status 1, and both lists share the same StockSymbol
	 * objects.
	 */
	public ArrayList<StockSymbol> stock_symbols = new ArrayList<StockSymbol>(); // detailed
	public ArrayList<StockSymbol> autocomplete_symbols = new ArrayList<StockSymbol>(); // detailed
	
	/**
	 * The open portfolio. add_new_info inserts at the front, while loadPortfolio, importCSV and
	 * load_forex_portfolios append and skip any symbol that findInList already finds, ignoring
	 * case.
	 */
	public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public ArrayList<StockSymbol> search_result_list = new ArrayList<StockSymbol>();
	
	/**
	 * One screener entry from the screen file: the category and title ids with their names, the
	 * header text after the closing bracket, and the count row that follows the header.
	 */
	public class ScreenInfo
	{
		public int m_cat_id = -1;
		public String m_category = "";
		public int m_title_id = -1;
		public String m_title = "";
		public String m_header = "";
		
		/**
		 * Twenty counts. load_screen_file fills at most these 20 positions from a comma row, and
		 * the synthetic news screens set positions 0 and 1.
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
	/**
	 * Filled only when m_reduced_functions is set and the app is not a full version; otherwise
	 * read_symbol_info leaves it empty.
	 */
	public ArrayList<String> allowed_symbols = new ArrayList<String>();
	
	/**
	 * The news parsers append to news_list, and parse_fundamentals appends to
	 * current_fundamentals_data, without clearing them; clearing before a new symbol is left to
	 * the caller.
	 */
	public ArrayList<NewsInfo> news_list = new ArrayList<NewsInfo>();
	public ArrayList<FundamentalsData> current_fundamentals_data = new ArrayList<FundamentalsData>();
	
	
	public ArrayList<String> option_expiration_dates = new ArrayList<String>();
	public ArrayList<OptionInfo> options_list = new ArrayList<OptionInfo>();
	
	/**
	 * Per-symbol sentiment row from the sentiment file. m_sent_ma5 is not a constructor argument:
	 * load_sentiment_file sets it only when the row has a fifth column, and otherwise it stays 0.
	 */
	public class NewsSentimentInfo
	{
		public String m_symbol = "";
		public float m_sentiment = 0.0f;
		public float m_zscore = 0.0f;
		public float m_sent_ma5 = 0.0f;
		public int m_flow = 0;
		
		NewsSentimentInfo(String symbol, float sent, float z, int flow)
		{
			m_symbol = symbol;
			m_sentiment = sent;
			m_zscore = z;		
			
			m_flow = flow;
		}
	}
	
	/**
	 * Raw map of symbol to Long update time in milliseconds. load_force_update_file stores keys
	 * upper-case, update_force_update_map stores them as given, and need_force_update looks them
	 * up unchanged, so lookups are case-sensitive.
	 */
	public TreeMap force_update_map = new TreeMap<>();
	/**
	 * Keyed by upper-case symbol. StockInfo upper-cases its own symbol, so the lookups
	 * StockInfoComparator makes with m_symbol find these entries.
	 */
	public TreeMap<String, NewsSentimentInfo> sentiment_map = new TreeMap<>();
	/**
	 * Lookup sets loaded from bundled resources. currency_map holds each currency code as both key
	 * and value, crypto_map maps a crypto code to its second CSV column, and klse_map maps the
	 * first '||' field to the second. is_forex and is_crypto return false until load_system_info
	 * has loaded them.
	 */
	public TreeMap currency_map = new TreeMap<>();
	public TreeMap crypto_map = new TreeMap<>();
	public TreeMap klse_map = new TreeMap<>();
	/**
	 * Maps a symbol to its ScanInfo. load_scan_file keys by the upper-case symbol, while
	 * add_scan_info keys by the symbol as passed.
	 */
	public TreeMap<String, ScanInfo> scan_map = new TreeMap<>();
	
	/**
	 * Holds the same NewsSentimentInfo objects as sentiment_map, in file order and with duplicates
	 * kept; sort_sentiment_list reorders it.
	 */
	public ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>();
	public String m_card_info = "";
	
	/**
	 * One option contract. OptionInfoComparator compares m_type with CALL and PUT ignoring case.
	 */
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
	
	/**
	 * Millisecond timestamps. All except m_quote_timestamp and m_tip_timestamp are written by
	 * saveCache and read back by loadCache(File, Context).
	 */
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
	
	/**
	 * Device identifier picked by load_system_info. check_in, checkin_fault_tokens and the token
	 * authorization request send it to the server.
	 */
	public String m_android_id = "";
	public String m_external_storage_dir = "";
	public String m_internal_storage_dir = "";	
	public String m_public_storage_dir = "pelralia";
	
	/**
	 * File name inside m_public_storage_dir. The curr_portfolio cache key replaces it before
	 * loadCache opens the portfolio, and saveCache writes the list back to it.
	 */
	public String m_curr_portfolio = "my_portfolio1.ptf";
	
	/**
	 * Set by loadPortfolio when a line contains "<empty>". savePortfolio writes that marker only
	 * while this flag is set and the list is empty; once the list has entries, it clears the flag
	 * and writes the entries.
	 */
	public boolean m_empty_portfolio = false;
	
	public boolean m_change_indicators_button_pressed = false;
	public String m_current_debug_screen_path = "";
	
	/**
	 * Position in duration_value_strs: 0-5 are intraday bar sizes, 6 daily, 7 weekly, 8-15 ranges
	 * from one month to max, and 16 is a custom range tested by is_custom_range.
	 */
	public int m_duration_index = 1;
	
	public long m_start_date = 0;
	public long m_end_date = 0;
	
	/**
	 * Font-size and thickness defaults. The matching current values below start from them, and
	 * factory_reset copies them back.
	 */
	public int m_default_news_text_size = 16;
	public int m_default_popup_font_size = 14;
	public int m_default_price_label_font_size = 13;
	public int m_default_indicator_label_font_size = 14;
	public int m_default_annotate_font_size = 14;
	public int m_default_trendlines_thickness = 1;
	
	public int m_news_text_size = m_default_news_text_size;
	
	public boolean m_save_trendlines = false;
	/**
	 * User-supplied key, saved under the kitten_mitten cache key. When it is empty,
	 * select_AV_API_key draws one entry of random_key_store instead.
	 */
	public String m_AV_API_key = "";
	public String[] random_key_store = {"YOUR_API_KEY_1", "YOUR_API_KEY_2", "YOUR_API_KEY_3", "YOUR_API_KEY_4", "YOUR_API_KEY_5", "YOUR_API_KEY_6"};
	
	public int m_default_extra_mode = 0;
	public int m_extra_mode = m_default_extra_mode;
	
	/**
	 * Name lists whose positions are the indexes the is_*_indicator methods test. For example, CCI
	 * sits at position 6 in this news list, 14 in the trendlines list and 15 in the default list,
	 * matching is_CCI_indicator for app 2, for apps 5 and 6, and for the other apps.
	 */
	public final String[] default_DRAGONFISH_indicator_strs = {"None", "RSI", "MACD", "News Sentiment", "Macro Economic Sentiment", "Breakout Ratio", "CCI"};
	public final String[] m_default_DRAGONFISH_extra_str_array = {"Day's % change", "Volume", "Day's range", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA" };	
	public final String[] m_default_DRAGONFISH_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change in $", "News sentiment", "Z-score", "Z-score - sentiment", "Sentiment 5-MA"};
	
	public final String[] default_TRENDLINES_indicator_strs = {"None", "RSI", "MACD", "Aroon", "ADX",  "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscilator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};
	
	/**
	 * This list inserts "TR/TD & Exhaustion" at position 3, so every later indicator sits one
	 * position higher than in the trendlines list. That is why each is_*_indicator check uses n
	 * for apps 5 and 6 and n+1 for the rest.
	 */
	public final String[] default_ISCHARTS_indicator_strs = {"None", "RSI", "MACD", "TR/TD & Exhaustion", "Aroon", "ADX",  "Full Stochastic", "Slow Stochastic", "Fast Stochastic", "ATR", "OBV", "ADL", "MFI", "Ultimate Oscillator", "Chaikin Oscillator", "CCI", "Price Relative", "MACD Histogram", "ROC", "William %R", "PPO", "Bollinger Bandwidth"};
	public final String[] m_default_ISCHARTS_extra_str_array = {"Day's % change", "Volume", "Day's range" };	
	public final String[] m_default_ISCHARTS_sortby_str_array = {"Time added", "Alphabetical", "Daily change %", "Daily change $"};
	
	/**
	 * Indexed by m_duration_index; the is_*_bar and is_*_duration methods test the same positions.
	 */
	public final String[] duration_value_strs = {"1min", "5min", "10min", "15min", "30min", "1hour", "daily", "weekly", "1m", "3m", "6m", "1y", "2y", "3y", "5y", "max"};
	
	public String[] indicator_MA_strs = {"None", "SMA", "EMA"};
	/**
	 * Alias of one of the final name lists; load_constants and factory_reset point it at the list
	 * for the current app.
	 */
	public String[] indicator_strs = default_ISCHARTS_indicator_strs;
	
	/**
	 * Positions match the overlay checks: 3 Bollinger, 4 Keltner, 5 Parabolic SAR, 6 McGinley, 7
	 * Ichimoku cloud, 8 full Ichimoku, 9 Donchian and 10 SuperTrend. validate_overlay_selection
	 * accepts positions up to 10, the last one.
	 */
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
	
	/**
	 * When this is true and the app is not a full version, read_symbol_info loads allowed_symbols
	 * from a bundled resource.
	 */
	public boolean m_reduced_functions = false;
	/**
	 * Starts true, so the first check_in that reaches the network step contacts the server;
	 * handle_checkin clears it after a recognized reply.
	 */
	public boolean m_pending_checkin = true;
	
	public long m_update_market_data_timestamp = 0;
	public long m_last_checkin_timestamp = 0;
	
	public boolean m_debug_on = false;
	
	public boolean m_renew = false; // show renewal
	
	/**
	 * Usage thresholds that increment_usage applies below full activation: passing
	 * m_usage_limit_expiry drops the level to 1, and passing m_usage_limit_disable drops it to 0.
	 * load_constants replaces both per app, and ichimoku_enabled also allows Ichimoku while
	 * m_usage_count is under m_ichimoku_usage_limit.
	 */
	public int m_usage_limit_disable = 500;
	public int m_usage_limit_expiry = 100;
	public int m_ichimoku_usage_limit = 30;
	
	public String m_amazon_activation_date = "July 4th, 2020";
	/**
	 * When this is true, hide_purchase_from_menu hides purchases before a fixed cutoff time and
	 * use_stripe returns true.
	 */
	public boolean m_amazon_app = false;
	
	/**
	 * License string sent as the ver parameter; this class only looks for the substring "FULL" in
	 * it.
	 */
	public String m_license_type = "ischarts,TRIAL,2.85";
	
	/**
	 * Current activation level and bit set. It is lowered by increment_usage, replaced by check-in
	 * replies and by the font_family cache key, and stored encoded by saveCache.
	 */
	public int m_activated_flags = m_default_activated_flags;
	
	public int m_app_id = APP_ISCHARTS;
	/**
	 * The cache file lives in m_internal_storage_dir, and the scan and force-update files live in
	 * m_external_storage_dir. load_constants renames the cache per app before loadCache reads it.
	 */
	public String m_cache_fname = "cache_ischarts.dat";
	public String m_scan_fname = "scan_list.dat";
	public String m_force_update_fname = "force_update.dat";
	
	/**
	 * Size used in the titles and first two counts of the synthetic news screens that
	 * load_screen_file adds for app 2.
	 */
	public int m_sentiment_count = 30;
	public int m_days_offset = 0;
	
	/**
	 * Usage counters restored from and saved to the cache. increment_usage and
	 * increment_autogen_count compare m_usage_count and m_autogen_count with fixed limits.
	 */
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
	
	/**
	 * These start at -1 and 1 and are only widened by load_sentiment_file, so the range covers at
	 * least [-1, 1] and keeps the extremes of earlier files.
	 */
	public float m_max_sentiment = 1.0f;
	public float m_min_sentiment = -1.0f;
	
	/**
	 * Point at the per-app label arrays; load_constants reassigns them.
	 */
	public String [] m_extra_str_array = m_default_ISCHARTS_extra_str_array;
	public String [] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;
	public final double m_min_brightness = 0.1;
	
	/**
	 * Position in m_market_str_array. match_market tests a symbol's suffix against the same
	 * positions: 0 matches every symbol and 19 matches any unlisted suffix. For app 2, loadCache
	 * replaces a saved value with 1.
	 */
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
	 * ORs mask into the display flags, keeping all other bits; setting a bit that is already set
	 * changes nothing.
	 */
	public static void set_flag(int mask)
	{
		m_display_flags |= mask;
	}
	
	public static void clear_flag(int mask)
	{
		m_display_flags &= ~mask;
	}
	
	/**
	 * True only when every bit of mask is set. With flags 5, test_flag(1) and test_flag(4) are
	 * true but test_flag(3) is false, and a mask of 0 tests true. The server and activation
	 * variants below follow the same rule.
	 */
	public static boolean test_flag(int mask)
	{
		boolean flag = (m_display_flags & mask) == mask;
		
		return flag;
	}
	
	/**
	 * Same semantics as the display-flag helpers, applied to the static m_server_flags that
	 * check-in replies set.
	 */
	public static void set_server_flag(int mask)
	{
		m_server_flags |= mask;
	}
	
	public static void clear_server_flag(int mask)
	{
		m_server_flags &= ~mask;
	}
	
	public static boolean test_server_flag(int mask)
	{
		boolean flag = (m_server_flags & mask) == mask;
		
		return flag;
	}
	
	/**
	 * Instance variants on m_activated_flags. Callers mix these bit tests with plain numeric
	 * comparisons of the same field.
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
	 * Decimal character references that unescapeHTML can resolve, for codes 32 to 38; any other
	 * numeric reference is copied through unchanged. The keys are Integer, so a lookup with an
	 * autoboxed parseInt result matches.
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
	
	/**
	 * m_title starts as "" so parse_yahoo_news_rss can test it with contains() for items without a
	 * title; the other fields stay null unless a parser sets them.
	 */
	public class NewsInfo
	{
		public String m_title = "";
		public String m_desc;
		public String m_url;
		public String m_date;
	}	

	/**
	 * Label and raw text of one fundamentals value, appended by parse_fundamentals.
	 */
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
	 * Keys include the leading '&' and the trailing ';', because unescapeHTML looks up the whole
	 * reference it collected, such as "&amp;".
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
	

	// Per-symbol summary of each strategy, indexed like strategy_names
	public class IRLSummaryInfo
	{
		public int[] 	best_hold_durations = null;
		public float[] 	profit_factor_array = null;
		public float[] 	avg_return_array = null;
		public int[] 	win_count = null;
		public int[] 	lose_count = null;

		/**
		 * Allocates the five arrays zero-filled and sized to strategy_names, so load_irl_summary
		 * can write every slot without bounds checks.
		 */
		IRLSummaryInfo()
		{
			best_hold_durations = new int[Singleton.strategy_names.length];
			profit_factor_array = new float[Singleton.strategy_names.length];
			avg_return_array = new float[Singleton.strategy_names.length];
			win_count = new int[Singleton.strategy_names.length];
			lose_count = new int[Singleton.strategy_names.length];
		}
	}

	// Formatting number
	public String format_number(double num, int char_limit, boolean hide_e)
	{
		String int_str = "#";
		int exp;
		double significant_digits;
		boolean is_negative = false;

		// Is it negative?
		if (num < 0)
		{
			is_negative = true;
			num *= -1;
		}

		// < 1 case different from normal case
		if (num < 1)
		{
			// Between 0.1 and 1, four decimals are enough; for example 0.25 gives "0.25".
			if (num >= 0.1)
			{
				int_str = DF4.format(num);
			}
			else if (num < 0.1)
			{
				// The (int) cast truncates toward zero: 0.0042 has log10 -2.38, so exp is -2 and
				// significant_digits is 0.42. Any value under 0.1 gives an exp of -1 or less.
				exp = (int)Math.log10(num);
				significant_digits = Math.pow(10,-exp) * num;

				// Zero reaches here with log10 = -Infinity, which the int cast turns into
				// Integer.MIN_VALUE, so 0 formats as "0".
				if (exp < -40) { // Value so low
					int_str = "0";
				}
				else if (exp == 0) {
					int_str = DF4.format(num);
				}
				else
				{
					// Use significant_digits * 10^exp
					if (hide_e) {
						// Without the exponent, the mantissa is shown times 100, so 0.0042 gives
						// "42"; with the exponent, it gives "0.42e-2".
						int_str = DF0.format(significant_digits * 100);
					} else {
						int_str = DF3.format(significant_digits) + "e" + exp;
					}
				}
			}
		}
		else if (char_limit >= 3)
		{
			// The number of digits before the point decides the path: fewer than char_limit gains
			// up to three decimals, more switches to k, m or B.
			int_str = DF0.format(num);

			if (int_str.length() != char_limit)
			{
				// Need to tack on decimals
				if (int_str.length() < char_limit) {
					// One free position gives one decimal, two give two and more give three; for
					// example 7.25 at char_limit 3 has two free positions and gives "7.25".
					int diff = char_limit - int_str.length();
					if (diff == 1)
						int_str = DF1.format(num);
					else if (diff == 2)
						int_str = DF2.format(num);
					else
						int_str = DF3.format(num);
				}

				// Need to reduce with K or M or B
				// Check against K
				else if (int_str.length() > char_limit)
				{
					// With too many digits, the value is divided by 1000 and one position is left
					// for the suffix. 123456 at 4 gives "123" plus "k". 1500 at 3 gives k_str "2",
					// which is one digit short, so DF1 is used and the result is "1.5k".
					double num_k = num / 1000.0;
					String k_str = DF0.format(num_k);
					if (k_str.length() == char_limit -1) {
						int_str = k_str + "k";
					}
					else if (k_str.length() < char_limit -1) {
						int diff = char_limit-1 - k_str.length();
						if (diff == 1)
							int_str = DF1.format(num_k) + "k";
						else if (diff == 2)
							int_str = DF2.format(num_k) + "k";
						else
							int_str = DF3.format(num_k) + "k";
					}

					// Check against Million
					else if (k_str.length() > char_limit -1)
					{
						// Same rule in millions: 2500000 at 3 gives "2" with one spare position,
						// hence "2.5m".
						double num_m = num / 1000000.0;
						String m_str = DF0.format(num_m);
						if (m_str.length() == char_limit -1) {
							int_str = m_str + "m";
						} else if (m_str.length() < char_limit -1) {
							int diff = char_limit-1 - m_str.length();
							if (diff == 1)
								int_str = DF1.format(num_m) + "m";
							else if (diff == 2)
								int_str = DF2.format(num_m) + "m";
							else
								int_str = DF3.format(num_m) + "m";
						}

						// Check against Billion
						else if (m_str.length() > char_limit -1)
						{
							// Billions are the last step; when even that is too long, the
							// whole-number billions are used without trimming.
							double num_b = num / 1000000000.0;
							String b_str = DF0.format(num_b);
							if (b_str.length() == char_limit -1) {
								int_str = b_str + "B";
							} else if (b_str.length() < char_limit -1) {
								int diff = char_limit-1 - b_str.length();
								if (diff == 1)
									int_str = DF1.format(num_b) + "B";
								else if (diff == 2)
									int_str = DF2.format(num_b) + "B";
								else
									int_str = DF3.format(num_b) + "B";
							}
							else if (b_str.length() > char_limit-1)
								int_str = b_str + "B";
						}
					}
				}
			}
		}

		// Restore negative sign's lost
		if (is_negative) {
			// The sign is added after fitting, so -1500 at 3 gives "-1.5k", one character more
			// than the positive form.
			return "-" + int_str;
		}
		return int_str;
	}

	/**
	 * Rebuilds m_price_list for m_app_id: apps 1 and 4 get four packages, app 3 gets two, apps 2,
	 * 5 and 6 get one each, and any other id gets none. Each package's monthly and yearly SKUs are
	 * what get_price_index_by_sku searches.
	 */
	void init_price_list()
	{
		m_price_list.clear();

		if (m_app_id == 1 || m_app_id == 4)
		{
			PriceInfo price_info = new PriceInfo();
			price_info.m_package_flag = 4;
			price_info.m_sku_monthly = "2016_pro_chart_1month";
			price_info.m_sku_yearly = "2016_pro_chart_1year";
			price_info.m_package_name = "Pro-Charts";
			price_info.m_description = "Interactive Stock Charts in over 15+ world markets! High quality charts with touch interactions - Zoom, scroll, popup info bubble, manual trendline drawing. Basic technical indicators and overlays. Real time RSS news feed. Ads free.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 10.0, (float) 50.0, (float) 90.0};
			price_info.m_stripe_prices = new float[]{(float) 7.0, (float) 40.0, (float) 80.0};
			m_price_list.add(price_info);

			price_info = new PriceInfo();
			price_info.m_package_flag = 28;
			price_info.m_sku_monthly = "2016_trendlines_1month";
			price_info.m_sku_yearly = "2016_trendlines_1year";
			price_info.m_package_name = "Trendlines & Chart Patterns";
			price_info.m_description = "All features in Pro-Charts, plus Automated trendline generation for both intraday and historical charts. Chart pattern screeners: Flat channel breakout, head and shoulder, double top/bottom, Topline breakout, bottom line breakdown, Triangular consolidation (wedge), Near support, Near resistance, various indicator screeners! Plus all features included in Pro-Charts pack.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 25.0, (float) 120.0, (float) 250.0};
			price_info.m_stripe_prices = new float[]{(float) 25.0, (float) 130.0, (float) 250.0};
			m_price_list.add(price_info);

			price_info = new PriceInfo();
			price_info.m_package_flag = 36;
			price_info.m_sku_monthly = "2016_td_pack_1month";
			price_info.m_sku_yearly = "2016_td_pack_1year";
			price_info.m_package_name = "TR/TD + Ichimoku";
			price_info.m_description = "Trend Reversal and Ichimoku Indicator for every stock chart and daily screeners over 17000 stocks on the following criteria: TD Buy/Sell Setup Completion, TD Buy/Sell Setup Perfection, TD Buy/Sell 13-Countdown Completion, TD Buy/Sell 13-Countdown Perfection.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 25.0, (float) 130.0, (float) 250.0};
			price_info.m_stripe_prices = new float[]{(float) 25.0, (float) 130.0, (float) 250.0};
			m_price_list.add(price_info);

			price_info = new PriceInfo();
			price_info.m_package_flag = 60;
			price_info.m_sku_monthly = "2016_master_1month";
			price_info.m_sku_yearly = "2016_master_1month";
			price_info.m_package_name = "Master Trader Pack";
			price_info.m_description = "Pro-Charts + Trendlines + Screeners + Trend Reversal - Save more by combining all powerful Pelralia features!";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 45.0, (float) 230.0, (float) 420.0};
			price_info.m_stripe_prices = new float[]{(float) 40.0, (float) 210.0, (float) 380.0};
			m_price_list.add(price_info);
		}
		else if (m_app_id == 6)
		{
			PriceInfo price_info = new PriceInfo();
			price_info.m_package_flag = 20;
			price_info.m_sku_monthly = "breakout_1month";
			price_info.m_sku_yearly = "breakout_6month";
			price_info.m_package_name = "Breakout Charts Pro and Screeners";
			price_info.m_description = "Breakout Chart pattern screeners over 18000 stocks, Ichimoku Indicator and Interactive Stock Charts with TA indicators.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 25.0, (float) 120.0, (float) 250.0};
			price_info.m_stripe_prices = new float[]{(float) 25.0, (float) 130.0, (float) 230.0};
			m_price_list.add(price_info);
		}
		else if (m_app_id == 5)
		{
			PriceInfo price_info = new PriceInfo();
			price_info.m_package_flag = 12;
			price_info.m_sku_monthly = "2016_trendlines_1month";
			price_info.m_sku_yearly = "2016_trendlines_6month";
			price_info.m_package_name = "Trendlines Charts Pro and Screeners";
			price_info.m_description = "Trendlines Chart pattern screeners over 18000 stocks, Ichimoku Indicator and Interactive Stock Charts with TA indicators.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float) 25.0, (float) 120.0, (float) 250.0};
			price_info.m_stripe_prices = new float[]{(float) 25.0, (float) 130.0, (float) 230.0};
			m_price_list.add(price_info);
		}
		else if (m_app_id == 3)
		{
			// Initialize package info
			PriceInfo price_info = new PriceInfo();

			// App 3 entries do not set m_stripe_prices, so they keep the PriceInfo field defaults.
			price_info.m_package_flag = 36;
			price_info.m_sku_monthly = "2016_td_pack_1month";
			price_info.m_sku_yearly = "2016_td_pack_1year";
			price_info.m_package_name = "Trend Reversal and Screeners";
			price_info.m_description = "Trend Reversal Indicator for every stock chart and daily screeners over 15000 stocks on the following criteria: TD Buy/Sell Setup Completion, TD Buy/Sell Setup Perfection, TD Buy/Sell 13-Countdown Completion, TD Buy/Sell 13-Countdown Perfection.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float)20.0, (float)100.0, (float)190.0};
			m_price_list.add(price_info);

			price_info = new PriceInfo();
			price_info.m_package_flag = 12;
			price_info.m_sku_monthly = "trendlines_pack";
			price_info.m_sku_yearly = "trendlines_pack_one_year";
			price_info.m_package_name = "Trendlines";
			price_info.m_description = "All features in Pro-Charts, plus Automated trendline generation for both intraday and historical charts. Trendline selection and deletion. Trendline chart pattern screeners: Topline breakout, bottom line breakdown, Triangular consolidation (wedge), Near support, Near resistance. Plus all features included in Pro-Charts pack.";
			price_info.m_duration_extensions = new int[]{1, 6, 12};
			price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
			price_info.m_prices = new float[]{(float)20.0, (float)100.0, (float)190.0};
			m_price_list.add(price_info);
		}
		else if (m_app_id == 2) // Dragonfish
		{
			if (m_activated_flags > 0)
			{
				PriceInfo price_info = new PriceInfo();
				price_info.m_package_flag = 4;
				price_info.m_sku_monthly = "pro_news2";
				price_info.m_sku_yearly = "N/A";
				price_info.m_package_name = "Pro News Sentiment and Chart Patterns";
				price_info.m_description = "Advanced News Sentiment and Chart Pattern Analysis, Interactive charts with proprietary news sentiment and breakout ratio indicators. Daily news sentiment and chart pattern screeners.";
				price_info.m_duration_extensions = new int[]{1, 6, 12};
				price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
				price_info.m_prices = new float[]{(float) 110.0, (float) 600.0, (float) 1100.0};
				m_price_list.add(price_info);
			}
			else
			{
				PriceInfo price_info = new PriceInfo();
				price_info.m_package_flag = 4;
				price_info.m_sku_monthly = "pro_news2";
				price_info.m_sku_yearly = "N/A";
				price_info.m_package_name = "Pro News Sentiment and Chart Patterns";
				price_info.m_description = "Advanced News Sentiment and Chart Pattern Analysis, Interactive charts with proprietary news sentiment and breakout ratio indicators. Daily news sentiment and chart pattern screeners.";
				price_info.m_duration_extensions = new int[]{1, 6, 12};
				price_info.m_usage_extensions = new int[]{3000, 18000, 40000};
				price_info.m_prices = new float[]{(float) 110.0, (float) 600.0, (float) 1100.0};
				m_price_list.add(price_info);
			}
		}
	}

	/**
	 * Startup load, and the order matters. load_constants installs per-app defaults before the
	 * cache file can override them. load_system_info must run before any file is opened because it
	 * sets the storage folders. It also loads currency_map, which the StockInfo constructor's
	 * is_forex check needs before loadPortfolio creates entries.
	 */
	void loadCache(Context context)
	{
		boolean load_portfolio = true;

		// Clear old data
		{
			// Clearing first means the merge in loadPortfolio below only adds to an empty list.
			stock_info_list.clear();
		}

		// Load data
		{
			load_constants();
			init_price_list();
			load_system_info(context);
		}

		// Load cache (stock and activation)
		File cache_file = new File(m_internal_storage_dir, m_cache_fname);
		// A missing cache file leaves the defaults in place. The file may also change
		// m_curr_portfolio, which is why the portfolio is opened last.
		if (cache_file.isFile())
		{
			loadCache(cache_file, context);
		}

		// Load scanlist
		File scan_file = new File(m_external_storage_dir, m_scan_fname);
		load_scan_file(scan_file);

		// Load force update file
		File force_update_file = new File(m_external_storage_dir, m_force_update_fname);
		load_force_update_file(force_update_file);

		if (load_portfolio)
		{
			// Merge mode on the cleared list; loadPortfolio does not use its Context, so passing
			// null is fine.
			loadPortfolio(m_curr_portfolio, null, true);
		}
	}

	/**
	 * Reads the part after the first '.' as the market: l gives the pound sign, pa, as, br and mi
	 * give the euro sign, and sz and ss give the yen sign. Anything else, or no suffix, gives "$".
	 * For example, "abc.pa" yields the euro sign, while a symbol in the internal '--' form has no
	 * '.' and gets "$".
	 */
	public String get_currency_symbol(String symbol_str)
	{
		String currency_sign = "$";
		String[] symbol_parts = symbol_str.split("\\.");

		if (symbol_parts.length >= 2)
		{
			String market_str = symbol_parts[1].toLowerCase();
			if (market_str.equals("l")) {
				currency_sign = "£";
			}
			else if (market_str.equals("pa") || market_str.equals("as") || market_str.equals("br") || market_str.equals("mi")) {
				currency_sign = "€";
			}
			else if (market_str.equals("sz") || market_str.equals("ss")) {
				currency_sign = "¥";
			}
		}

		return currency_sign;
	}

	/**
	 * Returns the portfolio symbols in list order with "<Main>" appended last, so the array is one
	 * longer than stock_info_list; an empty list gives just {"<Main>"}.
	 */
	public String[] get_symbols_array()
	{
		String[] ret_val = new String[stock_info_list.size()+1]; // 1 entry is "<Main>"

		int i=0;
		for (i=0;i<stock_info_list.size();i++)
		{
			StockInfo info = stock_info_list.get(i);
			ret_val[i] = info.m_symbol;
		}

		// After the loop, i equals the list size, which is the extra slot.
		ret_val[i++] = "<Main>";

		return ret_val;
	}

	/**
	 * Returns 1 when the map was already filled (and force_update is false) or the file was
	 * parsed. Returns 2 when a reload found the file younger than 24 hours; that data is still
	 * parsed. Returns 0 when nothing could be read. A missing file counts as timestamp 0, so it is
	 * downloaded first. The download result is not checked; the parse simply runs on whatever file
	 * exists.
	 */
	public int load_irl_summary(boolean force_update)
	{
		// Check to see if we need to download
		File data_file = new File(s_irl_summary_path);
		int ret_val = 0;

		// An already loaded map is reused unless forced, and with ret_val 1 the parsing below is
		// skipped.
		if (irl_summary_map.size() != 0 && !force_update) {
			ret_val = 1;
		}
		else
		{
			long file_timestamp = 0;
			if (data_file.isFile()) {
				file_timestamp = data_file.lastModified();
			}

			long curr_time = System.currentTimeMillis();
			long time_diff = curr_time - file_timestamp;

			// An old file is downloaded again, and a file newer than 24 hours only changes the
			// return value to 2. A file between the two ages is reparsed as it is.
			if (time_diff > 889032704L) {
				String download_link = "http://www.stockdata.example/data/irl.dat";
				download_file(download_link, s_irl_summary_path);
			} else if (time_diff < (long)24 * (long)3600 * (long)1000) {
				ret_val = 2;
			}
		}

		// Reacquire
		data_file = new File(s_irl_summary_path);

		// Parsing adds to irl_summary_map without clearing it; a dataset that is already present
		// is replaced.
		if (ret_val != 1 && data_file.isFile())
		{
			LittleEndianDataInputStream in = null;
			try {
				in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(data_file)));
				// Record layout: a one-byte name length, the name bytes, then for each of the 14
				// strategies a byte hold duration, two floats (profit factor and average return)
				// and one byte each for win and loss counts, 11 bytes per strategy. available() on
				// the buffered file stream signals when the file is used up.
				while (in.available() > 0) {
					// The length is a signed byte, so names of up to 127 bytes are readable. A
					// larger value turns negative and the array allocation throws, which ends
					// parsing with the entries read so far kept. A truncated record also throws
					// and keeps earlier entries.
					byte strlen = in.readByte();

					int num_bytes_to_read = strlen;
					byte[] str_bytes = new byte[num_bytes_to_read];

					String symbol_str;
					in.readFully(str_bytes);
					symbol_str = new String(str_bytes);

					// Names in the file use '--' for '.', so "abc--l" is stored as "abc.l". The
					// String is built with the platform default charset.
					String dataset_name = symbol_str.replaceAll("--", "\\.").toLowerCase();
					IRLSummaryInfo irl_info = new IRLSummaryInfo();
					int i;
					for (i = 0; i < Singleton.strategy_names.length; i++) {
						byte hold_duration = in.readByte();
						irl_info.best_hold_durations[i] = hold_duration;

						irl_info.profit_factor_array[i] = in.readFloat();
						irl_info.avg_return_array[i] = in.readFloat();

						// Counts are read as signed bytes, so each stays within -128 to 127.
						irl_info.win_count[i] = in.readByte();
						irl_info.lose_count[i] = in.readByte();
					}

					Singleton.irl_summary_map.put(dataset_name, irl_info);
				}

				// A fresh parse reports 1 unless the age check already chose 2.
				if (ret_val != 2 ) {
					ret_val = 1; // Successfully loaded
				}

				} catch (Exception e) {
				System.out.println("Cannot read binary file " + data_file.getName() + "\nError: " + e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return ret_val;
	}

	/**
	 * Copies source_name to dest_name in m_public_storage_dir and does nothing when the
	 * destination exists. Each line is rewritten with "\n", so the copy ends with a newline even
	 * if the source did not. A missing source, or one that cannot be opened, yields an empty
	 * destination file.
	 */
	public void duplicate_portfolio(String source_name, String dest_name)
	{
		File source_file = new File(m_public_storage_dir, source_name);
		String content_str = "";

		// Get content
		if (source_file.isFile())
		{
			try
			{
				// read to content_str
				String line;
				BufferedReader input =  new BufferedReader(new FileReader(source_file));
				while (( line = input.readLine()) != null) {
					// Strings are concatenated line by line, so large files cost quadratic
					// copying; the content is kept in memory until written.
					content_str += (line + "\n");
				}
				input.close();
			}
			catch (Exception ex)
			{
			}
		}

		// Output to destination file
		File file = new File(m_public_storage_dir + File.separator + dest_name);
		// An existing destination is left untouched, and its content is not compared.
		if (file.exists())
		{
			// Don't do anything. Get out
		}
		else
		{
			// Write to the destination file
			try {
				BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
				buffered_output.write(content_str);
				buffered_output.close();
			} catch (Exception e) {
				if (m_debug_on) {

				}
			}
		}
	}

	/**
	 * Copies the app's older internal portfolio file, chosen by m_app_id, into
	 * m_public_storage_dir as recovered_portfolio.ptf unless that file exists, then deletes the
	 * source. Returns the destination name, or "" when the source was missing or empty.
	 */
	public String recover_portfolio()
	{
		String dest_name = "recovered_portfolio.ptf";
		String content_str = "";
		String original_name = "tc_ischarts.dat";

		if (m_app_id == 1 || m_app_id == 4)
		{
			original_name = "tc_ischarts.dat";
		}
		else if (m_app_id == 6 || m_app_id == 5)
		{
			original_name = "tc_portfolio.dat";
		}
		else if (m_app_id == 3) // Demark TD
		{
			original_name = "tc_demark.dat";
		}
		else if (m_app_id == 2) // Dragonfish
		{
			original_name = "tc_dragonfish.dat";
		}

		// Get content
		File source_file = new File(m_internal_storage_dir, original_name);
		if (source_file.isFile())
		{
			try
			{
				// read to content_str
				String line;
				BufferedReader input =  new BufferedReader(new FileReader(source_file));
				while (( line = input.readLine()) != null) {
					content_str += (line + "\n");
				}
				input.close();
			}
			catch (Exception ex)
			{
			}
		}

		// Nothing was read, so the method returns "" and leaves both files alone.
		if (content_str.length() == 0) {
			dest_name = "";
		}
		else
		{
			// Output to destination file
			File file = new File(m_public_storage_dir + File.separator + dest_name);
			if (file.exists()) {
				// Don't do anything. Get out
			} else {
				// Write to the destination file
				try {
					BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
					buffered_output.write(content_str);
					buffered_output.close();
				} catch (Exception e) {
					if (m_debug_on) {

					}
				}
			}

			source_file.delete();
		}

		return dest_name;
	}

	/**
	 * Writes stock_info_list to portfolio_name in m_public_storage_dir, replacing the file.
	 * Returns false on any write error; the toast only appears when m_debug_on is set.
	 */
	public boolean savePortfolio(String portfolio_name, Context context)
	{
		boolean success = false;
		File file = new File(m_public_storage_dir, portfolio_name);

		try
		{
			String output_str = "";

			if (m_empty_portfolio)
			{
				if (stock_info_list.size() == 0) {
					output_str = "<empty>";
				}
				else {
					m_empty_portfolio = false;
				}
			}

			for (int i=0;i<stock_info_list.size(); i++)
			{
				StockInfo info = stock_info_list.get(i);
				output_str += info.m_symbol.toLowerCase().trim() + "||" +
								info.m_last_trade_price + "||" +
								info.m_change + "||" +
								info.m_alert_low_price + "||" +
								info.m_alert_high_price + "||" +
						info.m_time_added + "\n";
			}

			BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
			buffered_output.write(output_str);
			buffered_output.close();
			success = true;
		}
		catch (Exception ex)
		{
			if (m_debug_on){
				Toast.makeText(context, "File save error (1): " + ex, Toast.LENGTH_LONG).show();
			}
		}

		return success;
	}

	public void save_force_update_file() {
		File force_update_file = new File(m_external_storage_dir, m_force_update_fname);
		save_force_update_file(force_update_file);
	}

	public class ScreenInfoComparator implements Comparator<ScreenInfo> {
		int m_sort_type = 0;
		public ScreenInfoComparator(int sort_type) {
			m_sort_type = sort_type;
		}
		// orders by category id, then by title id
		@Override
		public int compare(ScreenInfo arg0, ScreenInfo arg1) {
			int ret_val = arg0.m_cat_id - arg1.m_cat_id;
			if (ret_val == 0) {
				ret_val = arg0.m_title_id - arg1.m_title_id;
			}
			return ret_val;
		}
	};

	public class ScanInfo {
		ScanInfo(String symbol, int duration, int criteria) {
			m_symbol = symbol.toUpperCase();
			m_tick_duration = duration;
			m_criteria = criteria;
		}
		public String m_symbol = "";
		public int m_tick_duration = 1;
		public int m_criteria = 0;
		public int m_alert = 0;
	};

	// stocks that are updated more than 3 days will be re-updated
	public boolean save_force_update_file(File file) {
		boolean success = false;
		try {
			long curr_time = System.currentTimeMillis();
			String output_str = "";
			Set symbol_set = force_update_map.keySet();
			Iterator iter = symbol_set.iterator();
			while (iter.hasNext()) {
				String symbol = (String) iter.next();
				long last_update_timestamp = (Long) force_update_map.get(symbol);
				// 3 days in milliseconds
				if (curr_time - last_update_timestamp < 259200000L) {
					output_str += symbol + "||" + last_update_timestamp + "\n";
				}
			}
			BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
			buffered_output.write(output_str);
			buffered_output.close();
			success = true;
		}
		catch (Exception ex) {
		}
		return success;
	}

	public boolean update_force_update_map(String input_symbol, long timestamp) {
		Object ret_val = force_update_map.put(input_symbol, timestamp);
		return ret_val != null;
	}

	public boolean need_force_update(String input_symbol) {
		Long timestamp_obj = (Long) force_update_map.get(input_symbol);
		long curr_time = System.currentTimeMillis();
		long timestamp = 0;
		if (timestamp_obj != null) {
			timestamp = timestamp_obj.longValue();
		}
		// 3 days in milliseconds
		return ((curr_time - timestamp) > 259200000L);
	}

	// reloads force_update_map from the file
	public boolean load_force_update_file(File file) {
		boolean ret_val = false;
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			force_update_map.clear();
			String line;
			while ((line = input.readLine()) != null) {
				String[] str_array = line.split("\\|\\|");
				if (str_array.length > 1) {
					String symbol_str = str_array[0].toUpperCase();
					long timestamp = Long.parseLong(str_array[1]);
					force_update_map.put(symbol_str, timestamp);
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
			// do nothing on exception
		}
		return ret_val;
	}

	public void save_scan_file() {
		File scan_file = new File(m_external_storage_dir, m_scan_fname);
		save_scan_file(scan_file);
	}

	public boolean save_scan_file(File file) {
		boolean success = false;
		try {
			String output_str = "";
			Set symbol_set = scan_map.keySet();
			Iterator iter = symbol_set.iterator();
			while (iter.hasNext()) {
				String symbol = (String) iter.next();
				ScanInfo scan_info = scan_map.get(symbol);
				output_str += symbol + "||" + scan_info.m_tick_duration + "||" + scan_info.m_criteria + 
						"||0||0||" + scan_info.m_alert + "||0\n";
			}
			BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
			buffered_output.write(output_str);
			buffered_output.close();
			success = true;
		}
		catch (Exception ex) {
		}
		return success;
	}

	public boolean load_scan_file(File file) 
	{
		boolean ret_val = false;
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			scan_map.clear();
			String line;
			while ((line = input.readLine()) != null) {
				String[] str_array = line.split("\\|\\|");
				if (str_array.length > 2) {
					String symbol_str = str_array[0].toUpperCase();
					int tick_duration = Integer.parseInt(str_array[1]);
					int criteria_index = Integer.parseInt(str_array[2]);
					ScanInfo scan_info = new ScanInfo(symbol_str, tick_duration, criteria_index);
					if (str_array.length > 4) {
						double buy_price = Double.parseDouble(str_array[2]);
						double sell_price = Double.parseDouble(str_array[3]);
					}
					if (str_array.length > 6) {
						try {
							scan_info.m_alert = Integer.parseInt(str_array[5]);
						} catch (Exception ex) {
						}
					}
					scan_map.put(symbol_str, scan_info);
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
			// do nothing for now
		}
		return ret_val;
	}

	// empty portfolio holds an "<empty>" marker
	public void create_empty_portfolio(String name) {
		File portfolio_file = new File(m_public_storage_dir, name);
		try {
			String output_str = "<empty>";
			BufferedWriter buffered_output = new BufferedWriter(new FileWriter(portfolio_file));
			buffered_output.write(output_str);
			buffered_output.close();
		} catch (Exception ex) {
			System.out.println("File save error: " + ex);
		}
	}

	// file names are relative to the public storage dir
	public boolean convert_to_ptf(String source_csv, String dest_ptf) {
		File source_file = new File(m_public_storage_dir, source_csv);
		String output_str = "";
		boolean ret_val = false;
		if (source_file != null && source_file.isFile()) {
			try {
				BufferedReader input = new BufferedReader(new FileReader(source_file));
				String line;
				while ((line = input.readLine()) != null) {
					// regex search for comma skipping the one within quotes
					String symbols_array[] = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
					for (int i = 0; i < symbols_array.length; i++) {
						String symbol = symbols_array[i].toLowerCase().trim();
						output_str += symbol + "||0||0||0||0||0||0||0\n";
					}
				}
				input.close();
			} catch (Exception ex) {
			}
		}
		if (output_str.trim().length() > 0) {
			File file = new File(m_public_storage_dir + File.separator + dest_ptf);
			if (!file.exists()) {
				try {
					BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
					buffered_output.write(output_str);
					buffered_output.close();
					ret_val = true;
				} catch (Exception ex) {
				}
			}
		}
		return ret_val;
	}

	// file names are relative to the public storage dir
	public boolean convert_to_csv(String source_ptf, String dest_csv) {
		File source_file = new File(m_public_storage_dir, source_ptf);
		String output_str = "";
		boolean ret_val = false;
		if (source_file != null && source_file.isFile()) {
			try {
				BufferedReader input = new BufferedReader(new FileReader(source_file));
				String line;
				while ((line = input.readLine()) != null) {
					String[] str_array = line.split("\\|\\|");
					String symbol = str_array[0].toLowerCase().trim();
					output_str += symbol + ",";
				}
				input.close();
			} catch (Exception ex) {
			}
		}
		// remove dangling comma
		if (output_str.length() > 0) {
			output_str = output_str.substring(0, output_str.length() - 1);
		}
		if (output_str.trim().length() > 0) {
			File file = new File(m_public_storage_dir + File.separator + dest_csv);
			if (!file.exists()) {
				try {
					BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
					buffered_output.write(output_str);
					buffered_output.close();
					ret_val = true;
				} catch (Exception ex) {
				}
			}
		}
		return ret_val;
	}

	// portfolio name is relative to the public storage dir
	public boolean loadPortfolio(String portfolio_name, Context context, boolean merge) {
		boolean ret_val = false;
		File file = new File(m_public_storage_dir, portfolio_name);
		m_empty_portfolio = false;
		if (file.isFile()) {
			try {
				BufferedReader input = new BufferedReader(new FileReader(file));
				if (!merge) {
					stock_info_list.clear();
				}
				String line;
				while ((line = input.readLine()) != null) {
					if (line.contains("<empty>")) {
						m_empty_portfolio = true;
					}
					String[] str_array = line.split("\\|\\|");
					if (str_array.length > 2) {
						String symbol = str_array[0].toLowerCase().trim();
						if (findInList(symbol) == -1) {
							StockInfo info = new StockInfo(symbol, "");
							if (str_array.length > 2) {
								try {
									info.m_last_trade_price = Double.parseDouble(str_array[1]);
								}
								catch (Exception e) {
									// ignore exception
								}
								try {
									info.m_change = Double.parseDouble(str_array[2]);
								}
								catch (Exception ex) {
									// nothing
								}
							}
							if (str_array.length >= 4) {
								try {
									String s = str_array[3];
									try {
										info.m_alert_low_price = Double.parseDouble(s);
									}
									catch (Exception e){
										// nothing
									}
								}
								catch (Exception ex){
									// nothing
								}
							}
							if (str_array.length >= 5) {
								try {
									info.m_alert_high_price = Double.parseDouble(str_array[4]);
								}
								catch (Exception ex){
									info.m_alert_high_price = 0;
								}
							}
							if (str_array.length >= 6) {
								try {
									info.m_time_added = Long.parseLong(str_array[5]);
								}
								catch (Exception ex){
									info.m_time_added = 0;
								}
							}
							stock_info_list.add(info);
						}
					}
				}
				input.close();
				ret_val = true;
			} catch (Exception ex) {
			}
		}
		return ret_val;
	}

	// imports the symbols of a CSV file into the stock list
	public boolean importCSV(File file, Context context, boolean merge) {
		boolean ret_val = false;
		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			if (!merge) {
				stock_info_list.clear();
			}
			String line;
			while ((line = input.readLine()) != null) {
				// regex search for comma skipping the one within quotes
				String symbols_array[] = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
				for (int i = 0; i < symbols_array.length; i++) {
					String symbol = symbols_array[i].toLowerCase().trim();
					if (findInList(symbol) == -1) {
						StockInfo info = new StockInfo(symbol, "");
						stock_info_list.add(info);
					}
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
		}
		return ret_val;
	}

	protected void saveCache() {
		boolean save_portfolio = true;
		File cache_file = new File(m_internal_storage_dir, m_cache_fname);
		saveCache(cache_file, null);
		File scan_file = new File(m_external_storage_dir, m_scan_fname);
		save_scan_file(scan_file);
		File force_update_file = new File(m_external_storage_dir, m_force_update_fname);
		save_force_update_file(force_update_file);
		if (save_portfolio) {
			this.savePortfolio(m_curr_portfolio, null);
		}
	}

	public int findInList(String symbol) {
		int ret_val = -1;
		for (int i = 0; i < stock_info_list.size(); i++) {
			StockInfo info = stock_info_list.get(i);
			if (info.m_symbol.equalsIgnoreCase(symbol)) {
				ret_val = i;
				break;
			}
		}
		return ret_val;
	}

	public StockInfo get_stock_info(String symbol) {
		StockInfo info = null;
		int index = this.findInList(symbol);
		if (index >= 0) {
			info = stock_info_list.get(index);
		}
		return info;
	}

	public boolean screen_has_charts(int screen_id) {
		return ((screen_id >= 4 && screen_id <= 7)  ||
				(screen_id >= 12 && screen_id <= 17) ||
				(screen_id == 63) ||
				(screen_id == 64)
				);
	}

	// returns null on error
	public ScreenInfo findScreen(int screen_id) {
		ScreenInfo ret_val = null;
		for (int i = 0; i < screen_list.size(); i++) {
			ScreenInfo info = screen_list.get(i);
			if (info.m_title_id == screen_id) {
				ret_val = info;
				break;
			}
		}
		return ret_val;
	}

	public boolean load_screen_file(String scr_path, Context context) {
		boolean ret_val = false;
		m_current_screen_data_path = scr_path;
		try {
			File file = new File(scr_path);
			BufferedReader input = new BufferedReader(new FileReader(file));
			screen_list.clear();
			ScreenInfo scr_info = null;
			String line;
			while ((line = input.readLine()) != null) {
				int opening_bracket_index = line.indexOf("<");
				int closing_bracket_index = line.indexOf(">");
				String[] str_array;
				if (opening_bracket_index != -1 && closing_bracket_index != -1) {
					String info_str = line.substring(opening_bracket_index + 1, closing_bracket_index);
					String header_str = line.substring(closing_bracket_index + 1, line.length());
					str_array = info_str.split("\\|\\|");
					if (str_array.length == 4) {
						String cat_id_str = str_array[0];
						int cat_id = Integer.parseInt(cat_id_str);
						String category = str_array[1];
						String filter_id_str = str_array[2];
						int filter_id = Integer.parseInt(filter_id_str);
						String filter_name = str_array[3];
						// now, make sure the filter is in the list
						boolean add_to_list = (m_app_id == 1);
						switch (m_app_id) {
						case 1:
							// fall-thru
						case 4:
							add_to_list = true;
							break;
						case 2:
							add_to_list = (cat_id != 3);
							break;
						case 3:
							add_to_list = (cat_id == 3 || cat_id == 2 || cat_id == 11);
							break;
						case 5:
							add_to_list = (cat_id == 2);
							break;
						case 6:
							if (m_activated_flags > 4) {
								add_to_list = (cat_id == 1);
							} else if ((filter_id >= 12 && filter_id <= 17) ||
									filter_id == 63 || filter_id == 64) {
								add_to_list = true;
							}
							break;
						}
						if (add_to_list) {
							scr_info = new ScreenInfo(cat_id, category, filter_id, filter_name, header_str);
							screen_list.add(scr_info);
						} else {
							scr_info = null;
						}
					} else {
						scr_info = null;
					}
				} else if (scr_info != null) {
					str_array = line.split(",");
					for (int i = 0; i < str_array.length && i < 20; i++) {	// m_counts holds 20 fields
						scr_info.m_counts[i] = Integer.parseInt(str_array[i]);
					}
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
		}
		if (m_app_id == 2) {
			ScreenInfo scr_info = new ScreenInfo(0, "News Sentiment", 201, "Top " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 202, "Top " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 203, "Top " + m_sentiment_count + " Num. Stories", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 204, "Top " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 205, "Bottom " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 206, "Bottom " + m_sentiment_count + " Z-Score", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
			scr_info = new ScreenInfo(0, "News Sentiment", 207, "Bottom " + m_sentiment_count + " Sentiment 5-MA", "symbol||sentiment||zscore||sentiment 5MA");
			scr_info.m_counts[1] = scr_info.m_counts[0] = m_sentiment_count;
			screen_list.add(scr_info);
		}
		Collections.sort(screen_list, this.new ScreenInfoComparator(0));
		return ret_val;
	}

	public boolean load_results_file(String scr_path, Context context) {
		boolean ret_val = false;
		m_current_results_data_path = scr_path;
		try {
			File file = new File(scr_path);
			BufferedReader input = new BufferedReader(new FileReader(file));
			results_list.clear();
			String line;
			while ((line = input.readLine()) != null) {
				results_list.add(line);
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
		}
		return ret_val;
	}

	// if source file doesn't contain ma5, then set it to 0
	public boolean load_sentiment_file(String scr_path, Context context) {
		boolean ret_val = false;
		m_current_sentiment_data_path = scr_path;
		try {
			File file = new File(scr_path);
			BufferedReader input = new BufferedReader(new FileReader(file));
			sentiment_map.clear();
			sentiment_list.clear();
			String line;
			while ((line = input.readLine()) != null) {
				String[] str_array = line.split(",");
				if (str_array.length >= 4) {
					String symbol_str = str_array[0].toUpperCase();
					float sent_val = Float.parseFloat(str_array[1]);
					m_max_sentiment = Math.max(m_max_sentiment, sent_val);
					m_min_sentiment = Math.min(m_min_sentiment, sent_val);
					float zscore_val = Float.parseFloat(str_array[2]);
					int flow_val = Integer.parseInt(str_array[3]);
					NewsSentimentInfo scr_info = new NewsSentimentInfo(symbol_str, sent_val, zscore_val, flow_val);
					if (str_array.length >= 5) {
						float sent_ma = Float.parseFloat(str_array[4]);
						scr_info.m_sent_ma5 = sent_ma;
					}
					sentiment_map.put(symbol_str, scr_info);
					sentiment_list.add(scr_info);
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
			if (m_debug_on) {
				Toast.makeText(context, "File loading error: " + ex, Toast.LENGTH_LONG).show();
			}
		}
		return ret_val;
	}

	// Function to read the contents of a given file to a String.
	//
	// @param filePath - absolute path of the file to read.
	// @return String with file contents.
	public static String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1){
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

	// get MAC address from the OS and some parsing
	public String getMacAddress() {
		String ret_val = "";
		try {
			String source = loadFileAsString("/sys/class/net/eth0/address");
			ret_val = source.toUpperCase().substring(0, 17);
		} catch (IOException ex) {
		}
		return ret_val;
	}

	// id is provided by android API, else the MAC address in the OS, else the wifi MAC address
	public void load_system_info(Context context) {
		// All three storage dirs point to the app's internal files dir, replacing the
		// "pelralia" default of m_public_storage_dir.
		m_internal_storage_dir = context.getFilesDir().getAbsolutePath();
		m_public_storage_dir = m_internal_storage_dir;
		m_external_storage_dir = m_public_storage_dir;
		m_android_id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		if (is_special_android_id(m_android_id)) {
			m_android_id = getMacAddress();
		}
		if (is_special_android_id(m_android_id)) {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null && wifiMgr.getConnectionInfo() != null) {
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				m_android_id = wifiInfo.getMacAddress();
			}
		}
		s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";
		load_currency_file(context);
		load_crypto_file(context);
		load_klse_file(context);
	}

    public boolean is_special_android_id(String id){
        return (id.length() == 0 || id.contains("9774d56d682e549c") || id.contains("dbe1bb86f87e6ea") ||
                id.contains("24c7b02c49370c13") || id.contains("507bafa0ac6363ed") || id.contains("32a985a67d976876") ||
                id.contains("6663c248e96c278b") || id.compareToIgnoreCase("DEFACE") == 0);
    }

    public boolean loadCache(File file, Context context){
        boolean ret_val = false;

        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(file));

            for( String line; (line = input.readLine()) != null;) {
                String[] str_array = line.split("\\|\\|");

                if(str_array.length <= 1){
                    continue;
                }
                //set status variables
                else if(!str_array[0].equals("symbols")) {
                    if(str_array[0].equals("duration")){
                        this.m_duration_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("start_date")){
                        this.m_start_date = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("end_date")){
                        this.m_end_date = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("days_offset")){
                        this.m_days_offset = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("volume_MA_period")){
                        this.m_volume_MA_period = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("usage_count")){
                        this.m_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("refresh_count")){
                        this.m_refresh_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("autogen_count")){
                        this.m_autogen_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("options_usage_count")){
                        this.m_options_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("playground_usage_count")){
                        this.m_playground_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("x_offset")){
                        this.m_x_offset = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("chart_help_view_count")){
                        this.m_chart_help_view_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("draw_trendlines_usage_count")){
                        this.m_draw_trendlines_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("fibo_usage_count")){
                        this.m_fibo_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("logscale_usage_count")){
                        this.m_logscale_usage_count = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("1_min_duration")){
                        this.m_1_min_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("5_min_duration")){
                        this.m_5_min_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("10_min_duration")){
                        this.m_10_min_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("30_min_duration")){
                        this.m_30_min_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("1_hr_duration")){
                        this.m_1_hr_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("extra_mode")){
                        this.m_extra_mode = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("view_mode")){
                        this.m_view_mode = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("market_index")){
                        this.m_market_index = Integer.parseInt(str_array[1]);
                        if(this.m_app_id == 2) {
                            this.m_market_index = 1;
                        }
                    }
                    else if(str_array[0].equals("sortby_index")){
                        this.m_sortby_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("curr_portfolio")){
                        this.m_curr_portfolio = str_array[1];
                    }
                    else if(str_array[0].equals("chart_symbol")){
                        this.m_chart_symbol = str_array[1];
                    }
                    else if(str_array[0].equals("candlestick_index")){
                        this.m_candlestick_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("candlestick_scan_duration")){
                        this.m_candlestick_scan_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("candlestick_prior_trend_length")){
                        this.m_candlestick_prior_trend_length = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_indicator_params")){
                        this.m_lab_indicator_params = str_array[1];
                    }
                    else if(str_array[0].equals("lab_compare_value")){
                        this.m_lab_compare_value = Double.parseDouble(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_indicator_index")){
                        this.m_lab_indicator_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_operator_index")){
                        this.m_lab_operator_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_long_short_index")){
                        this.m_lab_long_short_index = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_hold_duration")){
                        this.m_lab_hold_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("lab_scan_duration")){
                        this.m_lab_scan_duration = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_params")){
                        this.m_indicator_params[0] = str_array[1];
                    }
                    else if(str_array[1].equals("indicator_params2")){
                        this.m_indicator_params[1] = str_array[1];
                    }
                    else if(str_array[0].equals("indicator_params")){
                        this.m_indicator_params[0] = str_array[1];
                    }
                    else if(str_array[0].equals("indicator_params2")){
                        this.m_indicator_params[1] = str_array[1];
                    }
                    else if(str_array[0].equals("indicator_MA_params")){
                        this.m_indicator_MA_params[0] = str_array[1];
                    }
                    else if(str_array[0].equals("indicator_MA_params2")){
                        this.m_indicator_MA_params[1] = str_array[1];
                    }
                    else if(str_array[0].equals("display_flags")){
                        this.m_display_flags = Integer.parseInt(str_array[1]);
                        if("ecd7cf031739b962".equals(this.m_android_id)){
                            this.set_flag(32768);
                        }
                    }
                    else if(str_array[0].equals("server_flags")){
                        this.m_server_flags = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_index")){
                        this.m_indicator_index[0] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_index2")){
                        this.m_indicator_index[1] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_MA_index1")){
                        this.m_indicator_MA_index[0] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_MA_index2")){
                        this.m_indicator_MA_index[1] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("color_theme")){
                        this.m_color_theme = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("overlay1_type")){
                        this.m_overlay_types[0] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("overlay2_type")){
                        this.m_overlay_types[1] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("overlay3_type")){
                        this.m_overlay_types[2] = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("overlay1_params")){
                        this.m_overlay_params[0] = str_array[1];
                    }
                    else if(str_array[0].equals("overlay2_params")){
                        this.m_overlay_params[1] = str_array[1];
                    }
                    else if(str_array[0].equals("overlay3_params")){
                        this.m_overlay_params[2] = str_array[1];
                    }
                    else if(str_array[0].equals("font_family")){
                        this.m_activated_flags = Integer.parseInt(this.decode_flag(str_array[1]));

                        if(this.m_license_type.indexOf("FULL") != -1 && this.m_renew == false && (this.m_activated_flags == 0 || this.m_activated_flags == 1)) {
                            if(this.m_app_id == 5) {
                                this.m_activated_flags = 12;
                            }
                            else if(this.m_app_id == 6) {
                                this.m_activated_flags = 20;
                            }
                        }
                    }
                    else if(str_array[0].equals("news_text_size")){
                        this.m_news_text_size = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("price_label_font_size")){
                        this.m_price_label_font_size = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("trendlines_thickness")){
                        this.m_trendlines_thickness = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("popup_font_size")){
                        this.m_popup_font_size = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("indicator_label_font_size")){
                        this.m_indicator_label_font_size = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("annotate_font_size")){
                        this.m_annotate_font_size = Integer.parseInt(str_array[1]);
                    }
                    else if(str_array[0].equals("pending_checkin")){
                        this.m_pending_checkin = Boolean.parseBoolean(str_array[1]);
                    }
                    else if(str_array[0].equals("renew")){
                        this.m_renew = Boolean.parseBoolean(str_array[1]);
                    }
                    else if(str_array[0].equals("update_market_data_timestamp")){
                        this.m_update_market_data_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("screener_timestamp")){
                        this.m_screener_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("sandbox_array")){
                        tradier_sandbox_tokens.clear();
                        String [] token_array = str_array[1].split(",");

                        for(int i = 0; i < token_array.length; i++){
                            String [] tmp_info_array = token_array[i].split(":");
                            long last_fault_timestamp = Long.parseLong(tmp_info_array[1]);
                            TokenInfo info  = new TokenInfo(tmp_info_array[0], last_fault_timestamp);
                            tradier_sandbox_tokens.add(info);
                        }
                    }
                    else if(str_array[0].equals("tradier_access_token")){
                        this.m_tradier_access_token = str_array[1];
                    }
                    else if(str_array[0].equals("kitten_mitten")){
                        this.m_AV_API_key = str_array[1];
                    }
                    else if(str_array[0].equals("tradier_access_token_expiry_timestamp")){
                        this.m_tradier_access_token_expiry_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("last_attempt_timestamp")){
                        this.m_last_attempt_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("bulk_timestamp")){
                        this.m_bulk_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("intraday_timestamp")){
                        this.m_intraday_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("last_checkin_timestamp")){
                        this.m_last_checkin_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("intraday_chart_timestamp")){
                        this.m_intraday_chart_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("last_checkin_timestamp")){
                        this.m_last_checkin_timestamp = Long.parseLong(str_array[1]);
                    }
                    else if(str_array[0].equals("current_data_path")){
                        this.m_current_screen_data_path = str_array[1];
                    }
                    else if(str_array[0].equals("current_results_path")){
                        this.m_current_results_data_path = str_array[1];
                    }
                    else if(str_array[0].equals("current_sentiment_path")){
                        this.m_current_sentiment_data_path = str_array[1];
                    }
                }
            }
            input.close();

            ret_val = true;

            if (!validate_indicator_params(this.m_indicator_index[0], this.m_indicator_params[0])) {
                this.m_indicator_params[0] = get_default_indicator_params(this.m_indicator_index[0]);
            }
            if (!validate_indicator_params(this.m_indicator_index[1], this.m_indicator_params[1])) {
                this.m_indicator_params[1] = get_default_indicator_params(this.m_indicator_index[1]);
            }
        }
        catch(Exception ex){
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        if (this.tradier_sandbox_tokens.size() == 0) {
            this.download_sandbox_tokens();
        }

        if (!validate_indicator_params(this.m_indicator_index[0], this.m_indicator_params[0])) {
            this.m_indicator_params[0] = get_default_indicator_params(this.m_indicator_index[0]);
        }
        if (!validate_indicator_params(this.m_indicator_index[1], this.m_indicator_params[1])) {
            this.m_indicator_params[1] = get_default_indicator_params(this.m_indicator_index[1]);
        }
        if (this.indicator_supports_MA_overlay(this.m_indicator_index[0])) {
            if (!validate_indicator_MA_params(this.m_indicator_MA_index[0], this.m_indicator_MA_params[0])) {
                this.m_indicator_MA_params[0] = get_default_indicator_MA_params(this.m_indicator_MA_index[0]);
            }
            if (!validate_indicator_MA_params(this.m_indicator_MA_index[1], this.m_indicator_MA_params[1])) {
                this.m_indicator_MA_params[1] = get_default_indicator_MA_params(this.m_indicator_MA_index[1]);
            }
        } else {
            this.m_indicator_MA_index = new int[]{0, 0};
        }

        return(ret_val);
    }

    public boolean candlestick_pattern_enabled(){
        return (this.m_activated_flags >= 60);
    }

    public String to2v(String symbol_str) {
        String ret_val = symbol_str.toLowerCase();
        String[] str_array = ret_val.split("\\.");

        if (str_array.length == 2) {
            String symbol_name = str_array[0];
            if (str_array[1].equals("to")) {
                ret_val = symbol_name + ".v";
            }
        }

        return ret_val;
    }

    public boolean update_quote_IEX(String symbol, boolean for_eod){
        boolean ret_val = false;
        StockInfo info = get_stock_info(symbol.toLowerCase());

        if (info == null) {
            info = add_new_info(symbol.toLowerCase(), "");
        }

        if(this.is_forex(symbol)){
            info.set_flag(1);
        }
        else if(this.is_crypto(symbol)){
            info.set_flag(2);
        }

        String api_key = decode_string(this.m_IEX_encoded_str1);
        String IEX_symbol = this.IEX_fy(symbol);
        String url_str = "https://cloud.iexapis.com/stable/stock/" + IEX_symbol + "/quote?token=" + api_key;

        if(info.test_flag(1) == false && info.test_flag(2) == false){
        }

        String response_str = get_http_response(null, url_str);

        try {
            JSONObject jsonObject = new JSONObject(response_str);

            if (for_eod) {
                if (!jsonObject.isNull("latestPrice")) {
                    ret_val = true;
                    info.set_flag(4);
                    QDataContainer.s_day_current = jsonObject.getDouble("latestPrice");
                    QDataContainer.s_day_high = QDataContainer.s_day_open = QDataContainer.s_day_low = QDataContainer.s_day_current;
                }
                if (!jsonObject.isNull("latestUpdate")) {
                    QDataContainer.s_day_time = jsonObject.getLong("latestUpdate");
                }
                if (!jsonObject.isNull("low")) {
                    QDataContainer.s_day_low = jsonObject.getDouble("low");
                }
                if (!jsonObject.isNull("open")) {
                    QDataContainer.s_day_open = jsonObject.getDouble("open");
                }
                if (!jsonObject.isNull("high")) {
                    QDataContainer.s_day_high = jsonObject.getDouble("high");
                }
                if (!jsonObject.isNull("volume")) {
                    QDataContainer.s_day_volume = jsonObject.getDouble("volume");
                }
            }
            if (!jsonObject.isNull("latestPrice")) {
                ret_val = true;
                info.set_flag(4);
                info.m_last_trade_price = jsonObject.getDouble("latestPrice");
            }

            info.m_days_high = info.m_days_low = info.m_last_trade_price;

            if (!jsonObject.isNull("high")) {
                info.m_days_high = jsonObject.getDouble("high");
            }

            if (!jsonObject.isNull("low")) {
                info.m_days_low = jsonObject.getDouble("low");
            }

            info.m_days_range = (this.DF2.format(info.m_days_low) + "-" + this.DF2.format(info.m_days_high));

            if (!jsonObject.isNull("change")) {
                info.m_change = jsonObject.getDouble("change");
            }

            if(!jsonObject.isNull("changePercent")){
                info.m_perc_change = DF2.format(jsonObject.getDouble("changePercent"))+"%";
            }

            if(!jsonObject.isNull("volume")){
                info.m_volume = DF0.format(jsonObject.getDouble("volume"));
            }

            if (!jsonObject.isNull("companyName")) {
                info.m_company_name = jsonObject.getString("companyName");
            }

            if (!jsonObject.isNull("latestUpdate")) {
                Date trade_date = new Date(jsonObject.getLong("latestUpdate"));
                info.m_trade_time = trade_date.toString();
            }

            info.m_time_added = System.currentTimeMillis();
        } catch (Exception ex) {
            ret_val = false;
            System.out.println("JSON parsing error5: " + ex +  "\n\n" + response_str);
            record_fault_time();
        }

        return (ret_val);
    }

    public boolean update_quote_AlphaVantage(String input_symbol, boolean eod_update_option)
    {
        boolean ret_val = false;
        StockInfo s_info = get_stock_info(input_symbol.toLowerCase());

        if(s_info == null) {
            s_info = add_new_info(input_symbol.toLowerCase(), "");
        }

        if (is_forex(input_symbol)) {
            s_info.set_flag(1);
        }
        else if (is_crypto(input_symbol)) {
            s_info.set_flag(2);
        }

        String api_key = select_AV_API_key();
        // Get current quote
        String av_symbol = AV_fy(input_symbol);
        String url_string = "https://www.alphavantage.co/query?function=TIME_SERIES_DAILY&symbol=" + av_symbol + "&apikey=" + api_key + "&datatype=csv";

        if(s_info.test_flag(1)) {
            String from_curr = av_symbol.substring(0,3);
            String to_curr = av_symbol.substring(3);
            url_string = "https://www.alphavantage.co/query?function=FX_DAILY&from_symbol=" + from_curr + "&to_symbol=" + to_curr + "&apikey=" + api_key + "&datatype=csv";
        }
        else if (s_info.test_flag(2)) {
            int curr_length = av_symbol.length();
            String from_curr = av_symbol.substring(0, curr_length - 3);
            String to_curr = av_symbol.substring(curr_length - 3);
            url_string = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_DAILY&symbol=" + from_curr + "&market=" + to_curr + "&apikey=" + api_key + "&datatype=csv";
        }

        String response_data = get_http_response(null, url_string);
        String [] res_rows = response_data.split("\\n");
        if (res_rows.length > 1) {
            double prev_close = 0;
            if (res_rows.length > 2) {
                // Split on commas that are not inside quotes
                String[] str_array = res_rows[2].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                if(str_array.length > 5) {
                    prev_close = Double.parseDouble(str_array[4]);
                }
            }

            String [] str_array0 = res_rows[1].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            if(str_array0.length > 4) {
                s_info.m_last_trade_price = Double.parseDouble(str_array0[4]);
                if(s_info.m_last_trade_price > 0) {
                    s_info.set_flag(4);
                    ret_val = true;
                }

                s_info.m_days_low = s_info.m_last_trade_price;
                s_info.m_days_high = s_info.m_last_trade_price;
                s_info.m_time_added = System.currentTimeMillis();

                s_info.m_days_high = Double.parseDouble(str_array0[2]);
                s_info.m_days_low = Double.parseDouble(str_array0[3]);
                s_info.m_days_range = DF2.format(s_info.m_days_low) + "-" + DF2.format(s_info.m_days_high);

                if(!s_info.test_flag(1)) {
                    if(s_info.test_flag(2) && str_array0.length > 9) {
                        s_info.m_volume = DF0.format(Double.parseDouble(str_array0[9]));
                    }
                    else if(str_array0.length > 5) {
                        s_info.m_volume = DF0.format(Double.parseDouble(str_array0[5]));
                    }
                }

                if (prev_close > 0) {
                    s_info.m_change = s_info.m_last_trade_price - prev_close;
                    s_info.m_perc_change = DF2.format((s_info.m_change * 100) / s_info.m_last_trade_price) + "%";
                }

                if (eod_update_option) {
                    QDataContainer.s_day_current   = s_info.m_last_trade_price;
                    QDataContainer.s_day_open      = Double.parseDouble(str_array0[1]);
                    QDataContainer.s_day_low       = s_info.m_days_low;
                    QDataContainer.s_day_high      = s_info.m_days_high;
                    if(!s_info.test_flag(1)) {
                        if(s_info.test_flag(2) && str_array0.length > 9) {
                            QDataContainer.s_day_volume  = Double.parseDouble(str_array0[9]);
                        }
                        else if(str_array0.length > 5) { // stocks
                            QDataContainer.s_day_volume  = Double.parseDouble(str_array0[5]);
                        }
                    }

                    QDataContainer.s_day_time = System.currentTimeMillis();
                }
            }
        }

        return ret_val;
    }

    public boolean update_tradier_quote(String isymbol, boolean eod_update_option)
    {
        boolean market_data_available = true;
        boolean use_sandbox = !has_valid_tradier_access_token(null);
        String data_block = "";
        String isymbol_adj = tradierify(isymbol);
        if(use_sandbox) {
            System.out.println("Using sandbox access token");
            String[] header_data = {"Accept:application/json", "Authorization:Bearer " + m_selected_sandbox_token};
            data_block = get_http_response_advanced("https://sandbox.tradier.com/v1/markets/quotes?symbols=" + isymbol_adj, header_data);
        }
        else {
            String[] header_data = {"Accept:application/json", "Authorization:Bearer " + m_tradier_access_token};
            data_block = get_http_response_advanced("https://api.tradier.com/v1/markets/quotes?symbols=" + isymbol_adj, header_data);
        }

        JSONObject jObject;
        JSONObject jQuotes;
        JSONObject jQuote;
        StockInfo s_info;
        try {
            jObject = new JSONObject(data_block);
            jQuotes = jObject.getJSONObject("quotes");
            if(!jQuotes.isNull("quote")) {
                jQuote = jQuotes.getJSONObject("quote");
                if(jQuote != null) {
                    s_info = get_stock_info(isymbol.toLowerCase().trim());
                    if (s_info == null) {
                        s_info = add_new_info(isymbol.toLowerCase().trim(), "");
                    }

                    if (eod_update_option) {
                        if(!jQuote.isNull("last")) {
                            QDataContainer.s_day_current = jQuote.getDouble("last");
                            QDataContainer.s_day_high = QDataContainer.s_day_current;
                            QDataContainer.s_day_low = QDataContainer.s_day_current;
                            QDataContainer.s_day_open = QDataContainer.s_day_current;

                            if(!jQuote.isNull("open")) {
                                QDataContainer.s_day_open = jQuote.getDouble("open");
                            }
                            if(!jQuote.isNull("low")) {
                                QDataContainer.s_day_low = jQuote.getDouble("low");
                            }
                            if(!jQuote.isNull("high")) {
                                QDataContainer.s_day_high = jQuote.getDouble("high");
                            }
                            if(!jQuote.isNull("volume")) {
                                QDataContainer.s_day_volume = jQuote.getDouble("volume");
                            }
                            if(!jQuote.isNull("trade_date")) {
                                QDataContainer.s_day_time = jQuote.getLong("trade_date");
                            }
                        }
                    }

                    Date dtv = new Date(jQuote.getLong("trade_date"));
                    s_info.m_trade_time = dtv.toString();

                    if(!jQuote.isNull("last")) {
                        s_info.m_last_trade_price = jQuote.getDouble("last");
                    }
                    if(s_info.m_last_trade_price > 0) {
                        s_info.set_flag(4);
                    }
                    s_info.m_days_low = s_info.m_last_trade_price;
                    s_info.m_days_high = s_info.m_last_trade_price;

                    if(!jQuote.isNull("high")) {
                        s_info.m_days_high = jQuote.getDouble("high");
                    }
                    if(!jQuote.isNull("low")) {
                        s_info.m_days_low = jQuote.getDouble("low");
                    }

                    s_info.m_days_range = DF2.format(s_info.m_days_low) + "-" + DF2.format(s_info.m_days_high);

                    if(!jQuote.isNull("change")) {
                        s_info.m_change = jQuote.getDouble("change");
                    }
                    if(!jQuote.isNull("change_percentage")) {
                        s_info.m_perc_change = DF2.format(jQuote.getDouble("change_percentage"))+"%";
                    }
                    if(!jQuote.isNull("volume")) {
                        s_info.m_volume = DF0.format(jQuote.getDouble("volume"));
                    }
                    if(!jQuote.isNull("description")) {
                        s_info.m_company_name = jQuote.getString("description");
                    }

                    s_info.m_time_added = System.currentTimeMillis();

                }
                else {
                    market_data_available = false;
                }
            }
            else {
                market_data_available = false;
            }
        }
        catch (Exception ex) {
            market_data_available = false;
            System.out.println("JSON parsing error: " + ex + "\n\n" + data_block);
            record_fault_time();
        }

        return market_data_available;
    }

    public boolean has_valid_tradier_access_token(Context ctx) {
        boolean ret_val = false;
        long t_time = System.currentTimeMillis();
        if(!m_tradier_access_token.isEmpty() && (t_time < m_tradier_access_token_expiry_timestamp)) {
            ret_val = true;
        }

        return ret_val;
    }

    public boolean update_tradier_access_token(Context ctx) {

        boolean token_retrieved = true;
        if(m_tradier_access_token_pending_update) {
            token_retrieved = false;
            String local_response = "";
            String url_string = "https://www.quote-backend.example/get_tradier_auth_code.php?state=" + m_android_id;
            local_response = get_http_response(ctx, url_string);

            if(local_response.length() > 0) {
                local_response = local_response.substring(0, local_response.length()-1);
                String[] local_response_array = local_response.split("\\|");
                if(local_response_array.length > 1) {
                    if (local_response_array[0].equals("SUCCESS")) {
                        String authorization_code = local_response_array[1];
                        String[] header_data = {"Host:api.tradier.com", "Content-Type:application/x-www-form-urlencoded", "Authorization:Basic " + decode_string(m_tradier_base64_encoded_str_x)};
                        String post_params = "grant_type=authorization_code&code=" + authorization_code;
                        String url_string_for_access_token = "https://api.tradier.com/v1/oauth/accesstoken";
                        local_response = get_http_post_response_advanced(url_string_for_access_token, post_params, header_data);
                        if (local_response.length() > 0) {
                            try {
                                JSONObject jObject = new JSONObject(local_response);
                                if (jObject != null) {
                                    String status = jObject.getString("status");
                                    if (status.equals("approved")) {
                                        m_tradier_access_token = jObject.getString("access_token");
                                        long expires_in = (jObject.getLong("expires_in")) * 1000;
                                        long t_time = System.currentTimeMillis();
                                        m_tradier_access_token_expiry_timestamp = t_time + expires_in;

                                        m_market_data_source = 0;
                                    } else {
                                        if (ctx != null) {
                                            Toast.makeText(ctx, "Tradier Access Token denied (1)! " + local_response, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    if (ctx != null) {
                                        Toast.makeText(ctx, "Tradier Access Token denied (2)! " + local_response, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ex) {
                                if (ctx != null) {
                                    Toast.makeText(ctx, "Tradier Access Token denied (3)! " + authorization_code, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            if (ctx != null) {
                                Toast.makeText(ctx, "Tradier Access Token denied (4)! " + authorization_code + "; response: " + local_response, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (ctx != null) {
                            Toast.makeText(ctx, "Authorization code could not be retrieved: " + local_response_array[1], Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    if (ctx != null) {
                        Toast.makeText(ctx, "Authorization code error:\nIllegal return string: " + local_response, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                if (ctx != null) {
                    Toast.makeText(ctx, "Authorization code error:\nNull return string", Toast.LENGTH_SHORT).show();
                }
            }
        }

        m_tradier_access_token_pending_update = false;

        return token_retrieved;
    }

    public boolean is_pro_version() {
        boolean ret_val = false;
        if(m_license_type.indexOf("FULL") != -1) ret_val = true;
        return ret_val;
    }

    public boolean hide_purchase_from_menu() {
        boolean ret_val = false;
        if(m_amazon_app) {
            long t_time = System.currentTimeMillis();
            t_time /= 1000;
            if(t_time < 1593897185) ret_val = true;
        }

        // Hide option if full versions is enabled
        if(!ret_val) {
            ret_val = is_pro_version();
        }

        return ret_val;
    }

    public void check_realtime_enabled(boolean restart_attempt) {
        m_tradier_access_token = "";
        m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() - 86400;
        has_valid_tradier_access_token(null);
    }

    public boolean is_disabled() {
        boolean ret_val = (m_activated_flags == 0);
        return ret_val;
    }
    public boolean ichimoku_enabled() {
        boolean ret_val = (test_activated_flag(32)  || test_activated_flag(8) || test_activated_flag(16) || m_usage_count < m_ichimoku_usage_limit);
        return ret_val;
    }
    public boolean is_full_version() {
        boolean ret_val = false;
        if(m_activated_flags >= 4) {
            ret_val = true;
        }

        return ret_val;
    }
    public int get_newest_offset() {
        return (is_full_version() ? 0 : 3);
    }
    public boolean show_ad() {
        boolean ret_val = !is_full_version();
        if(m_app_id == 2 || m_license_type.indexOf("FULL") != -1 || Build.VERSION.SDK_INT <= 8) {
            ret_val = false;
        }

        if(m_app_id == 5) ret_val = false;
        return ret_val;
    }
    public boolean demark_enabled() {
        boolean ret_val = (test_activated_flag(32) || (test_activated_flag(2) && m_app_id == 3));
        return ret_val;
    }
	 
	 
	 public boolean saveCache(File file, Context context) {
		 boolean success = false;
		 try {
			 String output_str = "symbols||";
			 for (int i = 0; i < stock_info_list.size(); i++) {
				 StockInfo info = stock_info_list.get(i);
				 if (i == stock_info_list.size() - 1) {
					 output_str = output_str + info.m_symbol.toUpperCase();
				 }
				 else {
					 output_str = output_str + info.m_symbol.toUpperCase() + ",";
				 }
			 }
			 BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
			 output_str = output_str + "\n";
			 output_str = output_str + "trendlines_thickness||" + m_trendlines_thickness + "\n";
			 output_str = output_str + "news_text_size||" + m_news_text_size + "\n";
			 output_str = output_str + "price_label_font_size||" + m_price_label_font_size + "\n";
			 output_str = output_str + "popup_font_size||" + m_popup_font_size + "\n";
			 output_str = output_str + "annotate_font_size||" + m_annotate_font_size + "\n";
			 output_str = output_str + "indicator_label_font_size||" + m_indicator_label_font_size + "\n";
			 // activated flags are stored encoded under a neutral key
			 output_str = output_str + "font_family||" + encode_flag("" + m_activated_flags) + "\n";
			 output_str = output_str + "display_flags||" + m_display_flags + "\n";
			 output_str = output_str + "server_flags||" + m_server_flags + "\n";
			 output_str = output_str + "indicator_index||" + m_indicator_index[0] + "\n";
			 output_str = output_str + "indicator_index2||" + m_indicator_index[1] + "\n";
			 output_str = output_str + "indicator_MA_index1||" + m_indicator_MA_index[0] + "\n";
			 output_str = output_str + "indicator_MA_index2||" + m_indicator_MA_index[1] + "\n";
			 output_str = output_str + "indicator_MA_params||" + m_indicator_MA_params[0] + "\n";
			 output_str = output_str + "indicator_MA_params2||" + m_indicator_MA_params[1] + "\n";
			 output_str = output_str + "color_theme||" + m_color_theme + "\n";
			 output_str = output_str + "lab_hold_duration||" + m_lab_hold_duration + "\n";
			 output_str = output_str + "lab_scan_duration||" + m_lab_scan_duration + "\n";
			 output_str = output_str + "lab_indicator_index||" + m_lab_indicator_index + "\n";
			 output_str = output_str + "lab_operator_index||" + m_lab_operator_index + "\n";
			 output_str = output_str + "lab_compare_value||" + m_lab_compare_value + "\n";
			 output_str = output_str + "lab_long_short_index||" + m_lab_long_short_index + "\n";
			 output_str = output_str + "lab_indicator_params||" + m_lab_indicator_params + "\n";
			 output_str = output_str + "candlestick_index||" + m_candlestick_index + "\n";
			 output_str = output_str + "candlestick_scan_duration||" + m_candlestick_scan_duration + "\n";
			 output_str = output_str + "candlestick_prior_trend_length||" + m_candlestick_prior_trend_length + "\n";
			 output_str = output_str + "indicator_params||" + m_indicator_params[0] + "\n";
			 output_str = output_str + "indicator_params2||" + m_indicator_params[1] + "\n";
			 output_str = output_str + "overlay1_params||" + m_overlay_params[0] + "\n";
			 output_str = output_str + "overlay2_params||" + m_overlay_params[1] + "\n";
			 output_str = output_str + "overlay3_params||" + m_overlay_params[2] + "\n";
			 output_str = output_str + "overlay1_type||" + m_overlay_types[0] + "\n";
			 output_str = output_str + "overlay2_type||" + m_overlay_types[1] + "\n";
			 output_str = output_str + "overlay3_type||" + m_overlay_types[2] + "\n";
			 output_str = output_str + "duration||" + m_duration_index + "\n";
			 output_str = output_str + "volume_MA_period||" + m_volume_MA_period + "\n";
			 output_str = output_str + "usage_count||" + m_usage_count + "\n";
			 output_str = output_str + "refresh_count||" + m_refresh_count + "\n";
			 output_str = output_str + "options_usage_count||" + m_options_usage_count + "\n";
			 output_str = output_str + "playground_usage_count||" + m_playground_usage_count + "\n";
			 output_str = output_str + "autogen_count||" + m_autogen_count + "\n";
			 output_str = output_str + "x_offset||" + m_x_offset + "\n";
			 output_str = output_str + "chart_help_view_count||" + m_chart_help_view_count + "\n";
			 output_str = output_str + "chart_symbol||" + m_chart_symbol + "\n";
			 output_str = output_str + "draw_trendlines_usage_count||" + m_draw_trendlines_usage_count + "\n";
			 output_str = output_str + "fibo_usage_count||" + m_fibo_usage_count + "\n";
			 output_str = output_str + "logscale_usage_count||" + m_logscale_usage_count + "\n";
			 output_str = output_str + "1_min_duration||" + m_1_min_duration + "\n";
			 output_str = output_str + "5_min_duration||" + m_5_min_duration + "\n";
			 output_str = output_str + "10_min_duration||" + m_10_min_duration + "\n";
			 output_str = output_str + "30_min_duration||" + m_30_min_duration + "\n";
			 output_str = output_str + "1_hr_duration||" + m_1_hr_duration + "\n";
			 output_str = output_str + "screener_timestamp||" + m_screener_timestamp + "\n";
			 output_str = output_str + "update_market_data_timestamp||" + m_update_market_data_timestamp + "\n";
			 output_str = output_str + "last_attempt_timestamp||" + m_last_attempt_timestamp + "\n";
			 output_str = output_str + "bulk_timestamp||" + m_bulk_timestamp + "\n";
			 output_str = output_str + "last_checkin_timestamp||" + m_last_checkin_timestamp + "\n";
			 output_str = output_str + "intraday_timestamp||" + m_intraday_timestamp + "\n";
			 output_str = output_str + "intraday_chart_timestamp||" + m_intraday_chart_timestamp + "\n";
			 output_str = output_str + "last_checkin_timestamp||" + m_last_checkin_timestamp + "\n";
			 output_str = output_str + "pending_checkin||" + m_pending_checkin + "\n";
			 output_str = output_str + "renew||" + m_renew + "\n";
			 output_str = output_str + "days_offset||" + m_days_offset + "\n";
			 output_str = output_str + "sortby_index||" + m_sortby_index + "\n";
			 output_str = output_str + "view_mode||" + m_view_mode + "\n";
			 output_str = output_str + "extra_mode||" + m_extra_mode + "\n";
			 output_str = output_str + "market_index||" + m_market_index + "\n";
			 output_str = output_str + "curr_portfolio||" + m_curr_portfolio + "\n";
			 // tokens stored as token:fault_time, comma separated
			 String sandbox_tokens_str = "";
			 for (int i = 0; i < tradier_sandbox_tokens.size(); i++) {
				 TokenInfo info = tradier_sandbox_tokens.get(i);
				 sandbox_tokens_str = sandbox_tokens_str + info.m_token + ":" + info.m_last_fault_time;
				 if (i < tradier_sandbox_tokens.size() - 1) {
					 sandbox_tokens_str = sandbox_tokens_str + ",";
				 }
			 }
			 output_str = output_str + "sandbox_array||" + sandbox_tokens_str + "\n";
			 output_str = output_str + "current_data_path||" + m_current_screen_data_path + "\n";
			 output_str = output_str + "current_results_path||" + m_current_results_data_path + "\n";
			 output_str = output_str + "current_sentiment_path||" + m_current_sentiment_data_path + "\n";
			 output_str = output_str + "tradier_access_token_expiry_timestamp||" 
					 + m_tradier_access_token_expiry_timestamp + "\n";
			 output_str = output_str + "tradier_access_token||" + m_tradier_access_token + "\n";
			 output_str = output_str + "kitten_mitten||" + m_AV_API_key + "\n";
			 buffered_output.write(output_str);
			 buffered_output.close();
			 success = true;
		 }
		 catch (Exception ex) {
			 if (m_debug_on) { 
				 Toast.makeText(context, "File save error (2): " + ex, Toast.LENGTH_LONG).show();
			 }
		 }
		 return success;
	 }
	 
	 public StockSymbol get_symbol_info(Context context, String symbol_name) {
		 StockSymbol found_symbol_info = null;
		 String s = symbol_name.replaceAll("--", "\\.");
		 for (int i = 0; i < stock_symbols.size() && found_symbol_info == null; i++) {
			 StockSymbol symbol_info = stock_symbols.get(i);
			 if (symbol_info.m_symbol.equalsIgnoreCase(s)) {
				 found_symbol_info = symbol_info;
			 }
		 }
		 return found_symbol_info;
	 }
	 
	 public void read_symbol_info(Context context, boolean no_checkin) {
		 stock_symbols.clear();
		 autocomplete_symbols.clear();
		 try {
			 BufferedReader br = null;
			 File local_file = new File(m_external_storage_dir, "symbols_info.dat");
			 if (local_file != null && local_file.exists() && !local_file.isDirectory()) {
				 br = new BufferedReader(new FileReader(local_file));
			 }
			 boolean need_decoding = true;
			 if (br == null) {
				 InputStream databaseInputStream = context.getResources().openRawResource(R.raw.symbols_info);
				 DataInputStream in = new DataInputStream(databaseInputStream);
				 br = new BufferedReader(new InputStreamReader(in));
			 }
			 // first line holds the version; a plain "VERSION" tag means the data is not encoded
			 String strLine = br.readLine();
			 if (strLine != null) {
				 String[] str_array2 = strLine.split("\\|\\|");
				 if (str_array2.length > 1) {
					 if (str_array2[0].equals("VERSION")) {
						 need_decoding = false;
					 }
					 String version_str = str_array2[1];
					 if (need_decoding) {
						 version_str = decode_string(version_str);
					 }
					 try {
						 m_symbols_version = Integer.parseInt(version_str);
					 } catch (Exception e) {}
				 }
			 }
			 while ((strLine = br.readLine()) != null) {
				 if (need_decoding) {
					 strLine = decode_string(strLine);
				 }
				 String[] str_array = strLine.split("\\|\\|");
				 if (str_array.length > 0) {
					 String symbol_str = str_array[0];
					 String company_name = "";
					 String exchange_name = "";
					 int status_val = 0;
					 if (str_array.length > 1) {
						 company_name = str_array[1];
					 }
					 if (str_array.length > 2) {
						 exchange_name = str_array[2];
					 }
					 if (str_array.length > 3) {
						 String status_str = str_array[3];
						 try {
							 status_val = Integer.parseInt(status_str);
						 } catch (Exception e) {}
					 }
					 StockSymbol ss = new StockSymbol(symbol_str, company_name, exchange_name, status_val);
					 stock_symbols.add(ss);
					 if (status_val == 1) {
						 autocomplete_symbols.add(ss);
					 }
				 }
			 }
			 br.close();
		 } catch (Exception e) {}
		 allowed_symbols.clear();
		 if (m_reduced_functions && !is_full_version()) {
			 try {
				 InputStream databaseInputStream = context.getResources().openRawResource(R.raw.allowed_symbols);
				 DataInputStream in = new DataInputStream(databaseInputStream);
				 BufferedReader br = new BufferedReader(new InputStreamReader(in));
				 String strLine;
				 while ((strLine = br.readLine()) != null) {
					 allowed_symbols.add(strLine);
				 }
				 in.close();
			 } catch (Exception e) {}
		 }
		 if (!no_checkin) {
			 check_in(context, "read_symbols");
		 }
	 }
	 
	 public boolean checkin_fault_tokens() {
		 String feed_string = "";
		 for (int i = 0; i < tradier_sandbox_tokens.size(); i++) {
			 TokenInfo info = tradier_sandbox_tokens.get(i);
			 if (info.m_last_fault_time > 0) {
				 feed_string = feed_string + info.m_token + ":" + info.m_last_fault_time;
				 if (i < tradier_sandbox_tokens.size() - 1) {
					 feed_string = feed_string + ",";
				 }
			 }
		 }
		 if (feed_string.length() > 0) {
			 get_http_response(null, 
					 "https://www.checkin-server.example/checkin_fault_tokens.php?did=android|" + m_android_id + "&ver=" 
					 + m_license_type + "&faults=" + feed_string);
		 }
		 return feed_string.length() > 0;
	 }
	 
	/**
	 * Every fetch goes through here. With the setting "ischarts.server" (a system property, e.g.
	 * http://127.0.0.1:8765) set, scheme://host/path?query becomes <setting>/host/path?query, so that
	 * one local server can stand in for all the data servers; unset, the URL stays as it is.
	 */
	static String server_url(String url_str) {
		String base = System.getProperty("ischarts.server", "");
		int start = url_str.indexOf("://");
		if (base.length() == 0 || start < 0)
			return url_str;
		return base + "/" + url_str.substring(start + 3);
	}

	 public String get_http_response_advanced(String url_str, String[] header_array) {
		 String ret_val = "";
		 String error_str = "";
		 try {
			 URL url = new URL(server_url(url_str));
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 if (url_conn != null) {
					 url_conn.setRequestMethod("GET");
					 // headers given as "name:value"
					 for (int i = 0; i < header_array.length; i++) {
						 String[] tmp_array = header_array[i].split(":");
						 if (tmp_array.length == 2) {
							 System.out.println(tmp_array[0]);
							 url_conn.setRequestProperty(tmp_array[0], tmp_array[1]);
						 }
					 }
				 }
				 try {
					 BufferedReader in = new BufferedReader(new InputStreamReader(url_conn.getInputStream()));
					 String inputLine;
					 while ((inputLine = in.readLine()) != null) {
						 ret_val = ret_val + inputLine + "\n";
					 }
					 in.close();
				 }
				 catch (Exception e) {
					 error_str = "error1: " + e;
				 }
			 }
			 catch (Exception e) {
				 error_str = "error2: " + e;
			 }
		 }
		 catch (Exception e) {
			 error_str = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
		 }
		 return ret_val;
	 }
	 
	 public String get_http_post_response_advanced(String url_str, String url_params, String[] header_array) {
		 String ret_val = "";
		 String error_str = "";
		 try {
			 URL url = new URL(server_url(url_str));
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 if (url_conn != null) {
					 url_conn.setRequestMethod("POST");
					 if (header_array != null) {
						 // headers given as "name:value"
						 for (int i = 0; i < header_array.length; i++) {
							 String[] tmp_array = header_array[i].split(":");
							 if (tmp_array.length == 2) {
								 System.out.println(tmp_array[0]);
								 url_conn.setRequestProperty(tmp_array[0], tmp_array[1]);
							 }
						 }
					 }
				 }
				 url_conn.setDoOutput(true);
				 DataOutputStream wr = new DataOutputStream(url_conn.getOutputStream());
				 wr.writeBytes(url_params);
				 wr.flush();
				 wr.close();
				 try {
					 BufferedReader in = new BufferedReader(new InputStreamReader(url_conn.getInputStream()));
					 String inputLine;
					 while ((inputLine = in.readLine()) != null) {
						 ret_val = ret_val + inputLine + "\n";
					 }
					 in.close();
				 }
				 catch (Exception e) {
					 error_str = "error1: " + e;
				 }
			 }
			 catch (Exception e) {
				 error_str = "error2: " + e;
			 }
		 }
		 catch (Exception e) {
			 error_str = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
		 }
		 return ret_val;
	 }
	 
	 public String get_http_response(Context context, String url_str) {
		 String ret_val = "";
		 String error_str = "";
		 int responseCode = -999;
		 try {
			 URL url = new URL(server_url(url_str));
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 responseCode = url_conn.getResponseCode();
				 boolean redirect = false;
				 int status = url_conn.getResponseCode();
				 if (status != 200 && (status == 302 || status == 301 || status == 303)) {
					 redirect = true;
				 }
				 // follow a single redirect
				 if (redirect) {
					 String newUrl = url_conn.getHeaderField("Location");
					 url_conn = (HttpURLConnection) new URL(server_url(newUrl)).openConnection();
				 }
				 try {
					 BufferedReader in = new BufferedReader(new InputStreamReader(url_conn.getInputStream()));
					 String inputLine;
					 while ((inputLine = in.readLine()) != null) {
						 ret_val = ret_val + inputLine + "\n";
					 }
					 in.close();
				 }
				 catch (Exception e) {
					 error_str = "error1: " + e;
				 }
			 }
			 catch (Exception e) {
				 error_str = "error2: " + e;
			 }
		 }
		 catch (Exception e) {
			 error_str = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
		 }
		 if (error_str.length() > 0 && context != null && m_debug_on) {
			 Toast.makeText(context, 
					 "response code: " + responseCode + "\nPlease make sure your phone has data connection.\n" 
					 + error_str, Toast.LENGTH_LONG).show();
		 }
		 return ret_val;
	 }
	 
	 public static Singleton getInstance() {
		 return instance;
	 }
	 
	 public StockInfo add_new_info(String input_symbol, String string) {
		 StockInfo ret_val = new StockInfo(input_symbol, string);
		 stock_info_list.add(0, ret_val);
		 return ret_val;
	 }
	
	 public ScanInfo add_scan_info(String input_symbol,int duration,int criteria)
	 {
	     ScanInfo ret_val = new ScanInfo(input_symbol,duration,criteria);
	     scan_map.put(input_symbol, ret_val);
	     return ret_val;
	 }
    
    // Orders options by strike, calls before puts at the same strike
    public class OptionInfoComparator implements Comparator<OptionInfo>
    { 
      
      @Override
      public int compare(OptionInfo arg0, OptionInfo arg1) 
      {
          int ret_val = Double.compare(arg0.m_strike, arg1.m_strike);
          if(ret_val ==0)
          {
              String type_upper       = arg0.m_type.toUpperCase();
              String other_type_upper = arg1.m_type.toUpperCase();
              if(type_upper.equals("CALL") && other_type_upper.equals("PUT"))
              {
                  ret_val =-1;
              }
              else
              {
                  if(type_upper.equals("PUT") && other_type_upper.equals("CALL"))
                  {
                      ret_val =1;
                  }              
              }
          }
          return ret_val;
          
      }
      
    }
	
	public OptionInfo add_option_info(String symbol,double strike,double last_trade,double bid,double ask,int open_int,String type)
	{
	    OptionInfo ret_val = new OptionInfo(symbol,strike,last_trade,bid,ask,open_int,type);
	    options_list.add(ret_val);
	    return ret_val;
	}
	
	

	public String download_file(String download_link,String local_file_path)
   {
       String ret_val = "";
       InputStream is = null;
       OutputStream os = null;
       try
       {
     	  URL server  = new URL(server_url(download_link));
     	  HttpURLConnection connection   = (HttpURLConnection)server.openConnection();
     	  connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);     
            connection.setUseCaches (false);
            connection.connect();
            is = connection.getInputStream();
            os = new FileOutputStream(local_file_path);
            byte[] buffer = new byte[1024];
            int byteReaded = is.read(buffer);
            while(byteReaded!=-1)
            {
                os.write(buffer, 0, byteReaded);
                byteReaded = is.read(buffer);
            }
            os .close();
            ret_val = "OK|";
       }
       catch(IOException e)
       {
     	  ret_val = "FAIL|" + e;
       }
       finally
       {
            try { if (is != null) is.close(); } catch (IOException e) {}
            try { if (os != null) os.close(); } catch (IOException e) {}
       }
       return      ret_val; 
   }

	public void sort_stock_list(int sort_index)
	{
	    Collections.sort(stock_info_list, new StockInfoComparator(sort_index));      
	}
	
	public void sort_sentiment_list(int sort_index)
	{
		Collections.sort(sentiment_list, new SentimentInfoComparator(sort_index));
	}

	public void sort_option_list()
	{	
	    Collections.sort(options_list, new OptionInfoComparator());
	}
	
	public boolean is_nse_symbol(String input_symbol)
	{
	    return (input_symbol.toLowerCase().replaceAll("--","\\.").toLowerCase().contains(".ns"));
	}
	
	public boolean is_chinese_symbol(String input_symbol)
	{
	    String lower_symbol = input_symbol.toLowerCase().replaceAll("--","\\.");
	    return ((lower_symbol.toLowerCase().contains(".sz"))||(lower_symbol.toLowerCase().contains(".ss")));
	}
	
	public String to_sina_symbol(String input_symbol)
	{
	    String sina_symbol = "";
	    String str_array[] = input_symbol.toLowerCase().replaceAll("--","\\.").split("\\.");
	    String symbol_str  = str_array[0];
	    String market_str  = str_array[1];
	    if(market_str.contains("sz"))
	    {
	        sina_symbol = "sz"+symbol_str;
	    }
	    else
	    if(market_str.contains("ss"))
	    {
	        sina_symbol = "sh"+symbol_str;
	    }
	    return sina_symbol;
	}
	
	public boolean is_option_symbol(String symbol)
	{
	    boolean ret_val = false;
	    ret_val = (symbol.matches(".*\\d+.*") && symbol.length()>7);
	    
	    return ret_val;
	}
	
	boolean is_crypto(String input_symbol)
	{
		boolean ret_val = false;
		if(input_symbol.length()>=6)
		{
			String upper_symbol = input_symbol.toUpperCase();
			int second_begin_index = upper_symbol.length()-3;
			String currency1 = upper_symbol.substring(0, second_begin_index);
			String currency2 = upper_symbol.substring(second_begin_index);
			if(currency_map.containsKey(currency2) && crypto_map.containsKey(currency1))
			{
				ret_val = true;
			}
		}
		return ret_val;
	}
	public String IEX_fy(String symbol_str)
	{
	    String ret_val = symbol_str.toLowerCase();
	    String str_array[] = ret_val.split("\\.");
	    if(str_array.length ==1)
	    {
	        ret_val = ret_val.replaceAll("-", "\\."); 
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[0];
	        String market_str  = str_array[1];
	        if(market_str.equals("to") ||market_str.equals("v"))
	        {
	        	ret_val = symbol_name + "-ct"; 
	        }
	    }
	    return ret_val;
	}
	
	public String deIEX_fy(String symbol_str)
	{
	    String ret_val = symbol_str.toLowerCase();
	    String str_array[] = ret_val.split("-");
	    if(str_array.length ==1)
	    {
	        ret_val = ret_val.replaceAll("\\.","-"); 
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[0];
	        String market_str  = str_array[1];
	        if(market_str.equals("ct"))
	        {
	        	ret_val = symbol_name + ".to"; 
	        }
	    }
	    else
	    if(str_array.length ==3)
	    {
	    	String symbol_name = str_array[0];
	    	String name_ext  = str_array[1];
	        String market_str  = str_array[2];
	        if(market_str.equals("ct"))
	        {
	        	ret_val = symbol_name + "-" + name_ext + ".to"; 
	        }
	    }
	    return ret_val;
	}
	
	public boolean is_Canadian_symbol(String input_symbol)
	{
	    String lower_symbol = input_symbol.toLowerCase().replaceAll("--","\\.");
	    return ((lower_symbol.toLowerCase().contains(".to"))||lower_symbol.toLowerCase().contains(".v"));
	}
	
	
	public boolean is_US_symbol(String symbol)
    {
        boolean ret_val = false;
        String[] dot_parts    = symbol.split("\\.");
        String[] dash_parts   = symbol.split("--");
        String[] colon_parts =  symbol.split("\\:");
        boolean is_plain = true;
        if(dot_parts.length   ==1 && 
           dash_parts.length  ==1 &&
           colon_parts.length ==1) 
        {
        	ret_val = symbol.contains("^") ? false : is_plain;
        	if(ret_val)
        	{
        		ret_val = is_forex(symbol) ? false : is_plain;
        	}
        	if(ret_val)
        	{
        		ret_val = is_crypto(symbol) ? false : is_plain;
        	}
        }    
        
        return ret_val;
    }
	
	
	public String tradierify(String symbol_str)
	{
	    String ret_val = symbol_str;
	    if(ret_val.contains("-"))
	    {
	        ret_val = ret_val.replace("-", "/"); 
	    }
	    String str_array[] = ret_val.split("\\:");
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[1];
	        String market_str  = str_array[0];
	        if(market_str.equals("nyse") || market_str.equals("nasdaq")|| market_str.equals("otcmkts"))
	        {
	        	ret_val = symbol_name; 
	        }
	    }
	    str_array = ret_val.split("__");
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[1];
	        String market_str  = str_array[0];
	        if(market_str.equals("nyse") || market_str.equals("nasdaq")|| market_str.equals("otcmkts"))
	        {
	        	ret_val = symbol_name; 
	        }
	    }
	    return ret_val;
	}
	
	public String detradierify(String symbol_str)
	{
	    String ret_val = symbol_str;
	    if(ret_val.contains("/"))
	    {
	        ret_val = ret_val.replace("/", "-"); 
	    }
	    return ret_val;
	}
	
	public String googlofy(String symbol_str)
	{
	    String ret_val = symbol_str.toUpperCase();
	    String str_array[] = symbol_str.split("\\.");
	    if(ret_val.contains("^"))
	    {
	        if(ret_val.equals("^NSEI"))
	        {
	            ret_val = "NSE:NIFTY";
	        }
	        else
	        if(ret_val.equals("^DJI"))
	        {
	            ret_val = "INDEXDJX:DJI";
	        }
	        else
	        if(ret_val.equals("^DJT"))
	        {
	            ret_val = "INDEXDJX:DJT";
	        }
	        else
	        if(ret_val.equals("^DJA"))
	        {
	            ret_val = "INDEXDJX:DJC";
	        }
	        else
            if(ret_val.equals("^GSPC"))
            {
                ret_val = "INDEXCBOE:SPX";
            }	        
	        else
	        if(ret_val.equals("^OEX"))
	        {
	            ret_val = "INDEXSP:SP100";
	        }
	        else
	        if(ret_val.equals("^IBEX"))
	        {
	            ret_val = "INDEXBME:IB";
	        }
	        else
	        if(ret_val.equals("^FCHI"))
	        {
	            ret_val = "INDEXEURO:PX1";
	        }
	        else
	        if(ret_val.equals("^GDAXI"))
	        {
	            ret_val = "INDEXDB:DAX";
	        }
	        else
	        if(ret_val.equals("^FTSE"))
	        {
	            ret_val = "INDEXFTSE:UKX";
	        }
	        else
	        if(ret_val.equals("^HSI"))
	        {
	            ret_val = "INDEXHANGSENG:HSI";
	        }
	        else
	        if(ret_val.equals("^N225"))
	        {
	            ret_val = "INDEXNIKKEI:NI225";
	        }
	        else
	        if(ret_val.equals("^N300"))
	        {
	            ret_val = "INDEXNIKKEI:NI300";
	        }
	        else
	        if(ret_val.equals("^AXJO"))
	        {
	            ret_val = "INDEXASX:XJO";
	        }
	        else
	        if(ret_val.equals("^NZ50"))
	        {
	            ret_val = "NZE:NZ50G";
	        }
	        else
	        if(ret_val.equals("^SML"))
	        {
	            ret_val = "INDEXSP:SP600";
	        }
	        else
	        if(ret_val.equals("^MID"))
	        {
	            ret_val = "INDEXSP:SP400";
	        }
	        else
	        if(ret_val.equals("^MERV"))
	        {
	            ret_val = "BCBA:IMV";
	        }
	        else
	        if(ret_val.equals("^AEX"))
	        {
	            ret_val = "INDEXEURO:AEX";
	        }
	        else
	        if(ret_val.equals("^AMZ"))
	        {
	            ret_val = "INDEXNYSEGIS:AMZ";
	        }
	        else
	        if(ret_val.equals("^AORD"))
	        {
	            ret_val = "INDEXASX:XAO";
	        }
	        else
	        if(ret_val.equals("^AXFJ"))
	        {
	            ret_val = "INDEXASX:XFJ";
	        }
	        else
	        if(ret_val.equals("^BFX"))
	        {
	            ret_val = "INDEXEURO:BEL20";
	        }
	        else
	        if(ret_val.equals("^BVSP"))
	        {
	            ret_val = "INDEXBVMF:IBOV";
	        }
	        else
	        if(ret_val.equals("^FVX"))
	        {
	            ret_val = "INDEXCBOE:FVX";
	        }
	        else
	        if(ret_val.equals("^TYX"))
	        {
	            ret_val = "INDEXCBOE:TYX";
	        }
	        else
	        if(ret_val.equals("^GSPTSE"))
	        {
	            ret_val = "INDEXTSI:OSPTX";
	        }
	        else
	        if(ret_val.equals("^SPCDNX"))
	        {
	            ret_val = "INDEXTSI:JX";
	        }
	        else
	        if(ret_val.equals("^HUI"))
	        {
	            ret_val = "INDEXNYSEGIS:HUI";
	        }
	        else
	        if(ret_val.equals("^NDX"))
	        {
	            ret_val = "INDEXNASDAQ:NDX";
	        }
	        else
	        if(ret_val.equals("^IXIC"))
	        {
	            ret_val = ".IXIC";
	        }
	        else
	        if(ret_val.equals("^NBI"))
	        {
	            ret_val = "INDEXNASDAQ:NBI";
	        }
	        else
	        if(ret_val.equals("^NSEBANK"))
	        {
	            ret_val = "NSE:BANKNIFTY";
	        }
	        else
	        if(ret_val.equals("^NYA"))
	        {
	            ret_val = "INDEXNYSEGIS:NYA";
	        }
	        else
	        if(ret_val.equals("^OMX"))
	        {
	            ret_val = "INDEXNASDAQ:OMXS30";
	        }
	        else
	        if(ret_val.equals("^OMXSPI"))
	        {
	            ret_val = "INDEXNASDAQ:OMXSPI";
	        }
	        else
	        if(ret_val.equals("^PSE"))
	        {
	            ret_val = "INDEXDJX:PSE";
	        }
	        else
	        if(ret_val.equals("^RUA"))
	        {
	            ret_val = "INDEXRUSSELL:RUA";
	        }
	        else
	        if(ret_val.equals("^RUT"))
	        {
	            ret_val = "INDEXRUSSELL:RUT";
	        }
	        else
	        if(ret_val.equals("^XMI"))
	        {
	            ret_val = "INDEXNYSEGIS:XMI";
	        }
	        else
	        if(ret_val.equals("^SOX"))
	        {
	            ret_val = "INDEXNASDAQ:SOX";
	        }
	        else
	        if(ret_val.equals("^STOXX50E"))
	        {
	            ret_val = "NYSEARCA:FEZ";
	        }
	        else
	        if(ret_val.equals("^TECDAX"))
	        {
	            ret_val = "INDEXDB:TDXP";
	        }
	        else
	        if(ret_val.equals("^TNX"))
	        {
	            ret_val = "INDEXCBOE:TNX";
	        }
	        else
	        if(ret_val.equals("^TWII"))
	        {
	            ret_val = "TPE:TAIEX";
	        }
	        else
	        if(ret_val.equals("^VIX"))
	        {
	            ret_val = "INDEXCBOE:VIX";
	        }
	        else
	        if(ret_val.equals("^XAX"))
	        {
	            ret_val = "INDEXNYSEGIS:XAX";
	        }
	        else
	        ret_val = ret_val.replace("^",".");	         
	    }
	    else
	    if(str_array.length ==1)
	    {
	        ret_val = "US:"+ret_val;
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[0];
	        String market_str  = str_array[1].toLowerCase();
	        if(market_str.equals("to"))
	        {
	        	ret_val = "TSE:"+symbol_name; 
	        }
	        else
	        if(market_str.equals("hk"))
	        {
	        	ret_val = ""; 
	        }
	        else
	        if(market_str.equals("sz"))
	        {
	        	ret_val = ""; 
	        }
	        else
	        if(market_str.equals("ax"))
	        {
	        	ret_val = "ASX:"+symbol_name; 
	        }
	        else
	        if(market_str.equals("nz"))
	        {
	        	ret_val = ""; 
	        }
	        else
	        if(market_str.equals("l"))
	        {
	        	ret_val = "LON:"+symbol_name; 
	        }
	        else
	        if(market_str.equals("pa"))
	        {
	        	ret_val = ""; 
	        }
	        else
	        if(market_str.equals("as"))
	        {
	        	ret_val = ""; 
	        }
	        else
	        if(market_str.equals("ns"))
	        {
	        	ret_val = "NSE:"+symbol_name; 
	        }
	        else
	        if(market_str.equals("jk"))
	        {
	        	ret_val = "ISE:"+symbol_name; 
	        }
	        else
	        if(market_str.equals("si"))
	        {
	        	ret_val = "SGX:"+symbol_name; 
	        }
	        else
	        if(market_str.length() >0)
	        {
	            ret_val = "";
	        }
	    }
	    return ret_val;
	}
	
	public String AV_fy(String symbol_str)
	{
	    String ret_val = symbol_str.toUpperCase();
	    
	    return ret_val;
	}
	
	public String googlofy2(String symbol_str)
	{
	    String ret_val = symbol_str.toUpperCase();
	    String str_array[] = symbol_str.split("\\.");
	    if(ret_val.contains("^"))
	    {
	        
	        if(ret_val.equals("^NSEI"))
	        {
	            ret_val = "NIFTY&x=NSE";
	        }
	        else
	        if(ret_val.equals("^DJI"))
	        {
	            ret_val = "DJI&x=INDEXDJX";
	        }
	        else
            if(ret_val.equals("^DJT"))
            {
                ret_val = "DJT&x=INDEXDJX";
            }
            else
            if(ret_val.equals("^DJA"))
            {
                ret_val = "DJC&x=INDEXDJX";
            }
	        else
	        if(ret_val.equals("^GSPC"))
	        {
	            ret_val = "SPX&x=INDEXCBOE";
	        }
	        else
	        if(ret_val.equals("^OEX"))
	        {
	            ret_val = "SP100&x=INDEXSP";
	        }
	        else
	        if(ret_val.equals("^IBEX"))
	        {
	            ret_val = "IB&x=INDEXBME";
	        }
	        else
	        if(ret_val.equals("^FCHI"))
	        {
	            ret_val = "PX1&x=INDEXEURO";
	        }
	        else
	        if(ret_val.equals("^GDAXI"))
	        {
	            ret_val = "DAX&x=INDEXDB";
	        }
	        else
	        if(ret_val.equals("^FTSE"))
	        {
	            ret_val = "UKX&x=INDEXFTSE";
	        }
	        else
	        if(ret_val.equals("^HSI"))
	        {
	            ret_val = "HSI&x=INDEXHANGSENG";
	        }
	        else
	        if(ret_val.equals("^N225"))
	        {
	            ret_val = "NI225&x=INDEXNIKKEI";
	        }
	        else
	        if(ret_val.equals("^N300"))
	        {
	            ret_val = "NI300&x=INDEXNIKKEI";
	        }
	        else
	        if(ret_val.equals("^AXJO"))
	        {
	            ret_val = "XJO&x=INDEXASX";
	        }
	        else
	        if(ret_val.equals("^NZ50"))
	        {
	            ret_val = "NZ50G&x=NZE";
	        }
	        else
	        if(ret_val.equals("^SML"))
	        {
	            ret_val = "SP600&x=INDEXSP";
	        }
	        else
	        if(ret_val.equals("^MID"))
	        {
	            ret_val = "SP400&x=INDEXSP";
	        }
	        else
	        if(ret_val.equals("^MERV"))
	        {
	            ret_val = "IMV&x=BCBA";
	        }
	        else
	        if(ret_val.equals("^AEX"))
	        {
	            ret_val = "AEX&x=INDEXEURO";
	        }
	        else
	        if(ret_val.equals("^AMZ"))
	        {
	            ret_val = "AMZ&x=INDEXNYSEGIS";
	        }
	        else
	        if(ret_val.equals("^AORD"))
	        {
	            ret_val = "XAO&x=INDEXASX";
	        }
	        else
	        if(ret_val.equals("^AXFJ"))
	        {
	            ret_val = "XFJ&x=INDEXASX";
	        }
	        else
	        if(ret_val.equals("^BFX"))
	        {
	            ret_val = "BEL20&x=INDEXEURO";
	        }
	        else
	        if(ret_val.equals("^BVSP"))
	        {
	            ret_val = "IBOV&x=INDEXBVMF";
	        }
	        else
	        if(ret_val.equals("^FVX"))
	        {
	            ret_val = "FVX&x=INDEXCBOE";
	        }
	        else
	        if(ret_val.equals("^TYX"))
	        {
	            ret_val = "TYX&x=INDEXCBOE";
	        }
	        else
	        if(ret_val.equals("^GSPTSE"))
	        {
	            ret_val = "OSPTX&x=INDEXTSI";
	        }
	        else
	        if(ret_val.equals("^SPCDNX"))
	        {
	            ret_val = "JX&x=INDEXTSI";
	        }
	        else
	        if(ret_val.equals("^HUI"))
	        {
	            ret_val = "HUI&x=INDEXNYSEGIS";
	        }
	        else
	        if(ret_val.equals("^NDX"))
	        {
	            ret_val = "NDX&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^IXIC"))
	        {
	            ret_val = "IXIC&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^NBI"))
	        {
	            ret_val = "NBI&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^NSEBANK"))
	        {
	            ret_val = "BANKNIFTY&x=NSE";
	        }
	        else
	        if(ret_val.equals("^NYA"))
	        {
	            ret_val = "NYA&x=INDEXNYSEGIS";
	        }
	        else
	        if(ret_val.equals("^OMX"))
	        {
	            ret_val = "OMXS30&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^OMXSPI"))
	        {
	            ret_val = "OMXSPI&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^PSE"))
	        {
	            ret_val = "PSE&x=INDEXDJX";
	        }
	        else
	        if(ret_val.equals("^RUA"))
	        {
	            ret_val = "RUA&x=INDEXRUSSELL";
	        }
	        else
	        if(ret_val.equals("^RUT"))
	        {
	            ret_val = "RUT&x=INDEXRUSSELL";
	        }
	        else
	        if(ret_val.equals("^XMI"))
	        {
	            ret_val = "XMI&x=INDEXNYSEGIS";
	        }
	        else
	        if(ret_val.equals("^SOX"))
	        {
	            ret_val = "SOX&x=INDEXNASDAQ";
	        }
	        else
	        if(ret_val.equals("^STOXX50E"))
	        {
	            ret_val = "FEZ&x=NYSEARCA";
	        }
	        else
	        if(ret_val.equals("^TECDAX"))
	        {
	            ret_val = "TDXP&x=INDEXDB";
	        }
	        else
	        if(ret_val.equals("^TNX"))
	        {
	            ret_val = "TNX&x=INDEXCBOE";
	        }
	        else
	        if(ret_val.equals("^TWII"))
	        {
	            ret_val = "TAIEX&x=TPE";
	        }
	        else
	        if(ret_val.equals("^VIX"))
	        {
	            ret_val = "VIX&x=INDEXCBOE";
	        }
	        else
	        if(ret_val.equals("^XAX"))
	        {
	            ret_val = "XAX&x=INDEXNYSEGIS";
	        }
	        else
	        ret_val = ret_val.replace("^","."); 
	        
	    }
	    else
	    if(str_array.length ==1)
	    {
	        String colon_parts[]  =ret_val.split("\\:");
	        if(colon_parts.length ==2)
	        {
	        	String colon_symbol = colon_parts[1];
	            String colon_market  = colon_parts[0];
	            ret_val = colon_symbol.toUpperCase()+"&x="+colon_market.toUpperCase();
	        }
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[0].toUpperCase();
	        String market_str  = str_array[1].toLowerCase();
	        if(market_str.equals("to"))
	        {
	        	ret_val = symbol_name + "&x=TSE"; 
	        }
	        else
	        if(market_str.equals("ax"))
	        {
	        	ret_val = symbol_name + "&x=ASX"; 
	        }
	        else
	        if(market_str.equals("v"))
	        {
	        	ret_val = symbol_name + "&x=CVE"; 
	        }
	        else
	        if(market_str.equals("l"))
	        {
	        	ret_val = symbol_name + "&x=LON"; 
	        }
	        else
	        if(market_str.equals("ns"))
	        {
	        	ret_val = symbol_name + "&x=NSE"; 
	        }
	        else
	        if(market_str.equals("hk"))
	        {
	        	ret_val = symbol_name + "&x=HKG"; 
	        }
	        else
	        if(market_str.equals("jk"))
	        {
	        	ret_val = symbol_name + "&x=ISE"; 
	        }
	        else
	        if(market_str.equals("si"))
	        {
	        	ret_val = symbol_name + "&x=SGX"; 
	        }
	        else
	        if(market_str.length() >0)
	        {
	            ret_val = "";
	        }
	        
	    }
	    return ret_val;
	}

	public String get_internal_symbol(String symbol)
	{
	    String ret_val   = symbol.replaceAll("\\.", "--");
	    ret_val = ret_val.toLowerCase();
	    
	    String str_array[] =ret_val.split("\\:");
	    
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[1];
	        String market_str  = str_array[0];
	        if(market_str.equals("nyse") || market_str.equals("nasdaq")|| market_str.equals("otcmkts"))
	        {
	            ret_val = symbol_name;
	        }
	        else
	        {
	            ret_val = market_str+"__"+symbol_name;
	        }
	    }
	    
	    return ret_val;
	}

	public String degooglofy(String symbol_str, String market_str) {
		String ret_val = symbol_str;
		// Exceptions
		if (market_str.equals("INDEXDJX") && symbol_str.equals("DJI"))
			ret_val = "^DJI";
		else if (market_str.equals("INDEXHANGSENG") && symbol_str.equals("HSI"))
			ret_val = "^HSI";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("DJT"))
			ret_val = "^DJT";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("DJC"))
			ret_val = "^DJA";
		else if (market_str.equals("BCBA") && symbol_str.equals("IMV"))
			ret_val = "^MERV";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("SPX"))
			ret_val = "^GSPC";

		else if (market_str.equals("INDEXBVMF") && symbol_str.equals("IBOV"))
			ret_val = "^BVSP";
		else if (market_str.equals("INDEXTSI") && symbol_str.equals("OSPTX"))
			ret_val = "^GSPTSE";
		else if (market_str.equals("INDEXNIKKEI") && (symbol_str.equals("N225") || symbol_str.equals("NI225")))
			ret_val = "^N225";
		else if (market_str.equals("INDEXNIKKEI") && (symbol_str.equals("N300") || symbol_str.equals("NI300")))
			ret_val = "^N300";
		else if (market_str.equals("INDEXASX") && symbol_str.equals("XAO"))
			ret_val = "^AORD";
		else if (market_str.equals("INDEXASX") && symbol_str.equals("XJO"))
			ret_val = "^AXJO";
		else if (market_str.equals("NZE") && symbol_str.equals("NZ50G"))
			ret_val = "^NZ50";
		else if (market_str.equals("INDEXFTSE") && symbol_str.equals("UKX"))
			ret_val = "^FTSE";
		else if (market_str.equals("INDEXDB") && symbol_str.equals("DAX"))
			ret_val = "^GDAXI";
		else if (market_str.equals("INDEXEURO") && symbol_str.equals("PX1"))
			ret_val = "^FCHI";
        else if (market_str.equals("INDEXBME") && symbol_str.equals("IB"))
            ret_val = "^IBEX";
		else if (market_str.equals("INDEXSP") && symbol_str.equals("SP100"))
			ret_val = "^OEX";
        else if (market_str.equals("INDEXEURO") && symbol_str.equals("AEX"))
            ret_val = "^AEX";
        else if (market_str.equals("INDEXSP") && symbol_str.equals("SP400"))
            ret_val = "^MID";
        else if (market_str.equals("INDEXSP") && symbol_str.equals("SP600"))
            ret_val = "^SML";
		else if (market_str.equals("INDEXEURO") && symbol_str.equals("BEL20"))
			ret_val = "^BFX";

        else if (market_str.equals("INDEXASX") && symbol_str.equals("XFJ"))
            ret_val = "^AXFJ";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("AMZ"))
			ret_val = "^AMZ";

		else if (market_str.equals("INDEXTSI") && symbol_str.equals("JX"))
			ret_val = "^SPCDNX";

		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("TYX"))
			ret_val = "^TYX";
        else if (market_str.equals("INDEXCBOE") && symbol_str.equals("FVX"))
            ret_val = "^FVX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("HUI"))
			ret_val = "^HUI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("NDX"))
			ret_val = "^NDX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("NYA"))
			ret_val = "^NYA";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("NBI"))
			ret_val = "^NBI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("IXIC"))
			ret_val = "^IXIC";
		else if (market_str.equals("INDEXDJX") && symbol_str.equals("PSE"))
			ret_val = "^PSE";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("OMXSPI"))
			ret_val = "^OMXSPI";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("OMXS30"))
			ret_val = "^OMX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("XMI"))
			ret_val = "^XMI";
		else if (market_str.equals("INDEXRUSSELL") && symbol_str.equals("RUT"))
			ret_val = "^RUT";
        else if (market_str.equals("INDEXRUSSELL") && symbol_str.equals("RUA"))
            ret_val = "^RUA";
		else if (market_str.equals("INDEXDB") && symbol_str.equals("TDXP"))
			ret_val = "^TECDAX";
		else if (market_str.equals("NYSEARCA") && symbol_str.equals("FEZ"))
			ret_val = "^STOXX50E";
		else if (market_str.equals("INDEXNASDAQ") && symbol_str.equals("SOX"))
			ret_val = "^SOX";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("VIX"))
			ret_val = "^VIX";
		else if (market_str.equals("TPE") && symbol_str.equals("TAIEX"))
			ret_val = "^TWII";
		else if (market_str.equals("INDEXCBOE") && symbol_str.equals("TNX"))     //Treasury Yield 10 Years
			ret_val = "^TNX";
		else if (market_str.equals("INDEXNYSEGIS") && symbol_str.equals("XAX"))
			ret_val = "^XAX";
		else if (market_str.contains("TSE") || market_str.contains("CVE"))
			ret_val += ".TO";
		else if (market_str.contains("LON"))
			ret_val += ".L";
        else if (market_str.contains("ASX"))
            ret_val += ".AX";
        else if (market_str.contains("NSE"))
            ret_val += ".NS";
		else if (symbol_str.substring(0,1).equals(".")) {                      // leading . : every . becomes ^
		    ret_val = symbol_str.replace(".", "^");
		}

		return ret_val;
	}

    public String degooglofy_alternative(String symbol_str, String market_str) {
        String ret_val = symbol_str;
        // Exceptions

         if (market_str.equals("NSE") && symbol_str.equals("NIFTY"))
            ret_val = "^NSEI";
        else if (market_str.equals("NSE") && symbol_str.equals("BANKNIFTY"))
            ret_val = "^NSEBANK";
         else if (market_str.contains("TSE") || market_str.contains("CVE"))
            ret_val += ".TO";
        else if (market_str.contains("LON"))
            ret_val += ".L";
        else if (market_str.contains("ASX"))
            ret_val += ".AX";
        else if (market_str.contains("NSE"))
            ret_val += ".NS";
        else if (symbol_str.substring(0,1).equals(".")) {                      // leading . : every . becomes ^
            ret_val = symbol_str.replace(".", "^");
        }

        return ret_val;
    }

    public boolean is_custom_range() {
        return (m_duration_index == 16);                            // custom range
    }

    public boolean is_1min_bar() {
	    return(m_duration_index == 0);
    }
    public boolean is_5min_bar() { return (m_duration_index == 1); }
    public boolean is_10min_bar() {
        return (m_duration_index == 2 );
    }
    public boolean is_15min_bar() {
        return (m_duration_index == 3 );
    }

    public boolean is_30min_bar() {
        return (m_duration_index == 4 );
    }

    public boolean is_1hr_bar() {
        return (m_duration_index == 5);
    }

    public boolean is_1month_duration() {return (m_duration_index == 8);}
    public boolean is_3month_duration() {return (m_duration_index == 9);}
    public boolean is_6month_duration() {return (m_duration_index == 10);}
    public boolean is_1year_duration() {return (m_duration_index == 11);}
    public boolean is_2year_duration() {return (m_duration_index == 12);}
    public boolean is_3year_duration() {return (m_duration_index == 13);}
    public boolean is_5year_duration() {return (m_duration_index == 14);}
    public boolean is_max_duration() {return (m_duration_index == 15);}

    public boolean is_weekly_chart() {
        return (m_duration_index == 7);
	}
	public boolean is_weekly_chart(int duration_index) {
		return (duration_index == 7);
	}

	public boolean is_daily_chart() {
	    return(m_duration_index == 6);
	}

	public boolean is_intraday_chart() {
		boolean is_intraday = true;
		if (m_duration_index >= 6)                                                       // 6 = 1D, 7= W
			is_intraday = false;
		return is_intraday;
	}
	public boolean is_intraday_chart(int duration_index) {
		boolean is_intraday = true;
		if (duration_index >= 6)
			is_intraday = false;
		return is_intraday;
	}

	public boolean is_RSI_indicator_x(int id) {
		return (is_RSI_indicator(m_indicator_index[id]));
	}
	public boolean is_RSI_indicator(int index) {
	  return (index == 1);
	}

	public boolean is_MACD_indicator_x(int id) {
		return (is_MACD_indicator(m_indicator_index[id]));
	}
	public boolean is_MACD_indicator(int index) {
	    return (index == 2);
	}

	// The indicator list order depends on the app id
	public boolean is_Aroon_indicator_x(int id) {
		return (is_Aroon_indicator(m_indicator_index[id]));
	}
	public boolean is_Aroon_indicator(int index) {
		if (m_app_id == 5 || m_app_id == 6)
            return(index == 3);
		else if (m_app_id == 2)
            return false;
		else
		    return (index == 4);

	}

    public boolean is_ADX_indicator_x(int id) {
        return (is_ADX_indicator(m_indicator_index[id]));
    }
    public boolean is_ADX_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 4);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 5);
    }

    public boolean is_full_stochastic_indicator_x(int id) {
        return (is_full_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_fast_stochastic_indicator_x(int id) {
        return (is_fast_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_slow_stochastic_indicator_x(int id) {
        return (is_slow_stochastic_indicator(m_indicator_index[id]));
    }
    public boolean is_full_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 5);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 6);
    }

    public boolean is_slow_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 6);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 7);
    }

    public boolean is_fast_stochastic_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 7);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 8);
    }

    public boolean is_ATR_indicator_x(int id) {
        return (is_ATR_indicator(m_indicator_index[id]));
    }
    public boolean is_ATR_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 8);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 9);
    }

    public boolean is_OBV_indicator_x(int id) {
        return (is_OBV_indicator(m_indicator_index[id]));
    }

    public boolean is_OBV_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 9);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 10);
    }

    public boolean is_ADL_indicator_x(int id) {
        return (is_ADL_indicator(m_indicator_index[id]));
    }
    public boolean is_ADL_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 10);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 11);
    }

    public boolean is_MFI_indicator_x(int id) {
        return (is_MFI_indicator(m_indicator_index[id]));
    }
    public boolean is_MFI_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 11);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 12);
    }

    public boolean is_Ultimate_indicator_x(int id) {
        return (is_Ultimate_indicator(m_indicator_index[id]));
    }
    public boolean is_Ultimate_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 12);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 13);
    }

    public boolean is_Chaikin_indicator_x(int id) {
        return (is_Chaikin_indicator(m_indicator_index[id]));
    }
    public boolean is_Chaikin_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 13);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 14);
    }

    public boolean is_CCI_indicator_x(int id) {
        return (is_CCI_indicator(m_indicator_index[id]));
    }
    public boolean is_CCI_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return (index == 14);
        else if (m_app_id == 2)
            return  (index == 6);
        else
            return (index == 15);



    }
    public boolean is_Price_Relative_indicator_x(int id) {
        return (is_Price_Relative_indicator(m_indicator_index[id]));
    }

    public boolean is_Price_Relative_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 15);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 16);
    }

    public boolean is_MACD_Histogram_indicator_x(int id) {
        return (is_MACD_Histogram_indicator(m_indicator_index[id]));
    }
    public boolean is_MACD_Histogram_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 16);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 17);
    }

    public boolean is_ROC_indicator_x(int id) {
        return (is_ROC_indicator(m_indicator_index[id]));
    }
    public boolean is_ROC_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 17);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 18);
    }

    public boolean is_WilliamR_indicator_x(int id) {
        return (is_WilliamR_indicator(m_indicator_index[id]));
    }
    public boolean is_WilliamR_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 18);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 19);
    }

    public boolean is_Bollinger_Bandwidth_indicator_x(int id) {
        return (is_Bollinger_Bandwidth_indicator(m_indicator_index[id]));
    }
    public boolean is_Bollinger_Bandwidth_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 20);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 21);
    }


    public boolean is_PPO_indicator_x(int id) {
        return (is_PPO_indicator(m_indicator_index[id]));
    }
    public boolean is_PPO_indicator(int index) {
        if (m_app_id == 5 || m_app_id == 6)
            return(index == 19);
        else if (m_app_id == 2)
            return false;
        else
            return (index == 20);
    }

	public boolean is_sentiment_indicator_x(int id) {
		return (is_sentiment_indicator(m_indicator_index[id]));
	}
	public boolean is_sentiment_indicator(int index) {
		if (m_app_id == 2)
		    return (index == 3);
		else
		    return false;
	}

	public boolean is_demark_indicator_x(int id) {
		return (is_demark_indicator(m_indicator_index[id]));
	}
	public boolean is_demark_indicator(int index) {
		if (m_app_id == 1 || m_app_id == 4)
		    return (index == 3);
		else
		    return false;
	}
	public void set_demark_indicator_x(int id) {
        if (m_app_id == 1 || m_app_id == 4) {
            m_indicator_index[id] = 3;
            m_indicator_params[id] = "";
        }
	}

	public boolean is_macro_sentiment_indicator_x(int id) {
		return (is_macro_sentiment_indicator(m_indicator_index[id]));
	}
	public boolean is_macro_sentiment_indicator(int index) {
		if (m_app_id == 2)
		    return (index == 4);
		else
			return false;
	}

	public boolean is_breakout_indicator_x(int id) {
		return (is_breakout_indicator(m_indicator_index[id]));
	}
	public boolean is_breakout_indicator(int index) {
		if (m_app_id == 2)
			return  (index == 5);
		else
			return false;
	}

	public boolean is_complex_overlay(int index) {
	    if(
	        is_bollinger_band(index) ||
            is_parabolic_SAR(index) ||
            is_keltner_band(index) ||
            is_ichimoku_cloud(index) ||
            is_full_ichimoku(index) ||
            is_donchian_channel(index)
                )
	        return true;
	    else
	        return false;
    }
    public boolean is_donchian_channel(int index) {
        return index == 9;
    }

    public boolean is_SuperTrend(int index) {
        return index == 10;
    }

	public boolean is_external_indicator_x(int id) {
		return (is_external_indicator(m_indicator_index[id]));
	}
	public boolean is_external_indicator(int index) {
		if (
			(is_Price_Relative_indicator(index)) ||
			(is_breakout_indicator(index)) ||
			(is_sentiment_indicator(index)) ||
			(is_macro_sentiment_indicator(index))
			)
			return true;
		else
			return false;
	}

	public boolean is_bollinger_band(int index) {
		return index == 3;
	}
    public boolean is_keltner_band(int index) {
        return index == 4;
    }
    public boolean is_parabolic_SAR(int index) {
        return index == 5;
    }
    public boolean is_McGinley_Dynamic(int index) {
        return index == 6;
    }
    public boolean is_full_ichimoku(int index) {
        return (index == 8);
    }
    public boolean is_ichimoku_cloud(int index) {
        return (index == 7);
    }


	public boolean has_ichimoku() {
	    boolean ret_val = false;
		for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
			int overlay_type = m_overlay_types[i];
            if (is_ichimoku_cloud(overlay_type) || is_full_ichimoku(overlay_type))
                ret_val = true;
		}
		return ret_val;
    }
    public boolean has_donchian() {
        boolean ret_val = false;
        for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
            int overlay_type = m_overlay_types[i];
            ret_val = is_donchian_channel(overlay_type);
        }
        return ret_val;
    }
    public boolean has_ichimoku_cloud() {
	    boolean ret_val = false;
        for (int i = 0; i < m_overlay_types.length && !ret_val; i++) {
            int overlay_type = m_overlay_types[i];
            if (is_ichimoku_cloud(overlay_type))
                ret_val = true;
        }
        return ret_val;
    }
    public String select_AV_API_key() {
        String ret_val = m_AV_API_key;
        if (ret_val.length() == 0) {                    // Random pick
            long curr_time = System.currentTimeMillis();
            Random r = new Random();
            r.setSeed(curr_time);
            int selected_index = r.nextInt(random_key_store.length);
            ret_val = random_key_store[selected_index];
        }
        return ret_val;
    }
    
    public String check_in(Context context, String op)
    {
    	String ret_val = "SUCCESS";
    	long curr_time = System.currentTimeMillis();
    	long time_diff = (curr_time - m_last_checkin_timestamp) / 1000;
    	boolean need_to_checkin = m_pending_checkin;    	
        Random r = new Random();
        r.setSeed(curr_time);        
        
    	if(is_disabled())
    	{
    		if(m_renew)
    		{
    			ret_val = "RENEW";
    		}
    		else
    		{
    			ret_val = "FORCE_PAY";
    		}
    	}
    	else
    	{
	    	if(!need_to_checkin)
	    	{
	    		// check in if the clock jumped back in time or after more than 10 days
	    		if(time_diff < 0)
	    		{
	    			m_pending_checkin = true;
	    			need_to_checkin = true;
	    		}	    		
	    		else if(time_diff > 10 * 24 * 60 * 60)
	    		{
	    			m_pending_checkin = true;
	    			need_to_checkin = true;
	    		}	    		
	    	}
	    	
	    	if(!need_to_checkin)
	    	{	
	    		if (1 + r.nextInt(500) == 88) 
	    		{
	    			need_to_checkin = true;
	    		}
	    	}
	    	
	    	if(need_to_checkin == true)
	    	{
	    		String lang = Locale.getDefault().getLanguage();
	    		
	    		// curr_time is in ms
	    		long l = curr_time;
	    		l = l / 1000;
	    		
	    		String response_str = get_http_response(null, "http://www.charts-vendor.example/get_data.php?ver=" + m_license_type + "&did=android|" + m_android_id + "&op=checkin" + "&a=" + m_activated_flags + "&lang=" + lang + "&uc=" + m_usage_count);     	    		
	    		if(response_str.length() > 0)
	    		{
	    			response_str = response_str.substring(0, response_str.length() - 1);   // removes the trailing character
	    			handle_checkin(response_str, context, op);
	    		}
	    		
	    		ret_val = response_str;
	    	}
    	}
    	
    	return ret_val;
	}    

    public void handle_checkin(String response_str, Context context, String op_str)
	{
    	String [] str_array2 = response_str.split("\\|");   
    	String symbols_version_str;
    	long curr_time = System.currentTimeMillis();    	
    	
    	if(response_str.contains("SUCCESS"))
		{
    		m_last_checkin_timestamp = curr_time;    			
    		m_pending_checkin = false;
		}
    	else if(response_str.contains("FAIL"))
    	{
    		m_last_checkin_timestamp = curr_time;    			
    		m_pending_checkin = false;
    	}    		
		else if(str_array2[0].equals("FORCE_PAY"))
		{
			m_last_checkin_timestamp = curr_time;    			 
			m_pending_checkin = false;
		}
		else if(str_array2[0].equals("RENEW"))
		{ 
			m_last_checkin_timestamp = curr_time;    						
			m_pending_checkin = false;
			m_renew = true;
		}
		else
		{
			m_pending_checkin = true;
		}
    	    	
    	if(str_array2.length > 2)
    	{
    		String a_flags_str = str_array2[2];  // activation flags 		
    		try 
    		{
    			m_activated_flags = Integer.parseInt(a_flags_str);
			} 
    		catch (Exception e) 
    		{
			}    		
    	}
    	
    	if(m_activated_flags > 0  && str_array2.length > 3 && op_str.equals("read_symbols"))
    	{
    		symbols_version_str = str_array2[3];
    		try
    		{
    			int version_val = Integer.parseInt(symbols_version_str);
    			if(version_val > Singleton.m_symbols_version)
    			{
    				Toast.makeText(context, "Updating Symbols Set..", Toast.LENGTH_LONG).show();
    				download_symbols_data(context);    				
    			}
    		}
    		catch(Exception e)
    		{
    			// bad version string
    		}
    	}
    	else if(str_array2.length > 4 )
    	{
    		String flags_str = str_array2[4];  
    		try
    		{
    			Singleton.m_server_flags = Integer.parseInt(flags_str); 

    			if(allow_IEX_data() == true)
    			{
    				Singleton.m_market_data_source = 2;  // IEX
    			}
    			else
    			{
    				Singleton.m_market_data_source = 0;    				
    			}

			} 
    		catch (Exception e) 
    		{
			}
    	}    		
    	
    	saveCache(); 
	}   
    
    public boolean is_macro_index_symbol(String symbol)
    {
    	if(symbol.toLowerCase().equals("spx")  || symbol.toLowerCase().equals("^gspc") || symbol.toLowerCase().equals("spy") || symbol.toLowerCase().equals("dia"))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    public boolean use_stripe()
    {
    	if(m_amazon_app == true || m_renew == true)
    		return true;
    	else
    		return false;
    }
    
    public void  parse_sina_news(Context context, String news_str)
    {
    	// var sinanews_data=
    	// [["2013-01-07 18:25:30","[CL] 1","Google Buys $352M Move Shopping Service","http://cl.sina.com.cn/t/2013-01-07/09310651065.shtml","52847570.shtml","商业新闻","商业思想","好商机","google"]];
    	
        int begin_index = news_str.indexOf("=[");
        String news_data = "";
        
        if(begin_index > 0 && news_str.length() > 5)
        {
            news_data = news_str.substring(begin_index+1, news_str.length()-2);
            
	        try
	        {
	        	JSONArray outerArray = new JSONArray(news_data);
	        	
	        	for (int i = 0; i < outerArray.length(); i++) 
	        	{
	        		String tmp_str = outerArray.getString(i);
	        		JSONArray innerArray = new JSONArray(tmp_str);
	        	
	        		if(innerArray.length() > 4)
	        		{
	        			NewsInfo news_info = new NewsInfo();
	        			news_info.m_date = innerArray.getString(0);
	        			news_info.m_title = innerArray.getString(2);
	        			news_info.m_url = innerArray.getString(3);
	        			news_info.m_desc = "";
	        			news_list.add(news_info);        		
	        		}
	        	}
	        }
	        catch(Exception e)
	        {
	            if(m_debug_on == true)
	            {
	            	String err_message = "Json parsing error: " + e;
	            	Toast.makeText(context, err_message, Toast.LENGTH_LONG).show();	                	            	
	            }	            
	        }
        }
    }
        
    public void  parse_yahoo_news_rss(Context context, String news_rss_str)
    {
    	// http://finance.yahoo.com/rss/headline?s=yhoo
    	
    	Document doc = null;
  	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
  	    DocumentBuilder parser;

  	    // refuse DOCTYPE declarations so external entities are never resolved
  	    try
  	    {
  	    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
  	    }
  	    catch (Exception e)
  	    {
  	    	// feature not supported by this parser
  	    }

  	    // parse the XML file into a Document
        try 
        {
            parser = factory.newDocumentBuilder();
      	    doc = parser.parse(new ByteArrayInputStream(news_rss_str.getBytes())); 	            
        } 
        catch (Exception e1) 
        {
        	if(m_debug_on == true)
        	{
        		String error_str = "Could not parse yahoo rss, with error: " + e1.toString();
        		Toast.makeText(context, error_str, Toast.LENGTH_LONG).show();	
        	}
        }
  	    
  	    if(doc != null)
  	    {  	     		
  	    	ArrayList<NewsInfo> temp_news_list = new ArrayList<NewsInfo>();
  	    	
	  	    NodeList items_list = doc.getElementsByTagName("item");
	  	    
	  	    for(int i=0; i<items_list.getLength(); i++) 
	  	    {
	  	    	Node nNode = items_list.item(i);
	  	    	if (nNode.getNodeType() == Node.ELEMENT_NODE) 
	  	    	{	  		
	  	    		Element eElement = (Element) nNode;
	  	    		NewsInfo news_info = new NewsInfo();
	  	    		NodeList node_list;
	  	    	
	  	    		node_list = eElement.getElementsByTagName("title");
	  	    		if(node_list.getLength() != 0)
	  	    		{
	  	    			news_info.m_title = node_list.item(0).getTextContent();
	  	    		}
  	        	  	
	  	    		if(news_info.m_title.contains("Not Found"))
	  	    		{
	  	    			continue;
	  	    		}
  	        	  	
	  	    		node_list = eElement.getElementsByTagName("link");
	  	    		if(node_list.getLength() != 0)
	  	    		{
	  	    			news_info.m_url = node_list.item(0).getTextContent();
	  	    		}
  	        	  	    		
	  	    		node_list = eElement.getElementsByTagName("description");
	  	    		if(node_list.getLength() != 0)
	  	    		{
	  	    			news_info.m_desc = node_list.item(0).getTextContent();
	  	    		}    			  	        	  	  
  	              	  	
	  	    		node_list = eElement.getElementsByTagName("pubDate");
	  	    		if(node_list.getLength() != 0)
	  	    		{
	  	    			news_info.m_date = node_list.item(0).getTextContent();
	  	    		}    			  	        	  	    		
            	  	
	  	    		temp_news_list.add(news_info);	  	      	       
	  	    	}
	  	    }
  	    	
	  	    if(!temp_news_list.isEmpty())
	  	    {
	  	    	news_list.addAll(temp_news_list);
	  	    }
  	    }
    }
    
    public void  parse_fundamentals(Context context, String view_content)
    {
    	// expects "SUCCESS|=|" followed by 16 fields separated by "||"
    	String str_array[];    	
    	String [] str_array2 = view_content.split("\\|\\=\\|");
    	if(str_array2.length > 1 && str_array2[0].equals("SUCCESS"))
		{
			str_array = str_array2[1].split("\\|\\|");
			if(str_array.length == 16)
			{
				if(!str_array[3].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("Average Volume", str_array[3]) );
				if(!str_array[4].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("P/E", str_array[4]) );				
				if(!str_array[5].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("EPS", str_array[5]) );				
				if(!str_array[6].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("Dividend", str_array[6]) );
				if(!str_array[7].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("Div. Yield", str_array[7]) );
				if(!str_array[8].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("Market Cap.", str_array[8]) );				
				if(!str_array[9].equals("N/A"))			current_fundamentals_data.add(new FundamentalsData("52wk Range", str_array[9]) );				
				if(!str_array[10].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("Book", str_array[10]) );								
				if(!str_array[11].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("EBITDA", str_array[11]) );				
				if(!str_array[12].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("Price to Sales", str_array[12]) );				
				if(!str_array[13].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("Price to Book", str_array[13]) );
				if(!str_array[14].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("PEG", str_array[14]) );
				if(!str_array[15].equals("N/A"))		current_fundamentals_data.add(new FundamentalsData("Short Ratio", str_array[15]) );
			}
		}
    }
    
    public boolean match_market(String symbol)
    {
    	boolean matched = false;
    	
    	if(m_market_index == 0)
    	{
    		matched = true; // all
    	}
    	
    	if(matched == false)
    	{
	    	String [] str_array3 = symbol.split("--");
	    	if(str_array3.length == 1)
	    	{
	    		// symbols without a market suffix
	    		if(is_forex(symbol))
	    		{
	    			if(m_market_index == 18)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(m_market_index == 1)
	    		{
	    			matched = true;
	    		}
	    	}
	    	else if(str_array3.length > 1)
	    	{
	    		String market_str = str_array3[1].toLowerCase();
	    		if(market_str.equals("to"))
	    		{	    		
	    			if(m_market_index == 2)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("hk"))
	    		{  		
	    			if(m_market_index == 3)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("ax"))
	    		{   		
	    			if(m_market_index == 4)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("nz"))
	    		{  			
	    			if(m_market_index == 5)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("l"))
	    		{    		
	    			if(m_market_index == 6)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("pa"))
	    		{   
	    			if(m_market_index == 7)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("as"))
	    		{  		
	    			if(m_market_index == 8)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("ns"))
	    		{
	    			if(m_market_index == 9)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    		else if(market_str.equals("jk"))
	    		{  	
	    			if(m_market_index == 10)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("sz") || market_str.equals("ss"))
	    		{
	    			if(m_market_index == 11)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("si"))
	    		{    		
	    			if(m_market_index == 12)
	    			{
	    				matched = true;
	    			}
	    		}		    		
	    		else if(market_str.equals("sa"))
	    		{
	    			if(m_market_index == 13)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("at"))
	    		{  		
	    			if(m_market_index == 14)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("v"))
	    		{   	
	    			if(m_market_index == 15)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("de"))
	    		{ 
	    			if(m_market_index == 16)
	    			{
	    				matched = true;
	    			}
	    		}
	    		else if(market_str.equals("kl"))
	    		{   		
	    			if(m_market_index == 17)
	    			{
	    				matched = true;
	    			}
	    		}	    		
	    		else if(market_str.length() > 0)
	    		{	    			
	    			if(m_market_index == 19)
	    			{
	    				matched = true;
	    			}	    			
	    		}
	    	}	    	
    	}
    	
    	return matched;
    }
    
    public void copy_portfolio(String portfolio_name, String content_str, Context context)
    {    	    		
		try 
		{
			File f_ptr = new File(m_public_storage_dir + File.separator + portfolio_name);	
			if(!f_ptr.exists())
			{
				BufferedWriter buffered_output = new BufferedWriter(new FileWriter(f_ptr));   
				buffered_output.write(content_str);
				buffered_output.close();
			}
			
		}
		catch(Exception e)
		{
			if(m_debug_on == true)
			{
				Toast.makeText(context, "File save error (3): " + e, Toast.LENGTH_SHORT).show();
			}
		}    	   	
    }
    
    public void copy_preloaded_portfolios(Context context)
    {        
        boolean in_portfolio = false;                
        String strLine;
        String portfolio_name = null;           
        String output_str = null;  
        
    	try
	    {
            InputStream databaseInputStream = context.getResources().openRawResource(R.raw.preloaded_portfolio);
            DataInputStream in = new DataInputStream(databaseInputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            
            while ((strLine = br.readLine()) != null)   
            {
            	if(strLine.length() > 0)
            	{
            		if(strLine.contains("<") && strLine.contains(">"))
            		{
            			if(in_portfolio == true)
            			{
            				// end the current portfolio            				
            				copy_portfolio(portfolio_name, output_str, context);
            			}

            			portfolio_name = strLine.substring(1, strLine.lastIndexOf(">")); 
            			in_portfolio = true;   
            			output_str = "";
            		}
            		
            		if(in_portfolio == true && !strLine.contains("<"))
            		{
            			output_str += strLine + "\n";
            		}
            	}
            }
            
            if(in_portfolio == true)
            {
            	copy_portfolio(portfolio_name, output_str, context);
            }
            
		    in.close();	
	    } 
        catch (Exception e)
        {
		}    	    	
    }    
        
    public void load_forex_portfolios(Context context)
    {         
    	// add the Sample_Forex symbols that are not in the list yet

        boolean in_portfolio = false;                
        String strLine;
        String portfolio_name = null;           
        
    	try
	    {
            InputStream databaseInputStream = context.getResources().openRawResource(R.raw.preloaded_portfolio);
            DataInputStream in = new DataInputStream(databaseInputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            
            while ((strLine = br.readLine()) != null)   
            {
            	if(strLine.length() > 0)
            	{
            		if(strLine.contains("<") && strLine.contains(">"))
            		{            			
            			portfolio_name = strLine.substring(1, strLine.lastIndexOf(">")); 
            			in_portfolio = true;   
            		}
            		
            		if(in_portfolio == true && !strLine.contains("<"))
            		{
            			if(portfolio_name.contains("Sample_Forex"))
            			{
            				String[] str_array = strLine.split("\\|\\|");	

							String symbol = str_array[0].toLowerCase().trim();
    						if(findInList(symbol) == -1)
    						{   
    							StockInfo info = new StockInfo(symbol, "");
    							info.set_flag(1);
    							
    							if(str_array.length > 2)
    							{	
    								try 
    								{
    									String tmp_str = str_array[1];	 
    									info.m_last_trade_price = Double.parseDouble(tmp_str);
    								} 
    								catch (Exception e) 
    								{
    								}						
    								
    								try 
    								{
    									info.m_change = Double.parseDouble(str_array[2]);
    								} 
    								catch (Exception e) 
    								{
    								}							
    							}
    							
    							if(str_array.length >= 4)
    							{
    								try 
    								{
    									info.m_alert_low_price = Double.parseDouble(str_array[3]);
    								} 
    								catch (Exception e) 
    								{
    								}							
    							}	
    							
    							if(str_array.length >= 5)
    							{
    								try 
    								{
    									info.m_alert_high_price = Double.parseDouble(str_array[4]);
    								} 
    								catch (Exception e) 
    								{
    									info.m_alert_high_price = 0;
    								}
    							}	
    							
    							if(str_array.length >= 6)
    							{
    								try 
    								{
    									info.m_time_added = Long.parseLong(str_array[5]);
    								} 
    								catch (Exception e) 
    								{
    									info.m_time_added = 0;
    								}
    							}	
    							
    							stock_info_list.add(info);
    						}
            			}	            			
            		}
            	}
            }
            
		    in.close();	
	    } 
        catch (Exception e)
        {
		}    	    	
    }    
    
	public String get_http_response_chinese(Context context, String url_str)
	{
		String error_str = "";
		String inputLine = "";
		String ret_val = "";
		BufferedReader in = null;
		URL url = null;
		HttpURLConnection url_conn = null;
		
		try 
		{
			error_str = "";
			url = new URL(server_url(url_str));
			try
			{
				url_conn = (HttpURLConnection)url.openConnection();
				try
				{
					in = new BufferedReader(new InputStreamReader(url_conn.getInputStream(),"GBK")); // for chinese
					while ((inputLine = in.readLine()) != null)   
					{
						ret_val += inputLine + "\n";
					}
					in.close();						
				}
				catch (Exception e) 
				{
					error_str = "error1: " + e;
				}			
			} 
			catch (Exception e) 
			{
				error_str = "error2: " + e;
			}
		} 
		catch (Exception e) 
		{
			error_str = "Invalid URL!\nPlease make sure URL entered is correct.\n\n" + e.getMessage();
		}
						
		if(error_str.length() > 0)
		{
			if(context != null)
			{
				if(m_debug_on == true)
				{
					error_str = "Please make sure your phone has data connection.\n" + error_str;
					Toast.makeText(context, error_str, Toast.LENGTH_LONG).show();		
				}
			}
		}
		
		return ret_val;
	}
	
    public String get_default_indicator_params(int index)
    {
    	String ret_val = "14";  	 
    	
		switch(index)
		{
			case 0: ret_val = "";  break;
			case 1: ret_val = "14";  break;
			case 2: ret_val = "12,26,9";  break;
			case 3: 
				if(m_app_id == 2) 
					ret_val = "5";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "25";
				else
					ret_val = "";
			break;	
			case 4: 
				if(m_app_id == 2) 
					ret_val = "5";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14";					
				else
					ret_val = "25";
			break;	
			case 5: 
				if(m_app_id == 2) 
					ret_val = "20";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14,3,3";					
				else
					ret_val = "14";
			break;		
			case 6: 
				if(m_app_id == 2) 
					ret_val = "20";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14,3";					
				else
					ret_val = "14,3,3";
			break;		
			case 7: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14,3";					
				else
					ret_val = "14,3";
			break;	
			case 8: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14";					
				else
					ret_val = "14,3";
			break;				
			case 9: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "";	
				else
					ret_val = "14";
			break;		
			case 10: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "";	
				else
					ret_val = "";
			break;	
			case 11: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14";	
				else
					ret_val = "";
			break;	
			case 12:
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "7,14,28";	
				else
					ret_val = "14";
			break;				
			case 13: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "3,10";	
				else
					ret_val = "7,14,28";
			break;			
			case 14: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "20";					
				else
					ret_val = "3,10";
			break;			
			case 15: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "^GSPC";					
				else
					ret_val = "20";
			break;			
			case 16: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "12,26,9";	
				else
					ret_val = "^GSPC";
			break;		
			case 17: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "12";	
				else
					ret_val = "12,26,9";
			break;		
			case 18: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "14";	
				else
					ret_val = "12";
			break;			
			case 19: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "12,26,9";	
				else
					ret_val = "14";
			break;		
			case 20: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "20,2";	
				else
					ret_val = "12,26,9";
			break;		
			case 21: 
				if(m_app_id == 2) 
					ret_val = "not assigned";
				else if(m_app_id == 6 || m_app_id == 5) 
					ret_val = "";	
				else
					ret_val = "20,2";
			break;				
		}
		
		return ret_val;
    }    

    public int validate_indicator_selection(int index) {
        int ret_val = -1;

        if(m_app_id ==2)
        {
            if(index<=6)
            {
                ret_val=1;
            }
        }
        else if (m_app_id ==6 || m_app_id ==5) {
            if(index<=20)
            {
                ret_val=1;
            }
        }
        else{
            if(index<=21)
            {
                ret_val=1;
            }
        }
        return ret_val;
    }

    public String get_indicator_name(int i)
    {
        return indicator_strs[ m_indicator_index[i]];
    }

    public int validate_volume_params(String s)
    {
        int ret_val = 0;
        try
        {
            ret_val = Integer.parseInt(s);
        }catch(Exception ex)
        {//Integer parsing error.
        }
        return ret_val;
    }

    public int validate_x_offset_params(String s) {
        int ret_val = 0;
        try {
            ret_val = Integer.parseInt(s);
            if (ret_val < 0)
                ret_val = 0;
        } catch (Exception ex) {//Integer parsing error.
        }
        return ret_val;
    }

    public int validate_overlay_selection(int index) {
        int ret_val = -1;
        if (index <= 10 )
        {
            ret_val = 1;
        }
        return ret_val;
    }

    //checks the comma separated parameters of indicator 'index' for the current app id.
    public boolean validate_indicator_params(int index,String param_str)
	{
		boolean ret_val=true;

		switch (index)
		{
			 case 1:
				String params [] = param_str.split(",");

				 if(params.length>=1 && params.length<=3) {
				 try{
					 int TF_val = Integer.parseInt(params[0]);

					 if(TF_val < 2){
						 ret_val = false;
						 break;
					 }
					 if(params.length==3){
						 double oversold = Double.parseDouble(params[1]);
						 double overbought = Double.parseDouble(params[2]);

						 if(oversold > 100 || oversold < 0 || overbought > 100 || overbought < 0){
							 ret_val = false;
						 }
						 if(oversold > overbought) {
							 ret_val = false;
						 }
					 }
				}catch(Exception ex)
				{
					ret_val=false;
				}
			 }
			 else
			 {
				 ret_val = false;
			 }
			 break;
			case 2:
				params = param_str.split(",");

				ret_val = (params.length == 3) ? true : false;
				if(ret_val) try {

					int SMA_val = Integer.parseInt(params[0]);
					int STD_dev_len_val = Integer.parseInt(params[1]);
					int diff = Integer.parseInt(params[2]);

					if(SMA_val < 2 || diff < 2 || STD_dev_len_val < 2 || STD_dev_len_val > 127 || diff > 127) {
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
				break;
			case 3:
				if(m_app_id ==2)
				{
					try{
						int VWAP_val = Integer.parseInt(param_str);

						if(VWAP_val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
						try {
							int VWAP_val = Integer.parseInt(param_str);
							if (VWAP_val < 2){
								ret_val = false;
							}
						}
						catch (Exception ex) {
							ret_val = false;
						}
				}
				else{
					ret_val = (param_str.length()==0);
				}
				break;
			case 4:
				if(m_app_id ==2)
				{
					try{
						int ParabolicSAR_val = Integer.parseInt(param_str);

						if(ParabolicSAR_val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
						try {
							int val = Integer.parseInt(param_str);

							if(val < 2 || val > 127){
								ret_val = false;
							}
						} catch (Exception ex) {
							ret_val = false;
						}
				}
				else{
					try{
						int val = Integer.parseInt(param_str);

						if(val < 2){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 5:
			if(m_app_id ==2)
			{
				ret_val=true;
			}
			if(m_app_id ==6 || m_app_id ==5) {
				
				params = param_str.split(",");
				ret_val = (params.length==3) ? true : false;
				if(ret_val) try {
					int ADX_val = Integer.parseInt(params[0]);
					int DI_plus_val = Integer.parseInt(params[1]);
					int DI_minus_val = Integer.parseInt(params[2]);

					if(ADX_val < 2 || DI_plus_val < 2 || DI_minus_val < 2 || DI_plus_val > 127 || DI_minus_val > 127 || ADX_val>127){
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
			}
			else{
				try
				{
					int val = Integer.parseInt(param_str);

					if(val < 2 || val > 127){
						ret_val = false;
					}
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
			}
			break;

			case 6:
				if(m_app_id ==6 || m_app_id ==5) {
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				else
				{
					String[] params2 = param_str.split(",");

					ret_val = (params2.length == 3) ? true : false;
					if (ret_val) {
						try {
							int fast_ema_val = Integer.parseInt(params2[0]);
							int slow_ema_val = Integer.parseInt(params2[1]);
							int shift = Integer.parseInt(params2[2]);

							if (fast_ema_val < 2 || shift < 2 || slow_ema_val < 2 || slow_ema_val > 127 || shift > 127) {
								ret_val = false;
							}
						} catch (Exception ex) {
							ret_val = false;
						}
					}
				}
				break;
			case 7:
				if(m_app_id !=5 && m_app_id !=6)
				{
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==6 || m_app_id ==5) {
					params = param_str.split(",");

					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 8:
				if(m_app_id ==6 || m_app_id ==5) {
					try
					{
						int val = Integer.parseInt(param_str);
					
						if(val < 2 ||val > 127){
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				if(m_app_id ==2)
				{
					ret_val=true;
				}
				if(m_app_id !=5 && m_app_id !=6)
				{
					params = param_str.split(",");
					ret_val = (params.length==2) ? true : false;
					if(ret_val) try {
						int fast_EMA_val = Integer.parseInt(params[0]);
						int slow_EMA_val = Integer.parseInt(params[1]);

						if(fast_EMA_val < 2 || slow_EMA_val < 2 || slow_EMA_val > 127) {
							ret_val = false;
						}
					}
					catch(Exception ex)
					{
						ret_val=false;
					}
				}
				break;
			case 9:
					if(m_app_id ==2)
					{
						ret_val = false;
					}
					if(m_app_id ==6 || m_app_id ==5) {
						ret_val=true;
					}
					else{
						try
						{
							int val = Integer.parseInt(param_str);
								
							if(val < 2 || val > 127){
								ret_val = false;
							}
						}
						catch(Exception ex)
						{
							ret_val=false;
						}
					}
				break;
				case 10:
					ret_val=true;
					break;
					case 11:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
								try {
									int val = Integer.parseInt(param_str);

									if(val < 2 || val > 127){
										ret_val = false;
									}
								} catch (Exception ex) {
									ret_val = false;
								}
						}
						else{
							ret_val=true;
						}
						break;
					case 12:
							if(m_app_id ==2)
							{
								ret_val = false;
							}
							if(m_app_id ==6 || m_app_id ==5) {
								params = param_str.split(",");
								ret_val = (params.length==3) ? true : false;
								if(ret_val) try {
									int val = Integer.parseInt(params[0]);
									int val2 = Integer.parseInt(params[1]);
									int val3 = Integer.parseInt(params[2]);

									if(val < 2 || val2 < 2 || val3 < 2 || val > 127 || val2 > 127 || val3 > 127){
										ret_val = false;
									}
								}
								catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else{
								try {
									int val = Integer.parseInt(param_str);
	
									if (val < 2 || val > 127) {
										ret_val = false;
									}
								} catch (Exception ex) {
									ret_val = false;
								}
							}
							break;
					case 13:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val < 2 || val2 < 2 || val > 127 || val2 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val < 2 || val2 < 2 || val3 < 2 || val > 127 || val2 > 127 || val3 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 14:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							if(params.length>=1 && params.length<=3) {
								try{
									int val = Integer.parseInt(params[0]);

									if(val < 2){
										ret_val = false;
										break;
									}
									if(params.length==3){
										double oversold = Double.parseDouble(params[1]);
										double overbought = Double.parseDouble(params[2]);

										if(oversold > 300 || oversold < -300 || overbought > 300 || overbought < -400){
											ret_val = false;
										}
										if(oversold > overbought) {
											ret_val = false;
										}
									}
								}catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else
							{
								ret_val = false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val < 2 || val2 < 2 || val > 127 || val2 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 15:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==1) ? true : false;
						}
						else{
							params = param_str.split(",");
							if(params.length>=1 && params.length<=3) {
								try{
									int val = Integer.parseInt(params[0]);

									if(val < 2){
										ret_val = false;
										break;
									}
									if(params.length==3){
										double oversold = Double.parseDouble(params[1]);
										double overbought = Double.parseDouble(params[2]);

										if(oversold > 300 || oversold < -300 || overbought > 300 || overbought < -400){
											ret_val = false;
										}
										if(oversold > overbought) {
											ret_val = false;
										}
									}
								}catch(Exception ex)
								{
									ret_val=false;
								}
							}
							else
							{
								ret_val = false;
							}
						}
						break;
					case 16:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==1) ? true : false;
						}

						break;
					case 17:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = params.length==3 ? true : false;
						}
						break;
					case 18:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 19:
						if(m_app_id ==2)
						{
							ret_val = false;
						}
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							try {
								int val = Integer.parseInt(param_str);

								if(val < 2 || val > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 20:
						if(m_app_id ==6 || m_app_id ==5) {
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val1 < 2 || val2 < 2 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==3) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);
								int val3 = Integer.parseInt(params[2]);

								if(val1 < 2 || val2 < 2 || val3 < 2 || val3 > 127 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}
						break;
					case 21:
						if(m_app_id ==6 || m_app_id ==5) {
							ret_val=false;
						}
						else{
							params = param_str.split(",");
							ret_val = (params.length==2) ? true : false;
							if(ret_val) try {
								int val1 = Integer.parseInt(params[0]);
								int val2 = Integer.parseInt(params[1]);

								if(val1 < 2 || val2 < 2 || val2 > 127 || val1 > 127){
									ret_val = false;
								}
							}
							catch(Exception ex)
							{
								ret_val=false;
							}
						}

						break;
 		}
		return ret_val;
	}
    
    
    public boolean indicator_supports_MA_overlay(int index)
	{
     boolean ret_val=false;
	 switch (index)
	 {
			case 0:
			case 1:
				ret_val=true;
				break;
			case 2:
			default:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				ret_val=false;
				break;
			case 8:
				ret_val = (m_app_id==5 || m_app_id==6) ? true: false;
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
						ret_val=true;
				break;
			case 16:
					ret_val=(m_app_id==5 || m_app_id==6) ? false: true;
				break;
			case 17:
				ret_val=(m_app_id==5 || m_app_id==6) ?  true: false;
				break;
			case 18:
				ret_val=true;
				break;
			case 19:
					ret_val=(m_app_id==5 || m_app_id==6) ? false: true;
				break;
			case 20:
					ret_val=false;
				break;
		}
		return ret_val;
	}

    
	public boolean validate_indicator_MA_params(int index,String param_str)
	{
	     boolean ret_val=true;
		 switch (index){
		 		case 0: {
					ret_val=true;
					break;
				}
		        case 1:
		        case 2: {
				String [] arr = param_str.split(",");
				try
				{
				     int MA_value = Integer.parseInt(arr[0]);
				     if(MA_value<2)
				     {
				    	 ret_val=false;
				     }
				}
				catch(Exception ex)
				{
					ret_val=false;
				}
				    }
			}
		return ret_val;
	}

    public String get_default_indicator_MA_params(int index) {
		String app_MA_params = "10";
		switch (index) {
			case 0:
				app_MA_params = "";
				break;
			case 1:
				app_MA_params = "10";
				break;
			case 2:
				app_MA_params = "10";
				break;
			default:
		}
		return app_MA_params;
	}

	public String get_default_overlay_params(int index)
	{
		String default_params="100";
		switch(index)
		{
			case 0:
				default_params = "";
			 break;
			case 1:
			case 2:
				default_params = "100";
				break;
			case 3:
				default_params = "20,2";
				break;
			case 4:
				default_params = "20,2,10";
				break;
			case 5:
				default_params = "0.02,0.2";
				break;
			case 6:
				default_params = "14";
				break;
			case 7:
			case 8:
				default_params = "9,26,52";
				break;
		 	case 9:
			 	default_params = "20,20";
			 break;
			case 10:
				default_params = "10,3.0";
				break;
		}
		return default_params;
	}
	
	// returns true if input is validated otherwise false
	public boolean validate_overlay_params(int index, String param_str) {
		boolean ret_val = true;
		switch (index) {
		case 5:
		case 3: {
			String [] param_array = param_str.split(",");
			if (param_array.length != 2) ret_val = false;
			try { 
				float p1 = Float.parseFloat(param_array[0]);
				float p2 = Float.parseFloat(param_array[1]);
				if ((index == 3 && p1 < 2) || (index == 5 && p1 < 0) || p2 < 0) ret_val = false;
			} catch (Exception ex) { 
				ret_val = false;
			}				  	
		} break;
		case 4: 
		case 7: 
		case 8: {
			String [] param_array = param_str.split(",");
			if (param_array.length != 3) ret_val = false;
			try { 
				int p1 = Integer.parseInt(param_array[0]);
				float p2 = Float.parseFloat(param_array[1]);
				int p3 = Integer.parseInt(param_array[2]);
				if (p1 < 2 || p2 < 2 || p3 < 2) ret_val = false;
				if (index == 7 || index == 8) m_temp_kijun_period = (int)p2;
			} catch (Exception ex) { 
				ret_val = false;
			}				  	
		} break;
		case 6:
		case 2:
		case 1: {
			String [] param_array = param_str.split(",");
			try { 
				int period = Integer.parseInt(param_array[0]);
				if (period < 2) ret_val = false;
			} catch (Exception ex) { 
				ret_val = false;
			}		  	
		} break;
		case 9: {
		  	String [] param_array = param_str.split(",");
			if (param_array.length != 2) ret_val = false;
			try { 
				float p1 = Integer.parseInt(param_array[0]);
				float p2 = Integer.parseInt(param_array[1]);
				if (p1 < 2 || p2 < 2) ret_val = false;
			} catch (Exception ex) { 
				ret_val = false;
			}				  	
		} break;
		case 10: {
		  	String [] param_array = param_str.split(",");
			if (param_array.length != 2) ret_val = false;
			try { 
				float p1 = Integer.parseInt(param_array[0]);
				float p2 = Float.parseFloat(param_array[1]);
				if (p1 < 2 || p2 < 0.01) ret_val = false;
			} catch (Exception ex) { 
				ret_val = false;
			}				  	
		} break;
		}
		return ret_val;
	}
	
	// applies the per-app defaults selected by m_app_id
	public void load_constants() {
		m_x_offset = m_default_x_offset;
		if (m_app_id == 1 || m_app_id == 4) {
			m_usage_limit_expiry = 35;
			m_usage_limit_disable = 1000;
			m_cache_fname = "cache_ischarts.dat";
			m_market_index  = 1;
			m_sortby_index = 1;                             
			indicator_strs = default_ISCHARTS_indicator_strs;
			m_extra_str_array = m_default_ISCHARTS_extra_str_array;
			m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;  		
			m_color_theme = 1;
			if (m_app_id == 4)
				m_duration_index = 6;
			else
				m_duration_index = 6;
			m_indicator_index[0] = 2;
			m_indicator_params[0] = "12,26,9";
			m_overlay_types =  new int [] { 3, 0, 0 };
			m_overlay_params =  new String [] { "20,2", "", "" };			
		} else if (m_app_id == 2) {
			indicator_strs = default_DRAGONFISH_indicator_strs;        
			m_extra_str_array = m_default_DRAGONFISH_extra_str_array;  
			m_sortby_str_array = m_default_DRAGONFISH_sortby_str_array;        		
			m_indicator_index[0] = 3;                       // news sentiment 
			m_indicator_params[0] = "5";
			m_duration_index  = 6;
			  
      m_usage_limit_expiry = 20;
      m_usage_limit_disable = 20;
			 
		  m_cache_fname = "cache_dragonfish.dat";  
		  m_market_index  = 1;
		  m_sortby_index = 4;                             
		  
			m_extra_mode = 2;  
			set_flag(1024);
			m_sentiment_count = 30;
		} else if (m_app_id == 6 || m_app_id == 5) {
			m_color_theme = 2;
      
      m_usage_limit_expiry = 15;
      m_usage_limit_disable = 200;
      
			m_cache_fname = "cache.txt";
			m_market_index  = 1;
			m_sortby_index = 1;                             
			indicator_strs = default_TRENDLINES_indicator_strs;        
			m_extra_str_array = m_default_ISCHARTS_extra_str_array;  
			m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;        		

			m_overlay_types =  new int [] { 0, 0, 0 };
			m_overlay_params =  new String [] { "", "", "" };			
			m_duration_index = 6;
			set_flag(65536);                        
			m_indicator_index[0] = 2;
			m_indicator_params[0] = "12,26,9";
			if (m_license_type.indexOf("FULL") != -1) {
				if (m_app_id == 5)
					m_activated_flags = 12;
				else
					m_activated_flags = 20;
			}
		} else if (m_app_id == 3) {	
			m_usage_limit_expiry = 100;
			m_usage_limit_disable = 150;
			
			m_cache_fname = "cache_demark.dat";
			m_market_index  = 1;
			m_sortby_index = 1;                             
			indicator_strs = default_ISCHARTS_indicator_strs;
			m_extra_str_array = m_default_ISCHARTS_extra_str_array;
			m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;  
			m_indicator_index[0] = 3;
			m_indicator_params[0] = "";
		} 
	}
	
	// true if the activation level and server flags permit IEX data
	public boolean allow_IEX_data() {
		boolean is_admissible = false;
        if ( m_activated_flags >= 2 && test_server_flag(1) )
			is_admissible = true;
		if ( !is_admissible && m_activated_flags >= 4 &&
				test_server_flag(2) )
			is_admissible = true;
		if ( !is_admissible && test_activated_flag(16) && 
				test_activated_flag(32) &&
				test_server_flag(4) )     
			is_admissible = true;       
		return is_admissible;
	}
	
	// restores default settings; optionally deletes files except portfolios and csv files (sample files are deleted too)
	public void factory_reset(boolean clear_folders) {
		m_curr_portfolio = "my_portfolio1.ptf";
		m_activated_flags = m_default_activated_flags;
		m_news_text_size = m_default_news_text_size;
		m_popup_font_size = m_default_popup_font_size;
        
		m_price_label_font_size = m_default_price_label_font_size;
		m_indicator_label_font_size = m_default_indicator_label_font_size;
		m_annotate_font_size = m_default_annotate_font_size;
		m_trendlines_thickness = m_default_trendlines_thickness;
		 
		m_display_flags =  m_default_display_flags;
		m_server_flags =  m_default_server_flags;  
		m_market_data_source = 0;
		if (allow_IEX_data())
			m_market_data_source = 2;

		m_extra_mode = m_default_extra_mode;
		m_1_min_duration = m_default_1_min_duration; 
		m_5_min_duration = m_default_5_min_duration; 
		m_10_min_duration = m_default_10_min_duration; 
		m_30_min_duration = m_default_30_min_duration;
		m_1_hr_duration = m_default_1_hr_duration; 
		m_indicator_index[0] = 2;
		m_color_theme = 0;
		m_indicator_params[0] = "14";
		m_overlay_types = new int [] { 1, 1, 0 };
		m_overlay_params = new String [] { "50", "200", "" };
		m_volume_MA_period = m_default_volume_MA_period;
		indicator_strs = default_ISCHARTS_indicator_strs;

		load_constants();              
		if (clear_folders) {
			File dir = new File(m_public_storage_dir);
			if( dir.isDirectory() ) {
				String[] children = dir.list();
				for( int i=0; i < children.length; i++ ) {
					if ( children[i].contains(".ptf") || children[i].contains(".csv") ) {
						if (children[i].contains("Sample") == false)
							continue;
					}
					new File(dir, children[i]).delete();
				}
			}
			dir = new File(m_external_storage_dir);
			if( dir.isDirectory() ) {
				String[] children = dir.list();
				for( int i=0; i < children.length; i++ ) {
					if ( children[i].contains(".ptf") || children[i].contains(".csv") ) {
						if (children[i].contains("Sample") == false)
							continue;
					}
					new File(dir, children[i]).delete();
				}
			}
		}
	}

	public boolean load_klse_file(Context context) {
		boolean ret_val = false;	
		try {
	    	InputStream databaseInputStream = 
	    			context.getResources().openRawResource(R.raw.klse_map);
	    	DataInputStream in = new DataInputStream(databaseInputStream);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	
	    	String strLine;	   			   	
	        klse_map.clear();
	   		while ((strLine = br.readLine()) != null) {
	   			String [] str_array = strLine.trim().split("\\|\\|");
	   	        klse_map.put(str_array[0], str_array[1]);
	   		}	
	   		in.close();
	   		ret_val = true;
	   	} catch (Exception ex) {
            if (m_debug_on)
                Toast.makeText(context, "File loading error: " + ex, Toast.LENGTH_LONG).show();
        }
	   	return ret_val;
	}

	public boolean load_currency_file(Context context) {
		boolean ret_val = false;	
		try {
	    	InputStream databaseInputStream = 
	    			context.getResources().openRawResource(R.raw.currency_list);
	    	DataInputStream in = new DataInputStream(databaseInputStream);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	
	    	String strLine;	   			   	
	        currency_map.clear();
	   		while ((strLine = br.readLine()) != null) {
	   			String currency_symbol = strLine.trim();
	   	        currency_map.put(currency_symbol, currency_symbol);
	   		}	
	   		in.close();
	   		ret_val = true;
	   	} catch (Exception ex) {
            if (m_debug_on)
                Toast.makeText(context, "File loading error: " + ex, Toast.LENGTH_LONG).show();
        }
	   	return ret_val;
	}

	public boolean load_crypto_file(Context context) {
		boolean ret_val = false;	
		try {
	    	InputStream databaseInputStream = 
	    			context.getResources().openRawResource(R.raw.crypto_list);
	    	DataInputStream in = new DataInputStream(databaseInputStream);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(in));
	    	
	    	String strLine;	   			   	
	        crypto_map.clear();
	   		while ((strLine = br.readLine()) != null) {
	   			String [] str_array = strLine.trim().split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
	   			if (str_array.length > 1)
	   				crypto_map.put(str_array[0], str_array[1]);
	   		}	
	   		in.close();
	   		ret_val = true;
	   	} catch (Exception ex) {
            if (m_debug_on)
                Toast.makeText(context, "File loading error: " + ex, Toast.LENGTH_LONG).show();
        }
	   	return ret_val;
	}
	
	boolean is_forex(String input_symbol) {
		String s = input_symbol.toUpperCase();
		boolean ret_val = false;
		
 		if (s.length() == 6) { 			
			String currency1 = s.substring(0, 3);
			String currency2 = s.substring(3);
			
			if (currency_map.containsKey(currency2) && currency_map.containsKey(currency1))
				ret_val = true;
 		}
		return ret_val;
	}
	
	void increment_autogen_count() {
		m_autogen_count++;
		if ( m_autogen_count > 3 && m_usage_count < 45 ) {
			clear_flag(65536);
		}
	}
	
	// counts a use; below full activation, passing the usage limits lowers the activation level
	void increment_usage() {
		m_usage_count++;
		if ( m_activated_flags < 4 ) {
			int old_flag = m_activated_flags;
			if ( m_usage_count > m_usage_limit_expiry ) {
				m_activated_flags = 1;
			}
			if ( m_usage_count > m_usage_limit_disable ) {
				m_activated_flags = 0;
			}
			if (old_flag != m_activated_flags) {
				saveCache();
			}
		}
	}
		
	public static String encode_flag(String flag_str) {
		// handle negative number as a special case
		String ret_val = "z";
		int flag = 0;
		try {flag = Integer.parseInt(flag_str); } catch (Exception ex) {};
		if ( flag < 0 ) {
			ret_val = "j";
		} else if ( flag >= 0 && flag < 10 ) {
			ret_val = "" + s_encoder_str.charAt(flag);
		} else if ( flag >= 10 && flag < 100 ) {
			int first_digit = flag / 10;
			int second_digit = flag - first_digit * 10;
			ret_val = "" + s_encoder_str.charAt(first_digit) + s_encoder_str.charAt(second_digit);
		} else if ( flag >= 100 && flag < 1000 ) {
			int first_digit = flag / 100;
			int second_digit = ( flag - first_digit * 100 ) / 10;
			int third_digit = flag - first_digit * 100 - second_digit * 10;
			ret_val = "" + s_encoder_str.charAt(first_digit) + s_encoder_str.charAt(second_digit) + s_encoder_str.charAt(third_digit); 
		}
		return ret_val;
	}
	
	public static String decode_flag(String str) {
		// map an input character to a number
		String ret_val = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			boolean found = false;
			for (int j = 0; j < s_encoder_str.length() && !found; j++) {
				char c2 = s_encoder_str.charAt(j);
				if ( c == c2 ) {
					if (j == 10)
						ret_val = "-1";
					else
						ret_val += j;
					found = true;
				}
			}
			if ( !found ) {
				ret_val = "-1";
				break;
			}
		}
		return ret_val;
	}
	
	// shift letters by a fixed amount (lower case by 11, upper case by 7)
	public String encode_string(String str) {
		String ret_str = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 'a' && c <= 'z') {
				int d = ((c - 97) + 11) % 26;
				char output_c = (char)(97 + d);
				ret_str += output_c;
			} else if (c >= 'A' && c <= 'Z') {
				int d = ((c - 65) + 7) % 26;
				char output_c = (char)(65 + d);
				ret_str += output_c;
			} else ret_str += c;    
		}
		return ret_str;
	}
	
	// reverse the shift of encode_string
	public String decode_string(String str) {
		String ret_str = "";
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c >= 'a' && c <= 'z') {
				int d = ((c - 97) + 15) % 26;
				char output_c = (char)(97 + d);
				ret_str += output_c;
			} else if (c >= 'A' && c <= 'Z') {
				int d = ((c - 65) + 19) % 26;
				char output_c = (char)(65 + d);
				ret_str += output_c;
			} else ret_str += c;    
		}
		return ret_str;
	}
		
	protected void record_fault_time() {
		if ( m_selected_sandbox_token_index >= 0 && m_selected_sandbox_token_x.length() > 0 ) {
			long curr_time = System.currentTimeMillis();
			System.out.println("record fault time: " + curr_time + " , " + m_selected_sandbox_token_index);			
			TokenInfo info = new TokenInfo(m_selected_sandbox_token_x, curr_time);
			tradier_sandbox_tokens.set(m_selected_sandbox_token_index, info);
		}
	}
	
	public void select_sandbox_tokens(Context context) {
		final int kPROBABILITY = 2;
		long curr_time = System.currentTimeMillis();
		Random r = new Random();
		r.setSeed(curr_time);
		int count = 0;
		m_selected_sandbox_token_index = -1;
				
		while ( count < 100 && m_selected_sandbox_token_index < 0 && !tradier_sandbox_tokens.isEmpty() ) {
			boolean admitted = true;			
			int index = r.nextInt(tradier_sandbox_tokens.size());
			TokenInfo info = tradier_sandbox_tokens.get(index);
			long time_diff = (curr_time - info.m_last_fault_time) / (1000 * 60); // time interval in minutes
			int num = r.nextInt(100);
			// recently faulted tokens are admitted only with a small probability
			if ( time_diff < 10 ) {
				admitted = false;
				num = r.nextInt(200);
			}
			else if ( time_diff < 60 ) {
				admitted = false;
				num = r.nextInt(20);
			}
			else if ( time_diff < 12 * 60 ) {
				admitted = false;
				num = r.nextInt(5);
			}
			if ( num == kPROBABILITY ) 
				admitted = true;
			
			if ( admitted ) {
				m_selected_sandbox_token_index = index;
				m_selected_sandbox_token_x = info.m_token;
			}
			count++;
		} // while count
		
		if ( m_selected_sandbox_token_index >= 0 && m_selected_sandbox_token_x.length() > 0 )
			m_selected_sandbox_token = decode_string(m_selected_sandbox_token_x);
		else {
			Toast.makeText(context, "Cannot connect to market data. Please update data server info from settings!", 
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void download_sandbox_tokens() {
		tradier_sandbox_tokens.clear();
		m_update_market_data_timestamp = System.currentTimeMillis();
		String response_str = get_http_response(null, "https://www.chartdata.example/tokens_data.txt");
		response_str = response_str.trim();
		if ( response_str.length() > 0 ) {  
			String [] token_array = response_str.split(",");
			for ( int i=0; i < token_array.length; i++ ) {
				TokenInfo info = new TokenInfo(token_array[i], 0);
				tradier_sandbox_tokens.add(info);
			}
		}
	}

	public void download_symbols_data(Context context) {
		String download_link = "https://www.chartdata.example/binary_data/symbols_info.dat";
		download_file(download_link, m_external_storage_dir + File.separator + "symbols_info.dat"); 
		read_symbol_info(context, true);
	}
	
	public StockSymbol add_result_info(String symbol, String name, String exchange_str, String type_str) {
		StockSymbol ret_val = new StockSymbol(symbol, name, exchange_str, type_str);		
		search_result_list.add(ret_val);
		
		return ret_val;
	}

    public void search_symbol(final Context context, String input_str, boolean use_dictionary)
    {
        search_result_list.clear();

        if (input_str.toLowerCase().equals("nifty")) add_result_info("NIFTY.NS", "NSE:NIFTY", "NSE", "Index");
        else if (input_str.toLowerCase().equals("banknifty")) add_result_info("BANKNIFTY.NS", "NSE:BANKNIFTY", "NSE", "Index");

        String response_str = get_http_response(context, "https://s.yimg.com/aq/autoc?query="+Uri.encode(input_str)+"&region=US&lang=en-US&callback=YAHOO.Finance.SymbolSuggest.ssCallback");
        boolean failed = false;

        if (response_str.length() > 20) {
            int start_index = response_str.indexOf("ssCallback({") + 11;
            int end_index = response_str.lastIndexOf(")");
            String json_str = response_str.substring(start_index, end_index);

            if (!json_str.isEmpty()) {

                try {
                    JSONObject json_obj = new JSONObject(json_str);
                    JSONObject json_obj2 = json_obj.getJSONObject("ResultSet");
                    JSONArray json_array = json_obj2.getJSONArray("Result");

                    if (json_array != null && json_array.length() > 0) {

                        for (int j = 0; j < json_array.length(); j++) {
                            JSONObject object3 = json_array.getJSONObject(j);
                            if (object3 != null) {
                                String stock_symbol = "null";
                                String company_name = "N/A";
                                String exchange = "null";
                                String type_str = "N/A";

                                if (!object3.isNull("symbol"))	stock_symbol = object3.getString("symbol");
                                if (!object3.isNull("exchDisp")) exchange = object3.getString("exchDisp");
                                if (!object3.isNull("name")) {
                                    company_name = object3.getString("name");
                                    company_name = unescapeHTML(company_name);
                                }
                                if (!object3.isNull("typeDisp")) type_str = object3.getString("typeDisp");

                                int pos = stock_symbol.indexOf("=X");
                                if (pos != -1) stock_symbol = stock_symbol.substring(0, pos);

                                if (exchange.equals("CCY") && company_name.length() > 4) {
                                    exchange = "FOREX";
                                    if (company_name.substring(0,4).equals("USD/")) stock_symbol = "USD" + stock_symbol;
                                }

                                add_result_info(stock_symbol, company_name, exchange, type_str);

                            }
                        }
                    }
                    else failed = true;
                } catch (Exception exc) {
                    failed = true;
                    String error_str = "Invalid response from server: " + response_str;
                }
            }
            else failed = true;
        }
        else failed = true;

        if (!failed) failed = (search_result_list.size() == 0);

        if (failed && use_dictionary) {

            if (stock_symbols.size() == 0) read_symbol_info(context, false);

            String search_str = input_str.toLowerCase();

            for(int i=0; i<stock_symbols.size(); i++) {
                StockSymbol symbol_info = stock_symbols.get(i);
                String info_str = symbol_info.m_symbol.toLowerCase()+"|"+symbol_info.m_company_name.toLowerCase();
                if (info_str.indexOf(search_str) != -1) add_result_info(symbol_info.m_symbol, symbol_info.m_company_name, symbol_info.m_exchange, "");
            }
        }
    }

    public int get_price_index_by_sku(String sku_str)
    {
        int ret_val = -1;
        for(int i=0; i<m_price_list.size() && ret_val==-1; i++) {
            PriceInfo price_info = m_price_list.get(i);
            if (price_info.m_sku_monthly.equals(sku_str) || price_info.m_sku_yearly.equals(sku_str)) ret_val = i;
        }
        return(ret_val);
    }

    public String unescapeHTML(String source) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder tmp;
        StringReader stringReader;
        int i;
        char ch;
        tmp = new StringBuilder();
        stringReader = new StringReader(source);
        try {
            boolean referenceMode = false;
            while ((i = stringReader.read()) != -1) {
                ch = (char) (i);
                if (ch == '&') {
                    referenceMode = true;
                    tmp.append(ch);
                    continue;
                }
                if (referenceMode) {
                    tmp.append(ch);
                } else {
                    stringBuilder.append(ch);
                    continue;
                }
                if (ch == ';') {
                    referenceMode = false;
                    if (tmp.charAt(1) == '#') { // number
                        try {
                            // Strips "&#" and ";", e.g. "&#38;" is looked up as 38.
                            Object mapped = iMap.get(Integer.parseInt(
                                            tmp.substring(2, tmp.length() - 1)));
                            stringBuilder.append(mapped != null ? mapped : tmp.toString());
                        } catch (NumberFormatException nfe) {
                            // Text that is not a decimal number, such as "&#x41;", is copied
                            // unchanged.
                            stringBuilder.append(tmp.toString());
                        }
                    } else { // string
                        Object mapped = sMap.get(tmp.toString());
                        stringBuilder.append(mapped != null ? mapped : tmp.toString());
                    }
                    tmp.setLength(0); // clear
                }
            }
            stringReader.close();
        } catch (IOException ignored) {
        }
        return stringBuilder.toString();
    }

    public class StockInfo {
        public String m_symbol = "";
        public String m_company_name = "N/A";
        public double m_last_trade_price = 0;
        public double m_change = 0;
        public String m_perc_change = "N/A";
        public String m_trade_time = "N/A";
        public String m_days_range = "N/A";
        public String m_volume = "N/A";
        public long m_time_added = 0;
        public int m_status_flags = 0;
        public double m_position_size = 0;
        public double m_purchase_price = 0;
        public double m_alert_high_price = 0;
        public double m_alert_low_price = 0;
        public double m_days_low = 0;
        public double m_days_high = 0;

        StockInfo(String symbol, String name) {
            m_symbol = symbol.toUpperCase();
            m_company_name = name;

            if (is_forex(m_symbol)) set_flag(1);
        }

        public void set_flag(int mask) {
            m_status_flags |= mask;
        }

        public void clear_flag(int mask) {
            m_status_flags &= ~mask;
        }

        public boolean test_flag(int mask) {
            return ((m_status_flags & mask) == mask);
        }
    }

    public class StockInfoComparator implements Comparator<StockInfo> {

        int m_sort_type = 0;

        public StockInfoComparator(int sort_type) {
            m_sort_type = sort_type;
        }

        public int compare(StockInfo arg0, StockInfo arg1) {

            int ret_val = 0;

            switch (m_sort_type) {
                case 0:
                    if (arg0.m_time_added == arg1.m_time_added) {
                        ret_val = 0;
                    } else if (arg0.m_time_added > arg1.m_time_added) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
                case 1:
                    ret_val = arg0.m_symbol.compareTo(arg1.m_symbol);
                    break;
                case 2: {
                    double perc_change0 = 0;
                    if (arg0.m_last_trade_price > 0.0001)
                        perc_change0 = arg0.m_change / arg0.m_last_trade_price;
                    double perc_change1 = 0;
                    if (arg1.m_last_trade_price > 0.0001)
                        perc_change1 = arg1.m_change / arg1.m_last_trade_price;

                    if (perc_change0 == perc_change1) {
                        ret_val = 0;
                    } else if (perc_change0 > perc_change1) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                }
                break;
                case 3:
                    if (arg0.m_change == arg1.m_change) {
                        ret_val = 0;
                    } else if (arg0.m_change > arg1.m_change) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
                case 4: {
                    NewsSentimentInfo info0 = sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = sentiment_map.get(arg1.m_symbol);
                    float val0 = 0;
                    float val1 = 0;
                    if (info0 != null) val0 = info0.m_sentiment;
                    if (info1 != null) val1 = info1.m_sentiment;

                    if (val0 == val1) {
                        ret_val = 0;
                    } else if (val0 > val1) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                }
                break;
                case 5: {
                    NewsSentimentInfo info0 = sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = sentiment_map.get(arg1.m_symbol);
                    float val0 = 0;
                    float val1 = 0;
                    if (info0 != null) val0 = info0.m_zscore;
                    if (info1 != null) val1 = info1.m_zscore;

                    if (val0 == val1) {
                        ret_val = 0;
                    } else if (val0 > val1) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                }
                break;
                case 6: {
                    NewsSentimentInfo info0 = sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = sentiment_map.get(arg1.m_symbol);
                    float val0 = 0;
                    float val1 = 0;
                    if (info0 != null) val0 = info0.m_zscore - info0.m_flow;
                    if (info1 != null) val1 = info1.m_zscore - info1.m_flow;

                    if (val0 == val1) {
                        ret_val = 0;
                    } else if (val0 > val1) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                }
                break;
                case 7: {
                    NewsSentimentInfo info0 = sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = sentiment_map.get(arg1.m_symbol);
                    float val0 = 0;
                    float val1 = 0;
                    if (info0 != null) val0 = info0.m_sent_ma5;
                    if (info1 != null) val1 = info1.m_sent_ma5;

                    if (val0 == val1) {
                        ret_val = 0;
                    } else if (val0 > val1) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                }
                break;
            }
            return (ret_val);
        }
    }

    public class SentimentInfoComparator implements Comparator<NewsSentimentInfo> {

        int m_sort_type = 0;

        public SentimentInfoComparator(int sort_type) {
            m_sort_type = sort_type;
        }

        public int compare(NewsSentimentInfo arg0, NewsSentimentInfo arg1) {

            int ret_val = 0;

            switch (m_sort_type) {
                case 0:
                    if (arg0.m_sentiment == arg1.m_sentiment) {
                        ret_val = 0;
                    } else if (arg0.m_sentiment > arg1.m_sentiment) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
                case 1:
                    if (arg0.m_zscore == arg1.m_zscore) {
                        ret_val = 0;
                    } else if (arg0.m_zscore > arg1.m_zscore) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
                case 2:
                    if (arg0.m_flow == arg1.m_flow) {
                        ret_val = 0;
                    } else if (arg0.m_flow > arg1.m_flow) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
                case 3:
                    if (arg0.m_sent_ma5 == arg1.m_sent_ma5) {
                        ret_val = 0;
                    } else if (arg0.m_sent_ma5 > arg1.m_sent_ma5) {
                        ret_val = -1;
                    } else {
                        ret_val = 1;
                    }
                    break;
            }

            return (ret_val);
        }
    }
}
