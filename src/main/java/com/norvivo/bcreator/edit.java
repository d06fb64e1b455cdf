/*
 * Edits one page of a stored story and keeps three stores in step: a row in the local story table,
 * the page's media files, and a note.html summary in the record's top directory. onCreate reads
 * the row, works out the page from the "page" extra, applies any pending work named by other
 * extras, and wires the controls. Most actions write the row and note.html, then start a fresh
 * instance of this screen or another screen, passing the current title, text and page through
 * extras rather than keeping them in fields. Page texts and per-page sound flags live in single
 * columns joined by fixed separators, which are split into arrays indexed by page and joined again
 * on save. Picked files reach the page through copy, which restarts the screen so that the next
 * onCreate scales pictures or extracts video frames.
 */
package com.norvivo.bcreator;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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

import com.aviary.android.feather.sdk.FeatherActivity;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Editor for one page of a story row in the "story" table of stvb.db. The page's media lives under
 * TVBillboardCreator/<record_number>/ on external storage. The title page uses that directory
 * itself, and story page n uses the subdirectory n.
 * <p>
 * It rotates, annotates or photo-edits the page image and relaunches itself or the annotation
 * screen with the page state in intent extras. Its options menu chooses an image source, inserts
 * text, resizes, picks colours and saves the slide, and a listener serves the font size spinner.
 * <p>
 * It handles the results of the picture scaling (888888), gallery (999), audio (997), video (998)
 * and TTS-check (12334) requests. Implementing TextToSpeech.OnInitListener lets it be handed to a
 * TextToSpeech constructor and receive onInit with the engine's status once it is ready.
 */
public class edit extends Activity implements TextToSpeech.OnInitListener {

    // for Text to Speech
    private TextToSpeech mTts;
    /**
     * Request code for the text-to-speech data check. Its result creates mTts, and the engine's
     * onInit callback does the speaking.
     */
    private static final int MY_DATA_CHECK_CODE = 12334;

    private TextView t_page_nr;
    private EditText e_view_title0;
    private EditText e_view_story0;

    private ImageView i_pict00; // picture for page '0'

    private FrameLayout mlayout1;
    private ScrollView mlayout;
    private Cursor cur;
    private SQLiteDatabase db;

    /**
     * Extras of the starting intent. Page, connect, from1 and the details of a returned picture
     * all arrive here, and handlers read them long after onCreate.
     */
    private Bundle extras;
    /**
     * Per-page files. out is pic.jpg, outjpg the medium image pic.jpg.jpg, outa the clip
     * letter.mp3 and outv the video letter.mp4, all under noteDir. dst and src are reused as
     * targets and sources by the copy steps in onActivityResult.
     */
    private File dst;
    private File out;
    private File outa;
    private File src;
    private File outv;
    private File outjpg;
    private Uri uri;
    private Uri uriv;
    private Uri urijpg;
    private Uri uria;

    /**
     * Non-null only on an instance recreated from saved state, where it holds "tilted". It stops
     * onCreate from scaling pictures and extracting video frames a second time from files the
     * first instance already processed.
     */
    private String tilt_flag;
    /**
     * Row id of the story, taken from the "record_number" extra. It is used both as the database
     * key and as the directory name under TVBillboardCreator.
     */
    private String record_number;
    /**
     * Plain path of pic.jpg. Sibling files are reached by appending ".jpg" or ".PNG" or by
     * replacing "pic.jpg" in it, so its last segment must stay "pic.jpg". The annotate action is
     * the only place that appends to the field itself.
     */
    private String uri_string;
    protected String story_text;
    /**
     * Stored page count from column 2 plus one. Loops that rejoin the page texts run up to index
     * page_number - 3, and loops that rejoin the sound flags run up to index page_number - 2.
     */
    private int page_number;
    /**
     * Page index handed to other screens. After onCreate it is 0 on the title page and n + 1 for
     * page extra "n". This page's text sits at index next_page - 1, and the previous, next, add
     * and restart actions all derive their "page" extras from it.
     */
    private int next_page; // next page number

    /**
     * Factors and divisors that turn screen_dim_small × density into medium and thumbnail sizes.
     * onCreate fills them per density class. The _spen ones serve pictures back from annotation,
     * the _aviary ones pictures back from the photo editor, and the plain land and portrait ones
     * every other source.
     */
    private double thumb_coefficient_portrait;
    private double med_coefficient_portrait;

    private double thumb_coefficient_land;
    private double med_coefficient_land;

    /**
     * An int divisor, unlike the other thumbnail coefficients, so the portrait thumbnail width
     * after photo editing comes from integer division. Example: 1300 / 6 gives 216, not 216.67.
     */
    private int thumb_coefficient_portrait_aviary;

    private double thumb_coefficient_portrait_spen;
    private double med_coefficient_portrait_spen;
    private double med_coefficient_portrait_aviary;
    private double thumb_coefficient_land_spen;
    private double med_coefficient_land_spen;
    private String picture_source;
    /**
     * Source and target sizes for the current scaling step. They are fields only so that the many
     * branches can share them, and each branch overwrites them before it uses them.
     */
    private int picture_width;
    private int new_picture_width;
    private int new_picture_height_thumb;
    private int new_picture_height;

    private int picture_height;
    private int screen_height;
    private int screen_width;

    /**
     * EXIF orientation read from a gallery file and passed to the next instance as
     * "pic_orientation". There the values "1" and "6" select scaling branches.
     */
    private String pic_orientation;
    /**
     * Base name of the page picture. Appending ".jpg" gives the medium image and appending ".PNG"
     * gives the thumbnail.
     */
    private String PicFileName = "pic.jpg";
    private String audFileName = "letter.mp3";
    private String imageFilePath = "aaa";

    /**
     * True when the page has neither a medium image nor a video. onPrepareOptionsMenu then
     * retitles the change-image item to "Add Image".
     */
    private boolean changeimageMenuItem_flag;
    /**
     * Set when letter.mp4 exists at start. It keeps a speaker tap out of the stop branch, so the
     * tap opens the video instead.
     */
    private boolean video_flag1;
    /**
     * Set when a picked video is copied in. copy then adds the "video" extra, so the next instance
     * extracts the frames.
     */
    private boolean video_flag;
    /**
     * True when this page's sound flag asks for speech rather than a clip or nothing. A speaker
     * tap then starts the text-to-speech check.
     */
    private boolean voice_flag;
    /**
     * Set by the gallery choice. The 999 result checks it, and copy passes it on as
     * "picture_from_gallery", which selects the gallery scaling branch.
     */
    private boolean picture_from_gallery;
    /**
     * Set by the playlist choice. copy then treats the copied file as a clip, adds the "rec" extra
     * and resets the audio column.
     */
    private boolean gallery_sound;

    private ImageButton b_next_page0;
    private ImageButton b_previous_page0;
    private ImageView i_speaker;

    private String uri_stringv;
    private String uri_stringa;

    String[] mFiles = null;
    String[] mFiles1 = null;

    private Button b_text_color;
    private Button b_delete;
    private Button b_add_pg;
    private Button b_change_audio;
    /**
     * 1-based slot of this page in the sound flags, where the title page is 1. mvoice_page is the
     * same slot counted from 0, and it is the index that gets written.
     */
    private int voice_page;
    private int mvoice_page;
    /**
     * Working font size of the story text. The title uses fl + 5, and note.html uses fl + 17 on
     * tablets and fl + 23 elsewhere.
     */
    private float fl;
    /**
     * Font size as written to the row. It starts as Float.toString(fl), such as "23.0", and after
     * a spinner change it becomes the item's text, such as "23".
     */
    private String fl5s;
    /**
     * Copy of the initial size string, used only to find the matching spinner index.
     */
    private String fl5ss;

    /**
     * Title, story text and background colours as ints. col_bar, col_txt and col_bk hold the
     * "#rrggbb" strings that are written to the row.
     */
    private int currtentColor_bar;
    private int currtentColor_txt;
    private int currtentColor;
    private TextView t_change_font;

    /**
     * Player for letter.mp3. While toggle_speaker is true, every navigation and stop action stops
     * and releases it.
     */
    private MediaPlayer mp;
    private Spinner spinner;

    /**
     * Scaled image sizes in pixels, recomputed in each branch from screen_dim_small, density and a
     * coefficient. screen_dim_small is the smaller side of the fixed 650 by 700 layout size.
     */
    private int screen_dim_med;
    private int screen_dim_small;
    private int screen_dim_thumb;
    /**
     * Display density from the window metrics, such as 2.0 on a 320 dpi screen. It multiplies
     * screen_dim_small in every size formula.
     */
    private float density;
    /**
     * Base text size for buttons and labels. Unlike fl, it never follows the stored or chosen font
     * size.
     */
    private float fl_base;
    /**
     * Configuration orientation captured when the camera is launched, sent on as
     * "camera_orientation". "1" is portrait and "2" landscape; if no capture set it, the field
     * stays 0 and the extra is "0".
     */
    private int currOrientation;
    /**
     * Directory of this page's files. Several writers reset it to the record's top directory in
     * order to write note.html, and any later use sees that value.
     */
    private File noteDir;
    /**
     * True from the moment a tap starts a clip or speech until it completes or is stopped. Every
     * navigation action checks it and stops the player and the engine first.
     */
    protected boolean toggle_speaker;

    /**
     * Spinner index that matches the stored font size, or 0 when no listed size matches.
     */
    private int i;
    /**
     * Page texts split from column 4 on "aubsnmq23". It stays null on the title page and when the
     * column has no separator.
     */
    private String[] start;
    /**
     * Sound flags split from column 6 on "bubsnmq23". It stays null when the column has no
     * separator.
     */
    private String[] start_voice;

    /**
     * EXIF orientation received in the "pic_orientation" extra, or "none" when the extra is
     * absent.
     */
    private String exif_present = "none";
    /**
     * Value of the "from" extra for the picture being scaled. "spen" and "sdcard" select their own
     * branches, and "none" means the extra was absent.
     */
    private String from = "none";
    /**
     * Set to "yes" when reading the audio result's data throws, which skips the rest of the 997
     * handling. vvid_catch plays the same part for 998.
     */
    private String aud_catch = "none";
    private String vvid_catch = "none";
    /**
     * This page's entry from the sound flags. Its first character decides voice_flag: any
     * character other than "n" means speech.
     */
    private String voice_string = "start";
    /**
     * Stays 0 until the spinner's first onItemSelected call has been skipped, then is 1 for the
     * rest of the activity's life. It is a boxed Integer: assigning null makes unboxing throw
     * NullPointerException, and == compares references, which only matches reliably within the
     * cached range of -128 to 127.
     */
    private Integer flag = 0;
    /**
     * Colour strings written to the row and note.html. "none" means nothing was loaded or picked;
     * note.html then gets "ffffff" as its background.
     */
    private String col_bk = "none";
    private String col_txt = "none";
    private String col_bar = "none";
    private String debug = "start";

