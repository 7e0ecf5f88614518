/*
 * Shows a screen that asks for a phone number and a verify code, and fetches a code image to
 * display. onCreateView looks up the views, wires the submit button, the code image and the close
 * button to this fragment, and then asks the lazily built model for an image. The model answers
 * through querySucceed, and showVcImg then pulls the bytes from the model and decodes them into
 * the image view. The decoded bitmap and the model are held in fields until onDestroyView releases
 * both through clearEnvirment.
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

import com.oblarix.loginui.Models.EoeActModel;
import com.oblarix.loginui.Models.EoeModelBase;
import com.oblarix.loginui.Models.RegistModel;
import com.oblarix.mylibrary.R;

/**
 * Acts as its own click listener and its own model callback, so the model's results come back into
 * querySucceed and queryFalied.
 */
public class FgmtRegistByVerifyCode extends Fragment implements View.OnClickListener,
		EoeModelBase.ModelCallback {
	/**
	 * Bundle keys that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * These stay null when the fragment was built without arguments.
	 */
	private String mParam1;
	private String mParam2;

	/**
	 * Built on first use by registMode and set back to null in clearEnvirment, so a later
	 * registMode call makes a fresh model and registers again.
	 */
	private RegistModel yRegistModel;

	private TextView yTitleTextView;
	private TextView yPhoneNumIncorrectTextView;
	private EditText yPhoneNumTextView;
	private EditText yVCodeTextView;
	private TextView ySmsVcText;
	private ImageView yVCodeImgView;
	private Button yRegistBtn;
	private Button yChangeToLogin;
	private Button yBtnClose;
	private View yCtrRect;

	/**
	 * The bitmap now shown in yVCodeImgView; showVcImg replaces it and clearEnvirment recycles it.
	 */
	private Bitmap yVcodeBitmap;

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
	 * @return A new instance of fragment FgmtRegistByVerifyCode.
	 */
	public static FgmtRegistByVerifyCode newInstance(String param1, String param2) {
		FgmtRegistByVerifyCode fragment = new FgmtRegistByVerifyCode();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		// Arguments set on the fragment are kept when the framework recreates it, unlike fields
		// set after construction.
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this public no-argument constructor, so any input
	 * must travel in the arguments Bundle.
	 */
	public FgmtRegistByVerifyCode() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the fragment was created with the constructor and not
		// through newInstance.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View contentView = inflater.inflate(R.layout.act_login_with_vcode,
				container, false);

		yPhoneNumTextView = (EditText) contentView.findViewById(
				R.id.vclgn_phnnum_textview);
		yVCodeTextView = (EditText) contentView.findViewById(R.id.vclgn_psw_textview);
		yVCodeTextView.setHint("请输入验证码");
		ySmsVcText = (TextView) contentView.findViewById(R.id.vclgn_sms_ln_textview);
		// INVISIBLE keeps the view's space in the layout, where GONE would let the other views
		// move into it.
		ySmsVcText.setVisibility(View.INVISIBLE);
		yChangeToLogin = (Button) contentView.findViewById(R.id.vclgn_registnow_btn);
		yTitleTextView = (TextView) contentView.findViewById(R.id.vclgn_title_text);

		yCtrRect = contentView.findViewById(R.id.vclgn_rect);
		yCtrRect.setOnFocusChangeListener(yOnFocusChangeListener);

		yRegistBtn = (Button) contentView.findViewById(R.id.vclgn_submit_btn);
		yRegistBtn.setOnClickListener(this);

		yVCodeImgView = (ImageView) contentView.findViewById(R.id.vclgn_vc_imgview);
		yVCodeImgView.setOnClickListener(this);

		yBtnClose = (Button) contentView.findViewById(R.id.btn_close_expend);
		yBtnClose.setOnClickListener(this);

		// Runs after yVCodeImgView is assigned, so the querySucceed callback finds the view in
		// place when it shows the image.
		registMode().requestCode();

		return contentView;
	}

	@Override
	public void onDestroyView() {
		// Releases the bitmap and the model before the base class tears down the view.
		clearEnvirment();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Only the close button id has a branch here.
		int viewId = view.getId();
		if(viewId == R.id.btn_close_expend) {
			EoeActModel.instance().finish();
		}

	}

	@Override
	public void querySucceed(int modelIndex, boolean cache) {
		// Model results with any index other than VCODE are ignored.
		switch(modelIndex) {
			// verify code image received
			case RegistModel.KPROTOCOL_INDEX_VCODE:
				showVcImg();
				break;
		}

	}

	@Override
	public void queryFalied(int modelIndex, int modelCode, boolean cache) {
		switch(modelIndex) {
		}

	}

	/**
	 * The previous bitmap is recycled once a new one has decoded, so at most one decoded
	 * verify-code image is held at a time and the shown one is never recycled.
	 */
	private void showVcImg() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bytes must not be null, because img.length is read on the next line.
		byte[] img = registMode().getAndClearVerifyCodeImage();
		Bitmap vcodeBitmap = BitmapFactory.decodeByteArray(img, 0,img.length,opts);
		// decodeByteArray returns null for bytes it cannot decode; the old bitmap and the image
		// then stay as they are.
		if(vcodeBitmap != null){
			if(yVcodeBitmap != null) {
				// Recycling happens only after the new image has decoded, so a failed decode never
				// leaves the view holding a recycled bitmap.
				yVcodeBitmap.recycle();
			}
			yVcodeBitmap = vcodeBitmap;
			// If setting the image throws, the error is logged and the bitmap stays in the field,
			// so clearEnvirment still recycles it.
			try {
				yVCodeImgView.setImageBitmap(yVcodeBitmap);
			} catch(Exception e) {
				Log.e("", "" + e);
			}
		}
	}

	private RegistModel registMode() {
		if(yRegistModel == null) {
			yRegistModel = new RegistModel();
			yRegistModel.registeListener(this);
		}
		return yRegistModel;
	}

	private void hiddenKeyBoad() {
		// getActivity() must be non-null here, so this works only while the fragment is attached.
		InputMethodManager mgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(yPhoneNumTextView.getWindowToken(), 0);
		mgr.hideSoftInputFromWindow(yVCodeTextView.getWindowToken(), 0);
	}

	private void clearEnvirment() {
		if(yVcodeBitmap != null) {
			yVcodeBitmap.recycle();
		}

		if(yRegistModel != null) {
			// Listeners are removed before the model is cleared, so no result reaches this
			// fragment once its views are gone.
			yRegistModel.unregistAllListener();
			yRegistModel.clearEnvirment();
			yRegistModel = null;
		}
	}

}
