/*
 * Rotates a view half a turn about its centre at a constant rate over the given duration, from 180
 * to 0 degrees when isOpen is true and from 0 to 180 otherwise.
 */
package com.quavitor.player;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class RotateViewHelper {
    public static void startRotateAnimation(boolean isOpen, View viewToApplyAnimation, long duration) {
        RotateAnimation rotate;
        if ( isOpen) {
            rotate = new RotateAnimation(180, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }
        else {
            rotate = new RotateAnimation(0, 180,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        }

        rotate.setDuration( duration );
        // Fill-after keeps the end angle once the animation finishes, so the view stays turned
        // instead of snapping back.
        rotate.setFillAfter(true);
        rotate.setFillEnabled(true);
        rotate.setInterpolator(new LinearInterpolator());
        viewToApplyAnimation.startAnimation( rotate );
    }
}
