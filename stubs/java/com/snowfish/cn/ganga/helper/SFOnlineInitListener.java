// Stand-in for the channel SDK's init listener, so the project's code runs here.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String resultCode, String detailMessage);
}
