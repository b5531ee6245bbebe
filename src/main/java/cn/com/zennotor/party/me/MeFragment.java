/*
 * Shows the "me" section as a web page inside a swipe-to-refresh layout, under a custom title bar
 * with a settings button. The root view and its WebView are built once and kept across
 * onCreateView calls. When the fragment is shown again, it reloads the tokenized URL from the init
 * bean only if the WebView is idle. MyWebViewClient routes links the page opens: app links go to
 * ArticleActivity and all others go to the system. The refresh spinner stops when a page finishes
 * loading.
 */
package cn.com.zennotor.party.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.presenter.FragmentGroupTag;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;
import cn.com.zennotor.lib.core.webkit.RbLineProgressBar;
import cn.com.zennotor.lib.core.webkit.RbWebChromeClient;
import cn.com.zennotor.lib.core.webkit.RbWebView;
import cn.com.zennotor.lib.core.webkit.RbWebViewClient;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.js.GxrbJsInterface;
import cn.com.zennotor.party.me.presenter.MeContract;
import cn.com.zennotor.party.me.presenter.MePresenter;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.me.ui.SettingActivity;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.view.DialogExt;
import cn.com.zennotor.party.view.TitleView;

@FragmentGroupTag(R.string.menu_me)
public class MeFragment extends GroupBaseFragment implements MeContract.IMeView {

  @Bind(R.id.title_view)
  TitleView title_view;
  @Bind(R.id.swipe_container)
  RbSwipeRefreshLayout swipe_container;
  /**
   * Obtained from RbWebViewHelper rather than inflated, and added to swipe_container in code.
   */
  RbWebView webView;

  MeContract.IMePresenter mePresenter;
  ViewGroup rootView;

  /**
   * Start time of the latest onCreateView, used as the zero point for the timing logs of WebView
   * creation and page start and finish.
   */
  long createViewTime;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mePresenter = new MePresenter(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    createViewTime = System.currentTimeMillis();
    // May be null; then no URL is loaded and the title bar is left unconfigured.
    final InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
    // rootView is a field and outlives the fragment's view, so inflation, binding and WebView
    // setup run only on the first call.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(R.layout.fragment_me, null);
      ButterKnife.bind(this, rootView);
      swipe_container.setOnRefreshListener(new MeFragment.RefreshListener());
      swipe_container.setColorSchemeResources(R.color.rb_swipe_refresh_1, R.color.rb_swipe_refresh_2,
              R.color.rb_swipe_refresh_3, R.color.rb_swipe_refresh_4);

      webView = RbWebViewHelper.get().getWebViewInstance(getActivity());
      LogUtils.v(TAG, "getWebViewInstance: " + (System.currentTimeMillis() - createViewTime));
      swipe_container.addView(webView);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.setWebViewClient(new MeFragment.MyWebViewClient(getActivity()));
      RbWebChromeClient webChromeClient = new RbWebChromeClient(getActivity());
      webChromeClient.setGestureTextSizeAdjust(false);
      webView.setWebChromeClient(webChromeClient);
      // Page scripts reach GxrbJsInterface's annotated methods under the name gxrb.
      webView.addJavascriptInterface(new GxrbJsInterface(webView), "gxrb");

      LogUtils.v(TAG, "webView.ua: " + webView.getSettings().getUserAgentString());

      // 首次加载时加载
      if (initBean != null) {
        String url = MeHelper.with(getContext()).addTokenForUrl(initBean.getPage5());
        LogUtils.v(TAG, "url: " + initBean.getPage5());
        webView.loadUrl(url);
      }
    }

    if (initBean != null) {

      // 每次切换的时候，如果webview 空闲时重新加载url
      if (webView.isIdle()) {
        String url = MeHelper.with(getContext()).addTokenForUrl(initBean.getPage5());
        webView.loadUrl(url);
        LogUtils.v(TAG, "onCreateView webView 空闲的");
      }

      title_view.getBackView().setVisibility(View.GONE);
      TextView titleText = title_view.getTitleView();
      String title = initBean.getPage5_title();
      // Falls back to app_name when page5_title is null or empty.
      if (TextUtils.isEmpty(title)) {
        title = getString(R.string.app_name);
      }
      titleText.setText(title);
      titleText.setTypeface(Typeface.SANS_SERIF);
      titleText.setTextSize(17);
      Drawable leftDrawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
      titleText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
      ImageView imageView = title_view.getMenuView();
      imageView.setVisibility(View.VISIBLE);
      imageView.setImageResource(R.drawable.title_setting);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), SettingActivity.class);
          getActivity().startActivity(intent);
        }
      });
    }
    // The cached rootView may still be attached to an earlier container. Detaching it lets it be
    // added again, because Android throws when adding a view that already has a parent.
    ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
    if (mViewGroup != null) {
      mViewGroup.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (rootView != null) {
      // Detaches the cached root from any container that still holds it.
      ViewGroup mViewGroup = (ViewGroup) rootView.getParent();
      if (mViewGroup != null) {
        mViewGroup.removeView(rootView);
      }
    }
  }

  private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    @Override
    public void onRefresh() {
      webView.reload();
    }
  }

  private class MyWebViewClient extends RbWebViewClient {

    public MyWebViewClient(Activity activity) {
      super(activity);
    }

    @Override
    protected RbLineProgressBar getProgressBar() {
      return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A non-http URL, or an http URL that MeHelper does not treat as an app URL, is handed to
      // the system with ACTION_VIEW.
      if (!url.startsWith("http") || !MeHelper.isAppUrl(url)) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
          view.getContext().startActivity(intent);
        } catch (Exception e) {
          if (url.startsWith("h59c047d5")) {
            DialogExt dialogExt = new DialogExt(MeFragment.this.getActivity());
            dialogExt.showAlertDialogForDownload(MeFragment.this.getString(R.string.home_download_ggjpay_url), MeFragment.this.getString(R.string.home_download_ggjpay_msg));
          }
        }
      } else {
        //内链处理
        Intent intent = new Intent(MeFragment.this.getContext(), ArticleActivity.class);
        intent.putExtra("url", url);
        MeFragment.this.getContext().startActivity(intent);
      }
      // Returning true in every branch stops the WebView from navigating itself, so this page
      // stays loaded.
      return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      LogUtils.v(MeFragment.this.TAG, "onPageStarted: " + (System.currentTimeMillis() - createViewTime));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      LogUtils.v(MeFragment.this.TAG, "onPageFinished: " + (System.currentTimeMillis() - createViewTime));
      // Stops the spinner started by a pull to refresh, which called webView.reload through
      // RefreshListener.
      swipe_container.setRefreshing(false);
    }
  }
}
