package com.pelralia.ischarts;

import android.content.Context;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

public class Singleton {
	private static String s_encoder_str =         "zinsygrahkj";
	
	public static int m_default_server_flags = 31;
	public static int m_default_display_flags = 687934773;
	public static int m_display_flags =  m_default_display_flags;
	public static int m_server_flags =  m_default_server_flags;
	
	public static int [] m_indicator_index = { 2, 0 };
	public static int m_color_theme = 0;
	public static String [] m_indicator_params = { "14", "" };
	public static int m_market_data_source = 0;
	public static String m_selected_sandbox_token_x = "";
	public static int m_selected_sandbox_token_index = -1;
	public static String m_selected_sandbox_token = "";
	public static int [] m_overlay_types = { 1, 1, 0 };
	public static String [] m_overlay_params = { "50", "200", "" };   
	public static int m_default_activated_flags = 2;
	public static int m_temp_kijun_period = 26;
	
	public class TokenInfo {
		public String m_token = "";
		public long m_last_fault_time = 0;
		TokenInfo(String token, long fault_time) {
			m_token = token;
			m_last_fault_time = fault_time;
		}
	}
	public ArrayList<TokenInfo> tradier_sandbox_tokens = new ArrayList<TokenInfo>();
	public ArrayList<StockSymbol> search_result_list = new ArrayList<StockSymbol>();
	public TreeMap currency_map = new TreeMap();
	public TreeMap crypto_map = new TreeMap();
	public TreeMap klse_map = new TreeMap();

	public String m_external_storage_dir = "";
	public String m_public_storage_dir = "chartdata";
	public String m_curr_portfolio = "my_portfolio1.ptf";

	public int m_duration_index = 1;
	
	public int m_default_news_text_size = 16;
	public int m_default_popup_font_size = 14;
	public int m_default_price_label_font_size = 13;
	public int m_default_indicator_label_font_size = 14;
	public int m_default_annotate_font_size = 14;
	public int m_default_trendlines_thickness = 1;

	public int m_news_text_size = m_default_news_text_size;   	
	public int m_default_extra_mode = 0;
	public int m_extra_mode = m_default_extra_mode;    
	
	public int m_default_volume_MA_period = 50;
	public int m_volume_MA_period = m_default_volume_MA_period;

    public final String [] default_DRAGONFISH_indicator_strs = { 
    	"None", "RSI", "MACD",
    	"News Sentiment", "Macro Economic Sentiment",
    	"Breakout Ratio", "CCI" 
    };
    
	public final String [] m_default_DRAGONFISH_extra_str_array = { 
		"Day's % change", "Volume", "Day's range", "News sentiment", "Z-score",  "Z-score - sentiment", "Sentiment 5-MA"
	};
	public final String [] m_default_DRAGONFISH_sortby_str_array = { 
		"Time added", "Alphabetical", "Daily change %", "Daily change in $", "News sentiment", "Z-score",  "Z-score - sentiment", "Sentiment 5-MA"
	};
	public final String [] m_default_ISCHARTS_extra_str_array = { "Day's % change", "Volume", "Day's range" };  
	public final String [] m_default_ISCHARTS_sortby_str_array = { "Time added", "Alphabetical", "Daily change %", "Daily change $"  };	
	public String [] indicator_strs = default_ISCHARTS_indicator_strs;
    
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

	public int m_popup_font_size = m_default_popup_font_size;
	public int m_price_label_font_size = m_default_price_label_font_size;
	public int m_indicator_label_font_size = m_default_indicator_label_font_size;
	public int m_annotate_font_size = m_default_annotate_font_size;
	public int m_trendlines_thickness = m_default_trendlines_thickness;

	public long m_update_market_data_timestamp = 0;

	public boolean m_debug_on = false;

	public int m_usage_limit_disable = 500;
	public int m_usage_limit_expiry = 100;
	public String m_license_type = "ischarts,TRIAL,2.85"; 
	public int m_activated_flags = m_default_activated_flags;    
	public int m_app_id = 1; 
	public String m_cache_fname = "cache_ischarts.dat"; 
	public int m_sentiment_count = 30;
	public int m_usage_count = 0;
	public int m_autogen_count = 0;

	public int m_default_x_offset = 5;
	public int m_x_offset = m_default_x_offset;         // 5 default
	
