package com.cytavio.treehole.widget.event;

/**
 * What an Observable model hands its observers: a code telling the event apart, and its data.
 */
public class Event {
    public int code;
    public Object data;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
