/*
 * Hosts a WebView set up from intent extras and stored user settings. onCreate reads the extras
 * and builds the chrome client, then setContentView finds the WebView and progress bar, applies
 * image blocking and text zoom, installs both clients and a JavaScript bridge, loads the url and
 * can turn on pinch-to-resize text. Back presses go through the WebView history first, file-picker
 * results are passed to the chrome client's pending callback, and pinch changes to text zoom are
 * saved so that later instances start with them.
 */
package cn.com.zennotor.lib.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.js.RbJsInterface;
import cn.com.zennotor.lib.core.tool.NetworkUtils;
import cn.com.zennotor.lib.core.view.RbZoomTouch;
import cn.com.zennotor.lib.core.view.util.MediaUtility;
import cn.com.zennotor.lib.core.webkit.RbLineProgressBar;
import cn.com.zennotor.lib.core.webkit.RbWebChromeClient;
import cn.com.zennotor.lib.core.webkit.RbWebViewClient;

import java.io.File;

/**
 * 包含了基础的功能的WebActivity
 * 自定义布局示例：
 * <pre>
 * {@code &&lt;RelativeLayout
 * android:layout_width="match_parent"
 * android:layout_height="match_parent">
 *     &&lt;LinearLayout
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent"
 *     android:orientation="vertical">
 *         &&lt;webkit.RbLineProgressBar
 *         android:id="@+id/progress_bar"
 *         android:background="@color/transparent"
 *         android:layout_width="match_parent"
 *         android:layout_height="1dp"
 *         android:padding="0dp"/>
 *         &&lt;WebView
 *         android:id="@+id/web_view"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:layout_weight="1"/>
 *     &&lt;/LinearLayout>
 * &&lt;/RelativeLayout>
 * }</pre>
 *
 */
public class RbWebActivity extends RbActivity {

    /**
     * Change in text zoom, in percent, for each pinch gesture.
     */
    public static final int		    TEXT_SIZE_LEVEL	    = 	25;

    protected RbLineProgressBar progressBar;
    protected WebView           webView;

    protected boolean           exitActivityForBackPressed;
    protected boolean           gestureTextSizeAdjust;

    private String              url;
    private RbWebChromeClient   webChromeClient;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // exitActivityForBackPressed defaults to false and gestureTextSizeAdjust to true; without
        // a url extra, url is null.
        exitActivityForBackPressed = getIntent().getBooleanExtra("exitActivityForBackPressed", false);
        gestureTextSizeAdjust = getIntent().getBooleanExtra("gestureTextSizeAdjust", true);
        url = getIntent().getStringExtra("url");

        // Must run after super.onCreate, which sets act, and before setContentView, which hands
        // this client to the WebView.
        webChromeClient = getWebChromeClient();

