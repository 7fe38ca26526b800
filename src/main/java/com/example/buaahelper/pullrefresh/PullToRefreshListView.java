/*
 * Supplies a ListView to PullToRefreshBase and answers its top and bottom checks from the visible
 * rows. It also listens to its own list's scrolling, so that stopping at the last item starts a
 * load when scroll loading is on.
 */
package com.example.buaahelper.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉或滚动到底部加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // A list with no adapter or no rows counts as at its top, so pulling still works while it
        // is empty.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // At the top only when the first row is shown and not scrolled up under the top padding.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildCount() > 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // At the bottom only when the last row is visible and its bottom edge fits within the
        // list's height.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1 && listView.getChildCount() > 0
                && listView.getChildAt(listView.getChildCount() - 1).getBottom() <= listView.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops at the last position; startLoading ignores it if a refresh or
        // load is already running.
        if (isScrollLoadEnabled() && hasMoreData() && scrollState == SCROLL_STATE_IDLE
                && getRefreshableView().getLastVisiblePosition() == getRefreshableView().getCount() - 1) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