    /**
     * Builds the screen from the intent in a fixed order: row and sizes, then page and file paths,
     * then pending work named by the "rec", "picture" and "video" extras, then the views and their
     * listeners. The paths must be set before the picture and video steps and before the views
     * test which files exist. The title and story text are loaded late, so a "new_text" or
     * "insert_text" extra can override the stored values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        // A saved state means this instance was recreated, for example after rotation.
        // onSaveInstanceState stores "tilted" every time, so a non-null tilt_flag makes the
        // picture and video steps below skip files the first instance already scaled.
        if (savedInstanceState!=null) {
            tilt_flag=savedInstanceState.getString("tilt_flag");
        }

        extras = getIntent().getExtras();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Opens stvb.db, creating it if needed. The handle stays open for the activity's whole
        // life, and every update below goes through it.
        db = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        record_number = extras.getString("record_number");
        // Fetches the story row by _id. record_number is pasted into the selection text here, so
        // it must be the plain row id; the updates further down pass it as a bound argument
        // instead.
        cur = db.query("story", null,
                "_id" + " =  '" + record_number
                        + "'", null, null, null, null);

        // Moves to the only expected row. With no row, moveToPosition returns false and column
        // reads throw, so only the reads guarded by getCount tolerate a missing row.
        cur.moveToPosition(0);


        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        density=metrics.density;

        // Screens of 320 dpi and above take one fixed set of base font size and coefficients.
        // Lower densities choose between a tablet set and a phone set through isTabletDevice.
        // Example: on a 320 dpi phone density is 2.0, fl and fl_base are 23, and
        // med_coefficient_land is 1.2, so a landscape picture's medium width is 650 × 2.0 × 1.2 =
        // 1560 pixels.
        int densityDpi = getResources().getDisplayMetrics().densityDpi;

        if (densityDpi>=320) {
            fl = (float) 23;
            fl_base = (float) 23;
            thumb_coefficient_land=1.7;
            thumb_coefficient_portrait=7.5;
            med_coefficient_land=1.2;
            med_coefficient_portrait=.75;
            thumb_coefficient_portrait_aviary=6;
            med_coefficient_portrait_aviary=0.75;
            thumb_coefficient_land_spen=1.5;
            thumb_coefficient_portrait_spen=6.5;
            med_coefficient_land_spen=1.2;
            med_coefficient_portrait_spen=.7;

        } else {
            if (isTabletDevice(this)==true) {
                fl = (float) 23;
                fl_base = (float) 23;
                thumb_coefficient_land=4.5;
                thumb_coefficient_portrait=6.5;
                med_coefficient_land=.8;
                med_coefficient_portrait=.55;
                thumb_coefficient_portrait_aviary=6;
                med_coefficient_portrait_aviary=0.75;
                thumb_coefficient_land_spen=4.5;
                thumb_coefficient_portrait_spen=6.5;
                med_coefficient_land_spen=.8;
                med_coefficient_portrait_spen=.7;
            } else {
                fl = (float) 17;
                fl_base = (float) 17;
                thumb_coefficient_land=3.6;
                thumb_coefficient_portrait=5.5;
                med_coefficient_land=.6;
                med_coefficient_portrait=.3;
                thumb_coefficient_portrait_aviary=5;
                med_coefficient_portrait_aviary=0.65;
                thumb_coefficient_land_spen=3.6;
                thumb_coefficient_portrait_spen=5.3;
                med_coefficient_land_spen=.6;
                med_coefficient_portrait_spen=.7;
            }
        }


        // Column 2 plus one gives page_number, and a missing row or a null value gives 1. Example:
        // a stored 4 gives 5, so the title page plus three story pages fit the text loops up to
        // index 2 and the sound-flag loops up to index 3.
        if (cur.getCount() != 0) {
            if (cur.isNull(2) == false) {
                page_number = cur.getInt(2) + 1;
            } else {
                page_number = 1;
            }
        } else
            page_number = 1;

        // Stored style overrides the density defaults. Column 7 replaces fl, and columns 10, 8 and
        // 9 give background, story text and title colours as strings Color.parseColor accepts,
        // such as "#336699". Only the background and title strings are copied into col_bk and
        // col_bar, so col_txt stays "none" until the user picks a text colour, and saves leave the
        // stored text colour alone until then.
        if (cur.getCount() > 0) {

            if (cur.isNull(7) == false) {
                fl = cur.getFloat(7);
            }

            if (cur.isNull(10) == true) {
                currtentColor = Color.WHITE;
            } else {
                currtentColor = Color.parseColor(cur.getString(10));
                col_bk = cur.getString(10);
            }

            if (cur.isNull(8) == true) {
                currtentColor_txt = Color.BLACK;
            } else {
                currtentColor_txt = Color.parseColor(cur.getString(8));
            }
            // title color
            if (cur.isNull(9) == true) {
                currtentColor_bar = Color.BLACK;
            } else {
                currtentColor_bar = Color.parseColor(cur.getString(9));
                col_bar = cur.getString(9);
            }
        }


        // Button that opens the colour picker for the story text. Its own label uses the density
        // base size, not the stored fl.
        b_text_color = (Button) findViewById(R.id.b_text_color);
        b_text_color.setTextSize(fl_base);
        b_text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker starts from the current story text colour. Cancelling leaves every
                // colour unchanged.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(edit.this, currtentColor_txt, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // Builds a "#rrggbb" string by dropping the first two hex digits, the
                        // alpha, of the ARGB int. Example: opaque 0xFF336699 gives "ff336699", so
                        // col_txt becomes "#336699". Parsing that string back into
                        // currtentColor_txt keeps the int in step with the string that gets saved.
                        col_txt="#"+Integer.toHexString(color).substring(2);
                        e_view_story0.setTextColor(color);
                        t_change_font.setTextColor(color);
                        currtentColor_txt=Color.parseColor(col_txt);
                    }
                });
                dialog.show();

            }
        });

        // The scroll view carries the page background. The title and story fields get the same
        // colour further down, so the page shows as one block.
        mlayout = (ScrollView) findViewById(R.id.pics_bk_edit);
        mlayout.setBackgroundColor(currtentColor);

        t_change_font = (TextView) findViewById(R.id.t_change_font);
        t_change_font.setTextSize(fl_base);

        // findViewById returns the same button as before, so this only applies the base text size
        // again. The click listener set above stays attached.
        b_text_color = (Button) findViewById(R.id.b_text_color);
        b_text_color.setTextSize(fl_base);
        // Before any spinner change, saves write this string, for example "23.0", as the font
        // size.
        fl5s=Float.toString(fl);
        fl5ss=Float.toString(fl);


        // Maps the current size to a spinner index by exact string match. Example: fl 23.0 gives
        // "23.0" and index 5. A size missing from this list leaves i at its field default of 0, so
        // the spinner opens on its first entry.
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

        // Items come from the planets_array resource. The chosen item's text becomes fl in the
        // listener, so the resource order has to match the index mapping above.
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.planets_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(i);
        spinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Works out the page from the "page" extra. "-1" and a missing extra both mean the title
        // page, kept directly in the record's directory. "0" is story page 1 in subdirectory 1,
        // and any other value n is page n + 1 in subdirectory n + 1. Example: page "2" gives
        // next_page 3, voice_page 4, mvoice_page 3 and the directory .../<record>/3/.
        if (getIntent().hasExtra("page") == true) {
            if ((extras.getString("page")).equals("-1") == true) {
                next_page = -1;
                voice_page = 1;
                mvoice_page = 0;


                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                        + "/");

            } else if ((extras.getString("page")).equals("0") == true) {
                next_page = 1;
                voice_page = 2;
                mvoice_page = 1;
                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                        + "/1/");
            } else {
                // Integer.parseInt throws NumberFormatException for a page extra that is not a
                // number, which ends onCreate.
                next_page = Integer.parseInt(extras.getString("page")) + 1;
                voice_page = Integer.parseInt(extras.getString("page")) + 2;
                mvoice_page = next_page;
                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                        + "/" + next_page + "/");
            }
        } else {
            next_page = 1;
            voice_page = 1;
            mvoice_page = 0;

            noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                    + "/");
        }

        // The page label uses the title colour and a size six points below the base size.
        t_page_nr = (TextView) findViewById(R.id.t_page_nr);
        t_page_nr.setTextSize(fl_base - 6);
        t_page_nr.setTextColor(currtentColor_bar);


        // voice_page above 1 means a story page, labelled with voice_page - 1. Example: page extra
        // "0" gives voice_page 2 and the label "Page 1".
        if (voice_page > 1) {
            t_page_nr.setVisibility(t_page_nr.VISIBLE);
            t_page_nr.setText("Page " + Integer.toString(voice_page - 1));
        } else {
            t_page_nr.setText("Title page");
        }

        // Column 6 holds the per-page sound flags. When it contains the separator it is split, and
        // this page's entry is picked by voice_page. Example: "n", separator, "y", separator, "n"
        // with voice_page 2 gives "y", so voice_flag becomes true. The array built with
        // page_number is replaced at once by the split result, so its length follows the stored
        // string.
        if (cur.getCount() != 0 && cur.isNull(6) == false) {
            if (cur.getString(6).contains("bubsnmq23")) {
                Pattern s = Pattern.compile("bubsnmq23");
                start_voice = new String[page_number];
                start_voice = s.split(cur.getString(6));
                voice_string = start_voice[voice_page - 1];
                if (!voice_string.substring(0,1).equals("n")) {
                    voice_flag = true;
                }
            } else if (getIntent().hasExtra("page") == false) {
                voice_string = cur.getString(6);
                if (!voice_string.substring(0,1).equals("n")) {
                    voice_flag = true;
                }
            }

        }

        // All per-page files hang off noteDir. pic.jpg is the source picture, and the medium image
        // and thumbnail are named after it.
        out = new File(noteDir, PicFileName);

        // outjpg is the medium image shown on screen and used by the rotate and annotate actions.
        // Whether it or outv exists decides whether the page counts as having an image.
        outjpg = new File(noteDir, PicFileName+".jpg");
        outa = new File(noteDir, audFileName);
        outv = new File(noteDir, "letter.mp4");

        uri = Uri.fromFile(out);
        urijpg = Uri.fromFile(outjpg);
        uria =  Uri.fromFile(outa);

        uriv=Uri.fromFile(outv);
        // uri_string and its audio and video twins are turned from file URIs into paths by
        // dropping the leading "file:/". The rest of the class builds sibling paths from
        // uri_string by appending to it or by replacing "pic.jpg" in it.
        uri_string = uri.toString();
        uri_string=uri_string.substring(6);

        uri_stringa = uria.toString();
        uri_stringa=uri_stringa.substring(6);

        uri_stringv = uriv.toString();
        uri_stringv=uri_stringv.substring(6);

        // A fixed size stands in for the display here. The smaller side, 650, becomes
        // screen_dim_small, and with density and the coefficients it sets every scaled image size
        // below.
        screen_height=700;
        screen_width=650;

        density=metrics.density;
        if (screen_width < screen_height) {
            screen_dim_small = screen_width;
        } else {
            screen_dim_small = screen_height;
        }


        // The "rec" extra, which copy adds after a sound file is picked, means the page now has a
        // clip. This page's sound flag is set to "n", the counter in column 11 is raised, and
        // note.html is written again from the stored title.
        if (getIntent().hasExtra("rec")==true) {
            ContentValues storyValues = new ContentValues();
            // The title field is not set up yet, so it is looked up here and given the stored
            // title that note.html is written from.
            e_view_title0 = (EditText) findViewById(R.id.e_view_title0);
            e_view_title0.setText(Html.fromHtml(cur.getString(3)));
            SpannableStringBuilder spanned = (SpannableStringBuilder) e_view_title0.getText();
            String html_text = Html.toHtml(spanned);
            String audio_text = "";


            // Rejoins the flags with this page's slot changed, over indices 0 to page_number - 2,
            // one per page including the title. Example: page_number 4, flags [y, y, y] and
            // mvoice_page 1 give "y", separator, "n", separator, "y". When there is no split
            // array, or column 4 is empty, the whole column becomes just "n".
            if ((cur.getString(4)).equals("") == false) {
                if (start_voice != null) {
                    start_voice[mvoice_page] = "n";
                    audio_text = start_voice[0];
                    for (int k = 1; k < page_number - 1; k++) {
                        audio_text = audio_text + "bubsnmq23" + start_voice[k];
                    }
                } else {
                    audio_text = "n";
                }
            } else
                audio_text = "n";

            storyValues.put("audio", audio_text);

            // Column 11 works as an edit counter kept as text, and each save writes it back one
            // higher. A null or non-numeric value makes parseInt throw; the catch only logs it,
            // and the update then runs without the counter.
            try {
                Log.w("edit count",cur.getString(11));
                storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The row is written before note.html, so a failure while writing the file still
            // leaves the database changed.
            db.update("story", storyValues, "_id=?", new String[] { record_number });
            // also modify the note
            try {
                // note.html always sits in the record's top directory, not in a page subdirectory.
                // noteDir keeps this top directory for the rest of the activity's life.
                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                        + "/");

                try{
                    noteDir.mkdirs();
                } catch (Exception e) {
                }

                File gpxfile = new File(noteDir, "note.html");
                FileWriter gpxwriter = new FileWriter(gpxfile);
                BufferedWriter out = new BufferedWriter(gpxwriter);

                // note.html holds the background hex without "#" ("ffffff" when none is stored), a
                // space, then the title HTML inside a span with the title colour and a pixel font
                // size of fl + 17 on tablets or fl + 23 elsewhere. Example: col_bk "#336699",
                // col_bar "#000000" and fl 23 on a phone give "336699 <span style='color: #000000;
                // font-size: 46px;'>", then the title, then "</span>".
                if (isTabletDevice(this)==true) {
                    if (col_bk.equals("none")==false) {
                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + e_view_title0.getText().toString() + "</span>");
                    } else {
                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                    }
                } else {
                    if (col_bk.equals("none")==false) {
                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                    } else {
                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                    }
                }

                out.close();

            } catch (IOException e) {
            }
            // A picked clip takes the place of speech, so the speaker icon below appears only if
            // letter.mp3 exists.
            voice_flag=false;
        }


        // A new picture is processed only when this is not a return from recording, video or text
        // from a file.
        if (getIntent().hasExtra("picture") == true && getIntent().hasExtra("rec") == false && getIntent().hasExtra("video") == false && !"insert_text".equals(extras.getString("from"))) {
            // tilt_flag limits this to the first instance. The "picture" extra here carries the
            // story text that the previous instance passed along; the picture itself is read from
            // pic.jpg at uri_string.
            if (extras.getString("picture") != null && tilt_flag == null) {

                Bitmap bm=null;

                try {

                    // Read dimensions of the image first, without actually reading the whole image
                    BitmapFactory.Options options_temp = new BitmapFactory.Options();
                    options_temp.inJustDecodeBounds = true;

                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are allocated. A file that cannot be decoded sets both to -1, and the
                    // full decode below then returns null.
                    BitmapFactory.decodeFile(uri_string, options_temp);

                    // Large sources are decoded subsampled to limit memory. Above 4000 pixels on
                    // either side one pixel in four per side is kept, and above 2000 one in two.
                    // Example: 3000x2000 decodes as 1500x1000, and 6000x4000 also decodes as
                    // 1500x1000.
                    if (options_temp.outWidth > 2000 || options_temp.outHeight > 2000) {

                        if (options_temp.outWidth > 4000 || options_temp.outHeight > 4000) {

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

                // A page with a video has no pic.jpg of its own, so the frame saved as pic.jpg.jpg
                // becomes the source instead.
                if (getIntent().hasExtra("video_annot") == true) {

                    try {
                        bm = BitmapFactory.decodeFile(uri_string + ".jpg");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

                // Both values come in extras set by the screen that started this one. Their "none"
                // defaults match none of the branches below that test them.
                if (extras.getString("pic_orientation")!=null) {
                    exif_present=extras.getString("pic_orientation");
                }
                if (extras.getString("from")!=null) {
                    from=extras.getString("from");
                }

                Bitmap bm_thumb =null;
                Bitmap bm_med =null;

                // Exactly one branch scales the picture, tried in this order: back from annotation
                // ("spen"), "sdcard", gallery EXIF "1", gallery EXIF "6", any other gallery pick,
                // then camera orientation "2", "1" and anything else. Each branch writes a medium
                // image to pic.jpg.jpg and a thumbnail to pic.jpg.PNG, both as JPEG data at
                // quality 100.
                if (bm != null) {




                    if (from.equals("spen")) {

                        // After annotating a plain picture, the page's video is deleted, because
                        // the annotated picture replaces it. An annotated video frame
                        // ("video_annot") keeps the video.
                        if (getIntent().hasExtra("video_annot")==false) {

                            try {
                                if (outv.delete())
                                {
                                    b_change_audio.setText("Add sound clip");
                                    b_change_audio.setVisibility(b_change_audio.VISIBLE);
                                    i_speaker.setImageResource(R.drawable.speaker);
                                    i_speaker.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Landscape, squares included: the medium image is screen_dim_med wide and
                        // the thumbnail screen_dim_thumb wide, each keeping the aspect ratio.
                        // Example at density 2.0 on a 320 dpi screen: 650 × 2.0 × 1.2 = 1560 and
                        // 1300 / 1.5 = 866, so a 1500x1000 source gives 1560x1040 and 866x577.
                        if (bm.getWidth() >= bm.getHeight()) {

                            debug="spen landscape";



                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land_spen);
                            // The inner cast truncates before the division by the double
                            // coefficient, and the outer cast truncates the quotient again.
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land_spen);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();
                            // Multiplying before dividing keeps precision in int arithmetic, and
                            // the product stays small. Example: 1000 × 1560 is 1,560,000.
                            new_picture_height = (picture_height * screen_dim_med / picture_width);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            // If scaling throws, bm_med stays null. The wrapped compress below
                            // then fails quietly, and pic.jpg.jpg is left as the empty file the
                            // stream created.
                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
                            } catch (Exception e) {
                            }


                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            // Opening the stream creates or truncates the file. A
                            // FileNotFoundException, such as a missing directory, skips the write
                            // without any message.
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                                } catch (Exception e) {
                                }
                                outStream.flush();
                                outStream.close();

                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }

                            // The thumbnail keeps the .PNG name that the rotate and delete actions
                            // use, even though its bytes are JPEG. BitmapFactory picks its decoder
                            // from the data, so reading it back still works.
                            File file_thumb = new File(uri_string + ".PNG");
                            OutputStream outStream_thumb = null;
                            try {

                                outStream_thumb = new FileOutputStream(file_thumb);
                                try {
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {
                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {
                            } catch (IOException e) {
                            }
                        } else {

                            // Portrait: the medium image is screen_dim_med tall and the thumbnail
                            // screen_dim_thumb wide. Example at density 2.0 on a 320 dpi screen:
                            // the thumbnail is 1300 / 6.5 = 200 wide, so a 1000x1500 source gives
                            // a 200x300 thumbnail.
                            debug="sdcard portrait";



                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_portrait_spen);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_portrait_spen);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();

                            // The width follows from the fixed height. Example: a 1000x1500 source
                            // with a medium height of 900 gives 1000 × 900 / 1500 = 600.
                            new_picture_width = (picture_width * screen_dim_med / picture_height);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }

                        }

                    }  else if (from.equals("sdcard")) {

                        try {
                            if (outv.delete()) {
                                b_change_audio.setText("Add sound clip");
                                b_change_audio.setVisibility(b_change_audio.VISIBLE);
                                i_speaker.setImageResource(R.drawable.speaker);
                                i_speaker.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                        // Pictures from "sdcard" replace a page video too. They then use the plain
                        // landscape coefficients, and the portrait branch below uses them as well.
                        if (bm.getWidth() >= bm.getHeight()) {

                            debug="sdcard landscape";



                            // Example at density 2.0 on a 320 dpi screen: 650 × 2.0 × 1.2 = 1560
                            // and 1300 / 1.7 = 764, so a 1500x1000 source gives 1560x1040 and a
                            // 764x509 thumbnail.
                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();
                            new_picture_height = (picture_height * screen_dim_med / picture_width);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }
                        } else {

                            debug="sdcard portrait";



                            // The portrait branch also sizes with the landscape coefficients, so
                            // the medium height equals the landscape medium width. Example at
                            // density 2.0 on a 320 dpi screen: a 1000x1500 source gives a
                            // 1040x1560 medium image and a 764x1146 thumbnail.
                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();

                            new_picture_width = (picture_width * screen_dim_med / picture_height);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }

                        }

                    } else if (exif_present.equals("1")) {

                        // EXIF orientation "1" means the stored pixels are already upright, so the
                        // picture is only scaled, choosing by width against height.
                        if (bm.getWidth() >= bm.getHeight()) {

                            debug="gallery exif landscape";



                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();
                            new_picture_height = (picture_height * screen_dim_med / picture_width);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }
                        } else {

                            debug="gallery exif portrait ???????";



                            // Sizes the medium image by height with the landscape factor, as the
                            // sdcard portrait branch does.
                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();

                            new_picture_width = (picture_width * screen_dim_med / picture_height);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {
                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }
                        }

                    }  else if (exif_present.equals("6")) {

                        // EXIF orientation "6" means the stored pixels must be turned 90 degrees
                        // clockwise to stand upright. Each image is scaled first and then rotated,
                        // so the rotation works on the smaller bitmap.
                        debug="gallery exif portrait";



                        screen_dim_med = (int) (screen_dim_small * density * med_coefficient_portrait);
                        screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                        picture_width = bm.getWidth();
                        picture_height = bm.getHeight();


                        // Positive angles turn clockwise on screen, which undoes orientation "6".
                        Matrix matrix1 = new Matrix();
                        matrix1.postRotate(90);


                        // The sizes are computed before rotation, so the medium image's side of
                        // length screen_dim_med is its height here and becomes its width after
                        // turning. Example at density 2.0 on a 320 dpi screen: a 1500x1000 source
                        // gives 1500 × 975 / 1000 = 1462, so the image is scaled to 1462x975 and
                        // turned to 975x1462.
                        new_picture_width = (picture_width * screen_dim_med / picture_height);
                        new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                        try {
                            bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                        } catch (Exception e) {
                        }
                        // createBitmap with the rotation matrix returns a new, turned bitmap. The
                        // thumbnail is treated the same way, so a 764x509 thumbnail becomes
                        // 509x764.
                        bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width, screen_dim_med, matrix1, true);

                        try {
                            bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                        } catch (Exception e) {
                        }
                        bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb, new_picture_height_thumb, matrix1, true);


                        File file = new File(uri_string + ".jpg");
                        OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            try {
                                bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                            } catch (Exception e) {
                            }
                            outStream_thumb.flush();
                            outStream_thumb.close();

                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }
                    } else if (getIntent().hasExtra("picture_from_gallery")==true) {
                        // Gallery picks without a usable EXIF orientation go by width against
                        // height alone.
                        if (bm.getWidth() >= bm.getHeight()) {

                            debug="gallery no exif landscape";



                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_land);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();
                            new_picture_height = (picture_height * screen_dim_med / picture_width);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }
                        } else {

                            debug="gallery no exif portrait";



                            // Portrait gallery pictures use the portrait pair. Example at density
                            // 2.0 on a 320 dpi screen: medium height 650 × 2.0 × 0.75 = 975 and
                            // thumbnail width 1300 / 7.5 = 173, so a 1000x1500 source gives
                            // 650x975 and 173x259.
                            screen_dim_med = (int) (screen_dim_small * density * med_coefficient_portrait);
                            screen_dim_thumb = (int) ((int) (screen_dim_small * density) / thumb_coefficient_portrait);
                            picture_width = bm.getWidth();
                            picture_height = bm.getHeight();

                            new_picture_width = (picture_width * screen_dim_med / picture_height);
                            new_picture_height_thumb = (picture_height * screen_dim_thumb / picture_width);


                            try {
                                bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                            } catch (Exception e) {
                            }
                            try {
                                bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                            } catch (Exception e) {
                            }
                            // Write the image into a file using the compress method


                            File file = new File(uri_string + ".jpg");
                            OutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(file);
                                try {
                                    bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                    bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                                } catch (Exception e) {

                                }
                                outStream_thumb.flush();
                                outStream_thumb.close();

                            } catch (FileNotFoundException e) {

                            } catch (IOException e) {

                            }

                        }

                    } else if (extras.getString("camera_orientation").equals("2")) {

                        // Camera orientation "2" is landscape, and the picture is only scaled, as
                        // wide images are elsewhere.
                        debug="camera landscape"+ extras.getString("camera_orientation");


                        // Example at density 2.0 on a 320 dpi screen: 1560 and 764, so a 1600x1200
                        // photo gives 1560x1170 and a 764x573 thumbnail.
                        screen_dim_med=(int) (screen_dim_small*density*med_coefficient_land);
                        screen_dim_thumb=(int) ((int)(screen_dim_small*density)/thumb_coefficient_land);
                        picture_width = bm.getWidth();
                        picture_height = bm.getHeight();
                        new_picture_height=(picture_height*screen_dim_med/picture_width);
                        new_picture_height_thumb=(picture_height*screen_dim_thumb/picture_width);


                        try {
                            bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
                        }catch (Exception e) {
                        }
                        try {
                            bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                        } catch (Exception e){}
                        // Write the image into a file using the compress method


                        File file = new File(uri_string + ".jpg");
                        OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            try {
                                bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                            } catch (Exception e) {

                            }
                            outStream_thumb.flush();
                            outStream_thumb.close();

                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }

                    } else if (extras.getString("camera_orientation").equals("1")) {

                        // Camera orientation "1" rotates by 90 degrees a picture wider than tall and
                        // any other value except "2" rotates by 270.
                        debug="camera portrait reversed.."+ extras.getString("camera_orientation");


                        // Portrait camera pictures are sized for a portrait result. The medium
                        // image's side of length screen_dim_med is its height before the rotation
                        // below.
                        screen_dim_med=(int) (screen_dim_small*density*med_coefficient_portrait);
                        screen_dim_thumb=(int) ((int)(screen_dim_small*density)/thumb_coefficient_land);
                        picture_width = bm.getWidth();
                        picture_height = bm.getHeight();


                        new_picture_width=(picture_width*screen_dim_med/picture_height);
                        new_picture_height_thumb=(picture_height*screen_dim_thumb/picture_width);



                        Matrix matrix1 = new Matrix();
                        // A picture that is already taller than wide keeps the identity matrix, so
                        // the createBitmap calls below copy it without turning it.
                        if (picture_width > picture_height) {
                            matrix1.postRotate(90);
                        }

                        try {
                            bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                        }catch (Exception e) {
                        }

                        // With the rotation, the medium image's size swaps. Example: 1462x975
                        // becomes 975x1462.
                        bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width, screen_dim_med, matrix1, true);


                        try {
                            bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                        } catch (Exception e){}

                        bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb, new_picture_height_thumb, matrix1, true);


                        File file = new File(uri_string + ".jpg");
                        OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            try {
                                bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                            } catch (Exception e) {

                            }
                            outStream_thumb.flush();
                            outStream_thumb.close();

                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }

                    } else {

                        // Any other orientation value, including "0" when no capture recorded one,
                        // turns both images by 270 degrees whatever their shape.
                        debug="camera portrait.."+ extras.getString("camera_orientation");

                        screen_dim_med=(int) (screen_dim_small*density*med_coefficient_portrait);
                        screen_dim_thumb=(int) ((int)(screen_dim_small*density)/thumb_coefficient_land);
                        picture_width = bm.getWidth();
                        picture_height = bm.getHeight();


                        new_picture_width=(picture_width*screen_dim_med/picture_height);
                        new_picture_height_thumb=(picture_height*screen_dim_thumb/picture_width);

                        Matrix matrix1 = new Matrix();
                        // 270 degrees clockwise is a quarter turn counter-clockwise.
                        matrix1.postRotate(270);

                        try {
                            bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
                        }catch (Exception e) {
                        }
                        bm_med = Bitmap.createBitmap(bm_med, 0, 0, new_picture_width, screen_dim_med, matrix1, true);

                        try {
                            bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
                        } catch (Exception e){}
                        bm_thumb = Bitmap.createBitmap(bm_thumb, 0, 0, screen_dim_thumb, new_picture_height_thumb, matrix1, true);



                        File file = new File(uri_string + ".jpg");
                        OutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(file);
                            try {
                                bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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
                                bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
                            } catch (Exception e) {

                            }
                            outStream_thumb.flush();
                            outStream_thumb.close();

                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }




                    }

                }

                // recycle frees the pixel memory of the source and of both scaled copies now that
                // they are written.
                if (bm!=null) {
                    bm.recycle();
                    bm_med.recycle();
                    bm_thumb.recycle();
                }
            }
        }

        // video
        if (getIntent().hasExtra("video") == true && tilt_flag == null) {



            // The video's frames are taken from the letter.mp4 copied into the page directory.
            File big_version = new File(noteDir, "letter.mp4");
            String big_version_path = big_version.getPath();


            // camera_orientation has to be present here, because equals is called on the value.
            // "2" sizes the frames as landscape, and every other value as portrait.
            if (extras.getString("camera_orientation").equals("2")) {

                debug="video landscape"+ extras.getString("camera_orientation");


                screen_dim_med=(int) (screen_dim_small*density*med_coefficient_land);
                screen_dim_thumb=(int) ((int)(screen_dim_small*density)/thumb_coefficient_land);

                // FULL_SCREEN_KIND asks for a full-size frame; the MINI_KIND call below asks for a
                // small one. Both return null when no frame can be read.
                Bitmap bmv = ThumbnailUtils.createVideoThumbnail(big_version_path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                // File.length returns 0 both for a missing file and for an empty one; that case,
                // and a video with no frame to take, shows the toast instead.
                if (big_version.length() != 0 && bmv != null) {

                    Bitmap bmv_thumb;
                    picture_width = bmv.getWidth();
                    picture_height = bmv.getHeight();
                    new_picture_height=(picture_height*screen_dim_med/picture_width);
                    new_picture_height_thumb=(picture_height*screen_dim_thumb/picture_width);

                    try {
                        bmv = Bitmap.createScaledBitmap(bmv, screen_dim_med, new_picture_height, true);
                    } catch (Exception e) {
                    }

                    // The thumbnail is taken as a separate small frame but scaled to the size
                    // worked out from the full frame's proportions.
                    bmv_thumb = ThumbnailUtils.createVideoThumbnail(big_version_path, MediaStore.Images.Thumbnails.MINI_KIND);
                    try {
                        bmv_thumb = Bitmap.createScaledBitmap(bmv_thumb, screen_dim_thumb, new_picture_height_thumb, true);
                    } catch (Exception e) {
                    }

                    // The frame files use the same names as a picture's derived files, so the
                    // image view, rotate and annotate treat a video page like a picture page.
                    File file = new File(noteDir, "pic.jpg.jpg");
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        try {
                            bmv.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        } catch (Exception e) {
                        }
                        outStream.flush();
                        outStream.close();

                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    }

                    File file_thumb = new File(noteDir, "pic.jpg.PNG");
                    OutputStream outStream_thumb = null;
                    try {

                        outStream_thumb = new FileOutputStream(file_thumb);
                        try {
                            // This thumbnail is written as PNG data.
                            bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100, outStream_thumb);
                        } catch (Exception e) {
                        }
                        outStream_thumb.flush();
                        outStream_thumb.close();

                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    }
                }else {


                    Toast.makeText(this, "File format not supported", Toast.LENGTH_LONG).show();
                }
            } else {

                debug="video portrait"+ extras.getString("camera_orientation");


                screen_dim_med=(int) (screen_dim_small*density*med_coefficient_land);
                screen_dim_thumb=(int) ((int)(screen_dim_small*density)/thumb_coefficient_land);



                Bitmap bmv=ThumbnailUtils.createVideoThumbnail(big_version_path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                if (big_version.length()!=0 && bmv != null){

                    Bitmap bmv_thumb;
                    picture_width = bmv.getWidth();
                    picture_height = bmv.getHeight();

                    new_picture_width=(picture_width*screen_dim_med/picture_height);
                    // Portrait frames are scaled by height: the medium one to screen_dim_med and
                    // the thumbnail to screen_dim_thumb. Example at density 2.0 on a 320 dpi
                    // screen: a 720x1280 frame gives 877x1560 and a 429x764 thumbnail.
                    int new_picture_width_thumb=(picture_width*screen_dim_thumb/picture_height);


                    try {
                        bmv = Bitmap.createScaledBitmap(bmv, new_picture_width, screen_dim_med, true );
                    } catch (Exception e) {
                    }

                    bmv_thumb=ThumbnailUtils.createVideoThumbnail(big_version_path, MediaStore.Images.Thumbnails.MINI_KIND);
                    try {
                        bmv_thumb = Bitmap.createScaledBitmap(bmv_thumb, new_picture_width_thumb, screen_dim_thumb, true );
                    } catch (Exception e) {
                    }


                    File file = new File(noteDir, "pic.jpg.jpg");
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        try {
                            bmv.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        } catch (Exception e) {
                        }
                        outStream.flush();
                        outStream.close();

                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    }

                    File file_thumb = new File(noteDir, "pic.jpg.PNG");
                    OutputStream outStream_thumb = null;
                    try {

                        outStream_thumb = new FileOutputStream(file_thumb);
                        try {
                            bmv_thumb.compress(Bitmap.CompressFormat.PNG, 100, outStream_thumb);
                        } catch (Exception e) {
                        }
                        outStream_thumb.flush();
                        outStream_thumb.close();

                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    }

                }else {
                    Toast.makeText(this, "File format not supported", Toast.LENGTH_LONG).show();

                }
            }

        }

        // The view is made visible when a medium image or a video exists. Otherwise it keeps its
        // layout visibility.
        i_pict00 = (ImageView) findViewById(R.id.i_pict00);

        if (outjpg.exists() == true  ||  outv.exists()==true) {
            i_pict00.setVisibility(View.VISIBLE);
        }

        // Reads pic.jpg.jpg, which a video page also has once its frame is written.
        i_pict00.setImageURI(Uri.parse(uri_string+".jpg"));

        registerForContextMenu(i_pict00);

        e_view_title0 = (EditText) findViewById(R.id.e_view_title0);
        e_view_title0.setHint("Text here, long press on images to edit");

        // detect if image or not
        if (i_pict00.getVisibility() == View.GONE ) {
            // A hidden image means a text-only page, so the title is centred. Paragraph tags, with
            // or without quotes around the dir value, are dropped, and each paragraph end becomes
            // two line breaks. The trailing cut removes 9 characters: "<br><br>" and the newline
            // after it.
            String title_html = cur.getString(3).replace("<p dir=ltr>", "").replace("<p dir=rtl>", "").replace("<p dir=\"rtl\">", "").replace("<p dir=\"ltr\">", "").replace("</p>", "<br><br>");
            // erase trailing carrage returns
            if (title_html.endsWith("<br><br>\n")) {
                title_html = title_html.substring(0, title_html.length() - 9);
            }
            e_view_title0.setText(Html.fromHtml(title_html));
            e_view_title0.setGravity(Gravity.CENTER);
        } else {
            String title_html = cur.getString(3).replace("<p dir=ltr>", "").replace("<p dir=rtl>", "").replace("<p dir=\"rtl\">", "").replace("<p dir=\"ltr\">", "").replace("</p>", "<br><br>");
            // erase trailing carrage returns
            if (title_html.endsWith("<br><br>\n")) {
                title_html = title_html.substring(0, title_html.length() - 9);
            }
            e_view_title0.setText(Html.fromHtml(title_html));
        }

        // new_text carries the title as it was edited before a restart, so unsaved title edits
        // survive a trip through another screen.
        if (getIntent().hasExtra("new_text") == true) {
            e_view_title0.setText(Html.fromHtml(extras.getString("new_text")));
        }

        // The title is shown 5 points larger than the story text and in the title colour.
        e_view_title0.setTextColor(currtentColor_bar);
        e_view_title0.setTextSize(fl + 5);
        e_view_title0.setBackgroundColor(currtentColor);

        e_view_story0 = (EditText) findViewById(R.id.e_view_story0);
        e_view_story0.setTextSize(fl);
        e_view_story0.setTextColor(currtentColor_txt);
        e_view_story0.setBackgroundColor(currtentColor);

        i_speaker = (ImageView) findViewById(R.id.i_speaker);

        // The icon shows a video arrow when a video exists, a speaker when speech is on or a clip
        // exists, and nothing otherwise. video_flag1 records the video case for the click handler.
        if (outv.exists()==true){
            i_speaker.setImageResource(R.drawable.video_arrow);
            i_speaker.setVisibility(View.VISIBLE);
            video_flag1=true;
        } else if (voice_flag==true || outa.exists() == true){
            i_speaker.setImageResource(R.drawable.speaker);
            i_speaker.setVisibility(View.VISIBLE);
        } else {
            i_speaker.setVisibility(View.GONE);
        }

        // Taps toggle playback. While toggle_speaker is true on a non-video page, a tap stops the
        // player and speech. Otherwise a video opens in a player app, a speech page starts the
        // text-to-speech check, and a clip page plays letter.mp3. The icon shows stop while
        // toggle_speaker is true, and the completion callbacks set it back.
        i_speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Video pages never take this branch, so a tap on them always opens the video.
                if (toggle_speaker==true && video_flag1==false){
                    if (mp!=null) {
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
                    toggle_speaker=false;
                }
                else if (outv.exists() == true){
                    // ACTION_VIEW with the video's file URI and the type video/mp4. The chooser
                    // lets the user pick a player, and a failure to start one is ignored.
                    Intent intent=new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(uriv, "video/mp4");
                    try {
                        startActivity(Intent.createChooser(intent, "choose"));
                    } catch (Exception e){}
                } else if (voice_flag==true){


                    // The check runs in another activity. Speech starts only after
                    // onActivityResult creates the engine and the engine calls onInit.
                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    //start the checking intent for TTS
                    startActivityForResult(checkTTSIntent, MY_DATA_CHECK_CODE);

                    // The icon turns to stop at once, before the engine is ready, so a second tap
                    // can stop speech as it starts.
                    i_speaker.setImageResource(R.drawable.stop_speaker);
                    toggle_speaker=true;
                } else {
                    if (outa.exists() == true) {
                        mp = MediaPlayer.create(edit.this, uria);
                        mp.setVolume(1.0f, 1.0f);
                        mp.start();
                        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                i_speaker.setImageResource(R.drawable.speaker);
                                toggle_speaker = false;
                            }


                        });

                    }
                    // Set even when no clip exists, so the next tap goes to the stop branch and
                    // puts the icon back.
                    i_speaker.setImageResource(R.drawable.stop_speaker);
                    toggle_speaker=true;
                }
            }
        });


        i_pict00 = (ImageView) findViewById(R.id.i_pict00);

        if (outjpg.exists() == true  ||  outv.exists()==true) {
            i_pict00.setVisibility(View.VISIBLE);
        }
                i_pict00.setImageURI(Uri.parse(uri_string+".jpg"));

        registerForContextMenu(i_pict00);

        // Going back restarts this screen on the page before. mTts is shut down as well as
        // stopped, so later speech needs a new engine, which the check path creates.
        b_previous_page0 = (ImageButton) findViewById(R.id.b_previous_page0);
        b_previous_page0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (toggle_speaker==true){
                    if (mp!=null) {
                    try {
                        mp.stop();
                        mp.release();
                    } catch (IllegalStateException e) {

                    }

                }

                i_speaker.setImageResource(R.drawable.speaker);
                toggle_speaker=false;
                if (mTts != null) {
                    mTts.stop();
                    mTts.shutdown();

                }
                }

                Intent pageIntent = new Intent(edit.this, edit.class);
                pageIntent.putExtra("record_number", record_number);
                pageIntent.putExtra("previous","previous");
                // Stepping back two from next_page gives the previous page's extra. Example: on
                // page extra "2" (next_page 3) it sends "1", and on the first story page
                // (next_page 1) it sends "-1", the title page.
                next_page=next_page-2;
                pageIntent.putExtra("page", Integer.toString(next_page));

                // connect and from1 are passed on unchanged with every restart, so the values last
                // across page changes.
                if (getIntent().hasExtra("connect") == true) {
                    if (extras.getString("connect").equals("connected") == true) {
                        pageIntent.putExtra("connect", "connected");
                    } else {
                        pageIntent.putExtra("connect", "disconnected");
                    }
                }
                if (getIntent().hasExtra("from1") == true) {
                    pageIntent.putExtra("from1", extras.getString("from1"));
                }
                startActivity(pageIntent);
                finish();

            }
        });

        // Delete asks for confirmation. All changes to rows and files happen in the dialog's
        // Delete handler.
        b_delete = (Button) findViewById(R.id.b_delete);
        b_delete.setTextSize(fl_base);
        b_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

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

                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent pageIntent = new Intent(edit.this, edit.class);
                        pageIntent.putExtra("record_number", record_number);


                        // Chooses where to land after deleting. On the last story page (next_page
                        // equals page_number - 2) it goes to the page before; elsewhere it stays
                        // at the same place, where the next page now sits. Example with three
                        // story pages (page_number 5): deleting page 3 sends "1", which opens page
                        // 2, and deleting page 2 also sends "1", which opens the old page 3.
                        if (next_page == page_number - 2) {
                            pageIntent.putExtra("page", Integer.toString(next_page - 2));
                        } else {
                            pageIntent.putExtra("page", Integer.toString(next_page - 1));
                        }
                        // also modify the database
                        ContentValues storyValues = new ContentValues();

                        // Outside story pages, or when column 4 has no separator, the story column
                        // is written empty.
                        if (getIntent().hasExtra("page") == true) {
                            if (cur.getString(4).equals("") == false) {
                                if (start != null) {
                                    // The deleted page's slot gets a marker, and the join then
                                    // removes it with its separator. Example with start [A, B, C]
                                    // and page_number 5: deleting page 2 gives "A", separator,
                                    // "C". Deleting page 1 first leaves a leading separator, and
                                    // the 9-character cut below removes it, leaving "B",
                                    // separator, "C".
                                    start[next_page - 1] = "skip3ecb2skip";
                                    story_text = start[0];
                                    for (int k = 1; k < page_number - 2; k++) {
                                        story_text = story_text + "aubsnmq23" + start[k];
                                        story_text = story_text.replace("aubsnmq23skip3ecb2skip", "");
                                        story_text = story_text.replace("skip3ecb2skip", "");
                                    }

                                    // "aubsnmq23" is 9 characters, so the cut removes exactly one
                                    // leading separator.
                                    if (story_text.length() > 9 && story_text.substring(0, 9).equals("aubsnmq23") == true) {
                                        story_text = story_text.substring(9, story_text.length());
                                    }

                                } else {
                                    story_text = "";
                                }
                            } else {
                                story_text = "";
                            }
                        } else {
                            story_text = "";
                        }
                        // The story column is written only from a story page, where the field is
                        // shown.
                        if (e_view_story0.getVisibility() == View.VISIBLE) {
                            storyValues.put("story_text", story_text);
                        }

                        String audio_text = "";


                        if ((cur.getString(4)).equals("") == false) {
                            if (start_voice != null) {
                                // The sound flags lose this page's slot the same way, with the
                                // "bubsnmq23" separator and the 0-based mvoice_page index. The
                                // title's slot at index 0 is never the deleted one here.
                                start_voice[mvoice_page] = "skip3ecb2skip";
                                audio_text = start_voice[0];
                                for (int k = 1; k < page_number - 1; k++) {
                                    audio_text = audio_text + "bubsnmq23" + start_voice[k];
                                    audio_text = audio_text.replace("bubsnmq23skip3ecb2skip", "");
                                    audio_text = audio_text.replace("skip3ecb2skip", "");
                                }
                            } else {
                                audio_text = "";
                            }
                        } else
                            audio_text = "";

                        storyValues.put("audio", audio_text);


                        // Deleting the files removes this page's picture, medium image, thumbnail,
                        // video and sound clip.
                        try {
                            out.delete();
                            File outx = new File(uri_string+".jpg");
                            outx.delete();
                            File outpngx = new File(uri_string+".PNG");
                            outpngx.delete();
                            outv.delete();
                            outa.delete();
                            // File.delete removes a directory only when it is empty, so this
                            // succeeds only once every file in the page directory is gone.
                            noteDir.delete();
                        } catch (Exception e) {
                        }

                        // Moves each later page directory down by one. Example: deleting page 2
                        // renames .../3 to .../2, then .../4 to .../3, and so on. The paths come
                        // from replacing the "<record>/<next_page>" part of noteDir's path, and
                        // renameTo simply returns false for directories that do not exist.
                        for (int k = 0; k < page_number - 1; k++) {
                            File file_old = new File(noteDir.getAbsolutePath().replace("TVBillboardCreator/" + record_number + "/" + next_page, "TVBillboardCreator/" + record_number + "/" + (next_page + k + 1)));
                            File file_new = new File(noteDir.getAbsolutePath().replace("TVBillboardCreator/" + record_number + "/" + next_page, "TVBillboardCreator/" + record_number + "/" + (next_page + k)));
                            file_old.renameTo(file_new);
                        }

                        // page_number - 2 is one less than the stored count, which was page_number
                        // - 1.
                        storyValues.put("pages", page_number - 2);



                        try {
                            Log.w("edit count",cur.getString(11));
                            storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }



                        db.update("story", storyValues, "_id=?", new String[] { record_number });

                        try {
                            noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                                    + "/");

                            try{
                                noteDir.mkdirs();
                            } catch (Exception e) {
                            }

                            // note.html is written again from the title field as it is now, with
                            // the current colours and size.
                            File gpxfile = new File(noteDir, "note.html");
                            FileWriter gpxwriter = new FileWriter(gpxfile);
                            BufferedWriter out = new BufferedWriter(gpxwriter);

                            SpannableStringBuilder spanned1 = (SpannableStringBuilder) e_view_title0.getText();
                            String html_text = Html.toHtml(spanned1);

                            if (isTabletDevice(edit.this)==true) {

                                if (col_bk.equals("none")==false) {
                                    out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                } else {
                                    out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                }


                            } else {

                                if (col_bk.equals("none")==false) {
                                    out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                } else {
                                    out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                }
                            }

                            out.close();


                        } catch (IOException e) {
                        }

                        // Intent to launch edit.java
                        if (getIntent().hasExtra("connect") == true) {
                            if (extras.getString("connect").equals("connected") == true) {
                                pageIntent.putExtra("connect", "connected");
                            } else {
                                pageIntent.putExtra("connect", "disconnected");
                            }
                        }
                        if (getIntent().hasExtra("from1") == true) {
                            pageIntent.putExtra("from1", extras.getString("from1"));
                        }
                        // The new instance opens the page chosen above, and this one closes.
                        startActivity(pageIntent);
                        finish();
                    }
                };
                DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                };
                // Cancel does nothing, and the page stays as it was.
                new AlertDialog.Builder(edit.this)
                        .setTitle("Confirm delete page:")
                        .setPositiveButton("Delete", okButtonListener)
                        .setNegativeButton("Cancel", cancelButtonListener)
                        .show();


            }
        });

        // Title page: the story field, its colour button and the previous button are hidden.
        if (next_page == -1 || getIntent().hasExtra("page") == false) {
            e_view_story0.setVisibility(View.GONE);
            b_text_color.setVisibility(b_text_color.GONE);
            // Setting next_page to 0 makes next send page "0" (the first story page), add send
            // "1", and onInit speak the title.
            next_page = 0;
            b_previous_page0.setVisibility(View.GONE);
        } else {
            // Without the separator, column 4 holds only the first page's text. With it, the split
            // gives one entry per story page.
            if (cur.getString(4).contains("aubsnmq23") == false) {
                e_view_story0.setText(cur.getString(4));
            } else {
                Pattern s = Pattern.compile("aubsnmq23");
                start = new String[page_number];
                // The limit -1 keeps trailing empty pages, so every page has its entry.
                start = s.split(cur.getString(4), -1);
                // next_page - 1 is this page's 0-based index. Example: page extra "0" gives index
                // 0.
                e_view_story0.setText(start[next_page - 1]);
            }
            // Text from a file comes back with the page's text and the file's lines.
            if (getIntent().hasExtra("picture") && "insert_text".equals(extras.getString("from"))) {
                e_view_story0.setText(extras.getString("picture"));
            }
            // Story pages hide the title and offer delete.
            e_view_title0.setVisibility(View.GONE);
            b_delete.setVisibility(b_delete.VISIBLE);
        }

        // Add page hands over to add_story and closes this screen. Its "page" is next_page + 1:
        // "1" from the title page, and "4" from page extra "2".
        b_add_pg = (Button) findViewById(R.id.b_add_pg);
        b_add_pg.setTextSize(fl_base);
        b_add_pg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (toggle_speaker==true){
                    if (mp!=null) {
                        try {
                            mp.stop();
                            mp.release();
                        } catch (IllegalStateException e) {

                        }

                    }

                    i_speaker.setImageResource(R.drawable.speaker);
                    toggle_speaker=false;

                    if (mTts != null) {
                        mTts.stop();
                        mTts.shutdown();
                    }
                }

                Intent pageIntent = new Intent(edit.this, add_story.class);
                pageIntent.putExtra("record_number", record_number);

                pageIntent.putExtra("page", Integer.toString(next_page + 1));

                if (getIntent().hasExtra("connect") == true) {
                    if (extras.getString("connect").equals("connected")==true) {
                        pageIntent.putExtra("connect", "connected");
                    } else {
                        pageIntent.putExtra("connect", "disconnected");
                    }

                }
                if (getIntent().hasExtra("from1") == true) {
                    pageIntent.putExtra("from1", extras.getString("from1"));
                }

                startActivity(pageIntent);
                finish();

            }
        });

        // Next is hidden on the last page, where next_page reaches page_number - 2. Example: with
        // page_number 5 the button is hidden on next_page 3. On a title page with no story pages,
        // page_number 2 hides it at next_page 0.
        b_next_page0 = (ImageButton) findViewById(R.id.b_next_page0);
        if (next_page>=page_number-2){
            b_next_page0.setVisibility(View.GONE);
        } else {
            b_next_page0.setVisibility(b_next_page0.VISIBLE);
        }
        b_next_page0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (toggle_speaker==true){
                    if (mp!=null) {
                        try {
                            mp.stop();
                            mp.release();
                        } catch (IllegalStateException e) {

                        }

                    }

                    i_speaker.setImageResource(R.drawable.speaker);
                    toggle_speaker=false;
                    if (mTts != null) {
                        mTts.stop();
                        mTts.shutdown();
                    }
                }


                Intent pageIntent = new Intent(edit.this, edit.class);
                pageIntent.putExtra("record_number", record_number);
                // Sending next_page as the page extra gives the following page, because the new
                // instance adds one. Example: next_page 3 sends "3", which opens next_page 4.
                pageIntent.putExtra("page", Integer.toString(next_page));
                if (getIntent().hasExtra("connect") == true) {
                    if (extras.getString("connect").equals("connected") == true) {
                        pageIntent.putExtra("connect", "connected");
                    } else {
                        pageIntent.putExtra("connect", "disconnected");
                    }
                }
                if (getIntent().hasExtra("from1") == true) {
                    pageIntent.putExtra("from1", extras.getString("from1"));
                }
                startActivity(pageIntent);
                finish();

            }
        });

        // The last page offers add page. On other pages the button keeps its layout visibility.
        if (next_page>=page_number-2){
            b_next_page0.setVisibility(View.GONE);
            b_add_pg.setVisibility(b_add_pg.VISIBLE);
        }

        // change audio
        b_change_audio = (Button) findViewById(R.id.b_change_audio);
        // This button opens the sound choices. The handler below picks an action by item position.
        b_change_audio.setTextSize(fl_base);

        b_change_audio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (toggle_speaker==true){
                    if (mp!=null) {
                        try {
                            mp.stop();
                            mp.release();
                        } catch (IllegalStateException e) {

                        }

                    }

                    i_speaker.setImageResource(R.drawable.speaker);
                    toggle_speaker=false;
                    if (mTts != null) {
                        mTts.stop();
                        mTts.shutdown();
                    }
                }


                // The handler goes by position, so the order must stay: 0 playlist, 1 files, 2
                // record now, 3 speech, 4 no sound.
                String[] items = { "From PlayList", "From files","Record sound now", "Let The Voice read it","No sound" };
                AlertDialog.Builder builder = new AlertDialog.Builder(edit.this);
                builder.setTitle("Select sound clip");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int item) {

                        // Recording goes to AudioRecorder with the story text and the clip's
                        // target path. This screen stays open behind it.
                        if (item == 2) {

                            Intent recorderIntent = new Intent(edit.this, AudioRecorder.class);

                            try{
                                noteDir.mkdirs();
                            } catch (Exception e ){}

                            recorderIntent.putExtra("record_number", record_number);
                            recorderIntent.putExtra("picture", e_view_story0.getText().toString());

                            if (getIntent().hasExtra("page") == true) {
                                // next_page - 1 reproduces this page's extra. Example: next_page 3
                                // sends "2", which opens next_page 3 again.
                                recorderIntent.putExtra("page", Integer.toString(next_page - 1));
                            }

                            // The recorder writes straight to this page's letter.mp3.
                            recorderIntent.putExtra("path", outa.toString());
                            recorderIntent.putExtra("from", "edit");

                            if (getIntent().hasExtra("connect") == true) {
                                if (extras.getString("connect").equals("connected") == true) {
                                    recorderIntent.putExtra("connect", "connected");
                                } else {
                                    recorderIntent.putExtra("connect", "disconnected");
                                }
                            }

                            if (getIntent().hasExtra("from1") == true) {
                                recorderIntent.putExtra("from1", extras.getString("from1"));
                            }

                            startActivity(recorderIntent);

                        } else if (item == 3) {

                            // Speech sets this page's flag to "y" and writes the row at once, with
                            // no clip file involved.
                            ContentValues storyValues = new ContentValues();
                            String audio_text="";

                            if ((cur.getString(4)).equals("")==false) {
                                if (start_voice != null) {
                                    // Example: flags [n, n, n] and mvoice_page 2 give "n",
                                    // separator, "n", separator, "y". With no split array, or
                                    // empty story text, the whole column becomes "y".
                                    start_voice[mvoice_page]="y";
                                    audio_text=start_voice[0];
                                    for (int k = 1; k < page_number-1; k++) {
                                        audio_text = audio_text + "bubsnmq23" + start_voice[k];
                                    }
                                } else {audio_text="y";}
                            } else
                                audio_text="y";

                            storyValues.put("audio", audio_text);
                            try {
                                Log.w("edit count", cur.getString(11));
                                storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            db.update("story", storyValues, "_id=?", new String[]{record_number});

                            try {
                                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                                        + "/");

                                try{
                                    noteDir.mkdirs();
                                } catch (Exception e) {
                                }

                                File gpxfile = new File(noteDir, "note.html");
                                FileWriter gpxwriter = new FileWriter(gpxfile);
                                BufferedWriter out = new BufferedWriter(gpxwriter);
                                SpannableStringBuilder spanned = (SpannableStringBuilder) e_view_title0.getText();
                                String html_text = Html.toHtml(spanned);

                                if (isTabletDevice(edit.this)==true) {

                                    if (col_bk.equals("none")==false) {
                                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                    } else {
                                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                    }


                                } else {

                                    if (col_bk.equals("none")==false) {
                                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                    } else {
                                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                    }
                                }
                                out.close();
                            } catch (IOException e) {
                            }
                            // The speaker appears at once, and because voice_flag is now true, a
                            // tap starts the speech check.
                            voice_flag=true;
                            i_speaker.setVisibility(View.VISIBLE);
                            b_change_audio.setText("Change sound clip");

                        } else if (item == 1) {

                            // External storage shared over USB does not report MEDIA_MOUNTED, so
                            // the browser is not opened.
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
                            } else {
                                SpannableStringBuilder spanned = (SpannableStringBuilder) e_view_title0.getText();
                                String html_text = Html.toHtml(spanned);
                                Intent browserIntent = new Intent(edit.this, AndroidFileBrowserAudio.class);
                                try{
                                    noteDir.mkdirs();
                                } catch (Exception e) {
                                }
                                browserIntent.putExtra("record_number", record_number);
                                browserIntent.putExtra("picture", e_view_story0.getText().toString());
                                if ((getIntent().hasExtra("page")) == true) {
                                    browserIntent.putExtra("page", extras.getString("page"));
                                }
                                // When first_page is set, only the title and style are saved
                                // before the browser opens. Otherwise the story text is saved too.
                                if ((getIntent().hasExtra("first_page")) == true) {
                                    browserIntent.putExtra("first_page", "aaa");
                                    ContentValues values6 = new ContentValues();
                                    values6.put("font_size", fl5s);

                                    if (col_bk.equals("none")==false) {
                                        values6.put("back_color", col_bk);
                                    }
                                    if (col_txt.equals("none")==false) {
                                        values6.put("text_color", col_txt);
                                    }
                                    if (col_bar.equals("none")==false) {
                                        values6.put("title_color", col_bar);
                                    }

                                    values6.put("story_title", html_text);

                                    try {
                                        Log.w("edit count", cur.getString(11));
                                        values6.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    db.update("story", values6, "_id=?", new String[]{record_number});
                                    try {
                                        noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                                                + "/");

                                        try{
                                            noteDir.mkdirs();
                                        } catch (Exception e ){
                                        }

                                        File gpxfile = new File(noteDir, "note.html");
                                        FileWriter gpxwriter = new FileWriter(gpxfile);
                                        BufferedWriter out = new BufferedWriter(gpxwriter);

                                        if (isTabletDevice(edit.this)==true) {

                                            if (col_bk.equals("none")==false) {
                                                out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                            } else {
                                                out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                            }


                                        } else {

                                            if (col_bk.equals("none")==false) {
                                                out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                            } else {
                                                out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                            }
                                        }

                                        out.close();


                                    } catch (IOException e) {
                                    }
                                } else {

                                    // Saves style and, on story pages, the edited text, so the row
                                    // matches the screen while the browser is open.
                                    ContentValues values6 = new ContentValues();
                                    values6.put("font_size", fl5s);
                                    if (col_bk.equals("none")==false) {
                                        values6.put("back_color", col_bk);
                                    }
                                    if (col_txt.equals("none")==false) {
                                        values6.put("text_color", col_txt);
                                    }
                                    if (col_bar.equals("none")==false) {
                                        values6.put("title_color", col_bar);
                                    }



                                    // This page's field text goes into its slot, and the texts are
                                    // joined again over indices 0 to page_number - 3.
                                    if (getIntent().hasExtra("page") == true) {
                                        if ((cur.getString(4)).equals("") == false) {
                                            if (start != null) {
                                                start[next_page - 1] = e_view_story0.getText().toString();
                                                story_text = start[0];
                                                for (int k = 1; k < page_number - 2; k++) {
                                                    story_text = story_text + "aubsnmq23" + start[k];
                                                }
                                            } else {
                                                story_text = e_view_story0.getText().toString();
                                            }
                                        } else
                                            story_text = e_view_story0.getText().toString();
                                    } else {
                                        story_text = e_view_story0.getText().toString();
                                    }


                                    if (e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")) {
                                        values6.put("story_text", story_text);
                                    }

                                    try {
                                        Log.w("edit count", cur.getString(11));
                                        values6.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    db.update("story", values6, "_id=?", new String[]{record_number});
                                    try {
                                        noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                                                + "/");

                                        try{
                                            noteDir.mkdirs();
                                        } catch (Exception e) {
                                        }

                                        File gpxfile = new File(noteDir, "note.html");
                                        FileWriter gpxwriter = new FileWriter(gpxfile);
                                        BufferedWriter out = new BufferedWriter(gpxwriter);

                                        SpannableStringBuilder spanned1 = (SpannableStringBuilder) e_view_title0.getText();
                                        String html_text1 = Html.toHtml(spanned1);

                                        if (isTabletDevice(edit.this)==true) {

                                            if (col_bk.equals("none")==false) {
                                                out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text1 + "</span>");
                                            } else {
                                                out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text1 + "</span>");
                                            }


                                        } else {

                                            if (col_bk.equals("none")==false) {
                                                out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text1 + "</span>");
                                            } else {
                                                out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text1 + "</span>");
                                            }
                                        }

                                        out.close();

                                    } catch (IOException e) {
                                    }

                                }
                                // The browser gets this page's letter.mp3 path as its target.
                                browserIntent.putExtra("path", uri_stringa);
                                browserIntent.putExtra("from", "edit");

                                if (getIntent().hasExtra("connect") == true) {
                                    if (extras.getString("connect").equals("connected") == true) {
                                        browserIntent.putExtra("connect", "connected");
                                    } else {
                                        browserIntent.putExtra("connect", "disconnected");
                                    }
                                }

                                if (getIntent().hasExtra("from1") == true) {
                                    browserIntent.putExtra("from1", extras.getString("from1"));
                                }

                                startActivity(browserIntent);

                            }
                        } else if (item == 4) {

                            // No sound deletes the clip and hides the speaker. The row's flag for
                            // this page becomes "n".
                            try {
                                outa.delete();
                                b_change_audio.setText("Add sound clip");
                                i_speaker.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                            ContentValues storyValues = new ContentValues();
                            String audio_text="";

                            if ((cur.getString(4)).equals("")==false) {
                                if (start_voice != null) {
                                    // The slot is written as "n", so voice_flag stays off when the
                                    // page is opened again.
                                    start_voice[mvoice_page]="n";
                                    audio_text=start_voice[0];
                                    for (int k = 1; k < page_number - 1; k++) {
                                        audio_text = audio_text + "bubsnmq23" + start_voice[k];
                                    }
                                } else {
                                    audio_text="n";
                                }
                            } else
                                audio_text="n";

                            storyValues.put("audio", audio_text);

                            try {
                                Log.w("edit count", cur.getString(11));
                                storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            db.update("story", storyValues, "_id=?", new String[]{record_number});

                            try {
                                noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number
                                        + "/");

                                try{
                                    noteDir.mkdirs();
                                } catch (Exception e) {
                                }

                                File gpxfile = new File(noteDir, "note.html");
                                FileWriter gpxwriter = new FileWriter(gpxfile);
                                BufferedWriter out = new BufferedWriter(gpxwriter);


                                SpannableStringBuilder spanned = (SpannableStringBuilder) e_view_title0.getText();
                                String html_text = Html.toHtml(spanned);

                                if (isTabletDevice(edit.this)==true) {

                                    if (col_bk.equals("none")==false) {
                                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                    } else {
                                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 17) + "px;'>" + html_text + "</span>");
                                    }


                                } else {

                                    if (col_bk.equals("none")==false) {
                                        out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23) + "px;'>" + html_text + "</span>");
                                    } else {
                                        out.write("ffffff" + " <span style='color: " + col_bar + "; font-size: " + Integer.toString((int)fl + 23 ) + "px;'>" + html_text + "</span>");
                                    }
                                }


                                out.close();
                            } catch (IOException e) {
                            }

                            // Cleared at once, so the current screen also stops offering speech.
                            voice_flag=false;
                            b_change_audio.setText("Add sound clip");
                        }
                        else if (item == 0) {
                            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
                            } else {

                                // Marks the pick as a clip for copy, which then adds "rec" and
                                // resets the audio column.
                                gallery_sound=true;

                                if (Build.BRAND.equalsIgnoreCase("SEMC")) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("audio/*");
                                    startActivityForResult(intent, 997);
                                } else {
                                    startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 997);
                                }

                            }

                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // The label offers to change a clip only when a clip file exists or speech is on.
        if ((outa.exists()) == false && voice_flag==false) {
            b_change_audio.setText("Add sound clip");
        } else {
            b_change_audio.setText("Change sound clip");
        }

        // With no medium image and no video, the options menu shows "Add Image" and the title is
        // centred. Otherwise the title is left-aligned beside the picture.
        if (!outjpg.exists() && !outv.exists()){
            changeimageMenuItem_flag=true;
            e_view_title0.setGravity(Gravity.CENTER);
        } else {
            changeimageMenuItem_flag=false;
            e_view_title0.setGravity(Gravity.LEFT);
        }

        // Same icon choice as earlier, now with the audio button's visibility: video pages hide
        // it, and the other cases show it.
        if (outv.exists()==true){
            i_speaker.setImageResource(R.drawable.video_arrow);
            i_speaker.setVisibility(View.VISIBLE);
            b_change_audio.setVisibility(View.GONE);
        } else if (voice_flag==true || outa.exists() == true) {
            i_speaker.setImageResource(R.drawable.speaker);
            i_speaker.setVisibility(View.VISIBLE);
            b_change_audio.setVisibility(b_change_audio.VISIBLE);
        } else {
            i_speaker.setVisibility(View.GONE);
            b_change_audio.setVisibility(b_change_audio.VISIBLE);
            b_change_audio.setText("Add sound clip");
        }

        // A visible speaker means some sound is set, so the label notes that changing it is
        // optional.
        if (i_speaker.getVisibility()==View.VISIBLE){
            b_change_audio.setText("Change sound clip (optional)");
        }

        t_change_font.setTextColor(currtentColor_txt);
        // The audio button ends hidden, whatever the branches above chose.
        b_change_audio.setVisibility(View.GONE);

    }

	/**
	 * Results come back here for the photo editor (888888), a gallery or camera picture (999), an
	 * audio file (997), a video file (998) and the speech-data check. Each request code is tested
	 * separately. The picture, audio and video paths usually end in copy, which starts a new
	 * instance; the code after copy still runs, because finish only schedules the close.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) 

	{

		Bitmap bm_med;
    	Bitmap bm_thumb;
    	Uri _uri = null;
		super.onActivityResult(requestCode, resultCode, data); 
		
		
		// The photo editor wrote its result to pic.jpg. Unlike the other sources, it is scaled
		// here in place rather than in the next onCreate.
		if (requestCode == 888888)	{
    		
    		//scale the picture into a medium image and a thumbnail
    		
    		bm_med = null;
    		bm_thumb = null;
    		
    		// Decoded at full size, without the subsampling onCreate uses for large pictures.
    		Bitmap bm = BitmapFactory.decodeFile(uri_string);
    		
    		// A square picture takes the landscape path. A picture that cannot be decoded is
    		// left as it is.
    		if(bm != null && bm.getWidth()>=bm.getHeight()) {
    			//landscape picture
    			debug = "sdcard landscape";
    			// Example at density 2.0 on a 320 dpi screen: medium width 650 × 2.0 × 1.2 = 1560
    			// and thumbnail width 1300 / 1.7 = 764, so a 1500x1000 picture gives 1560x1040 and
    			// 764x509.
    			screen_dim_med = (int) (screen_dim_small * density * med_coefficient_land);
    	      
				screen_dim_thumb = (int) (((int) (screen_dim_small * density))/thumb_coefficient_land);
		      
				picture_width = bm.getWidth();
		        picture_height = bm.getHeight();
		      
				// The aspect ratio is kept in int arithmetic, multiplying before dividing.
				// Example: 1000 × 1560 / 1500 = 1040.
				new_picture_height = (picture_height*screen_dim_med)/picture_width;
				new_picture_height_thumb = (picture_height*screen_dim_thumb)/picture_width;
		        
		        try{ 
		        	bm_med = Bitmap.createScaledBitmap(bm, screen_dim_med, new_picture_height, true);
	            }catch (Exception e) {
	            }
        
		        try{ 
		        	bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
	            }catch (Exception e) {
	            }
        
		        File file = new File(uri_string+".jpg");
       
		        OutputStream outStream = null;
       
		        // Opening is separated from writing, and a stream that failed to open is skipped
		        // by the null check below.
		        try {
		        	outStream = new FileOutputStream(file);
		        } catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
       
		        if (outStream != null) {
		        try {
		        	try {
		        		bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		        	} catch (Exception e) {
		        	}
		        	outStream.flush();
		        	outStream.close();
		        } catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
		        }
       
		        File file_thumb = new File(uri_string+".PNG");
       
		        OutputStream outStream_thumb = null;
       
		        try {
		        	outStream_thumb = new FileOutputStream(file_thumb);
		        } catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
       
		        if (outStream_thumb != null) {
		        try {
		        	try {
		        		bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
		        		} catch (Exception e) {
		        		}
		        		outStream_thumb.flush();
		        		outStream_thumb.close();
		        } catch (FileNotFoundException e) {
		        } catch (IOException e) {
		        }
		        }
    		}
    		else if (bm != null) {
    			debug = "gallery no exif portrait";
    			screen_dim_med = (int) (screen_dim_small * density * med_coefficient_portrait_aviary);
    		      
    			// Both operands are ints, so this is integer division. Example: 1300 / 6 = 216.
    			screen_dim_thumb = (int) ((int) (screen_dim_small * density)) / thumb_coefficient_portrait_aviary;
    		      
    			picture_width = bm.getWidth();
    		    picture_height = bm.getHeight();
    		      
    			// Example at density 2.0 on a 320 dpi screen: medium height 650 × 2.0 × 0.75 =
    			// 975, so a 1000x1500 picture gives 650x975 and a 216x324 thumbnail.
    			new_picture_width = (picture_width*screen_dim_med)/picture_height;
    			new_picture_height_thumb = (picture_height*screen_dim_thumb)/picture_width;
    		        
    		        try{ 
    		        	bm_med = Bitmap.createScaledBitmap(bm, new_picture_width, screen_dim_med, true);
    		        } catch (Exception e) {
    		        }
            
    		        try{ 
    		        	bm_thumb = Bitmap.createScaledBitmap(bm, screen_dim_thumb, new_picture_height_thumb, true);
    		        } catch (Exception e) {
    		        }
            
    		        File file = new File(uri_string+".jpg");
           
    		        OutputStream outStream = null;
           
    		        try{
    		        	outStream = new FileOutputStream(file);
    		        } catch (FileNotFoundException e) {
    		        } catch (IOException e) {
    		        }
           
    		        if (outStream != null) {
    		        try{
    		        	try {
    		        		bm_med.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
    		        		} catch (Exception e) {
    		        		}
    		        		outStream.flush();
    		        		outStream.close();
    		        } catch (FileNotFoundException e) {
    		        } catch (IOException e) {
    		        }
    		        }
           
    		        File file_thumb = new File(uri_string+".PNG");
           
    		        OutputStream outStream_thumb = null;
           
    		          try{
    		        	  outStream_thumb = new FileOutputStream(file_thumb);
    		          } catch (FileNotFoundException e) {
    		          } catch (IOException e) {
    		        		}
           
    		          if (outStream_thumb != null) {
    		          try{
    		            	try {
    		            		bm_thumb.compress(Bitmap.CompressFormat.JPEG, 100, outStream_thumb);
    		            		} catch (Exception e) {
    		            		}
    		            		outStream_thumb.flush();
    		            		outStream_thumb.close();
    		            } catch (FileNotFoundException e) {
    		            } catch (IOException e) {
    		            }
    		          }
    		}
    		
    		// Pointing the view at a name with no file, then back at pic.jpg.jpg, makes it load
    		// the new file. Setting the same URI twice in a row would not reload it.
    		i_pict00.setImageURI(Uri.parse(uri_string+".kjpg"));
    		i_pict00.setImageURI(Uri.parse(uri_string+".jpg"));
    		i_pict00.setVisibility(1);
    		
		}
		
		
		
        // A gallery or camera picture. Three cases: one listed brand's gallery result, any other
        // brand's result with a content URI, and no URI at all, where the camera has already
        // written pic.jpg through EXTRA_OUTPUT and the screen just restarts.
        if (requestCode == 999)
		{
	        // A result without data leaves _uri null and sends the flow to the restart branch.
	        if (data != null){
	        	_uri = null;
	        	try {
					_uri = data.getData();
				} catch (Exception e1) {
				}
	        }
	        // For this brand the picked file's path comes from the DATA column. Its EXIF
	        // orientation travels on through copy as "pic_orientation".
	        if(_uri != null && android.os.Build.BRAND.equalsIgnoreCase("SEMC") && picture_from_gallery) {
	        	Cursor cursor = getContentResolver().query(_uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
	        	cursor.moveToFirst();
	        	String imageFilePath = cursor.getString(0);
	        	ExifInterface exif = null;
	        	try {
					exif = new ExifInterface(imageFilePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
		        // A file whose EXIF cannot be read has no orientation.
		        pic_orientation = exif == null ? null : exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	        	File src = new File(imageFilePath);
	        	// The picked file is copied over pic.jpg. copy restarts the screen, and the new
	        	// onCreate scales the picture.
	        	dst = new File(noteDir+"/"+PicFileName);
	        	try {
					copy(src, dst);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(edit.this, "Picture missing from the Gallery, please check picture", Toast.LENGTH_LONG).show();
				}
	        	cursor.close();
	        }
	        else if(_uri != null && !android.os.Build.BRAND.equalsIgnoreCase("SEMC")) {
	        	Log.w("wwwwwwwwwwwwwwwwwww uri", _uri.toString());
	        	// Asks the provider for the DATA column, which holds a file path when the item
	        	// lives on local storage.
	        	Cursor cursor = getContentResolver().query(_uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
	        	cursor.moveToFirst();
	        	// If the path is null, new File throws, and the fallback below copies the content
	        	// through the provider instead.
	        	imageFilePath = cursor.getString(0);
		        try {
		        	src = new File(imageFilePath);
		        	ExifInterface exif = null;
			        try {
						exif = new ExifInterface(imageFilePath);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
			        // If EXIF could not be read, exif is null and this throws too, so even a
			        // picture with a good path then goes through the fallback.
			        pic_orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		        }
		        catch(Exception e) {
		        	//try the following handler
		        	int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
		            // With a DISPLAY_NAME column the content is copied byte for byte into the
		            // cache file "temporary". Without one it is decoded and saved again as PNG
		            // into "temporary1".
		            if(idx != -1) {
		            	InputStream input = null;
		            	OutputStream output = null;
                        File file = new File(getCacheDir(), "temporary");
                        try {
                              input = getContentResolver().openInputStream(_uri);
                              output = new FileOutputStream(file);
                              // Copies in 1 KB chunks until read returns -1 at the end of the
                              // stream.
                              byte[] buffer = new byte[1024];
                              int bytesRead;
                              while ((bytesRead = input.read(buffer)) != -1) {
                                      output.write(buffer, 0, bytesRead);
                              }
                              src  = file;
                        } catch (IOException x) {
                        	x.printStackTrace();
                        } finally {
                              if (input != null) {
                                    try {
                                    	input.close();
                                    } catch (IOException y) {
                                    	y.printStackTrace();
                                    }
                              }
                              if (output != null) {
                                    try {
                                    	output.close();
                                    } catch (IOException x) {
                                    	x.printStackTrace();
                                    }
                              }
		            	}
		            }
		            else {
		            	try {
							InputStream ist = getContentResolver().openInputStream(_uri);
							Bitmap bitmap = BitmapFactory.decodeStream(ist);
							ist.close();

	                    	File file = new File(getCacheDir(), "temporary1");
	                    	file.createNewFile();

	                    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	                    	try {
								// PNG is lossless, so the quality argument 0 does not lower the
								// quality.
								bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
							
	                    	byte[] bitmapdata = bos.toByteArray();

	                    	FileOutputStream fos = new FileOutputStream(file);
	                    	fos.write(bitmapdata);

	                    	fos.close();
	                        } catch (Exception e1) {
								e1.printStackTrace();
							} 
	                        src  = file;

						} catch (FileNotFoundException e1) {
							// A relative "dummy" file does not exist, so the copy below throws
							// FileNotFoundException and the user sees the missing-picture message.
							src = new File("dummy");
							e1.printStackTrace();
						} catch (IOException e1) {
							src = new File("dummy");
							e1.printStackTrace();
						}
		            }
		            e.printStackTrace();

		        }
		        Log.w("wwwwwwwwwwwwwwwwwww src", src.getPath());
		        try {
		        	noteDir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
		        try {
		        	// A new picture replaces a page video. The clip button and speaker icon are
		        	// reset when a video is actually removed.
		        	if(outv.delete()) {
		        		b_change_audio.setText("Add sound clip");
		        		b_change_audio.setVisibility(1);
		        		i_speaker.setImageResource(R.drawable.speaker);
		        		i_speaker.setVisibility(View.GONE);
		        	}
		        }
		        catch (Exception e) {}
		        // The chosen source is copied over pic.jpg in the page directory. copy then
		        // restarts the screen so the next onCreate scales it.
		        dst = new File(noteDir+"/"+PicFileName);
	        	try {
					copy(src, dst);
				} catch (IOException e) {
					Toast.makeText(edit.this, "Picture missing from the Gallery, please check picture", Toast.LENGTH_LONG).show();
				}
	        	// The cursor is closed after copy returns, which also happens after the restart
	        	// has been started.
	        	cursor.close();
	        }
	        else {
				
		        //restart edit
		        try {
		        	if(outv.delete()) {
		        		b_change_audio.setText("Add sound clip");
		        		b_change_audio.setVisibility(1);
		        		i_speaker.setImageResource(R.drawable.speaker);
		        		i_speaker.setVisibility(View.GONE);
		        	}
		        }
		        catch (Exception e) {}
				// The camera has already written pic.jpg through EXTRA_OUTPUT, so the screen
				// restarts with the current text and title and the next onCreate scales the
				// picture.
				final Intent pageIntent = new Intent(edit.this, edit.class);

	            pageIntent.putExtra("record_number", record_number);			    
			    // "picture" carries the story text, which also tells onCreate that a picture may
			    // be waiting.
			    pageIntent.putExtra("picture",e_view_story0.getText().toString());
		        String html_text = Html.toHtml((SpannableStringBuilder) e_view_title0.getText());
		        pageIntent.putExtra("new_text",html_text);
			    pageIntent.putExtra("picture_source",picture_source);	        	
			    // The orientation captured when the camera started picks the camera branch in the
			    // next onCreate: "1" portrait, "2" landscape.
			    pageIntent.putExtra("camera_orientation",Integer.toString(currOrientation));
			    //value of page if it exists
			    if(getIntent().hasExtra("page")) {
			    	// next_page - 1 reopens the same page. Example: next_page 3 sends "2".
			    	pageIntent.putExtra("page", Integer.toString(next_page-1));
			    }
			    //value of connection if it exists
			    if(getIntent().hasExtra("connect")) {
			    	if(extras.getString("connect").equals("connected")) {
			    		pageIntent.putExtra("connect", "connected");	
			    	}
			    	else {
			    		pageIntent.putExtra("connect", "disconnected"); 
			    	}
			    }
			    //pass on how we entered edit if it is known
			    if(getIntent().hasExtra("from1")) {
			    	pageIntent.putExtra("from1", extras.getString("from1"));	
			    }

				startActivity(pageIntent);
				finish();
			    
	        }
		}
		
		//select the audio file
        if (requestCode == 997)  {
	        // Reset for each result, so an earlier failure does not block this one.
	        aud_catch = "none";
	        try {
				// A null data makes getData throw. That sets aud_catch to "yes", and this block
				// then skips this result.
				_uri = data.getData();
			} catch (Exception e) {
				aud_catch = "yes";
			}
	        if(aud_catch.equals("none")) {
		        if(_uri != null)  {
		        	ContentValues values;
		        	// The DATA column gives the audio file's path. The images constant names the
		        	// same column name as for audio.
		        	Cursor cursor = getContentResolver().query(_uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		        	cursor.moveToFirst();
		        	imageFilePath = cursor.getString(0);
		        	try{
		        		noteDir.mkdirs();
		        	}
		        	catch (Exception e) {}
		        	src = new File(imageFilePath);

		        	// Example: .../5/2/pic.jpg becomes .../5/2/letter.mp3, the clip next to the
		        	// page picture.
		        	dst = new File(uri_string.replace("pic.jpg", "letter.mp3"));
		        	try {
						// With gallery_sound set, copy adds "rec" and writes "none" to the audio
						// column before restarting. This block's own update then follows, and both
						// run before the new instance reads the row.
						copy(src, dst);
					} catch (IOException e) {
					}
		        	cursor.close();

		            int edit_count=0;
			        values = new ContentValues();
		        	String audio_text = "n";
		            // This page's slot becomes "n", because the page now plays a clip. With an
		            // empty story column, audio_text stays "n" for the whole column. The loop
		            // variable shadows the field i.
		            if (!(cur.getString(4).equals(""))) {
	 		    	   if(start_voice != null) {
	 		    		  start_voice[mvoice_page] = "n";
	 		    		  audio_text = start_voice[0];
	 		    		  for (int i = 1; i <  page_number-1; i++) {
	 		    			  audio_text+= "bubsnmq23"+ start_voice[i];
		        		   }

	 		    	   }
		            }
			        values.put("audio", audio_text);
				    try {
				    	Log.w("edit count",cur.getString(11));
						edit_count = Integer.parseInt(cur.getString(11)) ;
						// The pre-increment writes the old count plus one. Example: "6" is written
						// back as "7".
						values.put("extra1", Integer.toString(++edit_count));
					} catch (Exception e) {
						e.printStackTrace();
					}
			        
			        // Same row update pattern as elsewhere. It runs after copy's own update, so
			        // this value is the one that stays.
			        db.update("story", values , "_id=?", new String[] {record_number});

		            try {
		            	noteDir = new File(Environment.getExternalStorageDirectory()+"/TVBillboardCreator/"+record_number+"/");
		            	try{
		            		noteDir.mkdirs();
		            	}
		            	catch (Exception e) {}
		            	File gpxfile = new File(noteDir, "note.html");
		            	FileWriter gpxwriter = new FileWriter(gpxfile);
		                BufferedWriter out = new BufferedWriter(gpxwriter);
                        String html_text = Html.toHtml((SpannableStringBuilder) e_view_title0.getText());
		            	
		                if(isTabletDevice(this)) {
				             if(!col_bk.equals("none")) {
				            	 out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl+17)+"px;'>"+html_text+"</span>");	 
				             }
				             else {
				           	    out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl+17)+"px;'>"+html_text+"</span>");
				           }
		                }
		                else {
				             if(!col_bk.equals("none")) {
				            	 out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl+23)+"px;'>"+html_text+"</span>");	 
				             }
				             else {
				           	    out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString((int)fl+23)+"px;'>"+html_text+"</span>");
				            }	
		                }
		                out.close();
		            }
		            catch (IOException e) {
		            }
			    	voice_flag = false;		        	
		        }
	        }
		}
        
        //select the video file
        if (requestCode == 998){
	        vvid_catch = "none";
	        try {
				_uri = data.getData();
			} catch (Exception e) {
				vvid_catch = "yes";
			}
	        if(vvid_catch.equals("none")) {
		        if(_uri != null)  {
		        	
		        	Cursor cursor = getContentResolver().query(_uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		        	cursor.moveToFirst();
		        	imageFilePath = cursor.getString(0);
		        	src = new File(imageFilePath);
		        	//restrict to mp4 and 3gp video formats
		        	if(!imageFilePath.contains("mp4") && !imageFilePath.contains("3gp")) {
		        		Toast.makeText(edit.this, "Video file type not supported", Toast.LENGTH_LONG).show();		
		        	}
		        	else {
				        // The video goes to letter.mp4 next to the page picture.
				        dst = new File(uri_string.replace("pic.jpg", "letter.mp4"));
			    	    // Makes copy add the "video" extra, so the next onCreate extracts the
			    	    // frames.
			    	    video_flag = true;
					    //delete files that can exist in edit mode
					    try {
					    	outa.delete();
					    	new File(uri_string+".jpg").delete();
				        	// The clip and the old medium image are removed. If a thumbnail
				        	// existed, the picture view is cleared and hidden, and the menu offers
				        	// "Add Image".
				        	if(new File(uri_string+".PNG").delete()) {
				        		changeimageMenuItem_flag = true;
				            	//clear and hide the picture
				                i_pict00.setImageURI(Uri.parse(uri_string+".kjpg"));
				                i_pict00.setVisibility(View.GONE);
				                e_view_title0.setGravity(Gravity.CENTER);
				        	}
				        }
				        catch (Exception e) {}
			        	// copy restarts the screen with the "video" extra. The page's frame images
			        	// are created there.
			        	try {
							copy(src, dst);
						} catch (IOException e) {
						}
			        	cursor.close();
				    	voice_flag = false;		        	
		        	}
		        }
	        }
		}
           
		if (requestCode == MY_DATA_CHECK_CODE) {
			// CHECK_VOICE_DATA_PASS creates the engine, and onInit then speaks.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
			    mTts = new TextToSpeech(this, this);
			} else {
				//missing data, install it
				try {
					// On any other result the engine is still created. Only if the constructor
					// throws does the installer screen open.
					mTts = new TextToSpeech(this, this);
				}
				catch (Exception e) {
					Intent installIntent = new Intent();
					installIntent.setAction(
							TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			}
		}
		
	}

    /**
     * Copies src to dst in 1 KB chunks, then restarts this screen with extras that describe the
     * new content. It throws IOException when either file cannot be opened, which callers report
     * or ignore. The intent is built only after the copy has finished, so the new instance finds
     * the complete file.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at the end of the file, which ends the loop.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        // The new instance gets the text, title, source, orientation and gallery flag, so its
        // onCreate can pick the matching scaling branch.
        Intent pageIntent = new Intent(edit.this, edit.class);
        if (video_flag)
            pageIntent.putExtra("video", "video");

        pageIntent.putExtra("record_number", record_number);
        pageIntent.putExtra("picture", e_view_story0.getText().toString());
        SpannableStringBuilder spanStr = (SpannableStringBuilder) e_view_title0
                .getText();
        String html_text = Html.toHtml(spanStr);
        pageIntent.putExtra("new_text", html_text);
        pageIntent.putExtra("picture_source", picture_source);
        // Null when the file had no readable EXIF orientation. getString then returns null, and
        // onCreate keeps exif_present at "none".
        pageIntent.putExtra("pic_orientation", pic_orientation);
        pageIntent.putExtra("camera_orientation", Integer.toString(currOrientation));
        if (picture_from_gallery)
            pageIntent.putExtra("picture_from_gallery", "picture_from_gallery");
        // A clip pick adds "rec", whose step in onCreate sets this page's flag to "n". Writing
        // "none" here first also reads as no speech, because it starts with "n".
        if (gallery_sound) {
            pageIntent.putExtra("rec", "rec");
            b_change_audio.setText("Change sound clip");
            ContentValues initialValues = new ContentValues();
            initialValues.put("audio", "none");
            try {
                Log.w("edit count", cur.getString(11));
                initialValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11)) + 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            db.update("story", initialValues, "_id=?",
                    new String[]{record_number});
            try {

                noteDir = new File(
                        Environment.getExternalStorageDirectory()
                                + "/TVBillboardCreator/" + record_number
                                + "/");
                try {
                    noteDir.mkdirs();
                } catch (Exception e) {
                }
                File note = new File(noteDir, "note.html");

                FileWriter fWriter = new FileWriter(note);

                BufferedWriter out1 = new BufferedWriter(fWriter);
                SpannableStringBuilder spanStr1 = (SpannableStringBuilder) e_view_title0
                        .getText();
                String html_text1 = Html.toHtml(spanStr1);

                if (isTabletDevice(edit.this)) {

                    if (!col_bk.equals("none")) {
                        out1.write(col_bk.replace("#", "")
                                + " <span style='color: " + col_bar
                                + "; font-size: " + Integer.toString((int)fl+17) + "px;'>"
                                + html_text1 + "</span>");
                    } else {
                        out1.write("ffffff <span style='color: " + col_bar
                                + "; font-size: " + Integer.toString((int)fl+17) + "px;'>"
                                + html_text1 + "</span>");
                    }

                } else {
                    if (!col_bk.equals("none")) {
                        out1.write(col_bk.replace("#", "")
                                + " <span style='color: " + col_bar
                                + "; font-size: " + Integer.toString((int)fl+23) + "px;'>"
                                + html_text1 + "</span>");
                    } else {
                        out1.write("ffffff <span style='color: " + col_bar
                                + "; font-size: " + Integer.toString((int)fl+23) + "px;'>"
                                + html_text1 + "</span>");
                    }

                }

                out1.close();
            } catch (IOException e) {
            }
            voice_flag = false;
        }
        // Reopens the same page. Example: next_page 3 sends "2".
        if (getIntent().hasExtra("page")) {
            pageIntent.putExtra("page", Integer.toString(next_page - 1));
        }
        if (getIntent().hasExtra("connect")) {
            if (extras.getString("connect").equals("connected"))
                pageIntent.putExtra("connect", "connected");
            else
                pageIntent.putExtra("connect", "disconnected");
        }
        if (getIntent().hasExtra("from1")) {
            pageIntent.putExtra("from1", extras.getString("from1"));
        }
        startActivity(pageIntent);
        finish();

    }

    /**
     * Long-press menu on the picture. The item ids 0, 1 and 2 match the cases in
     * onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, "Rotate Image");
        menu.add(1, 1, 1, "Annotate");
        menu.add(2, 2, 2, "Aviary Photo Edit");

        // Annotate is removed unless the device's model, manufacturer or brand matches one of the
        // listed strings.
        if ((!Build.MODEL.toLowerCase().contains("galaxy nexus"))
                && (!Build.MODEL.toLowerCase().contains("nexus s"))
                && (!Build.MODEL.toLowerCase().contains("sch-"))
                && (!Build.MODEL.toLowerCase().contains("sgh-"))
                && (!Build.MODEL.toLowerCase().contains("shv-"))
                && (!Build.MODEL.toLowerCase().contains("shw-"))
                && (!Build.MODEL.toLowerCase().contains("sph-"))
                && (!Build.MODEL.toLowerCase().contains("yp-"))
                && (!Build.MODEL.toLowerCase().contains("sc-"))
                && (!Build.MODEL.toLowerCase().contains("gt-b"))
                && (!Build.MODEL.toLowerCase().contains("gt-i"))
                && (!Build.MODEL.toLowerCase().contains("gt-n"))
                && (!Build.MODEL.toLowerCase().contains("gt-p"))
                && (!Build.MODEL.toLowerCase().contains("gt-s"))
                && (!Build.MANUFACTURER.toLowerCase().contains("samsung")
                && (!Build.BRAND.toLowerCase().contains("samsung"))))
            menu.removeItem(1);
    }

    /**
     * Rotate turns both derived images in place, annotate hands over to SPen_annot and closes this
     * screen, and photo edit opens FeatherActivity for a result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The .jpg image and its .PNG companion are both rotated 90 degrees with the same
                // matrix and written back over their own files.
                // Nothing turns unless both decode.
                Bitmap bm2 = BitmapFactory.decodeFile(uri_string + ".jpg");
                Bitmap bm3 = BitmapFactory.decodeFile(uri_string + ".PNG");
                if (bm2 != null && bm3 != null) {
                    picture_width = bm2.getWidth();
                    picture_height = bm2.getHeight();
                    Matrix matrix1 = new Matrix();
                    matrix1.postRotate(90);
                    // Both images are turned 90 degrees clockwise. Example: a 1560x1040 medium
                    // image becomes 1040x1560, and a 764x509 thumbnail becomes 509x764.
                    Bitmap bm1_med = Bitmap.createBitmap(bm2, 0, 0, picture_width,
                            picture_height, matrix1, true);
                    picture_width = bm3.getWidth();
                    picture_height = bm3.getHeight();
                    Bitmap bm1_thumb = Bitmap.createBitmap(bm3, 0, 0,
                            picture_width, picture_height, matrix1, true);


                    File file = new File(uri_string + ".jpg");
                    OutputStream outStream = null;
                    try {
                        outStream = new FileOutputStream(file);
                        try {
                            bm1_med.compress(
                                    Bitmap.CompressFormat.JPEG, 100,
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
                            bm1_thumb.compress(
                                    Bitmap.CompressFormat.JPEG, 100,
                                    outStream_thumb);
                        } catch (Exception e) {
                        }
                        outStream_thumb.flush();
                        outStream_thumb.close();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                    bm2.recycle();
                    bm3.recycle();
                    // Point the view at another URI first so it reloads the rotated file
                    i_pict00.setImageURI(Uri.parse(uri_string + ".kjpg"));
                    i_pict00.setImageURI(Uri.parse(uri_string + ".jpg"));
                }
                return true;
            // Annotation gets the text, title, page and picture path, plus a target size worked
            // out from the screen. This screen finishes once it has started the annotation screen.
            case 1:

                Intent annotIntent = new Intent(edit.this, SPen_annot.class);
                annotIntent.putExtra("record_number", record_number);
                annotIntent.putExtra("picture", e_view_story0.getText()
                        .toString());
                SpannableStringBuilder spanStr_spen = (SpannableStringBuilder) e_view_title0
                        .getText();
                String html_text1 = Html.toHtml(spanStr_spen);
                annotIntent.putExtra("story_title", html_text1);
                // On story pages the page extra reproduces this page. Example: next_page 3 sends
                // "2".
                if (getIntent().hasExtra("page")) {
                    annotIntent
                            .putExtra("page", Integer.toString(next_page - 1));
                } else if (!getIntent().hasExtra("first_page")) {
                    annotIntent.putExtra("first_page", "aaa");
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("font_size", fl5s);
                    if (!col_bk.equals("none"))
                        initialValues.put("back_color", col_bk);
                    if (!col_txt.equals("none"))
                        initialValues.put("text_color", col_txt);
                    if (!col_bar.equals("none"))
                        initialValues.put("title_color", col_bar);
                    initialValues.put("story_title", html_text1);

                    Cursor storyCursor = db.query("story", null, "_id = ?",
                            new String[]{String.valueOf(record_number)}, null, null, null);

                    storyCursor.moveToPosition(0);

                    // Without a story row, one is inserted with the current style and title, and
                    // the counter in column 5 of settings row 1 is raised.
                    if (storyCursor.getCount() == 0) {

                        db.insert("story", null, initialValues);
                        Cursor settingsCursor = db.query("tbl_settings", null, null,
                                null, null, null, null);
                        settingsCursor.moveToFirst();
                        Log.w("wwwwwwwwwwwwwwwwwwww222", settingsCursor.getString(5));

                        ContentValues initialValues1 = new ContentValues();
                        initialValues1.put("extra1", Integer.toString(Integer.parseInt(settingsCursor.getString(5)) + 1));

                        db.update("tbl_settings", initialValues1, "_id=?", new String[]{"1"});
                    }


                } else
                    annotIntent.putExtra("first_page", "bbb");
                // For a video page the frame image is annotated. uri_string is changed for the
                // rest of this call, which ends by finishing the screen.
                if (outv.exists()) {
                    uri_string += ".jpg";
                    annotIntent.putExtra("video_annot", "va");
                }
                annotIntent.putExtra("path", uri_string);
                annotIntent.putExtra("from", "edit");
                annotIntent.putExtra("ExtraSelectedPath", uri_string);
                // The orientation decides below whether width and height are swapped when working
                // out the target size.
                ExifInterface spen_orientation_exif = null;
                try {
                    spen_orientation_exif = new ExifInterface(uri_string);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file whose EXIF cannot be read has no orientation.
                String spen_orientation = spen_orientation_exif == null ? null : spen_orientation_exif
                        .getAttribute(ExifInterface.TAG_ORIENTATION);

                Bitmap bm = null;
                try {
                    BitmapFactory.Options options_temp = new BitmapFactory.Options();
                    options_temp.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(uri_string,
                            options_temp);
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

                int screen_w;
                int screen_h;
                DisplayMetrics metrics;
                if (bm != null) {
                    metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    screen_height = metrics.heightPixels;
                    screen_width = metrics.widthPixels;
                    density = metrics.density;
                    // With no orientation, "0" or "1", the height follows the picture's
                    // proportions. Other values swap them. Example on a 1080-pixel-wide screen: a
                    // 1500x1000 picture gives 1080x720, or 1080x1620 with orientation "6".
                    if ((spen_orientation == null) || (spen_orientation.equals("0"))) {
                        int picture_w = bm.getWidth();
                        int picture_h = bm.getHeight();
                        screen_w = metrics.widthPixels;
                        screen_h = (screen_w * picture_h) / picture_w;

                    } else if (spen_orientation.equals("1")) {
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

                    // This local orientation hides the field of the same name. In landscape both
                    // sizes are halved, so the 1080x720 example becomes 540x360.
                    int currOrientation = getResources().getConfiguration().orientation;
                    if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        annotIntent.putExtra("spen_w", Integer.toString(screen_w / 2));
                        annotIntent.putExtra("spen_h", Integer.toString(screen_h / 2));
                    } else {
                        annotIntent.putExtra("spen_w", Integer.toString(screen_w));
                        annotIntent.putExtra("spen_h", Integer.toString(screen_h));
                    }
                }
                if (getIntent().hasExtra("connect")) {
                    if (extras.getString("connect").equals("connected"))
                        annotIntent.putExtra("connect", "connected");
                    else
                        annotIntent.putExtra("connect", "disconnected");
                }
                if (getIntent().hasExtra("from1")) {
                    annotIntent.putExtra("from1", extras.getString("from1"));
                }
                // The annotation screen starts in a new task, and this one finishes right after.
                annotIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(annotIntent);

                finish();
                return true;
            // The editor works on pic.jpg, or on the frame image for a video page. It writes its
            // output to pic.jpg, and request 888888 scales that.
            case 2:
                Intent featherIntent = new Intent(this, FeatherActivity.class);
                if (outv.exists())
                    featherIntent.setData(urijpg);
                else
                    featherIntent.setData(uri);

                featherIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");

                featherIntent.putExtra("output-quality", 100);
                String[] tools = new String[] { "SHARPNESS", "REDEYE",
                        "CROP", "WHITEN", "DRAW",
                        "TEXT", "ORIENTATION", "BLEMISH",
                        "BLUR", "MEME", "LIGHTING",
                        "ENHANCE", "COLOR", "VIGNETTE",
                        "FOCUS", "SPLASH", "OVERLAYS" };
                featherIntent.putExtra("tools-list", tools);
                // The output is given as a URI holding only the path of pic.jpg.
                featherIntent.putExtra("output", Uri.parse(uri.getPath()));
                featherIntent.putExtra("output-format",
                        Bitmap.CompressFormat.JPEG.name());

                startActivityForResult(featherIntent, 888888);

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Only this marker is added to the saved state. The page, text and colours come back from the
     * intent and the database.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("tilt_flag", "tilted");
    }

    /**
     * Releases the engine and the player. stop on a player already released throws
     * IllegalStateException, which is ignored.
     */
    @Override
    public void onDestroy() {
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }

