/*
 * Plain serializable record of one like, with every field kept as a string.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

/**
 * Description: 点赞列表
 *
 */
public class LikeBean implements Serializable {
    public String uid;
    public String icon;
    public String ctime;
}
