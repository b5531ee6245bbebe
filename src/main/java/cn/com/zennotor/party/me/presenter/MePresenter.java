/*
 * Implements the me screen contract. requestClosedBetaMode returns without sending a request or
 * showing a message, and showMessage toasts a string through the presenter's context.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.config.SswHttp;

public class MePresenter extends RbPresenter<MeContract.IMeView> implements MeContract.IMePresenter{

    private SswHttp http = new SswHttp();


    public MePresenter(MeContract.IMeView rbView) {
        super(rbView);
    }

    @Override
    public void requestClosedBetaMode() {


    }

    private void showMessage(String str){
        Boast.showText(pContext, str);
    }

}
