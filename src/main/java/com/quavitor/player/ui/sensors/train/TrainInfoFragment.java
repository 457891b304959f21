/*
 * Shows training information for a shot profile and starts the training flow. The profile comes
 * from the fragment arguments and defaults to JUMP_SHOT when it is absent or empty. It chooses the
 * shooting-area image, with SET_SHOT getting the three-point image. Beginning training requires
 * both the wrist and the net sensor to be connected: then the service enters training mode with
 * the profile, the countdown screen opens and this activity finishes. Otherwise a dialog for
 * connecting the sensors is shown.
 */
package com.quavitor.player.ui.sensors.train;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quavitor.player.R;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.ConnectSensorsWizardDialogFragment;

/**
 * Training information screen. Use this to start training flow
 */
public class TrainInfoFragment extends STBaseFragment {
    private static final String DEFAULT_SHOT_PROFILE = "JUMP_SHOT";
    private static final String TAG = TrainInfoFragment.class.getName();
    private static final String THREE_PT_TRINING_PROFILE = "SET_SHOT";
    /**
     * Holds the same key string as the argument key in ActiveTrainFragment.
     */
    private static String ARG_SHOT_PROFILE_KEY = "ARG_SHOT_PROFILE_KEY";
    private SensorService sensorService;
    private String shotProfile;

    public static Bundle createArguments(String shotProfile) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOT_PROFILE_KEY, shotProfile);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getString falls back to the default for a missing key or a null value; the empty
            // check below also covers an empty string and a fragment with no arguments.
            shotProfile = getArguments().getString(ARG_SHOT_PROFILE_KEY, DEFAULT_SHOT_PROFILE);
        }
        if (TextUtils.isEmpty(shotProfile)) {
            shotProfile = DEFAULT_SHOT_PROFILE;
        }
        sensorService = SensorService.getSensorService(getActivity());
        TitleHelper.ensureTitle(this, getString(R.string.activity_train_title));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_train, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Button beginTraining = (Button) view.findViewById(R.id.begin_training_btn);
        beginTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enter sensor training
                if (sensorService.isWristConnected() && sensorService.isNetConnected()) {
                    // The service is switched to training mode with the chosen profile before the
                    // countdown opens; the countdown itself gets no fragment arguments, only an
                    // activity title.
                    sensorService.enterTrainingMode(shotProfile);
                    new FragmentContainerActivity.Builder(getActivity(), TrainCountdownFragment.class)
                            .setActivityTitle(getString(R.string.activity_train_countdown_title))
                            .startActivity();
                    // Finishing here means that back from later screens does not return to this
                    // info screen.
                    getActivity().finish();
                } else {
                    // No dialog is shown on a finishing activity; the user can press the button
                    // again after connecting.
                    if (!getActivity().isFinishing()) {
                        ConnectSensorsWizardDialogFragment dialogFragment = new ConnectSensorsWizardDialogFragment();
                        dialogFragment.show(getChildFragmentManager(), null);
                    }
                }

            }
        });

        ImageView image = (ImageView) view.findViewById(R.id.shooting_area_image);
        // Only SET_SHOT gets the three-point image; every other profile, including the default,
        // gets the standard area.
        if (THREE_PT_TRINING_PROFILE.equals(shotProfile)) {
            image.setImageResource(R.drawable.train_shoot_area_3pt);
        } else {
            image.setImageResource(R.drawable.train_shoot_area);
        }

    }
}
