package com.cytavio.treehole.utils;

import com.cytavio.treehole.chat.util.LayoutUtils;

/**
 * Dimension conversions on the system display metrics (no context needed).
 */
public class DimenUtils {

    public static int dp2px(int dp) {
        return LayoutUtils.dp2Px(dp);
    }
}
