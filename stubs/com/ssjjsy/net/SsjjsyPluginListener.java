// Stand-in for the platform SDK's plug-in listener (the SDK is not served by any registry).
package com.ssjjsy.net;

public interface SsjjsyPluginListener {
	void onSuccess();
}
