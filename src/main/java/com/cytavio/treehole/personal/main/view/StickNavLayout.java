/*
 * Splits one vertical gesture between a collapsible header and the list in the visible ViewPager
 * page. onInterceptTouchEvent takes the gesture only while the header can still move. onTouchEvent
 * then either scrolls this layout (scrollY 0..mTopViewHeight, clamped in scrollTo) or, at scrollY
 * 0, stretches the header through setPull. On release a stretch snaps back; otherwise a fast
 * release starts an OverScroller fling that computeScroll advances each frame. mTopViewHeight is
 * the bound that all these paths share.
 */
package com.cytavio.treehole.personal.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * 个人页的吸顶布局：竖直排列的三个子 View —— 头部、tab 栏、ViewPager。
 * 上滑时先把头部滑出（tab 栏吸顶），头部完全隐藏后内容列表自己滚动；列表在顶部时下拉先把头部拉回。
 * 头部全部显示时继续下拉，头部被拉高，监听者通过 imageScale(头部底边) 放大头图，松手后弹回。
 */
public class StickNavLayout extends LinearLayout {

    public interface MyStickyListener {
        /** bottom：头部当前的底边（像素），未下拉时等于头部高度 */
        void imageScale(float bottom);
    }

    /** 手指距离与头部拉高距离之比 */
    private static final float PULL_RATE = 0.5f;

    private View mTop;
    private ViewPager mViewPager;
    /**
     * Unstretched header height, which is also the largest scrollY, where the tab bar sticks.
     */
    private int mTopViewHeight;
    /**
     * Extra header height in px from pulling down; 0 means the header is not stretched.
     */
    private int mPull;
    private MyStickyListener mListener;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinVelocity;
    private final int mMaxVelocity;
    private float mLastY;
    /**
     * Y of the last ACTION_DOWN. Slop is measured from here, while mLastY holds the previous event
     * for per-move deltas.
     */
    private float mDownY;
    private boolean mDragging;

    public StickNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinVelocity = config.getScaledMinimumFlingVelocity();
        mMaxVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setScrollListener(MyStickyListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header must be child 0. The ViewPager is found by type, and if there are several,
        // the last one wins.
        mTop = getChildAt(0);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewPager) {
                mViewPager = (ViewPager) getChildAt(i);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The height is only read while unstretched, because during a pull the measured height
        // includes mPull.
        if (mPull == 0) {
            mTopViewHeight = mTop.getMeasuredHeight();
        } else if (mListener != null) {
            // 重新布局后再放大一次，头图的位置才不会被布局覆盖
            mListener.imageScale(mTop.getBottom());
        }
    }

    private boolean isTopHidden() {
        return getScrollY() >= mTopViewHeight;
    }

    /** 当前页里的列表是否已滚到最顶部 */
    private boolean isContentAtTop() {
        View page = currentPage();
        View target = page == null ? null : findScrollable(page);
        // With no page, or no scrollable view in it, the content counts as at the top, so a
        // downward pull goes to this layout.
        return target == null || !target.canScrollVertically(-1);
    }

    private View currentPage() {
        if (mViewPager == null) {
            return null;
        }
        int scrollX = mViewPager.getScrollX();
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View child = mViewPager.getChildAt(i);
            // The child whose horizontal span holds the pager's scrollX is the page on screen. For
            // example, width 1080 and scrollX 1080 pick the child spanning 1080..2160.
            if (child.getLeft() <= scrollX && child.getRight() > scrollX) {
                return child;
            }
        }
        return null;
    }

    private View findScrollable(View view) {
        // Depth-first search: the first view that can scroll either way is returned, so the
        // earliest list in child order decides.
        if (view.canScrollVertically(-1) || view.canScrollVertically(1)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is judged from the down point, so small drift within the touch slop
                // stays with the children.
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop) {
                    // 上滑且头部未隐藏，或列表在顶部时下拉：由本布局处理
                    if ((dy < 0 && !isTopHidden()) || (dy > 0 && isContentAtTop())) {
                        mDragging = true;
                        mLastY = ev.getY();
                        // Returning true sends the rest of the gesture to onTouchEvent. mLastY is
                        // reset so the first delta there starts at this point.
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = y;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                // When no child consumed the down, this layout gets the gesture directly and
                // starts dragging here once the slop is passed.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // At scrollY 0, a pull down or any move while stretched changes the stretch at
                    // PULL_RATE: a 40 px move adds 20 px. Moving up shrinks the stretch until
                    // setPull stops at 0, and later moves scroll.
                    if (getScrollY() == 0 && (dy > 0 || mPull > 0)) {
                        setPull(mPull + (int) (dy * PULL_RATE));
                    } else {
                        // Content moves opposite to the finger, so the sign is flipped; scrollTo
                        // clamps the result.
                        scrollBy(0, (int) -dy);
                    }
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mPull > 0) {
                    setPull(0);
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinVelocity) {
                        // The velocity is negated because a downward finger must lower scrollY.
                        // The fling bounds 0..mTopViewHeight let it only hide or show the header.
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mTopViewHeight);
                        postInvalidateOnAnimation();
                    }
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /** 头部拉高 pull 像素（0 为还原） */
    private void setPull(int pull) {
        // Negative values clamp to 0. An unchanged value returns early, so no relayout is
        // requested.
        pull = Math.max(0, pull);
        if (pull == mPull) {
            return;
        }
        mPull = pull;
        ViewGroup.LayoutParams params = mTop.getLayoutParams();
        params.height = mTopViewHeight + pull;
        // New layout params trigger a layout pass, where onLayout notifies the listener again.
        mTop.setLayoutParams(params);
        if (mListener != null) {
            mListener.imageScale(mTopViewHeight + pull);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll passes through this clamp: with a 600 px header, y 700 becomes 600 and y
        // -50 becomes 0.
        y = Math.max(0, Math.min(y, mTopViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the next fling position and requests another frame until the scroller
        // finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
