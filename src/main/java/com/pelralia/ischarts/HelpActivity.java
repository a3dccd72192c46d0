/*
 * Help screen whose buttons open a video or the help URL from resources in a browser, plus a done
 * button that closes it. When the screen is launched with the "first_time" extra set, leaving by
 * done or back first starts MenuActivity for app ids 5 and 6, or LookupActivity for any other id.
 * The options menu's license item opens PaymentMenuActivity, and the menu's first item is hidden
 * when the Singleton reports that purchase should be hidden. The Singleton cache is loaded on
 * resume and saved on pause.
 */
package com.pelralia.ischarts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class HelpActivity extends Activity {
	boolean m_first_time = false;
	Button online_button = null;
	Button video_button = null;
	Button done_button = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Singleton s = Singleton.getInstance();
		setContentView(R.layout.activity_help);
		// Defaults to false when the extra is absent, so an ordinary visit just finishes.
		m_first_time = getIntent().getBooleanExtra("first_time", false);
		
		video_button = (Button)findViewById(R.id.video_button);
		video_button.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        		// Start a browser
	   				Uri uri = Uri.parse("https://www.youtube.com/watch?v=xjmBSDpEYNU");
	   		        // ACTION_VIEW lets the system choose the app for the URI; if no app can handle
	   		        // it, startActivity throws ActivityNotFoundException.
	   		        Intent openBrowser = new Intent(Intent.ACTION_VIEW,uri);
	   		        startActivity(openBrowser);
	           }
	     });
		
		online_button = (Button)findViewById(R.id.online_button);
		online_button.setOnClickListener(new View.OnClickListener() {
	           @Override
	           public void onClick(View v) {
	        		// Start a browser
	        	   	String url_str = getResources().getString(R.string.general_str_help_url);
	   				Uri uri = Uri.parse(url_str);
	   		        Intent openBrowser = new Intent(Intent.ACTION_VIEW,uri);
	   		        startActivity(openBrowser);
	           }
	     });
		
		done_button = (Button)findViewById(R.id.done_button);
		done_button.setOnClickListener(new View.OnClickListener() {
	           @SuppressLint("NewApi")
			@Override
	           public void onClick(View v) {
	        	   if(m_first_time) {
	        		   // Start correct Activity (based on app)
	        		   Singleton s = Singleton.getInstance();
					   // App ids 5 and 6 go to MenuActivity and every other id goes to
					   // LookupActivity; onBackPressed repeats this choice, so the two must change
					   // together.
					   if(s.m_app_id == 6 || s.m_app_id == 5) {
						   startActivity(new Intent(HelpActivity.this, MenuActivity.class));
					   } else {
						   startActivity(new Intent(HelpActivity.this, LookupActivity.class));
					   }
	        	   } 
	   			   finish();
	           }
	     });
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back handling; finish is called whether or not a next activity was
		// started.
		if(m_first_time) {
			// Start correct Activity (based on app)
			Singleton s = Singleton.getInstance();
			if(s.m_app_id == 6 || s.m_app_id == 5) {
				startActivity(new Intent(HelpActivity.this, MenuActivity.class));
			} else {
				startActivity(new Intent(HelpActivity.this, LookupActivity.class));
			}
		} 
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_about, menu);
		Singleton s = Singleton.getInstance();
		if(s.hide_purchase_from_menu()) {
			// Hides the first item of the inflated menu by position, not by id, so reordering
			// activity_about changes which item is hidden.
			menu.getItem(0).setEnabled(false);
			menu.getItem(0).setVisible(false);
		}
		
		return true;
	}

	@Override
    protected void onPause() {
    	Singleton s = Singleton.getInstance();
    	s.saveCache();
    	super.onPause();
	}
    @Override
    protected void onResume() {
    	Singleton s = Singleton.getInstance();
    	// Passes the application context, unlike FundamentalsActivity, which passes itself.
    	s.loadCache(getApplicationContext());
    	super.onResume();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Singleton s = Singleton.getInstance();

		if(item.getItemId() == R.id.activate_license_menuitem) {
			final Intent intent = new Intent(this, PaymentMenuActivity.class);
		    startActivity(intent);
		}
		// The license item is not reported as handled here; the method returns the superclass
		// result for every item.
		return super.onOptionsItemSelected(item);
	}
}
