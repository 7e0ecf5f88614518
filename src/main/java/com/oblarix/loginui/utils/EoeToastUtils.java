/*
 * Static helpers that show EoeToast messages in two ways. The cover variants reuse one shared
 * toast, replacing its text and duration. The makeToast variants create a fresh toast for each
 * call. The shared toast is created lazily on first use and then kept in a static field.
 */
package com.oblarix.loginui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 统一Toast提示方式
 */
public class EoeToastUtils {

    // 全局Toast（不允许重复弹出）
    private static EoeToast mToast = null;


    // 立即弹出Toast（复用全局Toast）
    public static void makeToastCover(Context context, String message,
                                      int duration) {
        // Null or empty text is ignored and nothing is shown; the int overloads have no such
        // check.
        if (message == null || message.length() == 0)
            return;

        if (mToast == null) {
            // The application context is used because the toast stays in a static field, longer
            // than the caller's context lives.
            mToast = new EoeToast(context.getApplicationContext());
        }
        mToast.setText(message);
        mToast.setDuration(duration);
        mToast.show();
    }

    // 立即弹出Toast（复用全局Toast）
    public static void makeToastCover(Context context, int message, int duration) {
        // The int message goes to EoeToast.setText(int), which passes it to TextView as a string
        // resource id.
        if (mToast == null) {
            mToast = new EoeToast(context.getApplicationContext());
        }
        mToast.setText(message);
        mToast.setDuration(duration);
        mToast.show();
    }

    // 弹出普通风格的Toast
    public static void makeToast(Context context, String message, int duration) {
        if (message == null || message.length() == 0)
            return;

        // Each call builds its own toast from the given context, so separate calls show as
        // separate toasts.
        EoeToast toast = new EoeToast(context);
        toast.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    // 弹出普通风格的Toast
    public static void makeToast(Context context, int message, int duration) {

        EoeToast toast = new EoeToast(context);
        toast.setText(message);
        toast.setDuration(duration);
        toast.show();
    }

    // 立即弹出Toast（复用全局Toast）
    public static void makeToastCover(Context context, String message) {
        if (message == null || message.length() == 0)
            return;

        if (mToast == null) {
            mToast = new EoeToast(context.getApplicationContext());
        }
        mToast.setText(message);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    // 弹出普通风格的Toast
    public static void makeToast(Context context, String message) {
        if (message == null || message.length() == 0)
            return;

        EoeToast toast = new EoeToast(context);
        toast.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

}
