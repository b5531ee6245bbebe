/*
 * Lazily created, process-wide registry of cache listeners, held weakly so that registering does
 * not keep a cache alive. clearCache calls onClear on each listener still reachable and prunes
 * entries whose referent is gone; unregister prunes the same way while also removing the given
 * listener.
 */
package cn.com.zennotor.lib.core.cache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有注册的cache
 */

public class CacheManager {

    private static CacheManager cacheManager;
    private List<WeakReference<OnCacheListener>> mCacheListeners;

    private CacheManager(){
        mCacheListeners = new ArrayList<>();
    }

    public static CacheManager get(){
        if(cacheManager==null){
            cacheManager = new CacheManager();
        }
        return cacheManager;
    }

    public void registerOnCacheListener(OnCacheListener listener){
        if(listener != null ) {
            mCacheListeners.add(new WeakReference<OnCacheListener>(listener));
        }
    }

    public void unregisterOnCacheListener(OnCacheListener listener){
        if(listener != null ) {
            // The index advances only when nothing is removed, since a removal shifts later
            // entries down; every entry equal to the listener is removed, so duplicate
            // registrations go too.
            for(int i=0;i<mCacheListeners.size();) {
                OnCacheListener l = mCacheListeners.get(i).get();
                if (l == null || l == listener) {
                    mCacheListeners.remove(i);
                }
                else {
                    i++;
                }
            }
        }
    }

    public void clearCache(){
        for(int i=0;i<mCacheListeners.size();) {
            OnCacheListener listener = mCacheListeners.get(i).get();
            if(listener==null){
                mCacheListeners.remove(i);
            }
            else {
                listener.onClear();
                i++;
            }
        }
    }
}
