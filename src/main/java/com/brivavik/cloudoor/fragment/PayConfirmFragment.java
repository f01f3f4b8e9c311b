/*
 * Shows a bill awaiting payment, lets the user pick one of two pay channels and starts payment.
 * The bill arrives as the "bill" argument; bindViews fills the recipient, amounts, remaining pay
 * time and item list from it, and does nothing when there is no bill. Picking a channel sets
 * payChannel, and the confirm button sends a pay request. payCallback hands the returned charge
 * string to an activity started for result. onActivityResult passes the reported result to
 * onPayResult, which on success sends a LoopBack of type 6 and opens PayInfoActivity; receiving a
 * LoopBack of type 6 finishes the host.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.adapter.BillAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.bean.meta.BillItem;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.math.BigDecimal;

public class PayConfirmFragment extends BaseFragment {

    /**
     * The hosting activity, cast in onCreate; the fragment has to sit in a ToolbarActivity or the
     * cast fails.
     */
    private ToolbarActivity          host;
    private Bill bill;
    private ListView                 goodsListView;
    private CheckBox                 alipayCheckBox;
    private CheckBox                 wxpayCheckBox;
    private TextView confirmButton;
    /**
     * Channel code chosen by the user, "alipay" or "wx". It stays null until a pay-type row is
     * tapped, and payment cannot start while it is empty.
     */
    private String                   payChannel;
    /**
     * Set by bindViews once the 24-hour pay window has passed; it stops the channel click handler
     * from enabling the confirm button.
     */
    private boolean overtime;
    /**
     * Id of the last pay request; charge and failure responses with other ids are ignored.
     */
    private int                      payRequestId;
    /**
     * Request code shared by launchWxPay and onActivityResult, so only that activity's reply is
     * handled.
     */
    private final int                requestCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so pay responses reach this fragment for its
        // whole lifetime.
        CloudoorApi.getInstance().addListener(payCallback);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bill = (Bill) bundle.getSerializable("bill");
        }
        host = (ToolbarActivity) getActivity();
        host.setTitle(R.string.pay_confirm);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_pay_confirm, container, false);
        bindViews(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(payCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to this fragment's own request code is handled; the result string
        // comes from the "pay_result" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            String result = data.getExtras().getString("pay_result");
            onPayResult(result);
        }
    }

    private void bindViews(View view) {
        if (bill != null) {
            goodsListView = (ListView) view.findViewById(R.id.listView);
            TextView nicknameTv = (TextView) view.findViewById(R.id.nickname_tv);
            TextView mobileNumTv = (TextView) view.findViewById(R.id.mobile_num_tv);
            TextView addressTv = (TextView) view.findViewById(R.id.address_tv);

            TextView chargingTv = (TextView) view.findViewById(R.id.charging_tv);
            TextView chargingMarkupTv = (TextView) view.findViewById(R.id.charging_markup_tv);
            TextView totalPriceTv = (TextView) view.findViewById(R.id.total_paid_amount_tv);
            TextView remainPayTimeTv = (TextView) view.findViewById(R.id.order_effective_time_tv);

            RelativeLayout alipayLayout = (RelativeLayout) view.findViewById(R.id.pay_type_alipay_layout);
            RelativeLayout wxpayLayout = (RelativeLayout) view.findViewById(R.id.pay_type_wxpay_layout);
            alipayCheckBox = (CheckBox) view.findViewById(R.id.pay_type_alipay_cb);
            wxpayCheckBox = (CheckBox) view.findViewById(R.id.pay_type_wxpay_cb);
            confirmButton = (TextView) view.findViewById(R.id.confirm_pay_tv);
            confirmButton.setOnClickListener(payClickListener);

            nicknameTv.setText(bill.getPostName());
            mobileNumTv.setText(bill.getPostMobile());
            addressTv.setText(bill.getPostAddress());

            // The bill amount is in hundredths, so 1999 becomes 19.99. Dividing by 100 always
            // gives a terminating decimal, so BigDecimal.divide without a scale does not throw.
            double totalPrice = new BigDecimal(bill.getAmount()).divide(new BigDecimal(100)).doubleValue();

            chargingTv.setText(getString(R.string.amount_currency, totalPrice));
            // Shipping is the largest shipping cost among the items, not their sum. Items costing
            // 500 and 800 give 800, shown as 8.0; a bill with no items leaves 0.
            int totalShippingCost = 0;
            for (BillItem billItem : bill.getItems()) {
                int shippingCost = billItem.getGood().getShippingCost();
                totalShippingCost = shippingCost > totalShippingCost ? shippingCost : totalShippingCost;
            }
            chargingMarkupTv.setText(getString(R.string.shipping_cost_amount, new BigDecimal(totalShippingCost).divide(new BigDecimal(100)).doubleValue()));

            totalPriceTv.setText(getString(R.string.amount_currency, totalPrice));

            // Hours left in a 24-hour window from the bill's creation time. Elapsed milliseconds
            // are divided as longs, so partial hours are dropped: 5.5 hours elapsed gives 5,
            // leaving 19. At 24 hours or more the result is zero or negative, and the bill counts
            // as overtime.
            int hours = (int) (24 - (System.currentTimeMillis() - DateUtils2.parseToMillis(bill.getCreateTime(), "yyyy-MM-dd HH:mm:ss")) / (1000 * 60 * 60));
            if (hours <= 0) {
                overtime = true;
                remainPayTimeTv.setText(getString(R.string.bill_overtime));
            } else {
                remainPayTimeTv.setText(getString(R.string.remain_pay_time, hours));
            }

            // The "wx" pay row is hidden when DeviceInfo reports the com.tencent.mm package as not
            // installed.
            boolean isInstallTenPay = DeviceInfo.isPackageInstalled("com.tencent.mm");
            if (!isInstallTenPay) {
                wxpayLayout.setVisibility(View.GONE);
            }

            goodsListView.setAdapter(new BillAdapter(getActivity(), bill.getItems()));

            // Both rows share this one checkbox pair. Every tap clears both boxes before checking
            // the box for its row, which keeps the choice exclusive.
            CheckBox[] cbs = new CheckBox[]{alipayCheckBox, wxpayCheckBox};
            alipayLayout.setOnClickListener(new PayTypeClickListener(cbs));
            wxpayLayout.setOnClickListener(new PayTypeClickListener(cbs));
        }
    }

    private class PayTypeClickListener implements View.OnClickListener {

        private CheckBox[] checkBoxes;

        public PayTypeClickListener(CheckBox[] checkBoxes) {
            this.checkBoxes = checkBoxes;
        }

        @Override
        public void onClick(View view) {
            for (CheckBox cb : checkBoxes) {
                cb.setChecked(false);
            }
            // Any other view id leaves both boxes cleared and payChannel unchanged.
            switch (view.getId()) {
                case R.id.pay_type_alipay_layout:
                    payChannel = "alipay";
                    alipayCheckBox.setChecked(true);
                    break;
                case R.id.pay_type_wxpay_layout:
                    payChannel = "wx";
                    wxpayCheckBox.setChecked(true);
                    break;
            }
            // The button is enabled here, after a channel is picked, and never for an overtime
            // bill.
            confirmButton.setEnabled(!overtime);
        }
    }

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No request is sent until a channel has been chosen.
            if (!TextUtils.isEmpty(payChannel)) {
                startPay(payChannel);
            }
        }
    };

    private ResponseListener payCallback = new ResponseListener() {
        @Override
        public void onBillCharge(int requestId, final String title) {
            // The charge string for this fragment's pay request goes to the pay activity, and the
            // outcome comes back through onActivityResult.
            if (payRequestId == requestId) {
                launchWxPay(title);
                dismissProgressDialog();
            }
        }

        @Override
        public void onPayBillFailed(int requestId, String message) {
            if (payRequestId == requestId) {
                dismissProgressDialog();
                showToast(message);
            }
        }

        @Override
        public void onLoopBack(int requestId, LoopBack loopBack) {
            // Type 6 is the type onPayResult sends after a successful payment; receiving it closes
            // the host activity.
            if (loopBack.mType == 6) {
                host.finish();
            }
        }
    };

    private void startPay(String payChannel) {
        showProgressDialogMessageRes(R.string.common_waiting);
        // The channel is stored on the bill so that later screens built from this bill, which read
        // getPayChannel, can show it.
        bill.setPayChannel(payChannel);
        payRequestId = CloudoorApi.getInstance().sendPayBill(bill.getGoodBillId(), payChannel);
    }

    // 支付结果处理
    public void onPayResult(String result) {
        // Only "success" has an effect; "fail", "cancel", "invalid" and any other string do
        // nothing.
        switch (result) {
            case "success":
                LoopBack loopBack = new LoopBack();
                loopBack.mType = 6;
                CloudoorApi.getInstance().sendLoopBack(loopBack);
                PayInfoActivity.launchBill(host, bill, true);
                break;
            case "fail":
                break;
            case "cancel":
                break;
            case "invalid":
                break;
        }
    }

    private void launchWxPay(String payInfo) {
        Intent intent = new Intent();
        String packageName = host.getPackageName();
        // The target activity is named explicitly in the wxapi subpackage of this app's package.
        // It is started for result with requestCode so that onActivityResult can match the reply.
        ComponentName componentName = new ComponentName(packageName,
                packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", payInfo);
        startActivityForResult(intent, requestCode);
    }
}
