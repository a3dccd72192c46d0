/*
 * Shows one symbol's chart in a ChartView, with a title bar, a toolbar grid of commands, symbol
 * and timeframe spinners, and many dialogs around it. Downloads and line generation go to
 * calculateService as intents whose extras name the job. Status strings passed to
 * update_report_progress then close progress views, reload the price header and lay the chart out
 * again. Modes, visibility, the chosen symbol and the timeframe live in Singleton flags and
 * fields, which ChartView and the line and data containers also use. onResume wires the spinners,
 * registers the receiver and starts an update, and onPause undoes the registration; each flag
 * change rebuilds button_list, which process_command indexes by grid position.
 */
package com.pelralia.ischarts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChartViewActivity extends Activity implements View.OnClickListener {
/**
 * Set while loadFieldValues pushes stored values into the spinners. Both spinner listeners test it
 * and ignore selections made during that time, so restoring the saved timeframe or symbol does not
 * start a second download.
 */
boolean m_loading = false;
/**
 * Formats the net change with at most two decimals and no forced trailing zeros: 1.5 prints as
 * "1.5", -0.456 as "-0.46" and 2.0 as "2".
 */
public final DecimalFormat DF2 = new DecimalFormat("#.##"); 
/**
 * Registered for the Take_Message2 action in onResume and unregistered in onPause. The two calls
 * must stay paired, because unregistering a receiver that is not registered throws
 * IllegalArgumentException.
 */
private MessageReceiver messageReceiver = new MessageReceiver(this);
/**
 * Created by update_report_progress only when a status needs a spinner dialog and none is showing,
 * and reused afterwards. It stays null until then, so every dismiss site checks it for null first.
 */
private ProgressDialog progress_dialog = null;
/**
 * Built only on the taller-screen path of onCreate, where the toolbar gets a raw touch listener;
 * it stays null when the toolbar uses item clicks.
 */
private GestureDetectorCompat mGestureDetector = null;
/**
 * update_report_progress reads it to choose the in-place progress bar over the dialog. The refresh
 * button and COMMAND_REFRESH set it true; the other download paths set it false first.
 */
private boolean m_refreshing = false; // refresh in place, showing progress on the refresh button
/**
 * Set by start_streaming and cleared by stop_streaming or by a DONE_STREAMING status.
 * init_toolbar_buttons reads it to label the streaming button Start or Stop, and onPause stops
 * streaming while it is set.
 */
public boolean m_is_streaming = false;
/**
 * Quote row for m_symbol taken from the Singleton's stock_info_list. It is null when the symbol is
 * not listed, and load_price_values then falls back to end-of-day data.
 */
public Singleton.StockInfo m_stock_info = null;
/**
 * Symbol being charted. onResume copies it from the Singleton's m_chart_symbol, and the symbols
 * spinner replaces it when another listed entry is picked.
 */
String m_symbol = "";
/**
 * Timeframe spinner labels in index order. The selected position is stored as the Singleton's
 * m_duration_index and passed to is_intraday_chart, so reordering these entries changes what every
 * stored index means.
 */
String [] duration_combo_str_array = {"1min Bar", "5min Bar", "10min Bar", "15min bar", 
			 						  "30min Bar", "1hour Bar", "Daily", "Weekly", "1 Month", 
			 						  "3 Months", "6 Months", "1 Year",
			 						  "2 Years", "3 Years", "5 Years", "Maximum"};
/**
 * Filled from the Singleton in onResume. Its last slot is the "add new" entry, which onResume
 * overwrites with m_symbol when that symbol is not in the list.
 */
String [] symbols_array = null;						  

//---------------------------------------------------------------
ArrayList<ButtonInfo> button_list = new ArrayList<ButtonInfo>();
/**
 * Grid position currently drawn as pressed (half alpha and the theme's selected background), or -1
 * when none is. The touch handler restores that button before it highlights another.
 */
int m_last_button_position = -1;
/**
 * Position under the finger at ACTION_DOWN. A command runs at ACTION_UP only when the finger lifts
 * over this same position.
 */
int m_down_button_position = -1;

/**
 * Command ids stored in ButtonInfo and switched on in process_command. Every constant except
 * COMMAND_INVALID has a case there; an id without a case falls through to the coming-soon dialog.
 */
final int COMMAND_INVALID = 0;
final int COMMAND_SHARE = 1;
final int COMMAND_OFFLINE_MODE = 2;
final int COMMAND_FORCE_REFRESH = 3;
final int COMMAND_TOGGLE_INDICATOR = 4;
final int COMMAND_TOGGLE_TRENDLINES = 5;
final int COMMAND_DRAW_TRENDLINES = 6;
final int COMMAND_GENERATE_TRENDLINES = 7;
final int COMMAND_NEWS = 8;
final int COMMAND_SCREENERS = 9;
final int COMMAND_SETTINGS = 10;
final int COMMAND_HIDE_TOOLBAR = 11;
final int COMMAND_TOGGLE_GRIDLINES = 12;
final int COMMAND_CLEAR_ALL = 13;
final int COMMAND_REFRESH = 14;
final int COMMAND_HELP = 15;
final int COMMAND_TOGGLE_SCROLL = 16;
final int COMMAND_TOGGLE_FIBO = 17;
final int COMMAND_TOGGLE_ANNOTATE = 18;
final int COMMAND_TOGGLE_CROSSHAIR = 19;
final int COMMAND_TOGGLE_AUTO_REFRESH = 20;
final int COMMAND_TOGGLE_LOG_SCALE = 21;
final int COMMAND_BUY = 22;
final int COMMAND_SELL = 23;
final int COMMAND_SCAN_CANDLESTICK_PATTERNS = 24;
final int COMMAND_IRL = 25;
final int COMMAND_TOGGLE_PLAYGROUND = 26;
final int COMMAND_FUNDAMENTALS = 27;

//---------------------------------------------------------------

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_chart_view);
	// Reset here and again in onPause, so ChartView's static initialized state does not carry over
	// between pauses or instances of this screen.
	ChartView.m_initialized = false;
	
	// By default set to landscape mode.
	if (!Singleton.test_flag(67108864)) {
		// Landscape is requested unless Singleton flag 67108864 is set. With the flag set, the
		// orientation request is left untouched.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	// available for Android API>=14
	if (android.os.Build.VERSION.SDK_INT >= 14) {
    	// getActionBar can return null, for example under a theme without an action bar, so the
    	// home button is enabled only when an action bar exists. Its clicks arrive in
    	// onOptionsItemSelected as android.R.id.home, which opens the toolbar.
    	ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
       	    actionBar.setHomeButtonEnabled(true);        	    
       	}
    }
	
	final Singleton s = Singleton.getInstance(); 
	ImageView fullscreenButton = (ImageView) findViewById(R.id.fullscreen_button);
	fullscreenButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
	    // Sets flag 64 and slides the title bar away; check_fullscreen hides the bar for good once
	    // the animation ends.
	    transit_fullscreen(true);
	  }
	});
	
	ImageView fullscreen_exit_Button = (ImageView) findViewById(R.id.fullscreen_exit_button);
	fullscreen_exit_Button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		transit_fullscreen(false);
	  }
	});
 
	ImageView menuButton = (ImageView) findViewById(R.id.menuButton);
	menuButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		// Opens or closes the toolbar grid depending on flag 128, and restarts the company label's
		// fade.
		toggle_toolbar();
	  }
	});

	ImageView shareButton = (ImageView) findViewById(R.id.share_button);
	shareButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		do_share();
	  }
	});
	
	//-------------------------------------------------------------------------------------------------------------
	/*
	 * Centers and zooms chart to exactly show the current highlighted object with one 
	 * previous candlestick on the left and one next candlestick on the right.
	 */
	ImageView previous_button = (ImageView) findViewById(R.id.previous_highlight_button);
	previous_button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		// The arrows act only after a candlestick scan has produced highlight objects. Calling
		// update_arrows_visibility first makes the faded arrows fully visible again before the
		// step.
		if (QLinesContainer.m_have_candlestick_pattern_objects) {
			// Show up the buttons again
			update_arrows_visibility();
			
			// Steps the highlight cursor back by one match. A null result means there is no
			// earlier match, so the end dialog is shown instead of zooming.
			AnnotateView annotate_view = QLinesContainer.shift_previous_highlight_object();			
			if (annotate_view != null) {
				// Zooms around the match's middle x coordinate, so the highlighted pattern sits in
				// the centre of the view.
				ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
				chart_view.zoom_chart(annotate_view.get_mid_x());
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
				alertDialogBuilder.setTitle("End!");
				alertDialogBuilder.
					setMessage("Result end reached!")
						.setPositiveButton("Ok", null)
						.setCancelable(false);

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}	
	  }
	});

	/*
	 * Centers and zooms chart to exactly show the current highlighted object with one 
	 * previous candlestick on the left and one next candlestick on the right.
	 */
	ImageView next_button = (ImageView) findViewById(R.id.next_highlight_button);
	next_button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		if (QLinesContainer.m_have_candlestick_pattern_objects) {
			// Show up the buttons again
			update_arrows_visibility();
			
			// Works like the previous arrow but moves forward; null is returned once no later
			// match remains.
			AnnotateView annotate_view = QLinesContainer.shift_next_highlight_object();
			if (annotate_view != null) {
				ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
				chart_view.zoom_chart(annotate_view.get_mid_x());
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
				alertDialogBuilder.setTitle("End!");
				alertDialogBuilder.
					setMessage("Result end reached!")
						.setPositiveButton("Ok", null)
						.setCancelable(false);

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}	
	  }
	});
	//------------------------------------------------------------------------------------------------------------
	
	ImageView deleteButton = (ImageView) findViewById(R.id.delete_button);
	deleteButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		// The order matters. The lines on screen are dropped, then the selected stored lines and
		// selected annotations are removed, and only then is the overlay rebuilt from what remains
		// and redrawn.
		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		chart_view.m_trendlines.clear();
		QLinesContainer.remove_selected_lines();
		QLinesContainer.clear_annotates(AnnotateView.SELECTED);
		chart_view.init_overlay_trendlines();
		chart_view.invalidate();		
		
		// Hidden again because nothing is selected any more; other code calls
		// set_delete_button_status to show it when something is selected.
		set_delete_button_status(View.GONE);
	  }
	});
	
	TextView buy_pro_button = (TextView) findViewById(R.id.buy_pro_button);
	buy_pro_button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		Singleton s = Singleton.getInstance();
		// Opens the purchase screen. The local Singleton is not used.
		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
		startActivity(intent);		
	  }
	});

	// Buy pro button is enabled only for free version
	if ((!s.hide_purchase_from_menu()) && (s.m_activated_flags < 4)) {
		// Shown only when purchases are not hidden from menus and m_activated_flags is below 4:
		// level 2 shows the button, level 4 hides it. onResume repeats the test, because a
		// purchase made in another screen can change the level.
		buy_pro_button.setVisibility(View.VISIBLE);
	}
	else {
		buy_pro_button.setVisibility(View.GONE);		
	}

	ImageView cv_help = (ImageView) findViewById(R.id.cv_help);
	// The help overlay appears while m_chart_help_view_count is at most 1. onPause adds one each
	// time, so starting from 0 the overlay is gone after two pauses.
	if (s.m_chart_help_view_count <= 1) {
		cv_help.setVisibility(View.VISIBLE);
	}
	else {
		cv_help.setVisibility(View.GONE);		
	}
	

	// Toolbar buttons
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	// Fills button_list before the adapter is created. The adapter wraps this same list object, so
	// later rebuilds only need notifyDataSetChanged.
	init_toolbar_buttons();	
	gridView.setAdapter(new ImageButtonAdaptor(this, R.layout.cv_toolbar_layout, button_list));
	
    // Get screen size in dp
    Display display = getWindowManager().getDefaultDisplay();
    // Height in dp is pixels divided by density, less 100. Example: 1080 px at density 2.0 gives
    // 540 dp and a displayHeight of 440. That is below 756, so the click-listener path is chosen
    // below.
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
        
    float density  = getResources().getDisplayMetrics().density;
    float dpHeight = outMetrics.heightPixels / density;
	
	float dpWidth  = outMetrics.widthPixels / density;
	float displayHeight = dpHeight - 100;

	//-------------------------------------------------------------------------------
	// Annotates 	
	//-------------------------------------------------------------------------------
    final LinearLayout entry_layout = (LinearLayout)findViewById(R.id.annotate_entry_layout);
    final Button ok_button = (Button)findViewById(R.id.annotate_entry_button);
    final EditText entry_field = (EditText)findViewById(R.id.annotate_entry_field);
	ok_button.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		       // The text needs at least one non-blank character. Text of spaces only counts as
		       // empty, shows a dialog and leaves the entry layout open for another try.
		       if (entry_field != null) {
		    	   String entered_text = entry_field.getText().toString();
		    	   if (entered_text.trim().length() == 0) {
		    		// Create OK-button
		   			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
		   			alertDialogBuilder.setTitle("Empty!");
		   			alertDialogBuilder.
		   				setMessage("You entered empty text. Please try again!")
		   					.setPositiveButton("Ok", null)
		   					.setCancelable(false);

		   			AlertDialog alertDialog = alertDialogBuilder.create();
		   			alertDialog.show();
		    	   }
		    	   else {
		    		   	ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		    		   	// This will insert the annotate string
		    		   	chart_view.add_annotate_text(entered_text);
	    		   		// Hides the soft keyboard that show_annotate_layout opened, using the
	    		   		// entry field's window token.
	    		   		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    		   		
	    		   		imm.hideSoftInputFromWindow(entry_field.getWindowToken(), 0);
	    		   		
		    	   		entry_layout.setVisibility(View.GONE);
		    	   		// Leaves annotate mode. Flag 8192 is the flag that COMMAND_TOGGLE_ANNOTATE
		    	   		// sets and that the adapter reads to highlight its button, so the grid is
		    	   		// redrawn right after it is cleared.
		    	   		Singleton.clear_flag(8192);

						GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
						BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
						adapter.notifyDataSetChanged();
		    	   } 
		       }
		   }
	});
	// For small screen displays, click events on toolbar only
	if (displayHeight < 756) {
	    // On this path any tap on an item runs its command, and calculateService is stopped before
	    // each command. The touch path below does not stop the service.
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  	    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	 	stopService();
				process_command(position);
	      	}
		});
	}
	else {	    
		// Taller screens get a raw touch listener instead. It shows the command name while the
		// finger is held and runs the command only when the finger is released over the button it
		// first pressed.
		mGestureDetector = new GestureDetectorCompat(this, new MyGestureDetector());
		gridView.setOnTouchListener(new View.OnTouchListener() {
		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent me) {
		// all touch events pass through detector	    	
		 mGestureDetector.onTouchEvent(me);
		
		 int action = me.getActionMasked();
		 float currentXPosition = me.getX();
		 float currentYPosition = me.getY();
		 // pointToPosition returns -1 (AdapterView.INVALID_POSITION) when the point lies outside
		 // every item, and the range checks below rule that value out.
		 int position = gridView.pointToPosition((int)currentXPosition, (int)currentYPosition);
		 
		 if (action == MotionEvent.ACTION_UP) {
		 	TextView command_label = (TextView)findViewById(R.id.command_text);
		 	command_label.setVisibility(View.GONE);

		 	// Example: down on position 3, slide to 5 and lift over 5. Since 5 differs from
		 	// m_down_button_position 3, nothing runs, so sliding away cancels a press.
		 	if ((position >= 0) && (position < button_list.size()) && (position == m_down_button_position)) {
		 		// DOWN and UP on same button. Process it.
		 		process_command(position);
		 	}
		
		 	// Restores the last pressed button to full alpha with a transparent background and
		 	// forgets it, whether or not a command ran.
		 	if (m_last_button_position != -1) {
		 		ViewGroup view_group = (ViewGroup)gridView.getChildAt(m_last_button_position);
				ImageView button_image = (ImageView)view_group.getChildAt(0);
				if (button_image != null) {
					final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					// View.setAlpha exists only from API 11 (Honeycomb), hence the version guard
					// around every alpha change in this class.
					if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
						button_image.setAlpha(1f);					
					}
					button_image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				m_last_button_position = -1;
		 	}
		 }
		 else if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_MOVE)) {
		 	// Clear out last button selection status
		 	if (position < 0) {
		 		// Clear out selection text
		 		TextView command_label = (TextView)findViewById(R.id.command_text);
			 	command_label.setVisibility(View.GONE);
		 	}

		 	// While the finger moves, the previously highlighted button is restored as soon as the
		 	// finger leaves it.
		 	if ((m_last_button_position != -1) && (position != m_last_button_position)) {
		 		ViewGroup view_group = (ViewGroup)gridView.getChildAt(m_last_button_position);
				ImageView button_image = (ImageView)view_group.getChildAt(0);
				if (button_image != null) {
					final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
					if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
						button_image.setAlpha(1f);					
					}
					button_image.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
		 	}
		
			if ((position >= 0) && (position < button_list.size())) {
				// Only DOWN records the starting button; MOVE events never change it, which is
				// what makes a slide-and-release cancel the press.
				if (action == MotionEvent.ACTION_DOWN) {
					m_down_button_position = position;
				}
				
				// A newly entered button puts its name in the command label and gets the theme's
				// selected background. Staying on the same button skips this work.
				if (position != m_last_button_position) {
					ButtonInfo info = button_list.get(position);
					if (info != null) {
						TextView command_label = (TextView)findViewById(R.id.command_text);
						command_label.setText(info.m_command_name);
						command_label.setVisibility(View.VISIBLE);
					}
							
					ViewGroup view_group = (ViewGroup)gridView.getChildAt(position);
					ImageView button_image = (ImageView)view_group.getChildAt(0);					
					if (button_image != null) {
						final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
						if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
							button_image.setAlpha(0.5f);
						}
						
						if (Singleton.m_color_theme == 0) {
							button_image.
							setBackgroundColor(getResources().
									getColor(R.color.dark_scientific_selected_button_background));
						}
						else {
							button_image.
							setBackgroundColor(getResources().
									getColor(R.color.light_theme_selected_button_background));
						}
					}
					m_last_button_position = position;
				}
			}
		
		}
		   // Returning true consumes every event, so the GridView's own touch handling, including
		   // item clicks, does not run on this path. Commands run only through the release check
		   // above.
		   return true;
		}
		});
	}

	// Applies the stored toolbar and fullscreen flags to the layout, so a recreated activity looks
	// as it was left.
	check_toolbar();
	check_fullscreen(); 	
}

