/*
 * Serializable comment preview; avatar and text start null and status false.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

/**
 * Description: 主列表帖子的评论列表
 *
 */
public class MainListCardCommentBean implements Serializable {

    public String avatar;

    public boolean status;

    public String text;
}
