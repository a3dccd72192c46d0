/*
 * Main screen of the stock-list app. It lets the user enter or search a symbol, shows the current
 * portfolio as a list or a tile grid, and starts calculateService to fetch quotes, scans and bulk
 * downloads. Progress and results come back as status strings handled in update_report_progress,
 * which drives dialogs, toasts and the refresh/stop controls. Nearly all state lives in the
 * Singleton instance: the stock list, view mode, sort index, timers and flags. This activity
 * mostly reads and writes those fields and redraws through invalidate_collection. onResume sets up
 * the screen; onPause undoes the receiver registration and the timer.
 */
package com.pelralia.ischarts;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One activity drives symbol entry, quote refresh, portfolio display and menu actions. Its
 * adapters read Singleton.stock_info_list directly, so any code that changes that list must call
 * invalidate_collection afterwards, or the list and grid will show stale rows.
 */
public class LookupActivity extends Activity {
	
    /**
     * Registered in onResume for the "Take_Message" action and unregistered in onPause. Those two
     * calls must stay paired, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private MessageReceiver messageReceiver = new MessageReceiver(this);
    /**
     * One progress dialog is shared by the top-trending, bulk-caching and scan statuses. A new
     * dialog replaces the old reference, and the status handlers and onDestroy dismiss whichever
     * one is current.
     */
    private ProgressDialog progress_dialog = null;
    /**
     * Backing list for the symbol autocomplete. It is cleared and refilled in publishResults, and
     * StockSymbolAdapter.getView reads it by position.
     */
    ArrayList<Singleton.StockSymbol> suggested_symbols=new ArrayList<Singleton.StockSymbol>();
    int prev_num_rows=0;

    /**
     * Formats at most two decimals and drops trailing zeros: 12.3456 shows as "12.35" and 5.0 as
     * "5".
     */
    public final DecimalFormat DF2=new DecimalFormat("#.##");
    /**
     * Four-decimal variant, used for rows flagged with test_flag(1). For example, 1.234567 shows
     * as "1.2346".
     */
    public final DecimalFormat DF4=new DecimalFormat("#.####");
    /**
     * True while loadFieldValues sets the spinner selection. During that time the sort listener
     * and the autocomplete filter ignore their callbacks, so a programmatic selection does not
     * re-sort the list or run a symbol search.
     */
    boolean m_loading=false;
    /**
     * Set when the user picks Samples or Top Trending on the empty-portfolio prompt.
     * DONE_TOPTRENDING then calls refresh_quotes once the downloaded list has been loaded.
     */
    boolean m_init_load=false;
    Spinner sortby_combo = null;

    /**
     * Scheduled executor for auto-refresh. It is non-null only while a refresh schedule is active;
     * stop_timer shuts it down and clears it.
     */
    ScheduledExecutorService m_timer=null;
    public boolean m_timer_is_running=false;

	/**
	 * Chooses which top-trending entries fill an empty portfolio: 0 keeps entries with an access
	 * count below 1000, and 1 keeps those at or above 1000.
	 */
	public int m_init_portfolio_type=0; // or 1
    
    /**
     * Builds the static controls and attaches their listeners. Data-dependent setup (adapters,
     * receiver, timer, ads) is done in onResume, because it must be repeated each time the
     * activity comes back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_lookup);

    	Singleton s=Singleton.getInstance();
        // getActionBar and setHomeButtonEnabled exist only from API 14, so older devices skip this
        // step. The home button opens the options menu in onOptionsItemSelected.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
        	ActionBar actionBar= getActionBar();
            if( actionBar!=null )
            	actionBar.setHomeButtonEnabled( true );
        }

        ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);
        // A tap refreshes every symbol in the portfolio once. A long press opens the auto-refresh
        // dialog, where a repeating interval can be set.
        refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				refresh_quotes();
			}
		});
        refreshButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				show_auto_refresh_dialog();
				return true;
			}
		});
         
        ImageView help_button = (ImageView) findViewById( R.id.help_button );
        // The help icon is hidden once the stored usage count exceeds 200. At 200 or fewer uses it
        // opens HelpActivity with first_time set to false.
        if( s.m_usage_count>200 )
        	help_button.setVisibility( View.GONE );
        else {
        	help_button.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(LookupActivity.this, HelpActivity.class);
    	        	intent.putExtra("first_time", false);
    	        	startActivity(intent);
    			}
    		});
        }
        
    	Button go_button = (Button) findViewById( R.id.go_button );
        // Validates the entered symbol and starts the service for it. A few exact phrases trigger
        // service-level actions instead. Some common names are rewritten to the expected symbol
        // form, and all-digit codes only get a suffix hint.
        go_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				TextView symbol_field = (TextView) findViewById( R.id.stock_symbol );
				if( symbol_field==null )
					return;
                // The trimmed text is used only for the checks below. The default branch sends the
                // field's untrimmed text to the service.
                String input_symbol = symbol_field.getText().toString().trim();
                if( input_symbol.length()==0 ) {
                	// Alert dialog box
                	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LookupActivity.this);
					// set title
					alertDialogBuilder.setTitle( "Invalid input" );
					// set dialog message
					alertDialogBuilder
						.setMessage( "You must select a stok symbol!" )
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								symbol_field.requestFocus();
							}
						})
						.setCancelable(false);
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
                }
				else if( input_symbol.toLowerCase().equals("pelralia is wonderful!") ) {
					// Each special phrase first stops the running service, so the action that
					// follows is not mixed with a quote request still in flight.
					stopService();
					s.check_realtime_enabled(true);
				}
				// force market data source update
				else if( input_symbol.equals("force market data source update!") ) {
					// This phrase is compared without lowercasing, unlike its neighbours, so only
					// this exact casing matches it.
					final Intent intent = new Intent(LookupActivity.this, calculateService.class);
					intent.putExtra("update_market_data_source", 0);
					stopService();
					startService(intent);
				}
                else if( input_symbol.toLowerCase().equals("pelralia is wonderful!!") ) {
					// Comparisons use equals on the whole string, so the double-"!" phrase never
					// matches the single-"!" branch above it.
					stopService();
					s.check_realtime_enabled(false);
                }
				else if( input_symbol.toLowerCase().equals("pelralia force checkin") ) {
					// Sets the pending check-in flag before calling check_in with the "force" tag.
					stopService();
					s.m_pending_checkin=true;
					s.check_in( getApplicationContext(), "force" );
				}
				// Nifty
				else if( input_symbol.toLowerCase().equals("nifty") ) {
			    	// Alert dialog box
			    	show_alert_on_symbol_field( "Symbol warning!", "Changed to ^NSEI. Other NSE symbols must be followed by .NS", "^NSEI" );
					// execute service
					final Intent intent = new Intent(LookupActivity.this, calculateService.class);
					// The dialog puts the display form (upper case) into the field on OK.
					// Meanwhile the service is started at once with the lowercase form, so the
					// quote does not wait for the dialog.
					intent.putExtra("symbol", "^nsei");
					stopService();
					startService(intent);
					// The Go button stays disabled until a progress status, such as a FAIL
					// dialog's OK or update_quote_progress(false), enables it again.
					Button go_button = (Button) findViewById( R.id.go_button );
					go_button.setEnabled(false);
				}
				// SBIN
				else if( input_symbol.toLowerCase().equals("sbin") ) {
			    	// Alert dialog box
			    	show_alert_on_symbol_field( "Symbol warning!", "Changed to SBIN.NS. All NSE symbols must be followed by .NS", "SBIN.NS" );
					// execute service
					final Intent intent = new Intent(LookupActivity.this, calculateService.class);
					intent.putExtra("symbol", "sbin.ns");
					stopService();
					startService(intent);
					Button go_button = (Button) findViewById( R.id.go_button );
					go_button.setEnabled(false);
				}
				else if( input_symbol.toLowerCase().equals("banknifty") ) {
			    	// Alert dialog box
			    	show_alert_on_symbol_field( "Symbol warning!", "Changed to ^NSEBANK.", "^nsebank" );
					// execute service
					final Intent intent = new Intent(LookupActivity.this, calculateService.class);
					intent.putExtra("symbol", "^nsebank");
					stopService();
					startService(intent);
					Button go_button = (Button) findViewById( R.id.go_button );
					go_button.setEnabled(false);
				}
				else if( input_symbol.toLowerCase().equals("dji") ) {
			    	// Alert dialog box
			    	show_alert_on_symbol_field( "Invalid Input", "Please use ^DJI, follow the Yahoo Finance Symbology for all indices.", "^DJI" );
					// execute service
					final Intent intent = new Intent(LookupActivity.this, calculateService.class);
					intent.putExtra("symbol", "^dji");
					stopService();
					startService(intent);
					Button go_button = (Button) findViewById( R.id.go_button );
					go_button.setEnabled(false);
				}
				// Chinese stock symbol
				else if( input_symbol.matches("[0-9]+") && input_symbol.length()>2 ) {
			    	// Alert dialog box
			    	show_alert_on_symbol_field( "Symbol Warning!",
			    		"For Chinese stock symbols, please append .HK for HongKong, .SS for Shanghai, .SZ for Shenzhen market.",
			    		input_symbol+".SZ");
				}
                else {
                	// execute service
                	final Intent intent = new Intent(LookupActivity.this, calculateService.class);
                	// Fallback for every other input: the service receives the symbol exactly as
                	// typed, in its original case.
                	intent.putExtra( "symbol", symbol_field.getText().toString() );
                	stopService();
                	startService( intent );
                }
			}// onClick
		});
    	
    	ImageView add_button = (ImageView) findViewById( R.id.add_symbol_button );
        add_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// The add icon toggles the entry panel, using the panel's current visibility as
            	// the state.
            	LinearLayout entry_layout=(LinearLayout) findViewById( R.id.symbol_entry_layout );
            	if( entry_layout.getVisibility()==View.GONE )
            		show_symbol_entry();
            	else
            		hide_symbol_entry();
			}// onClick
		});
        
        ImageView settings_button = (ImageView) findViewById( R.id.settings_button );
        settings_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// The service is stopped before moving to another screen, so a running quote fetch
				// does not keep working in the background for this list.
				stopService();
                startActivity( new Intent(LookupActivity.this, SettingsActivity.class) );
			}// onClick
		});
        
        ImageView portfolio_button = (ImageView) findViewById( R.id.portfolio_button );
        portfolio_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	stopService();
                Intent intent = new Intent(LookupActivity.this, FileOpenActivity.class);
            	startActivity( intent );
			}// onClick
		});
 
        ImageView screener_button = (ImageView) findViewById( R.id.screener_button );
        screener_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	stopService();
            	Intent intent = new Intent(LookupActivity.this, ScreenerMenuActivity.class);
            	startActivity( intent );
			}// onClick
		});
        
        Button search_button = (Button) findViewById(R.id.search_button);
        search_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	stopService();
            	Intent intent = new Intent(LookupActivity.this, SearchActivity.class);
            	startActivity( intent );
			}// onClick
		});

        // hook up sort by button
        ImageView sort_button = (ImageView) findViewById( R.id.sort_button );
        sort_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// Shows or hides the sort-by row, based only on its current visibility.
            	LinearLayout sortby_layout=(LinearLayout) findViewById( R.id.sortby_layout );
            	if( sortby_layout.getVisibility()==View.GONE )
            		sortby_layout.setVisibility( View.VISIBLE );
            	else
            		sortby_layout.setVisibility( View.GONE );
			}// onClick
		});


        // hook up stop button
        final ImageView stop_button = (ImageView) findViewById( R.id.stopButton );
        stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
            	// Stops the service and resets the controls by hand. It shows the same result as
            	// update_quote_progress(false), and adds a toast.
            	stopService();
				stop_button.setVisibility( View.GONE );
				ProgressBar quote_progress_bar=(ProgressBar) findViewById( R.id.quote_progress_bar );
				quote_progress_bar.setVisibility( View.GONE );
                ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);
				refreshButton.setVisibility( View.VISIBLE );
				Button go_button = (Button) findViewById( R.id.go_button );
                go_button.setEnabled(true);
				Toast toast = Toast.makeText( getApplicationContext(), "Quote Stopped!", Toast.LENGTH_LONG );
				toast.setGravity( Gravity.CENTER, 0, 0 );
				toast.show();
			}// onClick
		});


        // hook up sortby combobox
        sortby_combo=(Spinner) findViewById(R.id.sortby_combo);
        String language = Locale.getDefault().getLanguage();
        // App id 2 uses its own set of sort labels; every other id uses the default set. The
        // chosen array is kept in the Singleton so other code sees the same labels.
        if( s.m_app_id==2 ) {
        	s.m_sortby_str_array=s.m_default_DRAGONFISH_sortby_str_array;
        }
        else
        	s.m_sortby_str_array=s.m_default_ISCHARTS_sortby_str_array;
        // Spinner positions line up with this array. CustomOnItemSelectedListener passes the
        // position straight to sort_stock_list and uses it to pick the extra-label mode.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, s.m_sortby_str_array );
        sortby_combo.setAdapter(adapter1);
        // The listener is attached through post, so it is only added when the queued runnable runs
        // on the UI thread, after onCreate has returned.
        sortby_combo.post( new Runnable() {
	         public void run() {
	        	 sortby_combo.setOnItemSelectedListener( new CustomOnItemSelectedListener() );
	         }
	     } );
    }//onCreate

    /**
     * The dialog edits m_portfolio_timer_interval in seconds. Start restarts the timer with the
     * new value; Stop sets the interval to 0, and start_timer does nothing for 0, so auto-refresh
     * stays off on later resumes too.
     */
    public void show_auto_refresh_dialog() {
		LayoutInflater li = LayoutInflater.from( getApplicationContext() );
		View promptsView = li.inflate( R.layout.prompt_auto_refresh, null );

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );

