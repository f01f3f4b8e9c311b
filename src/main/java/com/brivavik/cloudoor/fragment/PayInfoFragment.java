/*
 * Shows the details of one property-fee order in either a just-paid layout or a plain order-info
 * layout. onCreate reads the order and a success flag from the fragment arguments. onCreateView
 * inflates the layout and hands it to bindViews, which fills the views from that stored state, so
 * the arguments must be read before the view is built. The chosen layout also decides the host
 * activity's toolbar title.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;
import com.brivavik.cloudoor.util.DateUtils2;

import java.math.BigDecimal;

public class PayInfoFragment extends BaseFragment {

  private TextView subjectTv;
  private TextView merchantNameTv;
  private TextView paidStatusTv;
  private TextView paidTimeTv;
  private TextView paidChannelTv;
  private TextView orderNoTv;
  private LinearLayout paidSuccessHeader;
  private RelativeLayout paidInfoHeader;
  private TextView paidSuccessAmountTv;
  private TextView paidInfoAmountTv;

  private ToolbarActivity activity;

  private PropOrder order;
  private boolean paySuccess;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // A missing key leaves order null; bindViews then looks up the views but fills none of them.
      order = (PropOrder) args.getSerializable(PayInfoActivity.bundleOrderKey);
      // Defaults to false, so without the flag the order-info layout is shown.
      paySuccess = args.getBoolean(PayInfoActivity.bundleShowSuccessKey, false);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pay_info, container, false);
    bindViews(rootView);
    return rootView;
  }

  private void bindViews(View rootView) {
    subjectTv = (TextView) rootView.findViewById(R.id.subject_tv);
    merchantNameTv = (TextView) rootView.findViewById(R.id.merchant_name_tv);
    paidStatusTv = (TextView) rootView.findViewById(R.id.paid_status_tv);
    paidTimeTv = (TextView) rootView.findViewById(R.id.paid_time_tv);
    paidChannelTv = (TextView) rootView.findViewById(R.id.paid_channel_tv);
    orderNoTv = (TextView) rootView.findViewById(R.id.order_no_tv);
    paidSuccessHeader = (LinearLayout) rootView.findViewById(R.id.paid_success_header);
    paidInfoHeader = (RelativeLayout) rootView.findViewById(R.id.paid_info_header);
    paidSuccessAmountTv = (TextView) rootView.findViewById(R.id.paid_success_amount_tv);
    paidInfoAmountTv = (TextView) rootView.findViewById(R.id.paid_info_amount_tv);

    if (order != null) {
      // 订单基本信息
      subjectTv.setText(order.getSubject());
      merchantNameTv.setText(order.getMerchantName());
      orderNoTv.setText(order.getOrderNo());

      // 支付渠道
      String paidChannel = null;
      // Only the two known channel codes map to a label. Any other code leaves paidChannel null,
      // and the channel view keeps whatever text the layout gives it.
      switch (order.getChannel()) {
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

      // The order amount is in hundredths, so it is divided by 100 before formatting; for example,
      // 1234 becomes 12.34. Dividing by 100 always gives an exact decimal, so this BigDecimal
      // division cannot throw.
      String paidAmount = getString(R.string.amount_currency,
          new BigDecimal(order.getPayAmount()).divide(new BigDecimal(100)).doubleValue());
      if (paySuccess) {
        //Let title to show pay success
        activity = (ToolbarActivity) getActivity();
        // Requires the host to be a ToolbarActivity, because the cast fails otherwise.
        activity.getActionBarCompat().setTitle(R.string.pay_success);

        // Only this branch switches headers. The info branch leaves both header views as the
        // layout defines them.
        paidSuccessHeader.setVisibility(View.VISIBLE);
        paidInfoHeader.setVisibility(View.GONE);
        paidSuccessAmountTv.setText(paidAmount);

        paidStatusTv.setText(R.string.pay_success_status);
        // This screen is shown right after paying, so the current device time is used as the paid
        // time instead of a time from the order.
        paidTimeTv.setText(DateUtils2.getTodayFormatted("yyyy/MM/dd HH:mm"));
      } else {
        //Let title to show pay info
        activity = (ToolbarActivity) getActivity();
        activity.getActionBarCompat().setTitle(R.string.pay_info);

        // 支付状态
        String paidStatus = null;
        // Only status 1 (pending) and 2 (paid) have labels; any other value leaves the status view
        // unchanged.
        switch (order.getPayStatus()) {
          case 1:
            paidStatus = getString(R.string.pay_pending);
            break;
          case 2:
            paidStatus = getString(R.string.pay_success_status);
            break;
          default:
            break;
        }
        if (paidStatus != null) {
          paidStatusTv.setText(paidStatus);
        }
        paidInfoAmountTv.setText(paidAmount);
        // Outside the success case, the paid time is the value stored on the order itself.
        paidTimeTv.setText(order.getPaidTime());
      }
    }
  }

}
