package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;

/**
 * The ride detail of one direction ("RideInfoDirection": 1 to work, 2 home): two tabs, as car
 * owner (role 1) and as passenger (role 2), each showing RideInfoFragment2 for that role. It opens
 * on the role the user has set a ride for, owner first. The shown tab is built again on every
 * resume, so a ride set or edited meanwhile shows at once.
 */
public class RideInfoFragment3 extends BaseFragment {

    private static final String DIRECTION_KEY = "RideInfoDirection";

    private int direction;
    private int role = 1;
    private TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        direction = getArguments().getInt(DIRECTION_KEY);
        RideInfoDao dao = new RideInfoDao(getActivity());
        if (dao.getRideInfo(1) == null && dao.getRideInfo(2) != null) {
            role = 2;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ride_info_detail, container, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ride_as_owner), role == 1);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ride_as_passenger), role == 2);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showRole();
    }

    private void showRole() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ride_info_container, RideInfoFragment2.newInstance(role, direction))
                .commitAllowingStateLoss();
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            role = tab.getPosition() + 1;
            showRole();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
}
