/*
 * Runs the game activity: onCreate stores this activity and a UnityHandler in l, registers the
 * accelerometer, reads ad selectors by key, maps them to modes using the UMENG_CHANNEL metadata,
 * sets up StartApp and Chartboost and shows a start ad. Touch and gesture callbacks pack positions
 * into TouchMessage objects for UnityHandler, which forwards them to l.m and drives l.a with
 * scheduled ticks on the same queue. The static messageHandler lets other code request a key
 * refresh or an ad by message code. The back key shows the end ad and sets a flag, and the
 * Chartboost listener checks that flag before closing or clicking ends the activity.
 */
package com.evvavan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.chartboost.sdk.a_2;
import com.startapp.android.publish.StartAppAd;
import com.unity3d.lib.l;

public class RainbowRideMain8 extends Activity  implements GestureDetector.OnGestureListener
{

	private final int reservedCode = 51;
	private final String startAppId = "YOUR_STARTAPP_DEVELOPER_ID";
	private final String startAppKey = "YOUR_STARTAPP_APP_ID";
	private final String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";
	private final String chartboostSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float designWidth = 0.0f;
	private float designHeight = 0.0f;
	private float scaleFactor = 0.0f;

	/**
	 * onCreate fills filesDirPath, sdkVersion, instance and unityHandler, and createGameView fills
	 * rainbowView or glView.
	 */
	public static String filesDirPath;
	private static StartAppAd startAppAd;
	public static int sdkVersion;
	public static RainbowRideMain8 instance;
	public static RainbowRideView rainbowView;
	public static RainbowRideGlEs glView;
	public static UnityHandler unityHandler;
	private GestureDetector gestureDetector;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private SensorEventListener listener;
	private static String channel = "";

	/**
	 * Each mode comes from its matching selector in onCreate; for start and end, 0 shows the
	 * StartApp ad, 1 calls chartboost.i() and 2 calls showMoreApps.
	 */
	private int startAdsMode = 0;
	private static int middleAdsMode = 0; // 0为startApp,1为chartboost,2为chartboost更多应用
	private int endAdsMode = 2;
	private int startAdsSelector = 0;
	private int middleAdsSelector = 0;
	private int endAdsSelector = 2;

	/**
	 * A percentage from 0 to 100; it is static because the static messageHandler reads it.
	 */
	private static int middleAdsProbability = 100;

	/**
	 * Set only by the back key in end mode 2, so the more-apps close, click and failure callbacks
	 * act only after that press.
	 */
	private boolean isMoreApps = false;
	private boolean isStartUp = false;

