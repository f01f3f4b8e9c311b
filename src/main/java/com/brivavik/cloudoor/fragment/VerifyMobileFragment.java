/*
 * Handles the mobile step of a password reset: it asks the server to send a verification code to
 * the number, then to confirm the typed code, and on success opens the reset-password screen. One
 * text watcher re-evaluates the send and next buttons after each edit of either field. The
 * countdown button's start callback sends the code request, and the next button submits the code
 * under a progress dialog. The response listener is registered for the fragment's whole life and
 * acts only on replies whose id matches the latest request of each kind.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.ResetPasswordActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.InputValidator;
import com.brivavik.cloudoor.widget.CountDownButton;

/**
 * Fragment to verify mobile number when reset password
 */
public class VerifyMobileFragment extends BaseFragment{
    
    private EditText mobileInput,codeInput;
    private TextView nextButton;
    private CountDownButton sendCodeButton;
    
    /**
     * Ids of the latest send and confirm requests; each callback compares against its own id, so
     * replies to other requests are ignored.
     */
    private int mobileRequestId,submitRequestId;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so replies can arrive while the view is being
        // rebuilt.
        CloudoorApi.getInstance().addListener(networkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_verify_mobile, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private void bindViews(View rootView) {
        
        mobileInput=(EditText) rootView.findViewById(R.id.mobile_input);
        // Both inputs share one watcher, so editing either field updates both buttons.
        mobileInput.addTextChangedListener(textWatcher);
        mobileInput.requestFocus();
        
        sendCodeButton=(CountDownButton) rootView.findViewById(R.id.send_verify_code_btn);
        sendCodeButton.setOnCountDownListener(countDownListener);
        
        codeInput = (EditText) rootView.findViewById(R.id.verify_code_input);
        codeInput.addTextChangedListener(textWatcher);

        nextButton=(TextView) rootView.findViewById(R.id.next_step_btn);
        nextButton.setOnClickListener(nextClickListener);
    }
    
    
    private View.OnClickListener nextClickListener=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.next_step_btn:
                submitVerifyCode();
                break;
            default:
                break;
            }
        }
    }; 
    
    /**
     * The request goes out when the countdown starts, so the button is already counting when the
     * number is validated; on an invalid number requestVerifyCode calls updateState to re-enable
     * it.
     */
    private CountDownButton.OnCountDownStartListener countDownListener=new CountDownButton.OnCountDownStartListener() {
        
        @Override
        public void onCountDownStart() {
            requestVerifyCode();
        }
    };
    
    

    
    private TextWatcher textWatcher=new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
            updateNextButton();
            updateSendButton();
        }
    };
    
    private void updateSendButton() {
        // Any non-empty number enables sending; the phone format is checked only when the request
        // is about to be sent.
        if (!TextUtils.isEmpty(mobileInput.getText().toString())) {
            sendCodeButton.updateState(true, R.string.get_verify_code);
        }else{
            sendCodeButton.updateState(false, R.string.get_verify_code);
        }
    }
    
    private void updateNextButton(){
        String mobile=mobileInput.getText().toString();
        String code=codeInput.getText().toString();
        // Next needs both fields filled and a valid phone; the code's format is not checked here,
        // only that it is non-empty.
        if (!TextUtils.isEmpty(mobile)&&!TextUtils.isEmpty(code)&& InputValidator.isValidPhone(mobile)) {
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
    }
    
    private void openResetPassword(){
        // Started through the hosting activity with request code 1, so the result goes to the
        // activity rather than this fragment.
        ResetPasswordActivity.startForResult(getActivity(), 1);
    }
    
    private void requestVerifyCode(){
        String mobile=mobileInput.getEditableText().toString();
        // Shows a tip and re-enables the button instead of sending when the number is empty or
        // fails InputValidator.
        if (!TextUtils.isEmpty(mobile)&& InputValidator.isValidPhone(mobile)) {
            mobileRequestId = CloudoorApi.getInstance().sendRequestVerifyCode(mobile);
        }else {
            showToastRes(R.string.input_valid_mobile);
            sendCodeButton.updateState(true, R.string.get_verify_code);
        }
    }
    
    private void submitVerifyCode(){
        String code=codeInput.getText().toString();
        // The code is sent exactly as typed; updateNextButton keeps the next button disabled while
        // the field is empty, so this is reached only with some text.
        submitRequestId=CloudoorApi.getInstance().sendConfirmVerifyCode(code);
        // The dialog is dismissed only by onVerifyCodeConfirmed or onConfirmVerifyCodeFailed for
        // this submitRequestId.
        showProgressDialogMessageRes(R.string.common_waiting);
    }
    
    private ResponseListener networkCallback=new ResponseListener() {
        
        @Override
        public void onRequestVerifyCodeFailed(int callbackId, String errorMessage) {
            // A failed send only shows the server's message; the countdown button keeps whatever
            // state it has.
            if (mobileRequestId == callbackId) {
                showToast(errorMessage);
            }
        }
        
        @Override
        public void onVerifyCodeConfirmed(int callbackId) {
            // On success the dialog is dismissed before the reset screen opens, so it does not
            // stay over the next screen.
            if (submitRequestId == callbackId) {
                dismissProgressDialog();
                openResetPassword();
            }
        }

        @Override
        public void onVerifyCodeSent(int callbackId) {
            // For the code request, onVerifyCodeSent is the success reply, so it shows the sent tip.
            if (mobileRequestId == callbackId) {
                showToastRes(R.string.send_verify_code_successfully_tip);
            }
        }

        @Override
        public void onConfirmVerifyCodeFailed(int callbackId, String errorMessage) {
            if (submitRequestId == callbackId) {
                dismissProgressDialog();
                showToast(errorMessage);
            }
        }
    };
}
