/*
 * Runs the password login screen, offering a normal login, an auto login and links to
 * registration, SMS login and close through EoeActModel. A normal login checks the inputs, then
 * either fetches author info first or logs in directly. Success callbacks from a shared LoginModel
 * chain the next request until the token arrives, and then the screen closes after 500 ms. The
 * phone and password typed by the user are kept in fields, so the AUTHOR step can log in with them
 * later.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

public class FgmtLogin extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {

    /**
     * Layout id inflated by onCreateView.
     */
    public final int getResId() {
        return R.layout.act_login;
    }

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //登陆按钮
    private Button yLoginBtn;
    private Button yLoginAutoBtn;
    private Button yLoginNormalBtn;
    private Button ySwithToRegist;
    private Button ySwitchToSms;

    private TextView ySmsLogin;
    private TextView yVoiceVerifyTextView;
    private View yViewExpandRightLeftBtn;
    private Button yBtnClose;




    //手机号码输入框
    private EditText yPhoneNumber;
    //密码输入框
    private EditText yPassword;

    private View yCtrRect;

    /**
     * Created on first use by loginModel(); the callbacks and autoLogin also read this field
     * directly.
     */
    private LoginModel yLoginModel;

    //登陆提示指示器
    private EoeProcessView yProcessView;

    //当前登陆的手机号码
    private String yCurLoginPhone;
    //当前登陆的密码
    private String yCurLoginPsw;

    /**
     * Hides the keyboard when the container gains focus; losing focus does nothing.
     */
    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus == true) {
                hiddenKeyBoad();
            }

        }
    };

    public FgmtLogin() {
        // Required empty public constructor
    }

    /**
     * 创建登陆活动.
     * @param param1
     * @param param2
     * @return
     */
    public static FgmtLogin newInstance(String param1, String param2) {
        FgmtLogin fragment = new FgmtLogin();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 生命周期回调，界面创建时调用
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(getResId(), container, false);

        yLoginBtn = (Button)contentView.findViewById(R.id.mp_submit_btn);
        // This screen hides the single submit button and shows separate normal and auto login
        // buttons in its place.
        yLoginBtn.setVisibility(View.GONE);
        yLoginNormalBtn = (Button)contentView.findViewById(R.id.mp_submit_btn_login_normal);
        yLoginNormalBtn.setVisibility(View.VISIBLE);
        yLoginNormalBtn.setOnClickListener(this);

        yLoginAutoBtn = (Button)contentView.findViewById(R.id.mp_submit_btn_login_auto);
        yLoginAutoBtn.setVisibility(View.VISIBLE);
        yLoginAutoBtn.setOnClickListener(this);

        ySwithToRegist = (Button)contentView.findViewById(R.id.lgn_registnow_btn);
        ySwithToRegist.setOnClickListener(this);

        ySmsLogin = (TextView)contentView.findViewById(R.id.lgn_sms_ln_textview);
        // setFlags replaces every paint flag with the underline flag, so antialiasing has to be
        // switched back on after it.
        ySmsLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ySmsLogin.getPaint().setAntiAlias(true);
        ySwitchToSms =  (Button)contentView.findViewById(R.id.lgn_to_sms_lgn);
        ySwitchToSms.setOnClickListener(this);

        yVoiceVerifyTextView =  (TextView)contentView.findViewById(R.id.lgn_voice_vc_text);
        // This screen hides the voice-verification text and the get-code button, since password
        // login needs neither.
        yVoiceVerifyTextView.setVisibility(View.GONE);

        contentView.findViewById(R.id.lgn_obt_vcd_btn).setVisibility(View.GONE);

        yPhoneNumber = (EditText)contentView.findViewById(R.id.lgn_phnnum_textview);
        yPassword = (EditText)contentView.findViewById(R.id.lgn_psw_textview);

        yCtrRect = contentView.findViewById(R.id.lgn_rect);
        // Focus on the container hides the keyboard for both fields.
        yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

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

    /**
     * 实现点击监听接口.<br>
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the expand area and the register button both open the
        // registration screen.
        int id = v.getId();
        if(id == R.id.mp_submit_btn_login_normal) {
            login();
        }else if(id == R.id.mp_submit_btn_login_auto ) {
            autoLogin();
        } else if(id == R.id.lgn_view_expand_click
                || id == R.id.lgn_registnow_btn) {
            EoeActModel.instance().switchToRegistFregment();
        }else if(id == R.id.lgn_to_sms_lgn) {
            EoeActModel.instance().switchToSmsLoginFregment();
        } else if(id == R.id.btn_close_expend) {
            EoeActModel.instance().finish();
        }

    }

    /**
     * 查询结果回调
     * @param index
     * @param cache
     */
    @Override
    public void querySucceed(int index, boolean cache) {
        // Dismisses progress on every success, including intermediate steps, so later steps of the
        // chain run with no progress view shown.
        hideProcessBar();
        // Login runs as a chain. Success on LOGIN or AUTOLOGIN fetches the token,
        // success on AUTHOR logs in, and OBTOKEN means login is complete.
        switch (index) {
            //登陆成功，获取token
            case LoginModel.KPROTOCOL_INDEX_LOGIN:
            case LoginModel.KPROTOCOL_INDEX_AUTOLOGIN:
            {
                // Both normal and auto login continue by fetching the token; its success arrives
                // as OBTOKEN.
                yLoginModel.obToken();
            }
            break;

            //获取AuthorInfo成功，登陆
            case LoginModel.KPROTOCOL_INDEX_AUTHOR: {
                // Uses the phone and password that login() saved before it requested the author
                // info.
                yLoginModel.login(yCurLoginPhone, yCurLoginPsw);
            }
            break;

            //登陆完成
            case LoginModel.KPROTOCOL_INDEX_OBTOKEN: {
                hideProcessBar();
                // The screen closes on the main thread 500 ms after the token arrives.
                AsynchronousHandler.handlerMainThread().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EoeActModel.instance().finish();
                    }
                }, 500);
            }
            break;

            default:
            {

            }
            break;
        }


    }

    /**
     * 查询发生异常回调.
     * @param index
     * @param result
     * @param cache
     */
    @Override
    public void queryFalied(int index, int result, boolean cache) {
        // Every failure, at any step of the chain, dismisses progress and shows the model's
        // message for that request index.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yLoginModel.getResultMsg(index));
    }

    /**
     * 获取M层句柄. <br>
     * @return
     */
    private LoginModel loginModel() {
        // Creates the model once and registers this fragment as its listener.
        if(yLoginModel == null) {
            yLoginModel = new LoginModel();
            yLoginModel.registeListener(this);
        }
        return yLoginModel;
    }

    /**
     * 调用登陆.<br>
     */
    private void login() {
        // The phone must be exactly 11 characters long; any other length shows the error toast and
        // stops there.
        yCurLoginPhone = yPhoneNumber.getText().toString();
        if( (yCurLoginPhone == null )
                || (yCurLoginPhone != null && yCurLoginPhone.length() != 11) ) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
        }else {

            yCurLoginPsw = yPassword.getText().toString();
            if( (yCurLoginPsw == null )
                    || (yCurLoginPsw!= null && yCurLoginPsw.length() == 0) ) {
                EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            }else {
                // With no stored author info, the author request goes first and its success
                // triggers the login; otherwise the login is sent directly.
                if(YiMarketSoftwareParameter.loginAthorCold() == null) {
                    loginModel().author();
                }else {
                    loginModel().login(yCurLoginPhone, yCurLoginPsw);
                }
                // Progress is shown in both branches and dismissed by the first callback that
                // comes back.
                showProcessBar("登陆中");
            }
        }


    }


    /**
     * 自动登陆.<br>
     */
    private void autoLogin() {
        // If autoLogin() returns false, the token is fetched directly; if it returns true, an
        // AUTOLOGIN success later leads to the same token request.
        if (!loginModel().autoLogin()) {
            yLoginModel.obToken();
        }
        showProcessBar("登陆中");
    }

    /**
     * 隐藏安卓自带键盘
     */
    private void hiddenKeyBoad() {
        // Requires an attached activity; hides the keyboard for both input fields.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yPhoneNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yPassword.getWindowToken(), 0);


    }

    /**
     * 显示进度条.<br>
     */
    private void showProcessBar(String msg) {
        // Replaces the stored view with a new one each call; hideProcessBar dismisses whichever is
        // stored.
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();


    }

    private void hideProcessBar() {
        if(yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }

    }
}