/*------------------------------------------------------------------------------------------------------*/
protected void loadFieldValues() {
	Singleton s = Singleton.getInstance();
	
	m_loading = true; // to prevent combo onselected event firing

	Spinner duration_combo = (Spinner)findViewById(R.id.duration_combo);
	// Moves the spinner to the stored timeframe. The listener ignores this selection, both because
	// m_loading is set and because the position already equals m_duration_index.
	duration_combo.setSelection(s.m_duration_index);
	
	load_price_values();	
	
	m_loading = false;
}

public void load_price_values() {
	Singleton s = Singleton.getInstance();
	// Language code of the default locale. For Chinese ("zh") the price colors are swapped below,
	// with rises shown in red and falls in green.
	String lang = Locale.getDefault().getLanguage(); // e.g "en"

	// Set up last trade price
	int info_index = s.findInList(m_symbol);
	// A listed symbol refreshes m_stock_info from the list. For an unlisted symbol, an older
	// m_stock_info is kept only if it is for the same symbol, ignoring case, so a quote for a
	// different symbol is never shown.
	if (info_index != -1) {
		m_stock_info = s.stock_info_list.get(info_index);
	}
	else if (m_stock_info != null && !m_stock_info.m_symbol.equalsIgnoreCase(m_symbol)) {
		m_stock_info = null;
	}

	TextView price_label = (TextView)this.findViewById(R.id.last_price_cv);
	if (price_label != null) {
		// A listed quote is formatted with format_number and argument 4. Without a quote, the
		// end-of-day value s_day_current is used with argument 5 when QDataContainer.s_day_time is
		// positive; otherwise the label reads "N/A".
		if (m_stock_info != null) {
			price_label.setText(s.get_currency_symbol(m_stock_info.m_symbol) 
					+ s.format_number(m_stock_info.m_last_trade_price, 4, false));
		}
		else {
			// No stock info is found, check if historical EOD is loaded
			if (QDataContainer.s_day_time > 0) {
				price_label.setText(s.get_currency_symbol(m_symbol) 
					+ s.format_number(QDataContainer.s_day_current, 5, false));
			}
			else {
				price_label.setText("N/A");									
			}
		}
	}

	// Load company name. Set up last trade price, net change, and percentage change
	TextView company_name_label = (TextView)this.findViewById(R.id.company_name_label);
	if (company_name_label != null) {
		if (m_stock_info != null) {
			company_name_label.setText(m_stock_info.m_company_name);
		}
		else {
			company_name_label.setText("");
		}
	}
	
	TextView change_label = (TextView)this.findViewById(R.id.price_change_cv);
	if (change_label != null) {
		// Builds "(change/percent)". For example, a change of -0.456 gives "(-0.46/" followed by
		// m_perc_change as stored and ")". Without a quote the label reads "(N/A)".
		String change_str = "(";
		if (m_stock_info != null) {
			change_str += DF2.format(m_stock_info.m_change) + "/";
			change_str += m_stock_info.m_perc_change + ")";
		}
		else {
			change_str += "N/A)";
		}
		change_label.setText(change_str);
	
		if (m_stock_info != null) {
			// A zero change counts as a rise. Example: a change of -1.5 with language "en" paints
			// both labels red, and with "zh" green. Colors are left as they were when there is no
			// quote.
			if (m_stock_info.m_change < 0) {
				// Red
				if (lang.contains("zh")) {
					price_label.setTextColor(Color.GREEN);
					change_label.setTextColor(Color.GREEN);
				}
				else {
					price_label.setTextColor(Color.RED);
					change_label.setTextColor(Color.RED);					
				}
			}
			else {
				// Green
				if (lang.contains("zh")) {
					price_label.setTextColor(Color.RED);
					change_label.setTextColor(Color.RED);
				}
				else {
					price_label.setTextColor(Color.GREEN);
					change_label.setTextColor(Color.GREEN);
				}
			}
		}
	}
}

protected void update_chart() {
	Singleton s = Singleton.getInstance();
	
	// An unlisted symbol is requested by m_symbol as typed, and a listed one by its
	// stock_info_list entry's symbol. Either way calculateService receives the quote_and_chart
	// extra and downloads the quote and chart.
	int info_index = s.findInList(m_symbol);
	if (info_index == -1) {
		check_intraday_data_source(m_symbol);
		Intent intent = new Intent(this, calculateService.class);
		intent.putExtra("quote_and_chart", m_symbol);
		startService(intent);		
	} else {		
		m_stock_info = s.stock_info_list.get(info_index);
		if (m_stock_info != null) {
			check_intraday_data_source(m_stock_info.m_symbol);
			Intent intent = new Intent(this, calculateService.class);
			intent.putExtra("quote_and_chart", m_stock_info.m_symbol);
			startService(intent);
		}
	}
}

public void update_chart_progress(boolean in_progress) {	
	// Swaps the refresh button for a spinning bar while in-place work runs, and swaps back when it
	// ends. The same views serve the in-place mode chosen through m_refreshing.
	if (in_progress) {
		ProgressBar chart_progress_bar = (ProgressBar)findViewById(R.id.chart_progress_bar);
		chart_progress_bar.setVisibility(View.VISIBLE);
		
		ImageView refresh_button = (ImageView)findViewById(R.id.cv_refresh_button);
		refresh_button.setVisibility(View.GONE);
	}
	else {
		ProgressBar chart_progress_bar = (ProgressBar)findViewById(R.id.chart_progress_bar);
		chart_progress_bar.setVisibility(View.GONE);
		
		ImageView refresh_button = (ImageView)findViewById(R.id.cv_refresh_button);
		refresh_button.setVisibility(View.VISIBLE);
	}
}

