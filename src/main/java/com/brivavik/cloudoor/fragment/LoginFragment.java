/*
 * Password login screen. The listener is registered with the shared CloudoorApi singleton in
 * onCreate and removed in onDestroy, so login responses are handled only between those two calls.
 * Edits in either field re-run updateLoginButton. A tap on login sends the request, keeps its id
 * in pendingRequestId and shows a progress dialog. The listener then either saves the account and
 * opens HomeActivity, or shows the failure message. The other two buttons open
 * VerifyMobileActivity and LoginByVCActivity.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.LoginByVCActivity;
import com.brivavik.cloudoor.activity.VerifyMobileActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.prefs.AppPreferences;
import com.brivavik.cloudoor.util.InputValidator;

public class LoginFragment extends BaseFragment {
    /**
     * Id from the latest sendLogin call. The shared API listener receives responses for
     * every request, so callbacks act only when their id matches this one.
     */
    private int pendingRequestId;
    private EditText mobileInput, passwordInput;
    private TextView loginButton;

    /**
     * Both callbacks first dismiss the progress dialog that login() opened, but only for the
     * matching request id.
     */
    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onLogin(int requestId, LoginBean loginBean) {
            if (pendingRequestId == requestId) {
                dismissProgressDialog();
                // The account is saved through AccountDao before HomeActivity is scheduled, so the
                // saved login already exists when the next screen starts.
                AccountDao.getInstance().saveLogin(loginBean);
                // HomeActivity starts 100 ms later on the Looper of the thread that runs this
                // callback. getActivity() is read when the runnable runs, not when it is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HomeActivity.start(getActivity());
                    }
                }, 100);
            }
        }

        @Override
        public void onLoginFailed(int requestId, String msg) {
            if (pendingRequestId == requestId) {
                dismissProgressDialog();
                // The message text comes straight from the failure callback.
                showToast(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps the listener attached across view
        // re-creation, until onDestroy removes it.
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    private void initViews(View view) {
        mobileInput = (EditText) view.findViewById(R.id.mobile_input);
        String mobile = AppPreferences.getLastMobile();
        // The text is set before the watcher is attached, so this prefill does not call
        // updateLoginButton. The button keeps its layout state until the first edit.
        mobileInput.setText(mobile);
        mobileInput.addTextChangedListener(textWatcher);
        passwordInput = (EditText) view.findViewById(R.id.password_input);
        // One watcher serves both fields, so a change in either field re-checks both.
        passwordInput.addTextChangedListener(textWatcher);
        loginButton = (TextView) view.findViewById(R.id.login_btn);
        loginButton.setOnClickListener(clickListener);
        TextView forgetPasswordButton = (TextView) view.findViewById(R.id.forget_password_btn);
        forgetPasswordButton.setOnClickListener(clickListener);
        TextView smsLoginButton = (TextView) view.findViewById(R.id.sms_login_btn);
        smsLoginButton.setOnClickListener(clickListener);
    }

    /**
     * Only afterTextChanged does work. It runs once per edit, after the text has been updated.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateLoginButton();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_btn:
                    // The keyboard is hidden before the request is sent and the progress dialog is
                    // shown.
                    hideKeyboard();
                    login();
                    break;
                case R.id.forget_password_btn:
                    VerifyMobileActivity.start(getActivity());
                    break;
                case R.id.sms_login_btn:
                    LoginByVCActivity.start(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The button is enabled only when both fields are non-empty and the mobile passes
     * InputValidator.isValidPhone. The password is only checked for being non-empty.
     */
    private void updateLoginButton() {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password) || !InputValidator.isValidPhone(mobile)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void login() {
        String mobile = mobileInput.getText().toString();
        String password = passwordInput.getText().toString();
        // A second tap overwrites pendingRequestId, so a response to the earlier request no longer
        // matches and is ignored.
        pendingRequestId = CloudoorApi.getInstance().sendLogin(mobile, password);
        showProgressDialogMessageRes(R.string.logging_in);
    }
}
