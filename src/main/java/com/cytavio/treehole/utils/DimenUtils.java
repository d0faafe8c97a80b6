package com.cytavio.treehole.utils;

import android.content.res.Resources;

/**
 * Dimension conversions on the system display metrics (no context needed).
 */
public class DimenUtils {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
