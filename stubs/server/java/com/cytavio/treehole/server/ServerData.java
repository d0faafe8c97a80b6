// Stand-in for the app's server: the in-memory data (users, moods, posts, topics) behind TreeHoleServer.
package com.cytavio.treehole.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. All methods are synchronized on this object; the server's
 * handlers run inside {@code synchronized (data)} too, so tests may put data in while the
 * server runs.
 */
public class ServerData {

    /** A caller, known by the opaque token the sign-in hands out. */
    public static class User {
        public final long uid;
        public final String token;
        public String nickname, avatar, constellation;
        public String birthday; // yyyy-MM-dd
        public int gender; // 0 unset, 1 female, 2 male
        /** False until the profile is first modified; till then v1/user/profile answers profile null. */
        public boolean profileSet;

        User(long uid, String token) {
            this.uid = uid;
            this.token = token;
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

    /** A stored picture. */
    public static class Image {
        public final long id;
        public final String url, mime;
        public final int width, height;

        Image(long id, String url, int width, int height, String mime) {
            this.id = id;
            this.url = url;
            this.width = width;
            this.height = height;
            this.mime = mime;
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
        public long views, comments;
        public final Set<Long> likedBy = new LinkedHashSet<>();

        Post(long id, long uid) {
            this.id = id;
            this.uid = uid;
        }

        public long likes() {
            return likedBy.size();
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
            u = new User(nextUid++, token);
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

    public synchronized Image addImage(String url, int width, int height, String mime) {
        Image i = new Image(nextImageId++, url, width, height, mime);
        images.put(i.id, i);
        return i;
    }

    public synchronized Image image(long id) {
        return images.get(id);
    }

    // ---- posts

    /**
     * Adds a post by user {@code uid} (see {@link #user(String)}). mood is a mood text or
     * null/empty, topicId 0 for none.
     */
    public synchronized Post addPost(long uid, String contents, String mood, long topicId, boolean isPublic, Image... pictures) {
        if (usersByUid.get(uid) == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        if (mood != null && !mood.isEmpty() && mood(mood) == null) {
            throw new IllegalArgumentException("no mood " + mood);
        }
        if (topicId != 0 && topics.get(topicId) == null) {
            throw new IllegalArgumentException("no topic " + topicId);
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

    /** Sets the user's like on the post; returns false if it was already there. */
    public synchronized boolean like(Post p, User u) {
        return p.likedBy.add(u.uid);
    }

    // ---- pins

    /** Pins a post: it heads the new feed (hot list) and, if it is in a topic, the topic page (top). */
    public synchronized void pin(long postId, String desc) {
        if (posts.get(postId) == null) {
            throw new IllegalArgumentException("no post " + postId);
        }
        pins.put(postId, desc);
    }

    /** Pinned post id → description, in pin order (read-only). */
    public synchronized Map<Long, String> pins() {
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
}
