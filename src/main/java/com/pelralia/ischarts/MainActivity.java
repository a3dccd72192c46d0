/*
 * Start screen: sets branding, version text and the trial notice from Singleton state. On each
 * resume it registers messageReceiver for "Take_Message13" and asks calculateService to run its
 * init_loading step. When the receiver passes on DONE, update_progress opens the next screen and
 * finishes this one. onPause unregisters the receiver that onResume registered.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends Activity {
	private MessageReceiver messageReceiver	= new MessageReceiver(this);
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         
        Singleton s = Singleton.getInstance();
        
        TextView LinkButton				= (TextView) findViewById (R.id.url_link);
		LinkButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v1) {
				Uri uri = Uri.parse("http://www.chartvendor.example");
			    Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(openBrowser);
		    }
		});
		
		TextView slogan_text = (TextView)findViewById (R.id.slogan_label);
		TextView pelralia_label = (TextView)findViewById (R.id.pelralia_label);
		ImageView splash_image = (ImageView)findViewById (R.id.feature_image);
		// For app id 2 the slogan is hidden and the byline text is changed; every app id gets the
		// same splash image.
		if(s.m_app_id != 2) {
			splash_image.setImageResource(R.drawable.splash_screen_image3);
		} else if(s.m_app_id == 2) {
			splash_image.setImageResource(R.drawable.splash_screen_image3);
			slogan_text.setVisibility(View.GONE);
			pelralia_label.setText("By NewsPartner and ChartVendor");
		}
		
        // The second link is shown and made clickable only for app id 2, and hidden for all
        // others.
        if(s.m_app_id != 2) {
    		TextView LinkButton2		= (TextView) findViewById (R.id.url_link_dragonfish);
			LinkButton2.setVisibility(View.GONE);
		} else {
     		TextView LinkButton2		= (TextView) findViewById (R.id.url_link_dragonfish);
    		LinkButton2.setOnClickListener(new OnClickListener() {
    		    @Override
    		    public void onClick(View v1) {
					Uri uri = Uri.parse("http://www.newspartner.example");
				    Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(openBrowser);
    		    }
    		});
        }
        
		TextView version_label = (TextView)findViewById (R.id.version_label_main);      	
        // If the package cannot be found, the exception is swallowed and the label keeps its
        // layout text.
        try {
        	  PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        	  String versionName = pInfo.versionName;
        	  version_label.setText("Version: " + versionName); 
        	} catch (PackageManager.NameNotFoundException e) {}

		// The trial notice stays visible unless is_full_version reports true.
		TextView trial_text = (TextView)findViewById (R.id.trial_label);
		if (s.is_full_version() == true) {
			trial_text.setVisibility(View.GONE);
		}

    }

    /**
     * Called by MessageReceiver; LOADING and any other status apart from DONE do nothing, and
     * status must be non-null.
     */
    public void update_progress(String status) {
		if(status.equals("LOADING") == true) {
		} else if(status.equals("DONE") == true) {
       		Singleton s = Singleton.getInstance(); 
       		
       		// A usage count of 0 or 1 opens HelpActivity flagged first_time. A count of 2 or more
       		// goes to MenuActivity for app ids 5 and 6, and to LookupActivity for the rest.
       		if(s.m_usage_count < 2) {
       			Intent myIntent = new Intent(this, HelpActivity.class);
          		myIntent.putExtra("first_time", true);
       			startActivity(myIntent);
       		} else {
       			if(s.m_app_id == 6 || s.m_app_id == 5) {
       				Intent myIntent = new Intent(this, MenuActivity.class);
       				startActivity(myIntent);
       			} else {
       				Intent myIntent = new Intent(this, LookupActivity.class);
       				startActivity(myIntent);
       			}
       		}
       		// Finishing removes the start screen from the back stack, so Back from the next screen
       		// does not return here.
       		finish();
	  	}
	     
    }

    @Override
	protected void onPause() {
    	this.unregisterReceiver(this.messageReceiver);
    	super.onPause();
	}

    @Override
    protected void onResume() { 
  		// Registered before the service is started so the DONE broadcast cannot arrive while
  		// nothing is listening.
  		IntentFilter ifilter1 = new IntentFilter();
  		ifilter1.addAction("Take_Message13");
  		this.registerReceiver(this.messageReceiver, ifilter1);

    	    super.onResume();
    	    
       		Intent intent1 = new Intent(this, calculateService.class);
    		intent1.putExtra("init_loading", true);
   	    	this.startService(intent1);	
    }

}
