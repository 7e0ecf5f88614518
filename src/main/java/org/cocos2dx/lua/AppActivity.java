package org.cocos2dx.lua;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

// The game's start activity: sets the instance SDKYijie reads, then forwards the lifecycle
// to the channel SDK.
public class AppActivity extends Cocos2dxActivity {

	public static AppActivity s_oActivityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_oActivityInstance = this;
		SDKYijie.initSDK();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKYijie.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKYijie.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKYijie.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKYijie.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKYijie.onDestroy();
	}
}
