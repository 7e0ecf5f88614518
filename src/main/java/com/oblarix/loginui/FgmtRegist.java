/*
 * Registration screen built on the login layout. It relabels the login widgets, requests an SMS
 * code for an 11-character phone number, then submits the phone number and code. Requests go
 * through a lazily created RegistModel whose callbacks arrive in querySucceed and queryFalied,
 * keyed by protocol index. A successful SMS request starts a 60-second countdown that hides the
 * code button. A successful registration chains a token request after 500 ms, and a token success
 * finishes through EoeActModel. Each request opens a progress view that its callback dismisses,
 * and the countdown is cancelled when the fragment detaches.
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
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.Models.RegistModel;
import com.oblarix.loginui.utils.CountDownTimer;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

public class FgmtRegist extends Fragment implements View.OnClickListener, EoeModelBase.ModelCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Button yVCodeBtn;
    private Button yRegistBtn;
    private Button yChangeToLogin;
    private EditText yPhoneNumTextView;
    private EditText yVCodeTextView;

    private TextView yPhoneNumIncorrectTextView;
    private TextView ySmsVcText;
    private TextView yCountDownTextview;
    private TextView yReadMeTextView;
    private TextView yTitleTextView;
    private View yViewExpandRightLeftBtn;
    private View yViewExpandRead;
    private Button yBtnClose;
    private View yCtrRect;

    private CountDownTimer yCountTimer;
    private RegistModel yRegistModel;
    private EoeProcessView yProcessView;

    /**
     * Returns the login layout id, the same layout onCreateView inflates, because registration
     * reuses that screen.
     */
    public final int getResId() {
        return R.layout.act_login;
    }

    public static FgmtRegist newInstance(String param1, String param2) {
        FgmtRegist fragment = new FgmtRegist();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FgmtRegist() {
    }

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
        View contentView = inflater.inflate(R.layout.act_login, container, false);
        yPhoneNumTextView = (EditText) contentView.findViewById(R.id.lgn_phnnum_textview);
        // The login password field doubles as the code field: the hint is replaced and the input
        // type set to plain text, so the entered code is shown rather than masked.
        yVCodeTextView = (EditText) contentView.findViewById(R.id.lgn_psw_textview);
        yVCodeTextView.setHint("请输入验证码");
        yVCodeTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        //inflate the wrong message textview
        yPhoneNumIncorrectTextView = (TextView) contentView.findViewById(R.id.lgn_phnum_format_incorrect_txtview);
        //inflate the sms vc textview
        ySmsVcText = (TextView) contentView.findViewById(R.id.lgn_sms_ln_textview);
        // Hidden with INVISIBLE, so it still takes its space in the layout.
        ySmsVcText.setVisibility(View.INVISIBLE);
        //inflate the change to login button
        yChangeToLogin = (Button) contentView.findViewById(R.id.lgn_registnow_btn);
        yChangeToLogin.setOnClickListener(this);
        //inflate tile test view
        yTitleTextView = (TextView) contentView.findViewById(R.id.logintile_text);
        yTitleTextView.setText("注册");
        //inflate the read me test view
        yReadMeTextView = (TextView) contentView.findViewById(R.id.lgn_voice_vc_text);
        yReadMeTextView.setText("注册及登陆即表示允许隐私条款");
        // Underlined so it reads as a link; tapping it or the lgn_exp_readme_view area opens the
        // web view with the registration source flag.
        yReadMeTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yReadMeTextView.getPaint().setAntiAlias(true);
        yReadMeTextView.setOnClickListener(this);
        //set the change to login text
        yChangeToLogin.setText("立即登陆");
        //set the ctr rect focus change listener
        yCtrRect = contentView.findViewById(R.id.lgn_rect);
        yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);
        //inflate the verification code button
        yVCodeBtn = (Button) contentView.findViewById(R.id.lgn_obt_vcd_btn);
        yVCodeBtn.setOnClickListener(this);
        //inflate the regist button
        yRegistBtn = (Button) contentView.findViewById(R.id.mp_submit_btn);
        yRegistBtn.setText("注册");
        yRegistBtn.setOnClickListener(this);
        //inflate count down text view
        yCountDownTextview = (TextView) contentView.findViewById(R.id.lgn_countdown_textview);

        // Besides the now-login button, this area also switches to the login fragment; onClick
        // treats both ids alike.
        yViewExpandRightLeftBtn = contentView.findViewById(R.id.lgn_view_expand_click);
        yViewExpandRightLeftBtn.setOnClickListener(this);

        yViewExpandRead = contentView.findViewById(R.id.lgn_exp_readme_view);
        yViewExpandRead.setOnClickListener(this);

        yBtnClose = (Button) contentView.findViewById(R.id.btn_close_expend);
        yBtnClose.setOnClickListener(this);



        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cancels a running countdown and restores the code button when the fragment detaches;
        // nothing happens if no countdown is active.
        cancelCountDown();
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Paired ids let two widgets trigger one action. The expand area and the login button both
        // switch to login, and the expand-read area and the privacy text both open the web view.
        final int id = view.getId();
        if (id == R.id.mp_submit_btn) {
            regist();
        } else if (id == R.id.lgn_obt_vcd_btn) {
            querySmsCode();
        } else if (id == R.id.lgn_view_expand_click || id == R.id.lgn_registnow_btn) {
            EoeActModel.instance().switchToLoginFregment();
        } else if (id == R.id.lgn_exp_readme_view || id == R.id.lgn_voice_vc_text) {
            EoeActModel.instance().switchToWebView(FgmtWebView.KFWVB_FROM_REGIST);
        } else if (id == R.id.btn_close_expend) {
            EoeActModel.instance().finish();
        }
    }

    @Override
    public void querySucceed(int queryID, boolean isVogueData) {
        // Query ids decide what follows. SMS starts the resend countdown, REGIST chains a token
        // request, and OBTTOKEN closes the activity. Any other id is ignored and leaves the
        // progress view up.
        if (RegistModel.KPROTOCOL_INDEX_SMS == queryID) {
            hideProcessBar();
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_SMS));
            beginCountDown();
        } else if (RegistModel.KPROTOCOL_INDEX_REGIST == queryID) {
            hideProcessBar();
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_REGIST));
            // The token request starts 500 ms after registration succeeds, posted through
            // AsynchronousHandler.handlerMainThread() once this progress view is dismissed and the
            // toast shown. obtianToken then opens its own progress view.
            AsynchronousHandler.handlerMainThread().postDelayed(new Runnable() {
                @Override
                public void run() {
                    obtianToken();
                }
            }, 500);
        } else if (RegistModel.KPROTOCOL_INDEX_OBTTOKEN == queryID) {
            hideProcessBar();
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_OBTTOKEN));
            // Finishing is tied to a token success only; a token failure leaves the screen open.
            EoeActModel.instance().finish();
        }
    }

    @Override
    public void queryFalied(int queryID, int errorID, boolean isVogueData) {
        // Dismissed for every id, including unknown ones, unlike in querySucceed.
        hideProcessBar();
        if (RegistModel.KPROTOCOL_INDEX_SMS == queryID) {
            // cancelCountDown does nothing when no timer runs, so an SMS failure only restores the
            // code button if a countdown was active.
            cancelCountDown();
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_SMS));
        } else if (RegistModel.KPROTOCOL_INDEX_REGIST == queryID) {
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_REGIST));
        } else if (RegistModel.KPROTOCOL_INDEX_OBTTOKEN == queryID) {
            EoeToastUtils.makeToast(getActivity(), yRegistModel.getResultMsg(RegistModel.KPROTOCOL_INDEX_OBTTOKEN));
        }
    }

    /**
     * Creates the model on first use with a single listener registration and keeps it for the
     * fragment's lifetime. The callbacks read result messages through yRegistModel.
     */
    private RegistModel registMode() {
        if (yRegistModel == null) {
            yRegistModel = new RegistModel();
            yRegistModel.registeListener(this);
        }
        return yRegistModel;
    }

    private void regist() {
        String phoneNumber = yPhoneNumTextView.getText().toString();
        // Only the length is checked: exactly 11 characters passes, while e.g. "1381234567" (10)
        // gets the incorrect-number toast, and letters are not rejected.
        if (phoneNumber == null || phoneNumber.length() != 11) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
            return;
        }

        String vc = yVCodeTextView.getText().toString();
        if (vc == null || vc.length() == 0) {
            EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            return;
        }

        // The progress view opens after the request is issued. The callbacks for REGIST and
        // OBTTOKEN dismiss it.
        registMode().regist(phoneNumber, vc);
        showProcessBar("注册中...");
    }

    /**
     * Called only from the delayed REGIST success; the OBTTOKEN callback dismisses the progress
     * view opened here.
     */
    private void obtianToken() {
        registMode().obtainToken();
        showProcessBar("登录中");
    }

    private void querySmsCode() {
        String phoneNumber = yPhoneNumTextView.getText().toString();
        if (phoneNumber == null || phoneNumber.length() != 11) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
            return;
        }
        // Same 11-character rule as regist. An empty string is passed as the second argument, and
        // the SMS callback dismisses the progress view.
        registMode().requestSMS(phoneNumber, "");
        showProcessBar("短信发送中...");
    }

    private void beginCountDown() {
        // Hiding the code button while the countdown shows blocks another SMS request until the
        // countdown ends or is cancelled.
        yVCodeBtn.setVisibility(View.INVISIBLE);
        yCountDownTextview.setVisibility(View.VISIBLE);

        // 60,000 ms in total with 1,000 ms ticks. Integer division shows whole seconds, e.g.
        // 59,400 ms remaining prints "59S".
        yCountTimer = new CountDownTimer(60 * 1000, 1000) {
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

    private void finishCountDown() {
        // Clearing the timer makes a later cancelCountDown do nothing. Both onFinish and
        // cancelCountDown reach here to restore the code button.
        yCountTimer = null;
        yVCodeBtn.setVisibility(View.VISIBLE);
        yCountDownTextview.setVisibility(View.INVISIBLE);
    }

    private void cancelCountDown() {
        if (yCountTimer != null) {
            yCountTimer.cancel();
            finishCountDown();
        }
    }

    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focus on the container rectangle hides the keyboard for both the phone and code
                // fields.
                hiddenKeyBoad();
            }
        }
    };

    private void hiddenKeyBoad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yPhoneNumTextView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yVCodeTextView.getWindowToken(), 0);
    }

    /**
     * Replaces yProcessView with a new view on each call; hideProcessBar dismisses whichever one
     * is current.
     */
    private void showProcessBar(String msg) {
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();
    }

    private void hideProcessBar() {
        // Does nothing when no view is open; nulling the field stops a second dismiss of the same
        // view.
        if (yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }
    }
}
