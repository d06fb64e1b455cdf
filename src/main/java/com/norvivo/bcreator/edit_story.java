/*
 * Lists the billboard rows of the story table in stvb.db, newest first, and lets the user edit,
 * delete or add one. A SimpleCursorAdapter feeds each row to ShowViewBinder, which styles the
 * title, thumbnail and page label and stores the row's _id in a hidden view. A tap copies that _id
 * into record_number, which the Edit and Delete dialog handlers then use. Edit and Add first read
 * counters and a paid flag from tbl_settings and may open promo instead. The edit, add and reload
 * intents pass on the connect and from1 extras this activity received, and Back or Close routes by
 * the connect value.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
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
import android.text.Html;
import android.util.DisplayMetrics;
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

import java.io.File;

public class edit_story extends ListActivity {

	private SQLiteDatabase db;
	private Cursor cur2;
	private ListView listView;


	/**
	 * Page count of the row being deleted, read from column 2 just before its page folders are
	 * removed.
	 */
	private int page_number;
	/**
	 * Text form of the _id of the row last tapped; the Edit and Delete handlers read it after
	 * their dialogs close, so a tap must set it before they run.
	 */
	private String record_number = "1";
	/**
	 * Intent extras from creation; connect and from1 are read from it only after hasExtra confirms
	 * them on the intent.
	 */
	private Bundle extras;

	public Uri uri;
	/**
	 * Picture file of the row most recently bound by the thumbnail case; the title case reads it
	 * to choose the alignment.
	 */
	public File out;
	public File noteDir;
	public ImageView p;
	public LinearLayout lb;

	public LinearLayout lbb;
	public TextView l;
	public TextView lt;
	public TextView r;
	
	/**
	 * Title size for list rows: 23 on tablets, 14 otherwise; the page label uses 6 less.
	 */
	private float baseTextSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("Add/Edit/Delete Billboards");
		extras = getIntent().getExtras();

		// Open/Create Databases
		db = openOrCreateDatabase("stvb.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// _id DESC puts the newest row first; the cursor stays open and is managed by the activity
		// because the adapter reads from it.
		cur2 = db.query("story", null, null, null, null, null, "_id DESC");

		// Start managing cursor         	
		startManagingCursor(cur2);	


		if(isTabletDevice(edit_story.this)){
			baseTextSize = 23;
		} else {
			baseTextSize = 14;
		}


		// Create the adapter for the listView
		String[] from = new String[] {"picture", "_id", "story_title", "story_title", "pages", "font_size", "title_color", "back_color", "back_color"};
		// Positions in to pair with from, so story_title and back_color each feed two views.
		// SimpleCursorAdapter binds views in array order, so i_thumb, listed first, sets out
		// before t_story_title_list reads it; moving the title ahead would make it read the
		// previous row's file, or null on the first bind.
		int[] to = new int[] {R.id.i_thumb, R.id.record_number, R.id.t_story_title_list, R.id.list_bk1, R.id.t_page_nr, R.id.text_size, R.id.title_color, R.id.back_color, R.id.back};
		SimpleCursorAdapter adapter1 = new SimpleCursorAdapter(this, R.layout.list_items, cur2, from, to);

		setListAdapter(adapter1);
		// ShowViewBinder returns true for every view, so the adapter's own text and image binding
		// is never applied.
		adapter1.setViewBinder(new ShowViewBinder() );

		// Create ListView
		listView = getListView();
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);

		// ListView onClick listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Get attributes of list
				TextView recordNumber = (TextView) view.findViewById(R.id.record_number);

				// The hidden record_number view holds the row's _id, written by ShowViewBinder.
				edit_story.this.record_number = recordNumber.getText().toString();

				// Confirm Option Dialog
				DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener(){


					public void onClick(DialogInterface arg0, int arg1) {

						// Re-reads the tapped row by _id so the edit counter in column 11 is
						// current.
						Cursor cur2 = db.query("story", null, "_id = ?", new String[] { edit_story.this.record_number }, null, null, null );
						cur2.moveToPosition(0);

						int edit_count = 0;

						try {
							// A non-numeric or null column 11 raises NumberFormatException, which
							// leaves edit_count at 0 and so lets the edit go ahead.
							edit_count = Integer.parseInt(cur2.getString(11));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}


						Cursor curs = db.query("tbl_settings", null, null, null, null, null, null);			   
						curs.moveToFirst();
						// Only the first tbl_settings row is read. Example: edit_count 3 with a
						// column 1 value other than "paid" opens promo; edit_count 2, or any count
						// with "paid", opens edit.
						if (edit_count > 2 && !curs.getString(1).equals("paid")){

							Intent akk = new Intent(edit_story.this, promo.class);
							akk.putExtra("promo", "stories");
							startActivity(akk);

						} else {

							// Send record ID for story to load into edit activity
							Intent af1 = new Intent(edit_story.this, edit.class);
							af1.putExtra("record_number", edit_story.this.record_number);
							// Both extras carry the same tapped _id.
							af1.putExtra("first_page", edit_story.this.record_number);


							// Any connect value other than "connected" is passed on as
							// "disconnected"; when the extra is absent nothing is added.
							if (getIntent().hasExtra("connect")) {

								if (extras.getString("connect").equals("connected")){
									af1.putExtra ("connect", "connected");

								} else {

									af1.putExtra ("connect", "disconnected");

								}

							} 


							if (getIntent().hasExtra("from1")) {
								af1.putExtra("from1", extras.getString("from1")); 
							}




							startActivity(af1);
							// Finishing removes this list from the back stack once edit starts.
							finish();
						}
					}
				};


				// Delete only opens a second confirmation; nothing is removed unless its Delete
				// button is pressed.
				DialogInterface.OnClickListener neutralButtonListener = new DialogInterface.OnClickListener(){


					public void onClick(DialogInterface arg0, int arg1) {

						// Confirm Option Dialog
						DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener(){


							public void onClick(DialogInterface arg0, int arg1) {

								// Cleanup
								Cursor cur = db.query("story", null, "_id = ?", new String[] { edit_story.this.record_number }, null, null, null );
								cur.moveToPosition(0);

								// Page folders are cleaned only when the row exists and its page
								// count in column 2 is non-null.
								if ((cur.getCount() != 0) && (!cur.isNull(2))){

									edit_story.this.page_number = cur.getInt(2);
									// Pages are numbered from 1: a count of 3 visits
									// TVBillboardCreator/<id>/1/, /2/ and /3/.
									for(int i1=1; i1<=edit_story.this.page_number; i1++){

										File images1 = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + edit_story.this.record_number + "/" + i1 + "/");

										// listFiles returns null for a missing folder, so .length
										// throws and the empty catch skips that page. The folder
										// delete is retried after each file and can only succeed
										// once the folder is empty.
										File[] imagelist1 = images1.listFiles();

										try{
											String mFiles1[] = new String[imagelist1.length];   

											for(int i2=0; i2<imagelist1.length; i2++){
												mFiles1[i2] = imagelist1[i2].getAbsolutePath();
												new File(mFiles1[i2]).delete();
												images1.delete();
											}       
										}catch(Exception e){

										}         			        		

									}
								}
								String[] delete_args = { edit_story.this.record_number };
								// Removes the database row; the story folder is cleaned next
								// whether or not the page loop ran.
								db.delete("story", "_id=?", delete_args );

								// Clears files directly under TVBillboardCreator/<id>/, such as
								// pic.jpg.PNG. The folder itself goes only if its page folders
								// were removed above, since File.delete fails on a non-empty
								// directory.
								File images = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + edit_story.this.record_number + "/");

								File[] imagelist = images.listFiles();

								try{
									String mFiles[] = new String[imagelist.length];   

									for(int i=0; i<imagelist.length; i++){
										mFiles[i] = imagelist[i].getAbsolutePath();
										new File(mFiles[i]).delete();
										images.delete();
									}       
								}catch(Exception e){

								}         			        		

								// Starts a fresh copy of this screen with the same extras and
								// finishes this one, so the list is queried again without the
								// deleted row.
								Intent storyIntent = new Intent(edit_story.this, edit_story.class);



								if (getIntent().hasExtra("connect")) {

									if (extras.getString("connect").equals("connected")){
										storyIntent.putExtra("connect", "connected");
									} else {

										storyIntent.putExtra ("connect", "disconnected");
									}

								}

								if (getIntent().hasExtra("from1")) {
									storyIntent.putExtra("from1", extras.getString("from1")); 
								}

								startActivity(storyIntent);
								finish();

							}
						};

						DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener(){

							public void onClick(DialogInterface arg0, int arg1) {


							}
						};


						new AlertDialog.Builder(edit_story.this)
						.setTitle("Confirm delete Billboard:")
						.setPositiveButton("Delete", okButtonListener) // Ok button
						.setNegativeButton("Cancel", cancelButtonListener) // Cancel button			   
						.show();
					}
				};

				DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener(){


					public void onClick(DialogInterface arg0, int arg1) {

					}
				};


				// The first dialog for a tapped row: Edit, Delete (second confirmation) or Close,
				// which does nothing.
				new AlertDialog.Builder(edit_story.this)
				.setTitle("Edit or delete the selected Billboard")
				.setMessage("Use the Menu button to add new Billboards")
				.setPositiveButton("Edit", okButtonListener) // Ok button
				.setNeutralButton("Delete", neutralButtonListener)		   
				.setNegativeButton("Close", cancelButtonListener) // Cancel button			   
				.show();			    
			}	        	

		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/**
	 * Returns true only when the screen size class is XLARGE and densityDpi is exactly medium,
	 * high or extra-high; other densities such as 213 or 480 give false even on an XLARGE screen.
	 * On an XLARGE screen the context is cast to Activity, so it must be one.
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
		 
		        // MDPI=160, HDPI=240, XHDPI=320
		        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
		          || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
		          || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
		          || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
		         
		         // Yes, this is a tablet!
		         return true;
		        }
		       }
		     
		       // No, this is not a tablet!
		      return false;
		    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {

		case R.id.menu_edit_add: 


			// Reads only the first tbl_settings row: column 5 is parsed as a count and column 1
			// compared with "paid". A count of 3 without "paid" opens promo instead of add_story.
			Cursor curs = db.query("tbl_settings", null, null, null, null, null, null);			   
			curs.moveToFirst();
			if (Integer.parseInt(curs.getString(5)) > 2 && !curs.getString(1).equals("paid") ){

				Intent akk = new Intent(edit_story.this, promo.class);
				akk.putExtra("promo", "stories");
				startActivity(akk);

			} else {
				Intent ii = new Intent(edit_story.this, add_story.class);
				ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				if (getIntent().hasExtra("connect")) {

					if (extras.getString("connect").equals("connected")){
						ii.putExtra ("connect", "connected");
					} else {
						ii.putExtra ("connect", "disconnected");
					}
				} 

				if (getIntent().hasExtra("from1")) {
					ii.putExtra("from1", extras.getString("from1")); 
				}   		    	    	


				startActivity(ii);
			}
			break;

		case R.id.menu_close:

			// Without a connect extra the Close item only finishes. Otherwise "connected" returns
			// to Storielle1Activity and any other value to startList, carrying from1 along.
			if (getIntent().hasExtra("connect")) {

				if (extras.getString("connect").equals("connected")){

					Intent listIntent = new Intent(edit_story.this, Storielle1Activity.class);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					listIntent.putExtra("connect", "connected");

					if (getIntent().hasExtra("from1")) {
						listIntent.putExtra("from1", extras.getString("from1")); 
					}
					startActivity(listIntent); 
					finish();

				} else {

					Intent listIntent = new Intent(edit_story.this, startList.class);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					listIntent.putExtra("connect", "disconnected");

					if (getIntent().hasExtra("from1")) {
						listIntent.putExtra("from1", extras.getString("from1")); 
					}
					startActivity(listIntent); 
					finish();

				}
			}

			finish();
			break;

		default:
			break;
		}
		return false;

	}

	/**
	 * Back uses the same routing as the Close menu item and is consumed by returning true; other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:           
			if (getIntent().hasExtra("connect")) {
				if (extras.getString("connect").equals("connected")){

					Intent listIntent = new Intent(edit_story.this, Storielle1Activity.class);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					listIntent.putExtra ("connect", "connected");

					if (getIntent().hasExtra("from1")) {
						listIntent.putExtra("from1", extras.getString("from1")); 
					}
					startActivity(listIntent); 
					finish();

				} else {

					Intent listIntent = new Intent(edit_story.this, startList.class);
					listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					listIntent.putExtra ("connect", "disconnected");

					if (getIntent().hasExtra("from1")) {
						listIntent.putExtra("from1", extras.getString("from1")); 
					}
					startActivity(listIntent); 
					finish();

				}
			}
			finish();

			result = true;

			break;

		default: {
			result = super.onKeyDown(keyCode, event);
		}
		}
		return result;
	}

	/**
	 * Called for each view of each row in the order of the to array; every path returns true, so
	 * each view keeps exactly what is set here.
	 */
	class ShowViewBinder implements SimpleCursorAdapter.ViewBinder {

		public boolean setViewValue(View view, Cursor cur, int columnIndex) {

			// Get phone dimensions
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// densityDpi is used only by the thumbnail case.
			int densitydpi = edit_story.this.getResources().getDisplayMetrics().densityDpi;


			switch (view.getId()) {

			case R.id.t_story_title_list:
				l = (TextView) view;  

				l.setTextSize(baseTextSize);



				// Column 9 holds the title text color and column 10 the background color. Non-null
				// values must be strings Color.parseColor accepts, such as #RRGGBB, or it throws.
				if (cur.isNull(9)){
					l.setTextColor(Color.BLACK);
				} else {
					l.setTextColor(Color.parseColor(cur.getString(9)));
				}

				if (!cur.isNull(10)){
					l.setBackgroundColor(Color.parseColor(cur.getString(10)));
				} else {
					l.setBackgroundColor(Color.WHITE);
				}

				// Paragraph tags of either direction are stripped and each closing tag becomes a
				// double break: "<p dir=ltr>Hi</p>\n" becomes "Hi<br><br>\n".
				String title_html = cur.getString(3).replace("<p dir=ltr>", "");
				title_html = title_html.replace("<p dir=rtl>", "");
				title_html = title_html.replace("<p dir=\"rtl\">", "");
				title_html = title_html.replace("<p dir=\"ltr\">", "");
				title_html = title_html.replace("</p>", "<br><br>");

				// Drops the final double break and its newline, 9 characters, so "Hi<br><br>\n"
				// leaves "Hi".
				if (title_html.endsWith("<br><br>\n")) {
					title_html = title_html.substring(0, title_html.length() - 9);		    			
				}


				// If HTML parsing throws, the markup is shown as plain text.
				try {
					l.setText(Html.fromHtml(title_html));
				} catch (Exception e) {
					l.setText(title_html);
					e.printStackTrace();
				}

				// out was set for this same row by the i_thumb case, which is bound first.
				if (out.exists()){
					l.setGravity(Gravity.LEFT); //Change alignment if picture appears
				} else {
					l.setGravity(Gravity.CENTER);
				}

				return true;

			case R.id.list_bk1:
				lb = (LinearLayout) view;

				if (!cur.isNull(10)){

				} else {

				}
				break;



			case R.id.back:

				lbb = (LinearLayout) view;

				// The row background uses the same column 10 color as the title, with white when
				// it is null.
				if (!cur.isNull(10)){
					lbb.setBackgroundColor(Color.parseColor(cur.getString(10)));
				} else {
					lbb.setBackgroundColor(Color.WHITE);

				}



				break;	

			case R.id.record_number:

				r = (TextView) view; 

				// The row _id is stored hidden; the item click handler reads it back as
				// record_number.
				r.setText(Integer.toString(cur.getInt(0)));
				r.setVisibility(View.GONE);


				return true;

			case R.id.i_thumb: 


				p = (ImageView) view; 
				// The picture is expected at TVBillboardCreator/<_id>/pic.jpg.PNG on external
				// storage; noteDir, out and uri are overwritten for each row.
				noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/" + cur.getString(0) + "/");
				out = new File(noteDir, "pic.jpg.PNG");
				uri = Uri.fromFile(out);

				p.setImageURI(uri);

				// On screens from 300 to 399 dpi the thumbnail is capped at 300 px wide and keeps
				// its aspect ratio.
				if (densitydpi >= 300 && densitydpi < 400 ){
					p.setAdjustViewBounds(true);
					p.setMaxWidth(300);
				}

				return true;  


			case R.id.t_page_nr:

				lt = (TextView) view; 
				// 6 units under the title size: 17 on tablets, 8 otherwise.
				lt.setTextSize(baseTextSize - 6);

				// The count leaves out the first page: a pages value of 4 reads "3p", while null
				// or 1 hides the label.
				if ((cur.isNull(2) || (cur.getInt(2) == 1))){
					lt.setVisibility(View.GONE);
				} else {
					lt.setVisibility(View.VISIBLE);
					lt.setText(Integer.toString(cur.getInt(2) - 1) + "p");
				}
				lt.setVisibility(View.GONE);

				return true;

			}
			return true;
		}


	}

}