public void update_report_progress(final String status, final String message, boolean turn_online) {
	if (status.equals("FAIL")) { // The calculation service failed. Example, internet connection fail.
		// Any progress dialog and the in-place bar are closed before the service is stopped, so no
		// progress view outlives the failure.
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);

		// Stop service
		stopService();
		
		Singleton s = Singleton.getInstance();
		// A message containing "Try Offline" offers to switch to offline mode through
		// toggle_offline_mode. With turn_online set, the dialog instead offers to clear offline
		// flag 2, rebuild the toolbar and download again. Any other failure only shows the
		// message.
		if (message.contains("Try Offline")) {
	    	String ok_str = getResources().getString(R.string.button_str_ok);
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle("Stopped!");
	    	alertDialogBuilder.
	    			setMessage(message)
	    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,int id) {
								toggle_offline_mode();
					        }
	    				})
	    				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					                // if this button is clicked, just close
					                // the dialog box and do nothing
					        }
	    		    	})
	    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();
		}
		else if (turn_online) {
	    	String ok_str = getResources().getString(R.string.button_str_ok);
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle("Stopped!");
	    	alertDialogBuilder.
	    			setMessage(message)
	    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,int id) {
				        		// Clear offline flag
			        			Singleton.clear_flag(2);

			    				// redraw all buttons
								init_toolbar_buttons();
								GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
								BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
								adapter.notifyDataSetChanged();
			        			
			    				// m_refreshing is cleared so that the retry shows the full
			    				// progress dialog rather than the in-place bar.
			    				m_refreshing = false;
				        		update_chart(); // to redownload and Update chart
				            }
	    				})
	    				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					                // if this button is clicked, just close
					                // the dialog box and do nothing
					        }
	    		    	})
	    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();		
		}
		else {
	    	String ok_str = getResources().getString(R.string.button_str_ok);
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle("Stopped!");
	    	alertDialogBuilder.
	    			setMessage(message)
	    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,int id) {
	    						// do nothing
				            }
	    				})
	    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();		
		}
	}  	
	else if (status.equals("WARNING")) {
	    // WARNING only shows a toast; no progress view is closed, so any progress view stays up.
	    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);	    
	    toast.show();
	}
	else if (status.equals("ASK_PAY")) {
		// ASK_PAY and ASK_REVIEW keep the progress views until the user picks Not Now. Choosing to
		// buy opens the purchase screen and leaves the progress views as they are.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		String buy_str = getResources().getString(R.string.button_str_buy);
		String support_str = getResources().getString(R.string.button_str_please_support);
		String not_now_str = getResources().getString(R.string.button_str_not_now);
		
	    // set title
	    alertDialogBuilder.setTitle(support_str);

		alertDialogBuilder.
		setMessage(message).
		setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog,int id) {
	    		Singleton s = Singleton.getInstance();
	    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
	    		startActivity(intent);		
	    	}
	    })
	    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	    			if (progress_dialog != null) {
	    				progress_dialog.dismiss();
	    			}
	    			update_chart_progress(false);	        		
	            }
    	})

		.setCancelable(false);
		
	    // create alert dialog
	    AlertDialog alertDialog = alertDialogBuilder.create();

	    // show it
	    alertDialog.show();			
	}
	else if (status.equals("ASK_REVIEW")) {
		String buy_str = getResources().getString(R.string.button_str_buy);
		String support_str = getResources().getString(R.string.button_str_please_support);
		String not_now_str = getResources().getString(R.string.button_str_not_now);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	
	    // set title
	    alertDialogBuilder.setTitle(support_str);
	    alertDialogBuilder.setMessage(message).
		setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
	    		Singleton s = Singleton.getInstance();
	    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
	    		startActivity(intent);		
		    }
	    })
		.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
	    		// Opens the store's details page for the package name held in the string
	    		// resources.
	    		String app_package_name = getResources().getText(R.string.package_name).toString();
	    		Uri marketUri = Uri.parse("market://details?id=" + app_package_name);
	            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	            startActivity(marketIntent);
		    }
    	})
		.setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        		if (progress_dialog != null) {
		        			progress_dialog.dismiss();
		        		}
		        		update_chart_progress(false);
		        }
    	})
		
		.setCancelable(false);
		
    	// create alert dialog
	    AlertDialog alertDialog = alertDialogBuilder.create();

	    // show it
	    alertDialog.show();			
	}	
	else if (status.equals("UPDATE")) {
		String ok_str = getResources().getString(R.string.button_str_ok);
		String update_str = getResources().getString(R.string.button_str_please_update);
		String not_now_str = getResources().getString(R.string.button_str_not_now);
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	
    	alertDialogBuilder.setTitle(update_str);
    	alertDialogBuilder.setMessage(message).
		    	setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog,int id) {
		    			// goto market place for update
		    		    String app_package_name = getResources().getText(R.string.package_name).toString();
		    		    Uri marketUri = Uri.parse("market://details?id=" + app_package_name);
		    		    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		    		    startActivity(marketIntent);
		            }
	    		})
		    	.setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        		if (progress_dialog != null) {
			        			progress_dialog.dismiss();
			        		}
			        		update_chart_progress(false);
			            }
		    		})
		    	.setCancelable(false);
    	
    	// create alert dialog
    	AlertDialog alertDialog = alertDialogBuilder.create();

    	// show it
    	alertDialog.show();
	}	
	else if (status.equals("FORCE_UPDATE")) {
		String ok_str = getResources().getString(R.string.button_str_ok);
		String update_str = getResources().getString(R.string.button_str_please_update);
		
		// FORCE_UPDATE, FORCE_PAY, RENEW and DISABLED close progress first and show a dialog with
		// a single action button. setCancelable(false) blocks the back key, so that button is the
		// only way out.
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);
		
		// Create and display instructional dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    // set title
	    alertDialogBuilder.setTitle(update_str);

		alertDialogBuilder.setMessage(message).
    			setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
	    			// goto market place for update
	    		    String app_package_name = getResources().getText(R.string.package_name).toString();
	    		    Uri marketUri = Uri.parse("market://details?id=" + app_package_name);
	    		    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
	    		    startActivity(marketIntent);
			        }
	    		})
			.setCancelable(false);

    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
	}
	else if (status.equals("FORCE_PAY") || status.equals("RENEW")) {
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);

    	String ok_str = getResources().getString(R.string.button_str_ok);
    	String please_pay_str = getResources().getString(R.string.button_str_please_pay);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
        alertDialogBuilder.setTitle( please_pay_str );

        // set dialog message
    	alertDialogBuilder.
                setMessage(message)
            .setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                		Singleton s = Singleton.getInstance();
		                		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
		                		startActivity(intent);		        			
		                }
            })
            .setCancelable(false);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
	}
	else if (status.equals("DISABLED")) {
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Disabled!");
    
		// set dialog message
		alertDialogBuilder.
	        setMessage(message)
	    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	
		        public void onClick(DialogInterface dialog, int id) {
		        		// Send email to developer
		    		Singleton s = Singleton.getInstance();
		    		// Builds an email intent whose subject carries the app name and the device's
		    		// m_android_id, followed by a disabled-device note.
		    		Uri data = Uri.parse("mailto:support@developer.example?subject=" + 
		    				getResources().getText(R.string.app_name) + " (" + s.m_android_id + ") Disabled device");
		            Intent email_intent = new Intent(Intent.ACTION_VIEW);
		            email_intent.setData(data);
		            startActivity(email_intent);
		        }
	    	})
		    .setCancelable(false);
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
	}
	else if (status.equals("DONE_TRENDLINES")) {		
		// After trendline generation, show_trendlines sets flag 1 so the new lines are visible,
		// and the overlay is rebuilt from them before the redraw.
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);

		show_trendlines();
		
		// Calculate and show overlay trendlines
		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		chart_view.init_overlay_trendlines();					
		chart_view.invalidate();		
	}
	else if (status.equals("DONE_SAVE_TRENDLINES")) {
		// Empties the chart's line list and resets QLinesContainer, passing a caller tag. The null
		// check covers a chart whose list was never created.
		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		if (chart_view.m_trendlines != null) {
			chart_view.m_trendlines.clear();
		}
		QLinesContainer.reset("chartviewactivity");
	
	}
	else if (status.equals("STREAMING_UPDATED")) {
		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		// Refreshes only the streaming popup; the chart is not laid out again for this status.
		chart_view.update_streaming_popup();
	}
	else if (status.equals("DONE_STREAMING")) {
		// Only the field is cleared here. The toolbar's Start/Stop label follows at its next
		// rebuild.
		m_is_streaming = false;		
	}
	else if (status.equals("DONE")) {		
		// DONE closes progress and reloads the price header before the chart is laid out, so the
		// header matches the newly loaded data.
		if (progress_dialog != null) progress_dialog.dismiss();
		update_chart_progress(false);
		load_price_values();
		
		Singleton s = Singleton.getInstance();
		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		if ((s.is_intraday_chart() && (QDataContainer.s_intraday_list != null)) ||
			(!s.is_intraday_chart() && (QDataContainer.s_price_list != null))) {
			// The chart is re-laid out only when data exists for the current chart type: the
			// intraday list for intraday charts, and the EOD price list otherwise. Otherwise only
			// the tips below run. The lines on screen go with the data before; init takes those
			// that the load left in QLinesContainer.
			chart_view.m_trendlines.clear();
			chart_view.init(chart_view.getWidth(), chart_view.getHeight());
			ImageView indicator_settings_button = (ImageView)findViewById(R.id.cv_indicator_settings);
			// The settings button is sized from ChartView.axis_right_margin less 10, but never
			// below 25. A margin of 60 gives 50; a margin of 30 gives 25 instead of 20.
			indicator_settings_button.getLayoutParams().height = Math.max(25, ChartView.axis_right_margin - 10);
			indicator_settings_button.getLayoutParams().width = Math.max(25, ChartView.axis_right_margin - 10);

			chart_view.invalidate();
			
			// Show usage tips
			if (s.m_usage_count < 10) {
				// Tips run only during early uses. When data exists, they show while m_usage_count
				// is below 10. Without data, one set of tips runs below 30 and another from 30 to
				// 59.
				long curr_time = System.currentTimeMillis();
				long time_diff = curr_time - s.m_tip_timestamp;
				// 3600000 ms is one hour. The timestamp moves at every DONE inside the usage
				// range, whether or not a tip showed, so a tip needs an hour with no DONE before
				// it. Example: DONEs at minute 0 and minute 40 show nothing at 40, and the hour
				// restarts from there.
				if (time_diff > 3600000) { // once per hour
					String msg1 = "Tips: To scroll chart, Open toolbar on top left to select Panning (hand) mode.";
					String msg2 = "Tips: Touch candlesticks or indicator window to reveal details!";
					String message_str = msg1;
	        	    // Even counts pick the second tip. Count 4 shows the candlestick tip; count 5
	        	    // shows the first one.
	        	    if ((s.m_usage_count % 2) == 0) message_str = msg2;
					Toast toast = Toast.makeText(getApplicationContext(), message_str, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -10);
					toast.show();
				}
				s.m_tip_timestamp = curr_time;				
			}
		}
		else {
			if (s.m_usage_count < 30) {
				long curr_time = System.currentTimeMillis();
				long time_diff = curr_time - s.m_tip_timestamp;
				if (time_diff > 3600000) { // once per hour
					String msg1 = "Tips: Drag to scroll. Pinch to zoom.";
					String msg2 = "Tips: Touch candlesticks or indicator window to reveal details!";
					String message_str = msg1;
	        	    if ((s.m_usage_count % 2) == 0) message_str = msg2;
					Toast toast = Toast.makeText(getApplicationContext(), message_str, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, -10);
					toast.show();
				}
				s.m_tip_timestamp = curr_time;
			}
			else {
				if (s.m_usage_count < 60) {
					long curr_time = System.currentTimeMillis();
					long time_diff = curr_time - s.m_tip_timestamp;
					if (time_diff > 3600000) { // once per hour
						String msg1 = "Tips: Open Settings to change chart colors and indicator options.";
						Toast toast = Toast.makeText(getApplicationContext(), msg1, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, -10);
						toast.show();
					}
					s.m_tip_timestamp = curr_time;					
				}
			}
		}

		// generate trendlines automatically if autogen flag is set
		if (Singleton.test_flag(65536) && 
				(s.m_activated_flags >= 2) &&
				(chart_view.m_trendlines.size() == 0) &&
				!s.is_intraday_chart()) {
			// Automatic generation needs all four conditions: flag 65536 set, m_activated_flags of
			// at least 2, no lines left on the chart after the load, and an end-of-day timeframe.
			// The autogen count is raised before the service is asked for generate_trendlines.
			if (Singleton.test_flag(65536)) {
				s.increment_autogen_count();
			}

			Intent intent = new Intent(this, calculateService.class);
			intent.putExtra("generate_trendlines", 1);
			startService(intent);	
		}

		// Stop streaming when not in intraday mode or IEX data is unavailable.
		if ((!s.is_intraday_chart() || !s.allow_IEX_data() || 
				!Singleton.test_server_flag(8))) {
			// Streaming stops when the loaded chart is not intraday, when allow_IEX_data refuses,
			// or when server flag 8 is clear; any one of these is enough.
			if (m_is_streaming) stop_streaming();		
		}
		
		// After each completed load, the arrows and the company label reappear and then fade.
		update_arrows_visibility();
	}
	else if (status.equals("IN_PROGRESS")) {
		// Only updates the text of a dialog that already exists. With no dialog yet, the message
		// is not shown anywhere.
		if (progress_dialog != null) progress_dialog.setMessage(message);
    }
	else if (status.equals("UPDATING_CHART") || status.equals("GETTING_QUOTE")
			|| status.equals("GENERATING_TRENDLINES")) {
		// Popup progress dialog
		if (m_refreshing) {
			// On toolbar refresh mode update refresh button
			update_chart_progress(true);
		}
		else if ((progress_dialog == null) || !progress_dialog.isShowing()) {
			// Reached when m_refreshing is false and no dialog is showing. A dialog is created
			// only in that case, so repeated progress statuses reuse one dialog instead of
			// stacking new ones; in-place refreshes show the title-bar bar instead.
			String retry_str = getResources().getString(R.string.button_str_cancel);
			String update_str = getResources().getString(R.string.chart_view_str_updating_chart);

			progress_dialog = new ProgressDialog(this);
			progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress_dialog.setTitle(update_str);
			progress_dialog.setMessage(message);
			progress_dialog.setCanceledOnTouchOutside(false);
			progress_dialog.
					setButton(ProgressDialog.BUTTON_NEUTRAL, retry_str, new DialogInterface.OnClickListener() {
			        // Cancel stops calculateService and closes the dialog. The button is a neutral
			        // button, and setCanceledOnTouchOutside(false) keeps outside taps from closing
			        // the dialog.
			        public void onClick(DialogInterface dialog, int which) {
			                // Stop calculate service
			        		stopService();
			        		// Hide progress dialog
			        		progress_dialog.dismiss();
			            }
					});
			progress_dialog.show();
		} 
	}
	
}

/**
 * Does nothing below API 11, because it relies on View.setAlpha; on older versions the arrows and
 * label keep whatever visibility they had.
 */
public void update_arrows_visibility() {
	/* At the end of drawing, update arrows buttons visibility status */
	if (Build.VERSION.SDK_INT >= 11) {
		// Fade out the highlight buttons
		final ImageView previous_button = (ImageView) findViewById(R.id.previous_highlight_button);
		final ImageView next_button = (ImageView) findViewById(R.id.next_highlight_button);
	    // One AlphaAnimation from opaque to transparent with fillAfter, so the faded views stay
	    // transparent yet remain VISIBLE and still receive taps.
	    AlphaAnimation 	fadeOut = new AlphaAnimation(1.0f , 0.0f );
	    fadeOut.setDuration(5000);
	    fadeOut.setFillAfter(true);
		// The arrows are visible only when a candlestick scan left highlight objects; otherwise
		// they are removed from the layout.
		if (QLinesContainer.m_have_candlestick_pattern_objects) {
			previous_button.setVisibility(View.VISIBLE);
			next_button.setVisibility(View.VISIBLE);

			if (previous_button != null) {
		        // apply the animation (fade out) to the button

		    	final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		    	// Alpha is reset to 1 so that a view faded by an earlier call starts opaque again
		    	// before this fade.
		    	if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			        previous_button.setAlpha(1f);
		    	}
	
		        previous_button.setVisibility(View.VISIBLE);
		        previous_button.startAnimation(fadeOut);

		        // apply the animation (fade out) to the button
		    	if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			        next_button.setAlpha(1f);
			    }
		    		        
		        next_button.setVisibility(View.VISIBLE);
				next_button.startAnimation(fadeOut);		
		    }
		}
		else {
			previous_button.setVisibility(View.GONE);
			next_button.setVisibility(View.GONE);
		}
		
		fadeOut.setDuration(7000);
	    fadeOut.setFillAfter(true);
		// The company label fades on each call, so it is readable for a moment after each load or
		// arrow step.
		final TextView company_name_label = (TextView)findViewById(R.id.company_name_label);
		if (company_name_label != null) {
	        // apply the animation (fade out) to the label
	    	final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	    	if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        company_name_label.setAlpha(1f);
	    	}
	        company_name_label.setVisibility(View.VISIBLE);
	        company_name_label.startAnimation(fadeOut);		
	    }
	}	
}

/*------------------------------------------------------------------
 *  Service concerning
 * ------------------------------------------------------------------*/
protected void stopService() {
	Intent intent = new Intent(this, calculateService.class);
	// Asks the system to stop calculateService, whatever job it is running; no extra tells it
	// which job to end.
	stopService(intent);
}

@Override
protected void onPause() {
	// Order of onPause: streaming is cancelled and the receiver removed before state is saved. The
	// help counter is raised before saveCache so the new count is saved with the rest.
	ChartView.m_initialized = false;

	// Stop streaming service
	if (m_is_streaming) stop_streaming();		

	
	// Important: make sure to unregister
	unregisterReceiver(messageReceiver);
	
	Singleton s = Singleton.getInstance();
	
	// Each pause counts as one help view; onCreate, onResume and init_toolbar_buttons hide the
	// help overlay once this count passes 1.
	s.m_chart_help_view_count++;
	s.saveCache();
	
	// Save lines only for EOD charts. Intraday charts dont have trendlines.
	if (!s.is_intraday_chart() && QDataContainer.s_eod_initialized) {
		// s_working_list is pointed at the end-of-day price list before save_file. The timeframe
		// listener takes the same step before it leaves an end-of-day chart.
		QDataContainer.s_working_list = QDataContainer.s_price_list;
		QLinesContainer.save_file(getApplicationContext());
	}

	super.onPause();	
}

/*------------------------------------------------------------------
 * Enable / disable the indicator settings button
 * ------------------------------------------------------------------*/
public void enable_settings_button() {
	// Makes the button visible and attaches its listener. The listener records in the Singleton
	// that settings were opened from this button before starting SettingsActivity.
	final ImageView indicator_settings_button = (ImageView)findViewById(R.id.cv_indicator_settings);
	indicator_settings_button.setVisibility(View.VISIBLE);
	
	indicator_settings_button.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			Singleton s = Singleton.getInstance();
			s.m_change_indicators_button_pressed = true;
		    Intent intent = new Intent(ChartViewActivity.this, SettingsActivity.class);
			startActivity(intent);	    
		  }
	});

}

public void disable_settings_button() {
	// Used while playground mode (flag 536870912) is on: onResume and the playground command hide
	// the indicator settings button.
	ImageView indicator_settings_button = (ImageView)findViewById(R.id.cv_indicator_settings);
	indicator_settings_button.setVisibility(View.GONE);
}

/*------------------------------------------------------------------
 * 
 * ------------------------------------------------------------------*/
