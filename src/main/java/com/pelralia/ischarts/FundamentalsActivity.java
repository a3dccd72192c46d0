/*
 * Shows fundamentals data for one symbol. onCreate passes the symbol from the launching intent to
 * calculateService, and onResume binds a ListView to the shared Singleton's
 * current_fundamentals_data list. Between onResume and onPause, messageReceiver is registered for
 * the "Take_Message15" action, and update_progress reacts to status codes: it shows or hides the
 * progress layout, reports a failure in a dialog, or refreshes the list once the data is done.
 * onResume loads the Singleton cache and onPause saves it, so the disabled check and the list both
 * read cached state.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FundamentalsActivity extends Activity {
	/**
	 * Built with this activity as its argument; it is registered in onResume and unregistered in
	 * onPause, so broadcasts sent while the activity is paused do not reach it.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver(this);
	private String m_symbol = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fundamentals);
		m_symbol = getIntent().getStringExtra("symbol");
		Intent fundamentalsIntent = new Intent(this, calculateService.class);
		// The symbol is sent under the "fundamentals" key, not "symbol"; if the launching intent
		// had no "symbol" extra, m_symbol is null here and is passed on as null.
		fundamentalsIntent.putExtra("fundamentals", m_symbol);
		startService(fundamentalsIntent);
	}
	 
	@Override
	protected void onStart() {
		// The activity is about to become visible.
		super.onStart();
		
	}
   
    /**
     * Dispatches on status_code; for "FAIL", percentage_code carries the message text shown in the
     * dialog. Codes other than the three matched are ignored, and a null status_code throws
     * NullPointerException.
     */
    public void update_progress(String status_code, String percentage_code) {
    	if(status_code.equals("FAIL")) {
    		// Stops calculateService and hides the progress layout before the non-cancelable
    		// dialog appears; the OK handler only hides the layout again.
    		stopService();
    		update_quote_progress(false);
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Stopped!");
			alertDialogBuilder.setMessage(percentage_code)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						update_quote_progress(false);
					}
				})
				.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
    	} else if(status_code.equals("DONE_FUNDAMENTALS")) {
    		Singleton s = Singleton.getInstance();
			handle_done();
    	} else if(status_code.equals("GETTING_FUNDAMENTALS")) {
			update_quote_progress(true);
		}
   	}
    
    /**
     * Needs onResume to have set the adapter first, otherwise getAdapter() returns null; notifying
     * redraws rows from the current contents of s.current_fundamentals_data.
     */
    protected void handle_done() {
    	update_quote_progress(false);
    	Singleton s = Singleton.getInstance();
    	ListView listview = (ListView)findViewById(R.id.fundamentalsDataList);
        ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
    }
    
    protected void stopService() {
    	final Intent intent = new Intent(this, calculateService.class);
		stopService(intent);
    }
     
    @Override
    protected void onStop() {
        // The activity is no longer visible.
        super.onStop();
    }
   
    @Override
    protected void onDestroy() {
        // The activity is about to be destroyed.
        super.onDestroy();
    }
   
    @Override
    protected void onPause() {
    	// Pairs with the register call in onResume; unregistering a receiver that was never
    	// registered throws IllegalArgumentException.
    	unregisterReceiver(messageReceiver);
    	Singleton s = Singleton.getInstance();
    	s.saveCache();
        super.onPause();
    }
   
    @Override
    protected void onResume() {
    	Singleton s = Singleton.getInstance();
        super.onResume();
        
        // Set up the intent filter
  		IntentFilter ifilter = new IntentFilter();
  		// Only broadcasts with this action are delivered to messageReceiver.
  		ifilter.addAction("Take_Message15");
  		registerReceiver(messageReceiver, ifilter);
         
        // The cache is loaded before the disabled check and the adapter setup, so both of them see
        // the loaded state.
        s.loadCache(this);
        
        
        // If the app is disabled, point the user to the payment menu.
        if(s.is_disabled()) {
        	String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);
      		if(s.m_renew) {
      			msg_str = getResources().getString(R.string.general_str_renew_msg);
      		}
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Disabled!");
			alertDialogBuilder.setMessage(msg_str)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// The service is stopped before PaymentMenuActivity opens; this activity
						// itself is not finished.
						stopService();
						Intent intent = new Intent(FundamentalsActivity.this, PaymentMenuActivity.class);
						startActivity(intent);
					} })
				.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			}
    	
    	// Populate the ListView
        ListView listview = (ListView)findViewById(R.id.fundamentalsDataList);
        // A new adapter is created on every resume, wrapping the shared
        // s.current_fundamentals_data list.
        FundamentalsDataAdaptor custom_adapter = new FundamentalsDataAdaptor(this, R.layout.fundamentals_row_layout, s.current_fundamentals_data);
      	listview.setAdapter(custom_adapter);
      	registerForContextMenu(listview);
    }
    
    /**
     * true makes the progress layout visible; false uses GONE, so the layout also stops taking
     * space.
     */
    public void update_quote_progress(boolean s) {
    	LinearLayout progress_bar = (LinearLayout)findViewById(R.id.fundamentals_data_progress_layout);
        if(s) {
        	progress_bar.setVisibility( View.VISIBLE);
        }
        else {
        	progress_bar.setVisibility( View.GONE);
        }
    }
    
    public class FundamentalsDataAdaptor extends ArrayAdapter<Singleton.FundamentalsData> {
        private int viewResourceId;
       
        public FundamentalsDataAdaptor(Context context, int viewResourceId, ArrayList<Singleton.FundamentalsData> history_items) {
            super(context, viewResourceId, history_items);
            this.viewResourceId = viewResourceId;
        }
       
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	Singleton s = Singleton.getInstance();
            View v = convertView;
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(viewResourceId, null);
            }
            // Reads the row from the Singleton list directly rather than through getItem, so
            // positions only match while the adapter wraps that same list.
            Singleton.FundamentalsData fundamentals_data = s.current_fundamentals_data.get(position);
            // A null entry skips both labels, so a recycled convertView keeps the text of the row
            // it last showed.
            if (fundamentals_data != null) {
            	TextView title_label = (TextView) v.findViewById(R.id.fundamentals_title);
            	if (title_label != null) {
            		title_label.setText(fundamentals_data.m_title);
            	}
            	TextView value_label = (TextView) v.findViewById(R.id.fundamentals_value);
            	if (value_label != null) {
            		value_label.setText(fundamentals_data.m_data);
            	}
            }
            return v;
        }
    }
}
