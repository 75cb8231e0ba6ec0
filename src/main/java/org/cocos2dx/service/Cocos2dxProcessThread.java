/*
 * Runs a background loop that wakes at each whole minute and checks a fixed table of daily and
 * weekly reminder times. It only does so when the app is not in front or the screen is locked. It
 * raises a notification for each row whose time fell within the last minute. run drives the loop,
 * and Process dispatches each row by type. Process_Week narrows weekly rows to their weekday and
 * then reuses Process_Daily, which compares times of day and builds the notification. The only
 * shared state is the context passed in at construction.
 */
package org.cocos2dx.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//这个只是后台打开，尤其是锁屏的时候会有作用，平时用这个没意义
public class Cocos2dxProcessThread extends Thread 
{
    private static final String TAG = "Cocos2dxProcessThread";
    
    protected void LogD(String msg) 
    {
        Log.d(TAG, msg);
    }
    
    /**
     * Each row holds, in order: type (1 daily, 2 weekly), weekday as a Calendar.DAY_OF_WEEK
     * number, time of day as HH:mm:ss, ticker text, title and body text. Sunday is 1, so 2, 4 and
     * 6 are Monday, Wednesday and Friday. The weekday is empty for daily rows, and it only has to
     * parse as an int for type 2 rows.
     */
    private static final String[][] NotificationConfig = 
    {
        {"1", "", "12:00:00", "疯狂格斗", "疯狂格斗", "味美量足的香辣鸡腿堡已经端上，食用可恢复大量体力。"},
        {"1", "", "18:00:00", "疯狂格斗", "疯狂格斗", "味美量足的香辣鸡腿堡已经端上，食用可恢复大量体力。"},
        {"2", "2", "19:58:00", "疯狂格斗", "疯狂格斗", "拳皇杯赛即将开始，格斗高手们尽快上线决斗并领取丰厚钱币和荣誉。"},
        {"2", "4", "19:58:00", "疯狂格斗", "疯狂格斗", "拳皇杯赛即将开始，格斗高手们尽快上线决斗并领取丰厚钱币和荣誉。"},
        {"2", "6",  "19:58:00", "疯狂格斗", "疯狂格斗", "拳皇杯赛即将开始，格斗高手们尽快上线决斗并领取丰厚钱币和荣誉。"}
        
    };
    
    private static final int NOTIFICATION_TYPE_DAILY = 1;
    private static final int NOTIFICATION_TYPE_WEEK = 2;
    
    /**
     * One minute. This is both the polling period and the width of the match window in
     * isNotificationTime. Each wait ends on the next whole minute, so one tick lands inside each
     * window.
     */
    private static final long THREAD_SLEEP_TIME = 1 * 60 * 1000;
    
    /**
     * May be null. Every method that reaches a system service or shows a notification checks it
     * first, so with a null context the thread keeps looping but never notifies.
     */
    Context mContext = null;
    
    public Cocos2dxProcessThread(Context context)
    {
        mContext = context;
    }
    
