/*
 * Collects a real name and an ID number, checks them locally, and submits them through a lazily
 * created RealNameModel that reports back to this fragment as its listener. A progress view is
 * shown while the request runs, and either callback dismisses it and toasts the model's message.
 * On success the stored real-name flag is set, saveClassToFile is called and
 * EoeActModel.fromRealNameToUpUI runs, the same call the back image makes without submitting. The
 * model is detached and dropped when the view is destroyed, so a later submit creates a fresh one.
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

import com.oblarix.loginlib.utils.AsynchronousHandler;
import com.oblarix.loginlib.utils.YiMarketSoftwareParameter;
import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.Models.RealNameModel;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.loginui.utils.YiSaveToFile;
import com.oblarix.mylibrary.R;

/**
 * 实名认证
 */
public class FgmtRealName extends Fragment implements EoeModelBase.ModelCallback, View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText yEditTextRealName;
    private EditText yEditTextIDNumber;
    private Button yBtnBind;
    private View yCtrlRect;
    private ImageView yBackImg;

    private RealNameModel yRealNameModel;
    private EoeProcessView yProcessView;

    /**
     * Stores both parameters in the arguments Bundle, which onCreate reads back; arguments survive
     * the framework re-creating the fragment.
     */
    public static FgmtRealName newInstance(String param1, String param2) {
        FgmtRealName fragment = new FgmtRealName();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FgmtRealName() {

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
        View contentView = inflater.inflate(R.layout.act_real_name, container, false);

        yEditTextRealName = (EditText) contentView.findViewById(R.id.rn_name_editTxt);
        yEditTextIDNumber = (EditText) contentView.findViewById(R.id.rn_idc_editTxt);
        yBtnBind = (Button) contentView.findViewById(R.id.mp_submit_btn);
        yBtnBind.setOnClickListener(this);

        yCtrlRect = contentView.findViewById(R.id.rn_rect);
        yCtrlRect.setOnFocusChangeListener(yOnFocusChangeListener);

        yBackImg = (ImageView)contentView.findViewById(R.id.rn_back);
        yBackImg.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Detaches this fragment from the model and drops it before the view is torn down.
        clearEnvirment();
        super.onDestroyView();
    }

    @Override
    public void querySucceed(int index, boolean cache) {
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yRealNameModel.resultMsg());
        // The flag update, save and screen switch are posted through
        // AsynchronousHandler.handlerMainThread() after the progress view is dismissed and the
        // toast shown. setRealNamed comes before saveClassToFile, so the save call sees the flag
        // already true.
        AsynchronousHandler.handlerMainThread().post(new Runnable() {
            @Override
            public void run() {
                YiMarketSoftwareParameter.setRealNamed(true);
                YiSaveToFile.saveClassToFile();
                EoeActModel.instance().fromRealNameToUpUI();
            }
        });
    }

    @Override
    public void queryFalied(int index, int result, boolean cache) {
        // Failure only dismisses the progress view and toasts the model's message, leaving both
        // fields filled for another attempt.
        hideProcessBar();
        EoeToastUtils.makeToast(getActivity(), yRealNameModel.resultMsg());
    }

    /**
     * Creates the model on first use and registers this fragment once. Later calls reuse it until
     * clearEnvirment sets it back to null.
     */
    private RealNameModel realNameModel() {
        if (yRealNameModel == null) {
            yRealNameModel = new RealNameModel();
            yRealNameModel.registeListener(this);
        }
        return yRealNameModel;
    }

    /**
     * Does nothing when no model was ever created, e.g. when the view is destroyed without any
     * submit.
     */
    private void clearEnvirment() {
        if (yRealNameModel != null) {
            yRealNameModel.unregistAllListener();
            yRealNameModel.clearEnvirment();
            yRealNameModel = null;
        }
    }

    /**
     * Each call builds a new EoeProcessView and keeps only the latest in yProcessView, which
     * hideProcessBar dismisses.
     */
    private void showProcessBar(String bindProcess) {
        yProcessView = new EoeProcessView(getActivity(), bindProcess);
        yProcessView.show();
    }

    /**
     * The null check lets both callbacks call this even when no progress view is open; clearing
     * the field stops the same view being dismissed twice.
     */
    private void hideProcessBar() {
        if (yProcessView != null) {
            yProcessView.dismiss();
            yProcessView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.mp_submit_btn) {
            String realName = yEditTextRealName.getText().toString();
            // Checks run in order (name present, ID present, ID length) and stop at the first
            // failure, each with its own toast.
            if (realName == null || realName.length() == 0) {
                EoeToastUtils.makeToast(getActivity(), "姓名不能为空");
                return;
            }

            String idCardNumber = yEditTextIDNumber.getText().toString();
            if (idCardNumber == null || idCardNumber.length() == 0) {
                EoeToastUtils.makeToast(getActivity(), "身份证号不能为空");
                return;
            }

            // Only lengths 15 and 18 pass, and the characters themselves are not checked; e.g. a
            // 17-character entry gets the incorrect-number toast.
            if (idCardNumber == null || !(idCardNumber.length() == 15 || idCardNumber.length() == 18)) {
                EoeToastUtils.makeToast(getActivity(), "身份证号码不正确");
                return;
            }
            // The request is sent before the progress view opens; querySucceed or queryFalied
            // closes it.
            realNameModel().bandID(realName, idCardNumber);
            showProcessBar("绑定中");

        } else if (resId == R.id.rn_back) {
            EoeActModel.instance().fromRealNameToUpUI();
        }
    }

    private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Moving focus onto the container rectangle hides the soft keyboard for both input
                // fields.
                hiddenKeyBoad();
            }
        }
    };

    private void hiddenKeyBoad() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(yEditTextRealName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(yEditTextIDNumber.getWindowToken(), 0);
    }
}
