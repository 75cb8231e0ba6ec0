// Stand-in for the engine's activity: there is no GL thread or native engine here, so
// runOnGLThread logs the hand-over and runs nothing (the runnables call native methods).
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		Log.d("Cocos2dxActivity", "runOnGLThread " + runnable);
	}
}
