/*
 * Status bar window helpers: setImmersiveStatusBar sets decor-view layout flags and then makes the
 * bar transparent through setStatusBarColor, and getStatusBarHeight reads the platform dimension.
 */
package com.cytavio.treehole.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers: a transparent (immersive) bar, its colour and its height.
 */
public class AppStatusBarUtil {

    /**
     * Lays the content out behind a transparent status bar; dark icons when darkText is set.
     */
    public static void setImmersiveStatusBar(Activity activity, boolean darkText) {
        // Transparent status bars need API 21; older devices return here unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The dark-icon flag exists only from API 23, so on API 21 and 22 darkText has no effect.
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        Window window = activity.getWindow();
        // Replaces any system UI flags set earlier on the decor view rather than adding to them.
        window.getDecorView().setSystemUiVisibility(flags);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The bar colour only shows when the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
