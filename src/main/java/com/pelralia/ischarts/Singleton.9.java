package com.pelralia.ischarts;

import android.content.Context;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Singleton {

    public static int m_symbols_version = 0;
    public static int m_server_flags = Singleton.m_default_server_flags;
    
    public static int m_market_data_source = 0;          
    
    public ArrayList<StockInfo> stock_info_list = new ArrayList<StockInfo>();
    
    public class NewsInfo
    {
    	public String m_title;
    	public String m_desc;
    	public String m_url;
    	public String m_date;
    }
    public ArrayList<NewsInfo> news_list = new ArrayList<NewsInfo>();    
    
    public class FundamentalsData
    {
    	public String  m_title;
    	public String  m_data;
    	
    	FundamentalsData(String title, String data)
    	{
    		m_title = title;
    		m_data = data;    		
    	}
    }
    public ArrayList<FundamentalsData> current_fundamentals_data = new ArrayList<FundamentalsData>();    
    
    public String 				   m_android_id = "";
    public String   m_public_storage_dir = "pelralia";
    public boolean 				   	  m_pending_checkin = true;
    public long 				   m_last_checkin_timestamp = 0;
    public boolean 				   	  		    m_debug_on = false;
    public boolean 				   	  		     m_renew = false;
    public boolean 				   	  		  m_amazon_app = false;
    public String  			   	   		   m_license_type = "ischarts,TRIAL,2.85"; 
    public int 				   	  	   	   m_activated_flags = Singleton.m_default_activated_flags;
    public int 				   	  	   		        m_app_id = 1;
    public int				   	  			     m_usage_count = 0;
    public int                          	   m_market_index = 0;
    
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
			url = new URL(url_str);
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

}
