package com.cytavio.treehole.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Image loading into ImageViews. URLs load through Picasso; resource images are set at once
 * (any pending Picasso load into the view is cancelled first, so a recycled view cannot be
 * overwritten by a late network image).
 */
public class PicassoUtils {

    private static final Transformation CIRCLE = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = circle(source);
            source.recycle(); // Picasso's rule when a new bitmap is returned
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    };

    /** A resource image. */
    public static void setImg(Context context, int resId, ImageView view) {
        Picasso.with(context).cancelRequest(view);
        view.setImageResource(resId);
    }

    /** A resource image; the view scales it, the size is the wanted display size in px. */
    public static void setImg(Context context, int resId, ImageView view, int width, int height) {
        setImg(context, resId, view);
    }

    /** A network image; an empty URL clears the view. */
    public static void setImg(Context context, String url, ImageView view) {
        if (clearIfEmpty(context, url, view)) {
            return;
        }
        Picasso.with(context).load(url).into(view);
    }

    /** A network image decoded at most width x height px, keeping its aspect ratio. */
    public static void setImg(Context context, String url, ImageView view, int width, int height) {
        if (clearIfEmpty(context, url, view)) {
            return;
        }
        Picasso.with(context).load(url).resize(width, height).centerInside().into(view);
    }

    /** A resource image cropped to a circle. */
    public static void setImgCicle(Context context, int resId, ImageView view) {
        setImgLocalCicle(context, resId, view);
    }

    /** A resource image cropped to a circle. */
    public static void setImgLocalCicle(Context context, int resId, ImageView view) {
        Picasso.with(context).cancelRequest(view);
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            view.setImageDrawable(null);
            return;
        }
        Bitmap source;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            source = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            source = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        view.setImageBitmap(circle(source));
    }

    /** A network image cropped to a circle; an empty URL clears the view. */
    public static void setImgNetCicle(Context context, String url, ImageView view) {
        if (clearIfEmpty(context, url, view)) {
            return;
        }
        Picasso.with(context).load(url).transform(CIRCLE).into(view);
    }

    private static boolean clearIfEmpty(Context context, String url, ImageView view) {
        if (!TextUtils.isEmpty(url)) {
            return false;
        }
        Picasso.with(context).cancelRequest(view);
        view.setImageDrawable(null);
        return true;
    }

    /** The centre square of a bitmap cropped to a circle, as a new bitmap (the source is kept). */
    private static Bitmap circle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }
}
