/*
 * Hosts the mobile verification fragment under a toolbar titled with the verify_mobile string,
 * handing the base container the fragment through the showForceLogoutDialog override. It finishes
 * itself when a screen it launched returns RESULT_OK for REQUEST_CODE_VERIFY.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.VerifyMobileFragment;

public class VerifyMobileActivity extends ToolbarContainerActivity{
    /**
     * Request code a child screen must be started with for its OK result to close this activity.
     */
    public static final int REQUEST_CODE_VERIFY = 1;
    public static void start(Activity from){
        launchActivity(from, VerifyMobileActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new VerifyMobileFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.verify_mobile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks must hold: RESULT_OK under any other request code, or a cancel under this
        // code, leaves the activity open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VERIFY){
            finish();
        }
    }
}
