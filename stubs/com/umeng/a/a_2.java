// Stand-in for the Umeng analytics and online settings service, which can't be had here. With no
// server, the online settings are read from the app's SharedPreferences file "umeng_online_config".
package com.umeng.a;

import android.content.Context;

public final class a_2 {
	/** Updates the online settings: no server, nothing to do. */
	public static void c(Context context) {
	}

	/** Session pause. */
	public static void a(Context context) {
	}

	/** Session resume. */
	public static void b(Context context) {
	}

	public static String a(Context context, String key) {
		return context.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
