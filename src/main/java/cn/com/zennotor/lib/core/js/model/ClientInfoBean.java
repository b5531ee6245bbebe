/*
 * Holds the client details that the page's info() call returns. The class has only setters, so its
 * values are read when Gson turns the object into JSON, and each field name becomes a JSON key.
 */
package cn.com.zennotor.lib.core.js.model;

/**
 * 页面info()接口返回的客户端信息（由Gson转为JSON）
 */
public class ClientInfoBean {

    private String apptype;
    private String apiver;
    private String appver;
    private String resolution;
    private String sysver;
    private String uuid;
    private String theme;

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setApiver(String apiver) {
        this.apiver = apiver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSysver(String sysver) {
        this.sysver = sysver;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
