package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.FragmentToolbarActivity;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.fragment.MerchantAdvertFragment;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;

/**
 * One merchant advert. The fragment brings its own toolbar and hands it over through
 * setupToolbar. The advert travels as "merchantAdvert", the beacon it was found by (if any) as
 * "ibeacon".
 */
public class MerchantActivity extends FragmentToolbarActivity {

    public static void start(Activity fromActivity, MerchantAdvert advert) {
        start(fromActivity, advert, null);
    }

    public static void start(Activity fromActivity, MerchantAdvert advert, IBeacon2 beacon) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchantAdvert", advert);
        bundle.putSerializable("ibeacon", beacon);
        launchActivity(fromActivity, bundle, MerchantActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        MerchantAdvertFragment fragment = new MerchantAdvertFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
