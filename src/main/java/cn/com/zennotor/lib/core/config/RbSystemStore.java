/*
 * Long-lived app state (first launch, prompts already shown, recreate flag, installed version)
 * kept in a private preferences file that no release level clears. One lazily created instance is
 * bound to the application context and registered with SingletonManager. Every getter falls back
 * to the matching field, and every setter updates it and writes with apply.
 */
package cn.com.zennotor.lib.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.cache.SingletonPersistent;

/**
 * 系统持久存储
 */
public class RbSystemStore implements SingletonListener {

    private static final String SYSTEM_STORE_SHARED = "rb_system_store_shared";

    private SharedPreferences preferences;
    private static RbSystemStore singleton;

    private RbSystemStore(Context context) {
        preferences = context.getSharedPreferences(SYSTEM_STORE_SHARED, Context.MODE_PRIVATE);
    }

    public static RbSystemStore get(Context context) {
        if (null == singleton) {
            synchronized (RbSystemStore.class) {
                if (null == singleton) {
                    singleton = new RbSystemStore(context.getApplicationContext());
                    SingletonManager.get().registerListener(singleton);
                }
            }
        }
        return singleton;
    }

    @Override
    public void release(@SingletonPersistent int persistent) {
        // Only drops the cached instance, whatever the level; stored values persist, and the next
        // get rebuilds and re-registers.
        singleton = null;
    }

    /**
     * 第一次启动
     */
    private boolean isFirstLaunch = true;

    /**
     * Returns true until setFirstLaunch(false) has been stored.
     */
    public boolean isFirstLaunch() {
        return preferences.getBoolean("isFirstLaunch", isFirstLaunch);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so an
     * immediate isFirstLaunch already sees it.
     */
    public void setFirstLaunch(boolean isFirstLaunch) {
        this.isFirstLaunch = isFirstLaunch;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstLaunch", isFirstLaunch);
        editor.apply();
    }

    /**是否已显示 字体选择设置*/
    private boolean webViewTextZoomSettingShowed;

    public boolean isWebViewTextZoomSettingShowed() {
        // The field starts false, so this reads false until set.
        return preferences.getBoolean("webViewTextZoomSettingShowed", webViewTextZoomSettingShowed);
    }

    public void setWebViewTextZoomSettingShowed(boolean webViewTextZoomSettingShowed) {
        this.webViewTextZoomSettingShowed = webViewTextZoomSettingShowed;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("webViewTextZoomSettingShowed", webViewTextZoomSettingShowed);
        editor.apply();
    }

    /**
     * 日夜模式切换引起的recreate
     */
    private boolean isReCreateByNight = false;

    /**
     * Persisted, so the flag can still be read after the activity is rebuilt.
     */
    public boolean isReCreateByNight() {
        return preferences.getBoolean("isReCreateByNight", isReCreateByNight);
    }

    public void setReCreateByNight(boolean isReCreateByNight) {
        this.isReCreateByNight = isReCreateByNight;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isReCreateByNight", isReCreateByNight);
        editor.apply();
    }

    /**
     * 已安装的版本
     */
    private String installedVersion;

    public String getInstalledVersion() {
        // Returns null when nothing has been stored, since the field has no initializer.
        return preferences.getString("installedVersion", installedVersion);
    }

    public void setInstalledVersion(String installedVersion) {
        this.installedVersion = installedVersion;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("installedVersion", installedVersion);
        editor.apply();
    }

}
