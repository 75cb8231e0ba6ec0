// Stand-in for the engine's plug-in framework: the engine's native side that receives a user
// plug-in's results is not here, so each result is logged.
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
	public static void onActionResult(InterfaceUser obj, int ret, String msg) {
		Log.d("UserWrapper", obj.getClass().getName() + " " + ret + " " + msg);
	}
}
