/*
 * The matrix is rebuilt whenever the frame changes or a new drawable is set, using the content
 * size inside the padding. The scale is the larger of the two fit ratios, so the image covers the
 * content area.
 */
package com.cytavio.treehole.write.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Fills the view like centerCrop but keeps the top edge of the image, so long images show their
 * beginning.
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, content space or an intrinsic size, the matrix is left as it was.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Example: a 1000x3000 image in a 500x500 area gets max(0.5, 0.167) = 0.5, becoming
        // 500x1500, of which the top 500 px show.
        float scale = Math.max((float) vw / dw, (float) vh / dh);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centred horizontally, pinned to the top vertically.
        matrix.postTranslate(Math.round((vw - dw * scale) * 0.5f), 0);
        setImageMatrix(matrix);
    }
}