		// set prompt.xml to alertdialog builder
		alertDialogBuilder.setView( promptsView );

		// Setup UI
		TextView prompt_textview2=(TextView) promptsView.findViewById( R.id.prompt_textView2 );
		prompt_textview2.setText( "Interval (sec): " );
		final Singleton s=Singleton.getInstance();
		final EditText userInput = (EditText) promptsView.findViewById(R.id.prompt_text_field2);
		// Pre-fills the field with the current interval, so a user who only wants to restart can
		// press Start without typing.
		userInput.setText( ""+s.m_portfolio_timer_interval );

		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Start",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	// If the text is not an integer, parseInt throws before the assignment. The
			    	// stored interval then stays as it was and the timer is not restarted.
			    	try {
				    	  s.m_portfolio_timer_interval = Integer.parseInt( userInput.getText().toString() );
				    	  start_timer();
			    	}
			    	catch( Exception e ) {}
		    	  }//onClick
		      })
			.setNegativeButton("Stop",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    	// The interval is cleared before stop_timer, so the start_timer call in the
			    	// next onResume finds 0 and schedules nothing.
			    	s.m_portfolio_timer_interval=0;
			    	stop_timer();
					dialog.cancel();
		    	  }//onClick
		      });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	//---------------------------------------------
	public void show_symbol_entry() {
		// entry dialog
    	LinearLayout entry_layout=(LinearLayout) findViewById( R.id.symbol_entry_layout );
        // The panel is made visible before the slide-down animation starts, because a view marked
        // GONE would not draw the animation.
        entry_layout.setVisibility( View.VISIBLE );
    	Animation slideDown = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.titlebar_down );
		entry_layout.startAnimation( slideDown );
		// instruction
        TextView symbols_entry_instruction_label=(TextView)findViewById(R.id.symbols_entry_instruction_label);
        symbols_entry_instruction_label.setVisibility( View.VISIBLE );
        // search button
    	Button search_button=(Button) findViewById( R.id.search_button );
    	search_button.setVisibility( View.VISIBLE );

    	// show keyboard
    	TextView symbol_field=(TextView) findViewById( R.id.stock_symbol );
        symbol_field.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
		// Focus is requested first, because showSoftInput acts on the view that has input focus.
		imm.showSoftInput( symbol_field, InputMethodManager.SHOW_IMPLICIT );

        ProgressBar quote_progress_bar=(ProgressBar) findViewById( R.id.quote_progress_bar );
        // A visible progress bar means a quote request is running, so Go stays disabled even while
        // the panel is open.
        if( quote_progress_bar.getVisibility()==View.VISIBLE ) {
    		Button go_button=(Button) findViewById( R.id.go_button );
    		go_button.setEnabled(false);
        }
		
		// This static flag records that the panel is open. onResume reads it to open the panel
		// again after the activity returns.
		Singleton.symbol_entry_shown=true;
	}

	//---------------------------------------------
	public void toggle_tiles_view() {
		// m_view_mode 0 means list and 1 means grid. The flag lives in the Singleton, so onResume,
		// handle_done and the sharing code all follow the same choice.
		Singleton s=Singleton.getInstance();
    	ListView listview = (ListView) findViewById(R.id.listView1);
    	GridView gridview = (GridView) findViewById(R.id.gridView1);
		if( s.m_view_mode==0 ) {
			s.m_view_mode=1;
        	listview.setVisibility( View.GONE );
    		gridview.setVisibility( View.VISIBLE );
		}
		else {
			s.m_view_mode=0;
        	listview.setVisibility( View.VISIBLE );
    		gridview.setVisibility( View.GONE );
		}
	}

	//---------------------------------------------
	public void hide_symbol_entry() {
		// entry dialog
    	LinearLayout entry_layout=(LinearLayout) findViewById( R.id.symbol_entry_layout );
    	// Unlike show_symbol_entry, this starts the slide-up animation and then sets GONE. The
    	// animation still runs, because it was started while the view was visible.
    	Animation slideUp = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.titlebar_up );
		entry_layout.startAnimation( slideUp );
		entry_layout.setVisibility( View.GONE );
		// instruction
        TextView symbols_entry_instruction_label=(TextView)findViewById(R.id.symbols_entry_instruction_label);
        symbols_entry_instruction_label.setVisibility( View.GONE );
        // search button
    	Button search_button=(Button) findViewById( R.id.search_button );
    	search_button.setVisibility( View.GONE );

    	// hide keyboard
    	TextView symbol_field=(TextView) findViewById( R.id.stock_symbol );
    	InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
    	// The keyboard is dismissed using the field's window token. This works even though the
    	// field is inside the panel that was just hidden.
    	imm.hideSoftInputFromWindow( symbol_field.getWindowToken(), 0 );
		
		Singleton.symbol_entry_shown=false;
	}
	
    //============================================================
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
      // The same menu serves both the list and the grid. Item ids 0 to 7 are matched by number in
      // onContextItemSelected, so the order and ids here must stay in step with that method.
      if( v.getId() == R.id.listView1 || v.getId() == R.id.gridView1 ) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        menu.setHeaderTitle("Action");
        menu.add( 0, 0, 0, "Open Chart View" );
        menu.add( 0, 1, 1, "Fundamentals Data" );
        menu.add( 0, 2, 2, "RSS News Feed" );
        menu.add( 0, 3, 3, "Remove" );
        String set_alert_str=getResources().getString( R.string.lookup_str_set_alert );
        menu.add( 0, 4, 4, set_alert_str );
        menu.add( 0, 5, 5, "Buy" );
        menu.add( 0, 6, 6, "Sell" );
        menu.add( 0, 7, 7, "Option chains" );
      }
    }

    /**
     * Shows a non-cancelable notice. Only when OK is pressed is the field replaced with
     * replace_symbol and given focus, so the user can check the corrected symbol before submitting
     * it.
     */
    protected void show_alert_on_symbol_field( String title, String message, final String replace_symbol ) {
    	final TextView symbol_field=(TextView) findViewById( R.id.stock_symbol );

		// Alert dialog box
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
		// set title
        alertDialogBuilder.setTitle( title );
		// set dialog message
        alertDialogBuilder
			.setMessage( message )
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
	        	symbol_field.setText( replace_symbol );
				symbol_field.requestFocus();
			}
		})
		.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
    }
    
	//============================================================
    @Override
    public boolean onContextItemSelected( MenuItem item ) {
    	
      // info.position is the adapter position, and it indexes stock_info_list directly. This
      // relies on both adapters being backed by that same list in the same order.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      int menuItemIndex = item.getItemId();
	  Singleton s=Singleton.getInstance();      
	  // The symbol is read before the dialogs below open, so the Remove dialog can show it and
	  // later remove it by name from scan_map.
	  String symbol_name=s.stock_info_list.get( info.position ).m_symbol;

	  if( menuItemIndex == 0 ) {
        // Opening the chart stops quotes, stores the chart symbol and saves the cache before
        // ChartViewActivity starts, so the new screen can read the chosen symbol from the
        // Singleton.
        stopService();
        s.m_chart_symbol=symbol_name;
        s.saveCache();
        Intent intent = new Intent(LookupActivity.this, ChartViewActivity.class);
        intent.putExtra( "position", info.position );
        startActivity( intent );	  	  
	  }
	  else if( menuItemIndex == 1 ) {
        Intent intent = new Intent(LookupActivity.this, FundamentalsActivity.class);
        intent.putExtra( "symbol", symbol_name );
        startActivity( intent );	  	  
	  }
      else if( menuItemIndex == 2 ) {
        Intent intent = new Intent(LookupActivity.this, DetailsActivity.class);
        intent.putExtra( "symbol", symbol_name );
        startActivity( intent );	  	  
	  }
      else if( menuItemIndex == 3 ) {
    	  
		// Alert dialog box
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
		// set title
        alertDialogBuilder.setTitle( "Remove \""+symbol_name+"\"" );
		// set dialog message
        alertDialogBuilder
			.setMessage( "Are you sure you want to remove \""+symbol_name+"\" from the list?" )
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
		    	  // The row is removed by the position captured when the menu opened, and its scan
		    	  // entry is removed by symbol. Redrawing afterwards keeps both views from showing
		    	  // the removed row.
		    	  s.stock_info_list.remove( info.position );
		    	  s.scan_map.remove( symbol_name );	// in case it is on the watch list
		    	  invalidate_collection();
			}
		})
		.setNegativeButton("No",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		}
		})
		.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	    	  
	  }
      else if( menuItemIndex == 4 ) {
		stopService();
    	Intent intent = new Intent( this, SetAlertActivity.class );
		intent.putExtra( "symbol", symbol_name );
		intent.putExtra( "position", info.position );
		startActivity( intent );
      }
      else if( menuItemIndex == 5 ) {
			// Buying needs a valid brokerage access token; without one the user is asked to
			// connect. Only US symbols are sent, as a browser order page with a market day order.
			if( s.has_valid_tradier_access_token( getApplicationContext() ) ) {
				if( s.is_US_symbol( symbol_name ) ) {
	    			// The default order size is 100, or 10 when the symbol is an option. The
	    			// symbol is converted to the brokerage's format with tradierify before it goes
	    			// into the order page query.
	    			int default_quantity=100;
	    			if( s.is_option_symbol( symbol_name ) )
	    				default_quantity=10;
	    			String symbol_name2=s.tradierify( symbol_name );
					String url_string="https://brokerage.tradier.com/user/accounts/orders/";
					url_string+="new?class=equity&symbol="+symbol_name2+"&quantity="+default_quantity+"&side=buy&type=market&duration=day";
					Uri uri = Uri.parse( url_string );
					Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(openBrowser);
				}
				else {
					String msg_str="Only US stocks are supported!";
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
					// set title
					alertDialogBuilder.setTitle( "Invalid symbol" );
					// set dialog message
					alertDialogBuilder
						.setMessage( msg_str )
						.setPositiveButton( "Ok", null )
						.setCancelable( true );
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();			
				}
			}
			else
				prompt_tradier_info();
      }
      else if( menuItemIndex == 6 ) {
			// Same flow as Buy, with side=sell in the order page query. Any change to the Buy
			// branch should be mirrored here.
			if( s.has_valid_tradier_access_token( getApplicationContext() ) ) {
				if( s.is_US_symbol( symbol_name ) ) {
	    			int default_quantity=100;
	    			if( s.is_option_symbol( symbol_name ) )
	    				default_quantity=10;
	    			String symbol_name2=s.tradierify( symbol_name );
	    			String url_string="https://brokerage.tradier.com/user/accounts/orders/";
					url_string+="new?class=equity&symbol="+symbol_name2+"&quantity="+default_quantity+"&side=sell&type=market&duration=day";
					Uri uri = Uri.parse( url_string );
					Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(openBrowser);
				}
				else {
					String msg_str="Only US stocks are supported!";
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
					// set title
					alertDialogBuilder.setTitle( "Invalid symbol" );
					// set dialog message
					alertDialogBuilder
						.setMessage( msg_str )
						.setPositiveButton( "Ok", null )
						.setCancelable( true );
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();			
				}
			}
			else
				prompt_tradier_info();
      }
      else if( menuItemIndex == 7 ) {
			// Option chains are allowed with a valid token, or without one when m_activated_flags
			// is at least 2 and fewer than 4 uses have been counted. With counts 0 to 3, that
			// gives at most four uses without a token.
			if( s.has_valid_tradier_access_token( getApplicationContext() ) || (s.m_activated_flags>=2 && s.m_options_usage_count<4) ) {
				if( s.is_US_symbol( symbol_name ) ) {
					if( s.is_option_symbol( symbol_name ) ) {
						String msg_str=symbol_name+" is already an option!";
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
						// set title
						alertDialogBuilder.setTitle( "Invalid symbol" );
						// set dialog message
						alertDialogBuilder
							.setMessage( msg_str )
							.setPositiveButton( "Ok", null )
							.setCancelable( true );
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();			
					}
					else {
						// The usage counter goes up only when the expirations screen is actually
						// opened for a non-option US symbol. Rejected symbols do not use up an
						// allowance.
						s.m_options_usage_count++;
		    			String symbol_name2=s.tradierify( symbol_name );
				        stopService();
		    			Intent intent = new Intent( this, OptionExpirationsActivity.class );
		    			intent.putExtra( "symbol", symbol_name2 );
		    			startActivity( intent );
					}
				}
				else {
					String msg_str="Only US stocks are supported!";
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
					// set title
					alertDialogBuilder.setTitle( "Invalid symbol" );
					// set dialog message
					alertDialogBuilder
						.setMessage( msg_str )
						.setPositiveButton( "Ok", null )
						.setCancelable( true );
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();			
				}
			}
			else
				prompt_tradier_info();
      }

      return true;
    }

	/**
	 * Offers three choices: connect (open the brokerage's authorization page in a browser),
	 * dismiss, or read more from a URL taken from resources.
	 */
	public void prompt_tradier_info() {
		Singleton s=Singleton.getInstance();
		final String msg_str=getResources().getString( R.string.tradier_enable_msg1 );
		final String about_tradier_url=getResources().getString( R.string.about_tradier_url );
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
		// set title
		alertDialogBuilder.setTitle( "Requires Tradier Connection" );
		// set dialog message
		alertDialogBuilder
			.setMessage( msg_str )
			.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog,int id) {
					// This static flag is set before the browser opens, so other code can tell on
					// return that a token update is pending.
					Singleton.m_tradier_access_token_pending_update=true;
			        // The client id comes from s.decode_string applied to the stored key, and the
			        // device's android id is passed as the state parameter.
			        String url_string="https://api.tradier.com/v1/oauth/authorize?client_id="+s.decode_string( Singleton.m_tradier_consumer_key_x )+"&scope=read,market,trade&state=";
			        url_string+=s.m_android_id;
					Uri uri = Uri.parse(url_string);
					Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(openBrowser);
				}
			})
			.setNegativeButton( "Not Now", null )
			.setNeutralButton( "Learn More", new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog,int id) {
					Uri uri = Uri.parse(about_tradier_url);
			        Intent openBrowser = new Intent(Intent.ACTION_VIEW, uri);
			        startActivity(openBrowser);
				}
			})
			.setCancelable( true );
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();			
	}

	/**
	 * Dispatches a status code to the UI. Error and done codes end progress and reset the
	 * controls; progress codes create or update progress_dialog; warnings show toasts; an unknown
	 * status does nothing.
	 */
	public void update_report_progress( String status, String message ) {
        Singleton s=Singleton.getInstance();

        // On failure the dialog is dismissed, the service is stopped and the quote controls are
        // reset. Go is enabled again only when the user acknowledges the message.
        if( status.equals("FAIL") ) {
            if( progress_dialog!=null )
                progress_dialog.dismiss();
            stopService();
			update_quote_progress( false );
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
			alertDialogBuilder.setTitle( "Stopped!" );
			alertDialogBuilder
			.setMessage( message )
			.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
                    Button go_button = (Button) findViewById( R.id.go_button );
                    go_button.setEnabled(true);
				}
			})
			.setCancelable(false);
        	AlertDialog alertDialog = alertDialogBuilder.create();
        	alertDialog.show();
        	
        }
        else if( status.equals("DISABLED") ) {
        	// Handled like FAIL, except that OK also enables Go and opens an email draft whose
        	// subject contains the app name and the device's android id.
        	if( progress_dialog!=null )
        		progress_dialog.dismiss();
        	stopService();
			update_quote_progress( false );
		
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
        	alertDialogBuilder.setTitle( "Disabled" );
			alertDialogBuilder
				.setMessage( message )
				.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
	                    Button go_button = (Button) findViewById( R.id.go_button );
	                    go_button.setEnabled(true);
						// write email with android_id
				    	Singleton s=Singleton.getInstance();
	    	             // The draft is opened with ACTION_VIEW on a mailto URI, so an installed
	    	             // mail app must handle it.
	    	             Uri data = Uri.parse( "mailto:support@app.example?subject="+getResources().getText(R.string.app_name)+" ("+s.m_android_id+")" );
	    	             Intent email_intent = new Intent(Intent.ACTION_VIEW);
	    	             email_intent.setData(data);
	    	             startActivity(email_intent);
					}
				})
				.setCancelable(false);
        	AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        	
        }
        else if( status.equals("NOT_FOUND") ) {
            // handle_done runs first so the list is redrawn and progress is cleared before the
            // not-found notice appears.
            handle_done();

        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
			alertDialogBuilder.setTitle( "Symbol not found!" );
			alertDialogBuilder
			.setMessage( "Could not get quote for this symbol. Please check your data source, API key and internet connection!" )
			.setNegativeButton( "Ok", new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
			}
			})
			.setCancelable(false);
        	AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        	
        }
        else if( status.equals("STOP_DONE" ) ) {
            // STOP_DONE, DONE, DONE_REALTIME, WARNING1 and DONE_SCAN all finish through
            // handle_done; they differ only in their extra actions.
            handle_done();        	
        }
        else if( status.equals("DONE" ) ) {
            handle_done(); 
            // When Singleton.test_flag(0x100000) is set, an intraday scan is started automatically
            // once quotes finish.
            if( Singleton.test_flag( 0x100000 ) )
            	intraday_scan();// run the intraday scan after the quotes are done
        }
        
        // bulk caching
        else if( status.equals("IN_PROGRESS_BULK") ) {
            // Bulk progress updates the message, and stock_index becomes the bar position. The
            // bar's maximum was set to the list size when BULK_CACHING created the dialog.
            if( progress_dialog!=null ) {
                progress_dialog.setMessage(message);
    	    	s=Singleton.getInstance();
    	        progress_dialog.setProgress(s.stock_index);
            }
        }
        
        // Warning
        else if( status.equals("WARNING" ) ) {
			// A warning only shows a toast. It does not end progress, so the quote controls stay
			// in their running state.
			Toast toast = Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();        	
        }
        
        else if( status.equals("DONE_REALTIME" ) ) {
            handle_done();
        }

        else if( status.equals("WARNING1" ) ) {
			// Like WARNING, but this one also finishes the request through handle_done.
			Toast toast = Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();
            handle_done();        	
        }	

        else if( status.equals("SCAN_PROGRESS" ) ) {
            // This expects progress_dialog to exist, as SCAN_START creates it. Only its title and
            // message are changed here.
            progress_dialog.setTitle( "Intraday Scan" );
            progress_dialog.setMessage( message );
        }

        else if( status.equals("DONE_SCAN" ) ) {
            handle_done();        	
        }
        
        else if( status.equals("SCAN_START") ) {
            // Each scan start builds a new spinner dialog. Touches outside it are ignored, so it
            // stays up until a done status dismisses it.
            progress_dialog = new ProgressDialog( this );
            progress_dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            progress_dialog.setCanceledOnTouchOutside( false );
            progress_dialog.setTitle( "Intraday Scan" );
            progress_dialog.setMessage( message );
            progress_dialog.show();
        }

        else if( status.equals("GETTING_QUOTE") ) {
			Toast toast = Toast.makeText( getApplicationContext(), message, Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();
			update_quote_progress( true );
        }
                
        else if( status.equals("DONE_TOPTRENDING") ) {
            // After the top-trending download, an empty portfolio is filled from the cached file,
            // filtered by m_init_portfolio_type. If m_init_load is set, quotes for the new list
            // are then refreshed.
            if( progress_dialog!=null )
                progress_dialog.dismiss();

            // fill an empty portfolio from the downloaded top trending list
            s=Singleton.getInstance();
            // Filling happens only when the list is empty, so an existing portfolio is never mixed
            // with downloaded entries.
            if( s.stock_info_list.size()==0 ) {
                int list_count=0;
        		int max_portfolio_size=50;
            	String scr_path=s.m_external_storage_dir+ File.separator + "top_trending.dat";
		    	try {
		            File file=new File( scr_path );
		            BufferedReader input = new BufferedReader( new FileReader(file) );
		            String line;
		            while( (line=input.readLine())!=null ) {
		            	// Each line is "symbol||count". Lines with fewer than two parts are
		            	// skipped; for example "AAPL||1500" gives the symbol AAPL and the count
		            	// 1500.
		            	String[] line_parts=line.split("\\|\\|");
		            	if( line_parts.length<2 )
		            		continue;
		            	String symbol=line_parts[0];
		            	// A count that is not a number throws, which ends the whole read in the
		            	// catch below. Symbols added before that line stay in the list.
		            	int access_count=Integer.parseInt( line_parts[1] );
		            	if( !s.is_US_symbol( symbol ) )
		            		continue;
		            	// The counter goes up after each add, and the loop stops once it passes
		            	// 50, so at most 51 symbols are added. "AAPL||1500" is added only when the
		            	// type is 1, because 1500 is at least 1000.
		            	if( list_count>max_portfolio_size )
		            		break;
		            	if( (m_init_portfolio_type==0 && access_count<1000) || (m_init_portfolio_type==1 && access_count>=1000) ) {
		            		s.add_new_info( symbol, "" );
	            			++list_count;
	            			if( list_count>max_portfolio_size )
	            				break;		            			
		            	}
		            }
		            input.close();
		    	}
		    	catch( Exception e ) { }
            }
            
            // load top trending quotes on init
            if( m_init_load )
            	refresh_quotes();
        }

        else if( status.equals("FORCE_PAY") || status.equals("RENEW")) {
            // Both codes dismiss any progress and show a non-cancelable notice whose OK button
            // opens PaymentMenuActivity.
            if( progress_dialog!=null )
                progress_dialog.dismiss();
            
            String ok_str=getResources().getString( R.string.button_str_ok );
    		String please_pay_str=getResources().getString( R.string.button_str_please_pay );
           	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
			alertDialogBuilder.setTitle( please_pay_str );
			alertDialogBuilder
			.setMessage( message )
			.setPositiveButton( ok_str, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				    Intent intent = new Intent(LookupActivity.this, PaymentMenuActivity.class);
		          	startActivity(intent);
				}
			})
			.setCancelable(false);
        	AlertDialog alertDialog = alertDialogBuilder.create();
        	alertDialog.show();
        }
        else if( status.equals("TOP_TRENDING") ) {
	          // A dialog is created only if none is showing, so repeated TOP_TRENDING messages do
	          // not stack dialogs.
	          if( progress_dialog==null || !progress_dialog.isShowing() ) {
	            	// Show progress dialog
	            	String retry_str=getResources().getString( R.string.button_str_cancel );
	                progress_dialog = new ProgressDialog( this );
	                progress_dialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
	                progress_dialog.setTitle( "Retrieving data" );
	                progress_dialog.setMessage(message);
	                progress_dialog.setCanceledOnTouchOutside( false );
	                // The neutral button stops the service and dismisses the dialog. It refers to
	                // progress_dialog through LookupActivity.this, so it dismisses whichever
	                // dialog is current at the time of the click.
	                progress_dialog.setButton( ProgressDialog.BUTTON_NEUTRAL, retry_str, new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick(DialogInterface dialog, int which) {
	                    	  LookupActivity.this.stopService();
	                          LookupActivity.this.progress_dialog.dismiss();
	                     }
	                });					            
	                progress_dialog.show();
	          }
         }
         else if( status.equals("DONE_BULK") ) {
        	// Bulk completion shows a summary, and Go is enabled again when the user acknowledges
        	// it.
        	if( progress_dialog!=null )
        		progress_dialog.dismiss();

        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
			alertDialogBuilder
				.setTitle( "Done!" )
				.setMessage( message )
				.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
                    Button go_button = (Button) findViewById( R.id.go_button );
                    go_button.setEnabled(true);
				}
			})
			.setCancelable(false);
        	AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

         }
         else if( status.equals("BULK_CACHING") ) {
	          // Uses a horizontal bar, unlike the spinner used for top trending, because bulk
	          // caching reports stock_index against the list size.
	          if( progress_dialog==null || !progress_dialog.isShowing() ) {
	            	// Show progress dialog
	        	  	String retry_str=getResources().getString( R.string.button_str_cancel );
	                progress_dialog = new ProgressDialog( this );
	                progress_dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
	                progress_dialog.setTitle( "Bulk Caching data" );
	                progress_dialog.setMessage(message);
	                progress_dialog.setCanceledOnTouchOutside( false);
	                progress_dialog.setButton( ProgressDialog.BUTTON_NEUTRAL, retry_str, new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick( DialogInterface dialog, int which ) {
	                    	  LookupActivity.this.stopService();
	                          LookupActivity.this.progress_dialog.dismiss();
	                     }
	                });
	                // The maximum is set to stock_info_list.size() when the dialog is created. If
	                // the list changes later, the bar keeps this maximum.
	                s=Singleton.getInstance();
	                progress_dialog.setProgress( s.stock_index );
	                progress_dialog.setMax( s.stock_info_list.size() );
	                progress_dialog.show();
	           }            	
	        }
        }
    
	/**
	 * Common finish step: close progress, restore the quote controls, pick the refresh icon for
	 * the connection state, redraw the visible view, fade in its first child, and show a usage
	 * tip.
	 */
	protected void handle_done() {		
        if( progress_dialog!=null )
            progress_dialog.dismiss();
		// update refresh button
		update_quote_progress( false );
        
		Singleton s=Singleton.getInstance();
		ImageView refresh_button = (ImageView) findViewById(R.id.refreshButton);
	    if( refresh_button!=null ) {
	    	// The icon reflects whether a brokerage token is valid. onResume makes the same
	    	// choice, so both places must stay in step.
	    	if( s.has_valid_tradier_access_token( getApplicationContext() ) )
	    		refresh_button.setImageResource( R.drawable.tradier_refresh );
	    	else
	    		refresh_button.setImageResource( R.drawable.refresh_dark );
	    }

	    invalidate_collection();

        // add a fadeing effect to the new data
        AlphaAnimation fade_in_animation=new AlphaAnimation( 0, 1 );
        // A one-second fade from fully transparent to opaque. Only the first visible child of the
        // list or grid gets it, not every row. setFillAfter keeps the final opacity once the
        // animation ends.
        fade_in_animation.setDuration( 1000 );
        fade_in_animation.setFillAfter( true );
	    ListView listview = (ListView) findViewById(R.id.listView1);
	    GridView gridview = (GridView) findViewById(R.id.gridView1);
	    if( s.m_view_mode==0 ) {
	    	View first_row=listview.getChildAt( 0 );
	    	if( first_row!=null )
	    		first_row.setAnimation( fade_in_animation );
	    }
	    else {
	    	View first_block=gridview.getChildAt( 0 );
	    	if( first_block!=null )
	    		first_block.setAnimation( fade_in_animation );	    	
	    }
	    
        // The tip is shown while m_refresh_count is below 10. It is not counted here, so whatever
        // else updates m_refresh_count decides when the tip stops.
        if( s.m_refresh_count<10 ) {
        	// pop up an long press hint
			Toast toast = Toast.makeText( getApplicationContext(), "Tip: Long press on stock tiles to reveal more features!", Toast.LENGTH_LONG );
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.show();
        }
	}
	
    
    /**
     * Overload with no arguments that stops calculateService through the framework's
     * stopService(Intent). Most navigation and service starts call it first.
     */
    protected void  stopService() {
    	Intent intent = new Intent( this, calculateService.class);
        stopService( intent );
    }

	/**
	 * Unregisters the receiver, stops auto-refresh and saves the cache. onResume re-registers the
	 * receiver and restarts the timer, so the pairing stays balanced.
	 */
	@Override
	protected void onPause() {
		// Unregister receiver
		unregisterReceiver(messageReceiver);
		Singleton s=Singleton.getInstance();
		stop_timer();
		s.saveCache();
		super.onPause();
	}
    
    /**
     * shutdown lets the executor finish any refresh already running but blocks new ones. Clearing
     * the reference means start_timer creates a fresh executor.
     */
    public void stop_timer() {
    	m_timer_is_running=false;
    	if( m_timer!=null ) {
    		m_timer.shutdown();
    		m_timer=null;
    	}
    }
    
    /**
     * Does nothing when the interval is 0 or less. Otherwise any running schedule is replaced, so
     * calling this twice never leaves two timers refreshing.
     */
    public void start_timer() {
    	Singleton s=Singleton.getInstance();
    	long interval=s.m_portfolio_timer_interval; 
    	if( interval>0 ) {
    		if( m_timer_is_running )
    			stop_timer();
    		m_timer_is_running=true;
    		m_timer=Executors.newSingleThreadScheduledExecutor();
    		// The first refresh runs after 1 second, then every interval seconds; for interval 30
    		// that is at 1, 31, 61 s. refresh_quotes runs on the executor's thread, not the UI
    		// thread.
    		m_timer.scheduleAtFixedRate( new Runnable() {
    			public void run() {
    				refresh_quotes();					// view refresh
    			}  
  		  	}, 1, interval, TimeUnit.SECONDS );
    	}
    }
    
    /**
     * Sets the title and the spinner from cached values. It needs loadCache to have run, which
     * onResume does first.
     */
    protected void loadFieldValues() {
    	final Singleton s=Singleton.getInstance();
    	m_loading=true;

		// The title is the portfolio file name up to its first dot, in parentheses: "tech.dat"
		// becomes "(tech)".
		String[] file_name_components=s.m_curr_portfolio.split("\\."); 
		String portfolio_name="("+file_name_components[0]+")";		            		
		setTitle( portfolio_name );
		sortby_combo = (Spinner) findViewById(R.id.sortby_combo);
        // Because m_loading is true here, the resulting selection callback is ignored, so
        // restoring the saved index does not re-sort or change the extra-label mode.
        sortby_combo.setSelection( s.m_sortby_index );
        m_loading=false;
    }
    
    /**
     * Order matters. The cache is loaded before anything reads Singleton fields. The receiver is
     * registered before any service is started. The adapters are set before the auto-entry path
     * starts a quote, so results have views to fill.
     */
    @Override
    protected void onResume() {

     	final Singleton s=Singleton.getInstance();
    	super.onResume();

    	// show the symbol entry when resume
    	if( Singleton.symbol_entry_shown )
    		show_symbol_entry();

    	// load cached information
        s.loadCache( this);
        // if the app has expired, prepresent the user the option to purchase again
        if( s.is_disabled() ) {
        	// A disabled app gets a non-cancelable notice whose OK stops the service and opens the
        	// payment screen. If m_renew is set, the renewal message is shown instead.
        	String msg_str=getResources().getString( R.string.general_str_disabled_please_buy );
        	if( s.m_renew )
        		msg_str=getResources().getString( R.string.general_str_renew_msg );
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
			alertDialogBuilder.setTitle( "Disabled!" );
			alertDialogBuilder
			.setMessage( msg_str )
			.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					stopService();
		          	Intent intent = new Intent(LookupActivity.this, PaymentMenuActivity.class);
		          	startActivity( intent );
				}
			})
			.setCancelable(false);
	    	AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();
        }
        
    	long l=System.currentTimeMillis()/1000;

    	// When show_ad() is false the ad view is hidden with GONE, so it takes no layout space.
    	if( s.show_ad() ) {
	    	AdView adView=(AdView) findViewById( R.id.adView );
	    	AdRequest adRequest=new AdRequest.Builder().build();
	    	adView.loadAd( adRequest );
    	}
    	else {
	    	AdView adView=(AdView) findViewById( R.id.adView );
    		adView.setVisibility( View.GONE );
    	}
     
        // load central field values
        loadFieldValues();
        
        // update refresh button
        ImageView refresh_button = (ImageView) findViewById(R.id.refreshButton);
        if( refresh_button!=null ) {
	    	if( s.has_valid_tradier_access_token( getApplicationContext() ) )
	    		refresh_button.setImageResource( R.drawable.tradier_refresh );
	    	else
	    		refresh_button.setImageResource( R.drawable.refresh_dark );
	    }

        // A non-empty return value names a portfolio copied from an older watchlist. Choosing Yes
        // makes it current and loads it.
        String recovered_portfolio=s.recover_portfolio();
        if( recovered_portfolio.length()>0 ) {
	        // Alert dialog box asking user to open the recovered portfolio
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
	        // set title
	        alertDialogBuilder.setTitle( "Old" );
	        // set dialog message
	        alertDialogBuilder
			.setMessage( "New and better Portfolio Management is introduced! Your old watchlist has been copied to \""+recovered_portfolio+"\". Do you want to open it?" )
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				// m_curr_portfolio is set before loadPortfolio, so the title and saved state match
				// the loaded file.
				s.m_curr_portfolio=recovered_portfolio; 
				s.loadPortfolio( recovered_portfolio, getApplicationContext(), false );
			}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
			})
			.setCancelable(false);
	        // create alert dialog
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        // show it
	        alertDialog.show();
        }

        // The empty-portfolio prompt appears only when the list is empty, no found symbol is
        // waiting, and m_empty_portfolio is not set.
        if( s.stock_info_list.size()==0 && s.m_found_symbol.isEmpty() && !s.m_empty_portfolio ) {
        	if( s.m_app_id==4 ) {
        		// App id 4 loads its own forex portfolios without asking; all other ids get the
        		// three-way prompt.
        		s.load_forex_portfolios( getApplicationContext() );
        	}
        	else {
	        	String tmp_str="Your portfolio is empty. Would you like to load top  "; 
	        	String welcome_str=getResources().getString( R.string.lookup_str_welcome );

	        	final LookupActivity me_this=this;
	        	AlertDialog dialog = new AlertDialog.Builder( LookupActivity.this )
	        	   .setIcon(android.R.drawable.ic_dialog_info )
	        	   .setTitle( welcome_str )
	        	   .setMessage( tmp_str+"trending stocks, load sample portfolio or create your own?" )
	        	   .setPositiveButton( "Create New", new DialogInterface.OnClickListener() {
	        		   public void onClick( DialogInterface dialog, int id ) {
	        			   me_this.show_symbol_entry();
	        		   }
	        	   })
	        	   .setNeutralButton( "Samples", new DialogInterface.OnClickListener() {
	                   // Samples and Top Trending both request the same download and differ only
	                   // in the type passed, 1 or 0. m_init_load makes DONE_TOPTRENDING refresh
	                   // quotes after the list is filled.
	                   public void onClick( DialogInterface dialog, int id ) {
	 		    		    // set flag to load the portfolio after the download is done
	 		    		    m_init_load=true;
	 		    		    m_init_portfolio_type=1;	 		    
				        	// execute service
				            LookupActivity.this.stopService();
				        	final Intent intent = new Intent(LookupActivity.this, calculateService.class);
				        	intent.putExtra( "top_trending", 1 );
				        	intent.putExtra( "receiver", "Take_Message" );
				        	startService( intent );
	                   }
	                })
	                .setNegativeButton( "Top Trending", new DialogInterface.OnClickListener() {
	                    // Type 0 fills the list from entries with access counts below 1000.
	                    public void onClick( DialogInterface dialog, int id ) {
	 		    		    // set flag to load the portfolio after the download is done
	 		    		    m_init_load=true;
	 		    		    m_init_portfolio_type=0;
				        	// execute service
				            LookupActivity.this.stopService();
				        	final Intent intent = new Intent(LookupActivity.this, calculateService.class);
				        	intent.putExtra( "top_trending", 0 );
				        	intent.putExtra( "receiver", "Take_Message" );
				        	startService( intent );
	                   }// onClick
	               }).show();
        	}
        }

        // register
        IntentFilter ifilter = new IntentFilter();
        // Only broadcasts with the "Take_Message" action reach the receiver. The same string is
        // passed to the service as its "receiver" extra.
        ifilter.addAction("Take_Message");
        registerReceiver(messageReceiver, ifilter);
	        
        // update any new quotes
        if( s.stock_info_list.size()>0 && s.m_found_symbol.isEmpty() ) {
        	// Quotes are requested again on resume if a refresh was flagged, or if more than
        	// 600000 ms (10 minutes) have passed since the last request. The timestamp is updated
        	// only when a request is sent.
        	long curr_time=System.currentTimeMillis();
	  		long time_diff=curr_time-s.m_quote_timestamp;
			long time_thresh=600000;

	        if( s.m_need_to_invalidate || (time_diff>time_thresh && s.stock_info_list.size()>0) ) {
				String stock_symbols_str="";
				for( int i=0; i<s.stock_info_list.size(); ++i ) {
					Singleton.StockInfo info=s.stock_info_list.get( i );
					// Flag bit 4 is cleared on each stock before requesting its quote again.
					info.clear_flag( 4 );
					if( i==s.stock_info_list.size()-1 )
						stock_symbols_str+=info.m_symbol.toUpperCase();
					else
						stock_symbols_str+=info.m_symbol.toUpperCase()+",";				
				}

				// execute service
				final Intent intent = new Intent( this, calculateService.class );
				intent.putExtra( "symbol_list", stock_symbols_str );
				startService( intent );

				// The timestamp is taken when the request is sent, not when quotes arrive, so a
				// failed fetch still delays the next automatic refresh by 10 minutes.
				s.m_quote_timestamp=curr_time;
				s.m_need_to_invalidate=false;
			}
		}
		
		// start timer after resume
		start_timer();
		//----------------------------------------
		// bind auto complete view
	  	AutoCompleteTextView stock_symbol = (AutoCompleteTextView) findViewById(R.id.stock_symbol);
		// The adapter wraps suggested_symbols. Its filter fills that list, so suggestions come
		// from search_symbol, not from filtering the list locally.
		StockSymbolAdapter customerAdapter=new StockSymbolAdapter( this, R.layout.my_autocomplete_item, suggested_symbols );
		stock_symbol.setAdapter( customerAdapter );
	  	// Suggestions start after a single typed character.
	  	stock_symbol.setThreshold( 1 );
		
        //----------------------------------------
        // create list view
        ListView listview = (ListView) findViewById(R.id.listView1);
        // A new adapter is made on every resume, around the live stock_info_list, so changes to
        // that list show up after notifyDataSetChanged.
        StockInfoAdaptor custom_adapter = new StockInfoAdaptor( this, R.layout.my_listview_row, s.stock_info_list );
        listview.setAdapter(custom_adapter); 		 
        // Set listview textfilter
        listview.setTextFilterEnabled( true );
        // Both views are registered, so a long press on either opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu( listview );
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        	  // Tapping a row opens its chart. Per-symbol chart state is reset only when the
        	  // symbol differs from m_current_symbol.
        	  stopService();
      		  String input_symbol=s.stock_info_list.get( position ).m_symbol;
      		  // don't clear existing symbol
      		  if( !input_symbol.equals( s.m_current_symbol  ) ) {
      			  // A new symbol resets QDataContainer and the intraday timestamp, so the chart
      			  // does not reuse data from the previous symbol.
      			  s.m_current_symbol=input_symbol;
	      		  // reset price ranges
	  			  QDataContainer.reset();
	  			  // reset intraday date
	  			  s.m_intraday_timestamp=0;
      		  }
             	  
              s.m_chart_symbol=s.stock_info_list.get( position ).m_symbol;
              s.saveCache();
              Intent intent = new Intent(LookupActivity.this, ChartViewActivity.class);
              intent.putExtra( "position", position );
              startActivity( intent );	  	  
        	}
        });
        
        //----------------------------------------
        // create grid view
        GridView gridView = (GridView) findViewById( R.id.gridView1);
        // The grid uses the same adapter class with the grid layout id, which makes getView take
        // its tile branch.
        gridView.setAdapter(new StockInfoAdaptor( this, R.layout.my_grid_layout, s.stock_info_list ));
        gridView.setTextFilterEnabled( true );
        registerForContextMenu( gridView );

		// The volume is read once per resume. The click sound plays only when that volume was
		// above zero, a MediaPlayer was created, and Singleton.test_flag(0x8000000) is set.
		AudioManager audio_manager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );
		int currentVolume = audio_manager.getStreamVolume( AudioManager.STREAM_MUSIC );
    	final MediaPlayer mp=MediaPlayer.create( this, R.raw.button_click_026 );
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		// play sound
    			if( mp!=null && currentVolume>0 ) {
    				if( Singleton.test_flag( 0x8000000 ) )
    					mp.start();
    			}
        		
              	// Unlike a list tap, a tile tap does not reset m_current_symbol or the chart data;
              	// it only sets m_chart_symbol.
              	stopService();
        	    String input_symbol=s.stock_info_list.get( position ).m_symbol;
        		  
        		  s.m_chart_symbol=input_symbol;
                  s.saveCache();
        		  Intent intent = new Intent(LookupActivity.this, ChartViewActivity.class);
        		  intent.putExtra( "position", position );
        		  startActivity( intent );	  	  
        	}
        });
        
	        
	 	// Only the view for the current mode stays visible. invalidate_collection also sets the
	 	// current view visible.
	 	if( s.m_view_mode==0 )
	 		gridView.setVisibility( View.GONE );
	 	if( s.m_view_mode==1 )
	 		listview.setVisibility( View.GONE );
		
		// auto symbol entry
		if( !s.m_found_symbol.isEmpty() ) {
	    	// A symbol left in m_found_symbol (for example by a search screen) is placed in the
	    	// field and quoted at once.
	    	Button go_button=(Button) findViewById( R.id.go_button );
	    	TextView symbol_field=(TextView) findViewById( R.id.stock_symbol );
	    	symbol_field.setText( s.m_found_symbol );
	    	// The value is cleared here, so it is quoted only once and does not stop the
	    	// empty-portfolio and refresh checks on later resumes.
	    	s.m_found_symbol="";	// consume the found symbol
			//---------------------------------
			// execute service
	    	final Intent intent = new Intent(this, calculateService.class);
	    	intent.putExtra( "symbol", symbol_field.getText().toString() );
	        startService( intent );
	        go_button.setEnabled(false);
		}
	}

    /**
     * Switches the quote controls as a group. While running, the progress bar and stop icon are
     * shown, Go is disabled and the refresh icon and entry panel are hidden. When finished, the
     * opposite, except the entry panel stays hidden.
     */
    public void update_quote_progress( boolean in_progress ) {
		if( in_progress ) {
	        ProgressBar quote_progress_bar=(ProgressBar) findViewById( R.id.quote_progress_bar );
	        quote_progress_bar.setVisibility( View.VISIBLE );
	        ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);
	        refreshButton.setVisibility( View.GONE );
  			Button go_button = (Button) findViewById( R.id.go_button );
  			go_button.setEnabled(false);
  			ImageView stopButton = (ImageView) findViewById( R.id.stopButton );
  			stopButton.setVisibility( View.VISIBLE );
  			// Starting a quote closes the entry panel and keyboard, so results appear in the list
  			// view.
  			hide_symbol_entry();
		}
		else {
	        ProgressBar quote_progress_bar=(ProgressBar) findViewById( R.id.quote_progress_bar );
	        quote_progress_bar.setVisibility( View.GONE );
	        ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);
	        refreshButton.setVisibility( View.VISIBLE );
  			Button go_button = (Button) findViewById( R.id.go_button );
  			go_button.setEnabled(true);
  			ImageView stopButton = (ImageView) findViewById( R.id.stopButton );
  			stopButton.setVisibility( View.GONE );
		}// else
    }
    
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	  protected void onStart() {
		super.onStart();
	}	
	
    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed first, which avoids a
        // leaked-window error.
        if( progress_dialog!=null && progress_dialog.isShowing() ) {
            progress_dialog.dismiss();
            progress_dialog=null;
        }
        super.onDestroy();
    }
    
    /**
     * App ids 5 and 6 close at once; all others ask for confirmation before finish.
     */
    @Override
    public void onBackPressed() {
      Singleton s=Singleton.getInstance();
      if( s.m_app_id==6 || s.m_app_id==5 )
        finish();
      else {
        String no_str=getResources().getString( R.string.button_str_no );
        String yes_str=getResources().getString( R.string.button_str_yes );
        new AlertDialog.Builder( this )
       	  .setIcon( android.R.drawable.ic_dialog_alert )
       	  .setTitle( "Exit application" )
       	  .setMessage( "Are you sure you want to exit " + getResources().getText( R.string.app_name ) + "?")
       	  .setPositiveButton( yes_str, new DialogInterface.OnClickListener() {
    		  public void onClick( DialogInterface dialog, int which ) {
    			  finish();
    		  }
          }).setNegativeButton( no_str, null).show();
         }
    }

    /**
     * Handles Back in the same way as onBackPressed. It returns true when the dialog is shown, so
     * the key is consumed and the activity stays open unless the user confirms.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
    	
    	String no_str=getResources().getString( R.string.button_str_no );
        String yes_str=getResources().getString( R.string.button_str_yes );
    	// Back key -- confirm before exit
        if( (keyCode==KeyEvent.KEYCODE_BACK) ) {
            Singleton s=Singleton.getInstance();
        	// For app ids 5 and 6 the default key handling runs, which leads to the normal back
        	// behaviour.
        	if( s.m_app_id==6 || s.m_app_id==5 )
                return super.onKeyDown( keyCode, event );
        	else {
	    		new AlertDialog.Builder( this )
    	   	  	.setIcon( android.R.drawable.ic_dialog_alert )
	    	    .setTitle( "Exit application" )
    	    	.setMessage( "Are you sure you want to exit " + getResources().getText( R.string.app_name ) + "?" )
        	  	.setPositiveButton( yes_str, new DialogInterface.OnClickListener() {
        		  public void onClick( DialogInterface dialog, int which ) {
        		    finish();
            	  }
              }).setNegativeButton( no_str, null).show();
        		return true;
            }//end else
        }//end if

        return super.onKeyDown( keyCode, event );
    }
            
    //=========================================================
    // Inner Class
	public class StockInfoAdaptor extends ArrayAdapter<Singleton.StockInfo> {
		
		/**
		 * The layout id passed in chooses the rendering: my_grid_layout draws a coloured tile, and
		 * any other id draws a list row.
		 */
		private int viewResourceId;
		
        public StockInfoAdaptor(Context context,int viewResourceId, ArrayList<Singleton.StockInfo> history_items ) {
            super(context,viewResourceId,history_items);
            this.viewResourceId = viewResourceId;
        }

        /**
         * Both branches read the row from Singleton.stock_info_list by position. First the display
         * symbol and the fractional change are computed, then one of the two branches fills the
         * view.
         */
        @Override 
        public View getView(int position, View convertView, ViewGroup parent ) {
            Singleton s = Singleton.getInstance();
            // A Chinese locale reverses the list-row change colours below: a rise shows red and a
            // fall shows green.
            boolean is_chinese=Locale.getDefault().getLanguage().contains("zh");
            View v = convertView;
            double perc_change=0;
	        
            // get stock information
            Singleton.StockInfo symbol_info = s.stock_info_list.get(position);
            String display_symbol="";
            // show the company name for short SS, SZ and HK listings
            if( symbol_info!=null ) {
            	// The display symbol is the part before the first dot. For .SS, .SZ and .HK
            	// listings whose company name is 1 to 4 characters long, the name is shown
            	// instead.
            	String[] symbol_parts=symbol_info.m_symbol.split("\\.");
            	display_symbol=symbol_parts[0];
            	if( symbol_parts.length>1 ) {
            		String market_str=symbol_parts[1].toLowerCase(); 
            		if( (market_str.equalsIgnoreCase("ss") || market_str.equalsIgnoreCase("sz") || market_str.equalsIgnoreCase("hk")) &&
            				symbol_info.m_company_name.length()<5 && symbol_info.m_company_name.length()>0 )
            			display_symbol=symbol_info.m_company_name;
            	}
		        // The change is a fraction, not a percentage: a change of 1.5 on a price of 50
		        // gives 0.03. Prices at or below 0.001 leave it at 0, which avoids dividing by
		        // zero.
		        if( symbol_info.m_last_trade_price>0.001 )
		        	perc_change=symbol_info.m_change/symbol_info.m_last_trade_price;
	        }// if
        		
        		
        	
        	// grid view ============================================================================================================
        	if( viewResourceId==R.layout.my_grid_layout ) {
	            // grid item container
	            LayoutInflater grid_inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View gridView = convertView;
	            // A recycled tile is reused, and every child view is set below, so no values are
	            // left from the previous symbol.
	            if( gridView==null ) {
	                gridView = new View( getContext() );
	                gridView = grid_inflater.inflate( R.layout.my_grid_layout, null );
	            }
	            
	            if( symbol_info!=null ) {
	                // set stock tile color
	                double max_thresh=s.m_max_thresh;
	                double min_thresh=s.m_min_thresh;
	                // Rows with flag 1 use fixed thresholds of +1% and -1% in place of the user's
	                // m_max_thresh and m_min_thresh.
	                if( symbol_info.test_flag( 1 ) ) {
	                	max_thresh=+0.01;
	                	min_thresh=-0.01;
	                }
	                
	                int base_color=0;
	                // At or beyond a threshold the tile is pure green or pure red. Between the
	                // thresholds, the brightness scales with the change instead.
	                if( perc_change>=max_thresh )
	                	base_color=Color.GREEN;
	                else if( perc_change<=min_thresh )
	                	base_color=Color.RED;
	                else {
						// base color
		                float[] hsbvals_red=new float[3];
						Color.colorToHSV( Color.RED, hsbvals_red );
		                float[] hsbvals_green=new float[3];
						Color.colorToHSV( Color.GREEN, hsbvals_green );
						float h_diff=hsbvals_green[0]-hsbvals_red[0];
						// normalize min to 0.1, max to 1.0
						double max_v=1.0, min_v=0.1;
		                // A near-flat stock (under 0.3% and under 0.3 in absolute change) gets a
		                // dim colour. Its hue lies halfway between red and green, with brightness
		                // 0.15.
		                if( Math.abs( perc_change )<0.003 && Math.abs( symbol_info.m_change )<0.3 ) {
			                // dim neutral color
		                	float target_h=(hsbvals_green[0]+hsbvals_red[0])/2;
			                hsbvals_red[0]=target_h;
			                hsbvals_red[2]=0.15f; 
							base_color=Color.HSVToColor( hsbvals_red );
						}		                	
						else if( perc_change>=0 ) {
							if( Math.abs( max_thresh )<0.0001 )
								max_thresh=0.0001;
							// min_v + (1-min_v)*(perc_change/max_thresh)
							double target_v=Math.min( max_v, min_v + (max_v-min_v)*(perc_change/max_thresh) );
				            hsbvals_green[2]=(float)target_v; 
							base_color=Color.HSVToColor( hsbvals_green );			            
						}						
						else {
							// min_v + (1-min_v)*(perc_change/min_thresh)
							if( Math.abs( min_thresh )<0.0001 )
								min_thresh=-0.0001;
							// Same mapping for losses. Both perc_change and min_thresh are
							// negative, so their ratio is positive: for -0.01 against -0.02 the
							// brightness is 0.55.
							double target_v=Math.min( max_v, min_v + (max_v-min_v)*(perc_change/min_thresh) );
				            hsbvals_red[2]=(float)target_v;
							base_color=Color.HSVToColor( hsbvals_red );			            
						}
	                }

	                // brighter color on upper right corner
	                float[] hsbvals=new float[3];
	                // The highlight colour is the base colour with its saturation cut to a third.
	                // The gradient runs from the highlight at top-right to the base colour at
	                // bottom-left.
	                Color.colorToHSV( base_color, hsbvals );
	                hsbvals[1]/=3;
	                int bright_color=Color.HSVToColor( hsbvals );
	                
	                int[] colors={bright_color,base_color};
	                GradientDrawable background_rect = new GradientDrawable( GradientDrawable.Orientation.TR_BL, colors );
	                background_rect.setShape(GradientDrawable.RECTANGLE);
	                
	                // default no alert
	                int color_width=0;
	                int color_code=Color.YELLOW;
	                
	                // intraday scan criteria border
	                if( s.m_app_id==1 || s.m_app_id==4 ) {
	                	// For app ids 1 and 4, a symbol with a scan criterion gets a 3-pixel
	                	// border. Criteria 1 and 3 use one fixed colour; any other positive value
	                	// uses the other.
	                	Singleton.ScanInfo scan_info=s.scan_map.get( symbol_info.m_symbol );
		                if( scan_info!=null && scan_info.m_criteria>0 ) {
		                	color_width=3;
		                	if( scan_info.m_criteria==1 || scan_info.m_criteria==3 )
		                		color_code=0xff83e1df;
		                	else
		                		color_code=0xffff83df;
			                float[] hsbvals2=new float[3];
							Color.colorToHSV( color_code, hsbvals2 );
							color_code=Color.HSVToColor( hsbvals2 );		                	
		                }
	                }
	                else if( s.m_app_id==2 ) {
	                	// news sentiment border
	                	Singleton.NewsSentimentInfo sentiment_info=s.sentiment_map.get( symbol_info.m_symbol );
	                	// For app id 2, a symbol with sentiment data gets a 5-pixel border. Its
	                	// colour follows the tile-colour rule, with m_max_sentiment and
	                	// m_min_sentiment as the thresholds.
	                	if( sentiment_info!=null ) {
	                		color_width=5;
	                		double sentiment_val=sentiment_info.m_sentiment;
	                		int base_color2;
	                		int positive_color=0xff83e1df;
	                		int negative_color=0xffff83df;
	                		// At or beyond a sentiment threshold the full colour is used. Between
	                		// them, the brightness scales from 0.1 to 1.0, and a value under 0.003
	                		// in size gives the dim middle hue.
	                		if( sentiment_val>=s.m_max_sentiment ) {
	                			base_color2=positive_color;
	                		}
	                		else if( sentiment_val<=s.m_min_sentiment ) {
	                			base_color2=negative_color;
	                		}
	                		else {
	            				// base color
		        	            float[] hsbvals_red=new float[3];
		        				Color.colorToHSV( negative_color, hsbvals_red );
		        	            float[] hsbvals_green=new float[3];
		        				Color.colorToHSV( positive_color, hsbvals_green );
		        				// normalize min to 0.1, max to 1.0
		        				double max_v=1.0, min_v=0.1;
		        	            if( Math.abs( sentiment_val )<0.003 ) {
		        	            	// dim neutral color
		        	            	float target_h=(hsbvals_green[0]+hsbvals_red[0])/2;
		        	            	hsbvals_red[0]=target_h;
		        	                hsbvals_red[2]=0.15f; 
		        					base_color2=Color.HSVToColor( hsbvals_red );
		        				}		                	
		        				else if( sentiment_val>=0 ) {
		        					// min_v + (1-min_v)*(sentiment_val/max_sentiment)
		        					double target_v=Math.min( max_v, min_v + (max_v-min_v)*(sentiment_val/s.m_max_sentiment) );
		        		            hsbvals_green[2]=(float)target_v;
		        					base_color2=Color.HSVToColor( hsbvals_green );			            
		        				}						
		        				else {
		        					// min_v + (1-min_v)*(sentiment_val/min_sentiment)
		        					double target_v=Math.min( max_v, min_v + (max_v-min_v)*(sentiment_val/s.m_min_sentiment) );
		        		            hsbvals_red[2]=(float)target_v;
		        					base_color2=Color.HSVToColor( hsbvals_red );			            
	        					}
	        				}
	                		float[] hsbvals2=new float[3];
							Color.colorToHSV( base_color2, hsbvals2 );
							base_color2=Color.HSVToColor( hsbvals2 );
	                		color_code=base_color2;
	                	}
	                }
	                
	                // With width 0 (no scan or sentiment data) no border shows. The yellow default
	                // colour is then never seen.
	                background_rect.setStroke( color_width, color_code );
	                background_rect.setCornerRadius( 5 );
	                background_rect.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	                background_rect.setGradientCenter( 1, 0 );
	                background_rect.setGradientRadius( 100 );

	                ImageView background_image = (ImageView) gridView.findViewById( R.id.background_rect );
	                background_image.setImageDrawable( background_rect );

	                // set base liner disable
	                ImageView baseliner_image = (ImageView) gridView.findViewById( R.id.base_liner );
	                baseliner_image.setVisibility( View.GONE );
	                
	                // separate stock days low and high
	                String[] range_parts=symbol_info.m_days_range.split( "[- ]+" );
	                // m_days_range is split on runs of dashes and spaces: "12.5 - 13.2" gives a
	                // low of 12.5 and a high of 13.2. Parse failures leave the old values in
	                // place.
	                try {
	                	symbol_info.m_days_low=Double.parseDouble( range_parts[0] );
	                }
	                catch( Exception e1 ) { }
	                try {
	                	symbol_info.m_days_high=Double.parseDouble( range_parts[1] );
	                }
	                catch( Exception e1 ) { }
	                
	                // Alert icon priority: green when the price has risen above the high alert,
	                // red when it has fallen below the low alert, yellow when only the day's range
	                // has crossed an alert, and otherwise the sign of the scan alert. Levels below
	                // 0.001 count as unset.
	                ImageView alertball_image = (ImageView) gridView.findViewById( R.id.alert_ball );
                    // bullish alert price
                   	if( symbol_info.m_alert_high_price<symbol_info.m_last_trade_price && symbol_info.m_alert_high_price>=0.001 && symbol_info.m_last_trade_price>=0.001 ) {
                		alertball_image.setImageResource( R.drawable.alert_ball_green );
                		alertball_image.setVisibility( View.VISIBLE );
                	}
                    // bearish alert
                	else if( symbol_info.m_alert_low_price>=0.001 && symbol_info.m_alert_low_price>symbol_info.m_last_trade_price && symbol_info.m_last_trade_price>=0.001 ) {
                		alertball_image.setImageResource( R.drawable.alert_ball_red );                	
                		alertball_image.setVisibility( View.VISIBLE );
                	}
                	// day range crossed the alert levels (weak caution)
                   	else if( symbol_info.m_alert_low_price>=0.001 && symbol_info.m_alert_low_price>symbol_info.m_days_low && symbol_info.m_days_low>=0.001 ) {
                		alertball_image.setImageResource( R.drawable.alert_ball_yellow );
                		alertball_image.setVisibility( View.VISIBLE );
                	}
                	else if( symbol_info.m_alert_high_price>=0.001 && symbol_info.m_alert_high_price<symbol_info.m_days_high && symbol_info.m_days_high>=0.001 ) {
                		alertball_image.setImageResource( R.drawable.alert_ball_yellow );
                		alertball_image.setVisibility( View.VISIBLE );
                	}
                	else {
	                	// The scan alert is used only when the scan criterion is positive. A
	                	// positive m_alert shows green, a negative one red, and zero hides the
	                	// icon.
	                	int criteria=0;
	                	Singleton.ScanInfo scan_info=s.scan_map.get( symbol_info.m_symbol );
		                if( scan_info!=null && scan_info.m_criteria>0 )
		                	criteria=scan_info.m_alert;
	                	if( criteria>0 ) {
	                		alertball_image.setImageResource( R.drawable.alert_ball_green );
	                		alertball_image.setVisibility( View.VISIBLE );
	                	}
	                	else if( criteria<0 ) {
	                		alertball_image.setImageResource( R.drawable.alert_ball_red );                	
	                		alertball_image.setVisibility( View.VISIBLE );
	                	}
	                	else
	                		alertball_image.setVisibility( View.GONE );
                	}
	
	                //----------------------------------------
	                // display symbol and price/change
	                TextView symbol_label = (TextView) gridView.findViewById( R.id.symbol );
	                // The font shrinks with the length of the symbol: 16 dip up to 6 characters,
	                // 14 for 7 to 8, 12 for 9 to 10, and 10 beyond that. For example, "SBIN.NS"
	                // displays as "SBIN" at 16 dip.
	                if( symbol_label!=null ) {
	                	symbol_label.setText( display_symbol.toUpperCase() );
	                    // set text size based on symbol string length
	                	if( display_symbol.length()>10 )
	                		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 10 );
	                    else if( display_symbol.length()>8 )
	                		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
	                    else if( display_symbol.length()>6 )
	                		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
	                	else
	                		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
	                }
	                
	                // price label
	                TextView price_label = (TextView) gridView.findViewById( R.id.price_info );
	                if( price_label!=null ) {
	                	String price_change_str="";
	                	String price_str="N/A";
		                // Flag-1 rows show no change text, only a four-decimal price. Other rows
		                // get an up mark for a change of zero or more and a down arrow for a
		                // negative change, followed by the absolute value.
		                if( !symbol_info.test_flag( 1 ) ) {
		                	// Prices below 0.1 format the change with format_number to 4 places;
		                	// other prices use the Singleton's DF3.
		                	if( symbol_info.m_last_trade_price<0.1 ) {
		                		if( symbol_info.m_change>=0 )
		                			price_change_str+="\u25B2"+s.format_number( symbol_info.m_change, 4, true );
		                		else
		                			price_change_str+="\u2193"+s.format_number( Math.abs( symbol_info.m_change ), 4, true );
		                	}
		                	else {
		                		if( symbol_info.m_change>=0 )
		                			price_change_str+="\u25B2"+s.DF3.format( symbol_info.m_change );
		                		else
		                			price_change_str+="\u2193"+s.DF3.format( Math.abs( symbol_info.m_change ) );
		                	}
		                }
		                // The price stays "N/A" unless it is above 0.001, so a stock whose quote
		                // has not arrived yet shows N/A rather than 0.
		                if( symbol_info.m_last_trade_price>0.001 ) {
			                if( symbol_info.test_flag( 1 ) ) 
			                	price_str=LookupActivity.this.DF4.format( symbol_info.m_last_trade_price );
			                else
			                	price_str=s.format_number( symbol_info.m_last_trade_price, 5, false );
		                }

		                price_label.setText( price_str+price_change_str );
	                }
	                
	                // extra label
	                TextView extra_label = (TextView) gridView.findViewById( R.id.extra_info );
	                if( extra_label!=null ) {
	                	// m_extra_mode picks what the third line shows: percent change, volume,
	                	// day range, or sentiment values. The sort listener sets it from the sort
	                	// selection.
	                	switch( s.m_extra_mode ) {
	                	case 0:
	                		if( symbol_info.m_change>0 ) {
	                			String signed_str="+"+symbol_info.m_perc_change;
	                		}
	                		String extra_str=symbol_info.m_perc_change;	       
	                		extra_label.setText( extra_str );
	                		break;

	                	case 1:
	                		extra_str="v:"+symbol_info.m_volume;
	                		extra_label.setText( extra_str );
	                		break;
	                	case 2:
	                		// label
	                		extra_str="N/A - N/A";
	                		// "N/A - N/A" is shown only when both the low and the high are exactly
	                		// 0.
	                		if( symbol_info.m_days_low!=0 || symbol_info.m_days_high!=0 )
	                			extra_str=s.format_number( symbol_info.m_days_low, 4, false )+"-"+s.format_number( symbol_info.m_days_high, 4, false );
	    	                extra_label.setText( extra_str );
	                		break;
	                	
	                	case 3:
	                		Singleton.NewsSentimentInfo sentiment_info=s.sentiment_map.get( symbol_info.m_symbol );
	                		extra_str="s:";	       
	                		if( sentiment_info!=null ) {
	                			double val=sentiment_info.m_sentiment;
	                			extra_str+=s.DF2.format( val );
	                		}
	                		else
	                			extra_str+="N/A";
	                		extra_label.setText( extra_str );
	                		break;

	                	case 4:
	                		sentiment_info=s.sentiment_map.get( symbol_info.m_symbol );
	                		extra_str="z:";	       
	                		if( sentiment_info!=null ) {
	                			double val=sentiment_info.m_zscore;
	                			extra_str+=s.DF2.format( val );
	                		}
	                		else
	                			extra_str+="N/A";	       
	                		extra_label.setText( extra_str );
	                		break;

	                	case 5:
	                		sentiment_info=s.sentiment_map.get( symbol_info.m_symbol );
	                		extra_str="z-s:";	       
	                		if( sentiment_info!=null ) {
	                			// Mode 5 shows the z-score minus the sentiment, with two decimals.
	                			// When no sentiment data exists, the label is plain "N/A" without
	                			// its prefix.
	                			double val=sentiment_info.m_zscore-sentiment_info.m_sentiment;
	                			extra_str+=s.DF2.format( val );
	                		}
	                		else
	                			extra_str="N/A";	       
	                		extra_label.setText( extra_str );
	                		break;

	                	case 6:
	                		sentiment_info=s.sentiment_map.get( symbol_info.m_symbol );
	                		extra_str="s(5):";	       
	                		if( sentiment_info!=null ) {
	                			double val=sentiment_info.m_sent_ma5;
	                			extra_str+=s.DF2.format( val );
	                		}
	                		else
	                			extra_str="N/A";	       
	                		extra_label.setText( extra_str );
	                		break;
	                	}// switch

	                }
	            }// symbol_info!=null
	            // The tile branch returns here, so the list-row code below runs only for the list
	            // layout.
	            return gridView;
	        }

        	// list view rows===============================================================================
            if( v==null ) {
	            // A row view is inflated only when none can be recycled. The fields below
	            // overwrite it for the new position.
	            LayoutInflater vi=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v=vi.inflate( viewResourceId, null);
            }
            
            // fill in new information
            Singleton.StockInfo row_info=s.stock_info_list.get(position);
            // The list row also reads the Singleton list directly by position, like the tile
            // branch.
            if( row_info!=null ) {
                // set symbol string
                TextView symbol_label = (TextView) v.findViewById( R.id.stock_symbol );		        
                if( symbol_label!=null ) {
                	if( symbol_label!=null ) {
                		symbol_label.setText( display_symbol.toUpperCase() );
                        // set text size based on symbol string length
                        if( display_symbol.length()>10 )
                    		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 10 );
                        else if( display_symbol.length()>8 )
                    		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
                        else if( display_symbol.length()>6 )
                    		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
                    	else
                    		symbol_label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 16 );
                	}
                }
                // set trend icon
                ImageView tick_image = (ImageView) v.findViewById( R.id.imgIcon );
                if( tick_image!=null ) {
                	// An up tick is shown for a zero or positive change, and a down tick
                	// otherwise.
                	if( row_info.m_change>=0 )
                		tick_image.setImageResource( R.drawable.stock_uptick );
                	else
                		tick_image.setImageResource( R.drawable.stock_downtick );
                }
                
                // set company name string
                TextView name_label = (TextView) v.findViewById( R.id.company_name_str );		        
                if( name_label!=null )
                	name_label.setText( row_info.m_company_name );
                // set trading time string
                TextView time_label = (TextView) v.findViewById( R.id.trade_time_str );		        
                	if( time_label!=null )
                	time_label.setText( row_info.m_trade_time );
                // set last price string
                TextView price_label = (TextView) v.findViewById( R.id.last_price );		        
                if( price_label!=null ) {
	                // Flag-1 rows show four decimals; other rows use two, so 123.456 shows as
	                // "123.46".
	                if( row_info.test_flag( 1 ) ) 
	                	price_label.setText( LookupActivity.this.DF4.format( row_info.m_last_trade_price ) );
	                else
	                	price_label.setText( LookupActivity.this.DF2.format( row_info.m_last_trade_price ) );
                }

                // set range of the day or quick sentiment view
                TextView range_label = (TextView) v.findViewById( R.id.days_range_str );		        
                if( range_label!=null ) {
                	// Same mode switch as the tiles, but the sentiment modes show 0.00 instead of
                	// N/A when a symbol has no sentiment data.
                	switch( s.m_extra_mode ) {
                	case 0:
                		if( row_info.m_change>0 ) {
                			String signed_str="+"+row_info.m_perc_change;
                		}
                		String extra_str=row_info.m_perc_change;	       
                		range_label.setText( extra_str );
                		break;
                	
                	case 1:
                		extra_str="v:"+row_info.m_volume;
                		range_label.setText( extra_str );
                		break;
                	case 2:
                		// label
                		extra_str="N/A - N/A";
                		if( row_info.m_days_low!=0 || row_info.m_days_high!=0 )
                			extra_str=s.format_number( row_info.m_days_low, 4, false )+"-"+s.format_number( row_info.m_days_high, 4, false );
	                	range_label.setText( extra_str );
                		break;
                	
                	case 3:
                		Singleton.NewsSentimentInfo sentiment_info=s.sentiment_map.get( row_info.m_symbol );
                		double val=0;	       
                		if( sentiment_info!=null )
                			val=sentiment_info.m_sentiment;
                		extra_str="s:"+s.DF2.format( val );
                		range_label.setText( extra_str );
                		break;

                	case 4:
                		sentiment_info=s.sentiment_map.get( row_info.m_symbol );
                		val=0;	       
                		if( sentiment_info!=null )
                			val=sentiment_info.m_zscore;
                		extra_str="z:"+s.DF2.format( val );
                		range_label.setText( extra_str );
                		break;

                	case 5:
                		sentiment_info=s.sentiment_map.get( row_info.m_symbol );
                		val=0;	       
                		if( sentiment_info!=null )
                			val=sentiment_info.m_zscore-sentiment_info.m_sentiment;
                		extra_str="z-s:"+s.DF2.format( val );
                		range_label.setText( extra_str );
                		break;

                	}// switch
                }// if

                // set price change and percentage change string
                TextView price_change_label = (TextView) v.findViewById( R.id.price_change );		        
                if( price_change_label!=null ) {
                	// Zero change leaves the text colour as it is. Positive and negative changes
                	// are coloured according to the locale rule set in is_chinese.
                	if( is_chinese ) {
	                	if( row_info.m_change>0 )
	                		price_change_label.setTextColor( Color.RED );
	                	else if( row_info.m_change<0 )
	                		price_change_label.setTextColor( Color.GREEN );
                	}
                	else {
	                	if( row_info.m_change>0 )
	                		price_change_label.setTextColor( Color.GREEN );
	                	else if( row_info.m_change<0 )
	                		price_change_label.setTextColor( Color.RED );
                	}
	                // The change and percentage are shown as "(change/percent)". The change uses
	                // four decimals for flag-1 rows and two otherwise.
	                if( row_info.test_flag( 1 ) )
	                	price_change_label.setText( "(" + LookupActivity.this.DF4.format( row_info.m_change ) + "/" + row_info.m_perc_change + ")" );
	                else
	                	price_change_label.setText( "(" + LookupActivity.this.DF2.format( row_info.m_change ) + "/" + row_info.m_perc_change + ")" );
                }
                // set volume string
                TextView volume_label = (TextView) v.findViewById( R.id.volume_str );		        
                if( volume_label!=null )
                	volume_label.setText( "vol:" + row_info.m_volume );
            }
            return v;
		}
	}
    
	//=========================================================
	// Custom combobox listener class
	class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		  @Override
		  public void onItemSelected( AdapterView<?> parent, View view, int pos,long id ) {
			  // Ignored while m_loading is set, so loadFieldValues can restore the saved selection
			  // without re-sorting.
			  if( !m_loading ) {
				  Singleton s=Singleton.getInstance();
				  s.m_sortby_index=pos;

				  // pick the extra label mode from the sort selection
				  if( Singleton.test_flag( 1024 ) ) {
					  // With Singleton.test_flag(1024) set, sort positions 2 and 3 switch the
					  // extra label to percent change, and position 4 or higher switches it to
					  // mode pos − 1, so position 4 shows mode 3. Positions 0 and 1 keep the
					  // current mode.
					  if( pos==2 || pos==3 )
						  s.m_extra_mode=0;
					  else if( pos>=4 )
						  s.m_extra_mode=pos-1;
				  }
				  
				  // The stored index is applied with sort_stock_list, and both views are redrawn,
				  // because the adapters read the list by position.
				  s.sort_stock_list( s.m_sortby_index );
				  invalidate_collection();
			  }// if
		  }
		  @Override
		  public void onNothingSelected( AdapterView<?> arg0 ) { }
	}

	//=========================================================
    // autocomplete
	public class StockSymbolAdapter extends ArrayAdapter<Singleton.StockSymbol> {

        /**
         * The layout id for each suggestion row.
         */
        private int viewResourceId;
        ArrayList<Singleton.StockSymbol> result_list=new ArrayList<Singleton.StockSymbol>();
        
		public StockSymbolAdapter(Context context, int viewResourceId, ArrayList<Singleton.StockSymbol> suggested_items ) {
	    	super( context, viewResourceId, suggested_items );
			this.viewResourceId=viewResourceId;
		}

		/**
		 * Reads suggested_symbols rather than the adapter's own items. The bounds check returns
		 * the row unfilled if the list is shorter than the position asked for.
		 */
		@Override 
		public View getView( int position, View convertView, ViewGroup parent ) {
		    View v=convertView;
		    if( v==null ) {
		    	LayoutInflater vi;
		        vi=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        v=vi.inflate( viewResourceId, null );
		    }
		        
		    if( suggested_symbols!=null && suggested_symbols.size()>position ) {
			    Singleton.StockSymbol symbol_info=suggested_symbols.get( position );
			    if( symbol_info!=null ) {
				    TextView customerNameLabel = (TextView) v.findViewById( R.id.my_autocomplete_text );
				    if( customerNameLabel!=null )
				    	customerNameLabel.setText( symbol_info.m_symbol.toUpperCase()+": "+symbol_info.m_company_name );
			    }
		    }
	        return v;
		}

		@Override
		public Filter getFilter() {
		    // Returns the custom filter, so the autocomplete view uses symbol search instead of
		    // ArrayAdapter's default prefix matching.
		    return nameFilter;
		}
		
		/**
		 * Custom Filter implementation for custom suggestions we provide.
		 */
		Filter nameFilter = new Filter() {
		    @Override
		    public String convertResultToString( Object resultValue ) {
		    	// When a suggestion is picked, the field is filled with just the upper-case
		    	// symbol, not the "SYMBOL: name" row text.
		    	Singleton.StockSymbol symbol_info=(Singleton.StockSymbol) resultValue;
		    	String str="";
		    	if( symbol_info!=null )
		    		str=symbol_info.m_symbol.toUpperCase();
		        return str;
		    }
		    
		    @Override
		    protected FilterResults performFiltering( CharSequence constraint ) {
		    	// Runs on the filter's worker thread. Empty results (count 0, values null) are
		    	// returned when there is no constraint or while m_loading is set.
		    	FilterResults filterResults=new FilterResults();
		    	filterResults.values=null;
		    	filterResults.count=0;
		    	if( constraint!=null && !m_loading ) {
		    		String search_str=constraint.toString();
		    		// search_symbol fills the shared search_result_list, and a clone is handed on,
		    		// so a later search cannot change the list while publishResults is copying it.
		    		Singleton s=Singleton.getInstance();
					s.search_symbol( getApplicationContext(), search_str, false );
					//----------------------------------------
					// move search results into the filter results
					filterResults.values=s.search_result_list.clone();
					filterResults.count=s.search_result_list.size();
				}// if
				return filterResults;
		    }
		
		    @Override
		    protected void publishResults( CharSequence constraint, FilterResults results ) {
		    	// Runs on the UI thread. suggested_symbols is cleared and, when there are results,
		    	// refilled from the cloned list before the change is reported. No results
		    	// invalidate the dropdown instead.
		    	if( !m_loading ) {
		    		suggested_symbols.clear();
		    		if( results!=null && results.count>0 ) {
		                // we have filtered results
		                ArrayList<Singleton.StockSymbol> result_map=(ArrayList<Singleton.StockSymbol>) results.values;
		                suggested_symbols.addAll( result_map );
		                notifyDataSetChanged();
		    		}
		        	else {
		    			// no results
		                notifyDataSetInvalidated();
		        	}
		    	}//if
		    }
		};		
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Items are hidden by position in the inflated menu. Indices 5, 7 and 10 must match the
		// order in the menu resource, and reordering that resource would hide the wrong items.
		getMenuInflater().inflate( R.menu.activity_lookup, menu );
	    
		Singleton s=Singleton.getInstance();
        // hide the purchase menu item
        if( s.hide_purchase_from_menu() ) {
        	// When hide_purchase_from_menu() is true, item 7 is disabled and hidden.
        	menu.getItem( 7 ).setEnabled( false ); 
        	menu.getItem( 7 ).setVisible( false );       	          	
        }
			
		// App id 2 hides items 5 and 10; app ids 5 and 6 hide item 10 only.
		if( s.m_app_id==2 ) {
	        menu.getItem( 5 ).setEnabled( false ); 
	        menu.getItem( 5 ).setVisible( false );       	          	
	        menu.getItem( 10 ).setEnabled( false ); 
	        menu.getItem( 10 ).setVisible( false );       	          	  
		}// if
		else if( s.m_app_id==5 || s.m_app_id==6 ) {
	        menu.getItem( 10 ).setEnabled( false ); 
	        menu.getItem( 10 ).setVisible( false );       	          	  
		}// if
		
		return super.onCreateOptionsMenu( menu );
	}

	@Override 
	public boolean onOptionsItemSelected( MenuItem item ) {
		Singleton s=Singleton.getInstance();

		// Most actions stop the service before opening another screen. Every case returns true,
		// including unknown ids, so the menu event is always treated as handled.
		switch( item.getItemId() ) {
			case android.R.id.home:
		        // The action-bar home button enabled in onCreate opens the options menu here.
		        openOptionsMenu();
		        break;
	      
			case R.id.connect_tradier_menuitem:
				// When already connected, this only confirms; otherwise it shows the same connect
				// prompt used by the trade menu items.
				if( s.has_valid_tradier_access_token( getApplicationContext() ) ) {
			        String msg_str=getResources().getString( R.string.tradier_trade_msg1 );
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
					// set title
					alertDialogBuilder.setTitle( "Connected!" );
					// set dialog message
					alertDialogBuilder
						.setMessage( msg_str )
						.setPositiveButton( "Ok", null )
						.setCancelable( false );
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
				}
				else
					prompt_tradier_info();
				break;
				
			case R.id.add_symbol_menuitem:
				show_symbol_entry();
				break;

			case R.id.intraday_scan_menuitem:
				stopService();
				intraday_scan();
				break;

			case R.id.file_open_menuitem:
				stopService();
				Intent intent=new Intent( this, FileOpenActivity.class );
		        startActivity( intent );
				break;

			case R.id.file_save_menuitem:
				stopService();
				startActivity( new Intent( this, FileSaveActivity.class ) );
				break;
				
			case R.id.activate_license_menuitem:
				stopService();
		    	intent=new Intent( this, PaymentMenuActivity.class );
	    	    startActivity( intent );
				break;
	              
			case R.id.search_menuitem:
				stopService();
				intent=new Intent( this, SearchActivity.class );
				startActivity( intent );
				break;
	              
			case R.id.bulk_menuitem:
				// Bulk caching needs m_activated_flags of at least 4. Below that, users with the
				// m_amazon_app flag see the availability date, and others are sent to the payment
				// screen.
				if( s.m_activated_flags<4 ) {
	    			if( s.m_amazon_app ) {
			        	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
						// set title
						alertDialogBuilder.setTitle( "Please wait!" );
						// set dialog message
						alertDialogBuilder
							.setMessage( "This feature will be available on "+s.m_amazon_activation_date )
							.setPositiveButton( "Ok", null )
							.setCancelable( false );
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						// show it
						alertDialog.show();
	    			}
	    			else {
				        AlertDialog dialog = new AlertDialog.Builder( this )
			        	   .setIcon(android.R.drawable.ic_dialog_alert )
			        	   .setTitle( "Downloading All Charts!" )
				    	   .setMessage( "This is an expensive operation that downloads all charts from the server in preparation to go Offline! You must subscribe to Pro-Charts package or above to use this function!" )
				    	   .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
				    		   public void onClick( DialogInterface dialog, int id ) {
					              // stop service
					              stopService();
					              // open the payment menu
					              Intent intent = new Intent(LookupActivity.this, PaymentMenuActivity.class);
					              startActivity( intent );
				    		   }
				    	   })
				    	   .setNegativeButton( "No", null ).show();
				        
	    			}
		    	}
				else {
					// check for timestamp if it has been more than 2 hours
			        long curr_time=System.currentTimeMillis();
			  		// A second run within 7200000 ms (2 hours) of m_bulk_timestamp is refused.
			  		// That timestamp is not set here, so some other code must record it when a run
			  		// is done.
			  		long time_diff=curr_time-s.m_bulk_timestamp;
					long time_thresh=7200000;
					if( time_diff<time_thresh ) {					
				        AlertDialog dialog = new AlertDialog.Builder( this )
					    	   .setIcon(android.R.drawable.ic_dialog_alert )
					    	   .setTitle( "Downloading All Charts!" )
					    	   .setMessage( "This is an expensive operation that downloads all charts from the server in preparation to go Offline! You have already performed this function within 2 hours. "+
					    			   "In order to reduce server burden, you must wait at least 2 hours before performing bulk caching!" )
					    	   .setPositiveButton( "Ok", new DialogInterface.OnClickListener() { public void onClick( DialogInterface dialog, int id ) { } } ).show();
					}
					else {
				        AlertDialog dialog = new AlertDialog.Builder( this )
					    	   .setIcon(android.R.drawable.ic_dialog_alert )
					    	   .setTitle( "Downloading All Charts!" )
					    	   .setMessage( "This is an expensive operation that downloads all charts from the server in preparation to go Offline! It can take up to 15 minutes, and cannot be called again within 2 hours.\n"+
					    			   "Note if you have large portfolio, it is capped off at 100 stocks for EOD redownloading, unlimited for 7 day patching." )
					    	   .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
					    		   public void onClick( DialogInterface dialog, int id ) {
					              // execute service
					              Intent intent = new Intent(LookupActivity.this, calculateService.class);
					              // Only starts the service; the BULK_CACHING and DONE_BULK
					              // statuses drive the progress dialog and the final summary.
					              intent.putExtra( "bulk_caching", 1 );
					              startService( intent );
					    		   }
					    	   })
					    	   .setNegativeButton("No", null).show();
					}					
				}
				break;

			case R.id.change_view_menuitem:
				toggle_tiles_view();
				break;

			case R.id.share_menuitem:
				do_share();
				break;

			case R.id.help_menuitem:
				Intent help_page_intent = new Intent(LookupActivity.this, HelpActivity.class);
	        	help_page_intent.putExtra("first_time", false);
	        	startActivity(help_page_intent);				
				break;

			case R.id.menu_settings:
				stopService();
				startActivity( new Intent( this, SettingsActivity.class ) );
				break;

			case R.id.pelralia_menuitem:
				stopService();
				startActivity( new Intent( this, AboutActivity.class ) );
				break;

			case R.id.about_trendline_menuitem:
				stopService();
				if( s.m_app_id==3 )
					startActivity( new Intent( this, AboutDeMarkActivity.class ) );
				else
					startActivity( new Intent( this, AboutTrendlinesActivity.class ) );
				break;

			case R.id.screener_menuitem:
				stopService();
				Intent screener_menu_intent = new Intent(LookupActivity.this, ScreenerMenuActivity.class);
	        	startActivity( screener_menu_intent );				
				break;
			default:
				break;
	    }
	    return true;
	}
	  
	/**
	 * Captures the visible list or grid as a bitmap, writes it as a PNG to public storage, and
	 * offers it through ACTION_SEND. Any failure while writing or sharing shows a storage notice
	 * instead.
	 */
	public void do_share() {
		Singleton s=Singleton.getInstance();

		Bitmap bitmap;
		// Only the view for the current mode is captured. The drawing cache is turned off after
		// copying, so the bitmap keeps its own pixels.
		if( s.m_view_mode==1 ) {
    		GridView parent_view = (GridView) findViewById(R.id.gridView1);
    		parent_view.setDrawingCacheEnabled( true );
    		bitmap = Bitmap.createBitmap( parent_view.getDrawingCache() );
    		parent_view.setDrawingCacheEnabled( false );		    		
		}
		else {
    		ListView parent_view = (ListView) findViewById(R.id.listView1);
    		parent_view.setDrawingCacheEnabled( true );
    		bitmap = Bitmap.createBitmap( parent_view.getDrawingCache() );
    		parent_view.setDrawingCacheEnabled( false );		    		
		}
		
    	// save bitmap into an external path
		String file_path=s.m_public_storage_dir + File.separator + "StockTiles_screenshot.png";
		// The same file name is used every time, so each share overwrites the previous screenshot.
		File myPath = new File( file_path );
		try {
				FileOutputStream fos=new FileOutputStream( myPath );
				try {
					// PNG is lossless, so Bitmap.compress ignores the quality value 90 for this
					// format. The stream is closed in finally even if the write fails.
					bitmap.compress( Bitmap.CompressFormat.PNG, 90, fos );
					fos.flush();
				}
				finally {
					fos.close();
				}
				Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
				emailIntent.setType( "text/plain" );
				// The image is attached as a file URI to the path just written, and the message
				// text ends with a store link built from the package name.
				emailIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse( "file://"+file_path ) );
				if( s.m_amazon_app )
					emailIntent.putExtra( Intent.EXTRA_TEXT, "\n\nThis is a screenshot of NewsSentiment Android App. http://www.amazon.com/gp/mas/dl/android?p="+getResources().getText( R.string.package_name ) );
				else
					emailIntent.putExtra( Intent.EXTRA_TEXT, "\n\nThis is a screenshot of NewsSentiment Android App. https://play.google.com/store/apps/details?id="+getResources().getText( R.string.package_name ) );
		        String title_str=getResources().getString( R.string.general_str_screenshot_title );
				emailIntent.putExtra( Intent.EXTRA_SUBJECT, title_str );
				final PackageManager pm = getPackageManager();
				// The share intent starts only if some app can handle it; otherwise nothing
				// happens and the service keeps running.
				final List<ResolveInfo> activities = pm.queryIntentActivities( emailIntent, 0 );
		        if( activities.size()>0 ) {
		            stopService();
		            startActivity( emailIntent );
		        }
			}
			catch( Exception e ) {
        		// Any exception, including failing to open the file, ends in this message, which
        		// uses the SD-card and save strings.
        		String save_msg=getResources().getString( R.string.settings_str_save_msg );
		    	String sd_card_msg=getResources().getString( R.string.settings_str_sd_card );
		    	String ok_str=getResources().getString( R.string.button_str_ok );
		    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( LookupActivity.this );
                alertDialogBuilder.setTitle( sd_card_msg );
                alertDialogBuilder
                    .setMessage( save_msg )
                    .setPositiveButton( ok_str, new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int id ) {
                        }
                    })
                    .setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();		
			}
	}
	// invalidate anything in the listview collection
    public void invalidate_collection() {
    	// Redraws the view for the current mode, makes it visible, and notifies only that view's
    	// adapter. The hidden view is refreshed when the mode changes and it is redrawn.
    	Singleton s=Singleton.getInstance();
	    ListView listview = (ListView) findViewById( R.id.listView1 );
	    GridView gridview = (GridView) findViewById( R.id.gridView1 );
	    if( s.m_view_mode==0 ) {
	    	listview.setVisibility( View.VISIBLE );
	    	((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
	    }
	    else {
	    	gridview.setVisibility( View.VISIBLE );
	    	((BaseAdapter) gridview.getAdapter()).notifyDataSetChanged(); 
	    }
	}
	
    /**
     * Starts the intraday scan when Singleton.test_flag(32) is set. With no scan entries it
     * explains how to add one. With more than 20 it asks for confirmation first; otherwise it
     * starts at once.
     */
    public void intraday_scan() {
    	Singleton s=Singleton.getInstance();
        // Without flag 32, the user can only go to the payment screen; no scan is started.
        if( !Singleton.test_flag( 32 ) ) {
	        new AlertDialog.Builder( this )
	    	   .setIcon(android.R.drawable.ic_dialog_alert )
	    	   .setTitle( "Subscription required!" )
	    	   .setMessage( "Intraday TR indicator scans require TR/TD or Master Trader packages. To subscribe, please select Continue." )
	    	   .setPositiveButton( "Continue", new DialogInterface.OnClickListener() {
	    		   public void onClick( DialogInterface dialog, int id ) {
	    			   // stop service
	    			   stopService();
	    			   // open the payment menu
		               Intent intent = new Intent(LookupActivity.this, PaymentMenuActivity.class);
		               startActivity( intent );
	    		   }
	    	   })
	    	   .setNegativeButton( "Cancel", null).show();
	    }
		else {
			int num_stocks=s.scan_map.size();
			// The scan list is scan_map, filled by alerts, not stock_info_list, so an empty map
			// means nothing to scan even when the portfolio has stocks.
			if( num_stocks==0 ) {
				new AlertDialog.Builder( this )
			    	   .setIcon(android.R.drawable.ic_dialog_alert )
			    	   .setTitle( "Nothing to scan!" )
			    	   .setMessage( "You have not setup any intraday TR indicator alerts! To do so, please long press on a symbol tile and select Set Alert." )
			    	   .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
			    		   public void onClick( DialogInterface dialog, int id ) {
			    		   }
			    	   }).show();
				
			}
			else if( num_stocks>20 ) {
				// Exactly 20 stocks run without asking; 21 or more need a Yes.
				new AlertDialog.Builder( this )
			    	   .setIcon(android.R.drawable.ic_dialog_alert )
			    	   .setTitle( "Too many stocks to scan!" )
			    	   .setMessage( "You have more than 20 stocks for intraday scan. It can be a very slow operation and potentially hang your application. Are you sure you want to continue?\nAlternatively you can remove stocks from scan list by setting alert criteria to None." )
			    	   .setPositiveButton( "Yes", new DialogInterface.OnClickListener() {
			    		   public void onClick( DialogInterface dialog, int id ) {
			    			   Intent intent=new Intent( LookupActivity.this, calculateService.class );
			    			   intent.putExtra( "intraday_scan", 1 );
			    			   startService( intent );
			    		   }
			    	   })
			    	   .setNegativeButton("No", null).show();
					
			}
			else {
			   // The service reports back through SCAN_START, SCAN_PROGRESS and DONE_SCAN.
			   Intent intent=new Intent( this, calculateService.class );
			   intent.putExtra( "intraday_scan", 1 );
			   startService( intent );
			}
		}
    }// intraday scan

    
    /**
     * Sends the whole portfolio to the service as one request. It is called from the refresh icon,
     * the auto-refresh timer thread, and DONE_TOPTRENDING.
     */
    private void refresh_quotes() {
        Singleton s=Singleton.getInstance();
		String stock_symbols_str="";
		// Symbols are upper-cased and joined with commas and no trailing comma: "aapl" and "msft"
		// give "AAPL,MSFT". An empty list sends an empty string.
		for( int i=0; i<s.stock_info_list.size(); ++i ) {
			Singleton.StockInfo info=s.stock_info_list.get( i );
			if( i==s.stock_info_list.size()-1 )
				stock_symbols_str+=info.m_symbol.toUpperCase();
			else
				stock_symbols_str+=info.m_symbol.toUpperCase()+",";				
		}

        // The running request is stopped first, so a new refresh replaces a running one rather
        // than running alongside it.
        stopService();
		// execute service
		final Intent intent = new Intent( this, calculateService.class );
		intent.putExtra("symbol_list", stock_symbols_str );
		startService( intent );          
    }
    
	}//end class
