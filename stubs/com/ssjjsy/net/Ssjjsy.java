// Stand-in for the platform SDK (sign-in, billing, analytics, update), which no registry serves.
// Sign-in is a local dialog that derives the user's ids from the name typed in; billing answers
// unpaid (the pay dialog only closes); there is no update server; the analytics calls only log.
package com.ssjjsy.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Ssjjsy {
	private static final String TAG = "Ssjjsy";
	private static final Ssjjsy sInstance = new Ssjjsy();
	private String mAppId = null;
	private String mAppKey = null;
	private String mServerId = "";
	private boolean mLogin = false;

	public static void init(Activity ctx, String appId, String appKey) {
		Log.d(TAG, "init appId:" + appId);
		sInstance.mAppId = appId;
		sInstance.mAppKey = appKey;
	}

	public static Ssjjsy getInstance() {
		return sInstance;
	}

	public void authorize(Activity ctx, final SsjjsyDialogListener listener) {
		if (null == mAppKey) {
			listener.onSsjjsyException(new SsjjsyException(-1, "Ssjjsy.init was not called"));
			return;
		}
		final EditText userName = new EditText(ctx);
		userName.setHint("user name");
		new AlertDialog.Builder(ctx).setTitle("Sign in").setView(userName).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = userName.getText().toString().trim();
						if (name.isEmpty()) {
							listener.onError(new DialogError("user name is empty"));
						} else {
							mLogin = true;
							listener.onComplete(signIn(name));
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.show();
	}

	private Bundle signIn(String name) {
		String suid = String.valueOf(name.hashCode() & 0x7fffffff);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		Bundle values = new Bundle();
		values.putString("username", name);
		values.putString("suid", suid);
		values.putString("timestamp", timestamp);
		values.putString("signStr", md5(suid + timestamp + mAppKey));
		values.putString("verifyToken", md5(mAppId + suid + timestamp));
		values.putString("targetServerId", mServerId);
		values.putString("comeFrom", "local");
		return values;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isLogin() {
		return mLogin;
	}

	public void cleanLocalData(Context ctx) {
		mLogin = false;
	}

	public void setServerId(String serverId) {
		mServerId = serverId;
	}

	public void setPluginListener(SsjjsyPluginListener listener) {
		listener.onSuccess();
	}

	public void versionUpdate(Activity ctx, SsjjsyVersionUpdateListener listener) {
		listener.onNotNewVersion();
	}

	public void pay(Activity ctx, int money, String desc, DialogInterface.OnDismissListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(ctx).setTitle("Pay")
				.setMessage(money + " : " + desc + "\nNo billing here: nothing is charged.")
				.setPositiveButton("Close", null)
				.create();
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	public void invokePlugin(Context ctx, int type, String name, Object value) {
		Log.d(TAG, "invokePlugin " + name + " " + value);
	}

	public void activityOpenLog(Context ctx) {
		Log.d(TAG, "activityOpenLog");
	}

	public void activityBeforeLoginLog(Context ctx) {
		Log.d(TAG, "activityBeforeLoginLog");
	}

	public void loginServerLog(Context ctx) {
		Log.d(TAG, "loginServerLog serverId:" + mServerId);
	}
}
