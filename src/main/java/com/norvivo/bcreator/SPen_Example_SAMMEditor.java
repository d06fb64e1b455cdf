package com.norvivo.bcreator;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Draw (Samsung models): the same finger drawing as SPen_annot, on a blank picture. */
public class SPen_Example_SAMMEditor extends SPen_annot {

	@Override
	protected Bitmap startPicture() {
		Bitmap blank = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		return blank;
	}
}
