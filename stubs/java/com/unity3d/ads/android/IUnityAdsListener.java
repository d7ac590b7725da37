/*
 * Stand-in for the Unity Ads 1.x SDK listener (the SDK is not served here): the callbacks that
 * UnityAds in this folder makes.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onHide();
	void onShow();
	void onVideoStarted();
	void onVideoCompleted(String rewardItemKey, boolean skipped);
	void onFetchCompleted();
	void onFetchFailed();
}
