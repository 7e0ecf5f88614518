/*
 * Runs the phone-binding screen: the user enters a phone number, asks for an SMS code, types the
 * code and submits both. Requests go through a LoginModel that is created on first use and reports
 * back to this fragment through querySucceed or queryFalied, keyed by a request index. A
 * successful SMS request starts a 60-second countdown that hides the request button. A successful
 * binding records the login type and open id and access token, then closes through EoeActModel
 * after 500 ms. The progress view, the countdown timer and the model are fields shared by these
 * steps, and onDetach cancels a running countdown.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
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
 * 绑定手机号码Fragment.<br>
 */
public class FgmtBandPhone extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {

    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Returns the same layout id that onCreateView inflates by name.
     */
    public final int getResId(){return R.layout.act_vistor_bondphone;}

    private Button yBtnClose;
    private Button yBtnQueryVCode;
    private Button yBtnSwitchToLogin;
    private Button yBtnBand;

    private EditText yEdtTxtPhoneNumber;
    private EditText yEdtTxtSmsCode;

    private View yCtrRect;
    private View yViewSwitchToLogin;

    private TextView yCountDownTextview;

    private LoginModel yLoginModel;

    /**
     * Holds a countdown only while one is running: beginCountDown sets it, and finishCountDown and
     * onDetach end it.
     */
    private CountDownTimer yCountTimer;

    private EoeProcessView yProcessView;

    /**
     * Last number read from the phone field, overwritten by each code request or bind attempt.
     */
    private String yCurPhoneNumber;



