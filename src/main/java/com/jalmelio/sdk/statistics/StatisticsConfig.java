/*
 * Holds the statistics settings as process-wide static state: the context, the debug and log
 * switches, the ROM name, the cache report limits and the install preference location. Setters
 * overwrite the values and getters read them back, with no locking. The debug switch also picks
 * which collection URL getAlcUrl returns.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;

/**
 * 统计配置模块
 */
public class StatisticsConfig {
    // Service Url
    public static final String ALC_URL = "http://alc.stats.example/collect/";
    public static final String ALC_URL_TEST = "http://dsc.stats.example/collect/v1/";

    /**
     * Stays null until setContext is called. CrashHandler.reportCrash polls this value and does
     * not report until it is set, and getProcessName returns an empty name while it is null.
     */
    private static Context context;
    private static boolean isDebug = false;
    private static boolean isShowLog = true;

    /**
     * Default of 10 entries, used until setCacheReportSize replaces it.
     */
    private static int cacheReportSize = 10;
    private static String customRom = "unknown";
    /**
     * Default used until setCacheReportInterval replaces it.
     */
    private static int cacheReportInterval = 600000;
    /**
     * Default preference file name and key. Both are replaced together by setInstallPreference.
     */
    private static String installPreferencesPath = "jalmelio.launcher.hiderecommand.preferences";
    private static String installPreferencesKey = "firstintolauncher";


    public static boolean isDebug() {
        return isDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        StatisticsConfig.context = context;
    }

    public static void enableDebug(boolean isDebug) {
        StatisticsConfig.isDebug = isDebug;
    }

    public static void enableLog(boolean isShowLog) {
        StatisticsConfig.isShowLog = isShowLog;
    }

    public static boolean isShowLog() {
        return isShowLog;
    }

    public static void setCustomRom(String romName) {
        StatisticsConfig.customRom = romName;
    }

    public static String getCustomRom() {
        return StatisticsConfig.customRom;
    }

    //缓存上报条目数
    public static void setCacheReportSize(int count) {
        StatisticsConfig.cacheReportSize = count;
    }
    public static int getCacheReportSize() {
        return StatisticsConfig.cacheReportSize;
    }

    //缓存定时上报时间
    public static void setCacheReportInterval(int interval) {
        StatisticsConfig.cacheReportInterval = interval;
    }
    public static int getCacheReportInterval() {
        return StatisticsConfig.cacheReportInterval;
    }

    public static void setInstallPreference(String path, String key) {
        StatisticsConfig.installPreferencesPath = path;
        StatisticsConfig.installPreferencesKey = key;
    }

    public static String getInstallPreferencesPath() {
        return StatisticsConfig.installPreferencesPath;
    }
    public static String getInstallPreferencesKey() {
        return StatisticsConfig.installPreferencesKey;
    }

    /**
     * For example, after enableDebug(true) this returns ALC_URL_TEST, and with the default false
     * it returns ALC_URL.
     */
    public static String getAlcUrl() {
        if (isDebug) {
            return ALC_URL_TEST;
        } else {
            return ALC_URL;
        }
    }
}
