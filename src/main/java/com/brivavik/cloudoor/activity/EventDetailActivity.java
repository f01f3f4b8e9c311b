/*
 * Event detail screen opened with either an event id under BUNDLE_EVENT_ID_KEY or a serialized
 * Event under BUNDLE_EVENT_KEY. The intent extras go unchanged to EventDetailFragment as its
 * arguments. This class sets no action bar title.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.EventDetailFragment;
import com.brivavik.cloudoor.network.bean.meta.Event;

public class EventDetailActivity extends ToolbarContainerActivity {

	public static final String BUNDLE_EVENT_ID_KEY = "bundle_event_id";
	public static final String BUNDLE_EVENT_KEY = "bundle_event";

	/**
	 * Each launcher writes exactly one of the two keys.
	 */
	public static void launchWithId(Activity activity, String eventId) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_EVENT_ID_KEY, eventId);
		launchActivity(activity, bundle, EventDetailActivity.class);
	}

	public static void launchWithEvent(Activity activity, Event event) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_EVENT_KEY, event);
		launchActivity(activity, bundle, EventDetailActivity.class);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		Fragment fragment = new EventDetailFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

}
