/*
 * Runs callbacks either on the main thread or on one lazily started background HandlerThread. Each
 * job method stores its callback in a static list and then sends a Message carrying what, arg1,
 * arg2 and obj. handleMessage removes the head of the matching list and passes it those fields, so
 * callbacks are paired with messages purely by FIFO order. Runnables posted to these handlers (as
 * FileUtils does) are run directly by Handler and do not take list entries. A Message sent to them
 * any other way would consume a callback queued by a job.
 */
package com.oblarix.loginlib.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Vector;

public class AsynchronousHandler {
    /**
     * Callbacks waiting for main-thread messages; index 0 is the one the next delivered message
     * runs.
     */
    private static Vector<AsynchroCallback> yMainLooperCallerList;
    /**
     * Same FIFO queue for the background-thread handler.
     */
    private static Vector<AsynchroCallback> yUserLooperCallerList;


    /**
     * Receives the fields of the Message that was sent with it, so a job can pass data to its own
     * callback.
     */
    public static interface AsynchroCallback {
        public void run(int what, int arg1, int arg2, Object obj);
    }

    /**
     * Created on first use and kept for the life of the process.
     */
    private static Handler yGHandlerMainThread = null;
    private static Handler yGHandlerUserThread = null;
    /**
     * Started once by handlerUserThread() and never restarted; it carries every user-thread job.
     */
    private static HandlerThread yHandlerThread = null;
    private static Looper yUserLooper = null;

    /**
     * Not synchronized itself, but every job method calls it while holding the class lock.
     */
    public static final Handler handlerMainThread() {
        if (yGHandlerMainThread == null) {
            // 绑定主线程Looper的Handler，回调在主线程执行
            yGHandlerMainThread = new Handler(Looper.getMainLooper()) {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    // A message with no queued callback is dropped instead of throwing.
                    if (yMainLooperCallerList != null && yMainLooperCallerList.size() > 0) {
                        AsynchroCallback caller = yMainLooperCallerList.remove(0);
                        if (caller != null) {
                            caller.run(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
            };
        }
        return yGHandlerMainThread;
    }

    /**
     * Synchronized so concurrent first calls start only one HandlerThread.
     */
    public static final synchronized Handler handlerUserThread() {
        if (yGHandlerUserThread == null) {
            // getLooper() blocks until the started thread has created its Looper, so start() must
            // come first.
            yHandlerThread = new HandlerThread("yiGlobalThreadHandler");
            yHandlerThread.start();
            // 获得HandlerThread的Looper对象
            yUserLooper = yHandlerThread.getLooper();
            yGHandlerUserThread = new Handler(yUserLooper) {
                @SuppressLint("NewApi")
                @Override
                public void handleMessage(Message msg) {
                    if (yUserLooperCallerList != null && yUserLooperCallerList.size() > 0) {
                        AsynchroCallback caller = yUserLooperCallerList.remove(0);
                        if (caller != null) {
                            caller.run(msg.what, msg.arg1, msg.arg2, msg.obj);
                        }
                    }
                }
            };
        }
        return yGHandlerUserThread;
    }

    /**
     * Queues the callback before sending, so the message can never reach handleMessage ahead of
     * its callback.
     */
    public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback, int what) {
        if (yMainLooperCallerList == null) {
            yMainLooperCallerList = new Vector<AsynchroCallback>();
        }
        yMainLooperCallerList.add(callback);
        handlerMainThread().sendEmptyMessage(what);
    }

    public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback, int what, int arg1) {
        if (yMainLooperCallerList == null) {
            yMainLooperCallerList = new Vector<AsynchroCallback>();
        }
        yMainLooperCallerList.add(callback);
        Message.obtain(handlerMainThread(), what, arg1, 0).sendToTarget();
    }

    public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback, int what, int arg1, int arg2) {
        if (yMainLooperCallerList == null) {
            yMainLooperCallerList = new Vector<AsynchroCallback>();
        }
        yMainLooperCallerList.add(callback);

        Message.obtain(handlerMainThread(), what, arg1, arg2).sendToTarget();
    }

    public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback, int what, Object obj) {
        if (yMainLooperCallerList == null) {
            yMainLooperCallerList = new Vector<AsynchroCallback>();
        }
        yMainLooperCallerList.add(callback);

        Message.obtain(handlerMainThread(), what, obj).sendToTarget();
    }

    public static synchronized void doMainThreadAsynchronousJob(AsynchroCallback callback, int what, int arg1, int arg2, Object obj) {
        if (yMainLooperCallerList == null) {
            yMainLooperCallerList = new Vector<AsynchroCallback>();
        }
        yMainLooperCallerList.add(callback);

        Message.obtain(handlerMainThread(), what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * Same pairing as the main-thread variants, but the callback runs on the shared background
     * thread, one job at a time in send order.
     */
    public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback, int what) {
        if (yUserLooperCallerList == null) {
            yUserLooperCallerList = new Vector<AsynchroCallback>();
        }
        yUserLooperCallerList.add(callback);

        handlerUserThread().sendEmptyMessage(what);
    }


    public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback, int what, Object obj) {
        if (yUserLooperCallerList == null) {
            yUserLooperCallerList = new Vector<AsynchroCallback>();
        }
        yUserLooperCallerList.add(callback);

        Message.obtain(handlerUserThread(), what, obj).sendToTarget();
    }

    public static synchronized void doUserThreadAsynchronousJob(AsynchroCallback callback, int what, int arg1, int arg2, Object obj) {
        if (yUserLooperCallerList == null) {
            yUserLooperCallerList = new Vector<AsynchroCallback>();
        }
        yUserLooperCallerList.add(callback);

        Message.obtain(handlerUserThread(), what, arg1, arg2, obj).sendToTarget();
    }



    /**
     * Quits the background looper when an instance is finalized; any Throwable, including one from
     * a looper never created, is swallowed.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            yUserLooper.quit();
        } catch (Throwable e) {
        }
    }

}
