package com.cytavio.treehole.utils;

import android.content.Context;
import android.provider.Settings;

import com.cytavio.treehole.BuildConfig;
import com.cytavio.treehole.configs.BaseDataConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens.
 */
public class CommUtils {

    /**
     * The mobileInfo that every server call carries: channel, version, version code, android id
     * and push client id, as JSON.
     */
    public static String getMoblieInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("channel", BuildConfig.CHANNEL);
            info.put("ver", BuildConfig.VERSION_NAME);
            info.put("vcode", String.valueOf(BuildConfig.VERSION_CODE));
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("cid", BaseDataConfig.PUSH_CHLIENT_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
