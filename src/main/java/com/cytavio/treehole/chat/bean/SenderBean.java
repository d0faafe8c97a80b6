/*
 * Describes a message's sender by id, avatar and nickname.
 */
package com.cytavio.treehole.chat.bean;

public class SenderBean {

    public String id;
    public String avatar;
    public String nickname;
}
