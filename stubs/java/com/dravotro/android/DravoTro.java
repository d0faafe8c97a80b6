// Stands in for DravoTro (com.dravotro.android): an EcoGallery styled by the DravoTro attributes.
package com.dravotro.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import us.feras.ecogallery.EcoGallery;

/**
 * Reads the gallery's look from the DravoTro attributes of the library R in this package:
 * dravoTro_gravity and dravoTro_scalePivot (enums top 48, center 16, bottom 80, the Gravity
 * values; default center), dravoTro_animationDuration (ms, default 400),
 * dravoTro_unselectedAlpha (default 0.5), dravoTro_spacing (dimension, default 0) and
 * dravoTro_selectedScale (default 1).
 */
public class DravoTro extends EcoGallery {

    public DravoTro(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DravoTro);
        mGravity = a.getInt(R.styleable.DravoTro_dravoTro_gravity, Gravity.CENTER_VERTICAL);
        mAnimationDuration = a.getInt(R.styleable.DravoTro_dravoTro_animationDuration, 400);
        mUnselectedAlpha = a.getFloat(R.styleable.DravoTro_dravoTro_unselectedAlpha, 0.5f);
        mSpacing = a.getDimensionPixelSize(R.styleable.DravoTro_dravoTro_spacing, 0);
        mSelectedScale = a.getFloat(R.styleable.DravoTro_dravoTro_selectedScale, 1f);
        mScalePivot = a.getInt(R.styleable.DravoTro_dravoTro_scalePivot, Gravity.CENTER_VERTICAL);
        a.recycle();
    }
}
