/*
 * Shows, for the go-to-work and off-work areas, how many other users' ride postings fit the
 * current user, with up to three publisher avatars plus a "more" marker. onResume sends four list
 * requests and redraws at once from the file cache. The listener registered in onCreate saves each
 * matching response under its cache key and counts it; after the fourth it redraws from the cache
 * again. refreshRideInfo merges the passenger and owner lists per area, drops the user's own
 * postings and filters by role, depending on which areas the user has an entry in according to
 * RideInfoDao. Tapping an area opens DetailRideInfoActivity for that area.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.DetailRideInfoActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.RideInfoDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetRideInfoListBean;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼车信息Fragment
 */
public class RideInfoFragment extends BaseFragment {

    /**
     * FilePersistence keys, one per request kind. The callback writes each response under its key
     * and refreshRideInfo reads all four back, so the screen can be drawn from the last saved
     * lists before any network reply.
     */
    private static final String KEY_GO_WORK_OWNERS_INFO = "go_work_owners_info";
    private static final String KEY_GO_WORK_PASSENGERS_INFO = "go_work_passengers_info";
    private static final String KEY_OFF_WORK_OWNERS_INFO = "off_work_owners_info";
    private static final String KEY_OFF_WORK_PASSENGERS_INFO = "off_work_passengers_info";

    /** 去上班和下班的layout */
    private RelativeLayout goWorkLayout, offWorkLayout;

    /**
     * Recreated on every refresh from the current activity, then queried with 1 and 2 to learn
     * whether the user has an entry of their own in each area.
     */
    private RideInfoDao rideInfoDao;

    /** 请求拼车信息返回次数计数 */
    private int responseCount;

    /** 去上班司机信息的请求Id */
    private int goWorkOwnersRequestId;

    /** 去上班乘客信息的请求Id */
    private int goWorkPassengersRequestId;

    /** 下班司机信息的请求Id */
    private int offWorkOwnersRequestId;

    /** 下班乘客信息的请求Id */
    private int offWorkPassengersRequestId;

    /** 去上班区域的提示文字 */
    private TextView goWorkRideInfoText;

    /** 下班区域的提示文字 */
    private TextView offWorkRideInfoText;

    /** 去上班和下班拼车成员layout */
    private LinearLayout goWorkRidersLayout, offWorkRidersLayout;

    /** 去上班顺风车主或乘客的头像(去上班有第二个乘客) */
    private LinearLayout goWorkSecondRiderAvatarLayout;

    /** 去上班顺风车主或乘客的头像(去上班有第三个乘客) */
    private LinearLayout goWorkThirdRiderAvatarLayout;

    /** 去上班顺风车主或乘客的头像(超过三个人去上班) */
    private LinearLayout goWorkMoreRiderAvatarLayout;

    /** 下班顺风车主或乘客的头像(下班有第二个乘客) */
    private LinearLayout offWorkSecondRiderAvatarLayout;

    /** 下班顺风车成员的头像(下班有第三个乘客) */
    private LinearLayout offWorkThirdRiderAvatarLayout;

    /** 下班顺风车成员头像(超过三个人下班) */
    private LinearLayout offWorkMoreRiderAvatarLayout;

    /** 去上班的顺风车成员的第一个头像 */
    private CircleAvatarView goWorkFirstRiderAvatar;

    /** 去上班的顺风车成员的第二个头像 */
    private CircleAvatarView goWorkSecondRiderAvatar;

    /** 去上班的顺风车成员的第三个头像 */
    private CircleAvatarView goWorkThirdRiderAvatar;

    /** 去上班的顺风车成员的more头像 */
    private CircleAvatarView goWorkMoreRiderAvatar;

    /** 下班的顺风车成员的第一个头像 */
    private CircleAvatarView offWorkFirstRiderAvatar;

    /** 下班的顺风车成员的第二个头像 */
    private CircleAvatarView offWorkSecondRiderAvatar;

    /** 下班的顺风车成员的第三个头像 */
    private CircleAvatarView offWorkThirdRiderAvatar;

    /** 下班的顺风车成员的more头像 */
    private CircleAvatarView offWorkMoreRiderAvatar;

    /** 是否拥有去上班的拼车信息(作为乘客或司机) */
    private boolean hasGoWorkRole;

    /** 是否拥有下班的拼车信息(作为乘客或司机) */
    private boolean hasOffWorkRole;

