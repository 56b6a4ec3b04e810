/*
 * Holds one search keyword and its id, both as strings.
 */
package com.solrotro.bean;

public class SearchKeyWork {
    //搜索关键字
    public String keyword;
    //关键字id
    public String id;
}
