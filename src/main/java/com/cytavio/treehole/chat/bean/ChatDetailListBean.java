/*
 * Pairs a page of chat messages with its meta block.
 */
package com.cytavio.treehole.chat.bean;

import com.cytavio.treehole.write.bean.MetaBean;

import java.util.List;

public class ChatDetailListBean {

    public List<ChatDetailBean> list;
    public MetaBean meta;
}
