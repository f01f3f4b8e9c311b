/*
 * Shows a looping pager of three fixed welcome images with a dot indicator, plus login and
 * register buttons that open those screens. initViews wires the buttons, gives the indicator the
 * real image count, and builds an adapter that maps each pager index onto the image array through
 * LoopViewPager.toRealPosition. Each page is a WelcomePageFragment that shows the image id passed
 * in its arguments, and a page change listener keeps the indicator on the selected page.
 */
package com.brivavik.cloudoor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.base.NoToolbarActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.widget.LoopViewPager;
import com.brivavik.cloudoor.widget.PagerIndicator;

/**
 * Welcome screen for users to login or register
 */
public class WelcomeActivity extends NoToolbarActivity {
    /**
     * Shared with PageSelectListener, which moves it on every page change.
     */
    private PagerIndicator indicator;

    public static void start(Activity from) {
        launchActivity(from, WelcomeActivity.class);
    }

    /**
     * Passes the icon ids to launchActivity with null extras.
     */
    public static void startWithIcons(Activity from, int... icons) {
        launchActivity(from, null, WelcomeActivity.class, icons);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.register_btn)).setOnClickListener(navClickListener);
        ((TextView)findViewById(R.id.login_btn)).setOnClickListener(navClickListener);
        final int iconIds[] = new int[]{R.drawable.welcome_icon_1,R.drawable.welcome_icon_2,R.drawable.welcome_icon_3};
        final LoopViewPager pager = (LoopViewPager) findViewById(R.id.loop_vp);
        indicator=(PagerIndicator)findViewById(R.id.pager_indicator);
        // The indicator gets the real count of 3 images, not a looped count.
        indicator.setCount(iconIds.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            
            @Override
            public Fragment getItem(int i) {
                BaseFragment welcomePageFragment=new WelcomePageFragment();
                Bundle args=new Bundle();
                // Pager index i goes through toRealPosition with count 3 before the array lookup,
                // so only its result must fall within 0..2.
                int position = LoopViewPager.toRealPosition(i, getCount());
                args.putInt("resId", iconIds[position]);
                welcomePageFragment.setArguments(args);
                return welcomePageFragment;
            }
            
            @Override
            public int getCount() {
                return iconIds.length;
            }
        });
        pager.setOnPageChangeListener(new PageSelectListener());
        indicator.setCurrentItem(0);
    }
    
    /**
     * Public and static so the framework can recreate it later from its arguments alone.
     */
    public static class WelcomePageFragment extends BaseFragment{
        private int resId;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The "resId" argument set in getItem is required; a fragment created without
            // arguments would fail here.
            resId=getArguments().getInt("resId");
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view=inflater.inflate(R.layout.fragment_welcome, container, false);
            ImageView bgImageView=(ImageView)view.findViewById(R.id.bg_iv);
            bgImageView.setImageResource(resId);
            return view;
        }
    }
    
    private class PageSelectListener  extends ViewPager.SimpleOnPageChangeListener{

        @Override
        public void onPageSelected(int position) {
            // Keeps the dots in step with the position the pager reports.
            indicator.setCurrentItem(position);
        }
    }
    
    private View.OnClickListener navClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.login_btn:
                    LoginActivity.start(WelcomeActivity.this);
                    break;
                case R.id.register_btn:
                    RegisterActivity.start(WelcomeActivity.this);
                    break;
            }
        }
    };
}