    /**
     * 解决focus出现后，EditText的bug,
     */
    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Reacts only when focus is gained; losing focus leaves the keyboard as it is.
            if(hasFocus == true) {
                hiddenKeyBoad();
            }
        }
    };


    /**
     * 创建绑定手机号码Fragment
     * @param param1
     * @param param2
     */
    public static FgmtBandPhone newInstance(String param1, String param2) {
        FgmtBandPhone fragment = new FgmtBandPhone();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments must be set before the fragment is attached; onCreate reads this bundle back.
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
        // Without arguments, as when built through the plain constructor, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(
                R.layout.act_vistor_bondphone, container, false);

        yEdtTxtPhoneNumber = (EditText)contentView.findViewById(R.id.lgn_phnnum_textview);
        yEdtTxtSmsCode = (EditText)contentView.findViewById(R.id.lgn_psw_textview);
        // Forces plain text input on the code field, whatever input type the layout declares.
        yEdtTxtSmsCode.setInputType(InputType.TYPE_CLASS_TEXT);
        yCountDownTextview = (TextView)contentView.findViewById(R.id.lgn_countdown_textview);

        yBtnClose = (Button)contentView.findViewById(R.id.btn_close_expend);
        yBtnClose.setOnClickListener(this);

        yBtnQueryVCode = (Button)contentView.findViewById(R.id.lgn_obt_vcd_btn);
        yBtnQueryVCode.setOnClickListener(this);

        yBtnBand = (Button)contentView.findViewById(R.id.mp_submit_btn);
        yBtnBand.setOnClickListener(this);

        yViewSwitchToLogin = contentView.findViewById(R.id.lgn_view_expand_click);
        yViewSwitchToLogin.setOnClickListener(this);
        yBtnSwitchToLogin = (Button)contentView.findViewById(R.id.lgn_registnow_btn);
        yBtnSwitchToLogin.setOnClickListener(this);

        yCtrRect = contentView.findViewById(R.id.lgn_rect);
        // Focus on the surrounding container hides the keyboard for both input fields.
        yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

        return contentView;
    }

    /**
     * 解决focus出现后，EditText的bug,
     */
    private void hiddenKeyBoad() {
        // getActivity() must be non-null here, so this only works while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yEdtTxtPhoneNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yEdtTxtSmsCode.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cancels a countdown still running, so its tick and finish callbacks do not touch views
        // after detach.
        if(yCountTimer != null) {
            yCountTimer.cancel();
        }
        super.onDetach();
    }



    @Override
    public void onClick(View v) {
        // Dispatches by view id; the expand area and the register button both lead back to the
        // login screen.
        int id = v.getId();
        if(id == R.id.mp_submit_btn) {
            bandPhone();
        }else if(id == R.id.lgn_obt_vcd_btn ){
            obtainVerfyCode();
        } else if(id == R.id.btn_close_expend) {
            EoeActModel.instance().finish();
        } else if (id == R.id.lgn_view_expand_click
                || id == R.id.lgn_registnow_btn) {
            EoeActModel.instance().switchToLoginFregment();
        }

    }

    /**
     * 查询结果回调
     * @param index
     * @param cache
     */
    @Override
    public void querySucceed(int index, boolean cache) {
        // The index is the request code reported by LoginModel: SMSCODE is the SMS code request
        // and BANDPHONE the phone binding; any other success is ignored.
        switch (index) {
            //请求短信验证码成功
            case LoginModel.KPROTOCOL_INDEX_SMSCODE:
            {
                // Dismisses the progress view that obtainVerfyCode showed, then shows the model's
                // message for the SMS request.
                hideProcessBar();
                EoeToastUtils.makeToast(getActivity(), loginModel()
                        .getResultMsg(LoginModel.KPROTOCOL_INDEX_SMSCODE) );
                // Starts the countdown only after a successful request, so a failed request leaves
                // the request button usable.
                beginCountDown();
            }
            break;

            //绑定手机号码成功
            case LoginModel.KPROTOCOL_INDEX_BANDPHONE: {
                hideProcessBar();
                // The login type is recorded as SMS user, and the guest pair as its regular pair,
                // before the screen closes.
                YiMarketSoftwareParameter.setLoginType(YiMarketSoftwareParameter.TLoginType.ELOGINTYPE_UsrSMS);
                YiMarketSoftwareParameter.setOpenId(YiMarketSoftwareParameter.autoOpenID());
                YiMarketSoftwareParameter.setAccessToken(YiMarketSoftwareParameter.autoAccessToken());
                // The finish is posted to the main-thread handler and runs 500 ms later, not
                // inside this callback.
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
        // Every failure is handled the same way, whatever its index: the progress view is
        // dismissed and the model's message for that index is shown.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yLoginModel.getResultMsg(index));
    }

    /**
     * 获取M层句柄. <br>
     * @return
     */
    private LoginModel loginModel() {
        // Creates the model once and registers this fragment as its listener, so later calls reuse
        // the same registration.
        if(yLoginModel == null) {
            yLoginModel = new LoginModel();
            yLoginModel.registeListener(this);
        }
        return yLoginModel;
    }

    /**
     * 请求验证码
     */
    private void obtainVerfyCode() {
        yCurPhoneNumber = yEdtTxtPhoneNumber.getText().toString();
        // Accepts only exactly 11 characters, with no digit check: a 10-character entry shows the
        // error toast and sends nothing.
        if( (yCurPhoneNumber == null )
                || (yCurPhoneNumber != null && yCurPhoneNumber.length() != 11) ) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
        }else {
            // The request is sent first and the progress view shown after it; either callback
            // dismisses the view.
            loginModel().requestSmsCode(yCurPhoneNumber);
            showProcessBar("请求中");
        }
    }

    /**
     * 绑定手机号码
     */
    private void bandPhone() {
        yCurPhoneNumber = yEdtTxtPhoneNumber.getText().toString();
        if( (yCurPhoneNumber == null )
                || (yCurPhoneNumber != null && yCurPhoneNumber.length() != 11) ) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
        }else {
            String smsCode = yEdtTxtSmsCode.getText().toString();
            // Any non-empty code is accepted here; its correctness is left to the bind request.
            if( (smsCode == null )
                    || (smsCode!= null && smsCode.length() == 0) ) {
                EoeToastUtils.makeToast(getActivity(), "验证码不正确");
            }else {
                loginModel().bandPhone(yCurPhoneNumber, smsCode);
                showProcessBar("正在绑定...");
            }
        }
    }

    /**
     * 开启计时器
     */
    private void beginCountDown() {
        // The request button is hidden for the whole countdown, so no new code can be requested
        // from it until finishCountDown.
        yBtnQueryVCode.setVisibility(View.INVISIBLE);
        yCountDownTextview.setVisibility(View.VISIBLE);
        // Runs 60000 ms with 1000 ms ticks; integer division drops the fraction, so 45500 ms
        // remaining shows as "45S".
        yCountTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                yCountDownTextview.setText(millisUntilFinished/1000 + "S" );
            }

            @Override
            public void onFinish() {
                finishCountDown();
            }
        }.start();
    }

    /**
     * 计时结束时调用.<br>
     */
    private void finishCountDown() {
        // Clearing the field leaves onDetach nothing to cancel once the countdown has ended.
        yCountTimer = null;
        yBtnQueryVCode.setVisibility(View.VISIBLE);
        yCountDownTextview.setVisibility(View.INVISIBLE);

    }

    /**
     * 显示进度条.<br>
     */
    private void showProcessBar(String msg) {
        // Each call builds a new view and stores it, and hideProcessBar dismisses the one held in
        // this field.
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();


    }

    private void hideProcessBar() {
        // The null check makes a second hide, or a hide with nothing shown, do nothing.
        if(yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }

    }

}
