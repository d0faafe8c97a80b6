/*
 * Static helpers that read and write boolean, string, int and long values in one private
 * preferences file, which every call opens by name; each setter saves with apply.
 */
package com.cytavio.treehole.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class PreUtils {
    private static final String NAME = "treehole_config";

    /**
     * The platform hands back the same cached instance for a given name within a process, so
     * reopening it on each call stays cheap and all methods share one store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once, so a get right after sees the new value; the
        // disk write follows in the background.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
