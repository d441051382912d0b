package com.jalrelor.craftsmanlg.views;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Short view animations for taps, invalid fields and the sliding panels.
 */
public class AnimationUtility {

    // a quick grow and shrink on a tapped view
    public static void pluse(View view) {
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f, 1f).setDuration(200).start();
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f, 1f).setDuration(200).start();
    }

    // a horizontal shake of an invalid field
    public static void shake(View view) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(500).start();
    }

    public static void slideInDown(View view) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -view.getHeight(), 0).setDuration(400).start();
    }

    public static void slideOutUp(View view) {
        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -view.getHeight()).setDuration(400).start();
    }
}
