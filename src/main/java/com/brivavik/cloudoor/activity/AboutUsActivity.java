/*
 * Shows the about-us screen with its title in the action bar. launch starts it with no extras, and
 * showForceLogoutDialog hands the base class a new AboutUsFragment that has no arguments each time
 * it is called.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.AboutUsFragment;

public class AboutUsActivity extends ToolbarContainerActivity {

	public static void launch(Activity activity){
		launchActivity(activity, AboutUsActivity.class);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		actionBar.setTitle(R.string.about_us);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		AboutUsFragment fragment = new AboutUsFragment();
		return fragment;
	}
}
