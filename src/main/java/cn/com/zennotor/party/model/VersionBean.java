/*
 * Version-check data, read through getters. Every value is a string, so versionCode must be parsed
 * as a decimal integer and mustUpdate compared as text before use. filePath alone has a setter, so
 * the download location can be replaced after loading.
 */
package cn.com.zennotor.party.model;

import java.io.Serializable;

/**
 * 版本信息（初始化数据中的 android_checker）
 * versionCode：版本号（十进制整数文本）；mustUpdate："1" 为强制更新；filePath：更新包地址
 */
public class VersionBean implements Serializable {

    private String versionCode;
    private String versionName;
    private String mustUpdate;
    private String explanation;
    private String filePath;

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public String getExplanation() {
        return explanation;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
