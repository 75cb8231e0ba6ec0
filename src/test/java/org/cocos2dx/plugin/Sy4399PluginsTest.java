/*
 * Exercises User4399 and IAPOnline4399 on a fresh GameActivity in each test and judges them by the
 * codes and messages they log. Asynchronous answers arrive only when the main looper is idled, so
 * most calls are followed by idle(). Sign-in and payment go through dialogs that the tests answer
 * by pressing their buttons. tearDown logs out so that a signed-in user does not carry into the
 * next test.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalriria.xueyu3.fight.sy4399.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The plug-ins as the engine uses them: created with the game's activity, configured with an app
 * id and key. The SDK's init flag is static and lasts for the whole run: the tests run in name
 * order, those before init first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Sy4399PluginsTest {
	private GameActivity activity;
	private User4399 user;
	private IAPOnline4399 iap;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		user = new User4399(activity);
		iap = new IAPOnline4399(activity);
	}

	@After
	public void tearDown() {
		// The SDK keeps its sign-in flag in a static instance, which outlives the objects built in
		// setUp, so a test that signed in is logged out here.
		if (user.isLogined()) {
			user.logout();
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Hashtable<String, String> table(String... keysAndValues) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Arguments are read as key, value pairs; an odd count makes the last key reach past the
		// array and throw.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	private static Hashtable<String, String> cpInfo() {
		return table("Sy4399AppID", "1001", "Sy4399AppKey", "key");
	}

	/** What a stand-in logged under the tag, the plug-in's class name left out. */
	private static List<String> results(String tag) {
		List<String> results = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Cuts at the first space, so "name 2 ok" gives "2 ok"; a message with no space has
			// indexOf -1, so it is kept whole.
			results.add(item.msg.substring(item.msg.indexOf(' ') + 1));
		}
		return results;
	}

	private static String lastResult(String tag) {
		List<String> results = results(tag);
		// Null when the tag has no entries yet.
		return results.isEmpty() ? null : results.get(results.size() - 1);
	}

	private void init() {
		user.configDeveloperInfo(cpInfo());
		idle();
	}

	/** Answers the sign-in dialog that is showing: OK with the name, or Cancel for null. */
	private static void answerSignIn(String name) {
		// Takes the most recently shown dialog, so this must run after login has opened the
		// sign-in dialog and before any other dialog appears.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Null presses Cancel, which the SDK passes to onCancel. Otherwise the name goes into the
		// EditText that the SDK gave to setView, and the SDK trims it on OK, so a blank name
		// counts as empty.
		if (null == name) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(dialog).getView()).setText(name);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	private void signIn(String name) {
		user.login();
		// Runs queued main-looper work so that the sign-in dialog is showing before it is
		// answered.
		idle();
		answerSignIn(name);
	}

	@Test
	public void a_beforeInitLoginAndVersionUpdateGive1AndPaySignInFails() {
		user.login();
		user.versionUpdate();
		iap.payForProduct(table("Sy4399PayMoney", "6", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems"));
		idle();
		// Login and versionUpdate each give code 1 with the same message. The sign-in that payment
		// needs ends in the SDK's exception path, since no init has run yet.
		assertEquals("[1 SDK init failed, 1 SDK init failed]", results("UserWrapper").toString());
		assertTrue(lastResult("IAPWrapper").startsWith("1 user pay failed, user login failed, throw exception"));
	}

	@Test
	public void b_iapInitForwardsTheSdkInitResult() throws Exception {
		iap.configDeveloperInfo(cpInfo());
		idle();
		assertEquals("[1 SDK Init Success]", results("IAPWrapper").toString());
		// The flag is a private static field, read and written with a null target; renaming it
		// breaks this test.
		Field inited = Sy4399Wrapper.class.getDeclaredField("mIsInited");
		inited.setAccessible(true);
		inited.setBoolean(null, false); // as in a new process, for the user plug-in's init
	}

	@Test
	public void c_initGivesSdkInitSuccessOnce() {
		init();
		// Repeated init, on either plug-in, adds no further line: one success comes from the user
		// plug-in and none from IAP.
		init();
		iap.configDeveloperInfo(cpInfo());
		idle();
		assertEquals("[0 SDK Init Success]", results("UserWrapper").toString());
		assertTrue(results("IAPWrapper").isEmpty());
	}

	@Test
	public void d_loginSignsInAndASecondLoginGives4() {
		init();
		signIn("ann");
		assertTrue(user.isLogined());
		// Code 2 carries the uid, session id, timestamp and sign joined by #, in that order.
		assertEquals("2 " + user.getUID() + "#" + user.getSessionID() + "#" + user.getTimeStamp() + "#" + user.getSign(),
				lastResult("UserWrapper"));
		user.login();
		assertEquals("4 Already logined!", lastResult("UserWrapper"));
	}

	@Test
	public void d_loginCancelledOrWithoutNameGives3() {
		init();
		signIn(null);
		assertEquals("3 user login failed, user cancel.", lastResult("UserWrapper"));
		// OK with an empty name reaches the SDK's error path, whose message is appended after
		// "Msg:".
		signIn("");
		assertEquals("3 user login failed, login error, Msg:user name is empty", lastResult("UserWrapper"));
		assertFalse(user.isLogined());
		assertNull(user.getUID());
	}

	@Test
	public void e_logoutGives6AndClearsTheUserThen5() {
		init();
		signIn("ann");
		user.logout();
		idle();
		assertEquals("6 user logout succeed.", lastResult("UserWrapper"));
		assertFalse(user.isLogined());
		assertNull(user.getSessionID());
		user.logout();
		assertEquals("5 === User not logined ! ====", lastResult("UserWrapper"));
	}

	@Test
	public void f_loginServerLogPassesTheServerIdWhenLoggedIn() {
		init();
		user.loginServerLog("s1");
		// Before sign-in the call answers code 5 at once.
		assertEquals("5 === User not logined ! ====", lastResult("UserWrapper"));
		signIn("ann");
		user.loginServerLog("");
		user.loginServerLog("s7");
		idle();
		List<String> serverLogs = new ArrayList<String>();
		for (String result : results("Ssjjsy")) {
			// The SDK's line "loginServerLog serverId:s7" becomes "serverId:s7" once its first
			// word is cut, so only such entries are kept.
			if (result.startsWith("serverId:")) {
				serverLogs.add(result);
			}
		}
		// Only s7 appears, so neither s1 before sign-in nor the empty id reached the SDK's server
		// log.
		assertEquals("[serverId:s7]", serverLogs.toString());
	}

	@Test
	public void g_createFloatButtonShowsTheSdkFloatButton() {
		user.createFloatButton("s1");
		idle();
		// No init or sign-in is needed for the float button; the SDK's "show float button on ..."
		// line loses its first word here.
		assertEquals("float button on " + GameActivity.class.getName(), lastResult("Plugin"));
	}

	@Test
	public void h_versionUpdateGives12WithTheSdkAnswer() {
		init();
		user.versionUpdate();
		idle();
		// The SDK here always reports no new version, and "12 1" is how the plug-in passes that
		// answer on.
		assertEquals("12 1", lastResult("UserWrapper"));
	}

	@Test
	public void i_exitSdkReachesTheSdkPlugin() {
		user.exitSDK();
		// The SDK logs invokePlugin with its name and value, so exitSDK must call it with
		// onDestroy and a null value, without needing an idle.
		assertEquals("onDestroy null", lastResult("Ssjjsy"));
	}

	@Test
	public void j_payWhileLoggedInShowsThePayDialogAndItsDismissalGives0() {
		init();
		signIn("ann");
		iap.payForProduct(table("Sy4399PayMoney", "6.5", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems"));
		idle();
		AlertDialog pay = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The amount 6.5 is shown as 6, since the SDK's pay takes an int.
		assertTrue(((TextView) pay.findViewById(android.R.id.message)).getText().toString().startsWith("6 : gems"));
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing Close dismisses the pay dialog, and that dismissal alone produces the success
		// code 0.
		assertEquals("0 user pay success, no callback method.", lastResult("IAPWrapper"));
	}

	@Test
	public void k_payRejectsMissingOrBadInfo() {
		init();
		signIn("ann");
		String[][] cases = {
			{"Sy4399PayMoney is error.", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems"},
			{"Sy4399PayMoney is error.", "Sy4399PayMoney", "", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems"},
			{"Sy4399PayMoney not number.", "Sy4399PayMoney", "six", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems"},
			{"Sy4399PayServerId is error.", "Sy4399PayMoney", "6", "Sy4399PayDesc", "gems"},
			{"Sy4399PayServerId is error.", "Sy4399PayMoney", "6", "Sy4399PayServerId", "", "Sy4399PayDesc", "gems"},
			{"Sy4399PayDesc is null.", "Sy4399PayMoney", "6", "Sy4399PayServerId", "s1"},
		};
		for (String[] c : cases) {
			// The first element of each case is the expected message; the rest are copied as key,
			// value pairs.
			String[] info = new String[c.length - 1];
			System.arraycopy(c, 1, info, 0, info.length);
			iap.payForProduct(table(info));
			idle();
			assertEquals("1 user pay failed, " + c[0], lastResult("IAPWrapper"));
		}
	}

	@Test
	public void l_payWhileLoggedOutSignsInFirst() {
		init();
		Hashtable<String, String> info = table("Sy4399PayMoney", "6", "Sy4399PayServerId", "s1", "Sy4399PayDesc", "gems");
		iap.payForProduct(info);
		idle();
		// Paying while signed out opens the sign-in dialog first, and cancelling it fails the
		// payment with the sign-in's reason.
		answerSignIn(null);
		assertEquals("1 user pay failed, user login failed, user cancel.", lastResult("IAPWrapper"));

		iap.payForProduct(info);
		idle();
		answerSignIn("ann");
		assertTrue(user.isLogined());
		// After the second sign-in succeeds the pay dialog follows, and dismissing it ends the
		// payment with code 0.
		ShadowAlertDialog.getLatestDialog().dismiss();
		idle();
		assertEquals("0 user pay success, no callback method.", lastResult("IAPWrapper"));
	}
}