@Override
protected void onResume() {
	super.onResume();

	final Singleton s = Singleton.getInstance();

	// No in-place refresh is running at resume, and the update at the end of onResume shows the
	// full dialog.
	m_refreshing = false;
	
	Singleton.test_server_flag(8);

	// The overlay hides itself when tapped. Whether it shows at all follows the help counter that
	// onPause raises.
	final ImageView cv_help = (ImageView) findViewById(R.id.cv_help);
	if (s.m_chart_help_view_count <= 1) {
		cv_help.setVisibility(View.VISIBLE);
		cv_help.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			cv_help.setVisibility(View.GONE);
		  }
		});
	}
	else {
		cv_help.setVisibility(View.GONE);		
	}

	// Loads cached Singleton state before the disabled, ad, symbol and flag checks below read
	// Singleton fields.
	s.loadCache(this);
	
	// A disabled device gets a dialog that cannot be cancelled and whose only button opens the
	// purchase screen; m_renew swaps in the renewal text.
	if (s.is_disabled()) { // disabled device
		String tmp_str = getResources().getString(R.string.general_str_disabled_please_buy);
		if (s.m_renew) {
			tmp_str = getResources().getString(R.string.general_str_renew_msg);			
		}
		String ok_str = getResources().getString(R.string.button_str_ok);
		String disabled_str = getResources().getString(R.string.general_str_disabled);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(disabled_str);
	    
		// set dialog message
		alertDialogBuilder.
	        setMessage(tmp_str)
			.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
	        		// Goto puchase menu activity
	                Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
	        		startActivity(intent);		        			
		        }
	    	})
		    .setCancelable(false);
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();		
	}

	// Show AD
	if (s.show_ad()) {
        // Ads load only when show_ad allows it; otherwise the ad view is removed from the layout.
        AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}
	else {
        AdView adView = (AdView)findViewById(R.id.adView);
    	adView.setVisibility(View.GONE);
	}
	
	// m_symbol must be set before the refresh button, the spinners and update_chart below use it.
	m_symbol = s.m_chart_symbol;

	ImageView refreshButton = (ImageView) findViewById(R.id.cv_refresh_button);
	// The title-bar refresh downloads in place: setting m_refreshing true makes progress appear on
	// the button instead of in a dialog.
	refreshButton.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
	   check_intraday_data_source(m_symbol);
	   m_refreshing = true;
	   Intent intent = new Intent(ChartViewActivity.this, calculateService.class);
	   intent.putExtra("quote_and_chart", m_symbol);
	   startService(intent);
	  }
	});
		
	TextView buy_pro_button = (TextView) findViewById(R.id.buy_pro_button);
	if ((!s.hide_purchase_from_menu()) && (s.m_activated_flags < 4)) {
		buy_pro_button.setVisibility(View.VISIBLE);
	}
	else {
		buy_pro_button.setVisibility(View.GONE);		
	}

	final Spinner duration_combo = (Spinner)findViewById(R.id.duration_combo);
	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, 
	android.R.layout.simple_spinner_item, 
	duration_combo_str_array);
	adapter1.setDropDownViewResource(R.layout.my_spinner_item);
	duration_combo.setAdapter(adapter1);
	// The listener is attached in a posted Runnable, so the adapter set just above is in place
	// first. A selection that loadFieldValues makes reaches the listener only at the next layout,
	// after m_loading is cleared (and on later resumes the listener is already attached), so the
	// listener also passes over the timeframe already shown.
	duration_combo.post(new Runnable() {
	    @Override
	    public void run() {
	    	duration_combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, 
		        		int pos, long id) {
		        	// An item was selected. You can retrieve the selected item using
		        	// parent.getItemAtPosition(pos)
		        	if (!m_loading && (pos != Singleton.getInstance().m_duration_index)) {
		        		// Reached only for a real change of timeframe, after loading has finished.
		        		Singleton s = Singleton.getInstance();
		        		
		        		// Moving from end-of-day to intraday points the working list at the price
		        		// list and sets m_save_trendlines. Moving from intraday to end-of-day
		        		// drops the lines on screen and resets QLinesContainer. Between two
		        		// timeframes of the same kind, the lines are left alone.
		        		if (s.is_intraday_chart(pos)) {
		        			if (!s.is_intraday_chart()) {
		        				// Save trendlines of the EOD chart
		        				QDataContainer.s_working_list = QDataContainer.s_price_list;
		        			    s.m_save_trendlines = true;
		        			}
		        		}
		        		else if (!s.is_intraday_chart(pos) && s.is_intraday_chart()) {
		        			ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		        			if (chart_view.m_trendlines != null) {
		        				chart_view.m_trendlines.clear();
		        			}
		        			
		        			QLinesContainer.reset("caller");
		        		}
		        		// The index is stored before the checks below, so is_intraday_chart() now
		        		// answers for the new timeframe.
		        		s.m_duration_index = pos;
						// An intraday timeframe in offline mode (flag 2) starts no download. The
						// user is offered online mode instead, while the spinner already shows the
						// new timeframe.
						if (s.is_intraday_chart() && Singleton.test_flag(2)) {
					    	String ok_str = getResources().getString(R.string.button_str_ok);
					    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
					    	alertDialogBuilder.setTitle("Offline!");
					    	alertDialogBuilder.
					    			setMessage("Cannot update intraday chart in Offline Mode!\n" + 
					    						"Do you want to switch to Online Mode? Be sure to have internet connection first!")
					    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
					    					public void onClick(DialogInterface dialog,int id) {
				        						toggle_offline_mode();
								            }
					    				})
					    				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int id) {
									                // if this button is clicked, just close
									                // the dialog box and do nothing
									        }
					    		    	})
					    				.setCancelable(false);

					    		AlertDialog alertDialog = alertDialogBuilder.create();
					    		alertDialog.show();							
						}
						else {
							m_refreshing = false;
			        		update_chart(); // to redownload and Update chart
						}
		        	}
		         } 

		        @Override
		        public void onNothingSelected(AdapterView<?> arg0) {
		        }

	    	});

	    }
	});
		
	final Spinner symbols_combo = (Spinner)this.
			findViewById(R.id.symbols_combo);
	symbols_array = s.get_symbols_array();

	// Example: list [A, B, add new] and an unlisted m_symbol C gives [A, B, C] with index 2
	// selected. Picking C later is ignored by the listener, because it equals m_symbol.
	int info_index = s.findInList(m_symbol);
	if (info_index == -1) { // symbol is not found in stock info list
		symbols_array[symbols_array.length-1] = m_symbol;//insert the symbol into 'add new'
		info_index = symbols_array.length-1;
	}

	ArrayAdapter<String> symbols_adapter = new ArrayAdapter<String>(this, 
		                                           android.R.layout.simple_spinner_item, 
		                                           symbols_array);
								
	symbols_adapter.setDropDownViewResource(R.layout.my_spinner_item);
	symbols_combo.setAdapter(symbols_adapter);
	symbols_combo.setSelection(info_index);
								
	symbols_combo.post(new Runnable() {
		    @Override
		    public void run() {
				symbols_combo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view, 
		            		int pos, long id) {
		            	// Ignore item select events at load, which come with the symbol already charted.
		            	// Load price values will take care.
		            	if (!m_loading && !symbols_array[pos].equals(m_symbol)) {		                	
		            		// get last item, which is always "add new"
		                    if (pos < symbols_array.length-1) {
		    	            	// Grab price and company info from list, if any.
				                m_symbol = symbols_array[pos];
				                // The new symbol is saved to the cache before the download starts.
				                // The final "add new" position never gets here, because it takes
				                // the finish() branch.
				                Singleton s = Singleton.getInstance();
				                s.m_chart_symbol = m_symbol;
				                
				                // Save m_chart_symbol
				            	s.saveCache();
				            	            	
				                // m_refreshing false gives the full dialog. load_price_values
				                // updates the header at once from the stock list, before the
				                // download ends.
				                m_refreshing = false;
				    			check_intraday_data_source(m_symbol);
				                Intent intent = new Intent(ChartViewActivity.this, 
				                						   calculateService.class);
				        	    intent.putExtra("quote_and_chart", m_symbol);
				                startService(intent);
				                
				                load_price_values();
				                
			                }
			                else {
								// The final entry is "add new". Selecting it closes this activity
								// instead of charting.
								finish();
			                }
		            	}
		            }
	
		            @Override
		            public void onNothingSelected(AdapterView<?> arg0) {
		            }
		        });
	        }	    	
	});
		
	ImageView add_symbol_button = (ImageView) findViewById(R.id.cv_add_symbol);
	// Adds m_symbol to the Singleton's list with an empty second argument, then hides the button.
	// onResume shows the button again only while findInList still misses the symbol.
	add_symbol_button.setOnClickListener(new View.OnClickListener() {
	public void onClick(View arg0) {
		// Add current chart symbol to user info list
		s.add_new_info(m_symbol, "");

		Toast toast = Toast.makeText(getApplicationContext(), 
									m_symbol + " added to your portfolio.", 
									Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	    
	    // Hide add symbol button
	    ImageView button = (ImageView) findViewById(R.id.cv_add_symbol);
	    button.setVisibility(View.GONE);
	  }
	});

	// Playground mode (flag 536870912) keeps the indicator settings button hidden.
	if (Singleton.test_flag(536870912)) {
		disable_settings_button();
	}
	else {
		enable_settings_button();
	}

	// The add button is offered only for a symbol that findInList does not know, such as one typed
	// outside the list.
	if (s.findInList(m_symbol) < 0) { // symbol is not found in user info list
		ImageView button = (ImageView) findViewById(R.id.cv_add_symbol);
		button.setVisibility(View.VISIBLE);
	}
	else {
		ImageView button = (ImageView) findViewById(R.id.cv_add_symbol);
		button.setVisibility(View.GONE);
	}
	
	check_toolbar();
	check_fullscreen(); 		
	// Registered after the listeners are in place and before update_chart, so statuses from the
	// new download reach this activity.
	IntentFilter ifilter = new IntentFilter(); 
	ifilter.addAction("Take_Message2");
	registerReceiver(messageReceiver, ifilter);
	
	// Runs after the spinner adapters are set, so the stored timeframe index has an item to
	// select.
	loadFieldValues();
	
	// Used to refresh button status
	init_toolbar_buttons();
	// Rebuilt because flags and m_is_streaming may differ from when the list was last built, for
	// example after another screen changed them.
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();

	m_refreshing = false; // use default refreshing procedure to download 
	// Each resume downloads the current symbol again, showing the full progress dialog.
	update_chart();

}

 protected void transit_fullscreen(boolean fullscreen) {
	final Singleton s = Singleton.getInstance();

	// Entering fullscreen sets flag 64 at once, but the bar is hidden only when the slide ends.
	// Leaving clears the flag and makes the bar INVISIBLE, so it keeps its space during the slide;
	// check_fullscreen shows it at the end.
	if (fullscreen) {
		// Hide title bar
		final RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.title_bar_layout);
		
		// Load the animation
		Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.titlebar_up);
	
		title_bar.startAnimation(slideUp);
		// The flag changes before the animation ends, so a check_fullscreen call from elsewhere
		// during the slide already applies the new state.
		Singleton.set_flag(64);
		
		slideUp.setAnimationListener(new Animation.AnimationListener() {    	
	    @Override
	    public void onAnimationStart(Animation arg0) {
		}
	    @Override
	    public void onAnimationRepeat(Animation arg0) {
	    }
	
	    @Override
	    public void onAnimationEnd(Animation arg0) {
				check_fullscreen();
	        }
		});	
	}
	else {
		// Show title bar
		final RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.title_bar_layout);
		title_bar.setVisibility(View.INVISIBLE);

		// Load the animation
		Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.titlebar_down);

		title_bar.startAnimation(slideDown);
		
		Singleton.clear_flag(64);
		
		slideDown.setAnimationListener(new Animation.AnimationListener() {    	
	    @Override
	    public void onAnimationStart(Animation arg0) {
		}
	    @Override
	    public void onAnimationRepeat(Animation arg0) {
	    }
	
	    @Override
	    public void onAnimationEnd(Animation arg0) {
			check_fullscreen();
	    	}
		});	
	}
}

protected void check_fullscreen() {
	final Singleton s = Singleton.getInstance();
	
	// Flag 64 set hides the title bar and shows the exit button. Flag 64 clear shows the bar and
	// hides the exit button.
	if (Singleton.test_flag(64)) {
		final RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.title_bar_layout);
		title_bar.setVisibility(View.GONE);
		
		final ImageView fullscreen_exit_Button = (ImageView) findViewById(R.id.fullscreen_exit_button);
		fullscreen_exit_Button.setVisibility(View.VISIBLE);
	}
	else {
		final RelativeLayout title_bar = (RelativeLayout)findViewById(R.id.title_bar_layout);
		title_bar.setVisibility(View.VISIBLE);
		
		final ImageView fullscreen_exit_Button = (ImageView) findViewById(R.id.fullscreen_exit_button);
		fullscreen_exit_Button.setVisibility(View.GONE);
	}
 }

protected void check_toolbar() {
	final Singleton s = Singleton.getInstance();
	// Applies flag 128 to the grid without animation, unlike show_toolbar and hide_toolbar.
	if (Singleton.test_flag(128)) {
		GridView tool_bar = (GridView)findViewById(R.id.cv_toolbar);
		tool_bar.setVisibility(View.VISIBLE);
	}
	else {
		GridView tool_bar = (GridView)findViewById(R.id.cv_toolbar);
		tool_bar.setVisibility(View.GONE);
	}
 }

/*
 * Toggle gridlines on and off.
 */
protected void toggle_gridlines() {
	final Singleton s = Singleton.getInstance();
	// Grids count as shown when either flag 32 or flag 16 is set, so one of them set turns both
	// off. Example: 32 on and 16 off calls hide_gridlines, which clears 48 = 32 + 16.
	if (!Singleton.test_flag(32) &&
			!Singleton.test_flag(16)) {
		show_gridlines();
	}
	else {
		hide_gridlines();
	}
}

/*
 * Toggle between scrolling mode and bubble popup info mode.
 */
protected void toggle_scroll() {
	final Singleton s = Singleton.getInstance();
	// Flag 2048 switches between panning and bubble info. The toolbar button shows the other
	// mode's label, so the list is rebuilt after the flip.
	if (Singleton.test_flag(2048)) {
		Singleton.clear_flag(2048);
	}
	else {
		Singleton.set_flag(2048);
	}

	// redraw all buttons
	init_toolbar_buttons();								
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
}

/*
 * Toggle trendlines visibility.
 */
protected void toggle_trendlines() {
	final Singleton s = Singleton.getInstance();
	// Flag 1 controls whether trendlines are drawn. The toggle only flips the flag; the stored
	// lines are not touched.
	if (Singleton.test_flag(1)) {
		hide_trendlines();
	}
	else {
		show_trendlines();
	}
}

/*
 * Hide gridlines
 */
public void hide_gridlines() {
	final Singleton s = Singleton.getInstance();
	
	// vertical and horizontal gridlines
	Singleton.clear_flag(48);

	// 48 is 32 + 16, the two bits that toggle_gridlines tests; the chart is redrawn with the new
	// flags.
	ChartView view = (ChartView)findViewById(R.id.chart_img);
	view.invalidate();

	// redraw all buttons
	init_toolbar_buttons();
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
}

/*
 * Show gridlines
 */
public void show_gridlines() {
	final Singleton s = Singleton.getInstance();
	
	// vertical and horizontal gridlines
	Singleton.set_flag(48);

	// Sets 48, the same two bits that hide_gridlines clears, then redraws the chart and rebuilds
	// the toolbar so the button offers Hide Grids.
	ChartView view = (ChartView)findViewById(R.id.chart_img);
	view.invalidate();

	// Initialize and load all buttons to the toolbar grid
	init_toolbar_buttons();

	// redraw all buttons
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
}

/*
 * Hide pre-calculated trendlines
 */
public void hide_trendlines() {
	final Singleton s = Singleton.getInstance();
	
	// Flag 1 is also what init_toolbar_buttons tests to choose between the Hide Trendlines and
	// Show Trendlines labels.
	Singleton.clear_flag(1);

	ChartView view = (ChartView)findViewById(R.id.chart_img);
	view.invalidate();

	// redraw all buttons
	init_toolbar_buttons();
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
}

/*
 * Show pre-calculated trendlines
 */
public void show_trendlines() {
	final Singleton s = Singleton.getInstance();
	
	Singleton.set_flag(1);

	ChartView view = (ChartView)findViewById(R.id.chart_img);
	view.invalidate();

	// Initialize and load all buttons to the toolbar grid
	init_toolbar_buttons();

	// redraw all buttons
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
}

