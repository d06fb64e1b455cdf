package com.norvivo.bcreator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Drives the app's screens as a user would, for the tests. */
final class Screens {

	private Screens() {
	}

	/** Mounts storage and opens the launcher, which seeds the samples on a first run. */
	static startList start() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(startList.class).setup().get();
	}

	/** Opens the screen that from started last, from the intent it started it with. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Lays out a list screen's rows so that they can be read and tapped. */
	static ListView rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	static void menu(Activity screen, int id) {
		shadowOf(screen).clickMenuItem(id);
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Wi-Fi connected, with this phone at address. */
	static void wifiOn(String address) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(address));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication().openOrCreateDatabase("stvb.db", 0, null);
	}

	/** One column of one row of a table, or null where there is no such row. */
	static String column(String table, String column, String id) {
		Cursor cur = db().rawQuery("SELECT " + column + " FROM " + table + " WHERE _id = ?", new String[] { id });
		return cur.moveToFirst() ? cur.getString(0) : null;
	}

	static File app(String path) {
		return new File(Environment.getExternalStorageDirectory(), "TVBillboardCreator/" + path);
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** startList's menu, then edit_story's Add: the title page of a new billboard. */
	static add_story newBillboard() {
		startList start = start();
		menu(start, 0);
		edit_story manage = next(start, edit_story.class);
		menu(manage, R.id.menu_edit_add);
		return next(manage, add_story.class);
	}

	/** startList's menu, then edit_story's row of billboard id tapped and Edit pressed. */
	static edit editBillboard(String id) {
		startList start = start();
		menu(start, 0);
		edit_story manage = next(start, edit_story.class);
		ListView list = rows(manage);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((android.widget.TextView) list.getChildAt(i).findViewById(R.id.record_number)).getText().toString().equals(id)) {
				tapRow(list, i);
			}
		}
		press(AlertDialog.BUTTON_POSITIVE);
		return next(manage, edit.class);
	}

	/** Writes a picture of that size to file: PNG for a .png name, else JPEG. */
	static File picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff336699);
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		bitmap.compress(file.getName().endsWith(".png") ? android.graphics.Bitmap.CompressFormat.PNG
				: android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static File sdcard(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Taps the entry of a file browser's list. */
	static void tapEntry(Activity browser, String entry) {
		ListView list = rows(browser);
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(entry)) {
				tapRow(list, i);
				return;
			}
		}
		throw new AssertionError(entry + " not listed");
	}

	/** The editor's image item, Draw: the Aviary stand-in runs and its result is handed back. */
	static Intent draw(Activity editor, int menu) {
		menu(editor, menu);
		shadowOf(dialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Intent draw = shadowOf(editor).getNextStartedActivityForResult().intent;
		Robolectric.buildActivity(com.aviary.android.feather.sdk.FeatherActivity.class, draw).setup();
		shadowOf(editor).receiveResult(draw, Activity.RESULT_OK, null);
		return draw;
	}
}
