package com.cytavio.treehole.danmu;

import android.view.animation.Interpolator;

/**
 * @Description 动画插值器
 * 利用正切函数实现先减速后加速的变化
 */
public class DecelerateAccelerateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // tan maps the range -π/4..π/4 to -1..1, so output runs 0..1, passing 0.5 at input 0.5.
        return (float) Math.tan((input * 2 - 1) / 4 * Math.PI) / 2 + 0.5f;
    }
}
