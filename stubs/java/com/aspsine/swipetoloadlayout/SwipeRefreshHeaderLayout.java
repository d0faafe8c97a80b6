// Stands in for SwipeToLoadLayout's SwipeRefreshHeaderLayout (com.aspsine.swipetoloadlayout).
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a refresh header: a FrameLayout that SwipeToLoadLayout drives through the trigger
 * methods, which the subclass implements.
 */
public abstract class SwipeRefreshHeaderLayout extends FrameLayout
        implements SwipeRefreshTrigger, SwipeTrigger {

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
