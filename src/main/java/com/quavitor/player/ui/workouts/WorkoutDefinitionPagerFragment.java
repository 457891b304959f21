/*
 * Shows workout definitions in a pager with a start button, and turns the chosen definition into a
 * new workout row before opening the countdown screen. A start comes either from the button, when
 * the ShootawayBLEUtility device or both sensors are connected, or from that utility's trigger
 * listener. The listener is registered in onViewCreated and cleared in onDestroyView. Both paths
 * meet in doStartWorkout, which a static in-progress flag guards so that only the first start
 * proceeds. The insert runs in the background; afterwards the countdown activity opens with the
 * new id and this activity finishes.
 */
package com.quavitor.player.ui.workouts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sensorlibrary.ShootawayBLEUtility;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

public class WorkoutDefinitionPagerFragment extends DetailsItemsPagerFragment {
	private SensorService sensorService;
	/**
	 * Static, so it is shared by all instances; it is reset to false each time a view is created.
	 */
	private static boolean isWorkoutInProgress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasSensorPanel(true);
		sensorService = SensorService.getSensorService(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset so that a newly created view can start a workout again.
		isWorkoutInProgress = false;
		actionBtn.setText(R.string.start_workout);

		ShootawayBLEUtility.getShootawayBLEUtility(getContext()).setShootAwayTriggerSessionListener(new ShootawayBLEUtility.ShootAwayTriggerSessionListener() {

			@Override

			public void workoutStarted() {
				// The start is posted to the UI thread, where doStartWorkout reads the pager and
				// the activity.
				if (!isWorkoutInProgress) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doStartWorkout();
						}
					});
				}
			}

			@Override
			public void workoutEnded() {
				//do nothing
			}

		});
	}

	@Override
	public void onDestroyView() {
		// Clearing the listener stops trigger callbacks from reaching a fragment whose view is
		// gone.
		ShootawayBLEUtility.getShootawayBLEUtility(getContext()).setShootAwayTriggerSessionListener(null);
		super.onDestroyView();
	}

	@Override
	protected void onActionBtnClicked() {
		if (isSensorConnected()) {
			doStartWorkout();
		} else {
			// Without a connection, the no-connection panel is shown instead of starting.
			showSensorsNoConnectionPanel();
		}
	}

	private void doStartWorkout() {
		// Ignores a second start, whether it comes from the button or the trigger.
		if (isWorkoutInProgress) {
			return;
		}

		Mixpanel.track("User starts a workout");
		// Set before the background insert, so a repeated call during the insert returns at once.
		isWorkoutInProgress = true;
		int currentPosition = pager.getCurrentItem();
		// The id of the page currently shown, or -1 if the cursor has no row there.
		final long workoutDefId = ((WorkoutDefinitionPagerAdapter) itemsPagerAdapter).getWorkoutDefId(currentPosition);
		final ContentValues cv = createNewWorkout(workoutDefId);
		final ContentResolver contentResolver = getActivity().getContentResolver();
		new AsyncTask<Void, Void, Long>() {
			@Override
			protected Long doInBackground(Void... values) {
				Uri insertedUri = contentResolver.insert(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class), cv);
				// parseId reads the trailing numeric segment of the returned URI as the new
				// workout id.
				return ContentUris.parseId(insertedUri);
			}

			@Override
			protected void onPostExecute(Long createdWorkoutId) {
				// If the fragment lost its activity during the insert, the new row is deleted so
				// the unused workout does not remain.
				if (getActivity() == null) {
					contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
						"_id = ? ", new String[] { String.valueOf(createdWorkoutId) });
					return;
				}
				new FragmentContainerActivity.Builder(getActivity(), DrillCountdownFragment.class)
						.setHasActionBar(false)
						.setFragmentArguments(DrillCountdownFragment.createArgumentsForActiveWorkout(createdWorkoutId))
						.startActivity();
				// Finishing removes the definitions screen from the back stack.
				getActivity().finish();
			}
		}.execute();

	}

	private boolean isSensorConnected() {
		// A connected ShootawayBLEUtility device is enough on its own; otherwise both the net and
		// wrist sensors must be connected.
		if (ShootawayBLEUtility.getShootawayBLEUtility(getContext()).isShootAwayConnected()) {
			return true;
		}
		return sensorService.isNetConnected() && sensorService.isWristConnected();
	}

	/**
	 * Builds a fresh workout row for the stored user. It starts now in epoch milliseconds, with
	 * zero makes and attempts, and every flag false: not completed, synced, local-only,
	 * shoot-around, manual or multiplayer.
	 */
	protected ContentValues createNewWorkout(long workoutDefinitionId) {
		ContentValues values = new ContentValues();
		values.put("IS_SYNCED", false);
		values.put("IS_COMPLETED", false);
		values.put("MAKE_COUNT", 0);
		values.put("ATTEMPT_COUNT", 0);

		values.put("DATE_TS_START", System.currentTimeMillis());
		values.put("WORKOUT_DEFINITION_ID", workoutDefinitionId);
		values.put("IS_LOCAL_ONLY", false);
		values.put("IS_SHOOT_AROUND", false);
		values.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
		values.put("USER_NAME", STSharedPreferences.getInstance(getActivity()).getUserName());
		values.put("IS_MANUAL", false);
		values.put("IS_MULTIPLAYER", false);

		return values;
	}

	@Override
	protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
		// Built without an assigned id, so the details fragments receive null.
		return new WorkoutDefinitionPagerAdapter(getChildFragmentManager());
	}

	@Override
	protected Uri getUri() {
		return QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutDefinitionTable.class);
	}

	@Override
	protected String[] getProjection() {
		// These names match the columns the adapter looks up in swapCursor.
		return new String[]{
				"SYSTEM_ID",
				"NAME",
				"DESCRIPTION",
				"VIDEO_URL"
		};
	}
}
