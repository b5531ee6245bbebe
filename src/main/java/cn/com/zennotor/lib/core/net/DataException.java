/*
 * Reports a failed request with an integer code that callers read through getCode. A CoatInBean
 * can be attached through the setter so that a server reply travels with the error.
 */
package cn.com.zennotor.lib.core.net;

import cn.com.zennotor.lib.core.model.CoatInBean;

/**
 * 网络请求失败。code：-10 网络不通，11 HTTP错误或服务器返回的错误信息，10 结果无法解析，
 * -9 校验数据为空或无法解码
 */
public class DataException extends Exception {

    private int code;
    private CoatInBean coatInBean;

    public DataException(int code) {
        super();
        this.code = code;
    }

    public DataException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCoatInBean(CoatInBean coatInBean) {
        this.coatInBean = coatInBean;
    }
}