protected void toggle_toolbar() {
	final Singleton s = Singleton.getInstance();
	// Flag 128 records whether the toolbar is open; check_toolbar applies it again on create and
	// resume.
	if (Singleton.test_flag(128)) {
		hide_toolbar();
	}
	else {
		show_toolbar();
	}
	
	// Toggling restarts the company label's fade so the label is readable for a moment. The API 11
	// guard protects setAlpha.
	if (Build.VERSION.SDK_INT >= 11) {
	    // Maintain high contrast for company name label.
	    AlphaAnimation 	fadeOut = new AlphaAnimation(1.0f , 0.0f );
	    fadeOut.setDuration(5000);
	    fadeOut.setFillAfter(true);
	    final TextView company_name_label = (TextView)findViewById(R.id.company_name_label);
	    if (company_name_label != null) {
			company_name_label.setAlpha(1f);
			company_name_label.setVisibility(View.VISIBLE);
			company_name_label.startAnimation(fadeOut);
	    }
	}
 }

public void hide_toolbar() {
	final Singleton s = Singleton.getInstance();

	// Hide toolbar
	final GridView tool_bar = (GridView)findViewById(R.id.cv_toolbar);
	
	// Load the animation
	Animation slide_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toolbar_hide);

	// The slide-out starts, the grid is set to GONE right away, and flag 128 is cleared so
	// check_toolbar keeps the grid hidden later.
	tool_bar.startAnimation(slide_out);
	
	tool_bar.setVisibility(View.GONE);
	Singleton.clear_flag(128);
}

public void show_annotate_layout()
{
	final Singleton s = Singleton.getInstance();

	// Show annotate entry_layout
	final LinearLayout entry_layout = (LinearLayout)findViewById(R.id.annotate_entry_layout);
	// The layout is made visible before its slide-in starts.
	entry_layout.setVisibility(View.VISIBLE);
	
	// Load the animation
	Animation slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.annotation_show);

	entry_layout.startAnimation(slide_in);

    final EditText annotate_field = (EditText)findViewById(R.id.annotate_entry_field);    
	// Focus is requested before showSoftInput, because the input method attaches to the focused
	// view.
	annotate_field.requestFocus();
	InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imgr.showSoftInput(annotate_field, InputMethodManager.SHOW_IMPLICIT);
}

public void show_toolbar() {
	final Singleton s = Singleton.getInstance();

	// Show toolbar
	final GridView tool_bar = (GridView)findViewById(R.id.cv_toolbar);
	// The grid is made visible before the slide-in starts, and flag 128 is set so check_toolbar
	// restores the open toolbar later.
	tool_bar.setVisibility(View.VISIBLE);
	
	// Load the animation
	Animation slide_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.toolbar_show);

	tool_bar.startAnimation(slide_in);
	
	Singleton.set_flag(128);

	// Get screen size in dp
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
        
    float density  = getResources().getDisplayMetrics().density;
    float dpHeight = outMetrics.heightPixels / density;
	float dpWidth  = outMetrics.widthPixels / density;
    
	float displayHeight = dpHeight - 100;
	// Example: 1080 px at density 2.0 is 540 dp, less 100 gives 440, which is under 567, so the
	// scroll hint appears. Heights from 567 to 755 skip the hint, yet onCreate still picks the
	// click-listener path for them.
	if (displayHeight < 567) {
	    Toast toast = Toast.makeText(getApplicationContext(), 
	    	"If you are using small screen devices, " + 
	    	"scroll down on toolbar for more options!", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -10);
	    toast.show();
	}
 }

/*---------------------------------------------------------
 * Actions performed on exit 
 *---------------------------------------------------------- */
@Override
protected void onDestroy() {
	// A dialog still showing is dismissed before the window goes away, which avoids a
	// leaked-window error.
	if ((progress_dialog != null) && progress_dialog.isShowing()) {
		progress_dialog.dismiss();
	}
	// Puts the refresh button back in place of the progress bar.
	update_chart_progress(false);
	super.onDestroy();
}

protected void init_toolbar_buttons() {			
	final Singleton s = Singleton.getInstance();

	final GridView gridView = (GridView)findViewById(R.id.cv_toolbar);	
	// The list is emptied and refilled in a fixed order. With m_app_id 1 or 4, two scan buttons
	// follow Refresh, so Buy sits at position 6 instead of 4 and the grid holds 27 buttons instead
	// of 25. Because positions shift like this, commands are matched by m_command_id.
	button_list.clear();

	// Theme 0 uses the dark icons and colors; any other value uses the light set. Each branch also
	// restyles the settings and exit buttons, the help overlay, the grid background and the label
	// color. Only the dark branch sets the delete button's icon.
	if (Singleton.m_color_theme == 0) {
		final ImageView indicator_settings_button = (ImageView)findViewById(R.id.cv_indicator_settings);
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB){
			indicator_settings_button.setAlpha(0.3f);
		}
		final ImageView cv_help = (ImageView) findViewById(R.id.cv_help);
		if (s.m_chart_help_view_count <= 1) {
			cv_help.setImageResource(R.drawable.chart_help_dark);
		}
		else {
			cv_help.setVisibility(View.GONE);		
		}
		
		ImageView fullscreen_exit_Button = (ImageView) findViewById(R.id.fullscreen_exit_button);
		fullscreen_exit_Button.setImageResource(R.drawable.fullscreen_exit_dark);
	
		ImageView deleteButton = (ImageView) findViewById(R.id.delete_button);
		deleteButton.setImageResource(R.drawable.delete_dark);
		
		gridView.setBackgroundColor(getResources().getColor(R.color.dark_scientific_toolbar_background));
		final TextView command_label = (TextView)findViewById(R.id.command_text);
		command_label.setTextColor(getResources().getColor(R.color.dark_scientific_dark_text_label_color));

		ButtonInfo b = new ButtonInfo(COMMAND_SETTINGS, "Settings", R.drawable.settings_icon_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_SHARE, "Share", R.drawable.share_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_FORCE_REFRESH, "Forced Refresh", R.drawable.forced_refresh);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_REFRESH, "Refresh", R.drawable.refresh_dark);
		button_list.add(b);

		// Only apps with m_app_id 1 or 4 get the candlestick scan and indicator lab buttons.
		if ((s.m_app_id == 1) || (s.m_app_id == 4)) {
			b = new ButtonInfo(COMMAND_SCAN_CANDLESTICK_PATTERNS, 
					"Scan Candlestick Patterns", R.drawable.candlestick_icon4_100);
			button_list.add(b);
			b = new ButtonInfo(COMMAND_IRL, "Indicator Reliability Lab", R.drawable.lab_230_dark);
			button_list.add(b);
		}
		
		// Buy / sell via Tradier
		b = new ButtonInfo(COMMAND_BUY, "Buy", R.drawable.buy_icon);
		button_list.add(b);

		b = new ButtonInfo(COMMAND_SELL, "Sell", R.drawable.sell_icon);
		button_list.add(b);

		// Toggle buttons carry the label of the action they will take, chosen from the current
		// flag. With flag 33554432 set, for example, the button offers Linear Scale.
		if (Singleton.test_flag(33554432)) {
			b = new ButtonInfo(COMMAND_TOGGLE_LOG_SCALE, "Linear Scale", R.drawable.no_log_dark);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_LOG_SCALE, "Log Scale", R.drawable.log_dark);
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_TOGGLE_PLAYGROUND, "Indicator Playground", R.drawable.playground_dark);
		button_list.add(b);

		b = new ButtonInfo(COMMAND_NEWS, "News", R.drawable.news_dark);
		button_list.add(b);		

		b = new ButtonInfo(COMMAND_FUNDAMENTALS, "Fundamentals Data", R.drawable.ratio_dark);
		button_list.add(b);		
		
		// For data streaming
		if (m_is_streaming) {
			// The streaming label follows m_is_streaming, so callers rebuild the list after
			// starting or stopping streaming.
			b = new ButtonInfo(COMMAND_TOGGLE_AUTO_REFRESH, "Stop Streaming", R.drawable.stop_dark);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_AUTO_REFRESH, "Start Streaming", R.drawable.play_dark);			
			button_list.add(b);
		}

		if (Singleton.test_flag(16777216)) {
			b = new ButtonInfo(COMMAND_TOGGLE_CROSSHAIR, "Hide Crosshair", R.drawable.no_crosshair_dark);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_CROSSHAIR, "Show Crosshair", R.drawable.crosshair_dark);			
			button_list.add(b);
		}

		// Flag 2 set means offline mode, so the button offers Online Mode; toggle_offline_mode
		// flips this same flag.
		if (Singleton.test_flag(2)) {
			b = new ButtonInfo(COMMAND_OFFLINE_MODE, "Online Mode", R.drawable.off_icon);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_OFFLINE_MODE, "Offline Mode", R.drawable.on_icon);			
			button_list.add(b);
		}

		if (Singleton.test_flag(2048)) {
			b = new ButtonInfo(COMMAND_TOGGLE_SCROLL, "Bubble Text Info", R.drawable.show_info_dark);			
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_SCROLL, "Pan / Scroll Mode", R.drawable.pan_dark);
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_DRAW_TRENDLINES, "Draw Trendlines", R.drawable.draw_line_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_GENERATE_TRENDLINES, "Generate Trendlines", R.drawable.automatic_trendlines_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_CLEAR_ALL, "Clear All Trendlines", R.drawable.eraser_45);
		button_list.add(b);
		if (Singleton.test_flag(1)) {
			b = new ButtonInfo(COMMAND_TOGGLE_TRENDLINES, "Hide Trendlines", R.drawable.hide_trendlines_dark);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_TRENDLINES, "Show Trendlines", R.drawable.show_trendlines_dark);			
			button_list.add(b);
		}
		b = new ButtonInfo(COMMAND_TOGGLE_FIBO, "Fibonacci Levels", R.drawable.fibo_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_TOGGLE_ANNOTATE, "Annotate Text", R.drawable.annotate_dark);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_SCREENERS, "Chart Pattern Screeners", R.drawable.screener_dark);
		button_list.add(b);
		if (Singleton.test_flag(32) 
				|| Singleton.test_flag(16)) {
			b = new ButtonInfo(COMMAND_TOGGLE_GRIDLINES, "Hide Grids", R.drawable.hide_grid_dark);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_GRIDLINES, "Show Grids", R.drawable.show_grid_dark);			
			button_list.add(b);
		}
	
		if (Singleton.test_flag(256)) {
			b = new ButtonInfo(COMMAND_TOGGLE_INDICATOR, "Hide Indicator Window", R.drawable.hide_indicator);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_INDICATOR, "Show Indicator Window", R.drawable.show_indicator);			
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_HELP, "Help", R.drawable.help_122);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_HIDE_TOOLBAR, "Hide Toolbar", R.drawable.slide_left_dark);
		button_list.add(b);
	}
	else {
		// Light theme. The buttons come in the same order as in the dark branch, so grid positions
		// match between themes.
		final ImageView indicator_settings_button = (ImageView)findViewById(R.id.cv_indicator_settings);
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			indicator_settings_button.setAlpha(0.9f);
		}

		ImageView fullscreen_exit_Button = (ImageView) findViewById(R.id.fullscreen_exit_button);
		fullscreen_exit_Button.setImageResource(R.drawable.fullscreen_exit_light);
	
		final ImageView cv_help = (ImageView) findViewById(R.id.cv_help);
		if (s.m_chart_help_view_count <= 1) {
			cv_help.setImageResource(R.drawable.chart_help_light);
		}
		else {
			cv_help.setVisibility(View.GONE);		
		}

		gridView.setBackgroundColor(getResources().getColor(R.color.light_theme_toolbar_background));
		final TextView command_label = (TextView)findViewById(R.id.command_text);
		command_label.setTextColor(getResources().getColor(R.color.paper_white_dark_text_label_color));

		ButtonInfo b = new ButtonInfo(COMMAND_SETTINGS, "Settings", R.drawable.settings_icon_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_SHARE, "Share", R.drawable.share_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_FORCE_REFRESH, "Forced Refresh", R.drawable.forced_refresh);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_REFRESH, "Refresh", R.drawable.refresh_light);
		button_list.add(b);
		if ((s.m_app_id == 1) || (s.m_app_id == 4)) {
			b = new ButtonInfo(COMMAND_SCAN_CANDLESTICK_PATTERNS, 
					"Scan Candlestick Patterns", R.drawable.candlestick_icon4_100);
			button_list.add(b);
			b = new ButtonInfo(COMMAND_IRL, "Indicator Reliability Lab", R.drawable.lab_230);
			button_list.add(b);
		}

		// Buy / sell via Tradier
		b = new ButtonInfo(COMMAND_BUY, "Buy", R.drawable.buy_icon);
		button_list.add(b);

		b = new ButtonInfo(COMMAND_SELL, "Sell", R.drawable.sell_icon);
		button_list.add(b);
		
		if (Singleton.test_flag(33554432)) {
			b = new ButtonInfo(COMMAND_TOGGLE_LOG_SCALE, "Linear Scale", R.drawable.no_log_light);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_LOG_SCALE, "Log Scale", R.drawable.log_light);
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_TOGGLE_PLAYGROUND, "Indicator Playground", R.drawable.playground_light);
		button_list.add(b);

		b = new ButtonInfo(COMMAND_NEWS, "News", R.drawable.news_light);
		button_list.add(b);		
		
		b = new ButtonInfo(COMMAND_FUNDAMENTALS, "Fundamentals Data", R.drawable.ratio_light);
		button_list.add(b);		

		// For data streaming
		if (m_is_streaming) {
			b = new ButtonInfo(COMMAND_TOGGLE_AUTO_REFRESH, "Stop Streaming", R.drawable.stop_light);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_AUTO_REFRESH, "Start Streaming", R.drawable.play_light);			
			button_list.add(b);
		}

		if (Singleton.test_flag(16777216)) {
			b = new ButtonInfo(COMMAND_TOGGLE_CROSSHAIR, "Hide Crosshair", R.drawable.no_crosshair_light);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_CROSSHAIR, "Show Crosshair", R.drawable.crosshair_light);			
			button_list.add(b);
		}

		if (Singleton.test_flag(2)) {
			b = new ButtonInfo(COMMAND_OFFLINE_MODE, "Online Mode", R.drawable.off_icon);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_OFFLINE_MODE, "Offline Mode", R.drawable.on_icon);			
			button_list.add(b);
		}

		if (Singleton.test_flag(2048)) {
			b = new ButtonInfo(COMMAND_TOGGLE_SCROLL, "Bubble Text Info", R.drawable.show_info_light);			
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_SCROLL, "Pan / Scroll Mode", R.drawable.pan_light);
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_DRAW_TRENDLINES, "Draw Trendlines", R.drawable.draw_line_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_GENERATE_TRENDLINES, "Generate Trendlines", R.drawable.automatic_trendlines_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_CLEAR_ALL, "Clear All Trendlines", R.drawable.eraser_45);
		button_list.add(b);
		if (Singleton.test_flag(1)) {
			b = new ButtonInfo(COMMAND_TOGGLE_TRENDLINES, "Hide Trendlines", R.drawable.hide_trendlines_light);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_TRENDLINES, "Show Trendlines", R.drawable.show_trendlines_light);			
			button_list.add(b);
		}
		b = new ButtonInfo(COMMAND_TOGGLE_FIBO, "Fibonacci Levels", R.drawable.fibo_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_TOGGLE_ANNOTATE, "Annotate Text", R.drawable.annotate_light);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_SCREENERS, "Chart Pattern Screeners", R.drawable.screener_light);
		button_list.add(b);
		if (Singleton.test_flag(32) 
				|| Singleton.test_flag(16)) {
			b = new ButtonInfo(COMMAND_TOGGLE_GRIDLINES, "Hide Grids", R.drawable.hide_grid_light);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_GRIDLINES, "Show Grids", R.drawable.show_grid_light);			
			button_list.add(b);
		}
	
		if (Singleton.test_flag(256)) {
			b = new ButtonInfo(COMMAND_TOGGLE_INDICATOR, "Hide Indicator Window", R.drawable.hide_indicator);
			button_list.add(b);
		}
		else {
			b = new ButtonInfo(COMMAND_TOGGLE_INDICATOR, "Show Indicator Window", R.drawable.show_indicator);			
			button_list.add(b);
		}

		b = new ButtonInfo(COMMAND_HELP, "Help", R.drawable.help_122);
		button_list.add(b);
		b = new ButtonInfo(COMMAND_HIDE_TOOLBAR, "Hide Toolbar", R.drawable.slide_left_light);
		button_list.add(b);
	}
}

