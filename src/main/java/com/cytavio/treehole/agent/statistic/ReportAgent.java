/*
 * Static front for the MxStatisticsAgent SDK: init configures it at most once per process, and the
 * onEvent overloads forward custom events to it. onPostData hands any task to the background
 * thread of the ReportHandle singleton, which is created when this class loads.
 */
package com.cytavio.treehole.agent.statistic;

import android.app.Application;
import android.util.Log;

import com.jalmelio.sdk.statistics.MxStatisticsAgent;

import java.util.LinkedHashMap;

public class ReportAgent {

    /**
     * Set by the first init and never cleared, so later calls skip all setup, whatever arguments
     * they pass.
     */
    public static boolean hasInit = false;

    public static ReportHandle sReportImpl;

    static {
        sReportImpl = ReportHandle.getInstance();
    }

    public static final String STAT_APPID = "YOUR_STAT_APPID";
    public static final String STAT_DES_KEY = "YOUR_STAT_DES_KEY";
    // 自定义事件key
    public static final String STAT_EVENT_URL_KEY = "jalmelio_products_custom_common_key";
    // 模块key
    public static final String STAT_MODEL_URL_KEY = "jalmelio_products_model_common_keys";

    public static void onPostData(Runnable task) {
        sReportImpl.postData(task);
    }

    public synchronized static void init(Application context) {
        // Shortcut with an empty product and test mode off.
        init(context, "", false);
    }

    public synchronized static void init(Application context, String product, boolean isTest) {
        if (!hasInit) {
            hasInit = true;
            if (isTest) {
                MxStatisticsAgent.enableDebug(true);
                MxStatisticsAgent.enableLog(true);
                MxStatisticsAgent.setCacheReportSize(1);
            }
            MxStatisticsAgent.setCacheReportSize(1);
            MxStatisticsAgent.init(context);
            MxStatisticsAgent.setCustomRom(product);
            MxStatisticsAgent.setModelAppInfo(STAT_APPID, STAT_MODEL_URL_KEY);
            MxStatisticsAgent.setEventAppInfo(STAT_APPID, STAT_DES_KEY, STAT_EVENT_URL_KEY);
        }
    }

    // params使用key,value形式传递
    public static void onEvent(String eventId, String... params) {
        if (params.length == 0) {
            MxStatisticsAgent.onEvent(eventId);
        }else if (params.length % 2 == 1) {
            // An odd count cannot be paired, so the event is only logged, not sent.
            Log.e("ReportAgent", "ReportAgent onEvent params length is error.");
        }else {
            LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
            String key, value;
            // Example: ("type","bound","way","NoticeBar") gives {type=bound, way=NoticeBar} in
            // that order; a repeated key keeps its first slot but takes the later value.
            for (int i = 0; i < params.length; i += 2) {
                key = params[i];
                value = params[i + 1];
                paramsMap.put(key, value);
            }
            MxStatisticsAgent.onEvent(eventId, paramsMap);
        }
    }

    // params存入map
    public static void onEvent(String eventId, LinkedHashMap<String, String> params) {
        // A null or empty map is sent as a bare event.
        if (params == null || params.isEmpty()) {
            MxStatisticsAgent.onEvent(eventId);
        } else {
            MxStatisticsAgent.onEvent(eventId, params);
        }
    }
}
