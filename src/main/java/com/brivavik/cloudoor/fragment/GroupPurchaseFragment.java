/*
 * Shows a paged list of goods fetched through CloudoorApi and opens a detail screen for the tapped
 * one. onCreate registers networkCallback and requests the first page before any view exists.
 * Load-more events from the LoadMoreListView then request the page at loadOffset. Each matching
 * goods-list response is appended, and loadOffset moves on by pageSize. The listener registered in
 * onCreate is removed in onDestroy.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.GroupPurchaseItemDetailActivity;
import com.brivavik.cloudoor.adapter.GroupPurchaseListAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.meta.Good;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.LoadMoreListView;

import java.util.List;

public class GroupPurchaseFragment extends BaseFragment {

    private GroupPurchaseListAdapter adapter;
    private LoadMoreListView listView;

    /**
     * Page size and step for loadOffset; with 20 the requests go to offsets 0, 20, 40 and so on.
     */
    private int pageSize = 20;
    private int loadOffset;
    /**
     * Id of the most recent list request; responses carrying any other id are not added to the
     * list.
     */
    private int requestId;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadOffset = 0;
        CloudoorApi.getInstance().addListener(networkCallback);

        showProgressDialogMessageRes(R.string.common_waiting);
        loadPage(loadOffset, pageSize);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_group_purchase, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(networkCallback);
    }

    private void initViews(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.listView);
        adapter = new GroupPurchaseListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The parameters shadow the fields of the same names. The returned id replaces requestId, so
     * an earlier request still in flight is dropped when it answers.
     */
    private void loadPage(int loadOffset, int pageSize) {
        requestId = CloudoorApi.getInstance().sendGoodList(loadOffset, pageSize);
    }

    private ResponseListener networkCallback = new ResponseListener() {
        @Override
        public void onGoodList(int requestId, List<Good> goods) {
            // The progress dialog closes on any goods-list response, whether or not its id
            // matches.
            dismissProgressDialog();
            if (GroupPurchaseFragment.this.requestId == requestId) {
                listView.finishLoading();
                // An empty page ends paging: load-more is switched off and loadOffset stays where
                // it was.
                if (goods.size() == 0) {
                    listView.setCanLoadMore(false);
                    return;
                }

                // Offset 0 means the first page, so goods already shown are cleared before the new
                // ones are added.
                if (loadOffset == 0) {
                    adapter.clearGoods();
                }
                adapter.addGoods(goods);
                loadOffset += pageSize;
            }
        }
    };

    private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadPage(loadOffset, pageSize);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the list's own adapter at the tapped position and cast to Good
            // for its id.
            Good good = (Good) parent.getAdapter().getItem(position);
            // 进入详情页
            GroupPurchaseItemDetailActivity.start(getActivity(), good.getGoodId());
        }
    };
}