    /**
     * The listener is added here and removed in onDestroy, not tied to resume and pause, so
     * responses that arrive while the fragment is paused are still saved to the cache.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(rideInfoListCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View pickerView = inflater.inflate(R.layout.fragment_ride_info, container, false);
        // Must run before onResume, because refreshRideInfo writes straight into the views bound
        // here.
        bindViews(pickerView);
        return pickerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The four requests differ only in their first two arguments. Each id is kept so the
        // callback can tell which list came back. A new resume overwrites the ids, so a late reply
        // to an earlier batch no longer matches and is ignored.
        goWorkPassengersRequestId = CloudoorApi.getInstance().sendRideInfoList(2, 1, 0, 100);
        goWorkOwnersRequestId = CloudoorApi.getInstance().sendRideInfoList(1, 1, 0, 100);

        offWorkPassengersRequestId = CloudoorApi.getInstance().sendRideInfoList(2, 2, 0, 100);
        offWorkOwnersRequestId = CloudoorApi.getInstance().sendRideInfoList(1, 2, 0, 100);
        // Draws from the cache right away. It also sets responseCount back to 0 after the ids have
        // been replaced, so counting starts fresh for this batch.
        refreshRideInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onCreate so that CloudoorApi stops calling back into this fragment once it is
        // destroyed.
        CloudoorApi.getInstance().removeListener(rideInfoListCallback);
    }

    /**
     * Casts each found view to the type its field expects. The ids come from fragment_ride_info,
     * and a mismatch there fails here with a ClassCastException.
     */
    private void bindViews(View view) {
        goWorkLayout = (RelativeLayout) view.findViewById(R.id.ride_info_go_work_layout);
        offWorkLayout = (RelativeLayout) view.findViewById(R.id.ride_info_off_work_layout);

        goWorkRideInfoText = (TextView) view.findViewById(R.id.go_work_ride_info_tv);
        offWorkRideInfoText = (TextView) view.findViewById(R.id.off_work_ride_info_tv);

        goWorkRidersLayout = (LinearLayout) view.findViewById(R.id.go_work_riders_layout);
        offWorkRidersLayout = (LinearLayout) view.findViewById(R.id.off_work_riders_layout);

        goWorkSecondRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.go_work_second_rider_avatar_layout);
        goWorkThirdRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.go_work_third_rider_avatar_layout);
        goWorkMoreRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.go_work_more_rider_avatar_layout);

        offWorkSecondRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.off_work_second_rider_avatar_layout);
        offWorkThirdRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.off_work_third_rider_avatar_layout);
        offWorkMoreRiderAvatarLayout = (LinearLayout) view.findViewById(R.id.off_work_more_rider_avatar_layout);

        goWorkFirstRiderAvatar = (CircleAvatarView) view.findViewById(R.id.go_work_first_rider_avatar);
        goWorkSecondRiderAvatar = (CircleAvatarView) view.findViewById(R.id.go_work_second_rider_avatar);
        goWorkThirdRiderAvatar = (CircleAvatarView) view.findViewById(R.id.go_work_third_rider_avatar);
        goWorkMoreRiderAvatar = (CircleAvatarView) view.findViewById(R.id.go_work_more_rider_avatar);

        offWorkFirstRiderAvatar = (CircleAvatarView) view.findViewById(R.id.off_work_first_rider_avatar);
        offWorkSecondRiderAvatar = (CircleAvatarView) view.findViewById(R.id.off_work_second_rider_avatar);
        offWorkThirdRiderAvatar = (CircleAvatarView) view.findViewById(R.id.off_work_third_rider_avatar);
        offWorkMoreRiderAvatar = (CircleAvatarView) view.findViewById(R.id.off_work_more_rider_avatar);

        // One shared listener serves both areas and tells them apart by view id in its switch.
        goWorkLayout.setOnClickListener(rideInfoLayoutClickListener);
        offWorkLayout.setOnClickListener(rideInfoLayoutClickListener);

        // Starts the response count at zero for a newly created view.
        responseCount = 0;
    }

    // 读取缓存的拼车信息并刷新界面，4个请求都返回后也会重新刷新
    private void refreshRideInfo() {
        // Resetting here lets the next set of four responses trigger a redraw again; the redraw
        // run by the fourth response also clears the count.
        responseCount = 0;
        rideInfoDao = new RideInfoDao(getActivity());
        // Each flag records only whether a local entry exists for that area, not what it holds.
        if (rideInfoDao.getRideInfo(1) != null) { // 有去上班区域的拼车信息
            hasGoWorkRole = true;
        } else {
            hasGoWorkRole = false;
        }
        if (rideInfoDao.getRideInfo(2) != null) { // 有下班区域的拼车信息
            hasOffWorkRole = true;
        } else {
            hasOffWorkRole = false;
        }
        // A null result means nothing is saved under that key yet. The null checks below treat it
        // as an empty list.
        GetRideInfoListBean goWorkPassengersRideInfos = (GetRideInfoListBean) FilePersistence.loadObject(GetRideInfoListBean.class, KEY_GO_WORK_PASSENGERS_INFO);
        GetRideInfoListBean offWorkPassengersRideInfos = (GetRideInfoListBean) FilePersistence.loadObject(GetRideInfoListBean.class, KEY_OFF_WORK_PASSENGERS_INFO);
        GetRideInfoListBean goWorkOwnersRideInfos = (GetRideInfoListBean) FilePersistence.loadObject(GetRideInfoListBean.class, KEY_GO_WORK_OWNERS_INFO);
        GetRideInfoListBean offWorkOwnersRideInfos = (GetRideInfoListBean) FilePersistence.loadObject(GetRideInfoListBean.class, KEY_OFF_WORK_OWNERS_INFO);
        // Passenger entries are added before owner entries, so the avatars shown come from
        // passenger postings first.
        List<RideInfo> goWorkRideInfos = new ArrayList<RideInfo>();
        List<RideInfo> offWorkRideInfos = new ArrayList<RideInfo>();
        if (goWorkPassengersRideInfos != null) {
            for (int i = 0; i < goWorkPassengersRideInfos.getRideInfos().size(); i++) {
                goWorkRideInfos.add(goWorkPassengersRideInfos.getRideInfos().get(i));
            }
        }
        if (goWorkOwnersRideInfos != null) {
            for (int i = 0; i < goWorkOwnersRideInfos.getRideInfos().size(); i++) {
                goWorkRideInfos.add(goWorkOwnersRideInfos.getRideInfos().get(i));
            }
        }
        // 去掉当前用户自己发布的拼车信息
        for (int i = goWorkRideInfos.size() - 1; i >= 0; i--) {
            // The user's own postings are dropped by walking the list backwards, so a removal
            // never shifts an unvisited element. With [self, self, other], forward indexing would
            // skip the second self entry; backwards, index 2 is kept and indexes 1 and 0 are
            // removed.
            if(goWorkRideInfos.get(i).getPublishUser().getUserId().equals(AccountDao.getInstance().getCurrentAccount().userId)) {
                goWorkRideInfos.remove(i);
            }
        }
        if (offWorkPassengersRideInfos != null) {
            for (int i = 0; i < offWorkPassengersRideInfos.getRideInfos().size(); i++) {
                offWorkRideInfos.add(offWorkPassengersRideInfos.getRideInfos().get(i));
            }
        }
        if (offWorkOwnersRideInfos != null) {
            for (int i = 0; i < offWorkOwnersRideInfos.getRideInfos().size(); i++) {
                offWorkRideInfos.add(offWorkOwnersRideInfos.getRideInfos().get(i));
            }
        }
        // Same removal for the off-work list, again checked against the current account's userId.
        for (int i = offWorkRideInfos.size() - 1; i >= 0; i--) {
            if(offWorkRideInfos.get(i).getPublishUser().getUserId().equals(AccountDao.getInstance().getCurrentAccount().userId)) {
                offWorkRideInfos.remove(i);
            }
        }
        // Both counts stay 0 when the user has no entry in either area, since none of the branches
        // below runs.
        int goWorkTotalRidersCount = 0, offWorkTotalRidersCount = 0;
        if(hasGoWorkRole && hasOffWorkRole) { // 用户既有去上班也有下班的拼车信息
            // With entries in both areas, no role filtering is applied and every remaining posting
            // counts.
            goWorkTotalRidersCount = goWorkRideInfos.size();
            offWorkTotalRidersCount = offWorkRideInfos.size();
        } else if(hasGoWorkRole && !hasOffWorkRole) { // 用户只有去上班的拼车信息
            // 去掉角色为1的拼车信息
            for (int i = goWorkRideInfos.size() - 1; i >= 0; i--) {
                // With only a go-work entry, role-1 postings are removed from both lists, the
                // off-work list included. For example, go-work [role 1, role 2, role 2] leaves a
                // count of 2.
                if (goWorkRideInfos.get(i).getRideInfoRole() == 1) {
                    goWorkRideInfos.remove(i);
                }
            }
            for (int i = offWorkRideInfos.size() - 1; i >= 0; i--) {
                if (offWorkRideInfos.get(i).getRideInfoRole() == 1) {
                    offWorkRideInfos.remove(i);
                }
            }
            goWorkTotalRidersCount = goWorkRideInfos.size();
            offWorkTotalRidersCount = offWorkRideInfos.size();
        } else if(!hasGoWorkRole && hasOffWorkRole) { // 用户只有下班的拼车信息
            // 去掉角色为2的拼车信息
            for (int i = goWorkRideInfos.size() - 1; i >= 0; i--) {
                // The mirror case: with only an off-work entry, role-2 postings are removed from
                // both lists.
                if (goWorkRideInfos.get(i).getRideInfoRole() == 2) {
                    goWorkRideInfos.remove(i);
                }
            }
            for (int i = offWorkRideInfos.size() - 1; i >= 0; i--) {
                if (offWorkRideInfos.get(i).getRideInfoRole() == 2) {
                    offWorkRideInfos.remove(i);
                }
            }
            goWorkTotalRidersCount = goWorkRideInfos.size();
            offWorkTotalRidersCount = offWorkRideInfos.size();
        }
        // && binds tighter than ||, so the empty state shows when the count is 0 or when the user
        // has no entry in either area. INVISIBLE hides the avatar row but keeps its space, so the
        // layout does not shift.
        if(goWorkTotalRidersCount == 0 || !hasGoWorkRole && !hasOffWorkRole) { // 去上班推荐的乘客或司机为0 或者 用户没有拼车信息
            this.goWorkRidersLayout.setVisibility(View.INVISIBLE);
            goWorkRideInfoText.setText(R.string.no_go_work_riders);
        } else {
            // Builds the label from two string resources around the number. A count of 5 gives the
            // total text, then "5", then the go-work riders text.
            goWorkRideInfoText.setText(getString(R.string.total) + String.valueOf(goWorkTotalRidersCount) + getString(R.string.go_work_riders));
            this.goWorkRidersLayout.setVisibility(View.VISIBLE);
            // Every branch sets the visibility of all three extra slots, because the same views
            // are reused on each refresh. Going from 4 riders to 1 must hide slots that an earlier
            // pass made visible.
            if(goWorkTotalRidersCount == 1) { // 去上班只有一个推荐成员
                goWorkSecondRiderAvatarLayout.setVisibility(View.GONE);
                goWorkThirdRiderAvatarLayout.setVisibility(View.GONE);
                goWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                goWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
            } else if(goWorkTotalRidersCount == 2) { // 去上班只有两个推荐成员
                goWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkThirdRiderAvatarLayout.setVisibility(View.GONE);
                goWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                goWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                goWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
            } else if(goWorkTotalRidersCount == 3) { // 去上班刚好三个推荐成员
                goWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkThirdRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                goWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                goWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
                goWorkThirdRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(2).getPublishUser().getPortraitUrl());
            } else { // 去上班多个推荐成员
                // More than three riders: the first three postings supply avatars and the fourth
                // slot shows a fixed "more" drawable. The label still gives the full count, for
                // example 7.
                goWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkThirdRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkMoreRiderAvatarLayout.setVisibility(View.VISIBLE);
                goWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                goWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
                goWorkThirdRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        goWorkRideInfos.get(2).getPublishUser().getPortraitUrl());
                goWorkMoreRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        R.drawable.ride_info_icon_more_riders_96x96);
            }
        }
        // Off-work area, with the same rules as go-work above: empty state, label and slot
        // visibility.
        if(offWorkTotalRidersCount == 0 || !hasGoWorkRole && !hasOffWorkRole) { // 下班推荐的乘客或司机为0
            offWorkRidersLayout.setVisibility(View.INVISIBLE);
            offWorkRideInfoText.setText(R.string.no_off_work_riders);
        } else {
            offWorkRideInfoText.setText(getString(R.string.total) + String.valueOf(offWorkTotalRidersCount) + getString(R.string.off_work_riders));
            offWorkRidersLayout.setVisibility(View.VISIBLE);
            // One off-work rider: the extra slots are hidden and the first avatar takes the first
            // posting's portrait.
            if(offWorkTotalRidersCount == 1) { // 下班只有一个推荐成员
                offWorkSecondRiderAvatarLayout.setVisibility(View.GONE);
                offWorkThirdRiderAvatarLayout.setVisibility(View.GONE);
                offWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                offWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
            } else if(offWorkTotalRidersCount == 2) { // 下班只有两个推荐成员
                offWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkThirdRiderAvatarLayout.setVisibility(View.GONE);
                offWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                offWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                offWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
            } else if(offWorkTotalRidersCount == 3) { // 下班刚好三个推荐成员
                offWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkThirdRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkMoreRiderAvatarLayout.setVisibility(View.GONE);
                offWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                offWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
                offWorkThirdRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(2).getPublishUser().getPortraitUrl());
            } else { // 下班多个推荐成员
                // More than three off-work riders: three avatars plus the fixed "more" drawable.
                offWorkSecondRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkThirdRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkMoreRiderAvatarLayout.setVisibility(View.VISIBLE);
                offWorkFirstRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(0).getPublishUser().getPortraitUrl());
                offWorkSecondRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(1).getPublishUser().getPortraitUrl());
                offWorkThirdRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        offWorkRideInfos.get(2).getPublishUser().getPortraitUrl());
                offWorkMoreRiderAvatar.setAvatar(
                        CircleAvatarView.AvatarSize.SIZE_32,
                        R.drawable.ride_info_icon_more_riders_96x96);
            }
        }
    }

    // Ride Info 的layout的点击事件
    private View.OnClickListener rideInfoLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the two area layouts carry this listener. Any other id falls through the switch
            // and does nothing.
            switch (v.getId()) {
                case R.id.ride_info_go_work_layout: // 去上班的layout
                    // Passes 1 for the go-work area, the same number used for that area in the
                    // RideInfoDao query.
                    DetailRideInfoActivity.launch(getActivity(), 1);
                    break;

                case R.id.ride_info_off_work_layout: // 下班的layout
                    // Passes 2 for the off-work area, matching the RideInfoDao query for that
                    // area.
                    DetailRideInfoActivity.launch(getActivity(), 2);
                    break;
            }
        }
    };

    /**
     * Registered on the shared CloudoorApi instance, which can deliver list responses for requests
     * that other screens sent.
     */
    private ResponseListener rideInfoListCallback = new ResponseListener() {

        @Override
        public void onRideInfoList(int requestId, GetRideInfoListBean getRideInfoListBean) {
            // Responses whose id is not one of the four stored ids are ignored, leaving the cache
            // and the count untouched.
            if (requestId == goWorkOwnersRequestId || requestId == goWorkPassengersRequestId || requestId == offWorkOwnersRequestId || requestId == offWorkPassengersRequestId) {
                if(requestId == goWorkOwnersRequestId) {
                    // Each response overwrites the saved list for its kind, so the cache always
                    // holds the latest reply per request.
                    FilePersistence.saveObject(getRideInfoListBean, GetRideInfoListBean.class, KEY_GO_WORK_OWNERS_INFO);
                    responseCount++;
                } else if(requestId == goWorkPassengersRequestId) {
                    FilePersistence.saveObject(getRideInfoListBean, GetRideInfoListBean.class, KEY_GO_WORK_PASSENGERS_INFO);
                    responseCount++;
                } else if(requestId == offWorkOwnersRequestId) {
                    FilePersistence.saveObject(getRideInfoListBean, GetRideInfoListBean.class, KEY_OFF_WORK_OWNERS_INFO);
                    responseCount++;
                } else if(requestId == offWorkPassengersRequestId) {
                    FilePersistence.saveObject(getRideInfoListBean, GetRideInfoListBean.class, KEY_OFF_WORK_PASSENGERS_INFO);
                    responseCount++;
                }
                // Redraws only once all four responses have been saved, so the merged lists are
                // never built from a mix of new and stale caches in one pass. If fewer than four
                // arrive, the screen keeps showing what was drawn in onResume.
                if(responseCount == 4) {
                    refreshRideInfo();
                }
            }
        }
    };
}
