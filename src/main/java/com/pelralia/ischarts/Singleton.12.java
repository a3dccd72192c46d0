package com.pelralia.ischarts;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the app's shared lists and maps; the nested classes are inner classes, so each instance is
 * tied to a Singleton and, in the sort comparators, reads its sentiment_map.
 */
public class Singleton {

    private static final TreeMap iMap = new TreeMap<>();
    private static final TreeMap sMap;

    public ArrayList<PriceInfo> m_price_list = new ArrayList<>();
    public ArrayList<StockSymbol> stock_symbols = new ArrayList<>();
    /**
     * Cleared and refilled by every call to search_symbol.
     */
    public ArrayList<StockSymbol> search_result_list = new ArrayList<StockSymbol>();
    public TreeMap sentiment_map = new TreeMap();

    /**
     * Fills search_result_list from the web lookup first. The local dictionary is searched only
     * when that lookup failed or found nothing, and only if use_dictionary is set.
     */
    public void search_symbol(final Context context, String input_str, boolean use_dictionary)
    {
        search_result_list.clear();

        // These shortcut entries are added before the web lookup and stay in the list, so they
        // also keep an otherwise empty parsed result from counting as a failure.
        if (input_str.toLowerCase().equals("nifty")) add_result_info("NIFTY.NS", "NSE:NIFTY", "NSE", "Index");
        else if (input_str.toLowerCase().equals("banknifty")) add_result_info("BANKNIFTY.NS", "NSE:BANKNIFTY", "NSE", "Index");

        String response_str = get_http_response(context, "https://s.yimg.com/aq/autoc?query="+Uri.encode(input_str)+"&region=US&lang=en-US&callback=YAHOO.Finance.SymbolSuggest.ssCallback");
        boolean failed = false;

        // A response of 20 characters or fewer is treated as a failed lookup without parsing.
        if (response_str.length() > 20) {
            // "ssCallback({" is 12 characters, so adding 11 lands on its opening brace and the
            // substring keeps it, giving a JSON object that ends before the last ")".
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
                                // The defaults are strings, so a missing field still yields a
                                // usable symbol, exchange, name or type.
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

                                // Drops "=X" and anything after it, e.g. "EURUSD=X" becomes
                                // "EURUSD".
                                int pos = stock_symbol.indexOf("=X");
                                if (pos != -1) stock_symbol = stock_symbol.substring(0, pos);

                                // Currency entries are relabelled FOREX. When the name reads like
                                // "USD/JPY" and the symbol is "JPY", the symbol becomes "USDJPY".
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

        // A response that parsed but added nothing, with no shortcut entry either, still counts as
        // a failure and allows the dictionary fallback.
        if (!failed) failed = (search_result_list.size() == 0);

        if (failed && use_dictionary) {

            // Loads the dictionary on first use only; later searches reuse stock_symbols.
            if (stock_symbols.size() == 0) read_symbol_info(context, false);

            String search_str = input_str.toLowerCase();

            for(int i=0; i<stock_symbols.size(); i++) {
                StockSymbol symbol_info = stock_symbols.get(i);
                // Matches against "symbol|name" in lower case. The "|" keeps a query from matching
                // across the two, e.g. "bc" does not match symbol "AB" with name "CD".
                String info_str = symbol_info.m_symbol.toLowerCase()+"|"+symbol_info.m_company_name.toLowerCase();
                if (info_str.indexOf(search_str) != -1) add_result_info(symbol_info.m_symbol, symbol_info.m_company_name, symbol_info.m_exchange, "");
            }
        }
    }

    /**
     * Returns the index of the first entry whose monthly or yearly SKU equals sku_str, or -1 when
     * none does. The loop stops at the first hit.
     */
    public int get_price_index_by_sku(String sku_str)
    {
        int ret_val = -1;
        for(int i=0; i<m_price_list.size() && ret_val==-1; i++) {
            PriceInfo price_info = m_price_list.get(i);
            if (price_info.m_sku_monthly.equals(sku_str) || price_info.m_sku_yearly.equals(sku_str)) ret_val = i;
        }
        return(ret_val);
    }

    /**
     * The four arrays each hold three entries that line up by position, so keep their lengths
     * equal when editing them.
     */
    public class PriceInfo {
        public int m_package_flag = 0;
        public String m_sku_monthly = "2016_pro_chart_1month";
        public String m_sku_yearly = "2016_pro_chart_1year";
        public String m_package_name = "Pro-Charts";
        public String m_description = "Interactive Stock Charts in over 15+ world markets! High quality charts with touch interactions - Zoom, scroll, popup info bubble. Basic technical indicators and overlays.";
        public int [] m_duration_extensions = { 1, 6, 12};
        public int [] m_usage_extensions = { 15000, 28000, 50000};
        public float [] m_prices = {10.0f, 50.0f, 90.0f};
        public float [] m_stripe_prices = {7.0f, 40.0f, 80.0f};
    }

    /**
     * Copies text outside "&...;" unchanged. Numeric references ("&#...;") are looked up in iMap
     * by their integer value, and named references are looked up in sMap by the whole "&name;"
     * text.
     */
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
                    // tmp holds at least "&" and ";" here, so index 1 always exists. Input "&;"
                    // takes the named branch.
                    if (tmp.charAt(1) == '#') { // number
                        try {
                            // Strips "&#" and ";", e.g. "&#38;" is looked up as 38.
                            stringBuilder
                                    .append(iMap.get(Integer.parseInt(
                                            tmp.substring(2, tmp.length() - 1))));
                        } catch (NumberFormatException nfe) {
                            // Text that is not a decimal number, such as "&#x41;", is copied
                            // unchanged.
                            stringBuilder.append(tmp.toString());
                        }
                    } else { // string
                        stringBuilder.append(sMap.get(tmp.toString()));
                    }
                    tmp.setLength(0); // clear
                }
            }
            stringReader.close();
        } catch (IOException ignored) {
        }
        return stringBuilder.toString();
    }

    public class TokenInfo {
        public String m_token = "";
        public long m_last_fault_time = 0;

        TokenInfo(String token, long fault_time) {
            m_token = token;
            m_last_fault_time = fault_time;
        }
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

        /**
         * Symbols are stored in upper case, and forex symbols get status flag 1.
         */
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

        /**
         * True only when every bit of mask is set, not just some of them.
         */
        public boolean test_flag(int mask) {
            return ((m_status_flags & mask) == mask);
        }
    }

    /**
     * Every numeric sort type orders from largest to smallest. Type 1 orders symbols in ascending
     * String order. An unknown type leaves all items tied.
     */
    public class StockInfoComparator implements Comparator<StockInfo> {

        int m_sort_type = 0;

        public StockInfoComparator(int sort_type) {
            m_sort_type = sort_type;
        }

        public int compare(StockInfo arg0, StockInfo arg1) {

            int ret_val = 0;

            switch (m_sort_type) {
                case 0:
                    // Sort type 0 puts the most recently added stock first.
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
                    // A price of 0.0001 or less counts as 0% change, which avoids dividing by zero
                    // or a near-zero price.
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
                    // Types 4 to 7 read this instance's sentiment_map. A symbol without an entry
                    // sorts as a value of 0.
                    NewsSentimentInfo info0 = (NewsSentimentInfo) sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = (NewsSentimentInfo) sentiment_map.get(arg1.m_symbol);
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
                    NewsSentimentInfo info0 = (NewsSentimentInfo) sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = (NewsSentimentInfo) sentiment_map.get(arg1.m_symbol);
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
                    NewsSentimentInfo info0 = (NewsSentimentInfo) sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = (NewsSentimentInfo) sentiment_map.get(arg1.m_symbol);
                    float val0 = 0;
                    float val1 = 0;
                    // Sorts by z-score minus flow. For example, z 2.5 and flow 1 give 1.5.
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
                    NewsSentimentInfo info0 = (NewsSentimentInfo) sentiment_map.get(arg0.m_symbol);
                    NewsSentimentInfo info1 = (NewsSentimentInfo) sentiment_map.get(arg1.m_symbol);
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

    /**
     * The String-type constructor always sets status 1. The int-status constructor leaves the type
     * empty.
     */
    public class StockSymbol {

        public String m_symbol;
        public String m_exchange;
        public String m_company_name;
        public String m_type = "";
        public int m_status = 0;

        StockSymbol(String symbol, String name, String exchange, int status) {
            m_symbol = symbol;
            m_company_name = name;
            m_exchange = exchange;
            m_status = status;
            m_type = "";
        }

        StockSymbol(String symbol, String name, String exchange, String type_str) {
            m_symbol = symbol;
            m_company_name = name;
            m_exchange = exchange;
            m_type = type_str;
            m_status = 1;
        }
    }

    public class OptionInfo {
        public String m_symbol;
        public double m_strike;
        public double m_last;
        public double m_bid;
        public double m_ask;
        public int m_open_interest = 0;
        public String m_type = "Call";

        OptionInfo(String symbol, double strike, double last_trade, double bid, double ask, int open_int, String type) {
            m_symbol = symbol;
            m_strike = strike;
            m_last = last_trade;
            m_bid = bid;
            m_ask = ask;
            m_open_interest = open_int;
            m_type = type;
        }
    }

    public class OptionInfoComparator implements Comparator<OptionInfo> {

        public int compare(OptionInfo arg0, OptionInfo arg1) {

            // Orders by strike, lowest first. For example, 105 against 100 gives 5, so the 100
            // strike comes first.
            int ret_val = (int) Math.ceil(arg0.m_strike - arg1.m_strike);

            // At equal strikes CALL comes before PUT, ignoring case. Other type pairs stay tied.
            if (ret_val == 0) {
                String str0 = arg0.m_type.toUpperCase();
                String str1 = arg1.m_type.toUpperCase();

                if (str0.equals("CALL") && str1.equals("PUT"))
                    ret_val = -1;
                else if (str0.equals("PUT") && str1.equals("CALL"))
                    ret_val = 1;
            }
            return (ret_val);
        }
    }

    public class ScanInfo {
        public String m_symbol = "";
        public int m_tick_duration = 1;
        public int m_criteria = 0;
        public int m_alert = 0;

        ScanInfo(String symbol, int duration, int criteria) {
            m_symbol = symbol.toUpperCase();
            m_tick_duration = duration;
            m_criteria = criteria;
        }
    }

    public class IRLSummaryInfo {
        public int[] best_hold_durations = null;
        public float[] profit_factor_array = null;
        public float[] avg_return_array = null;
        public int[] win_count = null;
        public int[] lose_count = null;

        /**
         * Each array has one slot per entry of strategy_names, so its indexes line up with that
         * array.
         */
        IRLSummaryInfo() {
            best_hold_durations = new int[strategy_names.length];
            profit_factor_array = new float[strategy_names.length];
            avg_return_array = new float[strategy_names.length];
            win_count = new int[strategy_names.length];
            lose_count = new int[strategy_names.length];
        }
    }

    public class NewsSentimentInfo {
        public String m_symbol;
        public float m_sentiment = 0;
        public float m_zscore = 0;
        public int m_flow = 0;
        public float m_sent_ma5 = 0;

        NewsSentimentInfo(String symbol, float sent, float z, int flow) {
            m_symbol = symbol;
            m_sentiment = sent;
            m_zscore = z;
            m_flow = flow;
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

    public class ScreenInfo {
        public int m_cat_id = -1;
        public String m_category = "";
        public int m_title_id = -1;
        public String m_title = "";
        public String m_header = "";
        /**
         * Twenty counters, all starting at zero.
         */
        public int[] m_counts = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        ScreenInfo(int cat_id, String cat_str, int title_id, String title_str, String header_str) {
            m_cat_id = cat_id;
            m_category = cat_str;
            m_title_id = title_id;
            m_title = title_str;
            m_header = header_str;
        }
    }

    public class ScreenInfoComparator implements Comparator<ScreenInfo> {

        int m_sort_type = 0;

        public ScreenInfoComparator(int sort_type) {
            m_sort_type = sort_type;
        }

        public int compare(ScreenInfo arg0, ScreenInfo arg1) {

            int ret_val = 0;

            // Orders by category id, then by title id, both ascending.
            ret_val = arg0.m_cat_id - arg1.m_cat_id;

            if (ret_val == 0) ret_val = arg0.m_title_id - arg1.m_title_id;
            return (ret_val);
        }
    }

    public class NewsInfo {
        public String m_date;
        public String m_title;
        public String m_desc;
        public String m_url;
    }

    public class FundamentalsData {
        public String m_title;
        public String m_data;

        FundamentalsData(String a, String b) {
            m_title = a;
            m_data = b;
        }
    }
}
