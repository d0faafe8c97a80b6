/*
 * Response bean for one page of a post's comments, with ResponseBase fields alongside data.
 * DetailActivity reads the hot comment list, the paging meta and the page's comment list from data
 * in a single callback.
 */
package com.cytavio.treehole.wefragment.bean;

import com.cytavio.treehole.Bean.LimitBean;
import com.cytavio.treehole.Bean.ResponseBase;

import java.util.List;

public class WeDetailBean extends ResponseBase {
    private DetailInfo data;

    public DetailInfo getData() {
        return data;
    }

    public void setData(DetailInfo data) {
        this.data = data;
    }



    public class DetailInfo{
        //热门评论
        private List<DetailInfoItem> hotCmt;

        public List<DetailInfoItem> getHotCmt() {
            return hotCmt;
        }

        public void setHotCmt(List<DetailInfoItem> hotCmt) {
            this.hotCmt = hotCmt;
        }

        public LimitBean getMeta() {
            return meta;
        }

        public void setMeta(LimitBean meta) {
            this.meta = meta;
        }

        /**
         * DetailActivity reads only getPages() from this, as the total page count that decides
         * whether load-more may fetch another page.
         */
        private LimitBean meta;

        public List<DetailInfoItem> getList() {
            return list;
        }

        public void setList(List<DetailInfoItem> list) {
            this.list = list;
        }

        /**
         * Comments for the requested page only; DetailActivity appends each page to the list it
         * has already accumulated.
         */
        private List<DetailInfoItem> list;
    }
}
