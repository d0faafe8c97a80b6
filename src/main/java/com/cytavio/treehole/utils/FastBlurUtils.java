package com.cytavio.treehole.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * A blurred picture of an activity's window, used as a dialog background.
 */
public class FastBlurUtils {
    /** The window is drawn at 1/SCALE of its size before blurring. */
    private static final int SCALE = 8;
    /** Box radius in px of the scaled bitmap. */
    private static final int RADIUS = 4;
    /** Box passes; three approximate a gaussian blur. */
    private static final int PASSES = 3;

    /** Draws the activity's decor view into a scaled-down bitmap and box-blurs it. */
    public static Bitmap getBlurBackgroundDrawer(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width / SCALE), Math.max(1, height / SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        decor.draw(canvas);
        return blur(bitmap, RADIUS);
    }

    /** Box-blurs the bitmap in place (PASSES horizontal and vertical passes) and returns it. */
    private static Bitmap blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxPass(pixels, tmp, w, h, radius, true);
            boxPass(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One running-sum box pass along rows (horizontal) or columns, from src into dst. */
    private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int a = 0, red = 0, g = 0, b = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[base + clamp(k, len) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
