/*
 * Exercises the rewarded-ad manager, the analytics wrapper and the game-services calls that native
 * code reaches through the objects ShadowBigeJNI captured. It checks the native callbacks they
 * trigger and what EasyTracker, GamesClient and the log hold afterwards.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.bz.bige.shadow.ShadowBigeJNI;
import com.bz.bige.track.bzAnalytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.unity3d.ads.android.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Rewarded ads, analytics and Play Games, through the objects AppMain and BigeMain made. */
public class PlayTest extends GameHarness {
	@Test
	public void rewardedVideoShowsOnlyAfterInit() {
		bzUnityAdManager ads = ShadowBigeJNI.unityAdManager;
		// Once set up, showAd reports a completed video at once, with the arguments default and
		// false.
		assertTrue(ads.isCanShowAd());
		ads.showAd();
		assertEquals(Arrays.asList("nativeOnVideoCompleted(default, false)"), calls("nativeOnVideoCompleted"));

		// Dropping the listener and the activity makes the manager refuse to show. Pausing and
		// resuming restores them, so a second completion is recorded.
		UnityAds.setListener(null);
		UnityAds.changeActivity(null);
		assertFalse(ads.isCanShowAd());
		controller.pause().resume();
		ads.showAd();
		assertEquals(2, calls("nativeOnVideoCompleted").size());

		// After a reset nothing sets the ads up again, so showAd records nothing and the count
		// stays at 2.
		UnityAds.reset();
		assertFalse(ads.isCanShowAd());
		ads.showAd();
		assertEquals(2, calls("nativeOnVideoCompleted").size());
	}

	@Test
	public void analyticsSendsPagesEventsAndPurchases() {
		bzAnalytics analytics = ShadowBigeJNI.analytics;
		List<Map<String, String>> hits = EasyTracker.getInstance(activity).hits;
		assertEquals("start", hits.get(hits.size() - 1).get("&sc"));
		analytics.analyticsDispath();
		// analyticsDispath empties the tracker's hit list, so the indexes checked below start at
		// 0.
		assertEquals(0, hits.size());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1536L << 20 bytes is 1536 MiB free. analyticsTrackPage2 with true adds a check-memory
		// event whose value is that figure in MiB, 1536.
		memory.availMem = 1536L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		analytics.analyticsTrackPage("title");
		analytics.analyticsTrackPage2("shop", true);
		analytics.analyticsTrackEvent("stage", "clear", "1-1", 3);
		analytics.analyticsBuyItem("order-1", "Lifestone 10", "cd4.lifestone_10", 2, 0.99);
		// The screen name from the latest page view stays on every later hit.
		assertEquals("{&cd=title, &t=appview}", hits.get(0).toString());
		assertEquals("{&cd=shop, &t=appview}", hits.get(1).toString());
		assertEquals("{&cd=shop, &t=event, &ec=check memory, &ea=check free, &el=shop, &ev=1536}", hits.get(2).toString());
		assertEquals("{&cd=shop, &t=event, &ec=stage, &ea=clear, &el=1-1, &ev=3}", hits.get(3).toString());
		// A purchase produces a transaction hit followed by an item hit, both under the same order
		// id.
		assertEquals("{&cd=shop, &t=transaction, &ti=order-1, &ta=Android, &tr=0.99, &tt=0.0, &ts=0.0, &cu=USD}",
				hits.get(4).toString());
		assertEquals("{&cd=shop, &t=item, &ti=order-1, &in=Lifestone 10, &ic=cd4.lifestone_10, &iv=Game, &ip=0.99, "
				+ "&iq=2, &cu=USD}", hits.get(5).toString());
		assertEquals(6, hits.size());

		controller.pause().stop();
		// Stopping appends the session end as the seventh hit.
		assertEquals("end", hits.get(6).get("&sc"));
		analytics.analyticsDispath();
		assertEquals(0, hits.size());
	}

	@Test
	public void signInScoresAndAchievements() {
		bzOesRoot root = ShadowBigeJNI.oesRoot;
		assertFalse(root.gcIsSignedIn());
		root.gcSignIn();
		assertTrue(root.gcIsSignedIn());
		root.gcReportScore(120, "board");
		root.gcSubmitAchievement("first", 50.0);
		root.gcShowLeaderboard("board");
		root.gcShowAchievement();
		root.gcSignOut();
		// Score and achievement calls made after sign-out leave the stored 120 and 50.0 unchanged.
		root.gcReportScore(999, "board");
		root.gcSubmitAchievement("first", 100.0);
		// Both auth results were queued on the GL thread, so they are read after flush: 1 for
		// sign-in, then 0 for sign-out.
		flush();

		assertFalse(root.gcIsSignedIn());
		assertEquals(Arrays.asList("processGameCenterAuth(1)", "processGameCenterAuth(0)"), calls("processGameCenterAuth"));
		assertEquals(Long.valueOf(120), activity.mGamesClient.scores.get("board"));
		assertEquals(Double.valueOf(50.0), activity.mGamesClient.achievements.get("first"));
		// The two show calls leave log lines under the GamesClient tag, in call order.
		List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("GamesClient");
		assertEquals("showLeaderboard board", shown.get(0).msg);
		assertEquals("showAchievements", shown.get(1).msg);
	}
}
