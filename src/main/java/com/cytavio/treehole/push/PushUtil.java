package com.cytavio.treehole.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cytavio.treehole.utils.PreUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry of every push payload (JSON with the keys the PushHandlers read: title, message, url,
 * icon, data_type, tag_id, push_id, timer, notify_style, ...). "type" picks the handler:
 * "upgrade" → CustomUpgradeHanlder, "background" → BackgroudPushHanlder, else CustomPushHanlder.
 * data_type: 0 ops, 1 comment, 2 reply, 3 like, 4 system, 5 dnu, 6 chat.
 */
public class PushUtil {

    public static final String ACTION_NEW_MESSAGE = "treehole.push.new.message.broadcast";
    public static final String KEY_MESSAGE_TYPE = "treehole.push.click.to.message.key";
    public static final String ACTION_CHAT_MESSAGE = "treehole.action.refresh.msg.chat.detail";

    /**
     * @param from the push channel ("0" for getui), sent on as push_third_part_from when the
     *             payload names none
     */
    public static void pushMessageArrived(String data, Context context, String from) {
        JSONObject json;
        try {
            json = new JSONObject(data);
            if (TextUtils.isEmpty(json.optString("push_third_part_from"))) {
                json.put("push_third_part_from", from);
            }
        } catch (JSONException | NullPointerException e) {
            Log.e("PushUtil", "bad push payload: " + data);
            return;
        }
        String dataType = json.optString("data_type");
        boolean chatMessage = "6".equals(dataType);
        if (chatMessage) {
            // The open chat screen shows it as the partner's message.
            Intent chat = new Intent(ACTION_CHAT_MESSAGE);
            chat.putExtra("title", json.optString("title"));
            chat.putExtra("message", json.optString("message"));
            chat.putExtra("avatar", json.optString("icon"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(chat);
        }
        // A chat message during a running chat (a partner is bound) needs no notification.
        if (!chatMessage || TextUtils.isEmpty(PreUtils.getString(context, "chat_friend_bind_id", ""))) {
            String type = json.optString("type");
            PushHandler handler = "upgrade".equals(type) ? new CustomUpgradeHanlder()
                    : "background".equals(type) ? new BackgroudPushHanlder() : new CustomPushHanlder();
            handler.handle(context, json);
        }
        // Message kinds get the in-app new-message banner of the screen in front.
        if ("1".equals(dataType) || "2".equals(dataType) || "3".equals(dataType) || "4".equals(dataType) || chatMessage) {
            Intent banner = new Intent(ACTION_NEW_MESSAGE);
            banner.putExtra(KEY_MESSAGE_TYPE, dataType);
            LocalBroadcastManager.getInstance(context).sendBroadcast(banner);
        }
    }
}
