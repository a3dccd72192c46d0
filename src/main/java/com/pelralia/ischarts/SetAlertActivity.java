/*
 * Edits the price alert and optional intraday scan for one stock symbol, which arrives in the
 * launching intent as "symbol" and "position". onCreate wires the buttons and fills the scan
 * spinners. onResume reloads the Singleton cache and then fills the form through loadFieldValues.
 * The Done button parses the two price fields and calls saveFieldValues, which writes them into
 * the shared Singleton.StockInfo and scan map. onPause then persists the Singleton through
 * saveCache. The scan panel and its spinners are used only when the Singleton's m_app_id is 1 or
 * 4.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SetAlertActivity extends Activity 
{
	String m_symbol = "";
	/**
	 * A value of -1 means the position is not known, so saveFieldValues and loadFieldValues look
	 * it up by symbol with findInList and keep the result here.
	 */
	int m_index = -1;
	Singleton.StockInfo m_stock_info = null;
	
	/**
	 * These hold the values loaded by loadFieldValues and are overwritten only by fields that
	 * parse, so a field left invalid keeps its stored price.
	 */
	double m_high_price = 0;
	double m_low_price  = 0;
	
	/**
	 * These stay null until onCreate fills them, which happens only for app id 1 or 4; the save
	 * and load methods look them up again by id.
	 */
	Spinner scan_criteria_combo = null;
	Spinner scan_duration_combo = null;
	
	/**
	 * Spinner positions are stored as the scan duration and criteria values, so positions index
	 * these arrays; criteria position 0, "None", means no scan.
	 */
	String[] scan_duration_strs = {"1min Bar", "5min Bar", "10min Bar", "15min bar", "30min Bar", "1hour Bar"};
	String[] scan_criteria_strs = {"None", "Buy Reversal Complete", "Sell Reversal Complete", "Buy Exhaustion Complete", "Sell Exhaustion Complete"};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alert);
        
    	final Singleton s = Singleton.getInstance();

    	Intent intent = getIntent();
    	m_symbol = intent.getStringExtra("symbol");
    	m_index = intent.getIntExtra("position", -1);
    	
		Button cancel_button = (Button) findViewById(R.id.cancel_button);
		Button done_button   = (Button) findViewById(R.id.done_button);
		
		done_button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				// passed becomes true if at least one of the two fields parses, so a single valid
				// price is enough to save both values.
				boolean passed = false;
				
				EditText high_price_field  = (EditText) findViewById(R.id.high_price_field);
				if (high_price_field != null)
				{
					try
					{
						// parseDouble throws on empty or non-numeric text, and the empty catch
						// leaves m_high_price unchanged in that case.
						m_high_price = Double.parseDouble(high_price_field.getText().toString());
						passed = true;
					} 
					catch (Exception e) {}
				}
				
				EditText low_price_field  = (EditText) findViewById(R.id.low_price_field);
				if (low_price_field != null)
				{
					try
					{
						m_low_price = Double.parseDouble(low_price_field.getText().toString());
						passed = true;
					} 
					catch (Exception e) {}
				}
				
				if (passed)
				{
					String title_str = getResources().getString(R.string.trade_str_alert_set_title);
					String alert_str = getResources().getString(R.string.trade_str_alert_set_for);
					String ok_str = getResources().getString(R.string.button_str_ok);
					
					// Saving happens before the dialog is shown, so the values are already in the
					// Singleton; they reach the cache when finishing triggers onPause.
					saveFieldValues();
					
				    new AlertDialog.Builder(SetAlertActivity.this)
			         .setIcon(android.R.drawable.ic_dialog_alert)
			         .setTitle(title_str)
			         .setMessage(alert_str + " " + m_symbol + "!")
			         .setPositiveButton(ok_str, new DialogInterface.OnClickListener() 
			         {
			             public void onClick(DialogInterface dialog, int id)         
			             {
			            	 // The activity closes only after the user confirms with OK.
			            	 SetAlertActivity.this.finish();	
			             }
			         })
			        .show();
				}
				else
				{
					String ok_str = getResources().getString(R.string.button_str_ok);
					String invalid_str = getResources().getString(R.string.trade_str_invalid_input);
					String msg_str = getResources().getString(R.string.trade_str_invalid_input_msg);
					
				    // Nothing is saved here, and the null listener only dismisses the dialog, so
				    // the user stays on the form to correct it.
				    new AlertDialog.Builder(SetAlertActivity.this)
			         .setIcon(android.R.drawable.ic_dialog_alert)
			         .setTitle(invalid_str)
			         .setMessage(msg_str)
			         .setPositiveButton(ok_str, null)
			         .show();
				}
			}
		});
		
		cancel_button.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) 
			{
				SetAlertActivity.this.finish();
			}
		});
		
		LinearLayout intraday_scan_layout = (LinearLayout) findViewById(R.id.intraday_scan_layout);
		if (intraday_scan_layout != null)
  		  {
  			  // The intraday scan panel is shown only for app id 1 or 4 and is hidden otherwise.
  			  if (s.m_app_id == 1 || s.m_app_id == 4)
  			  {
  				  intraday_scan_layout.setVisibility(View.VISIBLE);
  				  
  				  TextView intraday_scan_exp_text = (TextView) findViewById(R.id.intraday_scan_exp_text);
  				  TextView alert_subscribe_button = (TextView) findViewById(R.id.alert_subscribe_button);
				  
				  // With flag 32 activated, the explanation and subscribe button are hidden;
				  // otherwise the subscribe button opens PaymentMenuActivity.
				  if (s.test_activated_flag(32))
				  {
					  intraday_scan_exp_text.setVisibility(View.GONE);
					  alert_subscribe_button.setVisibility(View.GONE);
				  }
				  else
				  {
					  intraday_scan_exp_text.setVisibility(View.VISIBLE);
					  alert_subscribe_button.setVisibility(View.VISIBLE);
					  
					  alert_subscribe_button.setOnClickListener(new View.OnClickListener() 
					  {
						  public void onClick(View view) 
						  {
							  Singleton.getInstance();
						
							  Intent intent = new Intent(SetAlertActivity.this, PaymentMenuActivity.class);
							  startActivity(intent);
						  }

					  });
				  }
				  
  			      scan_criteria_combo = (Spinner) findViewById(R.id.scan_criteria_combo);
			      // Both spinners use my_spinner_item for the closed view and the drop-down rows.
			      ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, scan_criteria_strs);
			      adapter1.setDropDownViewResource(R.layout.my_spinner_item);
			      scan_criteria_combo.setAdapter(adapter1);
				
			      scan_duration_combo = (Spinner) findViewById(R.id.scan_duration_combo);
			      adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, scan_duration_strs);
			      adapter1.setDropDownViewResource(R.layout.my_spinner_item);
				  scan_duration_combo.setAdapter(adapter1);
  			  }
  			  else
  			  {
  				  intraday_scan_layout.setVisibility(View.GONE);  
  			  }
  		  }
    }
    
    /**
     * The stock is found by its intent position, or by symbol when that position is -1, and its
     * alert bounds are overwritten; if neither lookup finds it, the prices are not stored. Scan
     * settings are written only for app id 1 or 4 with flag 32 activated.
     */
    protected void saveFieldValues()
    {
    	Singleton s = Singleton.getInstance();
    		
    	if (m_index == -1)
    	{
    		m_index = s.findInList(m_symbol);
    	}
    	
    	if (m_index != -1)
    	{
   			m_stock_info = s.stock_info_list.get(m_index);
    	}
        		  
    	if (m_stock_info != null)
    	{	        		
	      	m_stock_info.m_alert_high_price = m_high_price;
	       	m_stock_info.m_alert_low_price = m_low_price;
    	}
    	
		if (s.m_app_id == 1 || s.m_app_id == 4)
		{
            scan_criteria_combo = (Spinner) findViewById(R.id.scan_criteria_combo);
            scan_duration_combo = (Spinner) findViewById(R.id.scan_duration_combo);
      		  
	        if (s.test_activated_flag(32))
   	        {
    	        Singleton.ScanInfo scan_info = s.scan_map.get(m_symbol);
    	        
    	        int duration_index = scan_duration_combo.getSelectedItemPosition();
    	        int criteria_index = scan_criteria_combo.getSelectedItemPosition();
    	        
        	    // A criteria above 0 creates or updates the scan entry keyed by symbol, storing
        	    // both spinner positions; position 0, "None", removes any existing entry.
        	    if (criteria_index > 0)
        	    {	
        	    	if (scan_info == null)
        	    	{
    	        	    s.add_scan_info(m_symbol, duration_index, criteria_index);
        	    	}
        	    	else
        	    	{
        	    		scan_info.m_tick_duration = duration_index;
        	    		scan_info.m_criteria = criteria_index;
        	    	}
        	    }
        	    else
        	    {
    	        	if (scan_info != null)
    	        	{
    	        		s.scan_map.remove(m_symbol);
    	        	}
        	    }
   	        }
		}
    }
    
    /**
     * Uses the same index-or-symbol lookup as saveFieldValues, and copies the stored alert prices
     * into m_high_price and m_low_price so they survive a field that fails to parse on Done.
     */
    protected void loadFieldValues()
    {
    	Singleton s = Singleton.getInstance();
    		
    	if (m_index == -1)
    	{
    		m_index = s.findInList(m_symbol);
    	}
    	
    	if (m_index != -1)
    	{
   			m_stock_info = s.stock_info_list.get(m_index);
    	}
        	
    	if (m_stock_info != null)
    	{	        		
	    	TextView symbol_label = (TextView) findViewById(R.id.symbol_label);
	  		if (symbol_label != null)
	  		{
	  			symbol_label.setText(m_symbol);
	  		}
	    	  		
	    	symbol_label = (TextView) findViewById(R.id.company_name_label);
	  		if (symbol_label != null)
	  		{
	  			symbol_label.setText(m_stock_info.m_company_name);
	  		}
	    	  			    	  		  		
	    	symbol_label = (TextView) findViewById(R.id.last_trade_label);
	  		if (symbol_label != null)
	  		{
	  			symbol_label.setText("$" + s.format_number(m_stock_info.m_last_trade_price, 5, false));
	  		}
	    	
	    	m_high_price = m_stock_info.m_alert_high_price;
	    	m_low_price  = m_stock_info.m_alert_low_price;
	    	 
			EditText high_price_field  = (EditText) findViewById(R.id.high_price_field);
			if (high_price_field != null)
			{
				high_price_field.setText(s.DF3.format(m_stock_info.m_alert_high_price));
			}
			
			EditText low_price_field  = (EditText) findViewById(R.id.low_price_field);
			if (low_price_field != null)
			{
				low_price_field.setText(s.DF3.format(m_stock_info.m_alert_low_price));
			}
    	}

		if (s.m_app_id == 1 || s.m_app_id == 4)
		{
	        scan_criteria_combo = (Spinner) findViewById(R.id.scan_criteria_combo);
	        scan_duration_combo = (Spinner) findViewById(R.id.scan_duration_combo);
	      		  
   	        // Without flag 32 the spinners stay visible but disabled, and their selections are not
   	        // loaded from the scan map.
   	        if (s.test_activated_flag(32))
   	        {
	        	scan_criteria_combo.setEnabled(true);
	        	scan_duration_combo.setEnabled(true);
	        	
	        	Singleton.ScanInfo scan_info = s.scan_map.get(m_symbol);
   	        	
		        if (scan_info != null)
		        {
		        	scan_duration_combo.setSelection(scan_info.m_tick_duration);
		        	scan_criteria_combo.setSelection(scan_info.m_criteria);
				}
		        else
		        {
		        	// With no saved scan, duration defaults to position 1, "5min Bar", while
		        	// criteria keeps its current selection.
		        	scan_duration_combo.setSelection(1);
		        }   	        
   	        }
   	        else
   	        {
	        	scan_criteria_combo.setEnabled(false);
	        	scan_duration_combo.setEnabled(false);
   	        }   	        
		}
    }
 
    @Override
    protected void onPause() 
    {
    	Singleton s = Singleton.getInstance();
    	// saveCache runs before super.onPause and persists whatever saveFieldValues last wrote
    	// into the Singleton.
    	s.saveCache();
   
    	super.onPause();
    }
      
    @Override
    protected void onResume() 
    {
        super.onResume();

    	Singleton s = Singleton.getInstance();
    	// The cache is reloaded before loadFieldValues so the form shows the stored values.
    	s.loadCache(this);
  		
  		// The banner either loads a new ad request or is hidden, depending on show_ad.
  		if (s.show_ad())
  		{
  		      AdView adView = (AdView) findViewById(R.id.adView);
  		      AdRequest adRequest = new AdRequest.Builder().build();
  		      adView.loadAd(adRequest);
  		}
  		else
  		{
  			AdView adView = (AdView) findViewById(R.id.adView);
  			adView.setVisibility(View.GONE);
  		}
        
    	// This runs on every resume, so the text fields and spinner selections are reset to the
    	// stored values each time.
    	loadFieldValues();
    }
}