public void set_delete_button_status(int status) {
	// Shows or hides the delete button. status is a View visibility constant such as View.VISIBLE
	// or View.GONE.
	final ImageView deleteButton = (ImageView) findViewById(R.id.delete_button);
	deleteButton.setVisibility(status);
}

protected void toggle_offline_mode() {	
	Singleton s = Singleton.getInstance();

	// Flips offline flag 2, rebuilds the toolbar so the button label follows, and shows a warning
	// when going offline. Nothing is downloaded here.
	if (Singleton.test_flag(2)) {
		Singleton.clear_flag(2);
	}
	else {
		Singleton.set_flag(2);
	}
	
	// redraw all buttons
	init_toolbar_buttons();
	GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	adapter.notifyDataSetChanged();
	
	if (Singleton.test_flag(2)) {
	    Toast toast = Toast.makeText(getApplicationContext(), 
	    	"In offline mode, the last candlestick will not be updated with intraday quote.", 
	    		Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, -10);
	    toast.show();
	}
}

protected void toggle_auto_refresh() {
	Singleton s = Singleton.getInstance();
	boolean changes_made = false;
	
	// There are three cases. Streaming that is running is stopped with a notice. An intraday chart
	// starts streaming when allow_IEX_data permits, and otherwise offers a subscription. Any other
	// chart stops streaming and refuses. The toolbar is rebuilt only when streaming actually
	// started or stopped.
	if (m_is_streaming) {
		changes_made = true;
		stop_streaming();
		
    	String ok_str = getResources().getString(R.string.button_str_ok);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle("Paused");
    	alertDialogBuilder.
    			setMessage("Streaming Stopped!")
    				.setPositiveButton(ok_str, null)
    				.setCancelable(false);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();			
	}
	else if (s.is_intraday_chart()) {
		if (s.allow_IEX_data()) {
			changes_made = true;
			start_streaming();
		}
		else {
	    	String ok_str = getResources().getString(R.string.button_str_ok);
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    	alertDialogBuilder.setTitle("Subscription Required!");
	    	alertDialogBuilder.
	    			setMessage("Realtime Streaming requires Master Trader subscription!")
	    				.setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                        		Singleton s = Singleton.getInstance();
                        		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
                        		startActivity(intent);
                        	}
	    				})
	    				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					                // if this button is clicked, just close
					                // the dialog box and do nothing
					        }
	    		    	})
	    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();			
	    	}
	}
	else {
    	stop_streaming();

    	String ok_str = getResources().getString(R.string.button_str_ok);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle("Illegal Operation");
    	alertDialogBuilder.
    			setMessage("Data Streaming can only be used in intraday timeframe!")
    				.setPositiveButton(ok_str, null)
    				.setCancelable(false);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();					
	}
	
	if (changes_made) {
		// redraw all buttons
		init_toolbar_buttons();								
		GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
		BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
		adapter.notifyDataSetChanged();
	}
}

protected void feature_coming_soon() {
	// Shown for any command id without its own case in process_command.
	String ok_str = getResources().getString(R.string.button_str_ok);
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setTitle("Coming Soon!");
	alertDialogBuilder.
			setMessage("This feature is not yet available in beta version!")
				.setPositiveButton(ok_str, null)
				.setCancelable(false);

	AlertDialog alertDialog = alertDialogBuilder.create();
	alertDialog.show();
}

protected void do_share() {
	Singleton s = Singleton.getInstance();
	// The PNG is written to the public storage directory and named after m_current_symbol; for
	// example, XYZ gives XYZ_chart.png, replacing an earlier file of that name.
	String file_path = s.m_public_storage_dir + File.separator + s.m_current_symbol + "_chart.png";
	File myPath = new File(file_path);
	
	try {
		// The stream is closed in finally even when compress throws. The exception then reaches
		// the catch below, which reports a storage problem.
		FileOutputStream fos = new FileOutputStream(myPath);
		try {
			ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
			// Writes the chart's current canvas bitmap. PNG is lossless, so Bitmap.compress
			// ignores the quality value 90.
			chart_view.canvasBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
		}
		finally {
			fos.close();
		}

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
        // set image file to be attached
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file_path));
		// m_amazon_app chooses which store link is appended to the share text; both links use the
		// package name from resources.
		if (s.m_amazon_app) {
			emailIntent.putExtra(Intent.EXTRA_TEXT, 
		    		"\n\nThis is a chart generated by " + 
		    		getResources().getText(R.string.app_name) + 
		    		" App.  http://www.amazon.com/gp/mas/dl/android?p=" + getResources().getText(R.string.package_name));
		}
		else {
			emailIntent.putExtra(Intent.EXTRA_TEXT, 
					"\n\nThis is a chart generated by " + 
					getResources().getText(R.string.app_name) + 
					" App. https://play.google.com/store/apps/details?id=" + getResources().getText(R.string.package_name));
		}
		String title_str = this.getResources().getString(R.string.general_str_screenshot_title);
		// Title is for subject
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title_str);
			
		PackageManager pm = this.getPackageManager();
		// The intent is sent only when some activity can handle it; with none, nothing happens and
		// no message is shown.
		List<ResolveInfo> activities = pm.queryIntentActivities(emailIntent, 0);
	
		if (activities.size() > 0) {
			startActivity(emailIntent);
			}
	}
	catch (Exception e) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("SD Card");
		alertDialogBuilder.
			setMessage("Could not save screenshot to external storage. Please make sure SD card is properly mounted!")
	    				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
					        }
	    				})
	    				.setCancelable(false);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();			
	}
}

public void show_scan_candlestick_dialog() {
	LayoutInflater li = LayoutInflater.from(this.getApplicationContext());
	View promptsView = li.inflate(R.layout.prompt_scan_candlestick_patterns, null);
	
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

	// set prompt_scan_candlestick_patterns.xml to alertdialog builder
	alertDialogBuilder.setView(promptsView);

	final Singleton s = Singleton.getInstance();
	
	// Example: logical_to_screen_index(0) of 1500, an ATR period of 14 and m_x_offset 0 give 1500
	// - 14 - 1 - 0 = 1485, well under the 20000 cap.
	final int max_duration = Math.min(20000, 
			ChartView.logical_to_screen_index(0) - Candlestick_Engine.m_ATR_period - 1 - s.m_x_offset);
	
	// The stored duration is clipped to max_duration before it is shown, so the field never starts
	// above the limit in the label.
	s.m_candlestick_scan_duration = Math.min(max_duration, s.m_candlestick_scan_duration);

	final TextView scan_duration_label = (TextView)promptsView.findViewById(R.id.candlestick_scan_duration_label);
	scan_duration_label.setText("Scan Duration: (200 - " + max_duration + ")");

	final EditText scan_duration_field = (EditText)promptsView.findViewById(R.id.candlestick_scan_duration_field);
	scan_duration_field.setText("" + s.m_candlestick_scan_duration);
	
	final EditText prior_trend_length_field = (EditText)promptsView.findViewById(R.id.candlestick_prior_trend_length_field);
	prior_trend_length_field.setText("" + s.m_candlestick_prior_trend_length);

    final Spinner candlestick_patterns_combo = (Spinner)promptsView.findViewById(R.id.candlestick_patterns_combo);
    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, 
            R.layout.my_spinner_item, 
            Singleton.candlestick_pattern_str_array);
    adapter1.setDropDownViewResource(R.layout.my_spinner_item);         
    candlestick_patterns_combo.setAdapter(adapter1);    
    candlestick_patterns_combo.setSelection(s.m_candlestick_index);
 	
	alertDialogBuilder
	.setCancelable(false)
	.setPositiveButton("Ok",
	  new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog,int id) {			    
			try {
				// The entered duration is raised to at least 200 and then cut to max_duration.
				// With the example above, 50 becomes 200 and 3000 becomes 1485. If max_duration is
				// below 200, the cap wins. Text that is not a number leaves the old value.
				s.m_candlestick_scan_duration = Math.max(200, Integer.parseInt(scan_duration_field.getText().toString()));
				s.m_candlestick_scan_duration = Math.min(max_duration, s.m_candlestick_scan_duration);
			}
			catch (Exception e) {
			}
			
			try {
				// The prior trend length is taken as entered, with no range check. Text that is
				// not a number keeps the previous length.
				s.m_candlestick_prior_trend_length = Integer.parseInt(prior_trend_length_field.getText().toString());
			}
			catch (Exception e) {
			}
			
			// Without the candlestick pattern entitlement, nothing is scanned and the purchase
			// dialog appears instead.
			if (s.candlestick_pattern_enabled()) {
			    s.m_candlestick_index = candlestick_patterns_combo.getSelectedItemPosition();

				ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
				// The scan marks matches on the chart and returns how many it found; the count
				// picks one of the two dialogs below.
				int num_matches = chart_view.scan_candlestick_pattern();
				// the < and > buttons that the result names come up with the matches
				update_arrows_visibility();
				
				if (num_matches == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);

					alertDialogBuilder.setTitle("No Match");
		    
					// set dialog message
					alertDialogBuilder
						.setMessage("No pattern match was found in the given duration!")
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
									}
								  })
								.setCancelable(true);

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();		
				}
				else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);

					alertDialogBuilder.setTitle("Done!");
		    
					// set dialog message
					alertDialogBuilder
						.setMessage("Number of matches: " + num_matches + "\nUse < and > button to navigate results.")
								.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
									}
								  })
								.setCancelable(true);

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();							
				}				
			}
			else { // not subscribed
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
				
				String buy_str = getResources().getString(R.string.button_str_buy);
				String support_str = "You are not subscribed to Candlestick Pattern Package! " + 
						"Please support!";
				String not_now_str = getResources().getString(R.string.button_str_not_now);
				
			    // set title
				alertDialogBuilder.setTitle(support_str);

				alertDialogBuilder.
					setMessage(support_str).
					setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog,int id) {
				    		Singleton s = Singleton.getInstance();
				    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
				    		startActivity(intent);		
				    	}
				    })
				    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				    			if (progress_dialog != null) {
				    				progress_dialog.dismiss();
				    			}
				    			update_chart_progress(false);	        		
				            }
			    	})

					.setCancelable(false);
				
			    // create alert dialog
			    AlertDialog alertDialog = alertDialogBuilder.create();

			    // show it
			    alertDialog.show();
			}
		}
	  })
	.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog,int id) {
			dialog.cancel();
		}
	  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
}

/*
 * On action bar menu item selected
 */
//---------------------------------------------------------------------------------------------------------
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.activity_chart_view, menu);			

	Singleton s = Singleton.getInstance();
	// Hides the first item of the inflated menu when purchases are hidden; the item's position in
	// the menu resource decides which entry that is.
	if (s.hide_purchase_from_menu()) {
		menu.getItem(0).setEnabled(false);
		menu.getItem(0).setVisible(false);
	}

	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {	
	final Singleton s = Singleton.getInstance();

	// Home opens the toolbar. The method returns true for every id, including ones it does not
	// handle.
	switch (item.getItemId()){
	    case android.R.id.home :
			show_toolbar();
	        break;
	    		
   	    case R.id.about_trendline_menuitem:
	    	Intent intent1 = new Intent(this, AboutTrendlinesActivity.class);
	        startActivity(intent1);
			break;

	    case R.id.activate_license_menuitem:
			// Goto puchase menu activity
	    	Intent intent = new Intent(this, PaymentMenuActivity.class);
	        startActivity(intent);		
	        break;
	        
	    case R.id.pelralia_menuitem:
	    	// goto about activity
	    	Intent intent2 = new Intent(this, AboutActivity.class);
	        startActivity(intent2);
	        break;
   }
        
   return true;
}
//-----------------------------------------------------------------------------------------------------

