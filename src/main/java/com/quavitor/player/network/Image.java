/*
 * load sets the given progress bar to VISIBLE; a null progress bar throws NullPointerException.
 */
package com.quavitor.player.network;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class Image {

    public static void load(Service service, String fileUri, ImageView imageView, final ProgressBar loading) {

        loading.setVisibility(View.VISIBLE);
    }

}
