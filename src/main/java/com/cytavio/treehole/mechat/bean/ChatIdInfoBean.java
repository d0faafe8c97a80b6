/*
 * Reply whose data lists the offered figures as plain strings; data and figures are null when the
 * reply leaves them out.
 */
package com.cytavio.treehole.mechat.bean;

import com.cytavio.treehole.Bean.ResponseBase;

import java.util.List;

// Chat identities offered to choose from (v1/chat/figure).
public class ChatIdInfoBean extends ResponseBase {
    private ChatIdInfo data;

    public ChatIdInfo getData() {
        return data;
    }

    public static class ChatIdInfo {
        private List<String> figures;

        public List<String> getFigures() {
            return figures;
        }
    }
}
