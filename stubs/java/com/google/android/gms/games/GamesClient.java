/*
 * Stand-in for Google Play Games sign-in, leaderboards and achievements (play-services-games is
 * not served here): sign-in succeeds with no account screen, scores and achievement percentages
 * are kept per id while signed in, and the two show calls open no screen but are logged.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GamesClient {
	private static final String TAG = "GamesClient";
	private boolean mSignedIn = false;
	/** Best score per leaderboard id. */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	/** Percentage per achievement id. */
	public final Map<String, Double> achievements = new HashMap<String, Double>();

	public boolean signIn() {
		mSignedIn = true;
		return true;
	}

	public void signOut() {
		mSignedIn = false;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void submitScore(String leaderboardId, long score) {
		if (!mSignedIn) {
			return;
		}
		Long best = scores.get(leaderboardId);
		if (best == null || score > best) {
			scores.put(leaderboardId, score);
		}
	}

	public void setAchievementPercent(String achievementId, double percent) {
		if (mSignedIn) {
			achievements.put(achievementId, percent);
		}
	}

	public void showLeaderboard(Activity activity, String leaderboardId) {
		Log.i(TAG, "showLeaderboard " + leaderboardId);
	}

	public void showAchievements(Activity activity) {
		Log.i(TAG, "showAchievements");
	}
}
