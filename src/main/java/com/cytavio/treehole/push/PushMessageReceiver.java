/*
 * Handles a tap on a push notification. onReceive hands the work to a high-priority background
 * task, which reports the click and then opens the screen chosen by the intent's action code.
 * Codes 0 to 6 lead to the topic page, the comment, like, system or chat tab of the message
 * screen, or a custom link; any other code is only reported. The extras carry the link, the tag id
 * and the third-party push details.
 */
package com.cytavio.treehole.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.task.BaseTask;
import com.cytavio.treehole.task.TreeHoleTasksManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送点击回调 
 **/ 
public class PushMessageReceiver extends BroadcastReceiver {
    @Override  
    public void onReceive(final Context context, final Intent intent) {
        // The intent and context are captured as finals for the task. onReceive returns at once
        // and the work runs later on the background queue.
        TreeHoleTasksManager.addBackgroudHighTask(new BaseTask(){
            @Override
            public void run(){
                // An intent without extras does nothing, not even the click report.
                Bundle bundle = intent.getExtras();
                if(bundle!=null){
                    String actionUrl=bundle.getString("url");
                    // The action string itself is the type code, "0" to "6", rather than an extras
                    // field.
                    String action = intent.getAction();

                    //第三方推送统计规则
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("third_part_push_from",bundle.getString("push_third_part_from"));
                        jo.put("third_part_push_id",bundle.getString("push_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendClickReport(action);
                    // Codes 1 and 2 both open the comment tab, and code 5 opens the "url" extra as
                    // a custom link.
                    if("0".equals(action)) {
                        //打开话题页
                        PushNotificationManager.openTopicPage(context, bundle.getString("tag_id"));
                    } else if("1".equals(action)) {
                        //评论消息
                        PushNotificationManager.openMyMessage(context, "treehole.comment.tab");
                    }  else if("2".equals(action)) {
                        //回复消息,返回评论的界面
                        PushNotificationManager.openMyMessage(context, "treehole.comment.tab");
                    } else if("3".equals(action)) {
                        //点赞
                        PushNotificationManager.openMyMessage(context, "treehole.like.tab");
                    } else if("4".equals(action)) {
                        //系统通知
                        PushNotificationManager.openMyMessage(context, "treehole.system.tab");
                    } else if("5".equals(action)) {
                        //打开自定义链接
                        PushNotificationManager.openUrlForCustom(context,actionUrl);
                    } else if("6".equals(action)) {
                        //聊天消息
                        PushNotificationManager.openMyMessage(context, "treehole.mechat.tab");
                    }
                }
            }
        });
    }

	/**
	 * Maps the code to a report label with case-insensitive matching and sends one click event. An
	 * unknown code still sends the event, with an empty type value.
	 */
	private void sendClickReport(String datatype){
		//类型：回复commend=1，评论reply=2，点赞hug=3，系统通知system=4，运营推送ops=0，DNU类型=5，聊天chatreport=6
		String value="";
		if(datatype.equalsIgnoreCase("1")) { value="commend"; }
		else if(datatype.equalsIgnoreCase("2")) { value="reply"; }
		else if(datatype.equalsIgnoreCase("3")) { value="hug"; }
		else if(datatype.equalsIgnoreCase("4")) { value="system"; }
		else if(datatype.equalsIgnoreCase("0")) { value="ops"; }
		else if(datatype.equalsIgnoreCase("5")) { value="dnu"; }
		else if(datatype.equalsIgnoreCase("6")) { value="chatreport"; }
		//用户点击推送消息后触发
		ReportAgent.onEvent("MessNotice_Click_PPC_wxy","type", value);
	}

}
