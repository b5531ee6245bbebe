/*
 * Keeps one process-wide cache of RbDao objects keyed by String, each held through a SoftReference
 * in the HashMap from getCacheMap, so the garbage collector may reclaim entries under memory
 * pressure.
 */
package cn.com.zennotor.lib.core.db;

import cn.com.zennotor.lib.core.cache.AbstractCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * RbDao缓存
 * 
 *
 */
public class DaoCache extends AbstractCache<String, RbDao> {

	private static DaoCache daoCache;

	private DaoCache() {

	}

	public static synchronized DaoCache get() {
		if (daoCache == null) {
			daoCache = new DaoCache();
		}
		return daoCache;
	}

	@Override
	protected Map<String, SoftReference<RbDao>> getCacheMap() {
		return new HashMap<String, SoftReference<RbDao>>();
	}

}
