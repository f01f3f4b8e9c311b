package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.MyKeysFragment;

/**
 * Toolbar screen, opened from a chat, hosting MyKeysFragment: my lendable keys, each lent to the
 * chat peer whose user id is passed.
 */
public class LendKeyForCharActivity extends ToolbarContainerActivity {

	public static final String EXTRA_USER_ID = "extra_user_id";

	public static void start(Activity activity, String userId) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_USER_ID, userId);
		launchActivity(activity, bundle, LendKeyForCharActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.lend_key);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		MyKeysFragment fragment = new MyKeysFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
