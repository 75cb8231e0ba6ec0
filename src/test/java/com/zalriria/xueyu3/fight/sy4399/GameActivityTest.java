/*
 * Launches GameActivity under Robolectric and checks what its onCreate sets off. It expects a
 * start request for the notification service, addressed by action and this package, and the
 * launching class name saved in the service's shared preferences. It also expects a power manager
 * ready to hold a bright wake lock. A second test checks the manifest entry for WXEntryActivity
 * and that the activity finishes during creation. awaitStartedService is public and static because
 * GameExample waits for the same start request.
 */
package com.zalriria.xueyu3.fight.sy4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zalriria.xueyu3.fight.sy4399.wxapi.WXEntryActivity;

import org.cocos2dx.lib.Cocos2dxPowerManager;
import org.cocos2dx.service.Cocos2dxNotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/** The start request is sent from a thread of its own: waits up to five seconds for it. */
	public static Intent awaitStartedService() throws InterruptedException {
		// 500 polls with 10 ms sleeps give the five seconds; null after that means no start
		// request was recorded.
		for (int i = 0; i < 500; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (null != intent) {
				return intent;
			}
			Thread.sleep(10);
		}
		return null;
	}

	@Test
	public void launchInitialisesPowerManagerAndAsksForNotificationService() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		Intent service = awaitStartedService();
		assertNotNull(service);
		assertEquals(Cocos2dxNotificationService.SERVICE_NAME, service.getAction());
		assertEquals(activity.getPackageName(), service.getPackage());
		assertEquals(GameActivity.class.getName(), activity.getSharedPreferences(
				Cocos2dxNotificationService.SHARED_PREFERENCE_NAME, 0).getString(
				Cocos2dxNotificationService.MAIN_ACTIVITY_CLASS_NAME, null));

		Cocos2dxPowerManager.screenBrightWakeLockStatic();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Cocos2dxPowerManager.releaseScreenBrightWakeLockStatic();
	}

	@Test
	public void wxEntryIsDeclaredExportedAndHandsOverToTheSdk() throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class), 0);
		assertTrue(info.exported);
		// Only create() has run, so the hand-over must mark the activity finishing within
		// onCreate.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}
}
