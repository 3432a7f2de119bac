// Stand-in for the game engine's Java side, which can't be had here. It draws and plays nothing:
// each call logs under the tag "l" its letter and its arguments, and it drives the activity's
// handler as the engine does.
package com.unity3d.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evvavan.RainbowRideMain8;

public final class l {
	public static RainbowRideMain8.UnityHandler m;
	public static Activity ca;

	private static void log(String line) {
		Log.v("l", line);
	}

	public static void i(Context context, int width, int height, float scaleX, float scaleY,
			float scaleFactor) {
		log("i " + width + " " + height + " " + scaleX + " " + scaleY + " " + scaleFactor);
		((RainbowRideMain8) ca).createGameView(0);
		m.scheduleTick(0);
	}

	public static void a() {
		log("a");
		// A fixed 33 ms gap between ticks; the tests' counts of a lines rest on it.
		m.scheduleTick(33);
	}

	public static void h() {
		log("h");
		m.cancelTick();
	}

	public static void j() {
		log("j");
		m.scheduleTick(0);
	}

	public static void o() {
		log("o");
		m.cancelTick();
	}

	public static void m(int x, int y, int zone, int mode, int status) {
		log("m " + x + " " + y + " " + zone + " " + mode + " " + status);
	}

	public static void b() {
		log("b");
	}

	public static void w() {
		log("w");
	}

	public static void c() {
		log("c");
	}

	public static void d(int width, int height) {
		log("d " + width + " " + height);
	}

	public static void e() {
		log("e");
	}
}
