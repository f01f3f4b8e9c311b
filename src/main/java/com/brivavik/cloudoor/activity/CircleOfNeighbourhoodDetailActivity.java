/*
 * Detail screen for a neighbourhood topic. It is opened with either a serialized Topic under
 * EXTRA_TOPIC or just a social id under EXTRA_SOCIAL_ID, and each launcher writes only its own
 * key. showForceLogoutDialog passes the whole intent extras to CircleOfNeighbourhoodDetailFragment
 * as arguments, so the fragment sees whichever key was set. The title is the same either way.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarContainerActivity;
import com.brivavik.cloudoor.fragment.CircleOfNeighbourhoodDetailFragment;
import com.brivavik.cloudoor.network.bean.meta.Topic;

public class CircleOfNeighbourhoodDetailActivity extends ToolbarContainerActivity {

	public static final String EXTRA_TOPIC = "extra_topic";
	public static final String EXTRA_SOCIAL_ID = "extra_social_id";

	public static void launchWithTopic(Activity activity, Topic topic) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_TOPIC, topic);
		launchActivity(activity, bundle, CircleOfNeighbourhoodDetailActivity.class);
	}

	public static void launchWithSocialId(Activity activity, String socialId) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_SOCIAL_ID, socialId);
		launchActivity(activity, bundle, CircleOfNeighbourhoodDetailActivity.class);
	}

	@Override
	protected Fragment showForceLogoutDialog() {
		CircleOfNeighbourhoodDetailFragment fragment = new CircleOfNeighbourhoodDetailFragment();
		// Extras are passed on unchanged, and neither key is checked here.
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBarCompat().setTitle(R.string.circle_of_neighbourhood);
	}

}
