/*
 * Lets the user edit one page of a stored story and keeps the database row, the page folder on
 * external storage and the on-screen fields in step. onCreate works out record_number and
 * page_number, reads font size and colours through the cursor cur, and, when the intent carries a
 * picture or a video, writes a scaled medium image (path plus ".jpg") and a thumbnail (path plus
 * ".PNG") before it builds the views. Picker and editor results come back through onActivityResult
 * by request code, and copy() places the chosen file in the page folder and then restarts this
 * activity, passing title, text and flags as extras so that onCreate repeats its work with the new
 * file. Many actions first insert the story row if it is missing, add one to extra1 in
 * tbl_settings and rewrite note.html, so the row exists before another screen opens. Back and the
 * save menu item update the row, rewrite note.html and return to edit_story.
 */
package com.norvivo.bcreator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Editor for a story's title page or for a further page: its title, text and picture. It derives
 * the record id, loads the stored font size and colours, keeps the title and text fields, the
 * chosen colours and font size, and writes them to the "story" table and to note.html in the
 * record's folder on external storage. It writes medium and thumbnail images beside the page's
 * media, and lets the user attach a sound file, a recording, spoken text or no sound. Its menus
 * rotate, annotate or edit the picture, and saving relaunches the screen with the updated state.
 * Most menu actions first make sure a story row exists for record_number, then hand off to
 * another activity. The Back key saves the row, writes note.html and returns to edit_story.
 */
public class add_story extends Activity implements TextToSpeech.OnInitListener {

	private EditText e_story_title;
	private EditText e_story_text;
	private TextView t_page_nr;
	private TextView t_story_text;
	private TextView t_story_title;
	private TextView t_change_font;
	private TextView t_orrrr;
	private Button b_sound_gallery;
	private Spinner spinner;
	private FrameLayout mlayout;
	private ScrollView mlayout1;
	private LinearLayout tv_bak;
	private ImageView i_title;
	private ImageView i_speaker;
	
	// TTS object
	private TextToSpeech mTts;
	// Fields for Extras
	private Bundle extras;
	// Tag values
	private static final int MY_DATA_CHECK_CODE = 12334;
	// Files for saving photo,sound
	private  String PicFileName = "pic.jpg";
	 /**
	  * Name of the page's sound file inside noteDir. outa points at it, and the recorder and the
	  * sound file browser receive its full path, so any change here must match what they write.
	  */
	 private  String audFileName = "letter.mp3"; 

	/**
	 * True when the page shows a picture or a video frame. onPrepareOptionsMenu reads it to
	 * retitle the image item "Change Image"; the "No image" action and a newly picked video set it
	 * back to false.
	 */
	private boolean changeimageMenuItem_flag;

	/**
	 * Working font size for the page text. It starts at the density default, is replaced by the
	 * stored font_size column, and changes when the user picks a spinner entry. The title always
	 * uses fl + 5, so 23 gives a 28 title, and note.html adds 17 or 23 more.
	 */
	private float fl;
	/**
	 * Fixed size for labels and buttons. Unlike fl it never follows the spinner, so changing the
	 * font size only resizes the title and the page text.
	 */
	private float fl_base;
	private float density;
	/**
	 * Text form of the font size that is written to the font_size column. It starts as
	 * Float.toString(fl), for example "23.0", and after a spinner pick holds the item text itself.
	 */
	private String fl5s;
	/**
	 * Copy of the starting size text, read only once to choose the spinner's starting position.
	 */
	private String fl5ss;
	// SQliteDatabase
	private SQLiteDatabase db;
	/**
	 * Story row for record_number, opened in onCreate and kept open for the life of the screen.
	 * Back and Save read its column 4 (earlier page text) and column 6 (earlier audio value) when
	 * the intent has a "page" extra, so it must not be closed early.
	 */
	private Cursor cur;
	
	String[] mFiles = null;
	String[] mFiles1 = null;
	
	/**
	 * True when the page's sound is spoken text. The speaker icon and the text label then ask for
	 * the TTS data check instead of playing letter.mp3, and saving stores "y" rather than "n" in
	 * the audio column.
	 */
	private boolean voice_flag;
	/**
	 * Set only when a video is picked in the 998 result; copy() then adds the "video" extra so
	 * that the relaunched screen builds images from the video's frames.
	 */
	private boolean video_flag;
	/**
	 * The story row's _id as text. It comes from the "record_number" extra or, for a new story, is
	 * one more than the story entry in sqlite_sequence, and it names the folder under
	 * TVBillboardCreator.
	 */
	private String record_number;
	private int record_number_int;
	/**
	 * EXIF orientation read from a gallery pick. copy() passes it on as the "pic_orientation"
	 * extra, where onCreate reads it into exif_present.
	 */
	private String pic_orientation;
	/**
	 * Null on first creation and "tilted" after onSaveInstanceState has run. onCreate rescales and
	 * rewrites images only while it is null, so a rotation does not write them again.
	 */
	private String tilt_flag;
	/**
	 * Holds the "pic_orientation" extra, or "none" when it is absent. The values "1" and "6" each
	 * select their own scaling branch in onCreate; anything else falls through to the gallery or
	 * camera branches.
	 */
	private String exif_present = "none";
	/**
	 * The "from" extra, or "none". "spen" and "sdcard" choose their own coefficient sets and
	 * branches when a picture is scaled.
	 */
	private String from = "none";
	/**
	 * Page being edited, counted so that 1 is the title page. It is one more than the stored pages
	 * column, unless the "page" extra overrides it, and it is saved back as the pages column.
	 */
	private int page_number=0;
	private int new_picture_width;
	private int new_picture_height;
	private int picture_width;
	private int picture_height;
	private MediaPlayer mp;
	private int new_picture_height_thumb;
	/**
	 * Fixed at 650 in onCreate, so every scaling step works from 650 whatever the real display.
	 * Only the Annotate action overwrites it with real pixels.
	 */
	private int screen_width;
	private int screen_height;
	private Button b_text_color;
	
	//coefficients for picture resizing
	private double med_coefficient_portrait;
	private double thumb_coefficient_portrait;
	private double med_coefficient_land;
	private double thumb_coefficient_land;
	/**
	 * The _spen coefficients are used only when the "from" extra is "spen". A med coefficient
	 * multiplies 650 × density to give the medium image's long side, and a thumb coefficient
	 * divides 650 × density to give the thumbnail's width.
	 */
	private double med_coefficient_portrait_spen;
	private double thumb_coefficient_portrait_spen;
	private double med_coefficient_land_spen;
	/**
	 * The _aviary pair is read only when the editor result (888888) returns a portrait picture.
	 */
	private double med_coefficient_portrait_aviary;
	private double thumb_coefficient_portrait_aviary;
	private double thumb_coefficient_land_spen;
	
	
	/**
	 * Set when the user chooses "Image from Gallery". The SEMC-brand branch of the 999 result
	 * requires it, and copy() forwards it as the "picture_from_gallery" extra, which selects the
	 * gallery branches in onCreate.
	 */
	protected boolean picture_from_gallery = false;
	/**
	 * Reset to "none" at the start of each sound result and set to "yes" when the result carries
	 * no data; the clip is copied only while it is "none".
	 */
	private String aud_catch = "none";
	private String vvid_catch = "none";
	/**
	 * 0 until the spinner's first onItemSelected call has been swallowed, 1 afterwards. flag and i
	 * are boxed Integers, so compare them with equals or intValue; == compares references and only
	 * matches reliably for small cached values such as the initial 0.
	 */
	private Integer flag = 0;
	private Integer i = 0;
	/**
	 * Configuration.orientation at the time of use: 1 is portrait and 2 is landscape. It travels
	 * as the "camera_orientation" text extra, and onCreate compares it with "1" and "2".
	 */
	private int currOrientation;

	/**
	 * Set to "capture" when the camera is chosen; it is forwarded as the "picture_source" extra on
	 * every relaunch.
	 */
	private String picture_source;
	
	/**
	 * Source file for the copy in the non-SEMC gallery path. It may be the picked file itself, a
	 * cache copy named "temporary" or "temporary1", or a "dummy" file that makes copy() fail.
	 */
	private File src;
	private File dst;
	
	/**
	 * File URI of pic.jpg in the page folder. It is the camera's output target and the editor's
	 * input, and its path is the editor's output.
	 */
	private Uri uri;
	private Uri uri1;
	/**
	 * Path of pic.jpg, taken from the file URI text after its first six characters. Appending
	 * ".jpg" or ".PNG" gives the medium image and the thumbnail; the Annotate action appends
	 * ".jpg" to the field itself when a video is present.
	 */
	private String uri_string;
	private String uri_string1;
	// Parameters to save/load picture
	private File outjpg;
	/**
	 * File URI of the medium image pic.jpg.jpg. The editor opens this instead of pic.jpg when the
	 * page has a video.
	 */
	private Uri urijpg;
	/**
	 * Background colour as an int, used for the containers and the edit fields and as the starting
	 * colour of the background picker.
	 */
	private int currtentColor = Color.WHITE;
	/**
	 * Page text colour as an int, the starting colour of the text colour picker.
	 */
	private int currtentColor_txt = Color.BLACK;
	/**
	 * Title colour as an int, the starting colour of the title colour picker and the page number
	 * label's colour.
	 */
	private int currtentColor_bar = Color.BLACK;
	
	/**
	 * pic.jpg in the page folder. The "No image" action deletes it; the note.html writers use a
	 * local variable of the same name.
	 */
	private File out;
	private Uri uria;
	private String uri_stringa;
	
	/**
	 * letter.mp3 in the page folder. Its presence makes the speaker icon visible, "No sound"
	 * deletes it, and picking a video deletes it too.
	 */
	private File outa;
	/**
	 * letter.mp4 in the page folder. When it exists the speaker icon opens the video, the sound
	 * button is hidden, and the editor works on the medium image instead of pic.jpg.
	 */
	private File outv;
	private Uri uriv;
	private String uri_stringv;
	
	/**
	 * The colour names start as the literal "none" rather than null, so compare them by value with
	 * equals. "none" means the color was never picked, and every ContentValues build skips the
	 * matching column while its value is still "none".
	 */
	private String col_bk ="none";
	private String col_txt = "none";
	private String col_bar = "none";
	/**
	 * Page text to be saved. For a page it is the text stored in column 4, the fixed marker and
	 * the new text, or the new text alone when column 4 is empty.
	 */
	protected String story_text;
	/**
	 * Records which scaling branch ran last; the code only assigns it.
	 */
	private String debug = "start";
	/**
	 * True while letter.mp3 plays or TTS speaks. The next click on the speaker or on the sound
	 * button stops playback and resets the icon.
	 */
	protected boolean toggle_speaker;
	/**
	 * Long side, in pixels, of the medium image, computed per branch as 650 × density × a med
	 * coefficient. For example, 650 × 2.0 × 0.6 gives 780.
	 */
	private int screen_dim_med;
	private int screen_dim_small;
	private int screen_dim_thumb;
	/**
	 * Folder number of the page under the record folder, taken from the "page" extra and lowered
	 * by one when a "picture" extra is also present.
	 */
	private int page0;

	/**
	 * Set when the sound comes from the playlist, so that copy() adds the "rec" extra and clears
	 * voice_flag before the relaunch.
	 */
	protected boolean gallery_sound;

/**
 * Folder of the page being edited: the record folder for the title page, a numbered subfolder for
 * other pages. Every branch that writes note.html repoints it at the record folder first, so later
 * file lookups use that folder.
 */
private File noteDir;

