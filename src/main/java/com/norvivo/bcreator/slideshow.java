/*
 * Runs a list screen of stored billboards and tells a TV which one to show. onCreate opens the
 * SQLite story table, clears every row's selection mark, binds the rows through ShowViewBinder
 * and, when the launching intent carries a "timing" extra, starts a timed loop. Tapping a row and
 * each step of the loop share one path: mark one row in story_text, requery, then overwrite
 * default.html with a prefix chosen from the picture's shape and the title, and pass the same text
 * to Login.sendMessage. The loop runs through mHandler, which calls next_slide again after the
 * timing delay until stop_looping is set.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class slideshow extends ListActivity {

    /**
     * Every row of story, newest _id first; the adapter, the item click handler and next_slide all
     * move this one cursor, so its position is not stable between calls.
     */
    private Cursor cursor;
    public LinearLayout lb;
    public LinearLayout lbb;
    public ImageView p;
    public TextView r;
    public TextView l;
    private float textSize;
    private String textSizeString;
    private SQLiteDatabase database;
    private SimpleCursorAdapter adapter1;
    private ListAdapter adapter;
    private ListView listView;
    public Uri uri;
    public File out;
    public File noteDir;

    private Bundle extras;
    /**
     * What mHandler checks for; next_slide posts it with the timing delay and the handler answers
     * it by running next_slide again.
     */
    private static final int DISPLAY_DATA = 1; 

   /**
    * The _id, as text, of the row that was last marked selected and announced.
    */
   private String record_number = "";
   /**
    * Cursor position of the next slide; next_slide moves it forward and wraps it back to 1 after
    * showing position 0.
    */
   private Integer slideno=0;
   private String screen_text_size="";
   /**
    * Added to a row's font_size when it is shown in the text_size view, so a stored 13 appears as
    * 33.
    */
   private float text_magnify = 20;
   /**
    * Set by the back key and the disconnect menu items; next_slide checks it first, so a message
    * still in the queue does nothing once it is set.
    */
   private boolean stop_looping;
   private TextView promoView;

 /**
  * Created during field setup on the thread that runs onCreate, so next_slide runs on the UI
  * thread when the delayed message arrives.
  */
 private Handler mHandler = new Handler() {
		          @Override
		          public void handleMessage(Message msg) {
		    		 if (msg.what == DISPLAY_DATA )  {
		    			 next_slide();	    				
		    		 }
		        } 
		  };
	  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);  
        record_number = "0";
        setTitle("TV Slideshow");
        extras = getIntent().getExtras();
        screen_text_size = "33";
        // Allows every kind of access on the main thread, so the file writes and Login.sendMessage
        // calls in this class, which all run on the UI thread, are not flagged by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
        
        promoView = (TextView)findViewById(R.id.t_view_title0);
        promoView.setText(this.getText(R.string.promo2).toString());
        promoView.setMovementMethod(LinkMovementMethod.getInstance());  
        
		database = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		database.setLockingEnabled(true);  

		// story_text (column 4) is used below to hold the "picture_frame_selected" marker instead
		// of text; ShowViewBinder reads that column to pick each row's frame.
		database.execSQL("CREATE TABLE IF NOT EXISTS story (_id INTEGER PRIMARY KEY AUTOINCREMENT,story_date DATE,pages INTEGER,story_title TEXT,story_text TEXT,picture TEXT,audio TEXT,font_size FLOAT,text_color TEXT,title_color TEXT,back_color TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT,extra4 TEXT,extra5 TEXT,extra6 TEXT,extra7 TEXT,extra8 TEXT);"); 
		database.execSQL("CREATE TABLE IF NOT EXISTS tbl_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,sample TEXT,color1 TEXT,color2 TEXT,color3 TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT,extra4 TEXT,extra5 TEXT);");   
	     
		// The title text size in ShowViewBinder depends on this check: 23 on tablets, 14 on every
		// other device.
		if (isTabletDevice(this))    {
			textSize = 23;
		}
		else    {
			textSize = 14;
		}
			 
		textSizeString = Float.toString(textSize);       
        
		// When external storage is not mounted, only a toast is shown, and the later writes to
		// default.html fail with an IOException.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{    		
			Toast.makeText(this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG).show();
		}
		else      
		{
			try{
				noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" );
				try
				{
					noteDir.mkdirs();
				}
				catch (Exception e) {}        
				// FileWriter truncates the file, so default.html only ever holds the last message
				// written to it; here that is the start marker.
				File realFile = new File(noteDir, "default.html");
				FileWriter realWriter = new FileWriter(realFile);
				BufferedWriter realBuff = new BufferedWriter(realWriter);  
				realBuff.write("startYAhn23ed1");
				realBuff.close();
			}
			catch (IOException e) {}     
		}
		
		// With null columns the query returns every column in table order, so the fixed indexes
		// used later (0 _id, 2 pages, 3 story_title, 4 story_text, 7 font_size, 9 title_color, 10
		// back_color) match the CREATE TABLE statement.
		cursor = database.query("story", null, null, null, null, null, "_id DESC");
		int x = 1;
		// Every row is reset, whatever its _id, so no row starts marked as selected.
		while (x <= cursor.getCount())
		{
			ContentValues cv = new ContentValues();
			cv.put("story_text", "");
			cursor.moveToPosition(x - 1);
			database.update("story", cv, "_id=?", new String[] {cursor.getString(0)}); 
			x++;	
		}
		// Reloads the cleared rows so the list binds with no selected frame.
		cursor.requery();      
        
		// Each source column pairs with the view id at the same index. ShowViewBinder ignores the
		// mapped column for several views and reads fixed indexes itself, and the order matters:
		// i_thumb is bound before t_story_title_list, which reads the out file that i_thumb sets.
		String[] from = new String[] { "picture", "_id", "story_title", "story_title", "pages", "font_size", "title_color", "back_color", "back_color" };
		int[] to = new int[] { R.id.i_thumb, R.id.record_number, R.id.t_story_title_list, R.id.list_bk1, R.id.t_page_nr, R.id.text_size, R.id.title_color, R.id.back_color, R.id.back  };
        adapter1 = new SimpleCursorAdapter(this, R.layout.list_items, cursor, from, to);
        this.setListAdapter(adapter1);
        adapter1.setViewBinder(new ShowViewBinder()); 
		listView = getListView();
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = listView.getAdapter();
		
    	// A Dialog for no wifi connection
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		new AlertDialog.Builder(this); 		
		// Acts on a tap only while Wi-Fi is connected or connecting; otherwise it shows a dialog
		// that offers the Wi-Fi settings screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
					NetworkInfo.State mWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					if (mWiFi == NetworkInfo.State.CONNECTED || mWiFi == NetworkInfo.State.CONNECTING) 
					{ 
					
						// The row's _id comes from the record_number view, which ShowViewBinder
						// filled with column 0, and not from the position argument.
						record_number = ((TextView) view.findViewById(R.id.record_number)).getText().toString();
						String story_title = ((TextView) view.findViewById(R.id.t_story_title_list)).getText().toString();
			    		// Clear the selection on every record
						for (int x = 1; x <= cursor.getCount(); x++)
				    	{
						ContentValues cv = new ContentValues();
						cv.put("story_text", "");
						cursor.moveToPosition(x - 1);
						database.update("story", cv, "_id=?", new String[] {cursor.getString(0)});   
				    	} 
						
						// After all rows are cleared, only the tapped row gets the marker, so
						// exactly one frame is drawn as selected after the requery.
						ContentValues cv = new ContentValues();
						cv.put("story_text", "picture_frame_selected");
						database.update("story", cv, "_id=?", new String[] {record_number});   
						cursor.requery();
						
						// Create the html for display
				        try {

				        // Create a TVBillboardCreator folder
				        noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" );
				        try
				        {
				            noteDir.mkdirs();
				        }
				        catch (Exception e) {}

				        // Create an empty HTML file
				        File realFile = new File(noteDir, "default.html");
				        FileWriter realWriter = new FileWriter(realFile);
				        BufferedWriter realBuff = new BufferedWriter(realWriter);	
				        							
				        // Determine what kind of page it is
				        File pictureFile = new File(Environment.getExternalStorageDirectory(), "TVBillboardCreator/" + ((TextView) view.findViewById(R.id.record_number)).getText().toString() + "/pic.jpg.jpg");
				        // ...determine if the image is portrait or landscape; a picture that cannot be
				        // decoded counts as none
				        Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getPath());
				        if (bmp != null){
	
			    			// The size is read before recycle, because the bitmap is only needed
			    			// to decide the orientation.
			    			int picture_width = bmp.getWidth();
			    			int picture_height = bmp.getHeight();
			    			if (bmp != null) bmp.recycle();
			    			// A square picture counts as landscape; with record 12, an 800x800
			    			// picture and an empty title, the text is "piclandYAhn23ed12".
			    			if (picture_width >= picture_height)	{
			    				if (story_title.equals("")){
									String text = "piclandYAhn23ed"+record_number;
									realBuff.write(text);
									Login.sendMessage(text);
								realBuff.close();
			    			}
			    			else	{
								String text = "pictextlandYAhn23ed"+record_number;
								realBuff.write(text);
								Login.sendMessage(text);
								realBuff.close();
			    			}
			    			}
			    			else	{
			    				if (story_title.equals("")){
									String text = "picportraitYAhn23ed"+record_number;
									realBuff.write(text);
									Login.sendMessage(text);
								realBuff.close();
			    			}
			    			else	{
								String text = "pictextportraitYAhn23ed"+record_number;
								realBuff.write(text);
								Login.sendMessage(text);
								realBuff.close();
			    			}
			    			}  
				        }
				        else{
							// Used when no picture decodes; for record 7 the text is
							// "textonlyYAhn23ed7".
							String text = "textonlyYAhn23ed"+record_number;
							realBuff.write(text);
							Login.sendMessage(text);
					        realBuff.close();
				        }
				    } catch (IOException e) {
				    	// Any failure to create or write default.html ends here, and
				    	// Login.sendMessage is not called for that tap.
				    	Toast.makeText(slideshow.this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG).show();
				    }      
									
						
						
						
					}
					else
					{
						// Not connected, put an alert saying so and inviting a connection. 
		        		builder.setTitle("Not connected");
		        		builder.setMessage("Please connect to the same wireless network with the TV");
		        		builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				// send the user to the settings menu to connect
		        				startActivity(new Intent(
		            					android.provider.Settings.ACTION_WIFI_SETTINGS));
		        				dialog.dismiss();
		        			}
		        		});
		        		builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				
		        			}
		        		});
		        		
		        		builder.create().show();		
					}
			}
		});
 
		// The timed slideshow starts only when the launching intent carries "timing"; the menu is
		// also left empty in that mode.
		if(this.getIntent().hasExtra("timing")) {
			loopsy();	
		}	      
	}
	
	/**
	 * Returns true only for an extra-large screen layout whose density is medium, high or extra
	 * high; an extra-large low-density screen gives false and so the phone text size of 14.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		boolean device_large = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (device_large)	
		{
			DisplayMetrics metrics = new DisplayMetrics();
			// The cast requires the context to be an Activity; onCreate passes this activity.
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if ( metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH
					)
				{
					return true;
				}
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)  
	{
		// The "from" extra picks the menu items. Each item id matches a case in
		// onOptionsItemSelected: 1 opens the slideshow setup, and 8, 4 or 6 disconnect from
		// Chromecast, Google or Samsung. Any other value gives 0 (edit) and 7 (chooser).
		if (!this.getIntent().hasExtra("timing")) {
			if (extras.getString("from").equals("chromecast"))	{ 
				menu.add(1, 1, 1, "Slideshow");
				menu.add(8, 8, 8, "Disconnect Options");
			}
			else if (extras.getString("from").equals("google"))	{
				menu.add(1, 1, 1, "Slideshow");
				menu.add(4, 4, 4, "Disconnect Options");
			}
			else if (extras.getString("from").equals("samsung"))	{
				menu.add(1, 1, 1, "Slideshow");
				menu.add(6, 6, 6, "Disconnect Options");
			}
			else{	
				menu.add(Menu.NONE, 0, Menu.NONE, "Add/Delete/Edit Billboards");
				menu.add(7, 7, 7, "Connect TV"); 
			}
		}
			return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{ 
		Intent intent;
		
		// A Dialog for no wifi connection
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (item.getItemId())
		{

		case 0:
			// Passes on the connect state and "from" extras that this screen received, so the
			// editor can return with the same menu.
			intent = new Intent(this, edit_story.class); 
			if(this.getIntent().hasExtra("connect")) {
				if (extras.getString("connect").equals("connected"))					{
					intent.putExtra("connect", "connected");
				}
				else	{
					intent.putExtra("connect", "disconnected");					
				}
			 
			}          
			
			if(this.getIntent().hasExtra("from")) {
				intent.putExtra("from",extras.getString("from"));				
			} 
			
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break; 
			
		case 1:   
		// Same Wi-Fi rule as a row tap: login_slideshow opens only while Wi-Fi is connected or
		// connecting.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mWiFi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mWiFi == NetworkInfo.State.CONNECTED || mWiFi == NetworkInfo.State.CONNECTING)
		{
			intent = new Intent(this, login_slideshow.class); 
			if(this.getIntent().hasExtra("connect")) {
				if (extras.getString("connect").equals("connected"))					{
					intent.putExtra("connect", "connected");
				}
				else	{
					intent.putExtra("connect", "disconnected");
				} 
			}          
			startActivity(intent);
		}
		else  
		{
			// Not connected, put an alert saying so and inviting a connection. 
    		builder.setTitle("Not connected");
    		builder.setMessage("Please connect to the same wireless network with the TV");
    		builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// send the user to the settings menu to connect
    				startActivity(new Intent(
        					android.provider.Settings.ACTION_WIFI_SETTINGS));
    				dialog.dismiss();
    			}
    		});
    		builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				
    			}
    		});
    		
    		builder.create().show();				
		}
			break;
		// Stops the loop and, outside the timed mode, writes the "leaveonYAhn23ed" marker over
		// default.html before going back to startList.
		case 2: 
			stop_looping = true;
			if (!this.getIntent().hasExtra("timing")) {
			        File noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" );
			        try
			        {
			            noteDir.mkdirs();
			        }
			        catch (Exception e) {}        
			        File realFile = new File(noteDir, "default.html");
			        try {			        	     
						FileWriter realWriter;
						realWriter = new FileWriter(realFile);
						BufferedWriter realBuff = new BufferedWriter(realWriter);  
						realBuff.write("leaveonYAhn23ed");
						realBuff.close(); 
					} catch (IOException e1) {
						e1.printStackTrace();
					}  			
			}
					intent = new Intent(this, startList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
			break;
		case 3:  

			intent = new Intent(this, login_google.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("from", "online");
			startActivity(intent);
			break;
			
		case 4:
			// Each disconnect item sets stop_looping before it finishes, so a pending handler
			// message cannot announce another slide.
			stop_looping = true;
			intent = new Intent(this, disconnect_google.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break; 

		case 5:  

			intent = new Intent(this, login_samsung.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case 6:
			stop_looping = true;
			intent = new Intent(this, disconnect.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case 7: 			
			// Go to the chooser page
			intent = new Intent(this, Chooser.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
			
		case 8:
			stop_looping = true;
			intent = new Intent(this, disconnect_chromecast.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;		
		} 
		
		// Returns false in every case, including the ones it has handled.
		return false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
         
        // Setting the flag before finish means a delayed DISPLAY_DATA message that is still queued
        // returns at once from next_slide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
       	 stop_looping = true;
       	 finish(); 
     	
    }
    return super.onKeyDown(keyCode, event);
    }
	
	 	/**
	 	 * Starts the loop with one slide on the UI thread; every later slide comes from the
	 	 * delayed message that next_slide posts at its end.
	 	 */
	 	public void loopsy()
	    {
	        this.runOnUiThread(new Runnable()
	        {
            @Override
            public void run()
            {
            		if(slideshow.this.getIntent().hasExtra("timing")) 
            		{ 
            	    	next_slide();
            		}
            }
	        });
	    }	  
	    
	    /**
	     * Shows the slide at slideno and schedules the next one. With three rows it shows
	     * positions 0, 1 and 2 with slideno going 1, 2, 3; then 3 is not less than 3, so it shows
	     * position 0 and sets slideno to 1.
	     */
	    public void next_slide()
	    {		 
	    	if (!stop_looping){
	    for (int x = 1; x <= cursor.getCount(); x++)
    	{
		ContentValues cv = new ContentValues();
		cv.put("story_text", "");
		cursor.moveToPosition(x - 1);
		database.update("story", cv, "_id=?", new String[] {cursor.getString(0)});   
    	} 
		// Moves to the slide's row only to read its _id; the requery below may change where the
		// cursor points.
		if (slideno<cursor.getCount()){
		cursor.moveToPosition(slideno);	
		}
		else{
		cursor.moveToPosition(0);	
		}
		record_number = Integer.toString(cursor.getInt(0));
		
		ContentValues cv = new ContentValues();
		cv.put("story_text", "picture_frame_selected");
		database.update("story", cv, "_id=?", new String[] {record_number});
		cursor.requery();
		
		// The cursor is placed on the shown row again after the requery, because
		// cursor.getString(3) below reads that row's title to pick the prefix.
		if (slideno<cursor.getCount()){
			cursor.moveToPosition(slideno);	
			slideno++;
			}
			else{
			cursor.moveToPosition(0);	
			slideno=1;
		}
		
		// Create the html for display
        try {

        // Create a TVBillboardCreator folder
        noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" );
        try
        {
            noteDir.mkdirs();
        }
        catch (Exception e) {}

        // Create an empty HTML file
        File realFile = new File(noteDir, "default.html");
        FileWriter realWriter = new FileWriter(realFile);
        BufferedWriter realBuff = new BufferedWriter(realWriter);	

        // Determine what kind of page it is
        File pictureFile = new File(Environment.getExternalStorageDirectory(), "TVBillboardCreator/" + record_number +"/pic.jpg.jpg");
        // ...determine if the image is portrait or landscape; a picture that cannot be decoded
        // counts as none
        Bitmap bmp = BitmapFactory.decodeFile(pictureFile.getPath());
        if (bmp != null){
			
			int picture_width = bmp.getWidth();
			int picture_height = bmp.getHeight();
			if (bmp != null) bmp.recycle();
			if (picture_width >= picture_height)	{
			
			// Column 3 is story_title; an empty title picks the picture-only prefix.
			if (cursor.getString(3).equals("")){ 

			String text = "piclandYAhn23ed"+record_number;
			realBuff.write(text);
			Login.sendMessage(text);
			realBuff.close();
			}
			else	{

				String text = "pictextlandYAhn23ed"+record_number;
				realBuff.write(text);
				Login.sendMessage(text);
				realBuff.close(); 
			} 
		}

		else	{
		
			if (cursor.getString(3).equals("")){
			String text = "picportraitYAhn23ed"+record_number;
			realBuff.write(text);
			Login.sendMessage(text);
			realBuff.close();
		} 
		else	{ 
			String text = "pictextportraitYAhn23ed"+record_number;
			realBuff.write(text);
			Login.sendMessage(text);
			realBuff.close();
		} 
		}
        }
        else{
			String text = "textonlyYAhn23ed"+record_number;
			realBuff.write(text);
			Login.sendMessage(text);
	        realBuff.close(); 
        }
    } catch (IOException e) {}  
        // The timing extra is read as milliseconds, so "5000" shows each slide for five seconds.
        // The call comes after the try block, so an IOException while writing still schedules the
        // next slide.
        mHandler.sendEmptyMessageDelayed(DISPLAY_DATA, Integer.parseInt(extras.getString("timing").toString()));

	    	}
		 
	    }		 
    
    /**
     * Binds every listed view itself and returns true each time, so SimpleCursorAdapter's default
     * binding never runs. Several cases also save the view in a field of the activity, and each
     * binding overwrites it.
     */
    class ShowViewBinder implements SimpleCursorAdapter.ViewBinder
    { 

        @Override
        public boolean setViewValue(View view, Cursor cur, int columnIndex)
        {

        	DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	// Determine pixel density
        	int dens = getResources().getDisplayMetrics().densityDpi;

            switch (view.getId()) {
            case R.id.t_page_nr:
            	TextView t_page = (TextView) view;
                // Column 2 is pages, as named in the from array.
                t_page.setText(cur.getString(2)); 
                
            	break;
            	
            case R.id.list_bk1:  
            	lb = (LinearLayout) view; 
            	// Reads story_text (column 4) and not the mapped title column: only the row
            	// holding the marker gets the selected frame, and null or any other text gets the
            	// normal selector.
            	if (!cur.isNull(4)){
            						
            	
            	if (cur.getString(4).equals("picture_frame_selected")){
            		lb.setBackgroundResource(R.drawable.picture_frame_selected); 
            	}
            	else {
            		lb.setBackgroundResource(R.drawable.selector_picframe);                                
                }  
            	} 
            	else  {
            		lb.setBackgroundResource(R.drawable.selector_picframe); 
            	} 
            	
            	break;
            	
            case R.id.back:
            	lbb = (LinearLayout) view;  
            	lbb.setBackgroundColor(Color.WHITE);
				// A null back_color leaves the row white; a stored value must be a color string
				// that Color.parseColor accepts.
				if (!cur.isNull(10)){  
					lbb.setBackgroundColor(Color.parseColor(cur.getString(10)));                  
				}    
				else {
					lbb.setBackgroundColor(Color.WHITE);
				}  
            	break;
            	
            case R.id.i_thumb:
            	
            	p = (ImageView) view;

    	        
        		// The thumbnail is pic.jpg.PNG in the folder named after the row's _id; out stays
        		// set after this case and is read again when the same row's title is bound.
        		noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + cur.getString(0) + "/");
	        	out = new File(noteDir, "pic.jpg.PNG");
	        	uri = Uri.fromFile(out); 
                p.setImageURI(uri);
            	if (dens >= 300 && dens < 400)
            	{
	                p.setAdjustViewBounds(true);
	                p.setMaxWidth(300);
            	}  
            	break;
           
            case R.id.record_number:
            	r = (TextView) view;
            	r.setText(Integer.toString(cur.getInt(0))); 
            	break;  
            	
            case R.id.t_story_title_list:
            	l = (TextView) view;
            	
            	l.setTextSize(textSize);
            	
                // A null title_color falls back to black and a null back_color to white, the same
                // defaults that the title_color and back_color views show as text.
                if (cur.isNull(9))
                {
                	l.setTextColor(Color.BLACK);
                }
                else  
                {
                	l.setTextColor(Color.parseColor(cur.getString(9)));
                }
                

                if (!cur.isNull(10))
                {
                	l.setBackgroundColor(Color.parseColor(cur.getString(10)));
                }
                else 
                { 
                	l.setBackgroundColor(Color.WHITE);
                } 
            	// Removes paragraph tags and turns each closing tag into two breaks. For example
            	// "<p dir=ltr>Hi</p>\n" becomes "Hi<br><br>\n", and the nine-character tail is
            	// cut, leaving "Hi".
            	String title_html = cur.getString(3);
             	title_html = title_html.replace("<p dir=ltr>","");
             	title_html = title_html.replace("<p dir=rtl>","");
             	title_html = title_html.replace("<p dir=\"rtl\">","");
             	title_html = title_html.replace("<p dir=\"ltr\">","");
             	title_html = title_html.replace("</p>","<br><br>");
             	if (title_html.endsWith("<br><br>\n")) {
             	    title_html = title_html.substring(0, title_html.length() - 9);
             	}
             	
             	try {
             	    l.setText(Html.fromHtml(title_html));
             	} catch (Exception e) {
             	    // show plain text (no parsing of tags) if there's an exception
             		l.setText(title_html);
            		e.printStackTrace();
             	} 
               	
            	// The title is left-aligned when this row has a thumbnail beside it and centered
            	// when it has none.
            	if (out.exists())
            	{
            		l.setGravity(Gravity.LEFT); 
            	}
            	else
            	{
            		l.setGravity(Gravity.CENTER);
            	}
            	break;
            	
            case R.id.text_size:
            	TextView t_size = (TextView) view;
            	
                // Shows font_size plus text_magnify as a whole number, so 13.5 plus 20 gives "33";
                // a null size gives the same "33" default.
                if (!cur.isNull(7))
                {
                float text_size = cur.getFloat(7);
                t_size.setText(Integer.toString((int)(text_magnify + text_size)));
                }
                else
                {     		    
                t_size.setText(screen_text_size);
                }  
                  
            	break;
            	
            case R.id.title_color:
            	TextView t_title_color = (TextView) view;
            	
                if (!cur.isNull(9))
                {
                     t_title_color.setText(cur.getString(9));
                }
                else
                {   
                	    // When no color is stored, these hidden fields hold the same defaults the
                	    // visible views use: black text and a white background.
                	    t_title_color.setText("#000000");
                }
            	break; 
            	
            case R.id.back_color:
            	TextView t_back_color = (TextView) view;
            	
                if (!cur.isNull(10))
                {
                     t_back_color.setText(cur.getString(10));
                }
                else
                {
                	   t_back_color.setText("#ffffff"); 
                }     
            	break; 
            	
            }
            return true; 
       }

  }
}
