/*
 * Shows the details of a paid bill: recipient, order number, paid time, amount, shipping, pay
 * channel and items. A contact button opens the dialer with a contact number. onCreate takes the
 * hosting ToolbarActivity, sets its title and reads the bill from the arguments under
 * PayInfoActivity.bundleOrderKey. bindViews then fills the views, or leaves the layout untouched
 * when no bill was passed.
 */
package com.brivavik.cloudoor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.adapter.BillAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;

import java.math.BigDecimal;

public class PayInfoFragment2 extends BaseFragment {

    private Bill bill;
    private ListView goodsListView;

    private ToolbarActivity host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (ToolbarActivity) getActivity();
        // The host must be a ToolbarActivity; the cast fails for any other activity.
        host.getTitleBar().setTitleRes(R.string.order_info);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bill = (Bill) bundle.getSerializable(PayInfoActivity.bundleOrderKey);
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_pay_info, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        if (bill != null) {
            goodsListView = (ListView) view.findViewById(R.id.listView);
            TextView nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            TextView mobileNumTv = (TextView) view.findViewById(R.id.mobile_num_tv);
            TextView addressTv = (TextView) view.findViewById(R.id.address_tv);
            TextView orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);
            TextView paidTimeTv = (TextView) view.findViewById(R.id.paid_time_tv);
            TextView chargingTv = (TextView) view.findViewById(R.id.charging_tv);
            TextView chargingMarkupTv = (TextView) view.findViewById(R.id.charging_markup_tv);
            TextView paidChannelTv = (TextView) view.findViewById(R.id.paid_channel_tv);
            TextView contactBtn = (TextView) view.findViewById(R.id.contact_btn);

            contactBtn.setOnClickListener(contactClickListener);

            goodsListView.setAdapter(new BillAdapter(getActivity(), bill.getItems()));

            nicknameTv.setText(bill.getPostName());
            mobileNumTv.setText(bill.getPostMobile());
            addressTv.setText(bill.getPostAddress());
            // The order number shown is the bill's good-bill id, the same id PayConfirmFragment
            // sends with its pay request.
            orderNoTv.setText(bill.getGoodBillId());
            paidTimeTv.setText(bill.getPaidTime());

            // Amounts are stored in hundredths, so 2500 shows as 25.0 through the amount_currency
            // format.
            double totalPrice = new BigDecimal(bill.getAmount()).divide(new BigDecimal(100)).doubleValue();
            chargingTv.setText(getString(R.string.amount_currency, totalPrice));

            // The shipping shown is the highest item shipping cost, not the total: items at 0 and
            // 600 give 600, or 6.0 on screen.
            int totalShippingCost = 0;
            for (BillItem billItem : bill.getItems()) {
                int shippingCost = billItem.getGood().getShippingCost();
                totalShippingCost = shippingCost > totalShippingCost ? shippingCost : totalShippingCost;
            }
            chargingMarkupTv.setText(getString(R.string.shipping_cost_amount, new BigDecimal(totalShippingCost).divide(new BigDecimal(100)).doubleValue()));

            String paidChannel = null;
            // Only the codes "alipay" and "wx" map to a label. Any other code leaves paidChannel
            // null, and the channel view keeps its layout text.
            switch (bill.getPayChannel()) {
                case "alipay":
                    paidChannel = getString(R.string.pay_type_alipay);
                    break;
                case "wx":
                    paidChannel = getString(R.string.pay_type_wxpay);
                    break;
            }
            if (!TextUtils.isEmpty(paidChannel)) {
                paidChannelTv.setText(paidChannel);
            }
        }
    }

    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the first item's contact number; a bill with no items has none.
            // ACTION_DIAL only fills in the dialer, so no call permission is needed.
            String contactNo = bill.getItems().isEmpty() ? null : bill.getItems().get(0).getGood().getContactNo();
            if (!TextUtils.isEmpty(contactNo)) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactNo));
                host.startActivity(dialIntent);
            }
        }
    };
}
