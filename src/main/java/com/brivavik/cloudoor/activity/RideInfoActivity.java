/*
 * Shows ride information: start launches with no extras, onCreate sets the rideInfo title on the
 * toolbar after super.onCreate, and showForceLogoutDialog returns a new RideInfoFragment with no
 * arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.RideInfoFragment;

public class RideInfoActivity extends ToolbarContainerActivity {

    public static void start(Activity activity){
        launchActivity(activity, RideInfoActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.rideInfo);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return  new RideInfoFragment();
    }

}
