/*
 * Toolbar-less screen for editing the user's information. onCreate adds nothing to the base class,
 * and showForceLogoutDialog supplies a new EditInfoFragment with no arguments.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.fragment.EditInfoFragment;

public class EditInformationActivity extends PlainContainerActivity {

	public static void launch(Activity activity) {
		launchActivity(activity, EditInformationActivity.class);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		EditInfoFragment fragment = new EditInfoFragment();
		return fragment;
	}
}
