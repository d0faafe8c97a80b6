/*
 * A Glide bitmap transformation that draws the input, scaled down around the centre, into a square
 * filled with a shared mask drawable. The mask is loaded into a static field by the first instance
 * built, and every later instance reuses it. The image is drawn with SRC_IN on top of the mask, so
 * the mask's alpha decides the visible outline of the image. The result is always a square whose
 * side is the shorter side of the source.
 */
package com.cytavio.treehole.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;
import com.cytavio.treehole.R;

public class GlideCircleTransform extends BitmapTransformation {

    /**
     * This value is built once from the current time when the class loads. Views pass it to
     * Glide's signature, so cached results from an earlier process run have a different key and
     * are not reused.
     */
    public static StringSignature stringSignature = new StringSignature("" + System.currentTimeMillis());
    /**
     * Sets the fraction of the square that the image spans. At 0.65, a 200-pixel square draws the
     * image 130 pixels across, centred, with the mask uncovered around it.
     */
    float iconScale = 0.65f;
    boolean initMaskBg = true;// 是否需要初始化镂空背景
    private Paint mBorderPaint = new Paint();
    String type;
    boolean isLocal;
    private static Drawable icon_mask_bg;

    public GlideCircleTransform(Context context, boolean isLocal, String type) {
        super(context);
        this.isLocal = isLocal;
        this.type = type;
        init(context);
    }

    void init(Context context) {
        if (initMaskBg) {// 初始化背景
            // The drawable is loaded only while the static field is still null, so the first
            // instance's context supplies the mask for all instances.
            if (icon_mask_bg == null) {
                synchronized (GlideCircleTransform.class) {
                    icon_mask_bg = context.getResources().getDrawable(R.drawable.icon_mask);
                }
            }
            if (isLocal) {
                synchronized (GlideCircleTransform.class) {
                }
            }
            initMaskBg = false;
        }
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCropMsk(pool, toTransform);
    }

    /** 带镂空 */
    private Bitmap circleCropMsk(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // size is the shorter side, and x and y are half the surplus on each axis, used as the
        // drawing offset below. For example, a 300x200 source gives size 200, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Reuses a pooled ARGB_8888 bitmap of this exact size when Glide has one, and allocates a
        // new one otherwise. Alpha is needed because pixels outside the mask stay transparent.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        // The offscreen layer keeps SRC_IN working against the mask pixels painted in this layer.
        // restoreToCount then merges the layer into the result.
        int saveCount = canvas.saveLayer(0, 0, size, size, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (null != icon_mask_bg) {
            icon_mask_bg.setBounds(0, 0, size, size);
            icon_mask_bg.draw(canvas);
        }
        // SRC_IN keeps image pixels only where the mask has coverage, weighted by the mask's
        // alpha.
        mBorderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.save();
        canvas.scale(iconScale, iconScale, size / 2, size / 2);
        canvas.drawBitmap(source, x, y, mBorderPaint);
        canvas.restore();
        canvas.restoreToCount(saveCount);
        // The paint is an instance field reused by every call, so its transfer mode is cleared
        // once drawing ends.
        mBorderPaint.setXfermode(null);
        return result;
    }

    @Override
    public String getId() {
        // The id is the class name alone, so Glide treats every instance as the same
        // transformation whatever isLocal or type holds.
        return getClass().getName();
    }
}
