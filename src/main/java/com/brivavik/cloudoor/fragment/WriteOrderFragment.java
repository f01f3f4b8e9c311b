/*
 * Shows the goods of an order passed in the "listBean" argument, lets the user change their
 * quantities, and keeps a running total. The shipping address comes from the current account's
 * household in its default zone. Submitting sends one bill request through the CloudoorApi
 * singleton, built from each good id and its count. A listener registered for the fragment's
 * lifetime opens the payment confirmation screen when the bill for this request is created, or
 * shows the error text when it fails.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.ShoppingPayConfirmActivity;
import com.brivavik.cloudoor.adapter.GoodToOrderAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GoodToOrderBean;
import com.brivavik.cloudoor.network.bean.PurchaseOrderListBean;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WriteOrderFragment extends BaseFragment {
	private GoodToOrderAdapter adapter;

	private PurchaseOrderListBean order;
	/**
	 * Holds the order's goods list; quantity edits change these beans directly, and the total and
	 * the bill are both built from them.
	 */
	private List<GoodToOrderBean> goods;
	private ListView listView;
	private RelativeLayout submitLayout;
	private TextView totalFeeView;
	private TextView shippingAddressView;

	/**
	 * Operation codes compared with the op the adapter reports; any other value leaves the count
	 * unchanged.
	 */
	private static final int INCREASE_COUNT = 1, DECREASE_COUNT = 2;
	private int billRequestId;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order = (PurchaseOrderListBean) getArguments().getSerializable("listBean");
		// In both branches goods ends up as the order's list; the non-null branch first clears the
		// list held before.
		if (goods != null) {
			goods.clear();
			goods = order.getGoodToOrders();
		} else {
			goods = order.getGoodToOrders();
		}
		CloudoorApi.getInstance().addListener(networkListener);
	}

	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_write_order, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt and the total recomputed on every resume, from the same goods
		// list.
		setupAdapter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkListener);
	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listView);
		totalFeeView = (TextView) view.findViewById(R.id.total_fee_tv);
		submitLayout = (RelativeLayout) view.findViewById(R.id.submit_order_layout);
		shippingAddressView = (TextView) view.findViewById(R.id.shipping_address_tv);
		submitLayout.setOnClickListener(submitClickListener);
		AccountDao.Account currentAccount = AccountDao.getInstance().getCurrentAccount();
		// defaultZoneIndex indexes l1Zones: the default household is the first one in that zone.
		String defaultZoneId = currentAccount.l1Zones.get(currentAccount.defaultZoneIndex).getL1ZoneId();
		// Starts from the first household and takes the first one whose L1 zone id matches the
		// default zone. The list must not be empty, because get(0) runs before the loop.
		ZoneUser zoneUser = currentAccount.myZoneUsers.get(0);
		for (ZoneUser zu : currentAccount.myZoneUsers) {
			if (defaultZoneId.equals(zu.getL1ZoneId())) {
				zoneUser = zu;
				break;
			}
		}
		AreaDatabase.getAreaNames(getActivity(), currentAccount.provinceId, currentAccount.cityId,
				currentAccount.districtId);
		// The zone names and unit are joined with no separators between them.
		String address = new StringBuilder().append(zoneUser.getL1ZoneName()).append(zoneUser.getL2ZoneName())
				.append(zoneUser.getL3ZoneName()).append(zoneUser.getUnit()).toString();
		shippingAddressView.setText(address);
	}

	private void setupAdapter() {
		adapter = new GoodToOrderAdapter(getActivity());
		adapter.setGoods(goods);
		listView.setAdapter(adapter);
		adapter.setListener(new GoodToOrderAdapter.QuantityChangeListener() {

			@Override
			public void onQuantityChanged(int position, int op) {
				int count = goods.get(position).getCount();
				GoodToOrderBean bean = goods.get(position);
				if (op == INCREASE_COUNT) {
					count++;
					bean.setCount(count);
				} else if (op == DECREASE_COUNT) {
					// A decrease at count 1 is ignored, so the quantity never drops below 1. An
					// increase has no upper bound here.
					if (count != 1) {
						count--;
						bean.setCount(count);
					}
				}
				goods.set(position, bean);
				adapter.setGoods(goods);
				updateTotalFee();
			}
		});
		updateTotalFee();
	}

	private void updateTotalFee() {
		double total = 0;
		for (int i = 0; i < goods.size(); i++) {
			// Each price is divided by 100 and multiplied by its count. For example, priceNow 1250
			// with count 3 adds 37.5.
			total += new BigDecimal(goods.get(i).getPriceNow()).divide(new BigDecimal(100)).doubleValue()
					* goods.get(i).getCount();
		}
		totalFeeView.setText(getActivity().getString(R.string.total_fee, total));
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_order_layout:
				showProgressDialogMessageRes(R.string.creating_bill);
				List<BillItem> billItemList = new ArrayList<BillItem>();
				// One BillItem per row, with the good id and its current count as shown in the
				// list.
				for (int i = 0; i < goods.size(); i++) {
					billItemList.add(new BillItem(goods.get(i).getGoodId(), goods.get(i).getCount()));
				}
				createBill(billItemList);
				break;

			default:
				break;
			}

		}
	};

	private void createBill(List<BillItem> billItemList) {
		// The id is kept so the listener can tell this fragment's bill response apart from others.
		billRequestId = CloudoorApi.getInstance().sendBills(billItemList);
	}

	private ResponseListener networkListener = new ResponseListener() {
		@Override
		public void onBillCreated(int requestId, Bill bill) {
			// The progress dialog is dismissed for any bill response, but the next screen opens
			// only for a matching request id.
			dismissProgressDialog();
			if (billRequestId == requestId) {
				ShoppingPayConfirmActivity.start(getActivity(), bill);
			}
		}

		@Override
		public void onNewBillFailed(int requestId, String text) {
			// Failure text is shown only when the id matches this fragment's request.
			dismissProgressDialog();
			if (billRequestId == requestId) {
				showToast(text);
			}
		}

	};

}
