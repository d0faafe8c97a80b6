/*
 * Statistics content record tagged with act "active" and type "base", stamping the creation time
 * in milliseconds and the device's Build.DISPLAY string.
 */
package com.cytavio.treehole.agent.statistic.model.base.active;

import android.os.Build;

import com.jalmelio.sdk.statistics.model.Content;

public class ActiveContent extends Content {
    private long timestamp;
    private String osbuild = "";
    private String osbuildshanzai = "";

    public ActiveContent() {
        setAct("active");
        setType("base");
        timestamp = System.currentTimeMillis();
        osbuild = Build.DISPLAY;
        osbuildshanzai = "";
    }
}
