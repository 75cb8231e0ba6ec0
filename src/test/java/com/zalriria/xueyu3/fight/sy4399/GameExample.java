package com.zalriria.xueyu3.fight.sy4399;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.cocos2dx.service.Cocos2dxNotificationService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Hashtable;

/**
 * The README's example and start: mvn -B -ntp -q test -Dtest=GameExample. Launches the game and
 * does the engine's part at start-up; the app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Robolectric.buildService(Cocos2dxNotificationService.class, GameActivityTest.awaitStartedService())
				.create().startCommand(0, 1);

		Hashtable<String, String> cpInfo = new Hashtable<String, String>();
		cpInfo.put("Sy4399AppID", "1001");
		cpInfo.put("Sy4399AppKey", "example-key");
		for (String name : new String[] {"org.cocos2dx.plugin.User4399", "org.cocos2dx.plugin.IAPOnline4399"}) {
			Object plugin = Class.forName(name).getConstructor(Context.class).newInstance(activity);
			plugin.getClass().getMethod("configDeveloperInfo", Hashtable.class).invoke(plugin, cpInfo);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
