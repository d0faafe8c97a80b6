/*
 * Extends the SDK crash handler so each collected crash context also carries the app's version
 * name, added after the base fields.
 */
package com.cytavio.treehole.agent;

import android.content.Context;

import com.jalmelio.sdk.statistics.crash.CrashHandler;
import com.cytavio.treehole.BuildConfig;

public class CrashReportAgent extends CrashHandler {

    @Override
    protected void collectContextContent(Context context) {
        super.collectContextContent(context);
        putContextContent("version name", BuildConfig.VERSION_NAME);
    }
}
