/*
 * Adapts 4399 payments to the plugin IAP interface. configDeveloperInfo initialises the SDK
 * through Sy4399Wrapper on the main thread. payForProduct logs the user in first if needed, then
 * checks the product Hashtable and starts the SDK pay dialog. Every outcome goes through the
 * static payResult, which reports to IAPWrapper using the most recently constructed instance.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.ssjjsy.net.Ssjjsy;

import java.util.Hashtable;

public class IAPOnline4399 implements InterfaceIAP{


	
	private static final String LOG_TAG = "IAPOnline4399";
	private static boolean bDebug = false;
	/**
	 * Both statics are overwritten by each new instance, so payResult always reports against the
	 * last adapter built.
	 */
	private static Activity mContext = null;
	private static IAPOnline4399 mAdapter = null;
	
	protected static void LogE(String msg, Exception e) {
		Log.e(IAPOnline4399.LOG_TAG, msg, e);
		e.printStackTrace();
	}

	/**
	 * Messages appear only after setDebugMode(true).
	 */
	protected static void LogD(String msg) {
		if (bDebug) {
			Log.d(IAPOnline4399.LOG_TAG, msg);
		}
	}

	public IAPOnline4399(Context context) {
		mContext = (Activity)context;
		mAdapter = this;
	}
	
	@Override
	public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			
			public void run() {
				LogD("===================IAPOnline4399============PluginWrapper.runOnMainThread===========run====");
				Sy4399Wrapper.CommonCallBack commCallback = new Sy4399Wrapper.CommonCallBack() {
					
					@Override
					public void onCallBack(int nRetUserWrapperValue, String strMsg) {
						switch(nRetUserWrapperValue) {
						case Sy4399Wrapper.RET_USER_WRAPPER_INIT_RESULT:
							LogD("=====IAPOnline4399===initSDK==callback=======" + strMsg);
							break;
						case Sy4399Wrapper.RET_USER_WRAPPER_ERROR:
						default:
							LogD("=====IAPOnline4399=====callback====" + strMsg);
							break;
						}
						
						// Every callback from initSDK, including a successful init, is forwarded
						// as a pay result with code 1.
						payResult(1, strMsg);
					}
				};
				
				// bDebug is read when the Runnable runs, so setDebugMode must come before
				// configDeveloperInfo to turn on the SDK debug log.
				Sy4399Wrapper.initSDK(mContext, cpInfo, bDebug, commCallback);
			}
		});
		
	}

	public void payForProduct(final Hashtable<String, String> info) {
		LogD("payForProduct invoked " + info.toString());
		
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				// A logged-in user pays at once. Otherwise payment is held until the login
				// callback reports success.
				if (Sy4399Wrapper.isLogined()) {
					addPayment(info);
				} else {
					Sy4399Wrapper.userLogin(mContext, new Sy4399Wrapper.CommonCallBack() {
						
						public void onCallBack(int nRetUserWrapperValue,
								String strMsg) {
							String retMsg;
							LogD("==pay===login===userLogin==onCallBack =strMsg:"+strMsg);
							switch(nRetUserWrapperValue) {

							case Sy4399Wrapper.RET_USER_WRAPPER_LOGIN_SUCCESS:
								addPayment(info);
								break;
							case Sy4399Wrapper.RET_USER_WRAPPER_LOGIN_FAILED:
							default:
								retMsg = "user pay failed, " + strMsg;
								payResult(1, retMsg);
								break;
						
							}
							
						}
					});
				}
			}
		});
	}

	public void setDebugMode(boolean debug) {
		bDebug = debug;
	}

	public String getSDKVersion() {
		return Sy4399Wrapper.getSDKVersion();
	}

	/**
	 * Code 0 is reported as success and code 1 as failure by this class. The same info is passed
	 * to IAPWrapper and then logged.
	 */
	public static void payResult(int ret, String msg) {
		IAPWrapper.onPayResult(mAdapter, ret, msg);
		
		LogD("IAPOnline4399 result : " + ret + " msg : " + msg);
	}

	public String getPluginVersion() {
		
		return "0.2.0";
	}
	
	private void addPayment(Hashtable<String, String> curInfo) {
		// The required keys are Sy4399PayMoney and Sy4399PayServerId, both non-empty, and
		// Sy4399PayDesc, which may be empty but not null.
		String strPayMoney = curInfo.get("Sy4399PayMoney");
		
		if (null == strPayMoney||TextUtils.isEmpty(strPayMoney)) {
			payResult(1, "user pay failed, Sy4399PayMoney is error.");
			return;
		}
		
		float fMoney;
		try{
			fMoney = Float.parseFloat(strPayMoney);
		}catch(NumberFormatException e) {
			e.printStackTrace();
			payResult(1, "user pay failed, Sy4399PayMoney not number.");
			return;
		}
		// The cast truncates the amount, so "12.9" is charged as 12.
		int nPayMoney = (int)fMoney;
		String strPayServerId = curInfo.get("Sy4399PayServerId");
		if (null == strPayServerId||TextUtils.isEmpty(strPayServerId)) {
			payResult(1, "user pay failed, Sy4399PayServerId is error.");
			return;
		}
		String strPayDesc = curInfo.get("Sy4399PayDesc");
		if (null == strPayDesc) {
			payResult(1, "user pay failed, Sy4399PayDesc is null.");
			return;
		}
		Ssjjsy.getInstance().setServerId(strPayServerId);
		Ssjjsy.getInstance().pay(mContext, nPayMoney, strPayDesc, new DialogInterface.OnDismissListener() {  
            public void onDismiss(DialogInterface dialog) {  
            	LogD("=====addPayment====onDismiss====");
            	// Code 0 is sent whenever the pay dialog is dismissed, since the SDK gives no
            	// separate result here.
            	payResult(0, "user pay success, no callback method.");
            }  
        });
	}
	
}
