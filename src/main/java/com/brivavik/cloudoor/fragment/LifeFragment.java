/*
 * Builds the Life tab: on view creation it shows any cached advert split, then asks for the
 * published advert id lists, fetches those adverts, splits them into banner and list adverts,
 * caches the split and shows it. Showing adverts also starts a goods request: with any advert, 8
 * goods fill a horizontal row in the list header; with none, the advert list is hidden and goods
 * page in 20 at a time in a load-more list. Advert and goods responses are matched to the request
 * id stored when each was sent, and listType tells onGoodList which display a goods result feeds.
 * Beacon enter and exit events from the same callback show or hide a looping icon, and a cart
 * badge sums item counts read from GoodStore.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.BeaconNearbyMerchantListActivity;
import com.brivavik.cloudoor.activity.GroupPurchaseItemDetailActivity;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.ShoppingCartActivity;
import com.brivavik.cloudoor.activity.ShowGroupPurchaseActivity;
import com.brivavik.cloudoor.adapter.GroupPurchaseListAdapter;
import com.brivavik.cloudoor.adapter.GroupPurchaseRecyclerAdapter;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.database.dao.GoodStore;
import com.brivavik.cloudoor.banner.LifeBannerFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertPubTosBean;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.util.HomeData;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.widget.BannerPager;
import com.brivavik.cloudoor.widget.LoadMoreListView;
import com.brivavik.cloudoor.widget.LoopViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Life tab. The startup chain is sendAdvertPubTos, then the advert id lists, then the adverts
 * themselves, then goods. The goods are shown either as a grid in the list header (when adverts
 * exist) or as a paged list (when none do).
 */
public class LifeFragment extends BaseFragment {

    /**
     * Advert list; its single header holds the banner pager and the group-purchase row, so advert
     * rows start at position 1.
     */
    private ListView listView;
    /**
     * Beacon icon animations: enterAnimation plays once on a beacon enter event and hands over to
     * inAnimation, which restarts itself until exitAnimation runs and hides the icon.
     */
    private Animation enterAnimation;
    private Animation inAnimation;
    private Animation exitAnimation;
    /**
     * Paged goods list, shown only when no advert matched; rows come from goodListAdapter.
     */
    private LoadMoreListView loadMoreListView;

    // head
    private BannerPager bannerPager;
    /**
     * Header block around the horizontal group-purchase row; updateMerchantViews hides it and only
     * a non-empty TYPE_GROUP_PURCHASE_GRID result shows it.
     */
    private LinearLayout allGroupPurchaseLayout;
    private RecyclerView recyclerView;
    private RelativeLayout showAllGroupPurchaseLayout;

    /**
     * Callbacks to the host; every call site checks lifeListener for null. onNoAdverts and
     * onHasAdverts are called from both onAdvertPubTos and updateMerchantViews, so one load can
     * deliver more than one of them.
     */
    public interface LifeListener {
        void onNoAdverts();

        void onHasAdverts();

        void onScrollToTop();

        void onScrollAway();
    }

    private LifeListener lifeListener;
    private TextView defaultMerchantText;

    /**
     * Id of the latest id-list request; responses carrying another id are ignored, as with
     * advertRequestId and goodsRequestId below.
     */
    private int pubTosRequestId;
    private MerchantAdvertAdapter merchantAdvertAdapter;
    /**
     * Id lists from the last onAdvertPubTos; handleAdverts reads them to split the adverts, which
     * works because the advert request is only sent after this field is stored.
     */
    private GetMerchantAdvertPubTosBean pubTosBean;
    private int advertRequestId;
    private int goodsRequestId;

    private ImageView beaconNearbyIv;

    /**
     * True from a beacon enter until the next exit; repeated enter events do not restart the enter
     * animation, and an exit event acts only while the icon is showing.
     */
    private boolean isBeaconAnimating;

    private TextView cartCountView;
    private FloatingActionButton shoppingCartFab;

    // 购物车商品存储
    private GoodStore shoppingCartDao;
    /**
     * Badge around the cart count; only refreshCartCount shows it, and only for a positive count.
     */
    private RelativeLayout redPointLayout;

