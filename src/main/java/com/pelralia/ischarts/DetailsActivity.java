/*
 * Shows news for the symbol named in the starting intent and requests it by starting
 * calculateService. onResume loads the shared cache, loads or hides the ad, registers a receiver
 * for the "Take_Message7" action and requests news. onPause unregisters that receiver and saves
 * the cache, so the receiver is registered only while the screen is in the foreground.
 * update_report_progress acts on a status string: it either stops the service and shows a dialog,
 * or rebuilds the news list from the list held in Singleton.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DetailsActivity extends Activity {

	/**
	 * The same instance is passed to registerReceiver and unregisterReceiver; unregistering a
	 * receiver that is not registered throws.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver( this );
	boolean m_loading = false;
	ImageView refresh_news_button = null;
	ProgressBar news_progress_bar = null;
	LinearLayout news_list_section = null;
	String m_symbol = "";
	Singleton.StockInfo m_stock_info = null;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		
		// get symbol passed in by the starting activity
		Intent intent = getIntent();
		// The starting intent must carry this extra, since refresh_news calls methods on m_symbol.
		m_symbol = intent.getStringExtra("symbol");
		
		refresh_news_button = (ImageView)findViewById(R.id.refresh_news_button);
		refresh_news_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh_news(true);
			}
		});
	}

	/**
	 * Shows the progress bar and hides the refresh button while loading, and does the reverse
	 * otherwise. Both views are looked up again on each call and stored back into the fields.
	 */
	public void update_news_progress(boolean in_progress) {
		if ( in_progress ) { 
			news_progress_bar = (ProgressBar)findViewById(R.id.news_progress_bar);
			news_progress_bar.setVisibility( View.VISIBLE );
			refresh_news_button = (ImageView)findViewById(R.id.refresh_news_button);
			refresh_news_button.setVisibility( View.GONE );
		}
		else {
			news_progress_bar = (ProgressBar)findViewById(R.id.news_progress_bar);
			news_progress_bar.setVisibility( View.GONE );
			refresh_news_button = (ImageView)findViewById(R.id.refresh_news_button);
			refresh_news_button.setVisibility( View.VISIBLE );
		}
	}
	
	public void update_report_progress(String status, String message) {
		// The status is compared with equals, so a null status throws. Statuses other than FAIL
		// and DONE_NEWS are ignored.
		if ( status.equals("FAIL") ) {
			// The service is stopped before the dialog appears. The OK button only dismisses the
			// dialog, and setCancelable(false) keeps the back key from closing it.
			stopService();

			String stopped_str = getResources().getString(R.string.general_str_stopped);
			String ok_str = getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(stopped_str);
			alertDialogBuilder.setMessage( message )
			 .setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {} })
			 .setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
		else if ( status.equals("DONE_NEWS") ) {
			// The list is cleared with removeAllViews first so that repeated DONE_NEWS results do
			// not stack duplicate rows.
			update_news_progress(false);

			news_list_section = (LinearLayout)findViewById(R.id.news_list_section);
            news_list_section.removeAllViews();
            
            Singleton s = Singleton.getInstance();
            
    		for ( int n=0; n<s.news_list.size(); ++n ) {
    			final Singleton.NewsInfo news_info = s.news_list.get(n);
    			TextView t1 = new TextView(this);
    			// Each row shows the title in bold, then the description and date in small text,
    			// with the date in its own color.
    			t1.setText(Html.fromHtml("<b>" + news_info.m_title + " </b><small> " + news_info.m_desc + " <font color=\"#00aaaa\">" + news_info.m_date + "</font></small>"));
    			TableRow.LayoutParams layout_param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    			layout_param.setMargins(1, 1, 1, 1);
    			// The size comes from the shared settings object and is read in scaled pixels.
    			t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, s.m_news_text_size); 
    			t1.setLayoutParams(layout_param);
    			t1.setClickable(true);
    			t1.setBackgroundResource(android.R.drawable.list_selector_background);
                t1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// news_info is final, so each row's listener opens NewsWebViewActivity
						// with that row's own url.
						Intent intent = new Intent( DetailsActivity.this, NewsWebViewActivity.class);
						intent.putExtra("url", news_info.m_url );
						startActivity(intent);
					}
				});
                news_list_section.addView(t1);
    		}

    		// fade in news
    		AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
    		fadeIn.setDuration(1000);
    		// setFillAfter keeps the list at full opacity once the one-second fade has ended.
    		fadeIn.setFillAfter(true);
    		news_list_section.setVisibility(View.VISIBLE);
    		news_list_section.setAnimation(fadeIn);
		}
	}

	/**
	 * Overload taking no argument; it stops calculateService through the framework's
	 * stopService(Intent).
	 */
	protected void stopService() {
		Intent intent = new Intent(this,calculateService.class);
		stopService(intent);
	}

	@Override
	protected void onPause() {
		// This must pair with the registerReceiver call in onResume, because unregistering a
		// receiver that is not registered throws.
		unregisterReceiver(messageReceiver);
		Singleton s = Singleton.getInstance();
		s.saveCache();
		super.onPause();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Singleton s = Singleton.getInstance();
		// The cache is reloaded on every resume, before the ad decision and the news request.
		s.loadCache(this);

		// load ad, or hide it when ads are off
		if ( s.show_ad() ) {
			AdView adView = (AdView)findViewById(R.id.adView);
			AdRequest adRequest = (new AdRequest.Builder()).build();
			adView.loadAd(adRequest);
		}
		else {
			AdView adView = (AdView)findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
		
		// The receiver stays registered only from here until the next onPause.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("Take_Message7");
		registerReceiver( messageReceiver, ifilter);
		
		// Each resume requests news with false, while the refresh button and the refresh menu item
		// pass true.
		refresh_news(false);
	}


	public void refresh_news( boolean force_refresh ) {
		update_news_progress(true);
		Intent intent = new Intent(this,calculateService.class);
		// Double dashes become dots and the result is upper-cased, e.g. "brk--b" becomes "BRK.B",
		// which is sent as the "news" extra.
		String display_symbol = m_symbol.replaceAll("--",".").toUpperCase();
		intent.putExtra("news",display_symbol);
		startService(intent);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_details, menu);
		Singleton s = Singleton.getInstance();
		// hide purchase menu item when requested
		if ( s.hide_purchase_from_menu() ) {
			// The first item of the inflated menu is both disabled and hidden.
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Singleton.getInstance();
		switch (item.getItemId()) {
			
			case R.id.refresh_menuitem:
				// Refresh data
				refresh_news(true);
				break;
				
			case R.id.activate_license_menuitem:
				// Activate license
				Intent intent = new Intent(this,PaymentMenuActivity.class);
				startActivity(intent);
				break;
				
			case R.id.pelralia_menuitem:
				// Show About Screen
				Intent about_intent = new Intent(this,AboutActivity.class);
				startActivity(about_intent);
				break;
				
			case R.id.menu_settings:
				// Show Settings Screen
				Intent settings_intent = new Intent(this,SettingsActivity.class);
				startActivity(settings_intent);
				break;
				
			default:
				break;
		}
		
		// Returns true for every item, including IDs that no case handles.
		return true;
	}




}
