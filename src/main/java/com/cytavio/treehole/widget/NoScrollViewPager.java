package com.cytavio.treehole.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off with setScroll(false) (off until setScroll(true)).
 * Pages can still be changed with setCurrentItem.
 */
public class NoScrollViewPager extends ViewPager {
    private boolean mScroll;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the user may swipe between pages. */
    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}
