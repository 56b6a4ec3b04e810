/*
 * Update response holding a code, a message and a nested data object with version, download and
 * force-flag details; data starts non-null.
 */
package com.solrotro.bean;

public class UpdateSelf {

    public int code;
    public String message;
    public data data = new data();

    //应用更新对象
    public class data {
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public long fileSize;
        public String updateMsg;
        public int isForce;
    }
}
