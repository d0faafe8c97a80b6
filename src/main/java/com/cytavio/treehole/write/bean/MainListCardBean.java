/*
 * Serializable post record with content, counts, user, comment preview, likes and topic fields;
 * only comment starts non-null. getLabs turns the labels and the post type into one comma-joined
 * string.
 */
package com.cytavio.treehole.write.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 主列表帖子的数据结构 可用于帖子详情页
 *
 */
public class MainListCardBean implements Serializable {

    public String id;
    public String type;
    public List<TalkSiteItemBean> talks;
    public MainListCardContentBean content;
    public String cateAlias;

    public ArrayList<String> label;
    public String desc;
    public CountBean count;

    public boolean isLike;
    public boolean isSub;
    public boolean isFollow;

    public InteracTIveUserBean user;

    public MainListCardCommentBean comment=new MainListCardCommentBean();

    public LikeListBean listLike;

    /**
     * Returns null when label is null. Otherwise each label, then the type's display name, is
     * appended with a trailing comma. Example: labels a and b with type video give "a,b,视频,". Type
     * punchline adds nothing after the labels, and any unlisted or null type falls back to the
     * text name.
     */
    public String getLabs(){
        if (label==null)return null;
        StringBuffer sb = new StringBuffer();
        for (String s:label){
            sb.append(s+",");
        }

        String content_type = null;

        if ("text".equals(type))
            content_type="文本";
        else if ("graphic".equals(type))
            content_type= "长文";
        else if ("images".equals(type))
            content_type="图片";
        else if ("video".equals(type))
            content_type="视频";
        else if ("punchline".equals(type))
            content_type="";
        else content_type = "文本";

        if (!TextUtils.isEmpty(content_type)){
            sb.append(content_type+",");
        }

        return sb.toString();
    }

    public long ctime;

    public String topicName;
    public String topicIcon;
    public String topicId;
}
