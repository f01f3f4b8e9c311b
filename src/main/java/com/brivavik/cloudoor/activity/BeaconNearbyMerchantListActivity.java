/*
 * Screen listing nearby beacon merchants under the beacon_nearby_service title. launch starts it
 * without extras, and showForceLogoutDialog supplies a new BeaconMerchantListFragment with no
 * arguments on every call.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.BeaconMerchantListFragment;

public class BeaconNearbyMerchantListActivity extends ToolbarContainerActivity {

	public static void launch(Activity activity){
		launchActivity(activity, BeaconNearbyMerchantListActivity.class);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		actionBar.setTitle(R.string.beacon_nearby_service);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		BeaconMerchantListFragment fragment = new BeaconMerchantListFragment();
		return fragment;
	}
}
