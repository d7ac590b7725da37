/*
 * Serves the native engine with Android platform services; bigeJNI.nativeSetOesRoot accepts an
 * instance of this type. It answers memory, device, locale, permission and network queries, posts
 * dialogs, toasts and the progress bar to the UI thread, schedules and cancels local notifications
 * through AlarmManager and bzAlarmReceiver, forwards game-service and frame-rate calls to BigeMain
 * and its renderer, and performs blocking HTTP downloads, GETs and POSTs on the calling thread.
 * Two pieces of state tie calls together: messageBoxId with messageBoxIdList pairs each
 * showMessageBox call with the dialog its Runnable later builds, and scheduledIds remembers alarm
 * ids for cancelAllNotification.
 */
package com.bz.bige;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class bzOesRoot {
	
	private ActivityManager mActivityManager = null;
	/**
	 * Reused by getTotalMem and getAvailMem; each call refills it before reading.
	 */
	private ActivityManager.MemoryInfo mInfo = null;
	private BigeMain mActivity = null;
	private GLSurfaceView mGLView;
	private boolean _isShow;
	private int messageBoxId = 0;
	
	/**
	 * Values returned by getNetworkStatus, one at a time.
	 */
	static final int NET_STATE_NONE		 	= 0;
	static final int NET_STATE_MOBILE		= 1;
	static final int NET_STATE_WIFI			= 2;
	static final int NET_STATE_CONNECT		= 4;
	
	public  bzOesRoot(BigeMain activity,GLSurfaceView glView) {
		mActivity = activity;
		mGLView = glView;
		mActivityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		mInfo  =new ActivityManager.MemoryInfo(); 
	}
	
	public void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mActivity.startActivity(browserIntent);
	}
	
	public void gc(){
		System.gc();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public long getTotalMem() {
		// MemoryInfo.totalMem exists only from API 16, so older systems report 0.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			return 0;
		}
		mActivityManager.getMemoryInfo(mInfo);
		return mInfo.totalMem;
	}
	
	public long getAvailMem() {
		
		mActivityManager.getMemoryInfo(mInfo);
		return mInfo.availMem;
	}
	
   /**
    * Ids queued by showMessageBox on the calling thread and taken in order by its UI-thread
    * Runnables; Vector synchronizes each add and remove.
    */
   private Vector<Integer> messageBoxIdList  = new Vector<Integer>();
	
	/**
	 * Returns the new id at once, before the dialog exists; the same id is stored in mId of the
	 * dialog's button listeners.
	 */
	public int showMessageBox(final String type, final String msg, final String ok, final String cancel) {
		Log.i("showMessageBox","showMessageBox " + msg);
		// Queuing here, in call order, lets each posted Runnable take the oldest waiting id: two
		// quick calls get ids 1 and 2, and the first dialog built carries 1.
		messageBoxId++;
		messageBoxIdList.add(messageBoxId);
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				int id;
				// If the queue is empty, the dialog falls back to the latest counter value.
				if(messageBoxIdList.size() == 0) {
					Log.e("showMessageBox","messageBoxIdList.size() == 0");

					id = messageBoxId;
				}
				else {
					id = messageBoxIdList.elementAt(0);
					messageBoxIdList.removeElementAt(0);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(msg);
				
				DialogOkListener dialogOkListener = new DialogOkListener(mGLView);
				dialogOkListener.mId = id;
				builder.setPositiveButton(ok, dialogOkListener);
				
				// The negative button is left out only when cancel is an empty string; null or any
				// text adds it.
				if(cancel ==null || cancel.equals("")== false) {
					DialogCancelListener dialogCancelListener = new DialogCancelListener(mGLView);
					dialogCancelListener.mId = id;
					builder.setNegativeButton(cancel, dialogCancelListener);
				}
				// Not cancelable, so back cannot dismiss it and it closes only through a button.
				builder.setCancelable(false);
				AlertDialog alert = builder.create();
				alert.setTitle(type);
				alert.show();
				Log.i("showMessageBox","showMessageBox 1 ret " + id);
			}
		});
		Log.i("showMessageBox","showMessageBox 2 ret " + messageBoxId);
		return messageBoxId;
	}
	
	public void showProgressbar(boolean isShow) {
		// Kept in a field the Runnable reads when it runs, so calls made before it runs take the
		// last value.
		_isShow = isShow;
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ProgressBar progressBar = mActivity.findViewById(mActivity.getProgressBarViewId());
				if(_isShow)
					progressBar.setVisibility(View.VISIBLE);
				else
					progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	public String getDeviceName() {
		return Build.DEVICE;
	}
		
	public String getDeviceModel() {
		return Build.MODEL; 
	}
	

	public String getDeviceID() {
		String s;
        // Returns unsupported when permission was missing; the request is raised then, so a later
        // call after grant can read the id.
        if(requireReadPhoneStatePermission())
        	return "unsupported";
        
        try {
            s = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
           }catch(SecurityException e) {
           s = "unsupported";
           }catch(Exception e) {
   		   s ="unsupported";
   	   	   }
		
		return s;
	}
	
	public String getPhoneNumber() {
		String number;
        if(requireReadPhoneStatePermission())
        	return "";
        
        try {
            TelephonyManager telephonyManager = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE));
            number = telephonyManager.getLine1Number();
            Log.e("INFO", "phoneNumber1 = "+number);           
           }catch(SecurityException e) {
           number = "";
           }catch(Exception e) {
   		   number = "";
   	   	   }
		return number;
	}
	public String getCountryCode() {
		String countryCode;
		Locale locale = mActivity.getResources().getConfiguration().locale;
		// Only zh_CN maps to zh-Hans; other Chinese locales give zh. ja_JP fails the equals, but
		// getLanguage still yields ja.
		if( locale.equals(Locale.SIMPLIFIED_CHINESE) )
			countryCode = "zh-Hans";
		else if( locale.equals(Locale.JAPANESE) )
			countryCode = "ja";
		else
			countryCode = locale.getLanguage();
		return countryCode;
	}
    
    public String getUUID() {
    	return Installation.id(mActivity.getApplicationContext());
    }
    
	public int getAndroidOsVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public boolean isTablet() {
		// True only from API 11 with a large or extra-large screen layout.
		return isHoneycomb() && isTablet(mActivity);
	}
	
	/**
	 * Returns true, after requesting the permission with request code 1, when READ_PHONE_STATE is
	 * not granted; when the system says a rationale should be shown it also toasts one, in Korean
	 * if the language is ko. Returns false when granted.
	 */
	private boolean requireReadPhoneStatePermission() {
        if ( ContextCompat.checkSelfPermission( mActivity, Manifest.permission.READ_PHONE_STATE )
                != PackageManager.PERMISSION_GRANTED ) {
        	    if ( ActivityCompat.shouldShowRequestPermissionRationale( mActivity, Manifest.permission.READ_PHONE_STATE ) ) {
            	mActivity.runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	String tmpLocale = getCountryCode();
                		String message = "We require READ_PHONE_STATE permission for CSCODE";
                		if( tmpLocale.equals("ko") )
                			message = "CSCODE확인을 위해서 폰상태를 읽는 권한이 필요합니다.";
                		
                		Toast.makeText( mActivity.getBaseContext(), message,
                                Toast.LENGTH_LONG ).show();
                    }
                }	);
            }
            ActivityCompat.requestPermissions( mActivity,
                    new String[]{ Manifest.permission.READ_PHONE_STATE }, 1 );
            return true;
        }
        return false;
	}
	
	public String getNetworkOperatorName() {
		String s;
        if(requireReadPhoneStatePermission())	// permission not granted yet; it has just been requested
        	return "";
        
		try {
           TelephonyManager telephonyManager = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
           int phoneType = telephonyManager.getPhoneType();

           // GSM and CDMA phones report the operator name; any other phone type gives an empty
           // string.
           switch( phoneType ) 
           {
               case (TelephonyManager.PHONE_TYPE_GSM):
                   {
                	   s = telephonyManager.getNetworkOperatorName();
                	   break;
                   }
               case (TelephonyManager.PHONE_TYPE_CDMA):
                   {
                	   s = telephonyManager.getNetworkOperatorName();
                	   break;
                   }
               default: s = "";
           }
           
           }catch(SecurityException e) {
           	s = "";
           }catch(Exception e) {
   		       s = "";
   		   }
		return s;		
	}
	
	 /**
	  * Checks mobile, then Wi-Fi, then any active network, returning the first that is connected
	  * or connecting: with mobile and Wi-Fi both up, the result is NET_STATE_MOBILE.
	  */
	 public int getNetworkStatus()
    {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
 
        NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if( niMobile != null && niMobile.isConnectedOrConnecting() )
        {
        	return NET_STATE_MOBILE;
        }

		NetworkInfo niWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if( niWifi != null && niWifi.isConnectedOrConnecting() )
		{
			return NET_STATE_WIFI;
		}

        NetworkInfo aNI = cm.getActiveNetworkInfo();
        if( aNI != null && aNI.isConnectedOrConnecting() )
		{
			return NET_STATE_CONNECT;
		}
        
        return NET_STATE_NONE;
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; LARGE and XLARGE both pass.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

    public void vibrate() {
		Vibrator vb = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vb.vibrate(300);
    }

    public void setIdleTimerDisabled(boolean disabled) {
    	mActivity.setIdleTimerDisabled(disabled);
    }
    
    public void setFps(int fps) {
    	// Changes the renderer's animationInterval, which its next onDrawFrame uses.
    	mActivity.mRenderer.setFps(fps);
    }
    
    /**
     * interval is in seconds. For example, 3600 fires at now + 3,600,000 ms. RTC does not wake the
     * device. The id is the request code, so rescheduling the same id replaces its alarm.
     */
    public void scheduleNotificationWithItem(int id,String title,String msg,String actionMsg,int interval) {
    	AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
    	
    	 Intent intent = new Intent(mActivity, bzAlarmReceiver.class);
    	 intent.putExtra("push_id", id);
    	 intent.putExtra("title", title);
    	 intent.putExtra("msg", msg);
    	 intent.putExtra("actionMsg", actionMsg);
    	 // Icon and target class come from BigeMain statics when the alarm is scheduled, not when
    	 // it fires.
    	 intent.putExtra("icon", BigeMain.app_icon_id);
    	 intent.putExtra("class_name",BigeMain.mainActivityClassName);
    	 
    	 PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	 
    	 // interval*1000L is computed in long, so large second counts do not overflow int.
    	 alarmManager.set(AlarmManager.RTC,  System.currentTimeMillis() + interval*1000L, sender);
    	 // A set, so rescheduling an id adds no duplicate.
    	 scheduledIds.add(id);
    }
    public void cancelNotification(int id) {
    	AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(mActivity, bzAlarmReceiver.class);

    	// The intent matches the scheduled one by component and request code, since extras are not
    	// compared, so this finds the same PendingIntent; flag 0 creates one if none exists. The
    	// id stays in scheduledIds until cancelAllNotification clears it.
    	PendingIntent sender = PendingIntent.getBroadcast(mActivity, id, intent, 0);

    	sender.cancel();
    	am.cancel(sender);
    }

    private Set<Integer> scheduledIds = new HashSet<Integer>();

    /**
     * Cancels every recorded alarm, forgets the ids, then removes notifications already posted.
     */
    public void cancelAllNotification() {
    	for (int id : scheduledIds) {
    		cancelNotification(id);
    	}
    	scheduledIds.clear();
    	((NotificationManager)mActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
    
    /**
     * This and the gc methods below forward straight to BigeMain with no added logic.
     */
    public boolean gcIsSignedIn() {
    	return mActivity.isSignedIn();
    }
    
    public void gcSignIn(){
    	mActivity.gcSignIn();
    }

    public void gcSignOut(){
    	mActivity.gcSignOut();
    }
    
	public void gcReportScore(int score, String leaderboardID){
		mActivity.gcReportScore(score, leaderboardID);
	}
    
	public void gcSubmitAchievement(String achievementID, double percent){
		mActivity.gcSubmitAchievement(achievementID, percent);
	}

	public void gcShowLeaderboard(String leaderboardID){
		mActivity.gcShowLeaderboard(leaderboardID);
	}
	
	public void gcShowAchievement(){
		mActivity.gcShowAchievement();
	}

    public boolean downloadFileFromUrlWrapper(String urlString,String fileName) {
    	try {
    		// Only spaces are percent-encoded; other characters are passed as given.
    		urlString = urlString.replaceAll(" ", "%20");
    		URL url = new URL(urlString);
    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();     
    		conn.setConnectTimeout(1000*10); 
    		conn.setUseCaches(false); 

    		int count = 0;
    		// Polls the response code up to 10 times, 10 ms apart; the check below decides.
    		while (conn.getResponseCode() != HttpURLConnection.HTTP_OK) { 
    			Thread.sleep(10); 
    			if (++count >= 10) {
    				break; 
    			}
    		}
    		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) { 
    			// set error  
    			Log.e("downloadFileFromUrlWrapper", "response code " +conn.getResponseCode());
    			conn.disconnect(); 
    			return false;
    		}

    		// write to local storage
			File fileDir = mActivity.getApplicationContext().getFilesDir();
    		File fileFullName = new File(fileDir + "/" + fileName);
    		String basePath = fileDir.getCanonicalPath() + File.separator;
    		// The canonical check rejects names that resolve outside the files directory: ../x
    		// fails and returns false before any file is created.
    		if (!fileFullName.getCanonicalPath().startsWith(basePath)) {
    			Log.e("downloadFileFromUrlWrapper", "invalid file name " + fileName);
    			conn.disconnect();
    			return false;
    		}
    		FileOutputStream fos = new FileOutputStream(fileFullName);
    		InputStream inputStream = conn.getInputStream();
			byte[] buffer = new byte[1024];
			int bytesRead;
			int totalRead = 0;
			while ((bytesRead = inputStream.read(buffer)) > 0) {
			    fos.write(buffer, 0, bytesRead);
				totalRead += bytesRead;
				Log.d("downloadFileFromUrlWrapper", "downloadig " +totalRead);
			}
			
			fos.close();
			inputStream.close();
			conn.disconnect();

    	} catch (Exception e) {
    		// Any exception, whether from the URL, the connection, the file or the sleep, ends in
    		// false.
    		Log.e("downloadFileFromUrlWrapper", e.toString());
			return false;
    	}
		
		return true;
    }

    
    // connect to the server
    public String connectHttpServerAndReceiveStringViaGet(String strUrl, boolean bWaitResponse)
    {
	    try
	    {
		   // Blocks the calling thread; returns the body only when bWaitResponse is true and the
		   // response has an entity, otherwise an empty string, also on any exception.
		   DefaultHttpClient client = new DefaultHttpClient();
		   HttpGet get = new HttpGet(strUrl);
		   HttpResponse responseGet = client.execute(get);        
		   if(bWaitResponse)
		   {
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) 
				{
					String responseString = EntityUtils.toString(resEntityGet);
					
					Log.d("bzOesRoot.connectHttpServerAndReceiveStringViaGet","response = " + responseString);
					client.getConnectionManager().shutdown();

					return responseString;
				}
		    }
		   // Reached when the body is not wanted or missing; the connection manager is shut down
		   // on both success paths.
		   client.getConnectionManager().shutdown();
	    }
	    catch(Exception e)
	    {
			Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaGet", e.toString());
			e.printStackTrace();
	    }
		
		return "";
    }
    
    // connect to the server
    public String connectHttpServerAndReceiveStringViaPost(String strUrl, String strData, boolean bWaitResponse)
    {
	    try
	    {
			URL url=new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(1000*10);
			con.setUseCaches(false);

			OutputStream os = con.getOutputStream();
			os.write(strData.getBytes("UTF-8"));
			os.flush();
			os.close();

			// Opening the input stream completes the request even when the body is not read; for
			// error statuses it throws, which ends in an empty string.
			InputStream is = con.getInputStream();

			if(bWaitResponse)
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(is), 8192);
				String line = null;
				StringBuffer sb = new StringBuffer();

				while((line = in.readLine()) != null)
				{
					// Lines are rejoined with \n and the result trimmed, so a body a\nb\n returns
					// a\nb.
					sb.append(line + "\n");
				}

				in.close();
				con.disconnect();
				return sb.toString().trim();
			}
			is.close();
			con.disconnect();
	    }
	    catch(Exception e)
	    {
			Log.e("bzOesRoot.connectHttpServerAndReceiveStringViaPost", e.toString());
			e.printStackTrace();
	    }

		return "";
    }

}
