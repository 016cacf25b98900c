/*
 * Shows one list fragment at a time in the content view, chosen from the options menu, and passes
 * each accepted accelerometer shake to SoundPoolPlayer.handleShake. The menu also flips the
 * boolean stored under LauncherActivity.PREFERENCE_KEY. That value is read with true as the
 * default, both when drawing the check box and when toggling. The sensor listener is registered in
 * onResume and removed in onPause, so shakes count only while the activity is in the foreground.
 * lastShake carries the time of the last accepted shake from one event to the next.
 */
package com.dalsanor.inconveniente;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.dalsanor.inconveniente.fragment.FavoriteFragment;
import com.dalsanor.inconveniente.fragment.InconvenienteFragment;

/**
 * Shows the sounds list or the favorites list, one at a time, plays a random sound when the phone
 * is shaken, and holds the switch for the intro sound that LauncherActivity reads.
 */
public class MainActivity extends FragmentActivity implements SensorEventListener {

	/**
	 * Menu ids that onOptionsItemSelected switches on; any other id falls through to the
	 * superclass.
	 */
	private static final int ID_SOUNDS = 1;
	private static final int ID_FAVORITES = 2;
	private static final int ID_INTRO = 3;
	// A shake is an acceleration above 2.5 g, taken at most once a second.
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager sensorManager;
	/**
	 * Starts one interval in the past so the first shake passes: at uptime 5 ms, 5 - (-1000) =
	 * 1005, which is more than 1000.
	 */
	private long lastShake = -SHAKE_INTERVAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// On recreation the fragment manager restores whichever list was shown, and replacing it
		// here would switch back to the sounds list.
		if (savedInstanceState == null)
			showList(new InconvenienteFragment());
	}

	// A new fragment each time, so that the favorites list reads the database again.
	private void showList(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ID_SOUNDS, 0, "Sons");
		menu.add(0, ID_FAVORITES, 0, "Favoritos");
		menu.add(0, ID_INTRO, 0, "Som de introdução").setCheckable(true)
				.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(LauncherActivity.PREFERENCE_KEY, true));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_SOUNDS:
			showList(new InconvenienteFragment());
			return true;
		case ID_FAVORITES:
			showList(new FavoriteFragment());
			return true;
		case ID_INTRO:
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// No stored value reads as true, so the first tap stores false.
			boolean on = !sp.getBoolean(LauncherActivity.PREFERENCE_KEY, true);
			// commit writes before returning. The check box is set by hand because a checkable
			// menu item does not toggle itself.
			sp.edit().putBoolean(LauncherActivity.PREFERENCE_KEY, on).commit();
			item.setChecked(on);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = SystemClock.uptimeMillis();
		// Squaring both sides avoids a square root. Resting flat gives about 9.81² ≈ 96, under
		// 24.5² ≈ 601, while (30, 0, 9) gives 981 and counts as a shake.
		if (x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
			lastShake = now;
			SoundPoolPlayer.handleShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
