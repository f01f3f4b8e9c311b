/*
 * Inflates a test layout with two BannerPager widgets and gives each an ImagePagerAdapter over
 * color resources. The pager with id normal_banner_pager gets two colors (black, then white). The
 * pager with id loop_banner_pager gets only black. The two pagers therefore run with two pages and
 * with a single page.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.adapter.ImagePagerAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.widget.BannerPager;

public class BannerTestFragment extends BaseFragment {

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        int[] backgrounds1 = new int[]{R.color.black, R.color.white};
        int[] backgrounds2 = new int[]{R.color.black};


        View view = inflater.inflate(R.layout.fragment_test_banner_pager, container, false);
        BannerPager pager = (BannerPager) view.findViewById(R.id.normal_banner_pager);
        pager.setBannerAdapter(new ImagePagerAdapter(getChildFragmentManager(), backgrounds1));
        BannerPager pager1 = (BannerPager) view.findViewById(R.id.loop_banner_pager);
        pager1.setBannerAdapter(new ImagePagerAdapter(getChildFragmentManager(), backgrounds2));
        return view;
    }
}
