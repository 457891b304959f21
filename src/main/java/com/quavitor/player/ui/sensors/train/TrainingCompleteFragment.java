/*
 * Shows the training-complete screen. Its finish button clears the need-sensor-setup flag in the
 * registration flow, brings the main activity to the front and finishes this activity.
 */
package com.quavitor.player.ui.sensors.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;

public class TrainingCompleteFragment extends STBaseFragment {
    private static final String TAG = TrainingCompleteFragment.class.getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_training_complete, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button finish = (Button) view.findViewById(R.id.finish_training_btn);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The RegistrationFlow instance comes from the Lookup registry, and the flag is
                // cleared only when the user presses finish, not when the screen opens.
                Lookup.getInstance().lookup(RegistrationFlow.class).setNeedSensorsSetup(false);
                MainActivity.startActivityOnTop(getContext());
                // The activity is finished after main starts, so back does not return to this
                // screen.
                TrainingCompleteFragment.this.getActivity().finish();
            }
        });
    }


}
