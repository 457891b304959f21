/*
 * Runs the wrist validation check. A button tap registers a listener with the sensor service,
 * posts a 15 second timeout and puts the service into validation mode on a background thread.
 * Pointing the wrist down cancels the timeout and shows an animation. endValidationMode then opens
 * the completed screen on success, or resets the views and opens the failure screen otherwise. The
 * timeout reports failure through that same method, and onDestroy removes both the timeout and the
 * listener.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class SetupValidateWristFragment extends STBaseFragment {
	
	private static final String TAG = SetupValidateWristFragment.class.getName();
	
	private SensorService sensorService;
	
	private View dialogMsg;
	private TextView descText;
	private ImageView descImage;
	private Button validateBtn;
	private VideoView animationView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorService = SensorService.getSensorService(getActivity());
		
	}
	
	/**
	 * Receives the sensor service callbacks. Each one checks isAdded first because getActivity()
	 * returns null once the fragment is detached, then moves its view work onto the main thread
	 * with runOnUiThread.
	 */
	private SensorService.wristOrientationListener wristOrientationListener = new SensorService.wristOrientationListener() {
		public void wristPointedDown() {
			if(!isAdded()){
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The wrist reached the down position, so the timeout is cancelled; from here
					// validation ends only when endValidationMode is called.
					validationCancel.removeCallbacks(cancelAction);
					validateBtn.setVisibility(View.INVISIBLE);
					dialogMsg.setVisibility(View.INVISIBLE);
					animationView.setVideoURI(Uri.parse("android.resource://"+ getActivity().getPackageName() + "/2131820551"));
					animationView.setVisibility(View.VISIBLE);
					animationView.start();
					descImage.setVisibility(View.INVISIBLE);
					descText.setText(R.string.attach_validation_step_2_desc);
				}
			});
		}

		public void endValidationMode(final boolean didCompleteValidation) {
			if(isAdded()){
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						stopWristValidation();
						// Success opens the completed screen with the wrist mode, which is where
						// the wrist setup flag gets set.
						if(didCompleteValidation){
							new FragmentContainerActivity.Builder(getActivity(), SensorSetupCompletedFragment.class)
								.setActivityTitle(getString(R.string.wrist_btn_title))
								.setFragmentArguments(SensorSetupCompletedFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR))
								.startActivity();
						}else{
							// Failure, from the service or from the timeout, returns the views to
							// their initial step 1 state and re-enables the button for another
							// attempt, then opens the failure screen.
							validationCancel.removeCallbacks(cancelAction);
							dialogMsg.setVisibility(View.INVISIBLE);
							descImage.setVisibility(View.VISIBLE);
							animationView.setVisibility(View.GONE);
							validateBtn.setVisibility(View.VISIBLE);
							descImage.setImageResource(R.drawable.wrist_validation_0);
							descText.setText(R.string.attach_validation_step_1_desc);
							validateBtn.setEnabled(true);
							new FragmentContainerActivity.Builder(getActivity(), SetupValidationFailedFragment.class)
								.setActivityTitle(getString(R.string.wrist_btn_title))
								.setFragmentArguments(SensorSetupCompletedFragment.createArguments(QuaviTorConstants.SensorType.WRIST_SENSOR))
								.startActivity();
						}						
					}
				});
			}
		}
		
		@Override
		public void startValidationMode(boolean started) {
			
		}
	};
	
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler validationCancel = new Handler();
	/**
	 * Posted for 15 seconds in startWristDownValidation; it is removed when the wrist points down,
	 * on failure, or in onDestroy.
	 */
	private Runnable cancelAction = new Runnable() {
		
		@Override
		public void run() {
			wristOrientationListener.endValidationMode(false);
		}
	};
	private void startWristDownValidation() {
		// Disabling the button keeps a second tap from registering again and posting a second
		// timeout while an attempt is running.
		validateBtn.setEnabled(false);
		dialogMsg.setVisibility(View.VISIBLE);
		descImage.setVisibility(View.VISIBLE);
		descImage.setImageResource(R.drawable.wrist_validation_0);
		// Registered before validation mode is entered, so a callback fired as soon as the service
		// enters that mode still arrives here.
		sensorService.setMyWristOrientationListener(wristOrientationListener);
		// Validation counts as failed if the wrist isn't pointed down within 15 seconds
		validationCancel.postDelayed(cancelAction, 15000);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				sensorService.enterWristValidationMode();
				return null;
			}

		}.execute();
	}

	private void stopWristValidation() {
		sensorService.setMyWristOrientationListener(null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pat_set_up_validate_wrist, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		dialogMsg = view.findViewById(R.id.dialog_msg);
		descText = (TextView) view.findViewById(R.id.setup_step_desc_label);
		descImage = (ImageView) view.findViewById(R.id.sensor_icon);
		validateBtn = (Button) view.findViewById(R.id.validation_btn);
		animationView = (VideoView) view.findViewById(R.id.animation_view);
		
		animationView.requestFocus();
		animationView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				animationView.start();
			}
		});
		
		dialogMsg.setVisibility(View.INVISIBLE);
		descImage.setVisibility(View.VISIBLE);
		animationView.setVisibility(View.GONE);
		descImage.setImageResource(R.drawable.wrist_validation_0);
		
		validateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWristDownValidation();
			}
		});
	}
	

	@Override
	public void onStart() {
		super.onStart();
		animationView.start();
	}
	
	@Override
	public void onStop() {
		animationView.stopPlayback();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		validationCancel.removeCallbacks(cancelAction);
		stopWristValidation();
		super.onDestroy();
	}
}
