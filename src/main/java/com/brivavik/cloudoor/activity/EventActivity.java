/*
 * Hosts EventFragment without a toolbar and lets it handle the back key first. Whatever calls
 * setSelectedFragment registers the fragment. onBackPressed asks that fragment first and uses
 * normal back handling when none is registered or the fragment returns false.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.fragment.EventFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledFragment;
import com.brivavik.cloudoor.fragment.base.BackHandledInterface;

public class EventActivity extends PlainContainerActivity implements BackHandledInterface {

	private EventFragment eventFragment;
	
	public static void launch(Activity activity) {
		launchActivity(activity, EventActivity.class);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// The cast throws ClassCastException for any BackHandledFragment that is not an
		// EventFragment.
		this.eventFragment = (EventFragment) selectedFragment;
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		return new EventFragment();
	}

	@Override
	public void onBackPressed() {
		if (eventFragment == null || !eventFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
