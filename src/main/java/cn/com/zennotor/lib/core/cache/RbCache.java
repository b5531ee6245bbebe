/*
 * Single String-keyed soft-value cache backed by a HashMap, created on first get.
 */
package cn.com.zennotor.lib.core.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 特殊的cache 用于动态的cache
 */

public class RbCache<T> extends AbstractCache<String,T> {

    private static RbCache rbCache;

    private RbCache(){
        super();
    }

    /**
     * One raw static instance serves every T, so callers asking for different T share the same
     * map.
     */
    public static synchronized <T> RbCache<T> get(){
        if(null == rbCache){
            rbCache = new RbCache<>();
        }
        return rbCache;
    }

    @Override
    protected Map<String, SoftReference<T>> getCacheMap() {
        return new HashMap<>();
    }

}
