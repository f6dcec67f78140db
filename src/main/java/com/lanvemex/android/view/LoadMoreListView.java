/*
 * The loading flag guards the trigger: it is set before onLoadMore runs and only
 * onLoadMoreComplete clears it. The caller must call onLoadMoreComplete after each batch, or no
 * further load happens.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that calls its OnLoadMoreListener when the last row comes into view, with a
 * progress footer while more rows load. It keeps its own scroll listener: one set from outside
 * (the floating button's) is called from it.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private OnScrollListener outsideScrollListener;
    private final ProgressBar footer;
    private boolean loading;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new ProgressBar(context);
        // Added in the constructor so the footer exists before any adapter is set; false makes the
        // footer row not selectable.
        addFooterView(footer, null, false);
        // Registers this class with ListView directly, because the overridden setOnScrollListener
        // below only stores the outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // This never replaces the class as ListView's scroll listener; the given listener is
        // called from onScroll and onScrollStateChanged.
        outsideScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        loading = false;
    }

    public void hideFooterLayout() {
        footer.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outsideScrollListener != null) outsideScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outsideScrollListener != null) {
            outsideScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Example: rows 10 to 14 visible out of 15 items, footer included, gives 10 + 5 >= 15, so
        // a load is triggered. A visibleItemCount of 0 before the first layout does not trigger
        // one.
        if (onLoadMoreListener != null && !loading && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadMoreListener.onLoadMore();
        }
    }
}
