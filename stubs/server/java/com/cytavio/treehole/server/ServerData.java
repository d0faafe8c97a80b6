// Stand-in for the app's server: the in-memory data (users, posts, comments, notices, chats, pushes) behind TreeHoleServer.
package com.cytavio.treehole.server;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Its methods lock this object; the server's handlers run inside
 * {@code synchronized (data)} too, so tests may put data in while the
 * server runs. Pushes queued while a request is handled go to the {@link PushSink} after the lock
 * is released.
 */
public class ServerData {

    /** A caller, known by the opaque token the sign-in hands out. */
    public static class User {
        public final long uid;
        public String nickname, avatar, constellation;
        public String birthday; // yyyy-MM-dd
        public int gender; // 0 unset, 1 female, 2 male
        /** False until the profile is first modified; till then v1/user/profile answers profile null. */
        public boolean profileSet;
        /** The push client id of the account's device (v1/push/add, then the account's calls), or null. */
        public String cid;
        /** Chat hour starts (seconds) this user asked to be reminded of (v1/chat/remind). */
        public final Set<Long> reminds = new HashSet<>();

        User(long uid) {
            this.uid = uid;
        }
    }

    /** A mood tag. The set is fixed: the server owns it. */
    public static class Mood {
        public final int id;
        public final String txt, emoji, desc, report;
        public final int color; // RGB of the icon the server draws for it

        Mood(int id, String txt, String emoji, String desc, String report, int color) {
            this.id = id;
            this.txt = txt;
            this.emoji = emoji;
            this.desc = desc;
            this.report = report;
            this.color = color;
        }
    }

    /** A picture: an outside URL, or bytes uploaded to this server (url null; served at static/image/). */
    public static class Image {
        public final long id;
        public final String url, mime;
        public final int width, height;
        final byte[] bytes;

        Image(long id, String url, int width, int height, String mime, byte[] bytes) {
            this.id = id;
            this.url = url;
            this.width = width;
            this.height = height;
            this.mime = mime;
            this.bytes = bytes;
        }

        /** The uploaded bytes (a copy), or null for an outside URL. */
        public byte[] bytes() {
            return bytes == null ? null : bytes.clone();
        }
    }

    /** A post (a "hole"). */
    public static class Post {
        public final long id;
        public final long uid;
        public String contents;
        /** Mood text (a {@link Mood#txt}), or null. */
        public String mood;
        /** Topic id, 0 for none. */
        public long topicId;
        public boolean isPublic;
        public final List<Image> pictures = new ArrayList<>();
        public long ctime, mtime; // seconds since the epoch
        public long views;
        /** The floors in order: floor n is comments.get(n - 1). */
        public final List<Comment> comments = new ArrayList<>();
        public final Set<Long> likedBy = new LinkedHashSet<>();
        /** Likes without a sign-in: one per device (the mobileInfo's androidId). */
        public final Set<String> likedByDevice = new LinkedHashSet<>();

        Post(long id, long uid) {
            this.id = id;
            this.uid = uid;
        }

        public long likes() {
            return likedBy.size() + likedByDevice.size();
        }
    }

    /** A floor under a post: a comment, or a reply to another floor (target). */
    public static class Comment {
        public final long id, postId, uid;
        /** 1-based floor number within the post. */
        public final int floor;
        /** The id of the thread's first floor: its own id for a comment, the target's fid for a reply. */
        public final long fid;
        public final String contents;
        public final Comment target;
        public final long ctime;
        public final Set<Long> likedBy = new LinkedHashSet<>();
        /** Liked by the post's author (楼主). */
        public boolean lzLike;

        Comment(long id, long postId, long uid, int floor, long fid, String contents, Comment target, long ctime) {
            this.id = id;
            this.postId = postId;
            this.uid = uid;
            this.floor = floor;
            this.fid = fid;
            this.contents = contents;
            this.target = target;
            this.ctime = ctime;
        }
    }

    /** A comment notice for user uid (v1/notify/cmt): type "cmt", "rep" or "cmtlike" by actor on cmt. */
    public static class CmtNotice {
        public final long uid, actor;
        public final String type;
        public final Comment cmt;
        public final long ctime;

        CmtNotice(long uid, String type, long actor, Comment cmt, long ctime) {
            this.uid = uid;
            this.type = type;
            this.actor = actor;
            this.cmt = cmt;
            this.ctime = ctime;
        }
    }

    /** A system notice for user uid (v1/push/list); topicId 0 for none. */
    public static class Notice {
        public final long id, uid, topicId, ctime;
        public final String type, title, message;

        Notice(long id, long uid, String type, String title, String message, long topicId, long ctime) {
            this.id = id;
            this.uid = uid;
            this.type = type;
            this.title = title;
            this.message = message;
            this.topicId = topicId;
            this.ctime = ctime;
        }
    }

