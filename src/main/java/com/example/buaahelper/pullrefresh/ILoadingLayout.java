/*
 * Sets out the contract a pull-to-refresh header or footer layout fulfils: it accepts and reports
 * a State, reacts to pull progress through onPull, and reports its content size. State lists the
 * stages from idle through pulling, release and refreshing to no more data.
 */
package com.example.buaahelper.pullrefresh;

public interface ILoadingLayout {
    /**
     * 设置Layout的状态,Layout有时候需要根据状态来改变其显示
     */
    public void setState(State state);

    /**
     * 获取当前状态
     */
    public State getState();

    /**
     * 可见高度（或者宽度）触发下拉刷新的临界值改变时
     */
    public void onPull(float value);

    /**
     * 获取包含的内容组件的高度（或宽度）
     */
    public int getContentSize();

    public enum State {
        /**
         * 无状态
         */
        NONE,
        /**
         * 重置状态
         */
        RESET,
        /**
         * 下拉刷新状态
         */
        PULL_TO_REFRESH,
        /**
         * 松手刷新状态
         */
        RELEASE_TO_REFRESH,
        /**
         * 刷新中状态
         */
        REFRESHING,
        /**
         * 加载中状态
         */
        @Deprecated
        LOADING,
        /**
         * 加载全部完成状态
         */
        NO_MORE_DATA;
    }
}
