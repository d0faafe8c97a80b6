/*
 * Builds and starts a linear horizontal slide for a danmu view, timed from the distance travelled
 * so every item moves at the same speed.
 */
package com.cytavio.treehole.danmu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cytavio.treehole.utils.CommUtils;

/**
 * 弹幕动画帮助类
 */
public class AnimationHelper {

    public static AnimatorSet createTranslateAnim(View target, int start, int end) {

        // Duration scales with distance: sliding one full display width takes 5000 ms, and half a
        // width takes 2500 ms.
        long time = (long) (Math.abs(end - start) * 1.0f * 5000.0f / CommUtils.getDisplayWidth());
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(target, "translationX", start, end);
        AnimatorSet set = new AnimatorSet();
        // A device name equal to "P1" or containing "lephone" gets double the duration.
        if (CommUtils.getMoblieName().equals("P1")) {
            set.setDuration(time * 2);
        } else if (CommUtils.getMoblieName().contains("lephone")) {
            set.setDuration(time * 2);
        } else {
            set.setDuration(time);
        }

        set.setInterpolator(new LinearInterpolator());
        set.playTogether(translateAnimator);
        // The set is already running when it is returned.
        set.start();

        return set;
    }

}
