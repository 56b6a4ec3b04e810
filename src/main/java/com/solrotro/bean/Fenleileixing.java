package com.solrotro.bean;

/**
 * 类型标签 (id, name); istrue 是本地标记 "0"/"1", 不来自服务器
 */
public class Fenleileixing {

    private String id;
    private String name;
    private String istrue;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIstrue() {
        return istrue;
    }

    public void setIstrue(String istrue) {
        this.istrue = istrue;
    }
}
