/*
 * Stand-in for the Aviary photo editor SDK's FeatherActivity, which is not served. It edits
 * nothing: it writes the image it is given (the intent's data) unchanged to the "output" Uri, or
 * MediaStore.EXTRA_OUTPUT, as a JPEG at "output-quality", and returns RESULT_OK.
 */
package com.aviary.android.feather.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class FeatherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra("output");
		if (output == null) {
			output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		}
		Bitmap image = BitmapFactory.decodeFile(getIntent().getData().getPath());
		if (image != null && output != null) {
			try {
				FileOutputStream out = new FileOutputStream(output.getPath());
				image.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("output-quality", 90), out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setResult(RESULT_OK);
		finish();
	}
}
