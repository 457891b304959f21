/*
 * First of four wrist setup steps. It shows the step number and description, loops an
 * instructional animation in a VideoView, and offers a guide video and a next button that opens
 * step 2 in a new container activity. The animation's URI is set once when the view is created,
 * and playback starts in onStart and stops in onStop.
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

public class WristSetupStep1Fragment extends STBaseFragment {
	

	/**
	 * Kept as a field because onStart and onStop control its playback after onViewCreated has set
	 * it up.
	 */
	private VideoView animationView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sensor_setup_animated_wizard_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView stepNoLabel = (TextView) view.findViewById(R.id.setup_step_no_label);
		TextView stepDescLabel = (TextView) view.findViewById(R.id.setup_step_desc_label);
		
		Button nextBtn = (Button) view.findViewById(R.id.next_btn);
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new FragmentContainerActivity.Builder(getActivity(), WristSetupStep2Fragment.class)
					.setActivityTitle(getString(R.string.activity_setup_wrist_sensor_name))
					.startActivity();
			}
		});
		
		animationView = (VideoView) view.findViewById(R.id.animation_view);
		// The URI is built from the app's package name and a fixed number.
		animationView.setVideoURI(Uri.parse("android.resource://"+ getActivity().getPackageName() + "/2131820550"));
		animationView.requestFocus();
		// Restarting on completion makes the clip loop while the screen is shown.
		animationView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				animationView.start();
			}
		});
		
		Button videoBtn = (Button) view.findViewById(R.id.video_btn);
		stepDescLabel.setText(R.string.attach_wrist_step_1_desc);
		// Fills the step counter format string with 1 of 4.
		stepNoLabel.setText(getString(R.string.attach_step_counter, 1, 4));
		videoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the guide video in a YouTubeFragment, with its address read from a string
				// resource.
				new FragmentContainerActivity.Builder(getActivity(), YouTubeFragment.class)
				.setFragmentArguments(YouTubeFragment.createArguments(getString(R.string.video_attach_wrist_1_video_url)))
				.setActivityTitle(getString(R.string.activity_video_guide_title))
				.startActivity();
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
}
