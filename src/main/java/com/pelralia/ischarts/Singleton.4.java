package com.pelralia.ischarts;

import android.content.Context;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONObject;

/**
 * Holds app-wide settings, usage counters, timestamps and chart state. loadCache fills these
 * fields from a cache file. Fields the file leaves out keep the defaults set here.
 */
public class Singleton {
    /**
     * A sandbox token paired with the time of its last fault. It is a non-static inner class, so
     * each instance needs an enclosing Singleton.
     */
    public class TokenInfo {
        public String m_token = "";
        public long m_last_fault_time = 0;

        TokenInfo(String token, long fault_time){
            m_token = token;
            m_last_fault_time = fault_time;

            return;
        }
    }

    public int m_app_id = 1;

    /**
     * These fields are static, so every Singleton instance shares them. loadCache writes them
     * through this, and a second instance would overwrite what the first one loaded.
     */
    public static int m_display_flags = Singleton.m_default_display_flags;
    public static int m_server_flags = Singleton.m_default_server_flags;
    public int m_activated_flags = Singleton.m_default_activated_flags;
    /**
     * Index 0 is filled from the cache key without a suffix and index 1 from the key ending in
     * "2", e.g. indicator_index and indicator_index2.
     */
    public static int[] m_indicator_index = { 2, 0 };
    public static int m_color_theme = 0;
    public static String[] m_indicator_params = { "14", "" };
    public static int[] m_indicator_MA_index = { 0, 0 };
    public static String[] m_indicator_MA_params = { "10", "10" };
    /**
     * Three overlay slots, read from the keys overlay1_type to overlay3_type and overlay1_params
     * to overlay3_params.
     */
    public static int[] m_overlay_types = { 1, 1, 0 };
    public static String[] m_overlay_params = { "50", "200", "" };

    public final DecimalFormat DF0 = new DecimalFormat("#");
    public final DecimalFormat DF2 = new DecimalFormat("#.##");

    // options
    public ArrayList <TokenInfo> tradier_sandbox_tokens = new ArrayList<>();
    public static String m_tradier_access_token = "";
    public static long m_tradier_access_token_expiry_timestamp = 0;
    /**
     * Kept encoded here. update_quote_IEX runs decode_string on it at every call.
     */
    public static String m_IEX_encoded_str1 = "av_6n5315l3p6m04ol4m73ln7148353n492";

    public long m_screener_timestamp = 0;
    public long m_last_attempt_timestamp = 0;
    public long m_intraday_timestamp = 0;
    public long m_intraday_chart_timestamp = 0;
    public long m_bulk_timestamp = 0;
    public String m_android_id = "";
    public String m_curr_portfolio = "my_portfolio1.ptf";
    public int m_duration_index = 1;
    public long m_start_date = 0;
    public long m_end_date = 0;
    public int m_news_text_size = m_default_news_text_size;
    public String m_AV_API_key = "";
    public int m_extra_mode = m_default_extra_mode;
    public String m_current_screen_data_path = "";
    public String m_current_results_data_path = "";
    public String m_current_sentiment_data_path = "";
    public String m_chart_symbol = "";
    public int m_candlestick_index = 0;
    public int m_candlestick_scan_duration = 300;
    public int m_candlestick_prior_trend_length = 5;
    public int m_lab_long_short_index = 0;
    public int m_lab_indicator_index = 0;
    public int m_lab_operator_index = 0;
    public double m_lab_compare_value = 0.0;
    public String m_lab_indicator_params = "N/A";
    public int m_lab_hold_duration = 3;
    public int m_lab_scan_duration = 400;
    public int m_1_min_duration = m_default_1_min_duration;
    public int m_5_min_duration = m_default_5_min_duration;
    public int m_10_min_duration = m_default_10_min_duration;
    public int m_30_min_duration = m_default_30_min_duration;
    public int m_1_hr_duration = m_default_1_hr_duration;
    public int m_volume_MA_period = m_default_volume_MA_period;
    public int m_popup_font_size = m_default_popup_font_size;
    public int m_price_label_font_size = m_default_price_label_font_size;
    public int m_indicator_label_font_size = m_default_indicator_label_font_size;
    public int m_trendlines_thickness = m_default_trendlines_thickness;
    public boolean m_pending_checkin = true;
    public long m_update_market_data_timestamp = 0;
    public long m_last_checkin_timestamp = 0;
    public boolean m_renew = false;
    public String m_license_type = "ischarts,TRIAL,2.85";
    public int m_days_offset = 0;
    public int m_usage_count = 0;
    public int m_refresh_count = 0;
    public int m_chart_help_view_count = 0;
    public int m_autogen_count = 0;
    public int m_options_usage_count = 0;
    public int m_playground_usage_count = 0;
    public int m_x_offset = m_default_x_offset;
    public int m_draw_trendlines_usage_count = 0;
    public int m_fibo_usage_count = 0;
    public int m_logscale_usage_count = 0;
    public int m_view_mode = 1;
    public int m_sortby_index = 1;
    public int m_market_index = 0;

