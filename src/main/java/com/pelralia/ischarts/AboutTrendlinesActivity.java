/*
 * Shows the trendline and pattern description, saves and reloads the shared Singleton cache on
 * pause and resume, and offers the purchase menu entry unless Singleton says to hide it.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * About automated trendlines and chart patterns, with a subscribe link that opens
 * PaymentMenuActivity. The sibling of AboutDeMarkActivity.
 */
public class AboutTrendlinesActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_trendlines);

		TextView subscribe_link = (TextView) findViewById(R.id.subscribe_link);
		subscribe_link.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// AboutTrendlinesActivity.this is needed because inside the listener "this" is the
				// listener, not a Context.
				startActivity(new Intent(AboutTrendlinesActivity.this, PaymentMenuActivity.class));
			}
		});
	}

	@Override
	protected void onPause()
	{
		Singleton s = Singleton.getInstance();
		// Saved before super.onPause, so the Singleton state on disk is current when the next
		// screen reloads it in onResume.
		s.saveCache();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Singleton s = Singleton.getInstance();
		s.loadCache(this.getApplicationContext());
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_about_trendlines, menu);
		Singleton s = Singleton.getInstance();
		// Item 0 of activity_about_trendlines is the purchase entry.
		if (s.hide_purchase_from_menu() == true)
		{
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Singleton s = Singleton.getInstance();
		// The licence item opens PaymentMenuActivity only when m_amazon_app is false; any other
		// item only reaches super.
		if (item.getItemId() == R.id.activate_license_menuitem && s.m_amazon_app == false)
		{
			startActivity(new Intent(this, PaymentMenuActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}
}
