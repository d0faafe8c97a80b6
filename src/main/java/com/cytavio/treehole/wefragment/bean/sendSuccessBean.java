/*
 * Response bean for publishing a comment or a reply; data.cmt is the created comment, which
 * DetailActivity appends to its list as is.
 */
package com.cytavio.treehole.wefragment.bean;

import com.cytavio.treehole.Bean.ResponseBase;

public class sendSuccessBean extends ResponseBase {
    private ResponseInfo data;

    public ResponseInfo getData() {
        return data;
    }

    public void setData(ResponseInfo data) {
        this.data = data;
    }

    public class ResponseInfo{
        private DetailInfoItem cmt;

        public DetailInfoItem getCmt() {
            return cmt;
        }

        public void setCmt(DetailInfoItem cmt) {
            this.cmt = cmt;
        }

    }

}
