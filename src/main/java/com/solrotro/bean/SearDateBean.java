/*
 * Public-field holder for an app's descriptive data: names, icon, package, texts, links, sizes and
 * times. Every field is a string, so sizes and times need parsing before numeric use. The class
 * has no logic.
 */
package com.solrotro.bean;

public class SearDateBean {

    public String name;
    public String enName;
    public String icon;
    public String packageName;
    public String advertisement;
    public String description;
    public String updateTime;
    public String advise;
    public String snapShots;
    public String evaluateInfo;
    public String language;
    public String cost;
    public String shortDescription;
    public String network;
    public String websiteUrl;
    public String goWebsite;
    public String shortdescUserId;
    public String recommend_flag;
    public String filesize;
    public String developer;
    public String createTime;
    public String onlineTime;
    public String banner;
    public String bannerSize;
    public String snapShotSize;

}
