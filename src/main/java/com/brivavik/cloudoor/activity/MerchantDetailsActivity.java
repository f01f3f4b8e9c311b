package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.FragmentToolbarActivity;
import com.brivavik.cloudoor.fragment.MerchantDetailsFragment;
import com.brivavik.cloudoor.network.bean.meta.Merchant;

/**
 * A merchant and its adverts. The fragment brings its own toolbar and hands it over through
 * setupToolbar. The merchant travels as "merchant".
 */
public class MerchantDetailsActivity extends FragmentToolbarActivity {

    public static void start(Activity fromActivity, Merchant merchant) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchant", merchant);
        launchActivity(fromActivity, bundle, MerchantDetailsActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        MerchantDetailsFragment fragment = new MerchantDetailsFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
