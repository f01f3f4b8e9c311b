/*
 * Opens the property payment confirmation step: start bundles the zone user, the pay amount, the
 * userRedAmount value and a list of packet ids, and showForceLogoutDialog forwards those extras to
 * a new PayPropConfirmFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayPropConfirmFragment;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayPropConfirmActivity extends ToolbarContainerActivity {

    public static String zoneUserKey = "bundle_zone_user";
    public static String payAmountKey = "bundle_pay_amount";
    public static String userRedAmountKey = "bundle_user_red_amount";
    public static String packetIdsKey = "bundle_packet_ids";

    /**
     * Holds the fragment most recently built by showForceLogoutDialog; each call replaces it.
     */
    private Fragment fragment;

    public static void start(Activity activity, ZoneUser zoneUser,
                             BigDecimal payAmount, BigDecimal userRedAmount, ArrayList<String> packetIds){
        Bundle bundle = new Bundle();
        bundle.putSerializable(zoneUserKey, zoneUser);
        // The BigDecimal values go in as Serializable, so the fragment has to read them back with
        // getSerializable and a cast.
        bundle.putSerializable(payAmountKey,payAmount);
        bundle.putSerializable(userRedAmountKey,userRedAmount);
        bundle.putStringArrayList(packetIdsKey, packetIds);
        launchActivity(activity, bundle, PayPropConfirmActivity.class);
    }
    @Override
    protected Fragment showForceLogoutDialog() {
        final Bundle bundle = getIntent().getExtras();
        fragment =new PayPropConfirmFragment();
        if(null != bundle){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

}
