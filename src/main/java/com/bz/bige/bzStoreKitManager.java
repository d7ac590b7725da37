/*
 * Abstract base for in-app purchase backends bound to the app's BigeMain and GL view. Subclasses
 * supply the lifecycle hooks, the purchase request, store availability and initialization, while
 * onResume and startStoreKit do nothing and onActivityResult reports the result as unhandled. The
 * initialized flag lives here and is mirrored into native code.
 */
package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

public abstract class bzStoreKitManager {
	protected BigeMain mAppMain;
	protected GLSurfaceView mGLview;
	
	/** 内購入関連 */
	private boolean mIsInitedStorekit = true;
	
    public bzStoreKitManager(BigeMain app, GLSurfaceView glview) {
    	mAppMain = app;
    	mGLview = glview;
    }
   
    public abstract void onStart();
    public abstract void onDestroy();
    public abstract void onStop();
    public void onResume() {}
    public void startStoreKit() {}
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    	return false;
    }
    /** 購入要求 */
    abstract public boolean requestPurchase(String itemID);
    
    public abstract boolean isCanUseStore();
	
	/** 内部課金の初期化 */
	public abstract void initStoreKit();
	
	/** 内部課金の初期化ができたか */
	public boolean isInitedStoreKit() {
		return mIsInitedStorekit;
	}
	/**
	 * Sets the Java flag and pushes the same value to native code through bigeJNI, so both sides
	 * agree on whether purchasing was initialized.
	 */
	public void setInitedStoreKit(boolean in) {
		mIsInitedStorekit = in;
    	bigeJNI.nativeSetInitedStoreKit(in);
	}
}
