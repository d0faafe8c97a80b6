/*
 * Serializable topic entry with order, time, counts, and a ModuleShowBean saying which content it
 * shows.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;

public class TalkSiteItemBean implements Serializable {

    public String userAlias;

    public int order;

    public String ctime;

    public CountBean count;

    public String id;

    public String name;

    public ModuleShowBean moduleShow;
}
