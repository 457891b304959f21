/*
 * Binds one player's rank, upper-case name, profile photo and result percentage into a fixed
 * leaderboard row. It keeps the bound player so click handlers can read it back through getPlayer.
 */
package com.quavitor.player.ui.camps;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.VCPlayerResults;

class VCLeaderboardPlayerViewHolder {
    private View rootView;
    private TextView playerRank;
    private ImageView userPhotoView;
    private ProgressBar photoProgressView;
    private TextView nameView;
    private TextView resultPrcView;
    private TextView resultMakesView;

    /**
     * Null until setUser is first called, so getPlayer returns null before then.
     */
    private VCPlayerResults playerResults;

    public VCLeaderboardPlayerViewHolder(View rootView) {
        this.rootView = rootView;

        userPhotoView = rootView.findViewById(R.id.player_photo);
        photoProgressView = rootView.findViewById(R.id.player_photo_progress_view);
        nameView = rootView.findViewById(R.id.player_name);
        resultPrcView = rootView.findViewById(R.id.player_result_prc);
        resultMakesView = rootView.findViewById(R.id.player_result_makes);
        playerRank = rootView.findViewById(R.id.player_rank);
    }

    public void setUser(Context context, VCPlayerResults playerResults, boolean showMakes) {
        this.playerResults = playerResults;

        playerRank.setText(String.valueOf(playerResults.rank));
        nameView.setText(playerResults.user.userName.toUpperCase());
        // The photo is loaded into the image view, with the progress view passed along for the
        // download's progress.
        STImageDownloader.getInstance(context).loadImageByPath(playerResults.user.imageProfilePath, userPhotoView, photoProgressView);

        // The fraction is scaled and truncated toward zero, so 0.456 gives 45%.
        resultPrcView.setText((int) (playerResults.percentage * 100.0F) + "%");

        // Some row layouts have no makes view; there showMakes has no effect.
        if (resultMakesView != null) {
            if (showMakes) {
                resultMakesView.setVisibility(View.VISIBLE);
                resultMakesView.setText(context.getString(R.string.vc_results_makes_text, playerResults.makeCount, playerResults.attemptCount));
            } else {
                resultMakesView.setVisibility(View.GONE);
            }
        }
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public VCPlayerResults getPlayer() {
        return playerResults;
    }
}
