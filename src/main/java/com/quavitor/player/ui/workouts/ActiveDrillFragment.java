/*
 * Runs one drill of a workout, or a single drill, from sensor events and saves its results when it
 * ends. The loaders run in a fixed order: the drill details load first, then the drill
 * definition's ordered shot locations, and sensor listening starts only once those locations are
 * ready. Wrist, net and shoot-away events add attempts and makes to the shared shots list, the
 * totals and the current location's counts, and the location advances each time its target is met.
 * On completion a background task writes the drill, its shots, the workout totals, a history row
 * for a last drill and per-location summaries, then opens a results screen. Both dialogs call back
 * into this fragment to resume the timer or to end, save or delete.
 */
package com.quavitor.player.ui.workouts;

import static com.quavitor.player.db.QuaviTorContract.contentUri;
import static com.quavitor.player.db.QuaviTorContract.contentUriNoNotify;
import static com.quavitor.player.db.QuaviTorContract.getTableName;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.App;
import com.quavitor.player.ArcView;
import com.quavitor.player.DrillResultsFragment2x;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.WorkoutResultsSummaryPagerFragment2x;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.containerutils.FragmentContainerActivityBuilder2x;
import com.quavitor.player.db.QuaviTorContract.DrillDefinitionTable;
import com.quavitor.player.db.QuaviTorContract.DrillDetailsJoin;
import com.quavitor.player.db.QuaviTorContract.DrillShotDetailsTable;
import com.quavitor.player.db.QuaviTorContract.DrillTable;
import com.quavitor.player.db.QuaviTorContract.PlayerAssignedTable;
import com.quavitor.player.db.QuaviTorContract.ShotSummaryTable;
import com.quavitor.player.db.QuaviTorContract.ShotTable;
import com.quavitor.player.db.QuaviTorContract.WorkoutDefinitionTable;
import com.quavitor.player.db.QuaviTorContract.WorkoutDrillHistoryTable;
import com.quavitor.player.db.QuaviTorContract.WorkoutDrillsDefinitionsTable;
import com.quavitor.player.db.QuaviTorContract.WorkoutTable;
import com.quavitor.player.obj.ShotDetails;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.ui.SensorFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.log.Log;

import java.util.ArrayList;
import java.util.Locale;

public class ActiveDrillFragment extends SensorFragment {
    private static final String TAG = ActiveDrillFragment.class.getName();

    /**
     * Bundle keys for the shot list and the points total; the make and attempt counts are not
     * saved because restoreState rebuilds them from the shots.
     */
    private final static String EXTRA_SHOTS = "EXTRA_SHOTS";
    private final static String EXTRA_POINTS = "EXTRA_POINTS";

    /**
     * Argument key holding the drill table row id; written by createArguments and read in
     * onCreate.
     */
    private final static String ARG_ACTIVE_DRILL_ID = "ARG_ACTIVE_DRILL_ID";

    /**
     * Key that passes the workout definition id from the details loader result to the drill count
     * loader.
     */
    private static final String LOADER_ARG_WORKOUT_DEF_ID = "LOADER_ARG_WORKOUT_DEF_ID";

    /**
     * Aliases for the columns of the details join query, so onLoadFinished can find each column by
     * name even where tables share column names.
     */
    private final static String COLUMN_DRILL_NO = "COLUMN_DRILL_NO";
    private final static String COLUMN_WORKOUT_ID = "COLUMN_WORKOUT_ID";
    private final static String COLUMN_WORKOUT_DEF_ID = "COLUMN_WORKOUT_DEF_ID";
    private final static String COLUMN_WORKOUT_DEF_NAME = "COLUMN_WORKOUT_DEF_NAME";
    private final static String COLUMN_WORKOUT_MAKE_COUNT = "COLUMN_WORKOUT_MAKE_COUNT";
    private final static String COLUMN_WORKOUT_ATTEMPT_COUNT = "COLUMN_WORKOUT_ATTEMPT_COUNT";
    private final static String COLUMN_WORKOUT_POINTS = "COLUMN_WORKOUT_POINTS";
    private final static String COLUMN_WORKOUT_DURATION = "COLUMN_WORKOUT_DURATION";
    private final static String COLUMN_WORKOUT_START_TIME = "COLUMN_WORKOUT_START_TIME";
    private final static String COLUMN_WORKOUT_VIRTUAL_CAMP_ID = "COLUMN_WORKOUT_VIRTUAL_CAMP_ID";
    private final static String COLUMN_DRILL_DEF_ID = "COLUMN_DRILL_DEF_ID";
    private final static String COLUMN_DRILL_DEF_NAME = "COLUMN_DRILL_DEF_NAME";
    private final static String COLUMN_DRILL_DEF_MEASURE_VALUE = "COLUMN_DRILL_DEF_MEASURE_VALUE";
    private final static String COLUMN_DRILL_DEF_IS_FREE_THROW = "COLUMN_DRILL_DEF_IS_FREE_THROW";

    /**
     * Loader ids; callback picks its query and its result handling by these values.
     */
    private static final int LOADER_LOAD_SHOTS = 3;
    private static final int LOADER_LOAD_WORKOUTDEF_DRILLDEF_COUNT = 2;
    private static final int LOADER_LOAD_ACTIVE_DRILL_DETAILS = 1;

    private TextView minCounterField,
            secCounterField,
            msCounterField,
            zoneNameField,
            drillNameField,
            workoutNameField,
            makesField,
            madeShotsField,
            attemptsField;

    private Button endBtn,
            completeDrillBtn;

    private ArcView progressView;

    /**
     * Row id of the drill being played; -1 when the arguments lack it.
     */
    private long activeDrillId;
    //rowId
    private long activeWorkoutId;
    /**
     * Definition id of the drill, read from the details query; it is the selection argument of the
     * shots loader and is stored in the history row.
     */
    private String drillDefinitionId;
    private long workoutDefId;

