/*
 * Offers three TV types and opens the chosen one's login screen only while Wi-Fi is connected or
 * connecting. Each button handler reads the Wi-Fi state. When it is neither, the handler fills the
 * shared dialog builder with a prompt whose positive button opens the system Wi-Fi settings.
 * Otherwise it starts login_samsung, Login or login_google and closes this screen. Back simply
 * finishes the activity.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Chooser extends Activity {
	
	private Button choose_chromecast;
	private Button choose_samsung;
	private Button choose_google;
	private TextView promo_samsung;
	private TextView promo_google;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser);
		setTitle("Choose your TV type");
		
		choose_samsung=(Button) findViewById(R.id.choose_samsung);
        choose_chromecast=(Button) findViewById(R.id.choose_chromecast);
        choose_google=(Button) findViewById(R.id.choose_google);
        
        promo_samsung=(TextView) findViewById(R.id.promo_samsung);
        // LinkMovementMethod makes the links in the promo texts tappable.
        promo_samsung.setMovementMethod(LinkMovementMethod.getInstance());
        promo_google=(TextView) findViewById(R.id.promo_google);
        promo_google.setMovementMethod(LinkMovementMethod.getInstance());
        
        // One builder is shared by all three handlers; each sets the title, message and both
        // buttons again before create(), so every dialog reflects its own settings.
        final AlertDialog.Builder builder =new AlertDialog.Builder(this);
        new AlertDialog.Builder(this);
        
        choose_samsung.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			    // Only the Wi-Fi state is checked.
			    // CONNECTING counts as connected, so the login screen can open while Wi-Fi is
			    // still coming up.
			    NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			    // Any other state, such as DISCONNECTED, shows the prompt instead of moving on.
			    if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
			    	
			    	builder.setTitle("Not connected");
		            builder.setMessage("Please connect to the same wireless network with the TV");
		            builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		    		        // Opens the system Wi-Fi settings; the chooser stays open so the user
		    		        // can come back and choose again.
		    		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		                    dialog.dismiss();
		                    
		                }
		            });
		            
		            builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Nothing to do; the dialog closes on its own
		                }
		            });

		            AlertDialog alert = builder.create();
		            alert.show();
		           
			    } else{	
			    	// finish() takes the chooser off the back stack once a login screen is
			    	// started.
			    	Intent myIntent1 = new Intent(Chooser.this, login_samsung.class);
					Chooser.this.startActivity(myIntent1);
					finish();
			    }
				
			}
		});
        
        // Same Wi-Fi check as the Samsung button, but it leads to the Login screen.
        choose_chromecast.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			    NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			    if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
			    	
			    	builder.setTitle("Not connected");
		            builder.setMessage("Please connect to the same wireless network with the TV");
		            builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		    		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		                    dialog.dismiss();
		                    
		                }
		            });
		            
		            builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Nothing to do; the dialog closes on its own
		                }
		            });

		            AlertDialog alert = builder.create();
		            alert.show();
		           
			    } else{	
			    	Intent myIntent1 = new Intent(Chooser.this, Login.class);
					Chooser.this.startActivity(myIntent1);
					finish();
			    }
				
			}
		});
        
        // Same Wi-Fi check again, leading to login_google.
        choose_google.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			    NetworkInfo.State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			    if (wifi != NetworkInfo.State.CONNECTED && wifi != NetworkInfo.State.CONNECTING) {
			    	
			    	builder.setTitle("Not connected");
		            builder.setMessage("Please connect to the same wireless network with the TV");
		            builder.setPositiveButton("Connect Wifi", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		    		        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		                    dialog.dismiss();
		                    
		                }
		            });
		            
		            builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Nothing to do; the dialog closes on its own
		                }
		            });

		            AlertDialog alert = builder.create();
		            alert.show();
		           
			    } else{	
			    	Intent myIntent1 = new Intent(Chooser.this, login_google.class);
					Chooser.this.startActivity(myIntent1);
					finish();
			    }
				
			}
		});
      
	}	
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
    	
    	// Back closes this screen directly and consumes the key, so the default handling does not
    	// run.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		finish();
    		return true;
        	
    	}
        return super.onKeyDown(keyCode, event);
    }
}
