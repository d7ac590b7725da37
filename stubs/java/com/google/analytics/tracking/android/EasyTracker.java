/*
 * Stand-in for the Google Analytics v3 SDK's EasyTracker (the SDK is not served here): one
 * tracker whose fields set with set() go with every later hit; send() queues a hit until
 * GAServiceManager dispatches it. activityStart and activityStop queue the session's start and
 * end as screen views of the activity.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EasyTracker {
	private static EasyTracker sInstance;

	private final Map<String, String> mFields = new LinkedHashMap<String, String>();
	/** Hits sent and not yet dispatched, oldest first. */
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	public synchronized void set(String key, String value) {
		mFields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(mFields);
		hit.putAll(params);
		hits.add(hit);
	}

	public void activityStart(Activity activity) {
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).set("&sc", "start").build());
	}

	public void activityStop(Activity activity) {
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).set("&sc", "end").build());
	}

	synchronized List<Map<String, String>> takeHits() {
		List<Map<String, String>> taken = new ArrayList<Map<String, String>>(hits);
		hits.clear();
		return taken;
	}
}
