/*
 * Fills a shared static wizard layout with the fourth step of the wrist sensor setup: an image, a
 * description and a step counter. The next button leaves the wizard for the wrist sensor
 * validation activity. The video button opens a container activity that hosts a YouTube fragment
 * with this step's guide video and a guide title.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

/**
 * Setup Wrist sensor. Wizard. Step 4
 */
public class WristSetupStep4Fragment extends STBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sensor_setup_static_wizard_layout, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView image = (ImageView) view.findViewById(R.id.setup_step_image);
        TextView stepNo = (TextView) view.findViewById(R.id.setup_step_no_label);
        TextView description = (TextView) view.findViewById(R.id.setup_step_desc_label);
        Button next = (Button) view.findViewById(R.id.next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment's activity is not finished here, so going back from validation
                // returns to this step.
                startActivity(ValidateWristSensorActivity.createIntent(WristSetupStep4Fragment.this.getActivity()));
            }
        });
        Button video = (Button) view.findViewById(R.id.video_btn);

        image.setImageResource(R.drawable.wrist_sensor_band);
        description.setText(R.string.attach_wrist_step_4_desc);
        // Both format arguments are 4 because this fragment is the wizard's last step; the next
        // button leads to validation, not to another step.
        stepNo.setText(getString(R.string.attach_step_counter, 4, 4));

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video URL comes from a string resource and is wrapped by
                // YouTubeFragment.createArguments so that the hosted fragment receives it as its
                // arguments.
                new FragmentContainerActivity.Builder(WristSetupStep4Fragment.this.getActivity(), YouTubeFragment.class)
                        .setFragmentArguments(YouTubeFragment.createArguments(WristSetupStep4Fragment.this.getString(R.string.video_attach_wrist_4_video_url)))
                        .setActivityTitle(WristSetupStep4Fragment.this.getString(R.string.activity_video_guide_title))
                        .startActivity();
            }
        });

    }
}
