package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.KeyManageFragment;

/**
 * Toolbar screen hosting KeyManageFragment (my keys and borrowed keys); launched with no extras.
 */
public class KeyManagementActivity extends ToolbarContainerActivity {

	public static void start(Activity activity){
		launchActivity(activity, KeyManagementActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.key_management);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		return new KeyManageFragment();
	}
}
