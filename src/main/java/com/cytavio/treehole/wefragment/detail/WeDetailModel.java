/*
 * Keeps one shared Observable that detail screens use to tell list screens what changed there. A
 * caller gets the instance from getInstance and calls one notify method. Each notify method sets
 * the changed flag, then hands an Event to every registered observer, one after another, on the
 * calling thread. The codes are split by source list (new, hot, me, tag) and by outcome (like,
 * comment published, viewed), so an observer can switch on the code and update only its own row.
 * Observers register and deregister themselves; WeHotFragment removes its adapter when its view is
 * destroyed.
 */
package com.cytavio.treehole.wefragment.detail;

import com.cytavio.treehole.widget.event.Event;

import java.io.Serializable;
import java.util.Observable;


/**
 * Process-wide observable that broadcasts detail-screen outcomes. Each notify method sends an
 * Event holding one of the type codes below, plus a list position or a new count.
 */
public class WeDetailModel extends Observable implements Serializable {
    public static final int EVENT_ME_LIST_CLICK_TYPE = 700;
    public static final int EVENT_TAG_CLICK_TYPE = 800;
    public static final int EVENT_WE_NEW_CLICK_TYPE = 500;

    public static final int EVENT_WE_HOT_CLICK_TYPE = 600;


    /**
     * Outcome codes are all distinct from each other and from the click codes above, so an
     * observer can switch on them without clashes.
     */
    public static final int EVENT_CLICK_COMMENTS_ITEM = 50010;

    public static final int EVENT_WE_NEW_CLICK_LIKE_SUCCESS = 50011;

    public static final int EVENT_WE_NEW_CLICK_PUBLISH_SUCCESS = 50012;

    public static final int EVENT_WE_HOT_CLICK_LIKE_SUCCESS = 50013;

    public static final int EVENT_WE_HOT_CLICK_PUBLISH_SUCCESS = 50014;

    public static final int EVENT_ME_CLICK_LIKE_SUCCESS = 50015;

    public static final int EVENT_ME_CLICK_PUBLISH_SUCCESS = 50016;

    public static final int EVENT_WE_NEW_VIEW_SUCCESS = 50017;

    public static final int EVENT_WE_HOT_VIEW_SUCCESS = 50018;

    public static final int EVENT_TAG_CLICK_LIKE_SUCCESS = 50020;

    public static final int EVENT_TAG_CLICK_PUBLISH_SUCCESS = 50021;

    public static final int EVENT_TAG_VIEW_SUCCESS = 50022;

    public static final int EVENT_ME_VIEW_SUCCESS = 50023;

    /**
     * Holder idiom: the JVM creates mModelSp the first time getInstance touches this nested class.
     * Class initialization runs once, so every caller shares the same instance without locking.
     */
    private static class WeDetailModelHolder {
        private static final WeDetailModel mModelSp = new WeDetailModel();
    }

    public static WeDetailModel getInstance() {
        return WeDetailModelHolder.mModelSp;
    }

    /**
     * Unlike the other notify methods, this one carries the clicked list position rather than a
     * count.
     */
    public void notifyClickItemSuccess(int position) {
        setStateChanged();
        notifyObservers(new Event(EVENT_CLICK_COMMENTS_ITEM, position));
    }

    public void notifyWeNewClickLikeSuccess(long likeCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_NEW_CLICK_LIKE_SUCCESS, likeCount));
    }

    public void notifyWeNewCommentPublishSuccess(long commentCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_NEW_CLICK_PUBLISH_SUCCESS, commentCount));
    }

    public void notifyWeNewViewSuccess(long viewCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_NEW_VIEW_SUCCESS, viewCount));
    }

    public void notifyMeViewSuccess(long viewCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_ME_VIEW_SUCCESS, viewCount));
    }

    public void notifyTagViewSuccess(long viewCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_TAG_VIEW_SUCCESS, viewCount));
    }

    public void notifyMeClickLikeSuccess(long likeCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_ME_CLICK_LIKE_SUCCESS, likeCount));
    }

    public void notifyTagClickLikeSuccess(long likeCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_TAG_CLICK_LIKE_SUCCESS, likeCount));
    }

    public void notifyMeCommentPublishSuccess(long commentCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_ME_CLICK_PUBLISH_SUCCESS, commentCount));
    }

    public void notifyTagPublishSuccess(long commentCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_TAG_CLICK_PUBLISH_SUCCESS, commentCount));
    }

    /**
     * Observable.setChanged is protected, and this method makes it callable. notifyObservers
     * delivers nothing unless the flag is set, and it clears the flag after delivering. That is
     * why each notify method sets it right before sending.
     */
    public void setStateChanged() {
        setChanged();
    }

    public void notifyWeHotViewSuccess(long viewCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_HOT_VIEW_SUCCESS, viewCount));
    }

    public void notifyWeHotClickLikeSuccess(long likeCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_HOT_CLICK_LIKE_SUCCESS, likeCount));
    }

    public void notifyWeHotCommentPublishSuccess(long commentCount) {
        setStateChanged();
        notifyObservers(new Event(EVENT_WE_HOT_CLICK_PUBLISH_SUCCESS, commentCount));
    }

}
