// Stand-in for the maker's ad SDK: a load request answers through loadFail (no ad).
package com.jalmelio.orex.open;

import android.content.Context;
import android.util.Log;

public class GoldFactory {

    public GoldFactory(Context context) {
    }

    public void load(String placeId, AbstractGoldListenerlv2 listener) {
        XError error = new XError(GoldMine.sConfig == null ? "GoldMine not initialized" : "no ad for " + placeId);
        if (GoldMine.sConfig != null && GoldMine.sConfig.log) {
            Log.i("GoldMine", error.getErrorMessage());
        }
        listener.loadFail(error);
    }
}
