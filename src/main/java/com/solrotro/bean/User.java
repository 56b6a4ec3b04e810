package com.solrotro.bean;

/**
 * Every field, including userId and status, is a string and is null until set.
 */
public class User {

    //用户id
    public String userId;
    //用户密码
    public String password;
    //电话
    public String phone;
    //创建时间
    public String createTime;
    //更新时间
    public String updateTime;
    //状态
    public String status;
    //用户头像
    public String profileImageUrl;
    //用户令牌
    public String ticket;
    //账户类型
    public String accountType;
    //昵称
    public String nickName;
}
