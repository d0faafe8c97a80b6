/*
 * Serializable draft of a post to publish: text, type, category id, circle, topic and images,
 * which start as an empty list.
 */
package com.cytavio.treehole.write.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishMoodBean implements Serializable {

    public String desc;

    public String type;

    public String cateid;

    public List<PublishImageBean> images = new ArrayList<>();

    public String circleId;

    public String circleName;

    /*话题*/

    public String talkId;

    public String talkName;


}
