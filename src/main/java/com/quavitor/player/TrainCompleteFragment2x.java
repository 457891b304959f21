/*
 * Shows a training-complete screen. After seven seconds it clears the sensor-setup flag in the
 * registration flow, opens the main activity on top and finishes its host activity.
 */
package com.quavitor.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;

public class TrainCompleteFragment2x extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_complete2x, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment has been detached before the delay ends, getActivity is null and
                // nothing happens.
                if (getActivity() != null) {
                    Lookup.getInstance().lookup(RegistrationFlow.class).setNeedSensorsSetup(false);
                    MainActivity.startActivityOnTop(getContext());
                    getActivity().finish();
                }
            }
        }, 7000);
    }
}
