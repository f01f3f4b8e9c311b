/*
 * Shows a paid bill: start stores the Bill under the literal key "Bill", onCreate sets the bill
 * detail title, and showForceLogoutDialog copies only that entry into a fresh bundle for
 * PayedBillDetailFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayedBillDetailFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;

public class PayedBillDetailActivity extends ToolbarContainerActivity {

    public static void start(Activity fromActivity,Bill bill){
        final Bundle bundle = new Bundle();
        // The same literal key is repeated in showForceLogoutDialog for both the read and the new
        // bundle, so all three uses must change together.
        bundle.putSerializable("Bill", bill);
        launchActivity(fromActivity, bundle, PayedBillDetailActivity.class);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarCompat().setTitle(R.string.bill_detail);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        PayedBillDetailFragment fragment  =new PayedBillDetailFragment();
        final Bundle bundle = getIntent().getExtras();
        Bill bill = (Bill) bundle.getSerializable("Bill");
        // A new bundle means any other extras on the intent never reach the fragment.
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("Bill", bill);
        fragment.setArguments(bundle1);
        return fragment;
    }

}
