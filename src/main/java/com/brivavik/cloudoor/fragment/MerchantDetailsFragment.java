/*
 * Merchant detail screen, built from the Merchant passed as the "merchant" argument. onCreate
 * registers the API listener. onCreateView sends two requests, one for a fresh copy of the
 * merchant and one for a page of its adverts, and then builds the toolbar, the photo banner, a
 * merchant info block with a call button, and the advert list. Responses are matched by their
 * stored request ids: the merchant response refreshes only the thumb count, and the advert page
 * replaces the adapter's list. AdvertViewHolder styles each row by whether the advert has ended. A
 * tap on a row reads the advert back from the view tag and opens MerchantActivity.
 */
package com.brivavik.cloudoor.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.MerchantActivity;
import com.brivavik.cloudoor.activity.MerchantDetailsActivity;
import com.brivavik.cloudoor.adapter.HeaderFooterAdapter;
import com.brivavik.cloudoor.banner.MerchantBannerFragment;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetMerchantAdvertByPageBean;
import com.brivavik.cloudoor.network.bean.meta.Merchant;
import com.brivavik.cloudoor.network.bean.meta.MerchantAdvert;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.widget.BannerPager;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;
import com.brivavik.cloudoor.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class MerchantDetailsFragment extends BaseFragment {

    private Merchant merchant;
    private LoadMoreRecycleView advertList;
    /**
     * Ids of the two requests sent in onCreateView. apiListener acts only on callbacks whose id
     * matches one of them.
     */
    private int advertRequestId, merchantRequestId;
    /**
     * Passed once as the offset of the single advert request. Nothing in this class changes it.
     */
    private int pageOffset = 0;
    private TextView thumbCountView, callButton;
    private AdvertAdapter adapter;
    /**
     * Holds just this merchant's id, because sendAdvertsByPage takes a list of merchant ids.
     */
    private List<String> merchantIds;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_merchant_details, container, false);
        // Precondition: the arguments must carry a Serializable Merchant under "merchant".
        // Otherwise merchant.getMerchantId() below throws.
        merchant = (Merchant) getArguments().getSerializable("merchant");
        merchantIds = new ArrayList<>();
        merchantIds.add(merchant.getMerchantId());
        merchantRequestId = CloudoorApi.getInstance().sendGetMerchant(merchant.getMerchantId());
        // Exactly one advert request is made, with pageOffset 0 and 100 as its last two arguments.
        // No later page is requested here.
        advertRequestId = CloudoorApi.getInstance().sendAdvertsByPage(merchantIds, null, null, false, pageOffset, 100);
        // The requests go out before initViews runs, so thumbCountView and adapter are assigned
        // only by that call.
        initViews(view, inflater);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    private void initViews(View view, LayoutInflater inflater) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((MerchantDetailsActivity) getActivity()).setupToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
        advertList = (LoadMoreRecycleView) view.findViewById(R.id.listView);
        adapter = new AdvertAdapter();
        BannerPager bannerPager = (BannerPager) view.findViewById(R.id.loop_banner_pager);
        List<String> list = merchant.getPhotoUrls();
        // The banner adapter is set only when there is at least one photo URL. With none, the
        // pager gets no adapter.
        if (list != null && list.size() > 0) {
            PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), merchant.getPhotoUrls());
            bannerPager.setBannerAdapter(pagerAdapter);
        }
        View advertHeader = inflater.inflate(R.layout.view_merchant_details_list_header_content, null);
        TextView merchantNameView = (TextView) advertHeader.findViewById(R.id.merchant_name_tv);
        TextView mechantAddressView = (TextView) advertHeader.findViewById(R.id.merchant_address_tv);
        thumbCountView = (TextView) advertHeader.findViewById(R.id.zambia_tv);
        callButton = (TextView) advertHeader.findViewById(R.id.call_tv);
        // The call button is handled by the same listener instance as other views, which switches
        // on the view id.
        callButton.setOnClickListener(callClickListener);

        merchantNameView.setText(merchant.getMerchantName());
        // The text is the all_thumb string, two spaces and the count, e.g. 12 thumbs gives
        // "<all_thumb>  12". onMerchant rebuilds it in the same format.
        thumbCountView.setText(getString(R.string.all_thumb) + "  " + merchant.getTotalThumbCnt());
        mechantAddressView.setText(merchant.getLocation());
        advertList.setAdapter(adapter);
        // The info block is added to the list with addFooterView. thumbCountView is kept as a
        // field so onMerchant can update it later.
        advertList.addFooterView(advertHeader);
    }

    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only call_tv is handled. Any other id does nothing.
            switch (v.getId()) {
                case R.id.call_tv:
                    if (merchant != null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call. Contact "12345" becomes "tel:12345".
                        intent.setData(Uri.parse("tel:" + merchant.getContactNo()));
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onMerchant(int requestId, Merchant merchant) {
            if (merchantRequestId == requestId) {
                thumbCountView.setText(getString(R.string.all_thumb) + "  " + merchant.getTotalThumbCnt());
            }
        }

        @Override
        public void onGetMerchantFailed(int requestId, String msg) {
            if (merchantRequestId == requestId) {
                showToast(msg);
            }
        }

        @Override
        public void onAdvertByPage(int requestId, GetMerchantAdvertByPageBean getMerchantAdvertByPageBean) {
            if (requestId == advertRequestId) {
                List<MerchantAdvert> list = getMerchantAdvertByPageBean.getAdverts();
                // Each matching response replaces the whole list instead of adding to it.
                adapter.setAdverts(list);
            }
        }

        @Override
        public void onAdvertsByPageFailed(int requestId, String msg) {
            if (requestId == advertRequestId) {
                showToast(msg);
            }
        }
    };

    /**
     * Builds one banner fragment per page. As a FragmentStatePagerAdapter, it can destroy
     * off-screen fragments and recreate them later from the saved state.
     */
    private class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private List<String> photoUrls;

        public PhotoPagerAdapter(FragmentManager fragmentManager, List<String> photoUrls) {
            super(fragmentManager);
            this.photoUrls = photoUrls;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager position is passed through LoopViewPager.toRealPosition with the photo
            // count before photoUrls is indexed. The resulting URL goes to MerchantBannerFragment
            // under "photoUrl".
            int realPosition = LoopViewPager.toRealPosition(position, photoUrls.size());
            Fragment fragment = new MerchantBannerFragment();
            Bundle arguments = new Bundle();
            arguments.putString("photoUrl", photoUrls.get(realPosition));
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is the plain photo count, and 0 when the list is null.
            return photoUrls == null ? 0 : photoUrls.size();
        }
    }


    /**
     * Supplies the data rows of the advert list. HeaderFooterAdapter calls these data-item
     * methods, and setAdverts is the only way data enters.
     */
    private class AdvertAdapter extends HeaderFooterAdapter {

        private List<MerchantAdvert> adverts;

        @Override
        protected int getDataItemViewType(int position) {
            // Each data row gets its own view type equal to its position. onBindItemViewHolder
            // hides the last row's divider but never shows it again.
            return position;
        }

        @Override
        protected int getDataItemCount() {
            // An empty or null list gives zero data rows, so no row is bound until setAdverts
            // supplies data.
            return adverts == null ? 0 : adverts.size();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_merchant_details, null);
            return new AdvertViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the final row hides its divider. With 3 adverts that is position 2.
            if (position == adverts.size() - 1) {
                ((AdvertViewHolder) holder).dividerView.setVisibility(View.GONE);
            }
            ((AdvertViewHolder) holder).bind(adverts.get(position));
        }

        public void setAdverts(List<MerchantAdvert> adverts) {
            this.adverts = adverts;
            // A full refresh, because the whole list is replaced.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's views once per holder, so bind only sets their contents.
     */
    private class AdvertViewHolder extends RecyclerView.ViewHolder {


        private View rootView;
        private CImageView avatarView;
        private TextView merchantNameView;
        private TextView descriptionView;
        private TextView availablePriceView;
        private TextView monetaryUnitView;
        private TextView originalPriceView;
        private TextView collectionView;
        private TextView stateView;
        private View dividerView;

        public AdvertViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            avatarView = (CImageView) itemView.findViewById(R.id.avatar_iv);
            merchantNameView = (TextView) itemView.findViewById(R.id.merchant_name_tv);
            descriptionView = (TextView) itemView.findViewById(R.id.description_tv);
            availablePriceView = (TextView) itemView.findViewById(R.id.available_price_tv);
            monetaryUnitView = (TextView) itemView.findViewById(R.id.monetary_unit_tv);
            originalPriceView = (TextView) itemView.findViewById(R.id.original_price_tv);
            collectionView = (TextView) itemView.findViewById(R.id.collection_tv);
            stateView = (TextView) itemView.findViewById(R.id.state_tv);
            dividerView = itemView.findViewById(R.id.divider);
        }

        /**
         * Both branches set the image, all four text colours, the state view's visibility and both
         * price views' visibility. A reused holder is therefore fully restyled whichever branch
         * runs. DateUtils3.isFuture on the end time chooses the branch.
         */
        public void bind(MerchantAdvert advert) {
            List<String> items = advert.getPhotoUrls();
            // Expired adverts are shown grayed out
            if (!DateUtils3.isFuture(advert.getEndTime())) {
                // The first photo is loaded with the GRAY effect. With no photos, the launcher
                // icon is used in the same rounded shape.
                if (items != null && items.size() > 0) {
                    avatarView.loadImage(items.get(0), ImageLoader.Shape.ROUNDED_CORNER, ImageLoader.Effect.GRAY);
                } else {
                    avatarView.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
                }
                merchantNameView.setTextColor(getResources().getColor(R.color.black_secondary));
                descriptionView.setTextColor(getResources().getColor(R.color.black_secondary));
                availablePriceView.setTextColor(getResources().getColor(R.color.black_secondary));
                monetaryUnitView.setTextColor(getResources().getColor(R.color.black_secondary));
                stateView.setVisibility(View.VISIBLE);

                // With no second price param, the unit view shows no_pricing. Both price views
                // become INVISIBLE, so they keep their space in the layout.
                if (TextUtils.isEmpty(advert.getPriceParam2())) {
                    monetaryUnitView.setText(R.string.no_pricing);
                    availablePriceView.setVisibility(View.INVISIBLE);
                    originalPriceView.setVisibility(View.INVISIBLE);
                    monetaryUnitView.setTextColor(getResources().getColor(R.color.black_secondary));
                } else {
                    availablePriceView.setVisibility(View.VISIBLE);
                    originalPriceView.setVisibility(View.VISIBLE);
                    monetaryUnitView.setText(R.string.yuan);

                    // The struck-through original price is price param 1 followed by the yuan
                    // string, e.g. "30" gives "30<yuan>", and a null param gives just "<yuan>".
                    // The available price shows param 2 alone, with the unit in monetaryUnitView.
                    originalPriceView.setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(), getString(R.string.yuan)));
                    availablePriceView.setText(advert.getPriceParam2());
                    monetaryUnitView.setTextColor(getResources().getColor(R.color.black_secondary));
                }
            } else {
                if (items != null && items.size() > 0) {
                    // The same first-photo rule as the expired branch, but with the NOPE effect,
                    // so the image keeps its colours.
                    avatarView.loadImage(items.get(0), ImageLoader.Shape.ROUNDED_CORNER, ImageLoader.Effect.NOPE);
                } else {
                    avatarView.loadImage(R.drawable.ic_launcher, ImageLoader.Shape.ROUNDED_CORNER);
                }
                // Active adverts hide the state label and use the primary and price colours.
                stateView.setVisibility(View.GONE);
                merchantNameView.setTextColor(getResources().getColor(R.color.black_important));
                descriptionView.setTextColor(getResources().getColor(R.color.black_primary));
                availablePriceView.setTextColor(getResources().getColor(R.color.price_available));
                monetaryUnitView.setTextColor(getResources().getColor(R.color.price_available));

                if (TextUtils.isEmpty(advert.getPriceParam2())) {
                    monetaryUnitView.setText(R.string.no_pricing);
                    availablePriceView.setVisibility(View.INVISIBLE);
                    originalPriceView.setVisibility(View.INVISIBLE);
                    // Even for an active advert, the no_pricing text is drawn in the secondary
                    // colour, not the price colour.
                    monetaryUnitView.setTextColor(getResources().getColor(R.color.black_secondary));
                } else {
                    availablePriceView.setVisibility(View.VISIBLE);
                    originalPriceView.setVisibility(View.VISIBLE);
                    monetaryUnitView.setText(R.string.yuan);
                    originalPriceView.setText(String.format("%s%s", advert.getPriceParam1() == null ? "" : advert.getPriceParam1(), getString(R.string.yuan)));
                    availablePriceView.setText(advert.getPriceParam2());
                    monetaryUnitView.setTextColor(getResources().getColor(R.color.price_available));
                }
            }
            merchantNameView.setText(advert.getTitle());
            descriptionView.setText(advert.getBody());
            // setFlags replaces all paint flags, so strike-through is added to the current ones.
            originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The collection string, a space and the favourite count.
            collectionView.setText(getString(R.string.collection) + " " + advert.getFavoriteCnt());
            // The advert is stored as the row's tag so the one shared advertClickListener can tell
            // which row was tapped.
            rootView.setTag(advert);
            rootView.setOnClickListener(advertClickListener);
        }
    }

    private View.OnClickListener advertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MerchantAdvert advert = (MerchantAdvert) v.getTag();
            // Views with no advert tag are ignored.
            if (advert != null) {
                MerchantActivity.start(getActivity(), advert);
            }
        }
    };
}
