package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.LoginFragment;

/**
 * Log-in screen hosting LoginFragment; it is launched with no extras.
 */
public class LoginActivity extends ToolbarContainerActivity {

    public static void start(Activity activity) {
        launchActivity(activity, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.login);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new LoginFragment();
    }
}
