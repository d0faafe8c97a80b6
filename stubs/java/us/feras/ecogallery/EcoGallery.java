// Stands in for EcoGallery (us.feras.ecogallery): a horizontal row of adapter views with the selected one centred.
package us.feras.ecogallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * Lays every adapter view out in one row, centred vertically and without gaps, the selected item
 * in the middle. A drag moves the row; on release it settles on the item nearest the middle, a
 * fling carries it further, a tap selects the tapped item. Items away from the middle fade towards
 * the unselected alpha. The selection listener hears of a new item as soon as it is chosen, before
 * the row has finished moving there.
 *
 * <p>All items are made at once when the adapter is set (the galleries here show a handful); the
 * adapter's later data changes are not watched. Item views should not be clickable, else they
 * keep the touches.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** Alpha of items one place or more from the middle. */
    protected float mUnselectedAlpha = 1f;
    /** Milliseconds of the move to a newly chosen item. */
    protected int mAnimationDuration = 400;

    private SpinnerAdapter mAdapter;
    /** Row position in items: 2.5 puts the point halfway between items 2 and 3 in the middle. */
    private float mPosition;
    private ValueAnimator mAnimator;
    private final GestureDetector mGestureDetector;
    /** Set once a fling or tap has chosen where the current gesture ends. */
    private boolean mSettled;

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        mSelectedPosition = -1;
        mPosition = 0;
        populate();
    }

    @Override
    SpinnerAdapter adapter() {
        return mAdapter;
    }

    /**
     * Centres position (clamped to the items) without animation and tells the listener if the
     * selection changed. Does nothing without items.
     */
    public void setSelection(int position) {
        if (getChildCount() == 0) {
            return;
        }
        stopAnimation();
        mPosition = clamp(position);
        layoutItems();
        selectPosition((int) mPosition);
    }

    private void populate() {
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
        }
        stopAnimation();
        mPosition = count == 0 ? 0 : Math.round(clamp(mPosition));
        requestLayout();
        invalidate();
        selectPosition(count == 0 ? -1 : (int) mPosition);
    }

    private float clamp(float position) {
        return Math.max(0, Math.min(getChildCount() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            rowWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    private void layoutItems() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Centre of each item along a row that starts at 0.
        float[] centres = new float[count];
        float x = 0;
        for (int i = 0; i < count; i++) {
            int width = getChildAt(i).getMeasuredWidth();
            centres[i] = x + width / 2f;
            x += width;
        }
        int index = (int) mPosition;
        float focus = index + 1 < count
                ? centres[index] + (mPosition - index) * (centres[index + 1] - centres[index])
                : centres[index];
        float shift = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - focus;
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int left = Math.round(shift + centres[i] - width / 2f);
            int childTop = top + (bottom - top - height) / 2;
            child.layout(left, childTop, left + width, childTop + height);
            float away = Math.min(1f, Math.abs(i - mPosition));
            child.setAlpha(1f - away * (1f - mUnselectedAlpha));
        }
        invalidate();
    }

    /** Width of the item nearest the middle: how far a drag goes per item. */
    private float pitch() {
        View child = getChildAt(Math.round(mPosition));
        return child == null ? 0 : child.getMeasuredWidth();
    }

    /** Selects position (telling the listener) and moves the row there. */
    private void scrollToItem(int position) {
        stopAnimation();
        selectPosition(position);
        if (mPosition == position) {
            layoutItems();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPosition, position);
        mAnimator.setDuration(mAnimationDuration);
        mAnimator.addUpdateListener(animation -> {
            mPosition = (Float) animation.getAnimatedValue();
            layoutItems();
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mSettled) {
            scrollToItem(Math.round(mPosition));
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            stopAnimation();
            mSettled = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            float pitch = pitch();
            if (pitch > 0) {
                mPosition = clamp(mPosition + distanceX / pitch);
                layoutItems();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float pitch = pitch();
            if (pitch <= 0) {
                return false;
            }
            // Goes on for a quarter second at the fling's speed, then stops on the nearest item.
            mSettled = true;
            scrollToItem(Math.round(clamp(mPosition - velocityX * 0.25f / pitch)));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only x counts: a tap anywhere in an item's column picks it.
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    mSettled = true;
                    scrollToItem(i);
                    return true;
                }
            }
            return false;
        }
    }
}
