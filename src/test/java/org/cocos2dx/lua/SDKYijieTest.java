/*
 * Checks the Java bridge the Lua scripts call. Each test starts AppActivity under Robolectric,
 * calls one SDKYijie static method, and reads ShadowLog: the SFOnlineHelper tag carries the
 * channel side and the Cocos2dxActivity tag the calls into Lua. Login and logout reach Lua
 * asynchronously, so awaitLua polls the log and parses entries with LUA. resetChannel sets the
 * exit-screen flag back to false after every test, since a static call sets it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

// Calls SDKYijie the way the Lua scripts do, and checks what the channel SDK and Lua received.
@RunWith(RobolectricTestRunner.class)
public class SDKYijieTest {

	// How the engine stand-in logs a call into Lua.
	private static final Pattern LUA = Pattern.compile("Lua javaCallLuaGlobalFun\\((.*)\\) on thread (.*)");

	@After
	public void resetChannel() {
		SFOnlineHelper.setExitScreen(false);
	}

	@Test
	public void startSetsInstanceAndLifecycleReachesChannel() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		assertSame(controller.get(), AppActivity.s_oActivityInstance);
		assertEquals(List.of("onCreate", "onResume"), channelLogs());

		ShadowLog.clear();
		// Every later lifecycle step is forwarded once and in order, with onRestart between stop
		// and resume.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		assertEquals(List.of("onPause", "onStop", "onRestart", "onResume", "onPause", "onStop", "onDestroy"),
				channelLogs());
	}

	@Test
	public void loginAndLogoutReachLuaOnGlThread() throws Exception {
		start();
		SDKYijie.doSdkLogin();
		Matcher login = awaitLua("login_succ##");
		// group(2) is the thread the entry names, so the Lua call was made on GLThread, not on the
		// test thread.
		assertEquals("GLThread", login.group(2));
		// The part after login_succ## holds four |-separated fields. The -1 limit keeps trailing
		// empty fields, so "a|b||" still gives four parts rather than two.
		String[] parts = login.group(1).substring("login_succ##".length()).split("\\|", -1);
		assertEquals(4, parts.length);
		// Field 0 must match the uid the channel logged at sign-in, and field 1 must be a
		// non-empty value other than that uid.
		assertTrue(channelLogs().contains("login(login): signed in uid=" + parts[0]));
		assertFalse(parts[1].isEmpty());
		assertNotEquals(parts[0], parts[1]);
		assertEquals("standin-product", parts[2]);
		assertEquals("standin-channel", parts[3]);

		SDKYijie.doSdkExit();
		assertEquals("GLThread", awaitLua("logout_succ").group(2));
	}

	@Test
	public void gameExitWithoutChannelScreenAsksInGameDialog() {
		AppActivity activity = start();
		SDKYijie.gameExit();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("你确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());

		// Cancel keeps the game running; ok exits.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		SDKYijie.gameExit();
		idle();
		// The second gameExit opens a new dialog, so it is looked up again before pressing ok.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameExitConfirmedByChannelScreenFinishesAtOnce() {
		AppActivity activity = start();
		// With the channel's own exit screen reported, gameExit finishes the activity at once,
		// without an in-game dialog.
		SFOnlineHelper.setExitScreen(true);
		SDKYijie.gameExit();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void payGetsParsedFieldsAndBadJsonStartsNothing() {
		start();
		// pay_money is sent as a string; the channel still logs money=600, with payType=1.
		SDKYijie.doSdkPay("{\"pay_money\":\"600\",\"goods_name\":\"60钻石\",\"role_id\":\"r1\","
				+ "\"cp_order_id\":\"order-1\",\"cp_notify_url\":\"http://example.com/notify\"}");
		assertTrue(channelLogs().contains("pay money=600, goodsName=60钻石, payType=1, orderId=order-1, "
				+ "notifyUrl=http://example.com/notify"));

		ShadowLog.clear();
		SDKYijie.doSdkPay("{not json");
		assertTrue(channelLogs().stream().noneMatch(msg -> msg.startsWith("pay")));
	}

	@Test
	public void roleInfoGoesToSetRoleDataOrSetData() throws Exception {
		start();
		String fields = "\"server_id\":\"s1\",\"server_name\":\"一区\",\"role_id\":\"r1\",\"role_name\":\"hero\","
				+ "\"role_level\":5,\"coin_num\":100,\"vip_level\":2,\"family_name\":\"guild\"";
		// server_id and server_name reach setRoleData as zoneId and zoneName.
		SDKYijie.submitGameRoleInfo("{\"data_type\":\"setRoleData\"," + fields + "}");
		assertTrue(channelLogs().contains("setRoleData roleId=r1, roleName=hero, roleLevel=5, zoneId=s1, zoneName=一区"));

		// enterServer goes to setData under its own name with the fields as a JSON value.
		// role_level 5 comes back there as the string "5".
		SDKYijie.submitGameRoleInfo("{\"data_type\":\"enterServer\"," + fields + "}");
		String prefix = "setData key=enterServer, value=";
		String line = channelLogs().stream().filter(msg -> msg.startsWith(prefix)).findFirst().orElseThrow();
		JSONObject data = new JSONObject(line.substring(prefix.length()));
		assertEquals("r1", data.getString("roleId"));
		assertEquals("一区", data.getString("zoneName"));
		assertEquals("5", data.getString("roleLevel"));
	}

	private static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> channelLogs() {
		return ShadowLog.getLogsForTag("SFOnlineHelper").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	// Waits for the GL thread to hand Lua a call whose argument starts with argPrefix.
	private static Matcher awaitLua(String argPrefix) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxActivity")) {
				Matcher m = LUA.matcher(item.msg);
				if (m.matches() && m.group(1).startsWith(argPrefix)) {
					return m;
				}
			}
			// Each pass rescans every Cocos2dxActivity entry, so a call logged before awaitLua
			// started also counts. After five seconds the assertion fails instead of looping on.
			assertTrue("Lua never received " + argPrefix, System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(10);
		}
	}
}
