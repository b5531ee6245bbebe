/*
 * Presenter for the home screen; it only passes the given view to the base presenter.
 */
package cn.com.zennotor.party.home.presenter;

import cn.com.zennotor.lib.core.presenter.RbPresenter;

public class HomePresenter extends RbPresenter<HomeContract.IHomeView> implements HomeContract.IHomePresenter {

    public HomePresenter(HomeContract.IHomeView rbView) {
        super(rbView);
    }
}
