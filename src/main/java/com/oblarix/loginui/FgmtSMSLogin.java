/*
 * Runs SMS-code login on the shared login layout: the user requests a code for an 11-character
 * phone number, then submits the number and the code. onClick sends requests through a lazily
 * created LoginModel. Its callbacks in querySucceed start the next login step, start the 60-second
 * resend countdown, or finish the activity once a token is obtained. The number and code are kept
 * in fields because the login step may be sent later from a callback. onDestroyView cancels the
 * countdown and drops the model.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblarix.loginlib.utils.AsynchronousHandler;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.Models.LoginModel;
import com.oblarix.loginui.utils.CountDownTimer;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FgmtSMSLogin#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FgmtSMSLogin extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {

    private EditText yPhoneNumTextView;
    private EditText yVCodeTextView;

    private Button ySwithToRegist;
    private Button yLoginBtn;
    private Button yVCodeBtn;
    private Button yBtnSwitchToNormalLogin;
    private Button yBtnClose;

    private TextView ySmsVcText;
    private TextView yTitleTextView;
    private TextView yCountDownTextview;
    private TextView yPhoneNumIncorrectTextView;
    private TextView yReadMeTextView;

    private View yCtrRect;
    /**
     * Attached to the background rectangle, so tapping outside the inputs moves focus there and
     * hides the soft keyboard.
     */
    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                FgmtSMSLogin.this.hiddenKeyBoad();
            }
        }
    };

    private View yViewExpandRightLeftBtn;

    /**
     * Created and registered by loginModel(); clearEnvirment nulls it, so a recreated view gets a
     * fresh, freshly registered model.
     */
    private LoginModel yLoginModel;

    /**
     * Kept between calls because, when authorization is needed first, loginBySms runs from the
     * AUTHOR callback with these saved values.
     */
    private String yCurPhoneNumber;
    private String yCurSmsCode;


    private EoeProcessView yProcessView;

    private CountDownTimer yCountTimer;

    public FgmtSMSLogin() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FgmtSMSLogin.
     */
    public static FgmtSMSLogin newInstance(String param1, String param2) {
        FgmtSMSLogin fragment = new FgmtSMSLogin();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.act_login, container, false);

        yPhoneNumTextView = (EditText)contentView.findViewById(R.id.lgn_phnnum_textview);

        // The layout's password field is reused for the SMS code, so its hint and input type are
        // replaced with plain text entry.
        yVCodeTextView = (EditText)contentView.findViewById(R.id.lgn_psw_textview);
        yVCodeTextView.setHint("请输入验证码");
        yVCodeTextView.setInputType(InputType.TYPE_CLASS_TEXT);

        yPhoneNumIncorrectTextView = (TextView)contentView.findViewById(R.id.lgn_phnum_format_incorrect_txtview);

        ySmsVcText = (TextView)contentView.findViewById(R.id.lgn_sms_ln_textview);
        ySmsVcText.setVisibility(View.VISIBLE);
        ySmsVcText.setText("密码登陆");
        ySmsVcText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ySmsVcText.getPaint().setAntiAlias(true);

        ySwithToRegist = (Button)contentView.findViewById(R.id.lgn_registnow_btn);
        ySwithToRegist.setOnClickListener(this);

        yTitleTextView = (TextView)contentView.findViewById(R.id.logintile_text);
        yTitleTextView.setText("验证码登陆");

        yReadMeTextView = (TextView)contentView.findViewById(R.id.lgn_voice_vc_text);
        yReadMeTextView.setVisibility(View.GONE);

        ySwithToRegist.setText("立即注册");

        yCtrRect = contentView.findViewById(R.id.lgn_rect);
        yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

        yVCodeBtn = (Button)contentView.findViewById(R.id.lgn_obt_vcd_btn);
        yVCodeBtn.setOnClickListener(this);

        yLoginBtn = (Button)contentView.findViewById(R.id.mp_submit_btn);
        yLoginBtn.setText("登陆");
        yLoginBtn.setOnClickListener(this);

        yCountDownTextview = (TextView)contentView.findViewById(R.id.lgn_countdown_textview);

        // In this fragment the lgn_to_sms_lgn button switches to the other login fragment through
        // switchToLoginFregment.
        yBtnSwitchToNormalLogin = (Button)contentView.findViewById(R.id.lgn_to_sms_lgn);
        yBtnSwitchToNormalLogin.setOnClickListener(this);

        yViewExpandRightLeftBtn = contentView.findViewById(R.id.lgn_view_expand_click);
        yViewExpandRightLeftBtn.setOnClickListener(this);

        yBtnClose = (Button)contentView.findViewById(R.id.btn_close_expend);
        yBtnClose.setOnClickListener(this);
        return contentView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Called before super, so the timer and the model are released while the views still
        // exist.
        clearEnvirment();
        super.onDestroyView();
    }

    private void clearEnvirment(){
        cancelCountDown();
        if(yLoginModel != null){
            yLoginModel.unregistAllListener();
            yLoginModel.clearEnvirment();
            // Nulling the field makes loginModel() build and register a new model on the next
            // request.
            yLoginModel = null;
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.lgn_obt_vcd_btn){
            yCurPhoneNumber = yPhoneNumTextView.getText().toString();
            // Only an 11-character number is accepted. The resend countdown starts later, when
            // SMSCODE succeeds, not on this click.
            if(yCurPhoneNumber == null || yCurPhoneNumber.length() != 11){
                EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
                return;
            }
            loginModel().requestSmsCode(yCurPhoneNumber);
            showProcessBar("请求中");
        }else if(resId == R.id.lgn_registnow_btn || resId == R.id.lgn_view_expand_click){
            EoeActModel.instance().switchToRegistFregment();
        }else if(resId == R.id.lgn_to_sms_lgn){
            EoeActModel.instance().switchToLoginFregment();
        }else if(resId == R.id.mp_submit_btn){
            login();
        }else if(resId == R.id.btn_close_expend){
            EoeActModel.instance().finish();
        }
    }


    @Override
    public void querySucceed(int index, boolean cache) {
        // Login chain: author() leads to AUTHOR, loginBySms leads to LOGIN, and obToken() leads
        // to OBTOKEN. The progress view stays up until OBTOKEN, SMSCODE or a failure.
        switch(index){
            // logged in: obtain a token next
            case LoginModel.KPROTOCOL_INDEX_LOGIN:
                // Uses the field directly, because this callback only comes from the registered
                // model, which therefore exists.
                yLoginModel.obToken();
                break;
            // authorized: log in with the SMS code
            case LoginModel.KPROTOCOL_INDEX_AUTHOR:
                // Sends the login with the number and code that login() saved before calling
                // author().
                yLoginModel.loginBySms(yCurPhoneNumber, yCurSmsCode);
                break;
            // token obtained: close shortly after showing the message
            case LoginModel.KPROTOCOL_INDEX_OBTOKEN:
                hideProcessBar();
                // The message shown is the result of the LOGIN step, not of OBTOKEN.
                EoeToastUtils.makeToast(getActivity(), yLoginModel.getResultMsg(LoginModel.KPROTOCOL_INDEX_LOGIN));
                AsynchronousHandler.handlerMainThread().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EoeActModel.instance().finish();
                    }
                }, 500L);
                break;
            // SMS code sent
            case LoginModel.KPROTOCOL_INDEX_SMSCODE:
                hideProcessBar();
                EoeToastUtils.makeToast(getActivity(), loginModel().getResultMsg(LoginModel.KPROTOCOL_INDEX_SMSCODE));
                // The countdown hides the request button, so no new code can be asked for until it
                // ends.
                beginCountDown();
                break;
        }
    }

    @Override
    public void queryFalied(int index, int result, boolean cache) {
        // Only querySucceed sends the next request, so a failure at any step ends the chain there;
        // the progress view closes and that step's message is shown.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yLoginModel.getResultMsg(index));
    }
    /**
     * Lazily creates the model and registers this fragment as its listener once, at creation.
     */
    private LoginModel loginModel() {
        if(yLoginModel == null){
            yLoginModel = new LoginModel();
            yLoginModel.registeListener(this);
        }
        return yLoginModel;
    }

    private void login(){

        yCurPhoneNumber = yPhoneNumTextView.getText().toString();
        // Validation runs before any request: first an 11-character number, then a non-empty code;
        // the first failure shows a toast and returns.
        if(yCurPhoneNumber == null || yCurPhoneNumber.length() != 11){
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
            return;
        }
        yCurSmsCode = yVCodeTextView.getText().toString();
        if(yCurSmsCode == null || yCurSmsCode.length() == 0){
            EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            return;
        }
        // Without a stored authorization value the chain starts at author(); otherwise it goes
        // straight to loginBySms.
        if(YiMarketSoftwareParameter.loginAthorCold() == null){
            loginModel().author();
        }else{
            loginModel().loginBySms(yCurPhoneNumber, yCurSmsCode);
        }
        showProcessBar("登陆中");
    }
    private void beginCountDown(){
        // The request button stays hidden for the whole countdown, so a click cannot start a
        // second timer meanwhile.
        yVCodeBtn.setVisibility(View.INVISIBLE);
        yCountDownTextview.setVisibility(View.VISIBLE);
        // Runs 60 seconds in total with a tick each second; integer division shows 45500 ms left
        // as 45S.
        yCountTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                yCountDownTextview.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                finishCountDown();
            }
        }.start();
    }
    private void finishCountDown(){
        // Clearing the field makes a later cancelCountDown a no-op once the timer has finished.
        yCountTimer = null;
        yVCodeBtn.setVisibility(View.VISIBLE);
        yCountDownTextview.setVisibility(View.INVISIBLE);
    }

    private void cancelCountDown(){
        if(yCountTimer != null){
            yCountTimer.cancel();
            finishCountDown();
        }
    }

    private void hiddenKeyBoad(){
        // Hides the soft keyboard for the windows of both input fields.
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yPhoneNumTextView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yVCodeTextView.getWindowToken(), 0);
    }

    private void showProcessBar(String msg){
        // Each call creates and shows a fresh progress view, and only the newest one is kept in
        // yProcessView.
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();
    }

    private void hideProcessBar(){
        // Dismissing and nulling the view makes repeated calls harmless.
        if(yProcessView != null){
            yProcessView.dismiss();
            yProcessView = null;
        }
    }
}
