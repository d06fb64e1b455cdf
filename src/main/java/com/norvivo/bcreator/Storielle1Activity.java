/*
 * Shows the saved billboards of a local SQLite table as a list and pushes the one the user taps to
 * the TV. onCreate creates the tables, clears every row's selection mark and binds a cursor over
 * all rows to the list through ShowViewBinder. ShowViewBinder reads the story_text column as the
 * selection mark and draws the framed item from it. A tap checks Wi-Fi, moves the mark to the
 * tapped row and requeries so the frame redraws. It then picks a message prefix from the row's
 * picture and title, passes prefix plus row id to Login.sendMessage and writes the same text into
 * default.html on external storage. The options menu and the back key choose the next screen from
 * the intent's from1 extra.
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
import android.os.StrictMode;
import android.provider.Settings;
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

/**
 * As a ListActivity with its own layout, R.layout.main must hold a ListView with the id
 * android:id/list for getListView and setListAdapter to work.
 */
public class Storielle1Activity extends ListActivity {

	/**
	 * The view fields are overwritten on each bind by ShowViewBinder, so they only hold the views
	 * of the row bound last.
	 */
	public LinearLayout lb, lbb;
	public TextView l, r;
	public ImageView p;
	/**
	 * The binder reassigns noteDir and out for each row and the click handler resets noteDir, so
	 * their values depend on which of the two ran last.
	 */
	public File noteDir, out;
	public Uri uri;
	/**
	 * The _id of the row tapped last, kept as text because it comes from a TextView and goes into
	 * SQL arguments and message strings.
	 */
	private String record_number="0";
	private Integer slideno=0;
	/**
	 * The size shown in the hidden text_size view when a row has no font_size.
	 */
	private String screen_text_size = "33";
	/**
	 * text_magnify is added to a row's stored font_size before display, so a stored 12.5 shows as
	 * 32.
	 */
	private float tabletTextSize,text_magnify=20;
	private String tabletTextSizeString;
	private ListView listView;
	private ListAdapter adapter;
	private TextView promoView;
	private SimpleCursorAdapter cursorAdapter;
	/**
	 * Opened in onCreate and used for every later update; storyCursor holds all story rows newest
	 * first and also gives the row count for the menu.
	 */
	private SQLiteDatabase db;
	private Cursor storyCursor;
	/**
	 * The intent's extras; the menu and the back key call getString("from1") on this bundle.
	 */
	private Bundle extras;
	/**
	 * Set to true on each path that leaves for a disconnect screen or the start list.
	 */
	private boolean stop_looping;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("Select slide to display");
		extras = getIntent().getExtras();
		
		
		//allow networking on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        promoView = (TextView) findViewById(R.id.t_view_title0);
		promoView.setText(getText(R.string.promo2).toString());
		promoView.setMovementMethod(LinkMovementMethod.getInstance());
		
		//create database or open if already exists
		db = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    	db.setVersion(1);
    	db.setLocale(Locale.getDefault());
    	db.setLockingEnabled(true);
		// The binder reads columns by fixed index in this order: 0 _id, 2 pages, 3 story_title, 4
		// story_text, 7 font_size, 9 title_color, 10 back_color.
		db.execSQL("CREATE TABLE IF NOT EXISTS story (_id INTEGER PRIMARY KEY AUTOINCREMENT,story_date DATE," +
				"pages INTEGER,story_title TEXT,story_text TEXT,picture TEXT,audio TEXT,font_size FLOAT,text_color TEXT,title_color TEXT,back_color TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT,extra4 TEXT," +
				"extra5 TEXT,extra6 TEXT,extra7 TEXT,extra8 TEXT);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tbl_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,sample TEXT," +
				"color1 TEXT,color2 TEXT,color3 TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT,extra4 TEXT,extra5 TEXT);");
		
		//title text size: 23 on tablets, 14 otherwise
		if(isTabletDevice(this)) {
			tabletTextSize=23;			
		} else {
			tabletTextSize
			=14;
		}
		tabletTextSizeString=Float.toString(tabletTextSize);
		
