/*
 * Drives a screen that moves the account's bound phone number to a new one: the user requests an
 * SMS code for the current number and for the new number, enters both codes, and submits. Button
 * clicks go through onClick to private request methods, which call a lazily created
 * ResetPhoneModel that reports back through querySucceed and queryFalied. yQueryType records which
 * number the latest SMS request was for, so the shared SENDSMS success can restart the matching
 * 60-second countdown. A progress view is shown while an SMS request is out and is dismissed on
 * either callback. onDestroyView cancels both timers and releases the model.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.Models.ResetPhoneModel;
import com.oblarix.loginui.utils.CountDownTimer;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FgmtResetPhone#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FgmtResetPhone extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText yEditTextOldVCode;
    private EditText yEditTextNewVCode;
    private EditText yEditTextNewPhoneNumber;

    private Button yBtnVCodeOld;
    private Button yBtnVcodeNew;
    private Button yBtnBand;

    private TextView yTextViewTitle;
    private TextView yCountDownOld;
    private TextView yCountDownNew;
    private CountDownTimer yCountTimeOld;
    private CountDownTimer yCountTimerNew;

    private ImageView yBackImg;

    private View yCtrlRect;

    private EoeProcessView yProcessView;

    /**
     * Created on first use by resetPhoneModel(), which also registers this fragment for its
     * callbacks; the callbacks read this field directly because a reply only comes after a request
     * has created it.
     */
    private ResetPhoneModel yResetPhoneModel;

    /**
     * Which number the most recent SMS request targeted; it is ENone from onCreate until the first
     * request.
     */
    private TQUERYSMS yQueryType;

    /**
     * Attached to the background rectangle, so tapping outside the fields moves focus there and
     * dismisses the soft keyboard.
     */
    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                FgmtResetPhone.this.hiddenKeyBoad();
            }
        }
    };


    public FgmtResetPhone() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FgmtResetPhone.
     */
    public static FgmtResetPhone newInstance(String param1, String param2) {
        FgmtResetPhone fragment = new FgmtResetPhone();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        yQueryType = TQUERYSMS.ENone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView =  inflater.inflate(R.layout.act_modify_banded_phone, container, false);

        yBtnVCodeOld = (Button)contentView.findViewById(R.id.mp_btn_vcd_old);
        yBtnVCodeOld.setOnClickListener(this);

        yBtnVcodeNew = (Button)contentView.findViewById(R.id.mp_btn_vcd_new);
        yBtnVcodeNew.setOnClickListener(this);

        yBtnBand = (Button)contentView.findViewById(R.id.mp_submit_btn);
        yBtnBand.setOnClickListener(this);

        yCountDownOld = (TextView)contentView.findViewById(R.id.mp_textview_countdown_old);

        yCountDownNew = (TextView)contentView.findViewById(R.id.mp_textview_countdown_new);

        yEditTextOldVCode = (EditText)contentView.findViewById(R.id.mp_vcd_editTxt);

        yEditTextNewVCode = (EditText)contentView.findViewById(R.id.mp_nnpn_editTxt);

        yEditTextNewPhoneNumber = (EditText)contentView.findViewById(R.id.mp_npn_editTxt);

        yCtrlRect = contentView.findViewById(R.id.mp_rect);
        yCtrlRect.setOnFocusChangeListener(yOnFocusChangeListener);

        yTextViewTitle = (TextView)contentView.findViewById(R.id.mp_phonenumber);

        // Show the bound phone number masked, keeping only its first and last three digits
        String userName = YiMarketSoftwareParameter.userName();
        // For a stored number such as 13800001234 the title keeps 138 before the mask and 234
        // after it.
        yTextViewTitle.setText(String.format("密保手机：%s - XXXX - %s", userName.substring(0, 3), userName.substring(userName.length() - 3)));

        yBackImg = (ImageView)contentView.findViewById(R.id.mp_back);
        yBackImg.setOnClickListener(this);

        return contentView;
    }

    private void freshTile(){
        String userName = YiMarketSoftwareParameter.userName();
        // The length above 6 keeps the two three-character slices from overlapping, and the null
        // checks make this a no-op when there is no view or no stored number.
        if(yTextViewTitle != null && userName != null && userName.length() > 6){
            yTextViewTitle.setText(String.format("密保手机：%s - XXXX - %s", userName.substring(0, 3), userName.substring(userName.length() - 3)));
        }
    }

    @Override
    public void onDestroyView() {
        // Called before super, so the timers and the model are stopped while the views they write
        // to still exist.
        clearEnvirment();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.mp_btn_vcd_old){
            queryOldPhoneSmsCode();
            // The countdown starts here right away; on SENDSMS success querySucceed starts it
            // again from 60, because beginCountDownOld cancels any running timer first.
            beginCountDownOld();
        }else if(resId == R.id.mp_btn_vcd_new){
            // The new-number countdown is started inside queryNewPhoneSmsCode, and only after its
            // number check passes.
            queryNewPhoneSmsCode();
        }else if(resId == R.id.mp_submit_btn){
            resetPhone();
        }else if(resId == R.id.mp_back){
            EoeActModel.instance().switchToPersonalCenterFragment();
        }
    }

    @Override
    public void querySucceed(int index, boolean cache) {
        // Every success first dismisses the progress view and shows the model's message for that
        // protocol index.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yResetPhoneModel.getResultMsg(index));
        switch (index){
            // SMS code requested
            case ResetPhoneModel.KPROTOCOL_INDEX_SENDSMS:
                // ENone matches no case, so a SENDSMS success with no recorded target starts no
                // timer.
                switch (yQueryType){
                    case EOld:
                        beginCountDownOld();
                        break;
                    case ENew:
                        beginCountDownNew();
                        break;
                }
                break;
            // phone number changed
            case ResetPhoneModel.KPROTOCOL_INDEX_MDFYPH:
                // The entered new number becomes the stored user name, and freshTile redraws the
                // masked title from it.
                YiMarketSoftwareParameter.setUserName(yEditTextNewPhoneNumber.getText().toString());
                freshTile();
                break;
        }
    }

    @Override
    public void queryFalied(int index, int result, boolean cache) {
        // A failure only closes the progress view and shows the model's message; the switch below
        // takes no per-protocol action, so running countdowns keep going.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yResetPhoneModel.getResultMsg(index));
        switch (index){
            case ResetPhoneModel.KPROTOCOL_INDEX_SENDSMS:
                break;
            case ResetPhoneModel.KPROTOCOL_INDEX_MDFYPH:
                break;
        }
    }
    /**
     * Every request goes through here, so the first one creates the model and registers this
     * fragment with it; later calls return the same instance.
     */
    private ResetPhoneModel resetPhoneModel(){
        if(yResetPhoneModel == null){
            yResetPhoneModel = new ResetPhoneModel();
            yResetPhoneModel.registeListener(this);
        }
        return yResetPhoneModel;
    }

    private void clearEnvirment(){
        cancelCountOld();
        cancelCountNew();
        // The model exists only if some request was made.
        if(yResetPhoneModel != null){
            yResetPhoneModel.unregistAllListener();
            yResetPhoneModel.clearEnvirment();
        }
    }

    private void queryOldPhoneSmsCode(){
        // Set before the request so the SENDSMS callback restarts the old-number countdown; the
        // current number is taken from the stored user name, and the second argument is an empty
        // string.
        yQueryType = TQUERYSMS.EOld;
        resetPhoneModel().querySms(YiMarketSoftwareParameter.userName(), "");
        showProcessBar("请求中");
    }

    private void queryNewPhoneSmsCode(){
        // Set before the length check, so it stays ENew even when the check returns early.
        yQueryType = TQUERYSMS.ENew;
        String newMobile = yEditTextNewPhoneNumber.getText().toString();
        // Only the character count is checked: exactly 11, as in 13800001234; anything else shows
        // a toast and sends nothing.
        if(newMobile == null || newMobile.length() != 11){
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
            return;
        }
        resetPhoneModel().querySms(newMobile, "");
        showProcessBar("请求中");
        beginCountDownNew();
    }

    private void resetPhone(){
        // Checks run in order: new number of length 11, old code non-empty, new code non-empty,
        // and new number different from the stored one. The first failure shows a toast and stops.
        String newMobile = yEditTextNewPhoneNumber.getText().toString();
        if(newMobile == null || newMobile.length() != 11){
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
            return;
        }
        String oldSms = yEditTextOldVCode.getText().toString();
        if(oldSms == null || oldSms.length() == 0){
            EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            return;
        }
        String newSms = yEditTextNewVCode.getText().toString();
        if(newSms == null || newSms.length() == 0){
            EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            return;
        }

        if(YiMarketSoftwareParameter.userName().equals(newMobile)){
            EoeToastUtils.makeToast(getActivity(), "新旧手机一致，无需更改");
            return;
        }

        // No progress view is opened for this request; hideProcessBar in the callbacks does
        // nothing when yProcessView is null.
        resetPhoneModel().resetPhone(oldSms, newSms, newMobile);
    }

    private void beginCountDownOld(){
        // Cancelling first keeps at most one old-number timer running and restarts the display at
        // 60.
        cancelCountOld();
        yBtnVCodeOld.setVisibility(View.INVISIBLE);
        yCountDownOld.setVisibility(View.VISIBLE);
        // Runs 60 seconds in total with a tick each second; integer division shows 45500 ms left
        // as 45S.
        yCountTimeOld = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                yCountDownOld.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                finishCountDownOld();
            }
        }.start();
    }

    private void finishCountDownOld(){
        // Clearing the field makes a later cancelCountOld a no-op, so a finished timer is not
        // cancelled again.
        yCountTimeOld = null;
        yBtnVCodeOld.setVisibility(View.VISIBLE);
        yCountDownOld.setVisibility(View.INVISIBLE);
    }

    private void cancelCountOld(){
        if(yCountTimeOld != null){
            yCountTimeOld.cancel();
            finishCountDownOld();
        }
    }

    private void beginCountDownNew(){
        // Follows the same pattern as the old-number countdown, with its own timer field, button
        // and label.
        cancelCountNew();
        yBtnVcodeNew.setVisibility(View.INVISIBLE);
        yCountDownNew.setVisibility(View.VISIBLE);
        yCountTimerNew = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                yCountDownNew.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                finishCountDownNew();
            }
        }.start();
    }

    private void finishCountDownNew(){
        yCountTimerNew = null;
        yBtnVcodeNew.setVisibility(View.VISIBLE);
        yCountDownNew.setVisibility(View.INVISIBLE);
    }

    private void cancelCountNew(){
        if(yCountTimerNew != null){
            yCountTimerNew.cancel();
            finishCountDownNew();
        }
    }

    /**
     * Hides the soft keyboard for the windows of both code fields; it runs when the background
     * rectangle takes focus.
     */
    private void hiddenKeyBoad(){
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yEditTextOldVCode.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yEditTextNewVCode.getWindowToken(), 0);
    }

    /**
     * Target of the last SMS request: none yet, the current bound number, or the new number.
     */
    enum TQUERYSMS{
        ENone,
        EOld,
        ENew,
    } 

    private void showProcessBar(String msg){
        // Each call creates and shows a fresh progress view, and only the newest one is kept in
        // yProcessView.
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();
    }

    private void hideProcessBar(){
        // Dismissing and nulling the view makes repeated calls from several callbacks harmless.
        if(yProcessView != null){
            yProcessView.dismiss();
            yProcessView = null;
        }
    }
}
