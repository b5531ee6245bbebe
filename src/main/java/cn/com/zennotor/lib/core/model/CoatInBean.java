/*
 * Holds a server reply with its status code, message, IV and business data. Only data has a
 * setter, so callers can replace the payload (for example with decrypted text) while the other
 * fields are read-only from outside.
 */
package cn.com.zennotor.lib.core.model;

/**
 * 带校验信息的服务器返回数据：code为"1"时成功，data为（可能已加密的）业务数据，iv为加密向量
 */
public class CoatInBean {

    private String code;
    private String msg;
    private String iv;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getIv() {
        return iv;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CoatInBean{code=" + code + ", msg=" + msg + ", iv=" + iv + ", data=" + data + "}";
    }
}
