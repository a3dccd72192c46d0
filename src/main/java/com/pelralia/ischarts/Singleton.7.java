package com.pelralia.ischarts;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeMap;

/**
 * Holds the shared stock, sentiment, option and scan lists, and converts symbols between the
 * internal form and provider formats. The internal form is lower-case, with "--" for "." and
 * "market__" for non-US exchange prefixes.
 */
public class Singleton 
{
	public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
	
	public class ScanInfo
	{
	    public String m_symbol = "";
	    public int m_tick_duration = 1;
	    public int m_criteria      = 0;
	    public int m_alert         = 0;
	    
	    ScanInfo(String symbol,int duration,int criteria)
	    {
	        // A null symbol throws NullPointerException.
	        m_symbol        = symbol.toUpperCase();
	        m_tick_duration = duration;
	        m_criteria      = criteria;
	    }
	}
	
	 public ScanInfo add_scan_info(String input_symbol,int duration,int criteria)
	 {
	     ScanInfo ret_val = new ScanInfo(input_symbol,duration,criteria);
	     // The map key is the symbol exactly as passed, while the stored ScanInfo keeps it
	     // upper-cased. So "aapl" and "AAPL" become two entries, and adding the same key again
	     // replaces the earlier entry.
	     scan_map.put(input_symbol, ret_val);
	     return ret_val;
	 }

   
    /**
     * A raw TreeMap keyed by symbol string, sorted case-sensitively. A null key throws
     * NullPointerException.
     */
    public TreeMap scan_map = new TreeMap();
    
    // Orders options by strike, calls before puts at the same strike
    public class OptionInfoComparator implements Comparator<OptionInfo>
    { 
      
