/*
 * Edits chart and data settings kept in the Singleton, moving them between this screen's widgets
 * and that shared state. onCreate builds the spinner adapters and listeners. Each onResume reloads
 * the cache with loadCache and pushes the values into the widgets through loadFieldValues.
 * saveFieldValues reads the widgets back into Singleton fields and bit flags, validating as it
 * goes, showing a dialog for each problem and clearing m_passed on failure. The Done button and
 * the back dialog's Yes then decide whether cached indicator data must be dropped, save the cache
 * and finish. While the code changes widgets itself it sets m_loading so listeners skip their
 * reactions.
 */
package com.pelralia.ischarts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The view fields act as caches. Nearly every method looks its widgets up again with findViewById
 * before use, so a field is only as current as its last lookup. Handlers that use a field without
 * looking it up, such as x_offset_field, rely on loadFieldValues having already run in onResume.
 */
public class SettingsActivity extends Activity {
	
	/**
	 * True only while this class sets widgets itself: in loadFieldValues, in the extra-info radio
	 * handlers and when restoring spinner selections. Every listener checks it first and does
	 * nothing while it is set, so programmatic changes are not treated as user choices and do not
	 * raise dialogs or overwrite parameter fields.
	 */
	boolean m_loading = false;
	boolean m_reveal_clicked = false;
	/**
	 * The -1 start value marks a slot whose baseline has not been taken yet. Once saveFieldValues
	 * fills a slot, nothing resets it for the life of this activity instance.
	 */
	int [] old_indicator_index = {-1, -1};			// this is for checking if user changed indicators!
	/**
	 * Compared with equals against Singleton.m_indicator_params, so any difference in the text,
	 * even a single space, counts as a change for a price-relative slot.
	 */
	String [] old_indicator_param = {"", ""};		// this is for checking if user changed indicator params!
	
	RadioButton candlestick_color_oxymoron = null;
	RadioButton candlestick_color_green = null;
	RadioButton candlestick_color_default = null;
	public CheckBox allow_portrait_chart_checkbox = null;
	public CheckBox hide_pre_market_checkbox = null;
	public CheckBox horizontal_ruler_checkbox = null;
	public CheckBox horizontal_grid_checkbox = null;
	public CheckBox vertical_grid_checkbox = null;
	public CheckBox skip_saving_trendlines_checkbox = null;
	public CheckBox stable_y_axis_checkbox = null;
	public CheckBox auto_gen_checkbox = null;
	public CheckBox intraday_scan_checkbox = null;
	public CheckBox force_EST_checkbox = null;
	public CheckBox sound_effect_checkbox = null;
	/**
	 * These are parallel arrays: entry i of each view array is the view whose id is entry i of the
	 * matching ids array. The loops in onCreate and loadFieldValues run i up to
	 * Singleton.m_indicator_MA_index.length, so that array must not be longer than two.
	 */
	EditText [] indicator_overlay_params_field_array = {null, null};
	Spinner [] indicator_overlay_spinner_array = {null, null};
	int [] indicator_overlay_spinner_ids = { R.id.indicator_overlay_combo1, R.id.indicator_overlay_combo2 };
	int [] indicator_overlay_field_ids = { R.id.indicator_overlay_params_field1, R.id.indicator_overlay_params_field2 };
	
	/**
	 * These are the three overlay slots. Their loops are bounded by
	 * Singleton.m_overlay_types.length, which must not exceed three, and the complex-overlay count
	 * in the listener hard-codes three.
	 */
	EditText [] overlay_params_field_array = {null, null, null};
	Spinner [] overlay_spinner_array = {null, null, null};
	int [] overlay_spinner_ids = { R.id.overlay1_combo, R.id.overlay2_combo, R.id.overlay3_combo };
	int [] overlay_field_ids = { R.id.overlay1_params_field, R.id.overlay2_params_field, R.id.overlay3_params_field };
	EditText portfolio_refresh_field = null;
	EditText sentiment_lookback_field = null;
	EditText [] indicator_params_field = {null, null};
	EditText volume_params_field = null;
	EditText x_offset_field = null;
	/**
	 * Indicator slots 0 and 1. ScrollToIndicatorRunnable, the focus jump and the MA-overlay
	 * support check use only slot 0.
	 */
	Spinner [] indicator_spinner = {null, null};
	Spinner theme_spinner = null;
	Spinner chart_type_spinner = null;
	EditText price_label_font_size_field = null;
	EditText indicator_label_font_size_field = null;
	EditText annotate_text_size_field = null;
	EditText news_text_size_field = null;
	EditText popup_text_size_field = null;
	EditText trendlines_thickness_field = null;
	Button cancel_button = null;
	Button done_button = null;
	Button update_market_data_button = null;
	Button IEX_data_button = null;
	EditText intraday_1min_duration_field = null;
	EditText intraday_5min_duration_field = null;
	EditText intraday_10min_duration_field = null;
	EditText intraday_30min_duration_field = null;
	EditText intraday_1hr_duration_field = null;
	RadioGroup extra_info_group = null;
	RadioButton extra_info_auto = null;
	RadioButton extra_info_manual = null;
	Spinner extra_info_combo = null;
	
	/**
	 * Holds the outcome of the last saveFieldValues call: set true at its start and cleared by
	 * each failed check. Done and the back dialog save the cache and finish only when it stays
	 * true. The dialogs do not block, so saveFieldValues returns before the user answers them.
	 */
	boolean m_passed = true;

