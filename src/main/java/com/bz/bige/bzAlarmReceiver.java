/*
 * Turns an alarm broadcast, as scheduled by bzOesRoot.scheduleNotificationWithItem, into a
 * status-bar notification built from the intent extras; tapping it opens the activity whose class
 * name was stored in class_name. Nothing is posted when that class cannot be loaded or while
 * BigeMain.bigeMain is non-null and its isRunning is true.
 */
package com.bz.bige;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class bzAlarmReceiver extends BroadcastReceiver {
	  
    @SuppressWarnings("deprecation")
	@Override
    public void onReceive(Context context, Intent intent) {
        int pushId = intent.getIntExtra("push_id", -1);
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        String actionMsg = intent.getStringExtra("actionMsg");
        int icon = intent.getIntExtra("icon", -1);
        String className = intent.getStringExtra("class_name");
     		
        Class<?>cls=null;
        try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
        // && binds tighter than ||, so this returns when the class is missing, or when
        // BigeMain.bigeMain exists and is running.
        if(cls == null || BigeMain.bigeMain != null && BigeMain.bigeMain.isRunning)
        	return;
              
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                
          // 알림을 클릭할 경우 이동할 액티비티 설정
        Intent intentToHandleEvent = new Intent(context, cls);
        
        Notification notification = new Notification(icon, msg, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentToHandleEvent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, msg, contentIntent);
                
        // pushId doubles as the notification id, so a second alarm with the same id replaces the
        // earlier notification.
        notificationManager.notify(pushId, notification);
    }
}
