/*
 * Lists the .ptf and .csv portfolio files in the Singleton's storage directory and lets the user
 * open, delete, share, duplicate, convert or create them. raw_file_names holds the real file names
 * in list order, and every click or context-menu position indexes straight into it, so it must
 * stay aligned with the adapter. update_files rebuilds both after creating, deleting, duplicating,
 * converting or restoring files. The file work itself is done by Singleton methods; this activity
 * collects names through dialogs and reports the results. Loading a .ptf records it as the current
 * portfolio in the Singleton and finishes, and onResume/onPause load and save the Singleton cache.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class FileOpenActivity extends Activity 
{
	/**
	 * Actual file names as returned by File.list, in the same order as the list rows. Null when
	 * the listing fails, in which case no adapter is set in onCreate.
	 */
	String[] raw_file_names = null;
	/**
	 * Labels shown by onCreate, with the same length and order as raw_file_names, but the current
	 * portfolio carries a " (Current)" suffix; update_files shows raw names instead.
	 */
	String[] display_file_names = null;
	ListView listView1 = null;
	ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_open);
                      
        getIntent();
        final Singleton s = Singleton.getInstance();
        
        // If the storage path is not a directory, the list gets no adapter or listeners, but the
        // three buttons below are still wired.
        File f = new File(s.m_public_storage_dir);	
        if (f.isDirectory())
        {
        	// The extension test lowercases the name first, so "Tech.PTF" and "prices.CSV" are
        	// both listed.
        	raw_file_names = f.list(new FilenameFilter() 
        	{
        	    public boolean accept(File dir, String name) 
        	    {
        	    	return (name.toLowerCase().endsWith(".ptf") || name.toLowerCase().endsWith(".csv"));
        	    }
        	});
            
            listView1 = (ListView) findViewById(R.id.fileListView);
            // Registering enables the long-press menu built in onCreateContextMenu; without it the
            // delete, share, duplicate and convert actions are unreachable from the list.
            registerForContextMenu(listView1);
            
		     // File.list returns null on an I/O error, so the list is only filled when a name
		     // array came back.
		     if (raw_file_names != null)
		     {
		    	 // mark the currently loaded portfolio in the list
		    	 display_file_names = new String[raw_file_names.length];
		    	 for (int i = 0; i < raw_file_names.length; i++)
		    	 {
					String file_name = raw_file_names[i];
		    		// The comparison is on the full file name including its extension, e.g.
		    		// current "tech.ptf" turns row "tech.ptf" into "tech.ptf (Current)".
		    		if (s.m_curr_portfolio.equals(file_name))
		    		{
		    			display_file_names[i] = (file_name + " (Current)");
		    		} 
		    		else
		    		{
		    			display_file_names[i] = file_name;
		    		}
		    	 }
		    	 
		         adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, display_file_names);
		         listView1.setAdapter(adapter );
		         
	             listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                 public void  onItemClick (AdapterView<?>  parent, View  view, 
	                                           int   position,long  id )
	                 {
	                	 // The position indexes raw_file_names, not the display label, so the "
	                	 // (Current)" suffix never reaches the file name that gets loaded.
	                	 load_portfolio(position);
	                }
	            });
		     }
        }  
        
        // The share icon only shows where files are kept and how to share them; the actual sharing
        // is done from the long-press menu.
        ImageView portfolio_share_button = (ImageView) findViewById(R.id.portfolio_share_button);
        portfolio_share_button.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				show_info_dialog_file_location();	
			}
		});
        
        // The delete icon only explains that deleting is done by long-pressing a row.
        ImageView portfolio_delete_button = (ImageView) findViewById(R.id.portfolio_delete_button);
        portfolio_delete_button.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				show_info_dialog_long_press();	
			}
		});
        
        ImageView add_portfolio_button = (ImageView) findViewById(R.id.add_portfolio_button);
        add_portfolio_button.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				show_add_dialog();
			}
		});
    }
    
    /**
     * Prompts for a name, appends ".ptf" and asks the Singleton to create an empty portfolio with
     * it, e.g. "growth" becomes "growth.ptf", then reloads the list so the new file appears.
     */
    public void show_add_dialog()
    {
		  // get prompt view
		  View promptsView = LayoutInflater.from(getApplicationContext()).inflate(
			R.layout.prompt, null);

      // The dialog is not cancelable, so only Ok or Cancel close it.
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set prompt view to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		TextView prompt_label = (TextView) promptsView.findViewById(R.id.prompt_textView1);
		prompt_label.setText("New Portfolio Name:");
		
		final EditText userInput = (EditText) promptsView.findViewById(R.id.prompt_text_field);

		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Ok",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) 
			    {
					  String portfolio_name = userInput.getText().toString();
					  // A name made only of spaces is refused, but a non-empty name is used
					  // untrimmed: " a " would become " a .ptf".
					  if (portfolio_name.trim().length() == 0)
					  {
					      prompt_message("Error!", "Portfolio name cannot be empty!");
					  } 
					  else
					  {
					      Singleton s = Singleton.getInstance();
					      s.create_empty_portfolio(portfolio_name + ".ptf");
					      // Re-reads the directory so the new file gets a row and raw_file_names
					      // stays aligned with it.
					      update_files();
					  }
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			    }
			  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
			
    }
    
    public void show_info_dialog_file_location()
    {
    	Singleton s = Singleton.getInstance();
    	File dir = new File(s.m_public_storage_dir);
    	// The absolute path is resolved from the stored directory string so the user sees the full
    	// location.
    	String message_str = "Portfolios are saved in \"" + dir.getAbsolutePath() + "\"\n" +
    	"Long press - Share to attach to email or export to other apps, or convert to or from CSV files.";
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
    	alertDialogBuilder.setTitle( "File path info." );
    	alertDialogBuilder.setMessage( message_str )
    	.setPositiveButton( "Ok" , 
    	new DialogInterface.OnClickListener() 
    	{
    		public void onClick( DialogInterface dialog ,  int id ) 
    		{
    		}
    	})
    	.setCancelable( true );
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    public void show_info_dialog_long_press()
    {
    	String message_str = "Long press on a portfolio to delete, duplicate or more options!";
    	
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
    	alertDialogBuilder.setTitle( "Info" );
    	alertDialogBuilder.setMessage( message_str )
    	.setPositiveButton( "Ok" , 
    	new DialogInterface.OnClickListener() 
    	{
    		public void onClick( DialogInterface dialog ,  int id ) 
    		{
    		}
    	})
    	.setCancelable( true );
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    /**
     * Chooses what to do from the text after the last dot of the file name at this position.
     * ".csv" files are refused with a hint to convert, ".ptf" files are loaded through the
     * Singleton, and anything else is reported as an invalid extension.
     */
    public void load_portfolio(int position)
    {
        String  portfolio_name = raw_file_names[position];
        Singleton s = Singleton.getInstance();
        {
    		// For "tech.ptf", lastIndexOf gives 4 and the substring is "ptf"; the list filter
    		// ensures every listed name contains a dot.
    		String ext_name = (portfolio_name.substring(portfolio_name.lastIndexOf(".")+1));
    		if (ext_name.equals("csv"))
    		{
    			prompt_message("Error!", "Only .ptf files can be loaded to Interactive Stock Charts. You can long press and convert .csv file to .ptf");
    		}
    		else if (ext_name.equals("ptf"))
    		{
    	        // The Ok label is fetched before the branch because both the success and the
    	        // failure dialogs use it.
    	        String  success_str = 
    	        		this.getResources().getString(R.string.fileopen_str_success);
    	        String tmp_str = 
    	        		this.getResources().getString(R.string.fileopen_str_return);
    	        String ok_str = 
    	        		this.getResources().getString( R.string.button_str_ok) ;
    	        
    	        // On success the dialog is not cancelable, so the user must press Ok, which is
    	        // what records the new portfolio and closes the screen.
    	        if (s.loadPortfolio(portfolio_name, getApplicationContext(), false))
    	        {
    	            new AlertDialog.Builder(this)
    	            .setIcon(android.R.drawable.ic_dialog_info)
    	            .setTitle(success_str)
    	            .setMessage(tmp_str)
    	            .setCancelable(false)
    	            .setPositiveButton(ok_str, new DialogInterface.OnClickListener()
    	            {
    	                public void onClick(DialogInterface dialog, int id)
    	                {
    	                	// The invalidation flag and the current name are set only when Ok is
    	                	// pressed, just before finish() returns to the previous screen.
    	                	s.m_need_to_invalidate = true;
    	                	s.m_curr_portfolio = portfolio_name;
    	                	finish();
    	                }
    	            })
    	            .show();        	
    	        }
    	        else
    	        {
    	            // On failure the user is told the file could not be opened and is asked to
    	            // check storage, and the activity stays open.
    	            tmp_str = 
    	            		this.getResources().getString(R.string.fileopen_str_could_not_open);
    	            String sd_str = 
    	            		this.getResources().getString(R.string.fileopen_str_check_sd);
    	
    	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
    	        	alertDialogBuilder.setTitle( tmp_str );
    	        	alertDialogBuilder.setMessage(sd_str)
    	        	.setPositiveButton( ok_str , 
    	        	new DialogInterface.OnClickListener() 
    	        	{
    	        		public void onClick( DialogInterface dialog ,  int id ) 
    	        		{
    	        		}
    	        	})
    	        	.setCancelable( true );
    	        	AlertDialog alertDialog = alertDialogBuilder.create();
    	        	alertDialog.show();
    	        }	        	
    		}
    		else
    		{
    			prompt_message("Error!", "Invalid portfolio file extension: \"" + portfolio_name + "\"");    			
    		}
        }
    	
    }
    
    /**
     * Builds the long-press menu for the file list only. Item ids 0 to 4 are what
     * onContextItemSelected dispatches on, so ids and actions must be kept in step.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        if (v.getId()==R.id.fileListView) 
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            int position = info.position;
            String file_name = raw_file_names[position];
            // Lowercased here, so "x.PTF" offers "Convert to .csv", and any extension other than
            // ptf offers conversion to .ptf.
            String ext_name = file_name.substring(file_name.lastIndexOf(".")+1).toLowerCase();
            String convert_str = "Convert to .ptf";
            if (ext_name.equals("ptf"))
            {
            	convert_str = "Convert to .csv";
            }
            
            String action_str = 
            		this.getResources().getString(R.string.general_str_actions);
            String delete_str = 
            		this.getResources().getString(R.string.general_str_delete);
            
            menu.setHeaderTitle(action_str);
            menu.add(Menu.NONE, 0, 0, "Open portfolio");
            menu.add(Menu.NONE, 1, 1, delete_str);
            menu.add(Menu.NONE, 2, 2, "Share / Export");
            menu.add(Menu.NONE, 3, 3, "Duplicate");
            menu.add(Menu.NONE, 4, 4, convert_str);
        }
    }
    
    /**
     * Runs the action for the chosen menu id on the long-pressed row; info.position indexes
     * raw_file_names as it was when the menu opened.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        
        String portfolio_name = raw_file_names[info.position];
        
        Singleton s = Singleton.getInstance();
        
        if (menuItemIndex == 0)
        {
        	load_portfolio(info.position);
        }
        else if (menuItemIndex == 1)
        {        	
            // The current portfolio cannot be deleted, judged by exact file-name equality with
            // m_curr_portfolio.
            if (portfolio_name.equals(s.m_curr_portfolio))
            {
        		prompt_message("Error", "Cannot remove currently selected portfolio!");
            }
            else
            {
            	String tmp_str = 
	            		this.getResources().getString(R.string.fileopen_str_delete_confirm);
                String yes_str = 
	            		this.getResources().getString(R.string.button_str_yes);
                String no_str = 
	            		this.getResources().getString(R.string.button_str_no);
            	String remove_str = 
                		this.getResources().getString(R.string.general_str_remove);
	
	        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
	        	// Title and message both quote the file name so the user confirms the exact file.
	        	alertDialogBuilder.setTitle( remove_str + " \"" + portfolio_name + "\"" );
	        	alertDialogBuilder.setMessage( tmp_str + " \"" + portfolio_name + "\"?")
	        	.setPositiveButton( yes_str , 
	        	new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick( DialogInterface dialog ,  int id ) 
	        		{
	        	        // The path is rebuilt when Yes is pressed, from the storage directory plus
	        	        // the name at the long-pressed position.
	        	        File f = new File(s.m_public_storage_dir + File.separator + raw_file_names[info.position]);
	        	        // File.delete returns false on failure; the list is only re-read when the
	        	        // file is really gone.
	        	        if (f.delete())
	        	        {
	        	            update_files();        	
	        	        }
	        	        else
	        	        {
	        	            prompt_message("Error!", "Cannot delete! Please make sure your memory is not write-protected!");            	
	        	        }	                	
	        		}
	        	})
	        	.setNegativeButton(no_str, 
	        	new DialogInterface.OnClickListener() 
	        	{
	        		public void onClick( DialogInterface dialog ,  int id ) 
	        		{
	        		}
	        	})
	        	.setCancelable( false );
	        	AlertDialog alertDialog = alertDialogBuilder.create();
	        	alertDialog.show();
            }
        }
        else if (menuItemIndex == 2)
        {        	
	        File f = new File(s.m_public_storage_dir + File.separator + portfolio_name);

	        Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        emailIntent.setType("text/plain");
	        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + f.getAbsolutePath()));

            // The m_amazon_app flag chooses which store link is appended to the shared text, using
            // the package name from resources.
            if (s.m_amazon_app)
            {
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nInteractive Stock Charts Android App http://www.amazon.com/gp/mas/dl/android?p=" + getResources().getText(R.string.package_name));
                
            }
            else
            {
                emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\nInteractive Stock Charts Android App https://play.google.com/store/apps/details?id=" + getResources().getText(R.string.package_name));
            }	        
	        
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Portfolio exported from Interactive Stock Charts");
	        PackageManager pm = getPackageManager();
	        // The intent is started only when at least one activity can handle it, which avoids an
	        // ActivityNotFoundException; otherwise nothing happens and no message is shown.
	        List<ResolveInfo> activities = pm.queryIntentActivities(emailIntent, 0);
	        if (activities.size() > 0) 
	        {
	        	startActivity(emailIntent);
	        }
        }
        else if (menuItemIndex == 3)
        {
        	show_duplicate_dialog(portfolio_name);
        }
        else if (menuItemIndex == 4)
        {
        	show_convert_dialog(portfolio_name);
        }
        // Returns true for every id, so the selection is always treated as handled here.
        return true;
    }
    
    /**
     * Same name prompt as show_add_dialog, but passes the source file and the typed name plus
     * ".ptf" to the Singleton. The target always gets .ptf, even when the source is a .csv, and
     * the list is re-read afterwards.
     */
    public void show_duplicate_dialog(final String source_name)
    {
		  // get prompt view
		  View promptsView = LayoutInflater.from(getApplicationContext()).inflate(
			R.layout.prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set prompt view to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		TextView prompt_label = (TextView) promptsView.findViewById(R.id.prompt_textView1);
		prompt_label.setText("New Portfolio Name:");
		
		final EditText userInput = (EditText) promptsView.findViewById(R.id.prompt_text_field);

		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Ok",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) 
			    {
  					  String portfolio_name = userInput.getText().toString();
  					  // Blank input is refused; otherwise the raw text becomes the base of the new
  					  // file name.
  					  if (portfolio_name.trim().length() == 0)
  					  {
  					      prompt_message("Error!", "Portfolio name cannot be empty!");
  					  } 
  					  else
  					  {
	  					  Singleton s = Singleton.getInstance();
	  					  s.duplicate_portfolio(source_name, portfolio_name + ".ptf");
	  					  update_files();
  					  }
				  }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			    }
			  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();    	
    }
    
    /**
     * The conversion direction comes from the lowercased source extension. A "csv" source goes
     * through convert_to_ptf with the typed name plus ".ptf", and any other source goes through
     * convert_to_csv with the name plus ".csv", e.g. "tech.ptf" with input "tech" gives
     * "tech.csv".
     */
    public void show_convert_dialog(final String source_name)
    {
		// ext_name is computed once and captured by the Ok listener, which relies on it to pick
		// the same direction that the prompt label announced.
		String ext_name = source_name.substring(source_name.lastIndexOf(".")+1).toLowerCase();
		String message1 = "Enter new .csv name";
		if (ext_name.equals("csv"))
		{
			message1 = "Enter new .ptf name";
		}
    	
		  // get prompt view
		  View promptsView = LayoutInflater.from(getApplicationContext()).inflate(
			R.layout.prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set prompt view to alertdialog builder
		alertDialogBuilder.setView(promptsView);

		TextView prompt_label = (TextView) promptsView.findViewById(R.id.prompt_textView1);
		prompt_label.setText(message1);
		
		final EditText userInput = (EditText) promptsView.findViewById(R.id.prompt_text_field);

		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("Ok",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) 
			    {
					  String file_name = userInput.getText().toString();
					  if (file_name.trim().length() == 0)
					  {
					      prompt_message("Error!", "File name cannot be empty!");
					  } 
					  else
					  {
						  Singleton s = Singleton.getInstance();
					      if (ext_name.equals("csv"))
					      {
					    	  if (!s.convert_to_ptf(source_name, file_name + ".ptf"))
					    	  {
					    		  prompt_message("Error!", "Count not convert \"" + source_name + "\" to .ptf file!");
					    	  }
						  }
						  else
						  {
					    	  if (!s.convert_to_csv(source_name, file_name + ".csv"))
					    	  {
					    		  prompt_message("Error!", "Count not convert \"" + source_name + "\" to .csv file!");
					    	  }
						  }
					      // The list is re-read even when conversion failed, after the error
					      // dialog has been queued.
					      update_files();
					  }
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			    }
			  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
    }
    
    /**
     * Re-lists the storage directory with the same extension filter and installs a new adapter
     * over the fresh array, so row positions again match raw_file_names. Rows show raw file names,
     * without the " (Current)" marker.
     */
    public void update_files()
    {
        Singleton s = Singleton.getInstance();

        File f = new File(s.m_public_storage_dir);	
        raw_file_names = f.list(new FilenameFilter() 
        {
            public boolean accept(File dir, String name) 
            {
            	return (name.toLowerCase().endsWith(".ptf") || name.toLowerCase().endsWith(".csv"));
            }
        });
        
        // Looked up again because onCreate only assigns listView1 when the storage path is a
        // directory.
        listView1 = (ListView) findViewById(R.id.fileListView);
        
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, raw_file_names);
        listView1.setAdapter(adapter );
        
        ((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getMenuInflater().inflate(R.menu.activity_file_open, menu);
        return true;
    }

    /**
     * Handles the action-bar items and returns true for every id, including ids that match no
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        Singleton s = Singleton.getInstance();
        
        switch (item.getItemId()) 
        {
            case android.R.id.home:            	
                // The Home button opens the options menu instead of navigating up.
                openOptionsMenu();
                break;
            case R.id.delete_menuitem:
            	show_info_dialog_long_press();
                break;
            case R.id.info_menuitem:
            	show_info_dialog_file_location();
                break;
            case R.id.add_portfolio_menuitem:
            	show_add_dialog();
                break;
            case R.id.restore_samples_menuitem:
              	// Copies the bundled sample portfolios into storage, then re-reads the list so
              	// they appear.
              	s.copy_preloaded_portfolios(getApplicationContext());
              	update_files();
                break;
        }
         
        return true;
    }
    
    /**
     * Shared error and notice dialog: not cancelable, and Ok only dismisses it. It is often shown
     * from inside another dialog's click handler.
     */
    public void prompt_message(String title_msg, String message_str)
    {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
    	alertDialogBuilder.setTitle(  title_msg);
    	alertDialogBuilder.setMessage( message_str )
    	.setPositiveButton( "Ok" , 
    	new DialogInterface.OnClickListener() 
    	{
    		public void onClick( DialogInterface dialog ,  int id ) 
    		{
    		}
    	})
    	.setCancelable( false );
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    @Override
    protected void onResume() 
    {
    	// Reloads the Singleton cache each time the screen returns to the foreground.
    	super.onResume();
    	Singleton s = Singleton.getInstance();
    	s.loadCache(this);
    }
    
    @Override
    protected void onPause() 
    {
        Singleton s = Singleton.getInstance();
        // The cache is saved before super.onPause, while the activity is still fully active.
        s.saveCache();  
        super.onPause();
    }
}
