// Stands in for DravoTro (com.dravotro.android): an EcoGallery whose unselected items are drawn at half alpha.
package com.dravotro.android;

import android.content.Context;
import android.util.AttributeSet;

import us.feras.ecogallery.EcoGallery;

/**
 * The library's dravoTro_* attributes are not read (the one layout here sets none), so it keeps
 * their defaults: unselected alpha 0.5 and EcoGallery's 400 ms moves, centred and unspaced items.
 */
public class DravoTro extends EcoGallery {

    public DravoTro(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUnselectedAlpha = 0.5f;
    }
}
