/*
 * Toolbar-less screen whose only content is a new BeaconShakeFragment returned by
 * showForceLogoutDialog. onCreate adds nothing to the base class, and launch passes no extras.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.fragment.BeaconShakeFragment;

public class BeaconShakeActivity extends PlainContainerActivity {

	public static void launch(Activity activity){
		launchActivity(activity, BeaconShakeActivity.class);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		BeaconShakeFragment fragment = new BeaconShakeFragment();
		return fragment;
	}
}
