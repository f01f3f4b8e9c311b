/*
 * Hosts the neighbourhood circle: two tabs, "same city" and "same zone", each backed by a
 * NeighbourhoodTopicFragment in a ViewPager, and a floating button for publishing a new topic. The
 * button opens the publish screen, or the identity dialog when the current account's gender field
 * is 0.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PublishTopicActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CircleOfNeighbourhoodFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_circle_of_neighbourhood, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Titles and fragments are kept in the same order, so index 0 is the same-city page and
        // index 1 the same-zone page, the values passed to newInstance.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.same_city));
        titles.add(getString(R.string.same_zone));
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
        fragments.add(NeighbourhoodTopicFragment.newInstance(0));
        fragments.add(NeighbourhoodTopicFragment.newInstance(1));
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager so swiping and tapping stay in step; the tab labels then
        // come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        FloatingActionButton publishTopicBtn = (FloatingActionButton) rootView.findViewById(R.id.publish_topic_btn);
        // publishListener is a field initialised when the fragment is constructed, so it is
        // already set when onCreateView runs this method.
        publishTopicBtn.setOnClickListener(publishListener);
    }

    private View.OnClickListener publishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AccountDao.getInstance().getCurrentAccount().gender == 0) {
                DialogUtils.showResDialogAll(getActivity(), 0, R.string.identity_auth_dialog_content, R.string.ok, R.string.cancel, loginDialogListener).show();
            } else {
                PublishTopicActivity.start(getActivity());
            }
        }
    };

    private DialogInterface.OnClickListener loginDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    WebActivity.startWithType(getActivity(), 11, false);
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Serves the pre-built fragment list; getItem returns the stored instance for each position
     * instead of creating a new one.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        private List<android.support.v4.app.Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm, List<android.support.v4.app.Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