    /**
     * Workout definition name, or the drill name for a single drill; saved as NAME in the history
     * row.
     */
    private String workoutDrillName;
    /**
     * Attempt and make counts for the location the iterator points at; replaced with a fresh
     * summary on each advance and tested by isCurrentLocationFinished.
     */
    private ShotResultSummary currentLocationResult;
    /**
     * Totals for this drill only; the stored workout totals are added to them only when saving.
     */
    private int totalAttemptCount = 0;
    private int totalMakeCount = 0;
    private int totalPoints = 0;
    //for prefilled activity
    private int workoutAttemptCount = 0;
    /**
     * Workout totals from earlier drills, read from the workout row; workoutDuration is in
     * seconds, matching the duration / 1000 added to it when saving.
     */
    private int workoutMakeCount = 0;
    private int workoutPoints = 0;
    private int workoutDuration = 0;
    private long workoutStartTime;
    private int currentDrillNo;
    private long virtualCampId;
    /**
     * Starts true and becomes false only when the drill count loader finds later drills, so a
     * drill ended before that loader returns is saved as the last one.
     */
    private boolean isLastDrill = true;
    private boolean isSingleDrill;

    /**
     * Every attempt of this drill in order; the last element is the shot a scored or net event
     * marks as made.
     */
    private ArrayList<ShotDetails> shots = new ArrayList<>();

    /**
     * Walks the drill definition's shot rows, giving the current location, its zone, measure type
     * and target value.
     */
    private ShotCursorIterator shotsCursorIterator = new ShotCursorIterator();

    /**
     * True while an attempt waits up to 3 seconds for a make; completeCurrentShot clears it.
     */
    private boolean isWaitingForNetSensor = false;

    @Override
    protected void onShootAwayAttempt(String sensorAddress) {
        //unused
    }

    @Override
    protected void onShootAwayScored(String sensorAddress) {
        //unused
    }

    /**
     * Installs the timer tick on the foreground helper; each tick adds the wall-clock time since
     * the previous tick to duration, redraws the counter and posts itself again 100 ms later.
     */
    @Override
    public void onBind() {
        foreground.timeRunnable = new Runnable() {
            @Override
            public void run() {
                long currSysTime = System.currentTimeMillis();

                // A zero previous time means the first tick, so the delta is made 0 rather than
                // the full current epoch time.
                if (0 == prevTimerCallTime) {
                    prevTimerCallTime = currSysTime;
                }

                // Example: previous tick at 1,000 ms and this one at 1,105 ms adds 105 ms, so late
                // ticks still keep the total right.
                duration += currSysTime - prevTimerCallTime;

                showDuration(duration);

                prevTimerCallTime = currSysTime;

                handler.postDelayed(foreground.timeRunnable, 100L);
            }
        };
    }

    /**
     * Builds the argument bundle that onCreate reads to find the drill row.
     */
    public static Bundle createArguments(long drillId) {
        Bundle args = new Bundle();
        args.putLong(ARG_ACTIVE_DRILL_ID, drillId);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDrillId = this.getArguments().getLong(ARG_ACTIVE_DRILL_ID, -1);
    }

    /**
     * Restores the timer fields, the shot list and points, then rebuilds the make and attempt
     * totals and the current location's counts by walking the shots from last to first.
     */
    @Override
    protected void restoreState(@NonNull Bundle savedInstanceData) {
        super.restoreState(savedInstanceData);

        startTime = savedInstanceData.getLong("EXTRA_START_TIME");
        duration = savedInstanceData.getLong("EXTRA_DURATION");
        isTimerRunning = savedInstanceData.getBoolean("EXTRA_IS_TIMER_RUNNING");
        prevTimerCallTime = savedInstanceData.getLong("EXTRA_TIMER_CALL_TIME");
        shots = savedInstanceData.getParcelableArrayList(EXTRA_SHOTS);
        totalPoints = savedInstanceData.getInt(EXTRA_POINTS);
        totalMakeCount = 0;
        totalAttemptCount = 0;

        // With no shots, currentLocationResult stays null here and is created once the shot
        // locations load.
        if (!shots.isEmpty()) {
            final int lastShotLocation = shots.get(shots.size() - 1).getShotLocation();

            currentLocationResult = new ShotResultSummary();
            currentLocationResult.setLocation(lastShotLocation);

            // Only the trailing run of shots at the last location counts toward the current
            // location; the first different location walking back ends it. Example: locations
            // 5,5,7,7,7 with makes at indexes 1 and 3 give the current location 7 with 3 attempts
            // and 1 make, and totals of 5 attempts and 2 makes.
            boolean currentLocation = true;
            for (int i = shots.size() - 1; i >= 0; i--) {
                ShotDetails shot = shots.get(i);
                if (currentLocation) {
                    if (shot.getShotLocation() == lastShotLocation) {
                        currentLocationResult.setAttemptCount(currentLocationResult.getAttemptCount() + 1);
                        if (shot.isMake()) {
                            currentLocationResult.setMakeCount(currentLocationResult.getMakeCount() + 1);
                        }
                    } else {
                        currentLocation = false;
                    }
                }
                if (shot.isMake()) {
                    totalMakeCount++;
                }
                totalAttemptCount++;
            }
        }
    }

    /**
     * Counts the runs of consecutive equal locations in the shots and returns the index of the
     * last run, which is used as the iterator position of the location in progress. Example:
     * locations 5,5,7,7,3 form three runs and return 2; an empty list gives -1, clamped to 0.
     */
    private int getCurrentLocationOrderNo() {
        int prevLocation = -1;
        int result = -1;
        for (ShotDetails shot : shots) {
            int location = shot.getShotLocation();
            if (location != prevLocation) {
                result++;
                prevLocation = location;
            }
        }
        // min return 0
        return Math.max(0, result);
    }

