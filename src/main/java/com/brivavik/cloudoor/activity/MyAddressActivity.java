package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.MyAddressFragment;

/**
 * My addresses: the account's households, one of them the default. Launched with no extras.
 */
public class MyAddressActivity extends ToolbarContainerActivity {

    public static void launch(Activity fromActivity) {
        launchActivity(fromActivity, MyAddressActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.my_address);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new MyAddressFragment();
    }
}
