package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brivavik.cloudoor.R;

/**
 * A banner: a looping pager of banner pages with a dot indicator below it. Its adapters map the
 * looped positions they get back with LoopViewPager.toRealPosition.
 */
public class BannerPager extends FrameLayout {

    private LoopViewPager pager;
    private PagerIndicator indicator;

    public BannerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_banner_pager, this, true);
        pager = (LoopViewPager) findViewById(R.id.banner_vp);
        // Each banner's pages are fragments placed by the pager's id, so every banner needs its own.
        pager.setId(ViewCompat.generateViewId());
        indicator = (PagerIndicator) findViewById(R.id.banner_indicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentItem(position);
            }
        });
    }

    public void setBannerAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        indicator.setCount(adapter.getCount());
        indicator.setCurrentItem(0);
    }
}