    @Override
    public void run()
    {        
        try 
        {
            while (true) 
            {
                LogD("======Cocos2dxProcessThread======run==myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
                
                Process();
                
                // Sleeps to the next whole minute of the epoch clock rather than a flat minute, so
                // time spent in Process does not make ticks drift. At 12.345 s past a minute it
                // sleeps 47,655 ms. An interrupt throws here and ends the loop through the catch
                // below.
                sleep(THREAD_SLEEP_TIME - System.currentTimeMillis() % THREAD_SLEEP_TIME);
            }
        } 
        catch (Exception e) 
        {
            // Any exception, including an interrupt, leaves the while loop, so this thread stops
            // checking for good; a Thread cannot be started twice, so resuming needs a new
            // instance.
            e.printStackTrace();
            LogD("===========Cocos2dxProcessThread========Exception:" + e.getMessage());
        }
        
    }
    
    private void Process()
    {
        Date now = new Date();
        LogD("=================Process==============now:" + now.toString() + "=======================myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
        
        LogD("=================Process==============isKeyguardRestricted:" + isKeyguardRestricted() + "=======================isRunningForeground:" + isRunningForeground() + "==!isRunningForeground:" + !isRunningForeground());
        
        //只有在应用后台运行的情况下才提示消息
        if (false == isRunningForeground())
        {
            // Every row is checked on every tick, so rows that share a time and day each fire.
            // Rows with an unknown type fall to default and are skipped.
            for (int i = 0; i < NotificationConfig.length; i++)
            {
                String[] tempItem = NotificationConfig[i];
                int nItemType = Integer.parseInt(tempItem[0]);
                switch (nItemType)
                {
                case NOTIFICATION_TYPE_DAILY:
                {
                    LogD("===========Process========NOTIFICATION_TYPE_DAILY:now:" + now.toString());
                    Process_Daily(now, tempItem);
                }
                break;
                case NOTIFICATION_TYPE_WEEK:
                {
                    LogD("===========Process========NOTIFICATION_TYPE_WEEK:now:" + now.toString());
                    Process_Week(now, tempItem);
                }
                break;
                default:
                {
                    ;
                }
                break;
                }
            }
        }
    }
    
    private void Process_Daily(Date now, String[] NotificationItem)
    {
        LogD("==========Process_Daily=============begin=========NotificationItem:" + NotificationItem[0]);
        String strNotifiTime = NotificationItem[2];
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date currTime = null;
        Date notifiTime = null;
        try
        {
            // Formatting now and parsing it back drops the date and the milliseconds. Both values
            // are then times of day on the same base date, so today's date never enters the
            // comparison.
            currTime = timeFormat.parse(timeFormat.format(now));
            
            notifiTime = timeFormat.parse(strNotifiTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            currTime = null;
            notifiTime = null;
        }
            
        LogD("========Process_Daily===========currTime:" + currTime.toString() + "=========notifiTime:" + notifiTime.toString() + "==============myPid:" + Process.myPid() + "==ThreadID:" + Thread.currentThread().getId());
            
        if (isNotificationTime(currTime, notifiTime))
        {
            String strTickerText = NotificationItem[3];
            String strContentTitle = NotificationItem[4];
            String strContentText = NotificationItem[5];
                
            LogD("========Process_Daily===========Cocos2dxNotification======");
            if (null != mContext)
            {
                // A fresh notifier is built for each matching row from the stored context.
                Cocos2dxNotification notifier = new Cocos2dxNotification(mContext);
                    
                notifier.showNotify(strTickerText, strContentTitle, strContentText);
            }
        }
        LogD("==========Process_Daily=============end=========NotificationItem:" + NotificationItem[0]);
        
    }
    
    private void Process_Week(Date now, String[] NotificationItem)
    {
        LogD("========Process_Week=========begin===");
        int nNotifiDayWeek = Integer.parseInt(NotificationItem[1]);
        int nCurrDayWeek;
        
        Calendar currCal = Calendar.getInstance();
        currCal.setTime(now);
        // Calendar.getInstance uses the default time zone and locale. DAY_OF_WEEK counts Sunday as
        // 1, which matches the weekday column of the table.
        nCurrDayWeek = currCal.get(Calendar.DAY_OF_WEEK);
        
        LogD("========Process_Week=========nCurrDayWeek:" + nCurrDayWeek + "=====nNotifiDayWeek:" + nNotifiDayWeek);
        if (nCurrDayWeek == nNotifiDayWeek)
        {
            Process_Daily(now, NotificationItem);
        }
        
        LogD("========Process_Week=========end====");
    }
    
    /**
     * True only when currTime is at, or up to 59,999 ms after, notifiTime. With a 12:00:00 target,
     * a tick at 12:00:30 gives 30000 and fires, and one at 12:01:00 gives 60000 and does not. A
     * tick at 11:59:59 is negative and does not fire. A target that is not a whole minute, such as
     * 19:58:30, still fires once, on the 19:59:00 tick.
     */
    private boolean isNotificationTime(Date currTime, Date notifiTime)
    {
        boolean bRet = false;
        
        if (null != currTime && null != notifiTime)
        {
            long diffTime = currTime.getTime() - notifiTime.getTime();
            LogD("========isNotificationTime===========diffTime:" + diffTime + "========THREAD_SLEEP_TIME:" + THREAD_SLEEP_TIME);
            if (0 <= diffTime && THREAD_SLEEP_TIME > Math.abs(diffTime))
            {
                bRet = true;
            }
        }
        
        return bRet;
    }
    
    /**
     * Counts as foreground only when the top task's top activity belongs to this package and the
     * keyguard is not restricting input. A locked screen therefore counts as background, as does a
     * null context or an empty task list.
     */
    private boolean isRunningForeground()
    {
        boolean bRet = false;

        if (null != mContext)
        {
            String packageName = mContext.getPackageName();
            
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
    
            if (null != runningTaskInfos && false == runningTaskInfos.isEmpty()) 
            {
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                if (topActivity.getPackageName().equals(packageName))
                {
                    if (false == isKeyguardRestricted())
                    {
                        bRet = true;
                    }
                }
                else
                {
                    bRet = false; 
                }
            }
            else
            {
                bRet = false;
            }
        }
        
        return bRet;
    }
    
    /**
     * Reports whether the keyguard is showing or input is restricted; returns false when there is
     * no context.
     */
    private boolean isKeyguardRestricted()
    {
        boolean bRet = false;
        
        if (null != mContext)
        {
            KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
            boolean flag = km.inKeyguardRestrictedInputMode();
            
            if (flag) 
            {
                bRet = true;
            }
        }
        
        return bRet;
    }
    
}
