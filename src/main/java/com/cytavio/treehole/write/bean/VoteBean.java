/*
 * Serializable vote with type, count, an isVote flag held as an int, a title and an option list.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;
import java.util.List;

public class VoteBean implements Serializable {

    public String type;

    public int num;

    public int isVote;

    public String title;

    public List<VoteOptionBean> options;
}
