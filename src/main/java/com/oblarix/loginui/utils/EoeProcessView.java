/*
 * Shows a wait dialog with a single message line, sized to three fifths of the screen width. The
 * message can be given to the constructor or set later through setMsg, before or after the
 * dialog's view exists. show and dismiss skip the underlying call when the owning Activity is
 * finishing or destroyed.
 */
package com.oblarix.loginui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblarix.mylibrary.R;

/**
 * 等待框的控制操作
 */
public class EoeProcessView extends AlertDialog {

    private String msg;
    private TextView tv_msg;

    public EoeProcessView(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    public EoeProcessView(Context context) {
        super(context);
    }

    public void setMsg(String msg) {
        this.msg = msg;
        // Before onCreate the view is not yet inflated, so only the field is updated and onCreate
        // applies it.
        if (tv_msg != null) {
            tv_msg.setText(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.dialog_wait, null, false);
        v.setVisibility(View.VISIBLE);
        tv_msg = (TextView) v.findViewById(R.id.loading_text);
        tv_msg.setText(msg);
        setContentView(v);
        setCanceledOnTouchOutside(true);
        initLayout();
    }

    private void initLayout() {
        //设置显示的内容的大小
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Multiplying before dividing keeps integer precision; a 1080-pixel display gives 1080*3/5
        // = 648 pixels.
        int width = wm.getDefaultDisplay().getWidth() * 3 / 5;
        // 获取当前window，进行修改
        Window window = this.getWindow();
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        Context context = getContext();
        // A non-Activity context has no finishing state to check, so the dialog is shown directly.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (!act.isFinishing()) {
                super.show();
            }
        } else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // Dismiss is skipped once the Activity reports destroyed; other contexts always
            // dismiss.
            if (!act.isDestroyed()) {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }

    }

}
