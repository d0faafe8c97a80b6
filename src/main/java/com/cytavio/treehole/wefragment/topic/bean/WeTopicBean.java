/*
 * Pairs one topic with a list of detail items as a serializable holder; each getter returns the
 * stored reference.
 */
package com.cytavio.treehole.wefragment.topic.bean;

import com.cytavio.treehole.wefragment.bean.DetailInfoItem;

import java.io.Serializable;
import java.util.List;

public class WeTopicBean implements Serializable {
    private List<DetailInfoItem> lists;
    private WeTopicInfo topic;

    public WeTopicInfo getTopic() {
        return topic;
    }

    public void setTopic(WeTopicInfo topic) {
        this.topic = topic;
    }

    public List<DetailInfoItem> getLists() {
        return lists;
    }

    public void setLists(List<DetailInfoItem> lists) {
        this.lists = lists;
    }
}
