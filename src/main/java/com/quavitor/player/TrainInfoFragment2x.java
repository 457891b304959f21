/*
 * Shows instructions for one training shot profile and starts training from it. createArguments
 * builds the bundle; onCreate reads the profile key (default JUMP_SHOT) and sets the title, and
 * onResume sets the title again. The start button first goes through the sensors-ready check. Only
 * when both the wrist and net sensors are connected does it put the sensor service into training
 * mode with the key and open the countdown screen in a container activity with the same arguments.
 * onViewCreated picks the three-point text and court image for SET_SHOT and the free-throw ones
 * for every other key.
 */
package com.quavitor.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.SensorsPanelFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.train.TrainCountdownFragment;
import com.quavitor.player.utils.ViewUtils;

public class TrainInfoFragment2x extends Fragment {

    private static final String TAG = TrainInfoFragment2x.class.getName();

    /**
     * Kept when there are no arguments or they lack the key.
     */
    private String shotProfileKey = "JUMP_SHOT";

    private SensorService sensorService;

    /**
     * Keys come from TrainingInfoArgument, so whatever reads this bundle must use the same enum.
     */
    public static Bundle createArguments(String shotProfileKey, String title) {

        Bundle bundle = new Bundle();
        bundle.putString(TrainingInfoArgument.SHOT_PROFILE_KEY.getKey(), shotProfileKey);
        bundle.putString(TrainingInfoArgument.TRAINING_INFO_TITLE.getKey(), title);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Fetched here so the start button's handler can check connections and switch modes later.
        sensorService = SensorService.getSensorService(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            initShotProfileKey(bundle);
            TitleHelper.ensureTitle(this, bundle.getString(TrainingInfoArgument.TRAINING_INFO_TITLE.getKey()));
            getArguments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The title is applied again on every resume, not only on creation.
            TitleHelper.ensureTitle(this, bundle.getString(TrainingInfoArgument.TRAINING_INFO_TITLE.getKey()));
        }
    }

    private void initShotProfileKey(Bundle bundle) {
        // Passing the current value as the default leaves it unchanged when the key is absent.
        shotProfileKey = bundle.getString(TrainingInfoArgument.SHOT_PROFILE_KEY.getKey(), shotProfileKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_train2x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.setup_sensor_train_first_screen_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsPanelFragment.performActionIfSensorsReady(TrainInfoFragment2x.this, new Runnable() {
                    @Override
                    public void run() {
                        // Even after the readiness check, both sensors must be connected;
                        // otherwise the tap does nothing.
                        if (sensorService.isWristConnected() && sensorService.isNetConnected()) {
                            sensorService.enterTrainingMode(shotProfileKey);
                            // The same arguments are passed on unchanged, so the countdown screen
                            // receives the same profile key and title.
                            new FragmentContainerActivity.Builder(getActivity(), TrainCountdownFragment.class)
                                    .setFragmentArguments(getArguments())
                                    .setHasActionBar(false)
                                    .startActivity();
                        }
                    }
                });
            }
        });

        // Only the exact key "SET_SHOT" gets the three-point court; the default JUMP_SHOT and any
        // other key get the free-throw version.
        if ("SET_SHOT".equals(shotProfileKey)) {
            ViewUtils.setText(view, R.id.train_action_description, this.getString(R.string.sensor_setup_train_third_points_throw_action_sub_title));
            ViewUtils.setImageResource(view, R.id.setup_train_shooting_area, R.drawable.setup_training_court_3pt);
        } else {
            ViewUtils.setText(view, R.id.train_action_description, this.getString(R.string.sensor_setup_train_free_throw_action_sub_title));
            ViewUtils.setImageResource(view, R.id.setup_train_shooting_area, R.drawable.setup_training_court);
        }
    }

    /**
     * Bundle keys shared by createArguments and the code that reads them; each key string equals
     * its constant's name.
     */
    public enum TrainingInfoArgument {
        SHOT_PROFILE_KEY("SHOT_PROFILE_KEY"),
        TRAINING_INFO_TITLE("TRAINING_INFO_TITLE");

        private String key;

        TrainingInfoArgument(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
