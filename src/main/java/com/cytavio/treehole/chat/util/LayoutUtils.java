/*
 * Converts between dp and pixels using the system display density, reads screen metrics and sizes
 * single chat images from the screen width.
 */
package com.cytavio.treehole.chat.util;

import android.content.Context;
import android.content.res.Resources;

public class LayoutUtils {

    /**
     * This is read once at class load from system resources.
     */
    public final static float sScreenDensity = Resources.getSystem().getDisplayMetrics().density;

    public static int dp2Px(float dpValue) {
        // Adding 0.5 before truncation rounds positive values to the nearest integer. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (sScreenDensity * dpValue + 0.5f);
    }

    public static int px2Dp(int pxValue) {
        return (int) (pxValue / sScreenDensity + 0.5f);
    }

    public static int getWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform resources have no status_bar_height dimension.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 根据图片宽高计算单张图片的显示宽高.
     */
    public static int[] getSingleImageParams(Context context, int width, int height) {
        int[] data = new int[2];
        // Only whether width is equal to, greater than or less than height matters. Example: a
        // 1080-pixel screen at density 3 gives w = 888, so a square image is 411x411, a landscape
        // one 575x353 and a portrait one 411x567.
        int w = context.getResources().getDisplayMetrics().widthPixels - LayoutUtils.dp2Px(64);
        data[0] = (int) (w * 500F / 1080);
        if (width == height) {
            data[1] = data[0];
        } else if (width > height) {
            data[0] = (int) (w * 700F / 1080);
            data[1] = (int) (data[0] * 430F / 700);
        } else {
            data[1] = (int) (data[0] * 690F / 500);
        }

        return data;
    }
}
