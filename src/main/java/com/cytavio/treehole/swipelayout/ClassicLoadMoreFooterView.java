/*
 * Load-more footer for SwipeToLoadLayout that plays a frame animation taken from the background of
 * its footer_refresh_image child. The SwipeLoadMoreFooterLayout callbacks start the animation on
 * prepare, during drags before completion and on load more. They stop it on complete.
 */
package com.cytavio.treehole.swipelayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreFooterLayout;
import com.cytavio.treehole.R;

public class ClassicLoadMoreFooterView extends SwipeLoadMoreFooterLayout {

    private int mFooterHeight = 0;
    private ImageView refreshImage;
    private AnimationDrawable refreshingAnim;

    public ClassicLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshImage = findViewById(R.id.footer_refresh_image);
        // The layout must give this image an AnimationDrawable background, otherwise the cast
        // throws. The field stays null until inflation finishes, which the null checks in the
        // callbacks guard against.
        refreshingAnim = (AnimationDrawable) refreshImage.getBackground();
    }

    @Override
    public void onPrepare() {
        if (refreshingAnim != null) {
            // AnimationDrawable.start has no effect while the animation is already running, so
            // repeated calls here and in onMove are harmless.
            refreshingAnim.start();
        }
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Once loading is complete, further movement does not restart the animation that
        // onComplete stopped.
        if (!isComplete) {
            if (refreshingAnim != null) {
                refreshingAnim.start();
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        if (refreshingAnim != null) {
            refreshingAnim.stop();
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onLoadMore() {
        if (refreshingAnim != null) {
            refreshingAnim.start();
        }
    }
}
