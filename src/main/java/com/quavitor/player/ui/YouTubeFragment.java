/*
 * Plays a YouTube video inside a child YouTubePlayerSupportFragment found in its layout. The embed
 * URL comes from the arguments set by createArguments, and once the player initializes, the video
 * ID taken from that URL is cued. A failed start shows the library's recovery dialog when the
 * error is recoverable. The activity result for that dialog then retries initialization.
 */
package com.quavitor.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.quavitor.player.R;
import com.quavitor.player.utils.YouTubeHelper;

public class YouTubeFragment extends STBaseFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code that ties the recovery dialog to onActivityResult.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private static final String ARG_URL = "ARG_URL";

    public static Bundle createArguments(String embedURL) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, embedURL);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.youtube_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

  private void init()
  {
    YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_view);
    youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider,  YouTubePlayer player, boolean wasRestored) {
    // A restored player keeps its earlier state, so setup and cueing happen only on a fresh start;
    // cueVideo prepares the video without starting playback.
    if (!wasRestored){
      player.setShowFullscreenButton(false);
      String url = getArguments().getString(ARG_URL);
      String videoID = YouTubeHelper.getYouTubeVideoID(url);
      player.cueVideo(videoID);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result from the recovery dialog triggers a new initialization attempt, whatever
    // resultCode is.
    if (requestCode == RECOVERY_DIALOG_REQUEST)
      init();
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    // Otherwise the error is shown in a long toast built from the error_player format and the
    // result.
    if (result.isUserRecoverableError())
      result.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
    else
      Toast.makeText(getActivity(), String.format(getString(R.string.error_player), result.toString()), Toast.LENGTH_LONG).show();
  }
}
