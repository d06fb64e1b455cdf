/*
 * Lets the user walk external storage, showing only directories and .mp4/.3gp files, and copies
 * the chosen video to the path named by the "path" extra before returning to the editing screen.
 * browseTo lists directories through fill and, for a file, asks for confirmation. openFile records
 * the source and destination and calls copy, which copies the bytes and then builds the return
 * intent for edit or add_story based on the "from" extra. Only a copy that finishes without an
 * IOException leads back; a failed one leaves the browser open.
 */
package com.norvivo.bcreator;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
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

public class AndroidFileBrowserVideo extends ListActivity {

	private enum DISPLAYMODE {
		ABSOLUTE, RELATIVE;
	}

	private final DISPLAYMODE mDisplayMode = DISPLAYMODE.RELATIVE;
	private ArrayList<String> mDirectoryEntries = new ArrayList<String>();
	private File mCurrentDirectory = new File("/");
	private File root;
	private File src, dst;
	private Bundle extras;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No content view is set, so ListActivity shows its default full-screen list.
		extras = getIntent().getExtras();
		this.mCurrentDirectory = root;

		browseToRoot();
	}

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

	private void browseTo(final File dir) {
		if (dir.isDirectory()) {
			this.mCurrentDirectory = dir;
			fill(mCurrentDirectory.listFiles());
		} else {
			DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Load file
					openFile(dir);
				}
			};

			DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};

			new AlertDialog.Builder(this).setTitle("Select Video File")
					.setMessage(dir.getName())
					.setPositiveButton("Insert", okButtonListener)
					.setNegativeButton("Cancel", cancelButtonListener).show();

		}
	}

	private void fill(File[] files) {
		// A directory that cannot be read lists as null; it is shown with no entries.
		if (files == null)
			files = new File[0];
		this.mDirectoryEntries.clear();
		this.mDirectoryEntries.add(".");

		// The up entry is hidden at the storage root, so navigation cannot leave external storage
		// through the list.
		if (this.mCurrentDirectory.getParent() != null
				&& !this.mCurrentDirectory.getPath().equals(root.getPath()))
			this.mDirectoryEntries.add("..");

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

			for (File file : files) {

				// The suffix test is case-sensitive for the whole suffix, so clip.Mp4 is not
				// listed while clip.MP4 is.
				if (file.toString().endsWith(".mp4")
						|| file.toString().endsWith(".3gp")
						|| file.toString().endsWith(".MP4")
						|| file.toString().endsWith(".3GP")) {

					this.mDirectoryEntries.add(file.getAbsolutePath()
							.substring(currentPathStringLenght));

				}

				// Directories are always listed, so the user can descend into them.
				if (file.isDirectory())

					this.mDirectoryEntries.add(file.getAbsolutePath()
							.substring(currentPathStringLenght));

			}

			break;
		}
		Collections.sort(mDirectoryEntries, String.CASE_INSENSITIVE_ORDER);
		ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this,
				R.layout.file_row, this.mDirectoryEntries);

		this.setListAdapter(directoryList);
	}

	private void openFile(File f) {

		// Source and destination are kept in fields, although copy receives them as parameters.
		src = f;

		dst = new File(extras.getString("path"));

		// A failed copy is dropped here without a message, and no return intent is sent because
		// copy only builds one after the streams close.
		try {
			copy(src, dst);
		} catch (IOException e) {
		}

	}

	void copy(File src, File dst) throws IOException {
		// Both streams are closed however the copy ends. FileOutputStream truncates an existing
		// destination file before writing.
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dst)) {

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of file, so the loop stops there; each pass writes exactly
			// the len bytes read, at most 1024.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}

		// Navigation happens only after both streams have closed, so the copied file is complete
		// when the editor opens it.
		if (extras.getString("from").equals("edit")) {

			Intent pageIntent = new Intent(AndroidFileBrowserVideo.this, edit.class);
			pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pageIntent.putExtra("record_number", extras.getString("record_number"));
			// The picture extra is passed back unchanged; the "video" flag tells the receiving
			// screen that a video was inserted.
			pageIntent.putExtra("picture", extras.getString("picture"));
			pageIntent.putExtra("video", "video");
			// The editors read the screen's orientation when they take the video in.
			pageIntent.putExtra("camera_orientation", Integer.toString(getResources().getConfiguration().orientation));

			if (getIntent().hasExtra("page")) {

				// Reprinting the parsed number normalises it, so "07" becomes "7"; a non-numeric
				// page throws NumberFormatException.
				pageIntent.putExtra("page",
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

			Intent pageIntent = new Intent(AndroidFileBrowserVideo.this,
					add_story.class);
			pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pageIntent.putExtra("record_number", extras.getString("record_number"));
			pageIntent.putExtra("picture", extras.getString("picture"));
			pageIntent.putExtra("video", "video");
			// The editors read the screen's orientation when they take the video in.
			pageIntent.putExtra("camera_orientation", Integer.toString(getResources().getConfiguration().orientation));

			if (getIntent().hasExtra("page")) {

				// In the add_story branch the page string is forwarded as received, without
				// parsing.
				pageIntent.putExtra("page", extras.getString("page"));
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

	private void upOneLevel() {
		if (this.mCurrentDirectory.getParent() != null)
			this.browseTo(this.mCurrentDirectory.getParentFile());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int selectionRowID = position;
		String selectedFileString = this.mDirectoryEntries.get(selectionRowID);
		if (selectedFileString.equals(".")) {
			// Refresh
			this.browseTo(this.mCurrentDirectory);
		} else if (selectedFileString.equals("..")) {
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.mDisplayMode) {
			case RELATIVE:
				// The relative label is appended to the current absolute path to rebuild the full
				// file. For example, /storage/emulated/0 + /Movies gives
				// /storage/emulated/0/Movies.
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

}
