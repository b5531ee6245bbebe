/*
 * Declares the home screen's view and presenter contracts, both without added methods.
 */
package cn.com.zennotor.party.home.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;

public interface HomeContract {
    interface IHomeView extends IRbView {

    }
    interface IHomePresenter extends IRbPresenter {

    }
}
