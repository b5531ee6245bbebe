/*
 * Preferences file meant to be wiped by deeper releases: one lazily created instance, bound to the
 * application context and registered with SingletonManager. Any release drops the instance, and
 * level two or above also clears every key in the file.
 */
package cn.com.zennotor.lib.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.cache.SingletonPersistent;

/**
 * 系统可清除存储
 */
public class RbSystemCleanableStore implements SingletonListener {

    private static final String SYSTEM_CLEANABLE_STORE_SHARED = "rb_system_cleanable_store_shared";

    private SharedPreferences preferences;
    private static RbSystemCleanableStore singleton;

    private RbSystemCleanableStore(Context context) {
        preferences = context.getSharedPreferences(SYSTEM_CLEANABLE_STORE_SHARED, Context.MODE_PRIVATE);
    }

    public static RbSystemCleanableStore get(Context context) {
        if (null == singleton) {
            synchronized (RbSystemCleanableStore.class) {
                if (null == singleton) {
                    singleton = new RbSystemCleanableStore(context.getApplicationContext());
                    SingletonManager.get().registerListener(singleton);
                }
            }
        }
        return singleton;
    }

    @Override
    public void release(@SingletonPersistent int persistent) {
        if(persistent >= SingletonManager.PERSISTENT_SECOND){
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
        }
        // Cleared at every level and never re-registered, so after a level-one release the next
        // get builds and registers a new instance over the same unchanged file.
        singleton = null;
    }

}
