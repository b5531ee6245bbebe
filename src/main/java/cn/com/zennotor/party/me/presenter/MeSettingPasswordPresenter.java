/*
 * Posts action 3 with an auth value and a password to the login endpoint. The reply goes to the
 * view through loginBack when it carries an auth or a token. When it carries neither, its message
 * is toasted instead.
 */
package cn.com.zennotor.party.me.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.net.IHttp;
import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.MeLoginBean;

public class MeSettingPasswordPresenter extends RbPresenter<MeSettingPasswordContract.IMeSettingPasswordView> implements MeSettingPasswordContract.IMeSettingPasswordPresenter{

    /**
     * Held through the IHttp interface, so only the send method that interface declares is used
     * here.
     */
    IHttp http = new SswHttp();

    public MeSettingPasswordPresenter(MeSettingPasswordContract.IMeSettingPasswordView rbView) {
        super(rbView);
    }

    /**
     * Action 3 sets a password for the given auth value; the reply is judged like
     * password login.
     */
    @Override
    public void login(String auth, String password) {

        Bundle param = new Bundle();
        param.putString("action", "3");
        param.putString("auth", auth);
        param.putString("password", password);

        http.send("/api/v1.0/login", param, null, new HttpCallBack<MeLoginBean>() {

            @Override
            public void onSuccess(MeLoginBean result) {

                // As in password login, a reply is a failure only when both auth and token are
                // empty.
                if(TextUtils.isEmpty(result.getAuth()) && TextUtils.isEmpty(result.getToken())){
                    Boast.showText(pContext, result.getMsg());
                }else{
                    rbView.loginBack(result);
                }
            }
        });
    }
}
