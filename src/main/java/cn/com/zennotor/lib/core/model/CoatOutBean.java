/*
 * Collects the fields of an outgoing request through setters only. toString prints every field,
 * including data, which holds ciphertext when enc is "1", so the output can be long.
 */
package cn.com.zennotor.lib.core.model;

/**
 * 带校验信息的提交数据。
 * RbHttp按字段名把每个声明的字段作为String放进表单，因此这里只能有String字段。
 */
public class CoatOutBean {

    /** 应用名_版本 */
    private String appname;
    /** 是否加密："1"加密，"0"不加密 */
    private String enc;
    /** 加密向量 */
    private String iv;
    /** 业务数据（JSON，加密时为密文） */
    private String data;
    /** 不加密的开放参数（JSON） */
    private String open;

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    @Override
    public String toString() {
        return "CoatOutBean{appname=" + appname + ", enc=" + enc + ", iv=" + iv + ", data=" + data
                + ", open=" + open + "}";
    }
}
