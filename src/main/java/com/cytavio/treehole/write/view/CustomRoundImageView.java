/*
 * Draws a bitmap clipped to a rounded rectangle inside the padding, then a rounded border on top.
 * Any other kind of drawable, or isCut set to false, falls back to ordinary ImageView drawing.
 * init reads border width, border colour, radius and top-crop from attributes once. onDraw paints
 * a black rounded mask into an offscreen layer and draws the scaled bitmap with SRC_IN so only
 * pixels over the mask remain. It then strokes the border and composites the layer back. The
 * xfermode, rect and matrix are statics shared by all instances and refilled on every draw.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cytavio.treehole.R;

// 自定义圆角图片view
public class CustomRoundImageView extends ImageView {

    /**
     * SRC_IN keeps source pixels only where the layer already holds the opaque mask.
     */
    static PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    /**
     * This rect is shared by every instance, but it is reset at the start of each onDraw, so no
     * state carries over.
     */
    static RectF mRectF = new RectF();

    static Matrix mDrawMatrix = new Matrix();

    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#DCDEE1");

    /**
     * This is a raw pixel count, used only when the attribute is absent.
     */
    private static final int DEFAULT_BORDER_WIDTH = 1;

    private static final int DEFAULT_BORDER_RADIUS = 10;

    private int mBorderColor = DEFAULT_BORDER_COLOR;

    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    private int mRadius = DEFAULT_BORDER_RADIUS;

    /**
     * When true, the centring offset is skipped, so the scaled bitmap stays at the origin and any
     * overflow is cut at the right or bottom.
     */
    private boolean mTopCrop = false;

    /**
     * When false, onDraw always delegates to ImageView, giving a plain rectangular image.
     */
    boolean isCut = true;

    Paint mPaint;

    public CustomRoundImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CustomRoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CustomRoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    void init(Context context, AttributeSet attrs, int defStyle) {
        // The TypedArray must be recycled once all four values are read. The anti-aliased paint
        // keeps the rounded corners smooth.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRoundImageView, defStyle, 0);
        // styleable 下标：0 边框宽度，1 边框颜色，2 圆角半径，3 顶部裁剪
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.CustomRoundImageView_round_border_width, DEFAULT_BORDER_WIDTH);
        mBorderColor = typedArray.getColor(R.styleable.CustomRoundImageView_round_border_color, DEFAULT_BORDER_COLOR);
        mRadius = typedArray.getDimensionPixelSize(R.styleable.CustomRoundImageView_round_radius, DEFAULT_BORDER_RADIUS);
        mTopCrop = typedArray.getBoolean(R.styleable.CustomRoundImageView_round_top_crop, false);
        typedArray.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The content area excludes padding; for example, a 200x100 view with 10 px padding on all
        // sides gives the rect (10,10,190,90).
        int padingLeft = getPaddingLeft();
        int padingTop = getPaddingTop();
        int padingRight = getPaddingRight();
        int padingBottom = getPaddingBottom();
        int width = getWidth() - padingLeft - padingRight;
        int height = getHeight() - padingTop - padingBottom;
        mRectF.set(padingLeft, padingTop, padingLeft + width, padingTop + height);
        Drawable drawable = getDrawable();
        // A Bitmap is needed for the drawing below, so only a BitmapDrawable takes the rounded
        // path.
        if (isCut && drawable != null && drawable instanceof BitmapDrawable) {
            // An offscreen layer makes SRC_IN combine only with the mask, not with whatever lies
            // beneath the view.
            int saveCount = canvas.saveLayer(mRectF, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            // The paint is shared by the fill, bitmap and stroke passes, so style, colour and
            // xfermode are set again before each one.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.BLACK);
            mPaint.setXfermode(null);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

            mPaint.setXfermode(porterDuffXfermode);
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            int dwidth = bitmap.getWidth();
            int dheight = bitmap.getHeight();
            int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
            float scale;
            float dx = 0;
            float dy = 0;
            // 如果宽 > 高，按高计算缩放；
            if (dwidth * vheight > vwidth * dheight) {
                scale = (float) vheight / dheight;
                dx = (vwidth - dwidth * scale) * 0.5f;
            } else {
                scale = (float) vwidth / dwidth;
                dy = (vheight - dheight * scale) * 0.5f;
            }

            // The save and restore pair keeps the scale matrix from affecting the border drawn
            // afterwards.
            canvas.save();
            mDrawMatrix.reset();
            mDrawMatrix.setScale(scale, scale);
            if (mTopCrop == false) {
                mDrawMatrix.postTranslate(Math.round(dx), Math.round(dy));

            }
            if (mDrawMatrix != null) {
                canvas.concat(mDrawMatrix);
            }
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
            canvas.restore();


            // The paint still carries SRC_IN here, so the stroke appears only over pixels already
            // in the layer.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mBorderColor);
            mPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);

            // Restoring to the saved count composites the masked layer onto the canvas.
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }
}
