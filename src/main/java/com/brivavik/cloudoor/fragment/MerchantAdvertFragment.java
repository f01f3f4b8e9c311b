/*
 * Shows one merchant advert: its photo banner, price, title, body, thumb count, merchant name and
 * address, one other advert from the same merchant, and a paged comment list. onCreateView reads
 * the advert and optional beacon from the arguments and fires four CloudoorApi requests. The
 * shared merchantCallback listener fills in the views as answers arrive, matching each answer to
 * the request id it stored. Thumb, comment and collect actions update the screen at once and send
 * the request. Thumb counts are also read from and written back to the HomeData file cache under
 * "merchant_advert".
 */
package com.brivavik.cloudoor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.MerchantDetailsActivity;
import com.brivavik.cloudoor.adapter.HeaderFooterAdapter;
import com.brivavik.cloudoor.core.beacon.IBeacon2;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.MerchantAdvertStore;
import com.brivavik.cloudoor.banner.MerchantBannerFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.e.image.ImageLoader.Shape;
import com.brivavik.cloudoor.network.bean.GetIsMerchantAdvertThumbBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertCommentsBean;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvertComment;
import com.brivavik.cloudoor.network.bean.meta.UserInfo;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.util.FilePersistence;
import com.brivavik.cloudoor.util.HomeData;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.widget.BannerPager;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;
import com.brivavik.cloudoor.widget.LoopViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Expects arguments "merchantAdvert" (required) and "ibeacon" (optional), and must be hosted by a
 * MerchantActivity, because initViews casts the host to set up the toolbar.
 */
public class MerchantAdvertFragment extends BaseFragment {
    private MerchantAdvert advert;
    private Merchant merchant;

    /**
     * Each id holds the value returned by the matching CloudoorApi send call. The listener is
     * shared across the app, so callbacks compare against these ids to ignore answers meant for
     * other screens or for older requests. An id of 0 means nothing of that kind has been sent.
     */
    private int byPageRequestId = 0;
    private int merchantRequestId = 0;
    private int commentsRequestId = 0;
    private int checkThumbRequestId = 0;
    private int addThumbRequestId = 0;
    private int cancelThumbRequestId = 0;
    private int sendCommentRequestId = 0;
    private int collectRequestId = 0;
    /**
     * Null when the screen was opened without a beacon; in that case the location row is hidden
     * and the by-page request gets an empty beacon list.
     */
    private IBeacon2 beacon;

    private CommentAdapter commentAdapter;
    private LoadMoreRecycleView listView;
    private LinearLayout thumbLayout;
    private LinearLayout commodityLayout;
    private RelativeLayout merchantInfoLayout;
    private LinearLayout selectAllLayout;
    private LinearLayout commodityEditLayout;
    private LinearLayout otherMerchantLayout;
    private LinearLayout functionLayout;
    private RelativeLayout locationLayout;
    private TextView locationTv;
    private TextView collectionBtn;
    private TextView thumbTv;
    private TextView commoditySendTv;
    private TextView merchantNameTv;
    private TextView merchantAddressTv;
    private TextView callTv;
    private EditText commodityEt;
    private ImageView thumbIv;
    private InputMethodManager inputMethodManager;
    /**
     * Whether the current user has thumbed this advert. It is first set from the server in
     * onAdvertThumbStatus and then flipped locally on each thumb click, without waiting for the
     * add or remove answer.
     */
    private boolean thumbed;
    /**
     * Offset of the last comment page asked for; pages are 10 long, so the first request uses 0,
     * the second 10, the third 20.
     */
    private int commentOffset = 0;

    /**
     * Shown only while the comment adapter holds no comments; see onAdvertComments and the send
     * branch of actionClickListener.
     */
    TextView noCommentTv;

    private boolean thumbLoaded;

