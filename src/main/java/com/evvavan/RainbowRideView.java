/*
 * A SurfaceView subclass with only the Context constructor; it adds no behavior of its own.
 */
package com.evvavan;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The canvas surface the engine draws on.
 */
public class RainbowRideView extends SurfaceView {
	public RainbowRideView(Context context) {
		super(context);
	}
}
