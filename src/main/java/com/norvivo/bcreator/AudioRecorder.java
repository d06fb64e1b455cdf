/*
 * Records a microphone clip into a temporary file next to the target path given in the "path"
 * extra. The user can play the clip back, then either rename it onto that path or delete it. The
 * button handlers set up in onCreate share one recorder, one player and the chronometer. They move
 * the screen through its steps by enabling and disabling buttons: Start, then Stop, then Play and
 * Stop-play, and finally Save or Discard. Save returns to the edit or add_story screen with the
 * caller's extras forwarded, while Back and Discard delete the temporary file.
 */
package com.norvivo.bcreator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class AudioRecorder extends Activity {

		
		private Button rec_start;
		private Button rec_stop;
	    private Button rec_play;
	    private Button rec_stop_play;
	    private Button rec_save;
	    private Button rec_discard;
	    /**
	     * One recorder is created with the activity and reused for every take; Save, Back and
	     * onDestroy each release it.
	     */
	    private MediaRecorder recorder1 = new MediaRecorder();
	    /**
	     * Intent extras read once in onCreate; every handler needs "path", and Save also reads
	     * "from" and "record_number".
	     */
	    private Bundle extras;
		protected MediaPlayer mediaPlayer;
		/**
		 * Offset in milliseconds that the chronometer starts from on each Start or Play; it is
		 * parsed once from the chronometer's initial text in onCreate.
		 */
		private int stoppedMilliseconds = 0;
		private Chronometer timer;        
		

		private String col_bk   = "#EAF8F8";
		private String col_txt  = "#29331A";
		private String col_line = "#95DB82";
		private int currtentColor = Color.parseColor(col_bk);
		private int currtentColor_bar  = Color.parseColor(col_line);
		private int currtentColor_txt  = Color.parseColor(col_txt);
		private ScrollView backgroundScroll ;
		private LinearLayout bk_mlayout;
		private SQLiteDatabase database;
		private TextView output4;
		/**
		 * Base text size: 19 when isTabletDevice says tablet, 17 otherwise; the heading uses this
		 * plus 5.
		 */
		private float fontSize;
		private Float fontSizeLarge;
		private TextView top_text;

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.recorder);
			setTitle(getText(R.string.app_name).toString());

	        extras = getIntent().getExtras();
	        if (isTabletDevice(this)){
	        	fontSize=19;
	        }else{
	        	fontSize=17;
	        }
			
	      
	        AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	        mgr.setMode(AudioManager.MODE_NORMAL);

	        timer=(Chronometer) findViewById(R.id.Chronometer01);
	        String curr_time = timer.getText().toString();
	        // Turns the chronometer text into milliseconds: "MM:SS" gives minutes*60000 +
	        // seconds*1000, so "01:30" gives 90000, and "H:MM:SS" adds hours*3600000; any other
	        // shape leaves the offset at 0.
	        String[] str_date = curr_time.split(":");
	        if (str_date.length==2){
	        	stoppedMilliseconds = Integer.parseInt(str_date[0])*60*1000+Integer.parseInt(str_date[1])*1000;
	        }
	        else if(str_date.length==3)
	        	stoppedMilliseconds = Integer.parseInt(str_date[0])*60*60*1000+Integer.parseInt(str_date[1])*60*1000+Integer.parseInt(str_date[2])*1000;
	        
	    	  
			// start recorder
			
			top_text = (TextView) findViewById(R.id.se);
			top_text.setTextSize(fontSize+5);
			top_text.setText("Record Sound Clip");
	        
			rec_start = (Button)findViewById(R.id.rec_start_button);
			rec_start.setTextSize(fontSize);
	        rec_start.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
	             
	            	// Source, format and encoder are set in this order, as MediaRecorder requires,
	            	// on every Start press; after stop() the recorder is back in its initial
	            	// state, which lets a discarded take be recorded again.
	            	recorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
			        recorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	            	recorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			        // Recording goes to path + ".temp.mp3", so the real path is only written when
			        // Save renames the file.
			        recorder1.setOutputFile(extras.getString("path").toString()+".temp.mp3");
			        // Caps a take at 500000 ms (500 seconds) and at 10000000 bytes.
			        recorder1.setMaxDuration(500 * 1000);
			        recorder1.setMaxFileSize(10000000);
			        // A recorder that fails to prepare is reset and not started, so Start can be
			        // tapped again.
			        try {
			            recorder1.prepare();
			        } catch (IllegalStateException e) {
			            recorder1.reset();
			            return;
			        } catch (IOException e) {
			            recorder1.reset();
			            return;
			        }
			        recorder1.start();  
			        	  
			        timer.setTextColor(Color.RED);
			       
			        // Setting the base to now minus the offset makes the chronometer show the
			        // parsed starting time and count up from it.
			        timer.setBase(SystemClock.elapsedRealtime()-stoppedMilliseconds);
			        timer.start();
			       
			        // While recording, only Stop is usable.
			        rec_stop.setEnabled(true);
			        rec_start.setEnabled(false);
	            }
	        });

	        rec_stop = (Button)findViewById(R.id.rec_stop_button);
	        rec_stop.setTextSize(fontSize);
	        rec_stop.setEnabled(false);
	        rec_stop.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
	            	// Stopping finalizes the temporary file; Start stays disabled, so the only
	            	// ways on are Play, Save or Discard.
	            	recorder1.stop();
	            	timer.stop();
	            	timer.setTextColor(Color.GREEN);
	                rec_stop.setEnabled(false);
	                rec_start.setEnabled(false);
	                rec_play.setEnabled(true);
	                rec_save.setEnabled(true);
	                rec_discard.setEnabled(true);
	            }
	        });

	        rec_play = (Button)findViewById(R.id.rec_play_button);
	        rec_play.setTextSize(fontSize);
	        rec_play.setEnabled(false);
	        rec_play.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
		            // A new player is built for each Play press because both the completion
		            // listener and Stop-play release the previous one.
		            mediaPlayer = new MediaPlayer(); 
		            rec_stop_play.setEnabled(true);	
		            rec_play.setEnabled(false);
		            try {
		                mediaPlayer.setDataSource(extras.getString("path").toString()+".temp.mp3");
		            } catch (IllegalArgumentException e) {
		                e.printStackTrace();
		            } catch (IllegalStateException e) {
		                e.printStackTrace();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            try {
		                mediaPlayer.prepare();
		            } catch (IllegalStateException e) {
		                e.printStackTrace();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            mediaPlayer.start();
		            // The chronometer restarts from the same offset as recording did, so it counts
		            // the playback position.
		            timer.setBase(SystemClock.elapsedRealtime()-stoppedMilliseconds);
			        timer.start();
			        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			            // When the clip ends on its own, the buttons return to the Play-ready
			            // state and this player is released.
			            public void onCompletion(MediaPlayer mp) {
			            	timer.stop();
				            rec_play.setEnabled(true);
				            rec_stop_play.setEnabled(false);
			                mp.release();
			            }
			        });
		            
		            
	            }
	            
	        });

	        rec_stop_play = (Button)findViewById(R.id.rec_stop__play_button);
	        rec_stop_play.setEnabled(false);
	        rec_stop_play.setTextSize(fontSize);
	        rec_stop_play.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
	            	 // Stops and releases the current player; the next Play press creates a fresh
	            	 // one.
	            	 timer.stop();
	            	 mediaPlayer.stop();
	            	 mediaPlayer.release();
		            rec_stop_play.setEnabled(false);	
		            rec_play.setEnabled(true);	
		            
	            }
	            
	        });
	        
	        rec_save  = (Button)findViewById(R.id.rec_save_button);
	        rec_save.setTextSize(fontSize);
	        rec_save.setEnabled(false);
	        rec_save.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
		            // The recorder is released before the temporary file is renamed onto the final
		            // path.
		            recorder1.release();
	            	
	            	File file_old = new File(extras.getString("path").toString()+".temp.mp3");
		            File file_new = new File(extras.getString("path").toString());

		            file_old.renameTo(file_new);
		            // The "from" extra picks where to return: "edit" goes to edit, anything else
		            // to add_story; it must be present, since equals is called on it.
		            if (extras.getString("from").equals("edit")){//return to edit page
	            		Intent pageIntent = new Intent(AudioRecorder.this, edit.class);
	            		// CLEAR_TOP brings an existing instance of the target back to the top by
	            		// closing the screens above it, instead of stacking a new copy.
	            		pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   	    		pageIntent.putExtra("record_number", extras.getString("record_number"));
		   	    		pageIntent.putExtra("rec","rec");
		   	     	
		            	//get back the variable from the calling activity
		   	    		if (getIntent().hasExtra("page")){
		   	    			pageIntent.putExtra("page", extras.getString("page"));
		   	    		}
		   	    		
		   	    		if (getIntent().hasExtra("connect")){
		            		// Any "connect" value other than "connected" is forwarded as
		            		// "disconnected".
		            		if (extras.getString("connect").equals("connected"))
		            			pageIntent.putExtra("connect", "connected");
		            		else
		            			pageIntent.putExtra("connect", "disconnected");
		        	    }
		            	
		   	    		if (getIntent().hasExtra("from1")){
		            		pageIntent.putExtra("from1", extras.getString("from1"));
		        	    }
		            	
		   	    		startActivity(pageIntent);
		   	    		finish();

	            	}else{
	            		Intent pageIntent = new Intent(AudioRecorder.this, add_story.class);
	            		pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   	    		pageIntent.putExtra("record_number", extras.getString("record_number"));
		   	    		// This branch also forwards "picture" and, when present, "first_page",
		   	    		// which the edit branch does not.
		   	    		pageIntent.putExtra("picture", extras.getString("picture"));
		   	    		pageIntent.putExtra("rec","rec");
		   	     	
		            	//get back the variable from the calling activity
		   	    		if (getIntent().hasExtra("page")){
		   	    			pageIntent.putExtra("page", extras.getString("page"));
		   	    		}
		   	    		
		   	    		if (getIntent().hasExtra("first_page")){
		   	    			pageIntent.putExtra("first_page", extras.getString("first_page"));
		   	    		}
		   	    		
		   	    		if (getIntent().hasExtra("connect")){
		            		if (extras.getString("connect").equals("connected"))
		            			pageIntent.putExtra("connect", "connected");
		            		else
		            			pageIntent.putExtra("connect", "disconnected");
		        	    }
		            	
		   	    		if (getIntent().hasExtra("from1")){
		            		pageIntent.putExtra("from1", extras.getString("from1"));
		        	    }
		            	
		   	    		startActivity(pageIntent);
		   	    		finish();
	            	}
	            	
	            }
	        });
	        
	      
	        rec_discard  = (Button) findViewById(R.id.rec_discard_button);
	        rec_discard.setTextSize(fontSize);
	        rec_discard.setEnabled(false);
	        rec_discard.setOnClickListener(new View.OnClickListener(){

	            public void onClick(View v) {
	 	            	// Discarding deletes the temporary file and enables only Start again; the
	 	            	// chronometer text is reset to "00:00", but stoppedMilliseconds keeps the
	 	            	// value parsed in onCreate.
	 	            	File file = new File(extras.getString("path").toString()+".temp.mp3");
	 	            	file.delete();
	 	            	 rec_stop.setEnabled(false);
		                 rec_start.setEnabled(true);
		                 rec_play.setEnabled(false);
		                 rec_save.setEnabled(false);
		                 rec_discard.setEnabled(false);
		                 timer.setTextColor(Color.GREEN);
		                 timer.setText("00:00");
	            	
	            
	            }
	        });
	        
	        
	    }
	    
	    
	    

	    /**
	     * Returns true only when the screen size class is XLARGE and the density is 160, 240 or
	     * 320 dpi, so an XLARGE screen at 213 dpi counts as not a tablet. On XLARGE screens the
	     * context must be an Activity, because it is cast to one to read the display metrics.
	     */
	    public static boolean isTabletDevice(Context activityContext) {
	        // Verifies if the Generalized Size of the device is XLARGE to be
	        // considered a Tablet
	        boolean xlarge =
	            ((activityContext.getResources().getConfiguration().screenLayout &
	                              Configuration.SCREENLAYOUT_SIZE_MASK) ==
	             Configuration.SCREENLAYOUT_SIZE_XLARGE);

	        // If XLarge, checks if the Generalized Density is one of the
	        // densities listed below
	        if (xlarge) {
	            DisplayMetrics metrics = new DisplayMetrics();
	            Activity activity = (Activity) activityContext;
	            activity.getWindowManager().getDefaultDisplay()
	                    .getMetrics(metrics);

	            
	            // MDPI=160, DEFAULT=160, DENSITY_HIGH=240, DENSITY_MEDIUM=160,
	            // DENSITY_TV=213, DENSITY_XHIGH=320
	            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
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

	    /** However the screen ends, the microphone and any clip still playing are let go. */
	    @Override
	    protected void onDestroy() {
	        recorder1.release();
	        // mediaPlayer stays null until Play is first pressed.
	        if (mediaPlayer != null)
	            mediaPlayer.release();
	        super.onDestroy();
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
	    	// Back throws away the unsaved take: the temporary file is deleted and the recorder
	    	// released before the activity closes, and the key is consumed.
	    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    		File file = new File(extras.getString("path").toString()+".temp.mp3");
	        	file.delete();
	            recorder1.release();
	            finish();
	            return true;
	        
	    	}
	        return super.onKeyDown(keyCode, event);
	    }
	    
}
