/*
 * The drawn matrix is mBaseMatrix, a fit-centre rebuilt on a new drawable or frame, followed by
 * mSuppMatrix, which holds the user's zoom, pan or dismiss-drag; currentMatrix combines the two.
 * getScale reads the scale from mSuppMatrix alone, so 1 means fitted. Touches go to the scale
 * detector first and then to the gesture detector. While an animation runs, onDraw ignores the
 * image matrix and draws the drawable through mAnimMatrix clipped to mAnimClip. startAnimation
 * interpolates both every frame between two matrices and two clip rects. Background alpha is
 * reported through OnAlphaChangeListener.
 */
package com.cytavio.treehole.write.view.photoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cytavio.treehole.write.fragment.ImageFullScreenFragment;

/**
 * Zoomable full-screen image: pinch and double tap zoom (1x, medium scale, up to 3x), drag to pan
 * a zoomed image, drag a fitted image up or down to leave (the background alpha follows the drag,
 * a long enough drag calls the transform-out listener). transformIn grows the image from the
 * thumbnail's screen rect (setThumbRect) to the fitted size; transformOut shrinks it back there
 * (or to the centre without a thumbnail rect). A tap calls the click listener, a long press the
 * long-click listener.
 */
public class SmoothImageView extends ImageView {

    public enum Status {
        STATE_NORMAL, STATE_IN, STATE_OUT
    }

    public interface onTransformListener {
        void onTransformCompleted(Status status);
    }

    public interface OnTransformOutListener {
        void onTransformOut();
    }

    public interface OnAlphaChangeListener {
        void onAlphaChange(int alpha);
    }

    /**
     * The zoom limit is measured against the fitted size, not the bitmap's pixels.
     */
    private static final float MAX_SCALE = 3f;
    private static final long DURATION = 300;