// Runs the toolbar command of the button at the given position.
public void process_command(int position) {
	// position must be a valid index into button_list. The touch path checks the range before
	// calling; the click path relies on the grid passing a real item position.
	ButtonInfo info = button_list.get(position);
	final Singleton s = Singleton.getInstance();

	switch (info.m_command_id) {
	case COMMAND_SHARE:
	   do_share();
	   break;
	case COMMAND_FORCE_REFRESH:
		// Force refresh needs m_activated_flags of at least 2. Intraday charts refuse it, and
		// offline mode offers to go online. An end-of-day chart asks first, then sends
		// quote_and_chart together with force_update true.
		if (s.m_activated_flags >= 2) {
			if (s.is_intraday_chart()) {
		    	String ok_str = getResources().getString(R.string.button_str_ok);
		    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		    	alertDialogBuilder.setTitle("Stopped!");
		    	alertDialogBuilder.
		    			setMessage("Cannot performce Force Refresh for intraday chart. " +
		    					"Force refresh downloads historical EOD data from pelralia server to replace your local cache.")
		    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						                // if this button is clicked, just close
						                // the dialog box and do nothing
						        }
		    		    	})
		    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();				
			}
			else if (Singleton.test_flag(2)) {
		    	String ok_str = getResources().getString(R.string.button_str_ok);
		    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		    	alertDialogBuilder.setTitle("Offline!");
		    	alertDialogBuilder.
		    			setMessage("Cannot perforce Force Refresh in Offline Mode!\n" + 
		    						"Do you want to switch to Online Mode? Be sure to have internet connection first!")
		    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog,int id) {
	        						toggle_offline_mode();
					            }
		    				})
		    				.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						                // if this button is clicked, just close
						                // the dialog box and do nothing
						        }
		    		    	})
		    				.setCancelable(false);

	    		AlertDialog alertDialog = alertDialogBuilder.create();
	    		alertDialog.show();				
			}
			else {
				// EOD chart
				String tmp_str = "Force Refresh downloads historical EOD data from pelralia " +
						"server to replace your locally cached historical data. " +
						"This operation can take a minute or two.\nAre you sure you want to force refresh?";
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Force Refresh!");
			    
				// set dialog message
				alertDialogBuilder.
			        setMessage(tmp_str)
			        .setPositiveButton("Force Refresh", new DialogInterface.OnClickListener() {
		
					        public void onClick(DialogInterface dialog, int id) {
					    			m_refreshing = false;
									check_intraday_data_source(m_symbol);
					    			Intent intent = new Intent(ChartViewActivity.this, calculateService.class);
					        	    intent.putExtra("quote_and_chart", m_symbol);
					        	    intent.putExtra("force_update", true);
					        	    startService(intent);					        	    
					        }
				    	})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				                // if this button is clicked, just close
				                // the dialog box and do nothing
				            }
				      })
					.setCancelable(false);
			    
			    // create alert dialog
			    AlertDialog alertDialog = alertDialogBuilder.create();
			    
			    // show it
			    alertDialog.show();			
			}					
		}
		else {
			// Below that level, hidden purchases show an availability date instead of the buy
			// dialog.
			if (s.hide_purchase_from_menu()) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Please wait!");
				alertDialogBuilder.
			        setMessage("This feature will be available on " + s.m_amazon_activation_date)
			        .setPositiveButton("Ok", null)
			      .setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();				
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				
				String buy_str = getResources().getString(R.string.button_str_buy);
				String support_str = getResources().getString(R.string.button_str_please_support);
				String not_now_str = getResources().getString(R.string.button_str_not_now);
				
			    // set title
				alertDialogBuilder.setTitle(support_str);
				
				alertDialogBuilder.
				setMessage("You are not subscribed to Pro-Charts Package to use this feature! Please support!").
				setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog,int id) {
				    		Singleton s = Singleton.getInstance();
				    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
				    		startActivity(intent);		
				    	}
				    })
				    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				    			if (progress_dialog != null) {
				    				progress_dialog.dismiss();
				    			}
				    			update_chart_progress(false);	        		
				            }
			    	})
				    .setCancelable(false);
			
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
		}	    
	    break;
	case COMMAND_REFRESH:
	{
		// Refresh runs in place, with progress shown on the title-bar button rather than in a
		// dialog.
		m_refreshing = true;
		check_intraday_data_source(m_symbol);
		Intent intent = new Intent(ChartViewActivity.this, 
 		   						   calculateService.class);
	    intent.putExtra("quote_and_chart", m_symbol);
 	    startService(intent);
	    break;
	}
	case COMMAND_TOGGLE_INDICATOR:
	{
        // Flag 256 decides whether the indicator window shows. The chart is initialized again at
        // its current width and height before the redraw, as the log-scale toggle also does.
        if (Singleton.test_flag(256)) {
        	Singleton.clear_flag(256);
        }
        else {
        	Singleton.set_flag(256);
        }

		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
		chart_view.init(chart_view.getWidth(), chart_view.getHeight());
		chart_view.invalidate();	  

		// redraw all buttons
		init_toolbar_buttons();
		GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
		BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
		adapter.notifyDataSetChanged();
		break;		
	}
	case COMMAND_TOGGLE_TRENDLINES:
        toggle_trendlines();
	    
	    break;
	case COMMAND_DRAW_TRENDLINES:
		if (s.m_activated_flags >= 2) {
			// Turning draw mode on sets 513 = 512 + 1: the draw-mode bit and the
			// trendline-visibility bit. It clears 536883200 = 536870912 + 8192 + 4096, the
			// playground, annotate and Fibonacci bits, so only one drawing mode stays active.
			if (Singleton.test_flag(512)) {
				Singleton.clear_flag(512);
			}
			else {
				// The hint shows while the count before the increment is under 10; the counter
				// grows only when the mode is switched on.
				if (s.m_draw_trendlines_usage_count++ < 10) {
					     Toast toast_msg = Toast.makeText(getApplicationContext(), 
								"Use one to drag, or two fingers to select two points in trendline.", 
								Toast.LENGTH_LONG);
						toast_msg.setGravity(Gravity.CENTER, 0, -10);
						toast_msg.show();					
				}
	        	Singleton.set_flag(513);
	        	Singleton.clear_flag(536883200);
			}
		
			// redraw all buttons
			GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
			// Only the adapter is notified, without a rebuild, because the draw button's highlight
			// comes from flag 512 in getView.
			BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();				
		}
		else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			String buy_str = getResources().getString(R.string.button_str_buy);
			String support_str = getResources().getString(R.string.button_str_please_support);
			String not_now_str = getResources().getString(R.string.button_str_not_now);
			
		    // set title
			alertDialogBuilder.setTitle(support_str);
			alertDialogBuilder.
			setMessage("You are not subscribed to Pro-Charts Package to use this feature! Please support!").
			setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog,int id) {
			    		Singleton s = Singleton.getInstance();
			    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
			    		startActivity(intent);		
			    	}
			    })
			    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			    			if (progress_dialog != null) {
			    				progress_dialog.dismiss();
			    			}
			    			update_chart_progress(false);	        		
			            }
		    	})
			    .setCancelable(false);
		
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
		}
		break;
	case COMMAND_TOGGLE_PLAYGROUND:
		// Flag 536870912 marks playground mode. Leaving it restores the settings button, clears
		// the flag, redraws the chart and rebuilds the toolbar.
		if (Singleton.test_flag(536870912)) {
			// Exit playground mode.
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    		alertDialogBuilder.setTitle("Exiting");
			    
			// set dialog message
			alertDialogBuilder.
			        setMessage("Exiting Playground Mode...")
			        .setPositiveButton("Ok", null)
			        .setCancelable(false);
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();				

			// Re-enable the indicator settings button
			enable_settings_button();
			Singleton.clear_flag(536870912);
			
			ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
			chart_view.invalidate();
			
			// redraw all buttons
			init_toolbar_buttons();
			GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
			BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();								
		}
		else {
			// With m_playground_usage_count at 5 or more and no activated flag 4, the purchase
			// dialog shows. Otherwise the settings button is hidden and the chart enters the
			// playground.
			if ((s.m_playground_usage_count >= 5) && 
					!s.test_activated_flag(4)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				
				String buy_str = getResources().getString(R.string.button_str_buy);
				String support_str = getResources().getString(R.string.button_str_please_support);
				String not_now_str = getResources().getString(R.string.button_str_not_now);
				
			    // set title
				alertDialogBuilder.setTitle(support_str);

				alertDialogBuilder.
					setMessage("You are not subscribed to Pro-Charts Package to use Indicator Plaground! Please support!").
					setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog,int id) {
				    		Singleton s = Singleton.getInstance();
				    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
				    		startActivity(intent);		
				    	}
				    })
				    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				    			if (progress_dialog != null) {
				    				progress_dialog.dismiss();
				    			}
				    			update_chart_progress(false);	        		
				            }
			    	})
				    .setCancelable(false);
			
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
			}
			else {
				// Switch to playground mode and hide the indicator settings button
				disable_settings_button();
				ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
				// init_playground switches the chart into playground mode; the toolbar is not
				// rebuilt here.
				chart_view.init_playground();				
			}
		}
		break;
	case COMMAND_GENERATE_TRENDLINES:
		// When either DeMark indicator slot 0 or 1 is active, the user picks between trendlines
		// and TR S/R lines; otherwise trendlines are generated directly.
		if (s.is_demark_indicator_x(0) || s.is_demark_indicator_x(1)) {						
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
			String message = "Which lines do you want to generate? Trendlines or TR S/R lines?";

			alertDialogBuilder.setTitle("Please choose!");
		    alertDialogBuilder
		    	.setMessage(message)
		        .setPositiveButton("Trendlines", new DialogInterface.OnClickListener() {
		            	  public void onClick(DialogInterface dialog,int id) {
		          				generate_trendlines();
		          	      }
		            })
		        .setNegativeButton("TR S/R lines", new DialogInterface.OnClickListener() {
		            	  public void onClick(DialogInterface dialog,int id) {
		                		// TR S/R lines need activated flag 32 and are generated for both
		                		// slots, 0 and 1.
		                		if (s.test_activated_flag(32)) {
			          				ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
			          				chart_view.generate_TDST_levels(0);
			          				chart_view.generate_TDST_levels(1);
		                		}
		                		else if (s.hide_purchase_from_menu()) {
		                			if (s.m_amazon_app) {
		                				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
		                				alertDialogBuilder.setTitle("Please wait!");
		                				alertDialogBuilder.
		                			        setMessage("This feature will be available on " + s.m_amazon_activation_date)
		                			        .setPositiveButton("Ok", null)
		                			      .setCancelable(false);
		                				AlertDialog alertDialog = alertDialogBuilder.create();
		                				alertDialog.show();				
		                			}
		                			else {
		                				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
		                				alertDialogBuilder.setTitle("Not Available");
		                				alertDialogBuilder.
		                			        setMessage("This feature is only available on Trendline Charts or Interactive Stock Charts app!")
		                			        .setPositiveButton("Ok", null)
		                			      .setCancelable(false);
		                				AlertDialog alertDialog = alertDialogBuilder.create();
		                				alertDialog.show();				
		                			}
		                		}
		                		else {
		    		        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChartViewActivity.this);
		    					String buy_str = getResources().getString(R.string.button_str_buy);
		    					String support_str = getResources().getString(R.string.button_str_please_support);
		    					String not_now_str = getResources().getString(R.string.button_str_not_now);
		    					String message = "You need TD / TR Package subscription to use this feature! Please support!";
		    							
		    				    // set title
		    					alertDialogBuilder.setTitle(support_str);
		    					alertDialogBuilder.
		    						setMessage(message).
		    						setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
		    					    	public void onClick(DialogInterface dialog,int id) {
		    					    		Singleton s = Singleton.getInstance();
		    					    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
		    					    		startActivity(intent);		
		    					    	}
		    					    })
		    					    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
		    					        public void onClick(DialogInterface dialog, int id) {
		    					    			if (progress_dialog != null) {
		    					    				progress_dialog.dismiss();
		    					    			}
		    					    			update_chart_progress(false);	        		
		    					            }
		    				    	})
		    					    .setCancelable(false);
		    				
		    					// create alert dialog
		    					AlertDialog alertDialog = alertDialogBuilder.create();
		    				    
		    					// show it
		    				    alertDialog.show();				
		    				}		
		          	      }
		            })
		        .setCancelable(true);
			   				    
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();					
		}
		else {
			generate_trendlines();
		}

		break;
	case COMMAND_TOGGLE_FIBO:
		if (s.m_activated_flags >= 2) {
			// Turning Fibonacci mode on sets 4096 and clears 536879616 = 536870912 + 8192 + 512:
			// the playground, annotate and draw-trendline bits.
			if (Singleton.test_flag(4096)) {
				Singleton.clear_flag(4096);
			}
			else {
				// The two-finger hint shows while the count before the increment is under 10.
				if (s.m_fibo_usage_count++ < 10) {
					Toast toast_msg = Toast.makeText(getApplicationContext(), 
													"Use two fingers to select min and max points.", 
													Toast.LENGTH_LONG);
				    toast_msg.setGravity(Gravity.CENTER, 0, -10);
				    toast_msg.show();
				}
	        	Singleton.set_flag(4096);
	        	Singleton.clear_flag(536879616);
			}
		
			// redraw all buttons
			GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
			BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();				
		}
		else {
		    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				String buy_str = getResources().getString(R.string.button_str_buy);
				String support_str = getResources().getString(R.string.button_str_please_support);
				String not_now_str = getResources().getString(R.string.button_str_not_now);
				
			    // set title
				alertDialogBuilder.setTitle(support_str);
				alertDialogBuilder.
				setMessage("You are not subscribed to Pro-Charts Package to use this feature! Please support!").
				setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog,int id) {
				    		Singleton s = Singleton.getInstance();
				    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
				    		startActivity(intent);		
				    	}
				    })
				    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				    			if (progress_dialog != null) {
				    				progress_dialog.dismiss();
				    			}
				    			update_chart_progress(false);	        		
				            }
			    	})
				    .setCancelable(false);
			
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				
				// show it
				alertDialog.show();
		}
		
		break;
	case COMMAND_TOGGLE_ANNOTATE:
		if (s.m_activated_flags >= 2) {
			// Turning annotate mode on sets 8192 and clears 536875520 = 536870912 + 4096 + 512:
			// the playground, Fibonacci and draw-trendline bits. The annotate OK button clears
			// 8192 again after text is added.
			if (Singleton.test_flag(8192)) {
				Singleton.clear_flag(8192);				
			}
			else {
				Singleton.set_flag(8192);
				Singleton.clear_flag(536875520);
			}
			// redraw all buttons
			GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
			BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();	
			
	    	if (s.m_draw_trendlines_usage_count++ < 10) {
			    Toast toast_msg = Toast.makeText(getApplicationContext(), 
													"Touch where you want to add annotation text.", 
													Toast.LENGTH_LONG);
			    toast_msg.setGravity(Gravity.CENTER, 0, -10);
			    toast_msg.show();
	    	}
		}
		else {
	    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			String buy_str = getResources().getString(R.string.button_str_buy);
			String support_str = getResources().getString(R.string.button_str_please_support);
			String not_now_str = getResources().getString(R.string.button_str_not_now);
			
		    // set title
			alertDialogBuilder.setTitle(support_str);
			alertDialogBuilder.
			setMessage("You are not subscribed to Pro-Charts Package to use this feature! Please support!").
			setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog,int id) {
			    		Singleton s = Singleton.getInstance();
			    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
			    		startActivity(intent);		
			    	}
			    })
			    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			    			if (progress_dialog != null) {
			    				progress_dialog.dismiss();
			    			}
			    			update_chart_progress(false);	        		
			            }
		    	})
			    .setCancelable(false);
		
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
		}

		break;
	case COMMAND_TOGGLE_GRIDLINES:
		toggle_gridlines();
		break;
	case COMMAND_CLEAR_ALL:
	{
    	String ok_str = getResources().getString(R.string.button_str_ok);
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    	alertDialogBuilder.setTitle("Clear all trendlines and annotates");
    	alertDialogBuilder.
    			setMessage("All trendlines and annotated objects will be deleted. Are you sure?")
    				.setPositiveButton(ok_str, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog,int id) {
			        		ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
			        		// Unlike the delete button, this empties every stored line, clears
			        		// PERSISTENT annotations and marks QLinesContainer as not initialized
			        		// before the redraw.
			        		chart_view.m_trendlines.clear();
			        		QLinesContainer.m_initialized = false;
			        		QLinesContainer.m_lines_vector.clear();
			        		QLinesContainer.clear_annotates(AnnotateView.PERSISTENT);
			        		chart_view.invalidate();
			        		set_delete_button_status(View.GONE);
			            }
    				})
    				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				        }
    		    	})
    				.setCancelable(false);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		break;	
	}
	case COMMAND_TOGGLE_SCROLL:
		 toggle_scroll();
		 break;
	case COMMAND_TOGGLE_AUTO_REFRESH:
		toggle_auto_refresh();
		break;
	case COMMAND_OFFLINE_MODE: 
		toggle_offline_mode();		
		break;
	case COMMAND_TOGGLE_CROSSHAIR:
	{
	   // Flag 16777216 shows or hides the crosshair. The rebuilt toolbar then offers the opposite
	   // action.
	   if (Singleton.test_flag(16777216)) {
		Singleton.clear_flag(16777216);
      }
      else {
    	  Singleton.set_flag(16777216);
      }
	   
	   ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
   
	   // redraw all buttons
	   init_toolbar_buttons();				
	   GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
	   BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
	   adapter.notifyDataSetChanged();				
	   break;
	}
	case COMMAND_TOGGLE_LOG_SCALE:
	{
			// Flag 33554432 selects log scale. A warning about skewed automatic lines shows for
			// the first 6 switches to log.
			if (Singleton.test_flag(33554432)) {
				Singleton.clear_flag(33554432);
			}
			else {
				Singleton.set_flag(33554432);

				if (s.m_logscale_usage_count++ < 6) {
					Toast toast_msg = Toast.makeText(getApplicationContext(), 
							"Automated trendlines in log-scale charts will be skewed!!", 
							Toast.LENGTH_LONG);
					toast_msg.setGravity(Gravity.CENTER, 0, -10);
					toast_msg.show();					 
				}
			}
			
			// Show log scale
			ChartView chart_view = (ChartView)findViewById(R.id.chart_img);
			// Log scale changes the chart's layout, so the chart is initialized again at its
			// current size before it is redrawn.
			chart_view.init(chart_view.getWidth(), chart_view.getHeight());
			chart_view.invalidate();
   
			// redraw all buttons
			init_toolbar_buttons();				
			GridView gridView = (GridView)findViewById(R.id.cv_toolbar);
			BaseAdapter adapter = (BaseAdapter)gridView.getAdapter();
			adapter.notifyDataSetChanged();
			break;
	}
	case COMMAND_BUY:
		// Needs a valid access token. With one, a US symbol opens the brokerage's market day-order
		// form in the browser with side=buy and quantity 100, or 10 for option symbols; other
		// symbols get a refusal. Without a token, the connect prompt appears.
		if (s.has_valid_tradier_access_token(getApplicationContext())) {
			if (s.is_US_symbol(m_symbol)) {
				int default_quantity = 100;
				if (s.is_option_symbol(m_symbol)) {
					default_quantity = 10;
				}
				
				// The symbol is converted with tradierify before it goes into the order query.
				String symbol_name = s.tradierify(m_symbol);
				String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?" + 
					"class=equity&symbol=" + symbol_name + "&quantity=" + default_quantity + "&side=buy&type=market&duration=day";
				Uri uri = Uri.parse(url_string);
				Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openBrowser);
			}
			else {
				String msg_str = "Only US stocks are supported!";
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Invalid symbol");
		    
				// set dialog message
				alertDialogBuilder.
				        setMessage(msg_str)
				        .setPositiveButton("Ok", null)
				        .setCancelable(true);
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();					
			}
		}
		else {
			// Prompt the user to connect a Tradier account
			prompt_tradier_info();		
		}
		break;
	case COMMAND_SELL:
		if (s.has_valid_tradier_access_token(getApplicationContext())) {
			// Same flow as COMMAND_BUY, with side=sell in the order form.
			if (s.is_US_symbol(m_symbol)) {
				 
				int default_quantity = 100;
				if (s.is_option_symbol(m_symbol)) {
					default_quantity = 10;
				}
				
				String symbol_name = s.tradierify(m_symbol);
				String url_string = "https://brokerage.tradier.com/user/accounts/orders/new?" + 
					"class=equity&symbol=" + symbol_name + "&quantity=" + default_quantity + "&side=sell&type=market&duration=day";
				Uri uri = Uri.parse(url_string);
				Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openBrowser);
			}
			else {
				String msg_str = "Only US stocks are supported!";
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Invalid symbol");
		    
				// set dialog message
				alertDialogBuilder.
				        setMessage(msg_str)
				        .setPositiveButton("Ok", null)
				        .setCancelable(true);
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();					
			}
		}
		else {
			// Prompt the user to connect a Tradier account
			prompt_tradier_info();		
		}
		break;
	case COMMAND_SCAN_CANDLESTICK_PATTERNS:
		show_scan_candlestick_dialog();		  
		break;
	case COMMAND_HIDE_TOOLBAR:
		hide_toolbar();
		break;
	case COMMAND_NEWS:
	{
		Intent intent2 = new Intent(this, 
 			  				  		 DetailsActivity.class);
		// News and fundamentals receive m_current_symbol from the Singleton, not the activity's
		// m_symbol.
		intent2.putExtra("symbol", s.m_current_symbol);
 		startActivity(intent2);
    	break;		
	}
	case COMMAND_IRL:
	{
		Intent intent4 = new Intent(this, 
			  	IRLActivity.class);
		startActivity(intent4);
		break;			
	}
	case COMMAND_FUNDAMENTALS:
	{
		Intent intent5 = new Intent(this, 
			  FundamentalsActivity.class);
		intent5.putExtra("symbol", s.m_current_symbol);
		startActivity(intent5);
		break;					
	}
	case COMMAND_SCREENERS:
	{
    	Intent intent3 = new Intent(this, ScreenerMenuActivity.class);
    	startActivity(intent3);
	    break;
	}
	case COMMAND_SETTINGS: 
		startActivity(new Intent(this, SettingsActivity.class));

		break;
	case COMMAND_HELP: 
	{
		// The help address comes from string resources and opens in the default browser.
		String url_str = getResources().getString(R.string.general_str_help_url);
		Uri uri = Uri.parse(url_str);
		Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(openBrowser);
		break;
	}
	default: 	
		// Reached only by ids without a case, of which COMMAND_INVALID is the only declared one.
		feature_coming_soon();		
   	 	break;
	 }				   

}