        if(mp != null) {
            try {
                mp.stop();
                mp.release();
            } catch (IllegalStateException e) {
                // may have already released it if screen goes off
            }
        }
        super.onDestroy();
    }

    /**
     * The engine calls this once it is ready. It sets the default locale, installs the completion
     * listener and speaks the field for this page.
     */
    @Override
    public void onInit(int status) {
        // Uses the device's default locale.
        mTts.setLanguage(Locale.getDefault());
        mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override public void onUtteranceCompleted(String arg0) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        i_speaker.setImageResource(R.drawable.speaker);
                        toggle_speaker = false;}});}});

        HashMap<String, String> params = new HashMap<String, String>();
        // The completion callback fires only for utterances that carry an id, so this id is what
        // turns the icon back at the end.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "BAGEL_MESSAGE");
        // When next_page is 0 the title's text is spoken, without its markup; otherwise the
        // story is spoken. An empty field speaks nothing.
        if (next_page == 0) {
	        if (!e_view_title0.getText().toString().equals("")) {
	        	mTts.speak(e_view_title0.getText().toString(), TextToSpeech.QUEUE_FLUSH, params);
	        }
        } else {
	        if (!e_view_story0.getText().toString().equals("")) {
	        	mTts.speak(e_view_story0.getText().toString(), TextToSpeech.QUEUE_FLUSH, params);
	        }
        }
    }

    /**
     * True only for xlarge screens whose density is exactly mdpi, hdpi or xhdpi. Other densities,
     * such as xxhdpi, count as not a tablet. The context must be an Activity, because it is cast
     * to reach the window manager, but the cast happens only after the xlarge test.
     */
    public static boolean isTabletDevice(Context activityContext) {
        // Verifies if the Generalized Size of the device is XLARGE to be
        // considered a Tablet
        boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        // If XLarge, checks the Generalized Density against a few known values
        if (!xlarge)
            return false;

        DisplayMetrics metrics = new DisplayMetrics();

        Activity activity = (Activity) activityContext;

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        boolean hdpi = (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH);
        boolean mdpi = (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM);
        boolean xhdpi = (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH);

        return hdpi || mdpi || xhdpi;
    }

    /**
     * Back stops playback, saves when the title is not empty, and returns to edit_story. With an
     * empty title nothing is written, but the screen still closes. CLEAR_TOP brings an existing
     * edit_story up and closes any activities above it. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (toggle_speaker) {
	    		
		        if(mp != null) {
		            try {
		                mp.stop();
		                mp.release();
		            } catch (IllegalStateException e) {
		                // may have already released it if screen goes off
		            }
		        }
		        i_speaker.setImageResource(R.drawable.speaker);
		        toggle_speaker = false;
		        if (mTts != null) {
		            mTts.stop();
		            mTts.shutdown();
		        }
	    	}
	    	// An empty title skips the save, so the row keeps its previous content.
	    	if (!e_view_title0.getText().toString().equals("")) {
	            ContentValues storyValues = new ContentValues();
	            SpannableStringBuilder spanStr1 = (SpannableStringBuilder) e_view_title0.getText(); 
	            String html_text1 = Html.toHtml(spanStr1);
	            storyValues.put("story_title", html_text1);
	            storyValues.put("font_size", fl5s);
	            if (!col_bk.equals("none")) {
	            	storyValues.put("back_color", col_bk);
	            }
	            if (!col_txt.equals("none")) {
	            	storyValues.put("text_color", col_txt);
	            }
	            if (!col_bar.equals("none")) {
	            	storyValues.put("title_color", col_bar);
	            }
	            // This page's field text goes into its slot, and the texts are joined again.
	            // Example: start [A, B, C], next_page 2 and text X give "A", separator, "X",
	            // separator, "C".
	            if (getIntent().hasExtra("page") && !cur.getString(4).equals("")) {
	            	if (start != null) {
	            		start[next_page - 1] = e_view_story0.getText().toString();
	            		story_text = start[0];
	            		for (int j = 1; j < page_number - 2; j++) {
	            			story_text += "aubsnmq23" + start[j];
	            		}
	            	} else {
	            		story_text = e_view_story0.getText().toString();
	            	}
	            } else {
	            	story_text = e_view_story0.getText().toString();
	            }
	            // An empty story field is not written, so clearing the text on screen does not
	            // clear the stored page.
	            if (e_view_story0.getVisibility() == View.VISIBLE) {
	            	if (!e_view_story0.getText().toString().equals("")) {
	            		storyValues.put("story_text", story_text);
	            	}
	            }
	    		try {
		    		Log.w("edit count", cur.getString(11));
		    		storyValues.put("extra1", Integer.toString((Integer.parseInt(cur.getString(11)) + 1)));
	    		} catch( Exception e ) {
	    			e.printStackTrace();
	    		}
	            db.update("story", storyValues, "_id=?", new String[] {record_number});
				try {
					noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
					try {
						noteDir.mkdirs();
					} catch( Exception e ) {
					}
					File gpxfile = new File(noteDir, "note.html");
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					if (edit.isTabletDevice(this)) {
						if (!col_bk.equals("none")) {
							out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString(((int)fl + 17)) + "px;'>" + html_text1 + "</span>");
						} else {
							out.write("ffffff <span style='color: " + col_bar + "; font-size: " + Integer.toString(((int)fl + 17)) + "px;'>" + html_text1 + "</span>");
						}
					} else {
						if (!col_bk.equals("none")) {
							out.write(col_bk.replace("#", "") + " <span style='color: " + col_bar + "; font-size: " + Integer.toString(((int)fl + 23)) + "px;'>" + html_text1 + "</span>");
						} else {
							out.write("ffffff <span style='color: " + col_bar + "; font-size: " + Integer.toString(((int)fl + 23)) + "px;'>" + html_text1 + "</span>");
						}	
					}
					out.close();
				} catch (IOException e) {
				}
    			Toast toast = Toast.makeText(this, "Saved - close the editor to use the new slide", Toast.LENGTH_LONG);
	    		toast.show();
	    		this.finish();
	    	} else {
    			Toast toast = Toast.makeText(this, "Saved - close the editor to use the new slide", Toast.LENGTH_LONG);
	    		toast.show();
	    		this.finish();
	    	}
	        // Built after finish has already been called, which is possible because finish only
	        // schedules the close.
	        Intent storyIntent = new Intent(this, edit_story.class);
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
    		Toast toast = Toast.makeText(this, "Saved - close the editor to use the new slide", Toast.LENGTH_LONG);
    		toast.show();
            startActivity(storyIntent);
            finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback stops here only when the screen is off. A pause caused by opening another activity
     * leaves sound playing.
     */
    @Override
    protected void onPause(){
        super.onPause();         
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isScreenOn reports whether the display is on at the moment of the pause.
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            if (toggle_speaker) {
                if(mp != null) {
                    try {
                        mp.stop();
                        mp.release();
                    } catch (IllegalStateException e) {
                        // may have already released it if screen goes off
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
     * Runs each time the menu is shown. Clearing and inflating again restores the default title
     * before the flag may change it to "Add Image".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();    	
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_edit, menu);
	    MenuItem changeimageMenuItem = menu.findItem(R.id.edit_change_image);
		if (changeimageMenuItem_flag) {
			changeimageMenuItem.setTitle("Add Image");
		}
	    return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Inflates the same menu once; onPrepareOptionsMenu rebuilds it before every display anyway.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        return true;
    }

	/**
	 * Menu actions: choose an image source, insert text from a file, change size or colours, or
	 * save. The method returns true for every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
	    {
	        case  R.id.edit_change_image:
	        	// Samsung devices get the S Pen editor for drawing, all others the Aviary editor
	        	if(!(Build.BRAND.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.MODEL.toLowerCase().contains("sch-") ||
	        			Build.MODEL.toLowerCase().contains("sgh-") || Build.MODEL.toLowerCase().contains("shv-") || Build.MODEL.toLowerCase().contains("shw-") || 
	        			Build.MODEL.toLowerCase().contains("sph-") || Build.MODEL.toLowerCase().contains("yp-") || Build.MODEL.toLowerCase().contains("sc-") ||
	        			Build.MODEL.toLowerCase().contains("gt-b") || Build.MODEL.toLowerCase().contains("gt-i") || Build.MODEL.toLowerCase().contains("gt-n") ||
	        			Build.MODEL.toLowerCase().contains("gt-p") || Build.MODEL.toLowerCase().contains("gt-s") || Build.MODEL.toLowerCase().contains("nexus s") || Build.MODEL.toLowerCase().contains("galaxy nexus"))){
	        		// Both image-source dialogs list five choices, 0 to 4, and the handler picks
	        		// an action by position.
	        		final String[] items = { "Draw", "Image from Gallery", "Image from files", "Take picture now", "No image" };
	        	    AlertDialog.Builder builder = new AlertDialog. Builder(this);          	    
	        	    builder.setTitle("Select image source");
	        	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        	        private File noteDirAv;

	        	        @Override
	        	        public void onClick(DialogInterface dialogInterface, int item){
	        	        	SpannableStringBuilder spanStr =(SpannableStringBuilder) e_view_title0.getText();
	        	            String html_text = Html.toHtml(spanStr);
	        	            // Draw copies the blank abg.jpg into TVBillboardCreator/, then opens
	        	            // FeatherActivity on it. The result lands in pic.jpg and comes back as
	        	            // request 888888 to be scaled.
	        	            if(item == 0){
	        	            	try {
	        	            		noteDir.mkdirs();
	        	            	} catch (Exception e) {}
	        	            	 try {
	        	    	    		 noteDirAv  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");
	        	    	    		 noteDirAv.mkdirs();
	        	    	    	 }catch (Exception e) {} 
	        	    	    	// copy the blank drawing background out of the resources so the editor can open it
	        	    	    	File dst  = new File(noteDirAv,"abg.jpg");        	
		        	    		InputStream in = getResources().openRawResource(R.raw.abg);
		        	    		OutputStream out = null;
		        	    		try {
		        	    			out = new FileOutputStream(dst);
		        	    		} catch (FileNotFoundException e) {
		        	    			e.printStackTrace();
		        	    		}
		        	    		// The copy runs in 1 KB chunks; read returns -1 at the end of the
		        	    		// resource, which ends the loop. Nothing is copied when abg.jpg
		        	    		// could not be opened.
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
	        	    	    	// The editor offers only the drawing, text, crop and orientation
	        	    	    	// tools and writes JPEG at quality 100 to pic.jpg.
	        	    	    	Intent featherIntent = new Intent(edit.this, FeatherActivity.class);
	        	    	    	featherIntent.setData(Uri.fromFile(dst));
	        	    	    	featherIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
	        	    	    	featherIntent.putExtra("output-quality", 100);
	        	    	    	featherIntent.putExtra("tools-list", new String [] {"DRAW", "TEXT", "CROP", "ORIENTATION" });
	        	    	    	featherIntent.putExtra("output", Uri.parse(uri.getPath()));
	        	    	        featherIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());        	    		            	            	    
	        	    	    	startActivityForResult(featherIntent, 888888);
	        	            }
	        	            else if(item == 1){
	        	            	// The gallery result is handled under request 999, where this flag
	        	            	// selects the gallery paths.
	        	            	picture_from_gallery = true;
	        	        		// Picks from the images on external media, where the user's photos are.
	        	        		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);        		
	           	    			startActivityForResult(intent, 999);
	        	            }
	        	            else if(item == 2){
	        	            	// The file browser gets the page path as its target. The row and
	        	            	// note.html are saved first, so they match the screen while the
	        	            	// browser is open.
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	                				Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
	                				}else{ 
	                				Intent browserIntent = new Intent(edit.this,AndroidFileBrowser.class);
	                				try {
	                					noteDir.mkdirs();
	                			} catch (Exception e) {}
	    	    					browserIntent.putExtra("record_number", record_number);
	    	    					browserIntent.putExtra("picture", e_view_story0.getText().toString());
	    	    					browserIntent.putExtra("story_title", html_text);
	    	    					if(getIntent().hasExtra("page")){
	    	    						browserIntent.putExtra("page",extras.getString("page"));		    	    					
	    	    					}
	    	    					// When first_page is set, only title and style are saved.
	    	    					// Otherwise the story text is saved too.
	    	    					if(getIntent().hasExtra("first_page")){
	    	    						browserIntent.putExtra("first_page", "aaa");
	    	    						ContentValues storyValues= new ContentValues();
	    	    						storyValues.put("font_size", fl5s);
	    	    						if(!col_bk.equals("none")){
	    	    	    					storyValues.put("back_color", col_bk);
	    	    	    				}
	    	    	    				if(!col_txt.equals("none")){
	    	    	    					storyValues.put("text_color", col_txt);
	    	    	    				}
	    	    	    				if(!col_bar.equals("none")){
	    	    	    					storyValues.put("title_color", col_bar);
	    	    	    				}
	    	    	    				storyValues.put("story_title", html_text);
										try {
											Log.w("edit count", cur.getString(11));
											storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
										} catch (Exception e) {
											e.printStackTrace();
										}
	    	    						db.update("story", storyValues, "_id=?", new String[] {record_number});
	    	    						try {
		    	    						noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
		    	    				    try {
		    	    				            noteDir.mkdirs();
		    	    				    } catch (Exception e) {}

		    	    				    File gpxfile = new File(noteDir, "note.html");
		    	    				    FileWriter gpxwriter = new FileWriter(gpxfile);
		    	    				    BufferedWriter out = new BufferedWriter(gpxwriter);    	    				    
		    	    				    if(isTabletDevice(edit.this)){
		    	    				    	if(!col_bk.equals("none")){    	    				    						    	    		
		   	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		   	    				    	}else{
		   	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		   	    				    	}
		    	    				    }else{
		    	    				    	if(!col_bk.equals("none")){    	    				    						    	    		
		   	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				    	}else{
		   	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				    	} 
		    	    				    }
		    	    				    
		    	    				    out.close();		    					    
		    	    				} catch (IOException e) {}
	    	    					}else{
	    	    					ContentValues storyValues= new ContentValues();
	    	    					storyValues.put("font_size", fl5s);
		    	    				if(!col_bk.equals("none")){
				    					storyValues.put("back_color", col_bk);
				    				}
				    				if(!col_txt.equals("none")){
				    					storyValues.put("text_color", col_txt);
				    				}
				    				if(!col_bar.equals("none")){
				    					storyValues.put("title_color", col_bar);
				    				}
	    	    					// This page's field text goes into its slot, and the texts are
	    	    					// joined again over indices 0 to page_number - 3.
	    	    					if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){	    	    					    
	    		    					if(start != null){
	    		    					        start[next_page-1] = e_view_story0.getText().toString();	    		    					        
	    		    					        story_text = start[0];
	    		    					        for(int j = 1; j < page_number - 2; j++ ){
	    		    					            story_text += "aubsnmq23" + start[j];
	    		    					        }    		    					       
	    		    					    }else{
	    		    					        story_text = e_view_story0.getText().toString();
	    		    					    }
	    		    					}else{
	    		    					        story_text = e_view_story0.getText().toString();    		    					        
	    		    					}
	    		    					if(e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")){
	    		    						storyValues.put("story_text", story_text);
	    		    					}		    	    					
	    	    					try {
	    	    						Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
	    	    					db.update("story", storyValues, "_id=?", new String[] {record_number});
	    	    					try {
		    	    					    noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
		    	    					    try {
		    	    					            noteDir.mkdirs();
		    	    					    } catch (Exception e) {}

		    	    					    File gpxfile = new File(noteDir, "note.html");
		    	    					    FileWriter gpxwriter = new FileWriter(gpxfile);
		    	    					    BufferedWriter out = new BufferedWriter(gpxwriter);
		    	    					    if(isTabletDevice(edit.this)){
		    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
		  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		  	    				            	}else{
		  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		  	    				            	}
		    	    					    }else{
		    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
		   	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				            	}else{
		   	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				            	}   		    	    					    	
		    	    					    }

		    	    					    out.close();		    					    
		    	    					} catch (IOException e) {}
	    	    					}    	    					
	    	    					// The browser gets pic.jpg's path as its target.
	    	    					browserIntent.putExtra("path", uri_string);
	    	    					browserIntent.putExtra("from", "edit");
	    	    					if(getIntent().hasExtra("connect")){    	    					    
	    	    						if(extras.getString("connect").equals("connected")){
	    	    							browserIntent.putExtra("connect", "connected");
	    	    						}else{
	    	    							browserIntent.putExtra("connect", "disconnected");
	    	    						}
	    	    					}
	    	    					if(getIntent().hasExtra("from1")){
	    	    						browserIntent.putExtra("from1", extras.getString("from1"));
	    	    					}
	    	    					startActivity(browserIntent);
	    	    					}
	        	            }
	        	            else if(item == 3){
	        	            	try {
	        	            		noteDir.mkdirs();
	        	            	} catch (Exception e) {}
	        	            	// EXTRA_OUTPUT makes the camera write straight to pic.jpg. The
	        	            	// result usually has no data, which sends it to the restart branch
	        	            	// of request 999.
	        	            	Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                    		imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, uri );
	                    		imageCaptureIntent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 0 );
	                    		// Recorded now so the restart can tell the next onCreate the
	                    		// orientation: 1 portrait, 2 landscape.
	                    		currOrientation=getResources().getConfiguration().orientation;
	                    		startActivityForResult( imageCaptureIntent, 999 );
	        	            }
	        	            else if(item == 4){        
	        	            	// No image deletes pic.jpg, the medium image, the thumbnail and
	        	            	// any video. It clears the view, centres the title and makes the
	        	            	// menu offer "Add Image". Here out is the pic.jpg File field.
	        	            	try{
	        	            		out.delete();
	        	            		File outx = new File (uri_string + ".jpg");
	        	            		outx.delete();
	        	            		outx = new File (uri_string + ".PNG");
	        	            		outx.delete();
	        	            		// The clip controls are reset only when a video was actually
	        	            		// deleted.
	        	            		if(outv.delete()){
	            	        			b_change_audio.setText("Add sound clip");
	        	            			b_change_audio.setVisibility(1);  
	        	            			i_speaker.setImageResource(R.drawable.speaker);            	        			
	        	            			i_speaker.setVisibility(View.GONE);
	        	            		}
	        	            			
	        	            			i_pict00.setImageURI(Uri.parse(uri_string+".kjpg"));
	        	            			i_pict00.setVisibility(View.GONE);
	           	            			e_view_title0.setGravity(Gravity.CENTER);
	        	            			changeimageMenuItem_flag = true;
	        	            		}catch (Exception e) {}
	        	            }
	        	            else if(item == 6){
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	                				Toast.makeText(edit.this, "Please turn off USB storage", Toast.LENGTH_LONG).show();
	                				}else{
	                				try {
	                					noteDir.mkdirs();
	                				} catch (Exception e) {}
	                				
	                				Intent intent = new Intent(Intent.ACTION_PICK,null);
	                	    			intent.setType("video/*");
	                	    			startActivityForResult(intent, 998);                				
	                				}
	        	            }else if(item == 5){
	        	            	SpannableStringBuilder spanStr1 =(SpannableStringBuilder) e_view_title0.getText();
	        	            	String html_text1 = Html.toHtml(spanStr1);
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		        	            	Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
		        	            	}else{
	        	            	Intent browserIntent = new Intent(edit.this,AndroidFileBrowserVideo.class);
	        	            	try {
	            					noteDir.mkdirs();
	            	            	} catch (Exception e) {}
	        	            	browserIntent.putExtra("record_number", record_number);
    	    					browserIntent.putExtra("picture", e_view_story0.getText().toString());
    	    					if(getIntent().hasExtra("page")){
    	    						browserIntent.putExtra("page",extras.getString("page"));		    	    					
    	    					}
    	    					if(getIntent().hasExtra("first_page")){
    	    						browserIntent.putExtra("first_page", "aaa");
    	    						ContentValues storyValues= new ContentValues();
    	    						storyValues.put("font_size", fl5s);
    	    						if(!col_bk.equals("none")){
    	    	    					storyValues.put("back_color", col_bk);
    	    	    				}
    	    	    				if(!col_txt.equals("none")){
    	    	    					storyValues.put("text_color", col_txt);
    	    	    				}
    	    	    				if(!col_bar.equals("none")){
    	    	    					storyValues.put("title_color", col_bar);
    	    	    				}
    	    	    				storyValues.put("story_title", html_text1);
    	    	    				try {
										Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
    	    						db.update("story", storyValues, "_id=?", new String[] {record_number});
    	    						try {
    		    						noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
    		    				            try {
    		    				                noteDir.mkdirs();
    		    				            } catch (Exception e) {}

    		    				            File gpxfile = new File(noteDir, "note.html");
    		    				            FileWriter gpxwriter = new FileWriter(gpxfile);
    		    				            BufferedWriter out = new BufferedWriter(gpxwriter);

    		    				            if(isTabletDevice(edit.this)){
    		    				            	if(!col_bk.equals("none")){    	    				    						    	    		
    		 	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
    		 	    				            }else{
    		 	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
    		 	    				            }
    		    				            }else{
    		    				            	if(!col_bk.equals("none")){    	    				    						    	    		
    		 	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
    		 	    				            }else{
    		 	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
    		 	    				            }
    		    				            }
    		    				            out.close();		    					    
    		    				        } catch (IOException e) {}
    	    					}else{
    	    					ContentValues storyValues= new ContentValues();
    	    					storyValues.put("font_size", fl5s);
	    	    				if(!col_bk.equals("none")){
			    					storyValues.put("back_color", col_bk);
			    				}
			    				if(!col_txt.equals("none")){
			    					storyValues.put("text_color", col_txt);
			    				}
			    				if(!col_bar.equals("none")){
			    					storyValues.put("title_color", col_bar);
			    				}
    	    					if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){	    	    					    
    		    					if(start != null){
    		    					        start[next_page-1] = e_view_story0.getText().toString();	    		    					        
    		    					        story_text = start[0];
    		    					        for(int j = 1; j < page_number - 2; j++ ){
    		    					            story_text += "aubsnmq23" + start[j];
    		    					        }    		    					       
    		    					    }else{
    		    					        story_text = e_view_story0.getText().toString();
    		    					    }
    		    					}else{
    		    					        story_text = e_view_story0.getText().toString();    		    					        
    		    					}
    	    					if(e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")){
    	    						storyValues.put("story_text", story_text);
    	    					}		    	    					
    	    					try {
    	    						Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
    	    					db.update("story", storyValues, "_id=?", new String[] {record_number});
    	    					try {
	    	    					    noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
	    	    					    try {
	    	    					            noteDir.mkdirs();
	    	    					    } catch (Exception e) {}

	    	    					    File gpxfile = new File(noteDir, "note.html");
	    	    					    FileWriter gpxwriter = new FileWriter(gpxfile);
	    	    					    BufferedWriter out = new BufferedWriter(gpxwriter);
	    	    					    if(isTabletDevice(edit.this)){
	    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
	  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
	  	    				            	}else{
	  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
	  	    				            	}
	    	    					    }else{
	    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
	  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
	  	    				            	}else{
	  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
	  	    				            	}
	    	    					    }

	    	    					    out.close();		    					    
	    	    					} catch (IOException e) {}
    	    					}
    	    					
    	    					browserIntent.putExtra("path", uri_stringv);
    	    					browserIntent.putExtra("from", "edit");
    	    					if(getIntent().hasExtra("connect")){    	    					    
    	    						if(extras.getString("connect").equals("connected")){
    	    							browserIntent.putExtra("connect", "connected");
    	    						}else{
    	    							browserIntent.putExtra("connect", "disconnected");
    	    						}
    	    					}
    	    					if(getIntent().hasExtra("from1")){
    	    						browserIntent.putExtra("from1", extras.getString("from1"));
    	    					}
    	    					
    	    					startActivity(browserIntent);
        	            	}
	        	           }
	        	            else if(item == 6){
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            					Toast.makeText(edit.this, "Please_turn_off_USB_storage", Toast.LENGTH_LONG).show();
	            					}else{
	            					try {
	            						noteDir.mkdirs();
	            					} catch (Exception e) {}
	            					Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	                				startActivityForResult(videoCaptureIntent, 998);
	            					}
	          	            }
	        	        }
	        	    });
	        	    AlertDialog alert = builder.create();        	    
	        	    alert.show();
	        	}else{
	        		// Same five choices as the other dialog. Here Draw opens
	        		// SPen_Example_SAMMEditor instead of the photo editor.
	        		final String[] items = { "Draw", "Image from Gallery", "Image from files", "Take picture now", "No image" };
	        	    AlertDialog.Builder builder = new AlertDialog. Builder(this);          	    
	        	    builder.setTitle("Select image source");
	        	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        	        @Override
	        	        public void onClick(DialogInterface dialogInterface, int item){
	        	        	SpannableStringBuilder spanStr =(SpannableStringBuilder) e_view_title0.getText();
	        	            String html_text = Html.toHtml(spanStr);
	        	            // Draw saves title and style to the row and note.html, then starts the
	        	            // drawing screen in a new task and finishes this one.
	        	            if(item == 0){
	        	            	Intent drawIntent = new Intent(edit.this,SPen_Example_SAMMEditor.class);
	        	            	try {
	        	            		noteDir.mkdirs();
	        	            	} catch (Exception e) {}
	        	            	ContentValues storyValues= new ContentValues();
	        	            	storyValues.put("font_size", fl5s);
	        	            	if(!col_bk.equals("none")){
	    	    					storyValues.put("back_color", col_bk);
	        	            	}
	        	            	if(!col_txt.equals("none")){
	    	    					storyValues.put("text_color", col_txt);
	        	            	}
	        	            	if(!col_bar.equals("none")){
	    	    					storyValues.put("title_color", col_bar);
	        	            	}
	        	            	storyValues.put("story_title", html_text);
								try {
									Log.w("edit count", cur.getString(11));
									storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
								} catch (Exception e) {
									e.printStackTrace();
								}
	        	            	db.update("story", storyValues, "_id=?", new String[] {record_number});
	        	            	try {
	        	        	    	noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
	        	        	    try {
	        	        	            noteDir.mkdirs();
	        	        	    } catch (Exception e) {}

	        	        	    File gpxfile = new File(noteDir, "note.html");
	        	        	    FileWriter gpxwriter = new FileWriter(gpxfile);
	        	        	    BufferedWriter out = new BufferedWriter(gpxwriter);
	        	        	    if(isTabletDevice(edit.this)){
	        	        	    	if(!col_bk.equals("none")){    	    				    						    	    		
	        	        	            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
	        	        	    	}else{
	        	        	            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
	        	        	    	}
	        	        	    }else{
	        	        	    	if(!col_bk.equals("none")){    	    				    						    	    		
	        	        	            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
	        	        	    	}else{
	        	        	            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
	        	        	    	} 
	        	        	    }
	        	                
	        	        	    out.close();		        	        				    
	        	        	} catch (IOException e) {}
	        	        	
	        				drawIntent.putExtra("record_number", record_number);
	        				drawIntent.putExtra("picture", e_view_story0.getText().toString());
	        				drawIntent.putExtra("story_title", html_text);
	        				if(getIntent().hasExtra("page")){
	        					
	        					// Reopens this page on return. Example: next_page 3 sends "2".
	        					drawIntent.putExtra("page", Integer.toString(next_page - 1));		    	    					
	        				}
	        				
	        				        				
	        				drawIntent.putExtra("path", uri_string);
	    					drawIntent.putExtra("from", "edit");
	    					if(getIntent().hasExtra("connect")){    	    					    
	    						if(extras.getString("connect").equals("connected")){
	    							drawIntent.putExtra("connect", "connected");
	    						}else{
	    							drawIntent.putExtra("connect", "disconnected");
	    						}
	    					}
	    					if(getIntent().hasExtra("from1")){
	    						drawIntent.putExtra("from1", extras.getString("from1"));
	    					}
	    					
	        				drawIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        				startActivity(drawIntent);	    					
	        				edit.this.finish();	            		
	        				}
	        	            else if(item == 1){
	        	            	// As in the other dialog, the gallery result is handled under
	        	            	// request 999.
	        	            	picture_from_gallery = true;
	        	        		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);        		
	           	    			startActivityForResult(intent, 999);
	        	            	}
	        	            else if(item == 2){
	        	            	// The browser flow matches the other dialog: save first, then open
	        	            	// AndroidFileBrowser with pic.jpg as the target.
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	                				Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
	                				}else{ 
	                				Intent browserIntent = new Intent(edit.this,AndroidFileBrowser.class);
	                				try {
	                					noteDir.mkdirs();
	                			} catch (Exception e) {}
	    	    					browserIntent.putExtra("record_number", record_number);
	    	    					browserIntent.putExtra("picture", e_view_story0.getText().toString());
	    	    					browserIntent.putExtra("story_title", html_text);
	    	    					if(getIntent().hasExtra("page")){
	    	    						browserIntent.putExtra("page",extras.getString("page"));		    	    					
	    	    					}
	    	    					if(getIntent().hasExtra("first_page")){
	    	    						browserIntent.putExtra("first_page", "aaa");
	    	    						ContentValues storyValues= new ContentValues();
	    	    						storyValues.put("font_size", fl5s);
	    	    						if(!col_bk.equals("none")){
	    	    	    					storyValues.put("back_color", col_bk);
	    	    	    				}
	    	    	    				if(!col_txt.equals("none")){
	    	    	    					storyValues.put("text_color", col_txt);
	    	    	    				}
	    	    	    				if(!col_bar.equals("none")){
	    	    	    					storyValues.put("title_color", col_bar);
	    	    	    				}
	    	    	    				storyValues.put("story_title", html_text);
										try {
											Log.w("edit count", cur.getString(11));
											storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
										} catch (Exception e) {
											e.printStackTrace();
										}
	    	    						db.update("story", storyValues, "_id=?", new String[] {record_number});
	    	    						try {
		    	    						noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
		    	    				    try {
		    	    				            noteDir.mkdirs();
		    	    				    } catch (Exception e) {}

		    	    				    File gpxfile = new File(noteDir, "note.html");
		    	    				    FileWriter gpxwriter = new FileWriter(gpxfile);
		    	    				    BufferedWriter out = new BufferedWriter(gpxwriter);    	    				    
		    	    				    if(isTabletDevice(edit.this)){
		    	    				    	if(!col_bk.equals("none")){    	    				    						    	    		
		   	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		   	    				    	}else{
		   	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		   	    				    	}
		    	    				    }else{
		    	    				    	if(!col_bk.equals("none")){    	    				    						    	    		
		   	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				    	}else{
		   	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		   	    				    	} 
		    	    				    }
		    	    				    
		    	    				    out.close();		    					    
		    	    				} catch (IOException e) {}
	    	    					}else{
	    	    					ContentValues storyValues= new ContentValues();
	    	    					storyValues.put("font_size", fl5s);
		    	    				if(!col_bk.equals("none")){
				    					storyValues.put("back_color", col_bk);
				    				}
				    				if(!col_txt.equals("none")){
				    					storyValues.put("text_color", col_txt);
				    				}
				    				if(!col_bar.equals("none")){
				    					storyValues.put("title_color", col_bar);
				    				}
	    	    					if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){	    	    					    
	    		    					if(start != null){
	    		    					        start[next_page-1] = e_view_story0.getText().toString();	    		    					        
	    		    					        story_text = start[0];
	    		    					        for(int j = 1; j < page_number - 2; j++ ){
	    		    					            story_text += "aubsnmq23" + start[j];
	    		    					        }    		    					       
	    		    					    }else{
	    		    					        story_text = e_view_story0.getText().toString();
	    		    					    }
	    		    					}else{
	    		    					        story_text = e_view_story0.getText().toString();    		    					        
	    		    					}
	    		    					if(e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")){
	    		    						storyValues.put("story_text", story_text);
	    		    					}		    	    					
	    	    					try {
	    	    						Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
	    	    					db.update("story", storyValues, "_id=?", new String[] {record_number});
	    	    					try {
		    	    					    noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
		    	    					    try {
		    	    					            noteDir.mkdirs();
		    	    					    } catch (Exception e) {}

		    	    					    File gpxfile = new File(noteDir, "note.html");
		    	    					    FileWriter gpxwriter = new FileWriter(gpxfile);
		    	    					    BufferedWriter out = new BufferedWriter(gpxwriter);
		    	    					    if(isTabletDevice(edit.this)){
		    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
		  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		  	    				            	}else{
		  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
		  	    				            	}
		    	    					    }else{
		    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
		  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		  	    				            	}else{
		  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
		  	    				            	}
		    	    					    }

		    	    					    out.close();		    					    
		    	    					} catch (IOException e) {}
	    	    					}    	    					
	    	    					browserIntent.putExtra("path", uri_string);
	    	    					browserIntent.putExtra("from", "edit");
	    	    					if(getIntent().hasExtra("connect")){    	    					    
	    	    						if(extras.getString("connect").equals("connected")){
	    	    							browserIntent.putExtra("connect", "connected");
	    	    						}else{
	    	    							browserIntent.putExtra("connect", "disconnected");
	    	    						}
	    	    					}
	    	    					if(getIntent().hasExtra("from1")){
	    	    						browserIntent.putExtra("from1", extras.getString("from1"));
	    	    					}
	    	    					startActivity(browserIntent);
	    	    					}
	        	            	}
	        	            else if(item == 3){
	        	            	try {
	        	            		noteDir.mkdirs();
	        	            	} catch (Exception e) {}
	        	            	// The camera writes to pic.jpg, and the orientation is kept for
	        	            	// the restart after request 999.
	        	            	Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                    		imageCaptureIntent.putExtra( MediaStore.EXTRA_OUTPUT, uri );
	                    		imageCaptureIntent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 0 );
	                    		currOrientation=getResources().getConfiguration().orientation;
	                    		startActivityForResult( imageCaptureIntent, 999 );
	        	            	}
	        	            else if(item == 4){        
	        	            	// Removes the picture files and any video and resets the view, as
	        	            	// the other dialog does.
	        	            	try{
	        	            		out.delete();
	        	            		File outx = new File (uri_string + ".jpg");
	        	            		outx.delete();
	        	            		outx = new File (uri_string + ".PNG");
	        	            		outx.delete();
	        	            		if(outv.delete()){
	            	        			b_change_audio.setText("Add sound clip");
	        	            			b_change_audio.setVisibility(1);  
	        	            			i_speaker.setImageResource(R.drawable.speaker);            	        			
	        	            			i_speaker.setVisibility(View.GONE);
	        	            		}
	        	            			
	        	            			i_pict00.setImageURI(Uri.parse(uri_string+".kjpg"));
	        	            			i_pict00.setVisibility(View.GONE);
	           	            			e_view_title0.setGravity(Gravity.CENTER);
	        	            			changeimageMenuItem_flag = true;
	        	            		}catch (Exception e) {}
	        	            	}
	        	            else if(item == 6){
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	                				Toast.makeText(edit.this, "Please turn off USB storage", Toast.LENGTH_LONG).show();
	                				}else{
	                				try {
	                					noteDir.mkdirs();
	                				} catch (Exception e) {}
	                				
	                				Intent intent = new Intent(Intent.ACTION_PICK,null);
	                	    			intent.setType("video/*");
	                	    			startActivityForResult(intent, 998);                				
	                				}
	        	            	}else if(item == 5){
	        	            	SpannableStringBuilder spanStr1 =(SpannableStringBuilder) e_view_title0.getText();
	        	            	String html_text1 = Html.toHtml(spanStr1);
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        	            	Toast.makeText(edit.this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
	        	            	}else{
	        	            	Intent browserIntent = new Intent(edit.this,AndroidFileBrowserVideo.class);
	        	            	try {
	            					noteDir.mkdirs();
	            	            	} catch (Exception e) {}
	        	            	browserIntent.putExtra("record_number", record_number);
    	    					browserIntent.putExtra("picture", e_view_story0.getText().toString());
    	    					if(getIntent().hasExtra("page")){
    	    						browserIntent.putExtra("page",extras.getString("page"));		    	    					
    	    					}
    	    					if(getIntent().hasExtra("first_page")){
    	    						browserIntent.putExtra("first_page", "aaa");
    	    						ContentValues storyValues= new ContentValues();
    	    						storyValues.put("font_size", fl5s);
    	    						if(!col_bk.equals("none")){
    	    	    					storyValues.put("back_color", col_bk);
    	    	    				}
    	    	    				if(!col_txt.equals("none")){
    	    	    					storyValues.put("text_color", col_txt);
    	    	    				}
    	    	    				if(!col_bar.equals("none")){
    	    	    					storyValues.put("title_color", col_bar);
    	    	    				}
    	    	    				storyValues.put("story_title", html_text1);
    	    	    				try {
										Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
    	    						db.update("story", storyValues, "_id=?", new String[] {record_number});
    	    						try {
    		    						noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
    		    				            try {
    		    				                noteDir.mkdirs();
    		    				            } catch (Exception e) {}

    		    				            File gpxfile = new File(noteDir, "note.html");
    		    				            FileWriter gpxwriter = new FileWriter(gpxfile);
    		    				            BufferedWriter out = new BufferedWriter(gpxwriter);

    		    				            if(isTabletDevice(edit.this)){
    		    				            	if(!col_bk.equals("none")){    	    				    						    	    		
    		 	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
    		 	    				            }else{
    		 	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
    		 	    				            }
    		    				            }else{
    		    				            	if(!col_bk.equals("none")){    	    				    						    	    		
    		 	    				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
    		 	    				            }else{
    		 	    				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
    		 	    				            }
    		    				            }
    		    				            out.close();		    					    
    		    				        } catch (IOException e) {}
    	    					}else{
    	    					ContentValues storyValues= new ContentValues();
    	    					storyValues.put("font_size", fl5s);
	    	    				if(!col_bk.equals("none")){
			    					storyValues.put("back_color", col_bk);
			    				}
			    				if(!col_txt.equals("none")){
			    					storyValues.put("text_color", col_txt);
			    				}
			    				if(!col_bar.equals("none")){
			    					storyValues.put("title_color", col_bar);
			    				}
    	    					if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){	    	    					    
    		    					if(start != null){
    		    					        start[next_page-1] = e_view_story0.getText().toString();	    		    					        
    		    					        story_text = start[0];
    		    					        for(int j = 1; j < page_number - 2; j++ ){
    		    					            story_text += "aubsnmq23" + start[j];
    		    					        }    		    					       
    		    					    }else{
    		    					        story_text = e_view_story0.getText().toString();
    		    					    }
    		    					}else{
    		    					        story_text = e_view_story0.getText().toString();    		    					        
    		    					}
    	    					if(e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")){
    	    						storyValues.put("story_text", story_text);
    	    					}		    	    					
    	    					try {
    	    						Log.w("edit count", cur.getString(11));
										storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
									} catch (Exception e) {
										e.printStackTrace();
									}
    	    					db.update("story", storyValues, "_id=?", new String[] {record_number});
    	    					try {
	    	    					    noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
	    	    					    try {
	    	    					            noteDir.mkdirs();
	    	    					    } catch (Exception e) {}

	    	    					    File gpxfile = new File(noteDir, "note.html");
	    	    					    FileWriter gpxwriter = new FileWriter(gpxfile);
	    	    					    BufferedWriter out = new BufferedWriter(gpxwriter);
	    	    					    if(isTabletDevice(edit.this)){
	    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
	  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
	  	    				            	}else{
	  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text1+"</span>");
	  	    				            	}
	    	    					    }else{
	    	    					    	if(!col_bk.equals("none")){    	    				    						    	    		
	  	    				            		out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
	  	    				            	}else{
	  	    				            		out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text1+"</span>");
	  	    				            	}
	    	    					    }

	    	    					    out.close();		    					    
	    	    					} catch (IOException e) {}
    	    					}
    	    					
    	    					browserIntent.putExtra("path", uri_stringv);
    	    					browserIntent.putExtra("from", "edit");
    	    					if(getIntent().hasExtra("connect")){    	    					    
    	    						if(extras.getString("connect").equals("connected")){
    	    							browserIntent.putExtra("connect", "connected");
    	    						}else{
    	    							browserIntent.putExtra("connect", "disconnected");
    	    						}
    	    					}
    	    					if(getIntent().hasExtra("from1")){
    	    						browserIntent.putExtra("from1", extras.getString("from1"));
    	    					}
    	    					startActivity(browserIntent);
        	            	}
	        	           }
	        	            else if(item == 6){
	        	            	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        	        				Toast.makeText(edit.this, "Please_turn_off_USB_storage", Toast.LENGTH_LONG).show();
	        	        				}else{
	        	        				try {
	        	        					noteDir.mkdirs();
	        	        				} catch (Exception e) {}
	        	        				Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
	        	        				startActivityForResult(videoCaptureIntent, 998);
	        	        				}
	          	            	}
	        	        }
	        	    });
	        	    AlertDialog alert = builder.create();        	    
	        	    alert.show();
	              }
	        	break;
	        
	        
	        // Insert text opens a text-file browser with the current text and title. The text
	        // comes back in a new instance as the "picture" extra with "from" set to
	        // "insert_text".
	        case R.id.edit_insert_text:
	        	SpannableStringBuilder spanStr =(SpannableStringBuilder) e_view_title0.getText();
	            String html_text = Html.toHtml(spanStr);
	        	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    				Toast.makeText(this, "Please turn off USB Storage", Toast.LENGTH_LONG).show();
    				}else{
    				Intent browserIntent = new Intent(this,AndroidFileBrowserText.class);
    				try {
    					noteDir.mkdirs();
    			} catch (Exception e) {}
					browserIntent.putExtra("record_number", record_number);
					browserIntent.putExtra("picture", e_view_story0.getText().toString());
					browserIntent.putExtra("story_title", html_text);
					if(getIntent().hasExtra("page")){
						browserIntent.putExtra("page",extras.getString("page"));		    	    					
					}
					
					// When first_page is set, only title and style are saved, and note.html is
					// written before the counter goes up.
					if(getIntent().hasExtra("first_page")){
						browserIntent.putExtra("first_page", "aaa");
						ContentValues storyValues= new ContentValues();
						storyValues.put("font_size", fl5s);
						if(!col_bk.equals("none")){
	    					storyValues.put("back_color", col_bk);
	    				}
	    				if(!col_txt.equals("none")){
	    					storyValues.put("text_color", col_txt);
	    				}
	    				if(!col_bar.equals("none")){
	    					storyValues.put("title_color", col_bar);
	    				}
						storyValues.put("story_title", html_text);
						try {
							noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
						    try {
					            noteDir.mkdirs();
						    } catch (Exception e) {}

						    File gpxfile = new File(noteDir, "note.html");
						    FileWriter gpxwriter = new FileWriter(gpxfile);
						    BufferedWriter out = new BufferedWriter(gpxwriter);    	    				    
					        if(isTabletDevice(this)){
								if(!col_bk.equals("none")){    	    				    						    	    		
         				            out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
         				    	}else{
         				            out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
         				    	}
						    }else{
						    	if(!col_bk.equals("none")){    	    				    						    	    		
         				            out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
         				    	}else{
         				            out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
         				    	}
						    }
    				        				    
    				        out.close();		    					    
    					} catch (IOException e) {}
						try {
							Log.w("edit count", cur.getString(11));
							storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The row update runs after note.html is written, so both reflect the same
						// title.
						db.update("story", storyValues, "_id=?", new String[] {record_number});
					}else{
					ContentValues storyValues= new ContentValues();
					storyValues.put("font_size", fl5s);
					if(!col_bk.equals("none")){
						storyValues.put("back_color", col_bk);
					}
					if(!col_txt.equals("none")){
						storyValues.put("text_color", col_txt);
					}
					if(!col_bar.equals("none")){
						storyValues.put("title_color", col_bar);
					}
					if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){	    	    					    
						if(start != null){
						        start[next_page-1] = e_view_story0.getText().toString();	    		    					        
						        story_text = start[0];
						        for(int j = 1; j < page_number - 2; j++ ){
						            story_text += "aubsnmq23" + start[j];
						        }    		    					       
						    }else{
						        story_text = e_view_story0.getText().toString();
						    }
						}else{
						        story_text = e_view_story0.getText().toString();    		    					        
						}
					if(e_view_story0.getVisibility() == View.VISIBLE && !e_view_story0.getText().equals("")){
						storyValues.put("story_text", story_text);
					}
					try {
						noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
						try {
							noteDir.mkdirs();
						} catch (Exception e) {}

						File gpxfile = new File(noteDir, "note.html");
						FileWriter gpxwriter = new FileWriter(gpxfile);
						BufferedWriter out = new BufferedWriter(gpxwriter);
						if(isTabletDevice(this)){
							if(!col_bk.equals("none")){    	    				    						    	    		
								out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
							}else{
								out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
							}
						}else{
							if(!col_bk.equals("none")){    	    				    						    	    		
	         				            out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
	         				    	}else{
	         				            out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
	         				    	}
						}
						out.close();		    					    
					} catch (IOException e) {}
					try {
						Log.w("edit count", cur.getString(11));
						storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					db.update("story", storyValues, "_id=?", new String[] {record_number});
					}					
					// The browser gets pic.jpg's path, which tells it which page directory to use.
					browserIntent.putExtra("path", uri_string);
					browserIntent.putExtra("from", "edit");		
					if(getIntent().hasExtra("connect")){    	    					    
						if(extras.getString("connect").equals("connected")){
							browserIntent.putExtra("connect", "connected");
						}else{
							browserIntent.putExtra("connect", "disconnected");
						}
					}
					if(getIntent().hasExtra("from1")){
						browserIntent.putExtra("from1", extras.getString("from1"));
					}
					startActivity(browserIntent);
					
	        }
	        	break;	        
	              
	        // Opens the size spinner's dropdown. The choice is applied by
	        // MyOnItemSelectedListener.
	        case R.id.edit_size:
	        	spinner.performClick();
	        	break;
	        	
	        case R.id.edit_color:	            
	        	// Title colour picker. It opens on the story text colour, not the title colour.
	        	AmbilWarnaDialog dialog1 = new AmbilWarnaDialog(this, currtentColor_txt, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
                    public void onOk(AmbilWarnaDialog dialog, int colour) {
						// Same "#rrggbb" conversion as the story text colour. The page label takes
						// the colour too.
						col_bar = "#" + Integer.toHexString(colour).substring(2);
						e_view_title0.setTextColor(colour);
	    	        	t_page_nr.setTextColor(colour);
	                    currtentColor_bar = Color.parseColor(col_bar);
                    }
                    
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                            // cancel was selected by the user
                    }
            });
	            
	            dialog1.show(); 
		        break;
	        case R.id.edit_bg:
	            
	            // Background picker. It opens on the current background colour and applies the
	            // choice to the scroll view and both text fields.
	            AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, currtentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
	                    @Override
	                    public void onOk(AmbilWarnaDialog dialog, int colour) {
	                            mlayout.setBackgroundColor(colour);
	                            e_view_title0.setBackgroundColor(colour);
	                            e_view_story0.setBackgroundColor(colour);
	                            // Example: opaque 0xFF112233 gives "#112233". note.html then gets
	                            // "112233" as its background.
	                            col_bk = "#" + Integer.toHexString(colour).substring(2);
	                            currtentColor = Color.parseColor(col_bk);
	                    }
	                    
	                    @Override
	                    public void onCancel(AmbilWarnaDialog dialog) {
	                            // cancel was selected by the user
	                    }
	            });
	            
	            dialog.show(); 
	            break;
	            
	        // Save writes title, style and (on story pages) text to the row and note.html, then
	        // returns to edit_story.
	        case R.id.edit_save:
	        	SpannableStringBuilder spanStr1 =(SpannableStringBuilder) e_view_title0.getText();
	        	html_text = Html.toHtml(spanStr1);
		        // An empty story field on a story page blocks the save with a message, and nothing
		        // is written.
		        if(e_view_story0.getText().toString().equals("") && e_view_story0.getVisibility() == View.VISIBLE){
	            	Toast.makeText(edit.this, "Please put some text on the billboard", Toast.LENGTH_LONG).show();
	            }else{
		        	ContentValues storyValues= new ContentValues();
		        	storyValues.put("story_title", html_text);
		        	storyValues.put("font_size", fl5s);
		        	if(!col_bk.equals("none")){
    					storyValues.put("back_color", col_bk);
    				}
    				if(!col_txt.equals("none")){
    					storyValues.put("text_color", col_txt);
    				}
    				if(!col_bar.equals("none")){
    					storyValues.put("title_color", col_bar);
    				}
    				// This page's new text goes into its slot and the pages are joined again.
    				if(getIntent().hasExtra("page") && !cur.getString(4).equals("")){
    					if(start != null){
    						start[next_page-1] = e_view_story0.getText().toString();
    						story_text = start[0];
    						for(int j = 1; j < page_number - 2; j++ ){
    							story_text += "aubsnmq23" + start[j];
    						}
    					}else{
    						story_text = e_view_story0.getText().toString();
    					}
    				}else{
    					story_text = e_view_story0.getText().toString();
    				}
    				// The story column is written only from a story page, where the field is
    				// shown.
    				if(e_view_story0.getVisibility() == View.VISIBLE)storyValues.put("story_text", story_text);
					try {
						Log.w("edit count", cur.getString(11));
						storyValues.put("extra1", Integer.toString(Integer.parseInt(cur.getString(11))+1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					db.update("story", storyValues, "_id=?", new String[] {record_number});
		        	
		        	
		        	try {
    					    noteDir  = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + record_number + "/");
    					    try {
    					            noteDir.mkdirs();
    					    } catch (Exception e) {}

    					    File gpxfile = new File(noteDir, "note.html");
    					    FileWriter gpxwriter = new FileWriter(gpxfile);
    					    BufferedWriter out = new BufferedWriter(gpxwriter);
    					    if(isTabletDevice(this)){
    					    	if(!col_bk.equals("none")){    	    				    						    	    		
       				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
       				            }else{
       				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+17)+"px;'>"+html_text+"</span>");
       				            }
    					    }else{
    					    	if(!col_bk.equals("none")){    	    				    						    	    		
       				            	out.write(col_bk.replace("#", "")+" <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
       				            }else{
       				            	out.write("ffffff <span style='color: "+col_bar+"; font-size: "+Integer.toString(((int)fl)+23)+"px;'>"+html_text+"</span>");
       				            }  	    					    
    					    }
    				    	    				    
    					    out.close();		    					    
    					} catch (IOException e) {}	            	
	            	// CLEAR_TOP returns to an existing edit_story, closing any activities above
	            	// it.
	            	Intent storyIntent=new Intent(this,edit_story.class);	            	
	            	storyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	if(getIntent().hasExtra("connect")){    	    					    
						if(extras.getString("connect").equals("connected")){
							storyIntent.putExtra("connect", "connected");
						}else{
							storyIntent.putExtra("connect", "disconnected");
						}
					}
	            	if(getIntent().hasExtra("from1")){
						storyIntent.putExtra("from1", extras.getString("from1"));
					}
	            	Toast.makeText(edit.this, "Saved - close the editor to use the new slide", Toast.LENGTH_LONG).show();
	            	startActivity(storyIntent);
	            	finish();	            	
	            }        	
	            break;
	    }
		// true tells the menu that every item was handled here.
		return true;
	}

	/**
	 * Applies a new font size from the spinner to both fields. The first callback after the
	 * spinner is set up is not applied.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		 	
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		      // the first call comes from the spinner's initial selection and is skipped
		      if(flag == 0)
		      {
		        flag = 1;
		      }
		      else
		      {
		    	  // The item's text becomes fl5s, and a numeric form becomes fl. Example: "23"
		    	  // becomes "23.00" and then 23.0. Text that is not a number leaves fl unchanged,
		    	  // but fl5s still takes the new text.
		    	  fl5s = parent.getItemAtPosition(pos).toString();
		    	  String s = fl5s + ".00";		
		    	  try{
		    		  fl = Float.valueOf(s.trim()).floatValue();
		    	  }catch(NumberFormatException e){
		    	  }
		    	  	// The new size shows at once. It is stored only when a later save writes fl5s,
		    	  	// and note.html takes it from fl.
		    	  	e_view_title0.setTextSize(fl + 5);
		    	  	e_view_story0.setTextSize(fl);
		  	  }
		 	
		    }
		    
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		    }
		  }
}
