/*
 * Backs a looping banner pager with one fragment per image resource ID;
 * LoopViewPager.toRealPosition folds each pager position back into an index of the ID array before
 * TestBannerFragment creates the page.
 */
package com.brivavik.cloudoor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivavik.cloudoor.banner.TestBannerFragment;
import com.brivavik.cloudoor.widget.LoopViewPager;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private int[] pageImageIds;
    public ImagePagerAdapter(FragmentManager fm, int[] pageImageIds) {
        super(fm);
        this.pageImageIds = pageImageIds;
    }

    @Override
    public Fragment getItem(int position) {
        int realPos = LoopViewPager.toRealPosition(position, pageImageIds.length);
        return TestBannerFragment.newInstance(pageImageIds[realPos]);
    }

    @Override
    public int getCount() {
        // The count is the array length, or 0 when no array was given.
        return null != pageImageIds ? pageImageIds.length : 0;
    }
}
