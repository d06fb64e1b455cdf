/*
 * Runs the billboard list screen. It opens the local SQLite database stvb.db and makes sure the
 * story and tbl_settings tables exist. When there is no settings row, it seeds three sample
 * billboards: story rows, plus folders 1, 2 and 3 under TVBillboardCreator on external storage
 * holding note.html and copied raw images. Each launch then blanks story_text and extra1 in every
 * story row and lists the rows through a SimpleCursorAdapter, whose ShowViewBinder fills each row
 * by fixed column index. Tapping a row hands its _id to view_story, the options menu opens
 * edit_story or Chooser, and Back asks before finishing.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class startList extends ListActivity {
	/**
	 * noteDir and out are reused. onCreate points noteDir at each folder it writes, and the binder
	 * sets both for the row being bound, so out holds the thumbnail file of the last row whose
	 * i_thumb view was bound.
	 */
	public File out, noteDir;
	public ImageView p;
	private TextView promo1;
	/**
	 * Holds the _id text of the last tapped row, as read from that row's record_number view; it
	 * stays "0" until a row is tapped.
	 */
	private String record_number = "0";
	private Cursor cur2;
	private static final int PORT = 8765;
	private SQLiteDatabase database;
	/**
	 * Title text size in sp: 23 when isTabletDevice is true, else 14. It is also the base
	 * font_size stored in the seeded rows.
	 */
	private float textSize;
	public TextView r;
	private SimpleCursorAdapter adapter1;
	/**
	 * Shown in a row's text_size view when its font_size column is null.
	 */
	private String screen_text_size = "33";
	private ListView listView;
	/**
	 * Added to a row's font_size before it is shown, so a stored 14 shows as 34.
	 */
	private float text_magnify = 20;
	private Handler handler = new Handler();
	public Uri uri;
	public LinearLayout lb, lbb;
	public TextView l;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("Offline - press Menu button");
		getIntent().getExtras();
		// Permits every operation on this thread, so the database and file work that follows runs
		// on the main thread without StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		promo1 = (TextView) findViewById(R.id.t_view_title0);
		promo1.setText(this.getText(R.string.promo2).toString());
		promo1.setMovementMethod(LinkMovementMethod.getInstance());

		database = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		database.setVersion(1);
		database.setLocale(Locale.getDefault());
		// Column order matters because the binder reads by index: 0 _id, 2 pages, 3 story_title, 4
		// story_text, 7 font_size, 9 title_color and 10 back_color.
		database
				.execSQL("CREATE TABLE IF NOT EXISTS story (_id INTEGER PRIMARY KEY AUTOINCREMENT,story_date DATE,pages INTEGER,story_title TEXT,story_text TEXT,"
						+ "picture TEXT,audio TEXT,font_size FLOAT,text_color TEXT,title_color TEXT,back_color TEXT,extra1 TEXT,extra2 TEXT,extra3 TEXT,extra4 TEXT,extra5 TEXT,extra6 TEXT,extra7 TEXT,extra8 TEXT);");
		// In this table extra1 is column 5, which is the index the existing-settings branch tests.
		database
				.execSQL("CREATE TABLE IF NOT EXISTS tbl_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,sample TEXT,color1 TEXT,color2 TEXT,color3 TEXT,extra1 TEXT,extra2 TEXT,"
						+ "extra3 TEXT,extra4 TEXT,extra5 TEXT);");

		// Picks the title size once per launch; it feeds both the seeded font_size values and the
		// binder.
		if (isTabletDevice(this)) {
			textSize = 23;
		} else {
			textSize = 14;
		}

		String state = Environment.getExternalStorageState();
		// Without mounted external storage no file is written here, but the settings check and
		// list setup below still run.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			final Toast toast = Toast.makeText(this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG);
			toast.show();
		} else {
			try {
				// mkdirs returns false instead of throwing when the folder cannot be made; the
				// FileWriter below then throws an IOException, which ends this write.
				noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");
				try {
					noteDir.mkdirs();
				} catch (Exception e0) {
				}
				// default.html is rewritten with the same fixed text on every launch, replacing
				// any earlier content because FileWriter truncates the file.
				File gpxfile = new File(noteDir, "default.html");
				FileWriter gpxwriter = new FileWriter(gpxfile);
				BufferedWriter out = new BufferedWriter(gpxwriter);
				out.write("startYAhn23ed1");
				out.close();
			} catch (IOException e) {

			}
		}

		Cursor cur1 = database.query("tbl_settings", null, null, null, null, null, null);
		// On an empty table moveToPosition returns false and leaves the cursor before the first
		// row. Column reads happen only in the else branch, where a row exists.
		cur1.moveToPosition(0);
		if (cur1.getCount() == 0) {
			// First run: create the settings row and the sample billboards
			ContentValues values = new ContentValues();
			// This is the first row in an empty table, so AUTOINCREMENT gives it _id 1, the id the
			// else branch updates on later runs.
			values.put("sample", "yes");

			values.put("extra1", "1");
			database.insert("tbl_settings", null, values);

			String state0 = Environment.getExternalStorageState();
			if (!state0.equals(Environment.MEDIA_MOUNTED)) {
				final Toast toast = Toast.makeText(this, "Please ensure the SD card is connected and turn off USB storage", Toast.LENGTH_LONG);
				toast.show();
			} else {
				File noteDirAvz = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");
				try {
					noteDirAvz.mkdirs();
				} catch (Exception e0) {
				}

				// abg.jpg goes to the TVBillboardCreator root, not into a billboard folder.
				File dstz = new File(noteDirAvz, "abg.jpg");
				InputStream inz = getBaseContext().getResources().openRawResource(R.raw.abg);
				OutputStream outz = null;
				try {
					outz = new FileOutputStream(dstz);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				byte[] bufz = new byte[1024];

				// Where a file cannot be opened, as on storage that cannot be written, its stream
				// stays null and that copy is skipped.
				try {
					// Copies in 1024-byte chunks until read returns -1 at end of stream; a
					// 2500-byte resource takes writes of 1024, 1024 and 452 bytes.
					while (outz != null) {
						int lenaa = inz.read(bufz);
						if (lenaa <= 0) {
							break;
						}
						outz.write(bufz, 0, lenaa);
					}
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					inz.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					if (outz != null)
						outz.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					// Each note.html starts with a six-digit hex background color, then a space
					// and the styled title. For folder 3 that color is edabab, the same as the
					// third seeded row's back_color.
					noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/3/");
					try {
						noteDir.mkdirs();
					} catch (Exception e0) {
					}
					File gpxfile = new File(noteDir, "note.html");
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("edabab <span style='color: #6564fb; font-size: 50px;'>Happy Birthday<br>to MEE !!!</span>");
					out.close();
				} catch (IOException e) {

				}

				try {
					// Folders 1, 2 and 3 get the Q3, special and birthday notes, in the same order
					// as the story rows inserted below.
					noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/1/");
					try {
						noteDir.mkdirs();
					} catch (Exception e0) {
					}
					File gpxfile = new File(noteDir, "note.html");
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("ffffff <span style='color: #000000; font-size: 40px;'>Top selling territories for Q3<br><br>- Continental Iceland<br>- The Klingon Empire<br>- Banana Republic</span>");
					out.close();
				} catch (IOException e) {

				}

				try {
					noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/2/");
					try {
						noteDir.mkdirs();
					} catch (Exception e0) {
					}
					File gpxfile = new File(noteDir, "note.html");
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("ffffff <span style='color: #0000ff; font-size: 40px;'>Today's Special:<br><br>Bomboloni with Sausage Cheese.<br>Free beer after the bar closes!</span>");
					out.close();
				} catch (IOException e) {

				}

				// When the story table starts empty, these three inserts get _id 1, 2 and 3, which
				// are the folder names the binder looks in for each row's thumbnail.
				ContentValues values6 = new ContentValues();
				values6.put("font_size", (int) textSize);
				values6.put("story_title", "Top selling territories for Q3:<br><br>- Continental Iceland<br>- The Klingon Empire<br>- Banana Republic");
				// The story_text set here does not last past this launch: the loop after this
				// block sets story_text to an empty string in every row.
				values6.put("story_text",
						"This is the first page of the story. A video file is attached to it. Press the play button to see it."
								+ "aubsnmq23This is the second and last page. It is enabled for Text-to-Speech. Press the speaker button to make The Voice read it.");
				values6.put("audio", "nbubsnmq23nbubsnmq23y");
				// pages is given as text and stored in an INTEGER column, where SQLite's type
				// affinity converts "3" to the integer 3.
				values6.put("pages", "3");
				database.insert("story", null, values6);

				ContentValues values6a = new ContentValues();
				values6a.put("font_size", (int) textSize);
				values6a.put("story_title", "Today's Special:<br><br>Bomboloni with Sausage Cheese.<br>Free beer after the bar closes!");
				values6a.put("story_text",
						"This is the first page of the story. A video file is attached to it. Press the play button to see it."
								+ "aubsnmq23This is the second and last page. It is enabled for Text-to-Speech. Press the speaker button to make The Voice read it.");
				values6a.put("audio", "nbubsnmq23nbubsnmq23y");
				values6a.put("title_color", "#0000ff");
				values6a.put("pages", "3");
				database.insert("story", null, values6a);

				ContentValues values6c = new ContentValues();
				values6c.put("story_title", "Happy Birthday<br>to Me !!!");
				values6c.put("story_text",
						"This is the first page of the story. A video file is attached to it. Press the play button to see it."
								+ "aubsnmq23This is the second and last page. It is enabled for Text-to-Speech. Press the speaker button to make The Voice read it.");
				values6c.put("audio", "nbubsnmq23nbubsnmq23y");
				values6c.put("title_color", "#6564fb");
				values6c.put("back_color", "#edabab");
				values6c.put("pages", "3");
				// The birthday row's font_size is textSize plus 10, so 24 on a phone and 33 on a
				// tablet; after text_magnify the list shows 44 or 53.
				values6c.put("font_size", (int) textSize + 10);
				database.insert("story", null, values6c);

				File noteDir0 = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/1/");
				try {
					noteDir0.mkdirs();
				} catch (Exception e0) {
				}

				// Each folder gets three copies: pic.jpg.jpg and pic.jpg from the JPEG resource,
				// and pic.jpg.PNG from the PNG one.
				File dst = new File(noteDir0, "pic.jpg.jpg");
				InputStream in = getResources().openRawResource(R.raw.graph_jpg);
				OutputStream out = null;
				try {
					out = new FileOutputStream(dst);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				byte[] buf = new byte[1024];

				try {
					while (out != null) {
						int len = in.read(buf);
						if (len <= 0) {
							break;
						}
						// writing to output stream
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

				// This is the file the binder shows as the row thumbnail, and whose presence
				// left-aligns the row's title.
				File dst1 = new File(noteDir0, "pic.jpg.PNG");
				InputStream in1 = getResources().openRawResource(R.raw.graph_png);
				OutputStream out1 = null;
				try {
					out1 = new FileOutputStream(dst1);
				} catch (FileNotFoundException e) {

				}
				byte[] buf1 = new byte[1024];

				try {
					while (out1 != null) {
						int len1 = in1.read(buf1);
						if (len1 <= 0) {
							break;
						}
						// writing to output stream
						out1.write(buf1, 0, len1);
					}
				} catch (IOException e) {

				}

				try {
					in1.close();
				} catch (IOException e) {

				}

				try {
					if (out1 != null)
						out1.close();
				} catch (IOException e) {

				}

				File dst2 = new File(noteDir0, "pic.jpg");
				InputStream in2 = getResources().openRawResource(R.raw.graph_jpg);
				OutputStream out2 = null;
				try {
					out2 = new FileOutputStream(dst2);
				} catch (FileNotFoundException e) {

				}
				byte[] buf2 = new byte[1024];

				try {
					while (out2 != null) {
						int len2 = in2.read(buf2);
						if (len2 <= 0) {
							break;
						}
						// writing to output stream
						out2.write(buf2, 0, len2);
					}
				} catch (IOException e) {

				}

				try {
					in2.close();
				} catch (IOException e) {

				}

				try {
					if (out2 != null)
						out2.close();
				} catch (IOException e) {

				}

				// Folder 2 repeats the same three copies with the pic resources.
				File noteDir0a = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/2/");
				try {
					noteDir0a.mkdirs();
				} catch (Exception e0) {
				}

				File dsta = new File(noteDir0a, "pic.jpg.jpg");
				InputStream ina = getResources().openRawResource(R.raw.pic_jpg);
				OutputStream outa = null;
				try {
					outa = new FileOutputStream(dsta);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				byte[] bufa = new byte[1024];

				try {
					while (outa != null) {
						int lena = ina.read(bufa);
						if (lena <= 0) {
							break;
						}
						// writing to output stream
						outa.write(bufa, 0, lena);
					}
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					ina.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					if (outa != null)
						outa.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				File dst1a = new File(noteDir0a, "pic.jpg.PNG");
				InputStream in1a = getResources().openRawResource(R.raw.pic_png);
				OutputStream out1a = null;
				try {
					out1a = new FileOutputStream(dst1a);
				} catch (FileNotFoundException e) {

				}
				byte[] buf1a = new byte[1024];

				try {
					while (out1a != null) {
						int len1a = in1a.read(buf1a);
						if (len1a <= 0) {
							break;
						}
						// writing to output stream
						out1a.write(buf1a, 0, len1a);
					}
				} catch (IOException e) {

				}

				try {
					in1a.close();
				} catch (IOException e) {

				}

				try {
					if (out1a != null)
						out1a.close();
				} catch (IOException e) {

				}

				File dst2a = new File(noteDir0a, "pic.jpg");
				InputStream in2a = getResources().openRawResource(R.raw.pic_jpg);
				OutputStream out2a = null;
				try {
					out2a = new FileOutputStream(dst2a);
				} catch (FileNotFoundException e) {

				}
				byte[] buf2a = new byte[1024];

				try {
					while (out2a != null) {
						int len2a = in2a.read(buf2a);
						if (len2a <= 0) {
							break;
						}
						// writing to output stream
						out2a.write(buf2a, 0, len2a);
					}
				} catch (IOException e) {

				}

				try {
					in2a.close();
				} catch (IOException e) {

				}

				try {
					if (out2a != null)
						out2a.close();
				} catch (IOException e) {

				}

				// Folder 3 repeats the same three copies with the cake resources.
				File noteDir0c = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/3/");
				try {
					noteDir0c.mkdirs();
				} catch (Exception e0) {
				}

				File dstc = new File(noteDir0c, "pic.jpg.jpg");
				InputStream inc = getResources().openRawResource(R.raw.cake_jpg);
				OutputStream outc = null;
				try {
					outc = new FileOutputStream(dstc);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				byte[] bufc = new byte[1024];

				try {
					while (outc != null) {
						int lenc = inc.read(bufc);
						if (lenc <= 0) {
							break;
						}
						// writing to output stream
						outc.write(bufc, 0, lenc);
					}
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					inc.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					if (outc != null)
						outc.close();
				} catch (IOException e) {

					e.printStackTrace();
				}

				File dst1c = new File(noteDir0c, "pic.jpg.PNG");
				InputStream in1c = getResources().openRawResource(R.raw.cake_png);
				OutputStream out1c = null;
				try {
					out1c = new FileOutputStream(dst1c);
				} catch (FileNotFoundException e) {

				}
				byte[] buf1c = new byte[1024];

				try {
					while (out1c != null) {
						int len1c = in1c.read(buf1c);
						if (len1c <= 0) {
							break;
						}
						// writing to output stream
						out1c.write(buf1c, 0, len1c);
					}
				} catch (IOException e) {

				}

				try {
					in1c.close();
				} catch (IOException e) {

				}

				try {
					if (out1c != null)
						out1c.close();
				} catch (IOException e) {

				}

				File dst2ac = new File(noteDir0c, "pic.jpg");
				InputStream in2ac = getResources().openRawResource(R.raw.cake_jpg);
				OutputStream out2ac = null;
				try {
					out2ac = new FileOutputStream(dst2ac);
				} catch (FileNotFoundException e) {

				}
				byte[] buf2ac = new byte[1024];

				try {
					while (out2ac != null) {
						int len2ac = in2ac.read(buf2ac);
						if (len2ac <= 0) {
							break;
						}
						// writing to output stream
						out2ac.write(buf2ac, 0, len2ac);
					}
				} catch (IOException e) {

				}

				try {
					in2ac.close();
				} catch (IOException e) {

				}

				try {
					if (out2ac != null)
						out2ac.close();
				} catch (IOException e) {

				}
			}
		} else {

			// On later runs column 5 is extra1; a null there is set to "1" on the row with _id 1,
			// matching what the first run stores.
			if (cur1.isNull(5)) {
				ContentValues valuess = new ContentValues();
				valuess.put("extra1", "1");

				database.update("tbl_settings", valuess, "_id=?", new String[] { "1" });
			}
		}

		// Each launch writes an empty story_text and extra1 "0" to every row, whatever its _id.
		cur2 = database.query("story", null, null, null, null, null, "_id DESC");
		// Positions run from 0 to count-1 while x runs from 1 to count. Each row is updated by its
		// _id from column 0, not by its position.
		for (int x = 1; x <= cur2.getCount(); x++) {
			ContentValues storyValues = new ContentValues();
			storyValues.put("story_text", "");
			storyValues.put("extra1", "0");
			cur2.moveToPosition(x - 1);
			database.update("story", storyValues, "_id=?", new String[] { cur2.getString(0) });
		}
		// Re-runs the query so the cursor handed to the adapter reflects the blanked values rather
		// than the rows as first read.
		cur2.requery();
		// Nine column-to-view pairs, matched by position with the id array below. The adapter
		// binds them in this order, so for each row i_thumb is bound before t_story_title_list,
		// which the title case relies on through the shared out field. The names must exist in the
		// cursor, but the binder ignores the columnIndex it is passed and reads fixed indexes.
		String[] from = new String[] { "picture", "_id", "story_title", "story_title", "pages", "font_size", "title_color", "back_color",
				"back_color" };
		adapter1 = new SimpleCursorAdapter(this, R.layout.list_items, cur2, from, new int[] { R.id.i_thumb, R.id.record_number,
				R.id.t_story_title_list, R.id.list_bk1, R.id.t_page_nr, R.id.text_size, R.id.title_color, R.id.back_color, R.id.back });
		setListAdapter(adapter1);
		// Every row view goes through ShowViewBinder, which returns true for each view, so the
		// adapter's own text and image binding never runs.
		adapter1.setViewBinder(new ShowViewBinder());
		listView = getListView();

		// No dividers between rows. The transparent cache hint keeps row backgrounds from being
		// painted with the window color while scrolling.
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.getAdapter();
		new AlertDialog.Builder(this);
		new AlertDialog.Builder(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The _id comes from the text the binder put in the row's record_number view, not
				// from the id argument.
				record_number = ((TextView) view.findViewById(R.id.record_number)).getText().toString();
				Intent viewIntent = new Intent(startList.this, view_story.class);
				// view_story receives the _id as a String extra named record_number.
				viewIntent.putExtra("record_number", record_number);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(viewIntent);
			}
		});

	}

	/**
	 * Returns true only for an extra-large screen whose densityDpi is exactly 160, 240 or 320;
	 * other xlarge densities, such as 213 or 480, give false. The context must be an Activity when
	 * the screen is xlarge, since it is cast to reach the window manager.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		// Verifies if the Generalized Size of the device is XLARGE to be considered a Tablet
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

		// If XLarge, checks if the Generalized Density is at least MDPI (160dpi)
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160, DENSITY_XHIGH=320
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
					|| metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
					|| metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu item order
		menu.add(Menu.NONE, 0, 0, "Add/Delete/Edit Billboards");
		// Group Menu.FIRST + 1 is 2, a different group from the first item. The item ids 0 and 2
		// are what onOptionsItemSelected switches on.
		menu.add(Menu.FIRST + 1, 2, 2, "Connect TV");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent chooserIntent;
		Intent storyIntent;
		// Ids other than 0 and 2 do nothing, and false is returned in every case.
		switch (item.getItemId()) {
		case 0:
			storyIntent = new Intent(startList.this, edit_story.class);
			// edit_story is told the TV is disconnected and that it was opened from this list.
			storyIntent.putExtra("connect", "disconnected");
			storyIntent.putExtra("from", "start");
			storyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(storyIntent);
			break;

		case 2:
			// Connect
			chooserIntent = new Intent(startList.this, Chooser.class);
			// CLEAR_TOP finishes any activities above an existing Chooser in the task instead of
			// stacking another one.
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(chooserIntent);
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shows an exit prompt, and choosing "Yes" finishes the activity. Back is used up here, so
		// only "Yes" closes the list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					finish();
				}
			};

			// No does nothing beyond the dialog's own dismissal.
			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

				}
			};
			new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("Exit?").setPositiveButton("Yes", okButtonListener)
					.setNegativeButton("No", cancelButtonListener).show();
			// Returning true stops the default Back handling, which would otherwise finish the
			// activity at once.
			return true;
		}
		// Other keys, including Menu, keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAttachedToWindow() {
		// Opens the options menu as soon as the window is attached, so both menu items show at
		// startup without a key press. A failure is logged and the screen stays as it is.
		super.onAttachedToWindow();
		{
			try {
				// will open the menu for you
				this.openOptionsMenu();
				Log.w("BBBBBBBBBBBBBBBB", "openmenu");
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("BBBBBBBBBBBBBBBB", "NOopenmenu");
			}
		}
	}

	/**
	 * Builds the shortcut-install broadcast. The inner intent relaunches this activity with
	 * ACTION_MAIN, labelled with app_name and the icon drawable.
	 */
	private void addShortcut() {
		// Adds a home screen shortcut to this activity
		Intent shortcutIntent = new Intent(getApplicationContext(), startList.class);

		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getText(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(getApplicationContext(),
						R.drawable.icon));
		addIntent
				.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	// Binds the story columns to the widgets of a list row
	class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {
		/**
		 * Called once per mapped view for each row. It switches on the view id, ignores
		 * columnIndex, and returns true for every view.
		 */
		public boolean setViewValue(View view, Cursor cur, int columnIndex) {
			DisplayMetrics metrics = new DisplayMetrics();
			startList.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int densitydpi = startList.this.getResources().getDisplayMetrics().densityDpi;
			switch (view.getId()) {

			case R.id.t_page_nr:
				final TextView pageNrView = (TextView) view;
				// Column 2 is pages, so the seeded rows show 3.
				pageNrView.setText(cur.getString(2));

				break;

			case R.id.list_bk1:
				lb = (LinearLayout) view;
				// Column 4 is story_text. Only the exact value picture_frame_selected picks the
				// selected frame drawable; null or any other text gets the selector frame.
				if (!cur.isNull(4)) {
					if (cur.getString(4).equals("picture_frame_selected"))
						lb.setBackgroundResource(R.drawable.picture_frame_selected);
					else
						lb.setBackgroundResource(R.drawable.selector_picframe);
				} else
					lb.setBackgroundResource(R.drawable.selector_picframe);
				break;

			case R.id.back:
				lbb = (LinearLayout) view;
				// Column 10 is back_color. It must be a string Color.parseColor accepts, such as
				// #edabab, because an unparseable one throws.
				if (!cur.isNull(10))
					lbb.setBackgroundColor(Color.parseColor(cur.getString(10)));
				else
					lbb.setBackgroundColor(Color.WHITE); // #ffffff
				break;
			case R.id.i_thumb:

				p = (ImageView) view;
				// The folder name is the row's _id from column 0, so row 3 looks in
				// TVBillboardCreator/3/pic.jpg.PNG. out keeps this file for the same row's title
				// case.
				noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + cur.getString(0) + "/");

				out = new File(noteDir, "pic.jpg.PNG");
				uri = Uri.fromFile(out);

				p.setImageURI(uri); // Attempting to read the picture

				// Screens of 320 or 360 dpi get thumbnails capped at 300 pixels wide; 480 dpi and
				// above keep the image's own bounds.
				if (densitydpi >= 300 && densitydpi < 400) {
					p.setAdjustViewBounds(true);
					p.setMaxWidth(300);
				}

				break;

			case R.id.record_number:
				r = (TextView) view;
				// Column 0 is _id, and this text is what the click listener passes on.
				r.setText(Integer.toString(cur.getInt(0)));
				break;

			case R.id.t_story_title_list:
				l = (TextView) view;

				// Every title uses the screen-based textSize; the row's own font_size appears only
				// as text in the text_size view.
				l.setTextSize(textSize);

				// Column 9 is title_color, and the title is black when it is null.
				if (!cur.isNull(9))
					l.setTextColor(Color.parseColor(cur.getString(9)));
				else
					l.setTextColor(Color.BLACK); // #000000

				if (!cur.isNull(10))
					l.setBackgroundColor(Color.parseColor(cur.getString(10)));
				else
					l.setBackgroundColor(Color.WHITE); // #ffffff

				String title_html = cur.getString(3);

				// Strip paragraph direction tags and turn paragraph ends into line breaks
				title_html = title_html.replace("<p dir=ltr>", "");
				title_html = title_html.replace("<p dir=rtl>", "");
				title_html = title_html.replace("<p dir=\"rtl\">", "");
				title_html = title_html.replace("<p dir=\"ltr\">", "");
				title_html = title_html.replace("</p>", "<br><br>");

				// '<br><br>\n' is 9 characters, so a title stored as '<p dir=ltr>Hi</p>\n' becomes
				// 'Hi<br><br>\n' and then 'Hi'. Only one trailing paragraph end is trimmed.
				if (title_html.endsWith("<br><br>\n"))
					title_html = title_html.substring(0, title_html.length() - 9);

				// Html.fromHtml renders the remaining tags, such as the br breaks in the seeded
				// titles.
				l.setText(Html.fromHtml(title_html));

				// Center the title when the billboard has no picture
				if (!out.exists()) {
					// out was set when this row's i_thumb view was bound just before, so the check
					// is for the same row's pic.jpg.PNG.
					l.setGravity(Gravity.CENTER);
				} else {
					l.setGravity(Gravity.LEFT);
				}

				break;

			case R.id.text_size:

				TextView sizeView = (TextView) view;
				if (!cur.isNull(7)) {
					float font_size = cur.getFloat(7);
					// A stored 14 shows as "34". The float is truncated after adding, so 14.7 also
					// shows as 34.
					sizeView.setText(Integer.toString((int) (font_size + text_magnify)));
				} else
					sizeView.setText(screen_text_size);

				break;

			case R.id.back_color:
				TextView backColorView = (TextView) view;
				// Shows the color string itself, defaulting to #ffffff like the row background.
				if (!cur.isNull(10))
					backColorView.setText(cur.getString(10));
				else
					backColorView.setText("#ffffff"); // White
				break;

			case R.id.title_color:
				TextView titleColorView = (TextView) view;
				// Shows the title color string, defaulting to #000000 like the title text.
				if (!cur.isNull(9))
					titleColorView.setText(cur.getString(9));
				else
					titleColorView.setText("#000000"); // Black
				break;
			}

			// true tells the adapter this view is fully bound.
			return true;
		}

	}

}
