// Stand-in for the maker's ad SDK: init only; there is no ad service in this build.
package com.jalmelio.orex.open;

import android.content.Context;
import android.util.Log;

public class GoldMine {

    public static void init(Context context, ConfigBuilder config) {
        Log.i("GoldMine", "init: no ad service, every load answers with no ad");
    }
}
