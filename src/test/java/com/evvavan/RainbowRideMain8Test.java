/*
 * Robolectric tests that launch RainbowRideMain8 and drive it through lifecycle steps, touches,
 * tilt, handler messages and the back key, then check what reached the engine and the ad services.
 * The l stub logs each engine call under tag "l", which engine() and count() read, while said()
 * matches the activity's own lines. Ad settings live in the SharedPreferences file the Umeng stub
 * reads, and channel() rewrites the package's UMENG_CHANNEL meta-data before a launch.
 */
package com.evvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RainbowRideMain8Test {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * These statics outlive each activity, so a toggled altMode or a tilt left from one test would
	 * otherwise change the mode sent in the next.
	 */
	@Before
	public void resetStatics() {
		RainbowRideKey.altMode = false;
		RainbowRideKey.altModeOnDown = false;
		RainbowRideKey.touchZone = 0;
	}

	/**
	 * commit writes at once, so the next launch reads the value through the Umeng stub.
	 */
	private void setting(String key, String value) {
		app.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	private void channel(String name) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.evvavan")
				.applicationInfo.metaData.putString("UMENG_CHANNEL", name);
	}

	private RainbowRideMain8 launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.evvavan");
		RainbowRideMain8 activity = Robolectric.buildActivity(RainbowRideMain8.class, intent)
				.setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a message to the activity's ad and key handler and lets it run. */
	private static void message(int what) {
		RainbowRideMain8.messageHandler.sendEmptyMessage(what);
		idle();
	}

	/**
	 * Advances the paused looper's clock and runs the delayed messages that fall due, such as the
	 * 33 ms ticks the l stub schedules.
	 */
	private static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What reached the engine since the last clear. */
	private static List<String> engine() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("l"))
			lines.add(item.msg);
		return lines;
	}

	/** How often the activity logged a line that ends with the given text. */
	private static int said(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(""))
			if (item.msg.endsWith(text))
				count++;
		return count;
	}

	private static int count(String line) {
		int count = 0;
		for (String each : engine())
			if (each.equals(line))
				count++;
		return count;
	}

	private static void touch(RainbowRideMain8 activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static TextView key(RainbowRideMain8 activity) {
		return (TextView) activity.rootLayout.getChildAt(1);
	}

	@Test
	public void launchStartsEngineWithCanvasViewKeyTicksAndStartAd() {
		RainbowRideMain8 activity = launch();
		// At one tick per 33 ms, a second gives about 30 ticks, so 25 leaves room.
		pass(1000);

		assertEquals("i 320 470 1.0 1.0 0.0", engine().get(0));
		assertTrue(activity.rootLayout.getChildAt(0) instanceof RainbowRideView);
		assertEquals("ALT", key(activity).getText().toString());
		Log.i("launch", "game view " + activity.rootLayout.getChildAt(0).getClass().getSimpleName()
				+ " with key " + key(activity).getText());
		assertTrue(count("a") >= 25);
		assertEquals(2, said("didCallStartAppInterstitial")); // onCreate and the first resume
		// With no settings, the start, middle and end modes are 0, 0 and 2, and the middle
		// probability is 100.
		assertEquals(1, said("iUmInStartDisplyAds is0"));
		assertEquals(1, said("iUmInMiddleDisplyAds is0"));
		assertEquals(1, said("iUmInEndDisplyAds is2"));
		assertEquals(1, said("iUmAdsMiddPro is100"));
	}

	@Test
	public void adSettingsSetModesOnGpAndPortal() {
		// On "GP" the selectors set the modes; 7 is outside 0 to 2 and leaves the end mode at 2.
		setting("ads_middle_sel", "2");
		setting("ads_end_sel", "7");
		RainbowRideMain8 activity = launch();
		// With the middle mode at 2, message 5 ends in a failed more-apps load from the Chartboost
		// stub.
		message(5);
		assertEquals(1, said("didFailToLoadMoreApps"));
		// The end mode stayed 2, so back arms the exit and k then finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		activity.chartboostListener.k();
		assertTrue(activity.isFinishing());

		// "portal" sets all three to 0: the middle ad is StartApp's, and no exit is armed.
		setting("ads_end_sel", "1");
		channel("portal");
		activity = launch();
		// Launching logs its own StartApp lines, so the log is cleared before counting what
		// message 5 does.
		ShadowLog.clear();
		message(5);
		assertEquals(1, said("didCallStartAppInterstitial"));
		assertEquals(0, said("didFailToLoadMoreApps"));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		activity.chartboostListener.k();
		activity.chartboostListener.f();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void blankSettingsFallBackToDefaults() {
		// A value of spaces and an empty value both count as unset.
		setting("ads_start_sel", " ");
		setting("ads_middle_probability", "");
		launch();
		assertEquals(1, said("iUmInStartDisplyAds is0"));
		assertEquals(1, said("iUmAdsMiddPro is100"));
	}

	@Test
	public void glGameViewGoesInLayoutWithKey() {
		RainbowRideMain8 activity = launch();
		// A fresh empty layout, so createGameView(1) puts the GL view at index 0 and a new key at
		// index 1.
		activity.rootLayout = new android.widget.FrameLayout(activity);
		activity.createGameView(1);
		assertTrue(activity.rootLayout.getChildAt(0) instanceof RainbowRideGlEs);
		assertEquals(View.VISIBLE, key(activity).getVisibility());
	}

	@Test
	public void touchesReachEngineWithZoneModeAndStatus() {
		RainbowRideMain8 activity = launch();
		ShadowLog.clear();
		touch(activity, MotionEvent.ACTION_DOWN, 10, 300);
		idle();
		touch(activity, MotionEvent.ACTION_UP, 300, 300);
		idle();
		// Lines read x, y, zone, mode, status: the down on the left gives zone 1 and status 0, and
		// the up at x 300 gives zone 2 and status 1.
		assertEquals(List.of("m 10 300 1 0 0", "m 300 300 2 0 1"), engine());

		ShadowLog.clear();
		RainbowRideKey.altMode = true;
		touch(activity, MotionEvent.ACTION_DOWN, 10, 300);
		idle();
		touch(activity, MotionEvent.ACTION_UP, 10, 300);
		idle();
		// With altMode on, the down and the up both carry mode 2.
		assertEquals(List.of("m 10 300 1 2 0", "m 10 300 1 2 1"), engine());

		// Scroll and tap-up go with zone 0 and mode 0 whatever altMode holds.
		ShadowLog.clear();
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 300, 0));
		idle();
		// Moved 190 pixels after the down, this counts as a scroll, with status 2.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		idle();
		activity.onSingleTapUp(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 6, 0));
		idle();
		assertEquals(List.of("m 10 300 1 2 0", "m 200 300 0 0 2", "m 5 6 0 0 1"), engine());

		// A down and an up queued together leave only the up.
		ShadowLog.clear();
		touch(activity, MotionEvent.ACTION_DOWN, 10, 300);
		touch(activity, MotionEvent.ACTION_UP, 10, 300);
		idle();
		assertEquals(List.of("m 10 300 1 2 1"), engine());
	}

	@Test
	public void keyTogglesAltModeAndHidesWhenDisabled() {
		RainbowRideMain8 activity = launch();
		TextView key = key(activity);
		int[] place = new int[2];
		key.getLocationInWindow(place);
		// The key's centre in window coordinates, the same frame handleTouch compares against.
		float x = place[0] + key.getWidth() / 2;
		float y = place[1] + key.getHeight() / 2;
		int off = ((ColorDrawable) key.getBackground()).getColor();
		ShadowLog.clear();
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
		assertTrue(RainbowRideKey.altMode);
		assertTrue(off != ((ColorDrawable) key.getBackground()).getColor());
		assertEquals(List.of(), engine());

		RainbowRideMain8.keyController.enabled = false;
		// Message 100 makes the activity repaint the key, which hides it now that enabled is
		// false.
		message(100);
		assertEquals(View.GONE, key.getVisibility());
		touch(activity, MotionEvent.ACTION_UP, x, y);
		idle();
		// Once hidden, the key no longer catches the touch, so the up reaches the engine.
		assertEquals(1, engine().size());
	}

	@Test
	public void tiltSendsNextDownWithMode2() {
		RainbowRideMain8 activity = launch();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowLog.clear();
		// An x reading of -8 is past the threshold of 7 on one side, so the next down goes with
		// mode 2 although altMode is off.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { -8f, 5f, 0f }).build());
		touch(activity, MotionEvent.ACTION_DOWN, 10, 300);
		idle();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1f, 9.8f, 0f }).build());
		touch(activity, MotionEvent.ACTION_DOWN, 10, 300);
		idle();
		assertEquals(List.of("m 10 300 1 2 0", "m 10 300 1 0 0"), engine());
	}

	@Test
	public void ticksCoalesceImmediateAndQueueDelayed() {
		launch();
		RainbowRideMain8.UnityHandler handler = RainbowRideMain8.unityHandler;
		handler.cancelTick();
		ShadowLog.clear();
		// Two immediate ticks scheduled before the looper runs merge into one.
		handler.scheduleTick(0);
		handler.scheduleTick(0);
		idle();
		assertEquals(1, count("a"));

		handler.cancelTick();
		handler.scheduleTick(50);
		handler.scheduleTick(50);
		// Delayed ticks don't merge: both 50 ms ticks run, making 3, and the 33 ms ticks they
		// schedule fall due only after the 50 ms have passed.
		pass(50);
		assertEquals(3, count("a"));

		handler.cancelTick();
		// cancelTick dropped every pending tick, so a further second adds none.
		pass(1000);
		assertEquals(3, count("a"));
		handler.sendEmptyMessage(3);
		idle();
		assertEquals(1, count("w"));
	}

	@Test
	public void messagesShowAds() {
		setting("ads_middle_sel", "1");
		launch();
		ShadowLog.clear();
		// Message 102 shows the StartApp interstitial.
		message(102);
		assertEquals(1, said("didCallStartAppInterstitial"));
		// Message 101 logs both a failed interstitial load and a StartApp interstitial.
		message(101);
		assertEquals(1, said("didFailToLoadInterstitial"));
		assertEquals(2, said("didCallStartAppInterstitial"));
		message(99);
		assertEquals(2, said("didFailToLoadInterstitial"));

		// With a probability of -1 on channel other, message 1 shows nothing, and message 101 gets
		// only the StartApp interstitial with no failed load.
		setting("ads_middle_probability", "-1");
		channel("other");
		launch();
		ShadowLog.clear();
		message(1);
		assertEquals(0, said("didCallStartAppInterstitial"));
		message(101);
		assertEquals(0, said("didFailToLoadInterstitial"));
		assertEquals(1, said("didCallStartAppInterstitial"));
	}

	@Test
	public void pauseStopsTicksAndResumeStartsThemWithAdEveryOtherTime() {
		// Built without the launch intent, so that pause and resume can be driven one by one.
		org.robolectric.android.controller.ActivityController<RainbowRideMain8> controller =
				Robolectric.buildActivity(RainbowRideMain8.class).setup();
		SensorManager sensors =
				(SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		ShadowLog.clear();
		controller.pause();
		pass(1000);
		// Pausing sends the engine only h and stops the ticks, so a further second adds no a.
		assertEquals(List.of("h"), engine());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		pass(100);
		assertTrue(count("a") >= 3);
		// This resume shows no ad and the next one does, since ads come on every other resume.
		assertEquals(0, said("didCallStartAppInterstitial"));
		controller.pause().resume();
		assertEquals(1, said("didCallStartAppInterstitial"));
	}

	@Test
	public void backKeyArmsExitForListener() {
		RainbowRideMain8 activity = launch();
		ShadowLog.clear();
		// Back is consumed, and the second press starts no second more-apps load.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, said("didFailToLoadMoreApps"));
		assertEquals(0, said("didCallStartAppInterstitial"));
		// After l, the activity finishes 2000 ms later, not at 1999.
		activity.chartboostListener.l();
		pass(1999);
		assertFalse(activity.isFinishing());
		pass(1);
		assertTrue(activity.isFinishing());
		// Finishing went with one o to the engine, and k sends another.
		assertEquals(1, count("o"));
		activity.chartboostListener.k();
		assertEquals(2, count("o"));

		// With end mode 1, back tries an interstitial instead, and its load fails in the stub.
		setting("ads_end_sel", "1");
		activity = launch();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, said("didFailToLoadInterstitial"));
		ShadowLog.clear();
		// Here k doesn't finish; d then brings the StartApp interstitial, g starts the 2000 ms
		// exit, and f after the finish adds a second o.
		activity.chartboostListener.k();
		assertFalse(activity.isFinishing());
		activity.chartboostListener.d();
		assertEquals(1, said("didCallStartAppInterstitial"));
		activity.chartboostListener.g();
		pass(2000);
		assertTrue(activity.isFinishing());
		activity.chartboostListener.f();
		assertEquals(2, count("o"));
	}
}
