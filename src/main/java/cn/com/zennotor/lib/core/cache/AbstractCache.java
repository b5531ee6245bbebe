/*
 * Memory-sensitive cache base: values sit behind SoftReferences in a map the subclass supplies,
 * and each instance registers itself with CacheManager when constructed, so a low-memory clear
 * empties it.
 */
package cn.com.zennotor.lib.core.cache;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * cache 基类
 */
public abstract class AbstractCache<K, T> implements Cache<K,T>{

    private final Map<K, SoftReference<T>> mCacheMap;

    protected AbstractCache(){
        mCacheMap = getCacheMap();
        CacheManager.get().registerOnCacheListener(this);
    }

    @Override
    public T get(K key) {
        T t = null;
        SoftReference<T> r = mCacheMap.get(key);
        if (r != null) {
            t = r.get();
            // A cleared reference means the value was reclaimed, so the stale entry is dropped and
            // null is returned, just as for a missing key.
            if (t == null) {
                mCacheMap.remove(key);
            }
        }
        return t;
    }

    @Override
    public void put(K key, T t) {
        mCacheMap.put(key, new SoftReference<T>(t));
    }

    @Override
    public void onClear() {
        mCacheMap.clear();
    }

    protected abstract Map<K, SoftReference<T>> getCacheMap();

}
