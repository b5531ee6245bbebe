/*
 * Carries the network type text and IP address that the page's network() call returns as JSON.
 */
package cn.com.zennotor.lib.core.js.model;

/**
 * 页面network()接口返回的网络信息（由Gson转为JSON）
 */
public class NetworkBean {

    /** wifi、2g、3g、4g、none */
    private String type;
    private String ip;

    public void setType(String type) {
        this.type = type;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
