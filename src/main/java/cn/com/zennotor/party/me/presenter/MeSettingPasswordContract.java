/*
 * Declares the view and presenter pair for setting a password: login takes an auth value and a new
 * password, and the reply comes back to the view through loginBack.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.me.model.MeLoginBean;

public interface MeSettingPasswordContract {

    interface IMeSettingPasswordView extends IRbView{
        void loginBack(MeLoginBean data);
    }

    interface IMeSettingPasswordPresenter extends IRbPresenter{
        void login(String auth, String password);
    }
}
