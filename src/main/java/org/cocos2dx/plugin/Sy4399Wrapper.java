/*
 * Wraps the 4399 SDK (Ssjjsy) behind static calls for initialisation, login, logout, server
 * logging, the floating button, version checks and shutdown. Results go back through
 * CommonCallBack as one of the RET_USER_WRAPPER codes plus a message. A successful login stores
 * the user id, session token, timestamp and sign in static fields. Failed or cancelled logins and
 * logouts clear them again. initSDK must run before the other calls, because they all go through
 * Ssjjsy.getInstance().
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ssjjsy.net.DialogError;
import com.ssjjsy.net.Plugin;
import com.ssjjsy.net.Ssjjsy;
import com.ssjjsy.net.SsjjsyDialogListener;
import com.ssjjsy.net.SsjjsyException;
import com.ssjjsy.net.SsjjsyPluginListener;
import com.ssjjsy.net.SsjjsyVersionUpdateListener;

import java.util.Hashtable;

public class Sy4399Wrapper {
	/**
	 * Once set, this is never reset, so the SDK is initialised at most once per process.
	 */
	private static boolean mIsInited = false;
	private static String mStrTimeStamp = null;
	private static String mStrSign = null;
	private static String mStrUID = null;
	private static String mStrSessionID = null;
	
	/**
	 * These are the first argument of CommonCallBack.onCallBack. Each method uses only the codes
	 * it needs.
	 */
	public static final int RET_USER_WRAPPER_ERROR = 1;
	public static final int RET_USER_WRAPPER_INIT_RESULT = 0;
	public static final int RET_USER_WRAPPER_LOGIN_SUCCESS = 2;
	public static final int RET_USER_WRAPPER_LOGIN_FAILED = 3;
	public static final int RET_USER_WRAPPER_LOGOUT_SUCCESS = 6;
	public static final int RET_USER_WRAPPER_VERSION_UPDATE = 12;
	
	private static String TAG = "Sy4399Wrapper";
	protected static void LogD(String msg) {
		Log.d(TAG, msg);
	}
	
	protected static void LogE(String msg) {
		Log.e(TAG, msg);
	}

	public interface CommonCallBack {
		public void onCallBack(int nRetUserWrapperValue, String strMsg);
	}
	
	protected static void setTimeStamp(String strTimeStamp) {
		mStrTimeStamp = strTimeStamp;
	}
	
	public static String getTimeStamp() {
		return mStrTimeStamp;
	}
	
	protected static void setSign(String strSign) {
		mStrSign = strSign;
	}
	
	public static String getSign() {
		return mStrSign;
	}
	
	protected static void setUID(String strUID) {
		mStrUID = strUID;
	}
	
	public static String getUID() {
		return mStrUID;
	}
	
	protected static void setSessionID(String strSessionID) {
		mStrSessionID = strSessionID;
	}
	
	public static String getSessionID() {
		return mStrSessionID;
	}
	
	/**
	 * The argument order (uid, session, timestamp, sign) differs from the order of the setter
	 * calls below. Callers must follow the parameter list.
	 */
	protected static void setUserInfo(String suid, String sessionID, String timestamp, String signStr) {
		setTimeStamp(timestamp);
		setSign(signStr);
		setUID(suid);
		setSessionID(sessionID);
	}
	
	protected static void clearUserInfo() {
		setTimeStamp(null);
		setSign(null);
		setUID(null);
		setSessionID(null);
	}

	public static void initSDK(Activity ctx, Hashtable<String, String> cpInfo, boolean isDebug, CommonCallBack listener) {
		// Repeat calls do nothing, and the listener is not called again.
		if(mIsInited == false) {
			String appID = cpInfo.get("Sy4399AppID");
			String appKey = cpInfo.get("Sy4399AppKey");

			// The app ID and key come from the Sy4399AppID and Sy4399AppKey entries in cpInfo.
			Ssjjsy.init(ctx, appID, appKey);
			if(isDebug == true) {
				LogD("=========initSDK=========openDebugLog=====isDebug==" + isDebug);
				// Plugin action 0 with "openDebugLog" switches on the SDK's own debug logging.
				Ssjjsy.getInstance().invokePlugin(ctx, 0, "openDebugLog", Boolean.valueOf(true));
			}
			Ssjjsy.getInstance().activityOpenLog(ctx);
			mIsInited = true;
			
			if(null!=listener) {
				listener.onCallBack(RET_USER_WRAPPER_INIT_RESULT, "SDK Init Success");
			}
		}
	}

	public static boolean SDKInited() {
		return mIsInited;
	}

	public static boolean isLandscape(Context ctx) {
		Configuration config = ctx.getResources().getConfiguration();
		// Any orientation other than landscape or portrait is treated as portrait, so only an
		// explicit landscape returns true.
		int orientation = config.orientation != Configuration.ORIENTATION_LANDSCAPE
				&& config.orientation != Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT
				: config.orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getSDKVersion() {
		return "3.5.3.1";
	}

	public static void userLogin(Activity ctx, final CommonCallBack listener) {
        // The pre-login activity log is sent before the authorize dialog opens.
        Ssjjsy.getInstance().activityBeforeLoginLog(ctx);  
		Ssjjsy.getInstance().authorize(ctx, new SsjjsyDialogListener() {  
            public void onComplete(Bundle values) { 
                String username = values.getString("username");  
                String timestamp = values.getString("timestamp");
                String signStr = values.getString("signStr");
                String suid = values.getString("suid");
                // The SDK's "verifyToken" value is stored as the session ID.
                String sessionID = values.getString("verifyToken");
        		String targetServerId = values.getString("targetServerId");
                String comeFrom = values.getString("comeFrom");
 				setUserInfo(suid, sessionID, timestamp, signStr);
                LogD("===userLogin==onComplete==" + "username: "+username+";"+"suid: "+ suid +";"+"timestamp: "+timestamp+";"+"comeFrom: "+comeFrom+";" + "targetServerId:"+targetServerId);
  
				// The success message joins four fields with '#', for example "u1#tok#1700#ab" for
				// uid u1, token tok, timestamp 1700 and sign ab.
				String retMsg = suid+"#"+sessionID+"#"+timestamp+"#"+signStr;
				if(null!=listener) {
					listener.onCallBack(RET_USER_WRAPPER_LOGIN_SUCCESS, retMsg);
				}
            }
              
            @Override  
            public void onError(DialogError e) {  
				// All three failure paths clear any stored session and report
				// RET_USER_WRAPPER_LOGIN_FAILED with their own message.
				clearUserInfo();
                String retMsg = "user login failed, login error, Msg:"+e.getMessage();
				LogD("====userLogin==onError====" + retMsg);
                if(null!=listener) {
                    listener.onCallBack(RET_USER_WRAPPER_LOGIN_FAILED, retMsg);
                }
            }  
              
            @Override  
            public void onCancel() {  
				clearUserInfo();
				String retMsg = "user login failed, user cancel.";
				LogD("====userLogin==onCancel====" + retMsg);
                if(null!=listener) {
                    listener.onCallBack(RET_USER_WRAPPER_LOGIN_FAILED, retMsg);
                }
            }  
              
            @Override  
            public void onSsjjsyException(SsjjsyException e) {  
                clearUserInfo();
                String retMsg = "user login failed, throw exception, code:"+e.getStatusCode()+";Msg:"+e.getMessage();
				LogD("====userLogin==onSsjjsyException====" + retMsg);
				if(null!=listener) {
                    listener.onCallBack(RET_USER_WRAPPER_LOGIN_FAILED, retMsg);
                }
            }         
        }); 
	}

	public static void userLogout(Activity ctx, CommonCallBack listener) {
		// Local SDK data is wiped before the static session is cleared. The listener then always
		// receives the logout-success code.
		Ssjjsy.getInstance().cleanLocalData(ctx);
		clearUserInfo();
		String retMsg = "user logout succeed.";
		LogD("===userLogout=onLoginDestory:succeed===" + retMsg);
		if(null!=listener) {
			listener.onCallBack(RET_USER_WRAPPER_LOGOUT_SUCCESS, retMsg);
		}
	}


	public static void loginServerLog(Activity ctx, String strServerID ) {
		// An empty or null server ID is only logged, and nothing is sent to the SDK.
		if (null == strServerID||TextUtils.isEmpty(strServerID)) {
			LogD("========loginServerLog======strServerID is error===.");
			return;
		}
		LogD("========loginServerLog=======strServerID==" + strServerID);
		Ssjjsy.getInstance().setServerId(strServerID);  
		Ssjjsy.getInstance().loginServerLog(ctx);

	}

	public static boolean isLogined() {
		return Ssjjsy.getInstance().isLogin();
	}

	public static void createFloatButton(final Activity ctx, String strServerID ) {
		if (null == strServerID||TextUtils.isEmpty(strServerID)) {
			LogD("========createFloatButton======strServerID is error===.");
			return;
		}
		Ssjjsy.getInstance().setServerId(strServerID);
		// The button is shown only once the SDK reports the plugin loaded, not at the time of this
		// call.
		Ssjjsy.getInstance().setPluginListener(new SsjjsyPluginListener() {

			public void onSuccess() {
				LogD("========createFloatButton=======onSuccess===========");
				Plugin.getInstance().show(ctx);
			}
		});
	}

	public static void showFloatButton(Activity ctx, double x, double y, boolean visible) {

	}

	/**
	 * Each update outcome is reported as RET_USER_WRAPPER_VERSION_UPDATE with a digit from "1" to
	 * "9" that says which callback fired. For example, a network error gives "8".
	 */
	public static void versionUpdate(final Activity ctx, final CommonCallBack listener) {
		Ssjjsy.getInstance().versionUpdate(ctx, new SsjjsyVersionUpdateListener() {
			@Override
			public void onNotNewVersion() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "1");
			}

			@Override
			public void onNotSDCard() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "2");
			}

			@Override
			public void onCancelForceUpdate() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "3");
			}

			@Override
			public void onCancelNormalUpdate() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "4");
			}

			@Override
			public void onCheckVersionFailure() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "5");
			}

			@Override
			public void onForceUpdateLoading() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "6");
			}

			@Override
			public void onNormalUpdateLoading() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "7");
			}

			@Override
			public void onNetWorkError() {
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "8");
			}

			@Override
			public void onSsjjsyException(SsjjsyException e) {
				e.printStackTrace();
				// An SDK exception prints its stack trace and then reports "9".
				listener.onCallBack(RET_USER_WRAPPER_VERSION_UPDATE, "9");
			}
		} );
	}

	public static void exitSDK(Activity ctx) {
		// Plugin action 0 with "onDestroy" passes the shutdown to the SDK. It has no argument and
		// no callback.
		Ssjjsy.getInstance().invokePlugin(ctx, 0, "onDestroy", null);
	}
}
