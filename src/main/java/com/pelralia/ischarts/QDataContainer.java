/*
 * Holds one shared set of chart data in static fields and fills it from several input formats: '|'
 * separated text, comma-separated lines with a header, JSON, and little-endian binary records. The
 * parsers build QBarData bars, optionally pass them through heikin_ashi_transform, and store them
 * in s_price_list (daily), s_intraday_list or s_forex_patch_list, setting the matching initialized
 * flag, while the quote modes instead accumulate the s_day_* figures for the current day. The
 * binary indicator readers align per-day values to the bars already in s_price_list, so a price
 * load must come first. Index helpers such as get_max_index, get_compressed_bar and
 * get_window_indexes read these arrays by position, and write_binary_data merges intraday or
 * current-day data into the daily list before writing it back in the 26-byte record layout that
 * read_binary_data reads. reset returns most fields to their starting values.
 */
package com.pelralia.ischarts;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so all callers see one data set, and each parser or reader replaces what
 * an earlier call left in the fields it writes.
 */
class QDataContainer
{
  public static final int FORMAT_SERIES = 0;
  public static final int FORMAT_DISTRIBUTION = 1;
  
  /**
   * Daily bars read by the data_selection 0 paths; parse_AV_daily fills it from the back so newer
   * rows end up at higher indexes, and write_binary_data appends new days after the last entry.
   */
  public static QBarData[] s_price_list = null;
  /**
   * Float values read in groups of six from the marker records of the binary price file;
   * write_binary_data writes them back, six per record, ahead of the bars.
   */
  public static Vector s_indicator_stats = new Vector();
  /**
   * Bars from the most recent non-quote intraday parse; write_binary_data can lay these over the
   * tail of s_price_list.
   */
  public static QBarData[] s_intraday_list = null;
  /**
   * One bar per calendar day built by parse_forex_intraday, replaced only when that parse yields
   * at least one bar.
   */
  public static QBarData[] s_forex_patch_list = null;
  /**
   * Read by the data_selection 2 paths of the min and max helpers.
   */
  public static QBarData[] s_compressed_list = null;
  /**
   * reset swaps in a fresh two-row array, dropping any rows held before.
   */
  public static QIndicatorData[][] s_indicator_lists = new QIndicatorData[2][];
  /**
   * One QIndicatorData per s_price_list entry at the same index as its bar, built by read_nsf_data
   * and the two bdf readers.
   */
  public static QIndicatorData[] s_raw_indicator_list = null;
  /**
   * Scanned only by get_max_working_index and get_min_working_index.
   */
  public static QBarData[] s_working_list = null;
  public static String[] s_result_names;
  /**
   * Row 0 is what data_selection 1 reads in the min and max helpers; get_compressed_bar reads row
   * data_selection-1 for any selection other than 0.
   */
  public static double[][] s_result_list;
  /**
   * Running figures for the current day, filled by the quote modes of the intraday parsers; an
   * open of 0 means no open has been taken yet.
   */
  public static double s_day_open = 0;
  public static double s_day_current = 0;
  /**
   * Starts high so the first real low replaces it; s_day_high starts at 0 for the same reason.
   */
  public static double s_day_low = 999999;
  public static double s_day_high = 0;
  public static double s_day_volume = 0;
  /**
   * Milliseconds since the epoch of the latest bar folded into the day figures; write_binary_data
   * compares its day against the stored bars.
   */
  public static long s_day_time = 0;
  public static int s_num_trades;
  public static int s_num_results;
  public static int s_num_result_lists;
  public static int s_num_entries;
  public static int s_data_format = FORMAT_SERIES;
  public static boolean s_dump_warnings = false;
  public static boolean s_intraday_initialized = false;
  public static boolean s_eod_initialized = false;
  public static boolean s_indicators_initialized = false;
  /**
   * Bounds of the daily data in milliseconds, set by the daily readers.
   */
  public static long s_end_time;
  public static long s_start_time;
  /**
   * Start at sentinel values so the first bar's low and high replace them; read_price_data and
   * read_binary_data widen them bar by bar.
   */
  public static double s_min_price;
  public static double s_max_price;
  /**
   * Bar length in seconds; 300 is the start value and the value reset puts back,
   * parse_intraday_data restores it before reading headers, and the historical text parser starts
   * from 86400, one day.
   */
  public static int s_interval = 300;
  public static String s_symbol = "";
  
  /**
   * Returns the index of the last bar in s_price_list whose date QDateParser.date_compare reports
   * equal to date, or -1; the scan runs only when date_compare of date against the first bar's
   * date is positive.
   */
  public static int get_date_index(Date date)
  {
    QBarData bar;
    int ret_val = -1;
    // Throws if s_price_list is null or empty, since element 0 is read before any check.
    long date_val = s_price_list[0].get_time_val();
    
    Date date2 = new Date(date_val);
    if (QDateParser.date_compare(date, date2) > 0)
    {
      // Bounded by s_num_entries rather than the array length, so that count must match the list;
      // the loop does not stop at a match, so with duplicate dates the later index wins.
      for (int i = 0; i < s_num_entries; ++i)
      {
        bar = s_price_list[i];
        date2 = new Date(bar.get_time_val());
        if (QDateParser.date_compare(date, date2) == 0)
        {
          ret_val = i;
        }
      }
    }
    
    return ret_val;
  }
  
  /**
   * Mean volume over the duration bars ending at curr_index inclusive; for curr_index 10 and
   * duration 5 it sums bars 6 through 10 and divides by 5.
   */
  public static double get_avg_volume(int curr_index, int duration)
  {
    QBarData bar;
    double ret_val = 0;
    
    // With fewer earlier bars than duration the method returns 0 instead of a short average; a
    // duration of 0 passes this test, runs no iterations and yields 0.0/0.0, which is NaN.
    if (curr_index >= duration)
    {
      for (int i = curr_index - duration + 1; i <= curr_index; ++i)
      {
        bar = s_price_list[i];
        ret_val = ret_val + bar.get_volume();
      }

      ret_val = ret_val / (double)duration;
    }
    
    return ret_val;
  }
  
  /**
   * Index of the highest high in s_working_list between begin_index and end_index inclusive; the
   * first of equal highs wins because the test is strict.
   */
  public static int get_max_working_index(int begin_index, int end_index)
  {
    int max_index;
    QBarData bar;
    // With this floor of -1000, highs at or below it never register and the midpoint is returned
    // instead; for begin 4 and end 10 that is 7, and the same happens when begin_index exceeds
    // end_index.
    double max_val = -1000.0;
    int mid_index = (begin_index + end_index) / 2;
    
    max_index = mid_index;
    
    for (int i = begin_index; i <= end_index; ++i)
    {
      bar = s_working_list[i];
      if (max_val < bar.get_high())
      {
        max_index = i;
        max_val = bar.get_high();
      }
    }
    
    return max_index;
  }

  /**
   * Tells whether the close at index sits within the fraction perc of the top of the high-low
   * range over the last lookback bars plus the current one.
   */
  public static boolean is_close_to_top(int index, int lookback, double perc)
  {
    QBarData today_bar, max_bar, min_bar;
    
    boolean ret_val = false;
    
    // Clamped at 0 so a lookback reaching past the start of the data shortens the window instead
    // of reading a negative index.
    int begin_index = Math.max(0, index-lookback);

    int min_index = get_min_index(begin_index, index, 0);
    int max_index = get_max_index(begin_index, index, 0);

    max_bar = null;
    min_bar = null;
    
    if (max_index >= 0)
    {
      max_bar = s_price_list[max_index];     
    }

    if (min_index >= 0)
    {
      min_bar = s_price_list[min_index];
    }

    today_bar = s_price_list[index];
    
    if ( (min_bar != null) && (max_bar != null) && (today_bar != null) )
    {
      double min_val = min_bar.get_low();
      double max_val = max_bar.get_high();
      // For a window low of 90, high of 110 and close of 108, diff is 2 and range 20, giving 0.1,
      // which is below a perc of 0.15 and returns true.
      double range = max_val - min_val;
      double diff = max_val - today_bar.get_close();
      // When range is 0 and the close is not above the high, the division gives NaN or positive
      // infinity, both of which fail this test, so the result is false.
      if (diff/range < perc)
      {
        ret_val = true;
      }
    }
    
    return ret_val;
  }   
  
  /**
   * Finds the index with get_max_index and then reads the high, or the result value, at that index
   * from the same source.
   */
  public static double get_max_val(int begin_index, int end_index, int data_selection)
  {
    int max_index;
    QBarData bar;
    double ret_val = 0;
    max_index = get_max_index(begin_index, end_index, data_selection);
    
    // Selections other than 0, 1 and 2 leave ret_val at 0; a null bar at the found index also
    // gives 0.
    switch (data_selection)
    {
      case 0: // price
        bar = s_price_list[max_index];
        if (bar != null)
        {
          ret_val = bar.get_high();
        }
        break;
      
      case 2: // compressed list
        bar = s_compressed_list[max_index];
        if (bar != null)
        {
          ret_val = bar.get_high();
        }
        break;
        
      case 1: // indicator list
        // data_selection is 1 here, so this reads row 0 of s_result_list.
        ret_val = s_result_list[data_selection-1][max_index];
        break;

      default:
        break;
    }
    
    return ret_val;
  }
  
  /**
   * Mirror of get_max_val: lows for selections 0 and 2, the result value for 1, and 0 for any
   * other selection.
   */
  public static double get_min_val(int begin_index, int end_index, int data_selection)
  {
    int min_index;
    QBarData bar;
    double ret_val = 0;
    
    min_index = get_min_index(begin_index, end_index, data_selection);
    
    switch (data_selection)
    {
      case 0: // price
        bar = s_price_list[min_index];
        if (bar != null)
        {
          ret_val = bar.get_low();
        }
        break;

      case 2: // compressed list
        bar = s_compressed_list[min_index];
        if (bar != null)
        {
          ret_val = bar.get_low();
        }
        break;
        
      case 1: // indicator list
        ret_val = s_result_list[data_selection-1][min_index];
        break;

      default:
        break;
    }
    
    return ret_val;
  }
  
