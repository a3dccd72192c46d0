/*
 * Lists the option expiration dates for one symbol and opens the chain screen for the tapped date.
 * onCreate starts calculateService with the symbol as the "option_expirations" extra. onResume
 * registers a receiver for "Take_Message10", loads the Singleton cache and binds a plain text list
 * to the Singleton's option_expiration_dates. update_progress shows the progress bar on
 * GETTING_EXPIRATIONS, refreshes the list on DONE_EXPIRATIONS, and stops the service and shows an
 * alert on FAIL. onPause unregisters the receiver and saves the cache.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class OptionExpirationsActivity extends Activity {
	private MessageReceiver messageReceiver = new MessageReceiver(this);
	private boolean m_loading = false;
	private String m_symbol = "";
	
	// Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_expirations);

        Intent intent = getIntent();
        m_symbol = intent.getStringExtra("symbol");

    	Intent service_intent = new Intent(this, calculateService.class);
    	// Only the symbol is sent here; the chain screen later sends the symbol together with a
    	// chosen date.
    	service_intent.putExtra("option_expirations", m_symbol);
    	startService(service_intent);

    }
    
	/**
	 * Ignores statuses other than FAIL, DONE_EXPIRATIONS and GETTING_EXPIRATIONS.
	 */
	public void update_progress(String status, String message) {
		if (status.equals("FAIL")) {
			stopService();
			update_quote_progress(false);
			/**************************************
			//Pop up an alert
			**************************************/
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);

			// set dialog message
			alertDialogBuilder
				.setTitle("Stopped!")
				.setMessage(message)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						update_quote_progress(false);
					}
				  })
				.setCancelable(false);
				
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
				
			// show it
			alertDialog.show();
		} else if (status.equals("DONE_EXPIRATIONS")) {
			handle_done();
		} else if (status.equals("GETTING_EXPIRATIONS")) {
			update_quote_progress(true);
		}
	}
    
	/**
	 * Depends on the adapter set in onResume; getAdapter returns null before that, so the cast and
	 * the call would fail.
	 */
	protected void handle_done() {
		update_quote_progress(false);
		ListView listview = (ListView) findViewById(R.id.optionExpirationList);
        ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();	
	}
    
	protected void stopService() {
		Intent intent = new Intent(this, calculateService.class);
		stopService(intent);
	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(messageReceiver);
    	Singleton s = Singleton.getInstance();
    	s.saveCache();
		super.onPause();
	}
	
	protected void loadFieldValues() {
		//Stop triggers
		m_loading = true;
		
		TextView expirations_label = (TextView) findViewById(R.id.expirations_label);
		expirations_label.setText("Expirations for " + m_symbol);

		//Start triggers
		m_loading = false;
	}
	
	@Override
	protected void onResume() {
		Singleton s = Singleton.getInstance();
		super.onResume();

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("Take_Message10");
		registerReceiver(messageReceiver, ifilter);
		
    	s.loadCache(this);

    	// The rest of onResume still runs behind the disabled alert; its Ok button stops the
    	// service and opens the payment screen.
    	if (s.is_disabled()) {
        	String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);
        	if (s.m_renew) {
				msg_str = getResources().getString(R.string.general_str_renew_msg);
        	}
        	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);

			// set dialog message
			alertDialogBuilder
				.setTitle("Disabled!")
				.setMessage(msg_str)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						stopService();
				    	Intent intent = new Intent(OptionExpirationsActivity.this, PaymentMenuActivity.class);
				    	startActivity(intent);
					}
				  })
				.setCancelable(false);
				
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
				
			// show it
			alertDialog.show();    		
    	} 

		loadFieldValues();

		ListView listview = (ListView) findViewById(R.id.optionExpirationList);
		// simple_list_item_1 shows each date string as one text row, in the order of the list.
		ArrayAdapter<String> custom_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, s.option_expiration_dates);
		listview.setAdapter(custom_adapter);
	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The service is stopped before the chain screen starts its own request to
				// calculateService.
				stopService();
			
				// position indexes the same list that the adapter was built on, so the date of the
				// tapped row is passed on together with m_symbol.
				String date_str = s.option_expiration_dates.get(position);
				Intent intent = new Intent(OptionExpirationsActivity.this, OptionChainsActivity.class);
				intent.putExtra("date_str",date_str);
				intent.putExtra("symbol",m_symbol);
				startActivity(intent);
			}  
		});    	
    	
		
	}

	public void update_quote_progress(boolean in_progress) {
		LinearLayout progress_bar = (LinearLayout) findViewById(R.id.expirations_progress_layout);
		if (in_progress) {
		  progress_bar.setVisibility(View.VISIBLE);
		} else {
		  progress_bar.setVisibility(View.GONE);
		}
	}
	
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

    
}
