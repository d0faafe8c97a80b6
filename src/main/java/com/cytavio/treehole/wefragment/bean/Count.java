/*
 * Serializable holder for a post's view, comment and like counters, stored as longs;
 * DetailActivity raises the comment counter by one after each successful send.
 */
package com.cytavio.treehole.wefragment.bean;

import java.io.Serializable;

public class Count implements Serializable {
    private long view;
    private long cmt;
    private long like;


    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getCmt() {
        return cmt;
    }

    public void setCmt(long cmt) {
        this.cmt = cmt;
    }

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

}
