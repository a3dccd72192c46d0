/*
 * Lets the user name the current portfolio and save it as a .ptf file in the Singleton's storage
 * directory. The save button reads the name field and appends ".ptf". It saves at once when no
 * such file exists, asks for overwrite confirmation when one does, and shows an error for an empty
 * name. saveProject records the file name as the Singleton's current portfolio, calls saveCache
 * and closes the screen. The typed text is kept in m_typed_name across pause and resume; before
 * the first pause the field shows the current portfolio name.
 */
package com.pelralia.ischarts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class FileSaveActivity extends Activity {

	/**
	 * Null until the first pause; held only in this instance, not in the saved-state Bundle.
	 */
	private String m_typed_name = null;

	/**
	 * Writes the current portfolio to the file, which becomes the current portfolio: saveCache
	 * records its name and saves the list there.
	 */
	protected void saveProject(File file)
	{
		Singleton s = Singleton.getInstance();
		// The name is set before saveCache so that the save uses the new file name.
		s.m_curr_portfolio = file.getName();
		s.saveCache();
		finish();
	}
	
	/**
	 * Called from onPause, so the field's text is captured before the screen leaves the
	 * foreground.
	 */
	protected void saveFieldValues()
	{
		Singleton s = Singleton.getInstance();
        // save field values in cache.
        EditText editBox = (EditText) findViewById( R.id.portfolio_name_field); 
        // Guarded because the field may be missing from the layout. Whatever text is in the field
        // is kept for this screen whenever the activity pauses.
        if (editBox != null)
        {
        	m_typed_name = editBox.getText().toString();  
        }  
	}
	
	/**
	 * For a current portfolio "tech.ptf" the field shows "tech"; because the regex is anchored at
	 * the end, a current name such as "data.csv" is shown unchanged.
	 */
	protected void loadFieldValues()
	{
        Singleton s = Singleton.getInstance();
        // load field values from cache.
        EditText editBox = (EditText) findViewById( R.id.portfolio_name_field); 
        // Unlike saveFieldValues, this assumes the field exists. The name is shown without the
        // ".ptf" that saving appends.
        editBox.setText(m_typed_name != null ? m_typed_name : s.m_curr_portfolio.replaceAll("\\.ptf$", ""));
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_save);
        
        Singleton s = Singleton.getInstance();

        String tmp_str = 
        		this.getResources().getString(R.string.fileopen_str_msg1);

        TextView dir_label = (TextView) findViewById(R.id.directory_location_label);
        
        // The label shows the storage directory string as stored, wrapped in parentheses after the
        // localized prefix.
        dir_label.setText("(" + tmp_str + " \n\"" + s.m_public_storage_dir + "\")");
        
        // A final alias so the anonymous click listener can use the Singleton.
        final Singleton s2 = s;
        Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
		  	    EditText editBox = (EditText) FileSaveActivity.this.findViewById(R.id.portfolio_name_field);		    
		  	    final String project_name = editBox.getText().toString();  

		  	    // Only a zero-length name is rejected; a name made only of spaces still goes on to
		  	    // be saved.
		  	    if (project_name.length() > 0)
		  	    {
			        // Builds the target path with a "/" separator and a ".ptf" suffix, e.g. input
			        // "growth" gives "<storage dir>/growth.ptf".
			        final File file = new File(s2.m_public_storage_dir + "/" + project_name + ".ptf" );
					// An existing regular file with that name triggers a non-cancelable
					// confirmation; Cancel leaves the screen open with the typed name.
					if (file.isFile())
					{
				        String tmp_str = 
				        		FileSaveActivity.this.getResources().getString(R.string.filesave_str_duplicate_error);
			            String tmp_str2 = 
				        		FileSaveActivity.this.getResources().getString(R.string.filesave_str_duplicate_error_msg);
			            String overwrite_button = 
				        		FileSaveActivity.this.getResources().getString(R.string.button_str_overwrite);
			            String cancel_button = 
				        		FileSaveActivity.this.getResources().getString(R.string.button_str_cancel);
					    
		            	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( FileSaveActivity.this );
		            	alertDialogBuilder.setTitle(  tmp_str );
		            	alertDialogBuilder.setMessage( tmp_str2 )
		            	.setPositiveButton( overwrite_button , 
		            	new DialogInterface.OnClickListener() 
		            	{
		            		public void onClick( DialogInterface dialog ,  int id ) 
		            		{
		            			// Overwrite goes through the same saveProject path as a new file.
		            			FileSaveActivity.this.saveProject(file);
		            		}
		            	})
		            	.setNegativeButton( cancel_button , 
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
					else
					{
		            	// Normal Save!
						FileSaveActivity.this.saveProject(file);
					}  
		        }
				else
				{
		        	String error_str = 
		        			FileSaveActivity.this.getResources().getString(R.string.fileopen_str_error);
			        String tmp_str = 
			        		FileSaveActivity.this.getResources().getString(R.string.filesave_str_invalid_name);
			        String ok_str = 
			        		FileSaveActivity.this.getResources().getString(R.string.button_str_ok);
			
		        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( FileSaveActivity.this );
		        	alertDialogBuilder.setTitle(error_str);
		        	alertDialogBuilder.setMessage(tmp_str)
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
		});

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				FileSaveActivity.this.finish();
			}
		});
						
        
	} 
            
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) 
        {
			case android.R.id.home:
			    // Home/Up button: navigate up one level in the application structure.
			    NavUtils.navigateUpFromSameTask(this);
			    return true;
			default:
			    return super.onOptionsItemSelected(item);
        }
	}
			        
	/**
	 * Runs on every resume, so text typed before a pause is put back into the field.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
        Singleton.getInstance();
        loadFieldValues();
	}

	@Override
	protected void onPause()
	{
		// Captures the field text before super.onPause, while the views are still attached.
		saveFieldValues();
        Singleton.getInstance();
		super.onPause();
	}

}
