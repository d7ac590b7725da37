/*
 * Declares the static native entry points of the native library bigeLib: lifecycle and frame
 * calls, setters that hand Java helper objects to the native side, and forwarders for touch,
 * sensor, sound, video, dialog and purchase events. The static block loads the library when the
 * class is first initialized, before any of these methods can be called. In this document
 * bigeRenderer calls the resize, init, surface, texture, update and render entries from the GL
 * thread.
 */
package com.bz.bige;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

public class bigeJNI {
	
    static {
        // Fails with UnsatisfiedLinkError if the library cannot be found, which leaves every
        // native method here unusable.
        System.loadLibrary("bigeLib");
    }
	
	static  public native void navtiveOnCreate();
	static  public native void nativeInit();
    static  public native void nativeResize( int w, int h );
    static  public native void nativeOnSurfaceCreated();
    /**
     * Receives elapsed seconds from bigeRenderer.onDrawFrame, which calls nativeUpdate first with
     * the same value.
     */
    static  public native void nativeRender(float delta);
    static  public native void nativeUpdate(float delta);
	static  public native void nativeOnCallIdle();
	static  public native void nativeOnCallRing();
	static	public native void nativeSetVersion(String version);
	static  public native void nativeSetVersionString(String version);
	static  public native void nativeSetTexture( bzTexture texture );
	static  public native void nativeSetOesRoot( bzOesRoot oesRoot );
	static	public native void nativeSetSoundManager( bzSoundManager bzsoundManager );
	static	public native void nativeSetStoreKitManager(bzStoreKitManager bzstorekitmanager);
	static	public native void nativeSetAndroidFile(bzAndroidFile bzandroidfile);
	static	public native void nativeSetArchiveDir(String dir);
	static	public native void nativeSetAnalytics(bzAnalytics analytics);
	static	public native void nativeSetUnityAdManager(bzUnityAdManager unityadmanager);
	static	public native void nativeSetInitedStoreKit(boolean inited);
	static	public native void nativeCPIGift( int event, String trackingId, String id_for_vendor);
	static	public native void nativeOnPause();
	static	public native void nativeOnResume();
	static	public native void nativeSoundPlayEnded(String sound_name);
	static	public native void nativeOnVideoCompleted(String video_name,boolean is_completed);
	static	public native void nativeAccelerometer( float x, float y, float z, long timeStamp ); 
	static	public native void nativeOnTouch ( int type, int id, int count, float x, float y);
	static	public native void nativeOnClickDialogBox ( int id,int button );
	static	public native void processGameCenterAuth( int g);
	static	public native void nativeOnPurchaseError (String product_name, int event, String text, String aps_original_transaction_id, int req_mode, int err);
	static	public native void nativeOnPurchaseStateChange (int event, String product_name, int count);
}
