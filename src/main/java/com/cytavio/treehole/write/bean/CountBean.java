/*
 * Serializable counters; the one-argument constructor sets only sub, leaving comment, like and
 * media at zero.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

public class CountBean implements Serializable {

    public int comment;

    public int sub;

    public int like;

    public int media;

    public CountBean() {
    }

    public CountBean(int sub) {
        this.sub = sub;
    }
}
