/*
 * Drives login by mobile number and code. getCode asks the mcode endpoint for a code and hands the
 * CodeBean to the view unchanged. login posts action 1 with the mobile and code to the login
 * endpoint. A reply holding a token, or else an auth, goes to loginBack, so the view must inspect
 * the bean to tell the two apart; a reply with neither is toasted.
 */
package cn.com.zennotor.party.me.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.CodeBean;
import cn.com.zennotor.party.me.model.MeLoginBean;

public class MeLoginPresenter extends RbPresenter<MeLoginContract.IMeLoginView> implements MeLoginContract.IMeLoginPresenter {

    SswHttp http = new SswHttp();

    public MeLoginPresenter(MeLoginContract.IMeLoginView rbView) {
        super(rbView);
    }

    @Override
    public void login(String mobile, String code) {

        Bundle param = new Bundle();
        param.putString("action", "1");
        param.putString("mobile", mobile);
        param.putString("mcode", code);

        http.send("/api/v1.0/login", param, null, new HttpCallBack<MeLoginBean>() {

            @Override
            public void onSuccess(MeLoginBean result) {

                // The token is checked before the auth, but both branches call loginBack, so a
                // reply holding both reaches the view the same way.
                if(!TextUtils.isEmpty(result.getToken())){//直接有token，无需密码登录
                    rbView.loginBack(result);
                }else if(!TextUtils.isEmpty(result.getAuth())){//返回auth
                    rbView.loginBack(result);
                }else{
                    Boast.showText(pContext, result.getMsg());
                }
            }
        });
    }

    @Override
    public void getCode(String mobile) {

        // The mobile and method=GET travel in the query string, and the body Bundle is null; for
        // example, 13800000000 gives /api/v1.0/mcode?mobile=13800000000&method=GET.
        String url = String.format("/api/v1.0/mcode?mobile=%s&method=GET", mobile);

        http.send(url, null, null, new HttpCallBack<CodeBean>() {

            @Override
            public void onSuccess(CodeBean result) {
                rbView.codeBack(result);
            }
        });
    }
}
