/*
 * Robolectric tests of LauncherActivity that drive its timer by advancing the paused main looper
 * and then read which activity it started. setUp runs AsyncTasks inline and registers the intro
 * resource with the shadow MediaPlayer as 12972 ms long, with no preparation delay. It also keeps
 * each created player in intro, which stays null when no player is made. JUnit makes a new
 * instance per test, so intro never carries over between tests.
 */
package com.dalsanor.inconveniente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/** The splash, its intro sound and its timer. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private MediaPlayer intro;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dalsanor.inconveniente/"
				+ R.raw.introducao), new ShadowMediaPlayer.MediaInfo(12972, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> intro = player);
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void assertOpensMain(LauncherActivity splash) {
		// getNextStartedActivity pops the intent, so a second call giving null shows MainActivity
		// was started exactly once.
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void showsSplashPlaysIntroThenOpensMainAfter12972ms() {
		long created = SystemClock.uptimeMillis();
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
		assertEquals(R.raw.introducao, shadowOf(intro).getSourceResId());
		assertEquals(State.STARTED, shadowOf(intro).getState());
		// Measured from creation rather than from now, so time spent in setup counts. Created at
		// 100 ms, this idles to 13071 ms, one short of the timer.
		idleFor(created + 12971 - SystemClock.uptimeMillis());
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(1);
		assertOpensMain(splash);
	}

	@Test
	public void withIntroOffNoSoundAndMainOpensAfter2000ms() {
		// The same key MainActivity toggles through LauncherActivity.PREFERENCE_KEY; false means
		// no player and a 2000 ms splash.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("music_introducion", false).commit();
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertNull(intro);
		idleFor(2000);
		assertOpensMain(splash);
	}

	@Test
	public void tapStopsIntroAndOpensMainOnce() {
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		splash.findViewById(R.id.splash_image).performClick();
		assertEquals(State.END, shadowOf(intro).getState());
		// Idling past the full intro length checks that the timer does not start MainActivity a
		// second time after the tap did.
		idleFor(13000);
		assertOpensMain(splash);
	}

	@Test
	public void pauseStopsIntroAndTimerUntilResumed() {
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		controller.pause();
		assertEquals(State.END, shadowOf(intro).getState());
		idleFor(13000);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.resume();
		// After resume the wait starts over at the full 12972 ms, not at what was left before the
		// pause.
		idleFor(12972);
		assertOpensMain(controller.get());
	}
}
