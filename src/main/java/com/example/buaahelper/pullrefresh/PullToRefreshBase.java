/*
 * Hosts a content view made by the subclass between a top and a bottom LoadingLayout whose heights
 * start at 0 and are changed to show them. Touch handling watches vertical moves past the touch
 * slop. When the content reports it is at its top or bottom, the matching panel grows with the
 * finger, and a release beyond its full size starts a refresh or a load and calls the listener.
 * Only one refresh or load runs at a time, and the caller ends it with onPullDownRefreshComplete
 * or onPullUpRefreshComplete.
 */
package com.example.buaahelper.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.example.buaahelper.pullrefresh.ILoadingLayout.State;

/**
 * 可下拉刷新、上拉加载的容器：头部提示、内容视图、尾部提示自上而下排列
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        /**
         * 下拉松手后刷新
         */
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * 上拉松手或滚动到底部后加载更多
         */
        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // 手指移动距离与提示露出高度之比
    private static final float FRICTION = 2.0f;

    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    /**
     * Smallest finger movement in pixels that counts as a drag, taken from the platform settings.
     */
    private final int mTouchSlop;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;
    private boolean mIsBeingDragged = false;
    /**
     * Direction of the current drag, fixed by checkDrag until the next drag; mDownY is the
     * touch-down position every move is measured from.
     */
    private boolean mIsPullingDown;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // createRefreshableView runs from this constructor, before any subclass field initialisers
        // have run.
        mRefreshableView = createRefreshableView(context, attrs);
        // Both panels start at height 0 and so are hidden, while the content takes all the
        // remaining space through weight 1.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容已在顶部，可以下拉
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 内容已在底部，可以上拉
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    public boolean isPullRefreshing() {
        // Both checks read the panel state; startLoading also puts the footer in REFRESHING, so
        // that state means busy for either panel.
        return mHeaderLayout.getState() == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mFooterLayout.getState() == State.REFRESHING;
    }

    /**
     * delayMillis毫秒后开始刷新，如同下拉后松手；头部提示立即完整露出
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    protected void startRefreshing() {
        // A refresh or load that is already running makes this a no-op, so a second pull or a
        // delayed call does not call the listener twice.
        if (isPullRefreshing() || isPullLoading()) {
            return;
        }
        showLayout(mHeaderLayout, State.REFRESHING, mHeaderLayout.getContentSize());
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        if (isPullRefreshing() || isPullLoading()) {
            return;
        }
        showLayout(mFooterLayout, State.REFRESHING, mFooterLayout.getContentSize());
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            showLayout(mHeaderLayout, State.RESET, 0);
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            resetFooter();
        }
    }

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // While a load runs the footer is left alone; onPullUpRefreshComplete later resets it
        // using the flag stored here.
        if (!isPullLoading()) {
            resetFooter();
        }
    }

    // 没有更多数据时尾部一直显示此状态
    private void resetFooter() {
        if (mHasMoreData) {
            showLayout(mFooterLayout, State.RESET, 0);
        } else {
            showLayout(mFooterLayout, State.NO_MORE_DATA, mFooterLayout.getContentSize());
        }
    }

    private void showLayout(LoadingLayout layout, State state, int height) {
        layout.setState(state);
        // Shows the panel opaque at any nonzero height; during a drag onTouchEvent overrides this
        // alpha right after.
        layout.onPull(height == 0 ? 0 : 1);
        LayoutParams params = (LayoutParams) layout.getLayoutParams();
        params.height = height;
        // Setting the params again is what requests a new layout at the new height.
        layout.setLayoutParams(params);
    }

    // 判断这次移动是否开始下拉或上拉
    private void checkDrag(float deltaY) {
        // Moves within the slop, or any move while busy, leave the drag undecided so that a later
        // move of the same gesture can still start it.
        if (Math.abs(deltaY) <= mTouchSlop || isPullRefreshing() || isPullLoading()) {
            return;
        }
        mIsPullingDown = deltaY > 0;
        mIsBeingDragged = mIsPullingDown ? mPullRefreshEnabled && isReadyForPullDown()
                : mPullLoadEnabled && mHasMoreData && isReadyForPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mIsBeingDragged = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
            checkDrag(event.getY() - mDownY);
        }
        // Once a drag starts this returns true, taking the rest of the gesture away from the
        // content view.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkDrag(event.getY() - mDownY);
            }
            if (mIsBeingDragged) {
                // The distance is halved by FRICTION and clamped at 0 when the finger goes back
                // past its start. With density 2 the panel size is 120: a 200 px move shows 100 in
                // PULL_TO_REFRESH, and a 260 px move shows 130 in RELEASE_TO_REFRESH.
                float pulled = Math.max(0, (mIsPullingDown ? 1 : -1) * (event.getY() - mDownY) / FRICTION);
                LoadingLayout layout = mIsPullingDown ? mHeaderLayout : mFooterLayout;
                showLayout(layout, pulled > layout.getContentSize() ? State.RELEASE_TO_REFRESH
                        : State.PULL_TO_REFRESH, (int) pulled);
                layout.onPull(pulled / layout.getContentSize());
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                LoadingLayout layout = mIsPullingDown ? mHeaderLayout : mFooterLayout;
                // The state must be read before showLayout resets it; otherwise every release
                // would look like a cancel.
                boolean released = layout.getState() == State.RELEASE_TO_REFRESH;
                showLayout(layout, State.RESET, 0);
                if (released && mIsPullingDown) {
                    startRefreshing();
                } else if (released) {
                    startLoading();
                }
            }
            return true;
        default:
            return false;
        }
    }
}
