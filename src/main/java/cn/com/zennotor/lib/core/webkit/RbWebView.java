/*
 * A WebView subclass that applies one fixed configuration in all three constructors and reports
 * scroll movement. Each scroll change is passed to the registered callback both as the step delta
 * and as a running total. A finger-down touch resets that total, so it covers one gesture plus any
 * fling after it. Downloads go to whatever app handles ACTION_VIEW for the URL instead of being
 * fetched in the view. The idle flag is only stored here; RbWebViewHelper sets it.
 */
package cn.com.zennotor.lib.core.webkit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.tool.RbUtils;

import java.io.File;

/**
 * Description 自定义的 WebView 的一个默认封装, 以实现当前 App 的一些业务.<br/>
 */

public class RbWebView extends WebView {

    /**
     * Scroll totals since the last ACTION_DOWN; they are updated only while a scroll callback is
     * set.
     */
    private int incrementX;
    private int incrementY;

    private boolean idle;

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public RbWebView(Context context) {
        super(context);
        initSetting();
    }

    public RbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSetting();
    }

    public RbWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSetting();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: the view scrolls from t=100 to t=130, so y=30. If the gesture had already moved
        // 50, incrementY becomes 80 and onScroll receives (0, 30, 0, 80).
        if (null != mOnScrollChangedCallback) {
            int x = l - oldl;
            int y = t - oldt;
            incrementX += x;
            incrementY += y;
            mOnScrollChangedCallback.onScroll(x, y, incrementX, incrementY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is handled here; every event still goes to super so normal scrolling
        // and clicks keep working.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                incrementX = 0;
                incrementY = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Runs from every constructor, so a view built by the pool or inflated from XML gets the same
     * settings.
     */
    private void initSetting() {
        setDownloadListener(new OnDownloadListener());
        WebSettings webSetting = getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); //允许js弹出窗口
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        //设置是否开启  App Cache
        webSetting.setAppCacheEnabled(true);
        // The app cache goes into a webView subfolder under the client cache path.
        webSetting.setAppCachePath(RbConst.CLIENT_CACHE_PATH + File.separator + "webView");
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        //设置不保存密码
        webSetting.setSavePassword(false);
        //设置缓存模式，不使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        /**
         * 加载来源HTTPS与HTTP混合的内容。
         * WebSettings.MIXED_CONTENT_NEVER_ALLOW 不允许任何不安全的内容；
         * WebSettings.MIXED_CONTENT_ALWAYS_ALLOW 允许所有的内容，包括不安全的内容；
         * WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE 兼容模式，只允许部分不安全的内容
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21. With NEVER_ALLOW, HTTP subresources on
            // an HTTPS page are blocked.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Below API 17 the system-injected JS interfaces are removed. The calls are wrapped so a
        // failure only prints a stack trace and initialisation continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                // 4.2以下的版本移除系统注入的 JS 接口
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        String oldUA = webSetting.getUserAgentString();
        // The app tag and version are appended to the default agent: an old agent U with tag T and
        // version V becomes "U Android/T/V".
        String newUA = String.format("%s Android/%s/%s", oldUA, AppInitConfigure.get().getWebViewUserAgent(), RbUtils.getVersionName(getContext()));

        webSetting.setUserAgentString(newUA);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        /**
         * Step deltas come first, then the totals accumulated since the last touch-down.
         */
        void onScroll(int incrementX, int incrementY, int accIncrementX, int accIncrementY);
    }

    private class OnDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                // If no app can open the URL, the exception is only printed and nothing is
                // downloaded.
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }
}
