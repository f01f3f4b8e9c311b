/*
 * Fills a banner page with a solid colour. newInstance stores a colour resource id in the
 * arguments, onCreate copies it into colorResId, and onCreateView paints the image view's
 * background with it. The order matters: onCreate runs before onCreateView, so the field is set
 * before it is used.
 */
package com.brivavik.cloudoor.banner;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

public class TestBannerFragment extends BaseFragment {

	/**
	 * A colour resource id, not a colour value; getResources().getColor resolves it.
	 */
	private int colorResId;

	public static BaseFragment newInstance(int colorResId) {
		Bundle args = new Bundle();
		args.putInt("colorResId", colorResId);
		TestBannerFragment fragment = new TestBannerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must exist; fragments built with newInstance always have them.
		colorResId = getArguments().getInt("colorResId");
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_test_banner, container, false);
		ImageView imageView = (ImageView) rootView.findViewById(R.id.iv);
		imageView.setBackgroundColor(getResources().getColor(colorResId));
		return rootView;
	}
}
