/*
 * Null-safe emptiness check that treats a null list the same as a list with no elements.
 */
package com.solrotro.downloadlibrary.util;

import java.util.List;

public class ListUtils {

    /**
     *
     * <p>
     * 方法描述:集合是否为null或size为0
     * @param
     * @return true if size == 0 or list == null
     * @Title: isEmpty
     */
    public static final boolean isEmpty(List list){
        return (null == list || list.size() <= 0)?true:false;
    }
}
