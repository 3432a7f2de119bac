// Stand-in for the Chartboost ad service, which can't be had here. There is no ad server to
// reach, so each show reports a failed load to the listener.
package com.chartboost.sdk;

import android.app.Activity;

public final class a_2 {
	private static final a_2 shared = new a_2();
	private b listener;

	public static a_2 a() {
		return shared;
	}

	public void a(Activity activity, String appId, String signature, b listener) {
		// Only the listener is kept; appId and signature go unused, and no server is contacted.
		this.listener = listener;
	}

	public void b() {
	}

	public void j() {
	}

	public void h() {
	}

	public void a(Activity activity) {
	}

	public void e(Activity activity) {
	}

	/** Shows an interstitial: no load succeeds here. */
	public void i() {
		listener.d();
	}

	/** Shows more apps: no load succeeds here. */
	public void k() {
		listener.i();
	}
}
