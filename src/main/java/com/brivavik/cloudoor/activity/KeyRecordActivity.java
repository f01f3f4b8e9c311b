package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.KeyRecordFragment;

/**
 * Toolbar screen hosting KeyRecordFragment (the keys I lent); launched with no extras.
 */
public class KeyRecordActivity extends ToolbarContainerActivity {

	public static void start(Activity activity){
		launchActivity(activity, KeyRecordActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.key_record);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		return new KeyRecordFragment();
	}
}
