/*
 * Opens the property payment screen, either empty through start or preset through startWithAmount,
 * which stores an int amount and a zone user id under propAmountKey and zoneUserIdKey.
 * showForceLogoutDialog gives PayPropFragment the extras only when some exist, so after start the
 * fragment has no arguments at all.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayPropFragment;

public class PayPropActivity extends ToolbarContainerActivity {

    public static final String propAmountKey = "propAmount";
    public static final String zoneUserIdKey = "zoneUserId";

    public static void start(Activity activity){
        launchActivity(activity, PayPropActivity.class);
    }
    public static void startWithAmount(Activity activity, int propAmount, String zoneUserId){
        Bundle bundle = new Bundle();
        bundle.putInt(propAmountKey,propAmount);
        bundle.putString(zoneUserIdKey,zoneUserId);
        launchActivity(activity, bundle, PayPropActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        Bundle bundle = getIntent().getExtras();
        PayPropFragment fragment = new PayPropFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