    /**
     * Saves the shot list and points; restoreState reads them back and derives the other counts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(EXTRA_SHOTS, shots);
        outState.putInt(EXTRA_POINTS, totalPoints);

        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_drill, container, false);
    }

    /**
     * Finds the views, wires the end and complete buttons, the counter tap and the back key, shows
     * the current duration, and starts the details loader that begins the loading chain.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = (ArcView) view.findViewById(R.id.progressView);
        minCounterField = (TextView) view.findViewById(R.id.court_min);
        secCounterField = (TextView) view.findViewById(R.id.court_sec);
        msCounterField = (TextView) view.findViewById(R.id.court_millisec);
        zoneNameField = (TextView) view.findViewById(R.id.zone_name_text_view);
        makesField = (TextView) view.findViewById(R.id.makes_text_view);
        workoutNameField = (TextView) view.findViewById(R.id.workout_name_text_view);
        drillNameField = (TextView) view.findViewById(R.id.drill_name_text_view);

        madeShotsField = (TextView) view.findViewById(R.id.shots_made);
        attemptsField = (TextView) view.findViewById(R.id.attempts);

        completeDrillBtn = (Button) view.findViewById(R.id.complete_next_button);

        endBtn = (Button) view.findViewById(R.id.end_workout_button);
        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-shots dialog gets the workout flag unless this is a single drill, so
                // its positive button ends the whole workout when the drill belongs to one.
                if (totalAttemptCount > 0) {
                    // shots were taken, so confirm and save results
                    askToEndWorkout();
                } else {
                    pauseTimer(false);
                    // Dialogs are shown only while the activity is not finishing.
                    if (!getActivity().isFinishing()) {
                        EmptyShotsAlertDialogFragment.newInstance(getActivity(), !isSingleDrill)
                                .show(getChildFragmentManager(), null);
                    }
                }
            }
        });

        // Tapping the counter area pauses a running timer or starts or resumes a stopped one.
        view.findViewById(R.id.counter_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTimerRunning) {
                    pauseTimer(true);
                } else {
                    startOrResumeTimer();
                }
            }
        });

        // Shows a restored duration at once instead of waiting for the first timer tick.
        showDuration(duration);

        // Starts the chain: the details result triggers the drill count and shots loaders.
        getLoaderManager().restartLoader(LOADER_LOAD_ACTIVE_DRILL_DETAILS, null, callback);

        // Default label; the drill count loader switches it to the next drill label when more
        // drills follow.
        completeDrillBtn.setText(R.string.complete_drill);
        completeDrillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no attempts the dialog is built with isWorkout false, so its positive
                // button goes to completeOrDeleteDrill.
                if (totalAttemptCount > 0) {
                    // shots were taken, so confirm and save results
                    askToEndDrill();
                } else {
                    pauseTimer(false);
                    if (!getActivity().isFinishing()) {
                        EmptyShotsAlertDialogFragment.newInstance(getActivity(), false)
                                .show(getChildFragmentManager(), null);
                    }
                }
            }
        });

        // The view must be focusable in touch mode to receive key events; the back key acts like
        // the end button.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of back is handled and consumed; key-down and other keys are
                // returned as unhandled.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (totalAttemptCount > 0) {
                        // shots were taken, so confirm and save results
                        askToEndWorkout();
                    } else {
                        pauseTimer(false);
                        if (!getActivity().isFinishing()) {
                            EmptyShotsAlertDialogFragment.newInstance(getActivity(), !isSingleDrill)
                                    .show(getChildFragmentManager(), null);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Pauses the timer and asks to end the drill; a yes calls complete and a no resumes the timer.
     */
    private void askToEndDrill() {
        pauseTimer(false);
        if (!getActivity().isFinishing()) {
            ConfirmSkipDrillDialogFragment.newInstance(getActivity(), false)
                    .show(getChildFragmentManager(), null);
        }
    }

    /**
     * Pauses the timer and asks to end the workout; a yes calls completeWorkout and a no resumes
     * the timer.
     */
    private void askToEndWorkout() {
        pauseTimer(false);
        if (!getActivity().isFinishing()) {
            ConfirmSkipDrillDialogFragment.newInstance(getActivity(), true)
                    .show(getChildFragmentManager(), null);
        }
    }

