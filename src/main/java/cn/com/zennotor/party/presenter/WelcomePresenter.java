/*
 * On creation it resets AdDao's static adPictureDownloaded flag to false, then starts a fresh
 * startup-data request through InitDao with a null argument.
 */
package cn.com.zennotor.party.presenter;

import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.party.model.AdDao;
import cn.com.zennotor.party.model.InitDao;

public class WelcomePresenter extends RbPresenter<WelcomeContract.IWelcomeView> implements WelcomeContract.IWelcomePresenter {

    public WelcomePresenter(WelcomeContract.IWelcomeView view) {
        super(view);
    }

    @Override
    public void onCreate() {
        AdDao.adPictureDownloaded = false;
        //加载初始化数据
        new InitDao().requestInitial(null);

    }
}
