// Stands in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): a pull-to-refresh and push-to-load-more container.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds three children: a header (id swipe_refresh_header), the scrolling target (id
 * swipe_target) and a footer (id swipe_load_more_footer). The ids are looked up by name in the
 * app's package.
 *
 * <p>The header sits right above the target and the footer right below it; both are out of sight
 * until the target is moved. While refreshing the target is moved down by the header's height,
 * while loading more it is moved up by the footer's height. A finger pulling down on a target that
 * can't scroll up drags the header in, and letting go past the header's height starts a refresh;
 * pushing up on a target that can't scroll down does the same with the footer. Dragging needs the
 * matching view and listener; nothing is dragged while refreshing or loading.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /** Finger distance to target offset. */
    private static final float DRAG_RATE = 0.5f;
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = 2;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private int mDrag = DRAG_NONE;
    /** Vertical offset of the target: positive shows the header, negative the footer. */
    private int mOffset;
    private float mDownY;
    private final int mTouchSlop;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /**
     * true shows the header and runs the header's onPrepare, onMove, onRefresh, then the
     * listener's onRefresh; false runs the header's onComplete and onReset and hides it. Setting
     * the state it already has does nothing.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing) {
            return;
        }
        if (refreshing) {
            startRefresh(true);
        } else {
            mRefreshing = false;
            finish(mHeaderView);
        }
    }

    /**
     * Same as setRefreshing for the footer and the OnLoadMoreListener.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore) {
            return;
        }
        if (loadingMore) {
            startLoadMore(true);
        } else {
            mLoadingMore = false;
            finish(mFooterView);
        }
    }

    private void startRefresh(boolean automatic) {
        mRefreshing = true;
        begin(mHeaderView, automatic);
        if (mHeaderView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) mHeaderView).onRefresh();
        }
        // Last step: the listener may already end the refresh from here.
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    private void startLoadMore(boolean automatic) {
        mLoadingMore = true;
        begin(mFooterView, automatic);
        if (mFooterView instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) mFooterView).onLoadMore();
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    /** Moves the target to its resting place for the new state; a drag already ran onPrepare. */
    private void begin(View view, boolean automatic) {
        SwipeTrigger trigger = view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
        if (automatic && trigger != null) {
            trigger.onPrepare();
        }
        settle();
        if (trigger != null) {
            trigger.onMove(mOffset, false, automatic);
        }
    }

    private void finish(View view) {
        SwipeTrigger trigger = view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
        if (trigger != null) {
            trigger.onComplete();
        }
        settle();
        if (trigger != null) {
            trigger.onReset();
        }
    }

    private void settle() {
        if (mDrag == DRAG_NONE) {
            mOffset = restingOffset();
        }
        layoutChildren();
    }

    private int restingOffset() {
        if (mRefreshing && mHeaderView != null) {
            return mHeaderView.getMeasuredHeight();
        }
        if (mLoadingMore && mFooterView != null) {
            return -mFooterView.getMeasuredHeight();
        }
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderView = childWithId("swipe_refresh_header");
        mTargetView = childWithId("swipe_target");
        mFooterView = childWithId("swipe_load_more_footer");
    }

    private View childWithId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        for (int i = 0; id != 0 && i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTargetView != null) {
            mTargetView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        }
        if (mFooterView != null) {
            measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        settle();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + mOffset;
        if (mTargetView != null) {
            mTargetView.layout(left, top, left + mTargetView.getMeasuredWidth(),
                    top + mTargetView.getMeasuredHeight());
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
            mHeaderView.setVisibility(mRefreshing || mDrag == DRAG_REFRESH ? VISIBLE : INVISIBLE);
        }
        if (mFooterView != null) {
            mFooterView.layout(left, bottom, left + mFooterView.getMeasuredWidth(),
                    bottom + mFooterView.getMeasuredHeight());
            mFooterView.setVisibility(mLoadingMore || mDrag == DRAG_LOAD_MORE ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Touches go to the children until a drag starts; then the children get a cancel and the
     * rest of the gesture moves the header or footer. Done here rather than in
     * onInterceptTouchEvent because a RecyclerView target asks its parent not to intercept as
     * soon as it sees a vertical move, even when it can't scroll that way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = DRAG_NONE;
        } else if (action == MotionEvent.ACTION_MOVE && mDrag == DRAG_NONE && startDrag(ev.getY())) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        if (mDrag == DRAG_NONE) {
            super.dispatchTouchEvent(ev);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            dragTo(ev.getY());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            release();
        }
        return true;
    }

    private boolean startDrag(float y) {
        if (mRefreshing || mLoadingMore || mTargetView == null) {
            return false;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && mHeaderView != null && mRefreshListener != null
                && !mTargetView.canScrollVertically(-1)) {
            mDrag = DRAG_REFRESH;
        } else if (dy < -mTouchSlop && mFooterView != null && mLoadMoreListener != null
                && !mTargetView.canScrollVertically(1)) {
            mDrag = DRAG_LOAD_MORE;
        } else {
            return false;
        }
        mDownY = y;
        SwipeTrigger trigger = dragTrigger();
        if (trigger != null) {
            trigger.onPrepare();
        }
        return true;
    }

    private void dragTo(float y) {
        int offset = (int) ((y - mDownY) * DRAG_RATE);
        mOffset = mDrag == DRAG_REFRESH ? Math.max(0, offset) : Math.min(0, offset);
        layoutChildren();
        SwipeTrigger trigger = dragTrigger();
        if (trigger != null) {
            trigger.onMove(mOffset, false, false);
        }
    }

    private void release() {
        int drag = mDrag;
        SwipeTrigger trigger = dragTrigger();
        mDrag = DRAG_NONE;
        if (trigger != null) {
            trigger.onRelease();
        }
        if (drag == DRAG_REFRESH && mOffset >= mHeaderView.getMeasuredHeight()) {
            startRefresh(false);
        } else if (drag == DRAG_LOAD_MORE && -mOffset >= mFooterView.getMeasuredHeight()) {
            startLoadMore(false);
        } else {
            settle();
            if (trigger != null) {
                trigger.onReset();
            }
        }
    }

    private SwipeTrigger dragTrigger() {
        View view = mDrag == DRAG_REFRESH ? mHeaderView : mDrag == DRAG_LOAD_MORE ? mFooterView : null;
        return view instanceof SwipeTrigger ? (SwipeTrigger) view : null;
    }
}
