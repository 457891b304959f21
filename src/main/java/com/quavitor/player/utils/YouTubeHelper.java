/*
 * Helpers for YouTube content: getYouTubeVideoID strips a known watch-page or short-link prefix to
 * leave the bare video ID, and loadVideoPreview initializes a YouTubeThumbnailView with the API
 * key constant and then loads the thumbnail for that ID. Loading is asynchronous. The thumbnail
 * loader only becomes available in the initialization-success callback, and errors at either stage
 * are logged under the caller's tag rather than reported back to the caller.
 */
package com.quavitor.player.utils;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.quavitor.player.utils.log.Log;

public class YouTubeHelper {
    /**
     * Key passed to YouTubeThumbnailView.initialize on every preview load.
     */
    public static final String QUAVITOR_YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * @param urlOrId youTube url in one of following formats or youTube ID only:
     *                http://youtu.be/1A4ZCNODvxU,
     *                https://youtu.be/1A4ZCNODvxU,
     *                http://www.youtube.com/watch?v=1A4ZCNODvxU,
     *                https://www.youtube.com/watch?v=1A4ZCNODvxU,
     *                1A4ZCNODvxU
     * @return youTube ID (1A4ZCNODvxU)
     */
    public static String getYouTubeVideoID(String urlOrId) {
        // The four prefix checks each test the string as left by the previous check, and replace
        // removes every occurrence of the matched prefix, not only the leading one. Anything after
        // the ID, such as extra query parameters, is kept. Input with no known prefix comes back
        // unchanged, and a null argument fails at the first startsWith call.
        String id = urlOrId;
        if (id.startsWith("http://youtu.be/")) {
            id = id.replace("http://youtu.be/", "");
        }
        if (id.startsWith("https://youtu.be/")) {
            id = id.replace("https://youtu.be/", "");
        }
        if (id.startsWith("http://www.youtube.com/watch?v=")) {
            id = id.replace("http://www.youtube.com/watch?v=", "");
        }
        if (id.startsWith("https://www.youtube.com/watch?v=")) {
            id = id.replace("https://www.youtube.com/watch?v=", "");
        }
        return id;
    }

    public static void loadVideoPreview(YouTubeThumbnailView imageView, final String videoUrl, final String tagForLogs) {
        imageView.initialize(QUAVITOR_YOUTUBE_API_KEY, new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(
                    YouTubeThumbnailView youTubeThumbnailView,
                    final YouTubeThumbnailLoader youTubeThumbnailLoader) {
                // The video ID can only be set here, because the thumbnail loader is first handed
                // over in this success callback.
                youTubeThumbnailLoader.setVideo(YouTubeHelper.getYouTubeVideoID(videoUrl));
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(
                        new YouTubeThumbnailLoader.OnThumbnailLoadedListener(){
                            @Override
                            public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
                                // Releasing the loader after the image arrives frees it, since it
                                // serves only this one thumbnail.
                                youTubeThumbnailLoader.release();
                            }

                            @Override
                            public void onThumbnailError (YouTubeThumbnailView view, YouTubeThumbnailLoader.ErrorReason errorReason) {
                                Log.e(tagForLogs, "Was\'n able to display thumbnail: " + errorReason);
                            }
                        });
            }

            @Override
            public void onInitializationFailure(
                    YouTubeThumbnailView youTubeThumbnailView,
                    YouTubeInitializationResult youTubeInitializationResult) {
                Log.e(tagForLogs, "Was\'n able to initialize  YouTubeThumbnailView: "+youTubeInitializationResult);
            }
        });
    }
}