    	// The compared string equals Environment.MEDIA_MOUNTED; if storage is missing only a toast
    	// is shown and the list is still built.
    	if (!Environment.getExternalStorageState().equals("mounted")) {
	    	//SD card is not accessible
	    	Toast.makeText(this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG).show();
	    } else {
			//ready to go
			try {
				
				noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/");
		        try {
		            noteDir.mkdirs();
		        } catch(Exception e) {
		            //directory not created. may already be there or write protected
		        }
		        
		        // Writes the start prefix with no row id into default.html, so the file names no
		        // billboard until one is tapped.
		        File gpxfile = new File(noteDir, "default.html");
	            FileWriter gpxwriter = new FileWriter(gpxfile);
	            BufferedWriter out = new BufferedWriter(gpxwriter);
	            out.write("startYAhn23ed1");
	       	 	out.close(); 	
			} catch (IOException e) {
			}
		
	    }
    	
    	//RETRIEVE DATA FROM CURSOR OR DATABASE
		storyCursor = db.query("story", null, null, null, null, null, "_id DESC");
	        
	        //clear the selection mark of every record
        	for (int x=1; x <= storyCursor.getCount();x++) {
        		ContentValues values1 = new ContentValues();
            	values1.put("story_text", "");
            	storyCursor.moveToPosition(x - 1);
            	db.update("story", values1, "_id=?", new String[] {storyCursor.getString(0)});
        	}
	        
        // Requery reloads the cursor so the cleared marks are what the adapter binds first.
        storyCursor.requery();
	    //bind the cursor to layout component
        String[] from = new String[] {"picture","_id","story_title","story_title","pages","font_size","title_color","back_color","back_color"};
	    cursorAdapter = new SimpleCursorAdapter(this, R.layout.list_items, storyCursor, from, 
	    		new int[] {R.id.i_thumb, R.id.record_number,R.id.t_story_title_list,R.id.list_bk1,R.id.t_page_nr,R.id.text_size,R.id.title_color,R.id.back_color,R.id.back});
	    setListAdapter(cursorAdapter);
	    // The binder returns true for every view, so the adapter's own text binding never runs and
	    // the columns named here only trigger the calls.
	    cursorAdapter.setViewBinder(new ShowViewBinder());
	    
	    //data from cursor retrieved.. now do something after obtaining the data
	    listView = getListView();
	    // No divider line and a transparent cache hint, so the frame drawables and row colours
	    // show through while scrolling.
	    listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
	    adapter = listView.getAdapter();
	    // One builder is kept for the listener, which sets its title, message and buttons again
	    // before each show.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        new AlertDialog.Builder(this);
        
        //billboard has been clicked on so send the selected billboard to the TV
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
	
				// Both CONNECTED and CONNECTING count as on Wi-Fi; any other state shows the
				// dialog instead of sending.
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				// The hidden record_number view holds the row's _id, put there by ShowViewBinder.
				record_number=((TextView)view.findViewById(R.id.record_number)).getText().toString();
				// The title as displayed, after HTML was rendered; an empty string means the
				// billboard has no text.
				String text_bk = ((TextView)view.findViewById(R.id.t_story_title_list)).getText().toString();
				
					// Clears the mark on every row before setting it on the tapped one, so at most
					// one row stays marked.
					for (int x=1; x <= storyCursor.getCount();x++) {
						ContentValues values1 = new ContentValues();
		            	values1.put("story_text", "");
		            	storyCursor.moveToPosition(x - 1);
		            	db.update("story", values1, "_id=?", new String[] {storyCursor.getString(0)});
		        	}
					
					ContentValues values1 = new ContentValues();
	            	values1.put("story_text", "picture_frame_selected");
	            	db.update("story", values1, "_id=?", new String[] {record_number});
	            	
	            	// Requery reloads the cursor so the list redraws the selected frame on the
	            	// tapped row and the normal frame on the rest.
	            	storyCursor.requery();
	            	
