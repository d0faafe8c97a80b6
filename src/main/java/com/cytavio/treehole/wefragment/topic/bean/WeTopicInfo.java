/*
 * Serializable topic holder; id, tag and the view count can be set, while desc and avatars have
 * getters only.
 */
package com.cytavio.treehole.wefragment.topic.bean;

import java.io.Serializable;
import java.util.List;

// A topic (tag) with its description, view count and recent avatars.
public class WeTopicInfo implements Serializable {
    private String id;
    private String tag;
    private String desc;
    /**
     * The view count sits in a nested object as a string, so reading it needs getCount() to be
     * non-null and then getView().
     */
    private TopicCount count;
    private List<String> avatars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public TopicCount getCount() {
        return count;
    }

    /**
     * The held list itself, not a copy.
     */
    public List<String> getAvatars() {
        return avatars;
    }

    public static class TopicCount implements Serializable {
        private String view;

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }
    }
}
