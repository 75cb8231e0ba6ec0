/*
 * Keeps a background service alive to host Cocos2dxProcessThread. onCreate registers
 * Cocos2dxNotificationReceiver and sets a repeating wake-up alarm that starts this service again
 * by class every KEEP_ALIVE_INTERVAL. Each start takes the wake lock once and starts the single
 * static worker thread once. onDestroy undoes those steps in turn and then asks for the service to
 * be started again.
 */
package org.cocos2dx.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

public class Cocos2dxNotificationService extends Service {
	private final static String TAG = "Cocos2dxNotificationService";
    /**
     * Matches this class's fully qualified name, so it serves both as the action in getIntent and
     * as the class name isServiceRunning compares.
     */
    public final static String SERVICE_NAME = "org.cocos2dx.service.Cocos2dxNotificationService"; 
	/**
	 * Preferences file shared with Cocos2dxNotification, which reads the activity class name from
	 * it under MAIN_ACTIVITY_CLASS_NAME; nothing in this class writes it.
	 */
	public final static String SHARED_PREFERENCE_NAME = "Cocos2dxNotificationService_client_preferences"; 
	public final static String MAIN_ACTIVITY_CLASS_NAME = "MAIN_ACTIVITY_CLASS_NAME";
	
	/**
	 * 60,000 ms, used both as the alarm period and as the wake lock's timeout.
	 */
	private final static long KEEP_ALIVE_INTERVAL = 1000  * 60;	 // 默认设置为60秒
	/**
	 * Static, so it outlives a destroyed service object within the same process; onStartCommand
	 * creates it only while null, and onDestroy nulls it.
	 */
	private static Cocos2dxProcessThread mProcessThread = null;
	private BroadcastReceiver notificationReceiver;		// 接收BOOT消息的Receiver
	/**
	 * Non-null from the first onStartCommand until onDestroy, which is what keeps acquireWakeLock
	 * from acquiring again.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	protected void LogD(String msg) {
		Log.d(TAG, msg);
	}

	public Cocos2dxNotificationService() {
		LogD("===========Cocos2dxNotificationService========ctor======" + "myPid:" + android.os.Process.myPid() + "===");
	}
	
	public static Intent getIntent() {
        // Identified by the SERVICE_NAME action string, unlike the keep-alive intent, which names the
        // class. Callers add the app's package, as a service intent must be explicit.
        return new Intent(SERVICE_NAME);
	}
	
	/**
	 * Scans at most 50 running services and matches by class name, so serviceName must be fully
	 * qualified; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);		
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(50);
		if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
            	ActivityManager.RunningServiceInfo serviceInfo = runningService.get(i);
                if (serviceInfo.service.getClassName().equals(serviceName)) {
                    return true;
                }
            }
            return false;
        } else {
        	return false;
        }
	}
	
    /**
     * Registered at runtime, so it hears these broadcasts only while this service is alive;
     * Android rejects a second unregister, so onDestroy must unregister it just once.
     */
    private void registerNotificationReceiver() {
    	notificationReceiver = new Cocos2dxNotificationReceiver();
    	
	    // Various actions list
	    IntentFilter localIntentFilter = new IntentFilter();
	    // 接收BOOT消息
	    localIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
	    // 接收Time Tick消息
	    localIntentFilter.addAction(Intent.ACTION_TIME_TICK);
	    // 接收shutdown消息
	    localIntentFilter.addAction(Intent.ACTION_SHUTDOWN);
	    registerReceiver(notificationReceiver, localIntentFilter);
    }
    
    private void unregisterNotificationReceiver() {
    	unregisterReceiver(notificationReceiver);
    }
    
