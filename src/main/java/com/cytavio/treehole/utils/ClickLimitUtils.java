package com.cytavio.treehole.utils;

/**
 * Drops rapid repeated taps.
 */
public class ClickLimitUtils {
    /** Shortest gap between two accepted taps, in ms. */
    private static final long MIN_GAP = 500;
    private static long sLastClick;

    /** True unless the previous accepted tap was less than MIN_GAP ago. */
    public static synchronized boolean canClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClick < MIN_GAP) {
            return false;
        }
        sLastClick = now;
        return true;
    }
}
