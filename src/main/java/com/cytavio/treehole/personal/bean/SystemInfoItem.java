/*
 * Holds one notice. Title, message, notices and type can also be set in code, while ctime and
 * topicId come only from the parsed reply. ctime is kept as the string sent, not as a parsed time.
 */
package com.cytavio.treehole.personal.bean;

// One system notice; type "rule", "delcon" and "delcmt" open the rule page, others the post topicId.
public class SystemInfoItem {
    private String title;
    private String message;
    private String notices;
    private String type;
    private String ctime;
    private String topicId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotices(String notices) {
        this.notices = notices;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getTopicId() {
        return topicId;
    }
}
