/*
 * Public-field holder for one game entry. Every field, including id, size, score and counts, is a
 * string, so numeric use needs parsing.
 */
package com.solrotro.bean;

public class ReuwuBean {


    public String id;//游戏ID
    public String name;//游戏名字
    public String icon;//图标
    public String packageName;//包名
    public String task_type;
    public String task_rule;
    public String filesize;//文件大小
    public String banner;
    public String score;//积分
    public String status;//游戏状态
    public String sort;
    public String updateTime;
    public String limitTime;
    public String activity_num;//活动人数
}
