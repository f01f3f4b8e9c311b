package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.LendKeyFragment;

/**
 * Toolbar screen hosting LendKeyFragment. Mode 0 lends to a mobile number and carries the key's
 * group and child position in the key list; mode 1 lends to a user id (from a chat).
 */
public class LendKeyActivity extends ToolbarContainerActivity {

	public static final String EXTRA_TAG = "extra_tag";
	public static final String EXTRA_NAME = "extra_name";
	public static final String EXTRA_ZONE_USER_ID = "extra_zone_user_id";
	public static final String EXTRA_ADDRESS = "extra_address";
	public static final String EXTRA_DOOR_TYPE = "extra_doorType";
	public static final String EXTRA_GROUP_POSITION = "extra_group_position";
	public static final String EXTRA_CHILD_POSITION = "extra_child_position";
	public static final String EXTRA_USER_ID = "extra_user_id";

	public static void start(Activity activity, int mode, String name, String zoneUserId, String address,
			int doorType, String userId) {
		Bundle bundle = keyBundle(mode, name, zoneUserId, address, doorType);
		bundle.putString(EXTRA_USER_ID, userId);
		launchActivity(activity, bundle, LendKeyActivity.class);
	}

	public static void start(Activity activity, int mode, String name, String zoneUserId, String address,
			int doorType, int groupPosition, int childPosition) {
		Bundle bundle = keyBundle(mode, name, zoneUserId, address, doorType);
		bundle.putInt(EXTRA_GROUP_POSITION, groupPosition);
		bundle.putInt(EXTRA_CHILD_POSITION, childPosition);
		launchActivity(activity, bundle, LendKeyActivity.class);
	}

	private static Bundle keyBundle(int mode, String name, String zoneUserId, String address, int doorType) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TAG, mode);
		bundle.putString(EXTRA_NAME, name);
		bundle.putString(EXTRA_ZONE_USER_ID, zoneUserId);
		bundle.putString(EXTRA_ADDRESS, address);
		bundle.putInt(EXTRA_DOOR_TYPE, doorType);
		return bundle;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.lend_key);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		LendKeyFragment fragment = new LendKeyFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}