	/**
	 * Builds the whole screen in a fixed order: density defaults, database and record id, stored
	 * font and colours, the page folder and its files, optional image scaling from the intent, and
	 * then the views. The image work must come before the views because the title image is loaded
	 * from the files written there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_story);

		// Only tilt_flag is restored. A non-null value marks a recreation, which skips the image
		// rewriting below.
		if (savedInstanceState != null) {
			tilt_flag = savedInstanceState.getString("tilt_flag");

		}

		// Makes the volume keys change the music stream that MediaPlayer and TTS play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		extras = getIntent().getExtras();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen density scale, for example 2.0 at 320 dpi, used to turn the fixed 650 into pixel
		// sizes.
		density = metrics.density;

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// Picks the default font size and coefficient sets by density: 320 dpi and above first,
		// then the tablet test for large lower-density screens, and otherwise phone values with a
		// smaller 17 default.
		if (densityDpi >= 320) {
			fl = 23;
			fl_base = 23;

			thumb_coefficient_land = 1.7;
			thumb_coefficient_portrait = 7.5;
			med_coefficient_land = 1.2;
			med_coefficient_portrait = 0.75;
			thumb_coefficient_portrait_aviary = 6;
			med_coefficient_portrait_aviary = 0.75;
			thumb_coefficient_land_spen = 1.5;
			thumb_coefficient_portrait_spen = 6.5;
			med_coefficient_land_spen = 1.2;
			med_coefficient_portrait_spen = 0.7;

		} else {
			if (isTabletDevice(this)) {
				fl = 23;
				fl_base = 23;

				thumb_coefficient_land = 2.5;
				thumb_coefficient_portrait = 6.5;
				med_coefficient_land = 0.8;
				med_coefficient_portrait = 0.55;
				thumb_coefficient_portrait_aviary = 6;
				med_coefficient_portrait_aviary = 0.75;
				thumb_coefficient_land_spen = 2.5;
				thumb_coefficient_portrait_spen = 6.5;
				med_coefficient_land_spen = 0.8;
				med_coefficient_portrait_spen = 0.7;
			} else {
				fl = 17;
				fl_base = 17;

				thumb_coefficient_land = 3.6;
				thumb_coefficient_portrait = 5.5;
				med_coefficient_land = 0.6;
				med_coefficient_portrait = 0.3;
				thumb_coefficient_portrait_aviary = 5;
				med_coefficient_portrait_aviary = 0.65;
				thumb_coefficient_land_spen = 3.6;
				thumb_coefficient_portrait_spen = 5.3;
				med_coefficient_land_spen = 0.6;
				med_coefficient_portrait_spen = 0.7;
			}
		}

		// Opens the app's story database, creating the file if it does not exist yet. The same
		// handle is used for every query and update on this screen.
		db = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

		// Chooses the record id. A passed "record_number" is used as is; otherwise the id is
		// predicted from the sqlite_sequence row for the story table.
		if (getIntent().hasExtra("record_number")) {
			record_number = extras.getString("record_number");
		} else {

			// Column 1 of the sqlite_sequence row is the last id given out for "story", so the
			// next insert is expected to get one more. For example, a stored 7 gives "8", and with
			// no row yet the id is "1".
			Cursor cur_r = db.query("sqlite_sequence", null,
					"name = 'story'", null, null, null, null);

			if (cur_r.getCount() > 0) {
				cur_r.moveToLast();
				record_number_int = cur_r.getInt(1);
				record_number_int = record_number_int + 1;
			} else {
				record_number_int = 1;
			}

			record_number = Integer.toString(record_number_int);

			cur_r.close();
		}

		// Loads the story row itself; getCount() is 0 when no row for this id has been inserted
		// yet.
		cur = db.query("story", null, "_id =  ?",
				new String[] { record_number }, null, null, null);
		cur.moveToPosition(0);

		// Column 2 holds the stored page count, and this page is one past it. For example, a
		// stored 3 gives page_number 4, and a missing row or a null value gives 1.
		if (cur.getCount() != 0) {
			if (!cur.isNull(2)) {
				page_number = cur.getInt(2) + 1;
			} else {
				page_number = 1;
			}
		} else {
			page_number = 1;
		}

		// "rec" clears the voice flag and "voice_flag" sets it. Because the second test runs last,
		// an intent with both extras ends with voice_flag true.
		if (getIntent().hasExtra("rec")) {
			voice_flag = false;
		}

		if (getIntent().hasExtra("voice_flag")) {
			voice_flag = true;
		}

		// Restores the stored look. Column 7 is the font size, column 10 the background, column 8
		// the text colour and column 9 the title colour. col_bk and col_bar get the stored
		// strings, but col_txt stays "none", so a later save leaves text_color alone unless a new
		// colour is picked.
		if (cur.getCount() != 0) {
			if (!cur.isNull(7)) {
				fl = cur.getFloat(7);

			}

			if (cur.isNull(10)) {
				currtentColor = Color.WHITE;
			} else {
				currtentColor = Color.parseColor(cur.getString(10));
				col_bk = cur.getString(10);
			}
			if (cur.isNull(8)) {
				currtentColor_txt = Color.BLACK;
			} else {
				currtentColor_txt = Color.parseColor(cur.getString(8));
			}
			if (cur.isNull(9)) {
				currtentColor_bar = Color.BLACK;
			} else {
				currtentColor_bar = Color.parseColor(cur.getString(9));
				col_bar = cur.getString(9);
			}

		}

		// Text form of the font size, for example 23.0f becomes "23.0". It is saved as font_size
		// until a spinner pick replaces it.
		fl5s = Float.toString(fl);

		fl5ss = Float.toString(fl);

		t_change_font = (TextView) findViewById(R.id.t_change_font);
		t_change_font.setTextSize(fl_base);

		b_text_color = (Button) findViewById(R.id.b_text_color);
		b_text_color.setTextSize(fl_base);
		// Opens a colour picker for the page text. Only OK changes anything; cancel leaves all
		// colours as they were.
		b_text_color.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				final AmbilWarnaDialog dialog = new AmbilWarnaDialog(
						add_story.this, currtentColor_txt,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							@Override
							public void onOk(AmbilWarnaDialog dialog, int color2) {
								// color2 is the color selected by the user.
								col_txt = "#"
										+ Integer.toHexString(color2)
												.substring(2);

								t_story_title.setTextColor(color2);

								e_story_text.setTextColor(color2);

								t_story_text.setTextColor(color2);
								t_orrrr.setTextColor(color2);
								t_change_font.setTextColor(color2);
								// The int is parsed back from the string, so the alpha is dropped
								// here too.
								currtentColor_txt = Color.parseColor(col_txt);

							}

							@Override
							public void onCancel(AmbilWarnaDialog dialog) {
								// cancel was selected by the user
							}
						});

				dialog.show();
			}
		});

		// Both containers get the background colour so that it fills the view and its scrolled
		// content alike.
		mlayout = (FrameLayout) findViewById(R.id.pics_bk);
		mlayout.setBackgroundColor(currtentColor);
		mlayout1 = (ScrollView) findViewById(R.id.pics_bk1);
		mlayout1.setBackgroundColor(currtentColor);

		// Maps the starting size text to a spinner position: "7.0" is 0, "11.0" is 1, "15.0" is 2,
		// "17.0" is 3, "19.0" is 4, "23.0" is 5, and then each step of 4 adds one up to "59.0" at
		// 14. Any other value leaves i at 0.
		if (fl5ss.equals("7.0")) {
			i = 0;

		}
		if (fl5ss.equals("11.0")) {
			i = 1;

		}
		if (fl5ss.equals("15.0")) {
			i = 2;

		}
		if (fl5ss.equals("17.0")) {
			i = 3;

		}
		if (fl5ss.equals("19.0")) {
			i = 4;

		}
		if (fl5ss.equals("23.0")) {
			i = 5;

		}
		if (fl5ss.equals("27.0")) {
			i = 6;

		}
		if (fl5ss.equals("31.0")) {
			i = 7;
		}
		if (fl5ss.equals("35.0")) {
			i = 8;
		}
		if (fl5ss.equals("39.0")) {
			i = 9;
		}
		if (fl5ss.equals("43.0")) {
			i = 10;
		}
		if (fl5ss.equals("47.0")) {
			i = 11;
		}
		if (fl5ss.equals("51.0")) {
			i = 12;
		}
		if (fl5ss.equals("55.0")) {
			i = 13;
		}
		if (fl5ss.equals("59.0")) {
			i = 14;
		}

		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.planets_array,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Setting the selection before adding the listener still leads to one onItemSelected call
		// once layout runs; the listener's flag swallows that first call so the loaded size is
		// kept.
		spinner.setSelection(i);
		spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

            	// The "page" extra overrides page_number and chooses a numbered subfolder. For
            	// example, page "3" gives page_number 4 and folder .../3/; with a "picture" extra
            	// as well, both drop by one, giving page_number 3 and folder .../2/.
            	if (getIntent().hasExtra("page")) {
					page_number = Integer.parseInt(extras.getString("page")) + 1;
					page0 = Integer.parseInt(extras.getString("page"));
                      
					if (getIntent().hasExtra("picture")) {
					
                     page0=page0-1;
                     page_number=page_number-1;
                     noteDir = new File(Environment.getExternalStorageDirectory()
   							+ "/TVBillboardCreator/" + record_number + "/"
   							+ page0 + "/");
					}else{
						noteDir = new File(
								Environment.getExternalStorageDirectory()
										+ "/TVBillboardCreator/"
										+ record_number 
										+ "/" + page0 + "/");
					}
					
				} else {
					// The title page keeps its files directly in the record folder.
					noteDir = new File(
							Environment.getExternalStorageDirectory()
									+ "/TVBillboardCreator/"
									+ record_number + "/");
				}

		// All media for this page share noteDir: pic.jpg is the raw picture, letter.mp3 the sound,
		// letter.mp4 the video and pic.jpg.jpg the medium image.
		out = new File(noteDir, PicFileName);

		outa = new File(noteDir, audFileName);

		outv = new File(noteDir, "letter.mp4");

		outjpg = new File(noteDir, PicFileName + ".jpg");

		uri = Uri.fromFile(out);
		uria = Uri.fromFile(outa);
		uriv = Uri.fromFile(outv);
		urijpg = Uri.fromFile(outjpg);

		// The URI texts are cut to path form because the decode and file calls below take plain
		// paths.
		uri_string = uri.toString();
		uri_string = uri_string.substring(6);

		// uri_string1 is built from the same file as uri_string but is never changed afterwards,
		// so it keeps pic.jpg's path after the Annotate action has appended ".jpg" to uri_string.
		uri1 = Uri.fromFile(out);
		uri_string1 = uri1.toString();
		uri_string1 = uri_string1.substring(6);

		uri_stringa = uria.toString();
		uri_stringa = uri_stringa.substring(6);

		uri_stringv = uriv.toString();
		uri_stringv = uri_stringv.substring(6);

		tv_bak = (LinearLayout) findViewById(R.id.tv_bak);

		// screen_dim is the smaller dimension
		screen_width = 650;
		screen_height = 700;

		// With the fixed values above this always picks 650.
		if (screen_width < screen_height) {
			screen_dim_small = screen_width;

		} else {
			screen_dim_small = screen_height;
		}

		// Runs only for a still picture passed by path, not for a recording, a video or text from a
		// file, and not when the activity is recreated. tilt_flag comes from the saved state, so a
		// rotation does not rescale and rewrite the stored images a second time.
		if (getIntent().hasExtra("picture")
				&& !(getIntent().hasExtra("rec")) && !(getIntent().hasExtra("video"))
				&& !("insert_text".equals(extras.getString("from")))
				&& !(extras.getString("picture") == null)
				&& tilt_flag == null) {

			Bitmap bm = null;
			Bitmap bm_med = null;
			Bitmap bm_thumb = null;
			debug = "entry point";

			try {
				// Reads only the picture's size first and then decodes at full, half or quarter
				// size. Up to 2000 on both sides loads in full, up to 4000 loads at half, anything
				// larger at a quarter; for example, 3000x2000 becomes 1500x1000. A decode failure
				// leaves bm null, which skips all scaling.
				BitmapFactory.Options options_temp = new BitmapFactory.Options();
                options_temp.inJustDecodeBounds = true; 
		        BitmapFactory.decodeFile(uri_string, options_temp);
		        debug=uri_string;
		        if (options_temp.outWidth<=2000 && options_temp.outHeight<=2000){
		        	bm = BitmapFactory.decodeFile(uri_string);
		        }else{
		        	if (options_temp.outWidth<=4000 && options_temp.outHeight<=4000){
		        
				BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inSampleSize = 2;
	    		
	    		bm = BitmapFactory.decodeFile(uri_string, options);
		        	}else{
				BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inSampleSize = 4;
	    		
	    		bm = BitmapFactory.decodeFile(uri_string, options);
		        	}
		        	
		        }

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// When annotating a video page, the bitmap is replaced by the medium image
			// pic.jpg.jpg.
			if (getIntent().hasExtra("video_annot")) {

				try {
					bm = BitmapFactory.decodeFile(uri_string + ".jpg");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// The orientation and source tags decide which branch below sizes and rotates the
			// picture.
			if (extras.getString("pic_orientation") != null) {
				exif_present = extras.getString("pic_orientation");

			}

			if (extras.getString("from") != null) {
				from = extras.getString("from");

			}

			if (bm != null) {
				debug="bitmap not null";
				// Pictures from the "spen" source use the _spen coefficients. A new picture
				// replaces any video, so letter.mp4 is deleted unless this came from annotating a
				// video frame.
				if (from.equals("spen")) {
					if (!getIntent().hasExtra("video_annot")) {
						try {
							// delete() is true only when a video existed. In that case the sound
							// controls return to their no-sound state, with the button showing and
							// the speaker hidden.
							if (outv.delete()) {
								b_sound_gallery.setText("Add sound clip");
								b_sound_gallery.setVisibility(1);
								i_speaker
										.setImageResource(R.drawable.speaker);
								i_speaker.setVisibility(View.GONE);
 
							}
						} catch (Exception e) {
						}
					}

					// Landscape sizing: the width is set to screen_dim_med and the height keeps
					// the aspect ratio. For example, a 1500x1000 bitmap with screen_dim_med 780
					// gives 1000 × 780 / 1500 = 520, and a thumbnail width of 361 gives a height
					// of 240.
					if (bm.getWidth() >= bm.getHeight()) {
 
						debug="spen landscape";
						screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land_spen); 
						screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land_spen);

						picture_width = bm.getWidth();
						picture_height = bm.getHeight();

						new_picture_height = (picture_height * screen_dim_med)
								/ picture_width;
						new_picture_height_thumb = (picture_height * screen_dim_thumb)
								/ picture_width;

						try {
							bm_med = Bitmap
									.createScaledBitmap(bm, screen_dim_med,
											new_picture_height, true);
						} catch (Exception ex) {
						}

						try {
							bm_thumb = Bitmap.createScaledBitmap(bm,
									screen_dim_thumb, new_picture_height_thumb,
									true);
						} catch (Exception ex) {
						}

						// The medium image goes to the picture path plus ".jpg". The thumbnail
						// below goes to the path plus ".PNG" but is encoded as JPEG, so readers of
						// that file must not rely on its extension.
						File file = new File(uri_string + ".jpg");

						OutputStream outStream;
						try {
							outStream = new FileOutputStream(file);
							try {
								bm_med.compress(Bitmap.CompressFormat.JPEG,
										100, outStream);
							} catch (Exception ex) {
							}

							// A failure inside compress is swallowed, and the stream is still
							// flushed and closed, so the file can be left empty.
							outStream.flush();
							outStream.close();

						} catch (FileNotFoundException e) {

						} catch (IOException e) {

						}

						File file_thumb = new File(uri_string + ".PNG");

						OutputStream outStream_thumb;
						try {
							outStream_thumb = new FileOutputStream(file_thumb);
							try {
								bm_thumb.compress(Bitmap.CompressFormat.JPEG,
										100, outStream_thumb);
							} catch (Exception ex) {
							}

							outStream_thumb.flush();
							outStream_thumb.close();

						} catch (FileNotFoundException e) {

						} catch (IOException e) {

						}

					} else {

						debug="sdcard portrait";
						// Portrait sizing: the height is set to screen_dim_med and the width
						// follows the ratio, while the thumbnail keeps screen_dim_thumb as its
						// width.
						screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_portrait_spen); 
						screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_portrait_spen);

						picture_width = bm.getWidth();
						picture_height = bm.getHeight();

						new_picture_width = (picture_width * screen_dim_med)
								/ picture_height;

						new_picture_height_thumb = (picture_height * screen_dim_thumb)
								/ picture_width;

						try {
							bm_med = Bitmap
									.createScaledBitmap(bm,
											new_picture_width, screen_dim_med,
											true);
						} catch (Exception ex) {
						}

						try {
							bm_thumb = Bitmap.createScaledBitmap(bm,
									screen_dim_thumb, new_picture_height_thumb,
									true);
						} catch (Exception ex) {
						}

						File file = new File(uri_string + ".jpg");

						OutputStream outStream;
						try {
							outStream = new FileOutputStream(file);
							try {
								bm_med.compress(Bitmap.CompressFormat.JPEG,
										100, outStream);
							} catch (Exception ex) {
							}

							outStream.flush();
							outStream.close();

						} catch (FileNotFoundException e) {

						} catch (IOException e) {

						}

						File file_thumb = new File(uri_string + ".PNG");

						OutputStream outStream_thumb;
						try {
							outStream_thumb = new FileOutputStream(file_thumb);
							try {
								bm_thumb.compress(Bitmap.CompressFormat.JPEG,
										100, outStream_thumb);
							} catch (Exception ex) {
							}

							outStream_thumb.flush();
							outStream_thumb.close();

						} catch (FileNotFoundException e) {

						} catch (IOException e) {

						}
					}

				} else {

					// Pictures from the "sdcard" source also delete any video first and then use
					// the general coefficients.
					if (from.equals("sdcard")) {

						try {
							if (outv.delete()) {
								b_sound_gallery.setText("Add sound clip");
								b_sound_gallery.setVisibility(1);
								i_speaker
										.setImageResource(R.drawable.speaker);
								i_speaker.setVisibility(View.GONE);
 
							}
						} catch (Exception e) {

						}

						if (bm.getWidth() >= bm.getHeight()) {
 
							debug="sdcard landscape";
							screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
							screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

							picture_width = bm.getWidth();
							picture_height = bm.getHeight();

							new_picture_height = (picture_height * screen_dim_med)
									/ picture_width;
							new_picture_height_thumb = (picture_height * screen_dim_thumb)
									/ picture_width;

							try {
								bm_med = Bitmap
										.createScaledBitmap(bm,
												screen_dim_med,
												new_picture_height, true);
							} catch (Exception ex) {
							}

							try {
								bm_thumb = Bitmap.createScaledBitmap(bm,
										screen_dim_thumb,
										new_picture_height_thumb, true);
							} catch (Exception ex) {
							}

							File file = new File(uri_string + ".jpg");

							OutputStream outStream;
							try {
								outStream = new FileOutputStream(file);
								try {
									bm_med.compress(Bitmap.CompressFormat.JPEG,
											100, outStream);
								} catch (Exception ex) {
								}

								outStream.flush();
								outStream.close();

							} catch (FileNotFoundException e) {

							} catch (IOException e) {

							}

							File file_thumb = new File(uri_string + ".PNG");

							OutputStream outStream_thumb;
							try {
								outStream_thumb = new FileOutputStream(
										file_thumb);
								try {
									bm_thumb.compress(
											Bitmap.CompressFormat.JPEG, 100,
											outStream_thumb);
								} catch (Exception ex) {
								}

								outStream_thumb.flush();
								outStream_thumb.close();

							} catch (FileNotFoundException e) {

							} catch (IOException e) {

							}

						} else {

							debug="sdcard portrait";
							// The portrait branch of this source takes the landscape coefficients
							// as well, so the medium image's height equals the landscape width.
							screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
							screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

							picture_width = bm.getWidth();
							picture_height = bm.getHeight();

							new_picture_width = (picture_width * screen_dim_med)
									/ picture_height;

							new_picture_height_thumb = (picture_height * screen_dim_thumb)

									/ picture_width;

							try {
								bm_med = Bitmap
										.createScaledBitmap(bm,
												new_picture_width,
												screen_dim_med, true);
							} catch (Exception ex) {
							}

							try {
								bm_thumb = Bitmap.createScaledBitmap(bm,
										screen_dim_thumb,
										new_picture_height_thumb, true);
							} catch (Exception ex) {
							}

							File file = new File(uri_string + ".jpg");

							OutputStream outStream;
							try {
								outStream = new FileOutputStream(file);
								try {
									bm_med.compress(Bitmap.CompressFormat.JPEG,
											100, outStream);
								} catch (Exception ex) {
								}

								outStream.flush();
								outStream.close();

							} catch (FileNotFoundException e) {

							} catch (IOException e) {

							}

							File file_thumb = new File(uri_string + ".PNG");

							OutputStream outStream_thumb;
							try {
								outStream_thumb = new FileOutputStream(
										file_thumb);
								try {
									bm_thumb.compress(
											Bitmap.CompressFormat.JPEG, 100,
											outStream_thumb);
								} catch (Exception ex) {
								}

								outStream_thumb.flush();
								outStream_thumb.close();

							} catch (FileNotFoundException e) {

							} catch (IOException e) {

							}
						}

					} else {

						// EXIF orientation "1" uses the landscape coefficients for both shapes;
						// only the axis held at screen_dim_med changes with the shape.
						if (exif_present.equals("1")) {

							if (bm.getWidth() >= bm.getHeight()) {

								debug="gallery exif landscape";
								screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
								screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

								picture_width = bm.getWidth();
								picture_height = bm.getHeight();

								new_picture_height = (picture_height * screen_dim_med)
										/ picture_width;
								new_picture_height_thumb = (picture_height * screen_dim_thumb)
										/ picture_width;

								try {
									bm_med = Bitmap.createScaledBitmap(bm,
											screen_dim_med, new_picture_height,
											true);
								} catch (Exception ex) {
								}

								try {
									bm_thumb = Bitmap.createScaledBitmap(bm,
											screen_dim_thumb,
											new_picture_height_thumb, true);
								} catch (Exception ex) {
								}

								File file = new File(uri_string + ".jpg");

								OutputStream outStream;
								try {
									outStream = new FileOutputStream(file);
									try {
										bm_med.compress(
												Bitmap.CompressFormat.JPEG, 100,
												outStream);
									} catch (Exception ex) {
									}

									outStream.flush();
									outStream.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}

								File file_thumb = new File(uri_string + ".PNG");

								OutputStream outStream_thumb;
								try {
									outStream_thumb = new FileOutputStream(
											file_thumb);
									try {
										bm_thumb.compress(
												Bitmap.CompressFormat.JPEG,
												100, outStream_thumb);
									} catch (Exception ex) {
									}

									outStream_thumb.flush();
									outStream_thumb.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}

							} else {

								debug="gallery exif portrait ???????";
								screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
								screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

								picture_width = bm.getWidth();
								picture_height = bm.getHeight();

								new_picture_width = (picture_width * screen_dim_med)
										/ picture_height;

								new_picture_height_thumb = (picture_height * screen_dim_thumb)

										/ picture_width;

								try {
									bm_med = Bitmap.createScaledBitmap(bm,
											new_picture_width,
											screen_dim_med, true);
								} catch (Exception ex) {
								}

								try {
									bm_thumb = Bitmap.createScaledBitmap(bm,
											screen_dim_thumb,
											new_picture_height_thumb, true);
								} catch (Exception ex) {
								}

								File file = new File(uri_string + ".jpg");

								OutputStream outStream;
								try {
									outStream = new FileOutputStream(file);
									try {
										bm_med.compress(
												Bitmap.CompressFormat.JPEG, 100,
												outStream);
									} catch (Exception ex) {
									}

									outStream.flush();
									outStream.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}

								File file_thumb = new File(uri_string + ".PNG");

								OutputStream outStream_thumb;
								try {
									outStream_thumb = new FileOutputStream(
											file_thumb);
									try {
										bm_thumb.compress(
												Bitmap.CompressFormat.JPEG,
												100, outStream_thumb);
									} catch (Exception ex) {
									}

									outStream_thumb.flush();
									outStream_thumb.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}
							}

						} else {

							// EXIF orientation "6" scales with the portrait medium coefficient and
							// then turns both images 90 degrees. For example, at 320 dpi and
							// density 2 the medium side is 650 × 2 × 0.75 = 975, so a 1500x1000
							// bitmap becomes 1462x975 and then 975x1462 after the turn.
							if (exif_present.equals("6")) {

								debug="gallery exif portrait";
								screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_portrait); 
								screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

								picture_width = bm.getWidth();
								picture_height = bm.getHeight();

								Matrix matrix1 = new Matrix();
								matrix1.postRotate(90);

								new_picture_width = (picture_width * screen_dim_med)
										/ picture_height;
								new_picture_height_thumb = (picture_height * screen_dim_thumb)

										/ picture_width;

								try {
									bm_med = Bitmap
											.createScaledBitmap(bm,
													new_picture_width,
													screen_dim_med, true);
								} catch (Exception ex) {
								}

								// The rotation takes the whole scaled bitmap, from 0,0 at its own
								// width and height.
								bm_med = Bitmap.createBitmap(bm_med, 0, 0,
										new_picture_width, screen_dim_med,
										matrix1, true);

								try {
									bm_thumb = Bitmap
											.createScaledBitmap(bm,
													screen_dim_thumb,
													new_picture_height_thumb,
													true);
								} catch (Exception ex) {
								}

								bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0,
										screen_dim_thumb,
										new_picture_height_thumb, matrix1, true);

								File file = new File(uri_string + ".jpg");

								OutputStream outStream;
								try {
									outStream = new FileOutputStream(file);
									try {
										bm_med.compress(
												Bitmap.CompressFormat.JPEG, 100,
												outStream);
									} catch (Exception ex) {
									}

									outStream.flush();
									outStream.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}

								File file_thumb = new File(uri_string + ".PNG");

								OutputStream outStream_thumb;
								try {
									outStream_thumb = new FileOutputStream(
											file_thumb);
									try {
										bm_thumb.compress(
												Bitmap.CompressFormat.JPEG,
												100, outStream_thumb);
									} catch (Exception ex) {
									}

									outStream_thumb.flush();
									outStream_thumb.close();

								} catch (FileNotFoundException e) {

								} catch (IOException e) {

								}

							} else {

								debug="no exif";
								// No EXIF tag: gallery picks are told apart from camera captures
								// by the "picture_from_gallery" extra that copy() adds.
								if (getIntent().hasExtra("picture_from_gallery")) {

									if (bm.getWidth() >= bm.getHeight()) {

										debug="gallery no exif landscape";
										screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
										screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

										picture_width = bm.getWidth();
										picture_height = bm.getHeight();

										new_picture_height = (picture_height * screen_dim_med)
												/ picture_width;
										new_picture_height_thumb = (picture_height * screen_dim_thumb)
												/ picture_width;

										try {
											bm_med = Bitmap
													.createScaledBitmap(
															bm,
															screen_dim_med,
															new_picture_height,
															true);
										} catch (Exception ex) {
										}

										try {
											bm_thumb = Bitmap
													.createScaledBitmap(
															bm,
															screen_dim_thumb,
															new_picture_height_thumb,
															true);
										} catch (Exception ex) {
										}

										File file = new File(uri_string
												+ ".jpg");

										OutputStream outStream;
										try {
											outStream = new FileOutputStream(
													file);
											try {
												bm_med.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream);
											} catch (Exception ex) {
											}

											outStream.flush();
											outStream.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}

										File file_thumb = new File(uri_string
												+ ".PNG");

										OutputStream outStream_thumb;
										try {
											outStream_thumb = new FileOutputStream(
													file_thumb);
											try {
												bm_thumb.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream_thumb);
											} catch (Exception ex) {
											}

											outStream_thumb.flush();
											outStream_thumb.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}

									} else {

										debug="gallery no exif portrait";
										screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_portrait); 
										// The portrait gallery thumbnail divides by
										// thumb_coefficient_portrait, a larger divisor than the
										// landscape one, so its width comes out smaller.
										screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_portrait);

										picture_width = bm.getWidth();
										picture_height = bm.getHeight();

										new_picture_width = (picture_width * screen_dim_med)
												/ picture_height;

										new_picture_height_thumb = (picture_height * screen_dim_thumb)

												/ picture_width;

										try {
											bm_med = Bitmap
													.createScaledBitmap(
															bm,
															new_picture_width,
															screen_dim_med,
															true);
										} catch (Exception ex) {
										}

										try {
											bm_thumb = Bitmap
													.createScaledBitmap(
															bm,
															screen_dim_thumb,
															new_picture_height_thumb,
															true);
										} catch (Exception ex) {
										}

										File file = new File(uri_string
												+ ".jpg");

										OutputStream outStream;
										try {
											outStream = new FileOutputStream(
													file);
											try {
												bm_med.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream);
											} catch (Exception ex) {
											}

											outStream.flush();
											outStream.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}

										File file_thumb = new File(uri_string
												+ ".PNG");

										OutputStream outStream_thumb;
										try {
											outStream_thumb = new FileOutputStream(
													file_thumb);
											try {
												bm_thumb.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream_thumb);
											} catch (Exception ex) {
											}

											outStream_thumb.flush();
											outStream_thumb.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}

									}

								} else {

									// Camera captures are sized by the screen orientation recorded
									// when the screen relaunched: "2" is landscape and is only
									// scaled. This reads the "camera_orientation" extra, which
									// every relaunch from the 999 result and from copy() supplies.
									if (extras.getString("camera_orientation")
											.equals("2")) {

										debug="camera landscape"+ extras.getString("camera_orientation");
										screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
										screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

										picture_width = bm.getWidth();
										picture_height = bm.getHeight();

										new_picture_height = (picture_height * screen_dim_med)
												/ picture_width;
										new_picture_height_thumb = (picture_height * screen_dim_thumb)
												/ picture_width;

										try {
											bm_med = Bitmap
													.createScaledBitmap(
															bm,
															screen_dim_med,
															new_picture_height,
															true);
										} catch (Exception ex) {
										}

										try {
											bm_thumb = Bitmap
													.createScaledBitmap(
															bm,
															screen_dim_thumb,
															new_picture_height_thumb,
															true);
										} catch (Exception ex) {
										}

										File file = new File(uri_string
												+ ".jpg");

										OutputStream outStream;
										try {
											outStream = new FileOutputStream(
													file);
											try {
												bm_med.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream);
											} catch (Exception ex) {
											}

											outStream.flush();
											outStream.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}

										File file_thumb = new File(uri_string
												+ ".PNG");

										OutputStream outStream_thumb;
										try {
											outStream_thumb = new FileOutputStream(
													file_thumb);
											try {
												bm_thumb.compress(
														Bitmap.CompressFormat.JPEG,
														100, outStream_thumb);
											} catch (Exception ex) {
											}

											outStream_thumb.flush();
											outStream_thumb.close();

										} catch (FileNotFoundException e) {

										} catch (IOException e) {

										}
									} else {

										// "1" is portrait. The image is turned 90 degrees only
										// when the decoded bitmap is wider than tall; otherwise
										// the identity matrix leaves it as it is.
										if (extras.getString(
												"camera_orientation").equals(
												"1")) {

											debug="camera portrait reversed.."+ extras.getString("camera_orientation");
											screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_portrait); 
											screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

											picture_width = bm.getWidth();
											picture_height = bm.getHeight();

											new_picture_width = (picture_width * screen_dim_med)
													/ picture_height;
											new_picture_height_thumb = (picture_height * screen_dim_thumb)

													/ picture_width;

											Matrix matrix1 = new Matrix();

											// For example, a 4000x3000 capture decoded at half
											// size is 2000x1500, wider than tall, so it is turned
											// upright.
											if (picture_width > picture_height) {
												matrix1.postRotate(90);
											}

											try {
												bm_med = Bitmap
														.createScaledBitmap(
																bm,
																new_picture_width,
																screen_dim_med,
																true);
											} catch (Exception ex) {
											}

											bm_med = Bitmap.createBitmap(bm_med,
													0, 0, new_picture_width,
													screen_dim_med, matrix1,
													true);

											try {
												bm_thumb = Bitmap
														.createScaledBitmap(
																bm,
																screen_dim_thumb,
																new_picture_height_thumb,
																true);
											} catch (Exception ex) {
											}

											bm_thumb = Bitmap
													.createBitmap(bm_thumb, 0,
															0, screen_dim_thumb,
															new_picture_height_thumb,
															matrix1, true);

											File file = new File(uri_string
													+ ".jpg");

											OutputStream outStream;
											try {
												outStream = new FileOutputStream(
														file);
												try {
													bm_med.compress(
															Bitmap.CompressFormat.JPEG,
															100, outStream);
												} catch (Exception ex) {
												}

												outStream.flush();
												outStream.close();

											} catch (FileNotFoundException e) {

											} catch (IOException e) {

											}

											File file_thumb = new File(
													uri_string + ".PNG");

											OutputStream outStream_thumb;
											try {
												outStream_thumb = new FileOutputStream(
														file_thumb);
												try {
													bm_thumb.compress(
															Bitmap.CompressFormat.JPEG,
															100,
															outStream_thumb);
												} catch (Exception ex) {
												}

												outStream_thumb.flush();
												outStream_thumb.close();

											} catch (FileNotFoundException e) {

											} catch (IOException e) {

											}
										} else {

											// Any other orientation value turns both images 270
											// degrees.
											debug="camera portrait.."+ extras.getString("camera_orientation");
											screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_portrait); 
											screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

											picture_width = bm.getWidth();
											picture_height = bm.getHeight();

											new_picture_width = (picture_width * screen_dim_med)
													/ picture_height;
											new_picture_height_thumb = (picture_height * screen_dim_thumb)

													/ picture_width;

											Matrix matrix1 = new Matrix();
											matrix1.postRotate(270);

											try {
												bm_med = Bitmap
														.createScaledBitmap(
																bm,
																new_picture_width,
																screen_dim_med,
																true);
											} catch (Exception ex) {
											}

											bm_med = Bitmap.createBitmap(bm_med,
													0, 0, new_picture_width,
													screen_dim_med, matrix1,
													true);

											try {
												bm_thumb = Bitmap
														.createScaledBitmap(
																bm,
																screen_dim_thumb,
																new_picture_height_thumb,
																true);
											} catch (Exception ex) {
											}

											bm_thumb = Bitmap
													.createBitmap(bm_thumb, 0,
															0, screen_dim_thumb,
															new_picture_height_thumb,
															matrix1, true);

											File file = new File(uri_string
													+ ".jpg");

											OutputStream outStream;
											try {
												outStream = new FileOutputStream(
														file);
												try {
													bm_med.compress(
															Bitmap.CompressFormat.JPEG,
															100, outStream);
												} catch (Exception ex) {
												}

												outStream.flush();
												outStream.close();

											} catch (FileNotFoundException e) {

											} catch (IOException e) {

											}

											File file_thumb = new File(
													uri_string + ".PNG");

											OutputStream outStream_thumb;
											try {
												outStream_thumb = new FileOutputStream(
														file_thumb);
												try {
													bm_thumb.compress(
															Bitmap.CompressFormat.JPEG,
															100,
															outStream_thumb);
												} catch (Exception ex) {
												}

												outStream_thumb.flush();
												outStream_thumb.close();

											} catch (FileNotFoundException e) {

											} catch (IOException e) {

											}
										}
									}
								}
							}
						}
					}
				}
			}

			// bm is non-null here only if decoding worked, and then each branch above has assigned
			// bm_med and bm_thumb.
			if (bm != null) {
				bm.recycle();
				bm_med.recycle();
				bm_thumb.recycle();
			}
		}

		// Runs when copy() relaunched with the "video" extra after a video pick, and not on
		// recreation. Medium and thumbnail images are taken from frames of letter.mp4 under the
		// same file names as a picture's.
		if (getIntent().hasExtra("video")
				&& tilt_flag == null) {

			File big_version = new File(noteDir, "letter.mp4");
			String big_version_path = big_version.getPath();

			// "2" is the landscape value of Configuration.orientation; every other value takes the
			// portrait sizing below.
			if (extras.getString("camera_orientation").equals("2")) {

				debug="video landscape"+ extras.getString("camera_orientation");
				screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
				screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

				Bitmap bmv;
				// The full-screen frame feeds the medium image and a separate mini-size frame
				// feeds the thumbnail.
				bmv = ThumbnailUtils.createVideoThumbnail(big_version_path,
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				// An empty or missing video file (length 0), or one with no frame to take, only
				// shows a toast; no images are written.
				if (!(big_version.length() == 0) && bmv != null) {

					picture_width = bmv.getWidth();
					picture_height = bmv.getHeight();

					// Same ratio rule as for pictures. For example, a 1280x720 frame with
					// screen_dim_med 780 gives 720 × 780 / 1280 = 438.
					new_picture_height = (picture_height * screen_dim_med)
							/ picture_width;
					new_picture_height_thumb = (picture_height * screen_dim_thumb)
							/ picture_width;

					try {
						bmv = Bitmap.createScaledBitmap(bmv, screen_dim_med,
								new_picture_height, true);

					} catch (Exception ex) {
					}

					Bitmap bmv_thumb;
					bmv_thumb = ThumbnailUtils.createVideoThumbnail(
							big_version_path, MediaStore.Video.Thumbnails.MINI_KIND);

					try {
						bmv_thumb = Bitmap.createScaledBitmap(bmv_thumb,
								screen_dim_thumb, new_picture_height_thumb,
								true);
					} catch (Exception ex) {
					}

					File file = new File(noteDir, "pic.jpg.jpg");

					OutputStream outStream;
					try {
						outStream = new FileOutputStream(file);
						try {
							bmv.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						} catch (Exception ex) {
						}

						outStream.flush();
						outStream.close();

					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

					// Unlike the picture branches, the video thumbnail is written as real PNG
					// data.
					File file_thumb = new File(noteDir, "pic.jpg.PNG");

					OutputStream outStream_thumb;
					try {
						outStream_thumb = new FileOutputStream(file_thumb);
						try {
							bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100,
									outStream_thumb);
						} catch (Exception ex) {
						}

						outStream_thumb.flush();
						outStream_thumb.close();

					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}
				} else {

					Toast.makeText(this, "File format not supported",
							Toast.LENGTH_LONG).show();
				}

			} else {

				debug="video portrait"+ extras.getString("camera_orientation");
				screen_dim_med = (int) (screen_dim_small * density *  med_coefficient_land); 
				screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

				Bitmap bmv;
				bmv = ThumbnailUtils.createVideoThumbnail(big_version_path,
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
				if (!(big_version.length() == 0) && bmv != null) {

					picture_width = bmv.getWidth();
					picture_height = bmv.getHeight();

					// Portrait video: the height is held at screen_dim_med and the thumbnail
					// height at screen_dim_thumb, with both widths following the frame's ratio.
					new_picture_width = (picture_width * screen_dim_med)
							/ picture_height;
					int new_picture_width_thumb = (picture_width * screen_dim_thumb)
							/ picture_height;

					try {
						bmv = Bitmap.createScaledBitmap(bmv, new_picture_width,
								screen_dim_med, true);
					} catch (Exception ex) {
					}

					Bitmap bmv_thumb;
					bmv_thumb = ThumbnailUtils.createVideoThumbnail(
							big_version_path, MediaStore.Video.Thumbnails.MINI_KIND);

					try {
						bmv_thumb = Bitmap.createScaledBitmap(bmv_thumb,
								new_picture_width_thumb, screen_dim_thumb, true);
					} catch (Exception ex) {
					}

					File file = new File(noteDir, "pic.jpg.jpg");

					OutputStream outStream;
					try {
						outStream = new FileOutputStream(file);
						try {
							bmv.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						} catch (Exception ex) {
						}

						outStream.flush();
						outStream.close();

					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

					File file_thumb = new File(noteDir, "pic.jpg.PNG");

					OutputStream outStream_thumb;
					try {
						outStream_thumb = new FileOutputStream(file_thumb);
						try {
							bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100,
									outStream_thumb);
						} catch (Exception ex) {
						}

						outStream_thumb.flush();
						outStream_thumb.close();

					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}
				} else {

					Toast.makeText(this, "File format not supported",
							Toast.LENGTH_LONG).show();
				}
			}

		}

		i_title = (ImageView) findViewById(R.id.i_title);
		// The title image opens the rotate, annotate and editor menu on a long press.
		registerForContextMenu(i_title);

		e_story_title = (EditText) findViewById(R.id.e_story_title);

		e_story_title.setHint("Text here, long press on images to edit");
		
		
			// Column 3 holds the title as HTML. Paragraph tags in either dir form are stripped and
			// each closing tag becomes two breaks, and a final break pair with its newline, 9
			// characters, is cut. For example, "<p dir=ltr>Hi</p>\n" becomes "Hi<br><br>\n" and
			// then "Hi".
			if (!(cur.getCount() == 0)) {

					String title_html = cur.getString(3).replace("<p dir=ltr>", "")
							.replace("<p dir=rtl>", "")
							.replace("<p dir=\"rtl\">", "")
							.replace("<p dir=\"ltr\">", "")
							.replace("</p>", "<br><br>");
					
					if (title_html.endsWith("<br><br>\n")) {
						title_html= title_html.substring(0, title_html.length()-9);
					}

				// Without a title image the title is centred; both branches set
				// the same text.
				if (i_title.getVisibility() == View.GONE) {
					e_story_title.setText(Html.fromHtml(title_html));
					e_story_title.setGravity(Gravity.CENTER);
				} else {
					try {
						e_story_title.setText(Html.fromHtml(title_html));
					} catch (Exception ex) {
						e_story_title.setText(title_html);
						ex.printStackTrace();
					}
				}
			}
		

		// A "new_text" extra from a relaunch wins over the stored title, so edits that were not
		// yet saved survive the restart.
		if (getIntent().hasExtra("new_text")) {
			try {
				e_story_title
						.setText(Html
								.fromHtml(extras
										.getString("new_text")));
			} catch (Exception ex) {
				e_story_title.setText(extras
						.getString("new_text"));
				ex.printStackTrace();
			}
		}

		// The title is drawn 5 units above the text size, for example 23 gives 28.
		e_story_title.setTextSize(fl + 5);
		
		e_story_title.setTextColor(currtentColor_bar);
		e_story_title.setBackgroundColor(currtentColor);

		e_story_text = (EditText) findViewById(R.id.e_story_text);
		e_story_text.setTextSize(fl);
	 
		e_story_text.setTextColor(currtentColor_txt);
		e_story_text.setBackgroundColor(currtentColor);

		// On a page the "picture" extra carries the page text typed before the relaunch; the title
		// page always starts with empty page text.
		if (getIntent().hasExtra("page")) {

			if (getIntent().hasExtra("picture")) {

				e_story_text.setText(extras.getString("picture"));

			} else {

				e_story_text.setText("");
			}

		} else {

			e_story_text.setText("");
		}

		b_sound_gallery = (Button) findViewById(R.id.bb_sound_gallery);
		b_sound_gallery.setTextSize(fl_base);

		if (getIntent().hasExtra("rec")) {
			b_sound_gallery.setText("Change sound clip (optional)");

		}

		// Opens the sound source dialog. Any sound that is playing is stopped first, and the TTS
		// engine is shut down, so a new one must be created before speaking again.
		b_sound_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				if (toggle_speaker) {

					if (mp != null) {
						try {
							mp.stop();
							mp.release();

						} catch (IllegalStateException e) {
						}
					}

					i_speaker.setImageResource(R.drawable.speaker);

					toggle_speaker = false;

					if (mTts != null) {
						mTts.stop();
						mTts.shutdown();
					}

				}

				// The dialog position decides the action: 0 playlist, 1 file browser, 2 recorder,
				// 3 spoken text, 4 no sound.
				final String[] items = { "From PlayList", "From files",
						"Record sound now", "Let The Voice read it",
						"No sound" };

				AlertDialog.Builder builder = new AlertDialog.Builder(
						add_story.this);
				builder.setTitle("Select sound clip");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int item) {
						SpannableStringBuilder spanStr = (SpannableStringBuilder) e_story_title
								.getText();

						// The title is turned into HTML once here and reused for the row and for
						// note.html.
						String html_text = Html.toHtml(spanStr);

						// Recording: AudioRecorder is given the record id, the page text and the
						// target path of letter.mp3.
						if (item == 2) {

							Intent recorderIntent = new Intent(add_story.this,
									AudioRecorder.class);

							try {
								noteDir.mkdirs();
							} catch (Exception e) {
							}

							recorderIntent.putExtra("record_number", record_number);

							recorderIntent.putExtra("picture",
									e_story_text.getText().toString());

							if (getIntent().hasExtra("page")) {
								recorderIntent.putExtra("page",
										Integer.toString(page_number));
							} else {
								// A title page opened without "first_page" may have no row yet. It
								// is inserted here so the recorder can rely on it, and "aaa" tells
								// the recorder this was the first save; "bbb" marks a row that was
								// already present.
								if (!getIntent().hasExtra("first_page")) {
									recorderIntent.putExtra("first_page", "aaa");
									ContentValues values6 = new ContentValues();
									values6.put("font_size", fl5s);
									if (!col_bk.equals("none")) {
										values6.put("back_color", col_bk);
									}
									if (!col_txt.equals("none")) {
										values6.put("text_color", col_txt);
									}
									if (!col_bar.equals("none")) {
										values6.put("title_color", col_bar);
									}
                                    
									values6.put("story_title", html_text);
									Cursor cur2 = db.query("story", null,
											"_id =  ?",
											new String[] { record_number }, null, null, null);
									cur2.moveToPosition(0);
									// Insert only when the row is missing, so a repeat visit does
									// not add a second story row or bump the count again.
									if (cur2.getCount() == 0) {
										db.insert("story", null, values6);

										// Column 5 of the settings row is read as a number and
										// written back, plus one, into extra1 of row 1. For
										// example, "4" becomes "5". parseInt throws if the column
										// is not numeric.
										Cursor curs = db.query(
												"tbl_settings", null, null, null,
												null, null, null);
										curs.moveToFirst();
										Log.w("wwwwwwwwwwwwwwwwwwww222",
												curs.getString(5));
										ContentValues valuess = new ContentValues();
										valuess.put(
												"extra1",
												Integer.toString(Integer.parseInt(curs
														.getString(5)) + 1));
										db.update("tbl_settings",
												valuess,
												"_id=?",
												new String[] { "1" });

										try {

											// note.html always sits in the record folder, so
											// noteDir is repointed there; later uses of noteDir on
											// this screen then refer to that folder.
											noteDir = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/TVBillboardCreator/"
															+ record_number
															+ "/");
											try {
												noteDir.mkdirs();
											} catch (Exception e) {
											}

											File gpxfile = new File(noteDir,
													"note.html");

											FileWriter gpxwriter = new FileWriter(
													gpxfile);
											BufferedWriter out = new BufferedWriter(
													gpxwriter);

											// note.html holds the background colour without "#", a
											// space, and the title in a span with the title colour
											// and a pixel size. Tablets add 17 to fl and other
											// devices add 23; for example, fl 23 on a phone gives
											// 46px. With no background picked, "ffffff" is
											// written, and an unpicked title colour is written as
											// the text "none".
											if (isTabletDevice(add_story.this)) {
												if (!col_bk.equals("none")) {
													out.write(col_bk.replace("#",
															"")
															+ " <span style='color: "
															+ col_bar
															+ "; font-size: "
															+ Integer
																	.toString((int) fl + 17)
															+ "px;'>"
															+ html_text
															+ "</span>");
												} else {
													out.write("ffffff <span style='color: "
															+ col_bar
															+ "; font-size: "
															+ Integer
																	.toString((int) fl + 17)
															+ "px;'>"
															+ html_text + "</span>");
												}
											} else {
												if (!col_bk.equals("none")) {
													out.write(col_bk.replace(
															"#", "")
															+ " <span style='color: "
															+ col_bar
															+ "; font-size: "
															+ Integer
																	.toString((int) fl + 23)
															+ "px;'>"
															+ html_text
															+ "</span>");
												} else {
													out.write("ffffff <span style='color: "
															+ col_bar
															+ "; font-size: "
															+ Integer
																	.toString((int) fl + 23)
															+ "px;'>"
															+ html_text + "</span>");
												}
											}

											out.close();
										} catch (IOException e) {
										}

									}

								} else {
									recorderIntent.putExtra("first_page", "bbb");
								}
							}

							// The recorder's output path is pic.jpg's path with the name swapped
							// for letter.mp3.
							recorderIntent.putExtra(
									"path",
									uri_string1.replace("pic.jpg",
											"letter.mp3"));

							recorderIntent.putExtra("from", "word");

							// "connect" is forwarded as exactly "connected" or "disconnected",
							// whatever other value it held.
							if (getIntent().hasExtra("connect")) {
								if (extras.getString("connect")
										.equals("connected")) {
									recorderIntent.putExtra("connect", "connected");
								} else {
									recorderIntent.putExtra("connect", "disconnected");
								}
							}

							if (getIntent().hasExtra("from1")) {
								recorderIntent.putExtra("from1",
										extras.getString("from1"));

							}

							startActivity(recorderIntent);
						} else {

							if (item == 0) {

								// The pickers need mounted external storage; otherwise a toast
								// asks the user to turn off USB storage.
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Toast.makeText(
											add_story.this,
											getText(
													R.string.Please_turn_off_USB_storage)
													.toString(),
											Toast.LENGTH_LONG).show();

								} else {

									// Marks the playlist path so that copy() later adds the "rec"
									// extra and clears voice_flag.
									gallery_sound = true;

									// SEMC-brand devices get a generic audio content chooser; the
									// others pick from the media store's audio list. Both results
									// come back as 997.
									if (Build.BRAND
											.equalsIgnoreCase("SEMC")) {

										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT);

										intent.setType("audio/*");
										startActivityForResult(intent, 997);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent, 997);
									}
								}
							} else {

								if (item == 1) {

									if (!Environment.getExternalStorageState()
											.equals(Environment.MEDIA_MOUNTED)) {
										Toast.makeText(
												add_story.this,
												getText(
														R.string.Please_turn_off_USB_storage)
														.toString(),
												Toast.LENGTH_LONG).show();

									} else {

										// The sound file browser gets the same record id, page
										// text and first-page handling as the recorder, with
										// letter.mp3's path.
										Intent browserIntent = new Intent(
												add_story.this,
												AndroidFileBrowserAudio.class);

										try {
											noteDir.mkdirs();
										} catch (Exception e) {
										}

										browserIntent.putExtra("record_number",
												record_number);

										browserIntent.putExtra("picture", e_story_text
												.getText().toString());

										if (getIntent().hasExtra("page")) {
											browserIntent.putExtra(
													"page",
													Integer.toString(page_number));
										} else {

											if (!getIntent().hasExtra(
													"first_page")) {
												browserIntent.putExtra("first_page",
														"aaa");
												ContentValues values6 = new ContentValues();
												values6.put("font_size",
														fl5s);

												if (!col_bk.equals("none")) {
													values6.put("back_color",
															col_bk);
												}
												if (!col_txt.equals("none")) {
													values6.put("text_color",
															col_txt);
												}
												if (!col_bar.equals("none")) {
													values6.put("title_color",
															col_bar);
												}										
												values6.put("story_title",
														html_text);
												Cursor cur2 = db.query(
														"story",
														null,
														"_id =  ?",
														new String[] { record_number },
														null, null, null);
												cur2.moveToPosition(0);
												if (cur2.getCount() == 0) {

													db.insert("story",
															null, values6);

													Cursor curs = db
															.query("tbl_settings",
																	null, null,
																	null, null,
																	null, null);
													curs.moveToFirst();
													Log.w("wwwwwwwwwwwwwwwwwwww222",
															curs.getString(5));
													ContentValues valuess = new ContentValues();
													valuess.put(
															"extra1",
															Integer.toString(Integer
																	.parseInt(curs
																			.getString(5)) + 1));
													db.update(
															"tbl_settings",
															valuess,
															"_id=?",
															new String[] { "1" });

													try {

														noteDir = new File(
																Environment
																		.getExternalStorageDirectory()
																		+ "/TVBillboardCreator/"
																		+ record_number
																		+ "/");
														try {
															noteDir.mkdirs();
														} catch (Exception e) {
														}

														File gpxfile = new File(
																noteDir,
																"note.html");

														FileWriter gpxwriter = new FileWriter(
																gpxfile);
														BufferedWriter out = new BufferedWriter(
																gpxwriter);

														if (isTabletDevice(add_story.this)) {
															if (!col_bk
																	.equals("none")) {
																out.write(col_bk
																		.replace(
																				"#",
																				"")
																		+ " <span style='color: "
																		+ col_bar
																		+ "; font-size: "
																		+ Integer
																				.toString((int) fl + 17)
																		+ "px;'>"
																		+ html_text
																		+ "</span>");
															} else {
																out.write("ffffff <span style='color: "
																		+ col_bar
																		+ "; font-size: "
																		+ Integer
																				.toString((int) fl + 17)
																		+ "px;'>"
																		+ html_text
																		+ "</span>");
															}
														} else {
															if (!col_bk
																	.equals("none")) {
																out.write(col_bk
																		.replace(
																				"#",
																				"")
																		+ " <span style='color: "
																		+ col_bar
																		+ "; font-size: "
																		+ Integer
																				.toString((int) fl + 23)
																		+ "px;'>"
																		+ html_text
																		+ "</span>");
															} else {
																out.write("ffffff <span style='color: "
																		+ col_bar
																		+ "; font-size: "
																		+ Integer
																				.toString((int) fl + 23)
																		+ "px;'>"
																		+ html_text
																		+ "</span>");
															}
														}

														out.close();
													} catch (IOException e) {
													}

												}

											} else {
												browserIntent.putExtra("first_page",
														"bbb");
											}
										}

										browserIntent.putExtra("path", uri_stringa);

										browserIntent.putExtra("from", "word");

										if (getIntent().hasExtra("connect")) {
											if (extras.getString("connect")
													.equals("connected")) {
												browserIntent.putExtra("connect",
														"connected");
											} else {
												browserIntent.putExtra("connect",
														"disconnected");
											}
										}

										if (getIntent().hasExtra("from1")) {
											browserIntent.putExtra("from1",
													extras.getString("from1"));

										}

										startActivity(browserIntent);
									}

								} else {

									// "No sound" deletes letter.mp3 and hides the speaker only if
									// a file was actually removed.
									if (item == 4) {

										try {
											if (outa.delete()) {

												i_speaker.setVisibility(View.GONE);
											}
										} catch (Exception e) {
										}

										// For a page the new audio value is the stored column 6,
										// the fixed marker and "n"; for the title page it is just
										// "n". Only an update is run, so a title page without a
										// row is left unchanged.
										ContentValues storyValues = new ContentValues();
										storyValues
												.put("audio",
														getIntent()
																.hasExtra(
																		"page") ? cur
																.getString(6)
																+ "bubsnmq23"
																+ "n" : "n");
										storyValues.put("font_size",fl5s);
										if (!col_bk.equals("none")) {
											storyValues.put("back_color", col_bk);
										}
										if (!col_txt.equals("none")) {
											storyValues.put("text_color", col_txt);
										}
										if (!col_bar.equals("none")) {
											storyValues.put("title_color", col_bar);
										}
										db.update("story",
												storyValues, "_id=?",
												new String[] { record_number });
										voice_flag = false;

										b_sound_gallery
												.setText("Add sound clip (optional)");
									} else {

										// "Let The Voice read it" stores "y" the same way,
										// inserting the row when it is missing and updating it
										// otherwise, and then shows the speaker so the text can be
										// played.
										if (item == 3) {

											ContentValues storyValues = new ContentValues();
											storyValues
													.put("audio",
															getIntent()
																	.hasExtra(
																			"page") ? cur
																	.getString(6)
																	+ "bubsnmq23"
																	+ "y"
																	: "y");
											storyValues.put("font_size",
													fl5s);
											if (!col_bk.equals("none")) {
												storyValues.put("back_color",
														col_bk);
											}
											if (!col_txt.equals("none")) {
												storyValues.put("text_color",
														col_txt);
											}
											if (!col_bar.equals("none")) {
												storyValues.put("title_color",
														col_bar);
											}
											storyValues.put("story_title",
													html_text);
											Cursor cur2 = db.query(
													"story",
													null,
													"_id =  ?",
													new String[] { record_number },
													null, null, null);
											cur2.moveToPosition(0);
											if (cur2.getCount() == 0) {

												db.insert("story", null,
														storyValues);

												Cursor curs = db.query(
														"tbl_settings", null,
														null, null, null, null,
														null);
												curs.moveToFirst();
												Log.w("wwwwwwwwwwwwwwwwwwww222",
														curs.getString(5));
												ContentValues valuess = new ContentValues();
												valuess.put(
														"extra1",
														Integer.toString(Integer
																.parseInt(curs
																		.getString(5)) + 1));
												db.update(
														"tbl_settings",
														valuess, "_id=?",
														new String[] { "1" });

												try {

													noteDir = new File(
															Environment
																	.getExternalStorageDirectory()
																	+ "/TVBillboardCreator/"
																	+ record_number
																	+ "/");
													try {
														noteDir.mkdirs();
													} catch (Exception e) {
													}

													File gpxfile = new File(
															noteDir, "note.html");

													FileWriter gpxwriter = new FileWriter(
															gpxfile);
													BufferedWriter out = new BufferedWriter(
															gpxwriter);

													if (isTabletDevice(add_story.this)) {
														if (!col_bk
																.equals("none")) {
															out.write(col_bk
																	.replace(
																			"#",
																			"")
																	+ " <span style='color: "
																	+ col_bar
																	+ "; font-size: "
																	+ Integer
																			.toString((int) fl + 17)
																	+ "px;'>"
																	+ html_text
																	+ "</span>");
														} else {
															out.write("ffffff <span style='color: "
																	+ col_bar
																	+ "; font-size: "
																	+ Integer
																			.toString((int) fl + 17)
																	+ "px;'>"
																	+ html_text
																	+ "</span>");
														}
													} else {
														if (!col_bk
																.equals("none")) {
															out.write(col_bk
																	.replace(
																			"#",
																			"")
																	+ " <span style='color: "
																	+ col_bar
																	+ "; font-size: "
																	+ Integer
																			.toString((int) fl + 23)
																	+ "px;'>"
																	+ html_text
																	+ "</span>");
														} else {
															out.write("ffffff <span style='color: "
																	+ col_bar
																	+ "; font-size: "
																	+ Integer
																			.toString((int) fl + 23)
																	+ "px;'>"
																	+ html_text
																	+ "</span>");
														}
													}

													out.close();
												} catch (IOException e) {
												}

											} else {

												db.update(
														"story",
														storyValues,
														"_id=?",
														new String[] { record_number });
											}
											voice_flag = true;

											b_sound_gallery
													.setText("Change sound clip (optional)");

											i_speaker
													.setVisibility(View.VISIBLE);
										}
									}
								}
							}
						}
					}

				});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});

		t_orrrr = (TextView) findViewById(R.id.t_orrrr);
		t_orrrr.setTextSize(fl_base);

		t_story_title = (TextView) findViewById(R.id.t_story_title);
		// The label is hidden here and hidden again in the page layout below, so it never shows.
		t_story_title.setVisibility(View.GONE);

		t_story_title.setTextSize(fl_base);

		t_story_text = (TextView) findViewById(R.id.t_story_text);

		t_story_text.setTextSize(fl_base);

		i_speaker = (ImageView) findViewById(R.id.i_speaker);

		// Sets up the speaker: a video shows the video arrow and hides the sound button, a sound
		// file or spoken text shows the speaker, and otherwise it stays hidden.
		if (outv.exists()) {
			i_speaker.setImageResource(R.drawable.video_arrow);
			i_speaker.setVisibility(View.VISIBLE);
			b_sound_gallery.setVisibility(View.GONE);

		} else {

			if (!voice_flag && !outa.exists()) {
 
				i_speaker.setVisibility(View.GONE);
				b_sound_gallery.setVisibility(1);
			} else {
 
				i_speaker.setImageResource(R.drawable.speaker);
				i_speaker.setVisibility(View.VISIBLE);
				b_sound_gallery.setVisibility(1);

			}

		}

		// A visible speaker means a sound or video is attached.
		if (i_speaker.getVisibility() == View.VISIBLE) {
			b_sound_gallery.setText("Change sound clip (optional)");
		}

		// Toggles playback. A second click stops whatever plays; otherwise it opens the video in a
		// chooser, starts the TTS check for spoken text, or plays letter.mp3.
		i_speaker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (toggle_speaker) {

					if (mp != null) {
						try {
							mp.stop();
							mp.release();

						} catch (IllegalStateException e) {
						}
					}

					if (mTts != null) {
						mTts.stop();
					}

					i_speaker.setImageResource(R.drawable.speaker);

					toggle_speaker = false;
				} else {

					if (outv.exists()) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(uriv, "video/mp4");

						try {
							startActivity(Intent.createChooser(intent, "choose"));
						} catch (Exception e) {

						}
					} else {

						// Speaking takes three steps: the TTS data check returns to
						// onActivityResult with MY_DATA_CHECK_CODE, that creates mTts, and onInit
						// then speaks.
						if (voice_flag) {
							Intent checkIntent = new Intent();
							checkIntent
									.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
							startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

							i_speaker
									.setImageResource(R.drawable.stop_speaker);

							toggle_speaker = true;
						} else {
							if (outa.exists()) {
								mp = MediaPlayer.create(
										add_story.this, uria);

								mp.setVolume(1.0f, 1.0f);

								mp.start();

								// When the clip ends by itself the icon returns to the speaker so
								// the next click plays again.
								mp
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(
													MediaPlayer mp) {
												i_speaker
														.setImageResource(R.drawable.speaker);

												toggle_speaker = false;
											}
										});

								i_speaker
										.setImageResource(R.drawable.stop_speaker);

								toggle_speaker = true;
							}
						}
					}
				}
			}
		});

		// Clicking the text label plays the page's sound without changing the speaker icon or
		// toggle_speaker.
		t_story_text.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The lookup is a listing of noteDir for a name ending in letter.mp3; a missing
				// folder gives null, which counts as no sound.
				File[] imagelist_letter = noteDir
						.listFiles(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								return name.endsWith("letter.mp3");
							}
						});

				if (voice_flag) {
					Intent checkIntent = new Intent();
					checkIntent
							.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
					startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

				} else {

					if (!(imagelist_letter == null)
							&& !(imagelist_letter.length == 0)) {

						mp = MediaPlayer.create(add_story.this, uria);

						mp.setVolume(1.0f, 1.0f);

						mp.start();

						mp
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {

									}
								});
					}
				}
			}
		});

		// Any .jpg file in the folder counts as a picture, and the medium image pic.jpg.jpg is
		// what gets shown.
		File[] imagelist11 = noteDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".jpg");
			}
		});

		if (!(imagelist11 == null) && !(imagelist11.length == 0)) {
			i_title.setImageURI(Uri.parse(uri_string1 + ".jpg"));

			i_title.setVisibility(View.VISIBLE);

			e_story_title.setGravity(Gravity.LEFT);
			changeimageMenuItem_flag = true;
		}

		// A page shows the text field, the text colour button and its labels, and hides the title.
		// The title page shows only the title field.
		if (getIntent().hasExtra("page")) {

			e_story_text.setVisibility(View.VISIBLE);

			t_story_text.setVisibility(View.VISIBLE);

			b_text_color.setVisibility(View.VISIBLE);

			t_story_title.setVisibility(View.GONE);
			e_story_title.setVisibility(View.GONE);

			t_orrrr.setVisibility(View.VISIBLE);
		} else {
			e_story_text.setVisibility(View.GONE);
			t_story_text.setVisibility(View.GONE);
			b_text_color.setVisibility(View.GONE);

			e_story_title.setVisibility(View.VISIBLE);

			t_orrrr.setVisibility(View.GONE);
		}
		t_page_nr = (TextView) findViewById(R.id.t_page_nr);

		t_page_nr.setTextSize(fl_base - 6);

		t_page_nr.setTextColor(currtentColor_bar);
		if (page_number > 1) {
			t_page_nr.setVisibility(View.VISIBLE);

			// The label counts pages after the title page, so page_number 3 reads "Page 2".
			t_page_nr.setText("Page " + Integer.toString(page_number - 1));

		} else {
			t_page_nr.setText("Title page");
		}

		t_story_title.setTextColor(currtentColor_txt);

		t_story_text.setTextColor(currtentColor_txt);
		t_orrrr.setTextColor(currtentColor_txt);
		t_change_font.setTextColor(currtentColor_txt);

		// Hides the sound button whatever the speaker logic above decided; the sound dialog is
		// then reached only through code that sets it visible again.
		b_sound_gallery.setVisibility(View.GONE);
        
		// Final layout choice: with neither a medium image nor a video the title is centred and
		// the menu keeps its first label, otherwise the title is left-aligned.
		if (!outjpg.exists() && !outv.exists()) {
			changeimageMenuItem_flag = false;

			e_story_title.setGravity(Gravity.CENTER);
		} else {

			changeimageMenuItem_flag = true;

			e_story_title.setGravity(Gravity.LEFT);
		}

	}

	/**
	 * Handles each returned request code: 888888 is the image editor, 999 a gallery pick or camera
	 * capture, 997 a sound pick, 998 a video pick, and MY_DATA_CHECK_CODE the TTS data check.
	 * Result codes are read only for the TTS check.
	 */
	@SuppressLint("NewApi")
	@Override
	protected final void onActivityResult(int theRequestCode,
			int theResultCode, Intent theData) {

		super.onActivityResult(theRequestCode, theResultCode, theData);

		// The editor wrote its output over pic.jpg, so it is decoded in full and rescaled into the
		// medium and thumbnail files. A failed decode makes bm null, and the outer catch skips the
		// writing.
		if (theRequestCode == 888888) {
			// SDcard pic
			Bitmap bm = BitmapFactory.decodeFile(uri_string);
			Bitmap bm2 = null, bm3 = null;
			try {

				// Check if picture is landscape for correct resizing
				// Phone case and picture from SDcard case
				if (bm.getWidth() >= bm.getHeight()) {

					debug = "sdcard landscape";

					// Landscape
					screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);

					screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);

					picture_width = bm.getWidth();

					picture_height = bm.getHeight();
					new_picture_height = (picture_height
							* screen_dim_med / picture_width); // med

					new_picture_height_thumb = (picture_height
							* screen_dim_thumb / picture_width);
					try {
						bm2 = Bitmap.createScaledBitmap(bm, screen_dim_med,
								new_picture_height, true); // medium resized
					} catch (Exception e) {
					}

					try {
						bm3 = Bitmap.createScaledBitmap(bm, screen_dim_thumb,
								new_picture_height_thumb, true); // thumbnail
					} catch (Exception e) {
					}

					File file;
					OutputStream outStream = null;
					OutputStream outStream_thumb;

					file = new File(uri_string + ".jpg");
					try {
						outStream = new FileOutputStream(file);

						try {
							bm2.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						} catch (Exception e) {
						}
						outStream.flush();
						outStream.close();
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

					File file_thumb;
					file_thumb = new File(uri_string + ".PNG");
					try {
						outStream_thumb = new FileOutputStream(file_thumb);
						try {
							bm3.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream_thumb);
						} catch (Exception e) {
						}
						outStream_thumb.flush();
						outStream_thumb.close();
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

				} else {

					debug = "gallery no exif portrait";
					// Portrait

					screen_dim_med = (int) (screen_dim_small * density * med_coefficient_portrait_aviary);

					screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_portrait_aviary);

					picture_width = bm.getWidth();
					picture_height = bm.getHeight();
					new_picture_width = (picture_width * screen_dim_med / picture_height); // med
					new_picture_height_thumb = (picture_height
							* screen_dim_thumb / picture_width);

					try {
						bm2 = Bitmap.createScaledBitmap(bm, new_picture_width,
								screen_dim_med, true); // medium resized
					} catch (Exception e) {
					}

					try {
						bm3 = Bitmap.createScaledBitmap(bm, screen_dim_thumb,
								new_picture_height_thumb, true); // thumbnail
					} catch (Exception e) {
					}

					File file;
					OutputStream outStream = null;
					OutputStream outStream_thumb;

					file = new File(uri_string + ".jpg");
					try {
						outStream = new FileOutputStream(file);

						try {
							bm2.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						} catch (Exception e) {
						}
						outStream.flush();
						outStream.close();
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

					File file_thumb;
					file_thumb = new File(uri_string + ".PNG");
					try {
						outStream_thumb = new FileOutputStream(file_thumb);
						try {
							bm3.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream_thumb);
						} catch (Exception e) {
						}
						outStream_thumb.flush();
						outStream_thumb.close();
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Same reload step as in the rotate action, so the view shows the new file at the same
			// path.
			i_title.setImageURI(Uri.parse(uri_string + ".kjpg"));

			i_title.setImageURI(Uri.parse(uri_string + ".jpg"));
			i_title.setVisibility(1);

			e_story_title.setGravity(Gravity.LEFT);

			changeimageMenuItem_flag = true;

		}

		// Picture result from the gallery or the camera.
		if (theRequestCode == 999)
		{
			// A camera capture may return no data intent. getData() then throws, uri stays null,
			// and the last branch relaunches the screen so that onCreate scales the new pic.jpg.
			Uri uri = null;
			try {
				uri = theData.getData();
			} catch (Exception e) {
			}
			Cursor cursor = null;

			String html_text = Html.toHtml((SpannableStringBuilder) e_story_title.getText());

			// SEMC-brand devices take this branch only for gallery picks. The picked image's file
			// path is read, its EXIF orientation kept, and the file copied over pic.jpg.
			if (uri != null && Build.BRAND.equalsIgnoreCase("SEMC")
					&& picture_from_gallery) {
				cursor = getContentResolver().query(uri, new String[] {
						android.provider.MediaStore.Images.Media.DATA }, null,
						null, null);
				cursor.moveToFirst();

				// Link to the image
				final String imageFilePath = cursor.getString(0);

				ExifInterface exif = null;
				try {
					exif = new ExifInterface(imageFilePath);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// A file whose EXIF cannot be read has no orientation.
				pic_orientation = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);

				File src = new File(imageFilePath);
				dst = new File(noteDir + "/" + PicFileName);
				try {
					copy(src, dst);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(add_story.this,"Picture missing from the Gallery, please check picture",Toast.LENGTH_LONG).show();
				}
				cursor.close();

			} else if (uri != null && !Build.BRAND.equalsIgnoreCase("SEMC")) {

				// The other devices read the picked file's path and EXIF orientation the same way,
				// and fall back to copying the content when that fails.
				cursor = getContentResolver().query(uri, new String[] {
						android.provider.MediaStore.Images.Media.DATA }, null,
						null, null);
				cursor.moveToFirst();
				// Link to the image

				final String imageFilePath = cursor.getString(0);
				src = null;
				try {
					src = new File(imageFilePath);
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(imageFilePath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Reached with a null exif when ExifInterface could not be built; the call
					// then throws and the catch below takes over, as it also does when the path
					// column is null.
					pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

				} catch (Exception e) {
					// No readable file path: copy the content into the cache directory
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	                // The cursor was queried for the DATA column only, so this index is -1 unless
	                // the provider returned more columns than were asked for; then the else branch
	                // decodes the stream.
	                if (nameIndex != -1) {
	                    final File cacheDir = new File(this.getCacheDir(), "temporary");
	                   
	                    InputStream iss = null;
	                    OutputStream oss = null;
	                    try {
	                     
	                        final InputStream in = getContentResolver().openInputStream(uri);
	                        iss = in;
	                       
	                        // The stream is written to a file named "temporary" in the app's cache
	                        // folder, which then serves as the copy source.
	                        final OutputStream out1 = new FileOutputStream(cacheDir);
	                        oss = out1;
	                       
	                        final byte[] buf = new byte[1024];
	                        int len;
	                        while ((len = in.read(buf)) != -1) {
	                            out1.write(buf, 0, len);
	                        }
	                        this.src = cacheDir;
	                    } catch (IOException e1) {
	                        e1.printStackTrace();
	                    } finally {
	                    	
	                       
	                        if (iss != null) {
								try {
									iss.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
	                        }
	                        if (oss != null) {
								try {
									oss.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
	                        }
	                       
	                       
	                    }
	
	                }
                    else {
					try {
					InputStream is;
					Bitmap	bitmap_galery;
						// The picked content is decoded to a bitmap and re-encoded as PNG into
						// "temporary1" in the cache folder, which then becomes the source.
						is= getContentResolver().openInputStream(uri);

					bitmap_galery = BitmapFactory.decodeStream(is);
					is.close();
					File f = new File(this.getCacheDir(), "temporary1");
					f.createNewFile();

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						// PNG is a lossless format, the compression factor
						// is ignored
						bitmap_galery.compress(Bitmap.CompressFormat.PNG, 0, bos);
						byte[] bitmapdata = bos.toByteArray();
						FileOutputStream fos = new FileOutputStream(f);
						fos.write(bitmapdata);
						fos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					this.src = f;
					
					} catch (FileNotFoundException e1) {
						// If the content cannot be opened, the source becomes a "dummy" file that
						// does not exist, so copy() throws and the toast below is shown.
						this.src = new File("dummy");
						e1.printStackTrace();
					} catch (IOException e1) {
						this.src = new File("dummy");
						e1.printStackTrace();
					}
				}
					e.printStackTrace();
				}

				try {
					// A new picture replaces any video on the page.
					if (outv.delete()) {
						b_sound_gallery.setText("Add sound clip");
						b_sound_gallery.setVisibility(1);
						i_speaker.setImageResource(R.drawable.speaker);
						i_speaker.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				dst = new File(noteDir + "/" + PicFileName);
				try {
					// copy() also restarts this screen with the current extras, so the new picture
					// is scaled in onCreate.
					copy(src, dst);
				} catch (IOException e) {
					Toast.makeText(add_story.this,"Picture missing from the Gallery, please check picture",Toast.LENGTH_LONG).show();
				}
				cursor.close();

			} else {

				// Delete old gallery files if exists
				try {
					if (outv.delete()) {
						b_sound_gallery.setText("Add sound clip");
						b_sound_gallery.setVisibility(1);
						i_speaker.setImageResource(R.drawable.speaker);
						i_speaker.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}

				Intent pageIntent;

				pageIntent = new Intent(add_story.this, add_story.class);

				pageIntent.putExtra("record_number", record_number);
				pageIntent.putExtra("picture", e_story_text.getText().toString());
				pageIntent.putExtra("picture_source", picture_source);
				pageIntent.putExtra("new_text", html_text);

				if (getIntent().hasExtra("page")) {
					pageIntent.putExtra("page", Integer.toString(page_number));
				} else if (!getIntent().hasExtra("first_page")) {
					// A title page without "first_page" gets its row inserted and note.html
					// written now, and is marked "dd" for the relaunched screen.
					pageIntent.putExtra("first_page", "dd");

					ContentValues values6 = new ContentValues();
					values6.put("font_size", fl5s);

					if (!col_bk.equals("none")) {
						values6.put("back_color", col_bk);
					}
					if (!col_txt.equals("none")) {
						values6.put("text_color", col_txt);
					}
					if (!col_bar.equals("none")) {
						values6.put("title_color", col_bar);
					}

					values6.put("story_title", html_text);

					Cursor cur2 = db.query("story", null, "_id =  ?",
							new String[] { String.valueOf(record_number) },
							null, null, null);
					cur2.moveToPosition(0);
					if (cur2.getCount() == 0) {
						db.insert("story", null, values6);
						Cursor curs = db.query("tbl_settings", null, null,
								null, null, null, null);
						curs.moveToFirst();
						Log.w("wwwwwwwwwwwwwwwwwwww222", curs.getString(5));
						ContentValues valuess = new ContentValues();
						valuess.put("extra1",
								Integer.toString(Integer.parseInt(curs
										.getString(5)) + 1));
						db.update("tbl_settings", valuess, "_id=?",
								new String[] {
								"1"
						});
						try {
							noteDir = new File(Environment
									.getExternalStorageDirectory()
									+ "/TVBillboardCreator/" + record_number
									+ "/");

							try {
								noteDir.mkdirs();

							} catch (Exception e) {
							}

							File gpxfile = new File(noteDir, "note.html");

							FileWriter gpxwriter = new FileWriter(gpxfile);
							BufferedWriter out = new BufferedWriter(gpxwriter);
							if (isTabletDevice(this)) {

								if(!col_bk.equals("none")){out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: " + Integer.toString((int) fl + 17)+ "px;'>"+ html_text + "</span>");}
								else{out.write("ffffff <span style='color: "+col_bar+"; font-size: " + Integer.toString((int) fl + 17)+ "px;'>"+ html_text + "</span>");}

								} else {
									
									if(!col_bk.equals("none")){out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: " + Integer.toString((int) fl + 23)+ "px;'>"+ html_text + "</span>");}
									else{out.write("ffffff <span style='color: "+col_bar+"; font-size: " + Integer.toString((int) fl + 23)+ "px;'>"+ html_text + "</span>");}
									
								}
							out.close();
						} catch (IOException e) {
						}

					}
				} else {
					pageIntent.putExtra("first_page", "bbb");
				}

				// The orientation now, right after the capture, becomes "camera_orientation" and
				// decides the rotation in onCreate.
				currOrientation = this.getResources().getConfiguration().orientation;
				pageIntent.putExtra("camera_orientation",
						Integer.toString(currOrientation));

				if (getIntent().hasExtra("connect")) {
					if (extras.getString("connect").equals("connected")) {
						pageIntent.putExtra("connect", "connected");
					} else {
						pageIntent.putExtra("connect", "disconnected");
					}

				}

				if (getIntent().hasExtra("from1")) {
					pageIntent.putExtra("from1", extras.getString("from1"));
				}

				// The new instance replaces this one, so the relaunched screen owns the page from
				// here on.
				startActivity(pageIntent);
				finish();
			}

		}
		// Optional voice clip from the gallery - voice
		if (theRequestCode == 997)
		{

			Uri uri = null;
			aud_catch = "none";
			try {
				uri = theData.getData();
			} catch (Exception e) {
				aud_catch = "yes";
			}

			Cursor cursor1 = null;

			// aud_catch is "yes" only when this result failed; each result starts as "none".
			if (aud_catch.equals("none")) {
				// A result without a data URI, such as a cancelled pick, copies nothing.
				if (uri != null) {
					cursor1 = getContentResolver().query(uri, new String[] {
							android.provider.MediaStore.Images.Media.DATA }, null,
							null, null);
					cursor1.moveToFirst();

					// Link to the clip
					final String imageFilePath1 = cursor1.getString(0);
					File src = new File(imageFilePath1);
					// The target is pic.jpg's path with the name swapped for letter.mp3.
					dst = new File(uri_string1.replace("pic.jpg", "letter.mp3"));
					try {
						copy(src, dst);
					} catch (IOException e) {
					}
					cursor1.close();
				}
			}

		}

		// Optional video clip from the gallery
		if (theRequestCode == 998)
		{

			Uri uri = null;
			vvid_catch = "none";
			try {
				uri = theData.getData();
			} catch (Exception e) {
				vvid_catch = "yes";
			}
			Cursor cursor2 = null;

			// vvid_catch follows the same rule.
			if (vvid_catch.equals("none")) {
				if (uri != null) {
					cursor2 = getContentResolver().query(uri, new String[] {
							android.provider.MediaStore.Images.Media.DATA }, null,
							null, null);
					cursor2.moveToFirst();

					// Link to the clip
					final String imageFilePath2 = cursor2.getString(0);
					File src = new File(imageFilePath2);

					if (imageFilePath2.contains("mp4")
							|| imageFilePath2.contains("3gp")) {

						// A video replaces the page's sound and picture: letter.mp3 and both
						// scaled images are deleted, and video_flag makes copy() pass the "video"
						// extra so the relaunch builds images from the frames.
						dst = new File(uri_string1.replace("pic.jpg",
								"letter.mp4"));
						video_flag = true;
						try {
							outa.delete();
							new File(uri_string + ".jpg").delete();
							if (new File(uri_string + ".PNG")
									.delete()) {
								// The view is pointed at a path that has no file before it is
								// hidden.
								i_title.setImageURI(Uri.parse(uri_string+ ".kjpg"));
								i_title.setVisibility(View.GONE);
								e_story_title.setGravity(Gravity.CENTER);
								changeimageMenuItem_flag = false;
							}
						} catch (Exception e) {
						}
						try {
							copy(src, dst);
						} catch (IOException e) {
						}
						cursor2.close();
						voice_flag = false;
						b_sound_gallery.setVisibility(View.GONE);
						b_sound_gallery.setText("Add sound clip (optional)");
					} else {
						Toast.makeText(add_story.this,
								"Video file type not supported",
								Toast.LENGTH_LONG).show();
					}

				}
			}

		}

		// A passing data check creates the engine, and onInit speaks. A failing check opens the
		// system's TTS data installer instead of speaking.
		if (theRequestCode == MY_DATA_CHECK_CODE) {
			if (theResultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				mTts = new TextToSpeech(this, this);
			} else {
				// missing data, install it
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
			}
		}

	}

	/**
	 * Copies src to dst in 1024-byte chunks and then relaunches add_story with the current title,
	 * text, picture source, orientation and flags as extras, so every successful copy restarts the
	 * screen. An exception before the relaunch leaves the current screen in place.
	 */
	void copy(File src, File dst) throws IOException {

		try {
			// Creates the page folder so that dst can be written even for a new page.
			noteDir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}


		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;

		// The loop ends when read returns 0 or -1, so an empty source gives an empty dst.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();


		String html_text = Html.toHtml((SpannableStringBuilder) e_story_title.getText());
		Intent pageIntent = new Intent(add_story.this, add_story.class);
		pageIntent.putExtra("new_text", html_text);
		if (video_flag) {
			pageIntent.putExtra("video", "video");
		}
		pageIntent.putExtra("record_number", record_number);
		pageIntent.putExtra("picture", e_story_text.getText().toString());
		pageIntent.putExtra("picture_source", picture_source);
		// Passes the orientation read from the gallery pick; onCreate tests it for "1" and "6".
		pageIntent.putExtra("pic_orientation", pic_orientation);

		// The orientation at copy time is passed on, though onCreate consults it only for camera
		// branches and video frames.
		currOrientation = getResources().getConfiguration().orientation;
		pageIntent.putExtra("camera_orientation", Integer.toString(currOrientation));

		if (picture_from_gallery == true) {
			pageIntent.putExtra("picture_from_gallery", "picture_from_gallery");
		}

		// A playlist sound clears voice_flag, so the relaunch treats the page as having a recorded
		// clip rather than spoken text.
		if (gallery_sound == true) {
			pageIntent.putExtra("rec", "rec");
			voice_flag = false;
		}

		if (voice_flag == true) {
			pageIntent.putExtra("voice_flag", "voice_flag");
		}

		// A page only passes its number. A title page that already went through a first save, or
		// one with spoken text, only updates its row. A title page that was never saved inserts
		// its row, bumps the count and writes note.html.
		if (getIntent().hasExtra("page")) {
			pageIntent.putExtra("page", Integer.toString(page_number));
		} else if (getIntent().hasExtra("first_page") || voice_flag == true) {
			pageIntent.putExtra("first_page", "bbb");
			ContentValues values6 = new ContentValues();
			values6.put("font_size", fl5s);
			if (!col_bk.equals("none")) {

				values6.put("back_color", col_bk);
			}
			if (!col_txt.equals("none")) {
				values6.put("text_color", col_txt);
			}
			if (!col_bar.equals("none")) {
				values6.put("title_color", col_bar);
			}
			values6.put("story_title", html_text);
			db.update("story", values6, "_id=?",
					new String[] { record_number });
		} else {
			pageIntent.putExtra("first_page", "bbb");
			ContentValues values6 = new ContentValues();
			values6.put("font_size", fl5s);
			if (!col_bk.equals("none")) {
				values6.put("back_color", col_bk);
			}
			if (!col_txt.equals("none")) {
				values6.put("text_color", col_txt);
			}
			if (!col_bar.equals("none")) {
				values6.put("title_color", col_bar);
			}
			values6.put("story_title", html_text);

			Cursor cur2 = db.query("story", null, "_id = ?",
					new String[] { String.valueOf(record_number) }, null, null, null);
			cur2.moveToPosition(0);

			if (cur2.getCount() == 0) {
				db.insert("story", null, values6);

				Cursor curs = db.query("tbl_settings", null, null, null, null,
						null, null);
				curs.moveToFirst();
				Log.w("wwwwwwwwwwwwwwwwwwww222", curs.getString(5));

				ContentValues valuess = new ContentValues();
				valuess.put("extra1",
						Integer.toString(Integer.parseInt(curs.getString(5)) + 1));

				db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });

				try {
					noteDir = new File(Environment.getExternalStorageDirectory()
							+ "/TVBillboardCreator/" + record_number
							+ "/");
					try {
						noteDir.mkdirs();
					} catch (Exception e) {
					}
					File gpxfile = new File(noteDir, "note.html");

					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out1 = new BufferedWriter(gpxwriter);

					if (isTabletDevice(add_story.this) == true) {
						if (!col_bk.equals("none")) {

							out1.write(col_bk.replace("#", "")
									+ " <span style='color: " + col_bar + ";"
									+ " font-size: " + Integer.toString((int) fl + 17)
									+ "px;" + "'>" + html_text + "</span>");
						} else {
							out1.write("ffffff"
									+ " <span style='color: " + col_bar + ";"
									+ " font-size: " + Integer.toString((int) fl + 17)
									+ "px;" + "'>" + html_text + "</span>");						}
					} else {
						if (!col_bk.equals("none")) {

							out1.write(col_bk.replace("#", "")
									+ " <span style='color: " + col_bar + ";"
									+ " font-size: " + Integer.toString((int) fl + 23)
									+ "px;" + "'>" + html_text + "</span>");
						} else {
							out1.write("ffffff"
									+ " <span style='color: " + col_bar + ";"
									+ " font-size: " + Integer.toString((int) fl + 23)
									+ "px;" + "'>" + html_text + "</span>");						}
					}
					out1.close();
				} catch (IOException e) {

				}
			}
		}

		// "connect" and "from1" are forwarded like on every other relaunch, so the screen that
		// opens after edit_story keeps the same state.
		if (getIntent().hasExtra("connect")) {
			if (extras.getString("connect").equals("connected")) {
				pageIntent.putExtra("connect", "connected");
			} else {
				pageIntent.putExtra("connect", "disconnected");
			}

		}

		if (getIntent().hasExtra("from1")) {
			pageIntent.putExtra("from1", extras.getString("from1"));
		}

		startActivity(pageIntent);
		finish();
	}

	/**
	 * Long-press actions on the title image: 0 rotates the stored images, 1 opens annotation, 2
	 * opens the image editor.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case 0:

			// Both the .jpg image and its .PNG companion are turned 90 degrees and written back
			// over their own files. Nothing turns unless both decode.
			Bitmap bm2 = BitmapFactory.decodeFile(uri_string + ".jpg");
			Bitmap bm3 = BitmapFactory.decodeFile(uri_string + ".PNG");

			if (bm2 != null && bm3 != null) {

				picture_width = bm2.getWidth();
				picture_height = bm2.getHeight();

				Matrix matrix1 = new Matrix();
				matrix1.postRotate((float) 90);
				// Turning a 780x520 medium image gives 520x780, and the thumbnail turns with the
				// same matrix.
				Bitmap bm1_med = Bitmap.createBitmap(bm2, 0, 0,
						picture_width, picture_height, matrix1, true);

				picture_width = bm3.getWidth();
				picture_height = bm3.getHeight();

				Bitmap bm1_thumb = Bitmap.createBitmap(bm3, 0, 0,
						picture_width, picture_height, matrix1, true);

				File file = new File(uri_string + ".jpg");
				OutputStream outStream = null;
				try {
					outStream = new FileOutputStream(file);

					try {
						bm1_med.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream);
					} catch (Exception e) {

					}
					outStream.flush();
					outStream.close();

				} catch (FileNotFoundException e) {

				} catch (IOException e) {

				}

				File file_thumb = new File(uri_string + ".PNG");
				OutputStream outStream_thumb = null;
				try {
					outStream_thumb = new FileOutputStream(file_thumb);

					try {
						// The rotated thumbnail is stored as JPEG data in the .PNG file, as
						// elsewhere.
						bm1_thumb.compress(Bitmap.CompressFormat.JPEG, 100,
								outStream_thumb);
					} catch (Exception e) {

					}
					outStream_thumb.flush();
					outStream_thumb.close();

				} catch (FileNotFoundException e) {

				} catch (IOException e) {

				}

				// Only the decoded originals are recycled; the rotated copies are left to the
				// collector.
				bm2.recycle();
				bm3.recycle();

				// point the view at another URI first so the same path is reloaded
				i_title.setImageURI(Uri.parse(uri_string + ".kjpg"));

				i_title.setImageURI(Uri.parse(uri_string + ".jpg"));

			}

			return true;

		case 1:
			// Annotation opens SPen_annot with the record id, the page text, the title HTML and
			// the picture path, after making sure a title page has its row.
			String html_text = Html.toHtml((SpannableStringBuilder) e_story_title.getText());

			Intent annotIntent = new Intent(add_story.this, SPen_annot.class);

			try {
				noteDir.mkdirs();
			} catch (Exception e) {

			}

			annotIntent.putExtra("record_number", record_number);
			annotIntent.putExtra("picture", e_story_text.getText().toString());
			annotIntent.putExtra("story_title", html_text);

			// Pages pass their number, a title page that already went through a first save passes
			// "bbb", and a new title page is inserted here and passes "aaa".
			if (getIntent().hasExtra("page")) {
				annotIntent.putExtra("page", Integer.toString(page_number));
			} else if (getIntent().hasExtra("first_page")) {
				annotIntent.putExtra("first_page", "bbb");
			}

			else {
				annotIntent.putExtra("first_page", "aaa");
				ContentValues valuess = new ContentValues();
				valuess.put("font_size", fl5s);
				if (!col_bk.equals("none")) {
					valuess.put("back_color", col_bk);
				}
				if (!col_txt.equals("none")) {
					valuess.put("text_color", col_txt);
				}
				if (!col_bar.equals("none")) {
					valuess.put("title_color", col_bar);
				}
				valuess.put("story_title", html_text);
				Cursor cur2 = db.query("story", null, "_id = ?",
						new String[] { String.valueOf(record_number) }, null, null, null);
				cur2.moveToPosition(0);

				if (cur2.getCount() == 0) {
					db.insert("story", null, valuess);

					Cursor curs = db.query("tbl_settings", null, null, null,
							null, null, null);
					curs.moveToFirst();
					Log.w("wwwwwwwwwwwwwwwwwwww222", curs.getString(5));

					ContentValues valuesss = new ContentValues();
					valuesss.put(
							"extra1",
							Integer.toString(Integer.parseInt(curs.getString(5)) + 1));

					db.update("tbl_settings", valuesss, "_id=?",
							new String[] { "1" });

					try {
						noteDir = new File(
								Environment.getExternalStorageDirectory()
										+ "/TVBillboardCreator/"
										+ record_number + "/");
						try {
							noteDir.mkdirs();
						} catch (Exception e) {
						}
						File gpxfile = new File(noteDir, "note.html");

						FileWriter gpxwriter = new FileWriter(gpxfile);
						BufferedWriter out = new BufferedWriter(gpxwriter);

						if (isTabletDevice(add_story.this) == true) {
							if (!col_bk.equals("none")) {

								out.write(col_bk.replace("#", "")
										+ " <span style='color: " + col_bar
										+ ";" + " font-size: "
										+ Integer.toString((int) fl + 17) + "px;"
										+ "'>" + html_text + "</span>");
							} else {
								out.write("ffffff"
										+ " <span style='color: " + col_bar
										+ ";" + " font-size: "
										+ Integer.toString((int) fl + 17) + "px;"
										+ "'>" + html_text + "</span>");							}
						} else {
							if (!col_bk.equals("none")) {
								out.write(col_bk.replace("#", "")
										+ " <span style='color: " + col_bar
										+ ";" + " font-size: "
										+ Integer.toString((int) fl + 23) + "px;"
										+ "'>" + html_text + "</span>");
							} else {
								out.write("ffffff"
										+ " <span style='color: " + col_bar
										+ ";" + " font-size: "
										+ Integer.toString((int) fl + 23) + "px;"
										+ "'>" + html_text + "</span>");							}
						}
						out.close();
					} catch (IOException e) {

					}
				}
			}

			// With a video the frame image is annotated instead, so ".jpg" is appended to the
			// uri_string field itself; the screen finishes right after, so later code does not see
			// the changed path.
			if (outv.exists()) {
				uri_string = uri_string + ".jpg";
				annotIntent.putExtra("video_annot", "va");
			}

			annotIntent.putExtra("path", uri_string);
			annotIntent.putExtra("from", "word");

			annotIntent.putExtra("ExtraSelectedPath", uri_string);

			// The orientation tag, when one can be read, decides whether width and height are
			// swapped when the annotation size is computed.
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(uri_string);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A file whose EXIF cannot be read has no orientation.
			String spen_orientation = exif == null ? null : exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);

			Bitmap bm = null;

			// Same downsampling thresholds as in onCreate, used only to learn the picture's width
			// and height.
			try {
				BitmapFactory.Options options_temp = new BitmapFactory.Options();
				options_temp.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(uri_string, options_temp);
				if (options_temp.outWidth > 2000
						|| options_temp.outHeight > 2000) {
					if (options_temp.outWidth > 4000
							|| options_temp.outHeight > 4000) {
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inSampleSize = 4;

						bm = BitmapFactory.decodeFile(uri_string, options);

					} else {
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inSampleSize = 2;

						bm = BitmapFactory.decodeFile(uri_string, options);

					}
				} else {
					bm = BitmapFactory.decodeFile(uri_string);
				}
			} catch (Exception e) {

			}

			int screen_h;
			int screen_w;

			// The annotation canvas is the screen width by a height that keeps the picture's
			// ratio. For example, width 1080 and a 1500x1000 picture give 720 with orientation
			// "0", "1" or none, but 1620 for other tags, which swap the ratio.
			if (bm != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Real display values overwrite the fixed 650 and 700 here, though nothing reads
				// them after this point.
				screen_height = metrics.heightPixels;
				screen_width = metrics.widthPixels;
				density = metrics.density;
				if (spen_orientation != null) {
					if (!spen_orientation.equals("0")) {
						if (spen_orientation.equals("1")) {

							int picture_w = bm.getWidth();
							int picture_h = bm.getHeight();

							screen_w = metrics.widthPixels;
							screen_h = (screen_w * picture_h) / picture_w;

						} else {

							int picture_w = bm.getWidth();
							int picture_h = bm.getHeight();

							screen_w = metrics.widthPixels;
							screen_h = (screen_w * picture_w) / picture_h;

						}
					}

					else {

						int picture_w = bm.getWidth();
						int picture_h = bm.getHeight();

						screen_w = metrics.widthPixels;
						screen_h = (screen_w * picture_h) / picture_w;

					}
				} else {
					int picture_w = bm.getWidth();
					int picture_h = bm.getHeight();

					screen_w = metrics.widthPixels;
					screen_h = (screen_w * picture_h) / picture_w;

				}

				int currOrientation = getResources().getConfiguration().orientation;

				// In landscape both sizes are halved before being passed as text.
				if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					annotIntent.putExtra("spen_w", Integer.toString(screen_w / 2));
					annotIntent.putExtra("spen_h", Integer.toString(screen_h / 2));
				} else {
					annotIntent.putExtra("spen_w", Integer.toString(screen_w));
					annotIntent.putExtra("spen_h", Integer.toString(screen_h));
				}
			}

			if (getIntent().hasExtra("connect")) {
				if (extras.getString("connect").equals("connected")) {
					annotIntent.putExtra("connect", "connected");
				} else {
					annotIntent.putExtra("connect", "disconnected");
				}

			}

			if (getIntent().hasExtra("from1")) {
				annotIntent.putExtra("from1", extras.getString("from1"));
			}

			startActivity(annotIntent);
			finish();
			return true;

		// Opens the image editor on pic.jpg, or on the medium frame image when a video exists, and
		// writes its JPEG output back to pic.jpg's path. The result returns as 888888 and is
		// rescaled there.
		case 2:
			Intent featherIntent = new Intent(this, FeatherActivity.class);
			if (outv.exists()) {
				featherIntent.setData(urijpg);
			} else {
				featherIntent.setData(uri);
			}
			featherIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
			featherIntent.putExtra("output-quality", 100);
			String[] tools = new String[] {
					"SHARPNESS", "REDEYE", "CROP", "WHITEN", "DRAW", "TEXT",
					"ORIENTATION", "BLEMISH", "BLUR", "MEME", "LIGHTING",
					"ENHANCE", "COLOR", "VIGNETTE", "FOCUS", "SPLASH",
					"OVERLAYS",

			};
			featherIntent.putExtra("tools-list", tools);

			featherIntent.putExtra("output",
					Uri.parse(uri.getPath()));
			featherIntent.putExtra("output-format",
					Bitmap.CompressFormat.JPEG.name());
			startActivityForResult(featherIntent, 888888);
			return true;
		default:
			return super.onContextItemSelected(item);
		}

	}

	/**
	 * Builds the long-press menu. Annotate, item 1, is kept only when the model contains one of
	 * the listed patterns or the manufacturer or brand contains the listed name; on every other
	 * device it is removed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		menu.add(0, 0, 0, "Rotate Image");
		menu.add(1, 1, 1, "Annotate");
		menu.add(2, 2, 2, "Aviary Photo Edit");

		if (android.os.Build.MODEL.toLowerCase().contains(
				"galaxy nexus") == false
				&& android.os.Build.MODEL.toLowerCase().contains("nexus s") == false
				&& android.os.Build.MODEL.toLowerCase().contains("sch-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("sgh-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("shv-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("shw-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("sph-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("yp-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("sc-") == false
				&& android.os.Build.MODEL.toLowerCase().contains("gt-b") == false
				&& android.os.Build.MODEL.toLowerCase().contains("gt-i") == false
				&& android.os.Build.MODEL.toLowerCase().contains("gt-n") == false
				&& android.os.Build.MODEL.toLowerCase().contains("gt-p") == false
				&& android.os.Build.MODEL.toLowerCase().contains("gt-s") == false
				&& !android.os.Build.MANUFACTURER.toLowerCase().contains(
				"samsung")
				&& !android.os.Build.BRAND.toLowerCase().contains("samsung")) {
			menu.removeItem(1);
		}

	}

	/**
	 * Marks the saved state so that a recreated screen skips the image rewriting in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("tilt_flag", "tilted");
	}

	/**
	 * Back saves and leaves: it stops playback, inserts the row for a title page that was never
	 * saved and has no spoken text, updates the row with pages, title, text, audio, font and
	 * colours, rewrites note.html and opens edit_story. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (toggle_speaker == true) {
				if (mp != null) {
					try {
						mp.stop();
						mp.release();
					} catch (IllegalStateException e) {
					}
				}

				i_speaker.setImageResource(R.drawable.speaker);
				toggle_speaker = false;
				if (mTts != null) {
					mTts.stop();
					mTts.shutdown();
				}
			}
			SpannableStringBuilder spanStr = (SpannableStringBuilder) e_story_title
					.getText();
			String html_text = Html.toHtml(spanStr);
			if (!getIntent().hasExtra("page")
					&& !getIntent().hasExtra("first_page")
					&& voice_flag == false) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("font_size", fl5s);
				if (!col_bk.equals("none")) {
					initialValues.put("back_color", col_bk);
				}

				if (!col_txt.equals("none")) {
					initialValues.put("text_color", col_txt);
				}

				if (!col_bar.equals("none")) {
					initialValues.put("title_color", col_bar);
				}

				initialValues.put("story_title", html_text);

				Cursor story_cur = db.query("story", null, "_id = ?",
						new String[] { record_number }, null, null, null);
				story_cur.moveToPosition(0);
				if (story_cur.getCount() == 0) {
					db.insert("story", null, initialValues);

					Cursor settings_cur = db.query("tbl_settings", null, null,
							null, null, null, null);
					settings_cur.moveToFirst();
					Log.w("wwwwwwwwwwwwwwwwwwww222", settings_cur.getString(5));

					int tempS = Integer.parseInt(settings_cur.getString(5)) + 1;

					ContentValues initialValues3 = new ContentValues();
					initialValues3.put("extra1", Integer.toString(tempS));
					db.update("tbl_settings", initialValues3, "_id=?",
							new String[] { "1" });

					try {
						noteDir = new File(Environment
								.getExternalStorageDirectory()
								+ "/TVBillboardCreator/" + record_number + "/");
						try {
							noteDir.mkdirs();
						} catch (Exception e) {
						}

						File file = new File(noteDir, "note.html");
						FileWriter fw = new FileWriter(file);
						BufferedWriter out = new BufferedWriter(fw);

						if (isTabletDevice(this)) {
							if (!col_bk.equals("none")) {
								out.write(col_bk.replace("#", "")
										+ " <span style='color: "
										+ col_bar
										+ "; font-size: "
										+ Integer
												.toString((int) fl + 17)
										+ "px;'>" + html_text + "</span>");
							} else {
								out.write("ffffff <span style='color: "
										+ col_bar
										+ "; font-size: "
										+ Integer
												.toString((int) fl + 17)
										+ "px;'>" + html_text + "</span>");
							}
						} else {
							if (!col_bk.equals("none")) {
								out.write(col_bk.replace("#", "")
										+ " <span style='color: "
										+ col_bar
										+ "; font-size: "
										+ Integer
												.toString((int) fl + 23)
										+ "px;'>" + html_text + "</span>");
							} else {
								out.write("ffffff <span style='color: "
										+ col_bar
										+ "; font-size: "
										+ Integer
												.toString((int) fl + 23)
										+ "px;'>" + html_text + "</span>");
							}
						}
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// 0xffffff has alpha 0, so the title field becomes transparent.
			e_story_title.setBackgroundColor(0xffffff);
			ContentValues initialValues2 = new ContentValues();
			// Saves page_number as the pages column, so the next screen opened for this record
			// starts one page later.
			initialValues2.put("pages", page_number);
			initialValues2.put("story_title", html_text);

			// A page joins the stored text from column 4, the fixed marker and the new text; when
			// column 4 is empty the new text stands alone.
			if (getIntent().hasExtra("page") && !cur.getString(4).equals("")) {
				story_text = cur.getString(4) + "aubsnmq23"
						+ e_story_text.getText().toString();
			} else {
				story_text = e_story_text.getText().toString();
			}

			if (voice_flag == true) {
				String audio_text;

				// For a page, spoken text stores the old audio value followed by the fixed marker.
				// A page without spoken text adds "n" after the marker. The title page stores just
				// "y" or "n".
				if (getIntent().hasExtra("page")) {
					audio_text = cur.getString(6) + "bubsnmq23";
				} else {
					audio_text = "y";
				}
				initialValues2.put("audio", audio_text);
			} else {
				String audio_text;
				if (getIntent().hasExtra("page")) {
					audio_text = cur.getString(6) + "bubsnmq23" + "n";
				} else {
					audio_text = "n";
				}
				initialValues2.put("audio", audio_text);
			}

			// An empty page still gets the placeholder sentence, appended after any joined earlier
			// text. The title page has no page text, so it stores none.
			if (e_story_text.getText().toString().equals("") && getIntent().hasExtra("page")) {
				initialValues2.put("story_text", story_text
						+ "Please add text to the page");
			} else {
				initialValues2.put("story_text", story_text);
			}
			initialValues2.put("font_size", fl5s);
			if (!col_bk.equals("none")) {
				initialValues2.put("back_color", col_bk);
			}

			if (!col_txt.equals("none")) {
				initialValues2.put("text_color", col_txt);
			}

			if (!col_bar.equals("none")) {
				initialValues2.put("title_color", col_bar);
			}

			db.update("story", initialValues2, "_id=?",
					new String[] { record_number });

			try {
				// note.html is rewritten on every save from the current colours, font size and
				// title.
				noteDir = new File(Environment.getExternalStorageDirectory()
						+ "/TVBillboardCreator/" + record_number + "/");
				try {
					noteDir.mkdirs();
				} catch (Exception e) {
				}

				File file = new File(noteDir, "note.html");
				FileWriter fw = new FileWriter(file);
				BufferedWriter out = new BufferedWriter(fw);

				if (isTabletDevice(this)) {
					if (!col_bk.equals("none")) {
						out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar
								+ "; font-size: "
								+ Integer.toString((int) fl + 17)
								+ "px;'>" + html_text + "</span>");
					} else {
						out.write("ffffff <span style='color: " + col_bar
								+ "; font-size: "
								+ Integer.toString((int) fl + 17)
								+ "px;'>" + html_text + "</span>");
					}
				} else {
					if (!col_bk.equals("none")) {
						out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar
								+ "; font-size: "
								+ Integer.toString((int) fl + 23)
								+ "px;'>" + html_text + "</span>");
					} else {
						out.write("ffffff <span style='color: " + col_bar
								+ "; font-size: "
								+ Integer.toString((int) fl + 23)
								+ "px;'>" + html_text + "</span>");
					}
				}
				out.close();
			} catch (IOException e) {
			}

			Intent storyIntent = new Intent(this, edit_story.class);
			// Reuses an edit_story already on the back stack and closes the screens above it.
			storyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (getIntent().hasExtra("connect")) {
				if (extras.getString("connect").equals("connected")) {
					storyIntent.putExtra("connect", "connected");
				} else {
					storyIntent.putExtra("connect", "disconnected");
				}
			}

			if (getIntent().hasExtra("from1")) {
				storyIntent.putExtra("from1", extras.getString("from1"));
			}
			Toast.makeText(this, "Saved - close the editor to use the new slide", Toast.LENGTH_LONG).show();
			startActivity(storyIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Releases the TTS engine and the player when the screen goes away; a player that was
		// already released throws IllegalStateException, which is swallowed.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		if (mp != null) {
			try {
				mp.stop();
				mp.release();
			} catch (IllegalStateException e) {
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs once the engine created after the data check is ready. The status is not checked before
	 * speaking.
	 */
	@Override
	public void onInit(int status) {
		mTts.setLanguage(Locale.getDefault());
		mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

			@Override
			public void onUtteranceCompleted(String arg0) {
				// The completion callback may arrive off the UI thread, so the icon and the flag
				// are reset on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						i_speaker.setImageResource(R.drawable.speaker);
						toggle_speaker = false;
					}
				});
			}
		});
		HashMap<String, String> mAlarm = new HashMap<String, String>();
		mAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "BAGEL_MESSAGE");
		// Page 1 speaks the title's text, without its markup. Other pages speak the body text, and
		// nothing is spoken when it is empty.
		if (page_number == 1) {
			mTts.speak(e_story_title.getText().toString(), TextToSpeech.QUEUE_FLUSH, mAlarm);
		} else if (!e_story_text.getText().toString().equals("")) {
			mTts.speak(e_story_text.getText().toString(),
					TextToSpeech.QUEUE_FLUSH, mAlarm);
		}
	}

	/**
	 * A tablet here means an extra-large screen at 160, 240 or 320 dpi, the values of the default,
	 * medium, high and extra-high constants. For example, an extra-large screen at 213 dpi counts
	 * as not a tablet. The context must be an Activity, since it is cast to one.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		boolean device_large = ((activityContext.getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		if (device_large) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}

	// stops the TTS if the phone is locked while it is speaking (TTS).
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// Only a screen that has gone off stops playback; leaving the screen with the display on
		// lets sound keep playing.
		if (isScreenOn == false) {
			if (toggle_speaker == true) {
				if (mp != null) {
					try {
						mp.stop();
						mp.release();
					} catch (IllegalStateException e) {
					}
				}

				i_speaker.setImageResource(R.drawable.speaker);
				toggle_speaker = false;
				if (mTts != null) {
					mTts.stop();
					mTts.shutdown();
				}
			}
		}
	}

	/**
	 * The menu is cleared and rebuilt each time it opens, so the image item's title follows
	 * changeimageMenuItem_flag.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add, menu);
		MenuItem changeimageMenuItem = menu
				.findItem(R.id.add_change_image);
		if (changeimageMenuItem_flag == true) {
			changeimageMenuItem.setTitle("Change Image");
		}
		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add, menu);
		return true;
	}

	/**
	 * Handles the options menu: image source, text from a file, font size, title colour,
	 * background colour and save. Each branch returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
        case R.id.add_change_image:
        	
        	// Every image action needs mounted external storage.
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
        	
        	 // The image dialog opens when the page text is not empty, when the text field is
        	 // hidden, or on the title page. A page whose visible text is empty gets the "Please
        	 // put some text" toast instead.
        	 if (!e_story_text.getText().toString().equals("") || e_story_text.getVisibility()!=View.VISIBLE || !getIntent().hasExtra("page"))
        	 {
        		// Devices whose brand, manufacturer or model match none of the listed patterns get
        		// this dialog; the others get the one below, whose Draw item opens a different
        		// editor.
        		if (!Build.BRAND.toLowerCase().contains("samsung")  && !Build.MANUFACTURER.toLowerCase().contains("samsung") 
   		    		 && !Build.MODEL.toLowerCase().contains("sch-") && !Build.MODEL.toLowerCase().contains("sgh-") 
   		    		 && !Build.MODEL.toLowerCase().contains("shv-") && !Build.MODEL.toLowerCase().contains("shw-")
   		    	     && !Build.MODEL.toLowerCase().contains("sph-") && !Build.MODEL.toLowerCase().contains("yp-")
   		    	     && !Build.MODEL.toLowerCase().contains("sc-") && !Build.MODEL.toLowerCase().contains("gt-b")
   		    		 && !Build.MODEL.toLowerCase().contains("gt-i") && !Build.MODEL.toLowerCase().contains("gt-n")
   		    		 && !Build.MODEL.toLowerCase().contains("gt-p") && !Build.MODEL.toLowerCase().contains("gt-s")
   		    		 && !Build.MODEL.toLowerCase().contains("nexus s")
   		    	     && !Build.MODEL.toLowerCase().contains("galaxy nexus") )
				        {
        		final CharSequence[] items = { "Draw","Image from Gallery","Image from files","Take picture now","No image"};
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		            builder.setTitle("Select image source");
		            builder.setItems(items, new DialogInterface.OnClickListener() {
		            	private File noteDirAv;

		                public void onClick(DialogInterface dialog, int item) {
		                	
		                	SpannableStringBuilder spanStr = (SpannableStringBuilder)e_story_title.getText();
		                	String html_text = Html.toHtml(spanStr);

		                	// Draw copies the bundled blank image abg.jpg into the app folder and
		                	// opens the image editor on it with only the draw, text, crop and
		                	// orientation tools. The result returns as 888888 and is saved over
		                	// pic.jpg.
		                	if (item == 0) {
		                		try
			                	{
			                	noteDir.mkdirs();
			                	}
			                	catch(Exception e)
			                	{
			                		
			                	}
		                		
		                		try
			                	{
		                		noteDirAv = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/");
			                	noteDirAv.mkdirs();
			                	}
			                	catch(Exception e)
			                	{
			                		
			                	}
		                		
			                	File dst = new File(noteDirAv, "abg.jpg");
			                	
			                	InputStream in = getResources().openRawResource(R.raw.abg);
			                	OutputStream out = null;
			                	try {
									out = new FileOutputStream(dst);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
			                	    // Copies in 1024-byte chunks until read() returns -1. A
			                	    // zero-length read also ends the loop. Nothing is copied when
			                	    // abg.jpg could not be opened.
			                	    byte[] buf = new byte[1024];
			                	    int len;
			                	    try {
										while (out != null && (len = in.read(buf)) > 0){
										      out.write(buf, 0, len);
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
			                	    try {
										in.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
			                	    try {
										if (out != null)
											out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
		                		
		                		
		                	 Intent featherIntent = new Intent(add_story.this ,FeatherActivity.class);
		                	 
		 			         featherIntent.setData(Uri.fromFile(dst));
		 			        
		 			         featherIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
		 			         featherIntent.putExtra( "output-quality" , 100 );
		 			         featherIntent.putExtra( "tools-list", new String[]{ "DRAW", "TEXT", "CROP", "ORIENTATION" } );
		 			         // MediaStore.EXTRA_OUTPUT is the "output" key, so this sets the same
		 			         // output path as the rotate menu's editor call.
		 			         featherIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(uri.getPath()));
		 			         featherIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name() );
		 			         
		 			         add_story.this.startActivityForResult(featherIntent, 888888);
		 			        
		                	}
		                	
		                	
		                	else if (item == 1) {
		                		//Gallery
		                		try
			                	{
			                	noteDir.mkdirs();
			                	}
			                	catch(Exception e)
			                	{
			                		e.printStackTrace();
			                	}
		                		
		                		// The gallery pick returns as 999; the flag makes the SEMC branch
		                		// accept it and makes copy() mark the relaunch as a gallery
		                		// picture.
		                		picture_from_gallery = true;
		                		// Picks from the images on external media, where the user's photos
		                		// are.
		                		startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 999);
		                	} 
		                	
		                	else if (item == 2) {
		                		
		                		
		                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		            			{
		                		// The image file browser gets the record id, the page text, the
		                		// title HTML and pic.jpg's path, after the same first-save
		                		// handling of the title page as the other actions.
		                		Intent browserIntent = new Intent(add_story.this, AndroidFileBrowser.class);
		                		 
		         		    	try
		         		    	{
		         		    	noteDir.mkdirs();
		         		    	}
		         		    	catch(Exception e)
		         		    	{
		         		    	
		         		    	}
		                		
		 	   		        browserIntent.putExtra("record_number", record_number);
		 	   				browserIntent.putExtra("picture", e_story_text.getText().toString());
		 	   				browserIntent.putExtra("story_title", html_text);
		 	   				
		 	   				if(getIntent().hasExtra("page"))
		 	   				{
		 	   					browserIntent.putExtra("page", Integer.toString(page_number));
		 	   				}
		 	   				
		 	   				else if(!getIntent().hasExtra("first_page"))
		 	   				{
		 	   					browserIntent.putExtra("first_page", "aaa");
		 	   					
		 	   					ContentValues values6 = new ContentValues ();
			 	    			
		 	   					values6.put("font_size",fl5s);
		       					if(!col_bk.equals("none"))
		       					{
		       						values6.put("back_color",col_bk);
		       					}
		       					if(!col_txt.equals("none"))
		       					{
		       						values6.put("text_color",col_txt);
		       					}
		       					if(!col_bar.equals("none"))
		       					{
		       						values6.put("title_color",col_bar);
		       					}
		       					values6.put("story_title",html_text);
		       					
		       					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
		        		        cur2.moveToPosition(0);
		        		        if(cur2.getCount()==0)
		        		        {
		        		        
		        		        	db.insert("story", null, values6);
		       		        	           
		        		        	Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
		        		            curs.moveToFirst();
		        		            
		        		            Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
		        		            
		        		            ContentValues valuess = new ContentValues ();
		        		            
		        		            int current_pages = Integer.parseInt(curs.getString(5));
		        		            current_pages += 1;
		        		            
		        		            valuess.put("extra1", Integer.toString(current_pages));
		        		        	db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
		        		        	
		        		        	try
		    		         		{
		    		         		
		    		         		
		    		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
		    		         		try
		    		         		{
		    		         		noteDir.mkdirs();
		    		         		}
		    		         		catch(Exception e)
		    		         		{
		    		         		
		    		         		}
		    		         		File gpxfile = new File(noteDir,"note.html");
		    		         	
		    		         		FileWriter gpxwriter=new FileWriter(gpxfile);
		    		         		BufferedWriter out = new BufferedWriter(gpxwriter);
		    		         		
		    		         		if(isTabletDevice(add_story.this))
		    		         		{
		    		         			if(!col_bk.equals("none"))
		    		                	{
		    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
		    		                	}
		    		                	else
		    		                	{
		    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
		    		                	}
		    		         		}
		    		         		else
		    		         		{
		    		         			if(!col_bk.equals("none"))
		    		                	{
		    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
		    		                	}
		    		                	else
		    		                	{
		    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
		    		                	}
		    		         		}
		    		         		
		    		                out.close();
		    		         		
		    		         		}
		    		         		catch (IOException e) {
		    		         		}
		        		        }
		        		        
		 	   					
		 	   				}
		 	   				else
		 	   				{
		 	   					browserIntent.putExtra("first_page", "bbb");
		 	   				}
		 	   				
		 	   				browserIntent.putExtra("path",uri_string1);
		 	   				browserIntent.putExtra("from","word");
		 	   				
		 	   				if(getIntent().hasExtra("connect"))
		 				   	{
		 				   		if(extras.getString("connect").equals("connected"))
		 				   		{
		 				   			browserIntent.putExtra("connect","connected");
		 				   		}
		 				   		else
		 				   		{
		 				   			browserIntent.putExtra("connect","disconnected");
		 				   		}
		 				   	}
		 				   	
		 				   	if(getIntent().hasExtra("from1"))
		 				   	{
		 				   		browserIntent.putExtra("from1", extras.getString("from1"));
		 				   	}
		 	   						
		                		  add_story.this.startActivity(browserIntent);
		                		 
		                		}
		                		else
		                		{
		                			Toast toast = Toast.makeText(add_story.this,
		                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
			                   			   toast.show();
		                		}
		                	
		                	} 
		                	
		                	else if(item == 4)
		                	{
		                		// "No image" deletes pic.jpg, both scaled images and any video,
		                		// then hides the title image and centres the title. Any exception
		                		// stops the rest without a message.
		                		try
			                	{
			                	out.delete();
			                	File file_jpg = new File(uri_string+".jpg");
			                	file_jpg.delete();
			                	File file_png = new File(uri_string+".PNG");
			                	file_png.delete();
			                	if(outv.delete())
			                	{
			                		 
			                		 b_sound_gallery.setText("Add sound clip");
			                	   	 b_sound_gallery.setVisibility(1);
			                	   	 
			                	   	 i_speaker.setImageResource(R.drawable.speaker);
			                	   	 i_speaker.setVisibility(View.GONE);
			                	}
			                	i_title.setImageURI(Uri.parse(uri_string+".kjpg"));
		                		i_title.setVisibility(View.GONE);
		                		e_story_title.setGravity(Gravity.CENTER);
		                		changeimageMenuItem_flag = false;
			                	}
			                	catch(Exception e)
			                	{
			                		
			                	}
		                		
		                	}
		                	
		                	else if(item == 3)
		                	{
		                		// The camera writes its picture to pic.jpg through uri. The result
		                		// returns as 999 and usually relaunches the screen, where onCreate
		                		// scales it using the orientation recorded at relaunch.
		                		picture_source = "capture";
		                		try
			                	{
			                	noteDir.mkdirs();
			                	}
			                	catch(Exception e)
			                	{
			                		
			                	}
		                		currOrientation = getResources().getConfiguration().orientation;
		                		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                		imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			                	imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
		 		        		startActivityForResult(imageCaptureIntent, 999);
			                	

		                	}
		                	
		                	else if(item == 4)
		                	{
		                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			        			{
		                		try
			                	{
			                	noteDir.mkdirs();
			                	}
			                	catch(Exception e)
			                	{
			                		
			                	}
	   							     Intent intent = new Intent(Intent.ACTION_PICK, null);
	   							     intent.setType("video/*");
	   							     startActivityForResult(intent, 998);
			        			}
		                		else
		                		{
		                			Toast toast = Toast.makeText(add_story.this,
		                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
			                   			   toast.show();
		                		}
		                	}
		                	
		                	
		                	
		                	else if(item == 4)
		                	{
		                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			        			{
		                		Intent browserIntent = new Intent(add_story.this, AndroidFileBrowserVideo.class);
		                		 
		         		    	try
		         		    	{
		         		    	noteDir.mkdirs();
		         		    	}
		         		    	catch(Exception e)
		         		    	{
		         		    	
		         		    	}
		                		
		 	   		        browserIntent.putExtra("record_number", record_number);
		 	   				browserIntent.putExtra("picture", e_story_text.getText().toString());
		 	   			
		 	   				
		 	   				if(getIntent().hasExtra("page"))
		 	   				{
		 	   					browserIntent.putExtra("page", Integer.toString(page_number));
		 	   				}
		 	   				
		 	   				else if(!getIntent().hasExtra("first_page"))
		 	   				{
		 	   					browserIntent.putExtra("first_page", "aaa");
		 	   					
		 	   					ContentValues values6 = new ContentValues ();
			 	    			
		 	   					values6.put("font_size",fl5s);
		       					if(!col_bk.equals("none"))
		       					{
		       						values6.put("back_color",col_bk);
		       					}
		       					if(!col_txt.equals("none"))
		       					{
		       						values6.put("text_color",col_txt);
		       					}
		       					if(!col_bar.equals("none"))
		       					{
		       						values6.put("title_color",col_bar);
		       					}
		       					values6.put("story_title",html_text);
		       					
		       					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
				        		cur2.moveToPosition(0);
				        		if(cur2.getCount()==0)
				        		{
				        		
				        			db.insert("story", null, values6);
				        		        	           
				        			Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
				        		    curs.moveToFirst();
				        		    
				        		    Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
				        		    
				        		    ContentValues valuess = new ContentValues ();
				        		    
				        		    int current_pages = Integer.parseInt(curs.getString(5));
				        		    current_pages += 1;
				        		    
				        		    valuess.put("extra1", Integer.toString(current_pages));
				        			db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
				        			
				        			try
				    		         		{
				    		         		
				    		         		
				    		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
				    		         		try
				    		         		{
				    		         		noteDir.mkdirs();
				    		         		}
				    		         		catch(Exception e)
				    		         		{
				    		         		
				    		         		}
				    		         		File gpxfile = new File(noteDir,"note.html");
				    		         	
				    		         		FileWriter gpxwriter=new FileWriter(gpxfile);
				    		         		BufferedWriter out = new BufferedWriter(gpxwriter);
				    		         		
				    		         		if(isTabletDevice(add_story.this))
				    		         		{
				    		         		
				    		         			if(!col_bk.equals("none"))
				    		                	{
				    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
				    		                	}
				    		                	else
				    		                	{
				    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
				    		                	}
				    		         		}
				    		         		else
				    		         		{
				    		         			if(!col_bk.equals("none"))
				    		                	{
				    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
				    		                	}
				    		                	else
				    		                	{
				    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
				    		                	}
				    		         		}
				    		         		
				    		         		
				    		         		out.close();
				    		         		
				    		         		}
				    		         		catch (IOException e) {
				    		         		}
				        		      }
				        		        
			 	   				}
			 	   				else
			 	   				{
			 	   					browserIntent.putExtra("first_page", "bbb");
			 	   				}
		 	   				
		 	   				browserIntent.putExtra("path",uri_stringv);
		 	   				browserIntent.putExtra("from","word");
		 	   				
		 	   				if(getIntent().hasExtra("connect"))
		 				   	{
		 				   		if(extras.getString("connect").equals("connected"))
		 				   		{
		 				   			browserIntent.putExtra("connect","connected");
		 				   		}
		 				   		else
		 				   		{
		 				   			browserIntent.putExtra("connect","disconnected");
		 				   		}
		 				   	}
		 				   	
		 				   	if(getIntent().hasExtra("from1"))
		 				   	{
		 				   		browserIntent.putExtra("from1", extras.getString("from1"));
		 				   	}
		 	   		        
		                		  add_story.this.startActivity(browserIntent);
		                		 
		                		}
		                		else
		                		{
		                			Toast toast = Toast.makeText(add_story.this,
		                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
			                   			   toast.show();
		                		}
		                		
		                	
		                	}
		                	
		                	else if (item == 6)
		                	{
		                		
		                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			        			{
		                		try
			    		         		{
			    		         		noteDir.mkdirs();
			    		         		}
			    		         		catch(Exception e)
			    		         		{
			    		         		
			    		         		}
		                		 Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
		                		 startActivityForResult(videoCaptureIntent, 998);
			        			}
		                		else
		                		{
		                			Toast toast = Toast.makeText(add_story.this,
		                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
			                   			   toast.show();
		                		}
		                	}
		                	
		                }
		            });
		            AlertDialog alert = builder.create();
		
		            alert.show();
				        }
        		 
        		 else
        		 {
        			 
        			 // Same five items as the dialog above, but Draw opens SPen_Example_SAMMEditor
        			 // and closes this screen, and the file browser receives "add" as its "from"
        			 // extra instead of "word".
        			 final CharSequence[] items = { "Draw","Image from Gallery","Image from files","Take picture now","No image"};
        	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	            builder.setTitle("Select image source");
        	            builder.setItems(items, new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int item) {
        	                	
        	                	SpannableStringBuilder spanStr = (SpannableStringBuilder)e_story_title.getText();
        	                	String html_text = Html.toHtml(spanStr);
        	                	
        	                	if (item == 1) {
        	                		//Gallery
        	                		try
        		                	{
        		                	noteDir.mkdirs();
        		                	}
        		                	catch(Exception e)
        		                	{
        		                		e.printStackTrace();
        		                	}
        	                		
        	                		picture_from_gallery = true;
        	                		startActivityForResult(new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 999);
        	                	} 
        	                	
        	                	else if (item == 2) {
        	                		
        	                		
        	                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        		        			{
        	                		Intent browserIntent = new Intent(add_story.this, AndroidFileBrowser.class);
        	                		 
        	         		    	try
        	         		    	{
        	         		    	noteDir.mkdirs();
        	         		    	}
        	         		    	catch(Exception e)
        	         		    	{
        	         		    	
        	         		    	}
        	                		
        	 	   		        browserIntent.putExtra("record_number", record_number);
        	 	   				browserIntent.putExtra("picture", e_story_text.getText().toString());
        	 	   				browserIntent.putExtra("story_title", html_text);
        	 	   				
        	 	   				if(getIntent().hasExtra("page"))
        	 	   				{
        	 	   					browserIntent.putExtra("page", Integer.toString(page_number));
        	 	   				}
        	 	   				
        	 	   				else if(!getIntent().hasExtra("first_page"))
        	 	   				{
        	 	   					browserIntent.putExtra("first_page", "aaa");
        	 	   				
        	 	   					ContentValues values6 = new ContentValues ();
        	 	    			
        	 	   					values6.put("font_size",fl5s);
        	       					if(!col_bk.equals("none"))
        	       					{
        	       						values6.put("back_color",col_bk);
        	       					}
        	       					if(!col_txt.equals("none"))
        	       					{
        	       						values6.put("text_color",col_txt);
        	       					}
        	       					if(!col_bar.equals("none"))
        	       					{
        	       						values6.put("title_color",col_bar);
        	       					}
        	       					values6.put("story_title",html_text);
        	       					
        	       					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
        	        		        cur2.moveToPosition(0);
        	        		        if(cur2.getCount()==0)
        	        		        {
        	        		        	db.insert("story", null, values6);
        	       		        	           
        	        		        	Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
        	        		            curs.moveToFirst();
        	        		            
        	        		            Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
        	        		            
        	        		            ContentValues valuess = new ContentValues ();
        	        		            
        	        		            int current_pages = Integer.parseInt(curs.getString(5));
        	        		            current_pages += 1;
        	        		            
        	        		            valuess.put("extra1", Integer.toString(current_pages));
        	        		        	db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
        	        		        	
        	        		        	try
        	    		         		{
        	    		         		
        	    		         		
        	    		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
        	    		         		try
        	    		         		{
        	    		         		noteDir.mkdirs();
        	    		         		}
        	    		         		catch(Exception e)
        	    		         		{
        	    		         		
        	    		         		}
        	    		         		File gpxfile = new File(noteDir,"note.html");
        	    		         	
        	    		         		FileWriter gpxwriter=new FileWriter(gpxfile);
        	    		         		BufferedWriter out = new BufferedWriter(gpxwriter);
        	    		         		
        	    		         		if(isTabletDevice(add_story.this))
        	    		         		{
        	    		         			if(!col_bk.equals("none"))
        	    		                	{
        	    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
        	    		                	}
        	    		                	else
        	    		                	{
        	    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
        	    		                	}
        	    		         		}
        	    		         		else
        	    		         		{
        	    		         			if(!col_bk.equals("none"))
        	    		                	{
        	    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
        	    		                	}
        	    		                	else
        	    		                	{
        	    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
        	    		                	}
        	    		         		}
        	    		         		
        	    		         		
        	    		         		out.close();
        	    		         		
        	    		         		}
        	    		         		catch (IOException e) {
        	    		         		}
        	        		        }
        	        		        
        	 	   				}
        	 	   				else
        	 	   				{
        	 	   					browserIntent.putExtra("first_page", "bbb");
        	 	   				}
        	 	   				browserIntent.putExtra("path",uri_string1);
        	 	   				browserIntent.putExtra("from","add");
        	 	   			
        	 	   				
        	 	   				if(getIntent().hasExtra("connect"))
        	 				   	{
        	 				   		if(extras.getString("connect").equals("connected"))
        	 				   		{
        	 				   			browserIntent.putExtra("connect","connected");
        	 				   		}
        	 				   		else
        	 				   		{
        	 				   			browserIntent.putExtra("connect","disconnected");
        	 				   		}
        	 				   	}
        	 				   	
        	 				   	if(getIntent().hasExtra("from1"))
        	 				   	{
        	 				   		browserIntent.putExtra("from1", extras.getString("from1"));
        	 				   	}
        	 				   	
        	                		  add_story.this.startActivity(browserIntent);
        	                		 
        	                		}
        	                		else
        	                		{
        	                			Toast toast = Toast.makeText(add_story.this,
        	                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
        		                   			   toast.show();
        	                		}
        	                	
        	                	}
        	                	
        	                	else if(item == 4)
        	                	{
        	                		try
        		                	{
        		                	out.delete();
        		                	File file_jpg = new File(uri_string+".jpg");
        		                	file_jpg.delete();
        		                	File file_png = new File(uri_string+".PNG");
        		                	file_png.delete();
        		                	if(outv.delete())
        		                	{
        		                		 
        		                		 b_sound_gallery.setText("Add sound clip");
        		                	   	 b_sound_gallery.setVisibility(1);
        		                	   	 
        		                	   	 i_speaker.setImageResource(R.drawable.speaker);
        		                	   	 i_speaker.setVisibility(View.GONE);
        		                	}
        		                	i_title.setImageURI(Uri.parse(uri_string+".kjpg"));
        	                		i_title.setVisibility(View.GONE);
        	                		e_story_title.setGravity(Gravity.CENTER);
        	                		changeimageMenuItem_flag = false;
        		                	}
        		                	catch(Exception e)
        		                	{
        		                		
        		                	}
        	                		
        	                	}
        	                	
        	                	else if (item == 0) {
        	                		// The drawing screen gets the record id, the page text, the
        	                		// title HTML and pic.jpg's path, and this screen finishes
        	                		// right after, so its result does not come back here.
        	                		Intent drawIntent = new Intent(add_story.this, SPen_Example_SAMMEditor.class);
        	                		
        	                		try
        	                		{
        	                		noteDir.mkdirs();
        	                		}
        	                		catch(Exception e)
            		         		{
            		         		
            		         		}
        	                		
        	                		drawIntent.putExtra("record_number", record_number);
        	                		drawIntent.putExtra("picture", e_story_text.getText().toString());
        	                		drawIntent.putExtra("story_title", html_text);
        	                		
        	                		if(getIntent().hasExtra("page"))
        	                		{
        	                			drawIntent.putExtra("page", Integer.toString(page_number));
        	                		}
        	                		else if(!getIntent().hasExtra("first_page"))
        	                		{
        	                			drawIntent.putExtra("first_page", "aaa");
        	                			ContentValues values6 = new ContentValues ();
    	      	 	    			
    	      	 	    			values6.put("font_size",fl5s);
    	      	       					if(!col_bk.equals("none"))
    	      	       					{
    	      	       						values6.put("back_color",col_bk);
    	      	       					}
    	      	       					if(!col_txt.equals("none"))
    	      	       					{
    	      	       						values6.put("text_color",col_txt);
    	      	       					}
    	      	       					if(!col_bar.equals("none"))
    	      	       					{
    	      	       						values6.put("title_color",col_bar);
    	      	       					}
    	      	       					values6.put("story_title",html_text);
    	      	       					
    	      	       					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
    	      	        		        cur2.moveToPosition(0);
    	      	        		        if(cur2.getCount()==0)
    	      	        		        {
    	      	        		        	db.insert("story", null, values6);
    	      	       		        	           
    	      	        		        	Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
    	      	        		            curs.moveToFirst();
    	      	        		            
    	      	        		            Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
    	      	        		            
    	      	        		            ContentValues valuess = new ContentValues ();
    	      	        		            
    	      	        		            int current_pages = Integer.parseInt(curs.getString(5));
    	      	        		            current_pages += 1;
    	      	        		            
    	      	        		            valuess.put("extra1", Integer.toString(current_pages));
    	      	        		        	db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
    	      	        		        	
    	      	        		        	try
    	      		    		         		{
    	      		    		         		
    	      		    		         		
    	      		    		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
    	      		    		         		try
    	      		    		         		{
    	      		    		         		noteDir.mkdirs();
    	      		    		         		}
    	      		    		         		catch(Exception e)
    	      		    		         		{
    	      		    		         		
    	      		    		         		}
    	      		    		         		File gpxfile = new File(noteDir,"note.html");
    	      		    		         	
    	      		    		         		FileWriter gpxwriter=new FileWriter(gpxfile);
    	      		    		         		BufferedWriter out = new BufferedWriter(gpxwriter);
    	      		    		         		
    	      		    		         		if(isTabletDevice(add_story.this))
    	      		    		         		{
    	      		    		         			if(!col_bk.equals("none"))
    	      		                              	{
    	      		                              		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
    	      		                              	}
    	      		                              	else
    	      		                              	{
    	      		                              		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
    	      		                              	}
    	      		    		         		}
    	      		    		         		else
    	      		    		         		{
    	      		    		         			if(!col_bk.equals("none"))
    	      		                              	{
    	      		                              		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
    	      		                              	}
    	      		                              	else
    	      		                              	{
    	      		                              		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
    	      		                              	}
    	      		    		         		}
    	      		    		         		
    	      		    		         		
    	      		    		         		out.close();
    	      		    		         		
    	      		    		         		}
    	      		    		         		catch (IOException e) {
    	      		    		         		}
    	      	        		        }
    	      	        		        
        	                		}
        	                		else
        	                		{
        	                			drawIntent.putExtra("first_page", "bbb");
        	                		}
        	                		
        	                		drawIntent.putExtra("path",uri_string1);
        	                		drawIntent.putExtra("from","word");
        	                		
        	                		if(getIntent().hasExtra("connect"))
        	 					   	{
        	 					   		if(extras.getString("connect").equals("connected"))
        	 					   		{
        	 					   			drawIntent.putExtra("connect","connected");
        	 					   		}
        	 					   		else
        	 					   		{
        	 					   			drawIntent.putExtra("connect","disconnected");
        	 					   		}
        	 					   	}
        	 					   	
        	 					   	if(getIntent().hasExtra("from1"))
        	 					   	{
        	 					   		drawIntent.putExtra("from1", extras.getString("from1"));
        	 					   	}
        	                		 
        	                		 add_story.this.startActivity(drawIntent);
        	                		 
        	                		finish();
        	                		
        	                		
        	                	}
        	                	
        	                	else if(item == 3)
        	                	{
        	                		// Same camera capture as in the other dialog.
        	                		picture_source = "capture";
        	                		try
        		                	{
        		                	noteDir.mkdirs();
        		                	}
        		                	catch(Exception e)
        		                	{
        		                		
        		                	}
        	                		currOrientation = getResources().getConfiguration().orientation;
        	                		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	                		imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        		                	imageCaptureIntent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 0);
        	 		        		startActivityForResult(imageCaptureIntent, 999);
        		                	

        	                	}
        	                	
        	                	else if(item == 7)
        	                	{
        	                		
        	                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        		        			{
        	                		try
        		                	{
        		                	noteDir.mkdirs();
        		                	}
        		                	catch(Exception e)
        		                	{
        		                		
        		                	}
		   							     Intent intent = new Intent(Intent.ACTION_PICK, null);
		   							     intent.setType("video/*");
		   							     startActivityForResult(intent, 998);
        		                		}
        		                	else
        		                	{
        		                		Toast toast = Toast.makeText(add_story.this,
        		                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
        			                   			   toast.show();
        		                	}
        	                		
        	                	}
        	                	
        	                
        	                	else if(item == 5)
        	                	{
        	                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        		        			{
        	                		Intent browserIntent = new Intent(add_story.this, AndroidFileBrowserVideo.class);
        	                		 
        	         		    	try
        	         		    	{
        	         		    	noteDir.mkdirs();
        	         		    	}
        	         		    	catch(Exception e)
        	         		    	{
        	         		    	
        	         		    	}
        	                		
        	 	   		        browserIntent.putExtra("record_number", record_number);
        	 	   				browserIntent.putExtra("picture", e_story_text.getText().toString());
        	 	   				
        	 	   				
        	 	   				if(getIntent().hasExtra("page"))
        	 	   				{
        	 	   					browserIntent.putExtra("page", Integer.toString(page_number));
        	 	   				}
        	 	   				
        	 	   				else if(!getIntent().hasExtra("first_page"))
        	 	   				{
        	 	   					browserIntent.putExtra("first_page", "aaa");
        	 	   					
        	 	   					ContentValues values6 = new ContentValues ();
        		 	    			
        	 	   					values6.put("font_size",fl5s);
        	       					if(!col_bk.equals("none"))
        	       					{
        	       						values6.put("back_color",col_bk);
        	       					}
        	       					if(!col_txt.equals("none"))
        	       					{
        	       						values6.put("text_color",col_txt);
        	       					}
        	       					if(!col_bar.equals("none"))
        	       					{
        	       						values6.put("title_color",col_bar);
        	       					}
        	       					values6.put("story_title",html_text);
        	       					
        	       					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
        			        		cur2.moveToPosition(0);
        			        		if(cur2.getCount()==0)
        			        		{
        			        			db.insert("story", null, values6);
        			        		        	           
        			        			Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
        			        		    curs.moveToFirst();
        			        		    
        			        		    Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
        			        		    
        			        		    ContentValues valuess = new ContentValues ();
        			        		    
        			        		    int current_pages = Integer.parseInt(curs.getString(5));
        			        		    current_pages += 1;
        			        		    
        			        		    valuess.put("extra1", Integer.toString(current_pages));
        			        			db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
        			        			
        			        			try
        			    		         		{
        			    		         		
        			    		         		
        			    		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
        			    		         		try
        			    		         		{
        			    		         		noteDir.mkdirs();
        			    		         		}
        			    		         		catch(Exception e)
        			    		         		{
        			    		         		
        			    		         		}
        			    		         		File gpxfile = new File(noteDir,"note.html");
        			    		         	
        			    		         		FileWriter gpxwriter=new FileWriter(gpxfile);
        			    		         		BufferedWriter out = new BufferedWriter(gpxwriter);
        			    		         		
        			    		         		if(isTabletDevice(add_story.this))
        			    		         		{
        			    		         			if(!col_bk.equals("none"))
        			    		                	{
        			    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
        			    		                	}
        			    		                	else
        			    		                	{
        			    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
        			    		                	}
        			    		         		}
        			    		         		else
        			    		         		{
        			    		         			if(!col_bk.equals("none"))
        			    		                	{
        			    		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
        			    		                	}
        			    		                	else
        			    		                	{
        			    		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
        			    		                	}
        			    		         		}
        			    		         		
        			    		         		
        			    		         		out.close();
        			    		         		
        			    		         		}
        			    		         		catch (IOException e) {
        			    		         		}
        			        		      }
        			        		        
        		 	   				}
        		 	   				else
        		 	   				{
        		 	   					browserIntent.putExtra("first_page", "bbb");
        		 	   				}
        	 	   				
        	 	   				browserIntent.putExtra("path",uri_stringv);
        	 	   				browserIntent.putExtra("from","word");
        	 	   			
        	 	   				
        	 	   				if(getIntent().hasExtra("connect"))
        	 				   	{
        	 				   		if(extras.getString("connect").equals("connected"))
        	 				   		{
        	 				   			browserIntent.putExtra("connect","connected");
        	 				   		}
        	 				   		else
        	 				   		{
        	 				   			browserIntent.putExtra("connect","disconnected");
        	 				   		}
        	 				   	}
        	 				   
        	 				   	if(getIntent().hasExtra("from1"))
        	 				   	{
        	 				   		browserIntent.putExtra("from1", extras.getString("from1"));
        	 				   	}
        	 	   				
        	                		  add_story.this.startActivity(browserIntent);
        	                		 
        	                		}
        	                		else
        	                		{
        	                			Toast toast = Toast.makeText(add_story.this,
        	                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
        		                   			   toast.show();
        	                		}
        	                		
        	                	}
        	                	
        	                	else if (item == 6) {
        	                		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        		        			{
        	                		try
        		    		         		{
        		    		         		noteDir.mkdirs();
        		    		         		}
        		    		         		catch(Exception e)
        		    		         		{
        		    		         		
        		    		         		}
        		                		 Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
        		                		 startActivityForResult(videoCaptureIntent, 998);
        		        			}
        	                		else
        	                		{
        	                			Toast toast = Toast.makeText(add_story.this,
        	                   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
        		                   			   toast.show();
        	                		}
        	                	}
        	                }
        	            });
        	            AlertDialog alert = builder.create();
        	
        	            alert.show();
        			 
        			 
        		 }
        	 }
        	 else
        	 {
        		 Toast toast = Toast.makeText(add_story.this, "Please put some text on the billboard", Toast.LENGTH_LONG);
        		 toast.show();
        	 }
			}
        	else
        	{
        		Toast toast = Toast.makeText(add_story.this,
        				add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
        		toast.show();
        	}
                  
            return true;
            
		// Text from a file opens AndroidFileBrowserText with the usual extras, after the same
		// first-save handling of the title page.
		case R.id.add_insert_text:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
			SpannableStringBuilder spanStr = (SpannableStringBuilder)e_story_title.getText();
        	String html_text = Html.toHtml(spanStr);
        	Intent browserIntent = new Intent(add_story.this, AndroidFileBrowserText.class);
        	
        	try
	         	{
	         	noteDir.mkdirs();
	         	}
	         	catch(Exception e)
	         	{
	         	
	         	}
        	
			browserIntent.putExtra("record_number", record_number);
			browserIntent.putExtra("picture", e_story_text.getText().toString());
			browserIntent.putExtra("story_title", html_text);
			
			if(getIntent().hasExtra("page"))
			{
				browserIntent.putExtra("page", Integer.toString(page_number));
			}
			
			else if(!getIntent().hasExtra("first_page"))
			{
				browserIntent.putExtra("first_page", "aaa");
				
				ContentValues values6 = new ContentValues ();
 			
				values6.put("font_size",fl5s);
				if(!col_bk.equals("none"))
				{
					values6.put("back_color",col_bk);
				}
				if(!col_txt.equals("none"))
				{
					values6.put("text_color",col_txt);
				}
				if(!col_bar.equals("none"))
				{
					values6.put("title_color",col_bar);
				}
				values6.put("story_title",html_text);
				
				Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
        		cur2.moveToPosition(0);
        		if(cur2.getCount()==0)
        		{
        			db.insert("story", null, values6);
        		        	           
        			Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
        		    curs.moveToFirst();
        		    
        		    Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
        		    
        		    ContentValues valuess = new ContentValues ();
        		    
        		    int current_pages = Integer.parseInt(curs.getString(5));
        		    current_pages += 1;
        		    
        		    valuess.put("extra1", Integer.toString(current_pages));
        			db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
        			
        			try
      		         		{
      		         		
      		         		
      		         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
      		         		try
      		         		{
      		         		noteDir.mkdirs();
      		         		}
      		         		catch(Exception e)
      		         		{
      		         		
      		         		}
      		         		File gpxfile = new File(noteDir,"note.html");
      		         	
      		         		FileWriter gpxwriter=new FileWriter(gpxfile);
      		         		BufferedWriter out = new BufferedWriter(gpxwriter);
      		         		
      		         		if(isTabletDevice(add_story.this))
      		         		{
      		         		
      		         			if(!col_bk.equals("none"))
      		                	{
      		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
      		                	}
      		                	else
      		                	{
      		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
      		                	}
      		         		}
      		         		else
      		         		{
      		         			if(!col_bk.equals("none"))
      		                	{
      		                		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
      		                	}
      		                	else
      		                	{
      		                		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
      		                	}
      		         		}
      		         		
      		         		
      		         		out.close();
      		         		
      		         		}
      		         		catch (IOException e) {
      		         		}
        		      }
        		        
					}
   				else
   				{
   					browserIntent.putExtra("first_page", "bbb");
   				}
			browserIntent.putExtra("path",uri_string1);
			browserIntent.putExtra("from","word");
			
			if(getIntent().hasExtra("connect"))
		   	{
		   		if(extras.getString("connect").equals("connected"))
		   		{
		   			browserIntent.putExtra("connect","connected");
		   		}
		   		else
		   		{
		   			browserIntent.putExtra("connect","disconnected");
		   		}
		   	}
		   	
		   	if(getIntent().hasExtra("from1"))
		   	{
		   		browserIntent.putExtra("from1", extras.getString("from1"));
		   	}
			
			 add_story.this.startActivity(browserIntent);
			}
			else
			{
				Toast toast = Toast.makeText(add_story.this,
	   				 add_story.this.getText(R.string.Please_turn_off_USB_storage).toString(), Toast.LENGTH_LONG);
		   			   toast.show();
			}
			
			
			return true;
		
		case R.id.add_size:  	
			// The size item opens the font size spinner; the new size takes effect in the
			// spinner's listener.
			spinner.performClick(); 
			return true;
			
		case R.id.add_color:  	
			
				
			  // Title colour: the picked colour goes to the title and the page label and is stored
			  // as col_bar, which the next save writes as title_color and into the note.html span.
			  AmbilWarnaDialog dialog_txt = new AmbilWarnaDialog(this, currtentColor_txt, new AmbilWarnaDialog.OnAmbilWarnaListener() {
		      @Override
		      public void onOk(AmbilWarnaDialog dialog, int color) {
		    	  
		    	  // Same conversion as for the text colour; for example, 0xFF000000 becomes
		    	  // "#000000".
		    	  col_bar = "#" + Integer.toHexString(color).substring(2);
	            
		    	  e_story_title.setTextColor(color);
		    	  t_page_nr.setTextColor(color);
	              
	              currtentColor_bar = Color.parseColor(col_bar);
		      }
	                
		      @Override
		      public void onCancel(AmbilWarnaDialog dialog) {
		        // cancel was selected by the user
		      }
		    });
	
		    dialog_txt.show();
			return true; 	
		
		case R.id.add_bg:  	
			
			// Background colour: the picked colour goes to both containers and both fields and is
			// stored as col_bk, which the next save writes as back_color and as the first word of
			// note.html.
			AmbilWarnaDialog m_bg = new AmbilWarnaDialog(this, currtentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
		      @Override
		      public void onOk(AmbilWarnaDialog dialog, int color) {
		    	  
		    	  mlayout.setBackgroundColor(color);
		    	  mlayout1.setBackgroundColor(color);
		    	  e_story_title.setBackgroundColor(color);
		    	  e_story_text.setBackgroundColor(color);
		    	  
		    	  col_bk = "#" + Integer.toHexString(color).substring(2);
			        
		    	  currtentColor = Color.parseColor(col_bk);
		      }
	                
		      @Override
		      public void onCancel(AmbilWarnaDialog dialog) {
		        // cancel was selected by the user
		      }
		    });
	
		    m_bg.show();
		    return true;
		
		// Save does the same as Back: it stops playback, inserts a missing title page row, updates
		// the row, rewrites note.html and opens edit_story with a toast.
		case R.id.add_save:    		
				    			
				    			
				    			if(toggle_speaker == true)
				    			{
				    				if (mp != null) 
				    				{
				    					try {
				    					mp.stop();
				    					mp.release(); 
				    					} catch (IllegalStateException e) 
				    					{
				    					}
				    				}
				    				i_speaker.setImageResource(R.drawable.speaker);
				    			
				    				toggle_speaker = false;
				    				
				    				if (mTts != null) 
				    				{
				    					mTts.stop();
				    			        mTts.shutdown();
				    	            }
				    			}
				    			
				    			SpannableStringBuilder spanStr = (SpannableStringBuilder)e_story_title.getText();
				    			String html_text = Html.toHtml(spanStr);
				    				
				    				if(!getIntent().hasExtra("page"))
					    			{
				    					if(!getIntent().hasExtra("first_page"))
						    			{
				    					if(voice_flag==false)
				    					{
				    					
				    				ContentValues values6 = new ContentValues ();
				 			
				    			values6.put("font_size",fl5s);
		        					if(!col_bk.equals("none"))
		        					{
		        						values6.put("back_color",col_bk);
		        					}
		        					if(!col_txt.equals("none"))
		        					{
		        						values6.put("text_color",col_txt);
		        					}
		        					if(!col_bar.equals("none"))
		        					{
		        						values6.put("title_color",col_bar);
		        					}
		        					values6.put("story_title",html_text);
		        					
		        					Cursor cur2 = db.query("story", null, "_id = ?", new String[] { String.valueOf(record_number) }, null,null, null);
				        		        cur2.moveToPosition(0);
				        		        if(cur2.getCount()==0)
				        		        {
				        		        
				        		        	db.insert("story", null, values6);
				       		        	           
				        		        	Cursor curs=db.query("tbl_settings", null, null, null, null, null, null);
				        		            curs.moveToFirst();
				        		            
				        		            Log.w("wwwwwwwwwwwwwwwwwwww222",curs.getString(5));
				        		            
				        		            ContentValues valuess = new ContentValues ();
				        		            
				        		            int current_pages = Integer.parseInt(curs.getString(5));
				        		            current_pages += 1;
				        		            
				        		            valuess.put("extra1", Integer.toString(current_pages));
				        		        	db.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
				        		        	
				        		        	try
				    	         		{
				    	         		
				    	         		
				    	         		noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
				    	         		try
				    	         		{
				    	         		noteDir.mkdirs();
				    	         		}
				    	         		catch(Exception e)
				    	         		{
				    	         		
				    	         		}
				    	         		File gpxfile = new File(noteDir,"note.html");
				    	         	
				    	         		FileWriter gpxwriter=new FileWriter(gpxfile);
				    	         		BufferedWriter out = new BufferedWriter(gpxwriter);
				    	         		
				    	         		if(isTabletDevice(add_story.this))
				    	         		{
				    	         			if(!col_bk.equals("none"))
				                          	{
				                          		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
				                          	}
				                          	else
				                          	{
				                          		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
				                          	}
				    	         		}
				    	         		else
				    	         		{
				    	         			if(!col_bk.equals("none"))
				                          	{
				                          		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
				                          	}
				                          	else
				                          	{
				                          		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
				                          	}
				    	         		}
				    	         		
				    	         		
				    	         		out.close();
				    	         		
				    	         		}
				    	         		catch (IOException e) {
				    	         		}
				        		        }
					    			}
				    					}
				    			}

				    			// 16777215 is 0xffffff with alpha 0, the same transparent
				    			// background that Back sets.
				    			e_story_title.setBackgroundColor(16777215);
				    	        
				    			ContentValues storyValues = new ContentValues ();
				    			
				    			storyValues.put("pages", Integer.valueOf(page_number));
				    			
				    			storyValues.put("story_title",html_text);
				    			 
				    			if(getIntent().hasExtra("page"))
				    			{
				    				// Column 4 holds the earlier text; the new page text is joined
				    				// to it with the fixed marker, the same rule as on Back.
				    				if(!cur.getString(4).equals(""))
				    				{
				    				story_text=cur.getString(4)+"aubsnmq23"+e_story_text.getText().toString();
				    				}
				    				else
				    				{
				    					story_text=e_story_text.getText().toString();
				    				}
				    			}
				    			else
				    			{
				    				story_text=e_story_text.getText().toString();
				    			}
				    			
				    			if(voice_flag == true)
				    			{
				    				String audio_text="";
				    				
				    				if(getIntent().hasExtra("page"))
				    				{
				    				audio_text = cur.getString(6)+"bubsnmq23";
				    				}
				    				else
				    				{
				    					audio_text = "y";
				    				}
				    				
				    				storyValues.put("audio", audio_text);
				    			}
					    		else
					    		{
					    			String audio_text="";
				    				
				    				if(getIntent().hasExtra("page"))
				    				{
				    				audio_text = cur.getString(6)+"bubsnmq23"+"n";
				    				}
				    				else
				    				{
				    					audio_text = "n";
				    				}
				    				
					    			storyValues.put("audio", audio_text);
					    		}
				    			
				    			if(e_story_text.getText().toString().equals("") && getIntent().hasExtra("page"))
				    			{
				    				// An empty page is still saved. The placeholder sentence is
				    				// appended to story_text, which can hold earlier pages when
				    				// appending. The title page stores no page text.
				    				storyValues.put("story_text",story_text+"Please add text to the page");
				    			}
				    			else
				    			{
				    				storyValues.put("story_text",story_text);
				    			}
				    			
				    			storyValues.put("font_size",fl5s);
				    			if(!col_bk.equals("none"))
		    					{
				    				storyValues.put("back_color",col_bk);
		    					}
		    					
		        				if(!col_txt.equals("none"))
		        				{
		        					storyValues.put("text_color",col_txt);	
		        				}
		        				
		           				if(!col_bar.equals("none"))
		           				{
		        					storyValues.put("title_color",col_bar);	
		           				}
		           		
				    			db.update("story", storyValues, "_id=?", new String[] { record_number });
			                     
				    			try
			                	{
			                	noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
			                    try
	    		         		{
			                    noteDir.mkdirs();
	    		         		}
	    		         		catch(Exception e)
	    		         		{
	    		         		
	    		         		}
			                    
			            		File gpxfile = new File(noteDir,"note.html");
			            	
			            		FileWriter gpxwriter=new FileWriter(gpxfile);
			            		BufferedWriter out = new BufferedWriter(gpxwriter);
			            		if(isTabletDevice(add_story.this))
	    		         		{
			            			if(!col_bk.equals("none"))
		                          	{
		                          		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
		                          	}
		                          	else
		                          	{
		                          		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 17)+"px;'>"+html_text+"</span>");
		                          	}
	    		         		}
			            		else
	    		         		{
			            			if(!col_bk.equals("none"))
		                          	{
		                          		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
		                          	}
			            			
		                          	else
		                          	{
		                          		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl + 23)+"px;'>"+html_text+"</span>");
		                          	}
	    		         		}
			            		
			            		
			            		out.close();
			                	}
			                	catch (IOException e) {
			                	}
					        	 
					        	 Intent storyIntent = new Intent(this, edit_story.class);
					        	 storyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        	 
					        	 if(getIntent().hasExtra("connect"))
								   	{
								   		if(extras.getString("connect").equals("connected"))
								   		{
								   			storyIntent.putExtra("connect","connected");
								   		}
								   		else
								   		{
								   			storyIntent.putExtra("connect","disconnected");
								   		}
								   	}
								   
								   	if(getIntent().hasExtra("from1"))
								   	{
								   		storyIntent.putExtra("from1", extras.getString("from1"));
								   	}
					        	 
					        	Toast.makeText(add_story.this, "Saved - close the editor to use the new slide",
									     Toast.LENGTH_LONG).show();
					        	 
					        	 add_story.this.startActivity(storyIntent);
					        	 
					        	 finish();
					        	 return true;
			    		
			}
		return true;
	}

	/**
	 * Applies a font size picked in the spinner. The first call after setup is swallowed; after
	 * that the item text becomes fl5s and fl, and both fields are resized.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener 
    {
		
		@Override
        public void onItemSelected(AdapterView<?> parent,
        View view, int pos, long id) {
 
          // the first call comes from the initial selection when the spinner is set up
          if(flag == 0)
          {
        	  flag = 1;
          }
          else
          {
        	 // The item text is stored unparsed as fl5s, so a font_size saved after a pick is the
        	 // text exactly as listed.
        	 fl5s = parent.getItemAtPosition(pos).toString();

             // ".00" is appended before parsing, so "23" becomes 23.0. Text that does not parse
             // keeps the old fl, while fl5s still takes the new text.
             String s=fl5s+".00";
             try {
                  fl = Float.valueOf(s.trim());
                 } catch (NumberFormatException nFE) {
                 }
             
             // The title stays 5 units above the page text, for example 27 becomes 32.
             e_story_title.setTextSize(fl + 5);
             e_story_text.setTextSize(fl);
             
          }
        }
 
        @Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
     
    }
}
