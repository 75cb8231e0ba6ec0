/*
 * Starts and stops the app's notification service through a shared manager object. startService
 * stores the activity class name in private shared preferences on a worker thread, then starts the
 * service with an intent limited to this package. stopService sends the same package-limited
 * intent to stop it.
 */
package org.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

public final class Cocos2dxServiceManager {
	
    private static final String TAG = "Cocos2dxServiceManager";
    
    protected static void LogD(String msg) 
    {
        Log.d(TAG, msg);
    }
    
    /**
     * Created lazily by getInstance on first call and kept for the life of the process. The
     * manager holds no other state, so every call supplies its own context.
     */
    private static Cocos2dxServiceManager staticInstance = null;
    
    private Cocos2dxServiceManager()
    {
        LogD("===========Cocos2dxServiceManager========ctor0======myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
        
    }
    
    private Cocos2dxServiceManager(final Context context, final String activityClassName)
    {
        LogD("===========Cocos2dxServiceManager========ctor2=====myPid:" + Process.myPid() + "===ThreadID:" + Thread.currentThread().getId());
        LogD("===========Cocos2dxServiceManager========ctor2===activityClassName:" + activityClassName + "=====context:" + context.toString());
    }
    
    public static Cocos2dxServiceManager getInstance(){
    	
        if(staticInstance == null) {
        	staticInstance = new Cocos2dxServiceManager();
        }
        
        return staticInstance;
        
    }
    
    /**
     * Returns at once, and a null context does nothing. The preference write and the start request
     * both happen later on the new thread, using the preference file and key names defined by
     * Cocos2dxNotificationService.
     */
    public void startService(final Context context, final String activityClassName){
    	
    	if (null != context)
    	{
    	    LogD("===========Cocos2dxServiceManager========startService=====myPid:" + Process.myPid() + "===ThreadID:" + Thread.currentThread().getId());
    	    Thread serviceThread = new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    LogD("===========Cocos2dxServiceManager========startService===serviceThread====myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
                    
                    //把类名保存起来
                    SharedPreferences sharedPrefs = context.getSharedPreferences(Cocos2dxNotificationService.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
                    
                    // The class name is committed before the start intent is sent, so it is
                    // already stored when the service is asked to start.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(Cocos2dxNotificationService.MAIN_ACTIVITY_CLASS_NAME, activityClassName);
                    editor.commit();
                    
                    // setPackage limits the intent to components in this app's own package.
                    Intent intent = Cocos2dxNotificationService.getIntent().setPackage(context.getPackageName());
                    context.startService(intent);
                    
                }
                
            } );
            
            serviceThread.start();
    	    
    	}
    	
    }
    
    /**
     * Runs on the caller's thread, whereas startService sends its request from a worker thread, so
     * a stop issued right after a start is not ordered after it.
     */
    public void stopService(Context context){
    	
    	if (null != context)
    	{
    	    LogD("===========Cocos2dxServiceManager========stopService=======myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
    	    Intent intent = Cocos2dxNotificationService.getIntent().setPackage(context.getPackageName());
    	    context.stopService(intent);
    	}
    	
    }
}
