package com.cytavio.treehole.agent;

import android.content.Context;

import com.jalmelio.sdk.statistics.crash.CrashHandler;

public class CrashReportAgent extends CrashHandler {

    @Override
    protected void collectContextContent(Context context) {
        super.collectContextContent(context);
        putContextContent("version name", "2.2.1");
    }
}
