/*
 * Lists the option chain for one symbol and expiry date and lets the user buy, sell or add a
 * contract to the portfolio. onCreate passes the symbol and date to calculateService. onResume
 * registers a receiver for the "Take_Message11" action, loads the Singleton cache and binds the
 * list to the Singleton's options_list. update_progress reacts to status strings: GETTING_CHAINS
 * shows the progress bar, DONE_CHAINS sorts options_list and refreshes the list, and FAIL stops
 * the service and shows an alert. The receiver registered in onResume is unregistered in onPause,
 * which also saves the cache, so each resume must be paired with one pause.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class OptionChainsActivity extends Activity {
	/**
	 * Built with this activity; registered in onResume and unregistered in onPause.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver(this);
	private boolean m_loading = false;
	private String m_date_str = "";
	private String m_symbol = "";
	
	// Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_chains);

        Intent intent = getIntent();
        // Both extras are sent to the service below and are also used in the header label that
        // loadFieldValues builds.
        m_date_str = intent.getStringExtra("date_str");
        m_symbol = intent.getStringExtra("symbol");

    	Intent service_intent = new Intent(this, calculateService.class);
    	service_intent.putExtra("option_chains", m_symbol);
    	service_intent.putExtra("expiry_date", m_date_str);
    	// The service starts before any adapter exists; onResume binds the list later, and
    	// handle_done depends on that adapter.
    	startService(service_intent);

    }
    
	/**
	 * Statuses other than the three tested here are ignored, and the message text is shown only
	 * for FAIL.
	 */
	public void update_progress(String status, String message) {
		if (status.equals("FAIL")) {
			// Stops the service and hides the progress bar before the alert appears; the alert's
			// OK button only hides the bar again.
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
		} else if (status.equals("DONE_CHAINS")) {
			Singleton s = Singleton.getInstance();
			//Sort the options
			s.sort_option_list();
			handle_done();
		} else if (status.equals("GETTING_CHAINS")) {
			update_quote_progress(true);
		}
	}
    
	/**
	 * Hides the progress bar and tells the list's adapter to redraw; it depends on onResume having
	 * set that adapter, because getAdapter returns null until then.
	 */
	protected void handle_done() {
		update_quote_progress(false);
		Singleton s = Singleton.getInstance();
		ListView listview = (ListView) findViewById(R.id.optionChainsList);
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
		
		TextView expirations_label = (TextView) findViewById(R.id.option_chains_label);
		// For symbol "XYZ" and date string D, the label reads "Option chains for XYZ exp:D".
		expirations_label.setText("Option chains for " + m_symbol + " exp:" + m_date_str);

		//Start triggers
		m_loading = false;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the chain list gets this menu; item ids 0, 1 and 2 map to the Buy, Sell and
		// portfolio branches in onContextItemSelected.
		if (v.getId() == R.id.optionChainsList) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (true) {
				menu.setHeaderTitle("Action");
				 menu.add(Menu.NONE, 0, 0, "Buy");
				 menu.add(Menu.NONE, 1, 1, "Sell");
				 menu.add(Menu.NONE, 2, 2, "Add to portfolio");
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	  int menuItemIndex = item.getItemId();
	  Singleton s = Singleton.getInstance();
	  // info.position indexes the same options_list that the adapter shows, so the menu acts on
	  // the row that was long-pressed.
	  Singleton.OptionInfo option_info = s.options_list.get(info.position);
	  String symbol_name = option_info.m_symbol;

	  if (menuItemIndex == 0) {
		  //Buy
		  String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + symbol_name + "&quantity=10&side=buy&type=market&duration=day";
		  // Opens the brokerage new-order page in a browser for a market day order of quantity 10
		  // on the row's symbol; Sell differs only in side=sell.
		  Uri uri = Uri.parse(url_string);
		  Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		  startActivity(openBrowser);        		
	  } else if (menuItemIndex == 1) {
		  //Sell
		  String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + symbol_name + "&quantity=10&side=sell&type=market&duration=day";
		  Uri uri = Uri.parse(url_string);
		  Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		  startActivity(openBrowser);        		
	  } else if (menuItemIndex == 2) {
		  // Adds the symbol with an empty second argument and confirms it with a toast centred on
		  // the screen.
		  s.add_new_info(symbol_name, "");
		  Toast toast = Toast.makeText(this.getApplicationContext(), symbol_name + " added to portfolio!", Toast.LENGTH_SHORT);
		  toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		  toast.show();
	  }
	  return true;
	}
	
	@Override
	protected void onResume() {
		Singleton s = Singleton.getInstance();
		super.onResume();

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("Take_Message11");
		registerReceiver(messageReceiver, ifilter);
		
    	// The cache is loaded before is_disabled is checked, so the check sees the stored state.
    	s.loadCache(this);

    	// The rest of onResume still runs behind the disabled alert and the list is still bound;
    	// only the alert's Ok button stops the service and opens the payment screen.
    	if (s.is_disabled()) {
        	String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);
        	// m_renew swaps the purchase message for the renewal message.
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
				    	Intent intent = new Intent(OptionChainsActivity.this, PaymentMenuActivity.class);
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

		ListView listview = (ListView) findViewById(R.id.optionChainsList);
		// A new adapter is built around the Singleton's options_list on each resume.
		OptionInfoAdaptor custom_adapter = new OptionInfoAdaptor(this, R.layout.option_chains_layout, s.options_list);
		listview.setAdapter(custom_adapter);
		// Turns on the long-press menu defined in onCreateContextMenu.
		registerForContextMenu(listview);
	
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id){
				final Singleton s = Singleton.getInstance();  
			
				final Singleton.OptionInfo info = s.options_list.get(position);

				// The negative, neutral and positive buttons map to Buy, Sell and Add to
				// portfolio; the dialog cannot be cancelled, so the user must pick one of them.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (OptionChainsActivity.this);

				// set dialog message
				alertDialogBuilder
					.setTitle("Please choose!")
					.setMessage("What do you want do?")
					.setNegativeButton("Buy",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + info.m_symbol + "&quantity=10&side=buy&type=market&duration=day";
							Uri uri = Uri.parse(url_string);
							Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(openBrowser);        		
					    }
					  })
					.setNeutralButton("Sell",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?class=equity&symbol=" + info.m_symbol + "&quantity=10&side=sell&type=market&duration=day";
							Uri uri = Uri.parse(url_string);
							Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(openBrowser);        		
						}
					  })
					.setPositiveButton("Add to portfolio",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Singleton s = Singleton.getInstance();
							s.add_new_info(info.m_symbol, "");
							Toast toast = Toast.makeText(OptionChainsActivity.this.getApplicationContext(), info.m_symbol + " added to portfolio!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
							toast.show();
						}
					  })
					.setCancelable(false);
					
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
					
				// show it
				alertDialog.show();

			}  
		});    	
    	
		
	}

	public void update_quote_progress(boolean in_progress) {
		// Shows or hides the whole progress layout; GONE also frees its space.
		LinearLayout progress_bar = (LinearLayout) findViewById(R.id.option_chains_progress_layout);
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

    
    /**
     * Renders each option as one row of viewResourceId, and takes each row's data from the
     * Singleton's options_list by position rather than from the adapter's own items.
     */
    public class OptionInfoAdaptor extends ArrayAdapter<Singleton.OptionInfo> {
        private int viewResourceId;

        public OptionInfoAdaptor(Context context, int viewId, ArrayList<Singleton.OptionInfo> history_items) {
                super(context, viewId, history_items);
                viewResourceId = viewId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Singleton s = Singleton.getInstance();
                View view = convertView;

                // Inflates a new row only when no recycled view is supplied; the code below
                // overwrites each field of a recycled row.
                if(view == null){
                        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = vi.inflate(viewResourceId, null);
                }

				Singleton.OptionInfo option_info = s.options_list.get(position);

                if (option_info != null) {
                        TextView info_quote = (TextView) view.findViewById(R.id.call_put_str);
                        
                        // Each field lookup is null-checked, so a row layout that lacks a field
                        // just skips it.
                        if (info_quote != null) {
							// Upper-casing lets "call" and "Call" both match; any other type
							// leaves the text colour the view already had.
							String option_type_str = option_info.m_type.toUpperCase();
                        	info_quote.setText(option_type_str);
                        	if (option_type_str.equals("CALL")) {
                        		info_quote.setTextColor(Color.GREEN);
                        	} else if (option_type_str.equals("PUT")) {
                        		info_quote.setTextColor(Color.RED);
                        	}
                        }

                        info_quote = (TextView) view.findViewById(R.id.option_strike_price);
                        if (info_quote != null) {
                        	// Strike and last price get a dollar sign, while bid and ask are
                        	// joined with a slash and get none.
                        	info_quote.setText("$" + s.format_number(option_info.m_strike, 4, true));
                        }

                        info_quote = (TextView) view.findViewById(R.id.option_open_interest);
                        if (info_quote != null) {
                        	info_quote.setText("" + option_info.m_open_interest);
                        }
                        
                        info_quote = (TextView) view.findViewById(R.id.option_last_trade);
                        if (info_quote != null) {
                        	info_quote.setText("$" + s.format_number(option_info.m_last, 5, true));
                        }
                        
                        info_quote = (TextView) view.findViewById(R.id.option_bid_ask);
                        if (info_quote != null) {
                        	info_quote.setText(s.format_number(option_info.m_bid, 5, true) + "/" + s.format_number(option_info.m_ask, 5, true));
                        }

                }

                return view;
        }
    }

    
}
