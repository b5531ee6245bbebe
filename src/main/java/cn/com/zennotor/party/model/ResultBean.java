/*
 * Holds one string code, msgid, read only through its getter.
 */
package cn.com.zennotor.party.model;

/**
 * 上传应用信息的返回结果，msgid 为 "1" 表示成功
 */
public class ResultBean {

    private String msgid;

    public String getMsgid() {
        return msgid;
    }
}
