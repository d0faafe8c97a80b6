/*
 * Handles a push payload like the background handler but honours a "timer" field. Without a timer
 * the notification task runs at once. With a future time, an alarm is scheduled that later
 * delivers the same fields to PushAlarmReceiver. Scheduled alarms are recorded by their time in
 * PushNotificationManager, and an alarm already recorded for that time is cancelled before a new
 * one is set. Subclasses change the button fields and the action string through the protected
 * hooks.
 */
package com.cytavio.treehole.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cytavio.treehole.utils.PreUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class CustomPushHanlder implements PushHandler {

	@Override
	public void handle(Context ctx,JSONObject jsonObject) {
		boolean isAcceptMsg = PreUtils.getBoolean(ctx,"push_notification_toggle", true);
		if (isAcceptMsg) {
			String url = jsonObject.optString("url");
			int soundId = jsonObject.optInt("s");
			String title = jsonObject.optString("title");
			if(!TextUtils.isEmpty(title)){
				String titleColor = jsonObject.optString("titlec");
				String hide = jsonObject.optString("message");
				String hideColor = jsonObject.optString("mc");
				String iconImageUrl = jsonObject.optString("icon");
				String apkDownloadUrl = jsonObject.optString("download");
				String showNotificationTime = jsonObject.optString("timer");
				int which = jsonObject.optInt("notify_style");
				int notificationId = PreUtils.getInt(ctx,"notification_id",0);
				// The id is taken and advanced before the branch, so immediate and scheduled
				// pushes share one sequence. A scheduled push also uses it as its PendingIntent
				// request code.
				PreUtils.setInt(ctx,"notification_id",notificationId+1);
				String notificationAction = getActionString();
				String btnImageUrl = initImage(jsonObject);
				String btnActionUrl = initAction(jsonObject);
				String pushId = jsonObject.optString("push_id");
				String data_type =jsonObject.optString("data_type");
				String pushFrom = jsonObject.optString("push_third_part_from");
				String tagId = jsonObject.optString("tag_id");
				if(TextUtils.isEmpty(showNotificationTime)){
					new PushNotificationManager.CustomNotificationTask(ctx,notificationId,notificationAction,url,apkDownloadUrl,soundId,title,titleColor,hide,hideColor,iconImageUrl,btnImageUrl,btnActionUrl,which,pushId,pushFrom,data_type,tagId).execute();
				}else{
					// The timer must match yyyy-MM-dd HH:mm:ss. A time earlier than now schedules
					// nothing, and the push is dropped.
					long showTimer = PushNotificationManager.transform(showNotificationTime,"yyyy-MM-dd HH:mm:ss");
					boolean isPast = System.currentTimeMillis()>showTimer;
					if(!isPast){
						AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
						boolean isAlarmExist = PushNotificationManager.isAlarmExist(showTimer);
						if(isAlarmExist){
							alarm.cancel(PushNotificationManager.getAlarmIntent(showTimer));
						}
						
						// These extra keys must match the ones PushAlarmReceiver reads. The
						// computed button fields and action string travel as extras, so the
						// receiver needs neither the JSON nor the hooks.
						Intent intent =new Intent(ctx,PushAlarmReceiver.class);
						intent.putExtra("url", url);
						intent.putExtra("download",apkDownloadUrl);
						intent.putExtra("s", soundId);
						intent.putExtra("title", title);
						intent.putExtra("message", hide);
						intent.putExtra("titlec", titleColor);
						intent.putExtra("mc", hideColor);
						intent.putExtra("icon", iconImageUrl);
						intent.putExtra("btn", btnImageUrl);
						intent.putExtra("btnurl", btnActionUrl);
						intent.putExtra("push_notification_action", notificationAction);
						intent.putExtra("push_notification_id", notificationId);
						intent.putExtra("push_show_notification_timer", showTimer);
						intent.putExtra("notify_style",which);
						intent.putExtra("push_id",pushId);
						intent.putExtra("data_type",data_type);
						intent.putExtra("tag_id",tagId);
						intent.putExtra("push_third_part_from",pushFrom);
						
						// Using the notification id as the request code keeps each push's
						// PendingIntent separate. FLAG_UPDATE_CURRENT makes a repeat with the same
						// id carry the new extras.
						PendingIntent sender = PendingIntent.getBroadcast(
								ctx, 
								notificationId, 
								intent, 
								PendingIntent.FLAG_UPDATE_CURRENT);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(showTimer);
						calendar.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
						// RTC_WAKEUP fires at the wall-clock instant even while the device sleeps.
						// The PendingIntent is then recorded under showTimer, so a later push for
						// that time can find and cancel it.
						alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),sender);
						PushNotificationManager.addAlarmRecord(showTimer, sender);
					}
				}
			}
		}
	}
	
	protected String initImage(JSONObject jso){
		return "";
	}
	
	protected String initAction(JSONObject jso){
		return "";
	}
	
	protected String getActionString(){
		return "treehole.custom.push.notification";
	}

}
