// Stand-in for the channel SDK's pay result listener, so the project's code runs here.
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String orderNo);

	void onOderNo(String orderNo);

	void onFailed(String orderNo);
}
