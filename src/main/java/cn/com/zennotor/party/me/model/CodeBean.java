package cn.com.zennotor.party.me.model;

/**
 * 获取验证码的返回结果，status 为 "success" 表示已发送，否则 msg 为提示信息
 */
public class CodeBean {

    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
