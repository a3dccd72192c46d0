/*
 * Shows screener results for one trading day and one market, runs the background calculateService
 * that produces them, and gates opening each screen behind purchase flags held in the shared
 * Singleton. onResume loads the cached state, registers messageReceiver and fills the market
 * spinner. It then either reuses a recent result file or starts the service through
 * update_screeners. update_report_progress reacts to status strings, and its DONE case rebuilds
 * the table through update_screen_table. The day comes from Singleton.m_days_offset, which the
 * arrow buttons change before restarting the service; m_market_index picks which count each row
 * shows, and row taps go to onClick(View), which checks flags before opening a screen.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Iterator;

public class ScreenerMenuActivity extends Activity implements View.OnClickListener
{
	/**
	 * Registered for the "Take_Message3" action in onResume and unregistered in onPause; it is
	 * built with a reference to this activity.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver(this);	 
	/**
	 * Every use below checks for null before dismissing, both in the status branches and in
	 * onDestroy.
	 */
	private ProgressDialog progress_dialog = null;
	/**
	 * Set while onResume fills the market spinner; the selection listener ignores events while it
	 * is true.
	 */
	boolean m_loading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screener_menu);

		// Captured as final so every click handler below reads and changes the same shared day
		// offset at click time.
		final Singleton s = Singleton.getInstance();

		TextView LinkButton = (TextView) findViewById(R.id.url_link3);
		LinkButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Uri uri = Uri.parse("http://www.charts-home.example");
				Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openBrowser);			
			}
		});	
		
		
		// Refresh reruns the current day with force_refresh true, while both arrow buttons pass
		// false.
		ImageView screenerButton = (ImageView) findViewById(R.id.refresh_screen_button);
		screenerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				update_screeners(s.m_days_offset, true);
			}			
		});
			
		// The handler on older_button steps m_days_offset down by one, and get_newest_offset()
		// acts as its floor. With a newest offset of 0 and a current offset of 2, a click sets 1
		// and restarts the service; at 0 it only shows an end-reached dialog.
		ImageView newerButton = (ImageView) findViewById(R.id.older_button);
		newerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if (s.m_days_offset <= s.get_newest_offset())
				{
					// At the floor, an install without the full version whose purchase entry is
					// not hidden gets an offer to open PaymentMenuActivity; every other install
					// gets a plain notice with OK.
					if (!s.is_full_version() && !s.hide_purchase_from_menu())
					{
						String msg_str   = getResources().getString(R.string.general_str_screen_menu_msg1);
						String tmp_str   = getResources().getString(R.string.general_str_end_reached);	
						String continue_str   = getResources().getString(R.string.general_str_continue);
						String not_now_str   = getResources().getString(R.string.button_str_not_now);
							
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScreenerMenuActivity.this);
						alertDialogBuilder.setTitle(tmp_str);
						alertDialogBuilder.setMessage(msg_str)
						.setPositiveButton(continue_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
								startActivity(intent);              
							}
						})
						.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{ }
						})
						.setCancelable(false);
						
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
					else
					{
						String msg_str   = getResources().getString(R.string.general_str_most_recent_date);
						String tmp_str   = getResources().getString(R.string.general_str_end_reached);	
						String ok_str   = getResources().getString(R.string.button_str_ok);
							
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScreenerMenuActivity.this);
						alertDialogBuilder.setTitle(tmp_str);
						alertDialogBuilder.setMessage(msg_str)
						.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{ }
						})
						.setCancelable(false);
						
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				else
				{
					// The offset is changed in the Singleton before the service starts, so later
					// clicks and the next onResume see the new day even if the run fails.
					s.m_days_offset -= 1;
					update_screeners(s.m_days_offset, false);	
				}
			}
		});
			
		// The handler on newer_button raises the offset with no upper bound check; the service
		// receives whatever value results.
		ImageView olderButton = (ImageView) findViewById(R.id.newer_button);
		olderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				s.m_days_offset += 1;
				update_screeners(s.m_days_offset, false);								
			}
		});
		
		Button purchaseButton = (Button) findViewById(R.id.purchase_button);		
		// The purchase button is wired only for a disabled install whose purchase entry is not
		// hidden; otherwise both it and its caption are removed from layout. FORCE_PAY, RENEW or
		// declining ASK_PAY or ASK_REVIEW can make them visible again later.
		if (s.is_disabled() && !s.hide_purchase_from_menu())
		{	
			purchaseButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent); 						
				}
			});				
		}
		else
		{
			purchaseButton.setVisibility(View.GONE);
			TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
			purchase_text.setVisibility(View.GONE);
		}			
		
		// Stopping goes through the local no-argument stopService(), which also restores the
		// refresh control, and then confirms with a centered toast.
		ImageButton stop_button = (ImageButton)findViewById(R.id.screenMenu_stopButton);		
		stop_button.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v)
		    {
		    	stopService();
		    	Toast toast = Toast.makeText(getApplicationContext(), "Screener Stopped!", Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER,0,0);
		    	toast.show();
		    }
		});		
	}	
		
	/**
	 * Rebuilds the whole table from Singleton.screen_list on every call, so it must run after
	 * screen_list has been filled by load_screen_file or a finished run. Each entry becomes one
	 * two-cell row of title and count, and a spanning grey header row is inserted whenever
	 * m_cat_id differs from the previous entry's.
	 */
	public void update_screen_table()
	{
		TableLayout content_table = (TableLayout) findViewById(R.id.screen_menu_table); 
		// Clearing first keeps repeated calls from DONE, market changes and onResume from stacking
		// duplicate rows.
		content_table.removeAllViews();
		// The title column may shrink to fit long titles while the count column keeps its full
		// width.
		content_table.setColumnShrinkable(0, true);
		content_table.setColumnShrinkable(1, false);
		
		Singleton s = Singleton.getInstance();
		// Starting at -1 makes the first entry produce a header unless its own m_cat_id is -1.
		int last_cat_id = -1;
		
		Iterator<Singleton.ScreenInfo> iter = s.screen_list.iterator();
		while (iter.hasNext())
		{
			Singleton.ScreenInfo info = iter.next();
			
			// Category header row when the category changes
		    if(last_cat_id != info.m_cat_id)
		    {
		    	// Headers follow runs, not distinct categories: ids 1, 1, 2, 1 give headers before
		    	// the first, third and fourth rows, so an ungrouped list shows the same category
		    	// header more than once.
		    	TableRow tr = new TableRow(this);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				tr.setBackgroundColor(Color.parseColor("#aaaaaa"));		    	
		    	TextView t1 = new TextView(this);
		    	t1.setText(info.m_category);		    	
		    	
		    	LayoutParams layout_param = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		    	layout_param.setMargins(2, 1, 2, 1);
		    	// A span of 2 lets the header cover both the title and the count columns.
		    	layout_param.span = 2;
		    	layout_param.gravity = Gravity.CENTER;
		    	t1.setLayoutParams(layout_param);		    	
		    	t1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				t1.setTypeface(null, Typeface.BOLD);
				t1.setTextColor(Color.parseColor("#1111cc"));		    			    
				t1.setBackgroundColor(Color.parseColor("#aaaaaa"));
				
				tr.addView(t1);				
				content_table.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    }
		    
			TableRow tr2 = new TableRow(this);
			tr2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tr2.setBackgroundResource(R.drawable.tablerow_selection);
			
			TextView t2_1 = new TextView(this);
			t2_1.setText(info.m_title);
				    					    
		    LayoutParams layout_param = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		    layout_param.setMargins(2, 1, 2, 1);
			t2_1.setLayoutParams(layout_param);		    	
			t2_1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			t2_1.setTypeface(null, Typeface.BOLD);
			t2_1.setTextColor(Color.parseColor("#dddddd"));		    			    
			t2_1.setBackgroundColor(Color.parseColor("#000000"));
			tr2.addView(t2_1);			
			
			TextView t2_2 = new TextView(this);
			// Counts are stored per market and m_market_index picks the element, so it must be a
			// valid index into m_counts for every entry. This is why a spinner change only
			// re-renders and does not rerun the service.
			t2_2.setText(info.m_counts[s.m_market_index] + "");
				    					    
		    LayoutParams layout_param2 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		    layout_param2.setMargins(2, 1, 2, 1);
			t2_2.setLayoutParams(layout_param2);		    	
			t2_2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			t2_2.setTypeface(null, Typeface.BOLD);
			t2_2.setTextColor(Color.parseColor("#dddddd"));		    			    
			t2_2.setBackgroundColor(Color.parseColor("#000000"));
			tr2.addView(t2_2);
													
			// The title id is stored as the row tag and parsed back to an int in onClick(View),
			// which this activity handles for every data row.
			tr2.setTag(info.m_title_id);
			tr2.setOnClickListener(this);
								
			content_table.addView(tr2,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));			

			last_cat_id = info.m_cat_id;
		}
		
	    // Fades the rebuilt table in over one second and keeps the final opaque state after the
	    // animation ends.
	    AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f);
	    fadeIn.setDuration(1000);
	    fadeIn.setFillAfter(true);
	    content_table.setAnimation(fadeIn);		
	}
	  
	/**
	 * Dispatches on an exact, case-sensitive status string; statuses that match no branch do
	 * nothing, and status must not be null since equals is called on it. FAIL, the disable,
	 * payment and update statuses stop calculateService and show a non-cancelable dialog. WARNING
	 * only shows a toast, CONNECTING switches the toolbar to its running state, and DONE loads the
	 * result date and redraws the table.
	 */
	public void update_report_progress(String status, String message)
	{				
		// FAIL dismisses any progress dialog, stops the service and shows the message under the
		// stopped title with only OK.
		if (status.equals("FAIL"))
		{
			if (progress_dialog != null)
			 	progress_dialog.dismiss();
			
			stopService();
						  
			String ok_str = getResources().getString(R.string.button_str_ok);
			String stopped_str = getResources().getString(R.string.general_str_stopped);
		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(stopped_str);
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    { }
			})
			.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													
		}
		else if (status.equals("DISABLED"))
		{
			// DISABLED offers an email intent whose subject joins the app name and m_android_id,
			// so the device can be identified from the message.
			if (progress_dialog != null)
				progress_dialog.dismiss();		

			stopService();
			    	   
			String ok_str  = getResources().getString(R.string.button_str_ok);
	    	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Disabled");
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Singleton s = Singleton.getInstance();
					Uri data = Uri.parse("mailto:owner@mail.example?subject=" + getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")" + " Disabled Device");
					Intent email_intent = new Intent(Intent.ACTION_VIEW);
					email_intent.setData(data);
					startActivity(email_intent);
		 }})
    .setCancelable(false);	    	
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();						
		}	
		else if (status.equals("ASK_PAY"))
		{
			// ASK_PAY stops the service but leaves any progress dialog open. Not now reveals and
			// wires the purchase button, so buying stays reachable after the dialog closes.
			stopService();		
	    	
			String support_str = getResources().getString(R.string.button_str_please_support);
			String buy_str = getResources().getString(R.string.button_str_buy);
			String not_now_str = getResources().getString(R.string.button_str_not_now);				
				
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(support_str);
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(buy_str, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent);    		
		    }
			})
			.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    {
			    	Button purchaseButton = (Button) findViewById(R.id.purchase_button);
			    	purchaseButton.setVisibility(View.VISIBLE);
			    	TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
			    	purchase_text.setVisibility(View.VISIBLE);
			    	purchaseButton.setOnClickListener(new View.OnClickListener() 
			    	{
			    		@Override
			    		public void onClick(View arg0) 
			    		{
			    			Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
			    			startActivity(intent);  					
			    		}
			    	});    		
			    }    		
			})
			.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													
		}
		else if (status.equals("ASK_REVIEW"))
		{
			stopService();
	    	
			String support_str = getResources().getString(R.string.button_str_please_support);
			String buy_str = getResources().getString(R.string.button_str_buy);
			String not_now_str = getResources().getString(R.string.button_str_not_now);				
				
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(support_str);
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(buy_str, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent);    		
		    }
			})
			.setNeutralButton("Rate", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
					startActivity(marketIntent);				
		    }
			})			
			.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    {
			    	Button purchaseButton = (Button) findViewById(R.id.purchase_button);
			    	purchaseButton.setVisibility(View.VISIBLE);
			    	TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
			    	purchase_text.setVisibility(View.VISIBLE);
			    	purchaseButton.setOnClickListener(new View.OnClickListener() 
			    	{
			    		@Override
			    		public void onClick(View arg0) 
			    		{
			    			Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
			    			startActivity(intent);  					
			    		}
			    	});    		
			    }    		
			})
			.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													
		}		
		else if (status.equals("UPDATE"))
		{
			// UPDATE is optional: Not now just closes the dialog, and the table keeps whatever it
			// showed before.
			stopService();		
		
			String ok_str = getResources().getString(R.string.button_str_ok);
			String update_str = getResources().getString(R.string.button_str_please_update);
			String not_now_str = getResources().getString(R.string.button_str_not_now);	

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(update_str);
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    {
		    		Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));
		    		Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
		    		startActivity(marketIntent);				
			    }
			})
			.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{ }
		 }).setCancelable(false);											 
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													
		}	
		else if (status.equals("FORCE_UPDATE"))
		{
			// FORCE_UPDATE has only the store button, and because the dialog is not cancelable
			// that button is the only way to close it.
			stopService();			
			
			if (progress_dialog != null)
				progress_dialog.dismiss();

			String ok_str = getResources().getString(R.string.button_str_ok);    	
			String update_str = getResources().getString(R.string.button_str_please_update);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(update_str);
			alertDialogBuilder.setMessage(message)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    {
					Uri marketUri = Uri.parse("market://details?id=" + getResources().getText(R.string.package_name));
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
					startActivity(marketIntent);				
			 }}).setCancelable(false);
			 
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													
		}	
		else if (status.equals("FORCE_PAY") || status.equals("RENEW"))
		{
			// FORCE_PAY and RENEW share one branch; the purchase button is shown and wired before
			// the dialog, so it stays available after OK.
			stopService();
			
			if (progress_dialog != null)
				progress_dialog.dismiss();
			
			Button purchaseButton = (Button) findViewById(R.id.purchase_button);
			purchaseButton.setVisibility(View.VISIBLE);
	    	TextView purchase_text = (TextView) findViewById(R.id.purchase_text);
	    	purchase_text.setVisibility(View.VISIBLE);	    
			purchaseButton.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View arg0) 
			    {
			    	Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent);				    
			    }
			});	    	
			
			String ok_str = getResources().getString(R.string.button_str_ok);
			String pay_str = getResources().getString(R.string.button_str_please_pay);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle(pay_str);
	    	alertDialogBuilder.setMessage(message)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog,int id)
			    {
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent);				    	
			    }}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();						
		}	
		else if (status.equals("WARNING"))
		{
			// WARNING does not stop the service, so the run continues after the toast.
			Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0,0);
	    	toast.show();								
		}
		else if (status.equals("DISABLE"))
		{
			// DISABLE differs from DISABLED only in its title, its hard-coded Ok label and the
			// email subject, which has no trailing device text.
			stopService();
			
			if (progress_dialog != null)
				progress_dialog.dismiss();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Disabled!");
			alertDialogBuilder.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Singleton s = Singleton.getInstance();
					Uri data = Uri.parse("mailto:support@mail.example?subject=" + getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
					Intent email_intent = new Intent(Intent.ACTION_VIEW);
					email_intent.setData(data);
					startActivity(email_intent);
				}})
			.setCancelable(false);	    	
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();						
		}	
		else if (status.equals("DONE"))
		{
			// DONE takes the date from the result file name, keeping the part before the first
			// dot: "abc.dat" shows "abc". When the path does not name an existing regular file,
			// the field is set to an empty string.
			if (progress_dialog != null)
				progress_dialog.dismiss();	
			
			Singleton s = Singleton.getInstance();
			String date_str = "";
		
			File file = new File(s.m_current_screen_data_path);
			if (file != null && file.isFile())
			{
				String[] str_array3 = file.getName().split("\\.");
				date_str = str_array3[0];
			}
			
			TextView date_field = (TextView)findViewById(R.id.screen_date_field);
			date_field.setText(date_str);
			
    	    // Returns the toolbar to idle: progress hidden, refresh shown, stop hidden.
    	    ProgressBar quote_progress_bar = (ProgressBar)findViewById(R.id.screenMenu_progress_bar);
    	    quote_progress_bar.setVisibility(View.GONE);
    	    
    	    ImageView refresh_button = (ImageView)findViewById(R.id.refresh_screen_button);
    	    refresh_button.setVisibility(View.VISIBLE);    	    
    	    
    	    ImageButton stop_button = (ImageButton)findViewById(R.id.screenMenu_stopButton);
    	    stop_button.setVisibility(View.GONE);
    	    
		    // The table is rebuilt last, after the date field, from the current
		    // Singleton.screen_list.
		    update_screen_table();							
		}
		else if (status.equals("CONNECTING"))
		{
    	    // CONNECTING is the inverse of the idle state: progress and stop shown, refresh
    	    // hidden.
    	    ProgressBar quote_progress_bar = (ProgressBar)findViewById(R.id.screenMenu_progress_bar);
    	    quote_progress_bar.setVisibility(View.VISIBLE);
    	    
    	    ImageView refresh_button = (ImageView)findViewById(R.id.refresh_screen_button);
    	    refresh_button.setVisibility(View.GONE);
    	    
    	    ImageButton stop_button = (ImageButton)findViewById(R.id.screenMenu_stopButton);
    	    stop_button.setVisibility(View.VISIBLE);    	    
		}
	}
	
	/**
	 * Overloads the platform stopService(Intent) with a no-argument version; the call inside
	 * passes an Intent, so it resolves to the inherited method. It then resets the toolbar to
	 * idle, so each branch that calls it leaves the controls consistent.
	 */
	protected void stopService() 
	{
		Intent intent = new Intent(this, calculateService.class);
		stopService(intent);

		ImageButton stop_button = (ImageButton)findViewById(R.id.screenMenu_stopButton);
		stop_button.setVisibility(View.GONE);

		ProgressBar quote_progress_bar = (ProgressBar)findViewById(R.id.screenMenu_progress_bar);
		quote_progress_bar.setVisibility(View.GONE);
		
	    ImageView refresh_button = (ImageView)findViewById(R.id.refresh_screen_button);
	    refresh_button.setVisibility(View.VISIBLE);    	    
	}
			
	@Override
    protected void onPause() 
	{ 
		// Must stay paired with the registerReceiver call in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(messageReceiver);		
    	
		Singleton s = Singleton.getInstance();
		// saveCache runs on every pause; it is the counterpart of the loadCache call at the start
		// of onResume.
		s.saveCache();
		
		super.onPause();    	
    }											

	@Override
	protected void onResume()
	{ 
		final Singleton s = Singleton.getInstance();		
		// loadCache runs before any check, so is_disabled, m_renew, m_reduced_functions, the
		// offset and the timestamp reflect the stored state.
		s.loadCache(this);
		
		// A disabled install gets a purchase dialog, with the renewal text when m_renew is set;
		// otherwise a non-full version with reduced functions gets a prompt that can be cancelled.
		// Neither dialog stops the rest of onResume, so the screen still loads behind it.
		if (s.is_disabled())
		{
			String msg_str = getResources().getString(R.string.general_str_disabled_please_buy);
			if (s.m_renew)
				msg_str = getResources().getString(R.string.general_str_renew_msg);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Disabled!");
			alertDialogBuilder.setMessage(msg_str)
			.setPositiveButton("Ok",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class);
					startActivity(intent);    		    
				}
			})
			.setCancelable(false);	    		
				    		
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													    				    		   				    			    		
		}
		else if (!s.is_full_version() && s.m_reduced_functions)
		{
			String tmp_str   = getResources().getString(R.string.general_str_screen_menu_msg2);
			String ok_str   = getResources().getString(R.string.button_str_ok);   		
			String stopped_str   = getResources().getString(R.string.general_str_stopped);    		
			String cancel_str   = getResources().getString(R.string.button_str_cancel);  		    
	    		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(stopped_str);
			alertDialogBuilder.setMessage(tmp_str)
			.setPositiveButton(ok_str,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
					startActivity(intent);    		    
				}
			})
			.setNegativeButton(cancel_str, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{					
				}
			})
			.setCancelable(false);
				    		
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();													    				    			    				    		   				    			    		
		}			
		
		super.onResume();
		
		// Status broadcasts with the "Take_Message3" action are received only between onResume and
		// onPause.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("Take_Message3");
		registerReceiver(messageReceiver, ifilter);
		
		// Ads load only when show_ad() is true; otherwise the ad view is removed from layout.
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
		
		// m_loading brackets the adapter and selection setup so that the selection listener skips
		// events raised by it.
		m_loading = true;
		final Spinner market_combo = (Spinner) findViewById(R.id.market_combo);  

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, s.m_market_str_array);
		adapter1.setDropDownViewResource(R.layout.my_spinner_item);  
		market_combo.setAdapter(adapter1);

		// Restores the saved market before any listener is attached.
		market_combo.setSelection(s.m_market_index);
		m_loading = false;
		
		// Attach the listener after layout so the initial selection does not trigger it
		market_combo.post(new Runnable() {
		    public void run() {
				market_combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
					{
						if (!m_loading)
						{
							Singleton s = Singleton.getInstance();
							// A market change stores the new index, rereads the date from the
							// current file name and re-renders the table from counts already
							// loaded for all markets; no service run is started.
							s.m_market_index = pos;
							
							String date_str = "";				
							File file = new File(s.m_current_screen_data_path);
							if (file != null && file.isFile())
							{
								String[] str_array3 = file.getName().split("\\.");
								date_str = str_array3[0];
							}
							
							TextView date_field = (TextView)findViewById(R.id.screen_date_field);
							date_field.setText(date_str);			        
							
							update_screen_table();
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{ }
				});			    }
		});
		
		// Staleness rule: more than 60*60*1000 = 3,600,000 ms since the last service start reruns
		// the current offset. A start 30 minutes ago, or 1,800,000 ms, reuses the saved result
		// file instead.
		long curr_time = System.currentTimeMillis();
		if (curr_time - s.m_screener_timestamp > 60*60*1000)
		{	
			update_screeners(s.m_days_offset, false);														
		}
		else
		{
			// If the data is recent enough, load the file at m_current_screen_data_path and render
			// it at once, without waiting for a DONE status.
			File file = new File(s.m_current_screen_data_path);
			
			if (file.exists())
			{		
				s.load_screen_file(s.m_current_screen_data_path, this);			
			
				// Same date rule as DONE: the text before the first dot of the file name.
				String[] str_array3 = file.getName().split("\\.");
				String date_str = str_array3[0];
				
				TextView date_field = (TextView)findViewById(R.id.screen_date_field);
				date_field.setText(date_str);				
				
				update_screen_table();
			}
			else
			{
				// With no result file, the offset falls back to the newest day before the service
				// is started.
				s.m_days_offset = s.get_newest_offset();
				update_screeners(s.m_days_offset, false);
			}
		}
	}		

	/**
	 * Starts calculateService with the extras "screen" (the day offset) and "force_refresh". It
	 * then stamps m_screener_timestamp with the start time, not the finish time, so a run that
	 * fails still counts toward the one-hour window in onResume.
	 */
	protected void update_screeners(int day_offset, boolean force_refresh) 
	{
		Singleton s = Singleton.getInstance();
		
		Intent intent = new Intent(this, calculateService.class);
		intent.putExtra("screen", day_offset);
	    intent.putExtra("force_refresh", force_refresh);	    
		startService(intent);
		
		s.m_screener_timestamp = System.currentTimeMillis();		
	}

	@Override
	protected void onDestroy() 
	{
		// Dismisses a progress dialog that is still showing, so it is not left attached to the
		// destroyed window.
		if(progress_dialog != null && progress_dialog.isShowing())
		{
			progress_dialog.dismiss();
			progress_dialog = null;
		}

		super.onDestroy();	    	
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.activity_screener_menu, menu);
		
		Singleton s = Singleton.getInstance();				
		// menu.getItem(0) hides whichever item comes first in the inflated menu, so this relies on
		// the item order in that menu resource.
		if (s.hide_purchase_from_menu())
		{
			MenuItem end = menu.getItem(0);
			end.setEnabled(false);
			end.setVisible(false);
		}
		
		return true;
	}
	    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Singleton s = Singleton.getInstance();
		
		switch (item.getItemId()) 
		{
		case R.id.about_trendline_menuitem:
			
			this.startActivity(new Intent(this, AboutTrendlinesActivity.class));    	 				
			break;
			
    	case R.id.activate_license_menuitem:
			
    		final Intent intent4 = new Intent(this, PaymentMenuActivity.class); 
			startActivity(intent4);				    	    
    		break;	    	

    	case R.id.refresh_menuitem:
    		
			// Same forced refresh as the toolbar refresh button.
			update_screeners(s.m_days_offset, true);				    	
			break;    	    	
    		
		case R.id.pelralia_menuitem:
		
			this.startActivity(new Intent(this, AboutActivity.class));    	 				
			break;		

		}
		// Every item, matched or not, is reported as handled.
		return true; 
	}	
	
	/**
	 * Handles taps on data rows. The tag set in update_screen_table is parsed as an int, so any
	 * view routed here needs a decimal integer tag; findScreen then looks the screen up, and a
	 * null result shows the corrupted-results dialog. Category 2 needs flag 8, category 3 needs
	 * the rule below, and all other categories need flag 16 or 32. A pass opens
	 * ScreenViewActivity; a failure shows a wait notice when purchase is hidden and m_amazon_app
	 * is set, and a buy prompt otherwise.
	 */
	public void onClick(View v) 
	{	
		int i = Integer.parseInt(v.getTag().toString());	

		Singleton s = Singleton.getInstance();
		Singleton.ScreenInfo info = s.findScreen(i);
		
		if (info != null)
		{
			if (info.m_cat_id == 2)
			{			
				// 8: trendlines package
				if (!s.test_activated_flag(8))
				{	    	    	    	    		
					// The wait notice replaces the buy prompt; its OK has no listener and only
					// closes the dialog.
					if (s.hide_purchase_from_menu() && s.m_amazon_app)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder.setTitle("Please wait!");
						alertDialogBuilder.setMessage("This feature will be available on " + s.m_amazon_activation_date)
						.setPositiveButton("Ok", null)
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();						
					}
					else
					{
						String message = "You need Trendlines Package subscription to use this feature! Please support!";
						if (s.m_app_id == 2) // Pro version
							message = "You need pro-version subscription. Please support!";
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						String buy_str   = getResources().getString(R.string.button_str_buy);
						String support_str = getResources().getString(R.string.button_str_please_support);     	  						
						String not_now_str   = getResources().getString(R.string.button_str_not_now); 						

						alertDialogBuilder.setTitle(support_str);
						alertDialogBuilder.setMessage(message)
						.setPositiveButton(buy_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
								startActivity(intent);    		
						}
						})
						.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{													
							}
						})
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();			
					}
				}
				else
				{
				   	// Opens ScreenViewActivity with the row's m_title_id under the "screen_id"
				   	// extra.
				   	final Intent intent = new Intent(this, ScreenViewActivity.class);
				    intent.putExtra("screen_id", info.m_title_id);
			    	startActivity(intent);
				}						
			}		
			else if (info.m_cat_id == 3)
			{
				// For m_app_id 2, only m_activated_flags decides: 3 blocks, and 4 or more allows.
				// For any other app id, demark_enabled() alone decides.
				if ((!s.demark_enabled() && s.m_app_id != 2) || (s.m_app_id == 2 && s.m_activated_flags < 4))
				{	    	    	    	    		
					if (s.hide_purchase_from_menu() && s.m_amazon_app)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder.setTitle("Please wait!");
						alertDialogBuilder.setMessage("This feature will be available on " + s.m_amazon_activation_date)
						.setPositiveButton("Ok", null)
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();						
					}
					else
					{
						String message = "You need TR / TD Sequential (Demark) Indicator Package subscription to use this feature! Please support!";
						if (s.m_app_id == 2) // Pro version
							message = "You need pro-version subscription. Please support!";
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						String buy_str   = getResources().getString(R.string.button_str_buy);
						String support_str = getResources().getString(R.string.button_str_please_support);     	  						
						String not_now_str   = getResources().getString(R.string.button_str_not_now);
			
						alertDialogBuilder.setTitle(support_str);
						alertDialogBuilder.setMessage(message)
						.setPositiveButton(buy_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								Singleton s = Singleton.getInstance();

								Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
								startActivity(intent);    		
						}
						})
						.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{													
							}
						})
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();			
					}
				}
				else
				{
				   	final Intent intent = new Intent(this, ScreenViewActivity.class);
				    intent.putExtra("screen_id", info.m_title_id);
			    	startActivity(intent);
				}		
			}
			else
			{
				// 16 / 32: screeners package flags
				if (s.test_activated_flag(16) || s.test_activated_flag(32))
				{	    	    	    	    		
				   	final Intent intent = new Intent(this, ScreenViewActivity.class);
				    intent.putExtra("screen_id", info.m_title_id);
			    	startActivity(intent);
				}
				else
				{
					if (s.hide_purchase_from_menu() && s.m_amazon_app)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						alertDialogBuilder.setTitle("Please wait!");
						alertDialogBuilder.setMessage("This feature will be available on " + s.m_amazon_activation_date)
						.setPositiveButton("Ok", null)
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();						
					}
					else
					{
						String message = "You need Screeners Package subscription to use this feature! Please support!";
						if (s.m_app_id == 2) // Pro version
							message = "You need pro-version subscription. Please support!";
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
						String buy_str   = getResources().getString(R.string.button_str_buy);
						String support_str = getResources().getString(R.string.button_str_please_support);     	  						
						String not_now_str   = getResources().getString(R.string.button_str_not_now);
			
						alertDialogBuilder.setTitle(support_str);
						alertDialogBuilder.setMessage(message)
						.setPositiveButton(buy_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{
								Singleton s = Singleton.getInstance();

								Intent intent = new Intent(ScreenerMenuActivity.this, PaymentMenuActivity.class); 
								startActivity(intent);    		
						}
						})
						.setNegativeButton(not_now_str, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int id)
							{													
							}
						})
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();			
					}
				}
			}		
		}
		else
		{
			// Reached when findScreen returns null for the parsed tag; the dialog only closes and
			// changes no state.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("No results!");
			alertDialogBuilder.setMessage("There is a corrupted results in this screener. Please refresh or contact administrator!")
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
				}
			})
			.setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();																	
		}
	}		
}