				try {
					//ready to go
					noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/");
			        try {
			            noteDir.mkdirs();
			        } catch(Exception e) {
			            //directory not created. may already be there or write protected
			        }
			        // Each billboard keeps its files in a folder named by its id: for id 5 the
			        // picture is TVBillboardCreator/5/pic.jpg.jpg, while the thumbnail in the list
			        // comes from pic.jpg.PNG in the same folder.
			        File file = new File(Environment.getExternalStorageDirectory(),"TVBillboardCreator/"+ ((TextView)view.findViewById(R.id.record_number)).getText().toString() +"/pic.jpg.jpg"); 
			        
			        
			        // The bitmap is needed only for its width and height, which choose the message
			        // prefix. A picture that cannot be decoded counts as none.
			        Bitmap bm1 = BitmapFactory.decodeFile(file.getPath());
			        //billboard has a picture: send it with its orientation
			        if (bm1 != null) {
						// The size is read before recycle frees the pixels.
						int bm1_width 	= bm1.getWidth();
						int bm1_height 	= bm1.getHeight();
						if (bm1 !=null) {bm1.recycle();}
			        	
			        	// Only a strictly taller picture is portrait: 600x800 goes the portrait
			        	// way, while 800x800 and 800x600 go the landscape way.
			        	if(bm1_width < bm1_height) {//portrait pic
			        		// An empty title picks the picture-only prefix; any text picks the
			        		// picture-and-text prefix.
			        		if(text_bk.equals("")) {
				        		Login.sendMessage("picportraitYAhn23ed"+record_number);
				        		File gpxfile = new File(noteDir, "default.html");
					            FileWriter gpxwriter = new FileWriter(gpxfile);
					            BufferedWriter out = new BufferedWriter(gpxwriter);
					            // Each branch overwrites default.html with the same string it
					            // passes to Login.sendMessage: a prefix plus the row id. For id 5
					            // the text-only branch sends "textonlyYAhn23ed5". The message goes
					            // first, so a Chromecast gets it even when the file cannot be written.
					            out.write("picportraitYAhn23ed"+record_number);
					            
					       	 	out.close(); 	
				        	} else {
				        		Login.sendMessage("pictextportraitYAhn23ed"+record_number);
				        		File gpxfile = new File(noteDir, "default.html");
					            FileWriter gpxwriter = new FileWriter(gpxfile);
					            BufferedWriter out = new BufferedWriter(gpxwriter);
					            out.write("pictextportraitYAhn23ed"+record_number);
	
					       	 	out.close(); 
				        	}
			        	} else {//landscape pic
			        		if(text_bk.equals("")) {
				        		Login.sendMessage("piclandYAhn23ed"+record_number);
				        		File gpxfile = new File(noteDir, "default.html");
					            FileWriter gpxwriter = new FileWriter(gpxfile);
					            BufferedWriter out = new BufferedWriter(gpxwriter);
					            out.write("piclandYAhn23ed"+record_number);
					            
					       	 	out.close(); 	
				        	} else {
				        		Login.sendMessage("pictextlandYAhn23ed"+record_number);
				        		File gpxfile = new File(noteDir, "default.html");
					            FileWriter gpxwriter = new FileWriter(gpxfile);
					            BufferedWriter out = new BufferedWriter(gpxwriter);
					            out.write("pictextlandYAhn23ed"+record_number);
	
					       	 	out.close(); 
				        	}
			        	}//end-if landscape or portrait
			        	
			        } else {
			        	Login.sendMessage("textonlyYAhn23ed"+record_number);
			        	File gpxfile = new File(noteDir, "default.html");
			            FileWriter gpxwriter = new FileWriter(gpxfile);
			            BufferedWriter out = new BufferedWriter(gpxwriter);
			            out.write("textonlyYAhn23ed"+record_number);
	
			       	 	out.close(); 
			        }
			        
				} catch (IOException e) {
					// Writing default.html is the only I/O in this try block, so the toast points
					// to storage even though the message itself was already sent.
					Toast.makeText(Storielle1Activity.this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG).show();
				}
				
				} else {
					//show dialog box saying not connected to wifi
					builder.setTitle("Not connected");
	       			// The positive button opens the system Wi-Fi settings; the neutral button
	       			// closes the dialog without doing anything else.
	       			builder.setMessage("Please connect to the same wireless network with the TV");
	       			builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
	       			public void onClick(DialogInterface dialog, int which) {
	       				Storielle1Activity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	       				dialog.dismiss();
						}
	       			});
	
	       			builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
	       				public void onClick(DialogInterface dialog, int which) {
	               
	       				}
	       			});
	
	       			builder.create().show(); 
				}
				
			}
        	
        });
        
	}
	
	/**
	 * @param activityContext
	 * @return boolean for is tablet or not
	 */
	public static boolean isTabletDevice(Context activityContext) {
	    // Verifies if the Generalized Size of the device is XLARGE to be
	    // considered a Tablet
	    boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	          
	    // If XLarge, checks if the density is MDPI, HDPI or XHDPI
	    if (xlarge) {
	        // activityContext must be an Activity, since the cast is needed to reach the window
	        // manager.
	        DisplayMetrics metrics = new DisplayMetrics();
	        Activity activity = (Activity) activityContext;
	        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	          
	        // DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160, DENSITY_XHIGH=320
	        if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
	                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
	                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
	                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
	                   
	            //it is a tablet
	            return true;
	        }
	    }
	       
	    //it is not a tablet
	    return false;
	}
	
	/**
	 * Items are added only when the intent has no timing extra, and the from1 value decides which
	 * disconnect item id (8, 4 or 6) is used, so onOptionsItemSelected can open the matching
	 * disconnect screen.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		if (!getIntent().hasExtra("timing")) {
			if(extras.getString("from1").equals("chromecast")) {
                menu.add(0, 0, 0, "Add/Delete/Edit Billboards");
                // A slideshow needs at least two billboards, counted from storyCursor.
                if(storyCursor.getCount() >= 2) {
                    menu.add(1, 1, 1, "Slideshow");
                }
                menu.add(8, 8, 8, "Disconnect Options");
            } else if(extras.getString("from1").equals("google")) {
                menu.add(0, 0, 0, "Add/Delete/Edit Billboards");
                if(storyCursor.getCount() >= 2) {
                    menu.add(1, 1, 1, "Slideshow");
                }
                menu.add(4, 4, 4, "Disconnect Options");
            } else if(extras.getString("from1").equals("samsung")) {
                menu.add(0, 0, 0, "Add/Delete/Edit Billboards");
                if(storyCursor.getCount() >= 2) {
                    menu.add(1, 1, 1, "Slideshow");
                }
                menu.add(6, 6, 6, "Disconnect Options");
            } else {
            	// For any other from1 value the menu offers a connect item instead of a slideshow
            	// and a disconnect item.
            	menu.add(0, 0, 0, "Add/Delete/Edit Billboards");
            	menu.add(7, 7, 7, "Connect TV");
            }
		}
		
		// Returning true shows the menu, even when no items were added.
		return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item id is the only thing used to pick the action.
		switch (item.getItemId()) {
			case 0:
				// The edit screen gets connect as "connected" only when that is the stored value;
				// any other value is passed on as "disconnected", and nothing is passed if the
				// extra is absent.
				Intent goToEdit = new Intent(this, edit_story.class);
				if (getIntent().hasExtra("connect")) {
					if ((extras.getString("connect")).equals("connected")) {
						goToEdit.putExtra("connect", "connected");
					} else {
						goToEdit.putExtra("connect", "disconnected");
					}
				}
	            if(getIntent().hasExtra("from1")) {
	                goToEdit.putExtra("from1", extras.getString("from1"));
	            }
			    // CLEAR_TOP closes any activities above an existing instance of the target, so
			    // going back and forth does not stack copies.
			    goToEdit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(goToEdit);
			    break;
			case 1:
				// Same Wi-Fi rule as the list tap: a slideshow starts only when Wi-Fi is connected
				// or connecting.
				ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {

					// Only the connect extra is passed on, normalised to "connected" or
					// "disconnected" as in case 0.
					Intent myIntent1 = new Intent(this, login_slideshow.class);
					if (getIntent().hasExtra("connect")) {
						if ((extras.getString("connect")).equals("connected")) {
					    	myIntent1.putExtra("connect", "connected");
						} else {
							myIntent1.putExtra("connect", "disconnected");
						}
					}
					startActivity(myIntent1);

				} else {

					//show dialog box saying not connected to wifi
					builder.setTitle("Not connected");
					builder.setMessage("Please connect to the same wireless network with the TV");
					builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Storielle1Activity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
						dialog.dismiss();
						}
					});

					builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.create().show();
				}
					break;
			case 2:
				// Unless the timing extra is present, default.html is overwritten with a prefix
				// that carries no row id before the app moves to the start list.
				stop_looping=true;
				if(!getIntent().hasExtra("timing")) {
					File noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/");
					
					try {
			            noteDir.mkdirs();
			        } catch(Exception e) {
			            //directory not created. may already be there or write protected
			        }
			        
			        File gpxfile = new File(noteDir, "default.html");
		            FileWriter gpxwriter;
					try {
						gpxwriter = new FileWriter(gpxfile);
						BufferedWriter out = new BufferedWriter(gpxwriter);
						out.write("leaveonYAhn23ed");
						
			        	out.close(); 	
					} catch (IOException e) {
						e.printStackTrace();
					}
			        	
				}
				
				Intent myIntent = new Intent(this, startList.class);
			       myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			       startActivity(myIntent);
				// finish removes this list from the back stack, so back from the start list does
				// not return here.
				finish();
			    break;
			case 3:
				// Opens the login screen with from1 set to "online".
				Intent goToGoogle = new Intent(this, login_google.class);
			    goToGoogle.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    goToGoogle.putExtra("from1", "online");
				startActivity(goToGoogle);
				break;
			case 4:
				stop_looping=true;
				// Cases 4, 6 and 8 each set stop_looping, open their disconnect screen with
				// CLEAR_TOP and finish this activity.
				Intent entereditIntent4 = new Intent(this, disconnect_google.class);
			    entereditIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(entereditIntent4);
				finish();
				break;
			case 5:
                Intent goToSamsung = new Intent(this, login_samsung.class);
                goToSamsung.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToSamsung);
                break;
            case 6:
                stop_looping=true;
                Intent entereditIntent6 = new Intent(this, disconnect.class);
                entereditIntent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(entereditIntent6);
                finish();
                break;
            case 7:
                // The chooser replaces this screen, which finishes, and is reached from the
                // connect item added when from1 matches no known value.
                Intent goToChooser = new Intent(this, Chooser.class);
                goToChooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToChooser);
                finish();
                break;
            case 8:
                stop_looping=true;
                Intent entereditIntent8 = new Intent(this, disconnect_chromecast.class);
                entereditIntent8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(entereditIntent8);
                finish();
                break;
		}
		return false;
	}

	/**
	 * Called by the adapter for each mapped view of each row; columnIndex is ignored and every
	 * case reads its columns by fixed index from the cursor, which the adapter has already moved
	 * to the row being drawn.
	 */
	class ShowViewBinder implements SimpleCursorAdapter.ViewBinder 
	{
		/*binds each list item's views from the story cursor columns,
		*  choosing the view by its id */
	    @Override
	    public boolean setViewValue(View view, Cursor cur, int columnIndex) 
	    {
	        DisplayMetrics metrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // The screen density chooses whether the thumbnail gets a width cap.
	        int densitydpi = getResources().getDisplayMetrics().densityDpi;

	        TextView pnumberView;

	        switch(view.getId()) 
	        {
	        	// The frame drawable is picked from story_text at index 4: the selected frame only
	        	// when it holds exactly "picture_frame_selected", the normal selector for null or
	        	// any other text.
	        	case R.id.list_bk1:
	        		lb = (LinearLayout) view;
            		if(!cur.isNull(4)) {
            			if ((cur.getString(4)).equals("picture_frame_selected")) {
            				lb.setBackgroundResource(R.drawable.picture_frame_selected);
            			} else {
            				lb.setBackgroundResource(R.drawable.selector_picframe);
            			}
            		} else {
            			lb.setBackgroundResource(R.drawable.selector_picframe);
            		}
            		
            		break;
	        	case R.id.back:
	        		lbb = (LinearLayout) view;
            		lbb.setBackgroundColor(Color.WHITE);
            		// The colour string must be one Color.parseColor accepts, such as "#ffffff";
            		// null gives white.
            		if (!cur.isNull(10)) { 
            			lbb.setBackgroundColor(Color.parseColor(cur.getString(10)));
            		} else {
            			lbb.setBackgroundColor(Color.WHITE);
            		}
            		break;
	            case R.id.i_thumb:
	                p = (ImageView) view;
	                // The folder is named by the row's _id, and the file kept in out is read again
	                // when the title of the same row is bound.
	                noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+cur.getString(0)+"/");
	                //then you can put the image into the imageview like this
			        out = new File(noteDir, "pic.jpg.PNG");
			        uri = Uri.fromFile(out);
			        p.setImageURI(uri);
			        // From 300 up to 399 dpi the thumbnail keeps its aspect ratio and is capped at
			        // 300 pixels wide; other densities keep the layout's size.
			        if ((densitydpi >= 300) && (densitydpi < 400)) {
						//measurements to resize based on (xxhdpi)
						p.setAdjustViewBounds(true);
						p.setMaxWidth(300);
			        } 
			        
			       
	                break;
	                
	            case R.id.record_number:
	            	r = (TextView) view;
            		// The _id placed here is what the click handler reads back as record_number.
            		r.setText(Integer.toString(cur.getInt(0)));
            		break;
            		
	            case R.id.t_story_title_list://main text
	            	l = (TextView) view;
            		// 23 on tablets and 14 otherwise, as set in onCreate; the title colour
            		// defaults to black when title_color is null.
            		l.setTextSize(tabletTextSize);
            		if(cur.isNull(9)) {
            			l.setTextColor(Color.BLACK);
            		} else {
            			l.setTextColor(Color.parseColor(cur.getString(9)));
            		}
            		
            		if(!cur.isNull(10)) {
            			l.setBackgroundColor(Color.parseColor(cur.getString(10)));
            		} else {
            			l.setBackgroundColor(Color.WHITE);
            		}
            		
            		// Paragraph tags with either direction, quoted or not, are dropped and each
            		// closing tag becomes two line breaks.
            		String title_html = cur.getString(3).replace("<p dir=ltr>", "").replace("<p dir=rtl>", "").replace("<p dir=\"rtl\">", "").replace("<p dir=\"ltr\">","").replace("</p>","<br><br>");
            		// Cuts a trailing "<br><br>\n", which is 9 characters: "<p dir=ltr>Sale</p>\n"
            		// ends up as "Sale".
            		if(title_html.endsWith("<br><br>\n")) {
            			title_html = title_html.substring(0,title_html.length()-9);
            		}
            		
            		// If HTML rendering throws, the title is shown as its raw markup instead.
            		try {
            			l.setText(Html.fromHtml(title_html));
            		} catch (Exception e) {
            			l.setText(title_html);
            			e.printStackTrace();
            		}
            		// A row with no thumbnail file centres its title; a row with a thumbnail
            		// aligns it left beside the picture.
            		if (!out.exists()) {
            			//textview in middle
            			l.setGravity(Gravity.CENTER);
            		} else {
            			l.setGravity(Gravity.LEFT);	
            		}
	            	break;
	            case R.id.t_page_nr:
	            	pnumberView = (TextView) view;
            		// Column 2 is pages, shown as plain text.
            		pnumberView.setText(cur.getString(2));
            		break;
            		
	            case R.id.text_size:
            		TextView numberView = (TextView) view;
            	    // Stored size plus text_magnify, cut to a whole number: 13.9 plus 20 shows as
            	    // 33.
            	    if (!cur.isNull(7)) {
            	    	float font_size = cur.getFloat(7);
            	    	numberView.setText(Integer.toString((int) (text_magnify + font_size)));
            	    } else {
            	    	numberView.setText(screen_text_size);
            	    }
	            	break;
	            case R.id.title_color:
	            	TextView cnumberView = (TextView) view;

            		// The hidden colour views fall back to black text and a white background when
            		// the columns are null, matching what the title view draws.
            		if(!cur.isNull(9)) {
            		cnumberView.setText(cur.getString(9));
            		} else {
	    				cnumberView.setText("#000000");
	    			}
            		break;
            	case R.id.back_color:
	            	TextView bnumberView = (TextView) view;

            		if(!cur.isNull(10)) {
            		bnumberView.setText(cur.getString(10));
            		} else {
            			bnumberView.setText("#ffffff");
	    			}
            		break;

	        }
	        // Returning true tells the adapter this view is bound, so its default binding is
	        // skipped for every id.
	        return true;
	    }
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	       // With one of the three known from1 values, back opens the matching disconnect screen
	       // and finishes this one.
	       if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	   if(extras.getString("from1").equals("chromecast")) {
	    		   stop_looping=true;
	    		    Intent entereditIntent = new Intent(this, disconnect_chromecast.class);
		       	    entereditIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       	    startActivity(entereditIntent);
		      		finish();
	           } else if(extras.getString("from1").equals("google")) {
	        	   	stop_looping=true;
	        	    Intent entereditIntent = new Intent(this, disconnect_google.class);
		       	    entereditIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		       	    startActivity(entereditIntent);
		      		finish();
	           } else if(extras.getString("from1").equals("samsung")) {
	        	   stop_looping=true;
	        	   Intent entereditIntent = new Intent(this, disconnect.class);
	           	   entereditIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           	    startActivity(entereditIntent);
	          		finish();
	           } 
	       }
	       // Super runs in every case, so back keeps its default handling, and with any other
	       // from1 value only that default handling applies.
	       return super.onKeyDown(keyCode, event);
	}
}
