// Stand-in for the maker's statistics SDK: its log helper, printing through android.util.Log while logging is enabled.
package com.jalmelio.sdk.statistics;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        if (StatisticsConfig.isShowLog()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (StatisticsConfig.isShowLog()) {
            Log.i(tag, msg);
        }
    }
}
