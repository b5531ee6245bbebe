/*
 * Holds the ORMLite Dao objects that ORMDatabaseHelper.getDao caches by entity class name, as soft
 * references in a HashMap; getDao fills it on a miss and the helper's close() clears it.
 */
package cn.com.zennotor.lib.core.db;

import cn.com.zennotor.lib.core.cache.AbstractCache;

import com.j256.ormlite.dao.Dao;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 原OrmLite的生成的Dao缓存
 * 
 *
 */
class OrmDaoCache extends AbstractCache<String, Dao> {

	private static OrmDaoCache ormDaoCache;

	private OrmDaoCache() {

	}

	public static synchronized OrmDaoCache get() {
		if (ormDaoCache == null) {
			ormDaoCache = new OrmDaoCache();
		}
		return ormDaoCache;
	}

	@Override
	protected Map<String, SoftReference<Dao>> getCacheMap() {
		return new HashMap<>();
	}

}
