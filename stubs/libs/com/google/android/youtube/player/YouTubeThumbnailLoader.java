// Stand-in for the YouTube Android Player API, which no registry here serves: called members only.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Loads thumbnails into one YouTubeThumbnailView. Loading shows the video id at once; the listener
 * hears of it on the next main-looper turn, so one set just after setVideo is still told.
 */
public class YouTubeThumbnailLoader {
    private final YouTubeThumbnailView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(final String videoId) {
        view.setText(videoId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onThumbnailLoaded(view, videoId);
                }
            }
        });
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * After this no listener is called.
     */
    public void release() {
        listener = null;
    }

    /**
     * The stand-in never fails, so there are no reasons.
     */
    public enum ErrorReason {
    }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason errorReason);
    }
}
