/*
 * One page of the Moments pager, showing a subject's link in a WebView inside a swipe-to-refresh
 * layout. The layout and web view are built on the first onCreateView and reused on later calls.
 * They are detached from any old parent before being returned, and are reloaded when the web view
 * is idle. Link taps are intercepted: the app's own http links open ArticleActivity, and anything
 * else goes to an external app. Page file-chooser requests go out through startActivityForResult
 * and come back through onActivityResult to the WebView's callback. Pulling down reloads the page,
 * and the spinner stops when a page finishes.
 */
package cn.com.zennotor.party.moments.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.RbFragment;
import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;
import cn.com.zennotor.lib.core.view.util.MediaUtility;
import cn.com.zennotor.lib.core.webkit.RbLineProgressBar;
import cn.com.zennotor.lib.core.webkit.RbWebChromeClient;
import cn.com.zennotor.lib.core.webkit.RbWebView;
import cn.com.zennotor.lib.core.webkit.RbWebViewClient;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.js.GxrbJsInterface;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.view.DialogExt;

import java.io.File;

public class MomentSubjectFragment extends RbFragment {
  RbSwipeRefreshLayout rootView;
  RbWebView webView;
  RbWebChromeClient webChromeClient;

  /**
   * Set only by newInstance and dereferenced in onCreateView, so instances must be created through
   * newInstance.
   */
  InitBean.PageSubjectBean subjectBean;

  /**
   * Start time for the elapsed-time log lines in onCreateView and the page callbacks.
   */
  long createViewTime;

  public MomentSubjectFragment() {
  }

  public static MomentSubjectFragment newInstance(InitBean.PageSubjectBean subjectBean) {

    MomentSubjectFragment subjectFragment = new MomentSubjectFragment();
    subjectFragment.subjectBean = subjectBean;
    return subjectFragment;

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // The token-bearing url is rebuilt on every call, while the log lines below print the plain
    // link.
    String url = MeHelper.with(getContext()).addTokenForUrl(subjectBean.getLink());
    createViewTime = System.currentTimeMillis();

    LogUtils.v(TAG, "url: " + subjectBean.getLink());
    LogUtils.v(TAG, "subject.bean: " + subjectBean);

    // The views survive in fields while the fragment instance lives, so this block runs only on
    // the first onCreateView.
    if(rootView == null){
      rootView = (RbSwipeRefreshLayout) inflater.inflate(R.layout.fragment_moment_subject, null);
      rootView.setOnRefreshListener(new RefreshListener());
      rootView.setColorSchemeResources(R.color.rb_swipe_refresh_1, R.color.rb_swipe_refresh_2,
              R.color.rb_swipe_refresh_3, R.color.rb_swipe_refresh_4);

      webView = RbWebViewHelper.get().getWebViewInstance(getActivity());

      LogUtils.v(TAG, "getWebViewInstance: " + (System.currentTimeMillis() - createViewTime));

      rootView.addView(webView);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setWebViewClient(new MyWebViewClient(getActivity()));
      webChromeClient = new MyWebChromeClient(getActivity());
      webChromeClient.setGestureTextSizeAdjust(false);
      webView.setWebChromeClient(webChromeClient);
      // Exposes GxrbJsInterface to page scripts as the global object "gxrb".
      webView.addJavascriptInterface(new GxrbJsInterface(webView), "gxrb");

      webView.loadUrl(url);
    }

    if(webView.isIdle()){
      LogUtils.v(TAG, "onCreateView webView 空闲的");

      webView.loadUrl(url);

    }

    // A reused rootView may still be attached to the previous container, and a view can have only
    // one parent, so it is detached before being returned.
    ViewGroup mViewGroup = (ViewGroup) rootView.getParent();

    if (mViewGroup != null) {
      mViewGroup.removeView(rootView);
    }

    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Detaches the retained root view so its parent does not keep it after the fragment is gone.
    if (rootView != null) {
      ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
      if (mViewGroup != null) {
        mViewGroup.removeView(rootView);
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == RbWebChromeClient.REQUEST_FILE_PICKER){
      ValueCallback<Uri[]> fileCallback = webChromeClient.getFilePathCallback();
      if(fileCallback != null){
        // A cancelled pick or missing data gives null, which ends the pending chooser request
        // without a file.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

        if(result != null){

          // The content Uri is turned into a file path and back into a file Uri before it is
          // handed to the page.
          String path = MediaUtility.getPath(getContext(), result);
          Uri uri = Uri.fromFile(new File(path));
          fileCallback.onReceiveValue(new Uri[]{uri});

        }else {
          fileCallback.onReceiveValue(null);
        }
        // Cleared so that a later result cannot reach a callback that has already been answered.
        webChromeClient.setFilePathCallback(null);
      }
    }
  }

  private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
      // The spinner started by the pull is stopped in MyWebViewClient.onPageFinished.
      webView.reload();
    }
  }

  private class MyWebViewClient extends RbWebViewClient{

    public MyWebViewClient(Activity context) {
      super(context);
    }

    @Override
    protected RbLineProgressBar getProgressBar() {
      return null;
    }

    /**
     * Every URL is handled here, and the WebView never navigates by itself. Non-http schemes and
     * pages that are not the app's own go to an external app, and the app's http or https links
     * open in ArticleActivity.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (!url.startsWith("http") || !MeHelper.isAppUrl(url)) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          view.getContext().startActivity(intent);
        } catch (Exception ex) {
          // No app handles the scheme: offer to download it
          if (url.startsWith("h59c047d5")) {
            DialogExt dialogExt = new DialogExt(MomentSubjectFragment.this.getActivity());
            dialogExt.showAlertDialogForDownload(MomentSubjectFragment.this.getString(R.string.home_download_ggjpay_url),
                    MomentSubjectFragment.this.getString(R.string.home_download_ggjpay_msg));
          }
        }
      } else {
        // The app's own links open in ArticleActivity instead of this embedded web view.
        Intent intent = new Intent(MomentSubjectFragment.this.getContext(), ArticleActivity.class);
        intent.putExtra("url", url);
        MomentSubjectFragment.this.getContext().startActivity(intent);
      }
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      LogUtils.v(MomentSubjectFragment.this.TAG, "onPageStarted: " + (System.currentTimeMillis() - createViewTime));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      LogUtils.v(MomentSubjectFragment.this.TAG, "onPageFinished: " + (System.currentTimeMillis() - createViewTime));

      // Stops the spinner for both pull-to-refresh reloads and ordinary loads.
      rootView.setRefreshing(false);
    }
  }

  private class MyWebChromeClient extends RbWebChromeClient{

    public MyWebChromeClient(Activity context) {
      super(context);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> fileCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      // Stored in the parent's field, which onActivityResult reads through getFilePathCallback.
      // The chooser is started from the fragment so that its result arrives in this fragment's
      // onActivityResult, and returning true tells the WebView the request is being handled.
      mFilePathCallback = fileCallback;
      MomentSubjectFragment.this.startActivityForResult(Intent.createChooser(getChooserIntent(), "Chooser"), REQUEST_FILE_PICKER);
      return true;
    }
  }

}
