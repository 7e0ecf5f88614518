package com.oblarix.loginui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.mylibrary.R;

/**
 * Contact screen, opened from the personal center; its back control returns there.
 */
public class FgmtAboutUs extends Fragment implements View.OnClickListener {

    public static FgmtAboutUs newInstance(String param1, String param2) {
        FgmtAboutUs fragment = new FgmtAboutUs();
        return fragment;
    }

    public FgmtAboutUs() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fgmt_about_us, container, false);
        contentView.findViewById(R.id.about_back).setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back) {
            EoeActModel.instance().switchToPersonalCenterFragment();
        }
    }
}
