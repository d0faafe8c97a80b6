/*
 * Holds a comment response whose data payload pairs a list of CommentItem entries with a LimitBean
 * meta. CommentInfo is a non-static inner class, so each of its instances belongs to an enclosing
 * CommentBean.
 */
package com.cytavio.treehole.Bean;

import java.util.List;

public class  CommentBean extends ResponseBase {
    private CommentInfo data;

    public CommentInfo getData() {
        return data;
    }

    public void setData(CommentInfo data) {
        this.data = data;
    }

    public class CommentInfo{

        private List<CommentItem> list;

        private LimitBean meta;

        public LimitBean getMeta() {
            return meta;
        }

        public void setMeta(LimitBean meta) {
            this.meta = meta;
        }

        public List<CommentItem> getList() {
            return list;
        }

        public void setList(List<CommentItem> list) {
            this.list = list;
        }
    }

}
