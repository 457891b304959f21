/*
 * Shows the results of one completed drill, identified by the drill id passed in the fragment
 * arguments. onViewCreated wires the views and starts the details loader. When the details arrive
 * they fill the title, counts, percentage arc and court time, store the workout id, and then start
 * the shot summary loader. The summary rows are grouped by zone and fed to both the zone chart and
 * the shot map. A radio group switches which chart is visible. The Next button opens the countdown
 * for the same workout, and the back key opens a nested dialog that deletes that workout.
 * activeWorkoutId keeps its default of 0 until a details row has been read.
 */
package com.quavitor.player;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.common.widgets.AbstractShotLocationsView;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.ZoneChartView;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.DeleteWorkoutTask;
import com.quavitor.player.ui.workouts.DrillCountdownFragment;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the results for one single completed drill
 */
public class DrillResultsFragment2x extends STAPIFragment {

    /**
     * Key under which createArguments stores the drill id and from which onCreate reads it back.
     */
    public static final String ARG_COMPLETED_DRILL_ID = "ARG_COMPLETED_DRILL_ID";
    /**
     * Column aliases used in the details projection as "... as alias" and read back by name in
     * onLoadFinished, so each must match in both places.
     */
    private static final String COLUMN_WORKOUT_ID = "workout_id";
    private static final String COLUMN_WORKOUT_DEF_ID = "workout_def_id";
    private static final String COLUMN_DRILL_DEF_NAME = "drill_def_name";
    private static final String COLUMN_WORKOUT_DEF_NAME = "workout_def_name";
    private static final String COLUMN_DRILL_NO = "drill_no";
    private static final String COLUMN_DRILL_ATTEMPT_COUNT = "drill_attempt_count";
    private static final String COLUMN_DRILL_MAKE_COUNT = "drill_make_count";
    private static final String COLUMN_DRILL_POINTS = "drill_points";
    private static final String COLUMN_DRILL_DURATION = "drill_duration";
    private static final String COLUMN_DRILL_DEF_ID = "drill_def_id";

    /**
     * Loader ids that the shared callback uses to tell the two queries apart; the shot summary
     * loader is only started once the details loader has finished.
     */
    private static final int LOADER_LOAD_DRILL_DETAILS = 1;
    private static final int LOADER_LOAD_DRILL_SHOTS_SUMMARY = 2;

    private TextView singleDrillTitle;
    private TextView shotsMadeField;
    private TextView attemptsMadeField;
    private TextView courtTimeField;
    private ArcView progressField;
    private ShotResultsLocationsView shotsCourtMap;
    private ZoneChartView zoneChartView;
    private TextView modeSelectedResultsTextView;