    /**
     * The same lookup as Cocos2dxNotification.showNotify, returning "" when nothing is stored.
     */
    public String getActivityClassName() {    	
	    SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCE_NAME, Activity.MODE_PRIVATE);
	    return preferences.getString(MAIN_ACTIVITY_CLASS_NAME, "");
    }

    @Override
    public void onCreate() {
		LogD("===========Cocos2dxNotificationService========onCreate======begin=======");
		LogD("===========Cocos2dxNotificationService========onCreate======" + "myPid:" + android.os.Process.myPid() + "===" + "ThreadID:" + Thread.currentThread().getId());
		
        super.onCreate();
        
        registerNotificationReceiver();   //注册广播接收器
        startKeepAlives();
        
        LogD("===========Cocos2dxNotificationService========onCreate======end=======");
    }

    @Override
    public void onStart(Intent intent, int startId) {
		LogD("===========Cocos2dxNotificationService========onStart======begin====");
		LogD("===========Cocos2dxNotificationService========onStart======" + "myPid:" + android.os.Process.myPid() + "===");
		
    	super.onStart(intent, startId);	    
	    LogD("===========Cocos2dxNotificationService========onStart======end====");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		LogD("===========Cocos2dxNotificationService========onStartCommand=========begin=====");		    	
	    LogD("===========Cocos2dxNotificationService========onStartCommand=========" + "intent:" + intent + ";" + "flags:" + flags + ";" + "startId:" + startId);
	    LogD("===========Cocos2dxNotificationService========onStartCommand======" + "myPid:" + android.os.Process.myPid() + "===" + "ThreadID:" + Thread.currentThread().getId());	    		
		// Acquires at most one lock per instance, held for one keep-alive interval at most; later
		// starts do not renew it.
		acquireWakeLock();		// request the lock
		// The null test keeps repeated starts, such as each alarm or the boot broadcast, from
		// spawning a second thread.
		if(mProcessThread == null) {
			LogD("===========Cocos2dxNotificationService====First==run====onStartCommand======" + "myPid:" + android.os.Process.myPid() + "===" + "mProcessThread:" + mProcessThread);
			// Application context, so the thread holds no reference to this service object, which
			// may be destroyed and recreated.
			Context context = getApplicationContext();
			mProcessThread = new Cocos2dxProcessThread(context);
			mProcessThread.start();
		}
		else {
			LogD("===========Cocos2dxNotificationService====alreade=run===onStartCommand======" + "myPid:" + android.os.Process.myPid() + "===" + "mProcessThread:" + mProcessThread);
		}
	    LogD("===========Cocos2dxNotificationService========onStartCommand=========end=====");
	    
	    return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    
    @Override
    public void onDestroy() {
		LogD("===========Cocos2dxNotificationService========onDestroy=========begin=====");	
		LogD("========!!!!!!======Cocos2dxNotificationService========onDestroy======!!!!!!!======"+ "myPid:" + android.os.Process.myPid() + "====" + "ThreadID:" + Thread.currentThread().getId());			    
	    unregisterNotificationReceiver();
		releaseWakeLock();		// release the lock
		stopKeepAlives();
	    if(mProcessThread != null) {
	    	// Interrupts the thread and clears the static field, so the next onStartCommand starts
	    	// a fresh one.
	    	mProcessThread.interrupt();
	    	mProcessThread = null;
	    }
	    
	    super.onDestroy();
		
		// 尝试重启service
		Intent intent = getIntent().setPackage(getPackageName());
		// Starts a new instance right after this one is destroyed, using the action intent limited
		// to this app's package.
		startService(intent);
	    LogD("===========Cocos2dxNotificationService========onDestroy=========end=====");
    }
	
    @Override
    public IBinder onBind(Intent intent) {
	    LogD("===========Cocos2dxNotificationService========onBind=========");
        // Binding is not supported; clients can only start the service.
        return null;
    }
    
	@Override
	public boolean onUnbind(Intent intent) {
	    LogD("===========Cocos2dxNotificationService========onUnbind=========");
		// Returning false means onRebind is never called.
		return false;
	}
	    	
    private void startKeepAlives() {
        Intent i = new Intent();
        // stopKeepAlives builds an equal intent with the same request code, so its PendingIntent
        // matches this one and cancel removes the alarm.
        i.setClass(this, Cocos2dxNotificationService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device; for example, for a service created at time T, the alarm
        // starts it at T+60 s, T+120 s and so on.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
    }
    
    private void stopKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, Cocos2dxNotificationService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }
	
    private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Cocos2dxNotificationService");
			if (mWakeLock != null) {
				// Not reference-counted, so the single release in releaseWakeLock drops the lock
				// whatever the acquire count; the timed acquire lets it lapse after one interval
				// anyway.
				mWakeLock.setReferenceCounted(false);
				mWakeLock.acquire(KEEP_ALIVE_INTERVAL);
			}
		}
	}
	
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
