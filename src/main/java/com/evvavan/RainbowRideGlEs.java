/*
 * A GLSurfaceView whose renderer hands surface creation, each size change and every frame to l.c,
 * l.d and l.e in turn.
 */
package com.evvavan;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.unity3d.lib.l;

/**
 * The GL surface the engine draws on; each renderer callback is handed on to the engine.
 */
public class RainbowRideGlEs extends GLSurfaceView {
	public RainbowRideGlEs(Context context) {
		super(context);
		// setRenderer starts GLSurfaceView's own render thread, so these callbacks run there and
		// not on the UI thread; in the default continuous mode onDrawFrame is called frame after
		// frame.
		setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				l.c();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				l.d(width, height);
			}

			public void onDrawFrame(GL10 gl) {
				l.e();
			}
		});
	}
}
