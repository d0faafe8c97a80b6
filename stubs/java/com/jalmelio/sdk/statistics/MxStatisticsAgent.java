// Stand-in for the maker's statistics SDK: its entry point; settings go to StatisticsConfig, events are logged.
package com.jalmelio.sdk.statistics;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public class MxStatisticsAgent {

    private static final String TAG = "MxStatisticsAgent";

    private static String sEventAppId;

    /** Hands the application context to StatisticsConfig; crash reports wait for it. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        StatisticsConfig.setContext(app != null ? app : context);
    }

    public static void enableDebug(boolean isDebug) {
        StatisticsConfig.enableDebug(isDebug);
    }

    public static void enableLog(boolean isShowLog) {
        StatisticsConfig.enableLog(isShowLog);
    }

    public static void setCacheReportSize(int count) {
        StatisticsConfig.setCacheReportSize(count);
    }

    public static void setCustomRom(String romName) {
        StatisticsConfig.setCustomRom(romName);
    }

    public static void setModelAppInfo(String appId, String urlKey) {
        Logger.d(TAG, "setModelAppInfo() appId: " + appId + " key: " + urlKey);
    }

    public static void setEventAppInfo(String appId, String desKey, String urlKey) {
        sEventAppId = appId;
        Logger.d(TAG, "setEventAppInfo() appId: " + appId + " key: " + urlKey);
    }

    public static void onEvent(String eventId) {
        onEvent(eventId, Collections.<String, String>emptyMap());
    }

    public static void onEvent(String eventId, String key, String value) {
        onEvent(eventId, Collections.singletonMap(key, value));
    }

    public static void onEvent(String eventId, Map<String, String> params) {
        Logger.i(TAG, "onEvent() app: " + sEventAppId + " id: " + eventId + " params: " + params
                + " url: " + StatisticsConfig.getAlcUrl());
    }
}
