// Stand-in for the maker's statistics SDK: the app's version, read from the PackageManager of the configured context.
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    private String mVersionName = "";
    private int mVersionCode = 0;

    public AppInfo() {
        Context context = StatisticsConfig.getContext();
        if (context == null) {
            return;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionName = info.versionName == null ? "" : info.versionName;
            mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d("AppInfo", "package not found: " + e);
        }
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getVersionCode() {
        return String.valueOf(mVersionCode);
    }
}
