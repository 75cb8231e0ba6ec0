// Stand-in for the platform SDK's version update listener (the SDK is not served by any registry).
package com.ssjjsy.net;

public interface SsjjsyVersionUpdateListener {
	void onNotNewVersion();

	void onNotSDCard();

	void onCancelForceUpdate();

	void onCancelNormalUpdate();

	void onCheckVersionFailure();

	void onForceUpdateLoading();

	void onNormalUpdateLoading();

	void onNetWorkError();

	void onSsjjsyException(SsjjsyException e);
}
