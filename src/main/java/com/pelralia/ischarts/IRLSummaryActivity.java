/*
 * Shows a table of per-strategy results for the current symbol: profit probability, average
 * return, win/loss count and hold duration. The numbers come from Singleton.irl_summary_map after
 * calculateService runs. Each onResume registers messageReceiver for the "Take_Message14"
 * broadcast and starts the service with init_IRL_Summary set. The receiver passes each status to
 * update_progress, which shows a spinner on LOADING, a notice on FAIL, and rebuilds the table on
 * DONE. The update button sends the same request with force_refresh set, and onPause unregisters
 * the receiver and saves the Singleton cache that onResume loads again.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class IRLSummaryActivity extends Activity {
	/**
	 * Built with this activity so that onReceive routes to update_progress here; it is registered
	 * in onResume and unregistered in onPause, so it only hears broadcasts while the activity is
	 * resumed.
	 */
	private MessageReceiver messageReceiver		= new MessageReceiver(this);
	/**
	 * Set when a LOADING status arrives and cleared again on FAIL or DONE, or released in
	 * onDestroy.
	 */
	private ProgressDialog progress_dialog		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irl_summary);

		Singleton.getInstance();
  		// Locks the screen to landscape whatever the device orientation.
  		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
  		
        Button calculateButton			= (Button) findViewById (R.id.IRLSummary_update_button);
		calculateButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Same request that onResume makes, but with force_refresh true; the outcome comes
		    	// back through the Take_Message14 broadcast to update_progress.
		    	Intent intent = new Intent(IRLSummaryActivity.this, calculateService.class);
		    	intent.putExtra("force_refresh", true);
		    	intent.putExtra("init_IRL_Summary", true);
		    	startService(intent);
		    }
		});

        Button help_button	= (Button) findViewById (R.id.IRLSummary_help_button);
        help_button.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View viewParam) {
   				// Opens the help page in whatever app handles ACTION_VIEW for this URI; the menu's
   				// help item uses the same address.
   				Uri uri = Uri.parse("http://www.chartvendor.example/about_irl.html#help");
   			    Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
   			    startActivity(openBrowser);
   		 	}
		});

	}

	/**
	 * Rebuilds the whole results table. It clears the table, adds a grey header row with five
	 * titles, then adds one row per allowed strategy from the Singleton summary for the current
	 * symbol, and fades the table in. It creates views, so it must run on the UI thread;
	 * update_progress calls it on DONE.
	 */
	public void update_result_table() {
		Singleton s = Singleton.getInstance();
	 	TableLayout content_table   = (TableLayout)findViewById(R.id.IRL_EOD_Summary_table);
 		// Clearing first stops repeated DONE results from appending duplicate rows under the old
 		// ones.
 		content_table.removeAllViews();
 		
		// Only the strategy-name column may shrink, so long names wrap before the Probability
		// column is squeezed.
		content_table.setColumnShrinkable(0, true);
		content_table.setColumnShrinkable(1, false);
		
 		TableRow title_row = new TableRow(this);
 		title_row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
 		title_row.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		
   		TextView t1			= new TextView(this);
   		t1.setText("Strategy");
   		// A fresh LayoutParams is made for each cell because a view keeps the object it is given,
   		// and the cells use different margins.
   		LayoutParams layout_param=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		layout_param.setMargins(2, 1, 2, 1);
 		layout_param.gravity=Gravity.CENTER;
   		t1.setLayoutParams(layout_param);
 		t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
 		t1.setTextColor(Color.parseColor("#1111cc"));
 		t1.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		title_row.addView(t1);

   		TextView t2			= new TextView(this);
   		t2.setText("Probability");
   		layout_param=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		// The wider right margin of 10 sets the Probability column apart from Avg. Return.
   		layout_param.setMargins(2, 1, 10, 1);
 		layout_param.gravity=Gravity.CENTER;
   		t2.setLayoutParams(layout_param);
 		t2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
 		t2.setTextColor(Color.parseColor("#1111cc"));
 		t2.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		title_row.addView(t2);
 		
   		TextView t3			= new TextView(this);
   		t3.setText("Avg. Return");
   		layout_param=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		layout_param.setMargins(2, 1, 2, 1);
 		layout_param.gravity=Gravity.CENTER;
   		t3.setLayoutParams(layout_param);
 		t3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
 		t3.setTextColor(Color.parseColor("#1111cc"));
 		t3.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		title_row.addView(t3);

   		TextView t4			= new TextView(this);
   		t4.setText("Win/Loss Trades");
   		layout_param=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		layout_param.setMargins(2, 1, 2, 1);
 		layout_param.gravity=Gravity.CENTER;
   		t4.setLayoutParams(layout_param);
 		t4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
 		t4.setTextColor(Color.parseColor("#1111cc"));
 		t4.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		title_row.addView(t4);

   		TextView t6			= new TextView(this);
   		t6.setText("Hold Duration");
   		layout_param=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   		layout_param.setMargins(2, 1, 2, 1);
 		layout_param.gravity=Gravity.CENTER;
   		t6.setLayoutParams(layout_param);
 		t6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
 		t6.setTextColor(Color.parseColor("#1111cc"));
 		t6.setBackgroundColor(Color.parseColor("#aaaaaa"));
 		title_row.addView(t6);
 				
 		content_table.addView(title_row,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
 		
     	// The map is keyed by the lowercased symbol, so m_current_symbol must be non-null. A null
     	// result, meaning no summary for this symbol, leaves only the header row.
     	Singleton.IRLSummaryInfo irl_info	= (Singleton.IRLSummaryInfo) Singleton.irl_summary_map.get(s.m_current_symbol.toLowerCase());

  		// Every per-strategy array in irl_info is read with the same i, so each must be at least
  		// as long as strategy_names.
  		for(int i=0; i < Singleton.strategy_names.length; i++) {
  			boolean visibility_allowed = true;
  			// Sell strategies other than index 1 are only shown when server flag 16 is set
  			if (Singleton.test_server_flag(16) == false) {
  				// Example: with flag 16 clear, a name containing "Sell" at index 3 is skipped,
  				// while index 1 is kept whatever its name.
  				if ( (i != 1) && (Singleton.strategy_names[i].contains("Sell"))) {
  					visibility_allowed = false;
  				}
  			}
  			
  			if ( (irl_info != null) && (visibility_allowed == true) ) {
  				
	  			// pf is turned into a probability as pf/(1+pf)*100. For example, pf 3 gives 3/4 =
	  			// 75 before DF2 formatting, pf 1 gives 50, and pf 0 gives 0.
	  			float pf				= irl_info.profit_factor_array[i];
	  			String probability_str	= null;
	  			// Float.MAX_VALUE is handled apart because in float arithmetic 1f + MAX_VALUE
	  			// rounds back to MAX_VALUE, so the formula would give exactly 100; fixed text is
	  			// shown instead.
	  			if( pf == Float.MAX_VALUE ) {
	  				probability_str	= "99.999%";
	  			} else {
	  				probability_str	= (s.DF2.format((pf/(1f+pf)) * 100f)) + "%";
	  			}
	  			String return_str		= s.DF3.format(irl_info.avg_return_array[i]) + "%";
	  			// Shown as wins/losses, e.g. 5/2; the info label asks for at least 7 trades in
	  			// total before trusting a row.
	  			String win_loss_str		= irl_info.win_count[i] + "/" + irl_info.lose_count[i];
	  			String hold_duration_str= "" + irl_info.best_hold_durations[i];
  			
	 			TableRow tr2	= new TableRow(this);
	 			tr2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	 			// Data rows use a drawable background that reacts to selection, unlike the flat
	 			// grey header.
	 			tr2.setBackgroundResource(R.drawable.tablerow_selection);
	 			
	 			TextView t2_1	= new TextView(this);
	 			t2_1.setText(Singleton.strategy_names[i]);
	 			layout_param=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			layout_param.gravity = Gravity.CENTER;
	 			layout_param.setMargins(1, 1, 2, 1);
	 			t2_1.setLayoutParams(layout_param);
	 			t2_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);	 
	 			t2_1.setTextColor(Color.parseColor("#dddddd"));
	 			t2_1.setBackgroundColor(Color.parseColor("#000000"));
	 			tr2.addView(t2_1);

	 			TextView t2_2	= new TextView(this);
	 			t2_2.setText(probability_str);
	 			layout_param=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			layout_param.setMargins(2, 1, 3, 1);
	 			t2_2.setLayoutParams(layout_param);
	 			// Value cells use a larger 16dip bold text, while the name cell keeps the header's
	 			// 13dip.
	 			t2_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	 
	 			t2_2.setTypeface(null, Typeface.BOLD);
	 			t2_2.setTextColor(Color.parseColor("#dddddd"));
	 			t2_2.setBackgroundColor(Color.parseColor("#000000"));
	 			tr2.addView(t2_2);

	 			TextView t2_3	= new TextView(this);
	 			t2_3.setText(return_str);
	 			layout_param=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			layout_param.setMargins(3, 1, 2, 1);
	 			layout_param.gravity = Gravity.CENTER;
	 			t2_3.setLayoutParams(layout_param);
	 			t2_3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	 
	 			t2_3.setTypeface(null, Typeface.BOLD);
	 			t2_3.setTextColor(Color.parseColor("#dddddd"));
	 			t2_3.setBackgroundColor(Color.parseColor("#000000"));
	 			tr2.addView(t2_3);

	 			TextView t2_4	= new TextView(this);
	 			t2_4.setText(win_loss_str);
	 			layout_param=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			layout_param.setMargins(3, 1, 2, 1);
	 			layout_param.gravity = Gravity.CENTER;
	 			t2_4.setLayoutParams(layout_param);
	 			t2_4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	 
	 			t2_4.setTypeface(null, Typeface.BOLD);
	 			t2_4.setTextColor(Color.parseColor("#dddddd"));
	 			t2_4.setBackgroundColor(Color.parseColor("#000000"));
	 			tr2.addView(t2_4);

	 			TextView t2_6			= new TextView(this);
	 			t2_6.setText(hold_duration_str);
	 			layout_param=new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	 			layout_param.setMargins(3, 1, 2, 1);
	 			layout_param.gravity = Gravity.CENTER;
	 			t2_6.setLayoutParams(layout_param);
	 			t2_6.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);	 
	 			t2_6.setTypeface(null, Typeface.BOLD);
	 			t2_6.setTextColor(Color.parseColor("#dddddd"));
	 			t2_6.setBackgroundColor(Color.parseColor("#000000"));
	 			tr2.addView(t2_6);
	 					 			
	 			content_table.addView(tr2,new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  			}
  		}

	 	// Fades the rebuilt table in from transparent over 1000 ms; fillAfter keeps it fully
	 	// opaque once the animation ends.
	 	Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setFillAfter(true);	            
		content_table.setAnimation(fadeIn);

	}

	/**
	 * Must mirror the registration in onResume, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException; the cache is saved before super.onPause.
	 */
	@Override
	protected void onPause() {
		this.unregisterReceiver(this.messageReceiver);		
		
		Singleton s = Singleton.getInstance(); 
		s.saveCache();
		super.onPause();
	}

    @Override
    protected void onResume() {
	    Singleton s = Singleton.getInstance();
        // The cache is loaded first because is_disabled, m_renew and the other state flags are
        // read right after.
        s.loadCache(this);
        
        // A disabled app gets a non-cancelable dialog whose only button opens PaymentMenuActivity,
        // and m_renew picks the renewal wording. show() does not block, so the rest of onResume
        // still runs behind the dialog.
        if(s.is_disabled()) {
        	String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);  
        	if(s.m_renew) {
        		msg_str = getResources().getString(R.string.general_str_renew_msg);      		
        	}
        	
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        	alertDialogBuilder.setTitle("Disabled!");
        	// set dialog message
        	alertDialogBuilder
        		.setMessage(msg_str)
        		.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog,int id) {
        			    Intent intent = new Intent(IRLSummaryActivity.this, PaymentMenuActivity.class);
    				    startActivity(intent);        			}
        		  })
        		.setCancelable(false);
 
        	// create alert dialog
        	AlertDialog alertDialog = alertDialogBuilder.create();
 
        	// show alert
        	alertDialog.show();            	
        } else {
		    // A build that is not the full version and has reduced functions gets a similar
		    // dialog, with a Cancel button that only closes it.
		    if(s.is_full_version() == false) {
	       		if(s.m_reduced_functions == true) {
	       			String tmp_str		= getResources().getString(R.string.general_str_screen_menu_msg2);
	       			String ok_str		= getResources().getString(R.string.button_str_ok);
	       			String stopped_str	= getResources().getString(R.string.general_str_stopped);        			
	       			String cancel_str	= getResources().getString(R.string.button_str_cancel);  	
	       			
	       			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	       			alertDialogBuilder.setTitle(stopped_str);
	           		// set dialog message
	           		alertDialogBuilder
	           			.setMessage(tmp_str)
	           			.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog,int id) {
	           				    Intent intent = new Intent(IRLSummaryActivity.this, PaymentMenuActivity.class);
	           				    startActivity(intent);
	           				}
	           			  })
	           			 .setNegativeButton(cancel_str,new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog,int id) {
	           				}
	           			  })
	           			.setCancelable(false);
	       
	           		// create alert dialog
	           		AlertDialog alertDialog = alertDialogBuilder.create();
	       
	           		// show alert
	           		alertDialog.show();
	       		}
	        }	            	
        }

        super.onResume();	
        
	    // Ads load only when show_ad allows; otherwise the AdView is set to GONE so it takes no
	    // space in the layout.
	    if(s.show_ad() == true) {
	        AdView adView = (AdView) findViewById(R.id.adView);
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);            	    	
	    } else {
	        AdView adView = (AdView) findViewById(R.id.adView);

        	adView.setVisibility(View.GONE);            	    	
        }	    

  		// Registered before the service is started so that status broadcasts sent in reply are not
  		// missed.
  		IntentFilter ifilter3 = new IntentFilter();
  	  	ifilter3.addAction("Take_Message14");
  	  	this.registerReceiver(this.messageReceiver, ifilter3);

  	  	Intent intent = new Intent(this, calculateService.class);
  		// force_refresh is false here, a normal request on each resume, unlike the update button.
  		intent.putExtra("force_refresh", false);
  		intent.putExtra("init_IRL_Summary", true);
  		startService(intent);
  		
	    // Refreshes the explanatory label, which names the current symbol.
	    loadFields();	
    }

	/**
	 * Handles a status passed on by MessageReceiver. status must be non-null because equals is
	 * called on it, and strings other than LOADING, FAIL and DONE are ignored.
	 */
	public void update_progress(String status) {
		if(status.equals("LOADING") == true) {
			progress_dialog = new ProgressDialog(IRLSummaryActivity.this);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setTitle("Initializing data");
			progress_dialog.setMessage("Initializing data...");
			progress_dialog.setCanceledOnTouchOutside(false);
			// Cancel stops calculateService as well as closing the spinner, so the user can
			// abandon the pending calculation.
			progress_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							stopService();
							progress_dialog.dismiss();
						}
			});
			progress_dialog.show();
		} else if(status.equals("FAIL") == true) {
			if(progress_dialog != null) {
				progress_dialog.dismiss();
				progress_dialog = null;
			}
			// The service is stopped on failure too, and the notice that follows tells the user
			// that data under a day old is not refreshed.
			stopService();
			
		      String ok_str				= getResources().getString(R.string.button_str_ok);
		      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
      		
	    	  alertDialogBuilder.setTitle("Be Patient!");
	      		// set dialog message
	      		alertDialogBuilder
	      			.setMessage("Nothing new!\nYour data is less than 1 day old. Please wait a little longer before updating. \nIf you believe there is an error in the data, please let developer know!")
	      			.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
	      				public void onClick(DialogInterface dialog,int id) {
	      				}
	      			  })
	      			.setCancelable(false);
	      
	      		// create alert dialog
	      		AlertDialog alertDialog = alertDialogBuilder.create();
	      
	      		// show alert
	      		alertDialog.show();
		} else if(status.equals("DONE") == true) {
			if(progress_dialog != null) {
				progress_dialog.dismiss();
				progress_dialog = null;
			}
	
        	// The table is rebuilt only on DONE; LOADING and FAIL leave any earlier rows in place.
        	update_result_table();
	  	}    
	}

	/**
	 * Overload without arguments that stops calculateService. It calls
	 * Context.stopService(Intent), a different signature, so it does not recurse.
	 */
	protected void stopService() {
		Intent intent = new Intent(this, calculateService.class);
		stopService(intent);
	}
	
    /**
     * The symbol is uppercased here for display, while update_result_table lowercases it for the
     * map lookup.
     */
    protected void loadFields() {
 	      Singleton s           	= Singleton.getInstance();

    	  TextView info_label       = (TextView) this.findViewById(R.id.IRLSummary_info_label);
    	  info_label.setText("EOD Indicator Reliability Summary for " + s.m_current_symbol.toUpperCase()
    	  + ": Based on past 1500 day simulation. "
    	  + "Profit Probability is pf/(1+pf) where pf is profit factor defined as (total profit) / (total loss)."
    		+ " To achieve reasonable degree of confidence, please make sure the total number of trades to be at least 7 or more."
    		+ " Once you identify the best indicator, you can optimize with different parameters in IRL window!");
    }
 
    @Override
    protected void onDestroy() {
    	// Dismissing a showing dialog before the activity is destroyed avoids the leaked-window
    	// error Android reports for dialogs left open.
    	if (progress_dialog != null && progress_dialog.isShowing() ) {
    		progress_dialog.dismiss();
    		progress_dialog = null;
    	}
    	super.onDestroy();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_irl_summary, menu);
		return true;
	}

    /**
     * Returns true for every item, handled or not; only the help item has an action.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Singleton.getInstance();

		// Handle item selection
		switch (item.getItemId() ) {
		case R.id.help_menuitem:{
			Uri uri = Uri.parse("http://www.chartvendor.example/about_irl.html#help");
		    Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(openBrowser); 
			break;
		}			
		}
		return true;
	}

    
    /**
     * Shows a one-off message dialog; the OK button has no listener, so pressing it only closes
     * the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }


}
