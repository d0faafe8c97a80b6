/*
 * Handles callbacks from the push SDK's intent service. A transmitted message's payload is decoded
 * to a string and passed to PushUtil.pushMessageArrived with source "0". A client ID is reported
 * to the server until one report succeeds. Two preferences track this: "gtui_client_id" holds the
 * last ID seen, and "gtui_client_id_report" records whether the server accepted it. sendCid signs
 * the request with getSign and sends it asynchronously through Retrofit. The flag is set only on a
 * response carrying data, so a failed report is retried the next time the SDK delivers a client
 * ID.
 */
package com.cytavio.treehole.push.gtPush;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.cytavio.treehole.Bean.GTuiCidBean;
import com.cytavio.treehole.configs.BaseDataConfig;
import com.cytavio.treehole.netRequest.NetRequest;
import com.cytavio.treehole.personal.UserModel;
import com.cytavio.treehole.push.PushUtil;
import com.cytavio.treehole.utils.CommUtils;
import com.cytavio.treehole.utils.MXNetStatusUtils;
import com.cytavio.treehole.utils.PreUtils;

import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GTuiIntentService extends GTIntentService {
    public GTuiIntentService() {
    }
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // The payload bytes are decoded with the platform default charset, both here and on the
        // next line.
        Log.e("GTIntentService", "onReceiveClientId -> GTTransmitMessage = " + new String(gtTransmitMessage.getPayload()));
        String data = new String(gtTransmitMessage.getPayload());
        PushUtil.pushMessageArrived(data, context, "0");
    }

    //获得CID
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // This is stored before any signing, because getSign reads it back for the mobileInfo[cid]
        // pair.
        BaseDataConfig.PUSH_CHLIENT_ID = clientid;
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        String gtuiClientid = PreUtils.getString(this, "gtui_client_id", "");
        // The stored default is "", so the first non-empty ID always counts as new. A new ID
        // clears the report flag so that it gets sent.
        if(!(gtuiClientid).equalsIgnoreCase(clientid)) {
            PreUtils.setString(this, "gtui_client_id", clientid);
            PreUtils.setBoolean(this, "gtui_client_id_report", false);
        }
        // The flag is false either for a new ID or for an earlier report that the server never
        // acknowledged.
        if(!PreUtils.getBoolean(this, "gtui_client_id_report", false)) {
            // Milliseconds divided by 1000 and cast to int give whole seconds. The same value is
            // passed both into the signature and into the request.
            sendCid(clientid, (int) (System.currentTimeMillis() / 1000));
        }

        Log.e("GTIntentService", "onReceiveClientId -> UID = " + UserModel.getInstance().getUser().getUid());

    }

    /**
     * Builds a fixed query string: cid, six mobileInfo pairs and timestamp. It then gets an HMAC
     * of that string from CommUtils.hmacShaEncode. The bracketed keys are URL-encoded, so
     * "[channel]" becomes "%5Bchannel%5D". The values are inserted as they are. The mobileInfo
     * argument is not read here.
     */
    private String getSign(String cid, String mobileInfo, int timeStrap) {
        String hamacString = "";
        try {
            // Any change to the pair order, to the literal values or to the encoding changes the
            // signature produced.
            String newUrl =
                    "cid=" + cid
                            + "&" + "mobileInfo" + URLEncoder.encode("[channel]", "utf-8")
                            + "=" + "defaultChanel"
                            + "&" + "mobileInfo" + URLEncoder.encode("[ver]", "utf-8")
                            + "=" + "2.2.1"
                            + "&" + "mobileInfo" + URLEncoder.encode("[vcode]", "utf-8")
                            + "=" + "221"
                            + "&" + "mobileInfo" + URLEncoder.encode("[imei]", "utf-8")
                            + "=" + MXNetStatusUtils.getMobileImei(this)
                            + "&" + "mobileInfo" + URLEncoder.encode("[androidId]", "utf-8")
                            + "=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)
                            + "&" + "mobileInfo" + URLEncoder.encode("[cid]", "utf-8")
                            + "=" + BaseDataConfig.PUSH_CHLIENT_ID
                            + "&timestamp=" + timeStrap;
            hamacString = CommUtils.hmacShaEncode("YOUR_HMAC_SECRET", newUrl);
            Log.e("GTIntentService", "hamacString -> hamacString = " + hamacString);
        } catch(Exception e) {
            // signing failed: send an empty signature
        }
        return hamacString;
    }

    private void sendCid(final String cid,final int timeStrap){                             //传服务器
        // Posts to "v1/push/add" with the cid, the signature, the same seconds timestamp and the
        // device info from CommUtils.getMoblieInfo.
        Call<GTuiCidBean> call = NetRequest.getHttpRequst().sendGTuiCid("v1/push/add",
                cid, getSign(cid, CommUtils.getGTuiMoblieInfo(this), timeStrap), timeStrap,
                CommUtils.getMoblieInfo(this));
        call.enqueue(new Callback<GTuiCidBean>() {
            @Override
            public void onResponse(Call<GTuiCidBean> call, Response<GTuiCidBean> response) {
                Log.e("GTIntentService", "onResponse() -> onResponse() = " + response.code());
                // An HTTP error body or a null data field leaves the flag false, so the cid is
                // sent again on a later callback.
                if(response.body() != null && response.body().getData() != null) {
                    PreUtils.setBoolean(GTuiIntentService.this, "gtui_client_id_report", true);
                }
            }

            @Override
            public void onFailure(Call<GTuiCidBean> call, Throwable t) {
                // Only logged. The report flag stays false, which is what makes a later
                // onReceiveClientId retry.
                Log.e("GTIntentService", "onReceiveClientId -> Throwable = " + t.toString());
            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState");
    }
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("GTIntentService", "onReceiveCommandResult");
    }
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onNotificationMessageArrived");
    }
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }
}
