/*
 * Runs account sign-up as a chain of server requests: confirm the entered verify code, create the
 * user with the password, then log in with the mobile and password and open HomeActivity. Each
 * request goes through the shared CloudoorApi singleton. Its returned id is stored so that the
 * single ResponseListener acts only on replies to this fragment's own requests; that listener is
 * registered in onCreate and removed in onDestroy. A TextWatcher on all three inputs re-evaluates
 * both buttons on every edit. Registering is enabled only while the agreement checkbox is checked,
 * and unchecking it opens a confirmation dialog.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.LoginBean;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.InputValidator;
import com.brivavik.cloudoor.widget.CountDownButton;

public class RegisterFragment extends BaseFragment {

  private EditText mobileInput;
  private EditText verifyCodeInput;
  private EditText passwordInput;
  private CountDownButton sendVerifyCodeButton;
  private TextView registerButton;
  private CheckBox agreementCheckBox;

  /**
   * Ids returned by CloudoorApi for the latest request of each kind. Each callback compares its
   * responseId with one of these, so replies to requests made elsewhere, or to an earlier request
   * of the same kind, are ignored.
   */
  private int sendCodeRequestId;
  private int verifyCodeRequestId;
  private int registerRequestId;
  private int loginRequestId;

  /**
   * Shared by all three inputs, so an edit in any of them re-runs both button checks.
   */
  private TextWatcher inputWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      updateRegisterButton();
      updateSendCodeButton();
    }
  };

  /**
   * Fires when the user starts the countdown on the send-code button, so the phone format is
   * judged only after the press.
   */
  private CountDownButton.OnCountDownStartListener countDownListener = new CountDownButton.OnCountDownStartListener() {
    @Override
    public void onCountDownStart() {
      requestVerifyCode();
    }

  };

  private ResponseListener requestListener = new ResponseListener() {

    @Override
    public void onConfirmVerifyCodeForRegisterFailed(int responseId, String address) {
      // Failure of the first register step closes the progress dialog opened in submitRegister and
      // shows the text passed in.
      if (verifyCodeRequestId == responseId) {
        dismissProgressDialog();
        showToast(address);
      }
    }

    @Override
    public void onRequestVerifyCodeFailed(int responseId, String content) {
      // No progress dialog is opened for sending a code, so a failure here only shows the message.
      if (sendCodeRequestId == responseId) {
        showToast(content);
      }
    }

    @Override
    public void onVerifyCodeSent(int responseId) {
      if (sendCodeRequestId == responseId) {
        showToastRes(R.string.send_verify_code_successfully_tip);
      }
    }

    @Override
    public void onRegisterCodeConfirmed(int responseId) {
      // The verify code was accepted, so the account can be registered now
      if (verifyCodeRequestId == responseId) {
        registerAccount();
      }
    }

    @Override
    public void onCreateUserFailed(int responseId, String content) {
      if (registerRequestId == responseId) {
        dismissProgressDialog();
        showToast(content);
      }
    }

    @Override
    public void onAccountCreated(int responseId) {
      if (registerRequestId == responseId) {
        showToastRes(R.string.register_success);
        // Logging the new account in saves it locally, which the home screen needs.
        loginRequestId = CloudoorApi.getInstance().sendLogin(mobileInput.getText().toString(), passwordInput.getText().toString());
      }
    }

    // The final login's failure or success is where the progress dialog from submitRegister is
    // closed once the account exists.
    @Override
    public void onLoginFailed(int responseId, String content) {
      if (loginRequestId == responseId) {
        dismissProgressDialog();
        showToast(content);
      }
    }

    @Override
    public void onLogin(int responseId, LoginBean loginBean) {
      if (loginRequestId == responseId) {
        dismissProgressDialog();
        // Starts HomeActivity 100 ms after the login rather than inline.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            HomeActivity.start(getActivity());
          }
        }, 100);
      }
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any view exists and kept until onDestroy, so replies that arrive after the
    // view is destroyed still reach this listener.
    CloudoorApi.getInstance().addListener(requestListener);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_register, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CloudoorApi.getInstance().removeListener(requestListener);
  }

  /**
   * Wires every input to the shared watcher and adds the letter-or-digit filter to the password.
   * The register button and the agreement text both go through one click listener.
   */
  private void initViews(View root) {
    mobileInput = (EditText) root.findViewById(R.id.mobile_input);
    mobileInput.addTextChangedListener(inputWatcher);
    verifyCodeInput = (EditText) root.findViewById(R.id.verify_code_input);
    verifyCodeInput.addTextChangedListener(inputWatcher);
    passwordInput = (EditText) root.findViewById(R.id.password_input);
    passwordInput.addTextChangedListener(inputWatcher);
    passwordInput.setFilters(new InputFilter[] { passwordFilter });
    sendVerifyCodeButton = (CountDownButton) root.findViewById(R.id.send_verify_code_btn);
    sendVerifyCodeButton.setOnCountDownListener(countDownListener);
    registerButton = (TextView) root.findViewById(R.id.register_btn);
    registerButton.setOnClickListener(clickListener);
    agreementCheckBox = (CheckBox) root.findViewById(R.id.agreement_cb);
    agreementCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    TextView agreementTextView = (TextView) root.findViewById(R.id.agreement_tv);
    agreementTextView.setOnClickListener(clickListener);

  }

  /**
   * Enabled only when all three fields are non-empty, the agreement is checked, and the mobile and
   * password pass InputValidator. The verify code is checked only for being non-empty here; it is
   * judged by the server after submitRegister.
   */
  private void updateRegisterButton() {
    String mobile = mobileInput.getText().toString();
    String password = passwordInput.getText().toString();
    String validCode = verifyCodeInput.getText().toString();
    if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(validCode) || TextUtils.isEmpty(password) || !agreementCheckBox.isChecked()
        || !InputValidator.isValidPhone(mobile) || !InputValidator.isValidPassword(password)) {
      registerButton.setEnabled(false);
    } else {
      registerButton.setEnabled(true);
    }
  }

  /**
   * Only emptiness is checked here; the phone format is checked when the countdown starts, in
   * requestVerifyCode.
   */
  private void updateSendCodeButton() {
    String mobile = mobileInput.getText().toString();
    if (TextUtils.isEmpty(mobile)) {
      sendVerifyCodeButton.updateState(false, R.string.get_verify_code);
    } else {
      sendVerifyCodeButton.updateState(true, R.string.get_verify_code);
    }
  }

  private void requestVerifyCode() {
    String phone = mobileInput.getEditableText().toString();
    // For an invalid or empty number, the button is put back into its enabled get-code state and
    // no request is sent.
    if (TextUtils.isEmpty(phone) || !InputValidator.isValidPhone(phone)) {
      showToastRes(R.string.input_valid_mobile);
      sendVerifyCodeButton.updateState(true, R.string.get_verify_code);
    } else {
      sendCodeRequestId = CloudoorApi.getInstance().sendRequestVerifyCode(phone);
    }
  }

  /**
   * Reached only through the register button, which updateRegisterButton enables after the local
   * checks pass.
   */
  private void submitRegister() {
    String validCode = verifyCodeInput.getText().toString();
    // First of two steps: registerAccount is only called from onRegisterCodeConfirmed when its id
    // matches this request.
    verifyCodeRequestId = CloudoorApi.getInstance().sendConfirmVerifyCodeForRegister(validCode);
    // The dialog stays open across both requests and is closed by
    // onConfirmVerifyCodeForRegisterFailed for this request or by onCreateUserFailed or
    // onAccountCreated for the second one.
    showProgressDialogMessageRes(R.string.common_waiting);
  }

  private void registerAccount() {
    String password = passwordInput.getText().toString();
    // Sends only the password; the mobile is passed to the server later, in the login request from
    // onAccountCreated.
    registerRequestId = CloudoorApi.getInstance().sendCreateUser(password);
  }

  // Rejects any input that contains characters other than letters and digits
  private InputFilter passwordFilter = new InputFilter() {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // Returning an empty string drops the whole inserted chunk, and returning null keeps it as
      // typed. So pasting "ab_1" inserts nothing, while "ab1" is accepted.
      // Character.isLetterOrDigit also accepts non-ASCII letters and digits.
      for (int i = start; i < end; i++) {
        if (!Character.isLetterOrDigit(source.charAt(i))) {
          return "";
        }
      }
      return null;
    }

  };

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.register_btn:
          hideKeyboard();
          submitRegister();
          break;
        case R.id.agreement_tv:
          // Opens the agreement page in WebActivity; the checkbox is left unchanged.
          WebActivity.startWithType(getContext(), 13, false);
          break;
      }
    }
  };

  /**
   * Held so the dialog's own click handler can dismiss it and clear the reference.
   */
  private AlertDialog agreementDialog = null;

  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // A check is accepted directly; calling setChecked(true) on a box that is already checked
      // leaves its state as it is.
      if (isChecked) {
        agreementCheckBox.setChecked(true);
      } else {
        // Unchecking asks the user to confirm. The values -2 and -1 are
        // DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, so the negative button keeps the
        // box unchecked. The positive button checks it again, which re-enters this listener with
        // isChecked true.
        agreementDialog = DialogUtils.showResDialogAll(getActivity(), R.string.agreement_show_tip, -1,
            R.string.agree, R.string.disagree, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case -2:
                    agreementCheckBox.setChecked(false);
                    break;
                  case -1:
                    agreementCheckBox.setChecked(true);
                    break;
                }
                if (agreementDialog != null && agreementDialog.isShowing()) {
                  agreementDialog.dismiss();
                  agreementDialog = null;
                }
              }
            });
        agreementDialog.show();
      }
      // Runs as soon as the dialog is shown, so the register button is disabled while the user
      // decides; checking the box again through the dialog runs this once more.
      updateRegisterButton();
    }
  };
}
