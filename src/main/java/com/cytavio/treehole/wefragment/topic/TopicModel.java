/*
 * Process-wide Observable singleton that broadcasts a topic's view count to its observers as an
 * Event with code EVENT_TOPIC_CLICK_TYPE.
 */
package com.cytavio.treehole.wefragment.topic;

import com.cytavio.treehole.widget.event.Event;

import java.io.Serializable;
import java.util.Observable;

public class TopicModel extends Observable implements Serializable {
    public static final int EVENT_TOPIC_CLICK_TYPE = 888;

    private static class TopicModelHolder {
        private static final TopicModel mModelSp = new TopicModel();
    }

    public static TopicModel getInstance(){
        return TopicModelHolder.mModelSp;
    }

    public void setStateChanged(){
        setChanged();
    }

    /**
     * Marks the model changed first, because Observable.notifyObservers skips observers unless the
     * changed flag is set, and then clears it.
     */
    public void notifyTopicClickViewSuccess(long viewCount){
        setStateChanged();
        notifyObservers(new Event(EVENT_TOPIC_CLICK_TYPE,viewCount));
    }
}
