// Stand-in for the channel SDK's exit listener, so the project's code runs here.
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean isSDKExit);

	// The channel has no exit screen: the game shows its own.
	void onNoExiterProvide();
}
