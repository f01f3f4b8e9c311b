/*
 * Lets the user pick images and returns them to whoever launched it for a result. The launch
 * helpers store a limit under "max" (1 unless given) and start it from an activity or a fragment.
 * addPath and removePath keep the chosen paths, and getSelectedCount and getMaxCount report them
 * against the limit. restartToWelcome sets the cancelled flag and then calls finish, which
 * attaches the list with RESULT_OK only when cancelled is false.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.brivavik.cloudoor.activity.base.PlainContainerActivity;
import com.brivavik.cloudoor.fragment.AlbumExploreFragment;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends PlainContainerActivity {

	/**
	 * Starts true, so any finish other than one through restartToWelcome returns no selection.
	 */
	private boolean cancelled = true;
	private List<String> selectedPaths=new ArrayList<String>();
	private int maxCount;
	public static final String EXTRA_ALBUM_LIST="extra_album_list";
	
	public static void launch(Activity activity,int requestCode){
		AlbumActivity.launchWithMax(activity, requestCode, 1);
	}
	
	public static void launchWithMax(Activity activity,int requestCode,int max){
		Bundle bundle=new Bundle();
		bundle.putInt("max", max);
		launchActivityForResult(activity, bundle, requestCode, AlbumActivity.class);
	}
	
	public static void launchForResult(Fragment fragment,int requestCode){
		AlbumActivity.launchForResultWithMax(fragment, requestCode, 1);
	}
	
	public static void launchForResultWithMax(Fragment fragment,int requestCode,int max){
		Bundle bundle=new Bundle();
		bundle.putInt("max", max);
		launchFragmentForResult(fragment, bundle, requestCode, AlbumActivity.class);
	}
	
	@Override
	protected Fragment showForceLogoutDialog() {
		AlbumExploreFragment fragment = new AlbumExploreFragment();
		return fragment;
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the limit written by the launch helpers, with 1 as the default.
		maxCount=this.getIntent().getExtras().getInt("max",1);
	}

	@Override
	public void finish() {
		if (!cancelled) {
			Intent intent = getIntent();
			// Reuses the launching intent, so its own extras, including max, go back along with
			// the list.
			intent.putExtra(EXTRA_ALBUM_LIST, (ArrayList<String>) selectedPaths);
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

	// Closes the album; the selection is returned as result only if something was picked
	public void restartToWelcome() {
		if (selectedPaths.size() <= 0) {
			cancelled = true;
		} else {
			cancelled = false;
		}
		finish();
	}
	
	/**
	 * Null or empty paths are ignored. Duplicates are not checked, so a path added twice counts
	 * twice.
	 */
	public void addPath(String path){
		if(!TextUtils.isEmpty(path)){
			selectedPaths.add(path);
		}
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry.
	 */
	public void removePath(String path){
		if(!TextUtils.isEmpty(path)){
			selectedPaths.remove(path);
		}
	}
	
	/**
	 * 获取选择的个数
	 */
	public int getSelectedCount(){
		return selectedPaths.size();
	}
	
	/**
	 * 限制最大选择个数
	 */
	public int getMaxCount(){
		return this.maxCount;
	}
}