      @Override
      public int compare(OptionInfo arg0, OptionInfo arg1) 
      {
          // Double.compare puts NaN after every number and -0.0 before 0.0.
          int ret_val = Double.compare(arg0.m_strike, arg1.m_strike);
          // For the same strike with a pair other than call/put (for example two calls), the
          // result is 0. Collections.sort is stable, so such options keep their input order.
          if(ret_val ==0)
          {
              // A null m_type throws NullPointerException, but only when strikes are equal.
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
	
	public class OptionInfo
	{
	    public String m_symbol;
	    public double m_last;
	    public double m_bid;
	    public double m_ask;
	    public int m_open_interest = 0;
	    public double m_strike;
	    public String m_type = "Call";
	    
	    OptionInfo(String symbol,double strike,double last_trade,double bid,double ask,int open_int,String type)
	    {
	        m_symbol = symbol;
	        m_strike  = strike;
	        m_last = last_trade;
	        m_bid  = bid;
	        m_ask  = ask;
	        m_open_interest = open_int;
	        m_type = type;
	    }
	}
	
	public ArrayList<NewsSentimentInfo> sentiment_list = new ArrayList<NewsSentimentInfo>();
	public ArrayList<OptionInfo> options_list = new ArrayList<OptionInfo>();
	
	public OptionInfo add_option_info(String symbol,double strike,double last_trade,double bid,double ask,int open_int,String type)
	{
	    OptionInfo ret_val = new OptionInfo(symbol,strike,last_trade,bid,ask,open_int,type);
	    options_list.add(ret_val);
	    return ret_val;
	}
	
	

	/**
	 * Returns "OK|" on success, or "FAIL|" plus the exception text. A malformed URL, an HTTP error
	 * status (getInputStream throws IOException), and write errors all end as FAIL. An existing
	 * file at local_file_path is overwritten.
	 */
	public String download_file(String download_link,String local_file_path)
   {
       String ret_val = "";
       try
       {
     	  URL server  = new URL(download_link);
     	  HttpURLConnection connection   = (HttpURLConnection)server.openConnection();
     	  connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setDoOutput(true);     
            connection.setUseCaches (false);
            connection.connect();
            InputStream is = connection.getInputStream();
            OutputStream os = new FileOutputStream(local_file_path);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. Only byteReaded bytes are written because a read
            // may fill the buffer partly.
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
	    // Sorts in place, so options must be sorted again after later adds.
	    Collections.sort(options_list, new OptionInfoComparator());
	}
	
	public boolean is_nse_symbol(String input_symbol)
	{
	    // "--" is the internal form of "." produced by get_internal_symbol and is turned back
	    // here. That way both "INFY.NS" and "infy--ns" match. The test is a substring match
	    // anywhere in the symbol.
	    return (input_symbol.toLowerCase().replaceAll("--","\\.").toLowerCase().contains(".ns"));
	}
	
	public boolean is_chinese_symbol(String input_symbol)
	{
	    String lower_symbol = input_symbol.toLowerCase().replaceAll("--","\\.");
	    // "--" is read as "." here too, so "000001--sz" matches.
	    return ((lower_symbol.toLowerCase().contains(".sz"))||(lower_symbol.toLowerCase().contains(".ss")));
	}
	
	public String to_sina_symbol(String input_symbol)
	{
	    String sina_symbol = "";
	    String str_array[] = input_symbol.toLowerCase().replaceAll("--","\\.").split("\\.");
	    String symbol_str  = str_array[0];
	    // This needs a "." or "--" separator. A bare "600000" splits into one element, so this
	    // index throws ArrayIndexOutOfBoundsException.
	    String market_str  = str_array[1];
	    // "600000.SS" gives "sh600000" and "000001.sz" gives "sz000001". Any other market returns
	    // "".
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
	    // Any digit plus a length over 7 counts as an option. "ABC12345" is true, while "ABC1234"
	    // and "ABCDEFGH" are false.
	    ret_val = (symbol.matches(".*\\d+.*") && symbol.length()>7);
	    
	    return ret_val;
	}
	
	boolean is_crypto(String input_symbol)
	{
		boolean ret_val = false;
		if(input_symbol.length()>=6)
		{
			String upper_symbol = input_symbol.toUpperCase();
			// The last three characters are the quote currency and the rest is the base. "BTCUSD"
			// splits into "BTC" and "USD", and "DOGEUSD" into "DOGE" and "USD". The length check
			// keeps the base at least three characters long.
			int second_begin_index = upper_symbol.length()-3;
			String currency1 = upper_symbol.substring(0, second_begin_index);
			String currency2 = upper_symbol.substring(second_begin_index);
			// Only keys are consulted, and both maps must be filled before this is called. While
			// either map is empty, every symbol is rejected. Keys are matched upper-cased.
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
	        // The replacement "\\." inserts a literal dot, so "brk-b" becomes "brk.b".
	        ret_val = ret_val.replaceAll("-", "\\."); 
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	String symbol_name = str_array[0];
	        String market_str  = str_array[1];
	        if(market_str.equals("to") ||market_str.equals("v"))
	        {
	        	// "shop.to" becomes "shop-ct". A ".v" market also becomes "-ct", so deIEX_fy
	        	// returns it as ".to". Other dotted markets, and symbols with more than one dot,
	        	// come back lower-cased and otherwise unchanged.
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
	        // With no dash, dots become dashes, so "brk.b" becomes "brk-b".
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
	        	// "abc-un-ct" becomes "abc-un.to". Dashed forms not ending in "ct" come back
	        	// lower-cased and otherwise unchanged.
	        	ret_val = symbol_name + "-" + name_ext + ".to"; 
	        }
	    }
	    return ret_val;
	}
	
	public boolean is_Canadian_symbol(String input_symbol)
	{
	    String lower_symbol = input_symbol.toLowerCase().replaceAll("--","\\.");
	    // ".v" matches any market starting with "v". The "--" form is accepted as with
	    // is_nse_symbol.
	    return ((lower_symbol.toLowerCase().contains(".to"))||lower_symbol.toLowerCase().contains(".v"));
	}
	
	
	public boolean is_US_symbol(String symbol)
    {
        boolean ret_val = false;
        // String.split drops trailing empty pieces, so "ABC." still yields one part. A single "-"
        // does not split, so "BRK-B" stays eligible.
        String[] dot_parts    = symbol.split("\\.");
        String[] dash_parts   = symbol.split("--");
        String[] colon_parts =  symbol.split("\\:");
        boolean is_plain = true;
        if(dot_parts.length   ==1 && 
           dash_parts.length  ==1 &&
           colon_parts.length ==1) 
        {
        	// is_plain is always true, so each ternary only means "false if this test holds". The
        	// later tests run only while the result is still true.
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
	        // Dashes become slashes before the prefix checks, so "nyse:brk-b" becomes "brk/b".
	        // detradierify reverses only this step.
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
	    // This second pass strips the "market__" prefix that get_internal_symbol produces. Like
	    // the colon pass, it only removes the three lower-case US market names, and other prefixes
	    // stay.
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
	    // The split uses the original text, while ret_val is upper-cased. The "^" test runs first,
	    // so an index symbol takes the table path even if it has dots. An index not listed has "^"
	    // turned into ".", so "^XYZ" becomes ".XYZ".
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
	        // A symbol with no dot counts as US, so "aapl" becomes "US:AAPL".
	        ret_val = "US:"+ret_val;
	    }
	    else
	    if(str_array.length ==2)
	    {
	    	// symbol_name keeps the input's case, so "ry.to" becomes "TSE:ry".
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
	            // An empty result marks a market with no mapping here: hk, sz, nz, pa, as and any
	            // unlisted market. Three or more dot parts return the upper-cased input unchanged.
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
	    // This is the same index table in "CODE&x=EXCHANGE" form, but "^IXIC" maps differently
	    // from googlofy. A new index needs adding to both tables.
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
	        // "nse:infy" becomes "INFY&x=NSE". A symbol with no colon comes back upper-cased, with
	        // no exchange added.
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
	    	// Unlike googlofy, hk maps to HKG and v maps to CVE here. The symbol is upper-cased:
	    	// "ry.to" becomes "RY&x=TSE".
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
	    // Dots become "--" before the colon split. "BRK.B" becomes "brk--b", "NASDAQ:AAPL" becomes
	    // "aapl", and "LON:VOD" becomes "lon__vod". Input with more than one colon is only
	    // lower-cased.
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
	
	/**
	 * is_crypto looks up upper-case keys here. Currency keys must be exactly three characters to
	 * ever match.
	 */
	public TreeMap currency_map = new TreeMap();
	public TreeMap crypto_map = new TreeMap();
}
