/*
 * Lets the user browse external storage for audio clips and copy the chosen one to the path in the
 * "path" extra, then return to the edit or add_story screen. Directories are listed by fill with
 * rows relative to the current directory; picking a file shows a confirmation dialog whose Insert
 * button runs openFile. After a copy that throws no IOException, copy forwards selected extras
 * plus "rec" and finishes this activity.
 */
package com.norvivo.bcreator;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AndroidFileBrowserAudio extends ListActivity 
{

	private enum DISPLAYMODE{ ABSOLUTE, RELATIVE; }
	
	
	/**
	 * Always RELATIVE, so only the RELATIVE branches of fill and onListItemClick run.
	 */
	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	
	/**
	 * Row list handed to the adapter; onListItemClick reads the tapped row by its position.
	 */
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();

	private File mCurrentDirectory = new File("/");
	
	/**
	 * External storage directory, assigned in browseToRoot and used by fill to hide ".".
	 */
	private File root;
	
	private File src, dst;
	
	
	private Bundle extras;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		// current directory

		mCurrentDirectory = root;
		// Sets root and shows its contents; fill needs root set before its ".." check.
		browseToRoot();
	}
	
	/**
	 * This function browses to the 
	 * external storage directory.
	 */
	private void browseToRoot() 
	{
		 root = Environment.getExternalStorageDirectory();
		 browseTo(root);
		
	}
	
	private void browseTo(final File dir)
	{
		// A non-directory is taken as the selected clip and confirmed through the dialog below.
		if (dir.isDirectory())
			{
				mCurrentDirectory = dir;
				fill(mCurrentDirectory.listFiles());
			}
			else
			{
				OnClickListener okButtonListener = new OnClickListener()
			{
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Copy the selected file to the requested path
						openFile(dir);
				}
			};
			OnClickListener cancelButtonListener = new OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Do nothing
				}
			};;
				
			new AlertDialog.Builder(this).setTitle("Select Audio Clip").setMessage(dir.getName())
			.setPositiveButton("Insert", okButtonListener).setNegativeButton("Cancel", cancelButtonListener).show();
			}
	}
	
	private void fill(File[] files)
	{
		// A directory that cannot be read lists as null; it is shown with no entries.
		if (files == null)
			files = new File[0];
		this.mDirectoryEntries.clear();

		// Add the current directory
		this.mDirectoryEntries.add(".");


		// ".." is left out at the storage root, so browsing stays at or below it.
		if (this.mCurrentDirectory.getParent() != null && !this.mCurrentDirectory.getPath().equals(root.getPath()))
			this.mDirectoryEntries.add("..");
	

		switch (mDisplayMode)
		{
			
			case ABSOLUTE:
				for (File file : files)
				{
					this.mDirectoryEntries.add(file.getPath());
				}
				break;
				
			case RELATIVE: // On relative mode, entries are shown without the current path
	
					
				// The row is the absolute path minus this prefix, e.g. "/mnt/sdcard/song.mp3"
				// under "/mnt/sdcard" becomes "/song.mp3".
				int currentPathStringLenght = this.mCurrentDirectory.getAbsolutePath().length();
				for (File file : files)
				{
					 // Only these exact suffixes match, so "clip.Mp3" or "clip.3gp" are not
					 // listed.
					 if (file.toString().endsWith(".mp3") 
                     		|| file.toString().endsWith(".MP3")
                     		|| file.toString().endsWith(".mP3")
                     		|| file.toString().endsWith(".3gpp") 
                     		|| file.toString().endsWith(".3GPP")
                     		|| file.toString().endsWith(".mP3") 
                     		
                     		)
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
					 
                     
					// Directories are always listed so the user can open them.
					if (file.isDirectory())
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(currentPathStringLenght));
				}
	
				break;
		}
		
		
	
		
		// "." and ".." come first because '.' sorts before '/', the first character of every other
		// row.
		Collections.sort(this.mDirectoryEntries,String.CASE_INSENSITIVE_ORDER);
	
	
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this, R.layout.file_row, this.mDirectoryEntries);

		this.setListAdapter(directoryList);
	}
	
	private void openFile(File file){
		
		src = file;
		
		// The copy target is whatever path the caller put in the "path" extra.
		dst = new File( extras.getString("path"));
	        
	        // On an IOException the activity stays on the file list and nothing is forwarded.
	        try {
				copy(src, dst);
			} catch (IOException e) {
				// Copy failures are ignored
			}
	}
	
	
	void copy(File src, File dst) throws IOException {
	    // Both streams are closed however the copy ends.
	    try (InputStream in = new FileInputStream(src);
	            OutputStream out = new FileOutputStream(dst)) {
	        byte[] buf = new byte[1024];
	        int len;
	        // Copies in 1024-byte chunks until read returns -1 at end of stream.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	    }
	    	
	   // Reached only after a complete copy; "from" set to "edit" goes to edit, anything else to
	   // add_story.
	   if (extras.getString("from").equals("edit"))	{
	    	Intent newPage = new Intent(this, edit.class);
	    	newPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newPage.putExtra("record_number", extras.getString("record_number"));
            // The edit route forwards only the record number, page, connection state and "from1",
            // plus this "rec" marker.
            newPage.putExtra("rec", "rec");
            if (getIntent().hasExtra("page"))
            	newPage.putExtra("page", extras.getString("page"));
            if (getIntent().hasExtra("connect")){
            	if (extras.getString("connect").equals("connected"))
            newPage.putExtra("connect", "connected");
            	else newPage.putExtra("connect", "disconnected");
            }
            if (getIntent().hasExtra("from1"))
        	    newPage.putExtra("from1", extras.getString("from1"));
    	    
            startActivity(newPage);
    		finish();
    	}
    	else {
    	
    	Intent newPage = new Intent(this, add_story.class);
    	newPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newPage.putExtra("record_number", extras.getString("record_number"));
        // The add_story route also forwards "picture" and "first_page".
        newPage.putExtra("picture", extras.getString("picture"));
        newPage.putExtra("rec", "rec");
        if (getIntent().hasExtra("page"))
	    	newPage.putExtra("page", extras.getString("page"));
        if (getIntent().hasExtra("first_page"))
	    	newPage.putExtra("first_page", extras.getString("first_page"));
        if (getIntent().hasExtra("connect")){
        	// Any "connect" value other than "connected" becomes "disconnected".
        	if (extras.getString("connect").equals("connected"))
   	   newPage.putExtra("connect", "connected");
        	else newPage.putExtra("connect", "disconnected");
        }
        if (getIntent().hasExtra("from1"))
    	    newPage.putExtra("from1", extras.getString("from1"));
    	    
        startActivity(newPage);
		finish();
    	}
	}
	
	private void upOneLevel()
	{
		// Does nothing when the current directory has no parent.
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	// is called when user selects item in the list
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int selectionRowID = position;
		// Row position indexes mDirectoryEntries directly, so the list and adapter must stay in
		// the same order.
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		if (selectedFileString.equals("."))
		{
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		}
		else if (selectedFileString.equals(".."))
		{
			this.upOneLevel();
		}
		else
		{
			File clickedFile = null;
			switch (this.mDisplayMode)
			{
				
				case ABSOLUTE:

					clickedFile = new File(selectedFileString);
			
				break;
				
				case RELATIVE:

					// Prefixes the current directory, e.g. "/mnt/sdcard" plus "/song.mp3", to
					// rebuild the full path.
					clickedFile = new File(this.mCurrentDirectory.getAbsolutePath() + this.mDirectoryEntries.get(selectionRowID));
						
				break;
				
		
			}
			if (clickedFile != null) this.browseTo(clickedFile);
		}
	}

}
