/*
 * Posts a status-bar notification whose tap opens this app's main activity. That activity is named
 * by a class string stored in the shared preferences that Cocos2dxNotificationService also reads.
 * The constructor caches the NotificationManager, and each showNotify call builds and posts one
 * notification.
 */
package org.cocos2dx.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class Cocos2dxNotification {
	/**
	 * Seeded from the clock; each notification gets a random int id, so a new one usually adds to
	 * those already shown instead of replacing them.
	 */
	private static final Random random = new Random(System.currentTimeMillis());
	private final static String TAG = "Cocos2dxNotification";
	private NotificationManager notificationManager;
	private Context mContext = null;
	
	protected void LogD(String msg) {
		Log.d(TAG, msg);
	}
	
	public Cocos2dxNotification(Context context) {
		mContext = context;
		LogD("===========Cocos2dxNotification========ctor=========" + "context:" + context.toString());
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotify(String tickerText, String contentTitle, String contentText) {
	    LogD("===========Cocos2dxNotification========showDefaultNotification======" + "myPid:" + android.os.Process.myPid() + "===");
		
	    int nIcon = android.R.drawable.sym_action_chat;
	    long when = System.currentTimeMillis();
	    // Built with the legacy constructor; flags is later assigned, not OR-ed, so
	    // FLAG_AUTO_CANCEL is the only flag left set.
	    Notification noti = new Notification(nIcon, tickerText, when);
	    // 设置声音，震动，闪灯
	    noti.defaults |= Notification.DEFAULT_ALL;
	    // 点击后自动消失
	    noti.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    // 点击事件处理
	    LogD("===========Cocos2dxNotification========showDefaultNotification=========" + "mContext:" + mContext.toString());
	    LogD("===========Cocos2dxNotification========showDefaultNotification=========" + "getApplicationContext:" + mContext.getApplicationContext().toString());
	    
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    LogD("===========Cocos2dxNotification========getPackageName:" + mContext.getPackageName() + ";" + "=====mContext.getClass:" + mContext.getClass());
	    SharedPreferences preferences = mContext.getSharedPreferences(Cocos2dxNotificationService.SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
	    // Falls back to "" when the key is missing; the stored value must be a fully qualified
	    // class, since setClassName pairs it with mContext's package.
	    String activityClassName = preferences.getString(Cocos2dxNotificationService.MAIN_ACTIVITY_CLASS_NAME, "");
	    LogD("===========Cocos2dxNotification========activityClassName:" + activityClassName);
	    intent.setPackage(mContext.getPackageName());
	    intent.setClassName(mContext, activityClassName);	    
	    
	    // Request code 0 and flags 0 with the same intent each time mean repeated calls get one
	    // matching PendingIntent rather than distinct ones.
	    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
	    noti.setLatestEventInfo(mContext, contentTitle, contentText, pendingIntent);
	    
	    notificationManager.notify(random.nextInt(), noti);
	}
}
