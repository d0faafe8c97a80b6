// Stand-in for the app's server: the chat paths (chat hour, remind, identities, match, messages, ending).
package com.cytavio.treehole.server;

import static com.cytavio.treehole.server.TreeHoleServer.obj;

import com.cytavio.treehole.server.ServerData.ChatMessage;
import com.cytavio.treehole.server.ServerData.ChatSession;
import com.cytavio.treehole.server.ServerData.User;
import com.cytavio.treehole.server.TreeHoleServer.ApiError;
import com.cytavio.treehole.server.TreeHoleServer.Handler;
import com.cytavio.treehole.server.TreeHoleServer.Req;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Chat: once a day, in the chat hour of ServerData (chatStart–chatEnd in chatZone, read from the
 * server's clock), accounts are matched in pairs and exchange messages; the server keeps each
 * chat and pushes the messages to the partner.
 */
class ChatPaths {

    /** Identities offered in v1/chat/figure; three of them per account and chat hour. */
    private static final List<String> FIGURES = Collections.unmodifiableList(Arrays.asList(
            "夜猫子", "上班族", "学生党", "吃货", "旅行者",
            "音乐迷", "文艺青年", "追剧达人", "健身爱好者", "失眠患者"));

    /** Chat topics handed to a matched pair: title, message. */
    private static final String[][] TOPICS = {
            {"深夜食堂", "说说你最近一次半夜饿了吃的是什么"},
            {"小确幸", "今天有什么让你开心的小事吗？"},
            {"远方", "如果明天就能出发，你最想去哪里？"},
            {"单曲循环", "最近一直在听的一首歌是什么？"},
            {"悄悄话", "说一件你从没告诉过别人的小事吧"}};

    private final TreeHoleServer server;
    private final ServerData data;
    private final Random random = new Random();

    ChatPaths(TreeHoleServer server) {
        this.server = server;
        this.data = server.data;
    }

    void register(Map<String, Handler> routes) {
        routes.put("v1/chat/timing", this::timing);
        routes.put("v1/chat/remind", this::remind);
        routes.put("v1/chat/figure", this::figure);
        routes.put("v1/chat/match", this::match);
        routes.put("v1/chat/reply", this::reply);
        routes.put("v1/chat/record", this::record);
        routes.put("v1/chat/ending", this::ending);
    }

    /** The current chat hour, or the next one if none is running: {start, end} in seconds. */
    private long[] window(long now) {
        LocalTime start = data.chatStart;
        LocalTime end = data.chatEnd;
        ZoneId zone = data.chatZone;
        LocalDate day = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().minusDays(1);
        for (int i = 0; i < 3; i++, day = day.plusDays(1)) {
            long s = day.atTime(start).atZone(zone).toEpochSecond();
            long e = (end.isAfter(start) ? day : day.plusDays(1)).atTime(end).atZone(zone).toEpochSecond();
            if (e > now) {
                return new long[] {s, e};
            }
        }
        throw new IllegalStateException("no chat hour");
    }

    /** The caller's chat in the running chat hour that the caller has not left, or null. */
    private ChatSession session(User u, long[] w) {
        ChatSession s = data.chatOf(u.uid);
        return s != null && s.start == w[0] && !s.left.contains(u.uid) ? s : null;
    }

    private Map<String, Object> matchJson(ChatSession s, User u) {
        long partner = s.partnerOf(u.uid);
        return obj("title", s.title, "message", s.message, "icon", server.chatIcon(partner), "chat_friend_id", String.valueOf(partner));
    }

    /** v1/chat/timing: {time {start, end, now} (seconds, strings), isRemind for the coming chat hour}. */
    private Object timing(Req r) {
        long now = ServerData.now();
        long[] w = window(now);
        return obj("time", obj("start", String.valueOf(w[0]), "end", String.valueOf(w[1]), "now", String.valueOf(now)),
                "isRemind", r.caller != null && r.caller.reminds.contains(w[0]));
    }

    /**
     * v1/chat/remind: remember to remind the caller of the coming chat hour ("400" once it has
     * begun); the reminder is pushed at once with timer = its start ("yyyy-MM-dd HH:mm:ss" in
     * chatZone), data_type "6", so the app shows it then.
     */
    private Object remind(Req r) throws ApiError {
        User u = r.signedIn();
        long now = ServerData.now();
        long[] w = window(now);
        if (now >= w[0]) {
            throw new ApiError("400", "聊天已经开始啦，快去匹配吧");
        }
        if (u.reminds.add(w[0])) {
            String timer = ZonedDateTime.ofInstant(Instant.ofEpochSecond(w[0]), data.chatZone)
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            data.push(u, "6", "树洞聊天开始啦", "今晚的聊天时间到了，来和陌生人聊聊吧", 0, "timer", timer);
        }
        return obj("isRemind", true, "start", String.valueOf(w[0]));
    }

    /** v1/chat/figure: {figures: three identities}, the same for the caller throughout one chat hour. */
    private Object figure(Req r) throws ApiError {
        User u = r.signedIn();
        List<String> all = new ArrayList<>(FIGURES);
        Collections.shuffle(all, new Random(u.uid * 31 + window(ServerData.now())[0]));
        return obj("figures", all.subList(0, 3));
    }

    /**
     * v1/chat/match: within the chat hour, the caller's running chat, else a new chat with an
     * account waiting (each side gets the same topic, the partner's icon and id as
     * chat_friend_id; the waiting one is pushed "匹配成功", data_type "6"); else the caller waits:
     * "201". Outside the chat hour "201" too.
     */
    private Object match(Req r) throws ApiError {
        User u = r.signedIn();
        long now = ServerData.now();
        long[] w = window(now);
        if (now < w[0]) {
            throw new ApiError("201", "聊天还没有开始");
        }
        ChatSession s = session(u, w);
        if (s != null) {
            s.entered.add(u.uid);
            return matchJson(s, u);
        }
        User partner = null;
        for (Iterator<long[]> it = data.chatWaiting.iterator(); it.hasNext(); ) {
            long[] waiting = it.next();
            if (waiting[1] != w[0]) {
                it.remove(); // from an earlier chat hour
            } else if (partner == null && waiting[0] != u.uid) {
                partner = data.userByUid(waiting[0]);
                it.remove();
            }
        }
        if (partner == null) {
            boolean queued = false;
            for (long[] waiting : data.chatWaiting) {
                queued |= waiting[0] == u.uid;
            }
            if (!queued) {
                data.chatWaiting.add(new long[] {u.uid, w[0]});
            }
            throw new ApiError("201", "正在为你寻找聊天对象，请稍候");
        }
        String[] topic = TOPICS[random.nextInt(TOPICS.length)];
        s = new ChatSession(partner.uid, u.uid, w[0], w[1], topic[0], topic[1]);
        data.chats.add(s);
        s.entered.add(u.uid);
        data.push(partner, "6", "匹配成功", "有人和你匹配成功了，快去聊天吧：" + topic[0], 0,
                "chat_friend_id", String.valueOf(u.uid), "icon", server.chatIcon(u.uid), "avatar", server.chatIcon(u.uid));
        return matchJson(s, u);
    }

    /** The caller's running chat with the partner named by targetId, or an error the app shows. */
    private ChatSession withPartner(Req r, User u, boolean mustBeThere) throws ApiError {
        ChatSession s = data.chatOf(u.uid);
        long target = r.id("targetId");
        if (s == null || s.partnerOf(u.uid) != target) {
            throw new ApiError("404", "聊天已结束");
        }
        if (mustBeThere && (s.left.contains(target) || s.left.contains(u.uid) || ServerData.now() >= s.end)) {
            throw new ApiError("400", "对方已离开聊天");
        }
        return s;
    }

    /**
     * v1/chat/reply (message, targetId = the partner): keeps the message for the partner and
     * pushes it to them: data_type "6", title, message, icon and avatar (the sender's chat icon,
     * the one the partner's match answer named), chat_friend_id (the sender).
     */
    private Object reply(Req r) throws ApiError {
        User u = r.signedIn();
        String message = r.text("message", "请输入聊天的内容哦~");
        ChatSession s = withPartner(r, u, true);
        long to = s.partnerOf(u.uid);
        ChatMessage m = new ChatMessage(to, message, ServerData.now());
        s.messages.add(m);
        data.push(data.userByUid(to), "6", "树洞聊天", message, 0, "icon", server.chatIcon(u.uid),
                "avatar", server.chatIcon(u.uid), "chat_friend_id", String.valueOf(u.uid));
        return obj("targetId", String.valueOf(to), "ctime", String.valueOf(m.ctime));
    }

    /** v1/chat/record (targetId = the partner, second): keeps how long the caller chatted (0–180 s). */
    private Object record(Req r) throws ApiError {
        User u = r.signedIn();
        ChatSession s = withPartner(r, u, false);
        int second = r.integer("second", -1);
        if (second < 0 || second > 180) {
            throw new ApiError("400", "参数错误 second");
        }
        s.seconds.put(u.uid, second);
        return obj("targetId", String.valueOf(s.partnerOf(u.uid)), "second", second);
    }

    /**
     * v1/chat/ending: the caller stops waiting, and leaves the chat it was handed (the partner's
     * next message is refused); a chat made while it waited stays open for it to ask for.
     */
    private Object ending(Req r) throws ApiError {
        User u = r.signedIn();
        data.chatWaiting.removeIf(waiting -> waiting[0] == u.uid);
        ChatSession s = data.chatOf(u.uid);
        boolean inChat = s != null && s.entered.contains(u.uid);
        if (inChat) {
            s.left.add(u.uid);
        }
        return obj("left", inChat);
    }
}
