/*
 * Shows the signed-in user's account page: a greeting built from the stored user name with its
 * middle masked, plus buttons for real-name verification, password reset, phone reset, contact,
 * logout and closing. Each click is routed to the shared EoeActModel singleton, which performs the
 * screen switch or exit. onStart rebuilds the greeting only after the reset-phone flow has raised
 * its flag on that model, and then lowers the flag.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.loginui.utils.YiSaveToFile;
import com.oblarix.mylibrary.R;

public class FgmtPersonalCenter extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button yBtnIdentity;
    private Button yBtnResetPsw;
    private Button yBtnResetPhone;
    private Button yBtnContactUs;
    private Button yBtnLogout;
    private Button yBtnClose;
    private TextView yTextViewTitle;

    public static FgmtPersonalCenter newInstance(String param1, String param2) {
        FgmtPersonalCenter fragment = new FgmtPersonalCenter();
        return fragment;
    }

    public FgmtPersonalCenter() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.act_personal_center, container, false);

        yBtnIdentity = (Button) contentView.findViewById(R.id.btn_psn_idnt);
        yBtnIdentity.setOnClickListener(this);
        yBtnResetPsw = (Button) contentView.findViewById(R.id.btn_psn_reset_psw);
        yBtnResetPsw.setOnClickListener(this);
        yBtnResetPhone = (Button) contentView.findViewById(R.id.btn_psn_reset_phone);
        yBtnResetPhone.setOnClickListener(this);
        yBtnContactUs = (Button) contentView.findViewById(R.id.btn_psn_contactus);
        yBtnContactUs.setOnClickListener(this);
        yBtnLogout = (Button)contentView.findViewById(R.id.btn_psn_logout);
        yBtnLogout.setOnClickListener(this);

        yTextViewTitle = (TextView) contentView.findViewById(R.id.txtview_psn_title);
        // Show the user name with its middle part masked
        String phoneNumber = YiMarketSoftwareParameter.userName();
        // Keeps the first three and last three characters, e.g. 13812345678 becomes "Hi,138 - XXXX
        // - 678". A name shorter than three characters makes substring throw
        // StringIndexOutOfBoundsException.
        yTextViewTitle.setText(String.format("Hi,%s - XXXX - %s", phoneNumber.substring(0, 3),
                phoneNumber.substring(phoneNumber.length() - 3)));
        yTextViewTitle.setGravity(Gravity.CENTER);
        yBtnClose = (Button) contentView.findViewById(R.id.btn_close_expend);
        yBtnClose.setOnClickListener(this);

        YiSaveToFile.saveClassToFile();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag lets the greeting follow a phone change. It is cleared first so later restarts
        // skip the rebuild, then the title is rebuilt with the same masking as onCreateView.
        if (EoeActModel.instance().backfromResetPhone()) {
            EoeActModel.instance().setBackFromResetPhone(false);
            String phoneNumber = YiMarketSoftwareParameter.userName();
            yTextViewTitle.setText(String.format("Hi,%s - XXXX - %s", phoneNumber.substring(0, 3),
                    phoneNumber.substring(phoneNumber.length() - 3)));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares the view id against each button id in turn; an id matching none of
        // them does nothing.
        int resid = v.getId();
        if (resid == R.id.btn_psn_idnt) {
            // Verification is offered only when not yet done. Otherwise a toast reports that it is
            // already complete and no screen switch happens.
            if (YiMarketSoftwareParameter.realNamed()) {
                EoeToastUtils.makeToast(getActivity(), "实名认证已完成");
            } else {
                EoeActModel.instance().switchToRealNameID();
            }
        } else if (resid == R.id.btn_psn_reset_psw) {
            EoeActModel.instance().switchToResetPasswordFragment();
        } else if (resid == R.id.btn_psn_reset_phone) {
            EoeActModel.instance().switchToResetPhoneFragment();
        } else if (resid == R.id.btn_psn_contactus) {
            EoeActModel.instance().switchToContactFragment();
        } else if (resid == R.id.btn_psn_logout) {
            EoeActModel.instance().logout();
        } else if (resid == R.id.btn_close_expend) {
            // Closing goes through the model's finish, the same call the registration screen makes
            // after a token is obtained.
            EoeActModel.instance().finish();
        }
    }

    /**
     * Model results are not handled here; both callback bodies are empty and exist to satisfy
     * EoeModelBase.ModelCallback.
     */
    @Override
    public void querySucceed(int queryID, boolean isVogueData) {

    }

    @Override
    public void queryFalied(int queryID, int errorType, boolean isVogueData) {

    }
}
