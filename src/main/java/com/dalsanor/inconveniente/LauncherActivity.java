/*
 * Shows a full-screen splash image, may play an intro sound, and then opens MainActivity either
 * after a delay or as soon as the image is tapped. The preference read by shouldPlaySound sets the
 * delay: 12972 ms when the sound plays and 2000 ms when it does not. A Handler posts a Runnable
 * that starts MainActivity and finishes this activity. A tap does the same at once and removes
 * that Runnable. onPause and onResume release the player and repost the task, but only when sound
 * is on.
 */
package com.dalsanor.inconveniente;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalsanor.inconveniente.asynctask.BitmapWorkerTask;

public class LauncherActivity extends Activity implements OnClickListener{

	/**
	 * Delay in milliseconds passed to postDelayed. onCreate lowers it to 2000 when the intro sound
	 * is off.
	 */
	private int SPLASH_DISPLAY_LENGHT = 12972;
	static final String PREFERENCE_KEY = "music_introducion";
	private Handler mHandler;
	private Runnable mTask;
	private boolean shouldPlay;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launcher);
		ImageView splashImage = (ImageView) findViewById(R.id.splash_image);
		if (splashImage != null) {
			BitmapWorkerTask task = new BitmapWorkerTask(splashImage, this);
			task.execute(R.drawable.splash);
			splashImage.setOnClickListener(this);
		}
		// The cached flag is what onClick, onPause and onResume read. The if below reads the
		// preference a second time.
		shouldPlay = shouldPlaySound(); 
		if(shouldPlaySound())
			playSound(R.raw.introducao);
		else
			SPLASH_DISPLAY_LENGHT = 2000;
		
		mHandler = new Handler();
		mTask = new Runnable() {
						
			@Override
			public void run() {
				/* Create an Intent that will start the main activity. */
				Intent mainIntent = new Intent(LauncherActivity.this, MainActivity.class);
				LauncherActivity.this.startActivity(mainIntent);
				LauncherActivity.this.finish();				
			}
		};
		mHandler.postDelayed(mTask, SPLASH_DISPLAY_LENGHT); 
	}
	
	@Override
	public void onClick(View v) {
				
		// The NullPointerException catch covers an mPlayer left null by a failed playSound. The
		// IllegalStateException catch covers a player already stopped or released.
		if(shouldPlay)
			try {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
			} catch (IllegalStateException e) {
			}catch(NullPointerException npe){				
			}
		Intent mainIntent = new Intent(this, MainActivity.class);
		this.startActivity(mainIntent);
		this.finish();
		// Without this, the posted task would start MainActivity a second time after the delay.
		mHandler.removeCallbacks(mTask);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(shouldPlay){
			try {
				mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
			} catch (IllegalStateException e) {			
			}catch(NullPointerException npe){
			}
			// This sits inside the shouldPlay branch, so with sound off the task stays posted
			// while paused and can fire in the background.
			mHandler.removeCallbacks(mTask);
		}			
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The task removed in onPause is posted again, so the splash still ends after a return.
		if(shouldPlay){
			mHandler.removeCallbacks(mTask);
			mHandler.postDelayed(mTask, SPLASH_DISPLAY_LENGHT);
		}
	}
	
	public void playSound(int soundID){
		try{
			// MediaPlayer.create returns null when it fails. start then throws
			// NullPointerException, which is swallowed, and mPlayer stays null.
			mPlayer =  MediaPlayer.create(LauncherActivity.this, soundID);
			mPlayer.start();
		} catch(IllegalStateException ise){			
		}catch(NullPointerException npe){
		} 
	}

	/**
	 * @return true if the preference associated with this activity is set for
	 *         the sound to be played.
	 */
	private boolean shouldPlaySound() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key counts as true, so the sound plays until the preference is saved as false.
		return sp.getBoolean(PREFERENCE_KEY, true);
	}
}
