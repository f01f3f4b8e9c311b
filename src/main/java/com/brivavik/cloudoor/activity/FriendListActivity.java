/*
 * Friend list screen in one of two modes stored under FLAG_KEY. launch opens it for viewing
 * (FLAG_VIEW). launchPickForResult starts it from a fragment for a result (FLAG_PICK), so the
 * fragment receives the result. In both modes the extras become FriendListFragment's arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.FriendListFragment;

public class FriendListActivity extends ToolbarContainerActivity {

	public static final String FLAG_KEY = "Flag";
	public static final String FRIEND_KEY = "Friend";
	public static final int FLAG_VIEW = 0;
	public static final int FLAG_PICK = 1;

	public static void launch(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt(FLAG_KEY, FLAG_VIEW);
		launchActivity(activity, bundle, FriendListActivity.class);
	}

	public static void launchPickForResult(Fragment fragment, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putInt(FLAG_KEY, FLAG_PICK);
		// The intent is built directly and started with fragment.startActivityForResult, so the
		// result goes to that fragment rather than to its activity.
		Intent i = new Intent(fragment.getActivity(), FriendListActivity.class);
		i.putExtras(bundle);
		fragment.startActivityForResult(i, requestCode);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		FriendListFragment friendListFragment = new FriendListFragment();
		friendListFragment.setArguments(getIntent().getExtras());
		return friendListFragment;
	}
}
