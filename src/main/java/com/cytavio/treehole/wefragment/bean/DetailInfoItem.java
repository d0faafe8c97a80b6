/*
 * Serializable holder of one feed entry: private fields with getters, and setters only for the
 * count, the two like flags, type, the new and top flags and number, so the other fields cannot be
 * changed through this class's methods. hotCmt and target hold further items of this same class,
 * so one item can carry a small tree of others, and Author holds just an avatar.
 */
package com.cytavio.treehole.wefragment.bean;

import com.cytavio.treehole.Bean.MoodInfo;
import com.cytavio.treehole.write.bean.ImageBean;
import com.jalmelio.orex.open.GoldNativelv2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// A post of the feed, or a comment / comment notice on a post.
public class DetailInfoItem implements Serializable {
    private String id;
    private String uid;
    private String avatar;
    private String contents;
    private MoodInfo mood;
    private String tag;
    private String tagId;
    private ArrayList<ImageBean> picList;
    private Count count;
    /**
     * The booleans and number default to false and 0 when never set.
     */
    private boolean isLike;
    private String ctime;
    private String mtime;
    /**
     * Items of this class itself, each with its own fields and possibly its own hotCmt.
     */
    private List<DetailInfoItem> hotCmt;
    private Author author;
    private String resid;
    private String fid;
    /**
     * Java serialization copies the referenced item along with this one.
     */
    private DetailInfoItem target;
    private boolean isLzlike;
    private String type;
    private String topicId;
    private String topicCtx;
    private boolean isNew;
    private boolean isTop;
    private int number;
    /**
     * transient: Java serialization skips it, so an item passed on as Serializable arrives with
     * adItem null; Gson also leaves transient fields out by default.
     */
    public transient GoldNativelv2 adItem;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContents() {
        return contents;
    }

    public MoodInfo getMood() {
        return mood;
    }

    public String getTag() {
        return tag;
    }

    public String getTagId() {
        return tagId;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this item.
     */
    public ArrayList<ImageBean> getPicList() {
        return picList;
    }

    public Count getCount() {
        return count;
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public String getCtime() {
        return ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public List<DetailInfoItem> getHotCmt() {
        return hotCmt;
    }

    public Author getAuthor() {
        return author;
    }

    public String getResid() {
        return resid;
    }

    public String getFid() {
        return fid;
    }

    public DetailInfoItem getTarget() {
        return target;
    }

    public boolean isLzlike() {
        return isLzlike;
    }

    public void setLzlike(boolean lzlike) {
        this.isLzlike = lzlike;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicCtx() {
        return topicCtx;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Separate from the item's own avatar field; only its avatar is kept.
     */
    public static class Author implements Serializable {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
