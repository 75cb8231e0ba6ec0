/*
 * Runs the Cocos2d-x activity's own creation first, then hands this activity to the engine's power
 * manager and asks the service manager to start its service under this class's full name.
 */
package com.zalriria.xueyu3.fight.sy4399;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxPowerManager;
import org.cocos2dx.service.Cocos2dxServiceManager;

public class GameActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxPowerManager.init(this);
		Cocos2dxServiceManager.getInstance().startService(this, getClass().getName());
	}
}
