/*
 * Keeps small per-install records in one private SharedPreferences file that is opened once and
 * cached in a static field. The records are vote choices keyed by topic id, a danmu on/off flag
 * and two first-install markers. Every reader and writer gets the file through getDefaultSpf, and
 * writes go through apply(). isFirstInstall can only return true after refreshRecordInfo has
 * written both markers.
 */
package com.cytavio.treehole.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordUtil {

    private static final String DEFAULT_SPF_NAME = "default_spf.xml";
    private static SharedPreferences sDefSpf;

    /**
     * Opens the file lazily on the first call and keeps it; any Context passed on later calls is
     * ignored.
     */
    public static SharedPreferences getDefaultSpf(Context context){
        if (null == sDefSpf) {
            sDefSpf = context.getSharedPreferences(DEFAULT_SPF_NAME,Context.MODE_PRIVATE);
        }
        return sDefSpf;
    }

    /**
     * 读取本地保存的投票结果
     *
     * @param topicId
     */
    public static String getVotePosition(Context context, String topicId) {
        SharedPreferences spf = getDefaultSpf(context);
        spf.edit();
        // Returns an empty string when no vote was saved for this topic.
        return  spf.getString(topicId, "");
    }

    /**
     * 保存投票结果到本地
     *
     * @param topicId
     * @param position
     */
    public static void saveVoteInfo(Context context, String topicId, String position) {
        SharedPreferences spf = getDefaultSpf(context);
        Editor editor = spf.edit();
        editor.putString(topicId, position);
        editor.apply();
    }

    public static void saveDanmuInfo(Context context, boolean isOpen){
        SharedPreferences spf = getDefaultSpf(context);
        Editor editor = spf.edit();
        editor.putBoolean("dannuIsOpen", isOpen);
        editor.apply();
    }

    public static boolean getDanmuInfo(Context context){
        SharedPreferences spf = getDefaultSpf(context);
        spf.edit();
        // Defaults to open when the flag was never saved.
        return spf.getBoolean("dannuIsOpen", true);
    }

    public static void refreshRecordInfo(Context context){
        Date date = new Date();
        SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences spf = getDefaultSpf(context);
        Editor editor = spf.edit();
        String FirstInfo = spf.getString("first_install", "");
        String curVerInfo = "3,1.1.0";
        // The first_install value is written only once, as the version string, a comma and the
        // day's date.
        if(FirstInfo.equals("")){
            editor.putString("first_install", curVerInfo+","+Dateformat.format(date));
        }
        String verInfo = spf.getString("first_install_ver_info", "");
        // Records the current version string unless the stored value already contains it.
        if(!verInfo.contains(curVerInfo)){
            editor.putString("first_install_ver_info", curVerInfo);
        }
        editor.apply();
    }

    public static boolean isFirstInstall(Context context){
        SharedPreferences spf = getDefaultSpf(context);
        String FirstVersion = spf.getString("first_install","");
        String NowVersion = spf.getString("first_install_ver_info","");
        Date date = new Date();
        SimpleDateFormat Dateformat = new SimpleDateFormat("yyyy-MM-dd");
        // True only on the same calendar day that first_install was written, and only while the
        // stored version string still matches.
        return FirstVersion.equals(NowVersion+","+Dateformat.format(date));
    }

}
