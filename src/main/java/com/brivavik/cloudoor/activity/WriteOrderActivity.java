/*
 * Opens an order form for the purchase order passed to start, shown under a toolbar titled
 * write_order. The bean travels in the launch extras under "listBean", and showForceLogoutDialog
 * copies it into the arguments of a new WriteOrderFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.WriteOrderFragment;
import com.brivavik.cloudoor.network.bean.PurchaseOrderListBean;

public class WriteOrderActivity extends ToolbarContainerActivity {

    public static void start(Activity from, PurchaseOrderListBean listBean){
        Bundle bundle = new Bundle();
        // Key "listBean" must match the one showForceLogoutDialog reads back from the intent.
        bundle.putSerializable("listBean", listBean);
        launchActivity(from, bundle, WriteOrderActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.write_order);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        Fragment fragment = new WriteOrderFragment();
        // getExtras assumes a launch through start; without extras it is null and this line fails.
        // The bean goes into a fresh bundle under the same key for the fragment.
        PurchaseOrderListBean listBean = (PurchaseOrderListBean)getIntent().getExtras().getSerializable("listBean");
        Bundle bundle = new Bundle();
        bundle.putSerializable("listBean", listBean);
        fragment.setArguments(bundle);
        return fragment;
    }
}
