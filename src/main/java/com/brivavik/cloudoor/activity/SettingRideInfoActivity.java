/*
 * Hosts the ride information editor in a plain container and guards leaving it. start stores
 * ACTION as "mode" and SOURCE as "role", which showForceLogoutDialog passes to
 * SettingRideInfoFragment.newInstance. setSelectedFragment, from BackHandledInterface, stores the
 * fragment, and onBackPressed asks it whether quitting is allowed, confirming with a dialog
 * otherwise.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.fragment.SettingRideInfoFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledInterface;
import com.brivavik.cloudoor.util.DialogUtils;

public class SettingRideInfoActivity extends PlainContainerActivity implements BackHandledInterface {

    public static void start(Activity activity, int ACTION, int SOURCE){
        Bundle bundle = new Bundle();
        bundle.putInt("mode", ACTION);
        bundle.putInt("role", SOURCE);
        launchActivity(activity, bundle, SettingRideInfoActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        // Both ints come from the extras, so the activity must be launched with a bundle such as
        // the one start builds.
        return SettingRideInfoFragment.newInstance(getIntent().getExtras().getInt("mode"), getIntent().getExtras().getInt("role"));
    }

    private SettingRideInfoFragment fragment;

    @Override public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // The cast throws if any other BackHandledFragment type is passed in.
        fragment = (SettingRideInfoFragment) selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Requires setSelectedFragment to have been called before back is pressed; otherwise
        // fragment is still null.
        if (fragment.canQuitDirectly() ){
            finish();
        }else{
            AlertDialog dialog = DialogUtils.showResDialog(this, R.string.sure_to_quite, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
            // Only the positive button finishes; cancel or a tap outside just dismisses the dialog
            // and leaves the editor open.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

}
