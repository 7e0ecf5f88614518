// Stand-in for the Cocos2d-x engine's Cocos2dxActivity, so the project's code runs here.
// Only the members the game's Java glue calls are provided.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";

	// One thread standing in for the engine's GL thread.
	private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});

	// The running activity, for the static calls below.
	private static Cocos2dxActivity sRunning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the running activity is recorded here, whereas the Cocos2d-x onCreate also builds
		// the engine's GL surface view and helpers.
		sRunning = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sRunning == this) {
			sRunning = null;
		}
	}

	public void runOnGLThread(Runnable job) {
		// Jobs run on one plain daemon thread here, unlike Cocos2d-x, which queues them on the GL
		// surface view's render thread with its GL context.
		GL_THREAD.execute(job);
	}

	// Stands in for the Lua VM: logs the global function call it would make.
	public static void callLuaGlobalFunction(String name, String arg) {
		Log.i(TAG, "Lua " + name + "(" + arg + ") on thread " + Thread.currentThread().getName());
	}

	public static void exitGameNow() {
		final Cocos2dxActivity activity = sRunning;
		if (activity == null) {
			Log.w(TAG, "exitGameNow: no running activity");
			return;
		}
		Log.i(TAG, "exitGameNow: finishing " + activity.getClass().getSimpleName());
		activity.runOnUiThread(activity::finish);
	}

	// The game's own exit confirmation: ok exits, cancel just closes the dialog.
	public static void arpgexit(final String title, final String message, final String ok, final String cancel) {
		final Cocos2dxActivity activity = sRunning;
		if (activity == null) {
			Log.w(TAG, "arpgexit: no running activity");
			return;
		}
		Log.i(TAG, "arpgexit: dialog \"" + title + "\" / \"" + message + "\" [" + ok + " | " + cancel + "]");
		activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(ok, (dialog, which) -> exitGameNow())
				.setNegativeButton(cancel, (dialog, which) -> dialog.dismiss())
				.show());
	}
}
