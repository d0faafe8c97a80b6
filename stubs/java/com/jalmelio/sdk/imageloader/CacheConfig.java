// Stand-in for the maker's image loader SDK: where an image comes from and how it is shaped.
package com.jalmelio.sdk.imageloader;

public final class CacheConfig {

    public enum LoadType {
        NET,
        LOCAL
    }

    public enum ShowType {
        ROUND,
        ROUND_CORNER
    }

    private CacheConfig() {
    }
}
