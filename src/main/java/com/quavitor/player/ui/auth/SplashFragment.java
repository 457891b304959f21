/*
 * Plays a looping raw-resource video behind the three sign-in choices and sends each choice to its
 * next screen. The fragment owns a PlaybackController. Its asset descriptor is opened in onCreate
 * and closed in onDestroy. onResume hands it the TextureView and onPause pauses it. The controller
 * creates the MediaPlayer only once a surface texture exists, either at once or through the
 * texture listener, and rescales the view transform when the video size is reported. Destroying
 * the texture releases the player, so the next onResume builds a new one.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.TaskFragment;

import java.io.IOException;

public class SplashFragment extends Fragment {

    /**
     * Created in onCreate, so it survives view recreation; its descriptor stays open until
     * onDestroy.
     */
    private PlaybackController playbackController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity context is only used to open the raw video as an AssetFileDescriptor;
        // opening happens once per fragment instance.
        playbackController = new PlaybackController(R.raw.splash_video, getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spash, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Facebook path starts its own fragment with this one as caller, while the
                // other two buttons go through showNextFragment.
                FaceBookLoginFragment.start(SplashFragment.this);
            }
        });

        view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextFragment(new SignInFragment());
            }
        });

        view.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextFragment(TaskFragment.create((SignUpFragment2x.class)));
            }
        });
    }

    /**
     * Assumes the host is an AuthorizationFlowActivity; any other host fails the cast with
     * ClassCastException.
     */
    private void showNextFragment(Fragment fragment) {
        AuthorizationFlowActivity activity = (AuthorizationFlowActivity) getActivity();
        activity.replaceFullScreenFragmentWith(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() is available here because onResume follows onCreateView; the layout must hold
        // a TextureView with id textureView.
        playbackController.startPlayback((TextureView) getView().findViewById(R.id.textureView));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses; the player and its surface are kept so onResume can continue from the same
        // position.
        playbackController.stopPlayBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closed here rather than in onPause because playVideo reads from this descriptor
            // whenever a new player is built after resume.
            playbackController.descriptor.close();
        } catch (IOException e) {
            Log.e(playbackController.TAG, "Was thrown IOException while closing asset descriptor", e);
        }
    }

    /**
     * Holds at most one MediaPlayer for one TextureView. player is null until a surface is
     * available and again after releasePlayback, which is how startPlayback and playVideo tell a
     * fresh start from a resume.
     */
    private static class PlaybackController {

        private final String TAG = getClass().getName();
        private MediaPlayer player;
        private TextureView playbackView;
        /**
         * Points into the packaged resource, so setDataSource reads the video through its file
         * descriptor, start offset and length rather than a path.
         */
        private AssetFileDescriptor descriptor;

        PlaybackController(int resourceId, Context context) {
            this.descriptor = context.getResources().openRawResourceFd(resourceId);
        }

        /**
         * A paused player is simply restarted; otherwise the view is stored and setup is posted so
         * it runs after the view has been laid out and has a size.
         */
        void startPlayback(TextureView view) {
            if (!resumePlayback()) {
                this.playbackView = view;
                view.post(updateViewSizes);
            }
        }

        private Runnable updateViewSizes = new Runnable() {
            @Override
            public void run() {
                tryToPlayVideo();
            }
        };


        /**
         * The listener is registered in both cases: with an available surface playback starts now
         * and the listener still catches a later destroy, otherwise playback starts in
         * onSurfaceTextureAvailable.
         */
        private void tryToPlayVideo() {
            if (playbackView.isAvailable()) {
                playVideo(playbackView.getSurfaceTexture());
            }
            playbackView.setSurfaceTextureListener(surfaceTextureListener);
        }

        private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                playVideo(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releasing here keeps the player from drawing into a dead surface; returning true
                // lets the TextureView release the SurfaceTexture itself.
                releasePlayback();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        };

        /**
         * The null check keeps one player per controller, since both tryToPlayVideo and the
         * availability callback can reach this method.
         */
        private void playVideo(SurfaceTexture surfaceTexture) {
            if (player == null) {
                Log.d(TAG, "going to create player and start playback");
                Surface surface = new Surface(surfaceTexture);
                try {
                    player = new MediaPlayer();
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    player.setSurface(surface);
                    // Looping keeps the background video running, so no completion handling is
                    // needed.
                    player.setLooping(true);
                    // Preparation runs in the background; start is called from the prepared
                    // listener rather than here.
                    player.prepareAsync();

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    });

                    player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        @Override
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            // Video dimensions arrive as ints and widen to float, so the ratios in
                            // updateTextureViewSize keep their fractions.
                            updateTextureViewSize(width, height, playbackView.getWidth(), playbackView.getHeight());
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "Was thrown IOException while setting dataSource with error", e);
                }
            } else {
                Log.d(TAG, "player has been already started");
            }
        }

        /**
         * Scales the video about the view centre according to which of its dimensions exceed the
         * view's. Example: a 1920x1080 video in a 1280x720 view takes the first branch with scaleX
         * = 1.5 and scaleY = 1.5. When both sizes are equal no branch matches and both scales stay
         * 1.
         */
        private void updateTextureViewSize(float videoWidth, float videoHeight, int viewWidth, int viewHeight) {
            float scaleX = 1.0f;
            float scaleY = 1.0f;

            if (videoWidth > viewWidth && videoHeight > viewHeight) {
                scaleX = videoWidth / viewWidth;
                scaleY = videoHeight / viewHeight;
            } else if (videoWidth < viewWidth && videoHeight < viewHeight) {
                scaleY = viewWidth / videoWidth;
                scaleX = viewHeight / videoHeight;
            } else if (viewWidth > videoWidth) {
                // Example: a 600x1000 video in a 720x800 view gives (720/600)/(800/1000) = 1.2/0.8
                // = 1.5 for scaleY while scaleX stays 1.
                scaleY = (viewWidth / videoWidth) / (viewHeight / videoHeight);
            } else if (viewHeight > videoHeight) {
                scaleX = (viewHeight / videoHeight) / (viewWidth / videoWidth);
            }

            // Calculate pivot points, in our case crop from center
            int pivotPointX = viewWidth / 2;
            int pivotPointY = viewHeight / 2;

            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

            playbackView.setTransform(matrix);
            playbackView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
        }

        public void stopPlayBack() {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }

        /**
         * Returns true only when an existing, non-playing player was restarted; false tells
         * startPlayback to set up a new player.
         */
        public boolean resumePlayback() {
            boolean shouldBeStarted = player != null && !player.isPlaying();
            if (shouldBeStarted) {
                player.start();
            }
            return shouldBeStarted;
        }

        /**
         * Nulling the field lets the next startPlayback build a fresh player instead of resuming a
         * released one.
         */
        public void releasePlayback() {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }
}
