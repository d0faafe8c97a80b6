/*
 * Reply whose data holds one page of topics and its paging meta; either is null when the reply
 * leaves it out.
 */
package com.cytavio.treehole.Bean;

import java.util.List;

// Old topic-vote list response (v1/topic/list).
public class TopicListBean extends ResponseBase {
    private TopicListInfo data;

    public TopicListInfo getData() {
        return data;
    }

    public static class TopicListInfo {
        private List<TopicEntity> list;
        private LimitBean meta;

        public List<TopicEntity> getList() {
            return list;
        }

        public LimitBean getMeta() {
            return meta;
        }
    }
}
