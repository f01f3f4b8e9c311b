/*
 * Sets a new password in one of two modes chosen by the type argument: TYPE_RESET sends a reset
 * request and TYPE_MODIFY sends a change request, both through the CloudoorApi singleton. The
 * finish button is enabled only while both fields hold valid passwords, and whether they match is
 * checked on submit. One requestId filters the shared ResponseListener callbacks. On success they
 * close the progress dialog, show a message and finish the hosting ResetPasswordActivity.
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

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ResetPasswordFragment extends BaseFragment {

  private static final String ARG_TYPE = "type";

  public static final int TYPE_RESET = 0;
  public static final int TYPE_MODIFY = 1;

  @Retention(RetentionPolicy.SOURCE)
  public @interface PasswordType {}

  private EditText newPasswordInput;
  private EditText repeatPasswordInput;
  private TextView finishButton;

  /**
   * One id serves both request kinds, since each submit sends only the one chosen by type.
   */
  private int requestId;

  private int type;

  /**
   * The only place the type is supplied. onCreate reads it back with getArguments(), so a fragment
   * created without these arguments throws a NullPointerException there.
   */
  public static ResetPasswordFragment newInstance(int type) {
    ResetPasswordFragment fragment = new ResetPasswordFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  private ResponseListener requestListener = new ResponseListener() {

    // Failure callbacks show the text passed in and leave the screen open for another try.
    @Override
    public void onChangePasswordFailed(int responseId, String phone) {
      if (requestId == responseId) {
        dismissProgressDialog();
        showToast(phone);
      }
    }

    @Override
    public void onResetPasswordFailed(int responseId, String email) {
      if (requestId == responseId) {
        dismissProgressDialog();
        showToast(email);
      }
    }

    // Modify mode only closes the activity. Reset mode, in onPasswordReset, also marks a pending
    // result on ResetPasswordActivity before finishing. Both casts require that activity as the
    // host.
    @Override
    public void onPasswordChanged(int responseId) {
      if (requestId == responseId) {
        dismissProgressDialog();
        showToastRes(R.string.modify_password_success);
        ((ResetPasswordActivity) getActivity()).finish();
      }
    }

    @Override
    public void onPasswordReset(int responseId) {
      if (requestId == responseId) {
        dismissProgressDialog();
        showToastRes(R.string.modify_password_success_back_to_login);
        ResetPasswordActivity activity = (ResetPasswordActivity) getActivity();
        activity.setResultPending(true);
        activity.finish();
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CloudoorApi.getInstance().addListener(requestListener);
    type = getArguments().getInt(ARG_TYPE);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_reset_password, container, false);
    initViews(root);
    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CloudoorApi.getInstance().removeListener(requestListener);
  }

  private void initViews(View root) {
    newPasswordInput = (EditText) root.findViewById(R.id.new_password_input);
    newPasswordInput.addTextChangedListener(passwordWatcher);
    repeatPasswordInput = (EditText) root.findViewById(R.id.repeat_new_password_input);
    repeatPasswordInput.addTextChangedListener(passwordWatcher);
    finishButton = (TextView) root.findViewById(R.id.finish_btn);
    finishButton.setOnClickListener(clickListener);
  }

  /**
   * Each field is checked on its own here; whether the two match is left to submitPassword.
   */
  private void updateFinishButton() {
    String password = newPasswordInput.getText().toString();
    String newPassword = repeatPasswordInput.getText().toString();
    if (TextUtils.isEmpty(password) || TextUtils.isEmpty(newPassword) || !InputValidator.isValidPassword(password)
        || !InputValidator.isValidPassword(newPassword)) {
      finishButton.setEnabled(false);
    } else {
      finishButton.setEnabled(true);
    }
  }

  private void submitPassword() {
    String password = newPasswordInput.getText().toString();
    String newPassword = repeatPasswordInput.getText().toString();
    // A mismatch such as "abc123" against "abc124" shows a toast and clears both fields. Clearing
    // fires passwordWatcher, which disables the finish button again; focus then returns to the
    // first field.
    if (!password.equals(newPassword)) {
      showToastRes(R.string.two_different_password);
      newPasswordInput.setText("");
      repeatPasswordInput.setText("");
      newPasswordInput.requestFocus();
    } else {
      if (type == TYPE_RESET)
        requestId = CloudoorApi.getInstance().sendResetPassword(password);
      else if (type == TYPE_MODIFY)
        requestId = CloudoorApi.getInstance().sendChangePassword(password);
      showProgressDialogMessageRes(R.string.common_waiting);
    }
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.finish_btn:
          submitPassword();
          break;
      }
    }
  };

  private TextWatcher passwordWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      updateFinishButton();
    }
  };
}
