/*
 * Key-value cache contract that also receives clear requests as an OnCacheListener.
 */
package cn.com.zennotor.lib.core.cache;

/**
 * cache 基础接口
 */

public interface Cache<K, T> extends OnCacheListener{

    T get(K key);

    void put(K key, T t);

}
