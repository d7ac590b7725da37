/*
 * Stand-in for the native engine libbigeLib (C++, not here): a Robolectric shadow of bigeJNI,
 * named in robolectric.properties so that every run uses it. It loads no library, records every
 * native call in order with its arguments, logs each one, and keeps the objects handed to it so
 * that a test or the start can call them as the engine would.
 */
package com.bz.bige.shadow;

import android.util.Log;

import com.bz.bige.bigeJNI;
import com.bz.bige.bzAndroidFile;
import com.bz.bige.bzOesRoot;
import com.bz.bige.bzStoreKitManager;
import com.bz.bige.bzTexture;
import com.bz.bige.bzUnityAdManager;
import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(bigeJNI.class)
public class ShadowBigeJNI {
	private static final List<String> sCalls = new ArrayList<String>();
	public static volatile bzTexture texture;
	public static volatile bzOesRoot oesRoot;
	public static volatile bzSoundManager soundManager;
	public static volatile bzStoreKitManager storeKitManager;
	public static volatile bzAndroidFile androidFile;
	public static volatile bzAnalytics analytics;
	public static volatile bzUnityAdManager unityAdManager;

	/** The calls so far, each as name(arg, ...), oldest first. */
	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}

	/**
	 * Robolectric runs this resetter between tests, so each test starts with an empty record and
	 * no objects left from an earlier launch.
	 */
	@Resetter
	public static void reset() {
		synchronized (sCalls) {
			sCalls.clear();
		}
		texture = null;
		oesRoot = null;
		soundManager = null;
		storeKitManager = null;
		androidFile = null;
		analytics = null;
		unityAdManager = null;
	}

	/**
	 * Strings, numbers, booleans and null are written as their values, and any other object by its
	 * simple class name. For example, nativeResize(800, 480) becomes "nativeResize(800, 480)", and
	 * nativeSetTexture given a bzTexture becomes "nativeSetTexture(bzTexture)".
	 */
	private static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			boolean plain = arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean;
			call.append(i == 0 ? "" : ", ").append(plain ? arg : arg.getClass().getSimpleName());
		}
		String entry = call.append(')').toString();
		synchronized (sCalls) {
			sCalls.add(entry);
		}
		Log.i("bigeLib", entry);
	}

	/** Skips System.loadLibrary: there is no native library. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void navtiveOnCreate() {
		record("navtiveOnCreate");
	}

	@Implementation
	protected static void nativeInit() {
		record("nativeInit");
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		record("nativeResize", w, h);
	}

	@Implementation
	protected static void nativeOnSurfaceCreated() {
		record("nativeOnSurfaceCreated");
	}

	@Implementation
	protected static void nativeRender(float delta) {
		record("nativeRender", delta);
	}

	@Implementation
	protected static void nativeUpdate(float delta) {
		record("nativeUpdate", delta);
	}

	@Implementation
	protected static void nativeOnCallIdle() {
		record("nativeOnCallIdle");
	}

	@Implementation
	protected static void nativeOnCallRing() {
		record("nativeOnCallRing");
	}

	@Implementation
	protected static void nativeSetVersion(String version) {
		record("nativeSetVersion", version);
	}

	@Implementation
	protected static void nativeSetVersionString(String version) {
		record("nativeSetVersionString", version);
	}

	@Implementation
	protected static void nativeSetTexture(bzTexture value) {
		texture = value;
		record("nativeSetTexture", value);
	}

	@Implementation
	protected static void nativeSetOesRoot(bzOesRoot value) {
		oesRoot = value;
		record("nativeSetOesRoot", value);
	}

	@Implementation
	protected static void nativeSetSoundManager(bzSoundManager value) {
		soundManager = value;
		record("nativeSetSoundManager", value);
	}

	@Implementation
	protected static void nativeSetStoreKitManager(bzStoreKitManager value) {
		storeKitManager = value;
		record("nativeSetStoreKitManager", value);
	}

	@Implementation
	protected static void nativeSetAndroidFile(bzAndroidFile value) {
		androidFile = value;
		record("nativeSetAndroidFile", value);
	}

	@Implementation
	protected static void nativeSetArchiveDir(String dir) {
		record("nativeSetArchiveDir", dir);
	}

	@Implementation
	protected static void nativeSetAnalytics(bzAnalytics value) {
		analytics = value;
		record("nativeSetAnalytics", value);
	}

	@Implementation
	protected static void nativeSetUnityAdManager(bzUnityAdManager value) {
		unityAdManager = value;
		record("nativeSetUnityAdManager", value);
	}

	@Implementation
	protected static void nativeSetInitedStoreKit(boolean inited) {
		record("nativeSetInitedStoreKit", inited);
	}

	@Implementation
	protected static void nativeCPIGift(int event, String trackingId, String id_for_vendor) {
		record("nativeCPIGift", event, trackingId, id_for_vendor);
	}

	@Implementation
	protected static void nativeOnPause() {
		record("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnResume() {
		record("nativeOnResume");
	}

	@Implementation
	protected static void nativeSoundPlayEnded(String sound_name) {
		record("nativeSoundPlayEnded", sound_name);
	}

	@Implementation
	protected static void nativeOnVideoCompleted(String video_name, boolean is_completed) {
		record("nativeOnVideoCompleted", video_name, is_completed);
	}

	@Implementation
	protected static void nativeAccelerometer(float x, float y, float z, long timeStamp) {
		record("nativeAccelerometer", x, y, z, timeStamp);
	}

	@Implementation
	protected static void nativeOnTouch(int type, int id, int count, float x, float y) {
		record("nativeOnTouch", type, id, count, x, y);
	}

	@Implementation
	protected static void nativeOnClickDialogBox(int id, int button) {
		record("nativeOnClickDialogBox", id, button);
	}

	@Implementation
	protected static void processGameCenterAuth(int g) {
		record("processGameCenterAuth", g);
	}

	@Implementation
	protected static void nativeOnPurchaseError(String product_name, int event, String text, String aps_original_transaction_id, int req_mode, int err) {
		record("nativeOnPurchaseError", product_name, event, text, aps_original_transaction_id, req_mode, err);
	}

	@Implementation
	protected static void nativeOnPurchaseStateChange(int event, String product_name, int count) {
		record("nativeOnPurchaseStateChange", event, product_name, count);
	}
}
