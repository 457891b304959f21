/*
 * Second net-sensor setup step. It embeds a SetupChooseSensorFragment set to net sensors as a
 * child fragment and labels the screen as step 2 of 4.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.ui.STBaseFragment;

public class NetSetupStep2Fragment extends STBaseFragment {

    private static final String TAG = NetSetupStep2Fragment.class.getName();

    public NetSetupStep2Fragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sensor_setup_choose_sensor_layout, container, false  );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the fragment is recreated, the child fragment manager restores the earlier child,
        // so this lookup finds it and no second copy is added.
        SetupChooseSensorFragment chooseSensorFragment = (SetupChooseSensorFragment) getChildFragmentManager().findFragmentById(R.id.choose_sensor_fragment_layout);

        if(chooseSensorFragment == null){
            chooseSensorFragment = new SetupChooseSensorFragment();
            // The arguments limit the embedded chooser to NET_SENSOR.
            chooseSensorFragment.setArguments(SetupChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.NET_SENSOR));

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.choose_sensor_fragment_layout,chooseSensorFragment)
                    .commit();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView stepNoLabel = (TextView) view.findViewById(R.id.setup_step_no_label);
        // Fills attach_step_counter with 2 and 4.
        stepNoLabel.setText(getString(R.string.attach_step_counter,2,4));
    }
}