    private GroupPurchaseListAdapter goodListAdapter;
    private GroupPurchaseRecyclerAdapter groupPurchaseAdapter;

    private android.support.v7.widget.LinearLayoutManager layoutManager;

    /**
     * listType values: the type passed to loadGoods decides what the matching onGoodList updates,
     * and TYPE_NO_GOODS tags load-more pages of the paged list.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_INIT = 0;
    private final int TYPE_MERCHANT_ADVERTS = 1;
    private final int TYPE_GROUP_PURCHASE_GRID = 2;
    private final int TYPE_GOODS_LIST = 3;
    private final int TYPE_NO_GOODS = 4;
    /**
     * Offset of the next goods page; updateMerchantViews resets it to 0 and onGoodList advances it
     * by pageSize after each non-empty paged result.
     */
    private int pageOffset;
    /**
     * 20 for the paged list, 8 for the header row, set by updateMerchantViews before the first
     * request.
     */
    private int pageSize;
    private int listType;
    /**
     * Starts true, so the first onScroll with item 0 visible reports onScrollToTop; each reported
     * change flips it.
     */
    private boolean isAtTop = true;
    /**
     * 0 until the first advert response, then 1; initViews shows the cache only while it is 0, so
     * a view recreated after a live load does not fall back to cached adverts.
     */
    private int advertLoaded = 0;

