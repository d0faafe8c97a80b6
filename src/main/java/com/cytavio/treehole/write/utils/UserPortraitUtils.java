package com.cytavio.treehole.write.utils;

import java.util.ArrayList;

/**
 * 用户画像
 */
public class UserPortraitUtils {
    /**
     * 用户画像功能是否启用
     */
    public static boolean enable = true;
    /**
     * 缓存集合
     */
    final static ArrayList<String> cacheCids = new ArrayList<>();
    /**
     * @param cid  评论ID
     * @param hash 动态hash
     */
    public static void userPortaitInteraction(String cid, String hash) {
    }

    /**
     * @param hash 动态hash
     */
    public static void userPortaitInteraction(String hash) {
        // Forwards a null cid, so the two-argument form must accept a null cid.
        userPortaitInteraction(null, hash);
    }

    /**
     * @param cid
     * @param hash
     */
    public static void userPortaitInterest(String cid, String hash) {
    }

    /**
     * @param hash 动态hash
     */
    public static void userPortaitInterest(String hash) {
        // Same pattern: the two-argument form receives a null cid.
        userPortaitInterest(null, hash);
    }

    /**
     * @param cid
     */
    public static void userPortaitTopic(String cid) {

    }

    /**
     * 刷新清余数据
     */
    public static void clear(){
        // Empties the shared static cache. ArrayList is unsynchronized, so call this from a single
        // thread.
        cacheCids.clear();
    }
}
