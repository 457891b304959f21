/*
 * Shows one banner image full screen in a dialog. The path travels in the argument bundle that
 * newInstance builds. onCreateDialog reads it, starts the image download into the image view with
 * its progress bar, and places the layout in a borderless full-size dialog. A tap anywhere on the
 * content, or the back button, closes it.
 */
package com.quavitor.player.ui.workouts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;

public class FullscreenBannerDialogFragment extends DialogFragment {

    private static final String ARG_BANNER_IMAGE_PATH = "ARG_BANNER_IMAGE_PATH";

    public static FullscreenBannerDialogFragment newInstance(String imagePath) {
        FullscreenBannerDialogFragment fragment = new FullscreenBannerDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_BANNER_IMAGE_PATH, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only newInstance sets these arguments, so the fragment must be created through it.
        final String imagePath = getArguments().getString(ARG_BANNER_IMAGE_PATH);

        View contentView = View.inflate(getActivity(), R.layout.workout_banner_full_screen_dialog_layout, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView bannerImageView = (ImageView) contentView.findViewById(R.id.banner_image_full_screen);
        ProgressBar bannerImageProgressView = (ProgressBar) contentView.findViewById(R.id.banner_photo_progress_view);
        STImageDownloader.getInstance(getActivity()).loadImageByPath(imagePath, bannerImageView, bannerImageProgressView, true);

        // The content is stretched to fill the dialog in both directions, and setCancelable lets
        // the back button dismiss it.
        Dialog dialog = new Dialog(getActivity(), R.style.QuaviTorTheme_Dialog_NoBackground);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(true);

        return dialog;
    }
}
