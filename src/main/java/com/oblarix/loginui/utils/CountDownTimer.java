package com.oblarix.loginui.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick with the time left every countDownInterval ms, then
 * onFinish once millisInFuture ms have passed. cancel() stops it.
 */
public abstract class CountDownTimer {
    private final long yMillisInFuture;
    private final long yCountDownInterval;
    private long yStopTime;
    private boolean yCancelled;
    private final Handler yHandler = new Handler(Looper.getMainLooper());

    private final Runnable yTick = new Runnable() {
        @Override
        public void run() {
            if (yCancelled) {
                return;
            }
            long millisLeft = yStopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                yHandler.postDelayed(this, Math.min(millisLeft, yCountDownInterval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        yMillisInFuture = millisInFuture;
        yCountDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public CountDownTimer start() {
        yCancelled = false;
        yStopTime = SystemClock.elapsedRealtime() + yMillisInFuture;
        yHandler.post(yTick);
        return this;
    }

    public void cancel() {
        yCancelled = true;
        yHandler.removeCallbacks(yTick);
    }
}
