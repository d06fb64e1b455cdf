/*
 * Shows a three-button screen where each button ends the billboard session in its own way. Each
 * one overwrites default.html under TVBillboardCreator on external storage with a fixed token,
 * pauses, stops the static login_samsung.server if it is set, and closes the activity. The buttons
 * differ only in the token and in the pause: 2 s for b_keep and 3 s for the other two. The back
 * key writes the b_keep token with a 3 s pause. isTabletDevice is checked for each view to decide
 * whether its text is enlarged to size_float.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class disconnect extends Activity {
	private Button b_keep, b_shutdown, b_tv;
	private TextView disconnect_title, option_keep, option_shutdown, option_tv;
	/**
	 * Applied only on large tablets; setTextSize(float) takes scaled pixels, so this is 24 sp.
	 */
	private float size_float = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.disconnect);

		this.setTitle("Billboard display options");

		// Lifts thread-policy checks on the UI thread, where the click and key handlers below
		// write files and sleep.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		disconnect_title = (TextView) findViewById(R.id.disconnect_title);
		if (isTabletDevice(this)) {
			disconnect_title.setTextSize(size_float);
		}

		option_keep = (TextView) findViewById(R.id.option_keep);
		if (isTabletDevice(this)) {
			option_keep.setTextSize(size_float);
		}

		option_shutdown = (TextView) findViewById(R.id.option_shutdown);
		if (isTabletDevice(this)) {
			option_shutdown.setTextSize(size_float);
		}

		option_tv = (TextView) findViewById(R.id.option_tv);
		if (isTabletDevice(this)) {
			option_tv.setTextSize(size_float);
		}

		b_keep = (Button) findViewById(R.id.b_keep);
		if (isTabletDevice(this)) {
			b_keep.setTextSize(size_float);
		}
		b_keep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				File noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");

				try {
					// mkdirs creates any missing parents and just returns false when the folder
					// already exists, so repeat clicks do no harm.
					noteDir.mkdirs();
				} catch (Exception e) {
				}
				File gpxfile = new File(noteDir, "default.html");

				try {
					// FileWriter truncates, so afterwards default.html holds only the token. If
					// opening or writing throws, the trace is printed and the handler still stops
					// the server and finishes.
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("leaveonYAhn23ed");

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// login_samsung.server keeps running for 2 s after the token is written; the
					// other two paths in this class wait 3 s.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The static server may be null if it was never started, so the stop call is
				// guarded.
				if (login_samsung.server!=null){
					login_samsung.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}
				
				finish();

			}
		});

		b_shutdown = (Button) findViewById(R.id.b_shutdown);
		if (isTabletDevice(this)) {
			b_shutdown.setTextSize(size_float);
		}
		b_shutdown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				File noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");

				try {
					noteDir.mkdirs();
				} catch (Exception e) {
				}
				File gpxfile = new File(noteDir, "default.html");

				try {
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("exithubYAhn23ed");

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (login_samsung.server!=null){
					login_samsung.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}
				finish();
			}
		});

		b_tv = (Button) findViewById(R.id.b_tv);
		if (isTabletDevice(this)) {
			b_tv.setTextSize(size_float);
		}
		b_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");

				try {
					noteDir.mkdirs();
				} catch (Exception e) {
				}
				File gpxfile = new File(noteDir, "default.html");

				try {
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("exittvYAhn23ed");

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (login_samsung.server!=null){
					login_samsung.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}
				finish();
			}
		});

	}

	/**
	 * Only the back key runs the sequence, with the b_keep token and a 3 s pause. It then still
	 * falls through to super.onKeyDown, which every other key reaches directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			File noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");

			try {
				noteDir.mkdirs();
			} catch (Exception e) {
			}
			File gpxfile = new File(noteDir, "default.html");

			try {
				FileWriter gpxwriter = new FileWriter(gpxfile);
				BufferedWriter out = new BufferedWriter(gpxwriter);
				out.write("leaveonYAhn23ed");

				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (login_samsung.server!=null){
				login_samsung.server.stop();
				Log.w("WWWWWWWWWW", "server stop");
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Returns true only when the screen size class is XLARGE and densityDpi is exactly 160, 240 or
	 * 320. For example, an XLARGE screen at 213 dpi or a LARGE screen at 160 dpi both give false.
	 * On an XLARGE screen the context is cast to Activity, so callers must pass an Activity; every
	 * caller here passes this.
	 */
	public static boolean isTabletDevice(Context activityContext) {
		// Verifies if the Generalized Size of the device is XLARGE to be
		// considered a Tablet
		boolean xlarge = ((activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// If XLarge, checks if the Generalized Density is MDPI, HDPI or
		// XHDPI
		if (xlarge) {
			DisplayMetrics metrics = new DisplayMetrics();
			Activity activity = (Activity) activityContext;
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
			// DENSITY_TV=213, DENSITY_XHIGH=320
			if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
					|| metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}
		return false;
	}
	
}
