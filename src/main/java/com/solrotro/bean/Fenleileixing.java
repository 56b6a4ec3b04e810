/*
 * Adds public setters for the inherited protected id and name; everything else comes from Fenlei.
 */
package com.solrotro.bean;

/**
 * 类型标签: 与 Fenlei 同形, 另可由本地标签表的行设置 id 和 name
 */
public class Fenleileixing extends Fenlei {

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
