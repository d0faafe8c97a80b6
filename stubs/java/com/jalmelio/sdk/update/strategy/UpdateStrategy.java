// Stand-in for the maker's update service: compares the installed version with the one named by the
// System property "treehole.update.version" (read at check time); without it there is no newer version.
package com.jalmelio.sdk.update.strategy;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;

public class UpdateStrategy {

    private final Context mContext;

    public UpdateStrategy(Context context) {
        mContext = context;
    }

    public void checkVersion(VersionFetchListener listener) {
        String current;
        try {
            current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            listener.onFailed();
            return;
        }
        String offered = System.getProperty("treehole.update.version");
        if (offered != null && compare(offered.trim(), current) > 0) {
            listener.onNewVersion(new UpdateInfo(offered.trim(), "发现新版本 " + offered.trim()));
        } else {
            listener.onAlreadyLatest(current);
        }
    }

    /** Compares dotted numbers part by part: 2.10 > 2.9 > 2.2.1. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
