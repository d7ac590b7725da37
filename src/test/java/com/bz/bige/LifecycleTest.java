/*
 * Walks the launched AppMain through pause, resume, stop and destroy. It checks the native calls,
 * the analytics session hits and the store kit teardown.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bz.bige.shadow.ShadowBigeJNI;
import com.google.analytics.tracking.android.EasyTracker;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** The activity's lifecycle reaches the engine, the store and analytics. */
public class LifecycleTest extends GameHarness {
	@Test
	public void lifecycleReachesEngineStoreAndAnalytics() {
		List<Map<String, String>> hits = EasyTracker.getInstance(activity).hits;
		// setup has already run onStart, so the newest hit is the one that opens the session.
		assertEquals("start", hits.get(hits.size() - 1).get("&sc"));
		controller.pause();
		flush();
		assertFalse(activity.isRunning);
		assertEquals("nativeOnPause()", lastCall());

		controller.resume();
		flush();
		assertTrue(activity.isRunning);
		assertEquals("nativeOnResume()", lastCall());

		// Stopping ends the analytics session, and destroying clears the store kit manager's
		// helper.
		controller.pause().stop().destroy();
		assertEquals("end", hits.get(hits.size() - 1).get("&sc"));
		assertNull(ReflectionHelpers.getField(ShadowBigeJNI.storeKitManager, "mHelper"));
	}

	/**
	 * Returns the newest recorded native call of any kind.
	 */
	private static String lastCall() {
		List<String> record = ShadowBigeJNI.calls();
		return record.get(record.size() - 1);
	}
}
