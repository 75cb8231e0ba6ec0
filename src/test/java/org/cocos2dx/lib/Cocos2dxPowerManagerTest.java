/*
 * Checks, on a plain Activity rather than the game, that the static bright wake-lock call acquires
 * a lock tagged SETTING and that the release call frees it.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxPowerManagerTest {
	@Test
	public void brightWakeLockIsHeldUntilReleased() {
		Cocos2dxPowerManager.init(Robolectric.buildActivity(Activity.class).setup().get());
		Cocos2dxPowerManager.screenBrightWakeLockStatic();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("SETTING", shadowOf(lock).getTag());

		Cocos2dxPowerManager.releaseScreenBrightWakeLockStatic();
		// The lock fetched before release is the one checked, so release must act on that same
		// lock, not on a newly created one.
		assertFalse(lock.isHeld());
	}
}
