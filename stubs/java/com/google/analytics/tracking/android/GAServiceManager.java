/*
 * Stand-in for the Google Analytics v3 SDK's GAServiceManager (the SDK is not served here):
 * dispatching hands the tracker's queued hits on to the log and empties the queue.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class GAServiceManager {
	private static final GAServiceManager sInstance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return sInstance;
	}

	public void dispatchLocalHits() {
		for (Map<String, String> hit : EasyTracker.getInstance(null).takeHits()) {
			Log.i("GAServiceManager", "dispatch " + hit);
		}
	}
}
