package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.LoginByVcCodeFragment;

/**
 * Log-in-by-SMS-code screen hosting LoginByVcCodeFragment; it is launched with no extras.
 */
public class LoginByVCActivity extends ToolbarContainerActivity {

    public static void start(Activity activity) {
        launchActivity(activity, LoginByVCActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.login_by_vc_code);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new LoginByVcCodeFragment();
    }
}
