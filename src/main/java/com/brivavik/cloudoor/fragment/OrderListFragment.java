/*
 * Paged list of the user's bills with pay, cancel, delete and detail actions. Pages of ten are
 * requested starting at loadedCount; onStart reloads from zero, and reaching the end of the list
 * asks for the next page. Each request kind keeps its own sequence field, and the shared listener
 * acts only on replies that match it. Cancel and delete go through a confirm dialog that records
 * the row in pendingPosition. On success that row is removed and loadedCount drops by one, so the
 * next page request starts one lower.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.PayInfoActivity;
import com.brivavik.cloudoor.activity.ShoppingPayConfirmActivity;
import com.brivavik.cloudoor.adapter.OrderAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Bill;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;

import java.util.List;

public class OrderListFragment extends BaseFragment {
    private final int pageSize = 10;

    private LoadMoreRecycleView recyclerView;
    private OrderAdapter orderAdapter;
    /**
     * Number of bills received since the last reload, used as the start offset of the next page.
     * Example: after two full pages it is 20, so the next request starts at 20.
     */
    private int loadedCount;
    private int listRequestId, deleteRequestId, cancelRequestId;
    /**
     * One slot shared by cancel and delete. It is set when a dialog is confirmed and read when the
     * matching success reply arrives.
     */
    private int pendingPosition;

    private LoadMoreRecycleView.OnRecycleLoadMoreListener loadMoreListener = new LoadMoreRecycleView.OnRecycleLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The next page starts right after the bills already received.
            loadOrders(loadedCount);
        }
    };

    private OrderAdapter.OrderActionListener orderActionListener = new OrderAdapter.OrderActionListener() {
        @Override
        public void onPay(Bill bill) {
            ShoppingPayConfirmActivity.start(getActivity(), bill);
        }

        @Override
        public void onCancel(int position, String billId) {
            confirmCancel(position, billId);
        }

        @Override
        public void onDelete(int position, String billId) {
            confirmDelete(position, billId);
        }

        @Override
        public void onDetail(Bill bill) {
            // A pay status of 2 opens PayInfoActivity; any other value opens the pay-confirm
            // screen.
            if (bill.getPayStatus() == 2) {
                PayInfoActivity.launchBill(getActivity(), bill);
            } else {
                ShoppingPayConfirmActivity.start(getActivity(), bill);
            }
        }
    };

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onBillList(int sequence, List<Bill> bills) {
            if (listRequestId == sequence) {
                // Called for every page, although the progress dialog is shown only for start 0.
                dismissProgressDialog();
                recyclerView.finishLoading();
                // An empty page turns off load-more. On a reload whose first page is empty, the
                // old rows are cleared.
                if (bills.size() == 0) {
                    if (loadedCount == 0) {
                        orderAdapter.clear();
                    }
                    recyclerView.setCanLoadMore(false);
                } else {
                    // The first page of a reload replaces the old rows, and later pages append.
                    // Example: a reload returns 10 bills, so rows are cleared and 10 added, and
                    // loadedCount is 10. A next page of 3 appends, loadedCount becomes 13, and the
                    // following request starts at 13.
                    if (loadedCount == 0) {
                        orderAdapter.clear();
                        orderAdapter.addOrders(bills);
                    } else {
                        orderAdapter.addOrders(bills);
                    }
                }
                // Adds 0 for an empty page, so the offset stays as it was.
                loadedCount += bills.size();
            }
        }

        @Override
        public void onBillDeleted(int sequence) {
            if (deleteRequestId == sequence) {
                dismissProgressDialog();
                // Removes the row recorded when the delete was confirmed.
                orderAdapter.removeOrder(pendingPosition);
                // Example: deleting one of 13 received bills leaves 12, so the next page starts at
                // 12.
                loadedCount--;
            }
        }

        @Override
        public void onDeleteBillFailed(int sequence, String text) {
            if (deleteRequestId == sequence) {
                dismissProgressDialog();
                // On failure the row stays and only the server's text is shown.
                showToast(text);
            }
        }

        @Override
        public void onBillCancelled(int sequence) {
            if (cancelRequestId == sequence) {
                dismissProgressDialog();
                orderAdapter.removeOrder(pendingPosition);
                loadedCount--;
            }
        }

        @Override
        public void onCancelBillFailed(int sequence, String text) {
            if (cancelRequestId == sequence) {
                dismissProgressDialog();
                showToast(text);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before onStart sends the first list request.
        CloudoorApi.getInstance().addListener(networkCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        recyclerView = (LoadMoreRecycleView) view.findViewById(R.id.recycler_view);
        LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        orderAdapter = new OrderAdapter(getActivity(), emptyLayout, orderActionListener);
        recyclerView.setAdapter(orderAdapter);
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        // Sets the host activity's title when the view is built.
        getActivity().setTitle(R.string.my_order);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the list is rebuilt from offset
        // 0 each time, for example after returning from another screen.
        loadOrders(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private void loadOrders(int start) {
        // Only a reload resets the offset, turns load-more back on after an empty page turned it
        // off, and shows the progress dialog.
        if (start == 0) {
            loadedCount = 0;
            recyclerView.setCanLoadMore(true);
            showProgressDialogMessageRes(R.string.common_waiting);
        }
        // Overwriting listRequestId means a reply to an earlier list request no longer matches and
        // is ignored.
        listRequestId = CloudoorApi.getInstance().sendMyBillList(start, pageSize);
    }

    private void confirmDelete(final int position, final String id) {
        DialogUtils.showTwoButtonDialog(getActivity(), null, getString(R.string.delete_bill_tips),
                getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is stored only when the user confirms, so pressing cancel
                        // leaves pendingPosition untouched.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pendingPosition = position;
                            requestDelete(id);
                        }
                    }
                }
        ).show();
    }

    private void confirmCancel(final int position, final String id) {
        DialogUtils.showTwoButtonDialog(getActivity(), null, getString(R.string.cancel_the_bill),
                getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            pendingPosition = position;
                            requestCancel(id);
                        }
                    }
                }
        ).show();
    }

    private void requestDelete(String id) {
        showProgressDialogMessageRes(R.string.common_waiting);
        // Its sequence is matched in onBillDeleted and onDeleteBillFailed.
        deleteRequestId = CloudoorApi.getInstance().sendDeleteBill(id);
    }

    /**
     * Works like requestDelete but uses its own sequence field, so a cancel reply is never taken
     * for a delete reply.
     */
    private void requestCancel(String id) {
        showProgressDialogMessageRes(R.string.common_waiting);
        // Its sequence is matched in onBillCancelled and onCancelBillFailed.
        cancelRequestId = CloudoorApi.getInstance().sendCancelBill(id);
    }
}
