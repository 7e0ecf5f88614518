/*
 * Runs a login screen that shows an image verification code next to a phone field and a code
 * field. Building the view asks the LoginModel for the image, and the VCODE success decodes the
 * returned bytes into a bitmap for the image view. The login button checks the inputs, then sends
 * either an author request or a login request, the same choice the password screen makes. When the
 * view is destroyed, the bitmap is recycled and the model is unregistered and dropped, so the next
 * view builds a new model.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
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
import com.oblarix.loginui.Models.LoginModel;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

/**
 * 登陆验证控件.此处显示验证码.<br>
 */
public class FgmtLoginByVerifyCode extends Fragment implements View.OnClickListener,
                                    EoeModelBase.ModelCallback {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    //登陆提示指示器
    private EoeProcessView yProcessView;

    private EditText yPhoneNumTextView;
    private EditText yVCodeTextView;

    private TextView yPhoneNumIncorrectTextView;
    private TextView ySmsVcText;
    private TextView yTitleTextView;

    /**
     * Shows the decoded code image; clicks on it reach onClick but change nothing.
     */
    private ImageView yVCodeImgView;

    //关闭扩展菜单窗口
    private Button yBtnClose;
    private Button yChangeToLogin;
    private Button yLoginBtn;


    private View yCtrRect;

    private LoginModel yLoginModel;

    //当前显示的验证码图片
    private Bitmap yVcodeBitmap;
    //当前登陆的手机号码
    private String yCurLoginPhone;
    //当前登陆的密码
    private String yCurLoginPsw;

    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus == true) {
                hiddenKeyBoad();
            }

        }
    };

    /**
     * 创建新窗口.<br>
     * @param param1
     * @param param2
     * @return
     */
    public static FgmtLoginByVerifyCode newInstance(String param1, String param2) {
        FgmtLoginByVerifyCode fragment = new FgmtLoginByVerifyCode();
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

    /**
     * 生命周期回调，释放数据
     */
    @Override
    public void onDestroyView() {
        // Resources are released before the parent tears the view down.
        clearEnvirment();

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contentView = inflater.inflate(R.layout.act_login_with_vcode, container, false);

        yPhoneNumTextView = (EditText)contentView.findViewById(R.id.vclgn_phnnum_textview);
        yVCodeTextView = (EditText)contentView.findViewById(R.id.vclgn_psw_textview);
        // The hint is set in code rather than left to the layout.
        yVCodeTextView.setHint("请输入验证码");

        ySmsVcText = (TextView)contentView.findViewById(R.id.vclgn_sms_ln_textview);
        ySmsVcText.setVisibility(View.INVISIBLE);
        yChangeToLogin = (Button)contentView.findViewById(R.id.vclgn_registnow_btn);

        yTitleTextView =  (TextView)contentView.findViewById(R.id.vclgn_title_text);

        yCtrRect = contentView.findViewById(R.id.vclgn_rect);
        // Focus on the container hides the keyboard for both fields.
        yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

        yLoginBtn = (Button)contentView.findViewById(R.id.vclgn_submit_btn);
        yLoginBtn.setOnClickListener(this);

        yVCodeImgView = (ImageView)contentView.findViewById(R.id.vclgn_vc_imgview);
        yVCodeImgView.setOnClickListener(this);

        yBtnClose = (Button)contentView.findViewById(R.id.btn_close_expend);
        yBtnClose.setOnClickListener(this);

        // The verification image is requested as soon as the view is built. Its success arrives as
        // VCODE and is shown by showVcImg.
        loginModel().requestVeryCode();

        return contentView;
    }


    /**
     * 解决focus出现后，EditText的bug,
     */
    private void hiddenKeyBoad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yPhoneNumTextView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yVCodeTextView.getWindowToken(), 0);
    }



    /**
     * 实现点击监听接口.
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only submit and close have any effect.
        int id = v.getId();
        if(id == R.id.vclgn_vc_imgview) {
            // 点击验证码图片不做处理
        }   else if(id == R.id.vclgn_submit_btn) {
            login();
        }   else if(id == R.id.btn_close_expend) {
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
        // Only VCODE, the verification image, is handled; every other success is ignored.
        switch (index) {
        //获取验证码图像
        case LoginModel.KPROTOCOL_INDEX_VCODE:
            showVcImg();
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
        // No failure index is handled, so failed image or login requests leave the screen as it
        // is.
        switch (index) {

        }

    }

    /**
     * 实际登陆.<br>
     */
    private void login() {
        // The phone must be exactly 11 characters; any other length shows the error toast and
        // sends nothing.
        yCurLoginPhone = yPhoneNumTextView.getText().toString();
        if( (yCurLoginPhone == null )
                || (yCurLoginPhone != null && yCurLoginPhone.length() != 11) ) {
            EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
        }else {

            yCurLoginPsw = yVCodeTextView.getText().toString();
            if( (yCurLoginPsw == null )
                    || (yCurLoginPsw!= null && yCurLoginPsw.length() == 0) ) {
                EoeToastUtils.makeToast(getActivity(), "请输入验证码");
            }else {
                // Without stored author info the author request is sent; otherwise the login goes
                // directly with the typed phone and code.
                if(YiMarketSoftwareParameter.loginAthorCold() == null) {
                    loginModel().author();
                }else {
                    loginModel().login(yCurLoginPhone, yCurLoginPsw);
                }
                showProcessBar("登陆中");
            }
        }


    }

    /**
     * 展示图片.<br>
     */
    private void showVcImg() {
        // Default decode options, so the image is decoded at full size.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        byte[] vcArray = loginModel().getAndClearVerifyCodeImage();
        // decodeByteArray returns null when the bytes cannot be decoded; in that case the image
        // view keeps the image it shows. Otherwise the previous image is recycled, so at most one
        // bitmap is held.
        Bitmap vcodeBitmap = BitmapFactory.decodeByteArray(vcArray, 0, vcArray.length, ops);
        if(vcodeBitmap != null) {
            if(yVcodeBitmap != null) {
                yVcodeBitmap.recycle();
            }
            yVcodeBitmap = vcodeBitmap;
            try {
                yVCodeImgView.setImageBitmap(yVcodeBitmap);
            } catch (Exception e) {
                // A failure while setting the image is only logged, with an empty tag; the new
                // bitmap stays in the field.
                Log.e("", "" + e);
            }
        }
    }


    /**
     * 获取M层句柄. <br>
     * @return
     */
    private LoginModel loginModel() {
        // Creates the model once and registers this fragment as its listener; after clearEnvirment
        // this builds a fresh one.
        if(yLoginModel == null) {
            yLoginModel = new LoginModel();
            yLoginModel.registeListener(this);
        }
        return yLoginModel;
    }

    /**
     * 清空资源
     */
    private void clearEnvirment() {
        if(yVcodeBitmap != null) {
            // Recycling frees the bitmap's pixel memory before the view goes away.
            yVcodeBitmap.recycle();
        }
        if(yLoginModel != null) {
            // The listeners are unregistered first, then the model is cleared and the field is set
            // to null, so loginModel() builds a new model for the next view.
            yLoginModel.unregistAllListener();
            yLoginModel.clearEnvirment();
            yLoginModel = null;
        }


    }

    /**
     * 显示进度条.<br>
     */
    private void showProcessBar(String msg) {
        // Each call stores a new view; hideProcessBar dismisses the one held here.
        yProcessView = new EoeProcessView(getActivity(), msg);
        yProcessView.show();


    }

    /**
     * 隐藏
     */
    private void hideProcessBar() {
        // The null check makes repeat hides do nothing.
        if(yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }

    }
}