	/**
	 * @Description: 处理广告显示与按键刷新消息
	 */
	public static Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 100 refreshes keyController if it exists, 102 always shows the StartApp ad, 101
			// calls chartboost.i() only on the GP channel, and 1 to 99 may show a middle ad; all
			// other codes are ignored.
			if (msg.what == 100) {

				if (keyController != null) {
					keyController.refresh();
				}

			} else if (msg.what == 102) {
				showStartAppAd();
			} else if (msg.what == 101) {
				if (channel.equals("GP")) {
					chartboost.i();
				} else {
					showStartAppAd();
				}
			} else if (msg.what > 0 && msg.what < 100) {
				// 按概率决定是否显示中途广告
				int randomPercent = (int) (Math.random() * 101.0);
				// randomPercent is uniform over 0 to 100 inclusive. A value of 30 passes 31 of
				// 101 draws, and 100 always passes.
				if (randomPercent <= middleAdsProbability) {
					// A middleAdsMode outside 0 to 2 shows nothing even when the draw passes.
					if (middleAdsMode == 0) {
						showStartAppAd();
					} else if (middleAdsMode == 1) {
						chartboost.i();
					} else if (middleAdsMode == 2) {
						showMoreApps();
					}
				}
			}
		}
	};

	public static RainbowRideKey keyController = null;

	/**
	 * Null or whitespace-only input gives the default, and " 30 " trims to 30; text that is not a
	 * number makes Integer.parseInt throw NumberFormatException.
	 */
	private static int parseIntOrDefault(String str, int defaultInt) {
		int result = defaultInt;
		if (str != null) {
			str = str.trim();
			if (str.length() != 0) {
				result = Integer.parseInt(str);
			}
		}
		return result;
	}

	public static a_2 chartboost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.umeng.a.a_2.c(this);

		instance = this;
		filesDirPath = getFilesDir().getAbsolutePath();
		sdkVersion = Build.VERSION.SDK_INT;
		// The layout is built here but only becomes the content view when createGameView calls
		// setContentView.
		rootLayout = new FrameLayout(this);
		gestureDetector = new GestureDetector(getBaseContext(), this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Created on the UI thread, so its ticks and touch messages run there; the same object is
		// stored in l.m.
		l.m = unityHandler = new UnityHandler();

		l.ca = this;

		if (scaleX != 1.0f && scaleY != 1.0f) {
			scaleX = designWidth / dm.widthPixels;
			scaleY = designHeight / dm.heightPixels;
		}

		l.i(getApplicationContext(), dm.widthPixels,
				dm.heightPixels, scaleX, scaleY, scaleFactor);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent se) {
				keyController.handleSensor(se);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registered here and again in onResume, and removed in onPause, so no readings reach
		// keyController while the activity is paused.
		sensorManager.registerListener(listener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);

		// Selectors fall back to 0, 0 and 2, and the probability to 100, when the lookup returns
		// null or blank.
		startAdsSelector = parseIntOrDefault(
				com.umeng.a.a_2.a(this, "ads_start_sel"), 0);
		middleAdsSelector = parseIntOrDefault(
				com.umeng.a.a_2.a(this, "ads_middle_sel"), 0);
		endAdsSelector = parseIntOrDefault(
				com.umeng.a.a_2.a(this, "ads_end_sel"), 2);
		middleAdsProbability = parseIntOrDefault(com.umeng.a.a_2.a(this,
				"ads_middle_probability"), 100);

		Log.v("", "=====================iUmInStartDisplyAds is"
				+ startAdsSelector);
		Log.v("", "=====================iUmInMiddleDisplyAds is"
				+ middleAdsSelector);
		Log.v("", "=====================iUmInEndDisplyAds is"
				+ endAdsSelector);
		Log.v("", "=====================iUmAdsMiddPro is"
				+ middleAdsProbability);

		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		channel = appInfo.metaData.getString("UMENG_CHANNEL");

		// On GP each selector of 0, 1 or 2 is copied into its mode and any other value keeps the
		// current mode; portal forces all three to 0, and other channels keep the current modes.
		if (channel.equals("GP")) {
			if (startAdsSelector == 1) {
				startAdsMode = 1;
			} else if (startAdsSelector == 0) {
				startAdsMode = 0;
			} else if (startAdsSelector == 2) {
				startAdsMode = 2;
			}

			if (middleAdsSelector == 1) {
				middleAdsMode = 1;
			} else if (middleAdsSelector == 0) {
				middleAdsMode = 0;
			} else if (middleAdsSelector == 2) {
				middleAdsMode = 2;
			}

			if (endAdsSelector == 1) {
				endAdsMode = 1;
			} else if (endAdsSelector == 0) {
				endAdsMode = 0;
			} else if (endAdsSelector == 2) {
				endAdsMode = 2;
			}
		} else if (channel.equals("portal")) {
			startAdsMode = 0;
			middleAdsMode = 0;
			endAdsMode = 0;
		}

		StartAppAd.init(this, startAppId, startAppKey);

		// startAppAd is static, so a recreated activity keeps the first instance instead of
		// building another.
		if (startAppAd == null) {
			startAppAd = new StartAppAd(this);

		}
		chartboost = a_2.a();
		// chartboostListener is registered here; its callbacks read isMoreApps and
		// interstitialPending.
		chartboost.a(this, chartboostAppId, chartboostSignature,
				chartboostListener);
		chartboost.b();
		chartboost.j();
		chartboost.h();

		// A startAdsMode outside 0 to 2 shows nothing at startup.
		if (startAdsMode == 0) {
			showStartAppAd();
		} else if (startAdsMode == 1) {
			chartboost.i();
		} else if (startAdsMode == 2) {
			showMoreApps();
		}

	}

	/**
	 * Static so messageHandler and the listener can call it; it relies on startAppAd having been
	 * built in onCreate.
	 */
	public static void showStartAppAd() {
		Log.v("", "==========================didCallStartAppInterstitial");

		startAppAd.showAd(); // show the ad
		startAppAd.loadAd(); // load the next ad
	}

	public static void showMoreApps() {
		if (chartboost != null) {
			chartboost.k();
		}
	}

	/**
	 * A glVersion of 0 selects RainbowRideView, and any other value selects RainbowRideGlEs.
	 */
	public final void createGameView(int glVersion) {
		if (glVersion == 0) {
			rainbowView = new RainbowRideView(this);
			rootLayout.addView(rainbowView);
		} else {
			glView = new RainbowRideGlEs(this);
			rootLayout.addView(glView);
		}

		setContentView(rootLayout);

		// Rebuilt on each call and refreshed at once; until the first call, messageHandler code
		// 100 and onTouchEvent see null and skip it.
		keyController = new RainbowRideKey(this, rootLayout, unityHandler);
		keyController.refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (chartboost != null) {
			chartboost.a(this);
		}

	}

	private int resumeCount = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// l.h() here pairs with l.j() in onResume.
		l.h();
		com.umeng.a.a_2.a(this);
		startAppAd.onPause();
		sensorManager.unregisterListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		l.j();
		com.umeng.a.a_2.b(this);

		startAppAd.onResume();
		sensorManager.registerListener(listener, accelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		// resumeCount starts at 0, so the first, third, fifth and later odd resumes show an ad: 0
		// shows and becomes 1, 1 skips and becomes 2, 2 resets to 0, shows and becomes 1.
		if ((resumeCount % 2) == 0) {
			resumeCount = 0;
			showStartAppAd();
		}
		resumeCount++;
	}

	@Override
	protected void onDestroy() {
		if (chartboost != null) {
			chartboost.e(this);
		}
		super.onDestroy();
	}

	private int backPressCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same count pattern as resumeCount: odd-numbered presses show the end ad and even
			// ones do nothing; super.onKeyDown is never called for back, so its default handling
			// does not run.
			if ((backPressCount % 2) == 0) {
				backPressCount = 0;
				// Mode 2 shows more apps and arms its callbacks, mode 1 shows the interstitial and
				// arms its callbacks, and mode 0 shows StartApp's ad.
				if (endAdsMode == 2) {
					showMoreApps();
					isMoreApps = true;
				} else if (endAdsMode == 0) {
					showStartAppAd();
					interstitialFailed = true;
				} else if (endAdsMode == 1) {
					chartboost.i();
					interstitialPending = true;
				}
			}
			backPressCount++;
			break;
		default:
			used = super.onKeyDown(keyCode, event);
			break;
		}
		return used;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An event that keyController handles while enabled stops here with the superclass result;
		// otherwise ACTION_UP sends status 1 and every other action goes to the gesture detector,
		// which calls the callbacks below.
		if (keyController != null && keyController.enabled
				&& keyController.handleTouch(event))
			return super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			TouchMessage touchMsg = null;
			if (RainbowRideKey.altMode)
				touchMsg = new TouchMessage((int) event.getX(),
						(int) event.getY(), RainbowRideKey.touchZone, 2, 1);
			else
				touchMsg = new TouchMessage((int) event.getX(),
						(int) event.getY(), RainbowRideKey.touchZone, 0, 1);
			touchMsg.sendTo(unityHandler);
			return true;
		} else
			return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		TouchMessage touchMsg = null;
		// A press uses mode 2 when either altMode or altModeOnDown is set; status 0 marks the
		// press.
		if (RainbowRideKey.altMode)
			touchMsg = new TouchMessage((int) e.getX(),
					(int) e.getY(), RainbowRideKey.touchZone, 2, 0);
		else if (RainbowRideKey.altModeOnDown)
			touchMsg = new TouchMessage((int) e.getX(),
					(int) e.getY(), RainbowRideKey.touchZone, 2, 0);
		else
			touchMsg = new TouchMessage((int) e.getX(),
					(int) e.getY(), RainbowRideKey.touchZone, 0, 0);
		touchMsg.sendTo(unityHandler);
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		TouchMessage touchMsg = null;
		// A fling reports its end point from e2 with status 1, the same status ACTION_UP sends.
		if (RainbowRideKey.altMode)
			touchMsg = new TouchMessage((int) e2.getX(),
					(int) e2.getY(), RainbowRideKey.touchZone, 2, 1);
		else
			touchMsg = new TouchMessage((int) e2.getX(),
					(int) e2.getY(), RainbowRideKey.touchZone, 0, 1);
		touchMsg.sendTo(unityHandler);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scroll and single-tap messages ignore altMode and touchZone, sending zone 0 and mode 0,
		// with status 2 for a scroll and 1 for a tap.
		new TouchMessage((int) e2.getX(),
				(int) e2.getY(), 0, 0, 2).sendTo(unityHandler);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		new TouchMessage((int) e.getX(),
				(int) e.getY(), 0, 0, 1).sendTo(unityHandler);
		return false;
	}

	// 将定时、触摸等消息转交给引擎
	public final class UnityHandler extends Handler {
		/**
		 * tickScheduled keeps zero-delay requests from piling up, and cancelTick clears it
		 * together with deferredTick.
		 */
		private boolean tickScheduled = false;
		private boolean isPaused;
		private boolean deferredTick;

		/**
		 * Three calls with delay 0 before a tick runs queue one message, but three calls with
		 * delay 16 queue three.
		 */
		public final void scheduleTick(long delayTime) {
			if (delayTime <= 0) {
				if (!tickScheduled) {
					this.tickScheduled = true;
					sendMessageDelayed(obtainMessage(1), delayTime);
				}

			} else {
				sendMessageDelayed(obtainMessage(1), delayTime);
			}
		}

		public final void cancelTick() {
			removeMessages(1);
			tickScheduled = false;
			deferredTick = false;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			// While isPaused is set a tick only sets deferredTick; otherwise the flag is cleared
			// before l.a(), so a scheduleTick(0) made during that call queues a new tick.
			case 1:
				if (this.isPaused)
					deferredTick = true;
				else {
					this.tickScheduled = false;
					l.a();
				}
				break;
			case 2:
				TouchMessage touchMsg = (TouchMessage) msg.obj;
				l.m(touchMsg.posX, touchMsg.posY, touchMsg.zone,
						touchMsg.mode, touchMsg.status);
				// sendTo puts each touch at the front of the queue, so the newest is handled first
				// and older queued touches are dropped: a scroll then a tap sent before this runs
				// delivers only the tap.
				removeMessages(2);
				break;
			case 3:
				l.w();
				break;
			default:
				break;
			}
		}
	}

	public FrameLayout rootLayout = null;

	/**
	 * The more-apps and interstitial close, click and failure callbacks act only when their flag
	 * is set. A close finishes the activity and calls l.o() at once, a click does the same 2000 ms
	 * later, and a more-apps failure falls back to the StartApp ad.
	 */
	public com.chartboost.sdk.b chartboostListener = new com.chartboost.sdk.b() {

		public void m() {
			Log.v("", "==========================didShowMoreApps");
		}

		public void j() {
			Log.v("", "==========================didDismissMoreApps");
		}

		public void k() {
			Log.v("", "==========================didCloseMoreApps");
			if (isMoreApps) {
				finish();
				l.o();
			}
		}

		public void i() {
			Log.v("", "==========================didFailToLoadMoreApps");
			if (isMoreApps){
				interstitialFailed = true;
				showStartAppAd();
			}
		}

		public void l() {
			Log.v("", "==========================didClickMoreApps");
			if (isMoreApps) {
				// new Handler() binds to the looper of the thread running this callback, so the
				// delayed finish runs on that thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						l.o();
					}
				}, 2000);

			}
		}

		public void h() {
			Log.v("", "==========================didShowInterstitial");
		}

		public void e() {
			Log.v("", "==========================didDismissInterstitial");
		}

		public void f() {
			Log.v("", "==========================didCloseInterstitial");
			if (interstitialPending) {
				finish();
				l.o();
			}

		}

		public void g() {
			Log.v("", "==========================didClickInterstitial");
			if (interstitialPending) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
							l.o();
						}
					}, 2000);

				
			}
		}

		public void d() {
			Log.v("", "==========================didFailToLoadInterstitial");
			if (interstitialPending) {
				interstitialFailed = true;
			}

			// This runs whether or not interstitialPending is set, unlike the more-apps failure
			// branch.
			showStartAppAd();
		}

		public void c() {
			Log.v("", "==========================didCacheInterstitial");

		}
	};

	private boolean interstitialFailed = false;
	/**
	 * Set only by the back key in end mode 1, so closing or clicking that interstitial ends the
	 * activity.
	 */
	private boolean interstitialPending = false;

}
