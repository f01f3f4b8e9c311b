/*
 * Full-screen image pager. launch passes a list of URIs and a start position, and launchForResult
 * also passes a request code. onCreate hides the action bar, builds an ImagePagerAdapter2 over the
 * list and keeps a "page/total" tip in step with page selection. A tap on a photo closes the
 * screen. With DELETE_REQUEST, a delete button removes the current URI, and finish returns the
 * remaining list with RESULT_OK; any other code returns no result.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.adapter.ImagePagerAdapter2;
import com.brivavik.cloudoor.widget.ImageViewPager;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class BrowseImageActivity extends ToolbarActivity {

	private static final String BROWSE_LIST_KEY = "extra_browse_image_list";
	/**
	 * Only request code 1 turns on deleting. A plain launch has no code, so the lookup in onCreate
	 * reads 0.
	 */
	private static final int DELETE_REQUEST = 1;

	private ImageViewPager viewPager;
	private ImagePagerAdapter2 adapter;
	private TextView pageTipView;
	/**
	 * Total shown in the page tip. Each delete decrements it, so it follows imageUris.size().
	 */
	private int imageCount;
	private TextView deleteView;
	/**
	 * Written only in delete mode by onPageSelected, and it stays 0 until a page is selected.
	 */
	private int currentPage;
	private ArrayList<String> imageUris;

	private int requestCode;

	private static final String IMG_URIS_KEY = "img_uris";
	private static final String POS_KEY = "pos";
	private static final String REQUEST_CODE_KEY = "request_code";

	public static void launch(Activity activity, ArrayList<String> imgUris, int position) {
		Intent i = new Intent(activity, BrowseImageActivity.class);
		i.putStringArrayListExtra(IMG_URIS_KEY, imgUris);
		i.putExtra(POS_KEY, position);
		activity.startActivity(i);
	}

	public static void launchForResult(Activity activity, ArrayList<String> imgUris, int position, int requestCode) {
		Intent i = new Intent(activity, BrowseImageActivity.class);
		i.putStringArrayListExtra(IMG_URIS_KEY, imgUris);
		i.putExtra(POS_KEY, position);
		i.putExtra(REQUEST_CODE_KEY, requestCode);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_browse_image);

		imageUris = getIntent().getStringArrayListExtra(IMG_URIS_KEY);
		int pos = getIntent().getExtras().getInt(POS_KEY);

		if (imageUris != null) {
			adapter = new ImagePagerAdapter2(this, imageUris, new TapListener());
			imageCount = imageUris.size();
		}

		viewPager = (ImageViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				updatePageTip(position);
				if(requestCode==DELETE_REQUEST){
					// The delete button is hidden on page 0 and shown on every other page, so the
					// first image cannot be removed here.
					if (position != 0) {
						deleteView.setVisibility(View.VISIBLE);
					}else{
						deleteView.setVisibility(View.GONE);
					}
					
					currentPage=position;
				}
			}
		});
		adapter.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float v, float v2) {
				finish();
			}
		});
		// Must be set before the updatePageTip call at the end of onCreate and before any page
		// callback.
		pageTipView = (TextView) findViewById(R.id.page_tip);

		requestCode = getIntent().getExtras().getInt(REQUEST_CODE_KEY);
		if (requestCode == DELETE_REQUEST) {
			deleteView=(TextView) findViewById(R.id.browse_image_delete);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Removes the image at currentPage and redraws the tip with the new total. For
					// example, with 5 images on the third page (index 2), the tip becomes 3/4.
					imageUris.remove(currentPage);
					imageCount--;
					updatePageTip(currentPage);
					adapter.notifyDataSetChanged();
				}
			});

		}

		// Jumps to the start page and sets the tip for pos directly. For example, pos 0 of 4
		// images shows 1/4.
		viewPager.setCurrentItem(pos, true);
		updatePageTip(pos);
	}

	/**
	 * The tip is 1-based: index pos shows pos + 1 over imageCount.
	 */
	private void updatePageTip(int pos) {
		pageTipView.setText((pos + 1) + "/" + imageCount);
	}

	/**
	 * Single-tap gesture listener given to the adapter. A confirmed single tap closes the viewer.
	 */
	private class TapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			finish();
			return super.onSingleTapConfirmed(e);
		}
	}


	@Override
	public void finish() {
		// The result must be set before super.finish so the caller receives it. It carries the
		// same list the delete button edited in place.
		if (requestCode == DELETE_REQUEST) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(BROWSE_LIST_KEY, imageUris);
			setResult(RESULT_OK, intent);
		}

		super.finish();

	}
}
