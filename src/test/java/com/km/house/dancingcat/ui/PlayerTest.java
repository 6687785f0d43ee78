/*
 * Drives the Player activity under Robolectric, faking the accelerometer through the shadow sensor
 * manager and the music through ShadowMediaPlayer. Each test sets the static Player.type, builds
 * the activity through start() so that a sensor exists, then feeds readings. It checks the shown
 * drawables, the looping state of the private MediaPlayer inside dance, the listener registration
 * and the analytics log. Frame changes are posted to the main looper, so waitFor idles it while
 * polling.
 */
package com.km.house.dancingcat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.km.house.dancingcat.ApplicationController;
import com.km.house.dancingcat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		// Every data source is reported as 1000 ms long with no preparation delay, so creating a
		// player from any raw resource succeeds.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// type is static and outlives each test, so it is reset to the first cat here.
		Player.type = 0;
	}

	private Player start() {
		// The sensor is added before the activity is built so that Player can find an
		// accelerometer; the test without it expects no listener.
		sensors.addSensor(accelerometer);
		return Robolectric.buildActivity(Player.class).setup().get();
	}

	/**
	 * Only x varies; y and z stay 0.
	 */
	private void reading(float x) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{x, 0, 0}).build());
	}

	/**
	 * The sleeps space the readings apart in time. A swing from 0 to 100 after such pauses counts
	 * as a shake, while readings sent back to back, or a small one after a pause, start nothing.
	 */
	private void shake() throws InterruptedException {
		Thread.sleep(150);
		reading(0);
		Thread.sleep(150);
		reading(100);
	}

	/**
	 * Reads back which drawable resource the bitmap was decoded from; this assumes the view holds
	 * a BitmapDrawable.
	 */
	private static int shown(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	private static boolean playing(Player player) throws Exception {
		// Reflection reaches the private field named player in whatever object dance holds. A null
		// player, as after a stop, counts as not playing.
		Field field = player.dance.getClass().getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer media = (MediaPlayer) field.get(player.dance);
		return media != null && media.isPlaying() && media.isLooping();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, and idles the main looper each time
		// so that posted frame changes run. The final assert fails if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void launchCreatesTheApplicationController() {
		// Robolectric creates the application for the test, and getInstance must return that same
		// object.
		assertSame(RuntimeEnvironment.getApplication(), ApplicationController.getInstance());
	}

	@Test
	public void eachTypeShowsItsCatAndBackground() {
		int[] frames = {R.drawable.cats2, R.drawable.cat13, R.drawable.cat23};
		// 0 means no background: a null background is mapped to 0 before the comparison, so type 0
		// expects none.
		int[] backgrounds = {0, R.drawable.background2, R.drawable.background3};
		for (int type = 0; type < 3; type++) {
			Player.type = type;
			Player player = start();
			assertEquals(frames[type], shown(player.bottomImgView));
			assertEquals(R.drawable.ins, shown(player.topView));
			Drawable background = player.findViewById(R.id.rootRL).getBackground();
			assertEquals(backgrounds[type], background == null ? 0 : shadowOf(background).getCreatedFromResId());
		}
	}

	@Test
	public void shakeStartsTheDanceAndLoopsTheMusic() throws Exception {
		Player player = start();
		shake();
		assertTrue(player.bottomActive);
		assertTrue(playing(player));
	}

	@Test
	public void weakOrTooCloseReadingStartsNothing() throws Exception {
		Player player = start();
		reading(0);
		reading(30);
		Thread.sleep(150);
		reading(0.5f);
		assertFalse(player.bottomActive);
		assertFalse(playing(player));
	}

	@Test
	public void withoutAccelerometerNoListenerIsRegistered() {
		Player player = Robolectric.buildActivity(Player.class).setup().get();
		assertFalse(sensors.hasListener(player));
	}

	@Test
	public void danceShowsFramesAndStopsAfterTwelvePassesUntilTheNextShake() throws Exception {
		Player player = start();
		shake();
		waitFor(() -> shown(player.bottomImgView) == R.drawable.cats0);
		waitFor(() -> shown(player.bottomImgView) == R.drawable.cats1);
		// Jumping the counter ahead brings the stop within waitFor's limit instead of waiting
		// through every pass.
		player.times = 11;
		waitFor(() -> !player.bottomActive);
		synchronized (player) {
			assertFalse(playing(player));
		}
		// After the dance has stopped, a fresh shake must start both the frames and the music
		// again.
		shake();
		assertTrue(player.bottomActive);
		assertTrue(playing(player));
	}

	@Test
	public void playerSendsItsScreenViewToTheTracker() {
		Player.type = 1;
		start();
		boolean sent = false;
		// The analytics stub logs each hit under the GAv4 tag, and the screen name carries the
		// type, here Player1.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			sent |= item.msg.contains("screenName=Player1");
		}
		assertTrue(sent);
	}

	@Test
	public void backWithoutAnAdClosesThePlayer() {
		Player player = start();
		// A full press is dispatched, down then up. The ad stub never reports an ad as ready, so
		// this covers the path with no ad.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}

	@Test
	public void afterLeavingAndComingBackTheCatStillDances() throws Exception {
		sensors.addSensor(accelerometer);
		ActivityController<Player> controller = Robolectric.buildActivity(Player.class).setup();
		Player player = controller.get();
		shake();
		// Leaving the activity must unregister the sensor listener and halt the music.
		controller.pause().stop();
		assertFalse(sensors.hasListener(player));
		assertFalse(playing(player));
		controller.restart().resume();
		shake();
		// Any frame other than the resting cats2 shows that the dance resumed.
		waitFor(() -> shown(player.bottomImgView) != R.drawable.cats2);
		assertTrue(playing(player));
	}

	@Test
	public void launcherButtonOpensPlayerWithThatCat() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// cat1 is expected to carry tag 1, which selects cat13, as in the per-type table.
		launcher.findViewById(R.id.cat1).performClick();
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Player.class.getName(), intent.getComponent().getClassName());
		// The intent carries no extra; Player reads the static type that choose set.
		Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
		assertEquals(R.drawable.cat13, shown(player.bottomImgView));
	}
}
