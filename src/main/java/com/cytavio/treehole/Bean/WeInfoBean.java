/*
 * Response for a feed page. Its data carries the main DetailInfoItem list with its LimitBean meta,
 * a hot section, a topic, a top entry and the user's like count. The hot section repeats the
 * meta-plus-list pattern, but its entries are TopInfo wrappers, each holding a DetailInfoItem with
 * a description and a time string. All nested types are non-static inner classes, so each instance
 * needs an enclosing WeInfoBean.
 */
package com.cytavio.treehole.Bean;

import com.cytavio.treehole.wefragment.bean.DetailInfoItem;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;

import java.util.List;

public class WeInfoBean extends ResponseBase {

    private WeInfo data;

    public WeInfo getData() {
        return data;
    }

    public void setData(WeInfo data) {
        this.data = data;
    }

    public class WeInfo{

        /**
         * Hot entries carry their own meta rather than sharing the one held in this class for the
         * main list.
         */
        private weHotInfo hot;

        private List<DetailInfoItem> list;

        private LimitBean meta;

        private WeTopicInfo topic; //话题

        /**
         * A single TopInfo, the same type used for each entry of the hot list.
         */
        private TopInfo top;

        private User user;


        public weHotInfo getHot() {
            return hot;
        }

        public void setHot(weHotInfo hot) {
            this.hot = hot;
        }

        public WeTopicInfo getTopic() {
            return topic;
        }

        public void setTopic(WeTopicInfo topic) {
            this.topic = topic;
        }

        public TopInfo getTop() {
            return top;
        }

        public void setTop(TopInfo top) {
            this.top = top;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public LimitBean getMeta() {
            return meta;
        }

        public void setMeta(LimitBean meta) {
            this.meta = meta;
        }

        public List<DetailInfoItem> getList() {
            return list;
        }

        public void setList(List<DetailInfoItem> list) {
            this.list = list;
        }
    }

    public class weHotInfo{
        private LimitBean meta;
        private List<TopInfo> list;

        public LimitBean getMeta() {
            return meta;
        }

        public void setMeta(LimitBean meta) {
            this.meta = meta;
        }

        public List<TopInfo> getList() {
            return list;
        }

        public void setList(List<TopInfo> list) {
            this.list = list;
        }
    }

    public class TopInfo {

        private DetailInfoItem topic;
        private String desc;
        /**
         * Kept as a plain string; nothing here parses it as a time.
         */
        private String ctime;

        public DetailInfoItem getTopic() {
            return topic;
        }

        public void setTopic(DetailInfoItem topic) {
            this.topic = topic;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }
    }

    public class User{

        /**
         * A long, so counts past the int range fit; it stays 0 until set.
         */
        private long likeNum;

        public long getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(long likeNum) {
            this.likeNum = likeNum;
        }
    }

}
