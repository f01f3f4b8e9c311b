/*
 * Lists all group purchases: start launches with no extras, onCreate sets the all-group-purchase
 * title after super.onCreate, and showForceLogoutDialog returns a new GroupPurchaseFragment that
 * takes nothing from the intent.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.GroupPurchaseFragment;

public class ShowGroupPurchaseActivity extends ToolbarContainerActivity {

    public static void start(Activity fromActivity) {
        launchActivity(fromActivity, ShowGroupPurchaseActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.all_group_purchase);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new GroupPurchaseFragment();
    }

}
