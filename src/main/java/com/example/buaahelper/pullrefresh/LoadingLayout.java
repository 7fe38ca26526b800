/*
 * Stacks a hint line over an update-time line. setState picks the hint from the state and from
 * whether this is the top or the bottom panel. PullToRefreshBase drives the panel through
 * setState, onPull and getContentSize while it resizes it.
 */
package com.example.buaahelper.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表上方（下拉刷新）或下方（上拉加载）的提示：当前状态和最后更新时间
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final boolean isHeader;
    private final int contentSize;
    private final TextView hintView;
    private final TextView timeView;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean isHeader) {
        super(context);
        this.isHeader = isHeader;
        // Height in pixels at which the panel is fully shown, 60 dp; with density 3 it is 180.
        contentSize = (int) (60 * context.getResources().getDisplayMetrics().density);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.DKGRAY);
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        addView(hintView);
        addView(timeView);
        setState(State.RESET);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // The bottom panel shows no time, so the label is blanked there.
        timeView.setText(isHeader ? "最后更新时间：" + label : "");
    }

    @Override
    public void setState(State state) {
        this.state = state;
        switch (state) {
        case PULL_TO_REFRESH:
        case RESET:
            hintView.setText(isHeader ? "下拉可以刷新" : "上拉可以加载更多");
            break;
        case RELEASE_TO_REFRESH:
            hintView.setText(isHeader ? "松开后刷新" : "松开后加载更多");
            break;
        case REFRESHING:
        case LOADING:
            hintView.setText("正在加载...");
            break;
        case NO_MORE_DATA:
            hintView.setText("没有更多数据了");
            break;
        default:
            break;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void onPull(float value) {
        // value is the shown fraction of contentSize: half pulled gives alpha 0.5, and anything
        // past full stays opaque.
        setAlpha(Math.min(1f, value));
    }

    @Override
    public int getContentSize() {
        return contentSize;
    }
}
