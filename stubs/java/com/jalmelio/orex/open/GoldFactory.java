// Stand-in for the maker's ad SDK: a load request answers through loadFail (no ad).
package com.jalmelio.orex.open;

import android.content.Context;

public class GoldFactory {

    public GoldFactory(Context context) {
    }

    public void load(String placeId, AbstractGoldListenerlv2 listener) {
        listener.loadFail(new XError("no ad for " + placeId));
    }
}