    /** A push sent to an account's client id. */
    public static class Push {
        public final String clientId, payload;

        Push(String clientId, String payload) {
            this.clientId = clientId;
            this.payload = payload;
        }
    }

    /** A chat between two matched accounts in one chat hour (start, end in seconds). */
    public static class ChatSession {
        public final long a, b, start, end;
        /** Chat topic: title, message. */
        public final String title, message;
        public final List<ChatMessage> messages = new ArrayList<>();
        /** The chat length each side recorded (v1/chat/record), in seconds. */
        public final Map<Long, Integer> seconds = new HashMap<>();
        /** The sides that left (v1/chat/ending). */
        public final Set<Long> left = new HashSet<>();
        /** The sides v1/chat/match has handed it to (the side matched while waiting: once it asks again). */
        public final Set<Long> entered = new HashSet<>();

        ChatSession(long a, long b, long start, long end, String title, String message) {
            this.a = a;
            this.b = b;
            this.start = start;
            this.end = end;
            this.title = title;
            this.message = message;
        }

        public long partnerOf(long uid) {
            return uid == a ? b : a;
        }
    }

    /** One chat message, kept for the partner. */
    public static class ChatMessage {
        public final long to, ctime;
        public final String text;

        ChatMessage(long to, String text, long ctime) {
            this.to = to;
            this.text = text;
            this.ctime = ctime;
        }
    }

    /** A topic of the older vote service with its counts and comments (danmu). */
    public static class VoteTopic {
        public final long id;
        public final String title, agreeCover, disagreeCover;
        public long agree, disagree;
        /** Comments (danmu) in order: contents and time (seconds). */
        public final List<VoteComment> comments = new ArrayList<>();

        VoteTopic(long id, String title, String agreeCover, String disagreeCover) {
            this.id = id;
            this.title = title;
            this.agreeCover = agreeCover;
            this.disagreeCover = disagreeCover;
        }
    }

    /** A comment on a vote topic. */
    public static class VoteComment {
        public final String contents;
        public final long ctime;

        VoteComment(String contents, long ctime) {
            this.contents = contents;
            this.ctime = ctime;
        }
    }

    /** A topic that posts are written into. */
    public static class Topic {
        public final long id;
        public String tag, desc;
        public long ctime, views;

        Topic(long id) {
            this.id = id;
        }
    }

    private final List<Mood> moods = Collections.unmodifiableList(Arrays.asList(
            new Mood(1, "开心", "😊", "说说让你开心的事吧", "happy", 0xFFC107),
            new Mood(2, "难过", "😢", "难过的时候，写下来会好一点", "sad", 0x5C8DD6),
            new Mood(3, "生气", "😠", "什么事让你这么生气", "angry", 0xE5533D),
            new Mood(4, "焦虑", "😰", "把让你焦虑的事说出来", "anxious", 0x9C6ADE),
            new Mood(5, "孤独", "😔", "这里有人在听你说", "lonely", 0x7A8A99),
            new Mood(6, "感动", "😭", "记下让你感动的瞬间", "moved", 0xF08CB0)));

    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<Long, User> usersByUid = new LinkedHashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final Map<Long, Image> images = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new HashMap<>();
    private final List<CmtNotice> cmtNotices = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Push> outbox = new ArrayList<>();
    /** Client ids registered with a valid signature → the device's android id (or null). */
    private final Map<String, String> cids = new HashMap<>();
    /** Android id → the uid last seen calling from that device. */
    private final Map<String, Long> deviceUsers = new HashMap<>();
    final List<long[]> chatWaiting = new ArrayList<>(); // {uid, chat hour start}
    final List<ChatSession> chats = new ArrayList<>();
    private final Map<Long, VoteTopic> voteTopics = new LinkedHashMap<>();
    private PushSink pushSink;
    private long nextCommentId = 1, nextNoticeId = 1, nextPushId = 1, nextVoteTopicId = 1;

    /** The daily chat hour, [chatStart, chatEnd) in chatZone (an end not after the start is on the next day). */
    public volatile LocalTime chatStart = LocalTime.of(21, 0), chatEnd = LocalTime.of(22, 0);
    public volatile ZoneId chatZone = ZoneId.systemDefault();
    /** Pinned post ids with their descriptions, in pin order: the feed's hot list and topics' top item. */
    private final Map<Long, String> pins = new LinkedHashMap<>();
    private long nextUid = 10001, nextPostId = 1, nextTopicId = 1, nextImageId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- users

    /** The user of a token, created on first sight; null for a null or empty token. */
    public synchronized User user(String token) {
        if (token == null || token.trim().isEmpty()) {
            return null;
        }
        User u = usersByToken.get(token);
        if (u == null) {
            u = new User(nextUid++);
            usersByToken.put(token, u);
            usersByUid.put(u.uid, u);
        }
        return u;
    }

