/*
 * Shows one page of a stored story and prepares the media files that go with it. It reads the row
 * from the stvb.db table "story" by the record_number extra, picks the page folder under
 * TVBillboardCreator on external storage, and fills the title view with the row's HTML, colours
 * and font size. With the picture or video extras it turns pic.jpg or letter.mp4 into a
 * screen-sized pic.jpg.jpg and a smaller pic.jpg.PNG, and with rec it rewrites the audio column
 * and note.html. Picker results come back through onActivityResult, which hands the chosen file to
 * copy; copy starts a fresh view_story carrying the same record, page and connect extras, then
 * finishes this one, so the rendering happens in the next onCreate. A tilt_flag saved in
 * onSaveInstanceState stops a recreated instance from doing that rendering again.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class view_story extends Activity implements TextToSpeech.OnInitListener   {


	 /**
	  * Cleared on the UI thread by the utterance listener that onInit installs, once the spoken
	  * title has finished.
	  */
	 protected boolean toggle_speaker;
	 /**
	  * Default size for the density tier, 23 or 17, set together with fontSize before column 7 can
	  * override fontSize.
	  */
	 private float baseFontSize;
	 private float density ;
	 
	 private ScrollView mlayout;
	 private String fontSizeText;
	 /**
	  * Title text size handed to setTextSize, which takes sp units. The title is shown at fontSize
	  * + 5, and note.html uses fontSize + 17 on tablets or fontSize + 23 elsewhere.
	  */
	 private float fontSize;
	 /**
	  * Position of fontSize in the fixed list of fifteen sizes checked in onCreate. It stays 0
	  * when fontSize matches none of them.
	  */
	 private int fontSizeIndex;
	 private String fontSizeKey; 
	     
	 private TextView e_view_title0;
	 private ImageView i_pict00;

	 private LinearLayout tv_bak;

	 private SQLiteDatabase db;

	 /**
	  * Background, title-bar and text colours parsed from columns 10, 9 and 8 of the story row. A
	  * null column gives white for the background and black for the other two.
	  */
	 private int currtentColor;
	 private int currtentColor_txt;
	 private int currtentColor_bar;
	 /**
	  * Raw colour strings from columns 10 and 9, left as "none" when the column is null. note.html
	  * writes the background with '#' removed, or ffffff when it is "none".
	  */
	 private String col_bk = "none";
	 private String col_txt = "none";
	 private String col_bar = "none";

	 /**
	  * Set by result 998 when a picked video is accepted. copy then adds the video extra to the
	  * relaunch intent, so the next onCreate builds frame pictures from letter.mp4.
	  */
	 private boolean video_flag = false;
	 private boolean video_flag1 = false;

	 /**
	  * The story row's _id as a string, taken from the record_number extra. It selects the
	  * database row and names the record's folder under TVBillboardCreator.
	  */
	 private String record_number;
	 /**
	  * Cursor over the single story row for record_number. onCreate and onActivityResult read it
	  * by column index: 2 for the page count minus one, 3 for the title HTML, 4, 6 for the voice
	  * entries, and 7 to 10 for size and colours.
	  */
	 private Cursor cur;
	 /**
	  * Filesystem path of the item picked in a result, read from the DATA column that the content
	  * URI query returns.
	  */
	 private String imageFilePath = "aaa";
	 
	 /**
	  * Destination of the most recent copy call: pic.jpg, letter.mp3 or letter.mp4 in the page
	  * folder.
	  */
	 private File dst;
	   /**
	    * file: URIs for pic.jpg, pic.jpg.jpg, letter.mp3 and letter.mp4 in noteDir, built once
	    * noteDir is known.
	    */
	   private Uri uri;
	  private Uri urijpg;
	  private Uri uria;
	  private Uri uriv;
	  /**
	   * File handles for the same four names. The picture view is made visible when outjpg or outv
	   * exists.
	   */
	  private File out;
	  private File outjpg;
	  private File outa;
	  private File outv;
	  /**
	   * Base name of the page picture. The rendered copies append .jpg and .PNG to it, giving
	   * pic.jpg.jpg for the large image and pic.jpg.PNG for the thumbnail.
	   */
	  private String PicFileName="pic.jpg";
	  private String audFileName="letter.mp3";
	  /**
	   * Path strings made from the URIs by dropping their first six characters, the "file:/"
	   * prefix. uri_string is the base from which every rendered picture name is built.
	   */
	  private String uri_stringv;
	  private String uri_string;
	  private String uri_stringa;
	  private Bundle extras;

	  private boolean voice_flag = false;


	  /**
	   * 1-based index into the split voice entries of column 6 for this page. In every page case
	   * in onCreate it equals mvoice_page + 1.
	   */
	  private int voice_page;
	  /**
	   * 0-based index of this page's voice entry, the one set to "n" when the page's recording is
	   * replaced.
	   */
	  private int mvoice_page;
	  String[] mFiles = null;
	  /**
	   * Page folder number, derived from the page extra. Relaunch intents pass next_page - 1 back
	   * as the page extra: for example, page "3" gives next_page 4, and the relaunch sends "3"
	   * again.
	   */
	  private int next_page;
	  /**
	   * Folder that holds this page's files. It is the record root for no page and for page "-1",
	   * and a numbered subfolder otherwise. The rec handling in onCreate and result 997 reset it
	   * to the record root.
	   */
	  private File noteDir;

	  private TextToSpeech mTts;
	  /**
	   * Page count of the story: column 2 plus one, or 1 when the row or the column is empty.
	   */
	  private int page_number;
	  /**
	   * Column 6 split into one entry per page. An entry that starts with "n" means the page has
	   * no voice.
	   */
	  private String[] start_voice;
	  private String[] start;
	  protected String story_text;
	  private int  screen_width ;
	  private int screen_height;
	  private boolean picture_from_gallery;
	  private String pic_orientation;

	  private int picture_width;
	  private int picture_height;
	  private int new_picture_width;
	  private int new_picture_height;
	  private int new_picture_height_thumb;
	  private boolean gallery_sound;
	  private String picture_source;

	  /**
	   * Size of the large rendered picture along its fixed side, equal to screen_dim_small *
	   * density * a med coefficient.
	   */
	  private int screen_dim_med;

	  /**
	   * Multipliers for the large picture, set per density tier in onCreate. The _spen set is used
	   * when from is "spen", the _aviary set by the portrait path of result 888888, and the plain
	   * set elsewhere.
	   */
	  private double med_coefficient_land =0;
	  private double med_coefficient_portrait= 0;
	  private double med_coefficient_land_spen =0;
	  private double med_coefficient_portrait_spen= 0;
	  private double med_coefficient_land_aviary =0;
	  private double med_coefficient_portrait_aviary= 0;

	  /**
	   * Size of the thumbnail along its fixed side, equal to (int)(screen_dim_small * density)
	   * divided by a thumb coefficient.
	   */
	  private int screen_dim_thumb;
	  private int currOrientation;
	  
		/**
		 * The smaller of screen_width and screen_height, which onCreate computes as 650 from its
		 * fixed sizes.
		 */
		private int screen_dim_small;
		private File src;
		/**
		 * Orientation string from the pic_orientation extra. The values "1" and "6" each pick
		 * their own scaling branch; any other value falls through to the later checks.
		 */
		private String exif_present = "none";
		/**
		 * Source label from the from extra. "spen" and "sdcard" are handled before any orientation
		 * check.
		 */
		private String from = "none";
	 /**
	  * Set to "yes" when reading result 997's data throws, which skips the rest of that result.
	  */
	 private String aud_catch = "none";
	 private String vvid_catch = "none";
	 private String voice_string = "start";
	 String[] mFiles1 = null;
	 /**
	  * Divisors for the thumbnail, set per density tier in onCreate in the same way as the med
	  * coefficients.
	  */
	 private double thumb_coefficient_land =0;
	 private double thumb_coefficient_portrait =0;
	 private double thumb_coefficient_land_spen =0;
	 private double thumb_coefficient_portrait_spen =0;
	 private double thumb_coefficient_land_aviary =0;
	 /**
	  * Declared int, unlike its siblings. At result 888888 an int is divided by it, so that
	  * division is integer division: 1300 / 6 gives 216.
	  */
	 private int thumb_coefficient_portrait_aviary =0;
	  /**
	   * 0 until the first onItemSelected call, which only sets it to 1. Font changes are applied
	   * from the second selection on.
	   */
	  private Integer flag = 0;
	  /**
	   * Request code used to check for speech data; onActivityResult creates the TextToSpeech
	   * engine when this code comes back.
	   */
	  private static final int MY_DATA_CHECK_CODE = 12334;
	  /**
	   * Set by result 998 after the old thumbnail was deleted and the picture view hidden.
	   */
	  private boolean changeimageMenuItem_flag;
	  private MediaPlayer mp;
	  /**
	   * "tilted" in an instance rebuilt from saved state, null otherwise. When it is non-null,
	   * onCreate skips the picture and video rendering blocks.
	   */
	  private String tilt_flag;
	/**
	 * Label of the last scaling branch that ran, written in each branch.
	 */
	private String debug="start";

	/**
	 * Builds the page in a set order: it restores tilt_flag, loads the row, picks the density-tier
	 * sizes, reads the colours and font size, resolves the page folder and voice entry, and
	 * derives the file paths. Only then does it handle the rec, picture and video extras and fill
	 * the views. Those later steps read noteDir, uri_string, screen_dim_small and the
	 * coefficients, so the earlier steps must come first.
	 */
	@Override
		public void onCreate(Bundle savedInstanceState){
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.view);
		        
		        // Saved state exists only after onSaveInstanceState ran, for example across a
		        // rotation. tilt_flag is then "tilted", and the rendering blocks below are
		        // skipped.
		        if( savedInstanceState != null ) {
		        	 
		        	tilt_flag = savedInstanceState.getString("tilt_flag");	
		        }
		        
			    this.extras = getIntent().getExtras();
	        		    	   	
		        // With this, the hardware volume keys control the music stream while this activity
		        // is in front.
		        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

			        
				// Opens the app's stvb.db, creating the file if it does not exist yet.
				this.db = this.openOrCreateDatabase(
		    			"stvb.db", 
		    			SQLiteDatabase.CREATE_IF_NECESSARY, 
		    			null);
				
				  // Looks the row up by _id. With no match the cursor is empty: the page, colour
				  // and voice reads below check getCount, but the later title reads do not.
				  record_number = extras.getString("record_number");
					 cur = db.query("story", null, "_id = ?", new String[] { record_number }, null, null,
								null);
				     // Moves to the single row. On an empty cursor this returns false and leaves
				     // the cursor unpositioned.
				     cur.moveToPosition(0);	
				     
				     DisplayMetrics metrics = new DisplayMetrics();
		 			 this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 			 this.density  = metrics.density;
		 			// Three density tiers. densityDpi of 320 or more takes the first set even on a
		 			// tablet, then isTabletDevice selects the second, and every other device gets
		 			// the third set with font size 17.
		 			int densitydpi = getResources().getDisplayMetrics().densityDpi;
		 			if(densitydpi >= DisplayMetrics.DENSITY_XHIGH) {
		 				this.fontSize = 23;
		 				this.baseFontSize = 23;
		 				
		 				 thumb_coefficient_land = 1.7;
		 				 thumb_coefficient_portrait = 7.5;
		 				 med_coefficient_land = 1.2;
		 				 med_coefficient_portrait = .75;
		 				 
		 				 this.thumb_coefficient_land_aviary = 2.5;
		 				 this.thumb_coefficient_portrait_aviary = 6;
		 				 this.med_coefficient_land_aviary = 1.8;
		 				 this.med_coefficient_portrait_aviary = .75;
		 				 
		 				this.thumb_coefficient_land_spen = 1.5;
		 				this.thumb_coefficient_portrait_spen = 6.5;
		 				this.med_coefficient_land_spen = 1.2;
		 				this.med_coefficient_portrait_spen = .7;
		 			}
		 			else if(isTabletDevice(this)){
		 				this.fontSize = 23;
		 				this.baseFontSize = 23;
		 				 
		 				 thumb_coefficient_land = 4.5;
		 				 thumb_coefficient_portrait = 6.5;
		 				 med_coefficient_land = .8;
		 				 med_coefficient_portrait = .55;
		 				 
		 				 this.thumb_coefficient_land_aviary = 4.5;
		 				 this.thumb_coefficient_portrait_aviary = 6;
		 				 this.med_coefficient_land_aviary = .8;
		 				 this.med_coefficient_portrait_aviary = .75;
		 				 
		 				this.thumb_coefficient_land_spen = 4.5;
		 				this.thumb_coefficient_portrait_spen = 6.5;
		 				this.med_coefficient_land_spen = .8;
		 				this.med_coefficient_portrait_spen = .7;
		 			}
		 			else {
		 				this.fontSize = 17;
		 				this.baseFontSize = 17;
		 				 
		 				 thumb_coefficient_land = 3.6;
		 				 thumb_coefficient_portrait = 5.5;
		 				 med_coefficient_land = .6;
		 				 med_coefficient_portrait = .3;
		 				 
		 				 this.thumb_coefficient_land_aviary = 4.5;
		 				 this.thumb_coefficient_portrait_aviary = 5;
		 				 this.med_coefficient_land_aviary = .8;
		 				 this.med_coefficient_portrait_aviary = .65;
		 				 
		 				this.thumb_coefficient_land_spen = 3.6;
		 				this.thumb_coefficient_portrait_spen = 5.3;
		 				this.med_coefficient_land_spen = .6;
		 				this.med_coefficient_portrait_spen = .7;
		 			}		
					// Column 2 counts pages from zero, so a stored 3 gives page_number 4.
					if(cur.getCount() !=0){	                 
		                	 if(!cur.isNull(2)){	                		 
		                		 this.page_number = cur.getInt(2) + 1;
		                	 }	
		                	 else
		                		 this.page_number = 1;
		            }
		               else
		            	   this.page_number = 1;

					// A colour column that is not null must hold a string that Color.parseColor
					// accepts, such as #RRGGBB; otherwise parseColor throws and onCreate stops.
					if (cur.getCount() > 0) {
				     if(!cur.isNull(7))
	                     this.fontSize = cur.getFloat(7);
	                    if(cur.isNull(10))
	                    	this.currtentColor = Color.WHITE;
	                    else
	                    {
	                    	this.currtentColor = Color.parseColor( cur.getString(10) );
	                    	col_bk = cur.getString(10);
	                    }
	                    if(cur.isNull(8))
	                    	this.currtentColor_txt = Color.BLACK;
	                    else	                    
	                        this.currtentColor_txt = Color.parseColor( cur.getString(8));

	                    if(cur.isNull(9))
	                    	this.currtentColor_bar = Color.BLACK;
	                    else
	                    {
	                    	this.currtentColor_bar = Color.parseColor( cur.getString(9));
	                    	col_bar = cur.getString(9);
	                    }
			                
					 }
				          // The scroll container behind the page takes the background colour.
				          mlayout = (ScrollView) this.findViewById(R.id.pics_bk_edit); 
				          mlayout.setBackgroundColor(currtentColor);
				          // Float.toString gives strings such as "23.0", which are matched below.
				          // A stored 23 gives index 5; a stored 18 matches nothing and leaves the
				          // index at 0.
				          fontSizeText = Float.toString(fontSize);
				          fontSizeKey =Float.toString(fontSize);
				          
						if (fontSizeKey.equals("7.0")){fontSizeIndex =0;}
						if (fontSizeKey.equals("11.0")){fontSizeIndex =1;}
						if (fontSizeKey.equals("15.0")){fontSizeIndex =2;}
						if (fontSizeKey.equals("17.0")){fontSizeIndex =3;}
						if (fontSizeKey.equals("19.0")){fontSizeIndex =4;}
						if (fontSizeKey.equals("23.0")){fontSizeIndex =5;}
						if (fontSizeKey.equals("27.0")){fontSizeIndex =6;}
						if (fontSizeKey.equals("31.0")){fontSizeIndex =7;}
						if (fontSizeKey.equals("35.0")){fontSizeIndex =8;}
						if (fontSizeKey.equals("39.0")){fontSizeIndex =9;}
						if (fontSizeKey.equals("43.0")){fontSizeIndex =10;}
						if (fontSizeKey.equals("47.0")){fontSizeIndex =11;}
						if (fontSizeKey.equals("51.0")){fontSizeIndex =12;}
						if (fontSizeKey.equals("55.0")){fontSizeIndex =13;}
						if (fontSizeKey.equals("59.0")){fontSizeIndex =14;}
						
						// Page extra cases. "-1" and no extra both use the record root with
						// voice_page 1. "0" uses folder 1 with voice_page 2. Any other value n
						// uses folder n + 1 with voice_page n + 2; for example, "3" gives folder 4
						// and voice_page 5.
						if(getIntent().hasExtra("page")) {
							if(extras.getString("page").equals("-1")  )
							{	
								next_page = -1;
								voice_page = 1;
								mvoice_page = 0;
								noteDir = new File(Environment.getExternalStorageDirectory()
					            + "/TVBillboardCreator/" + record_number + "/" );
							}
							else if(extras.getString("page").equals("0"))
							{	
								next_page = 1;
								voice_page = 2;
								mvoice_page = 1;
								noteDir = new File(Environment.getExternalStorageDirectory()
					            + "/TVBillboardCreator/" + record_number + "/" + "1" + "/");
							}
							else {
								next_page = Integer.parseInt(extras.getString("page")) +1;
								voice_page = Integer.parseInt(extras.getString("page")) +2;
								mvoice_page = next_page ;
		   		     		noteDir = new File(Environment.getExternalStorageDirectory()
						            + "/TVBillboardCreator/" + record_number + "/" + next_page + "/");
							}
		   		     	}
						else {
							next_page = 1;
							voice_page =1;
							mvoice_page  = 0;
		   		     		noteDir = new File(Environment.getExternalStorageDirectory()
					            + "/TVBillboardCreator/" + record_number + "/" );						
		   		     		
					}
						// Reads this page's voice entry from column 6, and voice_flag becomes true
						// unless that entry starts with "n".
						if (cur.getCount() !=0){
							if(!cur.isNull(6)){
								if(cur.getString(6).contains("bubsnmq23"))
								{

									// The literal in this pattern separates the page entries in
									// column 6. For example, three entries X, n, Y with voice_page
									// 2 select "n", so voice_flag stays false.
									Pattern s = Pattern
											.compile("bubsnmq23");
									// split's result replaces this array, so the entry count comes
									// from column 6, not page_number. voice_page must not exceed
									// that count, and the selected entry must not be empty for
									// substring(0, 1).
									start_voice = new String[page_number];
									start_voice = s.split(cur.getString(6));
									voice_string = start_voice[voice_page-1];
									if(!voice_string
											.substring(0, 1).equals("n"))
										 this.voice_flag = true;
								}
								else {
									// Without the separator, the whole column is a single entry,
									// and it is used only when there is no page extra.
									if( getIntent().hasExtra("page")){
										
									}else
									{
										voice_string = cur.getString(6);
										if(!voice_string
												.substring(0, 1).equals("n"))
											 this.voice_flag = true;
									}
								}
							}
						}
						// All four names resolve inside the page folder chosen above, so each page
						// keeps its own picture, sound and video.
						this.out = new File(this.noteDir, PicFileName);
						this.outjpg = new File(this.noteDir, PicFileName + ".jpg");
						this.outa = new File(this.noteDir, audFileName);
						this.outv = new File(this.noteDir, "letter.mp4");
				        this.uri = Uri.fromFile(out);
				        this.urijpg = Uri.fromFile(this.outjpg);
				        this.uria = Uri.fromFile(this.outa);
				        this.uriv = Uri.fromFile(this.outv);
				     	uri_string = uri.toString();
				     	uri_string = uri_string.substring(6);
				     	uri_stringa = uria.toString();
				     	uri_stringa = uri_stringa.substring(6);
				     	uri_stringv = uriv.toString();
				     	uri_stringv = uri_stringv.substring(6);
				     	
		                screen_width = metrics.widthPixels*(880/1280) ;
				          // These fixed sizes decide the result: with 650 by 700, the comparison
				          // below sets screen_dim_small to 650 on every device, so only density
				          // and the coefficients change the rendered sizes.
				          screen_height = 700; 
				          screen_width = 650;      
				
				          density  = metrics.density;
							if(screen_width < screen_height)
						      screen_dim_small = screen_width;
						      else	
							  screen_dim_small = screen_height;					
									
   	     // The rec extra replaces this page's recording. The page's voice entry is set to "n", the
   	     // joined entries are written back to the audio column, and note.html is regenerated from
   	     // the title.
   	     if(this.getIntent().hasExtra("rec")){
   				ContentValues audioValues = new ContentValues();
   				// The title view is set up further down, so it is looked up here and given the
   				// stored title that note.html is written from.
   				this.e_view_title0 = (TextView) this.findViewById(R.id.e_view_title0);
   				this.e_view_title0.setText(Html.fromHtml(cur.getString(3)));
         		// The cast holds because Html.fromHtml returned a Spanned that setText keeps.
         		// Html.toHtml then turns it back into markup for note.html.
         		String html_text = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText()); 
         		String audio_text ;
	    		// An empty column 4 writes "n" as the whole audio value; so does a column 6 that
	    		// was never split into entries.
	    		if(!cur.getString(4).equals("")){
    				if(start_voice != null){
						// For example, with page_number 4 and mvoice_page 1, entry 1 becomes "n".
						// The loop then joins entries 0, 1 and 2 with the separator, stopping
						// before index page_number - 1.
						start_voice[mvoice_page] = "n";
		    			audio_text = start_voice[0];
        		     	for (int i = 1; i < page_number - 1 ; i++){
	        		     audio_text = audio_text + "bubsnmq23" + start_voice[i];
        		     	}
        		     }
				else
				{
		    		 audio_text = "n";
				}
			}
				else
				{
		    		 audio_text = "n";
				}
      					audioValues.put("audio", audio_text);
	      				// Writes only the audio column of the row selected by record_number.
	      				db.update("story", audioValues, "_id=?", new String[] { record_number });
   		     			try {   		     				

		  						// From here to the end of onCreate, noteDir points at the record
		  						// root. The paths built earlier still name the page folder, but
		  						// the video block below uses noteDir.
		  						noteDir = new File(Environment.getExternalStorageDirectory()
											            + "/TVBillboardCreator/" + record_number + "/" );
		  						try{
		  							// mkdirs returns false when the folder already exists; that
		  							// result is not checked, and the write below runs either way.
		  							noteDir.mkdirs();
		  							}
		  						catch (Exception e){		  							
		  						}														            		     	  			        	        	           
				  			        // note.html holds the background hex, a space, and then a span
				  			        // with colour and size. For example, "#FF8800" with col_bar
				  			        // "#000000" and fontSize 23 on a phone gives: FF8800 <span
				  			        // style='color: #000000; font-size: 46px;'>…</span>.
				  			        File gpxfile = new File(noteDir, "note.html");
				  			        FileWriter gpxwriter = new FileWriter(gpxfile);
				  			        BufferedWriter out = new BufferedWriter(gpxwriter); 
		       	            		
		       	            		// Tablets use fontSize + 17 as the pixel size and other
		       	            		// devices fontSize + 23, so 23 becomes 40px or 46px.
		       	            		if(isTabletDevice(this)){
		       	            			if(!col_bk.equals("none"))
		       	            				out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + this.e_view_title0.getText().toString() + "</span>" );
						        	else      	            		
		       	            			out.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + html_text + "</span>" );
			        	        	}
		       	            			
		       	            		else{
		       	            			if(!col_bk.equals("none"))
		       	            				out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text + "</span>" );
						        	else      	            		
				        				out.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text + "</span>" );
			        	      		}
				  			        out.close();
	  						    } catch (IOException e) {}
   		     			 // Cleared after a rec update, whatever column 6 held for this page.
   		     			 this.voice_flag = false;     		     			
        	}
     
     	 	    // Renders the picture only for a plain picture launch: a non-null picture extra,
     	 	    // no rec or video extra, and a first creation rather than a restore.
     	 	    if(getIntent().hasExtra("picture") && !getIntent().hasExtra("rec") && getIntent().hasExtra("video") == false  && extras.getString("picture") != null && tilt_flag == null ){
     	 	    	
     	 	    	 Bitmap bm = null;
     	 	        try
     	 	        {
     	 	            // A bounds-only decode reads the width and height without allocating
     	 	            // pixels, and these sizes choose the sample factor below.
     	 	            BitmapFactory.Options options_temp = new BitmapFactory.Options();
     	 	            options_temp.inJustDecodeBounds = true;
     	 	            BitmapFactory.decodeFile(uri_string,options_temp);
     	 	            // Up to 2000 on both sides is decoded at full size. Up to 4000 is halved:
     	 	            // for example, 3000 by 2400 becomes 1500 by 1200. Anything larger is
     	 	            // quartered: 6000 by 4000 becomes 1500 by 1000.
     	 	            if ((options_temp.outWidth <=2000  && options_temp.outHeight <=2000)){
     	 	               bm = BitmapFactory.decodeFile(uri_string);
     	 	            }
     	 	            else{
     	 	            	if(options_temp.outWidth <=4000  && options_temp.outHeight <=4000){
     		 	               BitmapFactory.Options options = new BitmapFactory.Options();
     		 	               options.inSampleSize = 2;
     		 	               bm = BitmapFactory.decodeFile(uri_string,options);
     	 	            	}
     	 	            	else{
     	 	 	               BitmapFactory.Options options = new BitmapFactory.Options();
     	 	 	               options.inSampleSize = 4;
     	 	 	               bm = BitmapFactory.decodeFile(uri_string,options);
     	 	            	}
     	 	            	
     	 	            }
     	 	        } catch(Exception img)
     	 	        {
     	 	        }

     	 	       // With video_annot, the previously rendered pic.jpg.jpg replaces the decoded
     	 	       // pic.jpg as the source.
     	 	       if(getIntent().hasExtra("video_annot")){
     	 	    	   
     	 	    	  try {
     	 	    		  bm = BitmapFactory.decodeFile(uri_string + ".jpg");
     	 	    	  } catch (Exception e) {
     	 	    		e.printStackTrace();
     	 	    	}
     	 	       }


     	 	     // Both fields keep "none" when their extras are absent, so none of the string
     	 	     // checks below matches.
     	 	     if(extras.getString("pic_orientation") != null) 
     	 	     {
     	 	    	 this.exif_present = extras.getString("pic_orientation");}

     		  if(extras.getString("from") != null) 
 	 	     {
 	 	    	 this.from = extras.getString("from");
     	 	     }

   	 	     		Bitmap bm_thumb= null;
   	 	     		Bitmap bm_med = null;
     	 	    	// Branches are tried in order: from "spen", from "sdcard", EXIF "1", EXIF "6",
     	 	    	// the picture_from_gallery extra, camera_orientation "2", camera_orientation
     	 	    	// "1", then everything else. By the camera checks, the camera_orientation
     	 	    	// extra must be present, because getString would return null and equals would
     	 	    	// then throw.
     	 	    	if(bm != null){
     	 	    		
     	 	    		if(from.equals("spen")){
     	 	    			// A new spen picture replaces any page video, except when the picture
     	 	    			// annotates that video.
     	 	    			if(!getIntent().hasExtra("video_annot"))
     	 	    			{
    					        	try {	
    						        	this.outv.delete();
    						        	}
    						        catch (Exception e){}
     	 	    			}
     	 	    			// Width at least equal to height counts as landscape, so a square
     	 	    			// picture takes this branch.
     	 	    			if(bm.getWidth() >= bm.getHeight())
    		      	          { 
     	 	    				debug = "spen landscape";
        				          // In landscape the width is fixed at screen_dim_med and the
        				          // height keeps the aspect ratio through integer division.
        				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land_spen);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land_spen);          				
        				          picture_width = bm.getWidth();
        				          picture_height = bm.getHeight();
        				          
        				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
        				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
        				          
        				          try{
        				         bm_med  =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
        				          }catch(Exception e) {
        				              }
        				          try{
       				          bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
        				          }catch(Exception e) {
            					}
          				          // The large image goes to pic.jpg.jpg at JPEG quality 100. If
          				          // the stream could not be opened, outStream is null and compress
          				          // throws; that exception is swallowed, and no file is written.
          				          File file = new File(uri_string + ".jpg");
        					        OutputStream outStream = null;
            					        try {
            					            outStream = new FileOutputStream(file);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        try{
        						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					            }catch(Exception e) {
					            } 
            					        if (outStream != null) try {
            					        	outStream.flush();
            					            outStream.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        
            					        // The thumbnail goes to pic.jpg.PNG, the name that results
            					        // 998 and 888888 delete or overwrite.
            					        File file_thumb = new File(uri_string + ".PNG");
            					        OutputStream outStream_thumb = null;
            					        try {
            					            outStream_thumb = new FileOutputStream(file_thumb);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        try{
            					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
					            }catch(Exception e) {
					            } 
            					        if (outStream_thumb != null) try {
            					        	outStream_thumb.flush();
            					        	outStream_thumb.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      	 	    		 }
     	 	    		
          				else
          				{
     	 	    				debug = "sdcard portrait";
            				          // In portrait the height is fixed at screen_dim_med and the
            				          // width is scaled to match. The thumbnail still fixes its
            				          // width at screen_dim_thumb.
            				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait_spen);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_portrait_spen);          				
        				          picture_width = bm.getWidth();
        				          picture_height = bm.getHeight();
        				          new_picture_width = (picture_width * screen_dim_med)/picture_height;
        				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
        				          
        				          try{
        				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true);
        				          }catch(Exception e) {
        				     }
        				          try{
        				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true);
        				          }catch(Exception e) {
        				     }
        				          File file = new File(uri_string + ".jpg");
        					        OutputStream outStream = null;
            					        try {
            					            outStream = new FileOutputStream(file);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        try{
        						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					            }catch(Exception e) {
					            } 
            					        if (outStream != null) try {
            					        	outStream.flush();
            					            outStream.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        
            					        File file_thumb = new File(uri_string + ".PNG");
            					        OutputStream outStream_thumb = null;
            					        try {
            					            outStream_thumb = new FileOutputStream(file_thumb);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            					        try{
            					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
					            }catch(Exception e) {
					            } 
            					        if (outStream_thumb != null) try {
            					        	outStream_thumb.flush();
            					        	outStream_thumb.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          			}      				          			
     	 	    		} 	 	    	 	  
       				else if(from.equals("sdcard")){
       					// An sdcard picture always replaces the page video.
       					try {	
       			        	this.outv.delete();
       			        	}
       			        catch (Exception e){}
       					
       					if(bm.getWidth() >= bm.getHeight())
  	      	          {  
    	 	    				debug = "sdcard landscape";
      				          // For example, on a 240 dpi phone with density 1.5: screen_dim_med =
      				          // (int)(650 × 1.5 × 0.6) = 585 and screen_dim_thumb = 975 / 3.6 →
      				          // 270. A 2000 by 1500 picture then becomes 585 by 438 and 270 by
      				          // 202.
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
  				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
  				          picture_width = bm.getWidth();
  				          picture_height = bm.getHeight();					          
  				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
  				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
  				          try{
  				         bm_med  =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
  				          }catch(Exception e) {
  				     } 
  				          try{
  				         bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
  				          }catch(Exception e) {
    					}
  				          File file = new File(uri_string + ".jpg");
  					        OutputStream outStream = null;
      					        try {
      					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        try{
  						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
      					        if (outStream != null) try {
      					        	outStream.flush();
      					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        
      					        File file_thumb = new File(uri_string + ".PNG");
      					        OutputStream outStream_thumb = null;
      					        try {
      					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        try{
      					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
      					        if (outStream_thumb != null) try {
      					        	outStream_thumb.flush();
      					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
    	 	    		 }
   	 	    		
        				else
        				{
    	 	    				debug = "sdcard portrait";
          				          // The portrait sdcard branch still uses the landscape
          				          // coefficients. For example, a 1500 by 2000 picture with
          				          // screen_dim_med 585 becomes 438 by 585.
          				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
      				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
      				          picture_width = bm.getWidth();
      				          picture_height = bm.getHeight();
      				          new_picture_width = (picture_width * screen_dim_med)/picture_height;
      				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
      				          try{
      				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true);
      				          }catch(Exception e) {
      				     }
      				          try{
      				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true);
      				          }catch(Exception e) {
      				     }
      				          File file = new File(uri_string + ".jpg");
      					        OutputStream outStream = null;
          					        try {
          					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        try{
      						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
          					        if (outStream != null) try {
          					        	outStream.flush();
          					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        
          					        File file_thumb = new File(uri_string + ".PNG");
          					        OutputStream outStream_thumb = null;
          					        try {
          					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        try{
          					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
          					        if (outStream_thumb != null) try {
          					        	outStream_thumb.flush();
          					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
        			}      				          			
   	 	    		} 	 	    	 	  
         				    		else if(exif_present.equals("1")){
   	 	    				if(bm.getWidth() >= bm.getHeight())
   	      	          {  
        	 	    				debug = "gallery exif landscape";
          				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
      				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
      				          picture_width = bm.getWidth();
      				          picture_height = bm.getHeight();
      				          
      				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
      				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
      				          
      				          try{
      				         bm_med  =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
      				          }catch(Exception e) {
      				     }
      				          try{
      				         bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
      				          }catch(Exception e) {
        					}
      				          File file = new File(uri_string + ".jpg");
      					        OutputStream outStream = null;
          					        try {
          					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        try{
      						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
          					        if (outStream != null) try {
          					        	outStream.flush();
          					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        
          					        File file_thumb = new File(uri_string + ".PNG");
          					        OutputStream outStream_thumb = null;
          					        try {
          					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
          					        try{
          					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
          					        if (outStream_thumb != null) try {
          					        	outStream_thumb.flush();
          					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
        	 	    		 }
       	 	    		
            				else
            				{
        	 	    				debug = "gallery exif portrait ???????";
              				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
          				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
          				          picture_width = bm.getWidth();
          				          picture_height = bm.getHeight();
          				          new_picture_width = (picture_width * screen_dim_med)/picture_height;
          				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
          				          try{
          				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true);
          				          }catch(Exception e) {
          				     }
          				          try{
          				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true);
          				          }catch(Exception e) {
          				     }
          				          File file = new File(uri_string + ".jpg");
          					        OutputStream outStream = null;
              					        try {
              					            outStream = new FileOutputStream(file);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
              					        try{
          						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					            }catch(Exception e) {
					            } 
              					        if (outStream != null) try {
              					        	outStream.flush();
              					            outStream.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
              					        
              					        File file_thumb = new File(uri_string + ".PNG");
              					        OutputStream outStream_thumb = null;
              					        try {
              					            outStream_thumb = new FileOutputStream(file_thumb);
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
              					        try{
              					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
					            }catch(Exception e) {
					            } 
              					        if (outStream_thumb != null) try {
              					        	outStream_thumb.flush();
              					        	outStream_thumb.close();
					            } catch (FileNotFoundException e) {}  catch (IOException e) {}
            			}      				          			
       	 	    		} 

        				
        				else if(exif_present.equals("6")){      					
        					// EXIF orientation 6 means the stored image must be turned 90°
        					// clockwise to be upright. So the picture is scaled first and the
        					// scaled copy is then rotated.
        					debug = "gallery exif portrait";
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
        				          picture_width = bm.getWidth();
        				          picture_height = bm.getHeight();		
				                    Matrix matrix = new Matrix();
				                    matrix.postRotate(90);		                    
							          // For example, with density 1.5 and med_coefficient_portrait
							          // 0.3, screen_dim_med is 292. A 2000 by 1500 picture is
							          // scaled to 389 by 292, and the rotation turns it into 292
							          // by 389.
							          new_picture_width = (picture_width * screen_dim_med)/picture_height; 
							          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
				          
				          try{
				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true); 
				          }catch(Exception e) {
				     }
				          // createBitmap with the matrix rotates the whole scaled bitmap, which
				          // swaps its width and height.
				          bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width,
									screen_dim_med, matrix, true);
				          try{
				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true); 
				          }catch(Exception e) {
				     }
				          // The thumbnail is rotated the same way: 270 by 202 becomes 202 by 270
				          // in the example above.
				          bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb,
				          new_picture_height_thumb, matrix, true);

				          File file = new File(uri_string + ".jpg");
					        OutputStream outStream = null;
    					        try {
    					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
    					        try{
						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
    					        if (outStream != null) try {
    					        	outStream.flush();
    					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}					        
					        					        
					        File file_thumb = new File(uri_string + ".PNG");
					        OutputStream outStream_thumb = null;
					        try {
					            outStream_thumb = new FileOutputStream(file_thumb);
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        try{
					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
			            }catch(Exception e) {
			            } 
					        if (outStream_thumb != null) try {
					        	outStream_thumb.flush();
					        	outStream_thumb.close();
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}
        			}      				          			
      	 	    		
       	 	    	else if(this.getIntent().hasExtra("picture_from_gallery") )
    						if(bm.getWidth() >= bm.getHeight())
   	      	          {        	 	    				
      	 	    			debug = "gallery no exif landscape";  
         				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
       				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
       				          picture_width = bm.getWidth();
       				          picture_height = bm.getHeight();
       				          
       				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
       				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
       				          
       				          try{
       				         bm_med  =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
       				          }catch(Exception e) {
       				     }
       				          try{
       				         bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
       				          }catch(Exception e) {
         					}
       				          File file = new File(uri_string + ".jpg");
       					        OutputStream outStream = null;
           					        try {
           					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
           					        try{
       						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
           					        if (outStream != null) try {
           					        	outStream.flush();
           					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
           					        
           					        File file_thumb = new File(uri_string + ".PNG");
           					        OutputStream outStream_thumb = null;
           					        try {
           					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
           					        try{
           					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
           					        if (outStream_thumb != null) try {
           					        	outStream_thumb.flush();
           					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
         	 	    		 }
        	 	    		
              				else
              				{
    	 	    				debug = "gallery no exif portrait";
      				          // Only this portrait branch uses the portrait coefficients for both
      				          // sizes, while the large image fixes its height.
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait);
  				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_portrait);          				
  				          picture_width = bm.getWidth();
  				          picture_height = bm.getHeight();
  				          
  				          new_picture_width = (picture_width * screen_dim_med)/picture_height;
  				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
  				          
  				          try{
  				         bm_med  =  Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
  				          }catch(Exception e) {
    					}
  				          try{
  				         bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
  				          }catch(Exception e) {
    					}
  				          File file = new File(uri_string + ".jpg");
  					        OutputStream outStream = null;
      					        try {
      					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        try{
  						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
      					        if (outStream != null) try {
      					        	outStream.flush();
      					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        
      					        File file_thumb = new File(uri_string + ".PNG");
      					        OutputStream outStream_thumb = null;
      					        try {
      					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        try{
      					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
      					        if (outStream_thumb != null) try {
      					        	outStream_thumb.flush();
      					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
              	 	    		} 
    				
 	 	    		else if( extras.getString("camera_orientation").equals("2")){
 	 	    				debug = "camera landscape" + extras.getString("camera_orientation");
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
  				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
  				          picture_width = bm.getWidth();
  				          picture_height = bm.getHeight();  				          
  				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
  				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width; 
  				          
  				          try{
  				         bm_med =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
  				          }catch(Exception e) {
    					}
  				          
  				          try{
  				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
  				          }catch(Exception e) {
    					}  				          
  				          File file = new File(uri_string + ".jpg");
  					        OutputStream outStream = null;
      					        try {
      					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        
      					        try{
  						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
      					        if (outStream != null) try {
      					        	outStream.flush();
      					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        
      					        File file_thumb = new File(uri_string + ".PNG");
      					        OutputStream outStream_thumb = null;
      					        try {
      					            outStream_thumb = new FileOutputStream(file_thumb);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
      					        try{
      					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
				            }catch(Exception e) {
				            } 
      					        if (outStream_thumb != null) try {
      					        	outStream_thumb.flush();
      					        	outStream_thumb.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
 	 	    	}  					

        	else if( extras.getString("camera_orientation").equals("1")){
        				
        			// Camera orientation "1" is scaled and then rotated by 90°, like EXIF 6.
        			debug = "camera portrait reversed.." + extras.getString("camera_orientation");
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
        				          picture_width = bm.getWidth();
        				          picture_height = bm.getHeight();		
						          new_picture_width = (picture_width * screen_dim_med)/picture_height; 
						          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
	                    Matrix matrix = new Matrix();
	                    matrix.postRotate(90);		                    
				          
				          
				          try{
				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true); 
				          }catch(Exception e) {
				     }
				          bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width,
									screen_dim_med, matrix, true);
				          try{
				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true); 
				          }catch(Exception e) {
				     }
				          bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb,
					          new_picture_height_thumb, matrix, true);
				          File file = new File(uri_string + ".jpg");
					        OutputStream outStream = null;
    					        try {
    					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
    					        try{
						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
    					        if (outStream != null) try {
    					        	outStream.flush();
    					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}					        
					        					        
					        File file_thumb = new File(uri_string + ".PNG");
					        OutputStream outStream_thumb = null;
					        try {
					            outStream_thumb = new FileOutputStream(file_thumb);
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        try{
					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
			            }catch(Exception e) {
			            } 
					        if (outStream_thumb != null) try {
					        	outStream_thumb.flush();
					        	outStream_thumb.close();
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}					        					        					        	        					          				          

 	 	    	}  
  				else {
        			// Any other camera_orientation value is rotated by 270° instead.
        			debug = "camera portrait.." + extras.getString("camera_orientation");
      				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
        				          picture_width = bm.getWidth();
        				          picture_height = bm.getHeight();		
						          new_picture_width = (picture_width * screen_dim_med)/picture_height; 
						          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
	                    Matrix matrix = new Matrix();
	                    matrix.postRotate(270);		                    
				          
				          
				          try{
				         bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true); 
				          }catch(Exception e) {
				     }
				          bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width,
									screen_dim_med, matrix, true);
				          try{
				         bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true); 
				          }catch(Exception e) {
				     }
				          bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb,
					          new_picture_height_thumb, matrix, true);
				          File file = new File(uri_string + ".jpg");
					        OutputStream outStream = null;
    					        try {
    					            outStream = new FileOutputStream(file);
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}
    					        try{
						        bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				            }catch(Exception e) {
				            } 
    					        if (outStream != null) try {
    					        	outStream.flush();
    					            outStream.close();
				            } catch (FileNotFoundException e) {}  catch (IOException e) {}					        
					        					        
					        File file_thumb = new File(uri_string + ".PNG");
					        OutputStream outStream_thumb = null;
					        try {
					            outStream_thumb = new FileOutputStream(file_thumb);
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        try{
					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
			            }catch(Exception e) {
			            } 
					        if (outStream_thumb != null) try {
					        	outStream_thumb.flush();
					        	outStream_thumb.close();
			            } catch (FileNotFoundException e) {}  catch (IOException e) {}					        					        					        	        					          				          

 	 	    	}  
     	 	    	}     		
					  
     	 	        // Releases the pixel memory once both files are written. bm_med and bm_thumb
     	 	        // must be non-null by this point.
     	 	        if(bm != null ){
     	 	        	bm.recycle();	 	        	
     	 	        	bm_med.recycle();
     	 	        	bm_thumb.recycle();
     	 	        }    

        	}
     	      // A video launch, again skipped on restore, builds the page pictures from
     	      // letter.mp4. Because the rec block may have reset noteDir, the video path follows
     	      // the current noteDir.
     	      if(getIntent().hasExtra("video") && tilt_flag == null){
	
      		final File big_version = new File(noteDir, "letter.mp4");
      		String big_version_path = big_version.getPath();

      		if( extras.getString("camera_orientation").equals("2")){
      				debug = "video landscape" + extras.getString("camera_orientation");
        				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
        				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
                                  
                              // A full-screen frame is taken for the large picture and a MINI_KIND
                              // frame for the thumbnail. Both are null when no frame can be
                              // decoded.
                              Bitmap bmv = ThumbnailUtils.createVideoThumbnail( big_version_path, android.provider.MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                              // File.length() is 0 both for a missing file and for an empty one;
                              // that case, and a video with no frame to take, shows the toast.
                              if(big_version.length() != 0 && bmv != null){
                            	  
      				          				          
	      				          picture_width = bmv.getWidth();
	      				          picture_height = bmv.getHeight();
	      				          
	        				          // For example, a 1280 by 720 frame with screen_dim_med 585
	        				          // becomes 585 by 329, and with screen_dim_thumb 270 it
	        				          // becomes 270 by 151.
	        				          new_picture_height = (picture_height * screen_dim_med)/picture_width;
	        				          new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;	        				          
	        				          
	        				          try{
	        				         bmv  =  Bitmap.createScaledBitmap(bmv, screen_dim_med, new_picture_height, true);
	        				          }catch(Exception e) {}

                            	  Bitmap bmv_thumb = ThumbnailUtils.createVideoThumbnail( big_version_path, android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
	        				          try{
	        				         bmv_thumb  =  Bitmap.createScaledBitmap(bmv_thumb, screen_dim_thumb, new_picture_height_thumb, true);
	        				          }catch(Exception e) {}

      			          // These names match uri_string + ".jpg" and + ".PNG" while noteDir still
      			          // points at the page folder.
      			          File file = new File(noteDir, "pic.jpg" + ".jpg");
    				        OutputStream outStream = null;
        				        try {
        				            outStream = new FileOutputStream(file);
	        				    } catch (FileNotFoundException e) {}  catch (IOException e) {}
        				        try{
    						        bmv.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		            				}catch(Exception e) {}  
        				        if (outStream != null) try {
        				        	outStream.flush();
        				            outStream.close();
		            				} catch (FileNotFoundException e) {}  catch (IOException e) {}
        				        
        				        File file_thumb = new File(noteDir, "pic.jpg" + ".PNG");
        				        OutputStream outStream_thumb = null;
        				        try {
        				            outStream_thumb = new FileOutputStream(file_thumb);
	        				    } catch (FileNotFoundException e) {}  catch (IOException e) {}
        				        try{
        				        	// Unlike the picture thumbnails, the video thumbnail is
        				        	// encoded as PNG.
        				        	bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100, outStream_thumb);
		            				}catch(Exception e) {}
        				        if (outStream_thumb != null) try {
        				        	outStream_thumb.flush();
        				        	outStream_thumb.close();
		            				} catch (FileNotFoundException e) {}  catch (IOException e) {}
	    				 	}
                            else
                   	           Toast.makeText(this, "File format not supported",
   									Toast.LENGTH_LONG).show();
      				} else
		      			{
	      				debug = "video portrait" + extras.getString("camera_orientation");
		       				          // The portrait video keeps the landscape coefficients but
		       				          // fixes the height of both outputs, so width = picture_width
		       				          // × size / picture_height.
		       				          screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
		       				          screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
		       				          
		                              Bitmap bmv = ThumbnailUtils.createVideoThumbnail( big_version_path, android.provider.MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		                              if(big_version.length() != 0 && bmv != null){
			 				          				          
			        				          picture_width = bmv.getWidth();
			        				          picture_height = bmv.getHeight();
			                                  
					                          new_picture_width = (picture_width * screen_dim_med)/picture_height; 
					                          int new_picture_width_thumb = (picture_width * screen_dim_thumb)/picture_height;
			        				          
			        				          try{
			        				         bmv  =  Bitmap.createScaledBitmap(bmv, new_picture_width, screen_dim_med, true);
			        				          }catch(Exception e) {}
			  				          
			  				          
			                            Bitmap bmv_thumb = ThumbnailUtils.createVideoThumbnail( big_version_path, android.provider.MediaStore.Video.Thumbnails.MINI_KIND);
			        				          try{
			        				         bmv_thumb  =  Bitmap.createScaledBitmap(bmv_thumb, new_picture_width_thumb, screen_dim_thumb, true);
			        				          }catch(Exception e) {}
			         			          
		           				        File file = new File(noteDir, "pic.jpg" + ".jpg");
		         				        OutputStream outStream = null;
		             				        try {
		             				            outStream = new FileOutputStream(file);
		 	        				    } catch (FileNotFoundException e) {}  catch (IOException e) {}
		             				        try{
		         						        bmv.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		 		            				}catch(Exception e) {}  
		             				        if (outStream != null) try {
		             				        	outStream.flush();
		             				            outStream.close();
		 		            				} catch (FileNotFoundException e) {}  catch (IOException e) {}
		             				        
		             				        File file_thumb = new File(noteDir, "pic.jpg" + ".PNG");
		             				        OutputStream outStream_thumb = null;
		             				        try {
		             				            outStream_thumb = new FileOutputStream(file_thumb);
		 	        				    } catch (FileNotFoundException e) {}  catch (IOException e) {}
		             				        try{
		             				        	bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100, outStream_thumb);
		 		            				}catch(Exception e) {}
		             				        if (outStream_thumb != null) try {
		             				        	outStream_thumb.flush();
		             				        	outStream_thumb.close();
		 		            				} catch (FileNotFoundException e) {}  catch (IOException e) {}	
		          			}
 	 	    	
                                   else
                          	           Toast.makeText(this, "File format not supported",
          									Toast.LENGTH_LONG).show();                             
		      			}	 	    		
         }    		  

     	          
			        				          
            // The picture view is shown when a rendered picture or a page video exists.
            i_pict00 = (ImageView) this.findViewById(R.id.i_pict00);
             if(outjpg.exists() || outv.exists() ){
            	 
            	 i_pict00.setVisibility(View.VISIBLE);
            	   
       	         	 }

            // Set even if the file is absent; the context menu for the picture is registered on
            // the same view.
            i_pict00.setImageURI(Uri.parse(uri_string + ".jpg"));
            registerForContextMenu(i_pict00);
    		this.e_view_title0 = (TextView) this.findViewById(R.id.e_view_title0);
  		// Removes the paragraph tags that Html.toHtml emits and turns each closing tag into a
  		// blank line. For example, <p dir="ltr">Hi</p> followed by a newline becomes Hi<br><br>
  		// followed by a newline.
  		String storyHtml = cur.getString(3)
				 .replace("<p dir=ltr>","")
				 .replace("<p dir=\"ltr\">","")
				 .replace("<p dir=rtl>","")
				 .replace("<p dir=\"rtl\">","")
				 .replace("</p>","<br><br>");
 		// Removes the last nine characters, the "<br><br>" plus newline, so no blank space is left
 		// under the final paragraph.
 		if(storyHtml.endsWith("<br><br>\n"))
 			storyHtml=storyHtml.substring(0,storyHtml.length()-9);


  		// Without a picture the text is centred. Both branches fall back to the raw string when
  		// fromHtml throws.
  		if(i_pict00.getVisibility() == View.GONE) {
  		   try {
 	    e_view_title0.setText(Html.fromHtml(storyHtml));
  		    }catch (Exception e){
  			e_view_title0.setText(storyHtml);
  			e.printStackTrace();
  		    }
  	 	   	e_view_title0.setGravity(Gravity.CENTER);
  	    }    
  	 	else {
  	 		try {
	    e_view_title0.setText(Html.fromHtml(storyHtml));
  		    }catch (Exception e){
	  			e_view_title0.setText(storyHtml);
	  			e.printStackTrace();
  		    }
  		} 		
	    // The title uses the bar colour from column 9, not the text colour, and is drawn 5 units
	    // larger than fontSize.
	    e_view_title0.setTextColor(currtentColor_bar);
	    e_view_title0.setTextSize(fontSize+5);
  		
	}

		/**
		 * Handles picker and editor results by requestCode. Results 999, 997 and 998 copy the
		 * chosen file into the page folder, and copy relaunches the activity, so what they change
		 * on screen appears in the next onCreate.
		 */
		@Override    
		protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {  	
			super.onActivityResult(requestCode, resultCode, data);

	 	     // Result 888888 re-renders pic.jpg in place without relaunching. It decodes at full
	 	     // size, with no sampling, and overwrites both rendered files.
	 	     if(requestCode == 888888){
	    		 
	    		Bitmap bm_med = null;
	    		Bitmap bm_thumb = null;
  	       	Bitmap bm = BitmapFactory.decodeFile(uri_string);
 	    		  				if(bm.getWidth() >= bm.getHeight())
	      	          {        	
		    				debug = "sdcard landscape";
			              screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_land);
			              screen_dim_thumb = (int) ((int) (this.screen_dim_small*this.density)/this.thumb_coefficient_land);          				
			              picture_width = bm.getWidth();
			              picture_height = bm.getHeight();			          
			              new_picture_height = (picture_height * screen_dim_med)/picture_width;
			              new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;			          
			              try{
			                 bm_med  =  Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
			              }catch(Exception e) {   }
			              try{
			                 bm_thumb  =  Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
						  }catch(Exception e){ }  			              
			              File file = new File(uri_string + ".jpg");
	 			          OutputStream outStream = null;
					        try {
					            outStream = new FileOutputStream(file);
					        } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        try{
					             bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					        }catch(Exception e) {
					        } 
					        if (outStream != null) try {
					            outStream.flush();
					            outStream.close();
					        } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        
					        File file_thumb = new File(uri_string + ".PNG");
					        OutputStream outStream_thumb = null;
					        try {
					            outStream_thumb = new FileOutputStream(file_thumb);
					        } catch (FileNotFoundException e) {}  catch (IOException e) {}
					        try{
					        	bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
					        }catch(Exception e) {
					        } 
					        if (outStream_thumb != null) try {
					        	outStream_thumb.flush();
					        	outStream_thumb.close();
			                } catch (FileNotFoundException e) {}  catch (IOException e) {}
				    		 }
	    		
	    				else
	    				{
			    			debug = "gallery no exif portrait";
			    			// Portrait here uses the aviary set. For example, with density 1.5 on
			    			// a phone, the size is (int)(975 × 0.65) = 633 and the thumbnail size
			    			// is 975 / 5 = 195.
			    			screen_dim_med = (int) (this.screen_dim_small*this.density*this.med_coefficient_portrait_aviary);
		                    screen_dim_thumb = (int) (this.screen_dim_small*this.density)/this.thumb_coefficient_portrait_aviary;		                                                 
			                   
			                 picture_width = bm.getWidth();
			                 picture_height = bm.getHeight();			                 
			                 new_picture_width = (picture_width * screen_dim_med)/picture_height;
			                 new_picture_height_thumb = (picture_height * screen_dim_thumb)/picture_width;
			                 try{
			                     bm_med =  Bitmap.createScaledBitmap(bm, new_picture_width , screen_dim_med, true);
			                  }catch(Exception e) {     }
			                 try{
			                     bm_thumb =  Bitmap.createScaledBitmap(bm, screen_dim_thumb , new_picture_height_thumb, true);
			                  }catch(Exception e) {   }
			                 File file = new File(uri_string+".jpg");
			                 OutputStream outStream = null;
			                 try {
			                	 outStream = new FileOutputStream(file);
			                 } catch (FileNotFoundException e) {}  catch (IOException e) {}
			                 try{
			                	 bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			                 }catch(Exception e) {  } 
			                 if (outStream != null) try {
			                	 outStream.flush();
			                	 outStream.close();
			                 } catch (FileNotFoundException e) {}  catch (IOException e) {}					        
						     					        
							File file_thumb = new File(uri_string + ".PNG");
							OutputStream outStream_thumb = null;
							try {
							  outStream_thumb = new FileOutputStream(file_thumb);
							} catch (FileNotFoundException e) {}  catch (IOException e) {}
							try{
							   bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
							}catch(Exception e) { } 
							if (outStream_thumb != null) try {
					     		outStream_thumb.flush();
							    outStream_thumb.close();
							} catch (FileNotFoundException e) {}  catch (IOException e) {}	        					        					        	        					          				          
	
			    		}   
       			
			
				      // ImageView does not reload when the same URI is set again, so a different
				      // URI is set first, which makes the second call read the rewritten
				      // pic.jpg.jpg.
				      i_pict00.setImageURI(Uri.parse(uri_string + ".kjpg"));
			          i_pict00.setImageURI(Uri.parse(uri_string + ".jpg"));
				         i_pict00.setVisibility(View.VISIBLE);
	     }			  
				      			
				
				
	     
	     	// Result 999 is a picked picture. A null data intent makes getData throw, the
	     	// exception is caught, and _uri stays null, which leads to the relaunch branch.
	     	if(requestCode==999){	     		
	     			     		
		    		Uri _uri = null;
		    		 try{
		    			 _uri = data.getData();
		    		 }
		    		 catch (Exception e){
		    			 
		    		 }
		    		 // The SEMC path runs only when picture_from_gallery is true; otherwise an
		    		 // SEMC device goes to the relaunch branch.
		    		 if (_uri != null && Build.BRAND.equalsIgnoreCase("SEMC")  && picture_from_gallery)  
					{
		    			 Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);	    					
		    			 cursor.moveToFirst();
		    			 String imageFilePath = cursor.getString(0);	    		
		    			 ExifInterface exif = null;
		    		  		try {
		    		  			exif = new ExifInterface(imageFilePath);
		    		  		} catch (IOException e) {
		    		  			 e.printStackTrace();
		    		  		}
		    		  		 // The ExifInterface constructor's IOException is caught above, so
		    		  		 // exif is null here if the file could not be read: then there is no
		    		  		 // orientation.
		    		  		 pic_orientation = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);	 
				    		File src = new File(imageFilePath);
				    		// The picked file is copied as pic.jpg in the page folder, which the
				    		// next onCreate renders.
				    		dst = new File( noteDir + "/" + PicFileName);
				    		try {
				    			copy(src, dst);
				    		} catch (IOException e) {
				    		       e.printStackTrace();
								   Toast.makeText(this, "Picture missing from the Gallery, please check picture",
										   Toast.LENGTH_LONG).show();;
				    		    }
				    		
				    		cursor.close();
					
					}
		    		 else if(_uri != null && !Build.BRAND.equalsIgnoreCase("SEMC"))
					{
		    			 Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);	    					
		    			 cursor.moveToFirst();
		    			 // The DATA column gives the file path behind the content URI, and EXIF is
		    			 // read from that path.
		    			 imageFilePath = cursor.getString(0);	    		
		    			 ExifInterface exif = null;
		    		  		try {
		    		  			exif = new ExifInterface(imageFilePath);
		    		  		} catch (IOException e) {}
		    		  		 // This orientation travels in copy's intent as pic_orientation and
		    		  		 // becomes exif_present in the next onCreate.
		    		  		 pic_orientation = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);	
		    		  		
		    		 		try{
		    		 			noteDir.mkdirs();
		    		 			}
		    		 		catch (Exception e){		    		 			
		    		 		}							 
		    		  		
				    		this.src = new File(imageFilePath);
				    		dst = new File( noteDir + "/" + PicFileName);
				    		try {
				    			// On success, copy has already started the next view_story and
				    			// finished this one.
				    			copy(this.src, dst);
				    		} catch (IOException e) {
								   Toast.makeText(this, "Picture missing from the Gallery, please check picture",
										   Toast.LENGTH_LONG).show();;
				    		       
				    		    }  		
				    		cursor.close();					
					}	

		    		 else
		    		 {
				    		 	// Without a usable URI, the page video is deleted and the page is
				    		 	// relaunched with the current title as new_text.
				    		 	try {	
						        	outv.delete();
						        	}
						        catch (Exception e){}
								Intent pageIntent = new Intent(this, view_story.class);
						      	pageIntent.putExtra("record_number", record_number);
						      	String  html_text = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText());
						      	pageIntent.putExtra("new_text", html_text);
							    pageIntent.putExtra("picture_source", picture_source);
							    pageIntent.putExtra("camera_orientation" , Integer.toString(currOrientation));
							    if(getIntent().hasExtra("page")){

							    	// next_page - 1 restores the incoming page number; for
							    	// example, page "3" gives next_page 4, and "3" is sent again.
							    	pageIntent.putExtra("page", Integer.toString(next_page -1));
							    	}
							    if(getIntent().hasExtra("connect")){
							         if(extras.getString("connect").equals("connected")){	

							        	 pageIntent.putExtra("connect", "connected");
							        	 }
							        else
							        {
							        	 pageIntent.putExtra("connect", "disconnected");
							        }
							    }
								startActivity(pageIntent);
			                    finish();
		    		 }
			  }
	     	
	     	// Result 997 is a picked sound file. It is copied to letter.mp3, and the page's voice
	     	// entry and note.html are updated.
	     	if(requestCode==997){
   		    		Uri _uri = null;
   		    		aud_catch = "none";
		    		 try{
		    			 _uri = data.getData();
		    		 }
		    		 catch (Exception e){
		    			 
		    			 // aud_catch is reset at each result, so only this result is skipped.
		    			 aud_catch = "yes";
		    			 
		    		 }
		    		 
		    		 if(aud_catch.equals("none")){
		    		 if (_uri != null ) 		{  
		    			 Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);	    					
		    			 cursor.moveToFirst();
		    			 imageFilePath = cursor.getString(0);	    		

		 		try{
		 			noteDir.mkdirs();
		 			}
		 		catch (Exception e){
		 			
		 		}
		 		this.src = new File(imageFilePath);
		 		// Replacing "pic.jpg" in uri_string gives the letter.mp3 path in the same page
		 		// folder, the same file as outa.
		 		dst = new File(this.uri_string.replace("pic.jpg", "letter.mp3"));
		 		try {
		 		       // copy calls startActivity and finish, but finish does not stop this
		 		       // method, so the audio update and the note.html write below still run in
		 		       // this instance.
		 		       copy(this.src, dst);
		 		    } catch (IOException e) {}
		 		    cursor.close();
		 		    
		    		ContentValues audioValues = new ContentValues();
	         		String audio_text ;
		    		// The same voice-entry marking as the rec block in onCreate: this page's entry
		    		// becomes "n", and entries 0 to page_number - 2 are joined.
		    		if(!cur.getString(4).equals("")){
	    				if(start_voice != null){
							start_voice[mvoice_page] = "n";
			    			audio_text = start_voice[0];
	        		     	for (int i = 1; i < page_number - 1 ; i++){
		        		     audio_text = audio_text + "bubsnmq23" + start_voice[i];
	        		     	}
	        		     }
					else
					{
			    		 audio_text = "n";
					}
				}
					else
					{
			    		 audio_text = "n";
					}
	      					audioValues.put("audio", audio_text);
		      				db.update("story", audioValues, "_id=?", new String[] { record_number });
	   		     			try {   		     				
	   		     				
			  						
			  						// noteDir is set to the record root for note.html, which lives
			  						// beside the page folders.
			  						noteDir = new File(Environment.getExternalStorageDirectory()
												            + "/TVBillboardCreator/" + record_number + "/" );
			  						try{
			  							noteDir.mkdirs();
			  							}
			  						catch (Exception e){		  							
			  						}														            		     	  			        	        	           
					  			        File gpxfile = new File(noteDir, "note.html");
					  			        FileWriter gpxwriter = new FileWriter(gpxfile);
					  			        BufferedWriter out = new BufferedWriter(gpxwriter); 
			       	            		String  html_text = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText());
			       	            		
			       	            		if(isTabletDevice(this)){
			       	            			if(!col_bk.equals("none"))
			       	            				out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + html_text + "</span>" );
							        	else      	            		
			       	            			out.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + html_text + "</span>" );
				        	        	}
			       	            			
			       	            		else{
			       	            			if(!col_bk.equals("none"))
			       	            				out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text + "</span>" );
							        	else      	            		
					        				out.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text + "</span>" );
				        	      		}
					  			        out.close();
		  						    } catch (IOException e) {}
	   		     			 this.voice_flag = false;     		     			
			  	 	}
	
			  	 }
		    					  					
		    		 }
	     	
	     	// Result 998 is a picked video. It is accepted when its path contains "mp4" or "3gp"
	     	// anywhere; otherwise a toast shows and nothing is copied.
	     	if(requestCode==998){
   				Uri _uri = null;
   				vvid_catch = "none";
		    		 try{
		    			 _uri = data.getData();
		    		 }
		    		 catch (Exception e){
		    			 
		    			 // Like aud_catch, this is "yes" for this result only.
		    			 vvid_catch = "yes";
		    			 
		    		 }
		    		 
		    		 if(vvid_catch.equals("none")){
		    		 if (_uri != null ) 		{  
		    			 Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);	    					
		    			 cursor.moveToFirst();
		    			 imageFilePath = cursor.getString(0);	    		

			 		this.src = new File(imageFilePath);
			 			
			 		if(imageFilePath.contains("mp4") || imageFilePath.contains("3gp"))
			 		{
			 		dst = new File(this.uri_string.replace("pic.jpg", "letter.mp4"));
			 		this.video_flag = true;
		        	try{
		        	// A new video replaces the page sound and both rendered pictures.
		        	this.outa.delete(); 
		        		new File(uri_string + ".jpg").delete();
		        		boolean flag;
		        		flag = new File(uri_string + ".PNG").delete();
		        		// Only when the thumbnail file was actually deleted is the picture view
		        		// hidden and the title centred.
		        		if (flag){
				        i_pict00.setImageURI(Uri.parse(uri_string + ".kjpg"));
				        i_pict00.setVisibility(View.GONE);
				        this.e_view_title0.setGravity(Gravity.CENTER);
					    changeimageMenuItem_flag = true;
		        		}

			        	}
			        catch (Exception e){}
			 		// video_flag is already true, so copy's relaunch carries the video extra, and
			 		// the next onCreate renders frames from letter.mp4.
			 		try {
			 		       copy(this.src, dst);
			 		    } catch (IOException e) {}
			 		    cursor.close();
	   		     			 this.voice_flag = false;     		     			
			  	 	}
			 		else
			 		{
                      Toast.makeText(this, "Video file type not supported",
									Toast.LENGTH_LONG).show();
			 		}
			  	 }
		    					  					
		    		 }
	     	  
	     	         
	

	     	}
		    	// Both outcomes try to create the engine; the install screen opens only if the
		    	// constructor itself throws. onInit runs once the engine is ready.
		    	if (requestCode == MY_DATA_CHECK_CODE) {
		    	    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
		    	        // success, create the TTS instance
		    	        mTts = new TextToSpeech(this, this);        
		    	    } else {
		    	        // missing data, install it
				        try {
		    	        mTts = new TextToSpeech(this, this);	    	                
		    	        } catch(Exception e){
				        Intent installIntent = new Intent();
				        installIntent.setAction(
				                TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				        startActivity(installIntent);
		                }
		    	   }
		    	}
		}

		  /**
		   * Copies src to dst in 1 KB chunks until read returns -1. It then relaunches view_story
		   * with the same record and page and finishes this instance. An IOException from opening,
		   * reading or writing propagates before the relaunch.
		   */
		  void copy(File src, File dst) throws IOException {
			    InputStream in = new FileInputStream(src);
			    OutputStream out = new FileOutputStream(dst);

			    // Transfer bytes from in to out
			    byte[] buf = new byte[1024];
			    int len;
			    while ((len = in.read(buf)) > 0) {
			        out.write(buf, 0, len);
			    }
			    in.close();
			    out.close();
	        	Intent pageIntent = new Intent(this, view_story.class);
	        	// The video extra makes the next onCreate render from letter.mp4 instead of
	        	// pic.jpg.
	        	if(video_flag)
	        		pageIntent.putExtra("video", "video");
		      	pageIntent.putExtra("record_number", record_number);
		      	    
        		String html_text = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText()); 
			      	pageIntent.putExtra("new_text", html_text);
				    pageIntent.putExtra("picture_source", picture_source);
				    // Passed on so that the next onCreate can pick the EXIF branch; it is null
				    // when no orientation was read.
				    pageIntent.putExtra("pic_orientation", pic_orientation);			    
				    pageIntent.putExtra("camera_orientation" , Integer.toString(currOrientation));
				    if(picture_from_gallery)
				        pageIntent.putExtra("picture_from_gallery", "picture_from_gallery");
		     	
				    // When gallery_sound is set, the relaunch also carries rec, the audio column
				    // is set to "none", and note.html is rewritten from the title.
				    if(gallery_sound){
		    				pageIntent.putExtra("rec", "rec");
		    				ContentValues audioValues = new ContentValues();
		     					audioValues.put("audio", "none");
		      					db.update("story", audioValues, "_id=?", new String[] { record_number });
		   		     			try {   		     				
		   		     				
				  						
				  						noteDir = new File(Environment.getExternalStorageDirectory()
													            + "/TVBillboardCreator/" + record_number + "/" );
				  						try{
				  							noteDir.mkdirs();
				  							}
				  						catch (Exception e){		  							
				  						}														            		     	  			        	        	           
						  			        File gpxfile = new File(noteDir, "note.html");
						  			        FileWriter gpxwriter = new FileWriter(gpxfile);
						  			        BufferedWriter out1 = new BufferedWriter(gpxwriter); 
				        		            String html_text1 = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText()); 	  	       	            		
				       	            		if(isTabletDevice(this)){
				       	            			if(!col_bk.equals("none"))
				       	            				out1.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + html_text1 + "</span>" );
								        	else      	            		
				       	            			out1.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+17) + "px;'>" + html_text1 + "</span>" );
					        	        	}
				       	            			
				       	            		else{
				       	            			if(!col_bk.equals("none"))
				       	            				out1.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text1 + "</span>" );
								        	else      	            		
						        				out1.write("ffffff <span style='color: " + col_bar + "; font-size: " +  Integer.toString((int) fontSize+23) + "px;'>" + html_text1 + "</span>" );
					        	      		}
						  			        out1.close();
			  						    } catch (IOException e) {}
		   		     			 this.voice_flag = false;     		     			
				  	 	
		    	}
		    	
			    // Page and connect extras are forwarded only when this instance received them,
			    // with connect reduced to "connected" or "disconnected".
			    if(getIntent().hasExtra("page")){
			    	
			    	pageIntent.putExtra("page", Integer.toString(next_page -1));
			    	}
			    if(getIntent().hasExtra("connect")){
			         if(extras.getString("connect").equals("connected")){	

						pageIntent.putExtra("connect", "connected");
			        	 }
			        else
			        {
			        	 pageIntent.putExtra("connect", "disconnected");
			        }
			    }
				// The new instance starts before this one finishes, so the user returns to the
				// re-rendered page.
				startActivity(pageIntent);
                finish();
			  }			  
		
	    
	   /**
	    * Any saved state marks the next instance as restored, so its onCreate skips the picture
	    * and video rendering.
	    */
	   @Override
      public void onSaveInstanceState(Bundle savedInstanceState) {
              super.onSaveInstanceState(savedInstanceState);   
              savedInstanceState.putString("tilt_flag", "tilted");
            
      }
	   
	    /**
	     * Stops and frees the speech engine and the player, if they were created. An
	     * IllegalStateException from a player in the wrong state is ignored.
	     */
	    @Override
		   public void onDestroy() {
		   	    if (mTts != null) {
		            mTts.stop();
		            mTts.shutdown();
		        }
		   	    if (mp != null) {
		   	    	try{
		   	    	mp.stop();
		   	    	mp.release();
		   	    	}
		   	    	catch(IllegalStateException e){
		   	    	}
		        }
		        super.onDestroy();	        
		    }

		/**
		 * Called when the engine is ready. It sets the default locale, clears toggle_speaker when
		 * speech completes, and speaks the title when next_page is 0.
		 */
		@Override
		public void onInit(int status) {
          
		        mTts.setLanguage(Locale.getDefault());
		        mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
		            @Override
		            public void onUtteranceCompleted(String arg0) {
		                view_story.this.runOnUiThread(new Runnable() {
		                    public void run() {		                       	
		                        toggle_speaker = false;
		                    }
		                });
		            }
		        });
		        HashMap<String, String> params = new HashMap<String, String>();
		        // The completion listener fires only for utterances that carry an ID, so one is
		        // attached to this speak call.
		        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "BAGEL_MESSAGE");
		        if (next_page == 0 &&	  e_view_title0.getText().toString() != ""){	
		        	String html_text1 = Html.toHtml((SpannableStringBuilder)  this.e_view_title0.getText()); 
		        	mTts.speak(html_text1, TextToSpeech.QUEUE_FLUSH, params);
		        }

		}
		
		 /**
		  * True only for an XLARGE screen at 160, 240 or 320 dpi; other densities, such as 213,
		  * return false. The context must be an Activity, because it is cast to read the display
		  * metrics.
		  */
		 public static boolean isTabletDevice(Context activityContext) {
		        // Verifies if the Generalized Size of the device is XLARGE to be
		        // considered a Tablet
			 boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		        // If XLarge, checks if the Generalized Density is MDPI, HDPI or XHDPI
		        if (xlarge) {
		        	 DisplayMetrics metrics = new DisplayMetrics();
		        	 Activity activity = (Activity) activityContext;
		        	 activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        	 // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
		        	 // DENSITY_TV=213, DENSITY_XHIGH=320
		        	 if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
		        	 || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		        		 return true;
		        	}
		        }
		        return false;
		}
		 
	    /**
	     * Font-size picker callbacks. The first selection is ignored through flag; later ones
	     * resize the title.
	     */
	    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
	    {

			 @Override
		         public void onItemSelected(AdapterView<?> parent, View view, int pos,
		         long id) {
		    	if (flag == 0) {
					flag = 1;
				} else {
					// The item text gets ".00" appended: "23" parses as 23.0, while "23.0" becomes
					// "23.0.00", fails to parse, and leaves fontSize unchanged. The title is then
					// set to fontSize + 5.
					fontSizeText = parent.getItemAtPosition(pos).toString();
					String s = fontSizeText + ".00";
					try {
		                                 fontSize = Float.valueOf(s.trim());
	                     } catch (NumberFormatException e) {
		            // Do nothing
	                     } 	
					e_view_title0.setTextSize(fontSize + 5);
				}		   
			 }

              @Override
              public void onNothingSelected(AdapterView<?> parent) {
              }
         }
	    
}
