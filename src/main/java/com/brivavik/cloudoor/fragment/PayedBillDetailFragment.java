/*
 * Shows the details of one paid goods bill passed in the arguments under "Bill". onCreate turns
 * each bill item into a LocalGood carrying its count, records the highest shipping cost among the
 * goods and takes the first good's contact number. bindViews then fills the text views and goods
 * list from these fields, and the contact row dials that number.
 */
package com.brivavik.cloudoor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.adapter.GoodListAdapter;
import com.brivavik.cloudoor.database.bean.LocalGood;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.widget.ListViewInScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayedBillDetailFragment extends BaseFragment {

	private ListViewInScrollView	listView;
	private TextView				nameView;
	private TextView				mobileView;
	private TextView				addressView;
	private TextView				billNumberView;
	private TextView				payTimeView;
	private TextView				payAccountView;
	private TextView				payChannelView;
	private TextView				shippingCostView;
	private TextView				contactServiceView;

	private GoodListAdapter			goodsAdapter;

	private Bill					bill;
	private List<BillItem>			billItems;
	private List<LocalGood>			localGoods;

	/**
	 * Highest single shipping cost among the items, in hundredths; it is shown as the bill's
	 * shipping cost instead of a sum.
	 */
	private int maxShippingCost;	// 最高物流费用
	/**
	 * Taken from the first item's good only.
	 */
	private String contactNo;		// 联系电话

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; a missing "Bill" leaves billItems null and
		// showBill returns early.
		bill = (Bill) getArguments().getSerializable("Bill");
		if (bill != null) {
			billItems = bill.getItems();
		}

		if (billItems != null) {
			maxShippingCost = 0;
			localGoods = new ArrayList<LocalGood>();
			for (int i = 0; i < billItems.size(); i++) {
				Good good = billItems.get(i).getGood();

				// For costs of 500, 800 and 300 this ends at 800.
				if (good.getShippingCost() > maxShippingCost) {
					maxShippingCost = good.getShippingCost();
				}

				// Each good is copied together with its item's count so the adapter can show
				// quantities.
				LocalGood localGood = new LocalGood(good.getGoodId(), good.getTitle(), good.getMerchantId(), good.getMerchantName(), good.getPriceOrg(), good.getPriceNow(),
						good.getShippingCost(), good.isValid(), good.getPhotoUrls(), billItems.get(i).getCount());

				localGoods.add(localGood);
			}

			// An empty item list leaves contactNo null, which disables dialing.
			if (!billItems.isEmpty()) {
				contactNo = billItems.get(0).getGood().getContactNo();
			}
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payed_bill_detail, container, false);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		listView = (ListViewInScrollView) view.findViewById(R.id.listView);
		nameView = (TextView) view.findViewById(R.id.nickname_tv);
		mobileView = (TextView) view.findViewById(R.id.mobile_num_tv);
		addressView = (TextView) view.findViewById(R.id.address_tv);
		billNumberView = (TextView) view.findViewById(R.id.bill_number_tv);
		payTimeView = (TextView) view.findViewById(R.id.pay_time_tv);
		payAccountView = (TextView) view.findViewById(R.id.pay_account_tv);
		payChannelView = (TextView) view.findViewById(R.id.pay_channel_tv);
		shippingCostView = (TextView) view.findViewById(R.id.shipping_cost_tv);
		contactServiceView = (TextView) view.findViewById(R.id.contact_service_tv);

		contactServiceView.setOnClickListener(clickListener);

		showBill();
	}

	private View.OnClickListener	clickListener	= new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													switch (v.getId()) {
														case R.id.contact_service_tv:
															// Nothing happens when no contact number is known or
															// no app can handle ACTION_DIAL.
															if (!TextUtils.isEmpty(contactNo)) {
																Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
																phoneIntent.setData(Uri.parse("tel:" + contactNo));
																if (phoneIntent.resolveActivity(getActivity().getPackageManager()) != null) {
																	getActivity().startActivity(phoneIntent);
																}
															}
															break;
													}
												}
											};

	private void showBill() {
		if (bill == null) {
			return;
		}

		nameView.setText(bill.getPostName());
		mobileView.setText(bill.getPostMobile());
		addressView.setText(bill.getPostAddress());
		billNumberView.setText(bill.getGoodBillId());
		payTimeView.setText(bill.getPaidTime());

		// The bill amount is in hundredths; 1999 displays as the currency symbol followed by
		// 19.99.
		double amount = new BigDecimal(bill.getAmount()).divide(new BigDecimal(100)).doubleValue();
		payAccountView.setText(getString(R.string.rmb_symbol) + String.valueOf(amount));
		payChannelView.setText(bill.getPayChannel());

		double shippingCost = new BigDecimal(maxShippingCost).divide(new BigDecimal(100)).doubleValue();
		// Built as left parenthesis, the include-carriage label, currency symbol, cost and right
		// parenthesis; a highest cost of 800 shows as 8.0.
		shippingCostView.setText(getString(R.string.left_parenthesis) + (getString(R.string.include_carriage)) + (getString(R.string.rmb_symbol)) + (String.valueOf(shippingCost))
				+ (getString(R.string.right_parenthesis)));

		goodsAdapter = new GoodListAdapter(getActivity());
		listView.setAdapter(goodsAdapter);
		// Uses the list built in onCreate, which is null when the bill had no items.
		goodsAdapter.setGoods(localGoods);
	}

}