    public synchronized User userByUid(long uid) {
        return usersByUid.get(uid);
    }

    // ---- moods

    public List<Mood> moods() {
        return moods;
    }

    /** The mood with this text, or null. */
    public Mood mood(String txt) {
        for (Mood m : moods) {
            if (m.txt.equals(txt)) {
                return m;
            }
        }
        return null;
    }

    // ---- images

    /** A picture at an outside URL, for posts a test puts in. */
    public synchronized Image addImage(String url, int width, int height, String mime) {
        Image i = new Image(nextImageId++, url, width, height, mime, null);
        images.put(i.id, i);
        return i;
    }

    /** An uploaded picture (v1/image/add); the server serves its bytes. */
    synchronized Image addImage(byte[] bytes, int width, int height, String mime) {
        Image i = new Image(nextImageId++, null, width, height, mime, bytes.clone());
        images.put(i.id, i);
        return i;
    }

    public synchronized Image image(long id) {
        return images.get(id);
    }

    // ---- posts

    /**
     * Adds a post by user {@code uid} (see {@link #user(String)}). mood is a mood text or
     * null/empty, topicId 0 for none (v1/hole/publish checks both).
     */
    public synchronized Post addPost(long uid, String contents, String mood, long topicId, boolean isPublic, Image... pictures) {
        if (usersByUid.get(uid) == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        Post p = new Post(nextPostId++, uid);
        p.contents = contents;
        p.mood = (mood == null || mood.isEmpty()) ? null : mood;
        p.topicId = topicId;
        p.isPublic = isPublic;
        p.pictures.addAll(Arrays.asList(pictures));
        p.ctime = now();
        p.mtime = p.ctime;
        posts.put(p.id, p);
        return p;
    }

    public synchronized Post post(long id) {
        return posts.get(id);
    }

    /** All posts, oldest first. */
    public synchronized List<Post> posts() {
        return new ArrayList<>(posts.values());
    }

    /** Removes a post with its floors. */
    synchronized void removePost(long id) {
        Post p = posts.remove(id);
        if (p != null) {
            pins.remove(id);
            for (Comment c : p.comments) {
                comments.remove(c.id);
            }
        }
    }

    // ---- pins

    /**
     * Pins a post, as the operators do from the service's own side (no path of the app pins): it
     * heads the new feed (hot list) and, if it is in a topic, the topic page (top).
     */
    public synchronized void pin(long postId, String desc) {
        if (posts.get(postId) == null) {
            throw new IllegalArgumentException("no post " + postId);
        }
        pins.put(postId, desc);
    }

    /** Pinned post id → description, in pin order (read-only). */
    synchronized Map<Long, String> pins() {
        return Collections.unmodifiableMap(pins);
    }

    // ---- topics

    public synchronized Topic addTopic(String tag, String desc) {
        Topic t = new Topic(nextTopicId++);
        t.tag = tag;
        t.desc = desc;
        t.ctime = now();
        topics.put(t.id, t);
        return t;
    }

    public synchronized Topic topic(long id) {
        return topics.get(id);
    }

    /** All topics, oldest first. */
    public synchronized List<Topic> topics() {
        return new ArrayList<>(topics.values());
    }
    // ---- comments

    /** Adds a floor to the post by user uid: a comment, or a reply to target (a floor of the same post). */
    public synchronized Comment addComment(long postId, long uid, String contents, Comment target) {
        Post p = posts.get(postId);
        if (p == null || usersByUid.get(uid) == null) {
            throw new IllegalArgumentException("no post " + postId + " or user " + uid);
        }
        if (target != null && target.postId != postId) {
            throw new IllegalArgumentException("target not on post " + postId);
        }
        long id = nextCommentId++;
        Comment c = new Comment(id, postId, uid, p.comments.size() + 1, target == null ? id : target.fid, contents, target, now());
        p.comments.add(c);
        comments.put(id, c);
        return c;
    }

    /** The floor with this id, or null (also after its post was deleted). */
    public synchronized Comment comment(long id) {
        return comments.get(id);
    }

    // ---- notices

    /**
     * Adds a comment notice for user uid and pushes it (dataType, title): the floor's text, with
     * its post and floor number as topicId and resid.
     */
    synchronized void addCmtNotice(long uid, String type, long actor, Comment cmt, String dataType, String title) {
        cmtNotices.add(new CmtNotice(uid, type, actor, cmt, now()));
        push(usersByUid.get(uid), dataType, title, TreeHoleServer.excerpt(cmt.contents), posts.get(cmt.postId).topicId,
                "topicId", String.valueOf(cmt.postId), "resid", String.valueOf(cmt.floor));
    }

    /** The user's comment notices whose post still exists, newest first. */
    public synchronized List<CmtNotice> cmtNotices(long uid) {
        List<CmtNotice> list = new ArrayList<>();
        for (CmtNotice n : cmtNotices) {
            if (n.uid == uid && posts.containsKey(n.cmt.postId)) {
                list.add(0, n);
            }
        }
        return list;
    }

    /**
     * Adds a system notice for user uid (type "like" or "delcmt"; topicId 0 for none) and pushes it
     * to the user's client id (data_type "3" for a like, else "4"); the request's handler flushes it.
     */
    synchronized Notice addNotice(long uid, String type, String title, String message, long topicId) {
        Notice n = new Notice(nextNoticeId++, uid, type, title, message, topicId, now());
        notices.add(n);
        push(usersByUid.get(uid), "like".equals(type) ? "3" : "4", title, message, topicId);
        return n;
    }

    /** The user's system notices, newest first. */
    public synchronized List<Notice> notices(long uid) {
        List<Notice> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.uid == uid) {
                list.add(0, n);
            }
        }
        return list;
    }

    // ---- pushes

    synchronized void setPushSink(PushSink sink) {
        pushSink = sink;
    }

    /**
     * Queues a push to the user's client id (nothing when the user has none): the keys the app's
     * push handlers read — push_id, title, message, data_type ("0" topic page, "1" comment, "2"
     * reply, "3" like, "4" system notice, "6" chat), tag_id, url, icon, timer — plus extra
     * key/value pairs. The topic id of a post goes into tag_id.
     */
    synchronized void push(User to, String dataType, String title, String message, long topicId, Object... extra) {
        if (to == null || to.cid == null || to.cid.isEmpty()) {
            return;
        }
        Map<String, Object> payload = TreeHoleServer.obj("push_id", "s" + nextPushId++, "title", title, "message", message,
                "data_type", dataType, "tag_id", topicId == 0 ? "" : String.valueOf(topicId), "url", "", "icon", "", "timer", "");
        for (int i = 0; i < extra.length; i += 2) {
            payload.put((String) extra[i], extra[i + 1]);
        }
        outbox.add(new Push(to.cid, TreeHoleServer.GSON.toJson(payload)));
    }

    /** Hands the queued pushes to the sink; called without holding the lock. */
    void flushPushes() {
        List<Push> out;
        PushSink sink;
        synchronized (this) {
            out = new ArrayList<>(outbox);
            outbox.clear();
            sink = pushSink;
        }
        for (Push p : out) {
            if (sink != null) {
                try {
                    sink.push(p.clientId, p.payload);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- push client ids

    /** Keeps a client id registered with a valid signature; binds it to the device's last account. */
    synchronized void registerCid(String cid, String androidId) {
        cids.put(cid, androidId);
        Long uid = androidId == null ? null : deviceUsers.get(androidId);
        if (uid != null) {
            bindCid(usersByUid.get(uid), cid);
        }
    }

    /** A call by u from a device: binds u to the device's registered client id. */
    synchronized void seen(User u, String cid, String androidId) {
        if (androidId != null) {
            deviceUsers.put(androidId, u.uid);
        }
        if (cid != null && cids.containsKey(cid)) {
            bindCid(u, cid);
        } else if (androidId != null) {
            for (Map.Entry<String, String> e : cids.entrySet()) {
                if (androidId.equals(e.getValue())) {
                    bindCid(u, e.getKey());
                }
            }
        }
    }

    /** Gives the account this client id (taking it from any other account). */
    public synchronized void bindCid(User u, String cid) {
        for (User other : usersByUid.values()) {
            if (other != u && cid.equals(other.cid)) {
                other.cid = null;
            }
        }
        u.cid = cid;
    }

    // ---- chat

    /** The user's latest chat, or null. */
    public synchronized ChatSession chatOf(long uid) {
        for (int i = chats.size() - 1; i >= 0; i--) {
            if (chats.get(i).a == uid || chats.get(i).b == uid) {
                return chats.get(i);
            }
        }
        return null;
    }

    // ---- the older vote service

    public synchronized VoteTopic addVoteTopic(String title, String agreeCover, String disagreeCover) {
        VoteTopic t = new VoteTopic(nextVoteTopicId++, title, agreeCover, disagreeCover);
        voteTopics.put(t.id, t);
        return t;
    }

    public synchronized VoteComment addVoteComment(VoteTopic t, String contents) {
        VoteComment c = new VoteComment(contents, now());
        t.comments.add(c);
        return c;
    }

    public synchronized VoteTopic voteTopic(long id) {
        return voteTopics.get(id);
    }

    /** All vote topics, oldest first. */
    public synchronized List<VoteTopic> voteTopics() {
        return new ArrayList<>(voteTopics.values());
    }

    /** Takes a topic away (tests that want a second page of topics for a while). */
    public synchronized void removeVoteTopic(VoteTopic t) {
        voteTopics.remove(t.id);
    }
}
