/*
 * Holds the answer to the topic-list request. The code and message fields come from ResponseBase,
 * and data carries paging meta and one page of WeTopicInfo items.
 */
package com.cytavio.treehole.wefragment.topic.bean;

import com.cytavio.treehole.Bean.LimitBean;
import com.cytavio.treehole.Bean.ResponseBase;

import java.io.Serializable;
import java.util.List;

public class MeZhanTopicNewBean extends ResponseBase{
    private MeZhanTopicInfo data;

    public MeZhanTopicInfo getData() {
        return data;
    }

    public void setData(MeZhanTopicInfo data) {
        this.data = data;
    }

    /**
     * TopicFragment reads getMeta().getPages() as the page total and appends getList() to the
     * topics it already shows.
     */
    public class MeZhanTopicInfo implements Serializable{
        private LimitBean meta;
        private List<WeTopicInfo> list;

        public LimitBean getMeta() {
            return meta;
        }

        public void setMeta(LimitBean meta) {
            this.meta = meta;
        }

        public List<WeTopicInfo> getList() {
            return list;
        }

        public void setList(List<WeTopicInfo> list) {
            this.list = list;
        }
    }
}