        setContentView(getContentView());
    }



    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        webView = getWebView();
        progressBar = findViewById(R.id.progress_bar);

        // A subclass that uses another layout must keep a WebView with id web_view or override
        // getWebView.
        if(webView == null) {
            throw new RuntimeException("找不到id为web_view的WebView控件");
        }

        initWebViewSettings();

        WebSettings settings = webView.getSettings();
        RbFavoriteSetting favoriteSetting = RbFavoriteSetting.get(act);
        int textZoom = favoriteSetting.getWebViewTextZoom();
        // The stored zoom is applied only when it differs from RbConst.WEB_VIEW_TEXT_ZOOM;
        // otherwise the WebView keeps its own setting.
        if(textZoom != RbConst.WEB_VIEW_TEXT_ZOOM) {
            settings.setTextZoom(textZoom);
        }

        settings.setJavaScriptEnabled(true);

        webView.setLongClickable(true);
        webView.setWebViewClient(new MyWebViewClient(act));
        webView.setWebChromeClient(webChromeClient);

        // Pages reach the RbJsInterface object through the JavaScript global named gxrb.
        webView.addJavascriptInterface(new RbJsInterface(webView), "gxrb");

        // The url is loaded only here, so setUrl has an effect only if it is called before
        // setContentView.
        webView.loadUrl(url);

        if(isGestureTextSizeAdjust()) {
            RbZoomTouch zoomTouch = new RbZoomTouch();
            zoomTouch.setOnZoomListener(new OnZoom());
            webView.setOnTouchListener(zoomTouch);
        }
    }



    protected int         getContentView()    { return R.layout.rb_activity_web; }
    protected WebView     getWebView()        { return findViewById(R.id.web_view); }
    protected RbWebChromeClient getWebChromeClient() {
        return new MyWebChromeClient(act);
    }

    /**
     * 是否通过手势捏合响应放大缩小操作
     */
    protected boolean isGestureTextSizeAdjust() { return gestureTextSizeAdjust; }



    // region 重载或回调

    @Override
    public void onBackPressed() {
        // With history present and no exit flag, the press stays in the page: it goes back if
        // onBackPressedForWebView returns true and is swallowed otherwise. On the first loaded
        // page canGoBack is false, so the activity handles the press as usual.
        if ((!webView.canGoBack()) || exitActivityForBackPressed) {
            super.onBackPressed();
        } else {
            if(onBackPressedForWebView()) {
                webView.goBack();
            }
        }
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    protected boolean onBackPressedForWebView() {
        return true;
    }

    // endregion



    private class MyWebChromeClient extends RbWebChromeClient {
        private MyWebChromeClient(Activity act) {
            super(act);
        }
        @Override
        protected RbLineProgressBar getProgressBar() {
            // Reads the activity field at call time, so both clients update whatever bar the field
            // holds then.
            return progressBar;
        }
    }

    private class MyWebViewClient extends RbWebViewClient {
        private MyWebViewClient(Activity act) {
            super(act);
        }
        @Override
        protected RbLineProgressBar getProgressBar() {
            return RbWebActivity.this.progressBar;
        }
    }

    /** 初始化WebView的设定 */
    private void initWebViewSettings() {
        WebSettings webSetting = webView.getSettings();

        // Images are blocked only on 2G, 3G or 4G when the user has turned off image loading for
        // mobile networks; other network states leave the setting unchanged.
        int networkState = NetworkUtils.getNetworkCode(act);
        // 如果是移动网络，读取配置查看是否无图模式
        if (networkState == NetworkUtils.NETWORK_2G
                || networkState == NetworkUtils.NETWORK_3G
                || networkState == NetworkUtils.NETWORK_4G) {
            RbFavoriteSetting favoriteSetting = RbFavoriteSetting
                    .get(act);
            boolean isLoadImage = favoriteSetting.isLoadImageModeBy2G3G();
            if (!isLoadImage) {
                webSetting.setBlockNetworkImage(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RbWebChromeClient.REQUEST_FILE_PICKER) {

            ValueCallback<Uri[]> filePathCallback = webChromeClient.getFilePathCallback();

            if (null != filePathCallback) {
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

                if (result != null) {
                    // The content Uri is resolved to a file path and wrapped again as a file Uri
                    // before being passed back.
                    String path = MediaUtility.getPath(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                } else {
                    // The pending request is answered even on cancel, and the callback is cleared
                    // afterwards so a later result cannot reach a stale callback.
                    filePathCallback.onReceiveValue(null);
                }

                webChromeClient.setFilePathCallback(null);
            }
        }
    }

    private class OnZoom implements RbZoomTouch.OnZoomListener {

        @Override
        public void onZoom(float scaleValue) {
            RbFavoriteSetting setting = RbFavoriteSetting.get(act);
            int textSize = setting.getWebViewTextZoom();
            // Starting from 100, a pinch in gives 75 and stops there; a pinch out climbs to 125,
            // 150, 175 and 200, then stops. A scale of exactly 1 writes back the unchanged value.
            if (scaleValue < 1) {
                if (textSize <= 75) {
                    return;
                }
                textSize -= TEXT_SIZE_LEVEL;
            } else if (scaleValue > 1) {
                if (textSize >= 200) {
                    return;
                }
                textSize += TEXT_SIZE_LEVEL;
            }

            webView.getSettings().setTextZoom(textSize);
            // Saving the value makes the next setContentView apply the same zoom.
            setting.setWebViewTextZoom(textSize);
        }
    }

    // region getter or setter

    public void setUrl(String url) {
        // Only stores the value; the WebView is not reloaded.
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    // endregion
}
