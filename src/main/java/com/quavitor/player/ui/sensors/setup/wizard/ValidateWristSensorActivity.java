/*
 * Hosts the wrist validation step by inflating the generic fragment container layout and, on first
 * creation only, placing SetupValidateWristFragment in it; createIntent lets the failure screen
 * add launch flags to return here.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ContentContainerFragment;
import com.quavitor.player.ui.STBaseActivity;

public class ValidateWristSensorActivity extends STBaseActivity {
	
	public static Intent createIntent(Context context){
		return createIntent(context, 0);
	}
	
	public static Intent createIntent(Context context, int flags){
		Intent intent = new Intent(context, ValidateWristSensorActivity.class);
		// Zero or negative flags are not applied.
		if(flags > 0){
			intent.setFlags(flags);
		}
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_container);
		
		ContentContainerFragment contentFragment = (ContentContainerFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.content_fragment);

        // Skipped on recreation, when the container already holds its restored content.
        if (savedInstanceState == null) {
            contentFragment.setContent(SetupValidateWristFragment.class.getName(), null, SetupValidateWristFragment.class.getName());
		}
	}

}
