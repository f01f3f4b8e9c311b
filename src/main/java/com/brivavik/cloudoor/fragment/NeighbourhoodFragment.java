/*
 * Menu screen with four entries that open the circle, events, second-hand trading and carpool
 * screens. The events and carpool entries check the current account's role on each click. When the
 * role is 0, a two-button dialog is shown instead, and its positive button opens WebActivity with
 * type 11. Since the role is read at click time, a role change applies without rebuilding the
 * view.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.CircleOfNeighbourhoodActivity;
import com.brivavik.cloudoor.activity.EventActivity;
import com.brivavik.cloudoor.activity.RideInfoActivity;
import com.brivavik.cloudoor.activity.UsedTradeListActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.util.DialogUtils;

public class NeighbourhoodFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neighbourhood, container, false);
        bindClicks(view);
        return view;
    }

    /**
     * All four layouts share one listener, which tells them apart by view id.
     */
    private void bindClicks(View view) {
        RelativeLayout  circleLayout, eventsLayout ,tradingLayout , carpoolLayout;
        circleLayout = (RelativeLayout) view.findViewById(R.id.circle_of_neighbourhood_layout);
        eventsLayout = (RelativeLayout) view.findViewById(R.id.community_events_layout);
        tradingLayout = (RelativeLayout) view.findViewById(R.id.secondary_trading_layout);
        carpoolLayout = (RelativeLayout) view.findViewById(R.id.neighbourhood_carpool_layout);
        circleLayout.setOnClickListener(clickListener);
        eventsLayout.setOnClickListener(clickListener);
        tradingLayout.setOnClickListener(clickListener);
        carpoolLayout.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.circle_of_neighbourhood_layout:
                    // The circle and trading entries open with no role check.
                    CircleOfNeighbourhoodActivity.launch(getActivity());
                    break;
                case R.id.community_events_layout:
                    // The role is read from AccountDao on every click. A value of 0 shows the
                    // dialog instead of opening the screen.
                    if (AccountDao.getInstance().getCurrentAccount().role == 0){
                        showRoleDialog();
                    } else {
                        EventActivity.launch(getActivity());
                    }
                    break;
                case R.id.secondary_trading_layout:
                    UsedTradeListActivity.start(getActivity());
                    break;
                case R.id.neighbourhood_carpool_layout:
                    if (AccountDao.getInstance().getCurrentAccount().role == 0){
                        showRoleDialog();
                    } else {
                        RideInfoActivity.start(getActivity());
                    }
                    break;
            }
        }
    };

    /**
     * The title is null, so the dialog shows only the message and the two buttons.
     */
    private void showRoleDialog(){
        DialogUtils.showTwoButtonDialog(getActivity(), null, getString(R.string.you_need_to_confirm_your_role), getString(R.string.confirm_role), getString(R.string.cancel), dialogClickListener
        ).show();
    }
    /**
     * Shared by both role-checked entries, so the events and carpool paths behave the same.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                //认证住户
                case DialogInterface.BUTTON_POSITIVE:
                    WebActivity.startWithType(getActivity(), 11, false);
                    break;
                // Any other button value is ignored.
                default:
                    break;
            }
        }
    };
}
