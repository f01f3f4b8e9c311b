package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.OrderListFragment;

/**
 * My orders: the goods bills, launched with no extras; the fragment sets the title.
 */
public class OrderActivity extends ToolbarContainerActivity {

    public static void launch(Activity fromActivity) {
        launchActivity(fromActivity, OrderActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        return new OrderListFragment();
    }
}
