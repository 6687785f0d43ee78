/*
 * Shows a cat that dances when the phone is shaken. onCreate picks a frame set and background from
 * the static type. The accelerometer callback starts looped music and the animation when a
 * computed force passes the threshold, and a timer task steps the frames every 250 ms. Frame
 * changes reach the ImageView through a Handler, because the timer runs off the UI thread. The
 * timer and sensor listener live from onStart to onStop, while the bitmaps are kept until
 * onDestroy.
 */
package com.km.house.dancingcat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.common.AudioClip;
import com.km.house.dancingcat.ApplicationController;
import com.km.house.dancingcat.R;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Player extends Activity implements SensorEventListener
{
	private static final String TAG = "KM";
	private static final int FORCE_THRESHOLD = 900;
	/**
	 * Read in onCreate: 0 selects four frames on the default background, 1 selects six frames on
	 * background2, and any other value takes the six-frame set on background3.
	 */
	public static int type = 0;
	int currentBottom = 0;
	ImageView topView, bottomImgView;
	/**
	 * Counts completed frame cycles of the current dance and is reset to 0 after 12.
	 */
	int times = 0;
	volatile boolean bottomActive = false;
	Handler handler = null;
	AudioClip dance;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Starting at -1 makes the first reading's elapsed time huge, so its force is near zero and it
	 * only records a baseline.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1 ;
	private float currentForce;
    Timer timing;	
	private float last_x, last_y, last_z;
	private float current_x, current_y, current_z;
	Bitmap[] bitmaps = null;
	private final int DATA_X = 0;
	private final int DATA_Y = 1;
	private final int DATA_Z = 2;
		
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		if (type == 0){
			bitmaps = new Bitmap[4];
			int[] bottomAni = new int[]{R.drawable.cats0, R.drawable.cats1,  R.drawable.cats0, R.drawable.cats2};
			for (int i=0; i<bottomAni.length; i++){
				bitmaps[i] = BitmapFactory.decodeResource(getResources(), bottomAni[i]);
			}
		} else if(type == 1) {
			bitmaps = new Bitmap[6];
			RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.rootRL);
			rLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background2)); 

			int[] bottomAni = new int[]{R.drawable.cat10,R.drawable.cat11,R.drawable.cat12,
									 	R.drawable.cat13,R.drawable.cat14,R.drawable.cat15};
			for (int i=0; i<bottomAni.length; i++){
				bitmaps[i] = BitmapFactory.decodeResource(getResources(), bottomAni[i]);
			}
		} else {
			bitmaps = new Bitmap[6];
			RelativeLayout rLayout = (RelativeLayout)findViewById(R.id.rootRL);
			rLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.background3)); 

			int[] bottomAni = new int[]{R.drawable.cat20,R.drawable.cat21,R.drawable.cat22,
								 	    R.drawable.cat23,R.drawable.cat24,R.drawable.cat25};
			for (int i=0; i<bottomAni.length; i++){
				bitmaps[i] = BitmapFactory.decodeResource(getResources(), bottomAni[i]);
			}
		}

		bottomImgView = (ImageView)findViewById(R.id.bottomRightView);
		// Index 3 exists in every frame set, so a resting pose shows before any dance.
		bottomImgView.setImageBitmap(bitmaps[3]);
		bottomImgView.invalidate();
		
		topView = (ImageView)findViewById(R.id.topInsView);
		topView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ins));
		topView.invalidate();

		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer, sensor stays null and onStart registers no listener, so nothing
        // can start the dance.
        if (sensors.size() > 0) {
        	sensor = sensors.get(0);
        }		
       
		// Created on the main thread, so handleMessage runs there and can update the view that the
		// timer thread must not touch.
		handler = new Handler(){
			public void handleMessage(Message msg) 
			{
				if (bottomActive){
					try{
						bottomImgView.setImageBitmap(bitmaps[currentBottom]);
						bottomImgView.invalidate();
					} catch (Exception e){}
				}
			}
		};		
		
		try{
			dance = getAudioClip(R.raw.dance);	
		} catch(Throwable e){
			Log.i(TAG, "Error Creating Sounds", e);
		}
		Tracker t = ((ApplicationController)getApplication()).getTracker();
		t.setScreenName("Player" + type);
		t.send(new HitBuilders.AppViewBuilder().build());
		if(AdMobManager.isReady(getApplication())){
			AdMobManager.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the ad when one is ready and closes the screen; otherwise the default back
		// handling applies.
		if(keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())){
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected AudioClip getAudioClip(int id) 
    {        	
    	return new AudioClip(this, id);
    }	
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		// A dance that was running when the screen stopped goes on with its music.
		if (bottomActive) {
			dance.loop();
		}
		// A fresh Timer is needed on each start, because onStop cancels the old one and a
		// cancelled Timer cannot schedule again.
		timing = new Timer();
		timing.schedule(new Updater(), new Date(), 250);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		try{
			timing.cancel();
		} catch (Throwable e){};
		try{
		dance.pause();
		dance.stop();
		} catch (Throwable e){};
		try{
			sensorManager.unregisterListener(this);
		} catch (Throwable e){};
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
			// These bitmaps are only decoded in onCreate, so they are kept until the activity is destroyed.
			for(int i=0; i<bitmaps.length; i++){
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		} catch (Throwable e){};
	}
	
	private class Updater extends TimerTask {
		@Override
		public void run() {
			if (bottomActive){		
				currentBottom += 1;
				// Wrapping to 0 ends one cycle. After 12 cycles the dance stops: 4 × 12 × 250 ms =
				// 12 s for type 0, and 18 s for the six-frame sets.
				if (currentBottom >= bitmaps.length){
					currentBottom = 0; 
					++times;
					
					if (times == 12)
					{
						// Locked against a shake, so music and animation stop or go on together.
						synchronized (Player.this) {
							bottomActive = false;
							times = 0;
						
							try{
								dance.pause();
							 } catch(Throwable e){}
						
							try{
								dance.stop();
							} catch(Throwable e){}
						}
					}
				}
				// Asks the UI thread to draw the new frame; the handler draws nothing once
				// bottomActive is false.
				handler.sendMessage(handler.obtainMessage());
			}
		}	
	}	
	

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (event.values.length >= 3) {
				currentTime = System.currentTimeMillis();
				// Readings closer than 100 ms apart are dropped, which also keeps diffTime above
				// 100.
				if ((currentTime - lastUpdate) > 100) {
					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;
					current_x = event.values[DATA_X];
					current_y = event.values[DATA_Y];
					current_z = event.values[DATA_Z];
					// A strong enough shake starts the dance animation and music
					currentForce = Math.abs(current_x + current_y + current_z
							- last_x - last_y - last_z)
							/ diffTime * 10000;
					
					// For example, an axis sum that changes by 20 over 200 ms gives 20 / 200 ×
					// 10000 = 1000, which is above 900. A shake during a dance keeps it active
					// without resetting the cycle count.
					if (currentForce > FORCE_THRESHOLD) {						
						
						bottomActive = true;
				        dance.loop();	        
					}

					// The baseline is updated only for readings that pass the 100 ms gate.
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}	

}
