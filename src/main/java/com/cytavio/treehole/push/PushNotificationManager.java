/*
 * Fetches notification images and posts push notifications that route taps back to
 * PushMessageReceiver, and also holds helpers for opening screens, parsing times and tracking
 * alarm intents. CustomNotificationTask fetches the icon and button bitmaps in doInBackground,
 * keeping them in fields that onPostExecute reads. onPostExecute then logs a shown event and
 * either fills a RemoteViews layout through showCustomNotification or posts a standard one through
 * showSystemNotification. Both paths send taps as a broadcast whose action is the push data type
 * and whose extras carry the url, push id, source and tag id. A static map keyed by time is the
 * only state the static helpers share.
 */
package com.cytavio.treehole.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.cytavio.treehole.HomeActivity;
import com.cytavio.treehole.R;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.wefragment.topic.bean.WeTopicInfo;
import com.cytavio.treehole.wefragment.topic.ui.TopicInfoActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationManager {


    public static final int CUSTOM_PUSH_NOTIFICATION_ID = 101;
    public static final int CUSTOM_VERSION_UPGRADE_NOTIFICATION_ID = 102;
   
    /**
     * Maps the push data type code to a label for the shown event, e.g. "3" becomes "hug" and "0"
     * becomes "ops". A code outside "0" to "6" is still reported, with an empty label. A null
     * datatype throws before anything is reported.
     */
    private static void sendShownReport(String datatype) {
        String value = "";
        if (datatype.equalsIgnoreCase("1")) {
          value="commend";
        } else if (datatype.equalsIgnoreCase("2")) {
          value="reply";
        } else if (datatype.equalsIgnoreCase("3")) {
          value="hug";
        } else  if (datatype.equalsIgnoreCase("4")) {
          value="system";
        } else  if (datatype.equalsIgnoreCase("5")) {
          value="dnu";
        } else  if (datatype.equalsIgnoreCase("0")) {
            value="ops";
        } else  if (datatype.equalsIgnoreCase("6")) {
          value="chatreport";
        }
        ReportAgent.onEvent("MessNotice_Show_PPC_wxy", "type", value);
    }
    
    /**
     * Scales both sides by one half with filtering, so a 200x100 bitmap becomes 100x50.
     */
    private static Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();    
        matrix.postScale(0.5f,0.5f); //长和宽放大缩小的比例    
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);    
    }
    
    /**
     * Holds every push field from construction so that, once the images are fetched, it can pick a
     * layout and post without further input.
     */
    public static class CustomNotificationTask extends BaseAsyncTask<Integer, Integer, Boolean>{
        
        private final Context context;
        private final String action;
        private final String url;
        private final String apkUrl;
        private final int soundId;
        private final String title;
        private final String titleColor;
        private final String hideColor;
        private final String hide;
        private final String iconUrl;
        private final String btnUrl;
        private final String btnActionUrl;
        /**
         * Used both as the id passed to notify and as the request code of the tap PendingIntent,
         * so reusing an id replaces the earlier notification and its tap extras.
         */
        private final int notificationId;
        /**
         * Selects the layout: 2 gives the custom RemoteViews notification, and any other value
         * gives the standard one.
         */
        private final int whichId;
        private final String pushId;
        private final String thirdPartPushFrom;
        private final String data_type;
        private final String tag_id;

        public CustomNotificationTask(Context context,
                                      int notificationId, 
                                      String action,
                                      String url, 
                                      String apkUrl,
                                      int soundId, 
                                      String title, 
                                      String titleColor, 
                                      String hide, 
                                      String hideColor, 
                                      String iconUrl,
                                      String btnUrl, 
                                      String btnActionUrl, 
                                      int which, 
                                      String pushId, 
                                      String pushFrom,
                                      String dataType,
                                      String tagId) {
            this.context = context;
            this.action = action;
            this.url = url;
            this.apkUrl = apkUrl;
            this.soundId = soundId;
            this.title = title;
            this.titleColor = titleColor;
            this.hideColor = hideColor;
            this.hide = hide;
            this.iconUrl = iconUrl;
            this.btnUrl = btnUrl;
            this.btnActionUrl = btnActionUrl;
            this.notificationId = notificationId;
            this.whichId = which;
            this.pushId = pushId;
            this.thirdPartPushFrom = pushFrom;
            this.data_type = dataType;
            this.tag_id = tagId;
        }

        /**
         * Filled in doInBackground and read in onPostExecute. Each stays null when its URL is
         * empty or the fetch yields nothing, which the layout code treats as "use the fallback".
         */
        private Bitmap iconBitmap;
        private Bitmap btnBitmap;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The wake lock covers only the icon download. If creating or acquiring it throws, the
            // download still runs.
            if(!TextUtils.isEmpty(iconUrl)){
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);  
                PowerManager.WakeLock wl = null;
            
           
                try {
                    // A dim screen wake lock with ON_AFTER_RELEASE keeps the screen on while the
                    // icon loads and resets the user activity timer when released.
                    wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |  
                            PowerManager.ON_AFTER_RELEASE,  
                                        "push_tag"); 
                    wl.acquire();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                iconBitmap = CommUtils.getBitmap(iconUrl);
                if(wl != null)
                    wl.release();
                // A bitmap denser than 150 dpi is relabelled as 320 dpi, which changes its drawn
                // size. For example, a 96 px image marked 480 on a 480 dpi display draws at 96 px,
                // but marked 320 it draws at 144 px.
                if(iconBitmap != null && iconBitmap.getDensity() > 150)
                {
                    iconBitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                }
            }
            
            // The button image is fetched without a wake lock and is used only by the version
            // upgrade action.
            if(!TextUtils.isEmpty(btnUrl)){
                btnBitmap = CommUtils.getBitmap(btnUrl);
            }
                
            // Always true. onPostExecute passes it to super and otherwise decides only from the
            // bitmap fields.
            return true;
        }
        
        /**
         * Encodes as PNG, where the quality value is ignored because PNG is lossless. A null
         * bitmap gives null instead of an empty array.
         */
        private byte[] Bitmap2Bytes(Bitmap bm) {
            byte[] bs;
            if (bm == null) {
                bs = null;
            } else {
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                 bs = baos.toByteArray();
            }
            return bs;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            
            DisplayMetrics metric=context.getResources().getDisplayMetrics();
            int width=metric.widthPixels;
            // On screens narrower than 450 px the icon is dropped, so the custom layout falls back
            // to the app drawable. A 480 px wide screen keeps it, while 320 px drops it.
            if (width < 450) {
                iconBitmap = null;
            }
            JSONObject job = new JSONObject();
            try {
                job.put("third_part_push_from", thirdPartPushFrom);
                job.put("third_part_push_id", pushId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The shown event is logged before posting, so it is recorded even if building the
            // notification later fails silently.
            sendShownReport(data_type);
            if(whichId == 2){
                showCustomNotification(context, 
                                 notificationId, 
                                 action, 
                                 url, 
                                 apkUrl,
                                 soundId, 
                                 title, 
                                 titleColor, 
                                 hide, 
                                 hideColor,
                                 iconBitmap, 
                                 btnBitmap, 
                                 btnActionUrl,
                                 R.layout.push_small_image_push_notification,
                                 pushId, thirdPartPushFrom,data_type, tag_id);
                
            } else {
                showSystemNotification(context, notificationId, action, url, soundId, title, hide, pushId, thirdPartPushFrom,data_type, tag_id);
            }

        }
    }

 
    

    /*
     * show push notification
     */
    private static void showCustomNotification(Context context, 
                                        int notificationId, 
                                        String action,
                                        String url, 
                                        String apkUrl,
                                        int soundId, 
                                        String title, 
                                        String titleColor, 
                                        String hide, 
                                        String hideColor, 
                                        Bitmap iconBitmap, 
                                        Bitmap btnBitmap, 
                                        String btnActionUrl, 
                                        int layoutID,
                                        String pushId,
                                        String thirdPartPushFrom,
                                        String dataType,
                                        String tagId) {
        // Any exception while building or posting is swallowed, and the notification is then
        // simply not shown.
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The layout is inflated from this app's own package, so layoutID must be a layout
            // resource of this app.
            RemoteViews expandedView = new RemoteViews(context.getApplicationInfo().packageName, layoutID);
            //set title
            expandedView.setTextViewText(R.id.title, title);
            // A parsed color of 0 is treated as "no color", so fully transparent black cannot be
            // chosen.
            if(!TextUtils.isEmpty(titleColor)){
                int showTitleColor = CommUtils.parseColor(titleColor);
                if(showTitleColor != 0)
                    expandedView.setTextColor(R.id.title, showTitleColor);
            }
            // This call comes after the titleColor block and always sets white or black by
            // notification theme, so it decides the final title color.
            expandedView.setTextColor(R.id.title,CommUtils.isDarkNotificationTheme() ? Color.WHITE : Color.BLACK);
            //set hide
            expandedView.setTextViewText(R.id.hint, hide);
            if(!TextUtils.isEmpty(hideColor)){
                int showHideColor = CommUtils.parseColor(hideColor);
                if(showHideColor != 0)
                    expandedView.setTextColor(R.id.hint, showHideColor);
            }
                

            //set time
            if(btnBitmap == null){
                String showTime = getPushFormaterTime(context);
                if(TextUtils.isEmpty(showTime))
                    expandedView.setViewVisibility(R.id.time, View.GONE);
                else 
                    expandedView.setTextViewText(R.id.time, showTime);
            } else {
                expandedView.setViewVisibility(R.id.time, View.GONE);
            }

            //set icon
            if(iconBitmap == null){
                // Used when no icon was fetched or the screen was too narrow.
                expandedView.setImageViewResource(R.id.appIcon, R.drawable.meyan_aimeyan);
            } else {
                expandedView.setImageViewBitmap(R.id.appIcon, iconBitmap);
            }
            
            

            // Below API 11 the button is always hidden and the time is forced visible, even when a
            // button image exists.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                expandedView.setViewVisibility(R.id.notification_button, View.GONE);
                expandedView.setViewVisibility(R.id.time, View.VISIBLE);
                expandedView.setTextViewText(R.id.time, getPushFormaterTime(context)); 
            } else {
                
                // Actions other than these two leave the button at whatever visibility the layout
                // declares.
                if("treehole.custom.push.notification".equals(action)){
                    expandedView.setViewVisibility(R.id.notification_button, View.GONE);
                } else if("treehole.custom.version.upgrade.notification".equals(action)){
                    //set button
                    if(btnBitmap != null){
                        expandedView.setImageViewBitmap(R.id.notification_button, btnBitmap);
    
                        // The button gets its own broadcast, separate from the body tap, carrying
                        // the button URL, APK URL and notification id.
                        PendingIntent btnPendingIntent = getCustomBtnPendingIntent(context, btnActionUrl, apkUrl, notificationId);
                        expandedView.setOnClickPendingIntent(R.id.notification_button, btnPendingIntent);
                    } else {
                        expandedView.setViewVisibility(R.id.notification_button, View.GONE);
                    }
                }
            }
            builder.setSmallIcon(R.drawable.meyan_aimeyan);
            builder.setWhen(System.currentTimeMillis());
            builder.setContent(expandedView);
            // Grouping under "push_msg" needs API 20 or higher.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT_WATCH)
                builder.setGroup("push_msg");
            builder.setAutoCancel(true);
            // setDefaults assigns rather than adds flags, so after the next call only
            // DEFAULT_SOUND is in effect.
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            // The builder's maximum priority, applied only on API 16 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Notification no = builder.build();

            // The data type becomes the broadcast action, so PushMessageReceiver can tell push
            // kinds apart. The explicit class name keeps the broadcast inside this app.
            Intent intent = new Intent(dataType);
            intent.setClassName(context, PushMessageReceiver.class.getName());
            intent.putExtra("url", url);
            intent.putExtra("download", apkUrl);
            intent.putExtra("push_id", pushId);
            intent.putExtra("push_third_part_from",thirdPartPushFrom);
            intent.putExtra("tag_id", tagId);
            // FLAG_UPDATE_CURRENT with notificationId as request code means a repeat push with the
            // same id overwrites the stored extras, while different ids keep separate intents.
            no.contentIntent = PendingIntent.getBroadcast(context, 
                                                  notificationId, 
                                                  intent, 
                                                  PendingIntent.FLAG_UPDATE_CURRENT);
            
           
            // Posting with an id already on screen replaces that notification.
            nm.notify(notificationId, no);
        } catch (Exception ex) {
        }
    }


    /*
     * show push notification
     */
    private static void showSystemNotification(Context context,
                                        int notificationId, 
                                        String action,
                                        String url, 
                                        int soundId,
                                        String title, 
                                        String hide,
                                        String pushId,
                                        String thirdPartPushFrom,
                                        String dataType,
                                        String tagId) {
        // Uses the platform title and text layout, so the fetched icon, button and colors play no
        // part here.
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(hide);
            builder.setSmallIcon(R.drawable.meyan_aimeyan);
            builder.setWhen(System.currentTimeMillis());
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT_WATCH)
                builder.setGroup("push_msg");
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            Notification no = builder.build();

            Intent intent = new Intent(dataType);
            intent.setClassName(context, PushMessageReceiver.class.getName());
            intent.setData(Uri.parse("semob://feichuan/notification/"+notificationId));
            intent.putExtra("url", url);
            intent.putExtra("id", notificationId);
            intent.putExtra("push_id", pushId);
            intent.putExtra("tag_id", tagId);
            intent.putExtra("push_third_part_from",thirdPartPushFrom);
            no.contentIntent = PendingIntent.getBroadcast(context, 
                                                 notificationId, 
                                                 intent,
                                                 PendingIntent.FLAG_UPDATE_CURRENT);

            nm.notify(notificationId, no);
        } catch (Exception e) {
        }
    }


    /**
     * Request code 0 and an intent that never varies by id mean every upgrade button shares one
     * PendingIntent. FLAG_UPDATE_CURRENT then makes all posted buttons deliver the extras from the
     * latest call, e.g. id 102 even when pressed on notification 101.
     */
    private static PendingIntent getCustomBtnPendingIntent(Context context, String btnActionUrl, String apkUrl, int notificationId){
        Intent btnIntent = new Intent("treehole.custom.version.upgrade.button.action");
        btnIntent.setClassName(context, PushMessageReceiver.class.getName());
        btnIntent.setAction("treehole.custom.version.upgrade.button.action");
        btnIntent.putExtra("btnurl", btnActionUrl);
        btnIntent.putExtra("download", apkUrl);
        btnIntent.putExtra("push_notification_id", notificationId);

        return PendingIntent.getBroadcast(context,0, btnIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    
    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may be a receiver or application
     * rather than an activity. A launch failure is swallowed.
     */
    public static void openUrlForCustom(Context context, String url){
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, HomeActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    /**
     * TopicInfoActivity receives a topic bean whose only field set here is the id.
     */
    public static void openTopicPage(Context context, String tag_id) {
        try {
            WeTopicInfo weTopicBean = new  WeTopicInfo();
              weTopicBean.setId(tag_id);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, TopicInfoActivity.class);
            intent.putExtra("WeTopicBean", weTopicBean);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    /**
     * The tab value travels under PushUtil.KEY_MESSAGE_TYPE so HomeActivity can select that
     * message tab.
     */
    public static void openMyMessage(Context context, String tab) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, HomeActivity.class);
            intent.putExtra(PushUtil.KEY_MESSAGE_TYPE, tab);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static final String CUSTOM_TIME_FOMATE = "yyyy-MM-dd HH:mm:ss";


    /**
     * Parses in the device default zone, which is the zone Calendar.getInstance reports.
     * Unparseable or null input such as "abc" returns the current time instead of failing. A null
     * or invalid pattern throws from the constructor, outside the try.
     */
    public static long transform(String data, String formate) {
        long msTime = System.currentTimeMillis();
        SimpleDateFormat simple = new SimpleDateFormat(formate);
        Calendar nowCal = Calendar.getInstance();
        TimeZone localZone = nowCal.getTimeZone();
        simple.setTimeZone(localZone);
        try {
            Date nedate = simple.parse(data);
            msTime = nedate.getTime();
        }catch (Exception e){
        }
        return msTime;
    }



    /**
     * Formats the current moment with the time-only string resource. This text fills the time view
     * in the custom layout.
     */
    public static String getPushFormaterTime(Context context) {
        return CommUtils.getMessageByDate(context, new Date(System.currentTimeMillis()),R.string.time_formate_only_time);
    }
    
    /**
     * Keyed by alarm time, so adding a second intent for the same time replaces the first. The map
     * is static, so records last as long as the process.
     */
    private static Map<Long ,PendingIntent> mAllAlarms= new HashMap<Long ,PendingIntent>();
    public static void addAlarmRecord(long time,PendingIntent pendIntent){
        mAllAlarms.put(time, pendIntent);
    }
    
    /**
     * Removing an absent time has no effect.
     */
    public static void deleteAlarmRecord(long time){
        if(isAlarmExist(time))
            mAllAlarms.remove(time);
    }
    
    public static boolean isAlarmExist(long time){
        return mAllAlarms.containsKey(time);
    }
    
    /**
     * Returns null when no intent is recorded for that time.
     */
    public static PendingIntent getAlarmIntent(long time){
        return mAllAlarms.get(time);
    }
    /**
     * Removes a posted notification by the id it was shown with, e.g. 101 for one posted with
     * notificationId 101.
     */
    public static void cancleNotification(Context context, int notificationId){
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

}
