/*
 * A plain mutable holder for one installed app: icon drawable, label, package name, version name,
 * size as text, and a system-app flag. Each field stays null or false until its setter runs, and
 * nothing is checked or derived. It has the same simple name as the download library's AppInfo, so
 * the import decides which class is used.
 */
package com.solrotro.bean;

import android.graphics.drawable.Drawable;

/**
 * 手机上已安装应用的信息 (AppInfoProvider 填充)
 */
public class AppInfo {

    private Drawable icon;//图标
    private String name;//名称
    private String packageName;//包名
    private String version;//版本名
    /**
     * Kept as display text, not a number, so no arithmetic is done on it here.
     */
    private String size;//安装包大小
    private boolean systemApp;//是否系统应用

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
