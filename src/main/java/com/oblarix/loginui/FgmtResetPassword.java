/*
 * Drives a two-step password reset for the phone number stored as the user name. It shows that
 * number masked at the top. The SMS button checks the number's length, calls requestVCode on the
 * lazily built model and opens a progress dialog. A successful result swaps the button for a
 * 60-second countdown. The reset button checks that the code and the new password are not empty,
 * then calls modifyPassword. Each result closes the dialog and shows the model's message. The
 * dialog, the timer and the model live in fields that onDestroyView releases.
 */
package com.oblarix.loginui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.oblarix.loginui.Models.ResetPasswordModel;
import com.oblarix.loginui.utils.CountDownTimer;
import com.oblarix.loginui.utils.EoeProcessView;
import com.oblarix.loginui.utils.EoeToastUtils;
import com.oblarix.mylibrary.R;

/**
 * Password reset for the stored user. It requests an SMS code for the stored user name, then
 * submits that code with a new password. Model index SENDSMS is the SMS request and MDFYPSW is the
 * reset.
 */
public class FgmtResetPassword extends Fragment implements View.OnClickListener,
		EoeModelBase.ModelCallback {
	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private EditText yEditTextVCode;
	private EditText yEditTextNewPsw;
	private Button yBtnReset;
	private Button yBtnRequestSMSCode;
	private TextView yTextCountDown;
	/**
	 * Non-null only while a countdown runs; finishCountDown sets it back to null, so cancelCount
	 * acts only on a live timer.
	 */
	private CountDownTimer yCountTimer;
	private TextView yTextTile;
	private ImageView yImgShowPassword;
	/**
	 * Starts as false, so the first toggle takes the else branch and shows the password as plain
	 * text.
	 */
	private boolean yShowPsw;
	private ImageView yBackImg;
	/**
	 * Built on first use by resetPasswordModel and set back to null in clearEnvirment.
	 */
	private ResetPasswordModel yResetPswModel;
	private View yViewExpendHide;
	private View yCtrRect;

	/**
	 * Holds the dialog opened by showProcessBar until hideProcessBar dismisses it and clears the
	 * field.
	 */
	private EoeProcessView yProcessView;

	/**
	 * Gaining focus on the container view hides the soft keyboard for both input fields.
	 */
	private View.OnFocusChangeListener yOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				hiddenKeyBoad();
			}
		}
	};

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment FgmtResetPassword.
	 */
	public static FgmtResetPassword newInstance(String param1, String param2) {
		FgmtResetPassword fragment = new FgmtResetPassword();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FgmtResetPassword() {
		// Required empty public constructor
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
		View contentView = inflater.inflate(R.layout.act_reset_password,
				container, false);

		yEditTextVCode = (EditText) contentView.findViewById(R.id.rsp_vcd_editTxt);
		yEditTextNewPsw = (EditText) contentView.findViewById(R.id.rsp_npsw_editTxt);

		yBtnRequestSMSCode = (Button) contentView.findViewById(R.id.rsp_vcd_btn);
		yBtnRequestSMSCode.setOnClickListener(this);

		yImgShowPassword = (ImageView) contentView.findViewById(R.id.rsp_npsw_hideorshow_img);
		yImgShowPassword.setOnClickListener(this);

		yBtnReset = (Button) contentView.findViewById(R.id.rsp_reset_btn);
		yBtnReset.setOnClickListener(this);

		yTextCountDown = (TextView) contentView.findViewById(R.id.rsp_textview_countdown);

		yCtrRect = contentView.findViewById(R.id.rsp_rect);
		yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

		yTextTile = (TextView) contentView.findViewById(R.id.rsp_phoneNb);
		// The user name must be non-null and at least 3 characters long, or substring throws. For
		// example, "12345678901" shows as "123 - XXXX - 901".
		String userName = YiMarketSoftwareParameter.userName();
		yTextTile.setText(String.format("密保手机：%s - XXXX - %s",
				userName.substring(0,3), userName.substring(userName.length()-3)));

		yBackImg = (ImageView) contentView.findViewById(R.id.rsp_back);
		yBackImg.setOnClickListener(this);

		yViewExpendHide = contentView.findViewById(R.id.rsp_view_exp_hide);
		// A click on this view toggles the password's visibility, the same as a click on the eye
		// image.
		yViewExpendHide.setOnClickListener(this);

		return contentView;
	}

	@Override
	public void onDestroyView() {
		clearEnvirment();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Sends each click to its action by view id; ids with no branch are ignored.
		if(viewId == R.id.rsp_vcd_btn) {
			querySmsCode();
		} else if(viewId == R.id.rsp_view_exp_hide || viewId == R.id.rsp_npsw_hideorshow_img) {
			hideOrShowPassword();
		} else if(viewId == R.id.rsp_reset_btn) {
			modifyPassword();
		} else if(viewId == R.id.rsp_back) {
			EoeActModel.instance().switchToPersonalCenterFragment();
		}

	}

	@Override
	public void querySucceed(int modelIndex, boolean cache) {
		switch(modelIndex) {
			// SMS verify code requested
			case ResetPasswordModel.KPROTOCOL_INDEX_SENDSMS:
				hideProcessBar();
				EoeToastUtils.makeToast(getActivity(),
						yResetPswModel.getResultMsg(modelIndex));
				// The countdown starts only after a successful SMS request, so a failed request
				// leaves the button usable.
				beginCountDown();
				break;

			// password reset
			case ResetPasswordModel.KPROTOCOL_INDEX_MDFYPSW:
				hideProcessBar();
				EoeToastUtils.makeToast(getActivity(),
						yResetPswModel.getResultMsg(modelIndex));
				break;
		}

	}

	@Override
	public void queryFalied(int modelIndex, int modelCode, boolean cache) {
		switch(modelIndex) {
			// SMS verify code requested
			case ResetPasswordModel.KPROTOCOL_INDEX_SENDSMS:
				hideProcessBar();
				// Stops a countdown left over from an earlier success and brings the button back;
				// with no timer running it does nothing.
				cancelCount();
				EoeToastUtils.makeToast(getActivity(),
						yResetPswModel.getResultMsg(modelIndex));
				break;

			// password reset
			case ResetPasswordModel.KPROTOCOL_INDEX_MDFYPSW:
				hideProcessBar();
				EoeToastUtils.makeToast(getActivity(),
						yResetPswModel.getResultMsg(modelIndex));
				break;
		}

	}

	/**
	 * Each call flips yShowPsw and swaps the transformation. When yShowPsw becomes true the text
	 * is plain; when it becomes false the text is masked.
	 */
	private void hideOrShowPassword() {
		if(yShowPsw) {
			yShowPsw = false;
			yEditTextNewPsw.setTransformationMethod(
					PasswordTransformationMethod.getInstance());
		} else {
			yShowPsw = true;
			yEditTextNewPsw.setTransformationMethod(
					HideReturnsTransformationMethod.getInstance());
		}
	}

	private void beginCountDown() {
		// Hiding the button for the countdown blocks new SMS requests until finishCountDown shows
		// it again.
		yBtnRequestSMSCode.setVisibility(View.INVISIBLE);
		yTextCountDown.setVisibility(View.VISIBLE);
		// Runs for 60 s with a tick each second. onTick shows whole seconds by integer division,
		// so 59400 ms shows as "59S".
		yCountTimer = new CountDownTimer(60l * 1000l, 1000l) {
			@Override
			public void onTick(long millisUntilFinished) {
				yTextCountDown.setText(millisUntilFinished/1000+"S");
			}

			@Override
			public void onFinish() {
				finishCountDown();
			}
		}.start();
	}

	private void finishCountDown() {
		// Clearing the field first means a later cancelCount will not cancel a timer that has
		// already finished.
		yCountTimer = null;
		yBtnRequestSMSCode.setVisibility(View.VISIBLE);
		yTextCountDown.setVisibility(View.INVISIBLE);
	}

	private void cancelCount() {
		if(yCountTimer != null) {
			yCountTimer.cancel();
			finishCountDown();
		}
	}

	private ResetPasswordModel resetPasswordModel() {
		if(yResetPswModel == null) {
			yResetPswModel = new ResetPasswordModel();
			yResetPswModel.registeListener(this);
		}
		return yResetPswModel;
	}

	private void hiddenKeyBoad() {
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(yEditTextVCode.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(yEditTextNewPsw.getWindowToken(), 0);
	}

	private void querySmsCode() {
		// The number comes from the stored user name, not from any input field.
		String phoneNumber = YiMarketSoftwareParameter.userName();
		// phone numbers have 11 digits
		if(phoneNumber == null || phoneNumber.length() != 11) {
			EoeToastUtils.makeToast(getActivity(), "电话号码不正确");
			return;
		}

		// The progress dialog opened next is closed by both the success and failure branches for
		// SENDSMS.
		resetPasswordModel().requestVCode(phoneNumber, "");
		showProcessBar("");
	}

	private void modifyPassword() {
		String smsCode = yEditTextVCode.getText().toString();
		// Only an empty string is rejected, so input made only of spaces passes.
		if(smsCode == null || smsCode.length() == 0) {
			EoeToastUtils.makeToast(getActivity(), "请输入验证码");
			return;
		}

		String newPsw = yEditTextNewPsw.getText().toString();
		if(newPsw == null || newPsw.length() == 0) {
			EoeToastUtils.makeToast(getActivity(), "请输入新密码");
			return;
		}

		// The result for MDFYPSW closes this dialog on both success and failure.
		resetPasswordModel().modifyPassword(smsCode, newPsw);
		showProcessBar("修改中");
	}

	private void clearEnvirment() {
		// Stops any running countdown and restores the button before the model is released.
		cancelCount();
		if(yResetPswModel != null) {
			// Listeners are removed before the model is cleared, so no result reaches this
			// fragment after its view is destroyed.
			yResetPswModel.unregistAllListener();
			yResetPswModel.clearEnvirment();
			yResetPswModel = null;
		}
	}

	private void showProcessBar(String message) {
		// Each call builds a new dialog and overwrites the field with it.
		yProcessView = new EoeProcessView(getActivity(), message);
		yProcessView.show();
	}

	private void hideProcessBar() {
		// The null check makes hideProcessBar do nothing when no dialog is open or it was already
		// dismissed.
		if(yProcessView != null) {
			yProcessView.dismiss();
			yProcessView = null;
		}
	}
}
