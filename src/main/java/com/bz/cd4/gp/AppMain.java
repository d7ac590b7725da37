/*
 * Game activity that gives the engine base class its layout, view ids and icon, then in onCreate
 * wires analytics, in-app billing and Unity Ads into native code through bigeJNI setters. The
 * store-kit manager gets a fixed list of six SKUs before initStoreKit. Any exception from
 * initStoreKit is caught, so onCreate goes on. As the Unity Ads listener it forwards only video
 * completion to native code, and its other callbacks do nothing.
 */
package com.bz.cd4.gp;

import android.os.Bundle;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.bzUnityAdManager;
import com.bz.bige.track.bzAnalytics;
import com.game.plugin.protocol;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import utils.gamebox.req.ProtocolBase;

public class AppMain extends BigeMain implements IUnityAdsListener
{

	public AppMain()
	{
		String pk = "YOUR_BASE64_PUBLIC_KEY";
		// Set in the constructor, so the key is in place before onCreate builds the store-kit
		// manager.
		bzStoreKitManagerAndroid.setPublicyKey(pk);

		// These inherited fields are assigned before super.onCreate runs.
		contentViewId = R.layout.main;
		glViewId = R.id.glview;
		progressBarViewId = R.id.progressbar;
		app_icon_id = R.drawable.ic_launcher;
		this.useExtensionApk = false;
		this.setMainActivityClass(AppMain.class);
	}

	bzUnityAdManager unityAdManager = null;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		protocol.r(this);

		// The managers below are built after super.onCreate and receive the base class's mGLView.
		super.onCreate(savedInstanceState);

		mAnalytics = new bzAnalytics(this, mGLView);
		bigeJNI.nativeSetAnalytics(mAnalytics);

		BigeMain.isUseStoreKitActivity = false;
		bzStoreKitManagerAndroid store_kit = new bzStoreKitManagerAndroid( this,  mGLView);
		// Cleared first, so the SKUs added next replace any earlier list.
		store_kit.clearAvailableSku();
		store_kit.addAvailableSku("cd4.lifestone_10");
		store_kit.addAvailableSku("cd4.lifestone_60");
		store_kit.addAvailableSku("cd4.lifestone_130");
		store_kit.addAvailableSku("cd4.lifestone_280");
		store_kit.addAvailableSku("cd4.lifestone_750");
		store_kit.addAvailableSku("cd4.lifestone_1800");
		try{
			store_kit.initStoreKit();
		}catch(Exception e)
		{

		}
		mStoreKitManager = store_kit;
		bigeJNI.nativeSetStoreKitManager(mStoreKitManager);

		unityAdManager = new bzUnityAdManager(this);
		bigeJNI.nativeSetUnityAdManager(unityAdManager);

		// Test and debug modes are turned off before init; setListener then registers this
		// activity as listener once more.
		UnityAds.setTestMode(false);
		UnityAds.setDebugMode(false);
		UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
		UnityAds.setListener(this);
	}

	@Override
	public void onDestroy()
	{
		Log.d("AppMain", "UnityAdsTestStartActivity->onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onFetchCompleted()
	{
	}

	@Override
	public void onFetchFailed() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onResume()
	{
		Log.d("AppMain", "UnityAdsTestStartActivity->onResume()");
		super.onResume();
		// Points Unity Ads at this activity instance and registers the listener again on every
		// resume.
		UnityAds.changeActivity(this);
		UnityAds.setListener(this);
	}

	@Override
	public void onShow() {
	}
	@Override
	protected void onStart() {
		// The request is posted before the base class's onStart runs.
		ProtocolBase.postRequest(this);
		super.onStart();
	}
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// Native code gets the reward key and the skipped flag in both cases; the branch below
		// only logs.
		bigeJNI.nativeOnVideoCompleted(rewardItemKey, skipped);
		if (skipped) {
			Log.d("", "Video was skipped!");
		} else {
			Log.d("", "Video Completed!");
		}
	}

	@Override
	public void onVideoStarted() {
	}
}
