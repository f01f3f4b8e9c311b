/*
 * Opens the publishing form for one kind of event. start stores an int event type under
 * eventTypeKey. onCreate reads it to build the toolbar title, and showForceLogoutDialog copies
 * just that int into a new bundle for PublishEventFragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.PublishEventFragment;

public class PublishEventActivity extends ToolbarContainerActivity {

    private static final String eventTypeKey = "EventType";

    public static void start(Activity activity, int eventType){
        final Bundle bundle = new Bundle();
        bundle.putInt(eventTypeKey, eventType);
        launchActivity(activity, bundle, PublishEventActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        // Requires the intent to carry extras, as start provides; a missing key reads as 0.
        int eventType = getIntent().getExtras().getInt(eventTypeKey);
        final PublishEventFragment eventInfoFragment = new PublishEventFragment();
        // Only the type is forwarded; any other extras on the intent are dropped.
        final Bundle bundle = new Bundle();
        bundle.putInt(eventTypeKey, eventType);
        eventInfoFragment.setArguments(bundle);
        return eventInfoFragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int eventType = getIntent().getExtras().getInt(eventTypeKey);
        android.support.v7.app.ActionBar actionBar = getActionBarCompat();
        // Types 1 to 5 join a kind string with the info string; for example, type 2 gives the
        // sport string followed by the info string. Any other value, including 0, leaves whatever
        // title the bar already had.
        switch (eventType){
            case 1:
                actionBar.setTitle(getString(R.string.gamble)+getString(R.string.info));
                break;
            case 2:
                actionBar.setTitle(getString(R.string.sport)+getString(R.string.info));
                break;
            case 3:
                actionBar.setTitle(getString(R.string.gathering)+getString(R.string.info));
                break;
            case 4:
                actionBar.setTitle(getString(R.string.square_dance)+getString(R.string.info));
                break;
            case 5:
                actionBar.setTitle(getString(R.string.event)+getString(R.string.info));
                break;
            default: break;
        }

    }

}
