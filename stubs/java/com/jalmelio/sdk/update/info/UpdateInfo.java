// Stand-in for the maker's update service: a newer version on offer; there is no download service behind it.
package com.jalmelio.sdk.update.info;

import android.util.Log;

public class UpdateInfo {

    public String updatePrompt;
    private final String mVersionName;

    public UpdateInfo(String versionName, String updatePrompt) {
        mVersionName = versionName;
        this.updatePrompt = updatePrompt;
    }

    public void downloadAndInstall(boolean showNotification) {
        Log.i("MXUpdateClient", "downloadAndInstall " + mVersionName + ": no download service in this build");
    }
}
