// Stand-in for the maker's update service: answer of a version check.
package com.jalmelio.sdk.update;

import com.jalmelio.sdk.update.info.UpdateInfo;

public interface VersionFetchListener {

    void onNewVersion(UpdateInfo updateInfo);

    void onAlreadyLatest(String currentVersion);

    void onFailed();
}
