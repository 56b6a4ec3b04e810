/*
 * A read-only entry for one game: names, icon and banner, package name, its category list, and a
 * nested Application holding the download address, file size and version name. With no setters or
 * constructors, every value is filled reflectively. Application is a static nested class, so it
 * needs no outer Tuijianyouxi, and TuijianYeBean reuses it.
 */
package com.solrotro.bean;

import java.util.List;

/**
 * 列表中的游戏; filesize 在 JSON 中是数字, 这里按字符串保存
 */
public class Tuijianyouxi {

    private String name;
    private String enName;
    private String icon;
    private String banner;
    private String packageName;
    private List<CateGorys> categorys;
    private Application application;

    public String getName() {
        return name;
    }

    public String getEnName() {
        return enName;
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

    /**
     * The list returned is the stored one itself, so callers share it.
     */
    public List<CateGorys> getCategorys() {
        return categorys;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * 安装包信息
     */
    public static class Application {

        private String downloadUrl;
        private String filesize;
        private String versionName;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getVersionName() {
            return versionName;
        }
    }
}
