/*
 * Sets a vertical LinearLayoutManager and watches downward scrolls; when the last adapter position
 * comes into view it sets the loading flag and calls the listener. The flag blocks further calls
 * until finishLoading() or setCanLoadMore(false) clears it, and canLoadMore starts false, so
 * nothing is asked for until the owner enables it.
 */
package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.brivavik.cloudoor.adapter.HeaderFooterAdapter;

/**
 * A vertical list that asks for the next page when scrolled to its end. Its adapter is a
 * HeaderFooterAdapter: setCanLoadMore shows or removes that adapter's loading row, and
 * addFooterView adds a view in the adapter's fixed rows before the data items.
 */
public class LoadMoreRecycleView extends RecyclerView {

    private OnRecycleLoadMoreListener onLoadMoreListener;
    /**
     * Starts false: setCanLoadMore(true) must be called, before or after setAdapter, before any
     * page is asked for.
     */
    private boolean canLoadMore = false;
    private boolean loading = false;

    public LoadMoreRecycleView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or zero scrolls, a page already in flight, loading switched off or no
                // listener all leave the list alone.
                if (dy <= 0 || !canLoadMore || loading || onLoadMoreListener == null) {
                    return;
                }
                LayoutManager layoutManager = getLayoutManager();
                // Only a LinearLayoutManager reports its last visible position; with another
                // layout manager set later nothing triggers.
                if (layoutManager instanceof LinearLayoutManager) {
                    int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Counts every adapter position; for example with 21 positions the call fires
                    // once position 20 is visible.
                    if (last >= layoutManager.getItemCount() - 1) {
                        loading = true;
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Applies a setCanLoadMore(true) made before any adapter was attached.
        if (canLoadMore && adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).setLoadMoreEnabled(true);
        }
    }

    public void setOnLoadMoreListener(OnRecycleLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    /**
     * Lets the next scroll to the end ask again; the adapter's loading row is left as it is.
     */
    public void finishLoading() {
        loading = false;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (!canLoadMore) {
            loading = false;
        }
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).setLoadMoreEnabled(canLoadMore);
        }
    }

    public void addFooterView(View view) {
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) adapter).addHeaderView(view);
        }
    }

    public interface OnRecycleLoadMoreListener {
        void onLoadMore();
    }
}
