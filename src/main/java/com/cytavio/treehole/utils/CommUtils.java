package com.cytavio.treehole.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cytavio.treehole.BuildConfig;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.chat.util.LayoutUtils;
import com.cytavio.treehole.configs.BaseDataConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Helpers shared by the screens.
 */
public class CommUtils {

    /** Base URL of the older topic-vote service; the system property "treehole.vote.base.url" replaces it. */
    public static final String VOTE_BASE_URL = "http://api.vote-service.example/";

    /** Shortest gap between two accepted clicks (isNotFastClick), in ms. */
    private static final long FAST_CLICK_GAP = 500;
    /** Shortest gap between two accepted page loads (isNotFastLoad), in ms. */
    private static final long FAST_LOAD_GAP = 1000;
    /** The "notifications are off" dialog is offered at most once in this time, in ms. */
    private static final long NOTIFY_DIALOG_GAP = 24L * 60 * 60 * 1000;

    private static long sLastClick;
    private static long sLastLoad;
    private static com.cytavio.treehole.Interface.Request_Interface sVoteRequest;

    /**
     * The mobileInfo that every server call carries: channel, version, version code, device id
     * (imei), android id and push client id, as JSON.
     */
    public static String getMoblieInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("channel", BuildConfig.CHANNEL);
            info.put("ver", BuildConfig.VERSION_NAME);
            info.put("vcode", String.valueOf(BuildConfig.VERSION_CODE));
            info.put("imei", MXNetStatusUtils.getMobileImei(context));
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

    /**
     * The same JSON as getMoblieInfo. Its one caller, GTuiIntentService, passes it to getSign,
     * which does not read it: the signature builds its own mobileInfo fields.
     */
    public static String getGTuiMoblieInfo(Context context) {
        return getMoblieInfo(context);
    }

    /**
     * The network state as a code: "0" offline, "1" wifi, "2" 2G, "3" 3G, "4" 4G, "5" another
     * mobile or other connection.
     */
    public static String getConnStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "0";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "5";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4";
            default:
                return "5";
        }
    }

    /** Width in px of the whole display (system metrics). */
    public static int getDisplayWidth() {
        return LayoutUtils.getWidthPixels();
    }

    /** Height in px of the whole display (system metrics). */
    public static int getDisplayHeight() {
        return LayoutUtils.getHeightPixels();
    }

    /** Width in px of the screen as the given context sees it. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height in px of the navigation (virtual button) bar: real display height minus usable height. */
    public static int getVirtualBarHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        wm.getDefaultDisplay().getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /** Device model name (Build.MODEL). */
    public static String getMoblieName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * A message time (seconds or ms since the epoch) as "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM-dd HH:mm" this year and "yyyy-MM-dd HH:mm" before.
     */
    public static String formatTime(long time) {
        long ms = time < 100000000000L ? time * 1000 : time;
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar then = java.util.Calendar.getInstance();
        then.setTimeInMillis(ms);
        String pattern;
        if (then.get(java.util.Calendar.YEAR) != now.get(java.util.Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (then.get(java.util.Calendar.DAY_OF_YEAR) == now.get(java.util.Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }

    /** The date formatted with the SimpleDateFormat pattern held by the string resource resId. */
    public static String getMessageByDate(Context context, Date date, int resId) {
        return new SimpleDateFormat(context.getString(resId), Locale.getDefault()).format(date);
    }

    /** Downloads and decodes an image; null on any failure. Blocking: call off the main thread. */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A color such as "#ff8800" or "ff8800" as an int; 0 when it cannot be parsed. */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** True when the system is in night mode, where notifications have a dark background. */
    public static boolean isDarkNotificationTheme() {
        int night = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** HmacSHA1 of data under key, as lowercase hex. */
    public static String hmacShaEncode(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** False when called again within FAST_CLICK_GAP of the last accepted call. */
    public static synchronized boolean isNotFastClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClick < FAST_CLICK_GAP) {
            return false;
        }
        sLastClick = now;
        return true;
    }

    /** False when called again within FAST_LOAD_GAP of the last accepted call. */
    public static synchronized boolean isNotFastLoad() {
        long now = System.currentTimeMillis();
        if (now - sLastLoad < FAST_LOAD_GAP) {
            return false;
        }
        sLastLoad = now;
        return true;
    }

    /**
     * True when the app's notifications are switched off and the "turn them on" dialog was not
     * shown (PreUtils key "system_notify_dialog") within the last day.
     */
    public static boolean shownSystemNotificationDialog(Context context) {
        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        long last = context.getSharedPreferences("treehole_config", Context.MODE_PRIVATE)
                .getLong("system_notify_dialog", 0);
        return System.currentTimeMillis() - last > NOTIFY_DIALOG_GAP;
    }

    /** Opens the system page of this app's notification settings (app details before Android O). */
    public static void jumpToSystemNotification(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a post's first like, as a new or an old user's (as the comment likes are reported).
     */
    public static void sendWeLike(Context context) {
        ReportAgent.onEvent("Like_Click_PPC_wxy", "user", RecordUtil.isFirstInstall(context) ? "new" : "old");
    }

    /**
     * The Retrofit client of the older topic-vote service (Interface.Request_Interface), built
     * once on first use.
     */
    public static synchronized com.cytavio.treehole.Interface.Request_Interface getHttpRequst() {
        if (sVoteRequest == null) {
            sVoteRequest = new Retrofit.Builder()
                    .baseUrl(System.getProperty("treehole.vote.base.url", VOTE_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(com.cytavio.treehole.Interface.Request_Interface.class);
        }
        return sVoteRequest;
    }
}
