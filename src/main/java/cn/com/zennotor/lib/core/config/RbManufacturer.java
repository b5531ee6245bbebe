/*
 * Constant manufacturer name strings, each keeping its own casing as written.
 */
package cn.com.zennotor.lib.core.config;

public interface RbManufacturer {
    String HUAWEI = "HUAWEI";
    String XIAOMI = "Xiaomi";
    String SAMSUNG = "samsung";
}
