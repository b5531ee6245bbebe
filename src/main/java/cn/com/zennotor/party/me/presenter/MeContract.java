/*
 * Declares the me screen's view and presenter pair; the presenter adds only requestClosedBetaMode
 * to the base presenter calls.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;

public interface MeContract {

    interface IMeView extends IRbView{
    }

    interface IMePresenter extends IRbPresenter{

        void requestClosedBetaMode();

    }

}
