/*
 * Confirms payment for a shopping bill: start stores the Bill under billKey, showForceLogoutDialog
 * forwards the extras to PayConfirmFragment, and the back key always asks before leaving.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PayConfirmFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.util.DialogUtils;

public class ShoppingPayConfirmActivity extends ToolbarContainerActivity {

    public static void start(Activity activity, Bill bill) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(billKey, bill);
        launchActivity(activity, bundle, ShoppingPayConfirmActivity.class);
    }

    /**
     * Declared after start but still usable there, because it is a compile-time constant.
     */
    public static final String billKey = "bill";

    @Override
    protected Fragment showForceLogoutDialog() {
        final Bundle bundle = getIntent().getExtras();
        final PayConfirmFragment fragment = new PayConfirmFragment();
        if (null != bundle) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onBackPressed() {
         // The dialog replaces the default back handling entirely. Only the positive button calls
         // finish, so cancelling keeps the bill screen open.
         DialogUtils.showResDialog(this, R.string.give_up_the_bill_tips, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    finish();
                }
            }
        }).show();
    }
}
