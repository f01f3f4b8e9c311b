/*
 * Confirms and starts a property-fee payment. onCreate registers a callback on the shared
 * CloudoorApi and reads the resident, amount, deduction and selected ids from the arguments;
 * initViews shows them and lets the user pick a payment channel. Tapping confirm calls pay, and
 * the response carries an order and a charge that startPingppPayment hands to a payment activity.
 * That activity's result returns through onActivityResult to handlePayResult, which on success
 * sends a type-6 LoopBack that finishes the host activity and opens the paid-order screen.
 */
package com.brivavik.cloudoor.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.PayPropConfirmActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.PropPaymentBean;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PayPropConfirmFragment extends BaseFragment {

  private ToolbarActivity activity;

  private ZoneUser zoneUser;
  private BigDecimal payAmount;
  private BigDecimal deductionAmount;
  private String payChannel;
  private ArrayList<String> selectedIds;

  private TextView confirmPayTv;
  private CheckBox alipayCb;
  private CheckBox wxpayCb;

  private PropOrder propOrder;

  /**
   * Request code that ties the payment activity's result in onActivityResult back to
   * startPingppPayment.
   */
  private final int payRequestCode = 1;
  /**
   * Id of the latest payment request. The shared API reports to every registered listener, so the
   * callbacks compare against this id to ignore responses to other requests.
   */
  private int payRequestId;

  private ResponseListener networkCallback = new ResponseListener() {
    @Override
    public void onPropPayment(int requestId, PropPaymentBean result) {
      if (payRequestId == requestId) {
        // Stored so handlePayResult can pass it to the paid-order screen after payment. A null
        // order skips starting payment and only closes the progress dialog.
        propOrder = result.getPropOrder();
        if (propOrder != null) {
          startPingppPayment(result.getCharge());
        }
        dismissProgressDialog();
      }
    }

    @Override
    public void onPropPaymentFailed(int requestId, String errorMsg) {
      if (payRequestId == requestId) {
        dismissProgressDialog();
        showToast(errorMsg);
      }
    }


    @Override
    public void onLoopBack(int requestId, LoopBack back) {
      // Type 6 is the type handlePayResult sends after a successful payment, so a completed
      // payment closes this confirm screen.
      if (back.mType == 6) {
        activity.finish();
      }
    }


  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any request is sent, and paired with removeListener in onDestroy so the
    // singleton stops calling into a destroyed fragment.
    CloudoorApi.getInstance().addListener(networkCallback);
    
    Bundle args = getArguments();
    if (args != null) {
      zoneUser = (ZoneUser) args.get(PayPropConfirmActivity.zoneUserKey);
      payAmount = (BigDecimal) args.get(PayPropConfirmActivity.payAmountKey);
      deductionAmount = (BigDecimal) args.get(PayPropConfirmActivity.userRedAmountKey);
      // Unchecked cast. pay replaces a null list with an empty one before sending.
      selectedIds = (ArrayList<String>) args.get(PayPropConfirmActivity.packetIdsKey);
    }

    activity = (ToolbarActivity) getActivity();
    activity.getActionBarCompat().setTitle(R.string.pay_confirm);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pay_prop_confirm, container, false);
    initViews(rootView);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CloudoorApi.getInstance().removeListener(networkCallback);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK result for payRequestCode is handled; the outcome string comes from the
    // "pay_result" extra.
    if (resultCode == Activity.RESULT_OK && requestCode == payRequestCode) {
      String result = data.getExtras().getString("pay_result");
      handlePayResult(result);
    }
  }

  private void initViews(View rootView) {
    TextView nicknameTv = (TextView) rootView.findViewById(R.id.nickname_tv);
    TextView homeAddressTv = (TextView) rootView.findViewById(R.id.home_address_tv);
    TextView deductionPropAmountTv = (TextView) rootView.findViewById(R.id.deduction_prop_amount_tv);
    TextView propAmountTv = (TextView) rootView.findViewById(R.id.prop_amount_tv);
    TextView chargingUnitTv = (TextView) rootView.findViewById(R.id.charging_unit_tv);
    RelativeLayout alipayRl = (RelativeLayout) rootView.findViewById(R.id.pay_type_alipay_layout);
    RelativeLayout wxpayRl = (RelativeLayout) rootView.findViewById(R.id.pay_type_wxpay_layout);
    alipayCb = (CheckBox) rootView.findViewById(R.id.pay_type_alipay_cb);
    wxpayCb = (CheckBox) rootView.findViewById(R.id.pay_type_wxpay_cb);
    confirmPayTv = (TextView) rootView.findViewById(R.id.confirm_pay_tv);

    // 没有安装微信则隐藏微信支付方式
    if (!DeviceInfo.isPackageInstalled("com.tencent.mm")) {
      wxpayRl.setVisibility(View.GONE);
    }

    // 昵称
    nicknameTv.setText(AccountDao.getInstance().getCurrentAccount().nickname);

    // 家的地址
    if (zoneUser != null) {
      // Builds the address by joining the zone names from level 3 down to level 1, followed by the
      // unit, with no separators.
      String homeAddress = zoneUser.getL3ZoneName() + zoneUser.getL2ZoneName()
          + zoneUser.getL1ZoneName() + zoneUser.getUnit();
      homeAddressTv.setText(homeAddress);
      chargingUnitTv.setText(getString(R.string.property_management, zoneUser.getL1ZoneName()));
    }

    // 抵扣物业费数量
    if (deductionAmount != null) {
      deductionPropAmountTv.setText(getString(R.string.deduction_prop_amount_confirm, deductionAmount.doubleValue()));
    }

    // 物业费数量
    if (payAmount != null) {
      propAmountTv.setText(getString(R.string.amount_yuan, payAmount.doubleValue()));
      confirmPayTv.setText(getString(R.string.confirm_pay, payAmount.doubleValue()));
      // Attached only when an amount exists. It does nothing until a channel has been picked
      // through PayTypeClickListener, because payChannel stays null until then.
      confirmPayTv.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!TextUtils.isEmpty(payChannel)) {
            pay(payChannel);
          }
        }
      });
    }

    // 支付方式
    CheckBox[] cbs = {alipayCb, wxpayCb};
    alipayRl.setOnClickListener(new PayTypeClickListener(cbs));
    wxpayRl.setOnClickListener(new PayTypeClickListener(cbs));
  }

  private void pay(String channel) {
    // Converts the amount to hundredths and truncates any finer fraction; for example, 12.345
    // becomes 1234.
    int amount = payAmount.multiply(new BigDecimal(100)).intValue();
    if (selectedIds == null) {
      selectedIds = new ArrayList<String>();
    }
    // A zero or negative result is rejected with a toast instead of being sent; an amount below
    // 0.01 truncates to 0 and ends up here.
    if (amount > 0) {
      payRequestId = CloudoorApi.getInstance()
          .sendPropPayment(channel, zoneUser.getZoneUserId(), amount - 0, selectedIds);
      // The dialog stays up until onPropPayment or onPropPaymentFailed answers this request id.
      showProgressDialogMessageRes(R.string.common_waiting);

    } else {
      showToastRes(R.string.amount_error);
    }
  }

  /**
   * 支付结果处理（成功、失败均会被回调）
   */
  public void handlePayResult(String rawResult) {
    // Only "success" has an effect. "fail", "cancel", "invalid" and any unlisted value leave the
    // user on this screen.
    switch (rawResult) {
      case "success":
        LoopBack back = new LoopBack();
        back.mType = 6;
        // Sent before the paid-order screen opens; the type-6 handler in networkCallback finishes
        // the host activity.
        CloudoorApi.getInstance().sendLoopBack(back);

        // Passing true makes the paid-order screen use its success layout and show the current
        // time as the paid time.
        PayInfoActivity.launchOrder(activity, propOrder, true);
        break;
      case "fail": // 支付失败
      case "cancel": // 支付被取消
        break;
      case "invalid":
        break;
    }
  }

  /**
   * Ping++支付
   */
  private void startPingppPayment(String charge) {
    Intent intent = new Intent();
    String packageName = activity.getPackageName();
    // The target class name is built from the app's own package name, so the payment activity has
    // to live in that package's wxapi subpackage.
    ComponentName componentName = new ComponentName(packageName, packageName
        + ".wxapi.WXPayEntryActivity");
    intent.setComponent(componentName);
    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
    // Started from the fragment, so the result comes back to this fragment's onActivityResult with
    // payRequestCode.
    startActivityForResult(intent, payRequestCode);
  }

  /**
   * 支付方式点击响应
   */
  private class PayTypeClickListener implements OnClickListener {

    private CheckBox[] checkBoxes;

    public PayTypeClickListener(CheckBox[] checkBoxes) {
      this.checkBoxes = checkBoxes;
    }

    @Override
    public void onClick(View v) {
      // Clears every box first so that at most one channel appears checked, then checks the box
      // that matches the clicked layout.
      for (CheckBox cb : checkBoxes) {
        cb.setChecked(false);
      }
      
      // A click from any other view id leaves both boxes cleared and payChannel unchanged.
      switch (v.getId()) {
        case R.id.pay_type_alipay_layout:
          payChannel = "alipay";
          alipayCb.setChecked(true);
          break;

        case R.id.pay_type_wxpay_layout:
          payChannel = "wx";
          wxpayCb.setChecked(true);
          break;
      }
      
      // Confirm is enabled only once a resident is known, because pay reads the zone user id from
      // it.
      if (zoneUser != null) {
        confirmPayTv.setEnabled(true);
      }
    }

  }

}
