/*
 * Attendance record screen. It sets its action bar title, and launch starts it with no extras.
 * showForceLogoutDialog gives the base class a new AttendanceRecordFragment with no arguments on
 * every call.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.AttendanceRecordFragment;

public class AttendanceRecordActivity extends ToolbarContainerActivity {

	public static void launch(Activity activity){
		launchActivity(activity, AttendanceRecordActivity.class);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.support.v7.app.ActionBar actionBar = getActionBarCompat();
		actionBar.setTitle(R.string.attendance_record);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		AttendanceRecordFragment fragment = new AttendanceRecordFragment();
		return fragment;
	}
}
