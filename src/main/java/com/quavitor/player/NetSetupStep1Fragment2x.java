/*
 * First screen of the net sensor setup flow: it inflates the wizard layout, fills in the step
 * counter and wires three buttons. The video button opens VideoActivity with a guide title and
 * YouTube arguments built from a URL string resource. The next button starts a
 * FragmentContainerActivity that hosts NetSetupStep2Fragment under the net sensor title. The back
 * button finishes the hosting activity.
 */
package com.quavitor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.wizard.NetSetupStep2Fragment;

public class NetSetupStep1Fragment2x extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_setup_animated_wizard_layout2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            TextView setupNetSensorSteps = view.findViewById(R.id.setup_net_sensor_steps);
            // The pattern gets 1 and 5 as its two format arguments.
            setupNetSensorSteps.setText(getString(R.string.sensor_setup_net_first_screen_steps_pattern, 1, 5));
        }
        view.findViewById(R.id.setup_net_sensor_first_screen_watch_video_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoActivity.startFor(getContext(),
                        getString(R.string.activity_video_guide_title),
                        YouTubeFragment.createArguments(getString(R.string.video_attach_net_1_video_url)));
            }
        });
        view.findViewById(R.id.setup_net_sensor_first_screen_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(), NetSetupStep2Fragment.class)
                        .setActivityTitle(getString(R.string.activity_setup_net_sensor_name))
                        .startActivity();
            }
        });
        view.findViewById(R.id.setup_net_sensor_first_screen_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null once the fragment is detached, and the click is then
                // ignored.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
