/*
 * A read-only game record with getters and no setters or constructors, so its fields are filled
 * only reflectively. Download details are not stored directly but in a nested
 * Tuijianyouxi.Application, the same type list entries use. score stays a string.
 */
package com.solrotro.bean;

/**
 * 推荐页 / 详情页的游戏; shortDescription 两行之间用 "12345" 分隔
 */
public class TuijianYeBean {

    private String name;
    private String icon;
    private String banner;
    private String packageName;
    private String shortDescription;
    private String score;
    private Tuijianyouxi.Application application;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getScore() {
        return score;
    }

    public Tuijianyouxi.Application getApplication() {
        return application;
    }
}
