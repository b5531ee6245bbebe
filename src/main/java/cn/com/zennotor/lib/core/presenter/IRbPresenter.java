/*
 * Declares the single no-argument onCreate callback that every presenter implements.
 */
package cn.com.zennotor.lib.core.presenter;

public interface IRbPresenter {
    void onCreate();
}
