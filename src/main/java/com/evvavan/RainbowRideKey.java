/*
 * Puts a square ALT key at the top right of the game layout and keeps touch and tilt state in
 * static fields that every instance shares. handleTouch flips altMode on a down on the key and
 * repaints it through refresh, and records which half of the layout any other touch hit.
 */
package com.evvavan;

import android.content.Context;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The on-screen key over the game view, the zone of each touch and the tilt.
 */
public final class RainbowRideKey {
	private static final int KEY_SIZE = 96;
	private static final int COLOR_OFF = 0xFF1A237E;
	private static final int COLOR_ON = 0xFFB71C1C;

	/**
	 * Static, so they outlive any one instance; touchZone stays 0 until a touch lands off the key.
	 */
	public static boolean altMode = false;
	public static boolean altModeOnDown = false;
	public static int touchZone = 0;

	public boolean enabled = true;
	private final FrameLayout layout;
	private final TextView key;

	public RainbowRideKey(Context context, FrameLayout rootLayout, Handler handler) {
		layout = rootLayout;
		key = new TextView(context);
		key.setText("ALT");
		key.setTextColor(Color.WHITE);
		key.setGravity(Gravity.CENTER);
		layout.addView(key, new FrameLayout.LayoutParams(KEY_SIZE, KEY_SIZE,
				Gravity.TOP | Gravity.RIGHT));
	}

	public final void refresh() {
		key.setVisibility(enabled ? View.VISIBLE : View.GONE);
		key.setBackgroundColor(altMode ? COLOR_ON : COLOR_OFF);
	}

	/**
	 * A touch on the key is taken, and its down toggles altMode. Any other touch sets touchZone
	 * to the half of the layout it falls in, 1 for the left and 2 for the right.
	 */
	public final boolean handleTouch(MotionEvent event) {
		int[] place = new int[2];
		key.getLocationInWindow(place);
		float x = event.getX();
		float y = event.getY();
		if (x >= place[0] && x < place[0] + key.getWidth() && y >= place[1]
				&& y < place[1] + key.getHeight()) {
			// Only the down toggles, so a down and an up on the key flip altMode once; both are
			// still consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				altMode = !altMode;
				refresh();
			}
			return true;
		}
		// Integer half of the width: in a 320-wide layout the split is 160, so x 10 gives 1 and x
		// 300 gives 2.
		touchZone = x < layout.getWidth() / 2 ? 1 : 2;
		return false;
	}

	/**
	 * The accelerometer: tilted sideways past about 45 degrees, a press goes with altMode.
	 */
	public final void handleSensor(SensorEvent event) {
		// values[0] is the x-axis reading in m/s²; 7 against gravity's 9.81 is a tilt of about
		// 45.5 degrees, to either side.
		altModeOnDown = Math.abs(event.values[0]) > 7.0f;
	}
}
