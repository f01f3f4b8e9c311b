/*
 * Opens the registration screen: start launches this activity without extras, onCreate titles the
 * toolbar with the register string once super.onCreate has run, and showForceLogoutDialog returns
 * a new RegisterFragment that takes no arguments from the intent.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.RegisterFragment;

public class RegisterActivity extends ToolbarContainerActivity {

    public static void start(Activity activity){
        launchActivity(activity, RegisterActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new RegisterFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.register);
    }
}
