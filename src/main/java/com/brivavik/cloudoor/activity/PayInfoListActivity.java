/*
 * Opens the payment record list: start launches this activity with no extras, and
 * showForceLogoutDialog returns a fresh PayRecordFragment without arguments, so the list needs no
 * input from the caller.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayRecordFragment;

public class PayInfoListActivity extends ToolbarContainerActivity {


    public static void start(Activity fromActivity){
        launchActivity(fromActivity,PayInfoListActivity.class);
    }



    @Override
    protected Fragment showForceLogoutDialog() {

        final Fragment fragment = new PayRecordFragment();
        return fragment;
    }
}
