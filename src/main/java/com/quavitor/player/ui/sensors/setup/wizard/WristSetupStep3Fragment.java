/*
 * Third wrist setup step. It loops one of two animations, sleeve or wristband, and a toggle button
 * whose label names the other mode switches between them. The chosen mode lives in a field that
 * starts as wristband, survives recreation through onSaveInstanceState, and is applied by updateUI
 * on every resume and every toggle. Next opens step 4, and the video button opens a guide video.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class WristSetupStep3Fragment extends STBaseFragment {

	/**
	 * Key under which the current mode is saved and restored.
	 */
	private static final String KEY_ANIMATION_MODE = "KEY_ANIMATION_MODE";
	private static final int MODE_SLEEVE_SETUP = 1;
	private static final int MODE_WRISTBAND_SETUP = 2;
	
	private Button switchModeBtn; 
	private VideoView animationView;
	
	/**
	 * Starts as wristband on a fresh screen and is replaced by the saved value when the fragment
	 * is recreated.
	 */
	private int mode = MODE_WRISTBAND_SETUP;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			mode = savedInstanceState.getInt(KEY_ANIMATION_MODE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wrist_setup_step_3, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView stepNoLabel = (TextView) view.findViewById(R.id.setup_step_no_label);
		TextView stepDescLabel = (TextView) view.findViewById(R.id.setup_step_desc_label);
		
		animationView = (VideoView) view.findViewById(R.id.animation_view);
		animationView.requestFocus();
		// Restarting on completion keeps whichever clip is loaded looping.
		animationView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				animationView.start();
			}
		});
		
		Button nextBtn = (Button) view.findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FragmentContainerActivity.Builder(getActivity(), WristSetupStep4Fragment.class)
					.setActivityTitle(getString(R.string.activity_setup_wrist_sensor_name))
					.startActivity();
			}
		});
		
		switchModeBtn = (Button) view.findViewById(R.id.animation_mode_switch_btn);
		switchModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMode();
			}
		});
		
		Button videoBtn = (Button) view.findViewById(R.id.video_btn);
		stepDescLabel.setText(R.string.attach_wrist_step_3_desc);
		stepNoLabel.setText(getString(R.string.attach_step_counter, 3, 4));
		videoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FragmentContainerActivity.Builder(getActivity(), YouTubeFragment.class)
				.setFragmentArguments(YouTubeFragment.createArguments(getString(R.string.video_attach_wrist_3_video_url)))
				.setActivityTitle(getString(R.string.activity_video_guide_title))
				.startActivity();
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Setting the URI again here reloads the clip after onStop released it with stopPlayback,
		// and applies a mode restored from saved state.
		updateUI();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_ANIMATION_MODE, mode);
	}

	private void switchMode() {
		// Toggle: sleeve becomes wristband, and any other value, including the default, becomes
		// sleeve.
		if(mode == MODE_SLEEVE_SETUP){
			mode = MODE_WRISTBAND_SETUP;
		}else{
			mode = MODE_SLEEVE_SETUP;
		}
		
		updateUI();
	}
	
	private void updateUI(){
		if(mode == MODE_SLEEVE_SETUP){
			// Each mode loads its clip from a URI built from the package name and a fixed number,
			// and the button text names the mode the next tap switches to.
			animationView.setVideoURI(Uri.parse("android.resource://"+ getActivity().getPackageName() + "/2131820548"));
			animationView.start();
			switchModeBtn.setText(R.string.wrist_band_setup_btn);
		}else{
			animationView.setVideoURI(Uri.parse("android.resource://"+ getActivity().getPackageName() + "/2131820549"));
			animationView.start();
			switchModeBtn.setText(R.string.sleeve_setup_btn);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so updateUI's setVideoURI and start come after this call
		// and decide which clip plays.
		animationView.start();
	}
	
	@Override
	public void onStop() {
		animationView.stopPlayback();
		super.onStop();
	}
}