    /**
     * Used by the other-advert row built in addOtherAdverts, whose tag holds the MerchantAdvert to
     * open in a new MerchantActivity.
     */
    private OnClickListener advertClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MerchantAdvert advert = (MerchantAdvert) v.getTag();
            MerchantActivity.start(getActivity(), advert);
        }
    };

    /**
     * Runs after onCreate, so merchantCallback is already registered when the four requests below
     * are sent and no answer can arrive unheard.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_merchant, container, false);
        // The advert is dereferenced on the next lines without a null check, so the argument must
        // be present.
        this.advert = (MerchantAdvert) getArguments().getSerializable("merchantAdvert");
        this.beacon = (IBeacon2) getArguments().getSerializable("ibeacon");
        // Converts the scanned beacon into the request's IBeacon type, keeping its uuid and its
        // major as a string.
        List<com.brivavik.cloudoor.network.bean.meta.IBeacon> beacons = new ArrayList<com.brivavik.cloudoor.network.bean.meta.IBeacon>();
        if (beacon != null) {
            beacons.add(new com.brivavik.cloudoor.network.bean.meta.IBeacon(beacon.getUuid(), String.valueOf(beacon.getMajor())));
        }
        List<String> merchantIds = new ArrayList<String>();
        merchantIds.add(advert.getMerchantId());
        // Asks for up to 2 adverts of this merchant from offset 0; one of them may be this advert,
        // which onAdvertByPage drops so another can be shown.
        byPageRequestId = CloudoorApi.getInstance().sendAdvertsByPage(merchantIds, null, beacons, false, 0,
                2);
        merchantRequestId = CloudoorApi.getInstance().sendGetMerchant(advert.getMerchantId());
        // First comment page: offset 0, 10 items; later pages come from loadMoreListener.
        commentsRequestId = CloudoorApi.getInstance().sendAdvertComments(advert.getAdvertId(), commentOffset, 10);
        checkThumbRequestId = CloudoorApi.getInstance().sendIsAdvertThumb(advert.getAdvertId());
        // Thumb clicks are ignored until onAdvertThumbStatus answers checkThumbRequestId and sets this
        // to true.
        thumbLoaded = false;
        initViews(rootView, inflater);
        return rootView;
    }

    /**
     * The listener is added here and removed in onDestroy, so it stays registered for the
     * fragment's whole life, not just while its view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(merchantCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(merchantCallback);
    }

    /**
     * Must run after advert and beacon are read, since the location row and the header content
     * depend on them.
     */
    private void initViews(View rootView, LayoutInflater inflater) {
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.location_layout);
        locationTv = (TextView) rootView.findViewById(R.id.location_tv);
        if (beacon == null) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            double distance = beacon.getDistance();
            // Maps the beacon distance to a label: e.g. 0.5 gives in_1_metre, 4 gives
            // in_10_metres, 12 gives in_15_metres, and 15 or more gives in_30_metres.
            if (distance < 1) {
                locationTv.setText(getString(R.string.in_1_metre));
            } else if (distance >= 1 && distance < 10) {
                locationTv.setText(getString(R.string.in_10_metres));
            } else if (distance >= 10 && distance < 15) {
                locationTv.setText(getString(R.string.in_15_metres));
            } else {
                locationTv.setText(getString(R.string.in_30_metres));
            }
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        ((MerchantActivity) getActivity()).setupToolbar(toolbar);

        listView = (LoadMoreRecycleView) rootView.findViewById(R.id.listView);

        thumbLayout = (LinearLayout) rootView.findViewById(R.id.thumb_layout);
        commodityLayout = (LinearLayout) rootView.findViewById(R.id.commodity_layout);
        commodityEditLayout = (LinearLayout) rootView.findViewById(R.id.commodity_edit_layout);
        functionLayout = (LinearLayout) rootView.findViewById(R.id.function_layout);
        commodityEt = (EditText) rootView.findViewById(R.id.commodity_et);
        thumbTv = (TextView) rootView.findViewById(R.id.thumb_tv);
        thumbIv = (ImageView) rootView.findViewById(R.id.thumb_iv);
        commoditySendTv = (TextView) rootView.findViewById(R.id.commodity_send_tv);
        thumbLayout.setOnClickListener(actionClickListener);
        commodityLayout.setOnClickListener(actionClickListener);
        commoditySendTv.setOnClickListener(actionClickListener);
        listView.setOnLoadMoreListener(loadMoreListener);

        BannerPager bannerPager = (BannerPager) rootView.findViewById(R.id.loop_banner_pager);
        List<String> photoUrls = advert.getPhotoUrls();
        // The banner adapter is only set when there is at least one photo; otherwise the pager is
        // left without an adapter.
        if (photoUrls != null && photoUrls.size() > 0) {
            bannerPager.setBannerAdapter(new BannerAdapter(getChildFragmentManager(), advert.getPhotoUrls()));
        }

        View headerView = inflater.inflate(R.layout.view_merchant_list_header_content, null);

        // Touching the comment list closes the comment editor; see listTouchListener.
        listView.setOnTouchListener(listTouchListener);
        // Binds the advert details into the inflated header view before it is attached to the list
        // below.
        bindAdvertDetails(headerView);

        // Comments start empty; they arrive through onAdvertComments or are added locally when the
        // user sends one.
        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);
        listView.addFooterView(headerView);
    }

    /**
     * Fills the header view from the advert and keeps references to the merchant views and buttons
     * that later callbacks and clicks update.
     */
    private void bindAdvertDetails(View headerView) {

        TextView availablePriceTv = (TextView) headerView.findViewById(R.id.available_price_tv);
        TextView monetaryUnitTv = (TextView) headerView.findViewById(R.id.monetary_unit_tv);
        TextView originalPriceTv = (TextView) headerView.findViewById(R.id.original_price_tv);
        noCommentTv = (TextView) headerView.findViewById(R.id.not_have_comment_tv);
        collectionBtn = (TextView) headerView.findViewById(R.id.immediate_collection_btn);
        collectionBtn.setOnClickListener(actionClickListener);
        TextView commodityNameTv = (TextView) headerView.findViewById(R.id.commodity_name_tv);
        TextView commodityDescriptionTv = (TextView) headerView.findViewById(R.id.commodity_description_tv);
        merchantNameTv = (TextView) headerView.findViewById(R.id.merchant_name_tv);
        merchantAddressTv = (TextView) headerView.findViewById(R.id.merchant_address_tv);
        callTv = (TextView) headerView.findViewById(R.id.call_tv);
        callTv.setOnClickListener(actionClickListener);
        otherMerchantLayout = (LinearLayout) headerView.findViewById(R.id.merchant_other_layout);
        selectAllLayout = (LinearLayout) headerView.findViewById(R.id.select_all_layout);
        selectAllLayout.setOnClickListener(actionClickListener);
        merchantInfoLayout = (RelativeLayout) headerView.findViewById(R.id.merchant_info_layout);
        merchantInfoLayout.setOnClickListener(actionClickListener);

        availablePriceTv.setText(advert.getPriceParam2());
        monetaryUnitTv.setText(R.string.yuan);
        originalPriceTv.setText(advert.getPriceParam1());
        // An empty second price means no price: the unit label shows no_pricing in the secondary
        // color and both price numbers are hidden but keep their space. Otherwise the first price
        // gets the currency suffix, e.g. "30" becomes "30" followed by the yuan string.
        if (TextUtils.isEmpty(advert.getPriceParam2())) {
            monetaryUnitTv.setText(R.string.no_pricing);
            availablePriceTv.setVisibility(View.INVISIBLE);
            originalPriceTv.setVisibility(View.INVISIBLE);
            monetaryUnitTv.setTextColor(getResources().getColor(R.color.black_secondary));
        } else {
            availablePriceTv.setVisibility(View.VISIBLE);
            originalPriceTv.setVisibility(View.VISIBLE);
            monetaryUnitTv.setText(R.string.yuan);
            originalPriceTv
                    .setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(), getString(R.string.yuan)));
            availablePriceTv.setText(advert.getPriceParam2());
            monetaryUnitTv.setTextColor(getResources().getColor(R.color.price_available));
        }
        // OR-ing the flag keeps the paint's existing flags and adds strike-through.
        originalPriceTv.getPaint().setFlags(originalPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        // An advert already in the local store was collected before, so the button starts disabled
        // with the collected text.
        if (MerchantAdvertStore.getInstance().hasAdvert(advert.getAdvertId())) {
            collectionBtn.setEnabled(false);
            collectionBtn.setText(R.string.get_collection);
        } else {
            collectionBtn.setEnabled(true);
        }
        commodityNameTv.setText(advert.getTitle());
        commodityDescriptionTv.setText(advert.getBody());

        // The thumb count is not in the arguments; it comes from the cached home lists. The cache
        // and both lists must be non-null here, as they are used without checks.
        HomeData homeData = loadMerchantCache();
        List<MerchantAdvert> bannerDatas = homeData.getBannerData();
        List<MerchantAdvert> listDatas = homeData.getListData();
        for (int i = 0; i < bannerDatas.size(); i++) {
            if (bannerDatas.get(i).getAdvertId().equals(advert.getAdvertId())) {
                thumbTv.setText("" + bannerDatas.get(i).getThumbCnt());
            }
        }
        // The list pass runs after the banner pass, so when the advert is in both lists the list
        // count is the one shown. When it is in neither, thumbTv keeps its layout text.
        for (int i = 0; i < listDatas.size(); i++) {
            if (listDatas.get(i).getAdvertId().equals(advert.getAdvertId())) {
                thumbTv.setText("" + listDatas.get(i).getThumbCnt());
            }
        }

    }

    /**
     * Every callback first compares the incoming request id with the id this fragment stored for
     * that request type and does nothing on a mismatch.
     */
    private ResponseListener merchantCallback = new ResponseListener() {

        @Override
        public void onAdvertByPage(int requestId, GetMerchantAdvertByPageBean responseBody) {
            super.onAdvertByPage(requestId, responseBody);
            if (requestId == byPageRequestId) {
                List<MerchantAdvert> adverts;
                adverts = responseBody.getAdverts();
                // With 2 or more results, entries whose id equals this advert's are removed. A
                // single result is passed on unchanged, whatever its id.
                if (adverts.size() > 1) {
                    for (int i = 0; i < adverts.size(); i++) {
                        if (adverts.get(i).getAdvertId().equals(advert.getAdvertId())) {
                            adverts.remove(adverts.get(i));
                        }
                    }
                }
                // addOtherAdverts shows only the first remaining entry.
                addOtherAdverts(adverts);
            }
        }

        @Override
        public void onAdvertsByPageFailed(int requestId, String hints) {
            if (requestId == byPageRequestId) {
                showToast(hints);
            }
        }

        // Keeping the merchant enables the call and merchant-details clicks; until this arrives
        // those clicks do nothing.
        @Override
        public void onMerchant(int requestId, Merchant responseBody) {
            if (merchantRequestId == requestId) {
                merchantNameTv.setText(responseBody.getMerchantName());
                merchantAddressTv.setText(responseBody.getLocation());
                merchant = responseBody;
            }
        }

        @Override
        public void onAdvertCommentAdded(int requestId) {
            if (sendCommentRequestId == requestId) {
            }
        }

        @Override
        public void onAdvertThumbRemoved(int requestId) {
            if (cancelThumbRequestId == requestId) {
            }
        }

        @Override
        public void onAdvertThumbAdded(int requestId) {
            if (addThumbRequestId == requestId) {
            }
        }

        // Thumb clicks are enabled here, and the icon and count color are set to match the server
        // state: blue and filled when thumbed, secondary and plain when not.
        @Override
        public void onAdvertThumbStatus(int requestId, GetIsMerchantAdvertThumbBean thumb) {
            if (checkThumbRequestId == requestId) {
                thumbLoaded = true;
                thumbed = thumb.isResult();
                if (thumbed) {
                    thumbIv.setImageResource(R.drawable.common_icon_good_48x48);
                    thumbTv.setTextColor(getResources().getColor(R.color.blue_500));
                } else {
                    thumbIv.setImageResource(R.drawable.common_icon_good_48x48_normal);
                    thumbTv.setTextColor(getResources().getColor(R.color.black_secondary));
                }
            }
        }

        @Override
        public void onAdvertFavoriteAdded(int requestId) {
            if (collectRequestId == requestId) {
            }
        }

        @Override
        public void onAddAdvertFavoriteFailed(int requestId, String hints) {
            if (collectRequestId == requestId) {

            }
        }

        @Override
        public void onIsAdvertThumbFailed(int requestId, String captions) {
            if (checkThumbRequestId == requestId) {
                showToast(captions);
            }
        }

        @Override
        public void onAdvertThumbFailed(int requestId, String previews) {
            if (addThumbRequestId == requestId) {


            }
        }

        @Override
        public void onRemoveAdvertThumbFailed(int requestId, String thumb) {
            if (cancelThumbRequestId == requestId) {
                showToast(thumb);
            }
        }

        @Override
        public void onAddAdvertCommentFailed(int requestId, String cover) {
            if (sendCommentRequestId == requestId) {
                showToast(cover);
            }
        }

        @Override
        public void onGetMerchantFailed(int requestId, String credits) {
            if (merchantRequestId == requestId) {
                showToast(credits);
            }
        }

        //评论
        @Override
        public void onAdvertComments(int requestId, GetMerchantAdvertCommentsBean responseBody) {
            // Also matches load-more pages, because loadMoreListener overwrites commentsRequestId;
            // an answer for an older page id is then ignored.
            if (commentsRequestId == requestId) {
                listView.finishLoading();
                // An empty page means the end was reached, so load-more is turned off; a non-empty
                // page is appended after the comments already shown.
                if (responseBody.getComments().size() == 0) {
                    listView.setCanLoadMore(false);
                } else {
                    commentAdapter.addComments(responseBody.getComments());
                }
                // The empty-state label depends on all comments held, including ones the user
                // added locally.
                if (commentAdapter.hasComments()) {
                    noCommentTv.setVisibility(View.GONE);
                } else {
                    noCommentTv.setVisibility(View.VISIBLE);
                }
            }
        }

        // On failure the loading state is ended but commentOffset keeps its advanced value, so the
        // next load-more asks for the page after it.
        @Override
        public void onAdvertCommentsFailed(int requestId, String messagges) {
            if (commentsRequestId == requestId) {
                showToast(messagges);
                listView.finishLoading();
            }
        }

    };

    /**
     * Dispatches by view id for the thumb row, comment toggle, send button, call button, merchant
     * rows and collect button.
     */
    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.thumb_layout:
                    // Ignored until the thumb status is known, so the first click cannot flip a
                    // guessed state.
                    if (thumbLoaded) {
                        // The count shown is changed by one at once, before the server answers; if
                        // the text is not a number it is reset to "0" on removal or "1" on adding.
                        // E.g. "12" becomes "11" on removal and "13" on adding.
                        if (thumbed) {
                            cancelThumbRequestId = CloudoorApi.getInstance().sendRemoveAdvertThumb(advert.getAdvertId());
                            try {
                                thumbTv.setText((Integer.parseInt(thumbTv.getText().toString()) - 1 + ""));
                            } catch (Exception e) {
                                thumbTv.setText("0");
                            }
                            thumbed = false;
                            thumbIv.setImageResource(R.drawable.common_icon_good_48x48_normal);
                            thumbTv.setTextColor(getResources().getColor(R.color.black_secondary));
                        } else {
                            addThumbRequestId = CloudoorApi.getInstance().sendAdvertThumb(advert.getAdvertId());
                            try {
                                thumbTv.setText((Integer.parseInt(thumbTv.getText().toString()) + 1 + ""));
                            } catch (Exception e) {
                                thumbTv.setText("1");
                            }
                            thumbed = true;
                            thumbIv.setImageResource(R.drawable.common_icon_good_48x48);
                            thumbTv.setTextColor(getResources().getColor(R.color.blue_500));
                        }

                        //重设置banner中的点赞数
                        HomeData homeData = loadMerchantCache();
                        // The new count is copied into every cached banner and list entry with
                        // this advert id, and the whole HomeData is saved back, so other screens
                        // reading the cache see it. The parse cannot fail here, because thumbTv
                        // was just set to a number.
                        List<Merchant> merchantDatas = homeData.getMerchants();
                        List<MerchantAdvert> bannerDatas = homeData.getBannerData();
                        List<MerchantAdvert> listDatas = homeData.getListData();
                        for (int i = 0; i < bannerDatas.size(); i++) {
                            if (bannerDatas.get(i).getAdvertId().equals(advert.getAdvertId())) {
                                bannerDatas.get(i).setThumbCnt(Integer.parseInt(thumbTv.getText().toString()));
                            }
                        }
                        for (int i = 0; i < listDatas.size(); i++) {
                            if (listDatas.get(i).getAdvertId().equals(advert.getAdvertId())) {
                                listDatas.get(i).setThumbCnt(Integer.parseInt(thumbTv.getText().toString()));
                            }
                        }
                        saveMerchantCache(merchantDatas, bannerDatas, listDatas);
                    }
                    break;
                // Toggles between the comment editor and the function bar; opening the editor also
                // focuses the text field and toggles the soft keyboard.
                case R.id.commodity_layout:
                    if (commodityEditLayout.getVisibility() == View.VISIBLE) {
                        commodityEditLayout.setVisibility(View.GONE);
                        functionLayout.setVisibility(View.VISIBLE);
                    } else {
                        commodityEditLayout.setVisibility(View.VISIBLE);
                        functionLayout.setVisibility(View.GONE);
                        commodityEt.requestFocus();
                        @SuppressWarnings("static-access")
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                // An empty comment only shows a hint; nothing is sent.
                case R.id.commodity_send_tv:
                    String comment = commodityEt.getText().toString();
                    if (TextUtils.isEmpty(comment)) {
                        showToastRes(R.string.not_comment);
                    } else {
                        // The comment is shown at once as a local entry with the current time and
                        // account nickname, without waiting for the server. It goes to the top of
                        // the list and does not change commentOffset.
                        sendCommentRequestId = CloudoorApi.getInstance().sendAddAdvertComment(advert.getAdvertId(), comment);
                        MerchantAdvertComment merchantAdvertComment = new MerchantAdvertComment();
                        merchantAdvertComment.setText(comment);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = sdf.format(new Date(System.currentTimeMillis()));
                        merchantAdvertComment.setCreateTime(time);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setNickname(AccountDao.getInstance().getCurrentAccount().nickname);
                        merchantAdvertComment.setUserInfo(userInfo);
                        commentAdapter.addCommentFirst(merchantAdvertComment);
                        noCommentTv.setVisibility(View.GONE);
                        commodityEditLayout.setVisibility(View.GONE);
                        functionLayout.setVisibility(View.VISIBLE);
                        commodityEt.setText("");
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    break;
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                case R.id.call_tv:
                    if (merchant != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + merchant.getContactNo());
                        intent.setData(data);
                        startActivity(intent);
                    }

                    break;
                // Both rows open the merchant details, but only once onMerchant has stored the
                // merchant.
                case R.id.merchant_info_layout:
                case R.id.select_all_layout:
                    if (merchant != null) {
                        MerchantDetailsActivity.start(getActivity(), merchant);
                    }
                    break;
                // The advert is saved to the local store before the favorite request is sent, and
                // the button is disabled right away; bindAdvertDetails checks the same store on
                // the next visit.
                case R.id.immediate_collection_btn:
                    MerchantAdvertStore.getInstance().saveAdvert(advert);
                    collectRequestId = CloudoorApi.getInstance().sendAddFavorite(advert.getAdvertId());
                    collectionBtn.setEnabled(false);
                    collectionBtn.setText(R.string.get_collection);

                    break;
            }
        }
    };

    /**
     * Builds one row for the first advert in the list and appends it to the other-merchant layout;
     * an empty list adds nothing.
     */
    private void addOtherAdverts(List<MerchantAdvert> merchantAdverts) {
        // only the first of the other adverts is shown
        if (0 < merchantAdverts.size()) {
            View oterMerchantInfo = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_life_list, null);
            oterMerchantInfo.setBackgroundResource(R.drawable.common_white_list_selector);
            CImageView otherLogoIv = (CImageView) (oterMerchantInfo.findViewById(R.id.avatar_iv));
            TextView otherNameTv = (TextView) (oterMerchantInfo.findViewById(R.id.merchant_name_tv));
            TextView otherPublicityTv = (TextView) (oterMerchantInfo.findViewById(R.id.description_tv));
            TextView otherAddressTv = (TextView) (oterMerchantInfo.findViewById(R.id.available_price_tv));
            TextView otherDiscountTv = (TextView) (oterMerchantInfo.findViewById(R.id.monetary_unit_tv));
            TextView otherDistanceTv = (TextView) (oterMerchantInfo.findViewById(R.id.original_price_tv));
            // The row reuses the life-list item layout, so its address, discount and distance
            // views show the second price, the currency unit and the struck-through first price,
            // with the same no-price rule as the header.
            MerchantAdvert merchantAdvert = merchantAdverts.get(0);
            List<String> photoUrls = merchantAdvert.getPhotoUrls();
            // The first photo is the logo; with no photos the launcher icon is used.
            if (photoUrls != null && photoUrls.size() > 0) {
                otherLogoIv.loadImage(photoUrls.get(0), Shape.ROUNDED_CORNER);
            } else {
                otherLogoIv.loadImage(R.drawable.ic_launcher, Shape.ROUNDED_CORNER);
            }
            otherNameTv.setText(merchantAdvert.getTitle());
            otherPublicityTv.setText(merchantAdvert.getBody());
            if (TextUtils.isEmpty(merchantAdvert.getPriceParam2())) {
                otherDiscountTv.setText(R.string.no_pricing);
                otherAddressTv.setVisibility(View.INVISIBLE);
                otherDistanceTv.setVisibility(View.INVISIBLE);
                otherDiscountTv.setTextColor(getResources().getColor(R.color.black_secondary));
            } else {
                otherAddressTv.setVisibility(View.VISIBLE);
                otherDistanceTv.setVisibility(View.VISIBLE);
                otherDiscountTv.setText(R.string.yuan);
                otherDistanceTv.setText(
                        String.format("%s%s", merchantAdvert.getPriceParam1() == null ? "" : merchantAdvert.getPriceParam1(), getString(R.string.yuan)));
                otherAddressTv.setText(merchantAdvert.getPriceParam2());
                otherDiscountTv.setTextColor(getResources().getColor(R.color.price_available));
            }
            otherDistanceTv.getPaint().setFlags(otherDistanceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
            // The tag carries the advert that advertClickListener opens.
            oterMerchantInfo.setTag(merchantAdverts.get(0));
            otherMerchantLayout.addView(oterMerchantInfo);
            oterMerchantInfo.setOnClickListener(advertClickListener);
        }
    }

    /**
     * Each trigger moves the offset by one page of 10 and sends a new request, replacing
     * commentsRequestId so only this page's answer is handled.
     */
    private LoadMoreRecycleView.OnRecycleLoadMoreListener loadMoreListener = new LoadMoreRecycleView.OnRecycleLoadMoreListener() {
        @Override
        public void onLoadMore() {
            commentOffset += 10;
            commentsRequestId = CloudoorApi.getInstance().sendAdvertComments(advert.getAdvertId(), commentOffset, 10);
        }
    };

    /**
     * Only hides the keyboard when the window is not in the hidden soft-input state and some view
     * has focus, since a window token is needed.
     */
    private void hideSoftInput() {
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    /**
     * Any touch on the list closes the editor, clears the draft comment and shows the function bar
     * again.
     */
    private OnTouchListener listTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideSoftInput();
            commodityEditLayout.setVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
            commodityEt.setText("");
            // Returning false leaves the event to the list, so scrolling and clicks still work.
            return false;
        }
    };

    /**
     * Holds the views of one comment row; bind must be given a comment whose user info is set,
     * since its nickname is read without a null check.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView nicknameTv;
        TextView dateTv;
        TextView commentTv;
        TextView replyTv;

        public CommentViewHolder(View itemView) {
            super(itemView);
            nicknameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            commentTv = (TextView) itemView.findViewById(R.id.advert_comment_tv);
            replyTv = (TextView) itemView.findViewById(R.id.reply_tv);
        }

        /**
         * The reply line is shown only when the comment has reply text.
         */
        public void bind(MerchantAdvertComment comment) {
            nicknameTv.setText(comment.getUserInfo().getNickname());
            dateTv.setText(DateUtils3.formatRelative(comment.getCreateTime(), 18));
            commentTv.setText(comment.getText());
            if (TextUtils.isEmpty(comment.getReplyText())) {
                replyTv.setVisibility(View.GONE);
            } else {
                replyTv.setVisibility(View.VISIBLE);
                replyTv.setText(comment.getReplyText());
            }
        }
    }

    /**
     * Keeps comments in a linked list so locally sent comments can be put first cheaply; the list
     * is created on the first add.
     */
    private class CommentAdapter extends HeaderFooterAdapter {

        private LinkedList<MerchantAdvertComment> comments;

        @Override
        protected int getDataItemViewType(int position) {
            // Each data position returns its own index as the view type.
            return position;
        }

        @Override
        protected int getDataItemCount() {
            // Zero until the first comments are added.
            return comments == null ? 0 : comments.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            int layoutRes = R.layout.item_view_advertcomment_list;
            View view = LayoutInflater.from(getActivity()).inflate(layoutRes, null);
            return new CommentViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            holder.bind(comments.get(position));
        }

        /**
         * Appends a page after the existing comments and refreshes the whole list.
         */
        public void addComments(List<MerchantAdvertComment> comments) {
            if (this.comments == null) {
                this.comments = new LinkedList<MerchantAdvertComment>();
            }
            this.comments.addAll(comments);
            notifyDataSetChanged();
        }

        /**
         * Puts one comment at the top, before any loaded pages.
         */
        public void addCommentFirst(MerchantAdvertComment comment) {
            if (this.comments == null) {
                this.comments = new LinkedList<MerchantAdvertComment>();
            }
            this.comments.addFirst(comment);
            notifyDataSetChanged();
        }

        public boolean hasComments() {
            return !(this.comments == null || this.comments.size() == 0);
        }
    }

    /**
     * One MerchantBannerFragment per photo URL, each given the URL under "photoUrl".
     */
    private class BannerAdapter extends FragmentStatePagerAdapter {

        private List<String> photoUrls;

        public BannerAdapter(FragmentManager fm, List<String> photoUrls) {
            super(fm);
            this.photoUrls = photoUrls;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position is passed through LoopViewPager.toRealPosition with the photo
            // count before indexing photoUrls.
            int index = LoopViewPager.toRealPosition(position, photoUrls.size());
            Bundle arg = new Bundle();
            arg.putString("photoUrl", photoUrls.get(index));
            Fragment fragment = new MerchantBannerFragment();
            fragment.setArguments(arg);
            return fragment;
        }

        @Override
        public int getCount() {
            return photoUrls == null ? 0 : photoUrls.size();
        }
    }

    /**
     * Replaces the whole cached HomeData with the three given lists under the "merchant_advert"
     * key.
     */
    private void saveMerchantCache(List<Merchant> merchantDatas, List<MerchantAdvert> merchantAdverts1,
            List<MerchantAdvert> merchantAdverts2) {
        HomeData homeData = new HomeData(merchantDatas, merchantAdverts1, merchantAdverts2);
        FilePersistence.saveObject(homeData, HomeData.class, "merchant_advert");
    }

    /**
     * Reads the HomeData saved under "merchant_advert"; the cast relies on that key holding a
     * HomeData.
     */
    private HomeData loadMerchantCache() {
        return (HomeData) FilePersistence.loadObject(HomeData.class, "merchant_advert");
    }

}
