/*
 * Shows the results of one stored workout as a scrollable page: a summary header with make and
 * attempt totals, arcs per shot category and a court chart that switches between zones and single
 * shot locations, then a history section. The workout id comes from the fragment arguments.
 * onViewCreated builds the list headers, binds the views and starts two cursor loaders. The
 * workout-row loader fills the totals and then fires one server request for either the workout or
 * the drill definition; its callback fills the high and low score rows and the history adapter.
 * The shot-summary loader feeds both charts.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.ArcView;
import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.common.widgets.AbstractShotLocationsView;
import com.quavitor.player.common.widgets.ShotResultsLocationsView;
import com.quavitor.player.common.widgets.ZoneChartView;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetDrillDefinitionHistoryPerformanceRequest;
import com.quavitor.player.network.api.requests.GetWorkoutDefinitionHistoryPerformanceRequest;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.obj.WorkoutDrillHistoryPerformance;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * The view fields below are only assigned in onViewCreated, so the loader and API callbacks that
 * write to them rely on the view already existing.
 */
public class WorkoutResultsPageFragment extends STAPIFragment {
    private static final String ARG_WORKOUT_ID = "ARG_WORKOUT_ID";
    
    /**
     * Request codes passed to callAPIRequest and matched again against resultCode in
     * onAPICallSucceeded. They share values with the loader ids, but the two sets are never
     * compared with each other.
     */
    private static final int REQUEST_LOAD_WORKOUT_DEF_HISTORY = 1;
    private static final int REQUEST_LOAD_DRILL_DEF_HISTORY = 2;

    /**
     * Loader ids passed to restartLoader; onCreateLoader, onLoadFinished and onLoaderReset all
     * branch on them.
     */
    private static final int LOADER_LOAD_WORKOUT_RESULTS = 1;
    private static final int LOADER_LOAD_WORKOUT_SHOTS_SUMMARY = 2;

    private ShotResultsLocationsView shotResultsLocationsView;

    private TextView modeSelectedResultsTextView;

    private ZoneChartView zoneChartView;

    private TextView workoutShotCountView;
    private TextView workoutAttemptsCountView;

    private TextView twoPtValuesTextView;
    private TextView threePtValuesTextView;
    private TextView freeThrowValuesTextView;

    private ArcView twoPtProgressView;
    private ArcView threePtProgressView;
    private ArcView freeThrowProgressView;

    private WorkoutDrillHistoryAdapter historyAdapter;
    /**
     * Shown while a history request is in flight and hidden again on success, on a null result and
     * on failure.
     */
    private ProgressBar historyLoadingProgress;

    /**
     * Holds the inner R.id.header section, not the inflated header root. It stays GONE until
     * showHistory receives a non-null result.
     */
    private View historyHeaderView;

    private TextView lowScoreDescTextView;
    private TextView highScoreDescTextView;

    private TextView lowScoreTextView;
    private TextView highScoreTextView;

