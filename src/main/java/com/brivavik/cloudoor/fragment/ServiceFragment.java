/*
 * Shows a rotating banner pager above a grid of service actions, and marks two grid items with
 * badges driven by server counts. onCreate keeps the activity and the account role and registers
 * networkCallback, which onDestroy removes. Each onCreateView builds the grid, fills the pager
 * from banners cached in a file, then sends the banner and count requests. A banner reply with
 * entries replaces the pager contents and overwrites the cache, and a count reply sets or clears
 * the badges. A role of 0 puts every grid action behind a role confirmation dialog.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayPropActivity;
import com.brivavik.cloudoor.activity.WebActivity;
import com.brivavik.cloudoor.activity.base.BaseActivity;
import com.brivavik.cloudoor.adapter.ServiceGridAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.banner.ServiceBannerFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.AbstractBanner;
import com.brivavik.cloudoor.network.bean.meta.AnnouncementBanner;
import com.brivavik.cloudoor.network.bean.meta.LinkBanner;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.widget.BannerPager;
import com.brivavik.cloudoor.widget.LoopViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Service fragment.
 */
public class ServiceFragment extends BaseFragment {

    private BaseActivity activity;
    /**
     * Read once in onCreate. A value of 0 makes every grid tap show the role dialog instead of an
     * action.
     */
    private int roleType;

    /**
     * Indexes into the item array for the role. Index 0 carries the announcement badge and index 1
     * the query badge, driven by result[0] and result[1] in onGridCounts.
     */
    private final int firstType = 0;
    private final int secondType = 1;

    private BannerPager bannerPager;
    private GridView actionGrid;
    private ServiceGridAdapter actionAdapter;

    /**
     * Becomes 1 after a non-empty banner reply. While it is 1, a recreated view does not put the
     * cached banners on its new pager.
     */
    private int bannersLoaded = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (BaseActivity) getActivity();
        this.roleType = AccountDao.getInstance().getCurrentAccount().role;

