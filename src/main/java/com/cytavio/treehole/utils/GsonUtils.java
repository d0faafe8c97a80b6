package com.cytavio.treehole.utils;

import com.google.gson.Gson;

/**
 * JSON conversion of beans with Gson.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static String beanToJson(Object bean) {
        return GSON.toJson(bean);
    }
}
