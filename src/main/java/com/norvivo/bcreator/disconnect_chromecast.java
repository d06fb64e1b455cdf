/*
 * Shows a two-button screen that ends a session whose state is held in static members of Login.
 * Each button overwrites default.html under TVBillboardCreator with a token and sends the same
 * token through Login.sendMessage. It then calls Login.teardown, waits 3 s, stops Login.server if
 * set, and finishes. The back key does none of this; it returns to Storielle1Activity marked as
 * still connected.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class disconnect_chromecast extends Activity {
	private Button b_shutdown, b_tv;
	private TextView disconnect_title, option_shutdown, option_tv;
	private float size_float = 24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.disconnect_chromecast);

		this.setTitle("Billboard display options");

		// Permits disk writes and sleeps on the UI thread, which both click handlers perform.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		disconnect_title = (TextView) findViewById(R.id.disconnect_title);
		if (isTabletDevice(this)) {
			disconnect_title.setTextSize(size_float);
		}

		option_shutdown = (TextView) findViewById(R.id.option_shutdown);
		if (isTabletDevice(this)) {
			option_shutdown.setTextSize(size_float);
		}

		option_tv = (TextView) findViewById(R.id.option_tv);
		if (isTabletDevice(this)) {
			option_tv.setTextSize(size_float);
		}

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
					// The writer truncates, so default.html holds only the token afterwards; a
					// failed write only prints its trace.
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("exithubYAhn23ed");
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The same token goes to the file and to Login, so both channels carry the same
				// state; the session ends even when the file cannot be written.
				Login.sendMessage("exithubYAhn23ed");
				Login.teardown();
				// The 3 s pause comes between teardown and stopping Login.server, so the server
				// stays up for that time after the message is sent.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Login.server may be null when no server was started; the check skips stop in
				// that case.
				if (Login.server != null) {
					Login.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}
				finish();
			}
		});

		b_tv = (Button) findViewById(R.id.b_tv);
		if (isTabletDevice(this)) {
			b_tv.setTextSize(size_float);
		}
		// Same sequence as b_shutdown, differing only in the token given to both the file and
		// Login.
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
				Login.sendMessage("exittvYAhn23ed");
				// The TV exit tears down Login before the 3 s wait. The session and the server
				// end even when default.html cannot be written.
				Login.teardown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (Login.server != null) {
					Login.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}

				finish();
			}
		});

	}

	/**
	 * Back reopens Storielle1Activity with from1 = chromecast and connect = connected.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of it in the
	 * task. Nothing is written, sent or stopped, so the session stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent listIntent = new Intent(this, Storielle1Activity.class);
			listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			listIntent.putExtra("from1", "chromecast");
			listIntent.putExtra("connect", "connected");
            startActivity(listIntent);
            finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Same test as the other screens: true only for an XLARGE screen at exactly 160, 240 or 320
	 * dpi, and the context must be an Activity because of the cast.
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
