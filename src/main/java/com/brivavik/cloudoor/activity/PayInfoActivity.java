/*
 * Shows payment details for either a property order or a bill. The launch helpers store the
 * payload under one shared key, bundleOrderKey, and mark bills with TYPE_BILL.
 * showForceLogoutDialog reads that type back to choose the fragment and hands it the whole extras
 * bundle.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayInfoFragment;
import com.brivavik.cloudoor.fragment.PayInfoFragment2;
import com.brivavik.cloudoor.fragment.PaySuccessFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;

public class PayInfoActivity extends ToolbarContainerActivity {


    public static String bundleOrderKey = "bundle_order";

    public static String bundleTypeKey = "bundle_type";
    public static String bundleShowSuccessKey = "bundle_show_success";
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_BILL = 1;


    /**
     * No type entry is stored, so the reading side gets 0 (TYPE_ORDER) and falls to the default
     * branch; showSuccess is written but is only consulted for bills.
     */
    public static void launchOrder(Activity fromActivity,PropOrder propOrder,boolean showSuccess) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(bundleOrderKey, propOrder);
        bundle.putSerializable(bundleShowSuccessKey, showSuccess);
        launchActivity(fromActivity, bundle, PayInfoActivity.class);
    }

    public static void launchOrder(Activity fromActivity,PropOrder propOrder) {
        launchOrder(fromActivity,propOrder,false);
    }

    public static void launchBill(Activity fromActivity,Bill bill,boolean showSuccess){
        final Bundle bundle = new Bundle();
        // Bills reuse bundleOrderKey for the payload, so fragments look under that key whatever
        // the type.
        bundle.putSerializable(bundleOrderKey, bill);
        bundle.putSerializable(bundleTypeKey,TYPE_BILL);
        bundle.putSerializable(bundleShowSuccessKey,showSuccess);
        launchActivity(fromActivity, bundle, PayInfoActivity.class);
    }
    public static void launchBill(Activity fromActivity,Bill bill){
        launchBill(fromActivity,bill,false);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        final Bundle bundle = getIntent().getExtras();
        Fragment fragment = null;
        if (bundle != null) {
            // getInt returns 0 when the key is absent, which equals TYPE_ORDER; for example, the
            // bundle from launchOrder yields 0 and selects PayInfoFragment.
            final int type = bundle.getInt(bundleTypeKey);
            switch (type){
                case TYPE_BILL:{
                    boolean showSuccess = bundle.getBoolean(bundleShowSuccessKey);
                    // For a bill, true leads to PaySuccessFragment, and false or a missing entry
                    // leads to PayInfoFragment2.
                    if(showSuccess){
                        fragment = new PaySuccessFragment();
                        fragment.setArguments(bundle);
                    }else{
                        fragment = new PayInfoFragment2();
                        fragment.setArguments(bundle);
                    }
                    break;
                }
                default:{
                    fragment = new PayInfoFragment();
                    fragment.setArguments(bundle);
                }
            }

        }
        // Null only when the intent carried no extras.
        return fragment;
    }
}
