/*
 * Stand-in for the Unity Ads 1.x SDK (an ad service, not served here). init fetches at once and
 * always succeeds; show() plays no video but makes the listener calls a watched ad makes, with
 * the zone's default reward item.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
	/** The reward item that a completed video reports. */
	public static final String DEFAULT_REWARD_ITEM = "default";

	private static Activity sActivity;
	private static IUnityAdsListener sListener;
	private static boolean sFetched = false;
	private static boolean sTestMode = false;
	private static boolean sDebugMode = false;

	public static void setTestMode(boolean testMode) {
		sTestMode = testMode;
	}

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		sActivity = activity;
		sListener = listener;
		Log.i("UnityAds", "init " + gameId + " test=" + sTestMode + " debug=" + sDebugMode);
		sFetched = true;
		listener.onFetchCompleted();
	}

	public static void setListener(IUnityAdsListener listener) {
		sListener = listener;
	}

	public static void changeActivity(Activity activity) {
		sActivity = activity;
	}

	public static boolean canShow() {
		return sFetched && sActivity != null;
	}

	public static boolean show() {
		if (!canShow()) {
			return false;
		}
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(DEFAULT_REWARD_ITEM, false);
		sListener.onHide();
		return true;
	}

	/** Forgets init, as a new process would; for tests. */
	public static void reset() {
		sActivity = null;
		sListener = null;
		sFetched = false;
	}
}