    /**
     * One callback object serves both loaders, and each method branches on the loader id. Both
     * queries filter on workoutId, so onCreate must have set it before onViewCreated starts the
     * loaders.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Reads only the workout row whose _id equals workoutId, with the totals, per-category
            // counts and both definition ids.
            if(id == LOADER_LOAD_WORKOUT_RESULTS) {
                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                        new String[] {"_id", "DURATION", "POINTS", "ATTEMPT_COUNT", "MAKE_COUNT",
                            "WORKOUT_DEFINITION_ID", "DRILL_DEFINITION_ID", "FIELDGOAL_MAKES",
                            "FIELDGOAL_ATTEMPTS", "FREE_THROW_MAKES", "FREE_THROW_ATTEMPTS",
                            "THREEPT_MAKES", "THREEPT_ATTEMPTS"},
                            "_id = ? ",
                            new String[] {String.valueOf(workoutId)},
                            null
                    );
            } else if(id == LOADER_LOAD_WORKOUT_SHOTS_SUMMARY) {
                // A null projection returns every column. Each row is read later as one shot
                // location with its make and attempt counts for this workout.
                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                        null,
                        "WORKOUT_ID = ? ",
                        new String[] {String.valueOf(workoutId)},
                        null
                );
            }
            // An id not handled above yields no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(loader.getId() == LOADER_LOAD_WORKOUT_RESULTS) {
                // An empty cursor, meaning no row for this id, leaves the summary views unchanged
                // and starts no history request.
                if(data.moveToFirst()) {
                    // These lookups return -1 for a missing column, while the category columns
                    // below use getColumnIndexOrThrow and fail with IllegalArgumentException
                    // instead.
                    int attemptCountIndex = data.getColumnIndex("ATTEMPT_COUNT");
                    int makeCountIndex = data.getColumnIndex("MAKE_COUNT");

                    int workoutDefinitionIdIndex = data.getColumnIndex("WORKOUT_DEFINITION_ID");
                    int drillDefinitionIdIndex = data.getColumnIndex("DRILL_DEFINITION_ID");

                    int filedGoalMakesIndex = data.getColumnIndexOrThrow("FIELDGOAL_MAKES");
                    int filedGoalAttemptsIndex = data.getColumnIndexOrThrow("FIELDGOAL_ATTEMPTS");
                    int freeThrowMakesIndex = data.getColumnIndexOrThrow("FREE_THROW_MAKES");
                    int freeThrowAttemptsIndex = data.getColumnIndexOrThrow("FREE_THROW_ATTEMPTS");
                    int threePtMakesIndex = data.getColumnIndexOrThrow("THREEPT_MAKES");
                    int threePtAttemptsIndex = data.getColumnIndexOrThrow("THREEPT_ATTEMPTS");

                    int resultAttemptsCount = data.getInt(attemptCountIndex);
                    int resultMakesCount = data.getInt(makeCountIndex);

                    workoutShotCountView.setText(String.valueOf(resultMakesCount));
                    workoutAttemptsCountView.setText(String.valueOf(resultAttemptsCount));

                    int fieldGoalMakes, fieldGoalAttempts;
                    int threePtMakes, threePtAttempts;
                    int freeThrowMakes, freeThrowAttempts;

                    fieldGoalMakes = data.getInt(filedGoalMakesIndex);
                    fieldGoalAttempts = data.getInt(filedGoalAttemptsIndex);

                    threePtMakes = data.getInt(threePtMakesIndex);
                    threePtAttempts = data.getInt(threePtAttemptsIndex);

                    freeThrowMakes = data.getInt(freeThrowMakesIndex);
                    freeThrowAttempts = data.getInt(freeThrowAttemptsIndex);

                    // two-pointers are the field goals that were not three-pointers
                    int twoPtMakes = fieldGoalMakes - threePtMakes;
                    int twoPtAttempts = fieldGoalAttempts - threePtAttempts;

                    // The 1.0f factor forces float division. For example, 10 field-goal makes of
                    // 20 attempts with 4 of 9 threes gives 6 of 11 twos, so the arc gets about
                    // 0.545 rather than an integer 0.
                    twoPtProgressView.setPercentage(1.0f * twoPtMakes / twoPtAttempts);
                    // The div_num string is formatted with makes first, then attempts.
                    twoPtValuesTextView.setText(
                            getString(R.string.div_num, twoPtMakes, twoPtAttempts));

                    threePtProgressView.setPercentage(1.0f * threePtMakes / threePtAttempts);
                    threePtValuesTextView.setText(
                            getString(R.string.div_num, threePtMakes, threePtAttempts));

                    freeThrowProgressView.setPercentage(1.0f * freeThrowMakes / freeThrowAttempts);
                    freeThrowValuesTextView.setText(
                            getString(R.string.div_num, freeThrowMakes, freeThrowAttempts));

                    // A non-null workout definition id selects the workout history request.
                    // Otherwise the drill definition id is read as a string and sent to the drill
                    // history request, so each loaded row starts exactly one server call.
                    if(!data.isNull(workoutDefinitionIdIndex)) {
                        loadWorkoutHistoryPerformanceFromServer(data.getLong(workoutDefinitionIdIndex));
                    } else {
                        loadDrillHistoryPerformanceFromServer(data.getString(drillDefinitionIdIndex));
                    }

                }
            } else if(loader.getId() == LOADER_LOAD_WORKOUT_SHOTS_SUMMARY) {
                // The array is sized to the full row count, but i only advances for kept rows, so
                // skipped rows leave null slots at its end.
                ShotResultSummary[] shotSummaries = new ShotResultSummary[data.getCount()];
                
                // Keyed by zone number; it stays empty when no row maps to a positive zone.
                HashMap<Integer, ShotResultSummary> zonesMap = new HashMap<Integer, ShotResultSummary>();

                if(data.moveToFirst()) {
                    int i = 0;
                    int shotLocationCol = data.getColumnIndex("SHOT_LOCATION");
                    int makeCountCol = data.getColumnIndex("MAKE_COUNT");
                    int attemptCountCol = data.getColumnIndex("ATTEMPT_COUNT");
                    do {
                        int location = data.getInt(shotLocationCol);
                        // Inside do-while, continue jumps straight to the moveToNext condition, so
                        // skipped rows still advance the cursor.
                        if(location <= 0) {
                            continue;
                        }
                        // Locations missing from the mapping get -1. Dropping zones of zero or
                        // less keeps both charts to the same set of locations.
                        int zone = QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(location, -1);
                        if(zone <= 0) {
                            continue;
                        }
                        
                        ShotResultSummary shotResultSummary = new ShotResultSummary();
                        shotResultSummary.setLocation(location);
                        shotResultSummary.setAttemptCount(data.getInt(attemptCountCol));
                        shotResultSummary.setMakeCount(data.getInt(makeCountCol));
                        shotSummaries[i++] = shotResultSummary;
                    
                        // accumulate per-zone totals
                        ShotResultSummary zoneShotResult = zonesMap.get(zone);
                        if(zoneShotResult == null) {
                            zoneShotResult = new ShotResultSummary();
                            zonesMap.put(zone, zoneShotResult);
                        }
                        // The zone summary carries the zone number as its location. For example,
                        // two locations in one zone with 3 of 5 and 2 of 4 build up to a zone
                        // total of 5 of 9.
                        zoneShotResult.setLocation(zone);
                        zoneShotResult.setMakeCount(zoneShotResult.getMakeCount() + shotResultSummary.getMakeCount());
                        zoneShotResult.setAttemptCount(zoneShotResult.getAttemptCount() + shotResultSummary.getAttemptCount());
                        
                    } while(data.moveToNext());
                }
                
                // Both charts are replaced with fresh data on every load of this cursor.
                zoneChartView.setZonesResults(zonesMap);
                shotResultsLocationsView.setLocations(shotSummaries);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Only the shot-location view is cleared; the zone chart keeps its last map.
            if(loader.getId() == LOADER_LOAD_WORKOUT_SHOTS_SUMMARY) {
                shotResultsLocationsView.setLocations(null);
            }
        }
    };

    private long workoutId;

    /**
     * The id is stored in the arguments bundle, which the framework restores when it recreates the
     * fragment, so workoutId survives that recreation.
     */
    public static WorkoutResultsPageFragment newInstance(long workoutId) {
        WorkoutResultsPageFragment f = new WorkoutResultsPageFragment();
        Bundle arguments = new Bundle(1);
        arguments.putLong(ARG_WORKOUT_ID, workoutId);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null.
        workoutId = getArguments().getLong(ARG_WORKOUT_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The summary and the history header are added as list header rows above the history
        // entries that the adapter supplies.
        ListView listView = (ListView) view.findViewById(R.id.result_summary_with_history);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View summaryView = inflater.inflate(R.layout.layout_workout_results, null);
        listView.addHeaderView(summaryView);

        // The local root shadows the field. The progress bar is found on the root, while the field
        // keeps only the inner header, so the progress bar can be shown while that header is still
        // GONE.
        View historyHeaderView = inflater.inflate(R.layout.result_history_header, null);
        historyLoadingProgress = (ProgressBar) historyHeaderView.findViewById(R.id.history_loading_progress);
        historyLoadingProgress.setVisibility(View.GONE);
        this.historyHeaderView = historyHeaderView.findViewById(R.id.header);
        this.historyHeaderView.setVisibility(View.GONE);
        listView.addHeaderView(historyHeaderView);
        
        TextView textView = (TextView) this.historyHeaderView.findViewById(R.id.header_name);
        textView.setText(R.string.history_table_header);
        
        View highScoreView = this.historyHeaderView.findViewById(R.id.high_score);
        View lowScoreView = this.historyHeaderView.findViewById(R.id.low_score);

        highScoreDescTextView = (TextView) highScoreView.findViewById(R.id.desc);
        highScoreTextView = (TextView) highScoreView.findViewById(R.id.score);
        
        lowScoreDescTextView = (TextView) lowScoreView.findViewById(R.id.desc);
        lowScoreTextView = (TextView) lowScoreView.findViewById(R.id.score);
        
        // The headers are added before setAdapter, an order that older ListView versions require.
        listView.setAdapter(historyAdapter = new WorkoutDrillHistoryAdapter(getActivity()));
        
        workoutShotCountView = (TextView) summaryView.findViewById(R.id.shots_made);
        workoutAttemptsCountView = (TextView) summaryView.findViewById(R.id.attempts);

        twoPtProgressView = (ArcView) summaryView.findViewById(R.id.progress_bar_2pt);
        threePtProgressView = (ArcView) summaryView.findViewById(R.id.progress_bar_3pt);
        freeThrowProgressView = (ArcView) summaryView.findViewById(R.id.progress_bar_ft);

        twoPtValuesTextView = (TextView) summaryView.findViewById(R.id.value_2pt);
        threePtValuesTextView = (TextView) summaryView.findViewById(R.id.value_3pt);
        freeThrowValuesTextView = (TextView) summaryView.findViewById(R.id.value_ft);

        // The shot chart is looked up on the fragment's root view, while the zone chart and result
        // text live in the summary header.
        shotResultsLocationsView = (ShotResultsLocationsView) view.findViewById(R.id.shots_court_map);
        // Tapping a shot location shows its makes, attempts and percentage. A null summary, such
        // as after a deselect, restores the hint text.
        shotResultsLocationsView.setOnShotSelectedListener(new AbstractShotLocationsView.OnShotSelectedListener<ShotResultSummary>() {
            @Override
            public void onShotLocationSelected(int location, ShotResultSummary shotSummary, boolean selected) {
                if(shotSummary != null){
                    int makeCount = shotSummary.getMakeCount();
                    int attemptCount = shotSummary.getAttemptCount();
                    int shootingPrc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                    modeSelectedResultsTextView.setText(getString(R.string.chart_results_str, makeCount, attemptCount, shootingPrc));
                }else{
                    modeSelectedResultsTextView.setText(R.string.workout_drills_map_hint);
                }
            }
        });
        zoneChartView = (ZoneChartView) summaryView.findViewById(R.id.zone_map);
        zoneChartView.setZoneSelectedListener(new ZoneChartView.OnZoneSelectedListener() {
            @Override
            public void onZoneSelected(int location, ShotResultSummary summary) {
                if (summary != null) {
                    int makeCount = summary.getMakeCount();
                    int attemptCount = summary.getAttemptCount();
                    int shootingPrc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                    modeSelectedResultsTextView.setText(getString(R.string.chart_results_str,
                            makeCount, attemptCount, shootingPrc));
                } else {
                    modeSelectedResultsTextView.setText(R.string.workout_drills_map_hint);
                }
            }
        });
        // This is assigned after both listeners are registered; they only read it when they are
        // invoked later.
        modeSelectedResultsTextView = (TextView) summaryView.findViewById(R.id.mode_selected_results);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.chart_mode_switcher);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Every button is reset to normal weight and only the checked one is made bold.
                // The cast assumes every child of the group is a RadioButton.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    rb.setTypeface(Typeface.create(rb.getTypeface(), Typeface.NORMAL));
                }
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                rb.setTypeface(Typeface.create(rb.getTypeface(), Typeface.BOLD));
                // Any checked id other than the shot chart button shows the zone chart.
                if (checkedId == R.id.shot_chart_radio_button) {
                    showShotChart();
                } else {
                    showZoneChart();
                }
            }
        });
        // The page starts in zone mode, then queries both cursors. restartLoader discards any
        // earlier loader with the same id, so each view creation queries again.
        showZoneChart();
        loadWorkoutResultsDetails();
        loadWorkoutShotsResultsDetails();
    }

    /**
     * INVISIBLE keeps the hidden chart's layout space. Clearing selection on both views stops a
     * highlight from surviving a mode switch.
     */
    private void showZoneChart() {
        zoneChartView.setVisibility(View.VISIBLE);
        shotResultsLocationsView.setVisibility(View.INVISIBLE);
        shotResultsLocationsView.clearSelection();
        zoneChartView.clearSelection();
    }

    private void showShotChart() {
        zoneChartView.setVisibility(View.INVISIBLE);
        shotResultsLocationsView.setVisibility(View.VISIBLE);
        shotResultsLocationsView.clearSelection();
        zoneChartView.clearSelection();
    }

    /**
     * The request carries the definition id and the stored user name. Its result returns through
     * onAPICallSucceeded with REQUEST_LOAD_WORKOUT_DEF_HISTORY.
     */
    private void loadWorkoutHistoryPerformanceFromServer(long workoutDefinitionId) {
        historyLoadingProgress.setVisibility(View.VISIBLE);
        
        getAPICallManager().callAPIRequest(
                REQUEST_LOAD_WORKOUT_DEF_HISTORY,
                GetWorkoutDefinitionHistoryPerformanceRequest.class,
                GetWorkoutDefinitionHistoryPerformanceRequest.createArguments(
                        workoutDefinitionId,
                        STSharedPreferences.getInstance(getActivity()).getUserName()
                )
        );
    }
    
    /**
     * This mirrors the workout request, but the definition id is a string and the result code is
     * REQUEST_LOAD_DRILL_DEF_HISTORY.
     */
    private void loadDrillHistoryPerformanceFromServer(String drillDefinitionId) {
        historyLoadingProgress.setVisibility(View.VISIBLE);
        
        getAPICallManager().callAPIRequest(
                REQUEST_LOAD_DRILL_DEF_HISTORY,
                GetDrillDefinitionHistoryPerformanceRequest.class,
                GetDrillDefinitionHistoryPerformanceRequest.createArguments(
                        drillDefinitionId,
                        STSharedPreferences.getInstance(getActivity()).getUserName()
                )
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workout_drill_results_page, container, false);
    }

    private void loadWorkoutResultsDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_RESULTS, null, callback);
    }

    private void loadWorkoutShotsResultsDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_WORKOUT_SHOTS_SUMMARY, null, callback);
    }

    @Override
    public void onAPICallSucceeded(int resultCode, Bundle result, Bundle extra) {
        if(resultCode == REQUEST_LOAD_WORKOUT_DEF_HISTORY) {
            showHistory(GetWorkoutDefinitionHistoryPerformanceRequest.getWorkoutHistoryResult(result));
            
        } else if(resultCode == REQUEST_LOAD_DRILL_DEF_HISTORY) {
            showHistory(GetDrillDefinitionHistoryPerformanceRequest.getDrillHistoryResult(result));
        }
    }

    @Override
    public void onAPICallFailed(int resultCode, String errorMessage, Bundle extra) {
        // Any failed call hides the progress bar and shows one error, and the history header stays
        // hidden.
        historyLoadingProgress.setVisibility(View.GONE);
        showError(R.string.error_loading_history);
    }

    /**
     * A null result only hides the progress bar; the header stays hidden and the adapter keeps its
     * previous history.
     */
    private void showHistory(WorkoutDrillHistoryPerformance historyPerf) {
        historyLoadingProgress.setVisibility(View.GONE);
        if(historyPerf == null) {
            return;
        }
        historyHeaderView.setVisibility(View.VISIBLE);
        
        // The pattern gives the full month name, a two-digit day and a four-digit year in the
        // default locale.
        DateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        
        // The description line is the label plus the formatted date, and the score line shows
        // points and the shooting percentage.
        WorkoutDrillHistoryPerformance.ShortHistoryObject historyObject = historyPerf.getHighScore();
        highScoreDescTextView.setText(getString(R.string.high_score) + ": " + dateFormat.format(historyObject.getDateOccurred()));
        int prc = QuaviTorCalculator.calculateShotsPrc(historyObject.getMakeCount(), historyObject.getAttemptCount());
        highScoreTextView.setText(getString(R.string.history_score_value, historyObject.getPoints(), prc));

        // The low score row is filled the same way, reusing the same variables.
        historyObject = historyPerf.getLowScore();
        lowScoreDescTextView.setText(getString(R.string.low_score) + ": " + dateFormat.format(historyObject.getDateOccurred()));
        prc = QuaviTorCalculator.calculateShotsPrc(historyObject.getMakeCount(), historyObject.getAttemptCount());
        lowScoreTextView.setText(getString(R.string.history_score_value, historyObject.getPoints(), prc));
        
        // The history entries become the list rows below the two headers.
        historyAdapter.setHistory(historyPerf.getHistory());
    }
}
