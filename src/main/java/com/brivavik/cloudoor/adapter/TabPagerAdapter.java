/*
 * Pages a fixed set of four tabs, taking each page's fragment from the given list and its title
 * from the parallel titles array.
 */
package com.brivavik.cloudoor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivavik.cloudoor.fragment.base.BaseFragment;

import java.util.List;

/**
 * Pager adapter for titled fragment tabs.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private List<BaseFragment> fragments;
    public TabPagerAdapter(FragmentManager fm, String[] titles, List<BaseFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        if(fragments != null){
            try{
                // A missing list entry is logged and null is returned instead of throwing.
                return fragments.get(position);
            }catch (NullPointerException | IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Always four pages, however many fragments or titles were passed, so both should hold at
        // least four entries.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
