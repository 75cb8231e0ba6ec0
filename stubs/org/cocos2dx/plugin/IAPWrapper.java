// Stand-in for the engine's plug-in framework: the engine's native side that receives a payment
// plug-in's results is not here, so each result is logged.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {
	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		Log.d("IAPWrapper", obj.getClass().getName() + " " + ret + " " + msg);
	}
}