  /**
   * Index of the largest value between begin_index and end_index inclusive: highs of s_price_list
   * for 0, row 0 of s_result_list for 1, highs of s_compressed_list for 2.
   */
  public static int get_max_index(int begin_index, int end_index, int data_selection)
  {
    int max_index;
    QBarData bar;
    double val;
    // Starts at -1000 with the midpoint as fallback; values at or below -1000, an empty range or
    // an unknown selection all return the midpoint, e.g. 15 for begin 10 and end 20.
    double max_val = -1000.0;
    int mid_index = (begin_index + end_index) / 2;
    
    max_index = mid_index;
    
    if (data_selection == 0) // price
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        bar = s_price_list[i];
        // Strict comparison keeps the earliest of equal maxima.
        if (max_val < bar.get_high())
        {
          max_index = i;
          max_val = bar.get_high();
        }
      }
    }
    else if (data_selection == 1) // indicator list
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        val = s_result_list[data_selection-1][i];
        if (max_val < val)
        {
          max_index = i;
          max_val = val;
        }
      }
    }
    else if (data_selection == 2) // compressed data
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        bar = s_compressed_list[i];
        if (max_val < bar.get_high())
        {
          max_index = i;
          max_val = bar.get_high();
        }
      }
    }
    
    return max_index;
  }
  
  /**
   * Counterpart of get_max_working_index over lows; values at or above 9999999 never register, and
   * the midpoint is returned then.
   */
  public static int get_min_working_index(int begin_index, int end_index)
  {
    int min_index;
    QBarData bar;
    double min_val = 9999999.0;
    int mid_index = (begin_index + end_index) / 2;
    
    min_index = mid_index;
    
    for (int i = begin_index; i <= end_index; ++i)
    {
      bar = s_working_list[i];
      if (min_val > bar.get_low())
      {
        min_index = i;
        min_val = bar.get_low();
      }
    }
    
    return min_index;
  }
  
  /**
   * Index of the smallest low, or result value, in the inclusive range, with the source chosen by
   * data_selection as in get_max_index and the midpoint as fallback.
   */
  public static int get_min_index(int begin_index, int end_index, int data_selection)
  {
    int min_index;
    double val;
    QBarData bar;
    double min_val = 9999999.0;
    int mid_index = (begin_index + end_index) / 2;
    
    min_index = mid_index;
    
    if (data_selection == 0) // price
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        bar = s_price_list[i];
        if (min_val > bar.get_low())
        {
          min_index = i;
          min_val = bar.get_low();
        }
      }
    }
    else if (data_selection == 1) // indicator list
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        val = s_result_list[data_selection-1][i];
        if (min_val > val)
        {
          min_index = i;
          min_val = val;
        }
      }      
    }
    else if (data_selection == 2) // compressed data
    {
      for (int i = begin_index; i <= end_index; ++i)
      {
        bar = s_compressed_list[i];
        // Only this branch skips null entries, so a compressed list with empty slots can be
        // scanned for minima.
        if (bar != null)
        {
          if (min_val > bar.get_low())
          {
            min_index = i;
            min_val = bar.get_low();
          }
        }
      }
    }

    return min_index;
  }
  
  /**
   * Folds compress_ratio consecutive entries starting at index into one bar without going past
   * end_index; selection 0 reads s_price_list bars and any other selection reads values from row
   * data_selection-1 of s_result_list.
   */
  public static QBarData get_compressed_bar(int data_selection, int index, int compress_ratio, int end_index)
  {
    QBarData composite_bar = new QBarData();
    if (data_selection == 0)
    {
      if (s_price_list[index] != null)
      {
        // A null first bar leaves the composite as the fresh QBarData that the later merges build
        // on.
        composite_bar.copy(s_price_list[index]);
      }

      // For index 20, ratio 5 and end_index 22, entries 21 and 22 are merged and 23 and 24 are
      // skipped by the bound check below.
      for (int i = index+1; i < (index + compress_ratio); ++i)
      {
        // shouldn't overrun list
        if (i <= end_index)
        {
          if (s_price_list[i] != null)
          {
            composite_bar.merge(s_price_list[i]);
          }
        }
      }
    }
    else // use indicator list
    {
      // The first result value goes in through set_all and the rest through merge.
      composite_bar.set_all(s_result_list[data_selection-1][index]);
      
      for (int i = index+1; i < (index + compress_ratio); ++i)
      {
        // shouldn't overrun list
        if (i <= end_index)
        {
          composite_bar.merge(s_result_list[data_selection-1][i]);
        }
      }
    }
    
    return composite_bar;
  }
  
  /**
   * Same folding as the price branch of get_compressed_bar, over s_intraday_list.
   */
  public static QBarData get_compressed_bar_intraday(int data_selection, int index, int compress_ratio, int end_index)
  {
    QBarData composite_bar = new QBarData();
    if (s_intraday_list[index] != null)
    {
      composite_bar.copy(s_intraday_list[index]);
    }

    for (int i = index+1; i < (index + compress_ratio); ++i)
    {
      // shouldn't overrun list
      if (i <= end_index)
      {
        if (s_intraday_list[i] != null)
        {
          composite_bar.merge(s_intraday_list[i]);
        }
      }
    }
    
    return composite_bar;
  }
  
  /**
   * Loads daily bars from a text file of '|' separated fields in two passes: one counts usable
   * lines to size s_price_list, the next parses them in file order.
   */
  public static void read_price_data(File afile)
  {
    BufferedReader input = null;
    StringTokenizer st;
    String token;
    Date date_val = null;
    boolean first_line = true;
        
    s_num_entries = 0;
    
    s_min_price = 10000;
    s_max_price = -1;
    
    // The symbol is the file name up to the first dot, so "ABC.txt" gives "ABC"; a name starting
    // with a dot yields its next part, and an empty name throws.
    StringTokenizer st1 = new StringTokenizer(afile.getName(), ".");
    s_symbol = st1.nextToken();
    
    try
    {
      input = new BufferedReader(new FileReader(afile));
      String line = null;
      while((line = input.readLine()) != null)
      {
        // StringTokenizer treats each '|' as its own delimiter and drops empty tokens, so "||"
        // acts as one separator and a line needs six non-empty fields to be counted.
        st = new StringTokenizer(line, "||");
        if (st.countTokens() >= 6)
        {
          s_num_entries++;
        }
      }
      input.close();
     
      input = new BufferedReader(new FileReader(afile));
      // The second pass applies the same six-token test, so the array fits exactly as long as the
      // file does not change between passes.
      s_price_list = new QBarData[s_num_entries];
      
      line = null;
      s_num_entries = 0;
      while(true)
      {
        line = input.readLine();
        if (line != null)
        {
          st = new StringTokenizer(line, "||");
          if (st.countTokens() < 6)
          {
            if (s_dump_warnings)
            {
              System.out.println("Unrecognizable line skipped:\n\"" + line + "\"");
            }
            continue;
          }
          
          // Fields are date, open, close, low, high and volume in that order, with close coming
          // before low and high.
          token = st.nextToken();
          String date_str = token;
          double open_price = 0.0;
          double low_price = 0.0;
          double close_price = 0.0;
          double high_price = 0.0;
          double vol = 0.0;
          
          token = st.nextToken();
          String open_str = token;
          // An unparsable number leaves the field at 0.0; values go through float, so they carry
          // float precision after widening to double.
          try {open_price = Float.parseFloat(open_str);} catch (Exception e) {}
          
          token = st.nextToken();
          String close_str = token;  
          try {close_price = Float.parseFloat(close_str);} catch (Exception e) {}
          
          token = st.nextToken();
          String low_str = token;
          try {low_price = Float.parseFloat(low_str);} catch (Exception e) {}
          
          token = st.nextToken();
          String high_str = token;
          try {high_price = Float.parseFloat(high_str);} catch (Exception e) {}
          
          token = st.nextToken();
          String vol_str = token;
          try {vol = Float.parseFloat(vol_str);} catch (Exception e) {}
                  
          // A low that failed to parse counts as 0 here and pulls s_min_price down to 0.
          if (s_max_price < high_price)
          {
            s_max_price = high_price;
          }
          if (s_min_price > low_price)
          {
            s_min_price = low_price;
          }
          
          date_val = QDateParser.get_date_from_string(date_str, "-");
          QBarData bar_data = new QBarData(
                                        (long)date_val.getTime(), 
                                        0, // time2
                                        open_price, 
                                        close_price, 
                                        low_price, 
                                        high_price, 
                                        vol);
          s_price_list[s_num_entries] = bar_data;
          s_num_entries++;

          // s_start_time comes from the first usable line, and s_end_time, in the finally block,
          // from the last one parsed.
          if (first_line)
          {
            s_start_time = date_val.getTime();
            first_line = false;
          } 
        }
        else
        {
          break;
        }      
      }
    }
    catch(FileNotFoundException ex)
    {
      ex.printStackTrace();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch(IOException ex)
        {
          ex.printStackTrace();
        }
      }

      if (date_val != null)
      {
        s_end_time = date_val.getTime();
      }
      
      // Set even when the file was missing or unreadable; heikin_ashi_transform is not applied by
      // this reader.
      s_eod_initialized = true;
    }
  }
  
  /**
   * Parses a line-based intraday response: header lines up to the TIMEZONE_OFFSET line, then comma
   * rows of time, close, high, low, open and volume. With for_quote false the rows become
   * s_intraday_list bars; with for_quote true they only update the s_day_* figures.
   */
  public static boolean parse_intraday_data(String response_str, String symbol_str, boolean for_quote)
  {
    String[] lines = response_str.split("\\n");
    boolean data_start = false;
    int time_offset = 0;
    long base_time = 0;
    String[] str_array;
    double open_price;
    double close_price;
    double low_price;
    double high_price; 
    double volume;
    long time_val;
    ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
    
    // Quote mode restarts the day figures from their sentinels so this response alone defines
    // them.
    if (for_quote)
    {
      s_day_low = 999999;
      s_day_high = 0;
      s_day_open = 0;
      s_day_current = 0;
      s_day_time = 0;
      s_day_volume = 0;
    }
    
    s_symbol = symbol_str;
    // Reset first so a response without an INTERVAL line uses 300 seconds.
    s_interval = 300;
    
    for (int j=0; j<lines.length; ++j)
    {
      String data_str = lines[j];
      
      // Header scanning stops at the TIMEZONE_OFFSET line; an INTERVAL line must come before it or
      // on it, since every later line is treated as data.
      if (!data_start)
      {
        int token_index = data_str.indexOf("TIMEZONE_OFFSET");
        if (token_index != -1)
        {
          // When the flag tested here is set, the offset is fixed at -240 and the header's value
          // is not read.
          if (Singleton.test_flag(2097152))
          {
            time_offset = -240;
          }
          else
          {
            // substring(16) drops the 15-character key plus one separator and keeps the rest; a
            // value that does not parse leaves the offset at 0.
            String timeoffset_str = data_str.substring(16);
            try
            {
              time_offset = Integer.parseInt(timeoffset_str);
            }
            catch (Exception e) {}
          }
          data_start = true;
        }

        token_index = data_str.indexOf("INTERVAL");
        if (token_index != -1)
        {
          // substring(9) skips the 8-character key and one separator; unlike the offset, a bad
          // value here throws out of the method.
          String interval_str = data_str.substring(9);
          s_interval = Integer.parseInt(interval_str);
        }
      }
      else
      {
        str_array = data_str.split(",");

        // Rows with fewer than six fields are ignored.
        if (str_array.length > 5)
        {
          String time_str = str_array[0];
 
          // A time starting with "a" sets an absolute base time in seconds with the offset added;
          // other rows count intervals from it, so with base 1000, interval 300 and a row time of
          // 3 the bar starts at 1900.
          if (time_str.substring(0,1).equals("a"))
          {
            String basetime_str = time_str.substring(1);
            base_time = Long.parseLong(basetime_str) + time_offset;
            time_val = base_time;
          }
          else
          {
            int time_interval = (Integer.parseInt(time_str) * s_interval);
            time_val = base_time + time_interval;
          }
          
          String close_str = str_array[1];
          String high_str = str_array[2];
          String low_str = str_array[3];
          String open_str = str_array[4];
          String volume_str = str_array[5];

          open_price = Double.parseDouble(open_str);
          close_price = Double.parseDouble(close_str);
          low_price = Double.parseDouble(low_str);
          high_price = Double.parseDouble(high_str);
          volume = Double.parseDouble(volume_str);
          
          // Rows with a close of 0 or below are dropped; the other prices fall back to the close
          // when missing, that is below 0.0001.
          if (close_price > 0.00)
          {
            if (open_price < 0.0001)
            {
              open_price = close_price;
            }
            if (low_price < 0.0001)
            {
              low_price = close_price;
            }
            if (high_price < 0.0001)
            {
              high_price = close_price;
            }

            // Each check below multiplies one price by 10 when the other exceeds it more than
            // eightfold; open 1.25 with close 12.5 turns the open into 12.5.
            if (close_price > (open_price * 8))
            {
              open_price = open_price * 10;
            } 
            if (open_price > (close_price * 8))
            {
              close_price = close_price * 10;
            }
            if (high_price > (close_price * 8))
            {
              close_price = close_price * 10;
            }
            if (low_price > (close_price * 8))
            {
              close_price = close_price * 10;
            }
                      
            if (open_price > (low_price * 8))
            {
              low_price = low_price * 10;
            } 
            if (open_price > (high_price * 8))
            {
              high_price = high_price * 10;
            }
            
            // The same test runs twice, so a high can be scaled by 100 in all: low 50 with high
            // 0.5 gives 5 after the first check and 50 after the second.
            if (low_price > (high_price * 8))
            {
              high_price = high_price * 10;
            }
            if (low_price > (high_price * 8))
            {
              high_price = high_price * 10;
            }
            
            if (close_price > (high_price * 8))
            {
              high_price = high_price * 10;
            }
            
            if (close_price > (low_price * 8))
            {
              low_price = low_price * 10;
            }                      
                      
            // Bars span one interval, from time_val to time_val plus s_interval, converted from
            // seconds to milliseconds.
            if (!for_quote)
            {
              QBarData bar_data = new QBarData(
                                        time_val * 1000, 
                                        (time_val+s_interval) * 1000, 
                                        open_price, 
                                        close_price, 
                                        low_price, 
                                        high_price, 
                                        volume);
              tmp_bar_list.add(bar_data);
            }
            else
            {
              // The first kept row sets the open; later rows move low, high, current close and
              // time, and add their volume.
              if (s_day_open == 0)
              {
                s_day_open = open_price;
              }
              
              if (s_day_low > low_price)
              {
                s_day_low = low_price;
              }
              
              if (s_day_high < high_price)
              {
                s_day_high = high_price;
              }
              
              s_day_current = close_price;
              s_day_time = time_val * 1000;
              s_day_volume += volume;
            }
          }
        }
      }
    }
    
    int num_entries = tmp_bar_list.size();
    
    if (!for_quote)
    {
      s_intraday_list = new QBarData[num_entries];
      for (int j=0; j<num_entries; ++j)
      { 
        s_intraday_list[j] = tmp_bar_list.get(j);
      }
          
      // The flag reflects whether this parse produced bars; in quote mode neither the list nor the
      // flag changes, so the return value repeats the flag from an earlier parse.
      s_intraday_initialized = num_entries > 0;
      
      // heikin-ashi display flag
      if (Singleton.test_flag(4194304))
      {
        s_intraday_list = heikin_ashi_transform(s_intraday_list);
      }
    }
    
    return s_intraday_initialized;
  }

  /**
   * Parses a line-based daily history response with the same header and row layout as
   * parse_intraday_data, but ignores the time zone value and parses prices only on rows whose
   * volume field contains a digit.
   */
  public static boolean parse_google_historical_data(String response_str, String symbol_str)
  {
    ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
    String[] str_array;
    String[] lines = response_str.split("\\n");
    boolean data_start = false;
    long base_time = 0;
    double open_price;
    double close_price;
    double low_price;
    double high_price;
    double volume;
    String close_str;
    String high_str;
    String low_str;
    String open_str;
    String volume_str;
    long time_val=0;
    int time_interval;
    
    // Cleared up front, so a response with no usable rows leaves s_price_list null, the flag false
    // and s_num_entries 0.
    s_price_list = null;
    s_eod_initialized = false;
    s_num_entries = 0;
    s_symbol = symbol_str;
    s_interval = 86400;

    for (int j=0; j<lines.length; ++j)
    {
      String data_str = lines[j];
      
      if (!data_start)
      {
        // Here TIMEZONE_OFFSET only marks where the data starts; its value is not read.
        int token_index = data_str.indexOf("TIMEZONE_OFFSET");
        if (token_index != -1)
        {
          data_start = true;
        }
        
        token_index = data_str.indexOf("INTERVAL");
        if (token_index != -1)
        {
          String interval_str = data_str.substring(9);
          s_interval = Integer.parseInt(interval_str);
        }
      }
      else
      {
        str_array = data_str.split(",");

        if (str_array.length > 5)
        {
          String time_stamp = str_array[0];
          close_str = str_array[1];
          high_str = str_array[2];
          low_str = str_array[3];
          open_str = str_array[4];
          volume_str = str_array[5];
          
          // An "a" row resets the base time and s_start_time whatever its volume field holds, so
          // with several such rows s_start_time ends at the last one.
          if (time_stamp.substring(0,1).equals("a"))
          {
            String basetime_str = time_stamp.substring(1);
            base_time = Long.parseLong(basetime_str);
            time_val = base_time;
            s_start_time = time_val * 1000;
            QDateParser.date_to_format_string(s_start_time, "-");
          }
          else if (volume_str.matches(".*\\d+.*"))
          {
            time_interval = (Integer.parseInt(time_stamp) * s_interval);
            time_val = base_time + time_interval;
            QDateParser.date_to_format_string(time_val * 1000, "-");
          }
          
          // A volume field without any digit skips the row's prices entirely.
          if (volume_str.matches(".*\\d+.*"))
          {
            open_price = Double.parseDouble(open_str);
            close_price = Double.parseDouble(close_str);
            low_price = Double.parseDouble(low_str);
            high_price = Double.parseDouble(high_str);
            volume = Double.parseDouble(volume_str);
            
            if (close_price > 0.00)
            {
              if (open_price < 0.0001)
              {
                open_price = close_price;
              }
              if (low_price < 0.0001)
              {
                low_price = close_price;
              }
              if (high_price < 0.0001)
              {
                high_price = close_price;
              }

              // Start and end times are equal for these daily bars.
              QBarData bar_data = new QBarData(
                                        time_val * 1000, 
                                        time_val * 1000, 
                                        open_price, 
                                        close_price, 
                                        low_price, 
                                        high_price, 
                                        volume);
              tmp_bar_list.add(bar_data);
            }
          }
        }
      }
    }
    
    // Taken from the last row whose time was computed, including rows later dropped for a zero
    // close; 0 when there were none.
    s_end_time = time_val * 1000;
    
    s_num_entries = tmp_bar_list.size();
    if (s_num_entries > 0)
    {
      s_price_list = new QBarData[s_num_entries];
      for (int j=0; j<s_num_entries; ++j)
      {
        s_price_list[j] = tmp_bar_list.get(j);
      }
      
      // Set only in this branch, which also keeps the transform away from an empty list.
      s_eod_initialized = s_price_list.length > 0;
    
      if (Singleton.test_flag(4194304))
      {
        s_price_list = heikin_ashi_transform(s_price_list);
      }
    }
    
    return s_eod_initialized;
  }
  
  /**
   * Parses a JSON object whose "series" object holds a "data" array of entries with price, open,
   * high, low, volume and a timestamp in seconds, and replaces s_intraday_list with the bars kept.
   */
  public static boolean parse_tradier_intraday_data(String response_str, String symbol_str, int interval)
  {
    boolean ret_val = true;
    double open_price;
    double close_price; 
    double low_price;
    double high_price;
    double volume;
    long   timestamp;
    Calendar cal = Calendar.getInstance();
    // Minutes of the day for the session filter are taken in New York time, whatever the default
    // zone.
    cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    
    try
    {
      ArrayList<QBarData> tmp_bar_list;

      JSONObject object = new JSONObject(response_str);
      // With org.json a missing key throws rather than returning null, so such responses reach the
      // catch below and return false.
      JSONObject object2 = object.getJSONObject("series");
      if (object2 == null)
      {
        ret_val = false;
        System.out.println("JSON parsing error: " + response_str);
      }
      else
      {
        JSONArray json_array = object2.getJSONArray("data");
        if (json_array == null)
        {
          ret_val = false; 
          System.out.println("JSON parsing error: " + response_str);
        }
        else
        {      
          tmp_bar_list = new ArrayList<QBarData>();
          for (int j=0; j<json_array.length(); ++j)
          {
            JSONObject object3 = json_array.getJSONObject(j);
            if (object3 != null)
            {
              open_price = 0;
              close_price = 0;
              low_price = 0;
              high_price = 0; 
              volume = 0;
              timestamp = 0;

              if (!object3.isNull("price")) close_price = object3.getDouble("price");

              // Prices missing from the entry default to the close before the optional fields
              // overwrite them.
              open_price = close_price;
              low_price = close_price;
              high_price = close_price;

              if (!object3.isNull("low")) low_price = object3.getDouble("low");
              if (!object3.isNull("high")) high_price = object3.getDouble("high");
              if (!object3.isNull("open")) open_price = object3.getDouble("open");
              if (!object3.isNull("volume")) volume = object3.getDouble("volume");
              if (!object3.isNull("timestamp")) timestamp = object3.getLong("timestamp");

              // Entries without a positive price, or with a timestamp of 10000 or less, are
              // dropped.
              if (close_price <= 0) continue;
              if (timestamp <= 10000) continue;

              if (open_price < 0.0001)
              {
                open_price = close_price;
              }
              if (low_price < 0.0001)
              {
                low_price = close_price;
              }
              if (high_price < 0.0001)
              {
                high_price = close_price;
              }

              boolean to_add = true;
              // keep only bars between 9:30 and 16:00
              if (Singleton.test_flag(1073741824))
              {
                cal.setTime(new Date(timestamp * 1000));
                int minute = cal.get(Calendar.MINUTE);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int total_min = hour * 60 + minute;
                // 570 minutes is 9:30 and 960 is 16:00; both ends are kept, so a bar stamped
                // exactly 16:00 stays.
                if (total_min < 570) to_add = false;
                if (total_min > 960) to_add = false;  
              }

              if (to_add)
              {
                // The timestamp marks the end of the bar, so it starts interval seconds earlier;
                // for interval 60 a timestamp T gives a span from (T-60)*1000 to T*1000
                // milliseconds.
                QBarData bar_data = new QBarData(
                              (long)((timestamp-interval) * 1000), 
                              (long)((timestamp) * 1000),
                              open_price, 
                              close_price, 
                              low_price, 
                              high_price, 
                              volume);
                tmp_bar_list.add(bar_data);
              }
            }
          } 

          // A response that parses but keeps no bars still returns true while setting
          // s_intraday_initialized to false.
          int num_entries = tmp_bar_list.size();
          s_intraday_list = new QBarData[num_entries];
          for (int j=0; j<num_entries; ++j)
          { 
            s_intraday_list[j] = tmp_bar_list.get(j);
          }
          s_intraday_initialized = num_entries > 0;

          if (Singleton.test_flag(4194304))
          {
            s_intraday_list = heikin_ashi_transform(s_intraday_list);
          }        
        }
      }
    }
    catch (Exception ex)
    {
      // s_intraday_list keeps whatever it held before unless the exception came after the
      // assignment above.
      ret_val = false;
      System.out.println("JSON parsing error: " + ex + "\n\n" + response_str);
    }
    
    return ret_val;
  }
  
  /**
   * Parses a JSON array of one-minute entries into s_intraday_list, one bar per entry;
   * prev_day_close and curr_price fill in entries that carry no close.
   */
  public static boolean parse_IEX_intraday_data(String response_str, double prev_day_close, double curr_price)
  {
    boolean ret_val = true;
    double open_price;
    double close_price; 
    double low_price;
    double high_price;
    double volume;
    String date_str;
    String time_str;
    long timestamp;
    JSONObject object;

    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    // Carries the last close forward so a gap mid-session repeats the previous minute's price.
    double prev_close = prev_day_close;
        
    try
    {
      JSONArray json_array = new JSONArray(response_str);
      if (json_array == null)
      {
        ret_val = false;
        System.out.println("JSON parsing error: " + response_str);
      }
      else
      {      
        ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
        for (int j=0; j<json_array.length(); ++j)
        {
          object = json_array.getJSONObject(j);
          if (object != null)
          {
            open_price = 0;
            close_price = 0;
            low_price = 0;
            high_price = 0; 
            volume = 0;

            // Each price prefers its plain key and falls back to the market-prefixed key; volume
            // has no fallback.
            if (!object.isNull("close")) 
            {
              close_price = object.getDouble("close");
            }
            else if (!object.isNull("marketClose")) 
            {
              close_price = object.getDouble("marketClose");
            }
            
            // With no close found, an array of 390 entries gives curr_price to indexes 386 to 389,
            // the last four, and the previous close to earlier gaps.
            if (close_price == 0)
            {
              // within the last entries fall back to the current price
              if (j > (json_array.length() - 5))
              {
                close_price = curr_price;
              }
              else
              {
                close_price = prev_close;
              }
            }
            
            // Open, low and high default to the close when neither of their keys is present.
            low_price = close_price;
            high_price = close_price;
            open_price = close_price;
            
            if (!object.isNull("open")) 
            {
              open_price = object.getDouble("open");
            }
            else if (!object.isNull("marketOpen")) 
            {
              open_price = object.getDouble("marketOpen");
            }
            
            if (!object.isNull("low")) 
            {
              low_price = object.getDouble("low");
            }
            else if (!object.isNull("marketLow")) 
            {
              low_price = object.getDouble("marketLow");
            }

            if (!object.isNull("volume")) 
            {
              volume = object.getDouble("volume");
            }

            if (!object.isNull("high")) 
            {
              high_price = object.getDouble("high");
            }
            else if (!object.isNull("marketHigh")) 
            {
              high_price = object.getDouble("marketHigh");
            }
            
            date_str = "";
            time_str = "";
            if (!object.isNull("date")) date_str = object.getString("date");
            if (!object.isNull("minute")) time_str = object.getString("minute");
            
            // The minute field is joined to the date with ":0" seconds and read in New York time;
            // the bar is the minute ending there, starting 60000 ms before.
            Date date_val = QDateParser.get_intraday_timestamp_from_string(date_str + " " + time_str + ":0", "America/New_York");
            timestamp = date_val.getTime();

            QBarData bar_data = new QBarData(
                          (long)(timestamp - 60000),
                          (long)(timestamp),
                          open_price, 
                          close_price, 
                          low_price, 
                          high_price, 
                          volume);
            tmp_bar_list.add(bar_data);
            
            // Updated with the filled-in close too, so a run of empty entries repeats one value.
            prev_close = close_price;
          }
        } 

        int num_entries = tmp_bar_list.size();
        s_intraday_list = new QBarData[num_entries];
        for (int j=0; j<num_entries; ++j)
        { 
          s_intraday_list[j] = tmp_bar_list.get(j);
        }
        s_intraday_initialized = num_entries > 0;

        if (Singleton.test_flag(4194304))
        {
          s_intraday_list = heikin_ashi_transform(s_intraday_list);
        }        
      }
    }
    catch (Exception ex)
    {
      ret_val = false;
      System.out.println("JSON parsing error: " + ex + "\n\n" + response_str);
    }
    
    return ret_val;
  }
  
  /**
   * Reads a comma-separated daily response with a header line and rows of date, open, high, low,
   * close and, from the tenth column, volume, rebuilding s_price_list.
   */
  public static void parse_AV_daily(String response_str)
  {
    String[] lines = response_str.split("\\n");
    String[] str_array;
    Date date_val = null;
    double open_price;
    double close_price;
    double low_price;
    double high_price;
    double volume;
    double val;
    
    // A response holding only a header, or nothing, leaves s_price_list as it was.
    if (lines.length > 1)
    {
      // The array gets one slot per data line and is filled from the end, so the first data row
      // lands at the last index and the order is reversed.
      s_num_entries = lines.length-1;
      s_price_list = new QBarData[s_num_entries];
     
      s_min_price = 10000;
      s_max_price = -1;
      
      for (int j=1; j<lines.length; ++j)
      {
        String data_str = lines[j];

        // The lookahead splits only on commas followed by an even number of double quotes, so
        // commas inside quoted fields stay in place.
        str_array = data_str.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
        if (str_array.length > 4)
        {
          volume = 0;
          // Close is the reference; open, high and low keep it unless their column holds a
          // positive value.
          close_price = Double.parseDouble(str_array[4]);
          open_price = close_price;
          low_price = close_price;
          high_price = close_price;
                    
          val = Double.parseDouble(str_array[1]);
          if (val > 0)
          {
            open_price = val;
          }
          
          val = Double.parseDouble(str_array[2]);
          if (val > 0)
          {
            high_price = val;
          }
          
          val = Double.parseDouble(str_array[3]);
          if (val > 0)
          {
            low_price = val;
          }
          
          // Volume is read from index 9 only when the row has at least ten columns, otherwise it
          // stays 0.
          if (str_array.length > 9)
          {
            val = Double.parseDouble(str_array[9]);
            if (val > 0)
            {
              volume = val;
            }
          }
          
          date_val = QDateParser.get_date_from_string(str_array[0], "-");
          QBarData bar_data = new QBarData(
                                      date_val.getTime(), 
                                      date_val.getTime(), 
                                      open_price, 
                                      close_price, 
                                      low_price, 
                                      high_price, 
                                      volume);

          s_price_list[--s_num_entries] = bar_data;
          
          // The first data row, j equal to 1, sets s_end_time, and the last row handled sets
          // s_start_time below.
          if (j == 1)
          {
            s_end_time = date_val.getTime();
          }
        }
      }
    }
        
    if (date_val != null)
    {
      s_start_time = date_val.getTime();
    }
    
    if (s_price_list != null)
    {
      s_eod_initialized = s_price_list.length > 0;
    }
    
    if (Singleton.test_flag(4194304))
    {
      s_price_list = heikin_ashi_transform(s_price_list);
    }
  }
  
  /**
   * Reads comma-separated intraday rows after a header line, with dates read in GMT, and stores
   * them in reverse order as s_intraday_list; mode 0 reads open, high, low, close and volume
   * columns, any other mode a single price with volume in column 3.
   */
  public static boolean parse_AV_intraday_data(String response_str, String symbol_str, int interval, int mode) 
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    
    String[] lines = response_str.split("\\n");
    ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
    QBarData bar_data;
    double open_price;
    double close_price;
    double low_price;
    double high_price;
    double volume;
    double val;
    int num_entries = 0;
    
    for (int j=0; j<lines.length; ++j)
    {
      String data_str = lines[j];
      String[] str_array = data_str.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
      String date_str = str_array[0];
              
      // j > 0 skips the header line, and rows need at least five fields in both modes.
      if ( (str_array.length > 4) && (j > 0) )
      {
        Date date_val = QDateParser.get_intraday_timestamp_from_string(date_str, "GMT");
        if (mode == 0)
        {
          volume = 0;
          close_price = Double.parseDouble(str_array[4]);
          open_price = close_price;
          low_price = close_price;
          high_price = close_price;
                    
          val = Double.parseDouble(str_array[1]);
          if (val > 0)
          {
            open_price = val;
          }
          
          val = Double.parseDouble(str_array[2]);
          if (val > 0)
          {
            high_price = val;
          }
          
          val = Double.parseDouble(str_array[3]);
          if (val > 0)
          {
            low_price = val;
          }
          
          if (str_array.length > 5)
          {
            val = Double.parseDouble(str_array[5]);
            if (val > 0)
            {
              volume = val;
            }
          }
          
          // Bars span interval seconds starting at the row time.
          bar_data = new QBarData(
                          date_val.getTime(), 
                          date_val.getTime() + (interval * 1000), 
                          open_price, 
                          close_price, 
                          low_price, 
                          high_price, 
                          volume);
        }
        else
        {
          // Other modes build flat bars with open, low and high equal to the close.
          volume = 0;
          close_price = Double.parseDouble(str_array[1]);
          open_price = close_price;
          low_price = close_price;
          high_price = close_price;
                   
          if (str_array.length > 3)
          {
            val = Double.parseDouble(str_array[3]);
            if (val > 0)
            {
              volume = val;
            }
          }
          
          bar_data = new QBarData(
                          date_val.getTime(), 
                          date_val.getTime() + (interval * 1000), 
                          open_price, 
                          close_price, 
                          low_price, 
                          high_price, 
                          volume);
        }
        
        tmp_bar_list.add(bar_data);
                                    
        num_entries++;
      }
    }
    
    // The count comes from the list, so the increments above do not affect the result.
    num_entries = tmp_bar_list.size();
    s_intraday_list = new QBarData[num_entries];
    
    // reverse the data
    
    for (int j=0; j<num_entries; ++j)
    {
      // Rows arrive newest first; placing row j at num_entries-j-1 puts the oldest at index 0.
      s_intraday_list[num_entries-j-1] = tmp_bar_list.get(j);
    }
     
    s_intraday_initialized = num_entries > 0;
    
    if (Singleton.test_flag(4194304))
    {
      s_intraday_list = heikin_ashi_transform(s_intraday_list);
    }
    
    return num_entries > 0;
  }
    
  /**
   * Rebuilds fixed-length bars from comma rows of epoch seconds, close, high, low, open and
   * volume, together with "range:" and "gmtoffset:" metadata lines. A pending bar starting at
   * prev_time_val absorbs rows less than interval after it; later rows close it and advance its
   * start, and larger gaps are filled with flat bars at the previous close.
   */
  public static boolean parse_yahoo_intraday_data(String response_str, String symbol_str, int interval, boolean for_quote)
  {
    String[] lines = response_str.split("\\n");
    String data_str;
    String[] str_array;  
    String[] tmp_array;
    String time_str;
    int time_val;
    int time_offset = 0;
    double close_val = 0.0;
    double high_val = 0.0;
    double low_val = 0.0;
    double open_val = 0.0;
    double volume_val = 0.0;
    boolean is_data;
    int prev_time_val = 0;
    double prev_close = 0;
    double prev_high = 0;
    double prev_low = 0;
    double prev_open = 0;
    double prev_volume = 0;
    ArrayList<String> range_list = new ArrayList<String>();
    
    ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
    
    Calendar calendar = Calendar.getInstance();
    
    s_symbol = symbol_str;
    s_interval = interval;

    // Quote mode restarts the day figures so this response alone defines them.
    if (for_quote)
    {
      s_day_volume = 0;
      s_day_low = 999999;
      s_day_high = 0;
      s_day_open = 0;
      s_day_current = 0;
      s_day_time = 0;
    }
    
    for (int j=0; j<lines.length; ++j)
    {
      data_str = lines[j];
      str_array = data_str.split(",");
      time_val = 0;
      is_data = false;
      
      if (str_array.length > 5)
      {
        time_str = str_array[0];

        try
        { 
          // A row counts as data only if its first field parses as an int and gives a year above
          // 2000 in the default zone; everything else is checked for metadata.
          time_val = Integer.parseInt(time_str);
          time_val += time_offset;
          
          // The long factor keeps the seconds-to-milliseconds product from overflowing int.
          calendar.setTime(new Date(time_val * (long)1000));
          int yy = calendar.get(Calendar.YEAR);
          
          if (yy > 2000)
          {
            is_data = true;
          }
        }
        catch (Exception e) {}
      }
      
      if (is_data)
      {
        // unparsable fields keep the previous value
        try
        {           
          close_val = Double.parseDouble(str_array[1]);
        }
        catch (Exception e) {}
        
        try
        {           
          high_val = Double.parseDouble(str_array[2]);
        }
        catch (Exception e) {}
        
        try
        {
          low_val = Double.parseDouble(str_array[3]);
        }
        catch (Exception e) {}
        
        try
        {           
          open_val = Double.parseDouble(str_array[4]);
        }
        catch (Exception e) {}
        
        try
        {
          volume_val = Double.parseDouble(str_array[5]);
        }
        catch (Exception e) {}
                
        // The first data row opens the pending bar without emitting anything.
        if (prev_time_val == 0)
        {
          prev_time_val = time_val;
          prev_close = close_val;
          prev_high = high_val;
          prev_low = low_val;
          prev_open = open_val;
          prev_volume = volume_val;
        }
        else
        {
          int next_time_val = 0;
          // When the pending bar lies inside a listed range and this row falls after that range's
          // end, next_time_val holds the end, so gap filling stops there and the next bar restarts
          // at the row's time.
          Iterator iter = range_list.iterator();
          while (iter.hasNext())
          {
            String range_str = (String)iter.next();
            
            // A range value splits on commas with begin and end seconds in fields 1 and 2;
            // unparsable entries are ignored.
            String[] range_array = range_str.split(",");
            if (range_array.length > 2)
            {
              try
              {
                int begin_val = Integer.parseInt(range_array[1]);
                begin_val += time_offset;
                int end_val = Integer.parseInt(range_array[2]);
                end_val += time_offset;

                if ( (prev_time_val >= begin_val) &&
                     (prev_time_val <= end_val) )
                {
                  if (time_val > end_val)
                  {
                    next_time_val = end_val;
                  }
                }
              }
              catch (Exception e) {}
            }
          }
          
          // With interval 60 and a pending bar at 1000, a row at 1030 is merged, one at 1070
          // closes it and opens a bar at 1060, and one at 1200 would take the gap branch.
          int time_diff = time_val - prev_time_val;
          
          if (time_diff < interval)
          {
            // Rows inside the same interval update the close, add their volume and widen low and
            // high, keeping the pending open.
            prev_close = close_val;
            prev_volume += volume_val;
            prev_low = Math.min(prev_low, low_val);
            prev_high = Math.max(prev_high, high_val);
          }
          else if ( (time_diff >= interval) && 
               (time_diff < (interval * 2)) )
          {
            // Between one and two intervals: the pending bar is emitted, or folded into the day
            // figures in quote mode, and this row opens the next bar.
            if (!for_quote)
            {
              QBarData bar_data = new QBarData(
                                          prev_time_val * 1000L, 
                                          (prev_time_val+interval) * 1000L,
                                          prev_open, 
                                          prev_close, 
                                          prev_low, 
                                          prev_high, 
                                          prev_volume);
              tmp_bar_list.add(bar_data);
            }
            else
            {
              if (s_day_open == 0)
              {
                s_day_open = prev_open;
              }
              
              if (s_day_low > prev_low)
              {
                s_day_low = prev_low;
              }
              
              if (s_day_high < prev_high)
              {
                s_day_high = prev_high;
              }
              
              s_day_current = prev_close;
              s_day_time = prev_time_val * 1000L;
              s_day_volume += prev_volume;
            }
            
            if (next_time_val != 0)
            {
              prev_time_val = time_val;
            }
            else
            {
              // Without a range break the start moves by exactly one interval, keeping bars on a
              // fixed grid even if row times drift.
              prev_time_val += interval;
            }
            prev_close = close_val;
            prev_high = high_val;
            prev_low = low_val;
            prev_open = open_val;
            prev_volume = volume_val;
          }
          else if (time_diff >= (interval * 2))
          {
            // Two or more intervals away: emit the pending bar, then fill the missing slots.
            if (!for_quote)
            {
              QBarData bar_data = new QBarData(
                                                 prev_time_val * 1000L, 
                                                 (prev_time_val+interval) * 1000L,
                                                 (double)prev_open, 
                                                 (double)prev_close, 
                                                 (double)prev_low, 
                                                 (double)prev_high, 
                                                 prev_volume);
              tmp_bar_list.add(bar_data);
            }
            else
            {
              if (s_day_open == 0)
              {
                s_day_open = prev_open;
              }

              if (s_day_low > prev_low)
              {
                s_day_low = prev_low;
              }
              
              if (s_day_high < prev_high)
              {
                s_day_high = prev_high;
              }
              
              s_day_current = prev_close;
              s_day_time = prev_time_val * 1000L;
              s_day_volume += prev_volume;
            }

            // filler slots carry no volume
            prev_volume = 0;

            if (next_time_val != 0)
            {
              time_diff = next_time_val - prev_time_val;
            }
            
            // With the pending bar at 1060 and a row at 1200, 140/60 minus 1 gives one filler at
            // 1120 and the pending start then moves to 1180; if a range end cut time_diff below
            // one interval this is -1 or less and no filler is made.
            int num_skipped = (time_diff / interval) - 1;

            // fill the gap with flat bars at the previous close
            for (int i=1; i<=num_skipped; ++i)
            {
              if (!for_quote)
              {
                int fill_time_val = (i*interval) + prev_time_val;
                QBarData bar_data = new QBarData(
                                                   fill_time_val * 1000L, 
                                                   (fill_time_val+interval) * 1000L,
                                                   prev_close, 
                                                   prev_close, 
                                                   prev_close, 
                                                   prev_close, 
                                                   0);
                tmp_bar_list.add(bar_data);
              }
              else
              {
                // Filler slots in quote mode reapply the pending bar's figures, and with
                // prev_volume zeroed they add no volume.
                if (s_day_open == 0)
                {
                  s_day_open = prev_open;
                }

                if (s_day_low > prev_low)
                {
                  s_day_low = prev_low;
                }
                
                if (s_day_high < prev_high)
                {
                  s_day_high = prev_high;
                }
                
                s_day_current = prev_close;
                s_day_time = prev_time_val * 1000L;
                s_day_volume += prev_volume;
              }
            } // end for

            if (next_time_val != 0)
            {
              prev_time_val = time_val;
            }
            else
            {
              prev_time_val += ((1+num_skipped) * interval);
            }
            prev_close = close_val;
            prev_high = high_val;
            prev_low = low_val;
            prev_open = open_val;
            prev_volume = volume_val;
          } // end else if
        } // end else
      }
      else // not data
      {          
        // Metadata lines are "key:value"; only "gmtoffset" and "range" are looked at.
        tmp_array = data_str.split(":");        

        if ( (tmp_array[0].equals("gmtoffset")) &&
             (tmp_array.length > 1) )
        {
          // the offset is only validated; no offset is applied
          try
          {
            Integer.parseInt(tmp_array[1]);
            time_offset = 0;
          }
          catch (Exception e) {}
        }
        else if ( (tmp_array[0].equals("range")) &&
                  (tmp_array.length > 1) )
        {
          // Stored as raw text and parsed again for every later data row.
          range_list.add(tmp_array[1]);
        }
      }
    }
    
    if (!for_quote)
    {
      int num_entries = tmp_bar_list.size();
      s_intraday_list = new QBarData[num_entries];
      for (int j=0; j<num_entries; ++j)
      {
        s_intraday_list[j] = tmp_bar_list.get(j);
      }
      
      s_intraday_initialized = (num_entries > 0);
      
      if (Singleton.test_flag(4194304))
      {
        s_intraday_list = heikin_ashi_transform(s_intraday_list);
      }
    }
    
    // In quote mode the return value repeats the intraday flag from an earlier parse.
    return s_intraday_initialized;
  }     
  
  /**
   * Reads the same header and row format as parse_intraday_data and folds the rows into one bar
   * per day, stored in s_forex_patch_list; returns the number of day bars.
   */
  public static int parse_forex_intraday(String response_str)
  {
    String[] lines = response_str.split("\\n");
    String data_str;
    String[] str_array;
    boolean data_start = false;
    int token_index;
    String timeoffset_str;
    int time_offset = 0;
    String time_str;
    String basetime_str;
    long base_time = 0;
    String close_str;
    String high_str;
    String low_str;
    String open_str;
    String volume_str;
    long time_val;
    int time_interval;
    double open_price;
    double close_price;
    double low_price;
    double high_price;
    double volume;
    ArrayList<QBarData> tmp_bar_list = new ArrayList<QBarData>();
    
    // Both dates start at the epoch, so the first row registers as a date change unless it falls
    // on the epoch's own day.
    Date search_date_val = new Date(0);
    Date prev_date_val = new Date(0);
    int iter_count = 0;
    double day_open = 0;
    double day_low = 999999;
    double day_high = 0;
    double day_close = 0;
    double day_volume = 0;
    
    for (int j=0; j<lines.length; ++j)
    {
      data_str = lines[j];
      
      if (!data_start)
      {
        token_index = data_str.indexOf("TIMEZONE_OFFSET");
        if (token_index != -1)
        {
          // Unlike parse_intraday_data, a bad offset value here throws.
          timeoffset_str = data_str.substring(16);
          time_offset = Integer.parseInt(timeoffset_str);
          data_start = true;
        }

        token_index = data_str.indexOf("INTERVAL");
        if (token_index != -1)
        {
          String interval_str = data_str.substring(9);
          s_interval = Integer.parseInt(interval_str);
        }
      }
      else
      {
        str_array = data_str.split(",");

        if (str_array.length > 5)
        {
          time_str = str_array[0];

          if (time_str.substring(0,1).equals("a"))
          {
            basetime_str = time_str.substring(1);
            base_time = Long.parseLong(basetime_str) + time_offset;
            time_val = base_time;
          }
          else
          {
            time_interval = (Integer.parseInt(time_str) * s_interval);
            time_val = base_time + time_interval;
          }
          
          search_date_val = new Date(time_val * (long)1000);
          // A nonzero date_difference against the previous row's date starts a new day, and the
          // finished day is emitted first.
          if (QDateParser.date_difference(search_date_val, prev_date_val) != 0)
          {
            // iter_count counts date changes including the first row's, so this holds from the
            // third change on and the first day of data is not emitted here; day_close still holds
            // the previous day's last close at this point.
            if ( (iter_count > 1) &&
                 (day_close > 0.0) )
            {              
              // Day bars run from the first row of that day to one second later.
              QBarData bar_data = new QBarData(
                                               prev_date_val.getTime(), 
                                               prev_date_val.getTime() + 1000,
                                               day_open, 
                                               day_close, 
                                               day_low, 
                                               day_high, 
                                               day_volume);
              tmp_bar_list.add(bar_data);
            }
            
            // Open, low, high and volume restart from their sentinels; day_close is overwritten by
            // the next row.
            day_open = 0;
            day_low = 999999;
            day_high = 0;
            day_volume = 0;
            
            prev_date_val = search_date_val;
            QDateParser.date_to_format_string(search_date_val, "-");
            
            iter_count++;
          }
          
          close_str = str_array[1];
          high_str = str_array[2];
          low_str = str_array[3];
          open_str = str_array[4];
          volume_str = str_array[5];
          
          open_price = Double.parseDouble(open_str);
          close_price = Double.parseDouble(close_str);
          low_price = Double.parseDouble(low_str);
          high_price = Double.parseDouble(high_str);
          volume = Double.parseDouble(volume_str);
          
          if (day_open == 0)
          {
            day_open = open_price;
          }
          day_close = close_price;       
          day_volume += volume;
          
          if (day_low > low_price)
          {
            day_low = low_price;
          }
          
          if (day_high < high_price)
          {
            day_high = high_price;
          }          
        }
      }
    }
    
    // The last day is emitted without the iter_count test, so a single-day response still gives
    // one bar.
    if (day_close > 0)
    {
      QBarData bar_data = new QBarData(
                                       prev_date_val.getTime(), 
                                       prev_date_val.getTime() + 1000,
                                       day_open, 
                                       day_close, 
                                       day_low, 
                                       day_high, 
                                       day_volume);
      tmp_bar_list.add(bar_data);
    }
    
    int num_entries = tmp_bar_list.size();
    // An empty result leaves any earlier s_forex_patch_list in place.
    if (num_entries > 0)
    {
      s_forex_patch_list = new QBarData[num_entries];
      for (int j=0; j<num_entries; ++j)
      {
        s_forex_patch_list[j] = tmp_bar_list.get(j);
      }
    }
    
    return num_entries;
  }
  
  /**
   * Reads 16-byte records of year, month and day shorts, two floats and one short, and lines them
   * up by date with s_price_list, producing one QIndicatorData per bar in s_raw_indicator_list.
   */
  public static boolean read_nsf_data(File afile)
  {
    QIndicatorData i_data;
    String data_str;
    String[] str_array;
    StringTokenizer st1 = new StringTokenizer(afile.getName(), ".");
    s_symbol = st1.nextToken();
    // Three 2-byte shorts, two 4-byte floats and one 2-byte short make 16 bytes; integer division
    // ignores a partial trailing record.
    int num_entries = (int)(afile.length() / 16);
    if ( (s_price_list != null) &&
         (s_price_list.length > 0) &&
         (num_entries > 0) )
    {      
      String[] data_array = new String[num_entries];
      s_raw_indicator_list = new QIndicatorData[s_price_list.length];
      
      LittleEndianDataInputStream in = null;
      try
      {
        in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(afile)));

        int i = 0;
        int yy;
        int mm;
        int dd;
        
        // Records are kept as comma-joined text and split again during matching.
        while (in.available() > 0)
        {
          yy = in.readUnsignedShort();
          mm = in.readUnsignedShort();
          dd = in.readUnsignedShort();
          
          float sentiment = in.readFloat();                                             
          float z_score = in.readFloat();
          int float_val = in.readUnsignedShort();                                             
          data_array[i++] = yy + "," + mm + "," + dd + "," + sentiment + "," + z_score + "," + float_val;
        }
      }
      catch(Exception e) 
      {
        System.out.println("Cannot read binary file " + afile.getName() + "\nError: " + e);
        // After a read error, trailing empty slots are trimmed off num_entries so matching only
        // sees records actually read.
        while ((num_entries > 0) && (data_array[num_entries-1] == null))
        {
          --num_entries;
        }
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch(IOException ex)
          {
            ex.printStackTrace();
          }
        }
      }

      // Match indicators to price bars
      
      if (data_array.length > 0)
      { 
        Date indicator_date;
        int yy;
        int mm;
        int dd;
        QBarData bar;
        Date indicator_date2;
        Calendar calendar = Calendar.getInstance();
        int date_diff;
        int indicator_index = 0;
        boolean caught_up = false;
        
        // Walks bars and records together in one pass; indicator_index only moves forward, so both
        // sequences must be in ascending date order.
        for (int i=0; i<s_price_list.length; ++i)
        {
          bar = s_price_list[i];
          
          // Bars past the last record get an empty QIndicatorData.
          if (indicator_index >= num_entries)
          {
            i_data = new QIndicatorData();
            s_raw_indicator_list[i] = i_data;
          }
          else
          {
            data_str = data_array[indicator_index];
            str_array = data_str.split(",");
            yy = Integer.parseInt(str_array[0]);
            mm = Integer.parseInt(str_array[1]);
            dd = Integer.parseInt(str_array[2]);
            // Calendar months are zero-based, hence mm-1; the 9:30 time matches how
            // read_binary_data stamps its bars.
            calendar.set(yy, mm-1, dd, 9, 30);
            indicator_date = calendar.getTime();
            date_diff = QDateParser.date_difference(new Date(bar.get_time_val()), indicator_date);
            i_data = new QIndicatorData();

            // On a match, slot 0 gets the first float, slot 3 the second and slot 2 the short, and
            // the next record is taken for the next bar.
            if (date_diff == 0)
            {
              i_data.indicators[0] = Float.parseFloat(str_array[3]);
              i_data.indicators[3] = Float.parseFloat(str_array[4]);
              i_data.indicators[2] = Integer.parseInt(str_array[5]);

              indicator_index++;
            }
            else if (date_diff > 0)
            {
              // A positive difference advances through records until date_difference against the
              // bar is zero or negative; the record where it stops is consumed too.
              caught_up = false;
              while ( (caught_up == false) && 
                        (indicator_index < num_entries) )
              {
                data_str = data_array[indicator_index++];
                str_array = data_str.split(",");
                yy = Integer.parseInt(str_array[0]);
                mm = Integer.parseInt(str_array[1]);
                dd = Integer.parseInt(str_array[2]);
                
                calendar.set(yy, mm-1, dd, 9, 30);
                indicator_date2 = calendar.getTime();
                date_diff = QDateParser.date_difference(new Date(bar.get_time_val()), indicator_date2);
                if (date_diff <= 0)
                {
                  caught_up = true;
                }
              }
            }
            // When the difference is negative the bar gets an empty record, and the same record is
            // tried against the next bar.
            s_raw_indicator_list[i] = i_data;
          }
        }  // for
      } // if
    }
    
    return s_raw_indicator_list.length > 0;
  }
  
  /**
   * Reads another symbol's 26-byte daily records, patches in today_bar, and sets slot 0 of each
   * s_price_list bar's QIndicatorData to that bar's close divided by the matching record's close.
   */
  public static boolean read_base_bdf_data(File afile, QBarData today_bar)
  {
    QBarData base_bar;
    QIndicatorData i_data;
    
    boolean ret_val = false;
    // Same 26-byte layout as read_binary_data: three shorts, four floats and an int.
    int num_entries = (int)(afile.length() / 26);
    // Two spare slots leave room for appending today_bar after a full read.
    QBarData[] base_price_list = new QBarData[num_entries+2];
   
    LittleEndianDataInputStream in = null;
    
    int index = 0;
    int yy;
    int mm;
    int dd;
    float open_price;
    float close_price;
    float low_price;
    float high_price;
    long volume;
    Date date_val = null;
            
    Calendar cal;
    try
    {
      FileInputStream stream = new FileInputStream(afile);
      BufferedInputStream stream1 = new BufferedInputStream(stream);
      in = new LittleEndianDataInputStream(stream1);

      cal = Calendar.getInstance();
      
      // Errors end the read silently; records read before the error are kept and counted by index.
      while (in.available() > 0)
      {                   
        yy = in.readUnsignedShort();
        mm = in.readUnsignedShort();
        dd = in.readUnsignedShort();
        
        cal.set(yy, mm-1, dd, 9, 30);
        date_val = cal.getTime();
        
        open_price    = in.readFloat();
        close_price   = in.readFloat();                                             
        low_price     = in.readFloat();
        high_price    = in.readFloat();
        volume        = in.readInt();        
        
        QBarData bar_data = new QBarData(
                                         date_val.getTime(), 
                                         date_val.getTime() + 1, 
                                         open_price, 
                                         close_price, 
                                         low_price, 
                                         high_price, 
                                         volume);

        // copy to temp price list to account for index adjustments
        base_price_list[index++] = bar_data;          
      }
    }
    catch(Exception ex) 
    {
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch(IOException ex)
        {
        }
      }
    }

    if (index > 0)
    { 
      if (today_bar != null)
      {    
        long today_time = today_bar.get_time_val();
        // date_val is the date of the last record read; a zero difference makes today_bar replace
        // that record and a positive one appends it.
        int date_diff = QDateParser.date_difference(new Date(today_time), date_val);

        if (date_diff == 0)
        {
          // same day: replace last bar with current data
          base_price_list[index-1] = today_bar;
        }
        else if (date_diff > 0)
        {
          // append current data to patch list
          base_price_list[index++] = today_bar;
        }
      }
            
      Date date;
      Date base_date;
      float base_ratio = 0;
      float base_ratio2 = 0;
          
      s_raw_indicator_list = new QIndicatorData[s_price_list.length];

      int base_index = 0;
      boolean caught_up;
      int date_diff;
      for (int i=0; i<s_price_list.length; ++i)
      {
        QBarData bar = s_price_list[i];
              
        // Once the records run out, every remaining bar repeats the last ratio computed.
        if (base_index >= index)
        {
          i_data = new QIndicatorData();
          i_data.indicators[0] = base_ratio2;
          s_raw_indicator_list[i] = i_data;
        }
        else
        {
          base_bar = base_price_list[base_index];
          date = new Date(bar.get_time_val());
          base_date = new Date(base_bar.get_time_val());
          
          date_diff = QDateParser.date_difference(date, base_date);
          
          i_data = new QIndicatorData();
          
          if (date_diff == 0)
          {
            // A zero close in the record would divide by zero, so the previous ratio is repeated
            // instead.
            if (base_bar.get_close() == 0)
            {
              i_data.indicators[0] = base_ratio2;
            }
            else
            {
              // A close of 50 against a record close of 200 gives 0.25, which also becomes the
              // value carried forward.
              base_ratio = (float)(bar.get_close()) / (float)(base_bar.get_close());
              i_data.indicators[0] = base_ratio;
              base_ratio2 = base_ratio;
            }
            base_index++;
          }
          else if (date_diff < 0)
          {
            // A bar with no record on its date repeats the last ratio and keeps the same record
            // for the next bar.
            i_data.indicators[0] = base_ratio2;
          }
          else if (date_diff > 0)
          {
            // Advances through records until date_difference is zero or negative and takes the
            // close of the record where it stops.
            caught_up = false;
            while ( (caught_up == false) && 
                      (base_index < index) )
            {
              base_bar = base_price_list[base_index++];
              date = new Date(bar.get_time_val());
              base_date = new Date(base_bar.get_time_val());
              date_diff = QDateParser.date_difference(date, base_date);
              if (date_diff <= 0)
              {
                caught_up = true;
              }
            }
            
            if (base_bar.get_close() == 0)
            {
              i_data.indicators[0] = base_ratio2;
            }
            else
            {
              base_ratio = (float)(bar.get_close()) / (float)(base_bar.get_close());
              i_data.indicators[0] = base_ratio;
              base_ratio2 = base_ratio; 
            }
          }
          s_raw_indicator_list[i] = i_data;
        }
      }  // for
    } // if

    ret_val = s_raw_indicator_list.length > 0;
    
    return ret_val;
  }
  
  /**
   * Reads 10-byte records of five unsigned shorts, namely year, month, day and two counts, and
   * lines them up by date with s_price_list into s_raw_indicator_list.
   */
  public static boolean read_breakout_bdf_data(File afile)
  {
    QIndicatorData i_data;
    String data_str;
    String[] str_array;

    // Five 2-byte shorts make each record 10 bytes.
    int num_entries = (int)(afile.length() / 10);
    if ( (s_price_list != null) &&
         (s_price_list.length > 0) &&
         (num_entries > 0) )
    {      
      String[] data_array = new String[num_entries];
      s_raw_indicator_list = new QIndicatorData[s_price_list.length];
      
      LittleEndianDataInputStream in = null;
      try
      {
        in = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(afile)));

        int i = 0;
        int yy;
        int mm;
        int dd;
        int breakout;
        int breakdown;
        
        while (in.available() > 0)
        {
          yy = in.readUnsignedShort();
          mm = in.readUnsignedShort();
          dd = in.readUnsignedShort();
          breakout = in.readUnsignedShort();
          breakdown = in.readUnsignedShort();
          
          data_array[i++] = yy + "," + mm + "," + dd + "," + breakout + "," + breakdown;
        }
      }
      catch(Exception e) 
      {
        System.out.println("Cannot read binary file " + afile.getName() + "\nError: " + e);
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch(IOException ex)
          {
            ex.printStackTrace();
          }
        }
      }

      // Match indicators to price bars
      
      if (data_array.length > 0)
      { 
        Date indicator_date;
        int yy;
        int mm;
        int dd;
        QBarData bar;
        Date indicator_date2;
        Calendar calendar = Calendar.getInstance();
        int date_diff;
        int indicator_index = 0;
        boolean caught_up = false;
        
        for (int i=0; i<s_price_list.length; ++i)
        {
          bar = s_price_list[i];
          
          if (indicator_index >= num_entries)
          {
            i_data = new QIndicatorData();
            s_raw_indicator_list[i] = i_data;
          }
          else
          {
            data_str = data_array[indicator_index];
            str_array = data_str.split(",");
            yy = Integer.parseInt(str_array[0]);
            mm = Integer.parseInt(str_array[1]);
            dd = Integer.parseInt(str_array[2]);
            calendar.set(yy, mm-1, dd, 9, 30);
            indicator_date = calendar.getTime();
            date_diff = QDateParser.date_difference(new Date(bar.get_time_val()), indicator_date);
            i_data = new QIndicatorData();

            if (date_diff == 0)
            {
              // Slot 0 holds the first count and slot 1 the second count negated, so a count of 3
              // is stored as -3.
              i_data.indicators[0] = Integer.parseInt(str_array[3]);
              i_data.indicators[1] = -Integer.parseInt(str_array[4]);
              indicator_index++;
            }
            else if (date_diff > 0)
            {
              caught_up = false;
              while ( (caught_up == false) && 
                        (indicator_index < num_entries) )
              {
                data_str = data_array[indicator_index++];
                str_array = data_str.split(",");
                yy = Integer.parseInt(str_array[0]);
                mm = Integer.parseInt(str_array[1]);
                dd = Integer.parseInt(str_array[2]);
                // While catching up, each passed record's counts are copied, so the bar ends up
                // with those of the record where the scan stops.
                i_data.indicators[0] = Integer.parseInt(str_array[3]);
                i_data.indicators[1] = -Integer.parseInt(str_array[4]);
                calendar.set(yy, mm-1, dd, 9, 30);
                indicator_date2 = calendar.getTime();
                date_diff = QDateParser.date_difference(new Date(bar.get_time_val()), indicator_date2);
                if (date_diff <= 0)
                {
                  caught_up = true;
                }
              }
            }
            s_raw_indicator_list[i] = i_data;
          }
        }  // for
      } // if
    }
    
    return s_raw_indicator_list.length > 0;
  }  
    
  /**
   * Loads s_price_list from the binary file that write_binary_data produces: 26-byte day records,
   * preceded by 26-byte stat records that start with the marker 717 and carry six floats for
   * s_indicator_stats.
   */
  public static void read_binary_data(File afile)
  {  
    Date date_val = null;
        
    s_min_price = 100000;
    s_max_price = -1;
    
    // Cleared first so a failed read leaves no stale list, and stats from an earlier file are not
    // doubled.
    s_price_list = null;
    s_indicator_stats.clear();
     
    String name = afile.getName();
    StringTokenizer st1 = new StringTokenizer(name, ".");

    s_symbol = st1.nextToken();
    
    // determine number of qualifying entries
    
    s_num_entries = (int)(afile.length() / 26);
          
    LittleEndianDataInputStream in = null;
    try
    {
      FileInputStream stream = new FileInputStream(afile);
      BufferedInputStream stream1 = new BufferedInputStream(stream);
      in = new LittleEndianDataInputStream(stream1);

      boolean first_line = true;
      Calendar cal = Calendar.getInstance();
      
      int index = 0;
      int yy;
      int mm;
      int dd;
      float open_price;
      float close_price;
      float low_price;
      float high_price;
      int volume_raw;
      long volume;
      int num_stat_records = 0;
      
      while (in.available() > 0)
      {                   
        // The first short is either the year or the stat marker.
        yy = in.readUnsignedShort();
          
        // marker for an indicator stat record of 6 floats
        if (yy == 717)
        {
          // A 2-byte marker and six 4-byte floats make 26 bytes, the same as a day record, so each
          // stat record removes exactly one slot from the count taken from the file length.
          ++num_stat_records;
          --s_num_entries;
                 
          System.out.print("Indicator Stat Data: ");
          for (int i=0; i<6; ++i)
          {
            float stat_data = in.readFloat();
            System.out.print(stat_data + ", ");

            Float float_obj = new Float(stat_data);         
            s_indicator_stats.add(float_obj);
          }
          System.out.println(" ");
        
          continue;
        }
        
        // Sized at the first day record, so stat records must come before any day records;
        // write_binary_data writes them first.
        if (s_price_list == null)
        {
          s_price_list = new QBarData[s_num_entries];
        }
        
        mm = in.readUnsignedShort();
        dd = in.readUnsignedShort();

        cal.set(yy, mm-1, dd, 9, 30);
        date_val = cal.getTime();
          
        open_price  = in.readFloat();
        close_price = in.readFloat();                                             
        low_price   = in.readFloat();
        high_price  = in.readFloat();
        
        // Missing prices, below 0.0001, fall back to the close.
        if (open_price < 0.0001)
        {
          open_price = close_price;
        }
        if (low_price < 0.0001)
        {
          low_price = close_price;
        }
        if (high_price < 0.0001)
        {
          high_price = close_price;
        }
                
        volume_raw          = in.readInt();        
        volume = volume_raw;

        if (s_max_price < high_price)
        {
          s_max_price = high_price;
        }
        
        if (s_min_price > low_price)
        {
          s_min_price = low_price;
        }
         
        // Bars start at 9:30 local time on their date and span 1 ms.
        QBarData bar_data = new QBarData(
                                          date_val.getTime(), 
                                          date_val.getTime() + 1, 
                                          open_price, 
                                          close_price, 
                                          low_price, 
                                          high_price, 
                                          volume);

        s_price_list[index++] = bar_data;          
        
        if (first_line)
        {
          s_start_time = date_val.getTime();
          first_line = false;
        } 
      }
    }
    catch(Exception ex) 
    {
      System.out.println("Cannot read binary file " + afile.getName() + "\nError: " + ex);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }

      if (date_val != null)
      {
        s_end_time = date_val.getTime();
      }
      
      // The flag is set in finally, so it reflects whatever was read before any error.
      s_eod_initialized = (s_price_list != null) && (s_price_list.length > 0);
      
      if (s_eod_initialized && Singleton.test_flag(4194304))
      {
        s_price_list = heikin_ashi_transform(s_price_list);
      }
    }
  }
  
  /**
   * Rewrites the binary price file from s_price_list, first laying s_intraday_list over its tail
   * when needs_patching is set, or adding the current day's figures when add_today is set; returns
   * false if a date cannot be split or the write fails.
   */
  public static boolean write_binary_data(File afile, boolean needs_patching, boolean add_today)
  {  
    boolean write_success = true;
    
    // A missing or empty list counts as success and leaves the file untouched.
    if ( (s_price_list == null) || (s_price_list.length <= 0) )
    {
      return write_success;
    }

    QBarData[] extended_patch_list = null;

    int num_extended = 0;
    int curr_index = 0;
    int length = s_price_list.length;
    boolean append_today = false;

    if (needs_patching && (s_intraday_list != null) && (s_intraday_list.length > 0))
    {
      Date patch_start_date = new Date(s_intraday_list[0].get_time_val());
      // Searches only the last intraday-length plus 6 bars for the first whose date_difference
      // against the patch start is zero or more; with 100 bars and 5 patch entries the search
      // starts at 89.
      int begin_index = Math.max(0,s_price_list.length - s_intraday_list.length - 6);
      for (int i=begin_index; i<s_price_list.length; ++i)
      {
        QBarData bar = s_price_list[i];      
        int day_diff = QDateParser.date_difference(new Date(bar.get_time_val()), patch_start_date);
        if (day_diff >= 0)
        {
          curr_index = i;
          break;
        }
      }

      // A match at 97 of 100 replaces 3 bars, and the other 2 of 5 patch entries become new
      // records.
      int num_replaced = s_price_list.length - curr_index;           
      num_extended = Math.max(0, s_intraday_list.length - num_replaced);

      QBarData last_patch_bar = s_intraday_list[s_intraday_list.length-1];
      int day_diff = QDateParser.date_difference(new Date(s_day_time), new Date(last_patch_bar.get_time_val()));
      // A current-day time later than the last patch entry's day adds one more record for today.
      if (day_diff > 0)
      {
        num_extended++; // add for the current day
        append_today = true;
      }

      int j=0;
      // Patch entries are laid over the stored bars one for one, starting at curr_index.
      for (int i=curr_index; (i<s_price_list.length && j<s_intraday_list.length); ++i)
      {
        QBarData data = s_price_list[i];
        data.copy(s_intraday_list[j++]);
      }

      if (num_extended > 0)
      {
        int k = 0;
        extended_patch_list = new QBarData[num_extended];

        // Leftover patch entries go into the extension in order, with the day record after them.
        while (j<s_intraday_list.length)
        {
          extended_patch_list[k++] = s_intraday_list[j++];
        }

        if (append_today)
        {
          extended_patch_list[k] = new QBarData(s_day_time, s_day_time+1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
        }
      }
    }
    else if (add_today)
    {
      // Without patching, the current-day figures become one new record when their day is later
      // than the last bar's, otherwise they replace the last bar.
      QBarData last_price_bar = s_price_list[s_price_list.length-1];
      int day_diff = QDateParser.date_difference(new Date(s_day_time), new Date(last_price_bar.get_time_val()));
      if (day_diff > 0)
      {
        // append current daily data if necessary
        num_extended++; // add for the current day
        extended_patch_list = new QBarData[num_extended];
        extended_patch_list[0] = new QBarData(s_day_time, s_day_time+1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
      }
      else
      {
        // update datestamp but base on current data
        last_price_bar = new QBarData(s_day_time, s_day_time+1, s_day_open, s_day_current, s_day_low, s_day_high, s_day_volume);
        // The new bar replaces the entry in s_price_list itself, not only in the file.
        s_price_list[s_price_list.length-1] = last_price_bar;
      }
    }

    // Each bar, stat record and extension record takes 26 bytes; stat records count as the number
    // of stats divided by 6.
    ByteBuffer bb = ByteBuffer.allocate(26 * (length + (s_indicator_stats.size()/6)  + num_extended));
    bb.order(ByteOrder.LITTLE_ENDIAN);

    // save indicator stats
    
    if (s_indicator_stats.size() > 0)
    {
      int i = 0;
      Iterator pt_iter = s_indicator_stats.iterator();
      while (pt_iter.hasNext())
      {
        // each record of 6 floats starts with the stat marker
        if ( (i % 6) == 0)
        {
          // Every sixth value starts a new stat record with the marker that read_binary_data looks
          // for.
          bb.putShort((short)717);
        }
        
        float data_val = (Float)pt_iter.next();
        bb.putFloat(data_val);
        ++i;
      }
    }
                
    for (int i=0; i<s_price_list.length; ++i)
    {
      // if data set is sparse we need to check for null
      
      QBarData bar = s_price_list[i];
      // Null bars write nothing, so the buffer can end with unused space.
      if (bar != null)
      {
        // The date string must split on "-" into year, month and day; anything shorter aborts the
        // whole write.
        String date_str = QDateParser.date_to_format_string(bar.get_time_val(), "-");
        String[] str_array = date_str.split("-");
        if (str_array.length > 2)
        {
          int yy =Integer.parseInt(str_array[0]);
          int mm =Integer.parseInt(str_array[1]);
          int dd =Integer.parseInt(str_array[2]);
          
          // Masked to 16 bits; read_binary_data reads them back as unsigned shorts.
          bb.putShort((short)(yy&0xFFFF));
          bb.putShort((short)(mm&0xFFFF));
          bb.putShort((short)(dd&0xFFFF));
          bb.putFloat((float)bar.get_open());
          bb.putFloat((float)bar.get_close());
          bb.putFloat((float)bar.get_low());
          bb.putFloat((float)bar.get_high());
          // Volume is truncated to int to fit the 4-byte field.
          bb.putInt((int)bar.get_volume());
        }
        else
        {
          write_success = false;
          break;
        }
      }
    }

    // write any new data from the patch list
    
    if ( (extended_patch_list != null) &&
         (extended_patch_list.length > 0) )
    {
      for (int i=0; i<extended_patch_list.length; ++i)
      {
        // if data set is sparse we need to check for null
        QBarData bar = extended_patch_list[i];
        if (bar != null)
        {
          String date_str = QDateParser.date_to_format_string(bar.get_time_val(), "-");
          String[] str_array = date_str.split("-");
          if (str_array.length > 2)
          {
            int yy =Integer.parseInt(str_array[0]);
            int mm =Integer.parseInt(str_array[1]);
            int dd =Integer.parseInt(str_array[2]);

            bb.putShort((short)(yy&0xFFFF));
            bb.putShort((short)(mm&0xFFFF));
            bb.putShort((short)(dd&0xFFFF));
            bb.putFloat((float)bar.get_open());
            bb.putFloat((float)bar.get_close());
            bb.putFloat((float)bar.get_low());
            bb.putFloat((float)bar.get_high());
            bb.putInt((int)bar.get_volume());
          }
          else
          {
            write_success = false;
            break;
          }
        }
      }
    }
    
    if (write_success)
    {
      try 
      {
        // false opens the file for overwriting, so the old contents are replaced.
        FileOutputStream outFile = new FileOutputStream(afile, false);
        FileChannel wChannel = outFile.getChannel();
        ((Buffer) bb).flip();
        // The flip above limits the write to the bytes actually put, so space left by null bars is
        // not written.
        wChannel.write(bb);
        wChannel.close();
      }
      catch (IOException ioe) 
      {
        write_success = false;
      }
    }

    return write_success;
  }

  /**
   * Writes into ret_val[0] and ret_val[1] the inclusive index range of s_price_list to show around
   * a pattern.
   */
  public static void get_window_indexes(int pattern_start, int pattern_end, int window_size, int[] ret_val)
  {
    int begin_index;
    int end_index;
    
    // A pattern whose span plus 20 is smaller than window_size gets a window of window_size+1
    // indexes centred on it; start 50, end 60 and window 40 give 35 to 75.
    if ((pattern_end-pattern_start+20) < window_size)
    {
      int centre_index = (pattern_start+pattern_end)/2;
      begin_index = centre_index - (window_size/2);
      end_index = centre_index + (window_size/2);
      if (begin_index < 0)
      {
        begin_index = 0;
        // A window pushed past the start keeps its size by moving the end; one pushed past the end
        // moves the begin back the same way.
        end_index = begin_index + window_size;
      }
      if (end_index >= s_price_list.length)
      {
        end_index = s_price_list.length-1;
        begin_index = end_index - window_size;
      }
    }
    else
    {
      // Longer patterns get 10 bars of margin on each side, clipped to the list; start 10 and end
      // 80 give 0 to 90.
      begin_index = pattern_start-10;
      if (begin_index < 0)
      {
        begin_index = 0;
      }
      end_index = pattern_end+10;
      if (end_index >= s_price_list.length)
      {
        end_index = s_price_list.length-1;
      }
    }
    
    ret_val[0] = begin_index;
    ret_val[1] = end_index;
  }
  
  /**
   * Returns a new array of heikin-ashi bars built from input_data in order, leaving the input bars
   * as they are and keeping their times and volume.
   */
  public static QBarData[] heikin_ashi_transform(QBarData[] input_data)
  {
    QBarData[] output_data = new QBarData[input_data.length];
    QBarData prev_bar = null;
    
    for (int i=0; i<input_data.length; ++i)
    {
      QBarData bar = input_data[i];
      
      // Close is the mean of the four prices; a bar with open 12, high 14, low 11 and close 13
      // gives 12.5.
      double close_val = (bar.get_close() + bar.get_low() + bar.get_open() + bar.get_high()) / 4;
      double open_val = (bar.get_open() + bar.get_close()) / 2;
      
      if (prev_bar != null)
      {
        // After the first bar the open is the midpoint of the previous transformed bar's open and
        // close, e.g. 10 and 12 give 11; the first bar uses its own open and close.
        open_val = (prev_bar.get_open() + prev_bar.get_close()) / 2;
      }

      // High and low take in the new open and close so the body stays inside the range; with open
      // 11, close 12.5, high 14 and low 11 the bar keeps 14 and 11.
      double high_val = Math.max(open_val, close_val);
      high_val = Math.max(high_val, bar.get_high());
      
      double low_val = Math.min(open_val, close_val);
      low_val = Math.min(low_val, bar.get_low());
      
      QBarData output_bar = new QBarData(bar.get_time_val(),
                                         bar.get_time_val2(),
                                         open_val,
                                         close_val,
                                         low_val,
                                         high_val,
                                         bar.get_volume());
      output_data[i] = output_bar;
      
      prev_bar = output_bar;
    }

    return output_data;
  }

  /**
   * Puts the day figures, counts, times, price bounds, interval, symbol, lists and flags back to
   * their start values; s_forex_patch_list, s_raw_indicator_list, s_working_list,
   * s_indicators_initialized, s_data_format and s_dump_warnings keep what they held.
   */
  public static void reset()
  {
    s_day_open = 0;
    s_day_current = 0;
    s_day_low = 999999;
    s_day_high = 0;
    s_day_time = 0;
    s_day_volume = 0;
    s_num_trades = 0;
    s_num_results = 0;
    s_num_result_lists = 0;
    s_num_entries = 0;
    s_end_time = 0;
    s_start_time = 0;
    s_min_price = 10000;
    s_max_price = -1;
    s_interval = 300;
    s_price_list = null;
    s_indicator_stats.clear();
    s_compressed_list = null;
    s_intraday_list = null;
    s_indicator_lists = new QIndicatorData[2][];
    s_result_names = null;
    s_result_list = null;  
    s_intraday_initialized = false;
    s_eod_initialized = false;
    s_symbol = "";
  }
    
}
