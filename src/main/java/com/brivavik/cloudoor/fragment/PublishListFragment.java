/*
 * Shows the current user's published events and used-trade items in one list, loaded with a single
 * publish-list request. The request is sent each time the fragment starts. The shared API
 * listener, registered from onCreate to onDestroy, fills the adapter only when a reply carries the
 * stored request id. A tap opens the detail screen that matches the item's type, and a long press
 * asks for confirmation before removing the item from the adapter.
 */
package com.brivavik.cloudoor.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.adapter.CollectionAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Event;
import com.brivavik.cloudoor.network.bean.meta.PublishListBean;
import com.brivavik.cloudoor.network.bean.meta.UsedTrade;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.widget.LoadMoreRecycleView;

public class PublishListFragment extends BaseFragment {
    private CollectionAdapter adapter;
    /**
     * Id of the latest publish-list request. Each loadData overwrites it, so replies to earlier
     * requests are ignored.
     */
    private int requestId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_publish, container,false);
        LoadMoreRecycleView recyclerView = (LoadMoreRecycleView) v.findViewById(R.id.recycler_view);
        LinearLayout emptyLayout = (LinearLayout) v.findViewById(R.id.empty_layout);
        // The adapter starts with no data in its three data slots and is handed the empty-state
        // layout along with the item callbacks.
        adapter = new CollectionAdapter(getActivity(), null, null, null, emptyLayout,
                adapterListener);
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudoorApi.getInstance().addListener(apiListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart rather than onCreate refreshes the list each time the fragment
        // becomes visible again, for example on return from a detail screen.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
    }

    private void loadData() {
        showProgressDialogMessageRes(R.string.common_waiting);
        requestId = CloudoorApi.getInstance().sendListInfoOfPublish();
    }

    private CollectionAdapter.OnItemActionListener adapterListener = new CollectionAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(int type, int position) {
            // Type 1 items are cast to Event and type 2 items to UsedTrade, so the cast relies on
            // the type the adapter reports. Other types do nothing.
            switch (type) {
                case 1:
                    EventDetailActivity.launchWithEvent(getActivity(),
                            (Event) adapter.getItem(position));
                    break;
                case 2:
                    UsedTradeDetailActivity.start(getActivity(),
                            (UsedTrade) adapter.getItem(position));
                    break;
            }
        }

        @Override
        public void onItemLongClick(final int position) {
            AlertDialog dialog = DialogUtils.showTwoButtonDialog(getActivity(), null,
                    getString(R.string.delete_publish_content), getString(R.string.ok),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Only the positive button removes anything, and the item is
                                    // looked up again by the long-pressed position. Cancel or a
                                    // touch outside leaves the list as it is.
                                    Object item = adapter.getItem(position);
                                    adapter.removeItem(item);
                                    break;
                            }
                        }
                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private ResponseListener apiListener = new ResponseListener() {
        @Override
        public void onPublishList(int requestId, PublishListBean publishList) {
            if (PublishListFragment.this.requestId == requestId) {
                dismissProgressDialog();
                // Replaces the adapter's data with the reply's events and used trades; the first
                // slot stays null, as in the constructor.
                adapter.setData(null, publishList.getActivities(), publishList.getUsedTrades());
            }
        }

        @Override
        public void onPublishListFailed(int requestId, String s) {
            // A matching failure carries a message that is shown as is.
            if (PublishListFragment.this.requestId == requestId) {
                dismissProgressDialog();
                showToast(s);
            }
        }
    };
}
