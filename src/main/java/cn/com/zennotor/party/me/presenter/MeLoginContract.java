/*
 * Declares the code-login view and presenter pair. getCode requests a code for a mobile number and
 * returns a CodeBean through codeBack; login trades the mobile and code for a MeLoginBean through
 * loginBack. Two broadcast action strings are also declared, for user login and logout.
 */
package cn.com.zennotor.party.me.presenter;

import cn.com.zennotor.lib.core.presenter.IRbPresenter;
import cn.com.zennotor.lib.core.ui.IRbView;
import cn.com.zennotor.party.me.model.CodeBean;
import cn.com.zennotor.party.me.model.MeLoginBean;

public interface MeLoginContract {

    interface IMeLoginView extends IRbView{
        void loginBack(MeLoginBean data);
        void codeBack(CodeBean data);
    }

    interface IMeLoginPresenter extends IRbPresenter{
        void login(String mobile, String code);
        void getCode(String mobile);
    }

    String BROADCAST_USER_LOGIN = "cn.com.zennotor.party.user.login";
    String BROADCAST_USER_LOGOUT = "cn.com.zennotor.party.user.logout";
}
