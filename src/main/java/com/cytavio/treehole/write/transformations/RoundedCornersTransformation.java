package com.cytavio.treehole.write.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * A Glide transformation that rounds the corners of a bitmap: all four, or the two of one side.
 * The picture is inset by margin px on each side.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    /** Which corners are rounded. */
    public enum CornerType {
        ALL, LEFT, RIGHT
    }

    private final int mRadius;
    private final int mMargin;
    private final CornerType mCornerType;

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType == null ? CornerType.ALL : cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float left = mMargin, top = mMargin, right = width - mMargin, bottom = height - mMargin;
        // The rounded rect is drawn over the whole area, then the side that stays square is
        // filled again with plain rectangles.
        canvas.drawRoundRect(new RectF(left, top, right, bottom), mRadius, mRadius, paint);
        if (mCornerType == CornerType.LEFT) {
            canvas.drawRect(new RectF(Math.max(left, right - mRadius), top, right, bottom), paint);
        } else if (mCornerType == CornerType.RIGHT) {
            canvas.drawRect(new RectF(left, top, Math.min(right, left + mRadius), bottom), paint);
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundedTransformation(radius=" + mRadius + ", margin=" + mMargin + ", cornerType="
                + mCornerType.name() + ")";
    }
}
