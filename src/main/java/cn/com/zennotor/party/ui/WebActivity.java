/*
 * Web page screen that loads the url from its intent into the inherited WebView, with an optional
 * title bar, a JavaScript interface named gxrb and its own client. The client hands non-http and
 * non-app links to other apps through the system. For app links it either opens a new instance of
 * the same activity class or lets the WebView navigate in place, depending on
 * isOpenActivityForLink. Page-finished events go to an empty hook that can be overridden.
 */
package cn.com.zennotor.party.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.RbWebWithTitleActivity;
import cn.com.zennotor.lib.core.view.RbTitleView;
import cn.com.zennotor.lib.core.webkit.RbLineProgressBar;
import cn.com.zennotor.lib.core.webkit.RbWebViewClient;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.js.GxrbJsInterface;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.view.DialogExt;

/**
 * 公用H5页面
 */
public class WebActivity extends RbWebWithTitleActivity {
    protected boolean isOpenActivityForLink;
    protected boolean titleViewVisible;
    private MyWebViewClient myWebViewClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getUrl();
        // Defaults to true, so without this extra every app link opens in a new screen.
        isOpenActivityForLink = getIntent().getBooleanExtra("isOpenActivityForLink", true);
        RbTitleView titleView = getTitleView();
        titleViewVisible = getIntent().getBooleanExtra("titleViewVisible", true);
        if (titleViewVisible) {
            titleView.setVisibility(View.VISIBLE);
            String title = getIntent().getStringExtra("title");
            // A missing or empty title falls back to the app name.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            titleView.setTitle(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        LogUtils.v("WebActivity", "load url: " + url);

        myWebViewClient = new MyWebViewClient(act);
        webView.setWebViewClient(myWebViewClient);
        webView.addJavascriptInterface(new GxrbJsInterface(webView), "gxrb");

        webView.loadUrl(url);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.bind(act);
    }

    /**
     * Returning true stops the current WebView from loading the link, and act.getClass() makes a
     * subclass reopen itself rather than a plain WebActivity; returning false lets the WebView
     * navigate in place.
     */
    protected boolean onWebShouldOverrideUrlLoading(WebView view, String url) {
        if (isOpenActivityForLink) {
            Intent activityIntent = new Intent(act, act.getClass());
            activityIntent.putExtra("url", url);
            act.startActivity(activityIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empty hook called from the client's onPageFinished after the base handling; overriding it is
     * how a subclass reacts to finished pages.
     */
    protected void onWebPageFinished(WebView view, String url) {
    }

    private class MyWebViewClient extends RbWebViewClient {

        private MyWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link that does not start with http, or an http link that MeHelper does not treat
            // as an app URL, goes to an external app, and true is returned either way so the
            // WebView never loads it.
            if (!url.startsWith("http") || !MeHelper.isAppUrl(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(intent);

                } catch (Exception e) {
                    // Starting the external app fails when nothing handles the link; only links
                    // with this prefix get a download prompt, and other failures show nothing.
                    if (url.startsWith("h59c047d5")) {
                        DialogExt dialogExt = new DialogExt(act);
                        dialogExt.showAlertDialogForDownload(getString(R.string.home_download_ggjpay_url), getString(R.string.home_download_ggjpay_msg));
                    }
                }

                return true;
            } else {
                // Stores the link as the current url before deciding whether to open a new screen
                // or navigate in place.
                setUrl(url);
                return onWebShouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onWebPageFinished(view, url);
        }

        @Override
        protected RbLineProgressBar getProgressBar() {
            // Gives the base client the activity's progress bar to update while pages load.
            return WebActivity.this.progressBar;
        }
    }
}