	public int m_sortby_index = 1;
	public String [] m_extra_str_array = m_default_ISCHARTS_extra_str_array;
	public String [] m_sortby_str_array = m_default_ISCHARTS_sortby_str_array;
	public int m_market_index = 0;
	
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
				if ((index == 3 && p1 < 2) || (index == 4 && p1 < 0) || p2 < 0) ret_val = false;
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
				// Stored whenever the three fields parse, even if a range check above failed.
				if (index == 7 || index == 8) m_temp_kijun_period = (int)p2;
			} catch (Exception ex) { 
				ret_val = false;
			}				  	
		} break;
		case 6:
		case 2:
		case 1: {
			// Only the first field is checked; extra fields are ignored.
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
				// The second field must be at least 0.01, not 2 as in the other cases.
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
			// A FULL license raises the activation level here, after the defaults above.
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
		 
		// The flags are reset before allow_IEX_data runs, so the data source is chosen from the
		// default flags.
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

		// Runs after the generic defaults so that per-app values override them.
		load_constants();              
		if (clear_folders) {
			File dir = new File(m_public_storage_dir);
			if( dir.isDirectory() ) {
				String[] children = dir.list();
				for( int i=0; i < children.length; i++ ) {
					// Portfolio and csv files are kept unless their name contains "Sample"; all
					// other entries are deleted.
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
	   		// Each line must contain "||". A line without it throws, which stops loading, keeps
	   		// the entries read so far and returns false.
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
	   			// Splits on commas that are followed by an even number of quotes, so commas inside
	   			// quoted fields are kept. Lines with a single field are skipped.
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
		
 		// Only six-character symbols qualify, and both three-letter halves must be in
 		// currency_map. For example, "eurusd" is upper-cased and checked as "EUR" and "USD".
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
		// After more than 3 autogenerations within the first 44 uses, flag 65536 is cleared;
		// load_constants sets it for apps 5 and 6.
		if ( m_autogen_count > 3 && m_usage_count < 45 ) {
			clear_flag(65536);
		}
	}
	
	// counts a use; below full activation, passing the usage limits lowers the activation level
	void increment_usage() {
		m_usage_count++;
		// Levels of 4 and above are never lowered here. The disable check runs after the expiry
		// check, so it wins when both limits are passed. The cache is saved only when the level
		// actually changes.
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
		
	/**
	 * Maps each decimal digit to the character at that index in s_encoder_str. For example, 47
	 * becomes the characters at index 4 and index 7. Negative values give "j". Unparsable input
	 * counts as 0. Values of 1000 and above return the initial "z".
	 */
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
	
	/**
	 * Maps each character back to its index in s_encoder_str. The index-10 character sets the
	 * result to "-1". Any character not in the table returns "-1" and stops.
	 */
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
		
	/**
	 * Stamps the selected token with the current time so that select_sandbox_tokens avoids it for
	 * a while. The index must still be valid in tradier_sandbox_tokens.
	 */
	protected void record_fault_time() {
		if ( m_selected_sandbox_token_index >= 0 && m_selected_sandbox_token_x.length() > 0 ) {
			long curr_time = System.currentTimeMillis();
			System.out.println("record fault time: " + curr_time + " , " + m_selected_sandbox_token_index);			
			TokenInfo info = new TokenInfo(m_selected_sandbox_token_x, curr_time);
			tradier_sandbox_tokens.set(m_selected_sandbox_token_index, info);
		}
	}
	
	/**
	 * Picks a random token from tradier_sandbox_tokens, making tokens that faulted recently less
	 * likely to be chosen. It gives up after 100 draws, or at once if the list is empty. On
	 * failure the index stays -1 and a toast is shown.
	 */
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
	
	/**
	 * The old list is cleared before downloading, so an empty or blank response leaves no tokens.
	 * Every token starts with fault time 0, which means it is admitted at once.
	 */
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
		// The file is downloaded into external storage before read_symbol_info is called.
		download_file(download_link, m_external_storage_dir + File.separator + "symbols_info.dat"); 
		read_symbol_info(context, true);
	}
	
	public StockSymbol add_result_info(String symbol, String name, String exchange_str, String type_str) {
		StockSymbol ret_val = new StockSymbol(symbol, name, exchange_str, type_str);		
		search_result_list.add(ret_val);
		
		return ret_val;
	}
	
}
