/*
 * Gives each of two targets a button and a link that share one listener, one pair opening
 * LookupActivity and the other ScreenerMenuActivity. It saves the shared Singleton cache on pause
 * and reloads it on resume. Its options menu sends each item to the payment, settings, help,
 * trendline info or about screen.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Home screen for app ids 5 and 6: one entry to the chart lookup (the portfolio screen) and one to
 * the screeners.
 */
public class MenuActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		View.OnClickListener lookup = new View.OnClickListener() {
			public void onClick(View v)
			{
				startActivity(new Intent(MenuActivity.this, LookupActivity.class));
			}
		};
		// Both views of a pair share one listener, so they always start the same screen.
		findViewById(R.id.searchButton).setOnClickListener(lookup);
		findViewById(R.id.searchLink).setOnClickListener(lookup);

		View.OnClickListener screeners = new View.OnClickListener() {
			public void onClick(View v)
			{
				startActivity(new Intent(MenuActivity.this, ScreenerMenuActivity.class));
			}
		};
		findViewById(R.id.screenerButton).setOnClickListener(screeners);
		findViewById(R.id.screenerLink).setOnClickListener(screeners);
	}

	@Override
	protected void onPause()
	{
		Singleton s = Singleton.getInstance();
		// Saved before super.onPause so the next screen's loadCache in onResume sees this screen's
		// changes.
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
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		Singleton s = Singleton.getInstance();
		// Item 0 of activity_menu is the purchase entry.
		if (s.hide_purchase_from_menu() == true)
		{
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Unlike the about screens, the licence item here opens PaymentMenuActivity without
		// checking m_amazon_app.
		if (id == R.id.activate_license_menuitem)
		{
			startActivity(new Intent(this, PaymentMenuActivity.class));
		}
		else if (id == R.id.menu_settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
		}
		else if (id == R.id.help_menuitem)
		{
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("first_time", false);
			startActivity(intent);
		}
		else if (id == R.id.about_trendline_menuitem)
		{
			startActivity(new Intent(this, AboutTrendlinesActivity.class));
		}
		else if (id == R.id.pelralia_menuitem)
		{
			startActivity(new Intent(this, AboutActivity.class));
		}
		// An id that matches none of the items starts nothing; every selection still reaches
		// super, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
}