    /**
     * True for an empty id, an id containing any of the listed fragments (a substring match), or
     * an id equal to "DEFACE" ignoring case. A null id throws.
     */
    public boolean is_special_android_id(String id){
        return (id.length() == 0 || id.contains("9774d56d682e549c") || id.contains("dbe1bb86f87e6ea") ||
                id.contains("24c7b02c49370c13") || id.contains("507bafa0ac6363ed") || id.contains("32a985a67d976876") ||
                id.contains("6663c248e96c278b") || id.compareToIgnoreCase("DEFACE") == 0);
    }

    /**
     * Reads "key||value" lines and assigns them to fields. Returns true only if the whole file was
     * read without an exception. The parameter validation and the sandbox-token download after the
     * try block run even when the read fails.
     */
    public boolean loadCache(File file, Context context){
        boolean ret_val = false;

        try {
            BufferedReader input;
            input = new BufferedReader(new FileReader(file));

            // Each key is matched in order and the first matching branch wins. Unknown keys are
            // ignored, and fields after the second "||" are ignored too.
            for( String line; (line = input.readLine()) != null;) {
                // The pipes are escaped because split takes a regex, and a bare | would mean
                // alternation.
                String[] str_array = line.split("\\|\\|");

                // Lines with no "||" separator are skipped. Lines whose key is "symbols" are also
                // skipped.
                if(str_array.length <= 1){
                    continue;
                }
                //set status variables
                else if(!str_array[0].equals("symbols")) {
                    if(str_array[0].equals("duration")){
                        // Numbers are stored without range checks, so negative or out-of-range
                        // indices are kept as read.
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
                        // App id 2 always ends up with market index 1, whatever the file holds.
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
                        // This runs only when a display_flags line is read. m_android_id must
                        // already be set before loadCache is called, or this never matches.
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
                    else if(str_array[0].equals("indicator_MA_index")){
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
                        // The activated flags are stored under the key font_family in encoded
                        // form. They are decoded and then parsed as an int, so a bad value ends
                        // the load.
                        this.m_activated_flags = Integer.parseInt(this.decode_flag(str_array[1]));

                        // This uses m_license_type and m_renew as they stand when this line is
                        // read. If a renew line comes later in the file, this check does not see
                        // it. For FULL licenses that are not renewals, a decoded 0 or 1 becomes 12
                        // for app 5 or 20 for app 6.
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
                        // Clearing first means a repeated sandbox_array line replaces the list
                        // instead of appending to it.
                        tradier_sandbox_tokens.clear();
                        // The format is "token:faultTime,token:faultTime". For example,
                        // "ab:0,cd:5" gives two entries with fault times 0 and 5. An entry without
                        // ":" or with a non-numeric time throws and stops the rest of the load.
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
                        // The AV key is stored under kitten_mitten, not under its field name.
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
        // An empty list triggers a download. This happens when the file had no sandbox_array or
        // the read failed before reaching it.
        if (this.tradier_sandbox_tokens.size() == 0) {
            this.download_sandbox_tokens();
        }

        // These checks run whether or not the read succeeded, so any invalid parameters are
        // replaced with the defaults for their indicator.
        if (!validate_indicator_params(this.m_indicator_index[0], this.m_indicator_params[0])) {
            this.m_indicator_params[0] = get_default_indicator_params(this.m_indicator_index[0]);
        }
        if (!validate_indicator_params(this.m_indicator_index[1], this.m_indicator_params[1])) {
            this.m_indicator_params[1] = get_default_indicator_params(this.m_indicator_index[1]);
        }
        // Only the first indicator decides whether MA parameters are kept. When it has no MA
        // overlay, both MA slots are reset to index 0.
        if (this.indicator_supports_MA_overlay(this.m_indicator_index[0])) {
            if (!validate_indicator_MA_params(this.m_indicator_MA_index[0], this.m_indicator_MA_params[0])) {
                this.m_indicator_MA_params[0] = get_default_indicator_MA_params(this.m_indicator_MA_index[0]);
            }
            if (!validate_indicator_MA_params(this.m_indicator_MA_index[1], this.m_indicator_MA_params[1])) {
                this.m_indicator_MA_params[1] = get_default_indicator_MA_params(this.m_indicator_MA_index[1]);
            }
        } else {
            // This assigns a new array to the shared static field, replacing the one every
            // instance sees.
            this.m_indicator_MA_index = new int[]{0, 0};
        }

        return(ret_val);
    }

    public boolean candlestick_pattern_enabled(){
        // This is a threshold check, not a bit test. Any activated value of 60 or more enables it.
        return (this.m_activated_flags >= 60);
    }

    /**
     * The result is always lowercased. Only a symbol with exactly one dot and the suffix "to" is
     * rewritten, e.g. "ABC.TO" gives "abc.v". "A.B.TO" stays "a.b.to".
     */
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

    /**
     * Fetches one quote and updates the StockInfo for the symbol, creating the entry if it is
     * absent. Returns true only if latestPrice was present and parsing finished without an
     * exception.
     */
    public boolean update_quote_IEX(String symbol, boolean for_eod){
        boolean ret_val = false;
        // Entries are keyed by the lowercased symbol. The original casing is still used for the
        // forex, crypto and IEX_fy calls.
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

        // A missing or non-JSON response throws here and takes the catch path.
        try {
            JSONObject jsonObject = new JSONObject(response_str);

            // For end-of-day, the shared QDataContainer day values are updated too.
            if (for_eod) {
                if (!jsonObject.isNull("latestPrice")) {
                    ret_val = true;
                    info.set_flag(4);
                    QDataContainer.s_day_current = jsonObject.getDouble("latestPrice");
                    // Open, high and low are seeded with the latest price first, so any of them
                    // missing from the response falls back to it.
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

            // High and low are seeded with the last trade price before they are overridden.
            // Without latestPrice, they use the price left from an earlier call.
            info.m_days_high = info.m_days_low = info.m_last_trade_price;

            if (!jsonObject.isNull("high")) {
                info.m_days_high = jsonObject.getDouble("high");
            }

            if (!jsonObject.isNull("low")) {
                info.m_days_low = jsonObject.getDouble("low");
            }

            // DF2 drops trailing zeros. For example, low 9.8 and high 10.50 give "9.8-10.5", and
            // 10.0 gives "10".
            info.m_days_range = (this.DF2.format(info.m_days_low) + "-" + this.DF2.format(info.m_days_high));

            if (!jsonObject.isNull("change")) {
                info.m_change = jsonObject.getDouble("change");
            }

            if(!jsonObject.isNull("changePercent")){
                // The value is formatted as received, with no scaling. For example, 1.234 gives
                // "1.23%".
                info.m_perc_change = DF2.format(jsonObject.getDouble("changePercent"))+"%";
            }

            if(!jsonObject.isNull("volume")){
                // DF0 rounds half-even to a whole number, so 1234.5 gives "1234" and 1235.5 gives
                // "1236".
                info.m_volume = DF0.format(jsonObject.getDouble("volume"));
            }

            if (!jsonObject.isNull("companyName")) {
                info.m_company_name = jsonObject.getString("companyName");
            }

            if (!jsonObject.isNull("latestUpdate")) {
                // latestUpdate is taken as milliseconds since the epoch. toString renders it in
                // the device's default time zone.
                Date trade_date = new Date(jsonObject.getLong("latestUpdate"));
                info.m_trade_time = trade_date.toString();
            }

            // This is stamped only when the whole response was parsed, since an exception skips
            // it.
            info.m_time_added = System.currentTimeMillis();
        } catch (Exception ex) {
            // Fields assigned before the failure keep their new values even though false is
            // returned.
            ret_val = false;
            System.out.println("JSON parsing error5: " + ex +  "\n\n" + response_str);
            record_fault_time();
        }

        return (ret_val);
    }
}