    /**
     * Read from the arguments in onCreate and used as the selection argument for both queries.
     */
    private long drillId;
    /**
     * Copied from the details row; both the Next button and the delete dialog use it.
     */
    private long activeWorkoutId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drill_result2x, container, false);
        return root;
    }

    /**
     * Builds the bundle to set as this fragment's arguments; onCreate reads getArguments()
     * directly, so the fragment must be created with these arguments.
     */
    public static Bundle createArguments(long drillId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_COMPLETED_DRILL_ID, drillId);
        return arguments;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drillId = getArguments().getLong(ARG_COMPLETED_DRILL_ID);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView next = (TextView) view.findViewById(R.id.complete_next_button);
        next.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the countdown in a new full-screen activity for the same workout, then
                    // finishes this activity so that it is closed behind the countdown.
                    new FragmentContainerActivity.Builder(
                            getActivity(),
                            DrillCountdownFragment.class
                    ).setHasActionBar(false)
                     .setFragmentArguments(DrillCountdownFragment.createArgumentsForActiveWorkout(activeWorkoutId))
                     .setFullScreen()
                     .startActivity();
                    getActivity().finish();
                }
            }
        );

        // Must run before showZoneChart below, because it assigns the chart fields that
        // showZoneChart uses.
        initMapCharts(view);

        singleDrillTitle = (TextView) view.findViewById(R.id.single_drill_title);
        progressField = (ArcView) view.findViewById(R.id.shots_made_progress);
        shotsMadeField = (TextView) view.findViewById(R.id.single_drill_shot_count);
        attemptsMadeField = (TextView) view.findViewById(R.id.single_drill_shot_result);
        courtTimeField = (TextView) view.findViewById(R.id.court_time);

        // restartLoader discards any earlier details query and starts a fresh one for drillId.
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_DETAILS, null, callback);

        // The root view must be focusable in touch mode to receive key events. A back press
        // returns false on ACTION_DOWN, and only ACTION_UP opens the delete confirmation and
        // consumes the event.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if(event.getAction()==KeyEvent.ACTION_UP) {
                        askToCancelDrill();
                        return true;
                    }
                }

                return false;
            }
        });
        // The screen starts in zone chart mode.
        showZoneChart();
    }


    /**
     * Looks up the two charts and the shared caption, then installs the listeners. Both chart
     * listeners write to the same caption: with a summary it shows makes, attempts and the
     * computed percentage, for example 3, 4 and the percentage that calculateShotsPrc returns for
     * 3 of 4; with null it shows the tip text.
     */
    private void initMapCharts(View root) {
        shotsCourtMap = (ShotResultsLocationsView) root.findViewById(R.id.shots_court_map);
        zoneChartView = (ZoneChartView) root.findViewById(R.id.zone_map);
        modeSelectedResultsTextView = (TextView) root.findViewById(R.id.mode_selected_results);

        shotsCourtMap.setOnShotSelectedListener(new AbstractShotLocationsView.OnShotSelectedListener<ShotResultSummary>() {
            @Override
            public void onShotLocationSelected(int location, ShotResultSummary data, boolean selected) {
                if(data != null) {
                    int makeCount = data.getMakeCount();
                    int attemptCount = data.getAttemptCount();
                    int prc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                    modeSelectedResultsTextView.setText(getString(R.string.chart_results_str, makeCount, attemptCount, prc));
                }
                else {
                    modeSelectedResultsTextView.setText(R.string.results_chart_tip);
                }
            }
        });

        zoneChartView = (ZoneChartView) root.findViewById(R.id.zone_map);
        zoneChartView.setZoneSelectedListener(new ZoneChartView.OnZoneSelectedListener() {
            @Override
            public void onZoneSelected(int zoneId, ShotResultSummary summary) {
                if(summary != null) {
                    int makeCount = summary.getMakeCount();
                    int attemptCount = summary.getAttemptCount();
                    int prc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                    modeSelectedResultsTextView.setText(getString(R.string.chart_results_str, makeCount, attemptCount, prc));
                } else {
                    modeSelectedResultsTextView.setText(R.string.results_chart_tip);
                }
            }
        });

        RadioGroup chartModeSelector = (RadioGroup) root.findViewById(R.id.chart_mode_switcher);
        chartModeSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every child of the group is cast to RadioButton and reset to a normal typeface,
                // and then only the checked button is made bold.
                for (int j = 0; j < group.getChildCount(); j++)
                {
                    RadioButton text = (RadioButton)group.getChildAt(j);
                    text.setTypeface(Typeface.create(text.getTypeface(), Typeface.NORMAL));
                }
                RadioButton button = ((RadioButton) group.findViewById(checkedId));
                button.setTypeface(Typeface.create(button.getTypeface(), Typeface.BOLD));


                // Any checked id other than the shot chart button selects the zone chart.
                if(checkedId == R.id.shot_chart_radio_button) {
                    showShotChart();
                } else {
                    showZoneChart();
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden chart keeps its layout space. Selections are
     * cleared on both charts so that no highlight carries over between modes.
     */
    private void showZoneChart() {
        zoneChartView.setVisibility(View.VISIBLE);
        shotsCourtMap.setVisibility(View.INVISIBLE);
        shotsCourtMap.clearSelection();
        zoneChartView.clearSelection();
    }

    private void showShotChart() {
        zoneChartView.setVisibility(View.INVISIBLE);
        shotsCourtMap.setVisibility(View.VISIBLE);
        shotsCourtMap.clearSelection();
        zoneChartView.clearSelection();
    }

    /**
     * One callback serves both loaders, and the loader id picks the query and how its result is
     * handled.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if(id == LOADER_LOAD_DRILL_DETAILS) {
                // Queries the drill-details join with table-qualified columns renamed to the
                // aliases above, filtered to the drill row whose _id equals drillId.
                return new CursorLoader(
                    getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.DrillDetailsJoin.class),
                    new String[] {
                            QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id as " + COLUMN_WORKOUT_ID,
                            QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + ".WORKOUT_DEFINITION_ID as " + COLUMN_WORKOUT_DEF_ID,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class) + ".NAME as " + COLUMN_DRILL_DEF_NAME,
                            QuaviTorContract.getTableName(QuaviTorContract.WorkoutDefinitionTable.class) + ".NAME as " + COLUMN_WORKOUT_DEF_NAME,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".NO as " + COLUMN_DRILL_NO,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".ATTEMPT_COUNT as " + COLUMN_DRILL_ATTEMPT_COUNT,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".MAKE_COUNT as " + COLUMN_DRILL_MAKE_COUNT,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".POINTS as " + COLUMN_DRILL_POINTS,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".DURATION as " + COLUMN_DRILL_DURATION,
                            QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".DRILL_DEFINITION_ID as " + COLUMN_DRILL_DEF_ID,
                    },
                    QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + "._id = ?",
                    new String[] { String.valueOf(drillId) },
                    null // default sort order
                    );
            }

            else if(id == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                // Fetches every column of the shot summary rows for this drill; onLoadFinished
                // reads SHOT_LOCATION, MAKE_COUNT and ATTEMPT_COUNT from them.
                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                        null,   // all columns
                        "DRILL_ID = ? ",
                        new String[] {String.valueOf(drillId)},
                        null // default sort order
                );
            }

            // An unknown id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int loaderId = loader.getId();

            if(loaderId == LOADER_LOAD_DRILL_DETAILS) {
                // Only the first row is read. If the cursor is empty, the views keep their layout
                // defaults and activeWorkoutId stays unchanged, but the shot summary is still
                // loaded.
                if(data.moveToFirst()) {
                    int drillNameIndex = data.getColumnIndex(COLUMN_DRILL_DEF_NAME);
                    int drillAttemptsIndex = data.getColumnIndex(COLUMN_DRILL_ATTEMPT_COUNT);
                    int drillMakesIndex = data.getColumnIndex(COLUMN_DRILL_MAKE_COUNT);
                    int colWorkoutId = data.getColumnIndex(COLUMN_WORKOUT_ID);
                    int workoutDefNameIndex = data.getColumnIndex(COLUMN_WORKOUT_DEF_NAME);
                    int durationIndex = data.getColumnIndex(COLUMN_DRILL_DURATION);
                    String workoutName = data.getString(workoutDefNameIndex);
                    getActivity().setTitle(workoutName.toUpperCase());
                    String drillName = data.getString(drillNameIndex).toUpperCase();
                    singleDrillTitle.setText(drillName);
                    int attempts = data.getInt(drillAttemptsIndex);
                    int makes = data.getInt(drillMakesIndex);

                    int prc = QuaviTorCalculator.calculateShotsPrc(makes, attempts);
                    // The arc takes a fraction, so a percentage of 75 becomes 0.75f.
                    progressField.setPercentage(prc / 100.0f);

                    // Integer division truncates, so a duration of 150 shows as 2.
                    int minutes = (data.getInt(durationIndex)) / 60;
                    courtTimeField.setText(String.valueOf(minutes));
                    shotsMadeField.setText(String.valueOf(makes));
                    attemptsMadeField.setText(String.valueOf(attempts));
                    activeWorkoutId = data.getLong(colWorkoutId);
                }

                // Chains the second query, so it runs again every time the details loader delivers
                // a result.
                loadDrillShotsDetails();
            }

            else if(loaderId == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                // parse "drill zones" and "shot locations" main data from each shot summary available
                ArrayList<ShotResultSummary> shotLocations = new ArrayList<>();
                // Per-zone totals keyed by zone id, built up as the rows are read.
                HashMap<Integer, ShotResultSummary> zones = new HashMap<>();

                if(data.moveToFirst()) {
                    int locationColumnIndex = data.getColumnIndex("SHOT_LOCATION");
                    int makeCountColumnIndex = data.getColumnIndex("MAKE_COUNT");
                    int attemptCountColumnIndex = data.getColumnIndex("ATTEMPT_COUNT");

                    do {
                        // see what zone is this shot location into
                        int shotLocation = data.getInt(locationColumnIndex);
                        // Locations missing from the mapping get -1. Only zones above 0 pass the
                        // check below, so any other row is left out of both charts.
                        int zone = QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(shotLocation, -1);

                        // this is a valid shot location, add it to the map
                        if(zone > 0) {
                            // Each kept row becomes its own location summary for the shot map.
                            ShotResultSummary summaryShot = new ShotResultSummary();
                            summaryShot.setLocation(shotLocation);
                            summaryShot.setAttemptCount(data.getInt(attemptCountColumnIndex));
                            summaryShot.setMakeCount(data.getInt(makeCountColumnIndex));

                            // add shot location result
                            shotLocations.add(summaryShot);

                            // add the shot location result to its zone summary
                            ShotResultSummary zoneSummary = zones.get(zone);

                            // The first location found in a zone creates that zone's entry, and
                            // every row then adds its counts to it. For example, rows of 2/5 and
                            // 1/3 in the same zone add 3 makes and 8 attempts to it.
                            if(zoneSummary == null) {
                                zoneSummary = new ShotResultSummary();
                                zones.put(zone, zoneSummary);
                            }
                            zoneSummary.setLocation(zone);
                            zoneSummary.setMakeCount(zoneSummary.getMakeCount() + summaryShot.getMakeCount());
                            zoneSummary.setAttemptCount(zoneSummary.getAttemptCount() + summaryShot.getAttemptCount());
                        }
                    } while (data.moveToNext());
                }

                // update both charts with the new data
                zoneChartView.setZonesResults(zones);
                // With no rows, the zone map is empty and the shot map gets a zero-length array.
                shotsCourtMap.setLocations(shotLocations.toArray(new ShotResultSummary[shotLocations.size()]));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // On reset only the shot map is given null; the zone chart and the detail fields keep
            // what they show.
            if(loader.getId() == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                shotsCourtMap.setLocations(null);
            }
        }
    };

    /**
     * Left empty, so API results are ignored on this screen.
     */
    @Override
    public void onAPICallSucceeded(int requestId, Bundle response, Bundle requestArgs) {}

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle requestArgs) {}

    /**
     * Does nothing if the activity is already finishing. The dialog cannot be cancelled, so the
     * user must answer yes or no. It is shown through the child fragment manager, so its
     * getParentFragment() returns this fragment.
     */
    private void askToCancelDrill() {
        if(!getActivity().isFinishing()) {
            STMessageDialogFragment deleteDialog = new DeleteConfirmationDialogFragment();
            deleteDialog.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.delete_workout_confirmation_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
            deleteDialog.setCancelable(false);
            deleteDialog.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Uses restartLoader so that each call runs a fresh query rather than reusing an earlier
     * result.
     */
    private void loadDrillShotsDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_SHOTS_SUMMARY, null, callback);
    }


    // ================================================================================
    //  Drill delete dialog
    // ================================================================================


    /** asks to confirm and launches a delete task for the active workout **/
    public static class DeleteConfirmationDialogFragment extends STMessageDialogFragment {
        /**
         * The fragment that showed this dialog, taken from getParentFragment(); it supplies the
         * workout id to delete.
         */
        private DrillResultsFragment2x drillResultsFragment;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            drillResultsFragment = (DrillResultsFragment2x) getParentFragment();
        }

        /**
         * Captures the application context because the activity is finished straight away. The
         * deletion runs synchronously on the AsyncTask's background thread, and finish() is called
         * without waiting for it.
         */
        @Override
        protected void onPositiveClicked() {
            // delete the active workout
            final Context context = getActivity().getApplicationContext();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    new DeleteWorkoutTask(context, drillResultsFragment.activeWorkoutId).executeSync();
                    return null;
                }
            }.execute();

            getActivity().finish();
        }

        @Override
        protected void onNegativeClicked() {
            // do nothing, keep the workout
        }
    }
}
