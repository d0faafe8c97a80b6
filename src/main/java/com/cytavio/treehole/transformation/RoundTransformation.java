/*
 * Picasso Transformation that stores a radius, returns each source bitmap from transform as given,
 * and reports a fixed cache key.
 */
package com.cytavio.treehole.transformation;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class RoundTransformation implements Transformation {

    private final int radius;

    public RoundTransformation(final int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(final Bitmap source) {


        return source;
    }

    @Override
    public String key() {
        return "lgl";
    }

}
