/*
 * A standalone screen with no extras that inflates activity_charge_message and wires its two
 * text-view buttons. Neither button passes data onward.
 */
package com.quavitor.player.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.ui.sensors.setup.wizard.SensorSetupMenuActivity;

/**
 * Provides two possible actions user can take: 1) return back.
 * 2) Continue setup with {@link com.quavitor.player.ui.sensors.setup.wizard.SensorSetupMenuActivity}
 */
public class ChargeMessageActivity extends FragmentActivity {

	/**
	 * Builds an explicit intent with no extras or flags and starts it from the given context.
	 */
	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ChargeMessageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_message);

		TextView backBtn = (TextView) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView continueBtn = (TextView) findViewById(R.id.continue_btn);
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Mixpanel.track("User clicks Continue button on Setup Profile");
				// This activity is not finished here, so leaving the setup menu returns to this
				// screen.
				startActivity(SensorSetupMenuActivity.createIntent(ChargeMessageActivity.this));
			}
		});
	}
}
