/*
 * Pull-to-refresh header with two frame animations, taken from the backgrounds of refresh_image
 * and refresh_end_image. Only one of the two images is visible at a time. Dragging and refreshing
 * show and start the refresh animation. onComplete stops it and swaps in the end animation. The
 * show methods switch visibility between the two images.
 */
package com.cytavio.treehole.swipelayout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.cytavio.treehole.R;

public class TwitterRefreshAnimHeaderView extends SwipeRefreshHeaderLayout {

    /**
     * Becomes true when the drag passes mHeaderHeight and false when it falls back below. With a
     * 100 px height, y=120 sets it, y=80 clears it, and y=100 leaves it unchanged. onComplete and
     * onReset clear it.
     */
    private boolean rotated = false;
    private int mHeaderHeight = 0;
    private ImageView refreshImage;
    private AnimationDrawable refreshingAnim;
    private ImageView refreshEndImage;
    private AnimationDrawable refreshEndAnim;

    public TwitterRefreshAnimHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Header height in pixels, used as the threshold for rotated in onMove.
        mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_twitter);
    }

    public TwitterRefreshAnimHeaderView(Context context) {
        this(context, null);
    }

    public TwitterRefreshAnimHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshImage = findViewById(R.id.refresh_image);
        // Both backgrounds must be AnimationDrawables in the layout, or these casts throw.
        refreshingAnim = (AnimationDrawable) refreshImage.getBackground();

        refreshEndImage = findViewById(R.id.refresh_end_image);
        refreshEndAnim = (AnimationDrawable) refreshEndImage.getBackground();
    }

    @Override
    public void onRefresh() {
        showRefresingAnim();
    }

    /**
     * Only stops the frames. The image stays visible until showRefreshEndAnim hides it.
     */
    public void hideRefresingAnim() {
        if (refreshingAnim != null) {
            refreshingAnim.stop();
        }
    }

    public void showRefresingAnim() {
        // The images are assigned in onFinishInflate and are used here without a null check, so
        // this and showRefreshEndAnim must not run before inflation.
        refreshImage.setVisibility(VISIBLE);
        refreshEndImage.setVisibility(GONE);
        if (refreshingAnim != null) {
            refreshingAnim.start();
        }
    }

    public void hideRefreshEndAnim() {
        if (refreshEndAnim != null) {
            refreshEndAnim.stop();
        }
    }

    public void showRefreshEndAnim() {
        refreshEndImage.setVisibility(VISIBLE);
        refreshImage.setVisibility(GONE);
        if (refreshEndAnim != null) {
            refreshEndAnim.start();
        }
    }

    @Override
    public void onPrepare() {
        Log.d("TwitterRefreshHeader", "onPrepare()");
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            if (y > mHeaderHeight) {
                if (!rotated) {
                    rotated = true;
                }
            } else if (y < mHeaderHeight) {
                if (rotated) {
                    rotated = false;
                }
            }

            // Runs on every move before completion. Starting an animation that is already running
            // has no effect.
            showRefresingAnim();
        }
    }

    @Override
    public void onRelease() {
        Log.d("TwitterRefreshHeader", "onRelease()");
    }

    @Override
    public void onComplete() {
        rotated = false;

        // The refresh loop is stopped first, and only then is its image hidden and the end
        // animation shown.
        hideRefresingAnim();

        showRefreshEndAnim();
    }

    @Override
    public void onReset() {
        rotated = false;
    }
}
