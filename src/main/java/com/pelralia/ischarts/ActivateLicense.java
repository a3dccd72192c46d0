/*
 * Shows license activation text passed in the "info_text" extra and a support email link, then
 * reports on a key verification handled by calculateService. While the screen is resumed,
 * messageReceiver is registered for "Take_Message5" broadcasts, and it is given this activity when
 * constructed. update_progress maps status strings to dialogs: VERIFYING_KEY shows a spinner, DONE
 * shows the result and closes the screen on OK, and EXCEED or INVALID dismiss the spinner, stop
 * the service and show a stopped alert. The Singleton cache is loaded on resume and saved on
 * pause.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ActivateLicense extends Activity {

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are received only while
     * this screen is in the foreground.
     */
    private MessageReceiver  messageReceiver = new MessageReceiver(this);
    /**
     * Null until the first VERIFYING_KEY status; it is kept so that a later status can dismiss the
     * spinner.
     */
    private ProgressDialog progress_dialog = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_license);
        
        String info_text = getIntent().getStringExtra("info_text");
        TextView info_field = (TextView) findViewById(R.id.info_text);
        info_field.setText(info_text);
        
        TextView emailButton = (TextView) findViewById(R.id.email_link_al);
        emailButton.setOnClickListener(new View.OnClickListener() {
        	
        public void onClick(View v) 
        {
        // define intent and data to start an send email
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A mailto URI with a subject parameter, viewed with ACTION_VIEW, opens an email app with
        // the address and subject filled in.
        Uri data = Uri.parse("mailto: support@chartvendor.example?subject=Trendline Chart Activation Help");
        intent.setData(data);
        startActivity(intent);

       }
        });    }

    /**
     * The no-argument helper calls the Context overload stopService(Intent), which targets
     * calculateService.
     */
    protected void stopService()
    {
    	Intent intent = new Intent(this, calculateService.class);
    	stopService(intent);
    }
    
    @Override
    protected void onPause()
    {
       // This must pair with the registration in onResume, because Android throws
       // IllegalArgumentException when unregistering a receiver that is not registered.
       unregisterReceiver(messageReceiver);
	   Singleton s = Singleton.getInstance();
	   s.saveCache();
       super.onPause();
    }
    
	/**
	 * Status strings are matched exactly, and any other status is ignored. A null status throws
	 * NullPointerException on the first equals.
	 */
	public void update_progress(final String status, final String message)
	{
		if (status.equals("EXCEED") == true || status.equals("INVALID") == true)
		{
			if (progress_dialog != null)
			{
				progress_dialog.dismiss();
			}

			// On failure the verification service is stopped before the user is told.
			stopService();

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Stopped!");
			// The alert cannot be cancelled, so OK is the only way out, and OK only closes the
			// dialog while the activity stays open.
			alertDialogBuilder.setMessage(message).setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id) {
				}
			}).setCancelable(false);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else if (status.equals("DONE") == true)
		{
			if (progress_dialog != null)
			{
				progress_dialog.dismiss();
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("License key");
			// Only OK finishes the activity. Because the dialog is cancelable, Back closes it but
			// leaves this screen open.
			alertDialogBuilder.setMessage(message).setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id) {
					ActivateLicense.this.finish();	// back to previous screen
				}
			}).setCancelable(true);

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else if (status.equals("VERIFYING_KEY") == true)
		{
	        // Each VERIFYING_KEY builds a new spinner and stores it so that DONE, EXCEED or
	        // INVALID can dismiss it.
	        progress_dialog = new ProgressDialog(this);
	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progress_dialog.setTitle("Verifying license key...");
	        progress_dialog.setMessage(message);
	        // Only touches outside are blocked here. Cancelling with Back follows the dialog's
	        // default.
	        progress_dialog.setCanceledOnTouchOutside(false);  // disallow canceling
	        progress_dialog.show();
		}
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        
		Singleton s = Singleton.getInstance();
		s.loadCache(this);
		
       IntentFilter ifilter = new IntentFilter();
       // This action string must match the one used by whatever sends the progress broadcasts.
       ifilter.addAction("Take_Message5");
       registerReceiver(messageReceiver,ifilter);
    }
}
