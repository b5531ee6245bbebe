package cn.com.zennotor.party.me.tool;

import android.content.Context;
import android.net.Uri;

import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.model.MeLoginDao;
import cn.com.zennotor.party.ui.WelcomeActivity;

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
     * Whether the url is one of the app's own pages: on the host of the server setting, or on a host
     * whose links WelcomeActivity opens. Only these get the token and the page bridge.
     */
    public static boolean isAppUrl(String url) {
        String host = Uri.parse(url).getHost();
        String serverHost = Uri.parse(App.get().getString(R.string.server_url)).getHost();
        return WelcomeActivity.isGxrbUrl(url) || (host != null && host.equalsIgnoreCase(serverHost));
    }

    /**
     * A URL already containing "token" anywhere, or not one of the app's own pages, is returned
     * unchanged. Example: "http://news.example/b?id=1" becomes
     * "http://news.example/b?id=1&method=get&token=T".
     */
    public String addTokenForUrl(String url) {
        if (url.contains("token") || !isAppUrl(url)) {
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
