// Stand-in for the platform SDK's plug-in (float button): there is no SDK here, so show only logs.
package com.ssjjsy.net;

import android.app.Activity;
import android.util.Log;

public class Plugin {
	private static final Plugin sInstance = new Plugin();

	public static Plugin getInstance() {
		return sInstance;
	}

	public void show(Activity ctx) {
		Log.d("Plugin", "show float button on " + ctx.getClass().getName());
	}
}
