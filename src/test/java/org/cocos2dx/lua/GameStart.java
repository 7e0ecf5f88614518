/*
 * Walks the game's Java side through one session in order, without asserting anything: start
 * AppActivity, log in, log out, send two kinds of role data, pay, then ask to exit. step runs each
 * call, drains the main looper and prints only the engine and channel log lines added since the
 * last print, keeping its place in printed. Login and logout reach Lua later, so awaitLua polls
 * for them before the next step starts.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Starts the game under Robolectric with the engine and channel SDK stand-ins, makes the calls
// the Lua scripts make, and prints what Lua and the channel received.
// Not named *Test, so the normal test run skips it; run it with -Dtest=GameStart.
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	/**
	 * Count of ShadowLog entries already handled. flush starts after them, so each step prints
	 * only its own lines.
	 */
	private int printed;

	@Test
	public void start() throws Exception {
		step("start AppActivity", () -> Robolectric.buildActivity(AppActivity.class).setup());
		step("SDKYijie.doSdkLogin()", SDKYijie::doSdkLogin);
		awaitLua("login_succ##");
		step("SDKYijie.doSdkExit()", SDKYijie::doSdkExit);
		awaitLua("logout_succ");
		step("SDKYijie.submitGameRoleInfo(setRoleData)", () -> SDKYijie.submitGameRoleInfo(
				"{\"data_type\":\"setRoleData\",\"server_id\":\"1\",\"server_name\":\"一区\",\"role_id\":\"10001\","
				+ "\"role_name\":\"hero\",\"role_level\":5}"));
		step("SDKYijie.submitGameRoleInfo(enterServer)", () -> SDKYijie.submitGameRoleInfo(
				"{\"data_type\":\"enterServer\",\"server_id\":\"1\",\"server_name\":\"一区\",\"role_id\":\"10001\","
				+ "\"role_name\":\"hero\",\"role_level\":5,\"coin_num\":100,\"vip_level\":2}"));
		step("SDKYijie.doSdkPay(...)", () -> SDKYijie.doSdkPay(
				"{\"pay_money\":600,\"goods_name\":\"60钻石\",\"role_id\":\"10001\",\"cp_order_id\":\"order-1\","
				+ "\"cp_notify_url\":\"http://example.com/notify\"}"));
		step("SDKYijie.gameExit()", SDKYijie::gameExit);
		// Without the channel's exit screen, gameExit only raises a confirmation dialog, so the
		// activity should still be running.
		System.out.println("   game still running (dialog waits for the player): "
				+ !AppActivity.s_oActivityInstance.isFinishing());
	}

	// Runs one call, lets the UI thread work, then prints the new lines from the stand-ins.
	private void step(String title, Runnable call) {
		System.out.println("-- " + title);
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		flush();
	}

	private void flush() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem item : logs.subList(printed, logs.size())) {
			// Only the engine and channel tags are printed, but lines from other tags still
			// advance printed.
			if (item.tag.equals("Cocos2dxActivity") || item.tag.equals("SFOnlineHelper")) {
				System.out.println("   " + item.tag + ": " + item.msg);
			}
		}
		printed = logs.size();
	}

	// The GL thread calls Lua a little later; wait for it and print it.
	private void awaitLua(String argPrefix) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (ShadowLog.getLogsForTag("Cocos2dxActivity").stream()
				.noneMatch(item -> item.msg.startsWith("Lua javaCallLuaGlobalFun(" + argPrefix))) {
			// After five seconds the wait ends in an AssertionError instead of hanging the run.
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("Lua never received " + argPrefix);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		flush();
	}
}
