/*
 * Bridges a cocos2d-x user plugin to the account SDK reached through Sy4399Wrapper. Each action
 * method first checks SDK or login state on the calling thread. It then posts the SDK call through
 * PluginWrapper.runOnMainThread, and the SDK's CommonCallBack reports back through
 * UserWrapper.onActionResult, tagged with mAdapter. configDeveloperInfo has to run first, since
 * login and versionUpdate report an error until Sy4399Wrapper.SDKInited() is true. The query
 * getters read straight from Sy4399Wrapper, with nothing cached here.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class User4399 implements InterfaceUser{
	/**
	 * Static, so every instance shares it; each constructor overwrites it, and all SDK calls use
	 * the Activity of the most recently built instance.
	 */
	private static Activity mContext = null;
	protected static String TAG = "User4399";
	/**
	 * The plugin object passed to every UserWrapper.onActionResult call; like mContext it points
	 * at the last instance built.
	 */
	private static InterfaceUser mAdapter = null;
	/**
	 * Shared by all instances, read by LogD and passed to Sy4399Wrapper.initSDK, so setDebugMode
	 * must be called before configDeveloperInfo's posted task runs for the SDK to see it.
	 */
	private static boolean isDebug = false;
	
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}
	
	/**
	 * Debug lines are dropped unless setDebugMode(true) was called, while LogE logs regardless.
	 */
	protected static void LogD(String msg) {
		if(isDebug) {
			Log.d(TAG, msg);
		}
	}
	
	public User4399(Context context) {
		// The cast throws ClassCastException when the Context is not an Activity.
		mContext = (Activity)context;
		mAdapter = this;
	}
	
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		// Returns without waiting; the init result arrives only through the callback below, and
		// cpInfo is handed to initSDK unchanged.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				LogD("===================User4399============PluginWrapper.runOnMainThread===========run====");
				Sy4399Wrapper.CommonCallBack commCallback = new Sy4399Wrapper.CommonCallBack(){

					@Override
					public void onCallBack(int nRetUserWrapperValue, String strMsg) {
						// RET_USER_WRAPPER_INIT_RESULT is logged as success and any other code as
						// failure. Either way the code is forwarded unchanged.
						switch(nRetUserWrapperValue) {
						case Sy4399Wrapper.RET_USER_WRAPPER_INIT_RESULT: {
							LogD("=====User4399===initSDK==callback===init===succeed====" + strMsg);
							break;
						}
						default: {
							LogD("=====User4399===initSDK==callback==failed==" + strMsg);
							break;
						}
						}
						UserWrapper.onActionResult(mAdapter, nRetUserWrapperValue, strMsg);
					}
				};
				Sy4399Wrapper.initSDK(mContext, cpInfo, isDebug, commCallback);
				
			}
		});

	}

	@Override
	public void login() {
		// These checks run on the calling thread, and nothing is posted when they fail.
		// RET_USER_WRAPPER_ERROR reports an uninitialised SDK and 4 an existing login.
		if(isSdkInited() == false) {
			UserWrapper.onActionResult(mAdapter, Sy4399Wrapper.RET_USER_WRAPPER_ERROR, "SDK init failed");
		} else if(isLogined() == true) {
			UserWrapper.onActionResult(mAdapter, 4, "Already logined!");
		} else {
			PluginWrapper.runOnMainThread(new Runnable() {
	
				@Override
				public void run() {
					Sy4399Wrapper.userLogin(mContext, new Sy4399Wrapper.CommonCallBack(){
	
						@Override
						public void onCallBack(int nRetUserWrapperValue, String strMsg) {
							LogD("=====login===userLogin==onCallBack===nRetUserWrapperValue:" + nRetUserWrapperValue + "==strMsg:" + strMsg);
							UserWrapper.onActionResult(mAdapter, nRetUserWrapperValue, strMsg);
						}
					});
				}
			});
		}
	}

	@Override
	public void logout() {
		// Code 5 reports that no user is logged in, and loginServerLog uses the same code.
		if(isLogined() == false) {
			LogD("=== User not logined ! ====");
			UserWrapper.onActionResult(mAdapter, 5, "=== User not logined ! ====");
		} else {
			PluginWrapper.runOnMainThread(new Runnable(){
	
				@Override
				public void run() {
					Sy4399Wrapper.userLogout(mContext, new Sy4399Wrapper.CommonCallBack(){
	
						@Override
						public void onCallBack(int nRetUserWrapperValue, String strMsg) {
							LogD("=== User logout callback===retValue:" + nRetUserWrapperValue + ";strMsg:" + strMsg);
							UserWrapper.onActionResult(mAdapter, nRetUserWrapperValue, strMsg);
						}
					});
				}
				
			});
		}
	}
	
	/**
	 * Unlike the other actions, the SDK call gets no callback, so only the not-logged-in case ever
	 * reaches UserWrapper.
	 */
	public void loginServerLog(final String strServerID) {
		if (isLogined() == false) {
			LogD("===loginServerLog==== User not logined ! ====");
			UserWrapper.onActionResult(mAdapter, 5, "=== User not logined ! ====");
		} else {
			LogD("=============loginServerLog==============");	        
	        PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {		
			        Sy4399Wrapper.loginServerLog(mContext, strServerID);
				}
			});
		}
	}
	
	/**
	 * Posts without any init or login check.
	 */
	public void createFloatButton(final String strServerID) {
		PluginWrapper.runOnMainThread(new Runnable() {
	        @Override
	        public void run() {
	        	Sy4399Wrapper.createFloatButton(mContext, strServerID);
	        }
	    });
	}
	public void showFloatButton(double x, double y, boolean visible) {

	}
	
	public void versionUpdate() {
		// Same code as login when the SDK is not initialised.
		if(isSdkInited() == false) {
			UserWrapper.onActionResult(mAdapter, Sy4399Wrapper.RET_USER_WRAPPER_ERROR, "SDK init failed");
		} else {
			PluginWrapper.runOnMainThread(new Runnable(){
	
				@Override
				public void run() {
					Sy4399Wrapper.versionUpdate(mContext, new Sy4399Wrapper.CommonCallBack(){
	
						@Override
						public void onCallBack(int nRetValue, String strMsg) {
							LogD("=== version Update callback===retValue:" + nRetValue + ";strMsg:" + strMsg);
							UserWrapper.onActionResult(mAdapter, nRetValue, strMsg);
						}
					});
				}
				
			});
		}
	}
	
	public boolean isSdkInited() {
		return Sy4399Wrapper.SDKInited();
	}
		
	@Override
	public boolean isLogined() {
		return Sy4399Wrapper.isLogined();
	}
	
	@Override
	public String getSessionID() {
		return Sy4399Wrapper.getSessionID();
	}

	public String getUID() {
		return Sy4399Wrapper.getUID();
	}
	
	public String getTimeStamp() {
		return Sy4399Wrapper.getTimeStamp();
	}
	
	public String getSign() {
		return Sy4399Wrapper.getSign();
	}
		
	@Override
	public void setDebugMode(boolean debug) {
		isDebug = debug;
	}

	@Override
	public String getPluginVersion() {
		// A fixed plugin version, unlike getSDKVersion, which asks the SDK.
		return "0.2.0";
	}

	@Override
	public String getSDKVersion() {
		return Sy4399Wrapper.getSDKVersion();
	}

	public void exitSDK() {
		Sy4399Wrapper.exitSDK(mContext);
	}

	/**
	 * Teardown delegates to exitSDK, which calls the SDK on the calling thread rather than through
	 * runOnMainThread.
	 */
	public void destructure() {
		exitSDK();
	}
}
