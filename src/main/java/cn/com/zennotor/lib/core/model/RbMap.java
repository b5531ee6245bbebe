package cn.com.zennotor.lib.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于HashMap封装
 *
 */
public class RbMap {
    private Map<String, Object> mMap = null;

    public RbMap() {
        mMap = new HashMap<>();
    }

    /**
     * 获取map中key对应的值
     *
     * @param key String
     * @return T 返回值
     */
    public <T> T get(String key) {
        T t = null;

        try {
            // The cast is unchecked under erasure, so a type mismatch surfaces at the caller's
            // assignment, not here. A missing key returns null.
            t = (T) mMap.get(key);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 添加键值对
     *
     * @param key
     * @param value
     */
    public void put(String key, Object value) {
        mMap.put(key, value);
    }
}
