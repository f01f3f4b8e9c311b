/*
 * Lays out a RecyclerView as header rows first, then the subclass's data rows, then one loading
 * row at the end when load-more is on. Subclasses supply the data count, view types, holders and
 * binding through the abstract methods and only ever see data indexes, because positions are
 * shifted here by the header count. Header views are kept in a list created on the first
 * addHeaderView call, and each change to the headers or the load-more flag triggers a full
 * notifyDataSetChanged.
 */
package com.brivavik.cloudoor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivavik.cloudoor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 供 RecyclerView 头部视图与尾部加载更多使用
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<View> headerViews;
    /**
     * Reserved view types for header and loading rows; getDataItemViewType must return other
     * values, or data rows would be built as headers or loading rows.
     */
    protected final int headerViewType = -2;
    protected final int loadingViewType = -1;
    private boolean loadMoreEnabled = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == loadingViewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_loading_more, parent, false);
            return new LoadingHolder(v);
        } else if (viewType == headerViewType) {
            // Every header row gets an empty full-width FrameLayout, and the real header view is
            // put into it at bind time, so one holder type serves any number of headers.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FrameHolder(frameLayout);
        }

        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Example: 10 data items, 2 headers and load-more on give 13 rows, and position 12 becomes
        // the loading row.
        int itemCnt = getDataItemCount();
        if(loadMoreEnabled) {
            itemCnt += 1;
        }
        if (headerViews != null) {
            itemCnt += headerViews.size();
        }
        return itemCnt;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerViews != null && position < headerViews.size()) {
            return headerViewType;
        } else if (loadMoreEnabled && position == (getItemCount() - 1)) {
            return loadingViewType;
        }

        // With 2 headers, position 5 maps to data index 3.
        int dataPosition = headerViews != null ? position - headerViews.size() : position;
        return getDataItemViewType(dataPosition);
    }

    protected abstract int getDataItemViewType(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingHolder) {
            // 加载更多视图无需绑定数据
        } else if (holder instanceof FrameHolder) {
            FrameHolder frameHolder = (FrameHolder) holder;
            if(frameHolder.container != null) {

                // A View can have only one parent, so a header still attached to an earlier
                // recycled container is detached before it is added here. The position equals the
                // header's index in headerViews because headers come first.
                if(headerViews.get(position).getParent() != null) {
                    ((ViewGroup) headerViews.get(position).getParent()).removeView(headerViews.get(position));
                }

                frameHolder.container.removeAllViews();

                frameHolder.container.addView(headerViews.get(position));
            }
        } else {
            if (headerViews != null) {
                onBindItemViewHolder(holder, position - headerViews.size());
            } else {
                onBindItemViewHolder(holder, position);
            }
        }
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        this.notifyDataSetChanged();
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected abstract int getDataItemCount();

    public void addHeaderView(View view) {
        if (headerViews == null) {
            headerViews = new ArrayList<View>();
        }

        headerViews.add(view);
        this.notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (headerViews == null) {
            return;
        }
        headerViews.remove(view);
        this.notifyDataSetChanged();
    }

    private class FrameHolder extends RecyclerView.ViewHolder {
        private FrameLayout container;

        public FrameHolder(View view) {
            super(view);
            if(view instanceof FrameLayout) {
                container = (FrameLayout)view;
            }
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View view) {
            super(view);
        }
    }
}
