/*
 * Public fields with no logic; readers must handle a reply that is null or empty.
 */
package com.solrotro.bean;

/**
 * 意见反馈 (account/callback/list 的 data[]); 都是字符串, 没有回复时 reply 为 null
 */
public class Jianyiyufankui {

    public String message;//反馈内容
    public String reply;//客服回复
    public String createTime;//反馈时间
}
