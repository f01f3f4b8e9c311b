/*
 * Shows an authentication prompt whose text, when tapped, opens WebActivity with page type 11 and
 * false as its last argument.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

/**
 * 跳转认证页面
 * 
 *
 */
public class GoAuthFragment extends BaseFragment {

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_go_auth, container, false);
		TextView authTv = (TextView) view.findViewById(R.id.authentication_tv);
		authTv.setOnClickListener(authClickListener);
		
		return view;
	}
	
	private View.OnClickListener authClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The activity is read at click time, and the type number is passed through unchanged
			// to WebActivity.startWithType.
			WebActivity.startWithType(getActivity(), 11, false);
		}
	};
}
