package com.pelralia.ischarts;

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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.TreeMap;

public class Singleton
{
	public static TreeMap irl_summary_map = new TreeMap();
	public static String s_irl_summary_path = "irl.dat";

	// Formatter
	public final DecimalFormat DF0 = new DecimalFormat("#");
	public final DecimalFormat DF1 = new DecimalFormat("#.#");
	public final DecimalFormat DF2 = new DecimalFormat("#.##");
	public final DecimalFormat DF3 = new DecimalFormat("#.###");
	public final DecimalFormat DF4 = new DecimalFormat("#.####");

	public class PriceInfo
	{
		public int 		m_package_flag = 0;
		public String 	m_sku_monthly = "2016_pro_chart_1month";
		public String 	m_sku_yearly = "2016_pro_chart_1year";
		public String 	m_package_name = "Pro-Charts";
		public String 	m_description = "Interactive Stock Charts in over 15+ world markets! High quality charts with touch interactions - Zoom, scroll, popup info bubble. Basic technical indicators and overlays.";
		public int[] 	m_duration_extensions = {1, 6, 12}; // in months
		public int[] 	m_usage_extensions = {15000, 28000, 50000};
		public float[]	m_prices = {(float)10.0, (float)50.0, (float)90.0};
		public float[]	m_stripe_prices = {(float)7.0, (float)40.0, (float)80.0};
	}

	// Per-symbol summary of each strategy, indexed like strategy_names
	public class IRLSummaryInfo
	{
		public int[] 	best_hold_durations = null;
		public float[] 	profit_factor_array = null;
		public float[] 	avg_return_array = null;
		public int[] 	win_count = null;
		public int[] 	lose_count = null;

		IRLSummaryInfo()
		{
			best_hold_durations = new int[Singleton.strategy_names.length];
			profit_factor_array = new float[Singleton.strategy_names.length];
			avg_return_array = new float[Singleton.strategy_names.length];
			win_count = new int[Singleton.strategy_names.length];
			lose_count = new int[Singleton.strategy_names.length];
		}
	}
	
	public ArrayList<PriceInfo> m_price_list = new ArrayList<PriceInfo>();
	public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();

	public String 	m_external_storage_dir = "";
	public String 	m_internal_storage_dir = "";
	public String	m_public_storage_dir = "pelralia";
	public String 	m_curr_portfolio = "my_portfolio1.ptf";
	public boolean 	m_empty_portfolio = false;
	public boolean  m_debug_on = false;
	public int      m_activated_flags = m_default_activated_flags; // Flag represents packages

	public int m_app_id = 1;
	public String m_cache_fname = "cache_ischarts.dat";
	public String m_scan_fname = "scan_list.dat";
	public String m_force_update_fname = "force_update.dat";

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
			if (num >= 0.1)
			{
				int_str = DF4.format(num);
			}
			else if (num < 0.1)
			{
				exp = (int)Math.log10(num);
				significant_digits = Math.pow(10,-exp) * num;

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
						int_str = DF0.format(significant_digits * 100);
					} else {
						int_str = DF3.format(significant_digits) + "e" + exp;
					}
				}
			}
		}
		else if (char_limit >= 3)
		{
			int_str = DF0.format(num);

			if (int_str.length() != char_limit)
			{
				// Need to tack on decimals
				if (int_str.length() < char_limit) {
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
			return "-" + int_str;
		}
		return int_str;
	}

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

	void loadCache(Context context)
	{
		boolean load_portfolio = true;

		// Clear old data
		{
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
			loadPortfolio(m_curr_portfolio, null, true);
		}
	}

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

	public String[] get_symbols_array()
	{
		String[] ret_val = new String[stock_info_list.size()+1]; // 1 entry is "<Main>"

		int i=0;
		for (i=0;i<stock_info_list.size();i++)
		{
			StockInfo info = stock_info_list.get(i);
			ret_val[i] = info.m_symbol;
		}

		ret_val[i++] = "<Main>";

		return ret_val;
	}

	public int load_irl_summary(boolean force_update)
	{
		// Check to see if we need to download
		File data_file = new File(s_irl_summary_path);
		int ret_val = 0;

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

			if (time_diff > 889032704L) {
				String download_link = "http://www.stockdata.example/data/irl.dat";
				download_file(download_link, s_irl_summary_path);
			} else if (time_diff < (long)24 * (long)3600 * (long)1000) {
				ret_val = 2;
			}
		}

		// Reacquire
		data_file = new File(s_irl_summary_path);

		if (ret_val != 1 && data_file.isFile())
		{
			LittleEndianDataInputStream in = null;
			try {
				in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(data_file)));
				while (in.available() > 0) {
					byte strlen = in.readByte();

					int num_bytes_to_read = strlen;
					byte[] str_bytes = new byte[num_bytes_to_read];

					String symbol_str;
					in.readFully(str_bytes);
					symbol_str = new String(str_bytes);

					String dataset_name = symbol_str.replaceAll("--", "\\.").toLowerCase();
					IRLSummaryInfo irl_info = new IRLSummaryInfo();
					int i;
					for (i = 0; i < Singleton.strategy_names.length; i++) {
						byte hold_duration = in.readByte();
						irl_info.best_hold_durations[i] = hold_duration;

						irl_info.profit_factor_array[i] = in.readFloat();
						irl_info.avg_return_array[i] = in.readFloat();

						irl_info.win_count[i] = in.readByte();
						irl_info.lose_count[i] = in.readByte();
					}

					Singleton.irl_summary_map.put(dataset_name, irl_info);
				}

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
}
