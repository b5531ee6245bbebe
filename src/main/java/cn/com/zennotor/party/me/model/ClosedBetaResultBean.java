package cn.com.zennotor.party.me.model;

/**
 * 进入内测模式的返回结果：msgid 为 "1" 成功进入，"3" 已经进入，其它为失败
 */
public class ClosedBetaResultBean {

    private String msgid;

    public String getMsgid() {
        return msgid;
    }
}
