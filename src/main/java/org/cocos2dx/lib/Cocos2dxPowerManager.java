/*
 * Holds a single static screen-bright wake lock that keeps the display on. init stores the Context
 * and must run before the first screenBrightWakeLock call. The lock is created lazily and is not
 * reference-counted, so one release undoes any number of acquires. The Static-suffixed methods
 * only forward to their counterparts.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class Cocos2dxPowerManager {
	private static Context sContext = null;
	private static PowerManager.WakeLock sWakeLock = null;
	private static final String TAG = Cocos2dxPowerManager.class.getSimpleName();
	public static void init(Context pContext){
		Log.d(TAG, "COCOS2DX POWER_MANAGER INIT");
		sContext = pContext;
	}
	
	public static void screenBrightWakeLockStatic() {
		screenBrightWakeLock();
	}
	public static void releaseScreenBrightWakeLockStatic() {
		releaseScreenBrightWakeLock();
	}
	public static void screenBrightWakeLock() {
		if (null == sWakeLock) {
			PowerManager powerManager = (PowerManager) sContext.getSystemService(Context.POWER_SERVICE);
			sWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SETTING");
			// With reference counting off, acquiring twice and releasing once still frees the
			// lock.
			sWakeLock.setReferenceCounted(false);
		}
		sWakeLock.acquire();
	}

	public static void releaseScreenBrightWakeLock() {
		if (null != sWakeLock) {
			sWakeLock.release();
			// Nulling the field makes the next screenBrightWakeLock call build a fresh lock.
			sWakeLock = null;
		}
	}
}
