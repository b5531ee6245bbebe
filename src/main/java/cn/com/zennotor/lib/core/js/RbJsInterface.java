/*
 * Exposes client details to pages loaded in a WebView through methods marked @JavascriptInterface.
 * info and network return JSON built with Gson from device, app and network data, and
 * openImageBrower starts an image pager from page-supplied URLs. The context used by all of them
 * is resolved once in the constructor from the WebView.
 */
package cn.com.zennotor.lib.core.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.js.model.ClientInfoBean;
import cn.com.zennotor.lib.core.js.model.NetworkBean;
import cn.com.zennotor.lib.core.library.photoview.ui.ImagePagerActivity;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.NetworkUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客户端与页面交互的基类，包含有基本的接口，实现此接口的为显示的WebView，不能单独的使用。
 * <p>
 * 其它派生类可以实现相应的接口以便与页面交互
 * </p>
 * 
 * 
 */
public class RbJsInterface {

	protected WebView webView;
	protected Context mContext;

	public RbJsInterface(WebView webView) {
		this.webView = webView;
		// Unwraps a MutableContextWrapper to its base context, so mContext is the real host, which
		// openImageBrower later casts to Activity.
		mContext = webView.getContext() instanceof MutableContextWrapper
				? ((MutableContextWrapper) webView.getContext()).getBaseContext() : webView.getContext();
	}

	@JavascriptInterface
	public String info() {
	    Gson gson = new Gson();

		ClientInfoBean client = new ClientInfoBean();
		client.setApptype("android");
		client.setApiver("1.0");
		client.setAppver(RbUtils.getVersionName(getContext()));

		Resources resources = getContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// Screen size as width*height in pixels, e.g. 1080*1920.
		client.setResolution(dm.widthPixels + "*" + dm.heightPixels);
		client.setSysver(String.valueOf(Build.VERSION.SDK_INT));
		client.setUuid(DeviceUtils.getUuid());
		client.setTheme(String.valueOf(RbFavoriteSetting.get(getContext()).getDayNightMode()));
		return gson.toJson(client);
	}

	@JavascriptInterface
	public String network() {
		Gson gson = new Gson();
		NetworkBean netWorkBean = new NetworkBean();
		netWorkBean.setType(NetworkUtils.getNetworkState(mContext));
		netWorkBean.setIp(NetworkUtils.getLocalIpAddress());
		return gson.toJson(netWorkBean);
	}

	@JavascriptInterface
	public String getUserInfo() {
		return null;
	}

	public void onMenuShare(String target, String title, String desc,
			String link, String imgUrl, String success) {

	}

	/**
	 * 打开图片浏览，从指定的当前图片开始显示
	 * 
	 * @param urlsString
	 *            图片地址集合，以逗号(,)分隔
	 * @param currentUrl
	 *            当前图片地址
	 */
	@JavascriptInterface
	public void openImageBrower(final String urlsString, final String currentUrl) {
		// The context must be an Activity or this cast throws ClassCastException. JavaScript calls
		// arrive off the UI thread, so starting the activity is posted with runOnUiThread.
		Activity mainActivity = (Activity) mContext;
		mainActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent it = new Intent(mContext, ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<String>();
				int currentPos = 0;
				// With no list, the pager shows only currentUrl at index 0; otherwise the
				// comma-separated list is split and the start index is the position of currentUrl
				// in it, e.g. a,b,c with b starts at 1.
				if (TextUtils.isEmpty(urlsString)) {
					urls.add(currentUrl);
				} else {
					List<String> _urls = Arrays.asList(urlsString.split(","));
					for (String url : _urls) {
						urls.add(url);
					}
					currentPos = urls.indexOf(currentUrl);
				}
				// ImagePagerActivity receives the list and start position under these extra keys.
				it.putExtra("image_urls", urls);
				it.putExtra("image_index", currentPos);
				mContext.startActivity(it);
			}
		});
	}

	public Context getContext() {
		return mContext;
	}

	public WebView getWebView() {
		return webView;
	}

}
