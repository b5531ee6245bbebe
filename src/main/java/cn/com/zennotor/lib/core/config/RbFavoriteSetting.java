/*
 * User preferences stored in a private SharedPreferences file and served by one lazily created
 * instance bound to the application context. Each getter reads the stored value and falls back to
 * the matching field. Each setter updates that field and writes the value with apply. The instance
 * takes part in SingletonManager releases: at level two or above it forgets the ignored version
 * and drops itself, and below that it stays and registers again. Changing the 2G/3G image setting
 * also asks MyPicasso to release at the lowest level.
 */
package cn.com.zennotor.lib.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.cache.SingletonPersistent;
import cn.com.zennotor.lib.core.net.MyPicasso;

/**
 * 偏好设置
 */
public class RbFavoriteSetting implements SingletonListener {

    public static final String FAVORITE_SETTING_SHARED = "rb_favorite_setting_shared";
    private Context mContext;
    private static RbFavoriteSetting singleton;
    private SharedPreferences preferences;

    private RbFavoriteSetting(Context context) {
        this.mContext = context;
        preferences = context.getSharedPreferences(FAVORITE_SETTING_SHARED, Context.MODE_PRIVATE);
    }

    public static RbFavoriteSetting get(Context context) {
        if (null == singleton) {
            synchronized (RbFavoriteSetting.class) {
                if (null == singleton) {
                    // Wraps the application context, so the singleton does not hold onto the
                    // caller's activity.
                    singleton = new RbFavoriteSetting(context.getApplicationContext());
                    // Registered here, and again by release at lower levels, so
                    // SingletonManager.clearSingletons can reach release.
                    SingletonManager.get().registerListener(singleton);
                }
            }
        }
        return singleton;
    }

    @Override
    public void release(@SingletonPersistent int persistent) {
        // Level two or above removes only ignoreVersion; the ignoreVersionTime written by
        // setIgnoreVersion stays. For example, release(2) clears that key and nulls the singleton,
        // so the next get builds a fresh instance, which registers anew.
        if (persistent >= SingletonManager.PERSISTENT_SECOND) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("ignoreVersion");
            editor.apply();
            singleton = null;
        } else {
            // The instance stays, so it registers again: the manager drops every entry it visits.
            SingletonManager.get().registerListener(this);
        }
    }

    /**
     * WebView 文字缩放 默认为100
     */
    private int webViewTextZoom = RbConst.WEB_VIEW_TEXT_ZOOM;

    /**
     * Falls back to the field, which starts at RbConst.WEB_VIEW_TEXT_ZOOM (100) when nothing is
     * stored.
     */
    public int getWebViewTextZoom() {
        return preferences.getInt("webViewTextZoom", webViewTextZoom);
    }

    public void setWebViewTextZoom(int webViewTextZoom) {
        this.webViewTextZoom = webViewTextZoom;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("webViewTextZoom", webViewTextZoom);
        editor.apply();
    }

    /**
     * 消息推送
     */
    private boolean pushNotificationEnable = true;

    public boolean pushNotificationEnable() {
        return preferences.getBoolean("pushNotificationEnable", pushNotificationEnable);
    }

    public void setPushNotificationEnable(boolean pushNotificationEnable) {
        this.pushNotificationEnable = pushNotificationEnable;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pushNotificationEnable", pushNotificationEnable);
        editor.apply();
    }

    /**
     * 是否在2G3G 模式下加载图片
     */
    private boolean loadImageModeBy2G3G = true;

    public boolean isLoadImageModeBy2G3G() {
        return preferences.getBoolean("loadImageModeBy2G3G", loadImageModeBy2G3G);
    }

    public void setLoadImageModeBy2G3G(boolean loadImageModeBy2G3G) {
        this.loadImageModeBy2G3G = loadImageModeBy2G3G;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("loadImageModeBy2G3G", loadImageModeBy2G3G);
        editor.apply();
        // Called after apply, whose in-memory update is immediate, so anything that reads these
        // preferences afterwards sees the new value.
        MyPicasso.with(mContext).release(SingletonManager.PERSISTENT_FIRST);
    }

    /**
     * 相对标准设置改变的字体比例
     */
    private float systemTextSize = 1f;

    public float getSystemTextSize() {
        return preferences.getFloat("systemTextSize", systemTextSize);
    }

    public void setSystemTextSize(float systemTextSize) {
        this.systemTextSize = systemTextSize;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("systemTextSize", systemTextSize);
        editor.apply();
    }

    /**
     * 版本更新忽略版本号
     */
    private String ignoreVersion = "";

    public String getIgnoreVersion() {
        return preferences.getString("ignoreVersion", ignoreVersion);
    }

    public void setIgnoreVersion(String ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ignoreVersion", ignoreVersion);
        // Stores the current time in milliseconds beside the version, under a key that no getter
        // here reads.
        editor.putLong("ignoreVersionTime", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Day/night mode falls back to 1 when nothing is stored.
     */
    private int dayNightMode = 1;

    public int getDayNightMode() {
        return preferences.getInt("dayNightMode", dayNightMode);
    }

    public void setDayNightMode(int dayNightMode) {
        this.dayNightMode = dayNightMode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dayNightMode", dayNightMode);
        editor.apply();
    }


}
