/*
 * Reply whose data holds the chat hour's start and end, the server's now, and whether a reminder
 * is set. The times are strings, so callers parse them before comparing. A missing remind flag
 * reads false.
 */
package com.cytavio.treehole.mechat.bean;

import com.cytavio.treehole.Bean.ResponseBase;

// Chat hour timing and the remind flag (v1/chat/timing); times are unix seconds.
public class EnterChatInfoBean extends ResponseBase {
    private EnterChatBean data;

    public EnterChatBean getData() {
        return data;
    }

    public static class EnterChatBean {
        private TimeInfo time;
        private boolean isRemind;

        public TimeInfo getTime() {
            return time;
        }

        public boolean isRemind() {
            return isRemind;
        }
    }

    public static class TimeInfo {
        private String start;
        private String end;
        private String now;

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getNow() {
            return now;
        }
    }
}
