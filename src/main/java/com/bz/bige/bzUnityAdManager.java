/*
 * Wraps Unity Ads: the constructor turns test and debug modes off, and an ad is shown only when
 * UnityAds.canShow returns true.
 */
package com.bz.bige;

import com.unity3d.ads.android.UnityAds;

public class bzUnityAdManager {
	public bzUnityAdManager(BigeMain app) {
		// Unity Adsテストモード
	    UnityAds.setTestMode(false);
		// Unity Ads デバッグモード
	    UnityAds.setDebugMode(false);
	}
	
	boolean isCanShowAd() {
		if (UnityAds.canShow()) {
			return true;
		}
		return false;
	}

	void showAd() {
	    if (UnityAds.canShow()) {
	        UnityAds.show();
	    } 
	}
}
