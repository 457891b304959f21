/*
 * Shows an untitled full-screen dialog built from the given layout, with a transparent background
 * and no dimming behind it, which closes on any tap of the layout root. The child R.id.arrowLayout
 * is resized to the full width and the given height, so the layout must contain that FrameLayout.
 */
package com.quavitor.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class FullScreenDialogManager {

    public static void showDialog(final Context context, final int layoutId, final int arrowLayoutHeight) {
        final Dialog fbDialogue = new Dialog(context,
                R.style.FullScreenDialog);

        fbDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(context).inflate(layoutId, null);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fbDialogue.dismiss();
            }
        });

        fbDialogue.setContentView(layout);
        FrameLayout arrowLayout = (FrameLayout) layout.findViewById(R.id.arrowLayout);
        // LinearLayout params are used, so the arrow layout is expected to sit inside a
        // LinearLayout; the height is in pixels.
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, arrowLayoutHeight);
        arrowLayout.setLayoutParams(arrowLayoutParams);

        Window window = fbDialogue.getWindow();

        WindowManager.LayoutParams wlp = window.getAttributes();

        // Clears the dim flag and makes the background transparent so that whatever is underneath
        // stays visible, and setAttributes applies the changed flags.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAttributes(wlp);
        fbDialogue.show();
    }
}
