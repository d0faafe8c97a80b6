// Stand-in for the getui push SDK: gives the registered service this install's client id and delivers
// payloads handed to it (there is no push server in this build).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> mServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers the app's service and starts it with the client id (made once per install). */
    public void initialize(Context context, Class<? extends GTIntentService> serviceClass) {
        mServiceClass = serviceClass;
        SharedPreferences prefs = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        context.startService(new Intent(context, serviceClass).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    /** Delivers a transmitted message to the registered service; false before initialize. */
    public boolean deliverMessage(Context context, byte[] payload) {
        if (mServiceClass == null) {
            return false;
        }
        context.startService(new Intent(context, mServiceClass).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        return true;
    }
}
