/*
 * Registry of weakly held singletons that tells each live one to release at a given level and then
 * empties itself.
 */
package cn.com.zennotor.lib.core.cache;

import cn.com.zennotor.lib.core.tool.ListenersManager;

import java.lang.ref.WeakReference;

/**
 * 管理所有 单例类
 */

public class SingletonManager extends ListenersManager<SingletonListener>{

    public static final int PERSISTENT_FIRST = 1;   //普通回收
    public static final int PERSISTENT_SECOND = 2;  //覆盖卸载 手动清缓存
    public static final int PERSISTENT_THIRD = 3;  //暂定

    private static SingletonManager manager;

    private SingletonManager(){}

    public static synchronized SingletonManager get(){
        if(null == manager){
            manager = new SingletonManager();
        }
        return manager;
    }

    public void clearSingletons(int persistent){
        // Walking backward keeps removals from skipping entries. Every visited entry is removed,
        // live or not, so a singleton that wants later notices must register again inside release;
        // such a re-added entry lands past the current index and is not visited in this pass.
        for(int i=listeners.size()-1;i>=0;i--){
            WeakReference<SingletonListener> reference = listeners.get(i);
            SingletonListener listener = reference.get();
            if(null != listener){
                listener.release(persistent);
                reference.clear();
            }
            listeners.remove(reference);
        }
    }
}
