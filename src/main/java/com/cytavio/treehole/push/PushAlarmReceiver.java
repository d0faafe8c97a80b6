/*
 * Runs when an alarm set by the timed push handler fires. It rebuilds the notification fields from
 * the intent extras, drops the alarm record for that time, then starts the same notification task
 * used for immediate pushes.
 */
package com.cytavio.treehole.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAlarmReceiver extends BroadcastReceiver {

	@Override  
	public void onReceive(Context context, Intent intent) {  
		try{
			String url=intent.getStringExtra("url");
			String apkDownloadUrl=intent.getStringExtra("download");
			int soundId = intent.getIntExtra("s", 0);
			String title= intent.getStringExtra("title");
			String titleColor = intent.getStringExtra("titlec");
			String hide = intent.getStringExtra("message");
			String hideColor = intent.getStringExtra("mc");
			String iconImageUrl = intent.getStringExtra("icon");
			String btnImageUrl = intent.getStringExtra("btn");
			String btnActionUrl = intent.getStringExtra("btnurl");
			String action=intent.getStringExtra("push_notification_action");
			String pushId=intent.getStringExtra("push_id");
			String data_type=intent.getStringExtra("data_type");
			String tagId=intent.getStringExtra("tag_id");
			String pushFrom=intent.getStringExtra("push_third_part_from");
			// These defaults apply only when an extra is missing; the handler that schedules the
			// alarm sets each of these keys.
			int which = intent.getIntExtra("notify_style", -1);
			int notificationId=intent.getIntExtra("push_notification_id", 0);
			long showTimer=intent.getLongExtra("push_show_notification_timer", 0);
			// The record is keyed by the scheduled time, the same long the handler stored under
			// push_show_notification_timer.
			PushNotificationManager.deleteAlarmRecord(showTimer);
			new PushNotificationManager.CustomNotificationTask(context,notificationId,action,url,apkDownloadUrl,soundId,title,titleColor,hide,hideColor,iconImageUrl,btnImageUrl,btnActionUrl,which,pushId,pushFrom,data_type,tagId).execute();
		}catch(Throwable e){
			e.printStackTrace();
		} 
	}
	
}
