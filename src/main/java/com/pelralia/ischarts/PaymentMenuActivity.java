/*
 * Shows a menu of subscription packages with their prices, plus a licence-key form, a key
 * retrieval button and an in-app billing sync button. onCreate builds the billing helper and wires
 * each button. Licence validation, key retrieval and subscription sync are all handed to
 * calculateService through intent extras, and none of them is done here. onResume reloads the
 * Singleton cache, registers the message receiver and rebuilds the price table; tapping a row
 * opens PaymentActivity with that row's index. update_progress turns service status strings into
 * spinners and dialogs, sharing the progress_dialog field between calls.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.pelralia.googlebilling.util.IabHelper;
import com.pelralia.googlebilling.util.IabResult;
import com.pelralia.googlebilling.util.Inventory;

import java.util.List;

/**
 * Besides its anonymous listeners, the activity is itself the click listener, but only the price
 * rows built in update_menu_table register it, so onClick always receives a tagged row.
 */
public class PaymentMenuActivity extends Activity implements OnClickListener  {

	/**
	 * One receiver object is created per activity instance, so onResume registers and onPause
	 * unregisters the same instance.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver(this);  
	/**
	 * Holds the spinner from the most recent progress status so that a later terminal status can
	 * dismiss it; null until the first progress status arrives.
	 */
	private ProgressDialog progress_dialog = null;
	
