/*
 * Abstract base that holds listeners only through weak references, so registering does not keep
 * them from garbage collection. Each register call adds a new entry, duplicates included.
 * Unregistering removes every entry for that instance, along with entries already cleared by the
 * collector.
 */
package cn.com.zennotor.lib.core.tool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理监听器集合，提供监听器应该要实现的基本方法，比如注册、反注册。
 */
public abstract class ListenersManager<L> {
    protected List<WeakReference<L>> listeners = new ArrayList<>();

    protected ListenersManager() {

    }

    public void registerListener(L listener) {
        if (listener != null) {
            WeakReference<L> reference = new WeakReference<>(listener);
            listeners.add(reference);
        }
    }

    public void unregisterListener(L listener) {
        if (listener != null) {
            for (int i = 0; i < listeners.size(); ) {
                WeakReference<L> reference = listeners.get(i);
                // 如果实例被回收或者就是注销的实例，则从集合中移除
                L inst = reference.get();
                // Compares by identity, not equals. i is not advanced after a removal, because the
                // next element shifts into slot i.
                if (inst == null || inst == listener) {
                    listeners.remove(i);
                    continue;
                }
                i++;
            }
        }
    }
}
