/*
 * The box is held in image pixels (mCropRect) and bounded by mImageRect; mDrawRect is its screen
 * rect, rebuilt by computeLayout whenever the matrix or the crop rect changes. setup must run
 * before draw, getHit or handleMotion, which all read these rects. The host view hit-tests with
 * getHit and hands the flags to handleMotion. handleMotion turns screen deltas into image deltas
 * and calls moveBy or growBy. Both of these clamp the box to the image and refresh mDrawRect.
 * setup keeps the caller's cropRect object, so that RectF changes as the box is edited.
 */
package com.cytavio.treehole.write.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop box of CropImageView: a rectangle in image coordinates (mCropRect) drawn through the
 * view's image matrix, with the area outside it dimmed. It can be moved, or grown and shrunk
 * symmetrically from an edge (keeping its first aspect ratio when asked), and always stays
 * inside the image.
 */
public class HighlightView {

    /**
     * Each constant is its own bit. getHit ORs edge bits onto GROW_NONE, so a touch near the left
     * edge gives 1|2 = 3 and a corner gives 1|2|8 = 11, while MOVE (32) replaces the value
     * outright.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT = 2;
    public static final int GROW_RIGHT = 4;
    public static final int GROW_TOP = 8;
    public static final int GROW_BOTTOM = 16;
    public static final int MOVE = 32;

    private View mView;
    /**
     * Copy of the host's image matrix, mapping image pixels to view pixels.
     */
    Matrix mMatrix = new Matrix();
    private RectF mCropRect;
    private RectF mImageRect;
    Rect mDrawRect = new Rect();
    private boolean mMaintainAspectRatio;
    private float mInitialAspectRatio = 1f;
    private boolean mIsFocused;
    private final Paint mOutsidePaint = new Paint();
    private final Paint mOutlinePaint = new Paint();

    public HighlightView(View view) {
        mView = view;
        mOutsidePaint.setColor(0x99000000);
        mOutlinePaint.setColor(Color.WHITE);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(3f);
        mOutlinePaint.setAntiAlias(true);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean maintainAspectRatio) {
        mMatrix = new Matrix(m);
        mCropRect = cropRect;
        mImageRect = new RectF(imageRect);
        mMaintainAspectRatio = maintainAspectRatio;
        // Example: a 400x300 crop gives 1.333. A zero height falls back to 1 to avoid dividing by
        // zero.
        mInitialAspectRatio = cropRect.height() == 0 ? 1f : cropRect.width() / cropRect.height();
        mDrawRect = computeLayout();
    }

    public void setFocus(boolean focus) {
        mIsFocused = focus;
    }

