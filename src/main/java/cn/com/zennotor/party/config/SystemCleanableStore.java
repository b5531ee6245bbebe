/*
 * Keeps the first-launch flag and the proxy host and port in one private SharedPreferences file,
 * behind one shared instance. get builds that instance once from the application context and
 * registers it with SingletonManager. When SingletonManager calls release, the reference is
 * dropped, and the file is emptied at PERSISTENT_SECOND or higher. Each setter updates its field
 * and then writes the key with apply. Each getter reads the key and falls back to the field only
 * when the key is absent.
 */
package cn.com.zennotor.party.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.cache.SingletonPersistent;

/**
 * 系统可清除存储（手动清缓存、覆盖卸载时清空）：首次启动标识、网络代理设置
 */
public class SystemCleanableStore implements SingletonListener {

    /**
     * Name of the preferences file; release at a high enough level clears every key in it, not
     * only the three below.
     */
    private static final String SYSTEM_CLEANABLE_STORE_SHARED = "party_system_cleanable_store_shared";

    private SharedPreferences preferences;
    private static SystemCleanableStore singleton;

    private SystemCleanableStore(Context context) {
        // The context is always the application context, passed in by get, so the long-lived
        // instance holds no activity.
        preferences = context.getSharedPreferences(SYSTEM_CLEANABLE_STORE_SHARED, Context.MODE_PRIVATE);
    }

    public static SystemCleanableStore get(Context context) {
        if (null == singleton) {
            synchronized (SystemCleanableStore.class) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance and registering two listeners.
                if (null == singleton) {
                    singleton = new SystemCleanableStore(context.getApplicationContext());
                    // Registering is what lets SingletonManager reach release; after release the
                    // next get builds and registers a fresh instance.
                    SingletonManager.get().registerListener(singleton);
                }
            }
        }
        return singleton;
    }

    @Override
    public void release(@SingletonPersistent int persistent) {
        // At PERSISTENT_SECOND or above every key in this file is wiped, so the guide shows again
        // and the proxy is dropped; lower levels keep the data.
        if (persistent >= SingletonManager.PERSISTENT_SECOND) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
        // The reference is cleared at every level, so even when the data is kept the next get
        // rebuilds the instance from the file.
        singleton = null;
    }

    /**
     * 第一次启动（显示引导页）
     */
    private boolean isFirstLauncher = true;

    public boolean isFirstLauncher() {
        // Returns true until setFirstLauncher writes the key.
        return preferences.getBoolean("isFirstLauncher", isFirstLauncher);
    }

    public void setFirstLauncher(boolean isFirstLauncher) {
        this.isFirstLauncher = isFirstLauncher;
        // apply writes to disk in the background, but the in-memory preferences hold the value at
        // once, so a getter called right after returns it.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstLauncher", isFirstLauncher);
        editor.apply();
    }

    /**
     * 代理服务器地址，空表示不使用代理
     */
    private String proxyHost;

    public String getProxyHost() {
        // Returns null until setProxyHost has stored a value.
        return preferences.getString("proxyHost", proxyHost);
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("proxyHost", proxyHost);
        editor.apply();
    }

    /**
     * 代理服务器端口
     */
    private int proxyPort;

    public int getProxyPort() {
        // Returns 0 until setProxyPort has stored a value.
        return preferences.getInt("proxyPort", proxyPort);
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("proxyPort", proxyPort);
        editor.apply();
    }
}
