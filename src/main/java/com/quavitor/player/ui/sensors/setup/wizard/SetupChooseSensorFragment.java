/*
 * Wizard variant of the sensor chooser: once a sensor is picked, it opens the next setup screen
 * for that sensor type in a new container activity and finishes the current one.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.sensors.setup.ChooseSensorFragment;

public class SetupChooseSensorFragment extends ChooseSensorFragment{


	@Override
	protected void onSensorChosen() {
		
		// The net sensor goes to the net step 3 screen and every other type goes to the wrist step
		// 3 screen; finishing after the start drops the chooser from the back stack.
		if(sensorType == QuaviTorConstants.SensorType.NET_SENSOR){
			new FragmentContainerActivity.Builder(getActivity(), NetSetupStep3Fragment.class)
				.setActivityTitle(getString(R.string.activity_setup_net_sensor_name))
				.startActivity();
			getActivity().finish();
		}else{
			new FragmentContainerActivity.Builder(getActivity(), WristSetupStep3Fragment.class)
				.setActivityTitle(getString(R.string.activity_setup_wrist_sensor_name))
				.startActivity();
			getActivity().finish();
		}
		
		
	}
	
	
	
}
