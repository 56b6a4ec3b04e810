/*
 * A read-only category name; with no setter or constructor, it can be filled only reflectively.
 */
package com.solrotro.bean;

/**
 * 游戏所属的分类标签 (categorys[])
 */
public class CateGorys {

    private String name;

    public String getName() {
        return name;
    }
}
