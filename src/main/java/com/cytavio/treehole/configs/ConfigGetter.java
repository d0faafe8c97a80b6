/*
 * Builds the home page address from a fixed web host and the activity path, which ends in "?" so
 * that query parameters can be appended directly.
 */
package com.cytavio.treehole.configs;

public class ConfigGetter {

    /**
     * 获取首页链接地址
     */
    public static String getTreeHoleMainUrl() {
        String host = "https://web.frontend.example";
        return host + "/activity/tree_hole.html?";
    }
}