	/**
	 * Builds adapters and listeners only. Widget values are not filled here but by loadFieldValues
	 * in onResume, which runs right after this on first start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		final Singleton s = Singleton.getInstance();
		
    	// Keeps the soft keyboard closed on entry, although the screen has many text fields.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
		// Overlay spinners list s.overlay_strs. The selected position itself is what
		// saveFieldValues stores as the overlay type and what loadFieldValues passes back to
		// setSelection, so the order of that array defines the stored numbers.
		for (int i=0; i<Singleton.m_overlay_types.length; i++) {
			final int j = i;
			overlay_spinner_array[j] = (Spinner) findViewById(overlay_spinner_ids[j]);
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.overlay_strs);
		    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
			overlay_spinner_array[j].setAdapter(adapter1);
			// The listener is added from a posted Runnable, which runs only after onCreate and the
			// first onResume have returned. The selections made while building and loading are
			// therefore not delivered to it as user choices. Every spinner that uses
			// CustomOnItemSelectedListener follows this pattern.
			overlay_spinner_array[j].post(new Runnable() {
			    public void run() {
			    	overlay_spinner_array[j].setOnItemSelectedListener(new CustomOnItemSelectedListener());
			    }
			});
		}
		
		// The two MA-overlay spinners share s.indicator_MA_strs. saveFieldValues treats position 0
		// as no MA overlay.
		for (int i=0; i<Singleton.m_indicator_MA_index.length; i++) {
			final int j = i;
			indicator_overlay_spinner_array[j] = (Spinner) findViewById(indicator_overlay_spinner_ids[j]);
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.indicator_MA_strs);
		    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
			indicator_overlay_spinner_array[j].setAdapter(adapter1);
			indicator_overlay_spinner_array[j].post(new Runnable() {
			    public void run() {
			    	indicator_overlay_spinner_array[j].setOnItemSelectedListener(new CustomOnItemSelectedListener());
			    }
			});
		}
		
		// Opens a mail composer through an ACTION_VIEW mailto intent. Its subject is built from
		// the app name followed by s.m_android_id in parentheses.
		TextView emailButton = (TextView)findViewById(R.id.email_link_settings);
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent emailIntent = new Intent(Intent.ACTION_VIEW);
				String str_uri = "mailto:support@developer.example?subject=" + SettingsActivity.this.getResources().getText(R.string.app_name)  +  " (" + s.m_android_id + ")";
				Uri data = Uri.parse(str_uri);
				emailIntent.setData(data);
				startActivity(emailIntent);
			}
		});
		
		// Shows the MA-overlay section and hides this link. saveFieldValues checks the section's
		// visibility before reading or clearing any MA-overlay setting, so until this is tapped
		// those stored settings are left as they are.
		final TextView revealButton = (TextView)findViewById(R.id.reveal_indicator_overlays);
		revealButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_reveal_clicked = true;
				final LinearLayout ll = (LinearLayout)findViewById(R.id.indicator_overlay_layout);
				ll.setVisibility(View.VISIBLE);
				revealButton.setVisibility(View.GONE);
			}
		});
    	    	
		// Picks one of three indicator lists by s.m_app_id: 2, then 5 or 6, then anything else.
		// This must run before the adapters below are built from s.indicator_strs. The listener's
		// messages and the MA-overlay dialog index s.indicator_strs with spinner positions, which
		// only line up if it is the same array.
		if (s.m_app_id == 2) {
			s.indicator_strs = s.default_DRAGONFISH_indicator_strs;
		} else if (s.m_app_id == 5 || s.m_app_id == 6) {
			s.indicator_strs = s.default_TRENDLINES_indicator_strs;
		} else {
			s.indicator_strs = s.default_ISCHARTS_indicator_strs;
		}
    	
    	indicator_spinner[0] = (Spinner) findViewById(R.id.indicator_combo);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.indicator_strs);
	    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
		indicator_spinner[0].setAdapter(adapter1);
		indicator_spinner[0].post(new Runnable() {
		    public void run() {
				 indicator_spinner[0].setOnItemSelectedListener(new CustomOnItemSelectedListener());
		    }
		});
		
    	indicator_spinner[1] = (Spinner) findViewById(R.id.indicator_combo2);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.indicator_strs);
	    adapter2.setDropDownViewResource(R.layout.my_spinner_item);
		indicator_spinner[1].setAdapter(adapter2);
		indicator_spinner[1].post(new Runnable() {
		    public void run() {
				 indicator_spinner[1].setOnItemSelectedListener(new CustomOnItemSelectedListener());
		    }
		});
		
		// The theme and chart-type spinners get no listener; their positions are read only in
		// saveFieldValues.
		theme_spinner = (Spinner) findViewById(R.id.color_theme_combo);
		adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.color_themes_strs);
	    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
		theme_spinner.setAdapter(adapter1);
		
    	chart_type_spinner = (Spinner) findViewById(R.id.chart_type_combo);
		// saveFieldValues maps chart-type positions 0 to 4 to bit flags and loadFieldValues maps
		// them back, so the order of s.chart_type_strs must match that mapping.
		adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.chart_type_strs);
	    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
	    chart_type_spinner.setAdapter(adapter1);
		
		cancel_button = (Button) findViewById(R.id.cancel_button);
		done_button = (Button) findViewById(R.id.done_button);
		update_market_data_button = (Button) findViewById(R.id.update_market_data_button);
		IEX_data_button = (Button) findViewById(R.id.IEX_data_button);
		
		// Cancel finishes without calling saveFieldValues, so widget edits are dropped. onPause
		// still calls saveCache, which stores whatever the Singleton already holds, including
		// changes that the handlers below write directly.
		cancel_button.setOnClickListener(new View.OnClickListener() {  
    		public void onClick(View v) {
    			SettingsActivity.this.finish();
    		}
		});		
			
		// When the Singleton's permission check passes, the button label changes and the source
		// value becomes 2 at once, without waiting for Done. Otherwise a cancelable dialog offers
		// to open the upgrade page in a browser and changes nothing.
		IEX_data_button.setOnClickListener(new View.OnClickListener() {  
    		public void onClick(final View v) {
    			Singleton s = Singleton.getInstance();
    			if (s.allow_IEX_data()) {
    				IEX_data_button.setText("IEX data enabled");
    				Singleton.m_market_data_source = 2;
    			} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder.setTitle("Requires Master Trader Package");
					alertDialogBuilder.setMessage("You need to upgrade to Master Trader package to enable this option!")
						.setPositiveButton("Learn More",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								Singleton.getInstance();
								Uri uri = Uri.parse("http://www.payments.example/Stripe/start_payment.php?s=master");
								Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
								SettingsActivity.this.startActivity(openBrowser);
							}
						})
						.setNegativeButton("Not Now", null)
						.setCancelable(true);
	         
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show alert
					alertDialog.show();
    			}
    		}
		});	
		
		update_market_data_button.setOnClickListener(new View.OnClickListener() {  
    		public void onClick(View v) {
    			// Every press resets this button's label, whichever branch runs below.
    			IEX_data_button.setText("Enable IEX data");
    			// Source 0 goes through the rate limit and the service restart. Source 2 is only
    			// switched back to 0, and any other value does nothing.
    			if (Singleton.m_market_data_source == 0) {
    				// prevent users from updating too often!
    				long curr_time = System.currentTimeMillis();
    				// Elapsed milliseconds are divided by 1000 before the comparison. A timestamp
    				// 3 hours old gives 10800 seconds, below 86400, so the dialog shows and
    				// nothing is updated. A timestamp 25 hours old gives 90000, and the service
    				// restart runs.
    				if ((curr_time - s.m_update_market_data_timestamp)/1000 < 86400) {	// 24 hrs
    					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
    					alertDialogBuilder.setTitle("Update too often!");
    					alertDialogBuilder
    						.setMessage("You can only update market data source once every 24 hours. If you are not getting desired market data, please email administrator.")
    						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,int id) {
    								String s1 = String.valueOf(getResources().getText(R.string.app_name));
    								// OK opens a mail composer whose subject holds the app name,
    								// s.m_android_id and Singleton.m_selected_sandbox_token_x. The
    								// dialog is not cancelable, so this is the only way to close
    								// it.
    								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@developer.example?subject=" + s1 + " (" + s.m_android_id + "), " + Singleton.m_selected_sandbox_token_x)));
    							}
    						})
    						.setCancelable(false);
         
    					AlertDialog alertDialog = alertDialogBuilder.create();
    					// show alert
    					alertDialog.show();
    				} else {
    					// The service is stopped through the stopService() helper and then started
    					// with the update_market_data_source extra set to 0.
    					Intent intent = new Intent(SettingsActivity.this, calculateService.class);
    					intent.putExtra("update_market_data_source", 0);
    					stopService();
    					startService(intent);
    				}
    			} else if (Singleton.m_market_data_source == 2) {
    				Singleton.m_market_data_source = 0;
    			}
    		}
		});
		
		done_button.setOnClickListener(new View.OnClickListener() {  
    		@SuppressLint("NewApi")
			public void onClick(View v) {
    			// saveFieldValues writes the widgets into the Singleton and shows its own dialogs.
    			// When it fails nothing further happens here, and the screen stays open behind
    			// those dialogs.
    			saveFieldValues();
    			if (m_passed) {
    				// Cached raw indicator data is dropped in two cases. One is a slot for which
    				// is_external_indicator_x holds and whose index differs from the baseline. The
    				// other is a slot for which is_Price_Relative_indicator_x holds and whose
    				// parameter text differs, for example "14" becoming "20" with the index
    				// unchanged. When m_passed is true both slots validated, so both baselines
    				// have been captured.
    				if ((s.is_external_indicator_x(0) && old_indicator_index[0] != Singleton.m_indicator_index[0] )
    					|| (s.is_external_indicator_x(1) && old_indicator_index[1] != Singleton.m_indicator_index[1] )
    					|| (s.is_Price_Relative_indicator_x(0) && old_indicator_param[0].equals(Singleton.m_indicator_params[0]) == false )
    					|| (s.is_Price_Relative_indicator_x(1) && old_indicator_param[1].equals(Singleton.m_indicator_params[1]) == false )) {
    					QDataContainer.s_raw_indicator_list = null;
    				}
    				
    				// Only a change of index in either slot sets bit 0x100; a parameter-only
    				// change does not.
    				if (old_indicator_index[0] != Singleton.m_indicator_index[0] 
    				||	old_indicator_index[1] != Singleton.m_indicator_index[1]) {
    					// set flag for reapplying indicator
    					Singleton.set_flag(0x100);
    				}
    				
    				// saveCache runs after the flag changes above so they are stored with
    				// everything else.
    				s.saveCache();
        			
        			// The toast uses the application context, so it stays on screen after finish
        			// closes this activity.
        			Toast toast = Toast.makeText(SettingsActivity.this.getApplicationContext(), "Settings saved!", Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER, 0, 0);
        			toast.show();

        			SettingsActivity.this.finish();
    			}
    		}
		});	
		
		// When the manual radio becomes checked it clears bit 1024, then reloads the extra-info
		// widgets, which enables the mode combo. The bit changes in the Singleton at once, before
		// Done. m_loading is set around the reload so listeners ignore the widget changes it
		// makes.
		extra_info_manual = (RadioButton) findViewById(R.id.extra_info_manual);
		extra_info_manual.post(new Runnable() {
		    public void run() {
				 extra_info_manual.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	if (m_loading == false) {
						        	  //is the view now checked?    
						        	  RadioButton ck = (RadioButton) v;
					        	      if (ck.isChecked()) {
					        	    	  Singleton.clear_flag(1024);
					        	      }
				        			  m_loading = true;
				        			  loadExtraInfoFieldValues();
				        			  m_loading = false;
				        	}
				        }
				 });
		    }
		});
		
		// Counterpart of the manual radio. It sets bit 1024 and reloads, which disables the mode
		// combo and brings both radios in line with the bit.
		extra_info_auto = (RadioButton) findViewById(R.id.extra_info_auto);
		extra_info_auto.post(new Runnable() {
		    public void run() {
				 extra_info_auto.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) {
				        	if (m_loading == false) {
					        		Singleton s = Singleton.getInstance();
						        	//is the view now checked?    
						        	RadioButton ck = (RadioButton) v;
					        	      	if (ck.isChecked()) {
					        	      		Singleton.set_flag(1024);
					        	      	}
					        	      	m_loading = true;
					        	      	loadExtraInfoFieldValues();
					        	      	m_loading = false;
				        	}
				        }
				 });
		    }
		});
		
		// The extra-mode strings are chosen by s.m_app_id, 2 or anything else, before the adapter
		// is built from them. s.m_extra_mode is stored as a position into this array.
		if (s.m_app_id == 2) {
			s.m_extra_str_array = s.m_default_DRAGONFISH_extra_str_array;
		} else {
			s.m_extra_str_array = s.m_default_ISCHARTS_extra_str_array;
		}
    	
    	extra_info_combo = (Spinner) findViewById(R.id.extra_mode_combo);
    	adapter1 = new ArrayAdapter<String>(this, R.layout.my_spinner_item, s.m_extra_str_array);
	    adapter1.setDropDownViewResource(R.layout.my_spinner_item);
	    extra_info_combo.setAdapter(adapter1);
		
	}
	
	/**
	 * Stops calculateService through an explicit intent. The no-argument method overloads
	 * Context.stopService(Intent), which the body calls.
	 */
	protected void stopService()
    {
		Intent intent = new Intent(this, calculateService.class);
		stopService(intent);    
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);  
      if(hasFocus) { 
		Singleton s = Singleton.getInstance();
		
		if (s.m_change_indicators_button_pressed) {
			// scroll down to the indicator selection
			ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
			indicator_spinner[0] = (Spinner) findViewById(R.id.indicator_combo);
			int position = indicator_spinner[0].getTop();
			// Scrolls to 100 pixels below the top of indicator spinner 0.
			sv.scrollTo(0, position + 100);
			// focus the volume field first, then the indicator spinner
			volume_params_field = (EditText) findViewById(R.id.volume_params_field);
			volume_params_field.requestFocusFromTouch();
			indicator_spinner[0].requestFocusFromTouch();
			// Because the flag is cleared only here, the scroll and focus wait until the window
			// has gained focus.
			s.m_change_indicators_button_pressed = false;
		}
      }
	 }
	
	  /**
	   * Stores the Singleton on every departure from the screen, including Cancel, Discard, and
	   * opening the payment or about screens. Widget edits reach the Singleton only through
	   * saveFieldValues or through the handlers that write it directly.
	   */
	  @Override
	  protected void onPause() {
	    final Singleton s = Singleton.getInstance();
		s.saveCache();
	    super.onPause();
	  }
	
	/**
	 * Reads the widgets into the Singleton in a fixed order: checkbox bits, overlays, font and
	 * duration fields, indicators, MA overlays, volume and future extension, theme, chart type,
	 * candle colours, then extra info. A value that passes its own check is stored even when
	 * another check fails. After m_passed turns false, the Singleton can therefore hold a mix of
	 * new and old settings, which onPause will cache.
	 */
	protected void saveFieldValues() {
		final Singleton s = Singleton.getInstance();
		
		m_passed = true;
		
		// Each checkbox maps to one bit, and loadFieldValues reads the same bit back with
		// setChecked. A new checkbox needs both sides, using the same bit value.
		allow_portrait_chart_checkbox = (CheckBox) findViewById(R.id.allow_portrait_chart_checkbox);
        if (allow_portrait_chart_checkbox.isChecked()) {
            Singleton.set_flag(67108864);
        } else {
            Singleton.clear_flag(67108864);
        }
		
		hide_pre_market_checkbox = (CheckBox) findViewById(R.id.hide_pre_market_checkbox);
        if (hide_pre_market_checkbox.isChecked()) {
            Singleton.set_flag(1073741824);
        } else {
            Singleton.clear_flag(1073741824);
        }
        
        
        skip_saving_trendlines_checkbox = (CheckBox) findViewById(R.id.skip_saving_trendlines_checkbox);
        if (skip_saving_trendlines_checkbox.isChecked()) {
            Singleton.set_flag(32768);
        } else {
            Singleton.clear_flag(32768);
        }
        
        // Only app id 1 reads this checkbox. loadFieldValues hides it for other ids, and bit
        // 1048576 then keeps whatever value it had.
        if (s.m_app_id == 1) {
	        intraday_scan_checkbox = (CheckBox) findViewById(R.id.auto_intraday_scan_checkbox);
	        if (intraday_scan_checkbox.isChecked()) {
	            Singleton.set_flag(1048576);
	        } else {
	            Singleton.clear_flag(1048576);
	        }
        }
               
        force_EST_checkbox = (CheckBox) findViewById(R.id.force_EST_checkbox);
        if (force_EST_checkbox.isChecked()) {
            Singleton.set_flag(2097152);
        } else {
            Singleton.clear_flag(2097152);
        }
        
        sound_effect_checkbox = (CheckBox) findViewById(R.id.sound_effect_checkbox);
        if (sound_effect_checkbox.isChecked()) {
            Singleton.set_flag(134217728);
        } else {
            Singleton.clear_flag(134217728);
        }
        
        stable_y_axis_checkbox = (CheckBox) findViewById(R.id.stable_y_axis_checkbox);
        if (stable_y_axis_checkbox.isChecked()) {
            Singleton.set_flag(262144);
        } else {
            Singleton.clear_flag(262144);
        }
        
        auto_gen_checkbox = (CheckBox) findViewById(R.id.auto_gen_checkbox);
        if (auto_gen_checkbox.isChecked()) {
            Singleton.set_flag(65536);
        } else {
            Singleton.clear_flag(65536);
        }
        
        horizontal_ruler_checkbox = (CheckBox) findViewById(R.id.horizontal_ruler_checkbox);
        if (horizontal_ruler_checkbox.isChecked()) {
            Singleton.set_flag(16777216);
        } else {
            Singleton.clear_flag(16777216);
        }
        
        horizontal_grid_checkbox = (CheckBox) findViewById(R.id.horizontal_grid_checkbox);
        if (horizontal_grid_checkbox.isChecked()) {
            Singleton.set_flag(32);
        } else {
            Singleton.clear_flag(32);
        }
        
        vertical_grid_checkbox = (CheckBox) findViewById(R.id.vertical_grid_checkbox);
        if (vertical_grid_checkbox.isChecked()) {
            Singleton.set_flag(16);
        } else {
            Singleton.clear_flag(16);
        }

		
    	// Both counters include every slot the loop visits, even one whose parameters fail
    	// validation. They feed the Ichimoku checks after the loop.
    	boolean has_ichimoku = false;
    	int num_overlays = 0;
		// The loop condition includes m_passed, so the loop stops after the first slot whose
		// parameters fail. Later slots are neither validated nor stored, and only one overlay
		// dialog is shown.
		for (int i=0; i<Singleton.m_overlay_types.length && m_passed; i++) {
			overlay_spinner_array[i] = (Spinner) findViewById(overlay_spinner_ids[i]);
			final int overlay_type = overlay_spinner_array[i].getSelectedItemPosition();
			overlay_params_field_array[i] = (EditText) findViewById(overlay_field_ids[i]);
			final String overlay_params = overlay_params_field_array[i].getText().toString();
			if ( s.is_full_ichimoku(overlay_type) || s.is_ichimoku_cloud(overlay_type) ) {
				has_ichimoku = true;
			}
			// Position 0 is not counted. Slots holding an Ichimoku type, 0 and 0 give num_overlays
			// 1 and pass. An Ichimoku type with any nonzero second slot gives 2 and fails the
			// check after the loop.
			if (overlay_type > 0) {
				num_overlays++;
			}
			
			// Type and parameter text are stored together only when the pair validates, so a slot
			// never ends up with a new type and old parameters.
			if (s.validate_overlay_params(overlay_type, overlay_params) == true)
			{
				Singleton.m_overlay_types[i] = overlay_type;
				Singleton.m_overlay_params[i] = overlay_params;
			} else {
				m_passed = false;
				// Final copy of i for the dialog listener. Its OK scrolls to the failing parameter
				// field and focuses it.
				final int j = i;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setTitle("Invalid overlay parameter!");
				alertDialogBuilder
					.setMessage("Invalid overlay parameter entered!")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
							sv.scrollTo(0, overlay_params_field_array[j].getTop());
							overlay_params_field_array[j].requestFocusFromTouch();
						}
					});
 
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			}
		}
		
		// The two checks are independent, so both dialogs can appear together. The subscription
		// dialog's OK opens the payment menu, and neither dialog resets the overlay spinners.
		if (has_ichimoku) {	// check for ichimoku subscription!
			if (s.ichimoku_enabled() == false) {
				m_passed = false;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setTitle("Ichimoku Requires Subscription!");
				alertDialogBuilder.setMessage("Ichimoku requires Trendlines, Screeners, or TD Pack subscription.")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							Intent intent = new Intent(SettingsActivity.this, PaymentMenuActivity.class);
							startActivity(intent);
						}
					})
					.setNegativeButton("Later", null).setCancelable(false);
				final AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
			
			if (num_overlays > 1) {
				m_passed = false;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setTitle("Invalid overlay selections!");
				alertDialogBuilder
					.setMessage("When Ichimoku is in use, you cannot have any other overlays!\nPlease set other overlay selections to NONE.")
					.setPositiveButton("OK",null);
 
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			}
		}
		
		// Indicator choices are read here but stored only in the validation loop further down,
		// where the baseline is captured first.
		int[] selected_indicators = {0, 0};
		String[] selected_params = {"", ""};
		
		indicator_spinner[0] = (Spinner) findViewById(R.id.indicator_combo);
		selected_indicators[0] = indicator_spinner[0].getSelectedItemPosition();
		indicator_params_field[0] = (EditText) findViewById(R.id.indicator_params_field);
		selected_params[0] = indicator_params_field[0].getText().toString();
		
		indicator_spinner[1] = (Spinner) findViewById(R.id.indicator_combo2);
		selected_indicators[1] = indicator_spinner[1].getSelectedItemPosition();
		indicator_params_field[1] = (EditText) findViewById(R.id.indicator_params_field2);
		selected_params[1] = indicator_params_field[1].getText().toString();
		
		
		
		price_label_font_size_field = (EditText) findViewById(R.id.price_label_font_size_field);
		final String price_label_font_size_str = price_label_font_size_field.getText().toString();
		// Font sizes, thickness and durations share one pattern: text that Integer.parseInt
		// rejects (empty, non-numeric or beyond the int range) is ignored and the old value stays,
		// with no dialog and no range check. So "" or "abc" keeps the previous size, while "0" or
		// "-5" is stored.
		try {
			s.m_price_label_font_size = Integer.parseInt(price_label_font_size_str);
		} catch (Exception e) {}
		indicator_label_font_size_field = (EditText) findViewById(R.id.indicator_label_font_size_field);
		final String indicator_label_font_size_str = indicator_label_font_size_field.getText().toString();
		try {
			s.m_indicator_label_font_size = Integer.parseInt(indicator_label_font_size_str);
		} catch (Exception e) {}
		annotate_text_size_field = (EditText) findViewById(R.id.annotate_text_size_field);
		final String annotate_text_size_str = annotate_text_size_field.getText().toString();
		try {
			s.m_annotate_font_size = Integer.parseInt(annotate_text_size_str);
		} catch (Exception e) {}
		news_text_size_field = (EditText) findViewById(R.id.news_text_size_field);
		final String news_text_size_str = news_text_size_field.getText().toString();
		try {
			s.m_news_text_size = Integer.parseInt(news_text_size_str);
		} catch (Exception e) {}
		popup_text_size_field = (EditText) findViewById(R.id.popup_text_size_field);
		final String popup_text_size_str = popup_text_size_field.getText().toString();
		try {
			s.m_popup_font_size = Integer.parseInt(popup_text_size_str);
		} catch (Exception e) {}
		
		
		
		trendlines_thickness_field = (EditText) findViewById(R.id.trendlines_thickness_field);
		final String trendlines_thickness_field_str = trendlines_thickness_field.getText().toString();
		try {
			s.m_trendlines_thickness = Integer.parseInt(trendlines_thickness_field_str);
		} catch (Exception e) {}
			
		// Volume and future-extension text are read here and validated further down.
		volume_params_field = (EditText) findViewById(R.id.volume_params_field);
		final String volume_params = volume_params_field.getText().toString();
		
		x_offset_field = (EditText) findViewById(R.id.x_offset_field);
		final String x_offset_str = x_offset_field.getText().toString();
		
		intraday_1min_duration_field = (EditText) findViewById(R.id.intraday_1min_duration_field);
		try {
			int tmp_val = Integer.parseInt(intraday_1min_duration_field.getText().toString());
			s.m_1_min_duration = tmp_val;
		} catch (Exception e) {}
		
		// Unlike the other numeric fields, a bad refresh interval fails the save. Fix scrolls to
		// the field and focuses it. Discard finishes the activity, and values already copied into
		// the Singleton above stay there for onPause to cache. The null check lets a layout
		// without this field skip it.
		portfolio_refresh_field = (EditText) findViewById(R.id.portfolio_refresh_interval_field);
		if (portfolio_refresh_field != null) {
			try {
				s.m_portfolio_timer_interval = Integer.parseInt(portfolio_refresh_field.getText().toString());
			} catch (Exception e) {
				m_passed = false;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setTitle("Invalid auto-refresh interval!");
				alertDialogBuilder
					.setMessage("Invalid auto-refresh interval!")
					.setPositiveButton("Fix",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
							sv.scrollTo(0, portfolio_refresh_field.getTop());
							portfolio_refresh_field.requestFocusFromTouch();
						}
					})
					.setNegativeButton("Discard",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							SettingsActivity.this.finish();
						}
					})
					.setCancelable(false);
 
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			}
		}
		
		intraday_5min_duration_field = (EditText) findViewById(R.id.intraday_5min_duration_field);
		try {
			int tmp_val = Integer.parseInt(intraday_5min_duration_field.getText().toString());
			s.m_5_min_duration = tmp_val;
		} catch (Exception e) {}
		
		intraday_10min_duration_field = (EditText) findViewById(R.id.intraday_10min_duration_field);
		try {
			int tmp_val = Integer.parseInt(intraday_10min_duration_field.getText().toString());
			s.m_10_min_duration = tmp_val;
		} catch (Exception e) {}
		
		intraday_30min_duration_field = (EditText) findViewById(R.id.intraday_30min_duration_field);
		try {
			int tmp_val = Integer.parseInt(intraday_30min_duration_field.getText().toString());
			s.m_30_min_duration = tmp_val;
		} catch (Exception e) {}
		
		intraday_1hr_duration_field = (EditText) findViewById(R.id.intraday_1hr_duration_field);
		try {
			int tmp_val = Integer.parseInt(intraday_1hr_duration_field.getText().toString());
			s.m_1_hr_duration = tmp_val;
		} catch (Exception e) {}
		
		// Old values are captured once per slot, the first time that slot validates, just before
		// the new ones are stored. Later runs keep them, so a retry after a failed run still
		// compares against the values from before this screen changed them.
		for (int i=0; i<=1; i++) {
			// Both slots are checked whatever happened earlier, so failures in both slots show two
			// dialogs. The message numbers the slots from 0.
			if (s.validate_indicator_params(selected_indicators[i], selected_params[i]) == true)
			{
				if (old_indicator_index[i] < 0) {
					old_indicator_index[i] = Singleton.m_indicator_index[i];
					old_indicator_param[i] = Singleton.m_indicator_params[i];
				}
				
				Singleton.m_indicator_index[i] = selected_indicators[i];
				Singleton.m_indicator_params[i] = selected_params[i];
			} else {
				m_passed = false;
				final int final_j = i;
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				alertDialogBuilder.setTitle("Invalid indicator parameter!");
				alertDialogBuilder
					.setMessage("Invalid indicator " + i + " parameter entered!")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
							sv.scrollTo(0, indicator_params_field[final_j].getTop());
							indicator_params_field[final_j].requestFocusFromTouch();
						}
					});
 
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			}
		}
		
		// MA-overlay widgets are read only while their section is visible. When it is hidden both
		// indexes stay 0, and none of the MA checks, stores or clears below run, so the stored MA
		// settings are left as they were.
		final LinearLayout ll = (LinearLayout)findViewById(R.id.indicator_overlay_layout);
		int[] selected_indicator_overlay_index = {0, 0};
		String[] selected_indicator_overlay_params = {"", ""};
		if (ll != null && ll.getVisibility() == View.VISIBLE) {
			for (int i=0; i<=1; i++) {
				indicator_overlay_spinner_array[i] = (Spinner) findViewById(indicator_overlay_spinner_ids[i]);
				if (indicator_overlay_spinner_array[i] != null) {
					selected_indicator_overlay_index[i] = indicator_overlay_spinner_array[i].getSelectedItemPosition();
				}
				indicator_overlay_params_field_array[i] = (EditText) findViewById(indicator_overlay_field_ids[i]);
				if (selected_indicator_overlay_params[i] != null) {
					selected_indicator_overlay_params[i] = indicator_overlay_params_field_array[i].getText().toString();
				}
			}
		}
		
		// only single line indicators support an MA overlay
		if ((selected_indicator_overlay_index[0] > 0
				|| selected_indicator_overlay_index[1] > 0)
				&& s.indicator_supports_MA_overlay(selected_indicators[0]) == false) {
			// The support check looks only at the slot 0 indicator, whichever MA slot is nonzero.
			// A failure here stores nothing, but the loop below still stores any MA slot that
			// validates.
			m_passed = false;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
			alertDialogBuilder.setTitle("Invalid indicator parameter!");
			alertDialogBuilder
			.setMessage(s.indicator_strs[selected_indicators[0]] + " does not support overlay MA! Only single lined indicators do.")
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
					sv.scrollTo(0, indicator_spinner[0].getTop());
					indicator_spinner[0].requestFocusFromTouch();
				}
			});
 
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
		}
		
		// Position 0 means no MA overlay. While the overlay layout is visible, choosing none
		// clears the stored m_indicator_MA_index and params.
		for (int i=0; i<=1; i++) {
			// Position 0 clears the stored MA setting only while the section is visible, matching
			// the read above.
			if (selected_indicator_overlay_index[i] == 0 && ll != null && ll.getVisibility() == View.VISIBLE) {
				Singleton.m_indicator_MA_index[i] = 0;
				Singleton.m_indicator_MA_params[i] = "";
			}
			if (selected_indicator_overlay_index[i] > 0) {
				// Index and parameters are stored together only when validate_indicator_MA_params
				// accepts them. On failure the dialog's OK scrolls to that slot's parameter field
				// and focuses it.
				if (s.validate_indicator_MA_params(selected_indicator_overlay_index[i], selected_indicator_overlay_params[i]) == true)
				{
					Singleton.m_indicator_MA_index[i] = selected_indicator_overlay_index[i];
					Singleton.m_indicator_MA_params[i] = selected_indicator_overlay_params[i];
				} else {
					m_passed = false;
					final int j = i;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder.setTitle("Invalid indicator overlay parameter!");
					alertDialogBuilder
						.setMessage("Invalid Indicator Overlay " + (i+1) + " (IO " + (i+1) + ") Parameter Entered!!")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollView);
								sv.scrollTo(0, indicator_overlay_params_field_array[j].getTop());
								indicator_overlay_params_field_array[j].requestFocusFromTouch();
							}
						});
 
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show alert
					alertDialog.show();
				}
			}
		}
		
		// validate_volume_params returns the period that gets stored. This step has no failure
		// path and never clears m_passed.
		final int volume_period = s.validate_volume_params(volume_params);
		s.m_volume_MA_period = volume_period;
		
		// An out-of-range result such as 75 shows a dialog, stores 0 and writes "0" back into the
		// field. It does not clear m_passed, so Done still saves and closes.
		s.m_x_offset = s.validate_x_offset_params(x_offset_str);
		if (s.m_x_offset < 0 || s.m_x_offset > 60) {	// future extension is limited to 0..60
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);

			alertDialogBuilder.setTitle("Invalid Future Extension");
 
			alertDialogBuilder.setMessage("Future Extension must be between 0 and 60!").setPositiveButton("OK",null);
 
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show alert
			alertDialog.show();
			
			s.m_x_offset = 0;
			x_offset_field.setText("" + 0);
		}
		
		theme_spinner = (Spinner) findViewById(R.id.color_theme_combo);
		// The theme is stored as the spinner position.
		Singleton.m_color_theme = theme_spinner.getSelectedItemPosition();
		
		chart_type_spinner = (Spinner) findViewById(R.id.chart_type_combo);
		final int chart_type_index = chart_type_spinner.getSelectedItemPosition();
        
        // Leaving chart type 3 resets QDataContainer: bit 4194304 is still set and the new
        // position is not 3. Positions 3 and 4 also reset it below.
        if (Singleton.test_flag(4194304) && chart_type_index != 3) {
        	QDataContainer.reset();
        }
        
        // Positions 0 to 4 leave at most one of bits 268435456, 16384, 131072 and 4194304 set.
        // Position 0 clears all four, 1 sets 16384, 2 sets 131072, 3 sets 4194304, and 4 sets
        // 268435456. Any other position leaves the bits unchanged.
        if (chart_type_index==0) {
        	Singleton.clear_flag(268435456);
	        Singleton.clear_flag(16384);
	        Singleton.clear_flag(131072);
	        Singleton.clear_flag(4194304);
        } else if (chart_type_index==1) {
	        Singleton.set_flag(16384);
	        Singleton.clear_flag(268435456);
	        Singleton.clear_flag(131072);
	        Singleton.clear_flag(4194304);
        } else if (chart_type_index==2) {
        	Singleton.clear_flag(268435456);
            Singleton.clear_flag(16384);
            Singleton.set_flag(131072);
            Singleton.clear_flag(4194304);
        } else if (chart_type_index==3) {
        	Singleton.clear_flag(268435456);
            Singleton.clear_flag(16384);
            Singleton.clear_flag(131072);
            Singleton.set_flag(4194304);
			QDataContainer.reset();
        } else if (chart_type_index==4) {
        	Singleton.set_flag(268435456);
            Singleton.clear_flag(16384);
            Singleton.clear_flag(131072);
            Singleton.clear_flag(4194304);
			QDataContainer.reset();
        }
        
        // Oxymoron maps to bit 4 and green to bit 8. The default radio has no bit and is implied
        // when both bits are clear. A radio missing from the layout clears its bit.
        candlestick_color_oxymoron = (RadioButton) findViewById(R.id.candlestick_colors_oxymoron);
        if (candlestick_color_oxymoron != null && candlestick_color_oxymoron.isChecked()) {
        	Singleton.set_flag(4);
        } else {
        	Singleton.clear_flag(4);
        }
        
        candlestick_color_green = (RadioButton) findViewById(R.id.candlestick_colors_green);
        if (candlestick_color_green != null && candlestick_color_green.isChecked()) {
        	Singleton.set_flag(8);
        } else {
        	Singleton.clear_flag(8);
        }
        
        // Bit 1024 is written again from the auto radio, so the final value follows the radio even
        // though the radio handlers already changed it. The combo position goes into
        // s.m_extra_mode.
        extra_info_auto = (RadioButton) findViewById(R.id.extra_info_auto);
        if (extra_info_auto != null) {
        	if (extra_info_auto.isChecked()) {
        		Singleton.set_flag(1024);
        	} else {
        		Singleton.clear_flag(1024);
        	}
        }
        extra_info_combo = (Spinner) findViewById(R.id.extra_mode_combo);
        if (extra_info_combo != null) {
        	s.m_extra_mode = extra_info_combo.getSelectedItemPosition();
        }
        
	}
	
	/**
	 * Pushes bit 1024 and s.m_extra_mode into the extra-info widgets. With the bit set, auto is
	 * checked, manual unchecked and the combo disabled; with it clear, the reverse. The combo's
	 * selection is set in both cases. Every caller sets m_loading around this call.
	 */
	protected void loadExtraInfoFieldValues() {
		final Singleton s = Singleton.getInstance();
		
		extra_info_auto = (RadioButton) findViewById(R.id.extra_info_auto);
        if (extra_info_auto != null) {
        	if (Singleton.test_flag(1024)) {
        		extra_info_auto.setChecked(true);
        	} else {
        		extra_info_auto.setChecked(false);
        	}
        }
        
        extra_info_manual = (RadioButton) findViewById(R.id.extra_info_manual);
        if (extra_info_manual != null) {
        	if (Singleton.test_flag(1024)) {
        		extra_info_manual.setChecked(false);
        	} else {
        		extra_info_manual.setChecked(true);
        	}
        }
        
        extra_info_combo = (Spinner) findViewById(R.id.extra_mode_combo);
        if (extra_info_combo != null) {
        	if (Singleton.test_flag(1024)) {
        		extra_info_combo.setEnabled(false);
        	} else {
        		extra_info_combo.setEnabled(true);
        	}
        	extra_info_combo.setSelection(s.m_extra_mode);
        }
	}
	
	/**
	 * Copies the Singleton into every widget. It is called from onResume after loadCache, and
	 * after a factory reset. m_loading stays true throughout, so listeners ignore the selections
	 * and text it sets.
	 */
	protected void loadFieldValues() {
		Singleton s = Singleton.getInstance();
		
		m_loading = true;
		
		IEX_data_button = (Button) findViewById(R.id.IEX_data_button);
		// A source value other than 0 or 2 leaves the button with its layout text.
		if (Singleton.m_market_data_source == 0) {
			IEX_data_button.setText("Enable IEX market data");
		} else if (Singleton.m_market_data_source == 2) {
			IEX_data_button.setText("IEX data enabled");
		}
		
		TextView version_label2 = (TextView) findViewById(R.id.version_label2);
		try {
	        // Shows the installed package's versionName. If the package lookup fails, the label
	        // keeps its layout text.
	        String versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
	        version_label2.setText("Version: " + versionName);
		} catch (PackageManager.NameNotFoundException e) {}
		
		TextView usage_label = (TextView) findViewById(R.id.usage_label);
		usage_label.setText("Usage: " + s.m_usage_count);
		
		// Stored overlay types go straight to setSelection as positions. A missing parameter field
		// is skipped, but the spinner must exist.
		for (int i=0; i<Singleton.m_overlay_types.length; i++) {
			overlay_spinner_array[i] = (Spinner) findViewById(overlay_spinner_ids[i]);
			overlay_spinner_array[i].setSelection(Singleton.m_overlay_types[i]);
			overlay_params_field_array[i] = (EditText) findViewById(overlay_field_ids[i]);
			if (overlay_params_field_array[i] != null) {
				overlay_params_field_array[i].setText(Singleton.m_overlay_params[i]);
			}
		}
		
		for (int i=0; i<Singleton.m_indicator_MA_index.length; i++) {
			indicator_overlay_spinner_array[i] = (Spinner) findViewById(indicator_overlay_spinner_ids[i]);
			indicator_overlay_spinner_array[i].setSelection(Singleton.m_indicator_MA_index[i]);
			indicator_overlay_params_field_array[i] = (EditText) findViewById(indicator_overlay_field_ids[i]);
			if (indicator_overlay_params_field_array[i] != null) {
				indicator_overlay_params_field_array[i].setText(Singleton.m_indicator_MA_params[i]);
			}
		}
		
		portfolio_refresh_field = (EditText) findViewById(R.id.portfolio_refresh_interval_field);
		if (portfolio_refresh_field != null) {
			portfolio_refresh_field.setText("" + s.m_portfolio_timer_interval);
		}
		
		indicator_spinner[0] = (Spinner) findViewById(R.id.indicator_combo);
		indicator_spinner[1] = (Spinner) findViewById(R.id.indicator_combo2);
		
		indicator_params_field[0] = (EditText) findViewById(R.id.indicator_params_field);
		indicator_params_field[1] = (EditText) findViewById(R.id.indicator_params_field2);
		
		// Slot values are positions into s.indicator_strs, the array chosen in onCreate.
		for (int i=0; i<=1; i++) {
			indicator_spinner[i].setSelection(Singleton.m_indicator_index[i]);
			indicator_params_field[i].setText(Singleton.m_indicator_params[i]);
		}
		
		// Only slot 0's description is shown on load.
		load_indicator_info(Singleton.m_indicator_index[0]);
		
		price_label_font_size_field = (EditText) findViewById(R.id.price_label_font_size_field);
		price_label_font_size_field.setText("" + s.m_price_label_font_size);
		indicator_label_font_size_field = (EditText) findViewById(R.id.indicator_label_font_size_field);
		indicator_label_font_size_field.setText("" + s.m_indicator_label_font_size);
		news_text_size_field = (EditText) findViewById(R.id.news_text_size_field);
		news_text_size_field.setText("" + s.m_news_text_size);
		annotate_text_size_field = (EditText) findViewById(R.id.annotate_text_size_field);
		annotate_text_size_field.setText("" + s.m_annotate_font_size);
		popup_text_size_field = (EditText) findViewById(R.id.popup_text_size_field);
		popup_text_size_field.setText("" + s.m_popup_font_size);
		trendlines_thickness_field = (EditText) findViewById(R.id.trendlines_thickness_field);
		trendlines_thickness_field.setText(""+s.m_trendlines_thickness);
		volume_params_field = (EditText) findViewById(R.id.volume_params_field);
		volume_params_field.setText(""+s.m_volume_MA_period);
		x_offset_field = (EditText) findViewById(R.id.x_offset_field);
		x_offset_field.setText(""+s.m_x_offset);
		
		intraday_1hr_duration_field = (EditText) findViewById(R.id.intraday_1hr_duration_field);
		intraday_1hr_duration_field.setText(""+s.m_1_hr_duration);
		intraday_1min_duration_field = (EditText) findViewById(R.id.intraday_1min_duration_field);
		intraday_1min_duration_field.setText(""+s.m_1_min_duration);	
		intraday_5min_duration_field = (EditText) findViewById(R.id.intraday_5min_duration_field);
		intraday_5min_duration_field.setText(""+s.m_5_min_duration);
		intraday_10min_duration_field = (EditText) findViewById(R.id.intraday_10min_duration_field);
		intraday_10min_duration_field.setText(""+s.m_10_min_duration);				
		intraday_30min_duration_field = (EditText) findViewById(R.id.intraday_30min_duration_field);
		intraday_30min_duration_field.setText(""+s.m_30_min_duration);

			theme_spinner = (Spinner) findViewById(R.id.color_theme_combo);
			theme_spinner.setSelection(Singleton.m_color_theme);
		
			chart_type_spinner = (Spinner) findViewById(R.id.chart_type_combo);
    		// Reverses the mapping in saveFieldValues, testing the bits in a fixed order. If more
    		// than one bit were set, the first match wins: 16384 together with 131072 shows
    		// position 1.
    		if (Singleton.test_flag(16384)) {
                chart_type_spinner.setSelection(1);
            } else if (Singleton.test_flag(131072)) {
            	chart_type_spinner.setSelection(2);
            } else if (Singleton.test_flag(4194304)) {
            	chart_type_spinner.setSelection(3);
            } else if (Singleton.test_flag(268435456)) {
            	chart_type_spinner.setSelection(4);
            } else {
            	chart_type_spinner.setSelection(0);
            }
    		
    		intraday_scan_checkbox = (CheckBox) findViewById(R.id.auto_intraday_scan_checkbox);
    		// For other app ids the checkbox is hidden rather than filled, matching
    		// saveFieldValues, which reads it only for app id 1.
    		if (s.m_app_id == 1) {
    			intraday_scan_checkbox.setChecked(Singleton.test_flag(1048576));
    		} else {
    			intraday_scan_checkbox.setVisibility(View.GONE);
    		}
    		
            sound_effect_checkbox = (CheckBox) findViewById(R.id.sound_effect_checkbox);
            sound_effect_checkbox.setChecked(Singleton.test_flag(134217728));
    		
    		force_EST_checkbox = (CheckBox) findViewById(R.id.force_EST_checkbox);
    		force_EST_checkbox.setChecked(Singleton.test_flag(2097152));
    		
    		allow_portrait_chart_checkbox = (CheckBox) findViewById(R.id.allow_portrait_chart_checkbox);
    		allow_portrait_chart_checkbox.setChecked(Singleton.test_flag(67108864));
    				
    		hide_pre_market_checkbox = (CheckBox) findViewById(R.id.hide_pre_market_checkbox);
    		hide_pre_market_checkbox.setChecked(Singleton.test_flag(1073741824));
    		
    		skip_saving_trendlines_checkbox = (CheckBox) findViewById(R.id.skip_saving_trendlines_checkbox);
            skip_saving_trendlines_checkbox.setChecked(Singleton.test_flag(32768));
    		
    		stable_y_axis_checkbox = (CheckBox) findViewById(R.id.stable_y_axis_checkbox);
    		stable_y_axis_checkbox.setChecked(Singleton.test_flag(262144));
    				        	
            auto_gen_checkbox = (CheckBox) findViewById(R.id.auto_gen_checkbox);
    		auto_gen_checkbox.setChecked(Singleton.test_flag(65536));
    		
    		horizontal_ruler_checkbox = (CheckBox) findViewById(R.id.horizontal_ruler_checkbox);
    		horizontal_ruler_checkbox.setChecked(Singleton.test_flag(16777216));
    		
            horizontal_grid_checkbox = (CheckBox) findViewById(R.id.horizontal_grid_checkbox);
            horizontal_grid_checkbox.setChecked(Singleton.test_flag(32));
            
            vertical_grid_checkbox = (CheckBox) findViewById(R.id.vertical_grid_checkbox);
            vertical_grid_checkbox.setChecked(Singleton.test_flag(16));
            
            
            candlestick_color_default = (RadioButton) findViewById(R.id.candlestick_colors_default);
            // Default is checked only when neither bit 4 nor bit 8 is set. With bit 4 set, default
            // is unchecked and oxymoron is checked.
            candlestick_color_default.setChecked(!(Singleton.test_flag(8) || Singleton.test_flag(4)));
            
            candlestick_color_oxymoron = (RadioButton) findViewById(R.id.candlestick_colors_oxymoron);
            candlestick_color_oxymoron.setChecked(Singleton.test_flag(4));
            
            candlestick_color_green = (RadioButton) findViewById(R.id.candlestick_colors_green);
            candlestick_color_green.setChecked(Singleton.test_flag(8));
            
            // Runs last, while m_loading is still true, so the extra-info widgets reflect bit 1024
            // after everything else has loaded.
            loadExtraInfoFieldValues();
	
		m_loading = false;
	}
	
	/**
	 * Fills the shared info label for an overlay position accepted by
	 * CustomOnItemSelectedListener. Positions 1 and 2 have fixed texts; the rest are recognised
	 * through Singleton predicates in a fixed order, and the first match wins. Every match hides
	 * the learn-more link. When nothing matches, the label keeps its previous text, unlike
	 * load_indicator_info, which clears it. learn_more_link is assumed present whenever the label
	 * is.
	 */
	protected void load_overlay_info(int index) {
		final TextView indicator_info_label  = (TextView) findViewById(R.id.indicator_info);
		final TextView learn_more_link  = (TextView) findViewById(R.id.learn_more_link);
		if (indicator_info_label != null) {
			Singleton s = Singleton.getInstance();
			if (index == 1) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("A simple moving average is formed by computing the average price of a security over a specific number of periods. Most moving averages are based on closing prices. A 5-day simple moving average is the five day sum of closing prices divided by five."
						+ " As its name implies, a moving average is an average that moves. Old data is dropped as new data comes available."
						+ " This causes the average to move along the time scale. Below is an example of a 5-day moving average evolving over three days.");
			} else if (index == 2) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("Exponential moving averages reduce the lag by applying more weight to recent prices."
						+ " The weighting applied to the most recent price depends on the number of periods in the moving average. ");
			} else if (s.is_bollinger_band(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("Developed by John Bollinger, Bollinger Bands are volatility bands placed above and below a moving average."
						+ " Volatility is based on the standard deviation, which changes as volatility increases and decreases."
						+ " The bands automatically widen when volatility increases and narrow when volatility decreases."
						+ " This dynamic nature of Bollinger Bands also means they can be used on different securities with the standard settings.");
			} else if (s.is_donchian_channel(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("Created by and named after Richard Donchian, the Donchian Channel is a prominent moving average indicator that tracks a security's highest highs and lowest lows over a set period of time."
						+ " The price channel is established with two outer bands that are plotted equal to the highest high and lowest low over a set time interval."
						+ " The first parameter is time period for upper band, and second parameter is period for lower band.");
			} else if (s.is_keltner_band(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("Keltner Channels are volatility-based envelopes set above and below an exponential moving average."
						+ " This indicator is similar to Bollinger Bands, which use the standard deviation to set the bands."
						+ " Instead of using the standard deviation, Keltner Channels use the Average True Range (ATR) to set channel distance."
						+ " Parameters are (EMA period, multiplier usually 2, ATR period)");
			} else if (s.is_parabolic_SAR(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("Developed by Welles Wilder, the Parabolic SAR refers to a price-and-time-based trading system."
						+ " Wilder called this the \"Parabolic Time/Price System.\" SAR stands for \"stop and reverse\", which is the actual indicator used in the system."
						+ " SAR trails price as the trend extends over time."
						+ " The indicator is below prices when prices are rising and above prices when prices are falling."
						+ " In this regard, the indicator stops and reverses when the price trend reverses and breaks above or below the indicator.");
			} else if (s.is_SuperTrend(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("The SuperTrend Indicator is an excellent way to identify the existing marketplace trend. The indicator displays an obvious distinction between uptrends and downtrends."
						+ " When the indicator is usually smooth and flipping from above to below it demonstrates there is absolutely no trend currently."
						+ " The SuperTrend indicator is calculated utilizing the ATR to offset the indicator from the common price."
						+ " When the price touches the SuperTrend collection it turns to the other direction. One of the advantages of the SuperTrend is definitely that it just moves in direction of the trend."
						+ " The first parameter is ATR period, and second parameter is multiplier.");
			} else if (s.is_McGinley_Dynamic(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("A little known technical indicator developed by John McGinley in 1990."
						+ " The indicator attempts to solve a problem inherent in moving averages which use fixed time lengths (ie. a 10 or 21 period moving averages), a problem that causes those moving averages to be outrun in fast markets.");
			} else if (s.is_ichimoku_cloud(index) || s.is_full_ichimoku(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText("The Ichimoku Cloud, also known as Ichimoku Kinko Hyo, is a versatile indicator that defines support and resistance, identifies trend direction, gauges momentum and provides trading signals."
						+ " Ichimoku Kinko Hyo translates into \"one look equilibrium chart\". With one look, chartists can identify the trend and look for potential signals within that trend."
						+ " The indicator was developed by Goichi Hosoda, a journalist, and published in his 1969 book."
						+ " Even though the Ichimoku Cloud may seem complicated when viewed on the price chart, it is really a straight forward indicator that is very usable."
						+ " The parameters are (Tenkan-sen period, Kijun-sen period / forward shift, Senkou Span B)");
			} 
		}
	}
	
	/**
	 * Fills the same info label for an indicator position, testing Singleton predicates in order;
	 * the first match wins. Most texts come from string resources. Four cases (sentiment, macro
	 * sentiment, breakout and DeMark) show the learn-more link and set a new click listener,
	 * replacing any earlier one. All other matches hide the link, and an unmatched index empties
	 * the label.
	 */
	protected void load_indicator_info(int index) {
		final TextView indicator_info_label  = (TextView) findViewById(R.id.indicator_info);
		final TextView learn_more_link  = (TextView) findViewById(R.id.learn_more_link);
		if (indicator_info_label != null) {
			Singleton s = Singleton.getInstance();
			if (s.is_RSI_indicator(index)) {
				learn_more_link.setVisibility(View.GONE);
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_RSI));
			} else if (s.is_MACD_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_MACD));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_MACD_Histogram_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_MACD_Histogram));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_Aroon_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_Aroon));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_ADX_indicator(index)) {
					indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_ADX));
					learn_more_link.setVisibility(View.GONE);
			} else if (s.is_ATR_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_ATR));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_OBV_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_OBV));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_ADL_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_ADL));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_MFI_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_MFI));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_CCI_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_CCI));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_Price_Relative_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_Price_Relative));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_Ultimate_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_Ultimate));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_Chaikin_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_Chaikin));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_WilliamR_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_WilliamR));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_PPO_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_PPO));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_Bollinger_Bandwidth_indicator(index)) {
				indicator_info_label.setText("Bollinger BandWidth measures the percentage difference between the upper band and the lower band. "
						+ "BandWidth decreases as Bollinger Bands narrow and increases as Bollinger Bands widen. "
						+ "Because Bollinger Bands are based on the standard deviation, falling BandWidth reflects decreasing volatility and rising BandWidth"
						+ " reflects increasing volatility. The first parameter is moving average period of middle band, and 2nd parameter is the"
						+ " number of standard deviations for upper and lower bands.");
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_full_stochastic_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_stochastic));
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_slow_stochastic_indicator(index)) {
				indicator_info_label.setText("The Slow Stochastic is a specialized version of Full Stochastic with the second parameter set to 3.");
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_fast_stochastic_indicator(index)) {
				indicator_info_label.setText("The Fast Stochastic is a unsmoothed version of Full Stochastic with %K appears rather choppy.");
				learn_more_link.setVisibility(View.GONE);
			} else if (s.is_sentiment_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_sentiment));
				learn_more_link.setVisibility(View.VISIBLE);
				// Opens an external web page in the browser through ACTION_VIEW.
				learn_more_link.setOnClickListener(new View.OnClickListener() {  
		    		public void onClick(View view) {  
						// Launch Website
		    			Uri uri = Uri.parse("http://www.marketmood.example/charts.php");
		    			Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		    			startActivity(openBrowser);
					}
				});
			} else if (s.is_macro_sentiment_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_macro_sentiment));
				learn_more_link.setVisibility(View.VISIBLE);
				learn_more_link.setOnClickListener(new View.OnClickListener() {  
		    		public void onClick(View view)
		    		{
		    			// Opens the in-app page for this indicator. The breakout and DeMark cases
		    			// below do the same with other activities.
		    			Intent intent=new Intent(SettingsActivity.this, AboutTrendlinesActivity.class);
						startActivity(intent);
		    		}
				});
			} else if (s.is_breakout_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_breakout_ratio));
				learn_more_link.setVisibility(View.VISIBLE);
				learn_more_link.setOnClickListener(new View.OnClickListener() {  
		    		public void onClick(View view)
		    		{
		    			Intent intent=new Intent(SettingsActivity.this, AboutActivity.class);
						startActivity(intent);
		    		}
				});
			} else if (s.is_demark_indicator(index)) {
				indicator_info_label.setText(getResources().getString(R.string.indicator_info_str_DeMark));
				learn_more_link.setVisibility(View.VISIBLE);
				learn_more_link.setOnClickListener(new View.OnClickListener() {  
		    		public void onClick(View view)
		    		{
		    			Intent intent=new Intent(SettingsActivity.this, AboutDeMarkActivity.class);
						startActivity(intent);
		    		}
				});
			} else {
				indicator_info_label.setText("");
				learn_more_link.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs after onCreate and every time the screen comes back, for example from the payment menu
	 * opened by a dialog. loadCache followed by loadFieldValues then replaces unsaved widget edits
	 * with the cached values, because onPause cached the Singleton without reading the widgets.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		Singleton s = Singleton.getInstance();
		s.loadCache(this);
		
		loadFieldValues();
		
		boolean m_change_indicators_button_pressed = s.m_change_indicators_button_pressed;
		
	}
	
	 @Override
	 public void onBackPressed() {
		 String no_str = this.getResources().getString(R.string.button_str_no);
		 String yes_str = this.getResources().getString(R.string.button_str_yes);
	     new AlertDialog.Builder(this)
	     .setIcon(android.R.drawable.ic_dialog_alert)
	     .setTitle("Apply changes?")
	     .setMessage("You have made changes in settings. Do you want to apply them before exiting?")
	     .setPositiveButton(yes_str, new DialogInterface.OnClickListener() {
	     
		@Override
		public void onClick(DialogInterface dialog, int which) {
			saveFieldValues();
			if (m_passed) {
				Singleton s = Singleton.getInstance();
				
				if ((s.is_external_indicator_x(0) && old_indicator_index[0] != Singleton.m_indicator_index[0] )
						|| (s.is_external_indicator_x(1) && old_indicator_index[1] != Singleton.m_indicator_index[1] )
						|| (s.is_Price_Relative_indicator_x(0) && old_indicator_param[0].equals(Singleton.m_indicator_params[0]) == false )
						|| (s.is_Price_Relative_indicator_x(1) && old_indicator_param[1].equals(Singleton.m_indicator_params[1]) == false )) {
						QDataContainer.s_raw_indicator_list = null;
					}
					
					if (old_indicator_index[0] != Singleton.m_indicator_index[0] 
					||	old_indicator_index[1] != Singleton.m_indicator_index[1]) {
						// set flag for reapplying indicator
						Singleton.set_flag(0x100);
					}
					
					s.saveCache();
					
					Toast toast = Toast.makeText(SettingsActivity.this.getApplicationContext(), "Settings saved!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					finish();
			}
		}
	     })
	     .setNegativeButton(no_str, new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) {
	             finish(); 
	         }
	     })
	     .show();
	 }
	
	/**
	 * Hides and disables the first menu item when s.hide_purchase_from_menu() is true, so that
	 * item must stay first in the menu resource.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
        
        Singleton s = Singleton.getInstance();
        if (s.hide_purchase_from_menu()) {
        	menu.getItem(0).setEnabled(false);
        	menu.getItem(0).setVisible(false);
        }
        
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Singleton s = Singleton.getInstance();
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.pelralia_menuitem:
				// show about page
				Intent intent=new Intent(this, AboutActivity.class);
				startActivity(intent);
				return true;
			case R.id.activate_license_menuitem:
				// start activation!
				Intent intent2=new Intent(this, PaymentMenuActivity.class);
				startActivity(intent2);
				return true;
			case R.id.factory_reset_menuitem:
				String reset_msg = getResources().getString(R.string.settings_str_reset_msg1);
				String reset_msg2 = getResources().getString(R.string.settings_str_reset_msg2);
				String yes_str = getResources().getString(R.string.button_str_yes);
				String no_str = getResources().getString(R.string.button_str_no);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
				
				alertDialogBuilder.setTitle(reset_msg);
 
				// set dialog message
				alertDialogBuilder
					.setMessage(reset_msg2)
					.setPositiveButton(yes_str,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							s.factory_reset(true);
							s.copy_preloaded_portfolios(getApplicationContext());
							loadFieldValues();
						}
					  })
					.setNegativeButton(no_str, null)
					.setCancelable(false);
 
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show alert
				alertDialog.show();
			default:
		}

		return true;
	}

	/**
	 * One instance is attached to each listening spinner, and it dispatches on which spinner
	 * raised the event. Everything is skipped while m_loading is true. For the indicator and
	 * overlay spinners, validation returns a negative value for an unsupported choice, 0 for a
	 * choice that needs a purchase, and a positive value for a usable choice.
	 */
	class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			if (m_loading == false) {
			    Singleton s = Singleton.getInstance();
				
				if (parent == indicator_spinner[0])
			    {
					int selected_indicator = indicator_spinner[0].getSelectedItemPosition();
					// Only a negative result reverts the spinner, to the stored
					// Singleton.m_indicator_index[0], with m_loading set so the revert is not
					// handled again. After the purchase dialogs the spinner keeps the new choice,
					// and saveFieldValues will read it.
					int validate_result = s.validate_indicator_selection(selected_indicator);
					
					if (validate_result < 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
						alertDialogBuilder.setTitle("Coming soon!");
						alertDialogBuilder
							.setMessage("Sorry! " + s.indicator_strs[selected_indicator]  + " is not yet supported! Please email developer to request!")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									m_loading = true;
									indicator_spinner[0].setSelection(Singleton.m_indicator_index[0]);
									m_loading = false;
								}
					    })
							
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else if (validate_result == 0) {
						// When purchases are hidden from the menu, the dialog only shows the
						// stored availability date. Otherwise its OK opens the payment menu.
						if (s.hide_purchase_from_menu()) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Please wait!");
							alertDialogBuilder
								.setMessage("This feature will be available on " + s.m_amazon_activation_date)
								.setPositiveButton("Ok",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}
						else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Require subscription");
							alertDialogBuilder
								.setMessage("The requested technical analysis indicator requires subscription. Please select payment method.")
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										Intent intent = new Intent (SettingsActivity.this, PaymentMenuActivity.class);
										startActivity(intent);
									}
								})
								.setNegativeButton("Not Now",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}
						
					} else if (validate_result > 0) {
						// For an accepted choice, the parameter field gets that indicator's
						// defaults, replacing whatever was typed, and the info label is updated.
						indicator_params_field[0] = (EditText) findViewById(R.id.indicator_params_field);
						indicator_params_field[0].setText(s.get_default_indicator_params(selected_indicator));
			    	
			    		load_indicator_info(selected_indicator);
					
						// An indicator that cannot carry an MA overlay resets both MA spinners to
						// position 0 and empties their fields. This happens only for slot 0, the
						// slot saveFieldValues checks for MA support.
						if (s.indicator_supports_MA_overlay(selected_indicator) == false) {
							// clear all overlay MA settings!
							indicator_overlay_spinner_array[0].setSelection(0);
							indicator_overlay_spinner_array[1].setSelection(0);
							((EditText) findViewById(indicator_overlay_field_ids[0])).setText("");
							((EditText) findViewById(indicator_overlay_field_ids[1])).setText("");
						}
					}
			    }
			    else if (parent == indicator_spinner[1])
			    {
			    	int selected_indicator = indicator_spinner[1].getSelectedItemPosition();
			    	int validate_result = s.validate_indicator_selection(selected_indicator);
					
					if (validate_result < 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
						alertDialogBuilder.setTitle("Coming soon!");
						alertDialogBuilder
							.setMessage("Sorry! " + s.indicator_strs[selected_indicator]  + " is not yet supported! Please email developer to request!")
							.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									m_loading = true;
									indicator_spinner[1].setSelection(Singleton.m_indicator_index[1]);
									m_loading = false;
								}
					    })
							
						.setCancelable(false);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else if (validate_result == 0) {
						if (s.hide_purchase_from_menu()) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Please wait!");
							alertDialogBuilder
								.setMessage("This feature will be available on " + s.m_amazon_activation_date)
								.setPositiveButton("Ok",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}
						else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Require subscription");
							alertDialogBuilder
								.setMessage("The requested technical analysis indicator requires subscription. Please select payment method.")
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										Intent intent = new Intent (SettingsActivity.this, PaymentMenuActivity.class);
										startActivity(intent);
									}
								})
								.setNegativeButton("Not Now",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}	
						
					} else if (validate_result > 0) {
						// Slot 1 gets its defaults and the info text, but no MA-overlay clearing.
						indicator_params_field[1] = (EditText) findViewById(R.id.indicator_params_field2);
						indicator_params_field[1].setText(s.get_default_indicator_params(selected_indicator));
					
						load_indicator_info(selected_indicator);
					}
			    }    
			    
				else if (parent == indicator_overlay_spinner_array[0]){
					int selected_indicator_overlay = m_reveal_clicked == false ? parent.getSelectedItemPosition() : Singleton.m_indicator_MA_index[0];
					m_reveal_clicked = false;
				}
			    
				else if (parent == indicator_overlay_spinner_array[1]){
					int selected_indicator_overlay = m_reveal_clicked == false ? parent.getSelectedItemPosition() : Singleton.m_indicator_MA_index[1];
					m_reveal_clicked = false;
				}
			    
			    else if (parent == overlay_spinner_array[0] 
			    		|| parent == overlay_spinner_array[1]
			    		|| parent == overlay_spinner_array[2]) {
			    	
			    	// All three overlay spinners share this branch. A negative result only shows a
			    	// dialog and leaves the spinner on the rejected choice.
			    	int selected_overlay = parent.getSelectedItemPosition();
			    	int validate_result = s.validate_overlay_selection(selected_overlay);
					
					if (validate_result < 0) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
						alertDialogBuilder.setTitle("Coming soon!");
						alertDialogBuilder
							.setMessage("Sorry! " + s.overlay_strs[selected_overlay]  + " is not yet supported! Please email developer to request!")
							.setPositiveButton("OK",null);
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					} else if (validate_result == 0) {
						if (s.hide_purchase_from_menu()) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Please wait!");
							alertDialogBuilder
								.setMessage("This feature will be available on " + s.m_amazon_activation_date)
								.setPositiveButton("Ok",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}
						else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Require subscription");
							alertDialogBuilder
								.setMessage("The requested technical analysis indicator requires subscription. Please select payment method.")
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										Intent intent = new Intent (SettingsActivity.this, PaymentMenuActivity.class);
										startActivity(intent);
									}
								})
								.setNegativeButton("Not Now",null)
								.setCancelable(false);
								
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
						}	
					} else if (validate_result > 0) {
						load_overlay_info(selected_overlay);
						
						// allow no more than one complex overlay among the three
						int num_bollinger_bands = 0;
						// Counts complex overlays across all three spinners, including the one
						// just changed. If slot 0 already shows a complex overlay and slot 2 is
						// switched to another, the count is 2. The dialog then appears and all
						// three spinners are reset to Singleton.m_overlay_types under m_loading.
						for (int i=0; i<3; i++) {
							Spinner ol_spinner = overlay_spinner_array[i];
							if (ol_spinner != null) {
								int selected_index = ol_spinner.getSelectedItemPosition();
								if (s.is_complex_overlay(selected_index)) {
									++num_bollinger_bands;
								}
							}
						}
						
						if (num_bollinger_bands > 1) {	// more than 1!
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
							alertDialogBuilder.setTitle("Invalid Selection!");
							alertDialogBuilder
									.setMessage("You can only have 1 Bollinger band, Keltner band, Parabolic SAR, Donchian, or Ichimoku!")
									.setPositiveButton("Ok",null)
									.setCancelable(false);
									
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
									
							// restore back to original
							m_loading = true;
							for (int i=0; i<3; i++) {
								Spinner ol_spinner = overlay_spinner_array[i];
								if (ol_spinner != null) {
									ol_spinner.setSelection(Singleton.m_overlay_types[i]);
								}
							}
							m_loading = false;
						} else {
							// fill parameter field with the default parameters
							int overlay_index = 0;
							if (parent == overlay_spinner_array[0]) {
								overlay_index = 0;
							} else if (parent == overlay_spinner_array[1]) {
								overlay_index = 1;
							} else if (parent == overlay_spinner_array[2]) {
								overlay_index = 2;
							}
							
							EditText params_field = (EditText) findViewById(overlay_field_ids[overlay_index]);
							// Default parameters replace the field's text on every accepted
							// selection.
							params_field.setText(s.get_default_overlay_params(selected_overlay));
							
							if (s.is_ichimoku_cloud(selected_overlay) || s.is_full_ichimoku(selected_overlay)) {
					    		// Choosing an Ichimoku type forces s.m_x_offset to
					    		// Singleton.m_temp_kijun_period when they differ, and writes the
					    		// value into the field, so the next saveFieldValues reads it. This
					    		// needs x_offset_field, which loadFieldValues sets on resume.
					    		if (s.m_x_offset != Singleton.m_temp_kijun_period) {
					    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
									alertDialogBuilder.setTitle("Invalid overlay selections!");
									alertDialogBuilder
										.setMessage("When Ichimoku is in use, future time extension will be set to Kijun period: " + Singleton.m_temp_kijun_period)
										.setPositiveButton("OK",null);
						 
									AlertDialog alertDialog = alertDialogBuilder.create();
									// show alert
									alertDialog.show();
									
					    			s.m_x_offset = Singleton.m_temp_kijun_period;
					    			x_offset_field.setText("" + s.m_x_offset);
					    		}
					    	}
						}
					}
			    }
		    }
	    }
	 
	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) {
	    }
      
	}
	
}
