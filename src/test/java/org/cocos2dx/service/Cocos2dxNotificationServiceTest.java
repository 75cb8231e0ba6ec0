/*
 * Tests Cocos2dxNotificationService, its manager and its receiver under Robolectric. The time
 * checks move the wall clock by installing a default time zone whose offset puts local time at a
 * chosen weekday and second. Each check then lets one process thread run, destroys the service and
 * collects what was posted. Process threads are found by scanning every live thread in the JVM.
 * tearDown puts the original default zone back so the offset does not leak into later tests.
 */
package org.cocos2dx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.zalriria.xueyu3.fight.sy4399.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxNotificationServiceTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final TimeZone defaultZone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TimeZone.setDefault(defaultZone);
	}

	private static List<Cocos2dxProcessThread> processThreads() {
		List<Cocos2dxProcessThread> threads = new ArrayList<Cocos2dxProcessThread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only live threads count, so one that ended after its service was destroyed drops out
			// of the list.
			if (thread instanceof Cocos2dxProcessThread && thread.isAlive()) {
				threads.add((Cocos2dxProcessThread) thread);
			}
		}
		return threads;
	}

	/** Waits until the thread has run its check and sleeps until the next one. */
	private static void awaitSleep(Thread thread) throws InterruptedException {
		// Up to 500 waits of 10 ms, five seconds in all; TIMED_WAITING is taken to mean the thread
		// finished its check and is sleeping.
		for (int i = 0; i < 500 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(10);
		}
		assertEquals(Thread.State.TIMED_WAITING, thread.getState());
	}

	/**
	 * Runs the service's process thread once with the wall clock seen at the given day of the
	 * week and time of day, and returns the notifications it posted.
	 */
	private List<Notification> notificationsAt(int dayOfWeek, int hour, int minute, int second) throws Exception {
		long now = System.currentTimeMillis();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(now);
		// Works because epoch time starts at UTC midnight, so now % DAY is the time into the UTC
		// day. At Wednesday 09:00:00 UTC, asking for Friday 12:00:30 gives 43,230,000 - 32,400,000
		// + 2 × 86,400,000 = 183,630,000 ms, and UTC plus that offset reads Friday 12:00:30. The
		// result stays under seven days, which fits the int cast.
		long offset = ((hour * 60 + minute) * 60 + second) * 1000L - now % DAY
				+ (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK)) * DAY;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
		// Stores the main activity name the way a game launch does, for the notification's content
		// intent.
		app.getSharedPreferences(Cocos2dxNotificationService.SHARED_PREFERENCE_NAME, 0).edit()
				.putString(Cocos2dxNotificationService.MAIN_ACTIVITY_CLASS_NAME, GameActivity.class.getName()).commit();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears notifications from earlier calls so the returned list holds only this run's.
		manager.cancelAll();

		ServiceController<Cocos2dxNotificationService> service =
				Robolectric.buildService(Cocos2dxNotificationService.class).create().startCommand(0, 1);
		// Takes the first live process thread; a leftover from an earlier call would match too,
		// which is why each call waits for its own thread to end.
		Cocos2dxProcessThread thread = processThreads().get(0);
		awaitSleep(thread);
		service.destroy();
		thread.join(5000);
		return shadowOf(manager).getAllNotifications();
	}

	private static String[] configRow(int index) throws Exception {
		// NotificationConfig is a private static field read by reflection; the assertions below
		// treat row columns 3, 4 and 5 as ticker, title and text.
		Field config = Cocos2dxProcessThread.class.getDeclaredField("NotificationConfig");
		config.setAccessible(true);
		return ((String[][]) config.get(null))[index];
	}

	@Test
	public void managerStopsTheServiceAndIgnoresANullContext() {
		ShadowApplication shadowApp = shadowOf(app);
		Cocos2dxServiceManager.getInstance().startService(null, GameActivity.class.getName());
		Cocos2dxServiceManager.getInstance().stopService(null);
		// With a null context neither the start nor the stop request is recorded.
		assertNull(shadowApp.getNextStoppedService());

		Cocos2dxServiceManager.getInstance().stopService(app);
		Intent stopped = shadowApp.getNextStoppedService();
		assertEquals(Cocos2dxNotificationService.SERVICE_NAME, stopped.getAction());
		assertEquals(app.getPackageName(), stopped.getPackage());
		// Stopping records no start request as well.
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void serviceKeepsReceiverAlarmAndOneThreadUntilDestroyedAndTheWakeLockOneMinute() throws Exception {
		ShadowApplication shadowApp = shadowOf(app);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Two start commands are sent, yet only one process thread is found below.
		ServiceController<Cocos2dxNotificationService> service =
				Robolectric.buildService(Cocos2dxNotificationService.class).create().startCommand(0, 1).startCommand(0, 2);

		assertTrue(shadowApp.hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60 * 1000L, alarm.getIntervalMs());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals("Cocos2dxNotificationService", shadowOf(lock).getTag());
		// Advancing the main looper 61 seconds is enough for the service to let go of its wake
		// lock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(lock.isHeld());
		List<Cocos2dxProcessThread> threads = processThreads();
		assertEquals(1, threads.size());

		service.destroy();
		threads.get(0).join(5000);
		assertFalse(shadowApp.hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		assertNull(alarms.peekNextScheduledAlarm());
		assertTrue(processThreads().isEmpty());
		// Destroying the service asks for it to be started again, with the same action and
		// package.
		Intent restart = shadowApp.getNextStartedService();
		assertEquals(Cocos2dxNotificationService.SERVICE_NAME, restart.getAction());
		assertEquals(app.getPackageName(), restart.getPackage());
	}

	@Test
	public void dailyRowNotifiesAtItsTimeAndOpensTheStoredActivity() throws Exception {
		// Friday 12:00:30 matches row 0, the daily row, so exactly one notification is posted.
		List<Notification> posted = notificationsAt(Calendar.FRIDAY, 12, 0, 30);

		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		String[] row = configRow(0);
		assertEquals(row[3], notification.tickerText.toString());
		assertEquals(row[4], notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(row[5], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The content intent opens the class name stored in the shared preferences.
		assertEquals(new ComponentName(app, GameActivity.class.getName()), open.getComponent());
	}

	@Test
	public void weeklyRowNotifiesOnlyOnItsDay() throws Exception {
		// Monday 19:58:30 matches row 2 and yields its text, while the same time on Tuesday yields
		// nothing.
		List<Notification> monday = notificationsAt(Calendar.MONDAY, 19, 58, 30);
		assertEquals(1, monday.size());
		assertEquals(configRow(2)[5], monday.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(notificationsAt(Calendar.TUESDAY, 19, 58, 30).isEmpty());
	}

	@Test
	public void nothingBeforeOrAfterTheMinuteOrWhileTheGameIsOnTop() throws Exception {
		// Ten seconds before the minute and the first second after it both post nothing.
		assertTrue(notificationsAt(Calendar.FRIDAY, 11, 59, 50).isEmpty());
		assertTrue(notificationsAt(Calendar.FRIDAY, 12, 1, 0).isEmpty());

		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, GameActivity.class.getName());
		// With GameActivity reported as the top activity, even the matching time posts nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		assertTrue(notificationsAt(Calendar.FRIDAY, 12, 0, 30).isEmpty());
	}

	@Test
	public void bootStartsTheServiceAndTimeTickStartsNothing() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(Cocos2dxNotificationService.SERVICE_NAME, started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());

		// The receiver is invoked directly with a tick, and no start request may follow.
		new Cocos2dxNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
