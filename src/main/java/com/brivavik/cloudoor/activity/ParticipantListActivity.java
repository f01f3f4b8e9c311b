/*
 * Opens the participant list for one event: startWithEventId puts the event id into a bundle under
 * bundleEventIdKey and launches this activity, and showForceLogoutDialog passes the intent extras
 * unchanged to a new ParticipantListFragment, so the fragment reads the id from its own arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.ParticipantListFragment;

public class ParticipantListActivity extends ToolbarContainerActivity{

    public final static String bundleEventIdKey = "bundle_event_id";

    public static void startWithEventId(Activity startingActivity, String eventId){
        Bundle bundle = new Bundle();
        bundle.putString(bundleEventIdKey, eventId);
        launchActivity(startingActivity, bundle, ParticipantListActivity.class);
    }

    @Override
    protected Fragment showForceLogoutDialog() {
        ParticipantListFragment fragment = new ParticipantListFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
