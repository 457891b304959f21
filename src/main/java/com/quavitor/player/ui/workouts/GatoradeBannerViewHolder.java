/*
 * Fills a promotional banner block inside a fragment's layout from an InfoBanner and shows it, or
 * hides it. showBanner sets the text and starts the image download on every call. The action
 * decides whether the banner can be tapped: only a "LOADIMAGE" action shows the arrow and opens
 * the banner's image path in FullscreenBannerDialogFragment. That dialog is hosted in the parent
 * fragment's child fragment manager.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.InfoBanner;

public class GatoradeBannerViewHolder {
    private View gatoradeBannerLayout;
    private ImageView gatoradeBannerImage;
    private ProgressBar gatoradeBannerImageProgressView;
    private TextView gatoradeBannerText;
    private View gatoradeBannerArrowView;
    private Fragment parentFragment;

    /**
     * The given layout must contain banner_image, banner_photo_progress_view, banner_text and
     * arrow_icon.
     */
    public GatoradeBannerViewHolder(View gatoradeLayout, Fragment parentFragment) {
        this.parentFragment = parentFragment;
        gatoradeBannerLayout = gatoradeLayout;
        gatoradeBannerImage = (ImageView) gatoradeBannerLayout.findViewById(R.id.banner_image);
        gatoradeBannerImageProgressView = (ProgressBar) gatoradeBannerLayout.findViewById(R.id.banner_photo_progress_view);
        gatoradeBannerText = (TextView) gatoradeBannerLayout.findViewById(R.id.banner_text);
        gatoradeBannerArrowView = gatoradeBannerLayout.findViewById(R.id.arrow_icon);
    }

    public void hide() {
        gatoradeBannerLayout.setVisibility(View.GONE);
    }

    public void showBanner(Context context, InfoBanner infoBanner) {
        gatoradeBannerLayout.setVisibility(View.VISIBLE);
        gatoradeBannerText.setText(infoBanner.getMessage());
        STImageDownloader.getInstance(context).loadImageByPath(infoBanner.getImagePath(), gatoradeBannerImage, gatoradeBannerImageProgressView, true);
        // The listener is cleared for other actions, so a block shown earlier with LOADIMAGE does
        // not stay tappable when it is shown again.
        if (!infoBanner.getAction().equals("LOADIMAGE")) {
            gatoradeBannerArrowView.setVisibility(View.GONE);
            gatoradeBannerLayout.setOnClickListener(null);
        } else {
            // The image path is read from the action value's JSON object when the banner is shown,
            // not on tap, so the click only has to open the dialog.
            final String imagePath = infoBanner.getActionValue().getAsJsonObject().get("imagePath").getAsString();
            gatoradeBannerArrowView.setVisibility(View.VISIBLE);
            gatoradeBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap records an analytics event before the dialog opens.
                    Mixpanel.track("User taps Gatorade banner");
                    FullscreenBannerDialogFragment.newInstance(imagePath).show(parentFragment.getChildFragmentManager(), null);
                }
            });
        }
    }

}
