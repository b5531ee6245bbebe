/*
 * Runtime-retained annotation for types that carries one int value, so code can read it by
 * reflection while the app runs.
 */
package cn.com.zennotor.lib.core.presenter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface FragmentGroupTag {
    int value();
}
