// Stand-in for the maker's download SDK: only its init is used; it does nothing.
package com.jalmelio.downloader;

import android.content.Context;

public class MXDownloadClient {

    public static void init(Context context, boolean isDebug) {
    }
}
