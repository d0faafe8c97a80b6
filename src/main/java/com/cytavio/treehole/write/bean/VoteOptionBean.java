/*
 * Serializable vote option with id, title, thumb and img strings and a count.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

public class VoteOptionBean implements Serializable {

    public String id;

    public String title;

    public String thumb;

    public String img;

    public int num;
}
