package com.pelralia.ischarts;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import java.text.DecimalFormat;
import java.util.Date;
import org.json.JSONObject;

public class Singleton {
    public static int m_market_data_source = 0; // 0: Tradier

    // Tradier Access Token
    public static String m_tradier_base64_encoded_str_x = "B0YGFDMkAKsGYCMWoEIJluoFm2d3F1r1U0QBFvCOT1v6DN1OnwTiZ0MOl21On01PnH==";
    public static boolean m_tradier_access_token_pending_update = false;
    public static long m_tradier_access_token_expiry_timestamp = 0;
    public static String m_tradier_access_token = "";
    public static String m_selected_sandbox_token = "";

    public final DecimalFormat DF0 = new DecimalFormat("#");
    public final DecimalFormat DF2 = new DecimalFormat("#.##");

    public String m_android_id = "";
    public boolean m_debug_on = false;

    public boolean m_amazon_app = false;
    public String m_license_type = "ischarts,TRIAL,2.85";
    public int m_activated_flags = Singleton.m_default_activated_flags;
    public int m_app_id = 1;

    public int m_ichimoku_usage_limit = 30;

    public boolean update_quote_AlphaVantage(String input_symbol, boolean eod_update_option)
    {
        boolean ret_val = false;
        // Lookups use the lowercased symbol. A missing entry is created before the fetch, so it
        // exists even if the request fails.
        StockInfo s_info = get_stock_info(input_symbol.toLowerCase());

        if(s_info == null) {
            s_info = add_new_info(input_symbol.toLowerCase(), "");
        }

        // Flags are only set here, never cleared. A symbol is tested as forex before crypto.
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
            // A forex symbol splits after three characters, so "EURUSD" gives EUR and USD. Fewer
            // than three characters throws here.
            String from_curr = av_symbol.substring(0,3);
            String to_curr = av_symbol.substring(3);
            url_string = "https://www.alphavantage.co/query?function=FX_DAILY&from_symbol=" + from_curr + "&to_symbol=" + to_curr + "&apikey=" + api_key + "&datatype=csv";
        }
        else if (s_info.test_flag(2)) {
            // A crypto symbol takes its last three characters as the market, so "BTCUSD" gives BTC
            // and USD.
            int curr_length = av_symbol.length();
            String from_curr = av_symbol.substring(0, curr_length - 3);
            String to_curr = av_symbol.substring(curr_length - 3);
            url_string = "https://www.alphavantage.co/query?function=DIGITAL_CURRENCY_DAILY&symbol=" + from_curr + "&market=" + to_curr + "&apikey=" + api_key + "&datatype=csv";
        }

        String response_data = get_http_response(null, url_string);
        // Row 0 is the CSV header, row 1 the newest day and row 2 the day before. The day before
        // supplies the previous close.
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

            // Columns used are 1 open, 2 high, 3 low and 4 close. A non-numeric field throws
            // NumberFormatException out of this method, because nothing here catches it.
            String [] str_array0 = res_rows[1].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
            if(str_array0.length > 4) {
                s_info.m_last_trade_price = Double.parseDouble(str_array0[4]);
                // Success is reported only for a close above zero.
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
                    // Forex rows carry no volume. Crypto reads column 9 and other symbols read
                    // column 5.
                    if(s_info.test_flag(2) && str_array0.length > 9) {
                        s_info.m_volume = DF0.format(Double.parseDouble(str_array0[9]));
                    }
                    else if(str_array0.length > 5) {
                        s_info.m_volume = DF0.format(Double.parseDouble(str_array0[5]));
                    }
                }

