/*
 * Failure screen for the wrist validation. It offers a retry that returns to the validation
 * activity, and two buttons that each open a guide video in a YouTubeFragment, with the video
 * address read from a string resource.
 */
package com.quavitor.player.ui.sensors.setup.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class SetupValidationFailedFragment extends STBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pat_set_up_validation_error, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Button tryAgainBtn = (Button) view.findViewById(R.id.try_again_btn);
		Button videoError1Btn = (Button) view.findViewById(R.id.video_error_1_btn);
		Button videoError2Btn = (Button) view.findViewById(R.id.video_error_2_btn);
		
		tryAgainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with SINGLE_TOP brings back an existing ValidateWristSensorActivity in
				// the task and finishes this failure screen and anything else above it, instead of
				// stacking a new validation screen.
				startActivity(ValidateWristSensorActivity.createIntent(getActivity(), Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		});
		
		videoError1Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each video button builds its own container activity; the two differ only in the
				// string resource that holds the video address.
				new FragmentContainerActivity.Builder(getActivity(), YouTubeFragment.class)
				.setFragmentArguments(YouTubeFragment.createArguments(getString(R.string.video_attach_wrist_3_sleeve_video_url)))
				.setActivityTitle(getString(R.string.activity_video_guide_title))
				.startActivity();
			}
		});
		
		videoError2Btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new FragmentContainerActivity.Builder(getActivity(), YouTubeFragment.class)
				.setFragmentArguments(YouTubeFragment.createArguments(getString(R.string.video_lift_wrist_up)))
				.setActivityTitle(getString(R.string.activity_video_guide_title))
				.startActivity();
			}
		});
	}
}
