// Stand-in for the YouTube Android Player API, which no registry here serves: called members only.
package com.google.android.youtube.player;

/**
 * A player that a Provider hands out once initialized.
 */
public interface YouTubePlayer {

    void setShowFullscreenButton(boolean show);

    /**
     * Loads the video without starting playback.
     */
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
