/*
 * Shows a news page in an embedded WebView with an optional banner ad, and offers sharing, an
 * about screen and the payment screen from its options menu. onCreate reads the "url" extra, falls
 * back to the default site when that extra is unusable, limits the view's settings, turns zoom on
 * for newer platform releases and loads the page. MyWebViewClient keeps each followed link inside
 * the same view, while m_url keeps the starting address, which is what the share action mails.
 * onPause saves the shared Singleton cache whenever the screen goes to the background.
 */
package com.pelralia.ischarts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class NewsWebViewActivity extends Activity {
	/**
	 * Starting address; onCreate replaces it with the intent extra when that extra is a valid URL,
	 * and the share action reads it later.
	 */
	String m_url = "http://www.chartapp.example";
	WebView m_web_view = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_web_view);
    	Singleton s = Singleton.getInstance();

    	/***********************************************************
        //Load ad
    	***********************************************************/
    	if (s.show_ad()) {
			// When show_ad is false the ad view is set to GONE instead, so it takes no layout
			// space.
			AdView adView = (AdView) findViewById(R.id.adView);
		    AdRequest adRequest = new AdRequest.Builder().build();
		    adView.loadAd(adRequest);
    	} else {
   		 	((AdView)findViewById(R.id.adView)).setVisibility(View.GONE);
    	}
    	
    	/***********************************************************
    	//Get the intent
    	***********************************************************/
    	Intent intent = getIntent();
    	m_url = intent.getStringExtra("url");
    	// A missing extra gives null, which isValidUrl rejects, so an absent or malformed value
    	// falls back to the default site.
    	if (!URLUtil.isValidUrl(m_url)) { 
    		m_url = "http://www.chartapp.example";
    	}

    	/***********************************************************
    	//Set up the web view
    	***********************************************************/
    	m_web_view = (WebView) findViewById(R.id.webView1);
        m_web_view.setWebViewClient(new MyWebViewClient());
        // Pages load with JavaScript off and, in the lines below, with file access and file-URL
        // access to other origins turned off.
        m_web_view.getSettings().setJavaScriptEnabled(false);
        
    	m_web_view.getSettings().setAllowFileAccessFromFileURLs(false);
    	m_web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);

    	m_web_view.getSettings().setAllowFileAccess(false);
        
        // Stays 0.0 if the release string cannot be parsed, which keeps zoom off.
        double version_no = 0.0;
		try {
			// RELEASE strings with two dots, such as "4.4.2", are cut to their first two parts
			// before parsing. "4.1" parses to 4.1 and "2.3" to 2.3, which falls below the
			// 3.1 threshold.
			version_no = Double.parseDouble(android.os.Build.VERSION.RELEASE.replaceFirst("^(\\d+\\.\\d+)\\..*$", "$1"));
		} catch (Exception e) {
			boolean m_debug_on = s.m_debug_on;
		}
    	// A release such as "10" has no dot, so the pattern leaves it whole and it parses to 10.0,
    	// which passes this test.
    	if (version_no >= 3.1) {
	        m_web_view.getSettings().setSupportZoom(true);
	        m_web_view.getSettings().setBuiltInZoomControls(true);
	        m_web_view.getSettings().setDisplayZoomControls(true);
    	}
		    	
        m_web_view.loadUrl(m_url);
	}
	
	@Override
	protected void onPause() {
    	Singleton s = Singleton.getInstance();
    	// The cache is saved before super.onPause, so it is written each time the user leaves this
    	// screen.
    	s.saveCache();
		super.onPause();
	}		

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_news_web_view, menu);
		
		/***********************************************************
		//Hide the purchase from menu if needed
		***********************************************************/
    	Singleton s = Singleton.getInstance();
    	if (s.hide_purchase_from_menu()) {
			// Hides the item at index 1 of the inflated menu, so this depends on the item order in
			// the menu resource.
			menu.getItem(1).setEnabled(false);
			menu.getItem(1).setVisible(false);
    	}
		
		return true;
	}
    public boolean onOptionsItemSelected(final MenuItem item) {
    	Singleton s = Singleton.getInstance();
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.share_menuitem: 
        	final String app_name = getResources().getText(R.string.app_name).toString();
        	String app_link;

        	// m_amazon_app picks which store link goes in the mail body; both links use the
        	// package_name string resource as the app id.
        	if (s.m_amazon_app) {
        		app_link = "http://www.amazon.com/gp/mas/dl/android?p=" + getResources().getText(R.string.package_name);
        	} else {
        		app_link = "https://play.google.com/store/apps/details?id=" + getResources().getText(R.string.package_name);
        	}

        	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        	emailIntent.setType("message/rfc822");
        	// m_url is the address passed in, not the page now shown, since followed links never
        	// update it.
        	String body_text = "News link: " + m_url + "\n\n";
        	body_text = body_text + "from Android App " + app_name + " (" + app_link + ") by http://www.chartapp.example\n\n";
        	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
        			body_text);
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "News link from " + app_name);
        	// When no installed app handles message/rfc822, the chooser is skipped and the tap
        	// does nothing.
        	List<ResolveInfo> activities = getPackageManager().queryIntentActivities(emailIntent, 0);
        	if (activities.size() > 0) {
    			startActivity(Intent.createChooser(emailIntent, "Send mail"));        		
        	}

        	break;
        case R.id.pelralia_menuitem: 
        	Intent intent = new Intent(this, AboutActivity.class);
        	startActivity(intent);
	    	break;
        case R.id.activate_license_menuitem: 
        	Intent intent2 = new Intent(this, PaymentMenuActivity.class);
        	startActivity(intent2);
	    	break;
        }
        return true;
    }
	
    private class MyWebViewClient extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
    
    
}
