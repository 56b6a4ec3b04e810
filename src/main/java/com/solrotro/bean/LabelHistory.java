package com.solrotro.bean;

/**
 * 标签查询的历史记录
 */
public class LabelHistory {
    //标签名称
    public String name;
    //标签id
    public String categoryId;
}
