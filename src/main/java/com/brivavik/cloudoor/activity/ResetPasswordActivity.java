/*
 * Opens password reset in one of two modes and can report back to its caller. start sends type 1,
 * and startForResult sends type 0 with a request code. showForceLogoutDialog turns the type into
 * ResetPasswordFragment.newInstance(0 or 1), and finish returns RESULT_OK only after
 * setResultPending(true).
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.ResetPasswordFragment;

public class ResetPasswordActivity extends ToolbarContainerActivity {

    public static void start(Activity activity) {
        final Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        launchActivity(activity, bundle, ResetPasswordActivity.class);
    }

    public static void startForResult(Activity activity, int requestCode) {
        final Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        launchActivityForResult(activity, bundle, requestCode, ResetPasswordActivity.class);
    }

    /**
     * Set through setResultPending and read only in finish.
     */
    private boolean resultPending = false;

    @Override
    protected Fragment showForceLogoutDialog() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the mode is 0. With extras, 0 or an absent key gives mode 0, and any
        // other value, such as the 1 from start, gives mode 1.
        if (bundle != null) {
            final int type = bundle.getInt("type");
            if (type == 0) {
                return ResetPasswordFragment.newInstance(0);
            } else {
                return ResetPasswordFragment.newInstance(1);
            }
        }else{
            return ResetPasswordFragment.newInstance(0);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.reset_password);
    }

    @Override
    public void finish() {
        // The result carries the original launch intent as its data; without the flag no result is
        // set, so a caller using startForResult sees RESULT_CANCELED.
        if (resultPending) {
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    public void setResultPending(boolean resultPending) {
        this.resultPending = resultPending;
    }

}
