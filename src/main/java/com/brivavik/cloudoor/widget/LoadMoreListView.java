package com.brivavik.cloudoor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks for the next page when scrolled to its end. While a page loads a progress
 * footer shows; the owner calls finishLoading() when the page has arrived and setCanLoadMore(false)
 * when there is no more.
 */
public class LoadMoreListView extends ListView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean canLoadMore = true;
    private boolean loading = false;
    private LinearLayout footerView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        footerView.addView(progressBar);
        footerView.setVisibility(GONE);
        addFooterView(footerView, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only when the list is longer than the screen, so an empty or short page does not
                // ask again at once.
                if (visibleItemCount > 0 && visibleItemCount < totalItemCount
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!canLoadMore || loading || onLoadMoreListener == null) {
            return;
        }
        loading = true;
        footerView.setVisibility(VISIBLE);
        onLoadMoreListener.onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void finishLoading() {
        loading = false;
        footerView.setVisibility(GONE);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (!canLoadMore) {
            finishLoading();
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
