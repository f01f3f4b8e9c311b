/*
 * Lists the current user's paid property-fee orders under a header that shows the total paid.
 * onCreate registers a callback on the shared CloudoorApi and sets the title. onCreateView builds
 * the list, then loadRecords sends two requests whose responses are matched by stored ids and fill
 * the header and the adapter. Tapping a row opens that order's detail screen, and the callback is
 * removed in onDestroy.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.base.ToolbarActivity;
import com.brivavik.cloudoor.adapter.PayInfoAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.PropOrder;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.math.BigDecimal;
import java.util.List;

public class PayRecordFragment extends BaseFragment {

  private LoadMoreListView listView;
  private PayInfoAdapter adapter;
  private TextView totalPaidAmountTv;

  private int recordsRequestId;
  private int totalRequestId;

  private ToolbarActivity activity;

  private OnItemClickListener itemClickListener = new OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 is the header view added in initViews, so rows are offset by one; for example,
      // position 3 maps to adapter order 2.
      if (position != 0) {
        PropOrder order = adapter.getOrder(position - 1);
        PayInfoActivity.launchOrder(activity, order);
      }
    }
  };

  private ResponseListener networkCallback = new ResponseListener() {

    @Override
    public void onPropOrderList(int requestId, List<PropOrder> orderList) {
      if (recordsRequestId == requestId) {
        // Each matching response adds its orders to the adapter and closes the shared progress
        // dialog.
        adapter.appendOrders(orderList);
        dismissProgressDialog();
      }
    }

    @Override
    public void onMySuccPropOrdersFailed(int requestId, String message) {
      if (recordsRequestId == requestId) {
        showToast(message);
        dismissProgressDialog();
      }
    }

    @Override
    public void onTotalPayAmount(int requestId, int intValue) {
      if (totalRequestId == requestId) {
        // The total arrives in hundredths and is divided by 100 before formatting; for example,
        // 25000 becomes 250.
        totalPaidAmountTv.setText(activity.getString(R.string.total_paid_amount,
            new BigDecimal(intValue).divide(new BigDecimal(100)).doubleValue()));
      }
    }

    @Override
    public void onMyTotalPayAmountFailed(int requestId, String errorMsg) {
      // On the total request, only this failure path closes the dialog; a successful total leaves
      // that to the records response.
      if (totalRequestId == requestId) {
        showToast(errorMsg);
        dismissProgressDialog();
      }
    }

  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CloudoorApi.getInstance().addListener(networkCallback);
    // This activity is also used by initViews for inflating and the adapter, and by
    // onTotalPayAmount for strings, so it must be set before onCreateView runs.
    activity = (ToolbarActivity) getActivity();
    activity.getActionBarCompat().setTitle(R.string.pay_record);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pay_info_list, container, false);
    initViews(rootView);
    loadRecords();
    return rootView;
  }

  private void loadRecords() {
    // One dialog covers both requests. It closes on the records response or on either failure.
    showProgressDialogMessageRes(R.string.common_waiting);
    totalRequestId = CloudoorApi.getInstance().sendMyTotalPayAmount();
    recordsRequestId = CloudoorApi.getInstance().sendMySuccPropOrders(0, 1000);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CloudoorApi.getInstance().removeListener(networkCallback);
  }

  private void initViews(View rootView) {
    listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
    // Header view
    View listHeaderView = LayoutInflater.from(activity).inflate(
        R.layout.view_pay_info_list_header, null);
    // The header is inflated without a parent so it can be added with addHeaderView; its total
    // view is filled later by onTotalPayAmount.
    totalPaidAmountTv = (TextView) listHeaderView.findViewById(R.id.total_paid_amount_tv);
    // List view
    listView.addHeaderView(listHeaderView);
    adapter = new PayInfoAdapter(activity);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);
  }

}
