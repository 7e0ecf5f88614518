// Stand-in for the channel SDK (sign-in and billing), so the project's code runs here.
// No server is contacted: sign-in always succeeds with a fresh made-up user, and
// billing never takes money (every payment is answered as unpaid).
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class SFOnlineHelper {

	private static final String TAG = "SFOnlineHelper";

	static final String PRODUCT_CODE = "standin-product";
	static final String CHANNEL_ID = "standin-channel";

	private static SFOnlineLoginListener loginListener;

	// Whether the channel shows its own exit screen (which then confirms the exit).
	private static boolean exitScreen;

	private SFOnlineHelper() {
	}

	// For tests: let the channel's exit screen confirm, or go back to no exit screen.
	public static void setExitScreen(boolean confirms) {
		exitScreen = confirms;
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		Log.i(TAG, "onCreate");
		listener.onResponse("success", "stand-in channel SDK ready");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		SFOnlineUser user = new SFOnlineUser(UUID.randomUUID().toString(),
				UUID.randomUUID().toString(), PRODUCT_CODE, CHANNEL_ID);
		Log.i(TAG, "login(" + customParams + "): signed in uid=" + user.getChannelUserId());
		if (loginListener != null) {
			loginListener.onLoginSuccess(user, customParams);
		}
	}

	public static void logout(Activity activity, Object customParams) {
		Log.i(TAG, "logout(" + customParams + ")");
		if (loginListener != null) {
			loginListener.onLogout(customParams);
		}
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		if (exitScreen) {
			Log.i(TAG, "exit: channel exit screen confirms");
			listener.onSDKExit(true);
		} else {
			Log.i(TAG, "exit: no channel exit screen");
			listener.onNoExiterProvide();
		}
	}

	// Billing stand-in: records the request and answers unpaid; it never reports success.
	public static void pay(Activity activity, int money, String goodsName, int payType,
			String orderId, String notifyUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay money=" + money + ", goodsName=" + goodsName + ", payType=" + payType
				+ ", orderId=" + orderId + ", notifyUrl=" + notifyUrl);
		Log.i(TAG, "pay answered onFailed(" + orderId + "): not paid");
		listener.onFailed(orderId);
	}

	public static void setRoleData(Activity activity, String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData roleId=" + roleId + ", roleName=" + roleName + ", roleLevel="
				+ roleLevel + ", zoneId=" + zoneId + ", zoneName=" + zoneName);
	}

	public static void setData(Activity activity, String key, String value) {
		Log.i(TAG, "setData key=" + key + ", value=" + value);
	}
}
