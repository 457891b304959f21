/*
 * Pages through drill definitions and starts a drill workout for the current page, either from the
 * action button once a sensor setup is connected or from a start trigger sent by the BLE utility.
 * Starting inserts a new workout row on a background thread, then opens the countdown screen for
 * that workout id and finishes the hosting activity. A static flag, reset whenever the view is
 * created, keeps the button and the trigger from starting two workouts.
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

public class DrillsDefinitionDetailsPagerFragment extends DetailsItemsPagerFragment {
    /**
     * Reports the net and wrist sensor connections checked by isSensorConnected.
     */
    private SensorService sensorService;

    /**
     * Static, so it is shared by every instance of this fragment and outlives the instance that
     * set it.
     */
    private static boolean isWorkoutInProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSensorPanel(true);

        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBtn.setText(R.string.start_drill);

        // Reset here so a rebuilt view can start a drill again.
        isWorkoutInProgress = false;

        ShootawayBLEUtility.getShootawayBLEUtility(getContext())
            .setShootAwayTriggerSessionListener(new ShootawayBLEUtility.ShootAwayTriggerSessionListener() {
                @Override
                public void workoutStarted() {
                    // The start is posted to the main thread; doStartWorkout checks the flag again
                    // there, and that second check decides when two triggers arrive close
                    // together.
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

                }
            });
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is destroyed, so the shared BLE utility stops calling into this
        // fragment.
        ShootawayBLEUtility.getShootawayBLEUtility(getContext())
            .setShootAwayTriggerSessionListener(null);
        super.onDestroyView();
    }

    public void doStartWorkout() {
        if (isWorkoutInProgress) {
            return;
        }
        // Set before the insert begins, so a second tap or trigger during the background work
        // returns early.
        isWorkoutInProgress = true;
        Mixpanel.track("User starts a drill");
        int viewPagerPosition = pager.getCurrentItem();
        final String drillDefinitionId =
            ((DrillsPagerAdapter) this.itemsPagerAdapter).getDrillDefId(viewPagerPosition);

        final ContentValues values = createNewWorkout(drillDefinitionId);
        final ContentResolver contentResolver = getActivity().getContentResolver();
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                Uri uri = contentResolver.insert(
                    QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                    values
                );

                // parseId reads the new row id from the last segment of the returned URI.
                return ContentUris.parseId(uri);
            }

            @Override
            protected void onPostExecute(Long workoutId) {
                // If the fragment has been detached by now, the just-inserted workout is deleted,
                // so no unstarted workout row remains.
                if (getActivity() == null) {
                    contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                        "_id = ? ", new String[] { String.valueOf(workoutId) });
                    return;
                }
                new FragmentContainerActivity.Builder(getActivity(), DrillCountdownFragment.class)
                    .setHasActionBar(false)
                    .setFragmentArguments(DrillCountdownFragment.createArgumentsForActiveWorkout(workoutId))
                    .startActivity();

                // The hosting activity is finished, so returning from the countdown does not land
                // back on this pager.
                getActivity().finish();
            }
        }.execute();
    }

    @Override
    protected void onActionBtnClicked() {
        // A connected BLE device alone is enough; otherwise both the net and the wrist sensors
        // must be connected, or the no-connection panel is shown.
        if (isSensorConnected()) {
            doStartWorkout();
        } else {
            showSensorsNoConnectionPanel();
        }
    }

    private boolean isSensorConnected() {
        if (ShootawayBLEUtility
                .getShootawayBLEUtility(getContext())
                .isShootAwayConnected()){
            return true;
        }

        // A missing sensor of either kind fails the check: a connected net with no wrist sensor
        // gives false.
        if (!sensorService.isNetConnected() || !sensorService.isWristConnected()) {
            return false;
        }

        return true;
    }

    /**
     * Builds a fresh workout row: not completed, not synced, zero counts, a start time in epoch
     * milliseconds, and the current user from shared preferences.
     */
    protected ContentValues createNewWorkout(String drillDefinitionId) {
        ContentValues workoutValues = new ContentValues();
        workoutValues.put("IS_SYNCED", false);
        workoutValues.put("IS_COMPLETED", false);
        workoutValues.put("MAKE_COUNT", 0);
        workoutValues.put("ATTEMPT_COUNT", 0);
        workoutValues.put("DATE_TS_START", System.currentTimeMillis());
        workoutValues.put("DRILL_DEFINITION_ID", drillDefinitionId);
        workoutValues.put("IS_LOCAL_ONLY", false);
        workoutValues.put("IS_SHOOT_AROUND", false);
        workoutValues.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
        workoutValues.put("USER_NAME", STSharedPreferences.getInstance(getActivity()).getUserName());
        workoutValues.put("IS_MANUAL", false);
        workoutValues.put("IS_MULTIPLAYER", false);

        return workoutValues;
    }

    @Override
    protected FragmentStatePagerCursorAdapter createItemsPagerAdapter() {
        return new DrillsPagerAdapter(getChildFragmentManager(), false, null);
    }

    @Override
    protected Uri getUri() {
        return QuaviTorContract.contentUriNoNotify(QuaviTorContract.DrillDefinitionTable.class);
    }

    @Override
    protected String[] getProjection() {
        // The columns requested for the drill definition cursor that backs the pager.
        return new String[] {
            "SYSTEM_ID",
            "NAME",
            "VIDEO_URL"
        };
    }
}