        CloudoorApi.getInstance().addListener(this.networkCallback);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_service, container, false);
        this.initViews(layout);
        // Cached banners appear before the network reply. loadCachedBanners returns an empty list,
        // not null, when nothing can be read.
        List<AbstractBanner> cachedBanners = loadCachedBanners();
        if (cachedBanners != null && bannersLoaded == 0) {
            bannerPager.setBannerAdapter(new BannerPagerAdapter(getChildFragmentManager(), cachedBanners));
        }
        // Both requests are sent on each view creation, and their ids are stored so
        // networkCallback can match the replies.
        loadRequestIds();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(this.networkCallback);
    }

    /**
     * Initialize views.
     * @param layout layout container.
     */
    private void initViews(View layout) {
        this.bannerPager = (BannerPager) layout.findViewById(R.id.loop_banner_pager);
        this.actionGrid = (GridView) layout.findViewById(R.id.action_gv);
        // Grid taps reach actionListener through this adapter.
        this.actionAdapter = new ServiceGridAdapter(activity, roleType, actionListener);
        actionGrid.setAdapter(actionAdapter);
    }

    /**
     * Cache banners.
     * @param bannerList banner list.
     */
    private void cacheBanners(List<AbstractBanner> bannerList) {
        // Uses a raw List type token and the same key that loadCachedBanners reads.
        Type type = new com.google.gson.reflect.TypeToken<List>() {}.getType();
        FilePersistence.saveObject(bannerList, type, "AbstractBanner");
    }

    /**
     * Load cached banners.
     * @return cached banners.
     */
    private List<AbstractBanner> loadCachedBanners() {
        String json = FilePersistence.loadString("AbstractBanner");
        List<AbstractBanner> bannerList = new ArrayList<>();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            // Each element is read twice: as JSON text for Gson and as an object for its type
            // field. Type "1" becomes an AnnouncementBanner, "2" becomes a LinkBanner, and any
            // other type is skipped.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String stringVal = array.getString(i);
                String typeVal = array.getJSONObject(i).getString("type");
                if (typeVal.equalsIgnoreCase("1")) {
                    AnnouncementBanner banner = gson.fromJson(stringVal, AnnouncementBanner.class);
                    bannerList.add(banner);
                } else if (typeVal.equalsIgnoreCase("2")) {
                    LinkBanner link = gson.fromJson(stringVal, LinkBanner.class);
                    bannerList.add(link);
                }
            }
        } catch (Exception e) {
            // Any parse failure, including a missing or malformed cache, ends the loop and returns
            // the banners parsed before it.
            e.printStackTrace();
        }
        return bannerList;
    }

    /**
     * Send banner and stats requests.
     */
    private void loadRequestIds() {
        this.bannerRequestId = CloudoorApi.getInstance().sendGetBannerRotate();
        this.statsRequestId = CloudoorApi.getInstance().sendGetGridCount();
    }

    /**
     * Show role confirmation dialog.
     */
    private void showRoleDialog() {
        // Built with roleDialogListener, whose positive button opens WebActivity with type 11.
        DialogUtils.showTwoButtonDialog(activity, null, getString(R.string.you_need_to_confirm_your_role),
                getString(R.string.confirm_role), getString(R.string.cancel), roleDialogListener).show();
    }

    /**
     * Banner fragment pager adapter.
     */
    private class BannerPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private List<AbstractBanner> banners;

        public BannerPagerAdapter(android.support.v4.app.FragmentManager fm, List<AbstractBanner> banners) {
            super(fm);
            this.banners = banners;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The pager position and the list size go through LoopViewPager.toRealPosition before
            // indexing banners. Each page is a new ServiceBannerFragment for that banner.
            int key = LoopViewPager.toRealPosition(position, banners.size());
            return ServiceBannerFragment.newInstance(banners.get(key));
        }

        @Override
        public int getCount() {
            return banners.size();
        }
    }

    /**
     * Role dialog confirm listener.
     */
    DialogInterface.OnClickListener roleDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Confirm opens WebActivity with type 11; cancel only closes the dialog.
                    WebActivity.startWithType(activity, 11, false);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Service item click listener.
     */
    private ServiceGridAdapter.OnServiceClickListener actionListener = new ServiceGridAdapter.OnServiceClickListener() {
        @Override
        public void onServiceClick(int titleRes) {
            // A role of 0 stops here, whichever item was tapped.
            if (roleType == 0) {
                showRoleDialog();
            } else {
                switch (titleRes) {
                    case R.string.commend:
                        WebActivity.startWithType(activity, 2, false);
                        break;
                    case R.string.complain:
                        WebActivity.startWithType(activity, 4, false);
                        break;
                    case R.string.report_to_repair:
                        WebActivity.startWithType(activity, 9, false);
                        break;
                    case R.string.pay:
                        PayPropActivity.start(activity);
                        break;
                    case R.string.announcement:
                        // Opening announcements clears badge index 0 locally before WebActivity
                        // starts; the next count reply can set it again.
                        ServiceGridAdapter.ServiceItem[] announcements = actionAdapter.getItemsFor(roleType);
                        announcements[firstType].setHasBadge(false);
                        actionAdapter.notifyDataSetChanged();
                        WebActivity.startWithType(activity, 6, false);
                        break;
                    case R.string.query:
                        // Opening queries clears badge index 1 in the same way.
                        ServiceGridAdapter.ServiceItem[] queries = actionAdapter.getItemsFor(roleType);
                        queries[secondType].setHasBadge(false);
                        actionAdapter.notifyDataSetChanged();
                        WebActivity.startWithType(activity, 8, false);
                        break;
                    case R.string.contact_wuye:
                        WebActivity.startWithType(activity, 5, false);
                        break;
                }
            }
        }
    };

    /**
     * Banner request id.
     */
    private int bannerRequestId;

    /**
     * Service stats request id.
     */
    private int statsRequestId;

    /**
     * Network callback.
     */
    private ResponseListener networkCallback = new ResponseListener() {

        @Override
        public void onBannerList(int requestId, List<AbstractBanner> bannerList) {
            // Null or empty replies are ignored, so the cached banners stay on screen and the
            // cache is kept.
            if (requestId == bannerRequestId && bannerList != null && bannerList.size() > 0) {
                bannersLoaded = 1;
                bannerPager.setBannerAdapter(new BannerPagerAdapter(getChildFragmentManager(), bannerList));
                cacheBanners(bannerList);
            }
        }

        @Override
        public void onGetBannerRotateFailed(int requestId, String text) {
            if (requestId == bannerRequestId) {
                showToast(text);
            }
        }

        @Override
        public void onGridCounts(int requestId, int[] result) {
            // At least two counts are needed. A positive count turns its badge on, and zero or
            // less turns it off. For result {3, 0} the announcement badge shows and the query
            // badge clears.
            if (requestId == statsRequestId && result.length >= 2) {
                ServiceGridAdapter.ServiceItem[] mItems = actionAdapter.getItemsFor(roleType);
                if (result[0] > 0) {
                    mItems[firstType].setHasBadge(true);
                } else {
                    mItems[firstType].setHasBadge(false);
                }
                if (result[1] > 0) {
                    mItems[secondType].setHasBadge(true);
                } else {
                    mItems[secondType].setHasBadge(false);
                }
                actionAdapter.notifyDataSetChanged();
            }
        }
    };
}
