/*
 * Robolectric tests of MainActivity and its two list fragments, driven through the options menu,
 * list taps and the QuickAction popup opened by a long press. setUp clears SoundPoolPlayer's
 * static state, runs AsyncTasks inline, and adds a shadow accelerometer before the activity is set
 * up, so onResume finds a sensor. longPress calls the list's long-click listener directly and
 * clicks a child of the newest popup by index. assertPlayed reports a raw resource as loaded to
 * the shadow SoundPool before asking whether it was played. List positions are zero-based, while
 * titles and raw names count from 01.
 */
package com.dalsanor.inconveniente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The two lists, their menus, switching, shake, the intro switch, stopping. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// MainActivity's menu ids
	private static final int SOUNDS = 1, FAVORITES = 2, INTRO = 3;
	// The QuickAction items, in the order the fragments add them; the last is Adicionar, or
	// Remover in the favorites list.
	private static final int RINGTONE = 0, ALARM = 2, SHARE = 3, FAVORITE = 4;

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		// SoundPoolPlayer keeps its pool and context in static fields: drop an earlier test's.
		SoundPoolPlayer.stop();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(accelerometer);
		// setup runs create, start and resume, so the shake listener is registered and the sounds
		// list is in place when a test starts.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) main.findViewById(R.id.lista);
	}

	private void open(int menuItem) {
		shadowOf(main).clickMenuItem(menuItem);
		// Fragment commits run later on the main looper; idling puts the new list in place before
		// it is read.
		idle();
	}

	private void longPress(int position, int menuItem) {
		ListView list = list();
		// The list itself stands in for the pressed row view, and the position doubles as the row
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, list, position, position);
		// The popup's content is a vertical LinearLayout of its items, so menuItem is a child
		// index in the order the fragment added them.
		LinearLayout popup = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.getChildAt(menuItem).performClick();
	}

	private void assertToast(int text) {
		assertEquals(main.getString(text), ShadowToast.getTextOfLatestToast());
	}

	private void assertTitles(String... titles) {
		ListAdapter adapter = list().getAdapter();
		// Comparing the count first makes extra rows fail, which the loop alone would miss.
		assertEquals(titles.length, adapter.getCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], adapter.getItem(i));
	}

	private static void assertPlayed(int rawId) {
		SoundPool pool = SoundPoolPlayer.soundPlayer;
		// The shadow pool throws IllegalArgumentException for a resource that was never loaded,
		// which the shake test catches.
		shadowOf(pool).notifyResourceLoaded(rawId, true);
		assertTrue(shadowOf(pool).wasResourcePlayed(rawId));
	}

	private static File copied(String folder, String name) {
		return new File(Environment.getExternalStorageDirectory(), "media/audio/" + folder + "/" + name + ".ogg");
	}

	// The copy is registered in MediaStore with its own path and length.
	private void assertRegistered(File copy) {
		List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
		ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
		assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
		// Requiring a non-empty file keeps an empty copy and a zero SIZE from matching.
		assertTrue(copy.length() > 0);
		assertEquals(copy.length(), (long) values.getAsLong(MediaStore.MediaColumns.SIZE));
	}

	@Test
	public void soundsListShowsTheTitlesAndTapPlaysThatSound() {
		assertEquals(36, list().getAdapter().getCount());
		assertEquals("Som 01", list().getAdapter().getItem(0));
		assertEquals("Som 36", list().getAdapter().getItem(35));
		assertNotNull(main.findViewById(R.id.layout_personagem).getBackground());
		// Position 5 is the sixth row, Som 06, so faixa_06 must play.
		list().performItemClick(list(), 5, 5);
		assertPlayed(R.raw.faixa_06);
	}

	@Test
	public void longPressSetsSoundAsRingtoneNotificationAlarmOrShares() {
		String[] folders = {"ringtones", "notifications", "alarms"};
		String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
		int[] toasts = {R.string.set_ringtone, R.string.set_notification, R.string.set_alarm};
		// RINGTONE is 0 and ALARM is 2, so the loop also covers the notification item at 1 and
		// indexes the three arrays directly.
		for (int item = RINGTONE; item <= ALARM; item++) {
			longPress(2, item);
			assertRegistered(copied(folders[item], "faixa_03"));
			// Each setting ends up holding the MediaStore uri of the new row, not a file path.
			assertTrue(Settings.System.getString(main.getContentResolver(), settings[item]).startsWith("content://media/"));
			assertToast(toasts[item]);
		}
		longPress(0, SHARE);
		assertRegistered(copied("share", "faixa_01"));
		// Sharing opens a chooser that wraps an ACTION_SEND of the copy's MediaStore uri.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/ogg", send.getType());
		assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
	}

	// A MediaStore that takes no new row: insert gives null.
	public static class RefusingMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void aRefusedRegistrationKeepsTheDefaultRingtone() {
		Settings.System.putString(main.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
		// Registered under the media authority, this provider receives the inserts meant for
		// MediaStore, so no uri comes back and the ringtone set just before must stay.
		Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
		longPress(2, RINGTONE);
		assertEquals("content://media/internal/audio/media/1", Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
		assertToast(R.string.generic_error);
	}

	@Test
	public void addingAFavoriteTwiceStoresItOnce() {
		longPress(4, FAVORITE);
		assertToast(R.string.favorite_add);
		longPress(4, FAVORITE);
		// The second add is refused with its own toast, and the favorites list still holds one
		// row.
		assertToast(R.string.favorite_add_error);
		open(FAVORITES);
		assertTitles("Som 05");
	}

	@Test
	public void switchingListsShowsOneAtATimeWithFavoritesAddedSince() {
		open(FAVORITES);
		assertTitles();
		// A single child under the content view shows the favorites list replaced the sounds list
		// instead of being added beside it.
		assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
		open(SOUNDS);
		assertEquals(36, list().getAdapter().getCount());
		// Row 9 is Som 10. The favorites fragment opened next is a new one, so it shows the row
		// added since the first visit.
		longPress(9, FAVORITE);
		open(FAVORITES);
		assertTitles("Som 10");
	}

	@Test
	public void favoritesListPlaysSetsAndRemoves() {
		longPress(7, FAVORITE);
		longPress(9, FAVORITE);
		open(FAVORITES);
		assertNotNull(main.findViewById(R.id.layout_personagem).getBackground());
		// Favorites keep the order they were added, Som 08 then Som 10, so row 1 plays faixa_10.
		list().performItemClick(list(), 1, 1);
		assertPlayed(R.raw.faixa_10);
		longPress(0, RINGTONE);
		assertRegistered(copied("ringtones", "faixa_08"));
		assertToast(R.string.set_ringtone);
		// In this list the last popup item is Remover, so the same index removes the row.
		longPress(0, FAVORITE);
		assertToast(R.string.favorite_remove);
		assertTitles("Som 10");
	}

	@Test
	public void leavingTheListStopsThePlayer() {
		list().performItemClick(list(), 0, 0);
		assertNotNull(SoundPoolPlayer.soundPlayer);
		controller.pause();
		// Pausing the activity drops the static pool.
		assertNull(SoundPoolPlayer.soundPlayer);
	}

	@Test
	public void shakeAboveGravityPlaysOneRandomSoundAtMostOnceASecond() {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// Gravity alone, about 96 squared against a threshold of about 601, is not a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, SensorManager.GRAVITY_EARTH}).build());
		// Idling puts uptime past 1000 ms, so the first shake clears the interval however the
		// clock started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
		// Two shakes at the same instant, each at 981 and above 601, of which only the first falls
		// outside the one-second interval.
		for (int shake = 0; shake < 2; shake++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {30, 0, 9}).build());
		ShadowSoundPool pool = shadowOf(SoundPoolPlayer.soundPlayer);
		int plays = 0;
		// Walks ids from faixa_01 to faixa_36, which BancoTest checks are consecutive; sounds
		// never loaded throw and are skipped.
		for (int sound = R.raw.faixa_01; sound <= R.raw.faixa_36; sound++) {
			try {
				pool.notifyResourceLoaded(sound, true);
			} catch (IllegalArgumentException notLoaded) {
			}
			plays += pool.getResourcePlaybacks(sound).size();
		}
		// Exactly one play is recorded across all 36 sounds, whichever sound was picked.
		assertEquals(1, plays);
	}

	@Test
	public void menuSwitchTurnsTheIntroOffAndOn() {
		// A RoboMenu filled by calling onCreateOptionsMenu directly gives the real checkable item
		// to toggle.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		MenuItem intro = menu.findItem(INTRO);
		// Nothing is stored yet, so the default true shows as checked.
		assertTrue(intro.isChecked());
		main.onOptionsItemSelected(intro);
		assertFalse(intro.isChecked());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("music_introducion", true));
		main.onOptionsItemSelected(intro);
		// The second toggle stores true again; reading with default false proves a value was
		// written.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("music_introducion", false));
	}
}
