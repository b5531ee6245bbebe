/*
 * Wraps Picasso as a process-wide singleton that decides per request whether to load the real
 * image or the default icon. The first with() call creates the instance, reads the default
 * resource, and fixes isLoadImageMode from the network type and the saved setting. Later calls
 * only refresh the context and the Picasso instance. release() drops the singleton, so the next
 * with() rebuilds it and re-reads the network state and the setting.
 */
package cn.com.zennotor.lib.core.net;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.tool.NetworkUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 图片加载类，内部使用Picasso库，根据不同网络环境加载图片；
 * GPRS网络环境下，根据用户设置决定是否加载图片。在未联网
 * 时直接显示默认图片。
 *
 * Example:
 * {@code
 * MyPicasso.with(context).load(R.drawable.ic_happy).into(imageView);
 * MyPicasso.with(context).load(imageUrl).memoryPolicy(NO_CACHE, NO_STORE).resize(50, 50).centerCrop().into(imageView);
 * }
 *
 */
public class MyPicasso implements SingletonListener {
    /**
     * Always the application context, reset on each with() call, so an activity is never held.
     */
    Context mContext;
    Picasso picasso;
    /**
     * Resource shown as placeholder, as error image, and as the fallback when loading is skipped.
     */
    int defaultIcon;
    /**
     * Set once at creation: true on non-mobile networks, otherwise the user's 2G/3G choice. It
     * does not follow later network changes.
     */
    boolean isLoadImageMode;
    static MyPicasso singleton;

    MyPicasso() {
    }

    public static synchronized MyPicasso with(Context context) {
         if (singleton == null) {
            synchronized (MyPicasso.class) {
                if (singleton == null) {
                    singleton = new MyPicasso();
                    singleton.defaultIcon = AppInitConfigure.get().getImageDefaultRes();
                    int networkState = NetworkUtils.getNetworkCode(context.getApplicationContext());
                    if (networkState == NetworkUtils.NETWORK_2G
                            || networkState == NetworkUtils.NETWORK_3G
                            || networkState == NetworkUtils.NETWORK_4G) {//是否加载低网速图片

                        RbFavoriteSetting favoriteSetting = RbFavoriteSetting.get(context.getApplicationContext());

                        singleton.isLoadImageMode = favoriteSetting.isLoadImageModeBy2G3G();
                    } else {
                        singleton.isLoadImageMode = true;
                    }
                    // Registering lets SingletonManager call release() to reset this instance.
                    SingletonManager.get().registerListener(singleton);
                }
            }
        }
        singleton.mContext = context.getApplicationContext();
        // Replaced on every call, so the most recent caller's context supplies the Picasso
        // instance.
        singleton.picasso = Picasso.with(context);
        return singleton;
    }

    /**
     * Start an image request using the specified URL.
     *
     * @param url
     */
    public RequestCreator load(String url) {
        RequestCreator requestCreator;
        // All three must hold; an inactive network, a null or empty URL, or loading turned off
        // each fall back to the default icon.
        if (NetworkUtils.isNetworkActive(mContext) && !TextUtils.isEmpty(url) && loadImageMode()) {
            requestCreator = picasso.load(url);
            requestCreator.placeholder(defaultIcon).error(defaultIcon);
        } else {
            requestCreator = picasso.load(defaultIcon);
        }
        return requestCreator;
    }


    /**
     * Start an image request using the specified drawable resource ID.
     *
     * @param resourceId
     */
    public RequestCreator load(int resourceId) {
        RequestCreator requestCreator;
        // An id of 0 or an inactive network loads the default icon, even for a local resource.
        if (NetworkUtils.isNetworkActive(mContext) && resourceId != 0) {
            requestCreator = picasso.load(resourceId);
            requestCreator.error(defaultIcon).placeholder(defaultIcon);
        } else {
            requestCreator = picasso.load(defaultIcon);

        }
        return requestCreator;
    }

    public boolean loadImageMode() {

        return isLoadImageMode;
    }

    @Override
    public void release(int persistent) {
        // Only the static reference is cleared; callers still holding the old instance keep using
        // it.
        singleton = null;
    }
}
