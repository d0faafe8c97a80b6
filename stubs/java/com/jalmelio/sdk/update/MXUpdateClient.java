// Stand-in for the maker's update service: hands out version-check strategies for the app given to init.
package com.jalmelio.sdk.update;

import android.content.Context;

import com.jalmelio.sdk.update.strategy.UpdateStrategy;
import com.jalmelio.sdk.update.strategy.UpdateType;

public class MXUpdateClient {

    private static Context sContext;

    public static void init(Context context, String channel, boolean isDebug) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UpdateStrategy getUpdateStrategy(UpdateType type) {
        return new UpdateStrategy(sContext);
    }
}
