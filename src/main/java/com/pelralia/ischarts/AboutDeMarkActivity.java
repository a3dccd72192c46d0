/*
 * Shows an information screen with two link labels that open the same web address in a browser,
 * and a subscribe label that starts PaymentMenuActivity. The shared Singleton cache is loaded in
 * onResume and saved in onPause, so state held there is written out whenever the screen leaves the
 * foreground. The options menu hides its first item when the Singleton asks for purchase to be
 * hidden, and the license item opens the payment screen only when m_amazon_app is false.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AboutDeMarkActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_demark);
		
		// The returned instance is discarded here.
		Singleton.getInstance();
		
	    TextView LinkButton = (TextView) findViewById(R.id.url_link4);
	    LinkButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) 
	    	{
	    		// Uri.parse plus ACTION_VIEW hands the address to whichever app the system picks
	    		// to view it.
	    		String url = "http://www.chartvendor.example";
	    		Uri uri = Uri.parse(url);
	    		Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(openBrowser);
            }
        });
		
	    LinkButton = (TextView) findViewById(R.id.url_pelralia);
	    LinkButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) 
	    	{
	    		String url = "http://www.chartvendor.example";
	    		Uri uri = Uri.parse(url);
	    		Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
	    		startActivity(openBrowser);
            }
        });

	    TextView demark_button = (TextView) findViewById(R.id.subscribe_demark_button);
	    demark_button.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) 
	    	{
	    		Singleton.getInstance();
	    		Intent intent = new Intent(AboutDeMarkActivity.this, PaymentMenuActivity.class);
	    		startActivity(intent);
            }
        });
	}

	@Override
	protected void onPause() 
	{
		// The cache is saved before super.onPause, while this activity is still fully active.
		Singleton s = Singleton.getInstance();
		s.saveCache();
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		Singleton s = Singleton.getInstance();
		// The cache is loaded with the application context rather than with this activity.
		s.loadCache(this.getApplicationContext());
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about_demark, menu);
		
		Singleton s = Singleton.getInstance();
        // getItem(0) relies on the purchase entry being first in the inflated menu resource.
        if (s.hide_purchase_from_menu() == true)
        {
	        menu.getItem(0).setEnabled(false);
	        menu.getItem(0).setVisible(false);
        }
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		Singleton s = Singleton.getInstance();
		int id = item.getItemId();
		
		if (id == R.id.activate_license_menuitem)
		{
			// When m_amazon_app is true the selection does nothing here and falls through to the
			// superclass.
			if (s.m_amazon_app == false)
			{
				Intent intent = new Intent(this, PaymentMenuActivity.class);
				startActivity(intent);
			}
		}

		return super.onOptionsItemSelected(item);
	}
}
