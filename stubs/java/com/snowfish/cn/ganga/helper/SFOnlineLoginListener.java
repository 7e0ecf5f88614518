// Stand-in for the channel SDK's login listener, so the project's code runs here.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object description);

	void onLoginFailed(String message, Object description);

	void onLogout(Object description);
}
