// Stand-in for the maker's ad SDK: callbacks of a native ad load.
package com.jalmelio.orex.open;

import java.util.List;

public abstract class AbstractGoldListenerlv2 {

    public abstract void goldLoaded(List<GoldNativelv2> list);

    public abstract void onAdExposed(GoldNativelv2 ad);

    public abstract void onAdClicked(GoldNativelv2 ad);

    public abstract void loadFail(XError error);
}
