package cn.com.zennotor.lib.core.cache;

/**
 * init 单例释放 监听器
 */

public interface SingletonListener {
    /**
     * 释放单例时调用
     * @param persistent 释放单例等级：关联注解 @SingletonPersistent
     */
    void release(@SingletonPersistent int persistent);
}
