// Stand-in for the YouTube Android Player API, which no registry here serves: called members only.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A player fragment with nothing to play: it shows the cued video id on a plain background.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView placeholder;
    private String videoId;

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void setShowFullscreenButton(boolean show) {
            // The placeholder has no fullscreen button.
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            showVideoId();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        placeholder = new TextView(inflater.getContext());
        placeholder.setBackgroundColor(Color.BLACK);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
        showVideoId();
        return placeholder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        placeholder = null;
    }

    /**
     * Always succeeds, at once, with a player that was not restored.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    private void showVideoId() {
        if (placeholder != null) {
            placeholder.setText(videoId);
        }
    }
}
