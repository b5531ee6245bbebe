package cn.com.zennotor.lib.core.cache;

/**
 * cache 监听器
 * 当系统级别为onLowMemory时 触发onClear
 * onClear 主要做清理内部变量工作（例如 mCache.clear() 或者其他内部变量）
 */
public interface OnCacheListener {
    /**
     * Called by CacheManager.clearCache, which RbApplication.onLowMemory runs.
     */
    void onClear();
}