    /**
     * Load-more requests are tagged TYPE_NO_GOODS, so in onGoodList an empty page only stops
     * paging instead of hiding the cart button.
     */
    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadGoods(pageOffset, pageSize, TYPE_NO_GOODS);
        }
    };

    private AdapterView.OnItemClickListener goodClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getAdapter() is used instead of goodListAdapter, so any header or footer the
            // list adds is already accounted for in position.
            Good good = (Good) parent.getAdapter().getItem(position);
            GroupPurchaseItemDetailActivity.start(getActivity(), good.getGoodId());
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Each callback fires once per change: onScrollToTop when item 0 becomes the first
            // visible item while the flag is true, onScrollAway when it leaves while the flag is
            // false.
            if (firstVisibleItem == 0) {
                if (isAtTop) {
                    if (lifeListener != null) {
                        lifeListener.onScrollToTop();
                    }
                    isAtTop = false;
                }
            } else {
                if (!isAtTop) {
                    if (lifeListener != null) {
                        lifeListener.onScrollAway();
                    }
                    isAtTop = true;
                }
            }
        }
    };

    AdapterView.OnItemClickListener merchantAdvertClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header taps do nothing; with the one header added in initViews at position 0,
            // position - 1 is the index in merchantAdvertAdapter.
            if (position < listView.getHeaderViewsCount()) {
                return;
            }
            MerchantAdvert merchantAdvert = (MerchantAdvert) merchantAdvertAdapter.getItem(position - 1);
            MerchantActivity.start(getActivity(), merchantAdvert);
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; each handler compares the request id with
     * the one it stored and ignores other responses.
     */
    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onAdvertPubTos(int requestId, GetMerchantAdvertPubTosBean body) {

            if (requestId == pubTosRequestId) {
                pubTosBean = body;

                List<String> bannerList = body.getPubTos().getBanner();
                List<String> adList = body.getPubTos().getList();
                // An empty banner list or an empty ad list is reported as no adverts and hides the
                // advert list, yet the advert request below still runs; updateMerchantViews shows
                // the list again if any advert matched.
                if (bannerList == null || bannerList.size() == 0 || adList == null || adList.size() == 0) {
                    if (lifeListener != null) {
                        lifeListener.onNoAdverts();
                    }
                    listView.setVisibility(View.GONE);
                } else {
                    if (lifeListener != null) {
                        lifeListener.onHasAdverts();
                    }
                }

                // Banner ids come first, then list ids; for banner [a, b] and list [c] the request
                // asks for [a, b, c] in one call.
                List<String> advertIds = new ArrayList<>();
                if (bannerList != null) {
                    advertIds.addAll(bannerList);
                }
                if (adList != null) {
                    advertIds.addAll(adList);
                }
                // Storing the new id makes onAdvertByPage drop any advert response from an earlier
                // request.
                advertRequestId = CloudoorApi.getInstance().sendAdvertsByPage(null, advertIds, null, true, 0, 100);
            }
        }

        @Override
        public void onAdvertPubTosFailed(int requestId, String localeText) {
            if (requestId == pubTosRequestId) {
                showToast(localeText);
            }
        }

        @Override
        public void onAdvertByPage(int requestId, GetMerchantAdvertByPageBean body) {
            super.onAdvertByPage(requestId, body);
            if (requestId == advertRequestId) {
                // Marks a live load so a later initViews skips the cached adverts.
                advertLoaded = 1;
                handleAdverts(body);
            }
        }

        @Override
        public void onAdvertsByPageFailed(int requestId, String localeText) {
            if (requestId == advertRequestId) {
                showToast(localeText);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack loopBack) {
            // A second enter while the icon is animating does nothing; an exit starts
            // exitAnimation, whose end listener hides the icon.
            if (loopBack.mType == 10/*ibeacon enter*/) {
                if (!isBeaconAnimating) {
                    beaconNearbyIv.setVisibility(View.VISIBLE);
                    beaconNearbyIv.startAnimation(enterAnimation);
                    isBeaconAnimating = true;
                }
            } else if (loopBack.mType == 11 /*ibeacon exit*/) {
                if (isBeaconAnimating) {
                    beaconNearbyIv.startAnimation(exitAnimation);
                    isBeaconAnimating = false;
                }
            }
        }

        @Override
        public void onGoodList(int requestId, final List<Good> goods) {
            // An empty result never reaches the paging branch below; for the paged list it ends
            // paging. Only a non-empty result shows the cart button and refreshes its count.
            if (goodsRequestId == requestId) {
                if (goods == null || goods.size() == 0) {
                    if (listType != TYPE_NO_GOODS) {
                        shoppingCartFab.setVisibility(View.GONE);
                        redPointLayout.setVisibility(View.GONE);
                    } else {
                        loadMoreListView.setCanLoadMore(false);
                    }
                    if (listType == TYPE_GOODS_LIST) {
                        defaultMerchantText.setVisibility(View.VISIBLE);
                    }
                } else if (goods != null && goods.size() > 0) {
                    shoppingCartFab.setVisibility(View.VISIBLE);
                    refreshCartCount();

                    // The click listener captures this same goods list, so the position it gets
                    // indexes the list handed to the adapter.
                    if (listType == TYPE_GROUP_PURCHASE_GRID) {

                        allGroupPurchaseLayout.setVisibility(View.VISIBLE);
                        groupPurchaseAdapter.setGoods(goods);
                        groupPurchaseAdapter.setOnItemClickListener(new GroupPurchaseRecyclerAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                GroupPurchaseItemDetailActivity.start(getActivity(), goods.get(position).getGoodId());
                            }
                        });
                    } else {
                        // Only the first page of the paged list needs to reveal the view;
                        // load-more pages arrive when it is already visible.
                        if (listType == TYPE_GOODS_LIST) {
                            loadMoreListView.setVisibility(View.VISIBLE);
                        }
                        loadMoreListView.finishLoading();
                        // A first page replaces old rows, so a reload after new advert results
                        // does not append to a previous list.
                        if (pageOffset == 0) {
                            goodListAdapter.clearGoods();
                        }

                        if (goods.size() == 0) {
                            loadMoreListView.setCanLoadMore(false);
                        } else {
                            // With pageSize 20, the first page moves pageOffset to 20, so the next
                            // load-more asks for offset 20.
                            pageOffset += pageSize;
                        }
                        goodListAdapter.addGoods(goods);
                    }
                }
            }
        }
    };

    /**
     * The pageOffset and pageSize parameters shadow the fields and are only sent; the field
     * pageOffset is advanced in onGoodList. The new request id replaces the old one, so a late
     * response to an earlier goods request is ignored.
     */
    private void loadGoods(int pageOffset, int pageSize, int listType) {
        goodsRequestId = CloudoorApi.getInstance().sendGoodList(pageOffset, pageSize);
        this.listType = listType;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent in onCreateView, so no response of this fragment's
        // requests arrives with no listener.
        CloudoorApi.getInstance().addListener(networkCallback);

        // If GoodStore throws, shoppingCartDao stays null and getCartGoodCount treats the cart as
        // empty.
        try {
            shoppingCartDao = new GoodStore(getActivity());
        } catch (AccountsException e) {
            e.printStackTrace();
        }

        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_enter_beancon_region);
        exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_exit_beacon_region);
        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_beacon_region);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the one-shot enter animation ends, the repeating in animation takes over.
                beaconNearbyIv.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A fresh copy is loaded and given this same listener, so the in animation keeps
                // restarting itself until another animation replaces it.
                Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_beacon_region);
                animation1.setAnimationListener(this);
                beaconNearbyIv.startAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is hidden only once the exit animation finishes, so the shrink stays
                // visible.
                beaconNearbyIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_life, container, false);
        // A new view starts with the beacon icon hidden, so the flag is reset to match it.
        isBeaconAnimating = false;
        initViews(rootView);
        // Sent after initViews so the cached adverts are already on screen while the live chain
        // runs.
        pubTosRequestId = CloudoorApi.getInstance().sendAdvertPubTos();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fab is visible only after a non-empty goods result, so the badge is refreshed when
        // the user returns, e.g. from the cart screen.
        if (shoppingCartFab.getVisibility() == View.VISIBLE) {
            refreshCartCount();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate.
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.beacon_nearby_iv:
                    BeaconNearbyMerchantListActivity.launch(getActivity());
                    break;

                case R.id.shopping_cart_fab:
                    ShoppingCartActivity.start(getActivity());
                    break;
                case R.id.to_show_all_group_purchase_layout:
                    ShowGroupPurchaseActivity.start(getActivity());

                    break;
            }
        }
    };

    private void initViews(View rootView) {
        // The beacon icon, cart button and badge all start hidden; beacon events and goods results
        // reveal them.
        beaconNearbyIv = (ImageView) rootView.findViewById(R.id.beacon_nearby_iv);
        beaconNearbyIv.setOnClickListener(clickListener);
        beaconNearbyIv.setVisibility(View.GONE);

        shoppingCartFab = (FloatingActionButton) rootView.findViewById(R.id.shopping_cart_fab);
        shoppingCartFab.setOnClickListener(clickListener);
        shoppingCartFab.setVisibility(View.GONE);

        redPointLayout = (RelativeLayout) rootView.findViewById(R.id.red_point_layout);
        redPointLayout.setVisibility(View.GONE);
        cartCountView = (TextView) rootView.findViewById(R.id.shopping_cart_count_tv);

        // 商品列表页相关
        loadMoreListView = (LoadMoreListView) rootView.findViewById(R.id.loadMoreListView);
        goodListAdapter = new GroupPurchaseListAdapter(getActivity());
        loadMoreListView.setAdapter(goodListAdapter);
        loadMoreListView.setOnLoadMoreListener(loadMoreListener);
        loadMoreListView.setOnItemClickListener(goodClickListener);

        // 广告页相关
        listView = (ListView) rootView.findViewById(R.id.listView);
        defaultMerchantText = (TextView) rootView.findViewById(R.id.merchant_default_tx);

        merchantAdvertAdapter = new MerchantAdvertAdapter();
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(merchantAdvertClickListener);
        // The header is added to listView before any setAdapter call, which is made later in
        // updateMerchantViews; older platform versions reject addHeaderView after setAdapter.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_life_list_header, null);
        bannerPager = (BannerPager) headerView.findViewById(R.id.loop_banner_pager);

        allGroupPurchaseLayout = (LinearLayout) headerView.findViewById(R.id.all_group_purchase_layout);
        showAllGroupPurchaseLayout = (RelativeLayout) headerView.findViewById(R.id.to_show_all_group_purchase_layout);
        showAllGroupPurchaseLayout.setOnClickListener(clickListener);

        groupPurchaseAdapter = new GroupPurchaseRecyclerAdapter(getActivity());
        recyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(groupPurchaseAdapter);
        layoutManager = new android.support.v7.widget.LinearLayoutManager(getActivity());
        // 0 is LinearLayoutManager.HORIZONTAL, so the group-purchase row scrolls sideways inside
        // the header.
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);

        //  头部
        listView.addHeaderView(headerView);

        // 显示缓存
        final HomeData itemCache = loadAdvertCache();
        // The cache goes through updateMerchantViews, which also starts a goods request; the live
        // advert response later runs it again with fresh data.
        if (itemCache != null && advertLoaded == 0) {
            updateMerchantViews(itemCache.getMerchants(), itemCache.getBannerData(), itemCache.getListData());
        }

    }

    // 处理广告返回结果
    private void handleAdverts(GetMerchantAdvertByPageBean body) {
        // Relies on pubTosBean holding the id lists from the call that sent this request.
        List<MerchantAdvert> merchantAdverts = body.getAdverts();
        List<Merchant> merchants = body.getMerchants();
        List<String> bannerData = pubTosBean.getPubTos().getBanner();
        List<String> listData = pubTosBean.getPubTos().getList();


        List<MerchantAdvert> bannerAdverts = new ArrayList<>();
        List<MerchantAdvert> listAdverts = new ArrayList<>();
        // Each advert is checked against every banner id and every list id, so an advert whose id
        // is in both lists lands in both, and the server's advert order is kept. Example: adverts
        // [A(a), C(c)], banner [a], list [c, a] give bannerAdverts [A] and listAdverts [A, C].
        for (int i = 0; i < merchantAdverts.size(); i++) {
            if (bannerData != null) {
                for (int j = 0; j < bannerData.size(); j++) {
                    if (merchantAdverts.get(i).getAdvertId().equals(bannerData.get(j))) {
                        bannerAdverts.add(merchantAdverts.get(i));
                    }
                }
            }
            if (listData != null) {
                for (int j = 0; j < listData.size(); j++) {
                    if (merchantAdverts.get(i).getAdvertId().equals(listData.get(j))) {
                        listAdverts.add(merchantAdverts.get(i));
                    }
                }
            }
        }
        // The split is cached before it is shown, so the next view creation can show it before the
        // network replies.
        saveAdvertCache(merchants, bannerAdverts, listAdverts);
        updateMerchantViews(merchants, bannerAdverts, listAdverts);
    }

    private void updateMerchantViews(List<Merchant> merchants, List<MerchantAdvert> bannerAdverts, List<MerchantAdvert> listAdverts) {
        // No banner advert and no list advert: the advert list is hidden and goods load as a
        // 20-item paged list; with any advert the list shows and 8 goods fill the header row.
        if ((bannerAdverts == null || bannerAdverts.size() == 0) && (listAdverts == null || listAdverts.size() == 0)) {
            listView.setVisibility(View.GONE);
            allGroupPurchaseLayout.setVisibility(View.GONE);
            if (lifeListener != null) {
                lifeListener.onNoAdverts();
            }
            pageOffset = 0;
            pageSize = 20;
            loadGoods(pageOffset, pageSize, TYPE_GOODS_LIST);
        } else {
            listView.setVisibility(View.VISIBLE);
            allGroupPurchaseLayout.setVisibility(View.GONE);
            defaultMerchantText.setVisibility(View.GONE);
            if (lifeListener != null) {
                lifeListener.onHasAdverts();
            }

            pageOffset = 0;
            pageSize = 8;
            loadGoods(pageOffset, pageSize, TYPE_GROUP_PURCHASE_GRID);
        }


        // An empty banner list leaves the pager's earlier adapter in place.
        if (bannerAdverts != null && bannerAdverts.size() > 0) {
            bannerPager.setBannerAdapter(new BannerPagerAdapter(getChildFragmentManager(), bannerAdverts, merchants));

        }

        // The adapter is set again on every call, then given the new lists and notified.
        listView.setAdapter(merchantAdvertAdapter);
        merchantAdvertAdapter.setData(listAdverts, merchants);

    }

    /**
     * Builds one LifeBannerFragment per banner advert, passing the advert as "banner" and the
     * whole merchant list as "merchants".
     */
    private class BannerPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        private List<MerchantAdvert> adverts;
        private List<Merchant> merchants;

        public BannerPagerAdapter(android.support.v4.app.FragmentManager fm, List<MerchantAdvert> adverts, List<Merchant> merchants) {
            super(fm);
            this.adverts = adverts;
            this.merchants = merchants;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The pager position is converted with LoopViewPager.toRealPosition against
            // adverts.size() before indexing adverts.
            position = LoopViewPager.toRealPosition(position, adverts.size());
            Bundle data = new Bundle();
            data.putSerializable("banner", adverts.get(position));
            data.putSerializable("merchants", (Serializable) merchants);

            android.support.v4.app.Fragment fragment = new LifeBannerFragment();
            fragment.setArguments(data);
            return fragment;
        }

        @Override
        public int getCount() {
            return adverts != null ? adverts.size() : 0;
        }

    }

    /**
     * Rows for list adverts, each showing the first photo, the merchant's name, the title and
     * prices.
     */
    private class MerchantAdvertAdapter extends BaseAdapter {

        private List<MerchantAdvert> adverts;
        private List<Merchant> merchants;

        @Override
        public int getCount() {
            return adverts == null ? 0 : adverts.size();
        }

        @Override
        public Object getItem(int position) {
            // Indexes adverts directly; callers subtract the header first, as
            // merchantAdvertClickListener does.
            return adverts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AdvertViewHolder advertViewHolder;

            // Views are looked up once per new row and kept in an AdvertViewHolder tag for
            // recycled rows.
            if (convertView == null) {
                advertViewHolder = new AdvertViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_life_list, null);
                advertViewHolder.avatarIv = (CImageView) convertView.findViewById(R.id.avatar_iv);
                advertViewHolder.merchantNameTv = (TextView) convertView.findViewById(R.id.merchant_name_tv);
                advertViewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);
                advertViewHolder.availablePriceTv = (TextView) convertView.findViewById(R.id.available_price_tv);
                advertViewHolder.monetaryUnitTv = (TextView) convertView.findViewById(R.id.monetary_unit_tv);
                advertViewHolder.originalPriceTv = (TextView) convertView.findViewById(R.id.original_price_tv);
                convertView.setTag(advertViewHolder);
            } else {
                advertViewHolder = (AdvertViewHolder) convertView.getTag();
            }
            MerchantAdvert merchantAdvert = adverts.get(position);
            List<String> avatars = merchantAdvert.getPhotoUrls();
            // Without photo URLs the launcher icon is shown, so a recycled row never keeps another
            // advert's image.
            if (avatars != null && avatars.size() > 0) {
                advertViewHolder.avatarIv.loadImage(avatars.get(0), ImageLoader.Shape.ROUNDED_CORNER);
            } else {
                advertViewHolder.avatarIv.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
            }
            if (merchants != null) {
                // The name is cleared first so a recycled row keeps no old name; the linear search
                // stops at the first merchant with the advert's merchant id and leaves the name
                // empty when none matches.
                advertViewHolder.merchantNameTv.setText("");
                for (int i = 0; i < merchants.size(); i++) {
                    if (merchants.get(i).getMerchantId().equals(merchantAdvert.getMerchantId())) {
                        advertViewHolder.merchantNameTv.setText(merchants.get(i).getMerchantName());
                        break;
                    } else {
                        advertViewHolder.merchantNameTv.setText("");
                    }
                }
            } else {
                advertViewHolder.merchantNameTv.setText("");
            }
            advertViewHolder.descriptionTv.setText(merchantAdvert.getTitle());
            // An empty priceParam2 means no price: the unit view shows the no_pricing text and
            // both prices turn INVISIBLE, keeping their layout space.
            if (TextUtils.isEmpty(merchantAdvert.getPriceParam2())) {
                advertViewHolder.monetaryUnitTv.setText(R.string.no_pricing);
                advertViewHolder.availablePriceTv.setVisibility(View.INVISIBLE);
                advertViewHolder.originalPriceTv.setVisibility(View.INVISIBLE);
                advertViewHolder.monetaryUnitTv.setTextColor(getResources().getColor(R.color.black_secondary));
            } else {
                advertViewHolder.availablePriceTv.setVisibility(View.VISIBLE);
                advertViewHolder.originalPriceTv.setVisibility(View.VISIBLE);
                advertViewHolder.monetaryUnitTv.setText(R.string.yuan);
                // For priceParam1 "30" and priceParam2 "19" the row shows 19 as the current price
                // and 30 followed by the yuan text as the original price; a null priceParam1
                // leaves just the yuan text.
                advertViewHolder.originalPriceTv.setText(String.format("%s%s", merchantAdvert.getPriceParam1() == null ? "" : merchantAdvert.getPriceParam1(), getString(R.string.yuan)));
                advertViewHolder.availablePriceTv.setText(merchantAdvert.getPriceParam2());
                advertViewHolder.monetaryUnitTv.setTextColor(getResources().getColor(R.color.price_available));
            }
            // OR-ing the flag keeps the paint's other flags, and repeating it on recycled rows
            // changes nothing.
            advertViewHolder.originalPriceTv.getPaint().setFlags(advertViewHolder.originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return convertView;
        }

        /**
         * Replaces both lists and refreshes the rows.
         */
        private void setData(List<MerchantAdvert> adverts, List<Merchant> merchants) {
            this.adverts = adverts;
            this.merchants = merchants;
            notifyDataSetChanged();
        }

    }

    /**
     * Hides the badge for 0 and shows the summed item count for a positive total; a negative total
     * changes nothing.
     */
    private void refreshCartCount() {
        int cartGoodsCount = getCartGoodCount();
        if (cartGoodsCount == 0) {
            redPointLayout.setVisibility(View.GONE);
        } else if (cartGoodsCount > 0) {
            redPointLayout.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(cartGoodsCount));
        }
    }

    private int getCartGoodCount() {

        int goodCount = 0;
        // Counts units, not entries: valid goods with counts 2 and 3 give 5.
        List<LocalGood> cartGoodList = shoppingCartDao != null ? shoppingCartDao.getValidGoods() : null;
        if (cartGoodList != null) {
            for (int i = 0; i < cartGoodList.size(); i++) {
                goodCount += cartGoodList.get(i).getCount();
            }
        }
        return goodCount;
    }

    private class AdvertViewHolder {

        private CImageView avatarIv;
        private TextView merchantNameTv;
        private TextView descriptionTv;
        private TextView availablePriceTv;
        private TextView monetaryUnitTv;
        private TextView originalPriceTv;

    }

    /**
     * Key shared by saveAdvertCache and loadAdvertCache, so the cache always holds the last split
     * saved.
     */
    private static class CacheKeys {
        public static final String MERCHANT_ADVERT_DATA = "merchant_advert";
    }

    private void saveAdvertCache(List<Merchant> merchants, List<MerchantAdvert> bannerAdverts, List<MerchantAdvert> listAdverts) {
        FilePersistence.saveObject(new HomeData(merchants, bannerAdverts, listAdverts), HomeData.class, CacheKeys.MERCHANT_ADVERT_DATA);
    }

    /**
     * initViews treats a null result as no cache.
     */
    private HomeData loadAdvertCache() {
        return (HomeData) FilePersistence.loadObject(HomeData.class, CacheKeys.MERCHANT_ADVERT_DATA);
    }

    /**
     * A listener set later gets no calls that were made before.
     */
    public void setLifeListener(LifeListener listener) {
        lifeListener = listener;
    }
}
