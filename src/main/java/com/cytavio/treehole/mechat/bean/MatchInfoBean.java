/*
 * Reply whose data carries the matched chat's title, message, icon and partner id. chat_friend_id
 * keeps the JSON key's snake case as its field name, so Gson's default naming maps it with no
 * annotation.
 */
package com.cytavio.treehole.mechat.bean;

import com.cytavio.treehole.Bean.ResponseBase;

// Match result (v1/chat/match): the chat topic and the partner's id.
public class MatchInfoBean extends ResponseBase {
    private MatchInfo data;

    public MatchInfo getData() {
        return data;
    }

    public static class MatchInfo {
        private String title;
        private String message;
        private String icon;
        private String chat_friend_id;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getIcon() {
            return icon;
        }

        public String getChat_friend_id() {
            return chat_friend_id;
        }
    }
}