public void generate_trendlines() {
	// Entitlement depends on the app. For m_app_id other than 2, activated flag 2 or 8 is needed;
	// for app 2, flag 4. Example: app 2 holding only flag 2 is refused with the pro-version
	// message. Without entitlement, a hidden purchase menu shows a notice instead of the buy
	// dialog.
	Singleton s = Singleton.getInstance();

	// check package subscriptions
	if (((s.test_activated_flag(2) ||
			s.test_activated_flag(8)) && (s.m_app_id != 2)) || 
			(s.test_activated_flag(4) && (s.m_app_id == 2))) {
		// Use internet service to generate trendlines and download to device
		Intent intent = new Intent(this, calculateService.class);
		intent.putExtra("generate_trendlines", 1);
		startService(intent);					
	}
	else {
		if (s.hide_purchase_from_menu()) {
			if (s.m_amazon_app) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Please wait!");
				alertDialogBuilder.
			        setMessage("This feature will be available on " + s.m_amazon_activation_date)
			        .setPositiveButton("Ok", null)
			      .setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();				
			}
			else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Not Available");
				alertDialogBuilder.
			        setMessage("This feature is only available on Trendline Charts or Interactive Stock Charts app!")
			        .setPositiveButton("Ok", null)
			      .setCancelable(false);
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();				
			}
		}
		else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			
			String buy_str = getResources().getString(R.string.button_str_buy);
			String support_str = getResources().getString(R.string.button_str_please_support);
			String not_now_str = getResources().getString(R.string.button_str_not_now);
			String message = "You need Trendlines Package subscription to use this feature! Please support!";
			// App 2 gets a message that asks for the pro version instead of the trendlines
			// package.
			if (s.m_app_id == 2) {
				message = "You need pro-version subscription. Please support!";
			}
					
		    // set title
			alertDialogBuilder.setTitle(support_str);

			alertDialogBuilder.
				setMessage(message).
				setPositiveButton(buy_str, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog,int id) {
			    		Singleton s = Singleton.getInstance();
			    		Intent intent = new Intent(ChartViewActivity.this, PaymentMenuActivity.class);
			    		startActivity(intent);		
			    	}
			    })
			    .setNegativeButton(not_now_str, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			    			if (progress_dialog != null) {
			    				progress_dialog.dismiss();
			    			}
			    			update_chart_progress(false);	        		
			            }
		    	})
			    .setCancelable(false);
		
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			
			// show it
			alertDialog.show();
		}
	}				

}

/*
 * Shows an alert dailog for the user to register tradier info.
 */
public void prompt_tradier_info() {
	final Singleton s = Singleton.getInstance();
	String msg_str = this.getResources().getString(R.string.tradier_enable_msg1);
	final String about_tradier_url = this.getResources().getString(R.string.about_tradier_url);
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	alertDialogBuilder.setTitle("Requires Tradier Connection");
			    
	// set dialog message
	alertDialogBuilder.
	        setMessage(msg_str)
	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) {
				// The pending flag is raised before the browser opens. The authorization request
				// asks for the read, market and trade scopes and passes m_android_id as state.
				Singleton.m_tradier_access_token_pending_update = true;

				// Use default browser to launch url
				String url_string = "https://api.tradier.com/v1/oauth/authorize?" + 
						"client_id=" + s.decode_string(Singleton.m_tradier_consumer_key_x) + 
						"&scope=read,market,trade&state=" + s.m_android_id;
				Uri uri = Uri.parse(url_string);
				Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(openBrowser);
	        }
	      })
	      .setNegativeButton("Not Now", null)
	      .setNeutralButton("Learn More", new DialogInterface.OnClickListener() {

				// Learn More opens the address from string resources; Not Now only closes the
				// dialog.
				public void onClick(DialogInterface dialog, int id) {
	    			// Use default browser to launch url
	    			String url_string = about_tradier_url;
	    			Uri uri = Uri.parse(url_string);
	    			Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
	    			startActivity(openBrowser);
	        	}
	        	}).setCancelable(true);
	    // create alert dialog
	    AlertDialog alertDialog = alertDialogBuilder.create();
	    // show it
	    alertDialog.show();		
}

/*
 * Get timer interval value for streaming service.
 */
public int get_timer_interval() {
	Singleton s = Singleton.getInstance();

	// Maps the bar size to the interval extra for streaming: 1 for 1-minute bars, 3 for 5-minute,
	// 5 for 10-minute, 7 for 15-minute, 10 for 30-minute and 20 for hourly. Any other timeframe
	// falls back to 1.
	int interval_m = 1;
	if (s.is_1min_bar()) {
		interval_m = 1;
	}
	else if (s.is_5min_bar()) {
		interval_m = 3;
	}
	else if (s.is_10min_bar()) {
		interval_m = 5;
	}
	else if (s.is_15min_bar()) {
		interval_m = 7;
	}
	else if (s.is_30min_bar()) {
		interval_m = 10;
	}
	else if (s.is_1hr_bar()) {
		interval_m = 20;
	}
	
	return interval_m;
}

public void start_streaming() {
	// The field and the Singleton's cancel flag are set before the service starts, and the service
	// receives the symbol and the interval from get_timer_interval.
	m_is_streaming = true;
	Singleton s = Singleton.getInstance();
	s.m_streaming_cancelled = false;
	
	Intent intent = new Intent(this, calculateService.class);
	intent.putExtra("realtime_streaming", m_symbol);
	intent.putExtra("interval", get_timer_interval());
	startService(intent);
}

public void stop_streaming() {
	// Only flags change here; no intent is sent, so the running service ends streaming only
	// through whatever reads m_streaming_cancelled.
	m_is_streaming = false;
	Singleton s = Singleton.getInstance();
	s.m_streaming_cancelled = true;
}

/*
 * Inspects the exchange suffix of an intraday symbol.
 */
public void check_intraday_data_source(String symbol) {
	Singleton s = Singleton.getInstance();
	if (s.is_intraday_chart()) {
		String [] str_array = symbol.split("\\.");
		if (str_array.length >= 2) {
			str_array[1].toLowerCase();
		}
	}
}

//---------------------------------------------------------------
public class ButtonInfo {
	/**
	 * One toolbar entry: the command id that process_command switches on, the drawable id for its
	 * icon, and the label shown in the command text while pressed.
	 */
	public int m_command_id = 0;
	public int m_resource_id = 0; 
	public String m_command_name = "";

	public ButtonInfo(int command_id, String command_str, int id) {
		m_command_id = command_id;
		m_command_name = command_str;
		m_resource_id = id;
	}
}

/**
 * Adapter over button_list for the toolbar grid. getView fills only views of cv_toolbar_layout and
 * highlights the draw, Fibonacci and annotate buttons while their mode flags 512, 4096 and 8192
 * are set.
 */
public class ImageButtonAdaptor extends ArrayAdapter<ButtonInfo>
{
	    private int viewResourceId;
		
	    public ImageButtonAdaptor(Context context, int viewResourceId, ArrayList<ButtonInfo> history_items)
	    {
        	super(context, viewResourceId, history_items);
        	this.viewResourceId = viewResourceId;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
        	Singleton s = Singleton.getInstance();
        	String lang = Locale.getDefault().getLanguage(); // e.g. en
	    	
			View gridView = convertView;
			
		    if (viewResourceId == R.layout.cv_toolbar_layout)
		    {
			    //Load GridView
			    LayoutInflater inflater = (LayoutInflater) getContext().
			      getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			    // A recycled convertView is reused; only a null one is inflated from
			    // cv_toolbar_layout.
			    if (gridView == null) 
			    {//We must create a View:
			    	gridView = new View(getContext());
			    	gridView = inflater.inflate(R.layout.cv_toolbar_layout, null);
			    }
			    
				// Reads button_list directly by position; this is the same list the adapter was
				// built on, so rebuilding it changes what each position shows.
				ButtonInfo b = button_list.get(position);
		    	if (b != null) {				
						ImageView background_image = (ImageView)gridView.findViewById(R.id.button_rect);
						background_image.setImageResource(b.m_resource_id);

						// Highlight the active drawing mode buttons
						if (b.m_command_id == COMMAND_DRAW_TRENDLINES) {
							// Active drawing modes get the theme's selected background, and
							// inactive ones a transparent background, so the highlight follows the
							// flags on each redraw.
							if (Singleton.test_flag(512)) {
			 	            	if (Singleton.m_color_theme == 0) {
									background_image.
										setBackgroundColor(getResources().
												getColor(R.color.dark_scientific_selected_button_background));
 								}
				        		else {
									background_image.
								        setBackgroundColor(getResources().
				        						getColor(R.color.light_theme_selected_button_background));
				        		}
							}
							else { 
                				background_image.
	                    		setBackgroundColor(getResources().
	                    								getColor(android.R.color.transparent));
							}
						}
						else if (b.m_command_id == COMMAND_TOGGLE_FIBO) {
							if (Singleton.test_flag(4096)) {
			 	            	if (Singleton.m_color_theme == 0) {
									background_image.
										setBackgroundColor(getResources().
												getColor(R.color.dark_scientific_selected_button_background));
								}
				        		else {
									background_image.
								        setBackgroundColor(getResources().
				        						getColor(R.color.light_theme_selected_button_background));
				        		}
							}
							else { 
                				background_image.
	                    		setBackgroundColor(getResources().
	                    				getColor(android.R.color.transparent));
							}
						}			
						else if (b.m_command_id == COMMAND_TOGGLE_ANNOTATE) {
							if (Singleton.test_flag(8192)) {
			 	            	if (Singleton.m_color_theme == 0) {
									background_image.
										setBackgroundColor(getResources().
												getColor(R.color.dark_scientific_selected_button_background));
								}
				        		else {
									background_image.
								        setBackgroundColor(getResources().
				        						getColor(R.color.light_theme_selected_button_background));
				        		}
							}
							else { 
                				background_image.
	                    		setBackgroundColor(getResources().
	                    								getColor(android.R.color.transparent));
							}
						}
			    }
		    }
		    
		    return gridView;
    }
}

@Override
public void onClick(View v) {
}

/**
 * Listener for the toolbar's GestureDetectorCompat. The touch handler ignores the detector's
 * results, so these callbacks only accept gestures.
 */
class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDown(MotionEvent event) { 
        // don't return false here or else none of the other
        // gestures will work
        return true;
    }

    /**
     * Claims flings and single taps without acting on them; commands run from the touch handler's
     * release check instead.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, 
            float velocityX, float velocityY) 
    {
	    return true;
	}

    @Override
    public boolean onSingleTapUp(MotionEvent me) 
    {
	  return true;
	}
}
}
