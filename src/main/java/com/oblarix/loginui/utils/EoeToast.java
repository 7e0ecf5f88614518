/*
 * A Toast whose view is replaced by a custom layout holding one TextView, so both setText
 * overloads write into that TextView instead of the default toast text.
 */
package com.oblarix.loginui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarix.mylibrary.R;

public class EoeToast extends Toast {
    private TextView tv;

    public EoeToast(Context context) {
        super(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches to it and returns that root, not the layout;
        // findViewById still finds toast_tv either way.
        View view = inflate.inflate(R.layout.eoe_toast, (ViewGroup) getView());
        tv = (TextView) view.findViewById(R.id.toast_tv);
        this.setView(view);
    }

    public void setText(String msg) {
        tv.setText(msg);
    }

    @Override
    public void setText(int msg) {
        tv.setText(msg);
    }

}
