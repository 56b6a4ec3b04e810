/*
 * Plain data holder whose id is an int and whose other fields are strings.
 */
package com.solrotro.bean;

public class PopInfoBean {

    //主键id
    public int id;
    public String positionId;
    //图标
    public String icon;
    public String rule;
    public String flag;
    //创建时间
    public String createTime;
}
