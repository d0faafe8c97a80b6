/*
 * Holds one topic as parsed from a list reply: id and title, the vote totals in count, and
 * per-side data in topics. There are only getters, so the fields are filled only when the reply is
 * parsed.
 */
package com.cytavio.treehole.Bean;

// One old vote topic: title, vote counts and the agree/disagree sides.
public class TopicEntity {
    private String id;
    private String title;
    private VoteCount count;
    private Sides topics;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public VoteCount getCount() {
        return count;
    }

    public Sides getTopics() {
        return topics;
    }

    /**
     * Vote totals arrive as strings, so callers parse them before doing any arithmetic.
     */
    public static class VoteCount {
        private String agree;
        private String disagree;

        public String getAgree() {
            return agree;
        }

        public String getDisagree() {
            return disagree;
        }
    }

    public static class Sides {
        private Side agree;
        private Side disagree;

        public Side getAgree() {
            return agree;
        }

        public Side getDisagree() {
            return disagree;
        }
    }

    /**
     * rate is a string too and is kept exactly as sent.
     */
    public static class Side {
        private String rate;
        private String cover;

        public String getRate() {
            return rate;
        }

        public String getCover() {
            return cover;
        }
    }
}
