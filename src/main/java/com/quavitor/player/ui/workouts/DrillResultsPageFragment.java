/*
 * Shows the results of one recorded drill: a summary header with made and attempted counts, court
 * time and a progress arc; a zone chart and a shot map that share one results caption; and a list
 * of past performances for the same drill definition. onCreate reads the drill id from the
 * arguments, and onViewCreated builds both list headers and the adapter, then restarts two cursor
 * loaders. The drill-row loader fills the summary and, when the row has a drill definition id,
 * starts a server request whose success or failure callback fills the history section or hides its
 * spinner. The shot-summary loader sends per-location results to the shot map and per-zone totals
 * to the zone chart.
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
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.obj.WorkoutDrillHistoryPerformance;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrillResultsPageFragment extends STAPIFragment {
    /**
     * Bundle key for the drill row id, written by newInstance and createArguments and read back in
     * onCreate.
     */
    private static final String ARG_DRILL_ID = "ARG_DRILL_ID";

    /**
     * Loader ids passed to restartLoader and matched in the shared callback; they must differ from
     * each other, but they are separate from the API request code below.
     */
    private static final int LOADER_LOAD_DRILL_RESULTS = 0x1;
    private static final int LOADER_LOAD_DRILL_SHOTS_SUMMARY = 0x2;

    /**
     * Request code that onAPICallSucceeded matches to pick out the history response.
     */
    private static final int REQUEST_LOAD_DRILL_DEF_HISTORY = 0x1;

    private ArcView drillProgressView;
    private TextView courtTimeField;
    private TextView drillShotCountView;
    private TextView drillAttemptsCountView;
    private TextView highScoreResultsTextView;
    private TextView highScoreDescTextView;
    private TextView lowScoreResultsTextView;
    private TextView lowScoreDescTextView;
    private ProgressBar historyLoadingProgress;
    private View historyHeaderView;
    private ShotResultsLocationsView shotResultsLocationsView;
    private ZoneChartView zoneChartView;
    private TextView modeSelectedResultsTextView;

    private WorkoutDrillHistoryAdapter historyAdapter;

    /**
     * Primary key of the drill row; both loader queries select by it.
     */
    private long drillId;

    public static DrillResultsPageFragment newInstance(long drillId) {
        DrillResultsPageFragment thisInstance = new DrillResultsPageFragment();
        Bundle args = new Bundle(1);
        args.putLong(ARG_DRILL_ID, drillId);
        thisInstance.setArguments(args);
        return thisInstance;
    }

    /**
     * Builds the same one-entry bundle as newInstance, for hosts that create the fragment class
     * themselves and only supply its arguments.
     */
    public static Bundle createArguments(long drillId) {
        Bundle args = new Bundle(1);
        args.putLong(ARG_DRILL_ID, drillId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate; Bundle.getLong returns 0 when the key is absent.
        drillId = getArguments().getLong(ARG_DRILL_ID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The whole page is one ListView: the summary and the history header are header views
        // above the history rows.
        ListView historyList = view.findViewById(R.id.result_summary_with_history);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // add summary header
        View summaryHeaderView = inflater.inflate(R.layout.workout_drill_results_details_layout, null);
        // Headers are inflated without a parent because ListView wraps them itself, and they are
        // added before setAdapter, which older ListView versions require.
        historyList.addHeaderView(summaryHeaderView);

        View historyHeader = inflater.inflate(R.layout.result_history_header, null);
        historyLoadingProgress = historyHeader.findViewById(R.id.history_loading_progress);
        // The spinner and the history header stay hidden until a history request is started or
        // answered.
        historyLoadingProgress.setVisibility(View.GONE);
        historyHeaderView = historyHeader.findViewById(R.id.header);
        historyHeaderView.setVisibility(View.GONE);
        historyList.addHeaderView(historyHeader);

        // The header captions live inside historyHeaderView, so they appear only once it is made
        // visible.
        TextView txtView = historyHeaderView.findViewById(R.id.header_name);
        txtView.setText(R.string.history_table_header);

        // The high and low score blocks reuse one layout, so each block is looked up by its
        // container before its shared desc and score ids are resolved.
        View highScoreHeader = historyHeaderView.findViewById(R.id.high_score);
        View lowScoreHeader = historyHeaderView.findViewById(R.id.low_score);
        highScoreDescTextView = highScoreHeader.findViewById(R.id.desc);
        highScoreResultsTextView = highScoreHeader.findViewById(R.id.score);
        lowScoreDescTextView = lowScoreHeader.findViewById(R.id.desc);
        lowScoreResultsTextView = lowScoreHeader.findViewById(R.id.score);

        historyAdapter = new WorkoutDrillHistoryAdapter(getActivity());
        historyList.setAdapter(historyAdapter);

        drillProgressView = view.findViewById(R.id.shots_made_progress);
        drillShotCountView = view.findViewById(R.id.single_drill_shot_count);
        drillAttemptsCountView = view.findViewById(R.id.single_drill_attempts_count);

        courtTimeField = view.findViewById(R.id.court_time);

        shotResultsLocationsView = view.findViewById(R.id.shots_court_map);
        // Selecting a shot location shows its makes, attempts and percentage in the shared
        // caption; a null value restores the hint text.
        shotResultsLocationsView
            .setOnShotSelectedListener(
                new AbstractShotLocationsView.OnShotSelectedListener<ShotResultSummary>() {
                    @Override
                    public void onShotLocationSelected(int location, ShotResultSummary value, boolean clearSelection) {
                        if (value != null) {
                            int shotsMade = value.getMakeCount();
                            int attemptsMade = value.getAttemptCount();
                            int prc = QuaviTorCalculator.calculateShotsPrc(shotsMade, attemptsMade);
                            String txt = getString(R.string.chart_results_str,
                                shotsMade,
                                attemptsMade,
                                prc
                            );
                            modeSelectedResultsTextView.setText(txt);

                        } else {
                            modeSelectedResultsTextView.setText(R.string.workout_drills_map_hint);
                        }
                    }
                }
            );

        // Same caption logic as the shot map, applied to a zone's summed totals.
        zoneChartView = summaryHeaderView.findViewById(R.id.zone_map);
        zoneChartView.setZoneSelectedListener(new ZoneChartView.OnZoneSelectedListener() {
            @Override
            public void onZoneSelected(int zoneId, ShotResultSummary value) {
                if (value != null) {
                    int shotsMade = value.getMakeCount();
                    int attemptsMade = value.getAttemptCount();
                    int prc = QuaviTorCalculator.calculateShotsPrc(shotsMade, attemptsMade);
                    String txt = getString(R.string.chart_results_str,
                        shotsMade,
                        attemptsMade,
                        prc
                    );
                    modeSelectedResultsTextView.setText(txt);

                } else {
                    modeSelectedResultsTextView.setText(R.string.workout_drills_map_hint);
                }
            }
        });

        // Both listeners read this field only when they fire, so it is enough that it is set here,
        // before showZoneChart and the loaders run.
        modeSelectedResultsTextView = summaryHeaderView.findViewById(R.id.mode_selected_results);
         RadioGroup modeSwitcher = view.findViewById(R.id.chart_mode_switcher);
         // Only one chart is visible at a time; the shot chart button shows the shot map, and any
         // other checked id falls back to the zone chart.
         modeSwitcher.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
             @Override
             public void onCheckedChanged(RadioGroup group, int checkedId) {
                 // Every child is cast to RadioButton, so the group must hold only radio buttons;
                 // all are reset to normal weight before the checked one is made bold.
                 for (int i = 0; i < group.getChildCount(); i++) {
                     RadioButton rBtn = (RadioButton) group.getChildAt(i);
                     rBtn.setTypeface(
                         Typeface.create(
                             rBtn.getTypeface(),
                             Typeface.NORMAL
                         ));
                 }
                 RadioButton rBtn = group.findViewById(checkedId);
                 rBtn.setTypeface(
                     Typeface.create(rBtn.getTypeface(), Typeface.BOLD));

                 if (checkedId == R.id.shot_chart_radio_button) {
                     showShotChart();
                 } else {
                     showZoneChart();
                 }
             }
         });

        // Starts in zone mode directly; this does not change which radio button is checked.
        showZoneChart();

        // Both loaders are restarted on every view creation, so the data is queried again after
        // the view is rebuilt.
        loadDrillResultsDetails();
        loadDrillShotsDetails();
    }

    /**
     * INVISIBLE keeps the hidden chart's layout space, so switching modes does not resize the
     * header; both selections are cleared on every switch so none carries over from the hidden
     * chart.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_workout_drill_results_page, container, false);
        return view;
    }

    /**
     * The spinner is hidden again by showHistory, by a null result in onAPICallSucceeded, or by
     * onAPICallFailed.
     */
    private void loadDrillHistoryPerformanceFromServer(String drillDefinitionId) {
        // The request carries the definition id and the user name from shared preferences; its
        // result arrives in onAPICallSucceeded or onAPICallFailed under
        // REQUEST_LOAD_DRILL_DEF_HISTORY.
        historyLoadingProgress.setVisibility(View.VISIBLE);

        String userName = STSharedPreferences.getInstance(getActivity()).getUserName();
        getAPICallManager()
            .callAPIRequest(
                REQUEST_LOAD_DRILL_DEF_HISTORY,
                GetDrillDefinitionHistoryPerformanceRequest.class,
                GetDrillDefinitionHistoryPerformanceRequest.createArguments(
                    drillDefinitionId, userName
                )
            );
    }

    /**
     * One callback serves both loaders and tells them apart by loader id; it is a field, so it
     * exists before onViewCreated restarts the loaders.
     */
    private LoaderManager.LoaderCallbacks<Cursor> callback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_LOAD_DRILL_RESULTS) {

                // Selects the single drill row by primary key, requesting only the columns that
                // onLoadFinished reads.
                return new CursorLoader(
                    getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class),
                    new String[]{
                        "_id",
                        "DURATION",
                        "POINTS",
                        "ATTEMPT_COUNT",
                        "MAKE_COUNT",
                        "DRILL_DEFINITION_ID",
                    },
                    "_id = ? ",
                    new String[]{
                        String.valueOf(drillId)
                    },
                    null
                );
            } else if (id == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                // A null projection returns every column; the rows are this drill's per-location
                // shot summaries, read by SHOT_LOCATION, MAKE_COUNT and ATTEMPT_COUNT.
                return new CursorLoader(
                    getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                    null,
                    "DRILL_ID = ? ",
                    new String[]{
                        String.valueOf(drillId)
                    },
                    null
                );
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int id = loader.getId();
            if (id == LOADER_LOAD_DRILL_RESULTS) {
                // An empty cursor leaves the summary fields unchanged.
                if (data.moveToFirst()) {
                    // ArcView part
                    int colAttemptCount = data.getColumnIndex("ATTEMPT_COUNT");
                    int colMakeCount = data.getColumnIndex("MAKE_COUNT");
                    int colPointsEarned = data.getColumnIndex("POINTS");
                    int colDuration = data.getColumnIndex("DURATION");
                    int colDrillDefId = data.getColumnIndex("DRILL_DEFINITION_ID");

                    int attemptCount = data.getInt(colAttemptCount);
                    int makeCount = data.getInt(colMakeCount);

                    float prc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
                    // The percentage is scaled to a fraction for the arc, so 70 becomes 0.7.
                    drillProgressView.setPercentage(prc/100.f);

                    // Integer division truncates, so a DURATION of 150 shows as 2.
                    int courtTime = data.getInt(colDuration) / 60;/* workouts time in minutes */
                    courtTimeField.setText(String.valueOf(courtTime));
                    drillShotCountView.setText(String.valueOf(makeCount));
                    drillAttemptsCountView.setText(String.valueOf(attemptCount));

                    int pointsEarned = data.getInt(colPointsEarned);

                    // History is requested only when the drill has a definition id, and each
                    // delivery of this loader with an id starts a new request.
                    if (!data.isNull(colDrillDefId)) {
                        loadDrillHistoryPerformanceFromServer(data.getString(colDrillDefId));
                    }
                }

            } else if (id == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                // Both collections start empty, so an empty cursor passes empty results to both
                // charts instead of leaving the old data.
                List<ShotResultSummary> shots = new ArrayList<>();
                HashMap<Integer, ShotResultSummary> zones = new HashMap<>();

                if (data.moveToFirst()) {
                    int columnLocation = data.getColumnIndex("SHOT_LOCATION");
                    int columnShotsMade = data.getColumnIndex("MAKE_COUNT");
                    int columnShotsAttempted = data.getColumnIndex("ATTEMPT_COUNT");
                    do {
                        int location = data.getInt(columnLocation);
                        // A location with no mapping gets -1, which fails the check below just as
                        // zone 0 does, so such a location appears on neither chart.
                        int zone = QuaviTorConstants.ZONES_LOCATIONS_MAPPING.get(location, -1);
                        if (zone > 0) {
                            ShotResultSummary summary = new ShotResultSummary();
                            summary.setLocation(location);
                            summary.setAttemptCount(data.getInt(columnShotsAttempted));
                            summary.setMakeCount(data.getInt(columnShotsMade));

                            shots.add(summary);

                            // Zone totals are summed across locations: locations with 2 of 5 and 1
                            // of 4 in the same zone give that zone 3 of 9.
                            ShotResultSummary zoneResultsSummary = zones.get(zone);
                            if (zoneResultsSummary == null) {
                                zoneResultsSummary = new ShotResultSummary();
                                zones.put(zone, zoneResultsSummary);
                            }

                            zoneResultsSummary.setLocation(zone);
                            zoneResultsSummary.setMakeCount(zoneResultsSummary.getMakeCount() + summary.getMakeCount());
                            zoneResultsSummary.setAttemptCount(zoneResultsSummary.getAttemptCount() + summary.getAttemptCount());
                        }
                    } while (data.moveToNext());
                }

                zoneChartView.setZonesResults(zones);

                // toArray fills the presized array in cursor order.
                ShotResultSummary[] shotsArray = new ShotResultSummary[shots.size()];
                shotResultsLocationsView.setLocations(shots.toArray(shotsArray));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            int id = loader.getId();
            // Only the shot map is cleared on reset; the zone chart and the summary fields keep
            // their last values.
            if (id == LOADER_LOAD_DRILL_SHOTS_SUMMARY) {
                shotResultsLocationsView.setLocations(null);
            }
        }
    };

    /**
     * restartLoader drops any earlier loader with this id and queries again.
     */
    private void loadDrillResultsDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_RESULTS, null, callback);
    }

    private void loadDrillShotsDetails() {
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_SHOTS_SUMMARY, null, callback);
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle data, Bundle extra) {
        // A null result hides the spinner but leaves the history header hidden.
        if (requestCode == REQUEST_LOAD_DRILL_DEF_HISTORY) {
            WorkoutDrillHistoryPerformance drillHistory =
                GetDrillDefinitionHistoryPerformanceRequest.getDrillHistoryResult(data);
            if (drillHistory != null) {
                historyHeaderView.setVisibility(View.VISIBLE);
                showHistory(drillHistory);
            } else {
                historyLoadingProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMsg, Bundle extra) {
        // Runs for any request code, hiding the spinner and showing the history error message.
        historyLoadingProgress.setVisibility(View.GONE);
        showError(R.string.error_loading_history);
    }

    private void showHistory(WorkoutDrillHistoryPerformance workoutHistory) {
        // The spinner is hidden first, so even a null history ends the loading state.
        historyLoadingProgress.setVisibility(View.GONE);

        if (workoutHistory == null) {
            return;
        }

        historyHeaderView.setVisibility(View.VISIBLE);

        // The format is built on each call with the default locale and spells out the full month
        // name.
        DateFormat historyDateFormat = new SimpleDateFormat("MMMM dd, yyyy");

        // The high and low score objects must be non-null, because their dates and counts are read
        // without checks.
        WorkoutDrillHistoryPerformance.ShortHistoryObject historyObject = workoutHistory.getHighScore();

        highScoreDescTextView.setText(getString(R.string.high_score) + ": " + historyDateFormat.format(historyObject.getDateOccurred()));
        int prc = QuaviTorCalculator.calculateShotsPrc(historyObject.getMakeCount(), historyObject.getAttemptCount());
        highScoreResultsTextView.setText(getString(
            R.string.history_score_value,
            historyObject.getPoints(),
            prc
        ));

        historyObject = workoutHistory.getLowScore();
        lowScoreDescTextView.setText(getString(R.string.low_score) + ": " + historyDateFormat.format(historyObject.getDateOccurred()));
        prc = QuaviTorCalculator.calculateShotsPrc(historyObject.getMakeCount(), historyObject.getAttemptCount());
        lowScoreResultsTextView.setText(getString(
            R.string.history_score_value,
            historyObject.getPoints(),
            prc
        ));


        // add items to the history list
        historyAdapter.setHistory(workoutHistory.getHistory());
    }
}
