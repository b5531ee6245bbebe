/*
 * Shows a web page in a full-height WebView under a title bar and routes every link the page
 * follows. getWebView builds the view through RbWebViewHelper, transparent at first. onCreate sets
 * the title, adds a token to the URL, installs the link client and a JS bridge, then adds the view
 * to the root layout, and the chrome client fades the view in as the page loads. Links go to the
 * system unless they are the app's own http links, which load here or in a new ArticleActivity;
 * onDestroy detaches the WebView.
 */
package cn.com.zennotor.party.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.RbWebActivity;
import cn.com.zennotor.lib.core.webkit.RbLineProgressBar;
import cn.com.zennotor.lib.core.webkit.RbWebChromeClient;
import cn.com.zennotor.lib.core.webkit.RbWebViewClient;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.js.GxrbJsInterface;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.view.DialogExt;
import cn.com.zennotor.party.view.TitleView;

public class ArticleActivity extends RbWebActivity {

    @Bind(R.id.rl_root)
    RelativeLayout rl_root;
    @Bind(R.id.title_view)
    TitleView title_view;
    @Bind(R.id.iv_web_view_default)
    ImageView iv_web_view_default;

    /**
     * Read from the intent, default false; when true, in-app links open a new ArticleActivity
     * instead of loading here.
     */
    protected boolean isOpenActivityForLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenActivityForLink = getIntent().getBooleanExtra("isOpenActivityForLink", false);
        String title = getIntent().getStringExtra("title");
        // A null or empty title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.app_name);
        }
        title_view.setTitle(title);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
        title_view.getTitleView().setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        title_view.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the loaded URL carries the token; the log shows the plain one from getUrl.
        String url = getUrl();
        url = MeHelper.with(act).addTokenForUrl(url);
        LogUtils.v(TAG, "load url: " + getUrl());
        webView.setWebViewClient(new MyWebViewClient(act));
        webView.addJavascriptInterface(new GxrbJsInterface(webView), "gxrb");
        webView.setVerticalScrollBarEnabled(true);
        webView.loadUrl(url);

        // The WebView is not part of the layout, so it appears only once it is added here.
        rl_root.addView(webView);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs right after inflation, because the bound ids are required and must already exist.
        ButterKnife.bind(act);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Alpha starts at 0 and reaches 1 only at 100% progress, so this keeps a page whose load
        // stopped short from staying faded.
        webView.setAlpha((float)1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.setVerticalScrollBarEnabled(false);
        // Android rejects adding a view that still has a parent, so the WebView is detached here.
        ViewParent parent = webView.getParent();
        if (parent != null) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(webView);
            LogUtils.v(TAG, "WebView parent is not null");
        } else {
            LogUtils.v(TAG, "WebView parent is null");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_article;
    }

    @Override
    protected WebView getWebView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placed below title_view, so the page never covers the title bar.
        lp.addRule(RelativeLayout.BELOW, R.id.title_view);

        webView = RbWebViewHelper.get().getWebViewInstance(act);
        // MyWebChromeClient raises this with load progress.
        webView.setAlpha((float)0);
        webView.setLayoutParams(lp);
        return webView;
    }

    @Override
    protected RbWebChromeClient getWebChromeClient() {
        return new MyWebChromeClient(act, progressBar);
    }

    private class MyWebViewClient extends RbWebViewClient {
        private MyWebViewClient(Activity activity) {
            super(activity);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Goes to the system for any non-http URL, or any http URL that MeHelper does not
            // claim; for example, a tel: link fails the first test.
            if (!url.startsWith("http") || !MeHelper.isAppUrl(url)) {
                try {
                    // 以下固定写法
                    final Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(intent);
                } catch (Exception e) {
                    // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    if (url.startsWith("h59c047d5")) {
                        // Reached only for URLs with the prefix checked above when no app took the
                        // intent; other failures are dropped.
                        DialogExt dialogExt = new DialogExt(act);
                        dialogExt.showAlertDialogForDownload(getString(R.string.home_download_ggjpay_url), getString(R.string.home_download_ggjpay_msg));
                    }
                }
            } else {
                // Stores the plain URL, before the token is added.
                setUrl(url);
                String tokenUrl = MeHelper.with(getContext()).addTokenForUrl(url);
                LogUtils.v(TAG, "shouldOverrideUrlLoading.url: " + url);
                if (isOpenActivityForLink) {
                    // The child gets only the tokenized url: without isOpenActivityForLink it
                    // loads later links inline, and without a title it shows the app name.
                    Intent intent = new Intent(ArticleActivity.this.act, ArticleActivity.class);
                    intent.putExtra("url", tokenUrl);
                    ArticleActivity.this.startActivity(intent);
                } else {
                    view.loadUrl(tokenUrl);
                }
            }
            // Always true, so the WebView never navigates on its own.
            return true;
        }

        @Override
        protected RbLineProgressBar getProgressBar() {
            return ArticleActivity.this.progressBar;
        }
    }

    private class MyWebChromeClient extends RbWebChromeClient {

        public MyWebChromeClient(Activity activity, RbLineProgressBar progressBar) {
            super(activity, progressBar);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Maps progress 0–100 to alpha 0–1; at 50 the page is half opaque.
            ArticleActivity.this.webView.setAlpha(newProgress / 100f);
        }

        @Override
        protected RbLineProgressBar getProgressBar() {
            return ArticleActivity.this.progressBar;
        }
    }
}
