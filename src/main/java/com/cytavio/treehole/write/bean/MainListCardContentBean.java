/*
 * Serializable post content. The string fields start empty and images starts as an empty list, so
 * these read without null checks, while cover, video and votes start null.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MainListCardContentBean implements Serializable {
    public String page_url = "";
    public String title = "";
    public String desc = "";
    public String text = "";
    public String type = "";
    public String format = "";

    public ImageBean cover;
    public ArrayList<ImageBean> images = new ArrayList<>();
    public MainListCardVideoBean video;

    public VoteBean votes;
}
