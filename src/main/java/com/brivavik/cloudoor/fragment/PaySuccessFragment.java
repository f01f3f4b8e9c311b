/*
 * Shows the payment-success summary for a bill read from the arguments under
 * PayInfoActivity.bundleOrderKey. bindViews fills the subject, merchant, order number, channel and
 * amount from the bill. It then sets the host's title, reveals the success header and stamps the
 * current time. With no bill, none of this happens and the host title is left alone.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.util.DateUtils2;

import java.math.BigDecimal;

public class PaySuccessFragment extends BaseFragment {

    private Bill bill;

    /**
     * Set only inside bindViews when a bill exists; otherwise it stays null.
     */
    private ToolbarActivity host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bill = (Bill) bundle.getSerializable(PayInfoActivity.bundleOrderKey);
        }
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_pay_success, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        if (bill != null) {
            TextView subjectTv = (TextView) view.findViewById(R.id.subject_tv);
            TextView merchantNameTv = (TextView) view.findViewById(R.id.merchant_name_tv);
            TextView paidTimeTv = (TextView) view.findViewById(R.id.paid_time_tv);
            TextView paidChannelTv = (TextView) view.findViewById(R.id.paid_channel_tv);
            TextView orderNoTv = (TextView) view.findViewById(R.id.order_no_tv);

            LinearLayout paidSuccessLayout = (LinearLayout) view.findViewById(R.id.paid_success_header);
            TextView paidSuccAmountTv = (TextView) view.findViewById(R.id.paid_success_amount_tv);

            // Title and merchant come from the first item only; a bill with no items leaves them
            // empty.
            if (!bill.getItems().isEmpty()) {
                subjectTv.setText(bill.getItems().get(0).getGood().getTitle());
                merchantNameTv.setText(bill.getItems().get(0).getGood().getMerchantName());
            }
            orderNoTv.setText(bill.getGoodBillId());
            String paidChannel = null;
            // The channel codes "alipay" and "wx" get a label; other codes leave the view's layout
            // text in place.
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
            // The amount is in hundredths, so 4800 gives 48.0 through the amount_currency format.
            String paidSuccText = getString(R.string.amount_currency, new BigDecimal(bill.getAmount()).divide(new BigDecimal(100)).doubleValue());

            // The host must be a ToolbarActivity, and its title changes only when a bill was
            // shown.
            host = (ToolbarActivity) getActivity();
            host.getTitleBar().setTitleRes(R.string.pay_success);
            paidSuccessLayout.setVisibility(View.VISIBLE);
            paidSuccAmountTv.setText(paidSuccText);
            // The paid time is the device's current time when the view is built, not a time stored
            // on the bill.
            paidTimeTv.setText(DateUtils2.getTodayFormatted("yyyy/MM/dd HH:mm"));
        }
    }
}
