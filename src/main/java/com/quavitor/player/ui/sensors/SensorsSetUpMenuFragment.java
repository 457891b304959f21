/*
 * Shows a menu of three sensor setup steps (wrist, net and training), each opening its own screen
 * in a FragmentContainerActivity. Completion flags in STSharedPreferences are reset on first
 * creation and read on every resume. Finished steps are marked selected, and each later step is
 * unlocked only in order: net needs wrist, and training needs both. Once all three flags are set,
 * it clears the need-setup flag and finishes the hosting activity.
 */
package com.quavitor.player.ui.sensors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.wizard.NetSetupStep1Fragment;
import com.quavitor.player.ui.sensors.setup.wizard.WristSetupStep1Fragment;
import com.quavitor.player.ui.sensors.train.TrainInfoFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class SensorsSetUpMenuFragment extends STBaseFragment {
    private Button wristBtn;
    private Button trainingBtn;
    private Button netBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resets only on a fresh start, not on recreation from saved state, so progress made in
        // the step screens survives recreation of this fragment.
        if (savedInstanceState == null){
            STSharedPreferences sharedPreferences = STSharedPreferences.getInstance(getActivity());
            sharedPreferences.setWristSetupCompleted(false);
            sharedPreferences.setNetSetupCompleted(false);
            sharedPreferences.setTrainCompleted(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensors_set_up_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wristBtn = (Button) view.findViewById(R.id.wrist_btn);
        netBtn = (Button) view.findViewById(R.id.net_btn);
        trainingBtn = (Button) view.findViewById(R.id.training_btn);

        // Each step runs in a separate activity. Returning from it triggers onResume, which
        // re-reads the flags.
        wristBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(),
                        WristSetupStep1Fragment.class)
                        .setActivityTitle(getString(R.string.wrist_btn_title))
                        .startActivity();
            }
        });
        netBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(),
                        NetSetupStep1Fragment.class)
                        .setActivityTitle(getString(R.string.net_btn_title))
                        .startActivity();
            }
        });
        trainingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(),
                        TrainInfoFragment.class)
                        .setActivityTitle(getString(R.string.activity_train_title))
                        .startActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUIState();
    }

    /**
     * Example: wrist done, net and training not done. The wrist button is selected, net is
     * enabled, training stays disabled, and nothing finishes.
     */
    private void updateUIState() {
        STSharedPreferences sharedPreferences = STSharedPreferences.getInstance(getActivity());
        boolean wristC = sharedPreferences.isWristSetupCompleted();
        boolean netC = sharedPreferences.isNetSetupCompleted();
        boolean trainC = sharedPreferences.isTrainCompleted();

        wristBtn.setSelected(wristC);
        netBtn.setSelected(netC);
        trainingBtn.setSelected(trainC);
        netBtn.setEnabled(wristC);
        // Enabling follows the step order; the flags themselves are not checked against each
        // other.
        trainingBtn.setEnabled(netC && wristC);

        // All three flags are required; as soon as they are, the screen closes on that same
        // resume.
        if (wristC && netC && trainC){
            STSharedPreferences.getInstance(getActivity()).setNeedSetupSensors(false);
            getActivity().finish();
        }
    }
}
