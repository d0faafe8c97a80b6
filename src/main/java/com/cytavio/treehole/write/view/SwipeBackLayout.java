/*
 * A ViewDragHelper drives the drag. When the mode is DIRECTION_RIGHT, interception and touch
 * events go to it; otherwise FrameLayout handles them normally. On release the child settles to 0
 * or to the full width, and computeScroll keeps the settle running frame by frame. When the
 * child's left edge reaches the width, the hosting activity finishes once, with no transition
 * animation.
 */
package com.cytavio.treehole.write.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container whose first child can be dragged to the right; let go past a third of the width (or
 * flung) it slides out and the hosting activity finishes, otherwise it springs back.
 */
public class SwipeBackLayout extends FrameLayout {

    /** No swipe. */
    public static final int DIRECTION_NONE = 0;
    /** Drag the content to the right to close. */
    public static final int DIRECTION_RIGHT = 1;

    private final ViewDragHelper mDragHelper;
    /**
     * Starts at DIRECTION_NONE, so the swipe stays off until setDirectionMode turns it on.
     */
    private int mDirectionMode = DIRECTION_NONE;
    /**
     * Set once finish has been called, so later position updates at full width don't finish again.
     */
    private boolean mFinished;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child is ever captured, and only while the swipe is on.
                return mDirectionMode == DIRECTION_RIGHT && child == getChildAt(0);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A non-zero horizontal range lets the helper claim horizontal drags that start
                // over clickable children.
                return mDirectionMode == DIRECTION_RIGHT ? getWidth() : 0;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child between its resting spot and one full width to the right;
                // dragging left is blocked.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Example: width 1080 gives a threshold of 360, so a release at left 400 closes; a
                // rightward fling faster than four times the helper's minimum velocity closes from
                // any position.
                boolean close = xvel > mDragHelper.getMinVelocity() * 4 || child.getLeft() > getWidth() / 3;
                mDragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                // Starts the settle animation, which computeScroll then continues.
                ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
            }

            @Override
            public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
                // A zero width is excluded because any left value would pass the check; the
                // context must be an Activity to be finished.
                if (left >= getWidth() && getWidth() > 0 && !mFinished && getContext() instanceof Activity) {
                    mFinished = true;
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
            }
        });
    }

    /** {@link #DIRECTION_RIGHT} turns the swipe on, {@link #DIRECTION_NONE} off. */
    public void setDirectionMode(int mode) {
        mDirectionMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDirectionMode == DIRECTION_NONE) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDirectionMode == DIRECTION_NONE) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the child is still moving, so frames are requested
        // until it stops.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
