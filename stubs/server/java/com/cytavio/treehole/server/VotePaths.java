// Stand-in for the app's server: the older topic-vote service's paths (served by the same server).
package com.cytavio.treehole.server;

import static com.cytavio.treehole.server.TreeHoleServer.obj;
import static com.cytavio.treehole.server.TreeHoleServer.page;

import com.cytavio.treehole.server.ServerData.VoteComment;
import com.cytavio.treehole.server.ServerData.VoteTopic;
import com.cytavio.treehole.server.TreeHoleServer.ApiError;
import com.cytavio.treehole.server.TreeHoleServer.Handler;
import com.cytavio.treehole.server.TreeHoleServer.Req;

import java.util.Map;

/**
 * The vote service (Interface.Request_Interface; no token): topics with agree/disagree counts and
 * rates, their comments (shown as danmu), voting and commenting.
 */
class VotePaths {

    /** Topics per page of v1/topic/list (the app sends no limit). */
    static final int TOPICS_PER_PAGE = 10;

    private final ServerData data;

    VotePaths(TreeHoleServer server) {
        this.data = server.data;
    }

    void register(Map<String, Handler> routes) {
        routes.put("v1/topic/list", this::list);
        routes.put("v1/topic/cmt/list", this::cmtList);
        routes.put("v1/topic/cmt/publish", this::cmtPublish);
        routes.put("v1/topic/vote", this::vote);
    }

    private VoteTopic topic(Req r) throws ApiError {
        VoteTopic t = data.voteTopic(r.id("topicId"));
        if (t == null) {
            throw new ApiError("404", "话题不存在");
        }
        return t;
    }

    /**
     * TopicEntity: id, title, count {agree, disagree} and topics {agree, disagree} {rate, cover},
     * numbers as strings; the rates are each side's whole percent of the votes (truncated, as the
     * app computes them), "0" and "0" before any vote.
     */
    static Map<String, Object> topicJson(VoteTopic t) {
        long total = t.agree + t.disagree;
        long agreeRate = total == 0 ? 0 : t.agree * 100 / total;
        long disagreeRate = total == 0 ? 0 : t.disagree * 100 / total;
        return obj("id", String.valueOf(t.id), "title", t.title,
                "count", obj("agree", String.valueOf(t.agree), "disagree", String.valueOf(t.disagree)),
                "topics", obj("agree", obj("rate", String.valueOf(agreeRate), "cover", t.agreeCover == null ? "" : t.agreeCover),
                        "disagree", obj("rate", String.valueOf(disagreeRate), "cover", t.disagreeCover == null ? "" : t.disagreeCover)));
    }

    /** v1/topic/list (source, page): the topics in the order they were added, 10 a page, with meta. */
    private Object list(Req r) throws ApiError {
        r.params.put("limit", String.valueOf(TOPICS_PER_PAGE));
        return page(data.voteTopics(), r, VotePaths::topicJson);
    }

    /** v1/topic/cmt/list (topicId, page, limit; the app sends no sort or order): CommentItem {contents}, oldest first. */
    private Object cmtList(Req r) throws ApiError {
        VoteTopic t = topic(r);
        return page(t.comments, r, c -> obj("contents", c.contents, "ctime", String.valueOf(c.ctime)));
    }

    /** v1/topic/cmt/publish (topicId, contents): adds a comment to the topic. */
    private Object cmtPublish(Req r) throws ApiError {
        VoteTopic t = topic(r);
        VoteComment c = data.addVoteComment(t, r.text("contents", "请输入评论内容"));
        return obj("contents", c.contents, "ctime", String.valueOf(c.ctime));
    }

    /** v1/topic/vote (topicId, status "agree" or "disagree"): counts the vote; answers the topic. */
    private Object vote(Req r) throws ApiError {
        VoteTopic t = topic(r);
        String status = r.str("status");
        if ("agree".equals(status)) {
            t.agree++;
        } else if ("disagree".equals(status)) {
            t.disagree++;
        } else {
            throw new ApiError("400", "参数错误 status");
        }
        return obj("topic", topicJson(t));
    }
}
