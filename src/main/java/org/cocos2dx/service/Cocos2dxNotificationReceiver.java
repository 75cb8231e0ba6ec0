/*
 * Reacts to system broadcasts for the notification service: a boot broadcast starts
 * Cocos2dxNotificationService, while time ticks are only logged. Any other action, such as the
 * shutdown action the service also registers for, is ignored.
 */
package org.cocos2dx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Cocos2dxNotificationReceiver extends BroadcastReceiver {
	private final static String TAG = "Cocos2dxNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogD("===========Cocos2dxNotificationReceiver===onReceive===" + "myPid:" + android.os.Process.myPid() + "=====intent:" + intent.getAction().toString());
		LogD("===========Cocos2dxNotificationReceiver========onReceive===" + "context:" + context.toString());
		
		if(intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			LogD("===========Cocos2dxNotificationReceiver========ACTION_TIME_TICK:" + Intent.ACTION_TIME_TICK);
			LogD("===========Cocos2dxNotificationReceiver========getApplicationInfo.flags:" + context.getApplicationInfo().flags);
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			LogD("===========Cocos2dxNotificationReceiver========ACTION_BOOT_COMPLETED:" + Intent.ACTION_BOOT_COMPLETED);
			// On boot, starts the service through getIntent's action, limited to this app's package.
			Intent currIntent = Cocos2dxNotificationService.getIntent().setPackage(context.getPackageName());
		    // Runs even if the service is already up; its onStartCommand then finds the worker
		    // thread started and only logs.
		    context.startService(currIntent);		    
		}
	}

	protected void LogD(String msg) {
		Log.d(TAG, msg);
	}
}
