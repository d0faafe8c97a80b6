/*
 * Holds one chat message; identity picks the adapter's row layout and ctime drives timestamp
 * display.
 */
package com.cytavio.treehole.chat.bean;

import com.cytavio.treehole.write.bean.PublishImageBean;

public class ChatDetailBean {

    public String id;
    public String avatar;
    public String text;
    public SenderBean sender;
    public long ctime;
    public String type;// image
    public String identity;// 用户是自己还是朋友 friend 朋友 myself 是自己
    public PublishImageBean images;
}
