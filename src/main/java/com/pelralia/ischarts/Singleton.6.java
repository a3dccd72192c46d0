package com.pelralia.ischarts;

import android.content.Context;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Singleton {
	 private static final Singleton instance = new Singleton();

	 public static int m_symbols_version = 0;
	 public static int m_display_flags = Singleton.m_default_display_flags;
	 public static int m_server_flags = Singleton.m_default_server_flags;
	 public static int[] m_indicator_index = {2, 0};
	 public static int m_color_theme = 0;	 
	 public static String[] m_indicator_params = {"14", ""};
	 public static int[] m_indicator_MA_index = {0, 0};
	 public static String[] m_indicator_MA_params = {"10", "10"};
	 public static long m_tradier_access_token_expiry_timestamp = 0;
	 public static String m_tradier_access_token = "";
	 public static int[] m_overlay_types = {1,1,0};
	 public static String[] m_overlay_params = {"50", "200", ""};	 

	 
	 /**
	  * A fault time of 0 means no fault has been recorded; checkin_fault_tokens reports only
	  * entries above 0.
	  */
	 public class TokenInfo {		 
		 public String m_token = "";
		 public long m_last_fault_time = 0;
		 TokenInfo(String token, long fault_time) {
			 m_token = token;
			 m_last_fault_time = fault_time;
		 }
	 }
	 public  ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>(); 
	 
	 
	 
	 public  ArrayList<StockSymbol> stock_symbols = new ArrayList<StockSymbol>();
	 public class StockSymbol {
		 public String m_symbol;
		 public String m_company_name;
		 public String m_exchange;
		 public String m_type = "";
		 public int m_status = 0; 		// 1: offered for autocomplete
		 StockSymbol(String symbol, String name, String exchange, int status) {
			 m_symbol = symbol;
			 m_company_name = name;	
			 m_exchange = exchange;	
			 m_status = status;
			 m_type = "";
		 }
		 /**
		  * Symbols built from a type string are always marked status 1, but this constructor does
		  * not add them to autocomplete_symbols.
		  */
		 StockSymbol(String symbol, String name, String exchange, String type_str) {
			 m_symbol = symbol;
			 m_company_name = name;	
			 m_exchange = exchange;	
			 m_type = type_str;
			 m_status = 1;
		 }		 
	 }
	 public  ArrayList<StockSymbol> autocomplete_symbols = new ArrayList<StockSymbol>();
	 public  ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	 public  ArrayList<String> allowed_symbols = new ArrayList<String>();
	     
	 // timestamps 
	 public long m_screener_timestamp = 0;
	 public long m_last_attempt_timestamp = 0;
	 public long m_intraday_timestamp = 0;
	 public long m_intraday_chart_timestamp = 0;
	 public long m_bulk_timestamp = 0;
	 
	 
	 // settings. stored
	 public String m_android_id = "";
	 public String m_external_storage_dir = "";
	 public String m_curr_portfolio = "my_portfolio1.ptf";
	 public int m_duration_index = 1;
	 public int m_news_text_size = m_default_news_text_size;
	 public int m_view_mode = 1;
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
	 public int m_annotate_font_size = m_default_annotate_font_size;
	 public int m_trendlines_thickness = m_default_trendlines_thickness;
	 public boolean m_reduced_functions = false;
	 public boolean m_pending_checkin = true;
	 public long m_update_market_data_timestamp = 0;
	 public long m_last_checkin_timestamp = 0;
	 public boolean m_debug_on = false;


	 // Licence Settings. will be stored
	 public boolean m_renew = false;
	 public String m_license_type = "ischarts,TRIAL,2.85";
	 public int m_activated_flags = Singleton.m_default_activated_flags;
	 public int m_days_offset = 0;
	 
	 
	 // stats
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
	 public int m_sortby_index = 1;
	 public int m_market_index = 0;
	 
	 
	 /**
	  * Writes every setting as one "key||value" line, building the whole text in memory and
	  * writing it in one call. Any exception returns false, and a toast is shown only when
	  * m_debug_on is set.
	  */
	 public boolean saveCache(File file, Context context) {
		 boolean success = false;
		 try {
			 // An empty stock_info_list still writes the "symbols||" line, with nothing after the
			 // separator.
			 String output_str = "symbols||";
			 for (int i = 0; i < stock_info_list.size(); i++) {
				 StockInfo info = stock_info_list.get(i);
				 // The last symbol gets no trailing comma, e.g. [aapl, msft] is written as
				 // "symbols||AAPL,MSFT".
				 if (i == stock_info_list.size() - 1) {
					 output_str = output_str + info.m_symbol.toUpperCase();
				 }
				 else {
					 output_str = output_str + info.m_symbol.toUpperCase() + ",";
				 }
			 }
			 BufferedWriter buffered_output = new BufferedWriter(new FileWriter(file));
			 // Ends the symbols line; every other key follows on its own line.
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
			 // The indicator arrays hold two slots each, saved under paired keys; changing their
			 // length needs matching keys here.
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
			 // The overlay arrays hold three slots, one per overlay1..3 key.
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
				 // Each entry is "token:fault_time" and entries are joined by ",", e.g.
				 // "t1:0,t2:5000". A token holding ':' or ',' could not be split back apart.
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
		 // Symbols may arrive with "--" in place of ".", so "BRK--B" is looked up as "BRK.B".
		 // Matching ignores case, the first match wins, and null means no match.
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
		 // Both lists are cleared before reading, so a read that fails partway leaves only the
		 // entries parsed up to that point.
		 stock_symbols.clear();
		 autocomplete_symbols.clear();
		 try {
			 BufferedReader br = null;
			 File local_file = new File(m_external_storage_dir, "symbols_info.dat");
			 // A local copy in the external storage directory takes precedence over the bundled
			 // raw resource.
			 if (local_file != null && local_file.exists() && !local_file.isDirectory()) {
				 br = new BufferedReader(new FileReader(local_file));
			 }
			 // Decoding is assumed unless the first line's tag is exactly "VERSION".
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
					 // Only the part after "||" is decoded on the version line, whereas later
					 // lines are decoded whole before splitting.
					 String version_str = str_array2[1];
					 if (need_decoding) {
						 version_str = decode_string(version_str);
					 }
					 try {
						 // An unparseable version leaves m_symbols_version at its previous value.
						 m_symbols_version = Integer.parseInt(version_str);
					 } catch (Exception e) {}
				 }
			 }
			 while ((strLine = br.readLine()) != null) {
				 if (need_decoding) {
					 strLine = decode_string(strLine);
				 }
				 String[] str_array = strLine.split("\\|\\|");
				 // split always returns at least one element, so even an empty line adds a symbol
				 // whose name is "".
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
					 // A missing or unparseable status stays 0, which keeps the symbol out of
					 // autocomplete.
					 if (str_array.length > 3) {
						 String status_str = str_array[3];
						 try {
							 status_val = Integer.parseInt(status_str);
						 } catch (Exception e) {}
					 }
					 StockSymbol ss = new StockSymbol(symbol_str, company_name, exchange_name, status_val);
					 stock_symbols.add(ss);
					 if (status_val == 1) {
						 // The same StockSymbol object is held in both lists, so a change made
						 // through one list shows in the other.
						 autocomplete_symbols.add(ss);
					 }
				 }
			 }
			 br.close();
		 } catch (Exception e) {}
		 allowed_symbols.clear();
		 // allowed_symbols is filled only in reduced mode when is_full_version() is false;
		 // otherwise it stays empty.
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
		 // Callers that must avoid the check-in request pass no_checkin as true.
		 if (!no_checkin) {
			 check_in(context, "read_symbols");
		 }
	 }
	 
	 /**
	  * Only tokens with a fault time above zero are reported. Returns true only when at least one
	  * such token was sent.
	  */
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
			 // Passing a null context means no toast is shown, even when m_debug_on is set.
			 get_http_response(null, 
					 "https://www.checkin-server.example/checkin_fault_tokens.php?did=android|" + m_android_id + "&ver=" 
					 + m_license_type + "&faults=" + feed_string);
		 }
		 return feed_string.length() > 0;
	 }
	 
	 public String get_http_response_advanced(String url_str, String[] header_array) {
		 String ret_val = "";
		 String error_str = "";
		 try {
			 URL url = new URL(url_str);
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 if (url_conn != null) {
					 url_conn.setRequestMethod("GET");
					 // headers given as "name:value"
					 for (int i = 0; i < header_array.length; i++) {
						 // Only entries that split into exactly two parts are applied, so a header
						 // value that itself contains ':' is dropped.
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
		 // Every line of the body gets a trailing "\n". Any failure yields "", which callers
		 // cannot tell apart from an empty body.
		 return ret_val;
	 }
	 
	 public String get_http_post_response_advanced(String url_str, String url_params, String[] header_array) {
		 String ret_val = "";
		 String error_str = "";
		 try {
			 URL url = new URL(url_str);
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 if (url_conn != null) {
					 url_conn.setRequestMethod("POST");
					 // Unlike the GET variant, a null header_array is accepted here.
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
				 // setDoOutput must come before getOutputStream, or the connection refuses to give
				 // a stream for the body.
				 url_conn.setDoOutput(true);
				 DataOutputStream wr = new DataOutputStream(url_conn.getOutputStream());
				 // writeBytes keeps only the low byte of each char, so url_params must already be
				 // ASCII or encoded.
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
			 URL url = new URL(url_str);
			 try {
				 HttpURLConnection url_conn = (HttpURLConnection) url.openConnection();
				 // getResponseCode sends the request, and the status is needed before any body is
				 // read.
				 responseCode = url_conn.getResponseCode();
				 boolean redirect = false;
				 int status = url_conn.getResponseCode();
				 if (status != 200 && (status == 302 || status == 301 || status == 303)) {
					 redirect = true;
				 }
				 // follow a single redirect
				 if (redirect) {
					 String newUrl = url_conn.getHeaderField("Location");
					 url_conn = (HttpURLConnection) new URL(newUrl).openConnection();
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
		 // The error toast appears only with a non-null context and m_debug_on set.
		 if (error_str.length() > 0 && context != null && m_debug_on) {
			 Toast.makeText(context, 
					 "response code: " + responseCode + "\nPlease make sure your phone has data connection.\n" 
					 + error_str, Toast.LENGTH_LONG).show();
		 }
		 return ret_val;
	 }
	 
	 /**
	  * The instance is created once when the class loads. The static m_ fields are class-wide and
	  * are saved by saveCache along with the instance fields.
	  */
	 public static Singleton getInstance() {
		 return instance;
	 }
	 
	 /**
	  * New entries go to the front, so saveCache writes symbols newest first.
	  */
	 public StockInfo add_new_info(String input_symbol, String string) {
		 StockInfo ret_val = new StockInfo(input_symbol, string);
		 stock_info_list.add(0, ret_val);
		 return ret_val;
	 }
	    
}