                if (prev_close > 0) {
                    s_info.m_change = s_info.m_last_trade_price - prev_close;
                    // The percentage is taken against the last price. For last 110 and previous
                    // 100 the change is 10, and 10*100/110 shows "9.09%".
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
        // The sandbox is used whenever the live token is empty or past its expiry.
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
            // A null quote means the symbol returned nothing, which is reported as no market data.
            if(!jQuotes.isNull("quote")) {
                jQuote = jQuotes.getJSONObject("quote");
                if(jQuote != null) {
                    s_info = get_stock_info(isymbol.toLowerCase().trim());
                    if (s_info == null) {
                        s_info = add_new_info(isymbol.toLowerCase().trim(), "");
                    }

                    if (eod_update_option) {
                        // The day fields start at the last price, so a missing open, low or high
                        // falls back to it. Volume and time keep their earlier values when absent.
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

                    // trade_date is read here even when absent. The JSONException that follows is
                    // caught below, and the quote then counts as unavailable.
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
            // Any failure here, including an empty or non-JSON response, records a fault time and
            // returns false.
            market_data_available = false;
            System.out.println("JSON parsing error: " + ex + "\n\n" + data_block);
            record_fault_time();
        }

        return market_data_available;
    }

    public boolean has_valid_tradier_access_token(Context ctx) {
        boolean ret_val = false;
        long t_time = System.currentTimeMillis();
        // The token is valid only when it is non-empty and its expiry is still in the future.
        if(!m_tradier_access_token.isEmpty() && (t_time < m_tradier_access_token_expiry_timestamp)) {
            ret_val = true;
        }

        return ret_val;
    }

    public boolean update_tradier_access_token(Context ctx) {

        // Stays true when no update was pending, so a true result does not by itself mean a new
        // token was fetched.
        boolean token_retrieved = true;
        if(m_tradier_access_token_pending_update) {
            token_retrieved = false;
            String local_response = "";
            String url_string = "https://www.quote-backend.example/get_tradier_auth_code.php?state=" + m_android_id;
            local_response = get_http_response(ctx, url_string);

            if(local_response.length() > 0) {
                // Drops the last character of the reply before splitting on "|", so "SUCCESS|abc"
                // plus one trailing character gives ["SUCCESS", "abc"]. Anything other than at
                // least two fields goes to the "Illegal return string" branch.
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
                                        // expires_in arrives in seconds and the expiry is kept in
                                        // milliseconds, so 86399 becomes 86,399,000 ms past now.
                                        long expires_in = (jObject.getLong("expires_in")) * 1000;
                                        long t_time = System.currentTimeMillis();
                                        m_tradier_access_token_expiry_timestamp = t_time + expires_in;

                                        // A newly approved token also switches the data source
                                        // back to 0.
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

        // Cleared on every path, success or failure, so a failed fetch is not retried until
        // something sets the pending flag again.
        m_tradier_access_token_pending_update = false;

        return token_retrieved;
    }

    public boolean is_pro_version() {
        boolean ret_val = false;
        // Any license string that contains "FULL" counts, wherever the word appears.
        if(m_license_type.indexOf("FULL") != -1) ret_val = true;
        return ret_val;
    }

    public boolean hide_purchase_from_menu() {
        boolean ret_val = false;
        if(m_amazon_app) {
            long t_time = System.currentTimeMillis();
            // Converts milliseconds to seconds before the cutoff comparison.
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
        // This leaves the live token empty, so quotes go to the sandbox until a new token is
        // fetched.
        m_tradier_access_token_expiry_timestamp = System.currentTimeMillis() - 86400;
        has_valid_tradier_access_token(null);
    }

    public boolean is_disabled() {
        // Disabled only when no activation bit is set at all.
        boolean ret_val = (m_activated_flags == 0);
        return ret_val;
    }
    public int m_usage_count = 0;
    public boolean ichimoku_enabled() {
        // Flags 32, 8 or 16 enable it permanently. Without them it stays enabled only while
        // m_usage_count is below the limit, 30 by default.
        boolean ret_val = (test_activated_flag(32)  || test_activated_flag(8) || test_activated_flag(16) || m_usage_count < m_ichimoku_usage_limit);
        return ret_val;
    }
    public boolean is_full_version() {
        boolean ret_val = false;
        // This is a numeric comparison, not a bit test. Any value of 4 or more passes (4, 8, 32),
        // while 1, 2 or 3 do not.
        if(m_activated_flags >= 4) {
            ret_val = true;
        }

        return ret_val;
    }
    public int get_newest_offset() {
        // Non-full versions are offset by 3.
        return (is_full_version() ? 0 : 3);
    }
    public boolean show_ad() {
        boolean ret_val = !is_full_version();
        // Ads are off for app id 2, a FULL license, SDK level 8 or lower, and app id 5.
        if(m_app_id == 2 || m_license_type.indexOf("FULL") != -1 || Build.VERSION.SDK_INT <= 8) {
            ret_val = false;
        }

        if(m_app_id == 5) ret_val = false;
        return ret_val;
    }
    public boolean demark_enabled() {
        // Flag 32 enables it everywhere. Flag 2 enables it only for app id 3.
        boolean ret_val = (test_activated_flag(32) || (test_activated_flag(2) && m_app_id == 3));
        return ret_val;
    }
}
