/*
 * Serializable public-field holder, so instances can be put into an Intent or Bundle. Id, type,
 * size, status, sort and number are numeric; the rest are strings.
 */
package com.solrotro.bean;

import java.io.Serializable;

public class RenWuXiangQingBean implements Serializable{

    public int id;
    public String name;
    public String icon;
    public String packageName;
    public int task_type;
    public String task_rule;
    public long filesize;
    public String banner;
    public String score;
    public int status;
    public int sort;
    public String updateTime;
    public String limitTime;
    public String downloadUrl;
    public int number;
}
