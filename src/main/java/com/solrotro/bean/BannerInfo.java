/*
 * Plain data holder for one advertisement banner, with every field a public string and no logic.
 */
package com.solrotro.bean;

/**
 * 广告信息
 */
public class BannerInfo {

    public String id;
    public String jump_details;
    public String ad_title;
    public String advertisement_address;
    public String ad_img;
    public String jump_mode;
    public String flag;
    public String create_time;
}
