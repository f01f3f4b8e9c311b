/*
 * Neighbourhood circle screen with the circle_of_neighbourhood title. launch starts it without
 * extras, and showForceLogoutDialog returns a fresh CircleOfNeighbourhoodFragment with no
 * arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.CircleOfNeighbourhoodFragment;

public class CircleOfNeighbourhoodActivity extends ToolbarContainerActivity {

	public static void launch(Activity activity) {
		launchActivity(activity, CircleOfNeighbourhoodActivity.class);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		return new CircleOfNeighbourhoodFragment();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.circle_of_neighbourhood);
	}

}