    /**
     * Follows a new image matrix (after the view's layout changed).
     */
    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        invalidate();
    }

    public void invalidate() {
        mDrawRect = computeLayout();
    }

    /**
     * The crop rectangle in image pixels.
     */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
    }

    public void draw(Canvas canvas) {
        int w = mView.getWidth();
        int h = mView.getHeight();
        Rect r = mDrawRect;
        // The four rects cover the top band, the bottom band, and the left and right strips
        // between them, leaving the box itself undimmed.
        canvas.drawRect(0, 0, w, r.top, mOutsidePaint);
        canvas.drawRect(0, r.bottom, w, h, mOutsidePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mOutsidePaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, mOutsidePaint);
        mOutlinePaint.setColor(mIsFocused ? Color.WHITE : Color.GRAY);
        canvas.drawRect(r, mOutlinePaint);
    }

    /**
     * Which edges (or the whole box) a touch at x, y takes hold of.
     */
    public int getHit(float x, float y) {
        Rect r = mDrawRect;
        // The grab margin is 20 dp, for example 40 px at density 2.
        float hysteresis = 20f * mView.getResources().getDisplayMetrics().density;
        // An edge only counts when the touch lies within the margin of the box's extent along that
        // edge.
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
        boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
        int retval = GROW_NONE;
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval |= GROW_LEFT;
        }
        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
            retval |= GROW_RIGHT;
        }
        if ((Math.abs(r.top - y) < hysteresis) && horizCheck) {
            retval |= GROW_TOP;
        }
        if ((Math.abs(r.bottom - y) < hysteresis) && horizCheck) {
            retval |= GROW_BOTTOM;
        }
        // A touch takes the whole box only when it is near no edge and falls inside the box.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
            retval = MOVE;
        }
        return retval;
    }

    /**
     * dx, dy are screen pixels; they are turned into image pixels before the box changes.
     */
    public void handleMotion(int edge, float dx, float dy) {
        // Zero-sized draw rects are skipped because the screen-to-image ratio below would divide
        // by zero.
        if (edge == GROW_NONE || mDrawRect.width() == 0 || mDrawRect.height() == 0) {
            return;
        }
        // Example: a crop 1000 image px wide drawn 500 screen px wide turns a 10 px drag into 20
        // image px.
        float xDelta = dx * (mCropRect.width() / mDrawRect.width());
        float yDelta = dy * (mCropRect.height() / mDrawRect.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
        } else {
            if ((edge & (GROW_LEFT | GROW_RIGHT)) == 0) {
                xDelta = 0;
            }
            if ((edge & (GROW_TOP | GROW_BOTTOM)) == 0) {
                yDelta = 0;
            }
            // Left and top deltas are negated, so dragging the left edge 10 px leftwards becomes
            // growBy(10), which widens each side by 10.
            growBy(((edge & GROW_LEFT) != 0 ? -1 : 1) * xDelta, ((edge & GROW_TOP) != 0 ? -1 : 1) * yDelta);
        }
        mView.invalidate();
    }

    void moveBy(float dx, float dy) {
        mCropRect.offset(dx, dy);
        // Pushes the box back in if the move left it past the left or top image edge.
        mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
        // Then pulls it back if it passed the right or bottom edge; a box wider than the image
        // would end up flush right.
        mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
        invalidate();
    }

    void growBy(float dx, float dy) {
        if (mMaintainAspectRatio) {
            if (dx != 0) {
                // With a fixed ratio, the dominant delta decides the other: ratio 2 and dx 10 give
                // dy 5.
                dy = dx / mInitialAspectRatio;
            } else if (dy != 0) {
                dx = dy * mInitialAspectRatio;
            }
        }
        RectF r = new RectF(mCropRect);
        // Never wider or taller than the image.
        if (dx > 0 && r.width() + 2 * dx > mImageRect.width()) {
            // Capped so that growing by dx on both sides exactly fills the image width; the linked
            // dy is recomputed to keep the ratio.
            dx = (mImageRect.width() - r.width()) / 2f;
            if (mMaintainAspectRatio) {
                dy = dx / mInitialAspectRatio;
            }
        }
        if (dy > 0 && r.height() + 2 * dy > mImageRect.height()) {
            dy = (mImageRect.height() - r.height()) / 2f;
            if (mMaintainAspectRatio) {
                dx = dy * mInitialAspectRatio;
            }
        }
        // A negative inset moves each side outwards by dx and dy, so the box grows symmetrically.
        r.inset(-dx, -dy);
        // Never smaller than 25 image pixels a side.
        float minSide = 25f;
        if (r.width() < minSide || r.height() < minSide) {
            // A change that would go under the minimum is dropped whole, and the box keeps its old
            // size.
            return;
        }
        // Growth that crosses one image edge is shifted back in. The caps above keep the box small
        // enough to fit.
        if (r.left < mImageRect.left) {
            r.offset(mImageRect.left - r.left, 0);
        } else if (r.right > mImageRect.right) {
            r.offset(-(r.right - mImageRect.right), 0);
        }
        if (r.top < mImageRect.top) {
            r.offset(0, mImageRect.top - r.top);
        } else if (r.bottom > mImageRect.bottom) {
            r.offset(0, -(r.bottom - mImageRect.bottom));
        }
        mCropRect.set(r);
        invalidate();
    }

    private Rect computeLayout() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        // Rounded to whole screen pixels for drawing and hit tests.
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }
}