    /**
     * After the base completion, plays sound 2 and only when playback ends runs the save task and
     * stops the foreground service.
     */
    @Override
    protected void complete() {
        super.complete();
        foreground.playSound(2, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                new CompleteDrillTask().execute();

                getActivity().stopService(foregroundService);
            }
        });
    }

    /**
     * Forces isLastDrill so the save task marks the workout completed, writes the history row and
     * opens the workout summary, even when later drills remain.
     */
    private void completeWorkout() {
        isLastDrill = true;
        pauseTimer(false);
        foreground.playSound(2, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                new CompleteDrillTask().execute();
            }
        });
    }

    /**
     * Saves the drill on a background thread, reading the fragment's fields directly. The order
     * is: the drill row, its shot rows, the workout row (plus a history row for a last drill),
     * then the per-location summaries.
     */
    private class CompleteDrillTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Times are in milliseconds while DURATION is stored in whole seconds. Example: start
            // 1,000,000 and duration 90,500 give end 1,090,500 and a DURATION of 90.
            long endTime = startTime + duration;
            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values;

            //drill
            values = new ContentValues();
            values.put("MAKE_COUNT", totalMakeCount);
            values.put("ATTEMPT_COUNT", totalAttemptCount);
            values.put("POINTS", totalPoints);
            values.put("DATE_TS_START", startTime);
            values.put("DATE_TS_END", endTime);
            values.put("DURATION", duration / 1000);
            values.put("IS_COMPLETED", true);

            cr.update(contentUri(DrillTable.class),
                    values,
                    "_id = ? ",
                    new String[]{String.valueOf(activeDrillId)});

            //drillShotDetails
            ContentValues[] shotsArray = new ContentValues[shots.size()];
            int i = 0;
            for (ShotDetails shot : shots) {
                values = new ContentValues();

                values.put("IS_MAKE", shot.isMake());
                values.put("FLIGHT_TIME", shot.getFlightTime());
                values.put("SHOT_LOCATION", shot.getShotLocation());
                values.put("DRILL_ID", activeDrillId);

                shotsArray[i] = values;
                i++;
            }
            cr.bulkInsert(contentUriNoNotify(DrillShotDetailsTable.class), shotsArray);

            //workout
            values = new ContentValues();

            // Workout totals are the stored totals plus this drill's. Example: 20 earlier attempts
            // plus 10 here store 30; 400 s earlier plus 90,500 ms here store 490.
            values.put("MAKE_COUNT", totalMakeCount + workoutMakeCount);
            values.put("ATTEMPT_COUNT", totalAttemptCount + workoutAttemptCount);
            values.put("POINTS", totalPoints + workoutPoints);
            values.put("DURATION", workoutDuration + duration / 1000);

            // Only the last drill closes the workout and writes its history row, with the same
            // combined totals.
            if (isLastDrill) {
                values.put("IS_COMPLETED", true);
                values.put("DATE_TS_END", endTime);

                ContentValues historyValues = new ContentValues();
                historyValues.put("USER_ID", STSharedPreferences.getInstance(getActivity()).getUserID());
                historyValues.put("WORKOUT_ID", activeWorkoutId);
                historyValues.put("WORKOUT_DEFINITION_ID", workoutDefId);
                historyValues.put("DRILL_DEFINITION_ID", drillDefinitionId);
                historyValues.put("NAME", workoutDrillName);
                historyValues.put("IS_SHOOT_AROUND", false);
                historyValues.put("DATE_TS_START", workoutStartTime);
                historyValues.put("MAKE_COUNT", totalMakeCount + workoutMakeCount);
                historyValues.put("ATTEMPT_COUNT", totalAttemptCount + workoutAttemptCount);
                historyValues.put("POINTS", totalPoints + workoutPoints);
                historyValues.put("DATE_TS_END", endTime);
                historyValues.put("COURT_TIME", workoutDuration + duration / 1000);
                historyValues.put("IS_MULTIPLAYER", false);
                historyValues.put("IS_SYNCED", false);
                historyValues.put("IS_MANUAL", false);
                // A camp id of zero or less is stored as SQL null.
                historyValues.put("VIRTUAL_CAMP_ID", virtualCampId > 0 ? Long.valueOf(virtualCampId) : null);

                cr.insert(contentUri(WorkoutDrillHistoryTable.class), historyValues);
            }

            cr.update(contentUri(WorkoutTable.class),
                    values,
                    "_id = ? ",
                    new String[]{String.valueOf(activeWorkoutId)});

            //shots summary
            SparseArray<ShotResultSummary> shotsResultSummaryMap = buildLocationSummaryMap();

            ContentValues[] shotsSummary1 = new ContentValues[shotsResultSummaryMap.size()];

            //workout shot summary
            Cursor cur = cr.query(contentUriNoNotify(ShotSummaryTable.class),
                    new String[]{"SHOT_LOCATION", "MAKE_COUNT", "ATTEMPT_COUNT"},
                    "WORKOUT_ID = ?",
                    new String[]{String.valueOf(activeWorkoutId)},
                    null);

            SparseArray<ContentValues> summaryMap2 = new SparseArray<>(shotsResultSummaryMap.size());
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        int location = cur.getInt(0);
                        int make = cur.getInt(1);
                        int miss = cur.getInt(2);
                        ShotResultSummary result = shotsResultSummaryMap.get(location);

                        if (result != null) {
                            ContentValues cv = new ContentValues();

                            cv.put("WORKOUT_ID", activeWorkoutId);
                            cv.put("SHOT_LOCATION", location);
                            cv.put("ATTEMPT_COUNT", miss + result.getAttemptCount());
                            cv.put("MAKE_COUNT", make + result.getMakeCount());

                            summaryMap2.put(location, cv);
                        }
                    } while (cur.moveToNext());
                }
                if (!cur.isClosed()) {
                    cur.close();
                }
            }

            // For every location of this drill, builds a drill-level row keyed by DRILL_ID. A
            // location with no stored workout row also gets a new workout-level row with this
            // drill's counts alone.
            for (int j = 0; j < shotsResultSummaryMap.size(); j++) {
                ShotResultSummary result = shotsResultSummaryMap.valueAt(j);
                int miss = result.getAttemptCount();
                int make = result.getMakeCount();
                int location = result.getLocation();

                values = new ContentValues();
                values.put("DRILL_ID", activeDrillId);
                values.put("ATTEMPT_COUNT", miss);
                values.put("MAKE_COUNT", make);
                values.put("SHOT_LOCATION", location);
                shotsSummary1[j] = values;

                if (summaryMap2.get(location) == null) {
                    values = new ContentValues();
                    values.put("WORKOUT_ID", activeWorkoutId);
                    values.put("ATTEMPT_COUNT", miss);
                    values.put("MAKE_COUNT", make);
                    values.put("SHOT_LOCATION", location);

                    summaryMap2.put(location, values);
                }
            }

            // Stored workout locations that this drill did not use are not in summaryMap2, so no
            // row is written for them.
            ContentValues[] summaryArray = new ContentValues[summaryMap2.size()];

            for (int j = 0; j < summaryMap2.size(); j++) {
                summaryArray[j] = summaryMap2.valueAt(j);
            }

            // Writes the workout-level rows, then the drill-level rows; how bulkInsert treats an
            // existing row for the same location is up to the provider.
            cr.bulkInsert(contentUriNoNotify(ShotSummaryTable.class), summaryArray);
            cr.bulkInsert(contentUriNoNotify(ShotSummaryTable.class), shotsSummary1);

            return null;
        }

        /**
         * Groups shots by location, counting attempts and makes. Example: 5 made, 5 missed, 7 made
         * give 5 with 2 attempts and 1 make, and 7 with 1 and 1; SparseArray keeps its keys
         * sorted, so the results come in ascending location order.
         */
        private SparseArray<ShotResultSummary> buildLocationSummaryMap() {
            SparseArray<ShotResultSummary> shotsResultSummaryMap = new SparseArray<>();
            for (ShotDetails shot : shots) {
                int location = shot.getShotLocation();
                if (shotsResultSummaryMap.get(location) == null) {
                    ShotResultSummary result = new ShotResultSummary();
                    result.setLocation(location);
                    shotsResultSummaryMap.put(location, result);
                }

                ShotResultSummary result = shotsResultSummaryMap.get(location);
                result.setAttemptCount(result.getAttemptCount() + 1);

                if (shot.isMake()) {
                    result.setMakeCount(result.getMakeCount() + 1);
                }
            }
            return shotsResultSummaryMap;
        }

        /**
         * A drill with later drills opens its own results screen; the last drill, or an ended
         * workout, opens the workout summary. Either way this screen then finishes.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isLastDrill) {
                final long drillId = activeDrillId;
                new FragmentContainerActivity.Builder(getActivity(), DrillResultsFragment2x.class)
                        .setFragmentArguments(DrillResultsFragment2x.createArguments(drillId))
                        .startActivity();
                finish();
            } else {
                FragmentContainerActivityBuilder2x.startWithFragment(
                        getActivity(),
                        WorkoutResultsSummaryPagerFragment2x.class,
                        WorkoutResultsSummaryPagerFragment2x.createArgumentsForNewLocalWorkout(activeWorkoutId));
                finish();
            }
        }
    }

    /**
     * Records an attempt at the given location as a miss with flight time 2, counting it for the
     * current location and the drill total; a later scored or net event may flip it to a make.
     */
    private void createNewShot(int currentLocation) {
        currentLocationResult.setAttemptCount(currentLocationResult.getAttemptCount() + 1);
        ShotDetails shot = new ShotDetails();
        shot.setFlightTime(2);
        shot.setMake(false);
        shot.setShotLocation(currentLocation);
        shots.add(shot);

        totalAttemptCount++;
    }

    @Override
    protected void onShootAwayAttemptWithLocation(String sensorAddress, int location) {
        // Attempts after the location's target is met are ignored; the location argument is not
        // used, because shots are filed under the iterator's current location.
        if (isCurrentLocationFinished()) return;

        createNewShot(shotsCursorIterator.getLocation());
        // An attempt from this sensor is settled at once as a miss, unless it meets the location's
        // target; then it waits for a scored event or the timeout before the location moves on.
        if (isCurrentLocationFinished()) {
            isWaitingForNetSensor = true;
            waitingShotsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeCurrentShot();
                }
            }, 3000L);
        } else {
            completeCurrentShot();
        }
        updateUI();
    }

    @Override
    protected void onShootAwayScoredWithLocation(String sensorAddress, int location) {
        // Once the target is met, a make is still accepted while the attempt that met it is
        // waiting.
        if (isCurrentLocationFinished() && !isWaitingForNetSensor) return;

        foreground.playSound(4, null);
        boolean isFreeThrow = shotsCursorIterator.isFreeThrow();
        totalMakeCount++;
        int shotLocation = shotsCursorIterator.getLocation();
        // Points come from the iterator's location and its free-throw flag, and are added even
        // though the shot list may be empty.
        int points = QuaviTorCalculator.calculateShotPoints(shotLocation, isFreeThrow);
        totalPoints += points;
        currentLocationResult.setMakeCount(currentLocationResult.getMakeCount() + 1);

        // Marks the latest attempt as made and settles it, which may advance the location.
        if (shots.size() > 0) {
            shots.get(shots.size() - 1).setMake(true);

            updateUI();
            completeCurrentShot();
        }
    }

    @Override
    protected void onWristSensorEvent(String wristSensorId) {
        // After the target is met, wrist attempts are ignored until the location advances.
        if (isCurrentLocationFinished()) return;

        if (isWaitingForNetSensor) {
            // we have already get attempt from wrist and waiting for net,
            // so now user (cursor) wait for another sensor attempt = this means - previous shot was failed
            completeCurrentShot();
        }
        // Each wrist attempt waits up to 3 seconds for a net make; if none comes, the delayed call
        // settles it as a miss.
        createNewShot(shotsCursorIterator.getLocation());
        isWaitingForNetSensor = true;

        waitingShotsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                completeCurrentShot();
            }
        }, 3000L);
        updateUI();
    }

    @Override
    protected void onNetSensorEvent() {
        // Net events are ignored until the shot locations have loaded.
        if (!shotsCursorIterator.isValidCursor()) return;
        if (isCurrentLocationFinished() && !isWaitingForNetSensor) return;

        foreground.playSound(4, null);
        int location = shotsCursorIterator.getLocation();
        // A net make with no waiting wrist attempt creates its own attempt. Example: a net event
        // alone adds 1 attempt and 1 make.
        if (!isWaitingForNetSensor) {
            createNewShot(location);
        }
        boolean isFreeThrow = shotsCursorIterator.isFreeThrow();
        totalMakeCount++;
        totalPoints += QuaviTorCalculator.calculateShotPoints(location, isFreeThrow);
        currentLocationResult.setMakeCount(currentLocationResult.getMakeCount() + 1);
        shots.get(shots.size() - 1).setMake(true);

        updateUI();
        completeCurrentShot();
    }

    /**
     * Cancels any pending timeout and clears the wait. If the target is met, it plays sound 3 and
     * moves to the next location with fresh counts, or completes the drill when no location
     * remains; if not, it leaves the location as it is.
     */
    private void completeCurrentShot() {
        waitingShotsHandler.removeCallbacksAndMessages(null);
        isWaitingForNetSensor = false;
        if (isCurrentLocationFinished()) {
            if (shotsCursorIterator.hasNext()) {
                foreground.playSound(3, null);
                shotsCursorIterator.moveToNext();
                currentLocationResult = new ShotResultSummary();
                currentLocationResult.setLocation(shotsCursorIterator.getLocation());

                updateUI();
            } else {
                complete();
            }
        }
    }

    /**
     * Compares the current location's attempts, or its makes for any other measure, with the
     * target. Example: an attempts target of 10 is met on the 10th attempt whatever the makes, and
     * a makes target of 5 is met on the 5th make.
     */
    private boolean isCurrentLocationFinished() {
        String measure = shotsCursorIterator.getMeasure();

        int measureValue = shotsCursorIterator.getMeasureValue();

        boolean result;

        if (measure.equals(QuaviTorConstants.ShotMeasure.MEASURE_ATTEMPTS)) {
            result = currentLocationResult.getAttemptCount() >= measureValue;
        } else {
            result = currentLocationResult.getMakeCount() >= measureValue;
        }

        Log.d(TAG, "currentLocationResult Attempts = " + currentLocationResult.getAttemptCount());
        Log.d(TAG, "currentLocationResult Makes = " + currentLocationResult.getMakeCount());
        Log.d(TAG, "measureValue = " + measureValue);
        Log.d(TAG, "measure = " + measure);
        Log.d(TAG, "is current location finished = " + result);
        return result;
    }

    /**
     * Shows the current zone, a target label built from the measure value and whether it counts
     * attempts or makes, the drill totals, and the make ratio as progress. Example: 3 makes in 4
     * attempts show 0.75.
     */
    private void updateUI() {
        zoneNameField.setText(
                App.getInstance()
                        .getAppDataLoadManager()
                        .getLocationTypeFroKey(shotsCursorIterator.getLocationZone())
                        .toString()
        );

        makesField.setText(
            getString(R.string.drill_makes,
                    String.valueOf(shotsCursorIterator.getMeasureValue()),
                    getString(shotsCursorIterator.getMeasure().equals(QuaviTorConstants.ShotMeasure.MEASURE_ATTEMPTS)
                            ? R.string.attemts_str
                            : R.string.makes_str
                    )));

        attemptsField.setText(String.valueOf(totalAttemptCount));

        madeShotsField.setText(String.valueOf(totalMakeCount));

        float progress = (float) totalMakeCount / (float) totalAttemptCount;
        progressView.setPercentage(progress);
    }

    /**
     * Creates and handles the details, drill count and shots loaders, told apart by their ids.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
            if (LOADER_LOAD_ACTIVE_DRILL_DETAILS == loaderId) {
                // Joins the drill with its workout, assignment, drill definition and workout
                // definition, aliasing each column, for the single drill row with this id.
                return new CursorLoader(getActivity(),
                        contentUri(DrillDetailsJoin.class),
                        new String[]{
                                getTableName(DrillTable.class) + ".NO as " + COLUMN_DRILL_NO,
                                getTableName(WorkoutTable.class) + "._id as " + COLUMN_WORKOUT_ID,
                                getTableName(WorkoutTable.class) + ".WORKOUT_DEFINITION_ID as " + COLUMN_WORKOUT_DEF_ID,
                                getTableName(WorkoutTable.class) + ".ATTEMPT_COUNT as " + COLUMN_WORKOUT_ATTEMPT_COUNT,
                                getTableName(WorkoutTable.class) + ".MAKE_COUNT as " + COLUMN_WORKOUT_MAKE_COUNT,
                                getTableName(WorkoutTable.class) + ".POINTS as " + COLUMN_WORKOUT_POINTS,
                                getTableName(WorkoutTable.class) + ".DURATION as " + COLUMN_WORKOUT_DURATION,
                                getTableName(WorkoutTable.class) + ".DATE_TS_START as " + COLUMN_WORKOUT_START_TIME,
                                getTableName(PlayerAssignedTable.class) + ".VIRTUAL_CAMP_ID as " + COLUMN_WORKOUT_VIRTUAL_CAMP_ID,
                                getTableName(DrillDefinitionTable.class) + ".SYSTEM_ID as " + COLUMN_DRILL_DEF_ID,
                                getTableName(DrillDefinitionTable.class) + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                                getTableName(DrillDefinitionTable.class) + ".MEASURE_VALUE as " + COLUMN_DRILL_DEF_MEASURE_VALUE,
                                getTableName(DrillDefinitionTable.class) + ".IS_FREE_THROW as " + COLUMN_DRILL_DEF_IS_FREE_THROW,
                                getTableName(WorkoutDefinitionTable.class) + ".NAME as " + COLUMN_WORKOUT_DEF_NAME
                        },
                        // where
                        getTableName(DrillTable.class) + "._id = ? ",
                        // args
                        new String[]{
                                String.valueOf(activeDrillId)
                        }, null);
            } else if (LOADER_LOAD_WORKOUTDEF_DRILLDEF_COUNT == loaderId) {
                // Counts the drill definitions in the workout definition, so the result shows
                // whether this drill is the last one.
                long workoutDefinitionId = args.getLong(LOADER_ARG_WORKOUT_DEF_ID);

                return new CursorLoader(getActivity(),
                        contentUri(WorkoutDrillsDefinitionsTable.class),
                        new String[]{"COUNT(*)"},
                        // where
                        getTableName(WorkoutDrillsDefinitionsTable.class) + ".WORKOUT_DEFINITION_ID = ? ",
                        // args
                        new String[]{
                                String.valueOf(workoutDefinitionId)
                        }, null);
            } else if (LOADER_LOAD_SHOTS == loaderId) {
                // The drill definition's shot rows ordered by ORDER_NO give the location sequence
                // the iterator walks.
                return new CursorLoader(
                        getActivity(),
                        contentUri(ShotTable.class),
                        null,
                        "DRILL_DEFINITION_ID = ? ",
                        new String[]{drillDefinitionId},
                        "ORDER_NO ASC ");
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int loaderId = loader.getId();

            // Reads the identifiers and the workout totals from earlier drills. A non-null workout
            // definition id means the drill belongs to a workout, and the count loader is started;
            // otherwise it is a single drill, so the end button and workout name are hidden and
            // the title shows the drill name.
            if (LOADER_LOAD_ACTIVE_DRILL_DETAILS == loaderId) {
                if (cursor.moveToFirst()) {
                    final int workoutIdColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_ID);
                    final int workoutDefIdColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_DEF_ID);
                    final int workoutDefNameColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_DEF_NAME);
                    final int makeCountColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_MAKE_COUNT);
                    final int attemptCountColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_ATTEMPT_COUNT);
                    final int pointsColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_POINTS);
                    final int durationColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_DURATION);
                    final int startTimeColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_START_TIME);
                    final int drillDefNameColumnIndex = cursor.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                    final int drillNoColumnIndex = cursor.getColumnIndex(COLUMN_DRILL_NO);
                    final int drillDefIdColumnIndex = cursor.getColumnIndex(COLUMN_DRILL_DEF_ID);
                    final int virtualCampIdColumnIndex = cursor.getColumnIndex(COLUMN_WORKOUT_VIRTUAL_CAMP_ID);

                    virtualCampId = cursor.getLong(virtualCampIdColumnIndex);

                    currentDrillNo = cursor.getInt(drillNoColumnIndex);
                    activeWorkoutId = cursor.getLong(workoutIdColumnIndex);
                    drillDefinitionId = cursor.getString(drillDefIdColumnIndex);
                    workoutMakeCount = cursor.getInt(makeCountColumnIndex);
                    workoutAttemptCount = cursor.getInt(attemptCountColumnIndex);
                    workoutPoints = cursor.getInt(pointsColumnIndex);
                    workoutDuration = cursor.getInt(durationColumnIndex);
                    workoutStartTime = cursor.getLong(startTimeColumnIndex);
                    String singleDrillName = cursor.getString(drillDefNameColumnIndex);

                    drillNameField.setText(singleDrillName);

                    if (!cursor.isNull(workoutDefIdColumnIndex)) {
                        isSingleDrill = false;
                        workoutDefId = cursor.getLong(workoutDefIdColumnIndex);
                        workoutDrillName = cursor.getString(workoutDefNameColumnIndex);
                        workoutNameField.setText(workoutDrillName.toUpperCase());

                        Bundle args = new Bundle(1);
                        args.putLong(LOADER_ARG_WORKOUT_DEF_ID, workoutDefId);
                        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUTDEF_DRILLDEF_COUNT, args, callback);
                    } else {
                        isSingleDrill = true;
                        isLastDrill = true;
                        completeDrillBtn.setText(R.string.complete_drill);
                        endBtn.setVisibility(View.GONE);
                        workoutNameField.setVisibility(View.GONE);
                        workoutDrillName = singleDrillName;
                        getActivity().setTitle(workoutDrillName.toUpperCase());
                    }

                    // The shots loader runs only now, because its selection needs
                    // drillDefinitionId from this row.
                    loadShots();
                }
            } else if (LOADER_LOAD_WORKOUTDEF_DRILLDEF_COUNT == loaderId) {
                // Example: a count of 4 and drill number 3 make this the last drill, which hides
                // the end button.
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                // currentDrillNo starts from 0
                isLastDrill = currentDrillNo == count - 1;
                if (isLastDrill) {
                    completeDrillBtn.setText(R.string.complete_drill);
                    endBtn.setVisibility(View.GONE);
                } else {
                    completeDrillBtn.setText(R.string.next_drill);
                    endBtn.setVisibility(View.VISIBLE);
                }
            } else if (LOADER_LOAD_SHOTS == loaderId) {
                // Places the iterator on the location in progress, derived from any restored
                // shots, or on the first location when there are none.
                shotsCursorIterator.setCursor(cursor);

                shotsCursorIterator.setPosition(getCurrentLocationOrderNo());

                if (currentLocationResult == null) {
                    currentLocationResult = new ShotResultSummary();
                    currentLocationResult.setLocation(shotsCursorIterator.getLocation());
                }

                // A restored location whose target was already met moves on to the next one.
                if (isCurrentLocationFinished() && shotsCursorIterator.hasNext()) {
                    shotsCursorIterator.moveToNext();
                    currentLocationResult = new ShotResultSummary();
                    currentLocationResult.setLocation(shotsCursorIterator.getLocation());
                }

                // Sensor events are handled only after this point, so handlers always find a
                // cursor and current counts.
                startListeningSensors();

                updateUI();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the shots cursor when its loader resets, so the iterator stops using it.
            if (LOADER_LOAD_SHOTS == loader.getId()) {
                shotsCursorIterator.setCursor(null);
            }
        }
    };

    /**
     * Restarts the shots query; called once the drill definition id is known.
     */
    private void loadShots() {
        getLoaderManager().restartLoader(LOADER_LOAD_SHOTS, null, callback);
    }

    /**
     * Splits milliseconds into minutes, seconds and tenths. Example: 125,340 ms gives 2 min, 5 s
     * and (125,340 − 125,000) / 100 = 3, shown as 02, 05 and 3.
     */
    private void showDuration(long dur) {
        double durSeconds = 1.0 * dur / 1000;
        int min = (int) (durSeconds / 60);
        int sec = (int) (durSeconds - min * 60);
        int msec = (int) (dur - (min * 60L + sec) * 1000) / 100;

        minCounterField.setText(min < 10 ? "0" + min : String.valueOf(min));
        secCounterField.setText(sec < 10 ? "0" + sec : String.valueOf(sec));
        msCounterField.setText(String.format(Locale.getDefault(), "%1d", msec));
    }

    /**
     * Asks whether to end when no shots were taken; it is not cancelable, so one of the buttons
     * must be chosen. No resumes the parent's timer, and yes goes to the workout or drill end path
     * chosen by the stored flag.
     */
    public static class EmptyShotsAlertDialogFragment extends STMessageDialogFragment {
        private static final String ARG_IS_WORKOUT = "ARG_IS_WORKOUT";

        public static EmptyShotsAlertDialogFragment newInstance(@NonNull Context context, boolean isWorkout) {
            EmptyShotsAlertDialogFragment fragment = new EmptyShotsAlertDialogFragment();
            Bundle args = new Configurator(1)
                    .setMessage(context.getString(isWorkout
                            ? R.string.end_workout_dialog_header
                            : R.string.end_drill_dialog_header))
                    .setExtraMessage(context.getString(R.string.active_drill_no_attempts_extra_message))
                    .setPositiveButtonText(context.getString(R.string.yes_btn))
                    .setNegativeButtonText(context.getString(R.string.no_btn))
                    .buildArguments();

            args.putBoolean(ARG_IS_WORKOUT, isWorkout);

            fragment.setArguments(args);
            fragment.setCancelable(false);
            return fragment;
        }

        private ActiveDrillFragment activeDrillFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The parent is the fragment whose child fragment manager shows this dialog.
            activeDrillFragment = (ActiveDrillFragment) getParentFragment();
        }

        @Override
        protected void onNegativeClicked() {
            activeDrillFragment.startOrResumeTimer();
        }

        @Override
        protected void onPositiveClicked() {
            if (getArguments().getBoolean(ARG_IS_WORKOUT)) {
                activeDrillFragment.completeOrDeleteWorkout();
            } else {
                activeDrillFragment.completeOrDeleteDrill();
            }
        }
    }

    /**
     * Confirms ending the drill or the whole workout once shots exist; it is not cancelable. No
     * resumes the timer, and yes calls completeWorkout or complete by the stored flag.
     */
    public static class ConfirmSkipDrillDialogFragment extends STMessageDialogFragment {
        private static final String ARG_END_WORKOUT = "ARG_END_WORKOUT";

        public static ConfirmSkipDrillDialogFragment newInstance(@NonNull Context context, boolean isEndWorkout) {
            ConfirmSkipDrillDialogFragment fragment = new ConfirmSkipDrillDialogFragment();
            Bundle args;

            if (isEndWorkout) {
                args = new Configurator(1)
                        .setMessage(context.getString(R.string.end_workout_dialog_header))
                        .setExtraMessage(context.getString(R.string.end_workout_dialog_message))
                        .setPositiveButtonText(context.getString(R.string.yes_btn))
                        .setNegativeButtonText(context.getString(R.string.no_btn))
                        .buildArguments();
            } else {
                args = new Configurator(1)
                        .setMessage(context.getString(R.string.end_drill_dialog_header))
                        .setExtraMessage(context.getString(R.string.end_drill_dialog_message))
                        .setPositiveButtonText(context.getString(R.string.yes_btn))
                        .setNegativeButtonText(context.getString(R.string.no_btn))
                        .buildArguments();
            }
            args.putBoolean(ARG_END_WORKOUT, isEndWorkout);
            fragment.setArguments(args);
            fragment.setCancelable(false);
            return fragment;
        }

        private ActiveDrillFragment activeDrillFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The parent is the fragment whose child fragment manager shows this dialog.
            activeDrillFragment = (ActiveDrillFragment) getParentFragment();
        }

        @Override
        protected void onNegativeClicked() {
            activeDrillFragment.startOrResumeTimer();
        }

        @Override
        protected void onPositiveClicked() {
            if (getArguments().getBoolean(ARG_END_WORKOUT)) {
                activeDrillFragment.completeWorkout();
            } else {
                activeDrillFragment.complete();
            }
        }
    }

    /**
     * Deletes the workout when neither this drill nor earlier drills had an attempt; otherwise
     * saves it as ended. Example: 12 earlier attempts and none here still save a completed workout
     * with 12.
     */
    private void completeOrDeleteWorkout() {
        if (totalAttemptCount + workoutAttemptCount == 0) {
            deleteWorkout();
        } else {
            completeWorkout();
        }
    }

    /**
     * Deletes only when there were no attempts at all and this is the last drill. Example: the
     * first of three drills with no attempts is saved as an empty completed drill and its results
     * screen opens.
     */
    private void completeOrDeleteDrill() {
        if (totalAttemptCount + workoutAttemptCount == 0 && isLastDrill) {
            deleteWorkout();
        } else {
            complete();
        }
    }

    /**
     * Runs the delete task synchronously on a background thread and finishes the screen without
     * waiting for it; the application context stays valid after finish closes the screen.
     */
    @Override
    protected void deleteWorkout() {
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                new DeleteWorkoutTask(appContext, activeWorkoutId)
                        .executeSync();
                return null;
            }
        }.execute();

        finish();
    }
}
