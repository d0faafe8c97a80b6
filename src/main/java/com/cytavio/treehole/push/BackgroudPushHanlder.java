/*
 * Turns a push JSON payload into an immediate custom notification when the user's push toggle
 * allows it and the payload has a non-empty title; the toggle defaults to on. A missing field
 * reads as an empty string or 0 through optString and optInt. A payload that carries a "timer"
 * value produces no notification here. The three protected hooks supply the button image, the
 * button link and the notification action, so a subclass can change them without repeating handle.
 */
package com.cytavio.treehole.push;

import android.content.Context;
import android.text.TextUtils;

import com.cytavio.treehole.utils.PreUtils;

import org.json.JSONObject;

public class BackgroudPushHanlder implements PushHandler {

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
				// A persisted counter gives each handled push its own notification id. It is
				// advanced before the timer check, so the counter moves on even for pushes that
				// show nothing.
				int notificationId = PreUtils.getInt(ctx,"notification_id",0);
				String pushId = jsonObject.optString("push_id");
				String data_type = jsonObject.optString("data_type");
				String tagId = jsonObject.optString("tag_id");
				PreUtils.setInt(ctx,"notification_id",notificationId+1);
				String pushFrom = jsonObject.optString("push_third_part_from");
				String notificationAction = getActionString();
				String btnImageUrl = initImage(jsonObject);
				String btnActionUrl = initAction(jsonObject);
				if(TextUtils.isEmpty(showNotificationTime)){
					new PushNotificationManager.CustomNotificationTask(ctx,notificationId,notificationAction,url,apkDownloadUrl,soundId,title,titleColor,hide,hideColor,iconImageUrl,btnImageUrl,btnActionUrl,which,pushId,pushFrom,data_type,tagId).execute();
				}
			}
		}
	}
	
	/**
	 * Hook for the button image. It returns empty here, so nothing is read from the payload for
	 * it.
	 */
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
