package com.pelralia.ischarts;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class Singleton {

	public static String s_irl_summary_path = "irl.dat";
	public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	public ArrayList<ScreenInfo> screen_list = new ArrayList<ScreenInfo>();
	public ArrayList<String> results_list = new ArrayList<String>();
	public TreeMap force_update_map = new TreeMap<String, Long>();
	public TreeMap scan_map = new TreeMap<String, ScanInfo>();
	public TreeMap sentiment_map = new TreeMap<String, NewsSentimentInfo>();
	public ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>();
	public String m_android_id = "";
	public String m_external_storage_dir = "";
	public String m_internal_storage_dir = "";
	public String m_public_storage_dir = "pelralia";
	public String m_curr_portfolio = "my_portfolio1.ptf";
	public boolean m_empty_portfolio = false;
	public String m_current_screen_data_path = "";
	public String m_current_results_data_path = "";
	public String m_current_sentiment_data_path = "";
	public boolean m_debug_on = false;
	public int m_activated_flags = m_default_activated_flags;
	public int m_app_id = 1;
	public String m_cache_fname = "cache_ischarts.dat";
	public String m_scan_fname = "scan_list.dat";
	public String m_force_update_fname = "force_update.dat";
	public int m_sentiment_count = 30;
	public float m_max_sentiment = 1.0f;
	public float m_min_sentiment = -1.0f;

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

	public class NewsSentimentInfo {
		NewsSentimentInfo(String symbol, float sent, float z, int flow) {
			m_symbol = symbol;
			m_sentiment = sent;
			m_zscore = z;
			m_flow = flow;
		}
		public String m_symbol;
		public float m_sentiment;
		public float m_sent_ma5 = 0;
		public float m_zscore;
		public int m_flow;
	};

	public class ScanInfo {
		ScanInfo(String symbol, int duration, int criteria) {
			// Scan symbols are stored uppercase, matching the keys used in scan_map.
			m_symbol = symbol.toUpperCase();
			m_tick_duration = duration;
			m_criteria = criteria;
		}
		public String m_symbol = "";
		public int m_tick_duration = 1;
		public int m_criteria = 0;
		public int m_alert = 0;
	};

	public class ScreenInfo {
		ScreenInfo(int cat_id, String cat_str, int title_id, String title_str, String header_str) {
			m_cat_id = cat_id;
			m_category = cat_str;
			m_title_id = title_id;
			m_title = title_str;
			m_header = header_str;
		}
		public int m_cat_id = -1;
		public String m_category = "";
		public int m_title_id = -1;
		public String m_title = "";
		public String m_header = ""; // headers for screeners
		public int[] m_counts = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	}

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
		// Returns true when the symbol already had a timestamp. Keys loaded from file are
		// uppercased and lookups are case-sensitive, so pass uppercase symbols to match them.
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
				ScanInfo scan_info = (ScanInfo) scan_map.get(symbol);
				// Line format is symbol||duration||criteria||0||0||alert||0. load_scan_file reads
				// the alert back from the sixth field.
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
					// Lines written by save_scan_file have seven fields, which is what this check
					// needs before reading the alert.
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
		// Overwrites any existing file of that name with only the marker that loadPortfolio
		// detects.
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
						// Pads each symbol to eight fields so that loadPortfolio, which needs more
						// than two, accepts the line.
						output_str += symbol + "||0||0||0||0||0||0||0\n";
					}
				}
				input.close();
			} catch (Exception ex) {
			}
		}
		if (output_str.trim().length() > 0) {
			File file = new File(m_public_storage_dir + File.separator + dest_ptf);
			// An existing destination is never overwritten. In that case, or when there are no
			// symbols, the result is false.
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
					// All symbols end up on a single line, one per input line, taken from the
					// first field.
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
				// With merge the current list is kept and only new symbols are appended.
				if (!merge) {
					stock_info_list.clear();
				}
				String line;
				while ((line = input.readLine()) != null) {
					// The "<empty>" marker line has no "||" separator, so it only sets the flag
					// and adds no stock.
					if (line.contains("<empty>")) {
						m_empty_portfolio = true;
					}
					String[] str_array = line.split("\\|\\|");
					// Portfolio line format is
					// symbol||last_price||change||alert_low||alert_high||time_added. Fields that
					// fail to parse keep their defaults.
					if (str_array.length > 2) {
						String symbol = str_array[0].toLowerCase().trim();
						// Symbols already in the list, compared ignoring case, are skipped, so
						// merging never duplicates a stock.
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
		// The cache goes to internal storage, while the scan and force-update files go to the
		// external dir.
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
			// Matches ignoring case, since portfolio symbols are stored lowercase.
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
		// Same filter ids that app 6 keeps in load_screen_file when m_activated_flags is at most
		// 4, plus 4-7.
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
				// A header line looks like "<cat_id||category||filter_id||name>header". Plain
				// lines that follow it are its comma-separated counts, and they go to the last
				// accepted header only.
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
							// A rejected header clears scr_info so that its count lines are
							// skipped, not added to the previous screen.
							scr_info = null;
						}
					} else {
						scr_info = null;
					}
				} else if (scr_info != null) {
					str_array = line.split(",");
					// Only the first 20 counts are kept, and a non-numeric count aborts the rest
					// of the file.
					for (int i = 0; i < str_array.length && i < 20; i++) {	// m_counts holds 20 fields
						scr_info.m_counts[i] = Integer.parseInt(str_array[i]);
					}
				}
			}
			input.close();
			ret_val = true;
		} catch (Exception ex) {
		}
		// These entries are appended even when the file could not be read. They use category 0, so
		// after the sort they come before any screen with a positive category id, ordered 201 to
		// 207.
		if (m_app_id == 2) {
			ScreenInfo scr_info = new ScreenInfo(0, "News Sentiment", 201, "Top " + m_sentiment_count + " Sentiment", "symbol||sentiment||zscore||sentiment 5MA");
			// Both of the first two counts are set to the number of listed symbols.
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
		// Collections.sort is stable, so screens with equal category and title ids keep their file
		// order.
		Collections.sort(screen_list, this.new ScreenInfoComparator(0));
		return ret_val;
	}

	public boolean load_results_file(String scr_path, Context context) {
		boolean ret_val = false;
		m_current_results_data_path = scr_path;
		try {
			File file = new File(scr_path);
			BufferedReader input = new BufferedReader(new FileReader(file));
			// The list is cleared only after the file opens, so a missing file leaves the previous
			// results in place while the path is still updated.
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
				// Line format is symbol,sentiment,zscore,flow with an optional fifth field for
				// ma5. A parse error stops reading, but entries already read stay in the map.
				if (str_array.length >= 4) {
					String symbol_str = str_array[0].toUpperCase();
					float sent_val = Float.parseFloat(str_array[1]);
					// The min and max only widen. They start at -1 and 1 and are not reset between
					// files, so they cover every file loaded so far.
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
		// Reads the whole file, newlines included. IOException propagates to the caller.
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
			// Keeps the first 17 characters, the length of a six-byte colon-separated address such
			// as 00:11:22:33:44:55, which drops the trailing newline.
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
		// Falls back to the eth0 address, then the wifi address, each only when the value before
		// it is rejected by is_special_android_id.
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
		// Must come after the storage dirs are set because it is built from
		// m_external_storage_dir.
		s_irl_summary_path = m_external_storage_dir + File.separator + "irl.dat";
		load_currency_file(context);
		load_crypto_file(context);
		load_klse_file(context);
	}

}
