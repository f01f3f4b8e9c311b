/*
 * Ride information screen for one direction. launch stores an int under RIDE_INFO_DIRECTION_KEY,
 * and onCreate picks the title from it. showForceLogoutDialog copies only that int into a fresh
 * bundle for RideInfoFragment3, so no other extras reach the fragment.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.RideInfoFragment3;

public class DetailRideInfoActivity extends ToolbarContainerActivity {

	private static final String RIDE_INFO_DIRECTION_KEY = "RideInfoDirection";

	public static void launch(Activity activity, int direction) {
		Bundle bundle = new Bundle();
		bundle.putInt(RIDE_INFO_DIRECTION_KEY, direction);
		launchActivity(activity, bundle, DetailRideInfoActivity.class);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		// A missing key reads as 0, and that 0 is passed on to the fragment as well.
		int type = getIntent().getExtras().getInt(RIDE_INFO_DIRECTION_KEY);
		RideInfoFragment3 fragment = new RideInfoFragment3();
		Bundle bundle = new Bundle();
		bundle.putInt(RIDE_INFO_DIRECTION_KEY, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than 1 or 2, including the default 0, leaves the action bar title unset.
		int type = getIntent().getExtras().getInt(RIDE_INFO_DIRECTION_KEY);
		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		// 1: ride to work, 2: ride home from work
		if (type == 1) {
			actionBar.setTitle(getString(R.string.go_work_ride));
		} else if (type == 2) {
			actionBar.setTitle(getString(R.string.off_work_ride));
		}

	}
}
