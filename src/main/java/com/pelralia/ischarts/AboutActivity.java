/*
 * Shows the app version from the package manager and turns two text views into links: one opens a
 * web page in a browser, the other opens a mail composer whose subject carries the app name and
 * the device id kept in Singleton. Like the other screens, it saves the shared Singleton cache
 * when paused and reloads it when resumed. Its options menu can hide the purchase entry or open
 * PaymentMenuActivity.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * About page: version, the vendor's site and a support e-mail link.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView version_label = (TextView) findViewById(R.id.version_label);
		try {
			// Flag 0 asks for no extra package details; versionName is the manifest's version
			// string.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_label.setText("Version: " + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {}

		TextView LinkButton = (TextView) findViewById(R.id.url_link2);
		LinkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Uri uri = Uri.parse("http://www.chartvendor.example");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});

		TextView email_clicker = (TextView) findViewById(R.id.email_link2);
		email_clicker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Singleton s = Singleton.getInstance();
				Uri data = Uri.parse("mailto:admin@acmecharts.example?subject=" + getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(data);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause()
	{
		Singleton s = Singleton.getInstance();
		// The cache is saved before super.onPause, so the next screen's onResume, which reloads
		// it, sees this screen's changes.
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
		getMenuInflater().inflate(R.menu.activity_about, menu);
		Singleton s = Singleton.getInstance();
		// Item 0 of activity_about is the purchase entry.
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
		Singleton s = Singleton.getInstance();
		// Only the licence item is handled, and only when m_amazon_app is false; every selection
		// still goes to super, whose result is returned.
		if (item.getItemId() == R.id.activate_license_menuitem && s.m_amazon_app == false)
		{
			startActivity(new Intent(this, PaymentMenuActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}
}
