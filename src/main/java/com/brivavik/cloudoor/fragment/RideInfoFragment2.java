/*
 * Shows the user's own stored ride for one role and direction as a list header, and lists entries
 * of the opposite role below it. From this screen the user can pause or restart that ride, or
 * ignore a listed entry. onCreate reads the role and direction that newInstance stored, then loads
 * the ride from RideInfoDao; if a ride exists, it asks CloudoorApi for up to 500 entries of the
 * other role. Each request keeps its returned id in a field, and rideInfoCallback acts only on
 * replies whose id matches, so older replies are dropped. The callback is registered in onCreate
 * and removed in onDestroy, and it writes to header views that bindRideInfo must have looked up
 * first.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.SettingRideInfoActivity;
import com.brivavik.cloudoor.adapter.RideInfoAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetRideInfoListBean;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CircleAvatarView;
import com.brivavik.cloudoor.widget.LoadMoreListView;

public class RideInfoFragment2 extends BaseFragment {

    private static final String ROLE_KEY = "RideInfoRole";
    private static final String DIRECTION_KEY = "RideInfoDirection";
    /**
     * role and direction are compared against 1 and 2 throughout. Each request id field holds the
     * id of the latest request of its kind. longClickPosition is the ListView position of the row
     * last long-pressed.
     */
    private int role, direction, rideInfoRequestId, toggleRequestId, ignoreRequestId, longClickPosition;

    private RideInfo rideInfo;
    /**
     * Both flags are read from RideInfoDao once in onCreate. After that, rideEnabled changes only
     * when a toggle reply arrives.
     */
    private boolean hasRideInfo, rideEnabled;
    /**
     * These header views are looked up in bindRideInfo and used later by the network callbacks;
     * they stay null when there is no stored ride.
     */
    private TextView pauseTextView, emptyTextView, titleTextView;
    private RelativeLayout titleLayout;
    /**
     * A new adapter is built on each onCreateView that has a stored ride, so a non-null value at
     * that point shows the view was created before.
     */
    private RideInfoAdapter rideInfoAdapter;

    /**
     * The values go into the arguments Bundle so they survive fragment recreation; onCreate reads
     * them back by the same keys.
     */
    public static RideInfoFragment2 newInstance(int role, int direction) {
        RideInfoFragment2 fragment = new RideInfoFragment2();
        Bundle b = new Bundle();
        b.putInt(ROLE_KEY, role);
        b.putInt(DIRECTION_KEY, direction);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(rideInfoCallback);

        RideInfoDao dao = new RideInfoDao(getActivity());
        this.role = getArguments().getInt(ROLE_KEY);
        this.direction = getArguments().getInt(DIRECTION_KEY);
        this.hasRideInfo = (dao.getRideInfo(role) != null);
        this.rideInfo = dao.getRideInfo(role);
        this.rideEnabled = dao.isRideEnabled(role);

        // Asks for the opposite role: role 1 requests role 2, and any other role requests role 1,
        // from offset 0 with a limit of 500.
        if (hasRideInfo) {
            if (role == 1) {
                this.requestRideInfoList(2, direction, 0, 500);
            } else {
                this.requestRideInfoList(1, direction, 0, 500);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_riders, container, false);
        // The header is inflated without a parent because it is attached later through
        // addHeaderView.
        View headerView = inflater.inflate(R.layout.view_riders_info_header, null);
        this.initViews(layout, headerView);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(rideInfoCallback);
    }

    private void initViews(View container, View headerView) {
        RelativeLayout defaultLayout = (RelativeLayout) container.findViewById(R.id.ride_info_default_layout);
        TextView setRideInfoTextView = (TextView) container.findViewById(R.id.set_ride_info_tv);
        LoadMoreListView rideInfoListView = (LoadMoreListView) container.findViewById(R.id.ride_info_lv);

        // With a stored ride the list and its header are shown. Otherwise only the default layout
        // with its set-up link appears, and no header views are bound.
        if (hasRideInfo && rideInfo != null) {
            defaultLayout.setVisibility(View.GONE);
            rideInfoListView.setVisibility(View.VISIBLE);
            rideInfoListView.setOnItemLongClickListener(itemLongClickListener);

            // On the first view creation, onCreate has already sent the list request. When the
            // view is recreated the adapter already exists, and the new empty adapter needs the
            // list fetched again, which the check below triggers.
            boolean viewRecreated = (rideInfoAdapter != null);
            rideInfoAdapter = new RideInfoAdapter(getActivity(), role, direction);
            this.bindRideInfo(headerView, rideInfo);
            // The header becomes ListView position 0, so every adapter row sits one position
            // higher in the ListView.
            rideInfoListView.addHeaderView(headerView);
            rideInfoListView.setAdapter(rideInfoAdapter);
            if (viewRecreated) {
                this.requestRideInfoList(role == 1 ? 2 : 1, direction, 0, 500);
            }
        } else {
            defaultLayout.setVisibility(View.VISIBLE);
            setRideInfoTextView.setOnClickListener(clickListener);
            rideInfoListView.setVisibility(View.GONE);
        }
    }

    private void bindRideInfo(View headerView, RideInfo ride) {
        // set avatar
        CircleAvatarView avatarView = (CircleAvatarView) headerView.findViewById(R.id.avatar);
        // The avatar comes from the current account, not from the ride.
        avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_48, AccountDao.getInstance().getCurrentAccount().portraitUrl);

        // set info
        TextView timeTextView = (TextView) headerView.findViewById(R.id.ride_time_detail_tv);
        TextView locationTextView = (TextView) headerView.findViewById(R.id.ride_location_tv);
        TextView timeHintTextView = (TextView) headerView.findViewById(R.id.ride_time_tv);

        if (direction == 1) {
            // Takes characters 11 to 15; for a value shaped like YYYY-MM-DD HH:MM:SS this is
            // HH:MM. A string shorter than 16 characters throws here.
            timeTextView.setText(ride.getWorkTime().substring(11, 16));
            locationTextView.setText(getString(R.string.work_address));
            timeHintTextView.setText(getString(R.string.go_work_time));
        } else {
            timeTextView.setText(ride.getHomeTime().substring(11, 16));
            locationTextView.setText(getString(R.string.off_address));
            timeHintTextView.setText(getString(R.string.off_work_time));
        }
        ((TextView) headerView.findViewById(R.id.ride_apportion_detail_tv)).setText(getResources().getString(R.string.rmb) + ride.getApportion());
        ((TextView) headerView.findViewById(R.id.ride_location_detail_tv)).setText(ride.getDistrict() + ride.getBlock() + ride.getAddress());

        // set actions
        TextView editorTextView = (TextView) headerView.findViewById(R.id.edit_ride_info_tv);
        editorTextView.setOnClickListener(clickListener);
        pauseTextView = (TextView) headerView.findViewById(R.id.pause_ride_tv);
        pauseTextView.setOnClickListener(clickListener);

        // The label names the action the button will take: pause while enabled, start while not.
        if (rideEnabled) {
            pauseTextView.setText(R.string.pause_ride);
        } else {
            pauseTextView.setText(R.string.start_ride);
        }

        // set extra
        RelativeLayout extraLayout = (RelativeLayout) headerView.findViewById(R.id.extra_owner_layout);
        TextView carModelDetailTextView = (TextView) headerView.findViewById(R.id.car_model_detail_tv);
        TextView carLicenseDetailTextView = (TextView) headerView.findViewById(R.id.car_license_detail_tv);

        // Car details apply only to role 1. An empty licence shows a blank, and a non-empty one is
        // upper-cased.
        if (role == 1) {
            extraLayout.setVisibility(View.VISIBLE);
            carModelDetailTextView.setText(ride.getCarModel());
            if (!TextUtils.isEmpty(ride.getCarLicense())) {
                carLicenseDetailTextView.setText(ride.getCarLicense().toUpperCase());
            } else {
                carLicenseDetailTextView.setText("");
            }
        } else {
            extraLayout.setVisibility(View.GONE);
        }

        // set title layout
        emptyTextView = (TextView) headerView.findViewById(R.id.no_ride_info_default_tv);
        titleLayout = (RelativeLayout) headerView.findViewById(R.id.ride_info_list_title_layout);
        titleTextView = (TextView) headerView.findViewById(R.id.ride_info_list_title_tv);
        ImageView helpImageView = (ImageView) headerView.findViewById(R.id.ride_info_help_iv);
        helpImageView.setOnClickListener(clickListener);
    }

    private void requestRideInfoList(int neededRole, int direction, int offset, int limit) {
        // Overwrites the previous id, so only the reply to the newest list request is handled.
        rideInfoRequestId = CloudoorApi.getInstance().sendRideInfoList(neededRole, direction, offset, limit);
    }

    /**
     * Sends the wanted state and shows a progress dialog. Either toggle callback dismisses that
     * dialog.
     */
    private void requestToggleRide(String socialId, boolean enabled) {
        toggleRequestId = CloudoorApi.getInstance().sendUpdateRideInfoFinished(socialId, enabled);
        if (enabled) {
            showProgressDialogMessageRes(R.string.starting_ride);
        } else {
            showProgressDialogMessageRes(R.string.pausing_ride);
        }
    }

    private void requestIgnoreRide(String socialId) {
        // The progress dialog is closed by onSocialIgnored or onIgnoreSocialFailed.
        ignoreRequestId = CloudoorApi.getInstance().sendIgnoreSocial(socialId);
        showProgressDialogMessageRes(R.string.ignoring_ride_info);
    }

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only RideInfo rows qualify. The header's item is not a RideInfo, so a long press on
            // it returns false and is not consumed.
            if (parent.getAdapter().getItem(position) instanceof RideInfo) {
                // This is a ListView position, which includes the header. onSocialIgnored subtracts one
                // before removing the row from the adapter.
                longClickPosition = position;
                final RideInfo rideInfo = (RideInfo) parent.getAdapter().getItem(position);
                DialogUtils.showArrayDialogSimple(getActivity(), "", R.array.ignore_ride_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first entry of the ignore_ride_info array; the other
                        // entries do nothing.
                        switch (which) {
                            case 0:
                                DialogUtils.showResDialogAll(getActivity(), 0, R.string.ignore_dialog_content, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // -1 is DialogInterface.BUTTON_POSITIVE, the OK
                                            // button; cancel does nothing.
                                            case -1:
                                                requestIgnoreRide(rideInfo.getSocialId());
                                                break;
                                        }
                                    }
                                }).show();
                                break;
                        }
                    }
                }).show();
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.set_ride_info_tv:
                    // Set and edit open the same screen for this role, with mode 1 and mode 2
                    // respectively.
                    SettingRideInfoActivity.start(getActivity(), 1, role);
                    break;
                case R.id.edit_ride_info_tv:
                    SettingRideInfoActivity.start(getActivity(), 2, role);
                    break;
                case R.id.pause_ride_tv:
                    // Asks for the opposite of the current state. rideEnabled itself changes only
                    // when the server replies in onRideInfoFinishedUpdated.
                    requestToggleRide(rideInfo.getSocialId(), !rideEnabled);
                    break;
                case R.id.ride_info_help_iv:
                    showToastRes(R.string.ride_info_help);
                    break;
            }
        }
    };

    private ResponseListener rideInfoCallback = new ResponseListener() {
        @Override
        public void onRideInfoList(int requestId, GetRideInfoListBean list) {
            if (rideInfoRequestId == requestId) {
                // A non-empty reply hides the empty message, shows the title and appends the rows
                // to the adapter.
                if (list.getRideInfos().size() > 0) {
                    emptyTextView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);

                    // The title depends on direction and role. For example, direction 1 with role
                    // 2 gives owners_go_work, and any pair that the first three branches do not
                    // match falls to passengers_off_work.
                    if (direction == 1 && role == 2) {
                        titleTextView.setText(getString(R.string.owners_go_work));
                    } else if (direction == 1 && role == 1) {
                        titleTextView.setText(getString(R.string.passengers_go_work));
                    } else if (direction == 2 && role == 2) {
                        titleTextView.setText(getString(R.string.owners_off_work));
                    } else {
                        titleTextView.setText(getString(R.string.passengers_off_work));
                    }

                    rideInfoAdapter.addRides(list.getRideInfos());
                } else {
                    // An empty reply shows a message chosen by direction alone.
                    emptyTextView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    if (direction == 1) {
                        emptyTextView.setText(getString(R.string.no_riders_go_work));
                    } else {
                        emptyTextView.setText(getString(R.string.no_riders_off_work));
                    }
                }
            }
        }

        @Override
        public void onRideInfoListFailed(int requestId, String paramText) {
            if (rideInfoRequestId == requestId) {
                showToast(paramText);
            }
        }

        // callback for toggle ride switch
        @Override
        public void onRideInfoFinishedUpdated(int requestId, RideInfo ride) {
            if (toggleRequestId == requestId) {
                dismissProgressDialog();
                // The state the server returns, not the state requested, becomes the local flag
                // and the button label.
                rideEnabled = ride.isEnable();
                if (rideEnabled) {
                    showToastRes(R.string.start_ride_success);
                    pauseTextView.setText(getString(R.string.pause_ride));
                } else {
                    showToastRes(R.string.pause_ride_success);
                    pauseTextView.setText(getString(R.string.start_ride));
                }
            }
        }

        @Override
        public void onUpdateRideInfoFinishedFailed(int requestId, String text) {
            if (toggleRequestId == requestId) {
                dismissProgressDialog();
                showToast(text);
            }
        }

        // callback for ignore
        @Override
        public void onSocialIgnored(int requestId) {
            if (ignoreRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.ignore_success);
                // Converts the ListView position to an adapter index; a long press at ListView
                // position 3 removes adapter row 2.
                rideInfoAdapter.removeRide(longClickPosition - 1);
            }
        }

        @Override
        public void onIgnoreSocialFailed(int requestId, String paramText) {
            // On failure the row stays in the list and the server's text is shown.
            if (ignoreRequestId == requestId) {
                dismissProgressDialog();
                showToast(paramText);
            }
        }
    };
}
