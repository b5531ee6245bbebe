/*
 * Keeps a process-wide pool of RbWebView instances so a screen can reuse a WebView instead of
 * building a new one. Every view is built on a MutableContextWrapper, which lets a reused view be
 * rebased onto the calling context. mContext holds the caller's context only during
 * getWebViewInstance, so that createRbWebView can use it; otherwise createRbWebView falls back to
 * the application context. A pooled view with no parent counts as free.
 */
package cn.com.zennotor.lib.core.webkit;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.tool.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description WebView 创建的管理器. 提高复用率.<br/>
 * 创建不同的WebView实例<br/>
 */

public class RbWebViewHelper {


    private static RbWebViewHelper helper;
    private final String TAG = "RbWebViewHelper";
    private List<RbWebView> webViews;
    private Context mContext;

    public RbWebViewHelper() {
        webViews = new ArrayList<RbWebView>();
    }

    public static RbWebViewHelper get() {
        if (helper == null) {
            synchronized (RbWebViewHelper.class) {
                if (helper == null) {
                    helper = new RbWebViewHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The index of the view chosen for reuse in the current call; it is reset to 0 at the start of
     * each call.
     */
    int flag = 0;
    /**
     * 获取 WebView 的实例
     *
     * @return WebView 实例
     */
    public RbWebView getWebViewInstance(Context context) {
        mContext = context;
        RbWebView result = null;
        flag = 0;
        // A parentless view found while flag is 0 becomes the result, and flag takes its index.
        // Once flag is non-zero, later parentless views are removed, and i is decremented to stay
        // in step with the shifted list. Example: for [attached, free B, free C], B is reused at
        // i=1 and C is removed.
        for (int i = 0; i < webViews.size(); i++) {
            RbWebView webView = webViews.get(i);
            ViewParent parent = webView.getParent();
            if (parent == null) {
                //没有父容器的 WebView 视为空闲: 按 flag 决定复用还是从列表移除
                if (flag != 0) {
                    webViews.remove(webView);
                    i--;
                } else {
                    LogUtils.v(TAG, "使用已空闲的WebView");
                    result = webView;
                    ((MutableContextWrapper) result.getContext()).setBaseContext(context);
                    result.setIdle(true);
                    // 复用的 WebView 不带上一个页面设置的无图模式和字体缩放, 与新建的一样
                    result.getSettings().setBlockNetworkImage(false);
                    result.getSettings().setTextZoom(RbConst.WEB_VIEW_TEXT_ZOOM);
                    flag = i;
                }
            }
        }
        if (null == result) {
            // The new view is also added to the pool. It has no parent until the caller attaches
            // it.
            result = createRbWebView();
            LogUtils.v(TAG, "暂无空闲WebView，已创建新的WebView");
        }
        // 单例不持有调用方（如 Activity）的 Context
        mContext = null;
        return result;
    }


    /**
     * 初始化一定量的 WebView 实例.
     *
     * @param count WebView 的数量.
     */
    public void initWebViewInstance(int count) {
        //1.初始化一定数量的 WebView 实例.
        for (int i = 0; i < count; i++) {
            createRbWebView();
        }
    }

    private RbWebView createRbWebView() {
        if (null == mContext) {
            mContext = RbApplication.get();
        }
        //2.创建一个 WebView
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RbWebView result = new RbWebView(new MutableContextWrapper(mContext));
        result.setIdle(false);
        result.setLayoutParams(lp);
        webViews.add(result);

        return result;
    }
}
