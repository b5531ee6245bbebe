/*
 * Posts a password login to the login endpoint and sends the reply one of two ways. A reply that
 * carries an auth or a token goes to the view through loginBack. A reply that carries neither is
 * shown as a toast of its message. No loading dialog is passed, so the request runs without one.
 */
package cn.com.zennotor.party.me.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.MeLoginBean;

public class MeInputPasswordPresenter extends RbPresenter<MeInputPasswordContract.IMeInputPasswordView> implements MeInputPasswordContract.IMeInputPasswordPresenter{

    SswHttp http = new SswHttp();

    public MeInputPasswordPresenter(MeInputPasswordContract.IMeInputPasswordView rbView) {
        super(rbView);
    }

    /**
     * Action 2 pairs an auth value with a password; the auth argument goes out under the auth
     * key.
     */
    @Override
    public void login(String auth, String password) {

        Bundle param = new Bundle();
        param.putString("action", "2");
        param.putString("auth", auth);
        param.putString("password", password);

        http.send("/api/v1.0/login", param, null, new HttpCallBack<MeLoginBean>() {

            @Override
            public void onSuccess(MeLoginBean result) {

                // One non-empty field is enough for the view to get the reply; only when both are
                // empty is the reply treated as a failure and its message toasted.
                if(TextUtils.isEmpty(result.getAuth()) && TextUtils.isEmpty(result.getToken())){
                    Boast.showText(pContext, result.getMsg());
                }else{
                    rbView.loginBack(result);
                }
            }
        });
    }
}
