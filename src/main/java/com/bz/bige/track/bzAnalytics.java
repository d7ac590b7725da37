package com.bz.bige.track;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Sends screens, events and purchases to Google Analytics through EasyTracker, bound to the given
 * activity.
 */
public class bzAnalytics {
	
	private Activity       mActivity = null;
	private GLSurfaceView mGLView = null;
	private ActivityManager activityManager = null;
	/**
	 * Reused on every memory check; getMemoryInfo fills it in place.
	 */
	private ActivityManager.MemoryInfo info = null;
	
	public bzAnalytics(Activity act, GLSurfaceView v)
	{
		this.mActivity = act;
		this.mGLView = v;
		activityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		info = new ActivityManager.MemoryInfo();
	}
	
	public void           analyticsBuyItem(String orderId, String itemName, String itemId, int qty, double price)
	{
	   // A purchase is sent as two hits, the transaction total and then one item line with the
	   // same orderId, so the two are joined. Tax and shipping are always 0 and the currency
	   // always USD.
	   EasyTracker.getInstance(mActivity).send(MapBuilder
			   .createTransaction(orderId,  // (String) Transaction ID
			                      "Android",  // (String) Affiliation
			                      price,      // (Double) Total transaction value
			                      0.0,        // (Double) Tax
			                      0.0,        // (Double) Shipping
			                      "USD")            // (String) Currency code
			                      .build());
	   
       EasyTracker.getInstance(mActivity).send(MapBuilder
			   .createItem(orderId,     // (String) Transaction ID
			               itemName,   // (String) Product name 
			               itemId,  // (String) Product SKU
			               "Game",           // (String) Product category
			                price,               // (Double) Product price
			                (long)qty,                   // (Long)   Product quantity
			                "USD")               // (String) Currency code
			               .build());
	}
	
	public void           analyticsDispath()
	{
		// Sends queued hits now instead of waiting for the next dispatch period.
		GAServiceManager.getInstance().dispatchLocalHits();
	}
	
    public  void          analyticsTrackEvent(String category, String action, String label, int value)
    {
		EasyTracker.getInstance(mActivity).send(MapBuilder
				.createEvent(category,     // Event category (required)
						     action,  // Event action (required)
						     label,   // Event label
							 (long)value)            // Event value
				 .build()
				);
    }
	
    
    public  void           analyticsTrackPage(String pageName)
    {
    	analyticsTrackPage2(pageName, false);
    }
	
	public  void           analyticsTrackPage2(String pageName, boolean checkMem)
    {
		// "&cd" is set on the tracker itself, so the screen name also applies to later hits,
		// including the memory event below.
		EasyTracker.getInstance(mActivity).set("&cd", pageName);
		// MapBuilder.createAppView() will allow your screenviews to be included
		// in the Screens report in Google Analytics.
		EasyTracker.getInstance(mActivity).send(MapBuilder.createAppView().build());


		if(checkMem)
		{
			activityManager.getMemoryInfo(info);
			// Available memory in whole megabytes, rounded down: 1,610,612,736 bytes gives 1536.
			int free = (int)(info.availMem / 1024 / 1024);
			analyticsTrackEvent("check memory", "check free", pageName, free);
		}
		
    }


	public void  onStart()
	{
		// onStart and onStop are meant to be called from the activity's matching lifecycle methods
		// so sessions are tracked.
		EasyTracker.getInstance(mActivity).activityStart(mActivity);
	}
	
	public void onStop()
	{
		EasyTracker.getInstance(mActivity).activityStop(mActivity);
	}
}
