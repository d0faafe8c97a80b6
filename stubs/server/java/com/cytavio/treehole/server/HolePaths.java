// Stand-in for the app's server: the paths of a post's comments, the personal lists and the news.
package com.cytavio.treehole.server;

import static com.cytavio.treehole.server.TreeHoleServer.excerpt;
import static com.cytavio.treehole.server.TreeHoleServer.obj;
import static com.cytavio.treehole.server.TreeHoleServer.page;

import com.cytavio.treehole.server.ServerData.Comment;
import com.cytavio.treehole.server.ServerData.Post;
import com.cytavio.treehole.server.ServerData.User;
import com.cytavio.treehole.server.TreeHoleServer.ApiError;
import com.cytavio.treehole.server.TreeHoleServer.Handler;
import com.cytavio.treehole.server.TreeHoleServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Comments (v1/hole/view, v1/hole/cmt/*), personal (v1/hole/mine, del, detail), news (v1/notify/cmt, v1/push/list). */
class HolePaths {

    private final TreeHoleServer server;
    private final ServerData data;

    HolePaths(TreeHoleServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register(Map<String, Handler> routes) {
        routes.put("v1/hole/view", this::view);
        routes.put("v1/hole/cmt/list", this::cmtList);
        routes.put("v1/hole/cmt/publish", this::cmtPublish);
        routes.put("v1/hole/cmt/replys", this::cmtReplys);
        routes.put("v1/hole/cmt/like", this::cmtLike);
        routes.put("v1/hole/mine", this::mine);
        routes.put("v1/hole/del", this::del);
        routes.put("v1/hole/detail", this::detail);
        routes.put("v1/notify/cmt", this::notifyCmt);
        routes.put("v1/push/list", this::pushList);
    }

    private static String contents(Req r) throws ApiError {
        return r.text("contents", "请输入你要评论的内容");
    }

    private Comment comment(Req r, String name) throws ApiError {
        Comment c = data.comment(r.id(name));
        if (c == null) {
            throw new ApiError("404", "评论不存在或已被删除");
        }
        return c;
    }

    /**
     * A new floor's notices and pushes: the post's author gets "cmt" (push data_type "1"), the
     * author of the floor replied to gets "rep" (data_type "2"); nobody is told of their own.
     */
    private Map<String, Object> published(Comment c, User u) {
        Post p = data.post(c.postId);
        if (p.uid != u.uid) {
            data.addCmtNotice(p.uid, c.target == null ? "cmt" : "rep", u.uid, c, "1", "有人评论了你的心情");
        }
        if (c.target != null && c.target.uid != u.uid && c.target.uid != p.uid) {
            data.addCmtNotice(c.target.uid, "rep", u.uid, c, "2", "有人回复了你的评论");
        }
        return obj("cmt", server.commentJson(c, u));
    }

    /** v1/hole/view (targetId): one more view of a post; answers its counts. */
    private Object view(Req r) throws ApiError {
        Post p = r.post("targetId", r.caller);
        p.views++;
        return obj("targetId", String.valueOf(p.id), "count", server.postJson(p, r.caller).get("count"));
    }

    /**
     * v1/hole/cmt/list (topicId = the post, page, limit, order "asc"): a page of floors, oldest
     * first, "hotCmt" (the most liked floor, [] when none has a like) and meta.
     * The app sends no token: isLike is then false.
     */
    private Object cmtList(Req r) throws ApiError {
        Post p = r.post("topicId", r.caller);
        Map<String, Object> j = page(p.comments, r, c -> server.commentJson(c, r.caller));
        Comment hot = TreeHoleServer.hotComment(p);
        List<Object> hotList = new ArrayList<>();
        if (hot != null) {
            hotList.add(server.commentJson(hot, r.caller));
        }
        j.put("hotCmt", hotList);
        return j;
    }

    /** v1/hole/cmt/publish (topicId = the post, contents): a new floor, answered as data.cmt. */
    private Object cmtPublish(Req r) throws ApiError {
        User u = r.signedIn();
        Post p = r.post("topicId", u);
        return published(data.addComment(p.id, u.uid, contents(r), null), u);
    }

    /**
     * v1/hole/cmt/replys (targetId = the floor replied to, targetFid = its thread's first floor,
     * contents): a new floor replying to targetId, answered as data.cmt.
     */
    private Object cmtReplys(Req r) throws ApiError {
        User u = r.signedIn();
        Comment target = comment(r, "targetId");
        if (r.str("targetFid") != null && r.id("targetFid") != target.fid && r.id("targetFid") != target.id) {
            throw new ApiError("400", "楼层不匹配");
        }
        Post p = r.post(target.postId, u);
        return published(data.addComment(p.id, u.uid, contents(r), target), u);
    }

    /**
     * v1/hole/cmt/like (commentId, lz 1 when the caller says they wrote the post): sets the
     * caller's like on a floor; the post author's like also sets isLzlike. lz 1 from anyone else
     * is refused ("403"). A first like by another account notifies the floor's author ("cmtlike").
     */
    private Object cmtLike(Req r) throws ApiError {
        User u = r.signedIn();
        Comment c = comment(r, "commentId");
        Post p = data.post(c.postId);
        if (r.integer("lz", 0) == 1 && p.uid != u.uid) {
            throw new ApiError("403", "你不是楼主哦");
        }
        if (c.likedBy.add(u.uid) && c.uid != u.uid) {
            data.addCmtNotice(c.uid, "cmtlike", u.uid, c, "3", "有人赞了你的评论");
        }
        if (p.uid == u.uid) {
            c.lzLike = true;
        }
        Map<String, Object> j = server.commentJson(c, u);
        return obj("commentId", j.get("id"), "isLike", j.get("isLike"), "isLzlike", j.get("isLzlike"), "count", j.get("count"));
    }

    /**
     * v1/hole/mine (isPublic true/false, page, limit, sort ctime/mtime): the caller's own
     * public or secret posts, with "user" {likeNum: likes on all the caller's posts}.
     */
    private Object mine(Req r) throws ApiError {
        User u = r.signedIn();
        boolean isPublic = !"false".equalsIgnoreCase(r.str("isPublic"));
        List<Post> all = new ArrayList<>();
        long likes = 0;
        for (Post p : data.posts()) {
            if (p.uid == u.uid) {
                likes += p.likes();
                if (p.isPublic == isPublic) {
                    all.add(p);
                }
            }
        }
        all.sort(TreeHoleServer.order(r.str("sort")));
        Map<String, Object> j = page(all, r, p -> server.postJson(p, u));
        j.put("user", obj("likeNum", likes));
        return j;
    }

    /**
     * v1/hole/del (topicId): the poster deletes a post with its floors ("403" for anyone else);
     * the others who commented on it get a system notice "delcmt".
     */
    private Object del(Req r) throws ApiError {
        User u = r.signedIn();
        Post p = data.post(r.id("topicId"));
        if (p == null) {
            throw new ApiError("404", "内容不存在或已被删除");
        }
        if (p.uid != u.uid) {
            throw new ApiError("403", "只能删除自己发布的内容");
        }
        List<Long> told = new ArrayList<>();
        for (Comment c : p.comments) {
            if (c.uid != u.uid && !told.contains(c.uid)) {
                told.add(c.uid);
                data.addNotice(c.uid, "delcmt", "你评论过的心情已被删除",
                        "你评论的心情「" + excerpt(p.contents) + "」已被作者删除，评论也一并删除", 0);
            }
        }
        data.removePost(p.id);
        return obj("topicId", String.valueOf(p.id));
    }

    /** v1/hole/detail (topicId): {"topic": the post} if the caller may see it. */
    private Object detail(Req r) throws ApiError {
        return obj("topic", server.postJson(r.post("topicId", r.caller), r.caller));
    }

    /**
     * v1/notify/cmt (type "all", lasttime, page, limit, order "desc"): the caller's comment notices,
     * newest first — "cmt" (a comment on their post), "rep" (a reply, target = the floor replied
     * to), "cmtlike" (a like on their floor) — as DetailInfoItem: id, uid, author of the one who
     * did it, contents of the floor, resid its floor, topicId and topicCtx the post, isNew when
     * after lasttime (meta.timestamp of the previous answer, which the app sends back).
     */
    private Object notifyCmt(Req r) throws ApiError {
        User u = r.signedIn();
        long lasttime = r.str("lasttime") == null ? 0 : r.id("lasttime");
        return page(data.cmtNotices(u.uid), r, n -> {
            Map<String, Object> j = server.commentJson(n.cmt, u);
            Post p = data.post(n.cmt.postId);
            String avatar = server.avatar(n.actor);
            j.put("uid", String.valueOf(n.actor));
            j.put("avatar", avatar);
            j.put("author", obj("avatar", avatar));
            j.put("type", n.type);
            j.put("topicCtx", p.contents);
            j.put("ctime", String.valueOf(n.ctime));
            j.put("mtime", String.valueOf(n.ctime));
            j.put("isNew", n.ctime > lasttime);
            return j;
        });
    }

    /** v1/push/list (page, limit, sort, order "desc"): the caller's system notices, newest first (SystemInfoItem). */
    private Object pushList(Req r) throws ApiError {
        User u = r.signedIn();
        return page(data.notices(u.uid), r, n -> obj("id", String.valueOf(n.id), "title", n.title, "message", n.message, "notices", null,
                "type", n.type, "ctime", String.valueOf(n.ctime), "topicId", n.topicId == 0 ? null : String.valueOf(n.topicId)));
    }
}
