/*
 * CropImageView keeps the image and every crop box on one matrix: center builds a fit-centre
 * matrix, applies it to the image and copies it into each HighlightView, and it runs on every
 * layout and bitmap change. On a touch down, the first box whose getHit answer is not GROW_NONE is
 * captured together with its hit flags. Each later move sends only the change since the previous
 * event to that box's handleMotion. Up or cancel releases the box. onDraw paints the image first
 * and then each box over it.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the bitmap to crop fitted in the view, with its crop boxes (HighlightView) drawn on top;
 * dragging inside a box moves it, dragging near an edge resizes it.
 */
public class CropImageView extends ImageView {

    /**
     * Boxes are drawn and hit-tested in list order, so where boxes overlap the earliest one added
     * takes the touch.
     */
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<>();
    /**
     * The box captured on the last down, or null when no drag is running; moves are ignored while
     * it is null.
     */
    private HighlightView mMotionHighlightView;
    /**
     * Hit flags from getHit for the captured box, passed unchanged to each handleMotion call.
     */
    private int mMotionEdge;
    /**
     * Pointer position of the previous event, so each move sends a delta rather than a total.
     */
    private float mLastX, mLastY;
    private Bitmap mBitmap;

    public CropImageView(Context context) {
        super(context);
        // setImageMatrix in center is only honoured with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    public void remove(HighlightView hv) {
        mHighlightViews.remove(hv);
        invalidate();
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        // With a null bitmap, center leaves the identity matrix in place.
        center(true, true);
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /**
     * Fits the bitmap inside the view, centred (the flags name the axes; both are always
     * centred).
     */
    public void center(boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // With no bitmap, a recycled one or an unmeasured view, the identity matrix is used.
        if (mBitmap != null && !mBitmap.isRecycled() && getWidth() > 0 && getHeight() > 0) {
            // Example: a 2000x1000 bitmap in a 1000x1000 view is scaled by 0.5 to 1000x500 and
            // moved down 250 px.
            matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
        for (HighlightView hv : mHighlightViews) {
            // Each box copies the matrix into its own and recomputes its screen rect from it.
            hv.setMatrix(getImageMatrix());
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-centring on every layout keeps the image and the boxes aligned after a size change.
        center(true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        mMotionEdge = edge;
                        mMotionHighlightView = hv;
                        mLastX = event.getX();
                        mLastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMotionHighlightView != null) {
                    // Deltas are measured from the last event, so the box moves by the same amount
                    // as the finger.
                    mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMotionHighlightView = null;
                break;
            default:
                break;
        }
        // Claiming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }
}
