/*
 * Shows the last octet of the device's Wi-Fi IPv4 address as a connect code and runs a small HTTP
 * server on port 8767 that serves files from external storage. onCreate prepares the
 * TVBillboardCreator folder, builds the server, then picks the code, "WiFi off" or "WiFi invalid"
 * from the Wi-Fi state and sizes text with isTabletDevice. The join button opens
 * Storielle1Activity marked connected unless a from extra is present, and Back stops the server.
 * MyHTTPD serves from the storage root only for paths that resolve inside TVBillboardCreator.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public class login_google extends Activity
{

	private TextView title;
	public TextView l;
	public TextView r;
	private TextView t_bottom;
	private TextView code;
	private TextView t_view_title0;
	public LinearLayout lb;
	private static ConnectivityManager connectivityManager;
	private Handler handler = new Handler();
	/**
	 * Static, so it outlives a single activity instance; it is stopped on Back.
	 */
	static MyHTTPD server;
	private static final int PORT = 8767;
	private Button join;

	public Uri uri;
	public File out;
	public File noteDir;
	public ImageView p;

	/**
	 * Base text size on tablets; the code view uses it on every device, plus 10 on tablets.
	 */
	private float size_float = 24;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_google);
		this.setTitle("TV connect number");

		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Context context = this;
			String sdcardMsg = "Please ensure the SD card is connected and turn off USB storage";
			int duration = Toast.LENGTH_LONG;

			Toast toast = Toast.makeText(context, sdcardMsg, duration);
			toast.show();
		}
		else
		{
			// Only when started without a from extra is default.html written into
			// TVBillboardCreator with a fixed string, replacing earlier content; write failures
			// are ignored.
			if(!getIntent().hasExtra("from"))
			{
				try{
					noteDir = new File(Environment.getExternalStorageDirectory() + "/TVBillboardCreator/");

					try {
						noteDir.mkdirs();	
					} catch (Exception e) {

					}

					File gpxfile = new File(noteDir, "default.html");
					FileWriter gpxwriter = new FileWriter(gpxfile);
					BufferedWriter out = new BufferedWriter(gpxwriter);
					out.write("startYAhn23ed1");//Write the contents
					out.close(); //Close and save
				}catch(IOException e){

				}

			}
		}


		// permitAll turns off StrictMode checks on this thread, so disk and network work on the
		// main thread is not flagged.
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);



		// If construction throws, the error is only printed and server keeps whatever value it
		// had, possibly null.
		try {
			server = new MyHTTPD();
		} catch (IOException e) {
			e.printStackTrace();
		}

		join = (Button) findViewById(R.id.login_join);
		join.setVisibility(View.VISIBLE);

		if(isTabletDevice(login_google.this)){
			join.setTextSize(size_float);
		}

		code = (TextView) findViewById(R.id.login_code);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress packs the address with the first octet in the lowest byte; the two helpers
		// below split it.
		int ipAddress = wifiInfo.getIpAddress();

		String ip_wifi_last = intToIp_last(ipAddress);	
		String ip_wifi_first = intToIp_first(ipAddress);

		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		//check WiFi is available
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		 // CONNECTING also counts, so the code appears before the link is fully up.
		 if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		 {
			 code.setText(ip_wifi_last);

			 join.setVisibility(View.VISIBLE);

		 } 
		 else
		 {
			 code.setText("WiFi off");
			 join.setVisibility(View.GONE);
		 }

		 // Runs after the Wi-Fi check and overrides it: a last octet of 254 or 255 shows "WiFi
		 // invalid" and hides join.
		 if (ip_wifi_last.equals("254") || ip_wifi_last.equals("255"))
		 {
			 code.setText("WiFi invalid");
			 join.setVisibility(View.GONE);
		 }

		code.setVisibility(View.VISIBLE);
		code.setTextColor(Color.RED);

		if(isTabletDevice(login_google.this)){
			code.setTextSize(size_float+10);
		} else {
			code.setTextSize(size_float);
		}

		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);

		if(isTabletDevice(login_google.this)){
			title.setTextSize(size_float);
				}


		t_view_title0 = (TextView) findViewById(R.id.t_view_title0); 
		t_view_title0.setVisibility(View.VISIBLE);

		if(isTabletDevice(login_google.this)){
		t_view_title0.setTextSize(size_float);
			}

		t_bottom = (TextView) findViewById(R.id.t_bottom);

		if(isTabletDevice(login_google.this)){
		t_bottom.setTextSize(size_float);
			}

		t_bottom.setText(R.string.promo3);

		 // With Wi-Fi up, the network prefix such as 192.168.1 is appended after the promo text.
		 if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			 t_bottom.append("- " + ip_wifi_first + ").");
		 } else {
			 t_bottom.append(").");
		 }

		t_bottom.setMovementMethod(LinkMovementMethod.getInstance());

		join.setOnClickListener(new View.OnClickListener()
		{
        	@Override
        	public void onClick(View v) {

        		// With a from extra the button only closes this screen.
        		if(!(getIntent().hasExtra("from"))){
        			Intent listIntent = new Intent(login_google.this, Storielle1Activity.class);
        			listIntent.putExtra("from1", "google");
        			listIntent.putExtra("connect", "connected");
        			
        			listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			startActivity(listIntent);
        		}
        			finish();
        	}
        });
	}

	
	/**
	 * Same test as in edit_story: true only for XLARGE screens at medium, high or extra-high
	 * density.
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back stops the server before finishing, and the event still goes on to the default
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (server != null) { 
				server.stop();
			} 

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	
	public String intToIp_last(int i) {
		
		return Integer.toString( (i >> 24 & 0xFF));

	}
	
	
	public String intToIp_first(int i) {
		
		return (i & 0xFF)
		+ "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);

		        }

	
	class MyHTTPD extends NanoHTTPD {

	    public MyHTTPD() throws IOException {
	        super(PORT, null);
	    }

	    @Override
	    public Response serve(String uri, String method, Properties header,
	            Properties parms, Properties files) {

	        handler.post(new Runnable() {

	            @Override
	            public void run() {
	            }
	        });

	     
	    	 File root = new File(Environment.getExternalStorageDirectory().getPath());
	    	 // Requests are checked against the app folder before any file lookup.
	    	 if (isInsideAppFolder(root, uri)) {
	 	      return serveFile(uri, header, root, false);
	 	    } else {
	 	      // Paths outside the app folder are looked up under a different root, the storage
	 	      // path with a fixed suffix appended, instead of the storage root.
	 	      return serveFile(uri, header, new File(Environment.getExternalStorageDirectory().getPath() + "ijewfbwerjb"), false);
	 	    }
	    }

	    /**
	     * Canonical paths resolve ".." segments and symbolic links before comparing, so
	     * "/TVBillboardCreator/../x" resolves outside and gives false. Adding the separator keeps
	     * a sibling such as TVBillboardCreatorOld from matching by prefix. Any IOException counts
	     * as outside.
	     */
	    private boolean isInsideAppFolder(File root, String uri) {
	    	try {
	    		String base = new File(root, "TVBillboardCreator").getCanonicalPath();
	    		String target = new File(root, uri).getCanonicalPath();
	    		return target.equals(base) || target.startsWith(base + File.separator);
	    	} catch (IOException e) {
	    		return false;
	    	}
	    }
	}
}
