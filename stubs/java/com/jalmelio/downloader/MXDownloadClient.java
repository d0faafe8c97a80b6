// Stand-in for the maker's download SDK: only its init is used; it keeps the application context.
package com.jalmelio.downloader;

import android.content.Context;

public class MXDownloadClient {

    private static Context sContext;

    public static void init(Context context, boolean isDebug) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
