/*
 * Logs in with a mobile number and SMS verification code: both inputs drive the enabled state of
 * the send and login buttons on every text change. Starting the countdown button sends the code
 * request for a valid number, and the login button sends only the code. Responses reach a listener
 * on the shared CloudoorApi and are matched to the stored request ids; a successful login opens
 * HomeActivity after a short delay.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.InputValidator;
import com.brivavik.cloudoor.widget.CountDownButton;

public class LoginByVcCodeFragment extends BaseFragment {

	//方式 电话号码验证码登录
	private EditText mobileInput;
	private CountDownButton sendVerifyCodeButton;
	private EditText verifyCodeInput;
	private TextView loginButton;


	private int loginRequestId;
	private int verifyCodeRequestId;

	/**
	 * Attached to both inputs, so editing either one re-evaluates both buttons.
	 */
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			updateLoginButton();
			updateSendButton();
		}
	};

	/**
	 * The code request is sent when the countdown starts, so checking the number happens after the
	 * button has begun counting.
	 */
	private CountDownButton.OnCountDownStartListener countDownListener = new CountDownButton.OnCountDownStartListener() {
		@Override
		public void onCountDownStart() {
			requestVerifyCode();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				hideKeyboard();
				login();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Registered in onCreate and removed in onDestroy; each handler acts only for the request id
	 * it stored.
	 */
	private ResponseListener networkCallback = new ResponseListener() {

		@Override
		public void onRequestVerifyCodeFailed(int requestId, String localeText) {
			if (verifyCodeRequestId == requestId) {
				showToast(localeText);
			}
		}

		@Override
		public void onVerifyCodeSent(int requestId) {
			if (verifyCodeRequestId == requestId) {
				showToastRes(R.string.send_verify_code_successfully_tip);
			}
		}

		@Override
		public void onLoginByVerifyCode(int requestId, LoginBean response) {
			if (loginRequestId == requestId) {
				dismissProgressDialog();
				showToastRes(R.string.login_success);
				// Home opens 100 ms after the success toast is shown.
				new Handler().postDelayed(new Runnable(){
					public void run() {
						HomeActivity.start(getActivity());
					}
				}, 100);
			}
		}

		@Override
		public void onLoginByVerifyCodeFailed(int requestId, String localeText) {
			if (loginRequestId == requestId) {
				dismissProgressDialog();
				showToast(localeText);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloudoorApi.getInstance().addListener(networkCallback);
	}

	@android.support.annotation.Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_by_vc_code, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkCallback);		
	}
	
	private void initViews(View view){
		mobileInput = (EditText) view.findViewById(R.id.mobile_input);
		mobileInput.addTextChangedListener(textWatcher);

		sendVerifyCodeButton = (CountDownButton) view.findViewById(R.id.send_verify_code_btn);
		sendVerifyCodeButton.setOnCountDownListener(countDownListener);

		verifyCodeInput = (EditText) view.findViewById(R.id.verify_code_input);
		verifyCodeInput.addTextChangedListener(textWatcher);

		loginButton = (TextView) view.findViewById(R.id.login_btn);
		loginButton.setOnClickListener(clickListener);
	}
	
	private void updateLoginButton(){
		String mobile = mobileInput.getText().toString();
		String verifyCode = verifyCodeInput.getText().toString();
		
		// Login is enabled only when the number is non-empty and valid and a code has been typed.
		if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode) || !InputValidator.isValidPhone(mobile)) {
			loginButton.setEnabled(false);
		} else {
			loginButton.setEnabled(true);
		}
	}
	
	private void updateSendButton(){
		String mobile = mobileInput.getText().toString();
		
		// Any non-empty number enables sending; its format is checked only in requestVerifyCode.
		if (TextUtils.isEmpty(mobile)) {
			sendVerifyCodeButton.updateState(false, R.string.get_verify_code);
		} else {
			sendVerifyCodeButton.updateState(true, R.string.get_verify_code);
		}
	}

	private void requestVerifyCode() {
		String mobile = mobileInput.getEditableText().toString();


		// For an empty or invalid number a toast is shown and updateState(true, get_verify_code)
		// is called on the button, as updateSendButton does for a non-empty number, instead of
		// sending.
		if (TextUtils.isEmpty(mobile) || !InputValidator.isValidPhone(mobile)) {
			showToastRes(R.string.input_valid_mobile);
			sendVerifyCodeButton.updateState(true, R.string.get_verify_code);
		} else {
			verifyCodeRequestId = CloudoorApi.getInstance().sendRequestVerifyCode(mobile);
		}
	}

	private void login(){
		String verifyCode = verifyCodeInput.getText().toString();
		// Only the code is sent; the mobile number went with the earlier sendRequestVerifyCode request.
		// The dialog is dismissed in onLoginByVerifyCode or onLoginByVerifyCodeFailed for this id.
		loginRequestId = CloudoorApi.getInstance().sendLoginByVerifyCode(verifyCode);
		showProgressDialogMessageRes(R.string.logging_in);
	}
}
