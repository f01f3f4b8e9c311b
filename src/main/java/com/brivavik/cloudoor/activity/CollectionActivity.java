/*
 * My-collection screen. It sets its title in onCreate, and launch starts it without extras.
 * showForceLogoutDialog returns a new CollectionFragment with no arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.CollectionFragment;

public class CollectionActivity extends ToolbarContainerActivity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.my_collection);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		return new CollectionFragment();
	}

	public static void launch(Activity activity) {
		launchActivity(activity, CollectionActivity.class);
	}
}
