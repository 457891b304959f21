package com.quavitor.player.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateViewHelper {

    /**
     * Turns the view 180 degrees about its centre: 0→180 normally, or 180→0 when isOpen is
     * true. Fill-after keeps the final angle once the animation ends.
     */
    public static void startRotateAnimation(boolean isOpen, View viewToApplyAnimation,
                                            long duration) {
        RotateAnimation anim;
        if (isOpen) {
            anim = new RotateAnimation(180.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            anim = new RotateAnimation(0, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        anim.setDuration(duration);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setInterpolator(new LinearInterpolator());
        viewToApplyAnimation.startAnimation(anim);
    }
}
