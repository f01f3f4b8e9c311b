/*
 * Shows one group-purchase good and lets the user dial its contact number, star or unstar it, add
 * it to the local cart, view the cart, or go straight to order entry. onCreate reads the "goodId"
 * argument, sends a batch-get request for that single id and a starred-status request, and
 * registers networkListener on the shared CloudoorApi. Each callback compares its requestId with
 * the id saved when the request was sent, so it reacts only to this fragment's own responses. The
 * loaded good fills the header view and photo banner. localGoods is a snapshot of the cart that
 * getCartCount refreshes and the add-to-cart click reads.
 */
package com.brivavik.cloudoor.fragment;

import android.accounts.AccountsException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.GroupPurchaseItemDetailActivity;
import com.brivavik.cloudoor.activity.ShoppingCartActivity;
import com.brivavik.cloudoor.activity.WriteOrderActivity;
import com.brivavik.cloudoor.adapter.HeaderFooterAdapter;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.database.dao.GoodStore;
import com.brivavik.cloudoor.banner.MerchantBannerFragment;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GoodToOrderBean;
import com.brivavik.cloudoor.network.bean.PurchaseOrderListBean;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.BannerPager;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;
import com.brivavik.cloudoor.widget.LoopViewPager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupPurchaseItemDetailFragment extends BaseFragment {

	private BannerPager bannerPager;
	/**
	 * Bottom action bar buttons; all five share clickListener, which branches on the view id.
	 */
	private RelativeLayout callServiceLayout, addToCollectLayout, shoppingCartLayout, addToShoppingCartLayout,
			purchaseLayout;
	// 列表
	private LoadMoreRecycleView listView;
	// header
	private View headerView;

	private ImageView collectIcon;
	private RelativeLayout redPointLayout;
	private TextView shoppingCartCountTv;
	/**
	 * Cart contents as last read by getCartCount; add-to-cart looks up the current count here
	 * rather than querying cartDao again.
	 */
	private List<LocalGood> localGoods;
	private GoodStore cartDao;

	/**
	 * Stays null until onGoodMap finds an entry keyed by goodId; most click actions and
	 * bindGoodInfo depend on it.
	 */
	private Good good;
	private String goodId;
	private DetailAdapter detailAdapter;
	private int currentPage;
	/**
	 * Local star state; it is flipped before the server confirms the change.
	 */
	private boolean collected;
	/**
	 * Ids returned by CloudoorApi send calls, kept so that each listener callback can ignore
	 * responses to other requests on the shared API instance.
	 */
	private int goodRequestId, collectRequestId,downloadRequestId;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Before the good is loaded, only the cart button works, because every other branch
			// reads fields of good.
			if (good == null && view.getId() != R.id.shopping_cart_layout) {
				return;
			}
			switch (view.getId()) {

			case R.id.call_service_layout:
				String phoneNum = good.getContactNo();
				if (phoneNum != null && phoneNum.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse("tel:" + good.getContactNo()));
					// ACTION_DIAL opens the dialer with the number filled in; the resolveActivity
					// check skips the launch on devices with no dialer, where startActivity would
					// throw ActivityNotFoundException.
					if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
						getActivity().startActivity(intent);
					}
				}
				break;
			case R.id.add_to_collect_layout:
				// The flag is flipped before the request is sent. The icon is redrawn from it only
				// when the response for collectRequestId arrives in onGoodStarUpdated.
				if (collected) {
					collected = false;
				} else {
					collected = true;
				}
				requestCollect(good.getGoodId(), collected);
				break;
			case R.id.shopping_cart_layout:
				ShoppingCartActivity.start(getActivity());
				break;
			case R.id.add_to_shopping_cart_layout:
				// cartDao stays null if GoodStore construction threw in onCreate, so adding to the
				// cart then does nothing.
				if (cartDao == null) {
					break;
				}
				// If the good is already in the cart its stored count is bumped by one, e.g. a
				// stored 2 becomes 3 via updateGoodCount; otherwise saveGood adds it as a new
				// entry.
				int count = 0;
				int isExist = 0;
				if (localGoods != null) {
					for (int index = 0; index < localGoods.size(); index++) {
						LocalGood good2 = localGoods.get(index);
						if (good.getGoodId().equals(good2.getGoodId())) {
							isExist = 1;
							count = good2.getCount() + 1;
							break;
						}
					}
				}
				if (isExist != 0) {
					cartDao.updateGoodCount(good.getMerchantId(), good.getGoodId(), count);
				} else {
					cartDao.saveGood(good);
				}
				// Reloads localGoods from the store, so the next tap sees the count just written.
				updateCartBadge();
				break;
			case R.id.purchase_layout:
				// Builds a one-line order for this good with quantity 1 and skips the cart
				// entirely.
				List<GoodToOrderBean> list = new ArrayList<GoodToOrderBean>();
				list.add(new GoodToOrderBean(good.getPhotoUrls(), good.getGoodId(), good.getTitle(), good.getPriceOrg(),
						good.getPriceNow(), good.getShippingCost(), 1));
				PurchaseOrderListBean orderBean = new PurchaseOrderListBean(list);
				WriteOrderActivity.start(getActivity(), orderBean);
				break;

			}
		}
	};

	private ResponseListener networkListener = new ResponseListener() {

		@Override
		public void onGoodStarStatus(int requestId, boolean isChecked) {
			// Initial starred state from the server; sets both the flag and the icon.
			if (goodRequestId == requestId) {
				collected = isChecked;
				if (collected) {
					collectIcon.setBackgroundResource(R.drawable.common_icon_collection_press_72x72);
				} else {
					collectIcon.setBackgroundResource(R.drawable.common_icon_collection_normal_72x72);
				}
			}
		}

		@Override
		public void onGoodStarUpdated(int requestId) {
			// The icon follows the already-flipped collected flag once the star or unstar request
			// is acknowledged.
			if (collectRequestId == requestId) {
				if (collected) {
					collectIcon.setBackgroundResource(R.drawable.common_icon_collection_press_72x72);
				} else {
					collectIcon.setBackgroundResource(R.drawable.common_icon_collection_normal_72x72);
				}
			}
		}

		@Override
		public void onGoodMap(int requestId, Map<String, Good> goods) {
			// The batch response is a map keyed by good id; only the entry matching goodId is
			// taken. If it is missing, good stays null and the header keeps its empty texts.
			if (downloadRequestId == requestId) {
				Set<String> keys = goods.keySet();
				if(keys != null) {
					for(String key : keys) {
						if(key.equals(goodId)) {
							good = goods.get(key);
							break;
						}
					}
				}
				bindGoodInfo(headerView);
				// The progress dialog opened by requestGoods closes here for this response whether
				// or not the good was found.
				dismissProgressDialog();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failed store construction is only printed; cart features are then disabled through
			// the null checks on cartDao.
			cartDao = new GoodStore(getActivity());
		} catch (AccountsException e) {
			e.printStackTrace();
		}
		collected = false;
		currentPage = 1;
		Bundle bundle = getArguments();
		// The fragment needs a "goodId" string in its arguments; both requests are sent with it.
		goodId = bundle.getString("goodId");
		List<String> goodIds = new ArrayList<String>();
		goodIds.add(goodId);
		requestGoods(goodIds);
		requestGoodDetail(goodId);
		CloudoorApi.getInstance().addListener(networkListener);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_group_purchase_item_detail, container, false);
		initViews(contentView, inflater);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the badge each time the fragment returns to the foreground, picking up cart
		// changes made in other screens.
		updateCartBadge();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with addListener in onCreate, so the shared API stops calling
		// back into this fragment.
		CloudoorApi.getInstance().removeListener(networkListener);
	}

	private void initViews(View rootView, LayoutInflater inflater) {
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.common_icon_white_left_arrow_72x72);
		((GroupPurchaseItemDetailActivity) getActivity()).setToolbar(toolbar);
		bannerPager = (BannerPager) rootView.findViewById(R.id.loop_banner_pager);
		callServiceLayout = (RelativeLayout) rootView.findViewById(R.id.call_service_layout);
		addToCollectLayout = (RelativeLayout) rootView.findViewById(R.id.add_to_collect_layout);
		shoppingCartLayout = (RelativeLayout) rootView.findViewById(R.id.shopping_cart_layout);
		addToShoppingCartLayout = (RelativeLayout) rootView.findViewById(R.id.add_to_shopping_cart_layout);
		purchaseLayout = (RelativeLayout) rootView.findViewById(R.id.purchase_layout);

		bannerPager = (BannerPager) rootView.findViewById(R.id.loop_banner_pager);
		listView = (LoadMoreRecycleView) rootView.findViewById(R.id.listView);
		// The detail header is attached through addFooterView; the adapter itself has no rows, so
		// this view forms the scrollable content.
		headerView = inflater.inflate(R.layout.group_purchase_item_detai_header_view, null);
		detailAdapter = new DetailAdapter();
		listView.setAdapter(detailAdapter);
		listView.addFooterView(headerView);

		collectIcon = (ImageView) rootView.findViewById(R.id.add_to_collect_iv);
		redPointLayout = (RelativeLayout) rootView.findViewById(R.id.red_point_layout);
		shoppingCartCountTv = (TextView) rootView.findViewById(R.id.shopping_cart_count_tv);

		callServiceLayout.setOnClickListener(clickListener);
		addToCollectLayout.setOnClickListener(clickListener);
		shoppingCartLayout.setOnClickListener(clickListener);
		addToShoppingCartLayout.setOnClickListener(clickListener);
		purchaseLayout.setOnClickListener(clickListener);
	}

	private void bindGoodInfo(View headerView) {
		TextView goodNewPriceTv = (TextView) headerView.findViewById(R.id.group_purchase_item_content_new_price_tv);
		TextView goodOldPriceTv = (TextView) headerView.findViewById(R.id.group_purchase_item_content_old_price_tv);
		TextView carriageTv = (TextView) headerView.findViewById(R.id.group_purchase_item_content_carriage_tv);
		TextView goodNameTv = (TextView) headerView.findViewById(R.id.group_purchase_item_content_detail_name_tv);
		TextView recommendTv = (TextView) headerView.findViewById(R.id.group_purchase_item_content_detail_recommeand_tv);
		TextView noticeTv = (TextView) headerView.findViewById(R.id.group_purchase_item_notice_detail_tv);
		TextView specificationTv = (TextView) headerView.findViewById(R.id.group_purchase_item_specification_detail_tv);
		// The original price is drawn struck through; the flags are OR-ed in so the paint's other
		// flags are kept.
		goodOldPriceTv.getPaint().setFlags(goodOldPriceTv.getPaint().getFlags() | Paint.ANTI_ALIAS_FLAG);
		goodOldPriceTv.getPaint().setFlags(goodOldPriceTv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		if (good != null) {
			List<String> bannerUrlList=good.getPhotoUrls();
			// The banner adapter is set only when the good has at least one photo.
			if(bannerUrlList!=null&&bannerUrlList.size()>0)
				bannerPager.setBannerAdapter(new PhotoPagerAdapter(this.getChildFragmentManager(), good.getPhotoUrls()));
			// prices are stored in cents
			BigDecimal priceNowDec = new BigDecimal(good.getPriceNow());
			BigDecimal priceOldDec = new BigDecimal(good.getPriceOrg());
			BigDecimal priceCarriageDec = new BigDecimal(good.getShippingCost());
			// Dividing by 100 always terminates in BigDecimal, so it never throws; e.g. 1999
			// becomes 19.99 and 0 becomes 0.0.
			Double priceNow = priceNowDec.divide(new BigDecimal(100)).doubleValue();
			Double priceOld = priceOldDec.divide(new BigDecimal(100)).doubleValue();
			Double priceCarriage = priceCarriageDec.divide(new BigDecimal(100)).doubleValue();
			goodNewPriceTv.setText(String.valueOf(priceNow));
			// An original price of 0 hides the struck-through price instead of showing 0.0.
			if(priceOld == 0) {
				goodOldPriceTv.setVisibility(View.GONE);
			}else{
				goodOldPriceTv.setText(String.valueOf(priceOld) + getString(R.string.rmb_yuan));
			}
			carriageTv.setText(getString(R.string.carriage) + String.valueOf(priceCarriage) + getString(R.string.rmb_yuan));
			goodNameTv.setText(good.getTitle());
			recommendTv.setText(good.getBody());
			specificationTv.setText(good.getBodyStandard());
			noticeTv.setText(good.getBodyNotice());
		}
	}

	private void updateCartBadge() {
		int count = getCartCount();
		// The badge is hidden for an empty cart and shows the summed item count otherwise; a
		// negative total leaves it unchanged.
		if (count == 0) {
			redPointLayout.setVisibility(View.GONE);
		} else if (count > 0) {
			redPointLayout.setVisibility(View.VISIBLE);
			shoppingCartCountTv.setText(String.valueOf(count));
		}
	}

	private int getCartCount() {
		int count = 0;
		// Sums getCount over the valid goods, so two lines with counts 2 and 3 give 5, and also
		// refreshes the localGoods snapshot.
		localGoods = cartDao != null ? cartDao.getValidGoods() : null;
		if (localGoods != null) {
			for (int index = 0; index < localGoods.size(); index++) {
				LocalGood localGood = localGoods.get(index);
				count += localGood.getCount();
			}
		}
		return count;
	}

	private void requestCollect(String goodId, boolean isCollected) {
		collectRequestId = CloudoorApi.getInstance().sendStarGood(goodId, isCollected);
	}

	private void requestGoodDetail(String goodId) {
		goodRequestId = CloudoorApi.getInstance().sendIsStarredGood(goodId);
	}
	
	/**
	 * Opens the progress dialog that onGoodMap closes when the response with downloadRequestId
	 * arrives.
	 */
	private void requestGoods(List<String> goodIds) {
		showProgressDialogMessageRes(R.string.downloading_data);
		downloadRequestId = CloudoorApi.getInstance().sendBatchGetGoodByIds(goodIds);
	}


	/**
	 * Reports zero data items, so the list holds only the header view attached in initViews.
	 */
	private class DetailAdapter extends HeaderFooterAdapter {
		@Override
		protected int getDataItemViewType(int position) {
			return position;
		}

		@Override
		protected int getDataItemCount() {
			return 0;
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		}

		class DetailViewHolder extends RecyclerView.ViewHolder {
			public DetailViewHolder(View itemView) {
				super(itemView);
			}
		}

	}

	private class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
		private List<String> photoUrls;

		public PhotoPagerAdapter(FragmentManager fragmentManager, List<String> photoUrls) {
			super(fragmentManager);
			this.photoUrls = photoUrls;
		}

		@Override
		public Fragment getItem(int position) {
			// Maps the pager position to an index into photoUrls before reading the URL; each page
			// is a new MerchantBannerFragment with that URL as its "photoUrl" argument.
			position = LoopViewPager.toRealPosition(position, photoUrls.size());
			Bundle bundle = new Bundle();
			bundle.putString("photoUrl", photoUrls.get(position));
			Fragment fragment = new MerchantBannerFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// A null photo list yields zero pages.
			return photoUrls == null ? 0 : photoUrls.size();
		}
	}

}
