package cn.com.zennotor.party.me.tool;

import android.content.Context;

import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.model.MeLoginDao;

import java.util.List;

/**
 * 登录
 */

public class MeHelper {
    /**
     * A stored user loaded into userBean counts as logged in; clearUser sets this false.
     */
    private boolean isLogin;
    private MeLoginBean userBean;
    private MeLoginDao dao;
    private static MeHelper helper;


    /**
     * Returns one shared instance; the Context is used only to build the DAO on first call.
     */
    public static MeHelper with(Context context) {
        if (helper == null) {
            synchronized(MeHelper.class) {
                if (helper == null) {
                    helper = new MeHelper(context);
                }
            }
        }
        return helper;
    }

    private MeHelper(Context context) {
        dao = new MeLoginDao(context);
        initUserBean();
    }

    /**
     * With several stored rows, the first one returned by queryAll becomes the current user; with
     * none, userBean stays null.
     */
    private void initUserBean() {
        List<MeLoginBean> beans = dao.queryAll(false);
        LogUtils.v("----UserHelper------", "login.bean: " + beans);
        if (beans.size() > 0) {
            userBean = beans.get(0);
            isLogin = true;
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void clearUser() {
        isLogin = false;
        userBean = null;
        dao.delete(dao.queryAll(true));
    }

    /**
     * Unlike getMobile, this does not check isLogin, so a stored token is returned after restart.
     */
    public String getToken() {
        return userBean != null ? userBean.getToken() : null;
    }

    public String getMobile() {
        return isLogin() && userBean != null ? userBean.getMobile() : null;
    }

    public MeLoginBean getUserBean() {
        return userBean;
    }

    public void saveLoginBean(MeLoginBean bean) {
        isLogin = true;
        userBean = bean;
        dao.save(bean, "mobile");
    }

    /**
     * A URL already containing "token" anywhere is returned unchanged. Example: "a/b?id=1" becomes
     * "a/b?id=1&method=get&token=T", and "a/b" becomes "a/b?method=get&token=T".
     */
    public String addTokenForUrl(String url) {
        if (url.contains("token")) {
            return url;
        }
        String token = getToken();
        if (url.contains("?")) {
            if (!url.contains("method")) {
                url = String.format("%s&method=get&token=%s", url, token);
            } else {
                url = String.format("%s&token=%s", url, token);
            }
        } else {
            url = String.format("%s?method=get&token=%s", url, token);
        }
        return url;
    }
}
