/*
 * Declares the password-login view and presenter pair: login takes an auth value and a password,
 * and the view gets the reply as a MeLoginBean through loginBack.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.me.model.MeLoginBean;

public interface MeInputPasswordContract {

    interface IMeInputPasswordView extends IRbView{
        void loginBack(MeLoginBean data);
    }

    interface IMeInputPasswordPresenter extends IRbPresenter{
        void login(String auth, String password);
    }
}
