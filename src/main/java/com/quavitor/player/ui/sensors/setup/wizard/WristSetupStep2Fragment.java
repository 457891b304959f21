/*
 * Second wrist setup step. It embeds a SetupChooseSensorFragment, set up for the wrist sensor, as
 * a child fragment and labels the screen as step 2 of 4; picking a sensor in that child moves the
 * wizard on.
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

public class WristSetupStep2Fragment extends STBaseFragment {
	
	private static final String TAG = WristSetupStep2Fragment.class.getName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor_setup_choose_sensor_layout, container, false);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SetupChooseSensorFragment sensorListLocal = (SetupChooseSensorFragment) getChildFragmentManager().findFragmentById(R.id.choose_sensor_fragment_layout);
		// The child fragment manager restores an existing chooser after recreation, so a new one
		// is added only when none is found, which avoids two choosers in the container.
		if (sensorListLocal == null) {
			sensorListLocal = new SetupChooseSensorFragment();
			sensorListLocal.setArguments(SetupChooseSensorFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR));
			getChildFragmentManager().beginTransaction().add(R.id.choose_sensor_fragment_layout, sensorListLocal).commit();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView stepNoLabel = (TextView) view.findViewById(R.id.setup_step_no_label);
		stepNoLabel.setText(getString(R.string.attach_step_counter, 2, 4));
	}
}
