/*
 * Exposes native operations to JavaScript running in a WebView. Page scripts can read the
 * logged-in user's info, wrapped in an AES-encrypted JSON envelope, send a logout broadcast, close
 * the hosting activity or reload the page. The one-argument getUserInfo builds on the no-argument
 * one: it takes that plain string and encrypts it with a fresh IV. cleanUserInfo simply reuses
 * logout.
 */
package cn.com.zennotor.party.js;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.encryption.Aes;
import cn.com.zennotor.lib.core.encryption.EncryptConfig;
import cn.com.zennotor.lib.core.js.RbJsInterface;
import cn.com.zennotor.lib.core.model.CoatOutBean;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.me.ui.MeLoginActivity;

import com.google.gson.Gson;

public class GxrbJsInterface extends RbJsInterface {

  public GxrbJsInterface(WebView webView) {
    super(webView);
  }

  @JavascriptInterface
  @Override
  public void onMenuShare(String target, String title, String desc, String link, String imgUrl, String success) {
    // 分享

  }

  @JavascriptInterface
  @Override
  public String getUserInfo() {
    MeLoginBean userBean = MeHelper.with(mContext).getUserBean();
    // Returns the bean's string form without encryption; the one-argument overload encrypts this
    // same value.
    return userBean.toString();
  }

  // 未登录时返回 "0"；logoutType 为 "1" 时同时打开登录页
  public final String LOGOUT_TYPE_NOT_LOGIN = "0";
  public final String LOGOUT_TYPE_NEED_LOGIN = "1";

  @JavascriptInterface
  public String getUserInfo(String logoutType) {

    // When logged out, "0" returns "0" at once, and "1" also opens the login screen before
    // returning "0". Any other value falls through and still builds the encrypted envelope.
    if (!MeHelper.with(mContext).isLogin()) {
      switch (logoutType) {
        case LOGOUT_TYPE_NOT_LOGIN:
          return LOGOUT_TYPE_NOT_LOGIN;
        case LOGOUT_TYPE_NEED_LOGIN:
          Intent intent = new Intent(mContext, MeLoginActivity.class);
          mContext.startActivity(intent);
          return LOGOUT_TYPE_NOT_LOGIN;
        default:
        // nothing to do
      }
    }

    // 数据封装
    CoatOutBean outBean = new CoatOutBean();
    // A new IV is generated on each call and sent in the envelope alongside the data it was used
    // to encrypt.
    String iv = EncryptConfig.newEncryptIV();
    outBean.setIv(iv);
    outBean.setEnc(EncryptConfig.isEncryptForSubmit());
    outBean.setAppname(EncryptConfig.getAppName());

    String encInfo;
    try {
      String info = getUserInfo();

      encInfo = Aes.encText(info, EncryptConfig.getEncryptKeys(), iv.getBytes());
      outBean.setData(encInfo);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return new Gson().toJson(outBean);
  }

  @JavascriptInterface
  public void logout() {
    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
    // Only receivers registered in this app with LocalBroadcastManager for this action receive it.
    Intent intent = new Intent("cn.com.zennotor.party.user.logout");
    manager.sendBroadcast(intent);
  }

  @JavascriptInterface
  public void closeCurrentView() {
    Activity act = (Activity) mContext;
    if (act != null) {
      act.finish();
    }
  }

  @JavascriptInterface
  public void refreshMainController() {
    // Bridge calls come on the bridge thread; the WebView must be used on its own thread.
    webView.post(new Runnable() {
      @Override
      public void run() {
        webView.reload();
      }
    });
  }

  @JavascriptInterface
  public void cleanUserInfo() {
    logout();
  }
}
