/*
 * Last net-sensor setup step. It shows step 4 of 4 with a looping bundled animation and a YouTube
 * guide button. Its next button opens SensorSetupCompletedFragment with arguments that mark the
 * sensor type as NET_SENSOR. Playback runs only between onStart and onStop.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class NetSetupStep4Fragment extends STBaseFragment {

    private VideoView animationView;


    public NetSetupStep4Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_setup_animated_wizard_layout, container, false  );
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView stepNoLabel = (TextView) view.findViewById(R.id.setup_step_no_label);
        TextView stepDescLabel = (TextView) view.findViewById(R.id.setup_step_desc_label);

        animationView = (VideoView) view.findViewById(R.id.animation_view);
        // Refers to a packaged resource by numeric id, in the android.resource URI form under the
        // app's package name.
        Uri videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131820547");

        animationView.setVideoURI(videoUri);
        animationView.requestFocus();
        // Restarts the video on each completion so the animation loops.
        animationView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                animationView.start();
            }
        });

        Button btn = (Button) view.findViewById(R.id.next_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completion screen gets NET_SENSOR through its arguments, so it knows which
                // sensor type finished setup.
                new FragmentContainerActivity.Builder(getActivity(),SensorSetupCompletedFragment.class)
                        .setActivityTitle(getString(R.string.activity_setup_net_sensor_name))
                        .setFragmentArguments(SensorSetupCompletedFragment.createArguments(QuaviTorConstants.SensorType.NET_SENSOR))
                        .startActivity();
            }
        });

        Button videoBtn = (Button) view.findViewById(R.id.video_btn);

        stepDescLabel.setText(R.string.attach_net_step_4_desc);

        // Fills attach_step_counter with 4 and 4, marking the final step.
        stepNoLabel.setText(getString(R.string.attach_step_counter,4,4));

        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the step-four guide video, passing its URL through YouTubeFragment's
                // arguments.
                new FragmentContainerActivity.Builder(getActivity(),YouTubeFragment.class)
                        .setFragmentArguments(YouTubeFragment.createArguments(getString(R.string.video_attach_net_4_video_url))
                        )
                        .setActivityTitle(getString(R.string.activity_video_guide_title))
                        .startActivity();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The URI was set in onViewCreated, which runs before this.
        animationView.start();
    }

    @Override
    public void onStop() {
        // Ends the looping playback when the fragment stops; onStart starts it again on return.
        animationView.stopPlayback();
        super.onStop();
    }
}