	EditText licence_field = null;
	TextView submit_button = null;
	TextView forgot_button = null;
	TextView sync_button = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_payment_menu);
        
        Singleton s = Singleton.getInstance();
        
        // Keeps the soft keyboard hidden when the screen opens, even though the licence field is
        // editable.
        this.getWindow().setSoftInputMode(
        	      WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The helper is built from the key text stored in a string resource, and mHelper is later
        // used by the sync button and checked by the inventory listener.
        String base64EncodedPublicKey = this.getResources().getString(R.string.google_IAB_id); 
        
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        // Setup runs asynchronously; only a failure is reported, through complain, and success
        // needs no further action here.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }
            }
        });        	
        
        
        sync_button = (TextView)findViewById(R.id.sync_google);
        TextView sync_message = (TextView)findViewById(R.id.sync_google_message);
        // With m_amazon_app set, the sync button and its message are hidden and get no listener,
        // so the inventory query can only start in the other build.
        if (s.m_amazon_app) {
    		sync_button.setVisibility(View.GONE);
    		sync_message.setVisibility(View.GONE);
        } else {
        	sync_button.setVisibility(View.VISIBLE);
        	sync_message.setVisibility(View.VISIBLE);
        	sync_button.setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
        				// The outcome is handled by mQueryFinishedListener, which picks the
        				// highest owned package and passes it to the service.
        				mHelper.queryInventoryAsync(true, null, mQueryFinishedListener);
        			}
        		});
        }
        
        forgot_button = (TextView)findViewById(R.id.retrieve_key);
        forgot_button.setOnClickListener(
			new OnClickListener() {
				public void onClick(View arg0) {
					// Only starts the service with "show_license" set to 1; this screen does
					// nothing else for key retrieval.
					Intent intent = new Intent(PaymentMenuActivity.this, calculateService.class);
					intent.putExtra("show_license", 1);
					startService(intent);
				}
			});
        licence_field = (EditText)findViewById(R.id.licence_key_field);
        
        submit_button = (TextView)findViewById(R.id.validate_key);
        submit_button.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					String license_key_str = licence_field.getText().toString();
					// The empty-field dialog is non-cancelable, so OK is the only way out, and it
					// returns focus to the licence field.
					if (license_key_str.length() == 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			            alertDialogBuilder.setTitle("Licence not entered!");
			            alertDialogBuilder.setMessage("Licence key field is empty! Please enter licence key")
			            	.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									licence_field.requestFocusFromTouch();
								}
			            	}).setCancelable(false);
			            AlertDialog alertDialog = alertDialogBuilder.create();
			            alertDialog.show();
			            return;
					} else {
						long curr_time = System.currentTimeMillis();
						// locked out for two hours after the last failed attempt
						if (curr_time - s.m_last_attempt_timestamp < 60*60*2*1000) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
				            alertDialogBuilder.setTitle("Locked out!");
				            alertDialogBuilder.setMessage("You have too many failed attempts, and is locked out! Please contact admin to unlock!")
				            	.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							            // The subject carries the app name and s.m_android_id so
							            // the unlock mail identifies the device; s is the local
							            // from onCreate, readable here because it is never
							            // reassigned.
							            Uri data = Uri.parse("mailto:admin@acmecharts.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
							            intent.setData(data);
							            startActivity(intent);
									}
				            	}).setCancelable(false);
				            AlertDialog alertDialog = alertDialogBuilder.create();
				            alertDialog.show();
						} else {
							// The key is handed over only when the lockout has passed; the typed
							// text is sent unchanged under "validate_license".
							Intent intent = new Intent(PaymentMenuActivity.this, calculateService.class);
							intent.putExtra("validate_license", license_key_str);
							startService(intent);
						}
					}
				}
			});
        
        // Labels and link targets vary by s.m_app_id and s.m_renew. App id 2 overrides the labels
        // with partner texts and partner contacts, while every other id keeps the url_link and
        // email_link texts from the layout and only attaches handlers.
        if (s.m_app_id == 2) {
            
        	final TextView sub_exp_label = (TextView)findViewById(R.id.subscriber_exp_label);
        	sub_exp_label.setText("If you are a NewsPartner or PartnerGroup client, you may receive free or discounted mobile apps activation keys. Please contact: ");
            
            TextView LinkButton = (TextView)findViewById(R.id.url_link);
            LinkButton.setText("\u00a9 2017 www.newspartner.example");
            LinkButton.setOnClickListener( new View.OnClickListener() {
            	public void onClick(View v) {
                	Uri uri = Uri.parse("http://www.newspartner.example");
                	Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                 	PaymentMenuActivity.this.startActivity(openBrowser);
            	}
            });

            TextView email_clicker = (TextView)findViewById(R.id.email_link);
            email_clicker.setText("info@partnergroup.example");
            email_clicker.setOnClickListener( new View.OnClickListener() {
            	public void onClick(View v) {
            		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    Singleton s = Singleton.getInstance();
            		// The blind copy sends the request to the app's admin address as well as the
            		// partner address.
            		Uri data = Uri.parse("mailto:info@partnergroup.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
                    intent.setData(data);
                    intent.putExtra(Intent.EXTRA_BCC, new String[] {"admin@acmecharts.example"});
                    PaymentMenuActivity.this.startActivity(intent);
                 }	
            });
            
            TextView info_label = (TextView)findViewById(R.id.payment_menu_info_label);
            info_label.setText("Subscribe to the powerful market beating News Sentiment and Chart Pattern Analysis!If you are already a PartnerGroup subscriber, please scroll down to the bottom of the page for free activation and discounts!");
        } else {
            
            // In the renewal case an explanation replaces the info label, and the direct
            // subscription link opens the fees section of the apps page.
            if (s.m_renew) {
            
            	TextView info_label = (TextView)findViewById(R.id.payment_menu_info_label);
        		info_label.setText("Google PlayStore renewal payments may not be automatically linked to your Acme Charts account. You can continue making in-app payment for each subscription period. However, it is recommended you switch to direct Acme Charts subscription for uninterrupted service and discount price. Please visit the following link for more details.");
        		
        		TextView direct_subscription = (TextView)findViewById(R.id.pelralia_subscription_link);
        		direct_subscription.setVisibility(View.VISIBLE);
           		direct_subscription.setText("http://www.acmecharts.example/apps.html");
           		direct_subscription.setOnClickListener(
    				new View.OnClickListener() {
    					public void onClick(View v) {
    		            	Uri uri = Uri.parse("http://www.acmecharts.example/apps.html#fees_table");
    		            	Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
    		             	PaymentMenuActivity.this.startActivity(openBrowser);
    		            }
    				});
            } else {
                
            	// For app id 6 outside the m_amazon_app build, the link text is set and made
            	// visible but no click listener is attached in this code; the other case opens the
            	// fees page.
            	if ((s.m_app_id == 6) && !s.m_amazon_app) {
            		TextView direct_subscription = (TextView)findViewById(R.id.pelralia_subscription_link);
             		direct_subscription.setText("www.acmecharts.example");
             		direct_subscription.setVisibility(View.VISIBLE);
            	} else {
            		TextView direct_subscription = (TextView)findViewById(R.id.pelralia_subscription_link);
             		direct_subscription.setText("http://www.acmecharts.example/apps.html");
             		direct_subscription.setVisibility(View.VISIBLE);
             		direct_subscription.setOnClickListener(
        				new View.OnClickListener() {
        					public void onClick(View v) {
        		            	Uri uri = Uri.parse("http://www.acmecharts.example/apps.html#fees_table");
        		            	Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
        		             	PaymentMenuActivity.this.startActivity(openBrowser);
        		            }
        				});
            	}
            }
                 
            // Default link for ids other than 2, opening the main site in a browser.
            TextView LinkButton = (TextView)findViewById(R.id.url_link);
            LinkButton.setOnClickListener(
            	new View.OnClickListener() {
            		public void onClick(View v) {
            			Uri uri = Uri.parse("http://www.acmecharts.example");
            			Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
                     	PaymentMenuActivity.this.startActivity(openBrowser);
                	}
            	}
            );
        
            // Default contact link: a mail draft to admin whose subject carries the app name and
            // device id.
            TextView email_clicker = (TextView)findViewById(R.id.email_link);
            email_clicker.setOnClickListener(
            	new View.OnClickListener() {
            		public void onClick(View v) {
                    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                        Singleton s = Singleton.getInstance();
                    	Uri data = Uri.parse("mailto:admin@acmecharts.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " (" + s.m_android_id + ")");
                        intent.setData(data);
                        PaymentMenuActivity.this.startActivity(intent);
                 	}	
            	}
            );
        }
    }


    /**
     * This no-argument overload stops calculateService with an explicit intent; the inner call
     * resolves to the framework's stopService(Intent) because the argument types differ, so it
     * does not recurse.
     */
    protected void stopService(){
    	
    	Intent intent = new Intent(PaymentMenuActivity.this, calculateService.class);
		stopService(intent);
    }
    @Override
    protected void onPause() {
    	// Paired with the registration in onResume; because every onPause follows an onResume, the
    	// receiver is registered whenever it is unregistered here.
    	unregisterReceiver(messageReceiver); 
    	Singleton s = Singleton.getInstance();
    	// Saving on pause lets loadCache in the next onResume see any Singleton changes made
    	// meanwhile.
    	s.saveCache();
    	super.onPause();
    }
    /**
     * Dispatches on a service status string; status must be non-null because equals is called on
     * it. FAIL, SYNC_FAILED, EXCEED, EXPIRED and DISABLED dismiss the spinner, stop the service
     * and show a non-cancelable dialog. DONE and SYNC_DONE dismiss the spinner without stopping
     * the service. The three progress statuses and SYNCING_PELRALIA open a new spinner. Any
     * other status is ignored.
     */
    public void update_progress(String status, String message) {
    	
    	// Each terminal branch dismisses the spinner before showing its dialog; the null check
    	// covers a status that arrives before any spinner was opened.
    	if (status.equals("FAIL") == true) {
    			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		stopService();

    		// The title comes from resources, and the service's message text is the dialog body
    		// unchanged.
    		String tmp_str = this.getResources().getString(R.string.general_str_not_activated);
    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle(tmp_str);
			alertDialogBuilder.setMessage(message)
				.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						return;
					}
				}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return;
			
    	} 
    	
    	// Sync failure stops the service like FAIL does, but uses a fixed title.
    	if (status.equals("SYNC_FAILED") == true) {
			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		stopService();

    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle("Sync. Failed!");
			alertDialogBuilder.setMessage(message)
				.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						return;
					}
				}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			return;
			
    	} 
    	
    	// EXCEED and EXPIRED share the licence-exceeded title. This branch has no return, but no
    	// later check can match the same status, so nothing further runs.
    	if ((status.equals("EXCEED") == true) || (status.equals("EXPIRED") == true)){
    			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		stopService();

    		String tmp_str = this.getResources().getString(R.string.general_str_license_exceed2);
    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle(tmp_str);
			alertDialogBuilder.setMessage(message)
				.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						return;
					}
				}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
    	} 

    	// The OK button of the DISABLED dialog opens a support mail draft whose subject adds
    	// "Disabled" and the device id.
    	if (status.equals("DISABLED") == true) {
			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		stopService();

    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle("Disabled!");
			alertDialogBuilder.setMessage(message)
				.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Singleton s = Singleton.getInstance();
	                    Uri data = Uri.parse("mailto:support@acmecharts.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " Disabled(" + s.m_android_id + ")");
	                    
	                    Intent email_intent = new Intent(android.content.Intent.ACTION_VIEW);
	                    email_intent.setData(data);
			            startActivity(email_intent);
					}
				}).setCancelable(false);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
    	} else if (status.equals("DONE") == true) {
    			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		// The DONE dialog is cancelable, so Back closes only the dialog and leaves the menu
    		// open; only OK finishes the activity.
    		String tmp_str = this.getResources().getString(R.string.general_str_license_key);
    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle(tmp_str);
			alertDialogBuilder.setMessage(message)
				.setPositiveButton(ok_str,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						
						PaymentMenuActivity.this.finish();
					}
				}).setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		} else if (status.equals("SYNC_DONE") == true) {
    			
    		if (progress_dialog != null)
    			progress_dialog.dismiss();
    		
    		// Declared final because the OK handler below reads the device id from it.
    		final Singleton s = Singleton.getInstance();
    		
    		String ok_str = this.getResources().getString(R.string.button_str_ok);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
			alertDialogBuilder.setTitle("Sync Done!");
			// SYNC_DONE leaves the service running, and its OK button opens an admin mail draft
			// marked "Sync.Done" with the device id.
			alertDialogBuilder.setMessage(message).setPositiveButton(ok_str,new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog,int id) {
			            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			            Uri data = Uri.parse("mailto:admin@acmecharts.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " Sync.Done (" + s.m_android_id + ")");
			            intent.setData(data);
			            startActivity(intent);
					}
				}).setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			
		} else if ((status.equals("RETRIEVING_KEY") == true) || (status.equals("VERIFYING_KEY") == true) || (status.equals("PROCESS_PAYMENT") == true)) {
			
    		String tmp_str = this.getResources().getString(R.string.general_str_retrieving_license_key);
    		// The three progress statuses share one resource title with the service message as
    		// body. Outside touches don't cancel it, so it stays until a terminal status dismisses
    		// it or the user presses Back.
    		progress_dialog = new ProgressDialog(this);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setTitle(tmp_str);
			progress_dialog.setMessage(message);
			progress_dialog.setCanceledOnTouchOutside(false);
			progress_dialog.show();
			
		} else if (status.equals("SYNCING_PELRALIA") == true) {
    		    		
    		// Same spinner as above, but with a fixed "Syncing" title for the sync status.
    		progress_dialog = new ProgressDialog(this);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setTitle("Syncing");
			progress_dialog.setMessage(message);
			progress_dialog.setCanceledOnTouchOutside(false);
			progress_dialog.show();
			
		}
    	
    }
 
    @Override
    protected void onResume() {
    	super.onResume();
    	Singleton s = Singleton.getInstance();
    	// The cache must be loaded before update_menu_table, because the table is built from
    	// s.m_price_list.
    	s.loadCache(this);
    	IntentFilter ifilter = new IntentFilter();  
	    // Only broadcasts with action "Take_Message9" reach the receiver while the activity is in
	    // the foreground.
	    ifilter.addAction("Take_Message9");  
	    registerReceiver(messageReceiver, ifilter);
    	update_menu_table();
    }
	
	/**
	 * Rebuilds the price table from the Singleton: a header row, then one clickable row per price
	 * entry, then a fade-in.
	 */
	private void update_menu_table(){
		
		Singleton s = Singleton.getInstance();
    	TableLayout content_table = (TableLayout)findViewById(R.id.payment_menu_table);
    	
    	TextView google_play_button = (TextView)findViewById(R.id.google_play_button);
    	// The play button is always hidden here, and the table is made visible in case it was
    	// hidden before.
    	google_play_button.setVisibility(View.GONE);
    	content_table.setVisibility(View.VISIBLE);
    	
    	// Clearing first stops repeated onResume calls from stacking duplicate rows.
    	content_table.removeAllViews();
    	// Only the package column may shrink, so long names wrap while prices stay whole.
    	content_table.setColumnShrinkable(0, true);
    	content_table.setColumnShrinkable(1, false);
    	
		TableRow tr_title = new TableRow(this);
		tr_title.setLayoutParams(new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tr_title.setBackgroundColor(Color.parseColor("#aaaaaa"));

		TextView title1 = new TextView(this);
    	title1.setText("Package");
    	LayoutParams lp1 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	lp1.setMargins(2, 1, 2, 1);
    	title1.setLayoutParams(lp1);
    	title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    	title1.setTextColor(Color.parseColor("#dddddd"));
    	title1.setBackgroundColor(Color.parseColor("#000000"));
		tr_title.addView(title1);
		
		title1 = new TextView(this);
    	title1.setText("Price");
    	lp1 = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	lp1.setMargins(2, 1, 2, 1);
    	title1.setLayoutParams(lp1);
    	title1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    	title1.setTextColor(Color.parseColor("#dddddd"));
    	title1.setBackgroundColor(Color.parseColor("#000000"));
		tr_title.addView(title1);
		
		content_table.addView(tr_title, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		
    	// Each row's tag is its list index, the same value onClick sends on; for example the third
    	// entry gets tag 2 and opens PaymentActivity with package_index 2.
    	for (int i = 0; i < s.m_price_list.size(); ++i) {
    		Singleton.PriceInfo price_info = s.m_price_list.get(i);
    		
    		TableRow tr = new TableRow(this);
    		tr.setLayoutParams(new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    		tr.setBackgroundResource(R.drawable.tablerow_selection);
    		
    		TextView t1 = new TextView(this);
        	t1.setText(price_info.m_package_name);
        	LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    	lp.setMargins(2, 1, 2, 1);
        	t1.setLayoutParams(lp);
        	t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        	t1.setTextColor(Color.parseColor("#0044ff"));
	    	t1.setBackgroundColor(Color.parseColor("#eeeeee"));
        	tr.addView(t1);
        	
        	TextView t2 = new TextView(this);
        	// The price cell shows element 0 of m_stripe_prices when use_stripe() is true,
        	// otherwise element 0 of m_prices, formatted by DF2 and prefixed with "$".
        	if(s.use_stripe()) {
        		t2.setText("$"+s.DF2.format(price_info.m_stripe_prices[0]));
        	} else {
        		t2.setText("$"+s.DF2.format(price_info.m_prices[0]));
        	}
        	lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	    	lp.setMargins(2, 1, 2, 1);
        	t2.setLayoutParams(lp);
        	t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	    	t2.setTextColor(Color.parseColor("#0044ff"));
	    	t2.setBackgroundColor(Color.parseColor("#eeeeee"));
        	tr.addView(t2);

    		tr.setTag(i);
    		// Rows use the activity itself as their listener, which is why onClick can read the
    		// tag without checking it.
    		tr.setOnClickListener(this);
        	    		
    		content_table.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
    	}
    	
    	
    	// Fades the table in over 1000 ms; setFillAfter keeps it fully opaque once the animation
    	// ends.
    	AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
    	fadeIn.setDuration(1000);
    	fadeIn.setFillAfter(true);
    	content_table.setAnimation(fadeIn);

	}
	
	/**
	 * Prefixes "Error: " and shows the text through alert; it is used for billing setup and
	 * inventory query failures.
	 */
	void complain(String message) {
		alert("Error: " + message);
	}
	
	void alert(String message) {
    	AlertDialog.Builder bld = new AlertDialog.Builder(this);
    	bld.setMessage(message);
    	// The null listener means OK just closes the dialog.
    	bld.setNeutralButton("OK", null);
    	bld.create().show();
	}
	
	// The helper object
	IabHelper mHelper = null;
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		// Picks the owned SKU with the highest price index and asks the service to sync that
		// package.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			
			// Is it a failure?
			if (result.isFailure()) {
				complain("Error querying subscription: " + result);
				return;
			}
			
			// With a null inventory nothing is shown or started.
			if (inv != null) {
				List<String> sku_list = inv.getAllOwnedSkus();
				// Starts at -1, so it stays negative unless some lookup returns 0 or more. Owned
				// SKUs that map to 1 and 3 give 3, which is sent.
				int max_price_index = -1;
				Singleton s = Singleton.getInstance();
				for (int i = 0; i < sku_list.size(); i++) {
					String sku_str = sku_list.get(i);
					int price_index = s.get_price_index_by_sku(sku_str);
					if (price_index > max_price_index)
						max_price_index = price_index;
				}
				
				// Only an index of 0 or more is forwarded, under "sync_google_subscription".
				if (max_price_index >= 0) {
					Intent intent = new Intent(PaymentMenuActivity.this, calculateService.class);
					intent.putExtra("sync_google_subscription", max_price_index);
					PaymentMenuActivity.this.startService(intent);
				} else {
					// Reached when no owned SKU maps to an index of 0 or more; OK opens an admin
					// mail draft marked "No Sub." with the device id.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PaymentMenuActivity.this);
		            alertDialogBuilder.setTitle("Not subscribed!");
		            alertDialogBuilder.setMessage("No valid subscription found! It is expired, or you may not be using a valid Google ID for this device.\nPlease contact admin. to directly obtain license key.")
		            	.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								 Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					             Singleton s = Singleton.getInstance();
					             Uri data = Uri.parse("mailto:admin@acmecharts.example?subject=" + PaymentMenuActivity.this.getResources().getText(R.string.app_name) + " No Sub.(" + s.m_android_id + ")");
					             intent.setData(data);
					             startActivity(intent);
							}
		            	}).setCancelable(false);
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            alertDialog.show();
				}
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Setting the field to null is what lets a query finishing after destruction return early
		// in the listener.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	@Override
	public void onClick(final View v) {

		// Stops calculateService before moving to the payment screen.
		stopService();
		
		// The tag is the Integer set in update_menu_table, so "2" parses back to 2.
		int i = Integer.parseInt(v.getTag().toString());
		
    	Intent intent = new Intent(PaymentMenuActivity.this, PaymentActivity.class);
		intent.putExtra("package_index", i);
		startActivity(intent);
		
	}	
}