    private Matrix mBaseMatrix = new Matrix();
    /**
     * Reset whenever the base matrix is rebuilt, so a new image or a resize drops any zoom.
     */
    private Matrix mSuppMatrix = new Matrix();
    /**
     * Scratch matrix for currentMatrix.
     */
    private Matrix mDrawMatrix = new Matrix();
    /**
     * Non-null means onDraw draws through the animation path; it stays set after a STATE_OUT
     * animation.
     */
    private Matrix mAnimMatrix;
    private RectF mAnimClip;
    private ValueAnimator mAnimator;
    private Rect mThumbRect;
    private float mMediumScale = 1.75f;
    /**
     * True while a vertical drag to leave is running at fitted scale; cleared on up or cancel.
     */
    private boolean mDragging;
    /**
     * Drag offsets summed since the drag began, applied as a translation.
     */
    private float mDragX, mDragY;
    private OnTransformOutListener mTransformOutListener;
    private OnAlphaChangeListener mAlphaChangeListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mDragging || isAnimationing()) {
                    return false;
                }
                float scale = getScale();
                // The factor is clamped so the resulting scale stays between 1 and 3. Example: at
                // scale 2.5, a pinch factor of 1.5 is cut to 1.2, giving 3.0.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applySupp();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The single-tap callback only fires once a double tap has been ruled out.
                performClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!mDragging && !isAnimationing()) {
                    performLongClick();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isAnimationing()) {
                    return true;
                }
                // The 1.01 margin treats a scale near 1 as unzoomed. A double tap toggles: a
                // zoomed image returns to 1, and a fitted one goes to mMediumScale about the tap
                // point.
                float target = getScale() > 1.01f ? 1f : mMediumScale;
                float factor = target / getScale();
                mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applySupp();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (isAnimationing() || e2.getPointerCount() > 1) {
                    return false;
                }
                if (getScale() > 1.01f) {
                    // The scroll distance is the previous position minus the current one, so it is
                    // negated to move the image with the finger.
                    mSuppMatrix.postTranslate(-dx, -dy);
                    applySupp();
                    return true;
                }
                // A dismiss-drag only starts on a scroll that is more vertical than horizontal.
                if (!mDragging && Math.abs(dy) > Math.abs(dx)) {
                    mDragging = true;
                    mDragX = 0;
                    mDragY = 0;
                }
                if (mDragging) {
                    mDragX -= dx;
                    mDragY -= dy;
                    // Example: a 2000 px tall view dragged 500 px gives progress 0.25, scale 0.875
                    // and alpha 127. Alpha reaches 0 at half the height.
                    float progress = Math.min(1f, Math.abs(mDragY) / Math.max(1, getHeight()));
                    float s = 1f - progress * 0.5f;
                    // Rebuilt from scratch on each step, so the shrink and offset follow the total
                    // drag rather than piling up.
                    mSuppMatrix.reset();
                    mSuppMatrix.postScale(s, s, getWidth() / 2f, getHeight() / 2f);
                    mSuppMatrix.postTranslate(mDragX, mDragY);
                    // Applied without applySupp, so the shrunken image may leave the view.
                    setImageMatrix(currentMatrix());
                    notifyAlpha((int) (255 * Math.max(0f, 1f - progress * 2f)));
                }
                return true;
            }
        });
    }

    public void setThumbRect(Rect rect) {
        mThumbRect = rect;
    }

    public void setMediumScale(float scale) {
        mMediumScale = scale;
    }

    public void setTransformOutListener(OnTransformOutListener listener) {
        mTransformOutListener = listener;
    }

    public void setAlphaChangeListener(OnAlphaChangeListener listener) {
        mAlphaChangeListener = listener;
    }

    public boolean isAnimationing() {
        return mAnimator != null && mAnimator.isRunning();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable rebuilds the fit and drops any zoom.
        updateBaseMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateBaseMatrix();
        return changed;
    }

    /**
     * Bitmaps beyond the GL texture limit are scaled under it off the main thread, then shown;
     * onShown runs afterwards on the main thread.
     */
    public void setLongImageBitmap(final Bitmap bitmap, final Runnable onShown) {
        new Thread() {
            @Override
            public void run() {
                // The +1 means a bitmap whose longer side equals the limit is still scaled, to
                // just under it.
                float scale = (float) ImageFullScreenFragment.OPGL_MAX_TEXTURE / (Math.max(bitmap.getWidth(), bitmap.getHeight()) + 1);
                final Bitmap shown = scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                // The result is posted because setImageBitmap must run on the view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(shown);
                        if (onShown != null) {
                            onShown.run();
                        }
                    }
                });
            }
        }.start();
    }

    public void transformIn(final onTransformListener listener) {
        Drawable d = getDrawable();
        // With no thumbnail rect, drawable or layout, no animation runs: the background goes fully
        // opaque and the listener is called at once.
        if (mThumbRect == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            notifyAlpha(255);
            if (listener != null) {
                listener.onTransformCompleted(Status.STATE_IN);
            }
            return;
        }
        // Zoom is cleared so the animation ends on the plain fitted image.
        mSuppMatrix.reset();
        RectF thumb = localThumbRect();
        // The animation runs from the thumbnail crop, clipped to the thumbnail, to the fitted
        // matrix, clipped to the image's displayed rect, while alpha goes from 0 to 255.
        startAnimation(thumbMatrix(thumb), thumb, currentMatrix(), displayRect(currentMatrix()), 0, 255,
                Status.STATE_IN, listener);
    }

    public void transformOut(final onTransformListener listener) {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            if (listener != null) {
                listener.onTransformCompleted(Status.STATE_OUT);
            }
            return;
        }
        Matrix from = currentMatrix();
        RectF fromClip = displayRect(from);
        // A zoomed image can extend past the view, so the starting clip is cut to the view's
        // bounds.
        fromClip.intersect(0, 0, getWidth(), getHeight());
        Matrix to;
        RectF toClip;
        if (mThumbRect != null) {
            toClip = localThumbRect();
            to = thumbMatrix(toClip);
        } else {
            to = new Matrix(from);
            // Without a thumbnail rect, the image shrinks to 1% about the view's centre.
            to.postScale(0.01f, 0.01f, getWidth() / 2f, getHeight() / 2f);
            toClip = displayRect(to);
        }
        // A toAlpha of -1 means no alpha updates are sent during the exit.
        startAnimation(from, fromClip, to, toClip, -1, -1, Status.STATE_OUT, listener);
    }

    public void onDestory() {
        if (mAnimator != null) {
            // Listeners are removed before cancel, because cancel ends the animator and would
            // otherwise run onAnimationEnd and the transform listener.
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mTransformOutListener = null;
        mAlphaChangeListener = null;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // At fitted scale this reports no scrolling, so a parent pager can take horizontal swipes.
        // When zoomed, it reports scrolling until the image edge reaches the view edge, with a 0.5
        // px tolerance.
        if (getScale() <= 1.01f || getDrawable() == null) {
            return false;
        }
        RectF rect = displayRect(currentMatrix());
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Stops the parent from intercepting while zoomed, dragging or multi-touching, so it
        // doesn't steal the gesture.
        if (getScale() > 1.01f || mDragging || event.getPointerCount() > 1) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDragging) {
            mDragging = false;
            // Example: in a 1600 px tall view, a drag past 200 px asks to leave; a shorter one
            // springs back.
            if (Math.abs(mDragY) > getHeight() / 8f && mTransformOutListener != null) {
                mTransformOutListener.onTransformOut();
            } else {
                // Springs back to the fitted image.
                Matrix from = currentMatrix();
                mSuppMatrix.reset();
                // A fromAlpha of -1 makes each frame report toAlpha, so the background stays at
                // 255 during the spring-back.
                startAnimation(from, displayRect(from), currentMatrix(), displayRect(currentMatrix()), -1, 255,
                        Status.STATE_NORMAL, null);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (mAnimMatrix != null && d != null) {
            int save = canvas.save();
            // The clip is set in view coordinates before the matrix is applied, so it crops the
            // transformed image.
            canvas.clipRect(mAnimClip);
            canvas.concat(mAnimMatrix);
            d.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }

    private void startAnimation(Matrix from, final RectF fromClip, Matrix to, final RectF toClip, final int fromAlpha,
                                final int toAlpha, final Status status, final onTransformListener listener) {
        // The old animation is cancelled with its listeners removed, so its end callback cannot
        // clear the new mAnimMatrix or call an old listener.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        final float[] fromValues = new float[9];
        final float[] toValues = new float[9];
        final float[] values = new float[9];
        from.getValues(fromValues);
        to.getValues(toValues);
        mAnimMatrix = new Matrix(from);
        mAnimClip = new RectF(fromClip);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    // Each of the nine matrix values is interpolated separately: halfway between
                    // scales 0.2 and 1 gives 0.6.
                    values[i] = fromValues[i] + (toValues[i] - fromValues[i]) * f;
                }
                if (mAnimMatrix == null) {
                    return;
                }
                mAnimMatrix.setValues(values);
                mAnimClip.set(fromClip.left + (toClip.left - fromClip.left) * f,
                        fromClip.top + (toClip.top - fromClip.top) * f,
                        fromClip.right + (toClip.right - fromClip.right) * f,
                        fromClip.bottom + (toClip.bottom - fromClip.bottom) * f);
                if (toAlpha >= 0) {
                    int start = fromAlpha >= 0 ? fromAlpha : toAlpha;
                    notifyAlpha((int) (start + (toAlpha - start) * f));
                }
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After an exit the last frame stays drawn until the screen closes.
                if (status != Status.STATE_OUT) {
                    // Back to the normal path, drawing with the current base and supp matrices.
                    mAnimMatrix = null;
                    setImageMatrix(currentMatrix());
                }
                invalidate();
                if (listener != null) {
                    listener.onTransformCompleted(status);
                }
            }
        });
        mAnimator.start();
    }

    private void notifyAlpha(int alpha) {
        if (mAlphaChangeListener != null) {
            mAlphaChangeListener.onAlphaChange(alpha);
        }
    }

    private void updateBaseMatrix() {
        if (mBaseMatrix == null) {
            // Called from ImageView's constructor, before the fields exist.
            return;
        }
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // Any zoom is dropped along with the old fit.
        mSuppMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(currentMatrix());
    }

    /**
     * Keeps a zoomed image covering the view: no gaps at an edge that the image could fill.
     */
    private void applySupp() {
        RectF rect = displayRect(currentMatrix());
        float dx = 0, dy = 0;
        // An image no wider than the view is centred. Example: 800 px wide in a 1000 px view with
        // left at 50 moves by 50.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix());
    }

    private Matrix currentMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        // A copy is returned, so callers can change it (transformOut scales one) without touching
        // mDrawMatrix.
        return new Matrix(mDrawMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Only the x scale is read; zoom always scales both axes by the same factor.
        return values[Matrix.MSCALE_X];
    }

    private RectF displayRect(Matrix matrix) {
        Drawable d = getDrawable();
        // Without a drawable the rect is empty at the origin.
        RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /**
     * The thumbnail rect is in window coordinates; this view's own offset is taken off.
     */
    private RectF localThumbRect() {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF rect = new RectF(mThumbRect);
        // Example: a thumbnail at window x 100 and this view at window x 40 gives a local x of 60.
        rect.offset(-location[0], -location[1]);
        return rect;
    }

    /**
     * The image centre-cropped into the given rect, as the thumbnail card shows it.
     */
    private Matrix thumbMatrix(RectF thumb) {
        Drawable d = getDrawable();
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 200x200 thumbnail and a 1000x500 image give max(0.2, 0.4) = 0.4, so the image
        // is 400x200 and shifted left by 100 to centre it.
        float scale = Math.max(thumb.width() / dw, thumb.height() / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(thumb.left + (thumb.width() - dw * scale) / 2f, thumb.top + (thumb.height() - dh * scale) / 2f);
        return matrix;
    }
}
