package cn.com.zennotor.lib.core.cache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * init 回收等级标识
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SingletonPersistent {
}
