/*
 * Plays a short horizontal shake animation on a view.
 */
package com.cylelio.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 控件左右抖动动画工具类
 *
 */
public final class ShakeUtil {

    private ShakeUtil() {
    }

    public static void shake(View v) {
        // The offsets swing ±6, then ±4, then ±2 pixels over 300 ms and end at 0, returning the
        // view to its resting translation.
        ObjectAnimator
                .ofFloat(v, "translationX",
                        new float[]{6f, -6f, 6f, -6f, 6f, -6f, 6f, -6f, 6f,
                                -6f, 6f, -6f, 4f, -4f, 4f, -4f, 4f, -4f, 4f,
                                -4f, 2f, -2f, 0}).setDuration(300).start();
    }
}
