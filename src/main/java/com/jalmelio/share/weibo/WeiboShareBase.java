/*
 * Shares one prepared Weibo message from an Activity and passes the outcome to an optional
 * observer. The constructor registers the Weibo SDK with the app id, redirect URL and scope from
 * WeiboAccount. share sends the message, and the Activity must forward its result intent to
 * onNewIntent, which maps success, cancel and failure to observer calls.
 */
package com.jalmelio.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.jalmelio.Config;
import com.jalmelio.account.thirdparty.weibo.WeiboAccount;
import com.jalmelio.share.observer.JalmelioShareObserver;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博分享Moxiu基类
 */
class WeiboShareBase {

    private WeiboMultiMessage mMessage;
    private JalmelioShareObserver mShareObserver;
    private WbShareHandler mWbShareHandler;

    WeiboShareBase(Activity activity, WeiboMultiMessage message) {
        // Runs on every construction, with the shared Config context and the WeiboAccount
        // settings, before the share handler is created.
        WbSdk.install(Config.getContext(), new AuthInfo(Config.getContext(), WeiboAccount.getAppid(),
                WeiboAccount.getRedirectUrl(), WeiboAccount.getScope()));
        mWbShareHandler = new WbShareHandler(activity);
        mWbShareHandler.registerApp();
        mMessage = message;
    }

    public void share(@Nullable JalmelioShareObserver observer) {
        // A null observer means the result intent is later ignored in onNewIntent.
        mShareObserver = observer;
        mWbShareHandler.shareMessage(mMessage, false);
    }

    public void onNewIntent(Intent intent) {
        if (mShareObserver != null) {
            // Reached only when share was called with a non-null observer. Otherwise the result
            // intent is not passed to the SDK.
            mWbShareHandler.doResultIntent(intent, new WbShareCallback() {
                public void onWbShareSuccess() {
                    mShareObserver.onSuccess();
                }

                public void onWbShareCancel() {
                    // Cancel is reported as failure code -1002, and a share error as -1014.
                    mShareObserver.onFailure(-1002, "用户取消授权");
                }

                public void onWbShareFail() {
                    mShareObserver.onFailure(-1014, "分享失败");
                }
            });
        }
    }

}
