/*
 * Lets the user walk external storage, pick a text file and insert its lines into a story, then
 * returns to the screen that opened it. onCreate reads the incoming extras and lists the storage
 * root. browseTo either lists a directory through fill or, for a file, asks for confirmation.
 * openFile reads the lines into text and page_text and forwards them to edit or add_story, chosen
 * by the "from" extra, along with the record, page and connection extras. The back key returns the
 * same way without reading a file, so the extras bundle must stay available for the whole visit.
 */
package com.norvivo.bcreator;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class AndroidFileBrowserText extends ListActivity {

	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	/**
	 * Starts as the story_title extra plus a newline, or empty, and gains each read line followed
	 * by <br>; it is sent back as new_text.
	 */
	private String text = "";
	// The text of the page this was opened from, to which a file's lines are added one a line.
	private String page_text;
	private Bundle extras;
	private File root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();

		// Without this check, concatenating a missing title would start text with the word null.
		if (extras.getString("story_title") == null) {

			text = "";

		} else {

			text = extras.getString("story_title") + "\n";

		}

		page_text = extras.getString("picture");

		setContentView(R.layout.main_browser);
		setTitle(getText(R.string.Insert_Text_From_File).toString()
				+ " - TV Billboards");
		this.mCurrentDirectory = root;

		browseToRoot();

	}

	/**
	 * Listing always starts at the external storage directory, and both display modes resolve root
	 * the same way.
	 */
	private void browseToRoot() {

		switch (mDisplayMode) {
		case ABSOLUTE:
			root = Environment.getExternalStorageDirectory();
			browseTo(root);
			break;
		case RELATIVE:
			root = Environment.getExternalStorageDirectory();
			browseTo(root);
			break;
		}
	}

	/**
	 * A directory replaces the current one and is listed. Anything else is treated as a file and
	 * is only acted on after the user confirms in the dialog.
	 */
	private void browseTo(final File dir) {
		if (dir.isDirectory()) {

			this.mCurrentDirectory = dir;
			fill(mCurrentDirectory.listFiles());
		} else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					// The name is matched with contains, not endsWith, so a name such as
					// notes.pdf.txt is also refused; a refused file leaves the browser open on the
					// same listing.
					if (dir.getName().toLowerCase().contains(".jpg")
							|| dir.getName().toLowerCase().contains(".jpeg")
							|| dir.getName().toLowerCase().contains(".gif")
							|| dir.getName().toLowerCase().contains(".mpeg")
							|| dir.getName().toLowerCase().contains(".mp4")
							|| dir.getName().toLowerCase().contains(".pdf")
							|| dir.getName().toLowerCase().contains(".mp3")
							|| dir.getName().toLowerCase().contains(".png")
							|| dir.getName().toLowerCase().contains(".3gpp")) {

						Toast.makeText(getBaseContext(), "Invalid file format",
								Toast.LENGTH_SHORT).show();

					} else {

						// Load file
						openFile(dir);
					}
				}
			};

			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			new AlertDialog.Builder(this)
					.setTitle(this.getString(R.string.Select_File) + ":")
					.setMessage(dir.getName())
					.setPositiveButton(R.string.Insert, okButtonListener)
					.setNegativeButton(R.string.Cancel, cancelButtonListener)
					.show();

		}
	}

	/**
	 * Rebuilds the row list from scratch: the refresh entry, the up entry when a parent exists,
	 * then one entry per child, all fed to a new adapter.
	 */
	private void fill(File[] files) {
		this.mDirectoryEntries.clear();
		this.mDirectoryEntries.add(getString(R.string.current_dir));

		if (this.mCurrentDirectory.getParent() != null)
			this.mDirectoryEntries.add(getString(R.string.up_one_level));

		switch (mDisplayMode) {
		case ABSOLUTE:
			for (File file : files) {
				this.mDirectoryEntries.add(file.getPath());
			}
			break;
		case RELATIVE: // On relative Mode, entries are shown without the
						// current path at the beginning

			int currentPathStringLenght = this.mCurrentDirectory
					.getAbsolutePath().length();
			try {

				for (File file : files) {
					this.mDirectoryEntries.add(file.getAbsolutePath().substring(
							currentPathStringLenght));

				}

			} catch (Exception e) {
				Toast.makeText(this, this.getString(R.string.Access_denied),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		// The refresh and up entries are sorted together with the files, so clicks are recognised
		// by their text, not by their position.
		Collections.sort(mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
				R.layout.file_row, this.mDirectoryEntries);

		this.setListAdapter(directoryList);
	}

	/**
	 * Reads the file line by line and then always leaves for the calling screen, even if reading
	 * failed part way.
	 */
	private void openFile(File f) {

		// The file is closed however the read ends.
		try (InputStream instream = new FileInputStream(f)) {

			if (instream != null) {
				// prepare the file for reading
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);

				String line;

				// read every line of the file into the line-variable, on line
				// at the time
				while ((line = buffreader.readLine()) != null) {

					text += line + "<br>";

					// Lines are joined with newlines and none is added before the first one when
					// the page text is empty. For example, page_text "A" and lines x, y give
					// "A\nx\ny", while text becomes title + "\nx<br>y<br>".
					if (!page_text.equals("")) {
						page_text += "\n";
					}
					page_text += line;

				}

			}

		} catch (FileNotFoundException e) {
			// Read errors are only printed; the lines read so far are still sent back below.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The "from" extra must be present. "edit" returns to the edit screen, and any other value
		// returns to add_story.
		if (extras.getString("from").equals("edit")) {

			Intent pageIntent = new Intent(AndroidFileBrowserText.this, edit.class);
			// If the target screen is already in the task, the activities above it, this browser
			// included, are cleared instead of a second copy being stacked.
			pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pageIntent.putExtra("record_number", extras.getString("record_number"));
			pageIntent.putExtra("new_text", text);
			pageIntent.putExtra("from", "insert_text");

			if (getIntent().hasExtra("page")) {

				// Parsing and reprinting normalises the page number, so "07" becomes "7"; a
				// non-numeric page throws NumberFormatException.
				pageIntent.putExtra("page",
						Integer.toString(Integer.parseInt(extras
								.getString("page"))));

				// On a page (not the title, "-1") the lines go into the page's own text and the
				// title goes back as it was.
				if (!extras.getString("page").equals("-1")) {
					pageIntent.putExtra("picture", page_text);
					pageIntent.putExtra("new_text", extras.getString("story_title"));
				}
			}

			if (getIntent().hasExtra("first_page")) {

				pageIntent.putExtra("first_page", extras.getString("first_page"));
			}

			if (getIntent().hasExtra("connect")) {

				// Any value other than "connected" is forwarded as "disconnected".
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

		} else {

			Intent pageIntent = new Intent(AndroidFileBrowserText.this,
					add_story.class);
			pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pageIntent.putExtra("record_number", extras.getString("record_number"));
			pageIntent.putExtra("new_text", text);
			pageIntent.putExtra("from", "insert_text");

			// Unlike the edit branch, every page here, "-1" included, takes the lines through
			// picture and sends the title back unchanged.
			if (getIntent().hasExtra("page")) {

				pageIntent.putExtra("page", extras.getString("page"));
				// add_story counts the page from "picture", which also fills the page's text.
				pageIntent.putExtra("picture", page_text);
				pageIntent.putExtra("new_text", extras.getString("story_title"));
			}

			if (getIntent().hasExtra("first_page")) {

				pageIntent.putExtra("first_page", extras.getString("first_page"));
			}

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

	}

	/**
	 * The up entry is only listed when a parent exists, and this check keeps a direct call from
	 * passing a null parent to browseTo.
	 */
	private void upOneLevel() {
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		// Labels come from string resources and are compared as text, so a file whose relative
		// name equals one of them would be taken for that command.
		if (selectedFileString.equals(getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals(getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case RELATIVE:
				clickedFile = new File(this.mCurrentDirectory.getAbsolutePath()
						+ this.mDirectoryEntries.get(selectionRowID));

				break;
			case ABSOLUTE:
				clickedFile = new File(selectedFileString);

				break;
			}
			if (clickedFile != null)
				this.browseTo(clickedFile);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns to the caller with the text as it was on entry, because no file has been
		// read. The edit branch sends no picture, and the add_story branch sends page_text
		// unchanged.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (extras.getString("from").equals("edit")) {

				Intent pageIntent = new Intent(AndroidFileBrowserText.this,
						edit.class);
				pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pageIntent.putExtra("record_number", extras.getString("record_number"));
				pageIntent.putExtra("new_text", text);
				pageIntent.putExtra("from", "insert_text");

				if (getIntent().hasExtra("page")) {

					pageIntent.putExtra(
							"page",
							Integer.toString(Integer.parseInt(extras
									.getString("page"))));
				}

				if (getIntent().hasExtra("first_page")) {

					pageIntent.putExtra("first_page", extras.getString("first_page"));
				}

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

			} else {

				Intent pageIntent = new Intent(AndroidFileBrowserText.this,
						add_story.class);
				pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				pageIntent.putExtra("record_number", extras.getString("record_number"));
				pageIntent.putExtra("new_text", text);
				pageIntent.putExtra("from", "insert_text");

				if (getIntent().hasExtra("page")) {

					pageIntent.putExtra("page", extras.getString("page"));
					pageIntent.putExtra("picture", page_text);
					pageIntent.putExtra("new_text", extras.getString("story_title"));
				}

				if (getIntent().hasExtra("first_page")) {

					pageIntent.putExtra("first_page", extras.getString("first_page"));
				}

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
			// Returning true consumes the key, so the default back handling does not also run
			// after finish.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
