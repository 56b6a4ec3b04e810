/*
 * Pairs a topic image address with the web address it opens.
 */
package com.solrotro.bean;

public class TopicInfos {
    //图片
    public String imgUrl;
    //跳转网址
    public String topicUrl;
}
