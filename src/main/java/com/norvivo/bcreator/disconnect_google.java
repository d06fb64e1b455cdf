/*
 * Shows a two-button screen that ends a session tied to login_google.server. Each button
 * overwrites default.html under TVBillboardCreator with a token, waits 2 s, stops that server if
 * set, and finishes; the back key repeats the b_keep path. Separately, the activity builds its own
 * MyHTTPD on port 8767 in onCreate and stops it in onDestroy. That server picks its file root per
 * request according to isBillboardPath.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import java.util.Properties;

public class disconnect_google extends Activity {

	private Button b_keep, b_tv;
	private TextView disconnect_title, option_keep, option_tv;
	private float size_float = 24;
	private static final int PORT = 8767;
	/**
	 * Stays null if construction throws, which the null check in onDestroy relies on.
	 */
	private MyHTTPD server;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.disconnect_google);

		this.setTitle("Billboard display options");

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// On failure only the trace is printed; the screen still opens, just without its own
		// listener.
		try {
			server = new MyHTTPD();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		disconnect_title = (TextView) findViewById(R.id.disconnect_title);
		if (isTabletDevice(this)) {
			disconnect_title.setTextSize(size_float);
		}

		option_keep = (TextView) findViewById(R.id.option_keep);
		if (isTabletDevice(this)) {
			option_keep.setTextSize(size_float);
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
					// login_google.server keeps running for 2 s after the token is written; all
					// three paths in this class wait 2 s.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (login_google.server != null) {
					login_google.server.stop();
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
					// Logged after the file is opened but before writing, so the entry appears
					// even when out.write fails, though not when opening fails.
					Log.w("WWWWWWWWWW", "exittvYAhn23ed");
					out.write("exittvYAhn23ed");

					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (login_google.server != null) {
					login_google.server.stop();
					Log.w("WWWWWWWWWW", "server stop");
				}
				finish();
			}
		});

	}

	/**
	 * Back writes the b_keep token with the same 2 s pause, then falls through to super.onKeyDown;
	 * other keys go straight there.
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
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (login_google.server != null) {
				login_google.server.stop();
				Log.w("WWWWWWWWWW", "server stop");
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Stops only this activity's MyHTTPD; login_google.server is stopped by the buttons and
		// the back key, not here.
		if (server != null)
			server.stop();
		super.onDestroy();
	}

	/**
	 * True only for an XLARGE screen at exactly 160, 240 or 320 dpi, so 213 dpi gives false; on
	 * XLARGE screens the context must be an Activity.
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
	private class MyHTTPD extends NanoHTTPD {

		public MyHTTPD() throws IOException {
			super(PORT, null);
		}

		/**
		 * Chooses the root for each request. An accepted billboard path is resolved against the
		 * external storage root, so /TVBillboardCreator/default.html names the file the buttons
		 * write. Any other uri is resolved against a second root made by appending a fixed suffix
		 * directly onto the storage path, with no separator.
		 */
		@Override
		public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {
			StringBuilder logBuilder = new StringBuilder();
			logBuilder.append("error");
			handler.post(new Runnable() {
				@Override
				public void run() {

				}
			});

			// Serve the requested uri
			return isBillboardPath(uri) ? serveFile(uri, header, new File(Environment.getExternalStorageDirectory().getPath()), false) : serveFile(uri, header, new File(
					Environment.getExternalStorageDirectory().getPath() + "ijewfbwerjb"), false);

		}

		/**
		 * Treats null as false and turns backslashes into slashes. The path must then be exactly
		 * /TVBillboardCreator or begin with /TVBillboardCreator/, and must contain no '..'
		 * anywhere. For example, \TVBillboardCreator\a.html becomes /TVBillboardCreator/a.html and
		 * passes, /TVBillboardCreatorX fails the prefix test, and /TVBillboardCreator/../x fails
		 * the '..' test.
		 */
		private boolean isBillboardPath(String uri) {
			if (uri == null) {
				return false;
			}
			String path = uri.replace('\\', '/');
			return (path.equals("/TVBillboardCreator") || path.startsWith("/TVBillboardCreator/")) && !path.contains("..");
		}

	}
}
