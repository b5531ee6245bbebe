/*
 * Adds a way to show or hide a refreshing indicator to a view.
 */
package cn.com.zennotor.lib.core.ui;

/**
 * 存在刷新状态变化的View
 */
public interface IRefreshingView extends IRbView {

    void setRefreshing(boolean refreshing);

}
