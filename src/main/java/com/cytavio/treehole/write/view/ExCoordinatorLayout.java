/*
 * Each inset dispatch is stored before CoordinatorLayout handles it, and the view is invalidated
 * so the next draw sees the new value; mLastInsets stays null until the first dispatch, which only
 * happens on API 20 and later.
 */
package com.cytavio.treehole.write.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.WindowInsets;

/**
 * CoordinatorLayout that keeps the last window insets it was given (mLastInsets), so subclasses
 * can draw under the status bar.
 */
public class ExCoordinatorLayout extends CoordinatorLayout {

    protected WindowInsets mLastInsets;

    public ExCoordinatorLayout(Context context) {
        super(context);
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        mLastInsets = insets;
        // Redraw so anything drawn from mLastInsets follows the new insets.
        invalidate();
        return super.dispatchApplyWindowInsets(insets);
    }
}
