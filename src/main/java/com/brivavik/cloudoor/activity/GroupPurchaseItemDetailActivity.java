package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.brivavik.cloudoor.activity.base.FragmentToolbarActivity;
import com.brivavik.cloudoor.fragment.GroupPurchaseItemDetailFragment;

/**
 * One good of the group purchase. The fragment brings its own toolbar and hands it over through
 * setToolbar. The good's id travels as "goodId".
 */
public class GroupPurchaseItemDetailActivity extends FragmentToolbarActivity {

    public static void start(Activity fromActivity, String goodId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodId", goodId);
        launchActivity(fromActivity, bundle, GroupPurchaseItemDetailActivity.class);
    }

    public void setToolbar(Toolbar toolbar) {
        setupToolbar(toolbar);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        GroupPurchaseItemDetailFragment fragment = new GroupPurchaseItemDetailFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
