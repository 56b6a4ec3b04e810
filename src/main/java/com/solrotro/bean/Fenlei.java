/*
 * A category whose id and name anyone can read but only subclasses can write, plus istrue, the
 * only field with a public setter.
 */
package com.solrotro.bean;

/**
 * 分类 (id, name); istrue 是本地的关注标记 "0"/"1", 不来自服务器
 */
public class Fenlei {

    /**
     * Protected, which lets the setters in Fenleileixing assign id and name.
     */
    protected String id;
    protected String name;
    private String istrue;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIstrue() {
        return istrue;
    }

    public void setIstrue(String istrue) {
        this.istrue = istrue;
    }
}
