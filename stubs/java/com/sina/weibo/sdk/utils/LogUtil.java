// Stand-in for the Weibo SDK's log helper: logs through android.util.Log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
