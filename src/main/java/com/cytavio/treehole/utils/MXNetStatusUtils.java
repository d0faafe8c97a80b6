package com.cytavio.treehole.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity for the server.
 */
public class MXNetStatusUtils {

    /**
     * The device id sent as "imei". The IMEI itself needs a privileged permission on current
     * Android, so this is the ANDROID_ID ("" when there is none).
     */
    public static String getMobileImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
