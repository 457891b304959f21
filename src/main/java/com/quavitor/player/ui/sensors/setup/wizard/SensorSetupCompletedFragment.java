/*
 * Final screen of the sensor setup wizard. It reads a sensor mode from its arguments, shows the
 * matching icon and congratulation text, and records in shared preferences that setup for that
 * sensor is done. The action bar hides its Up and home navigation, and the done button returns to
 * the setup menu activity.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class SensorSetupCompletedFragment extends STBaseFragment {

	/**
	 * Key shared by createArguments and onViewCreated. Both must use the same key, or the mode
	 * reads as the Bundle default of 0.
	 */
	private static String ARG_SENSORS_MODE = "ARG_SENSORS_MODE";
	
	/**
	 * Builds the arguments read in onViewCreated. The mode is compared against
	 * QuaviTorConstants.SensorType values.
	 */
	public static Bundle createArguments(int sensorMode){
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SENSORS_MODE, sensorMode);
		return bundle;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pat_set_up_completed, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		int sensorMode = getArguments().getInt(ARG_SENSORS_MODE);
		
		ImageView icon = (ImageView) view.findViewById(R.id.sensor_icon);
		TextView description = (TextView) view.findViewById(R.id.completed_desc);
		Button done = (Button) view.findViewById(R.id.next_btn);
		
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with SINGLE_TOP finishes every activity above an existing menu
				// activity in the task and hands this intent to that instance instead of creating
				// another.
				startActivity(SensorSetupMenuActivity.createIntent(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		});
		
		// Only the wrist and net modes change the screen and set a completion flag. Any other
		// value keeps the layout's defaults and records nothing.
		if(sensorMode == QuaviTorConstants.SensorType.WRIST_SENSOR){
			icon.setImageResource(R.drawable.attach_wrist_6);
			description.setText(R.string.attach_congrats_wrist_text);
			STSharedPreferences.getInstance(getActivity()).setWristSetupCompleted(true);
		}else if(sensorMode == QuaviTorConstants.SensorType.NET_SENSOR){
			icon.setImageResource(R.drawable.net_sensor_success);
			description.setText(R.string.attach_congrats_net_text);
			STSharedPreferences.getInstance(getActivity()).setNetSetupCompleted(true);
		}
	}
}
