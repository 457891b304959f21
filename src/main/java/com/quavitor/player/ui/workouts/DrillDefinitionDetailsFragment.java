/*
 * Shows one drill definition: its description, an optional video link, a court map of its shots,
 * and a list that mixes shot rows with the user's past results for the drill. On each resume it
 * restarts cursor loaders that read the local content provider. The shot-measure-sum loader has to
 * finish before the shot-location loader is started, and an empty definition lookup falls back to
 * a server request. Server callbacks only stop the loading indicator or show an error, so data
 * reaches the screen only through the loaders. Selecting a shot on the map or in the list keeps
 * the other in step. The manual button opens a manual-entry screen for a result, then saves and
 * syncs the returned drill.
 */
package com.quavitor.player.ui.workouts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.ManualEntryFragment2x;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.AbstractShotLocationsView;
import com.quavitor.player.common.widgets.SimpleShotLocationView;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetDrillDefinitionDetailsRequest;
import com.quavitor.player.network.api.requests.GetUserHistoryForDrillRequest;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.obj.ShotInfo;
import com.quavitor.player.obj.ShotLocation;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.YouTubeFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.manual.SaveManualWorkoutAsyncTask;
import com.quavitor.player.utils.STSharedPreferences;

/**
 * Shows full information about selected drill definition.
 */
public class DrillDefinitionDetailsFragment extends STAPIFragment {

    private static final String TAG = DrillDefinitionDetailsFragment.class.getName();

    /**
     * Argument keys read back in onCreate; ARG_ASSIGNED_ID is only written by the three-argument
     * createArguments.
     */
    private static final String ARG_DRILL_DEF_ID = "ARG_DRILL_DEF_ID";
    private static final String ARG_IS_VIEW_ONLY = "ARG_IS_VIEW_ONLY";
    private static final String ARG_ASSIGNED_ID = "ARG_ASSIGNED_ID";
    /**
     * Saved-state key that carries isWaitingForManualResult across fragment recreation.
     */
    private static final String STATE_WAITING_MANUAL_RESULT = "STATE_WAITING_MANUAL_RESULT";


    /**
     * Request code to request drill definition from the remote server.
     */
    private static final int REQUEST_GET_DRILL_DEF_DETAILS = 1;

    /**
     * Request code for the user-history API call; onAPICallSucceeded and onAPICallFailed match on
     * it to stop the loading indicator.
     */
    private static final int REQUEST_GET_DRILL_USER_HISTORY = 2;

    /**
     * Code for manual workout request.
     */
    private static final int REQUEST_CODE_MANUAL = 1;

    /**
     * Loader id that will load drill definition details from the local DB.
     */
    private static final int LOADER_LOAD_DRILL_DEFINITION_DETAILS = 1;

    /**
     * Loader id that will load drill user history data from the local DB.
     */
    private static final int LOADER_LOAD_DRILL_USER_HISTORY = 2;

    /**
     * Loader id that will load shots locations from the local DB.
     */
    private static final int LOADER_LOAD_DRILL_SHOT_LOCATIONS = 3;

    /**
     * Loader id for the sum of MEASURE_VALUE over the drill's shots. It is started from onResume,
     * and its result starts LOADER_LOAD_DRILL_SHOT_LOCATIONS.
     */
    private static final int LOADER_LOAD_DRILL_SHOT_MEASURE_SUM = 4;

    /**
     * Selection argument for every loader query (as SYSTEM_ID or DRILL_DEFINITION_ID) and for both
     * API requests.
     */
    private String drillDefId;

    /**
     * Forwarded to SaveManualWorkoutAsyncTask; it is null when the fragment was built with the
     * two-argument createArguments.
     */
    private String assignedUniqueId;

    /**
     * Set when the manual button is pressed. A manual result is only handled while this is true,
     * and it is kept in saved state.
     */
    private boolean isWaitingForManualResult = false;

    /**
     * Replaced by ARG_IS_VIEW_ONLY whenever arguments exist. While true, the manual button is
     * hidden and the history loader is not started.
     */
    private boolean isViewOnlyMode = true; // we assume the following fragment instance will be used as view only pane

    /**
     * Assigned in onViewCreated after the list's click listener is registered; that listener reads
     * it only when a click happens.
     */
    private SimpleShotLocationView shotsMapView;
    private DrillsInfoCursorAdapter drillInfoCursorAdapter;
    /**
     * Filled from the VIDEO_URL column by the definition loader and handed to YouTubeFragment. It
     * stays null until that load delivers a row.
     */
    private String videoUrl;
    /**
     * Shown or hidden by the definition loader depending on whether videoUrl is empty.
     */
    private Button watchVideoBtn;

    private TextView drillDesc;


    /**
     * Without an assigned id, so a manual workout saved from this screen gets a null assigned id.
     */
    public static Bundle createArguments(String drillDefId, boolean isViewOnly) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DRILL_DEF_ID, drillDefId);
        bundle.putBoolean(ARG_IS_VIEW_ONLY, isViewOnly);
        return bundle;
    }

    /**
     * The assigned id is later passed into the saved manual workout, linking it to that
     * assignment.
     */
    public static Bundle createArguments(String drillDefId, boolean isViewOnly, String assignedUniqueId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DRILL_DEF_ID, drillDefId);
        bundle.putBoolean(ARG_IS_VIEW_ONLY, isViewOnly);
        bundle.putString(ARG_ASSIGNED_ID, assignedUniqueId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_drill_details, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, drillDefId stays null and isViewOnlyMode keeps its default of true.
        if (getArguments() != null) {
            this.drillDefId = getArguments().getString(ARG_DRILL_DEF_ID);
            this.isViewOnlyMode = getArguments().getBoolean(ARG_IS_VIEW_ONLY);
            this.assignedUniqueId = getArguments().getString(ARG_ASSIGNED_ID);
        }
        // Restoring the flag lets a manual result that arrives after the fragment was recreated
        // still be accepted.
        if (savedInstanceState != null) {
            this.isWaitingForManualResult = savedInstanceState.getBoolean(STATE_WAITING_MANUAL_RESULT, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_WAITING_MANUAL_RESULT, isWaitingForManualResult);
    }

    @Override
    public void onResume() {
        // restartLoader discards earlier results, so the queries run again each time the screen
        // returns, for example after manual entry or the video. The shot-location loader is not
        // started here; the measure-sum loader starts it.
        super.onResume();
        loadCachedDrillDetails();
        loadCachedDrillShotInformation();
        if (!isViewOnlyMode) {
            loadCachedDrillUserHistory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated with no parent and added to the list as a header view, so it
        // scrolls along with the rows.
        View headerView = View.inflate(getActivity(), R.layout.short_drill_details_layout, null);

        watchVideoBtn = (Button) headerView.findViewById(R.id.watch_video_btn);
        watchVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("Watch Video button is clicked");
                new FragmentContainerActivity.Builder(getActivity(), YouTubeFragment.class)
                        .setActivityTitle(getString(R.string.title_activity_video))
                        .setFragmentArguments(YouTubeFragment.createArguments(videoUrl))
                        .startActivity();
            }
        });

        Button manualBtn = (Button) headerView.findViewById(R.id.manual_btn);
        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before launching so that onActivityResult accepts the result
                // that comes back.
                isWaitingForManualResult = true;
                Intent manualIntent = FragmentContainerActivity.Builder.newInstance(getActivity(),
                        ManualEntryFragment2x.class).setActivityTitle(getString(R.string.manual))
                        .setFragmentArguments(ManualEntryFragment2x.createArguments(drillDefId, 0, ManualEntryFragment2x.ManualEntryViewMode.DRILL_MANUAL_ENTRY.getValue()))
                        .createIntent();
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult with REQUEST_CODE_MANUAL.
                startActivityForResult(manualIntent, REQUEST_CODE_MANUAL);
            }
        });

        drillDesc = (TextView) headerView.findViewById(R.id.drill_desc);

        // set up Drill History ListView
        final ListView listView = (ListView) view.findViewById(R.id.drills_list);
        drillInfoCursorAdapter = new DrillsInfoCursorAdapter(getActivity());

        // The header is added before setAdapter, because older platform versions did not allow
        // adding headers after the adapter was set.
        listView.addHeaderView(headerView);
        listView.setAdapter(drillInfoCursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header, while the adapter does not. With one header,
                // tapping list position 3 becomes adapter position 2; tapping the header gives -1.
                position -= listView.getHeaderViewsCount();
                // view type 1 is a history item
                if (drillInfoCursorAdapter.getItemViewType(position) == 1) {
                    // A history row opens the results pager for that workout's system id, with the
                    // drill name in upper case as the title.
                    String systemId = drillInfoCursorAdapter.getHistoryItemId(position);
                    String drillName = drillInfoCursorAdapter.getItemName(position);

                    new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                            .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(systemId, false))
                            .setActivityTitle(drillName.toUpperCase())
                            .startActivity();
                } else if (drillInfoCursorAdapter.getItemViewType(position) == 0) {
                    // view type 0 is a shot item
                    int shotLocation = drillInfoCursorAdapter.getShotLocation(position);
                    // A shot row highlights its location on the court map.
                    shotsMapView.setSelectedItem(shotLocation);
                    // Scroll the list, to be sure map is good visible
                    listView.smoothScrollToPosition(0);
                }
            }
        });

        shotsMapView = (SimpleShotLocationView) headerView.findViewById(R.id.shots_court_map);
        shotsMapView.setOnShotSelectedListener(new AbstractShotLocationsView.OnShotSelectedListener<ShotLocation>() {
            @Override
            public void onShotLocationSelected(int locationPosition, ShotLocation shotLocation, boolean isSelectedByUser) {
                if (isSelectedByUser) {
                    // Check the first list item whose shot location matches the selected position.
                    for (int i = 0; i < drillInfoCursorAdapter.getCursor().getCount(); i++) {
                        int clusterLocationPosition = drillInfoCursorAdapter.getPositionedShotLocation(i);
                        if (clusterLocationPosition == locationPosition) {
                            // Header views have to be taken into the account.
                            int selectedPosition = i + listView.getHeaderViewsCount();
                            // Only the list's checked state changes here. The list is not scrolled
                            // to the row.
                            listView.setItemChecked(selectedPosition, true);
                            break;
                        }
                    }
                }
            }
        });

        // The server history request runs only on first creation, not after a configuration
        // change. The cached loaders still rerun in onResume either way.
        if (savedInstanceState == null){
            refreshDrillHistory();
        }

        // manual button should be removed if the fragment instance is used for view only
        if (isViewOnlyMode) {
            manualBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_MANUAL) {
            // The waiting flag drops results that this fragment did not request or has already
            // handled.
            if (resultCode == Activity.RESULT_OK && isWaitingForManualResult) {
                isWaitingForManualResult = false;
                ManualDrill manual = data.getParcelableExtra("RESULT_EXTRA_MANUAL_DRILL_OBJECT");
                // The save runs in the background. onPostExecute then shows a confirmation, starts
                // a sync for the new workout id, and finishes the host activity.
                new SaveManualWorkoutAsyncTask(getActivity(), manual, false, assignedUniqueId) {
                    @Override
                    protected void onPostExecute(Long workoutId) {
                        super.onPostExecute(workoutId);
                        showMessage(R.string.manual_workout_successfuly_saved);
                        SyncWorkoutsService.startSyncWorkout(getActivity(), workoutId);
                        // Close the screen once the manual workout is saved.
                        getActivity().finish();
                    }
                }.execute();
            }
        }
        // super is called for every request code, including ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshDrillDefDetails() {
        // The indicator started here is stopped in both onAPICallSucceeded and onAPICallFailed for
        // this request code.
        startLoadingIndicator();
        getAPICallManager().callAPIRequest(REQUEST_GET_DRILL_DEF_DETAILS, GetDrillDefinitionDetailsRequest.class,
                GetDrillDefinitionDetailsRequest.createArguments(drillDefId));
    }

    private void refreshDrillHistory(){
        startLoadingIndicator();
        // The server request is keyed by user name, while the local history loader filters by user
        // ID; both come from STSharedPreferences.
        getAPICallManager().callAPIRequest(REQUEST_GET_DRILL_USER_HISTORY, GetUserHistoryForDrillRequest.class,
                GetUserHistoryForDrillRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName(), drillDefId));
    }

    private void loadCachedDrillDetails() {
        // restartLoader rather than initLoader, so the query always runs again instead of reusing
        // a cached cursor.
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_DEFINITION_DETAILS, null, loaderCallbacks);
    }

    private void loadCachedDrillUserHistory() {
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_USER_HISTORY, null, loaderCallbacks);
    }

    private void loadCachedDrillShotInformation() {
        // Starts the measure-sum loader, not the shot-location loader directly; onLoadFinished
        // chains from one to the other.
        getLoaderManager().restartLoader(LOADER_LOAD_DRILL_SHOT_MEASURE_SUM, null, loaderCallbacks);
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle resultData, Bundle requestArguments) {
        // resultData is not read here. Fresh rows are expected to reach the screen only through
        // the loaders.
        switch (requestCode) {
            case REQUEST_GET_DRILL_DEF_DETAILS: {
                stopLoadingIndicator();
            }
            break;
            case REQUEST_GET_DRILL_USER_HISTORY:{
                stopLoadingIndicator();
            }
            break;
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestArguments) {
        switch (requestCode) {
            case REQUEST_GET_DRILL_DEF_DETAILS: {
                stopLoadingIndicator();
            }
            break;
            case REQUEST_GET_DRILL_USER_HISTORY: {
                stopLoadingIndicator();
            }
            break;
        }
        // The error is shown for every request code, including codes that match neither case.
        showError(errorMessage);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only the description and video URL are needed from the definition row.
            if (id == LOADER_LOAD_DRILL_DEFINITION_DETAILS) {
                return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class),
                        new String[]{
                                "DESCRIPTION",
                                "VIDEO_URL"
                        },
                        "SYSTEM_ID = ?",
                        new String[]{String.valueOf(drillDefId)}, null);
            } else if(id == LOADER_LOAD_DRILL_USER_HISTORY){
                // History is limited to this drill and the current user, newest first by
                // DATE_TS_START.
                return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                        DrillsInfoCursorAdapter.DRILLS_HISTORY_PROJECTION,
                        "DRILL_DEFINITION_ID = ? and USER_ID = ?",
                        new String[]{String.valueOf(drillDefId), String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                        "DATE_TS_START DESC");
            } else if (id == LOADER_LOAD_DRILL_SHOT_LOCATIONS) {
                // Ordered by ORDER_NO ascending, so the ShotInfo array and the list rows follow
                // the drill's shot order.
                return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.ShotTable.class),
                        DrillsInfoCursorAdapter.SHOTS_PROJECTION,
                        "DRILL_DEFINITION_ID = ? ",
                        new String[]{String.valueOf(drillDefId)},
                        "ORDER_NO ASC ");
            } else if (id == LOADER_LOAD_DRILL_SHOT_MEASURE_SUM) {
                // The projection is an aggregate expression, so the cursor has one row with the
                // sum in column 0.
                return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.ShotTable.class),
                        new String[]{"sum ( MEASURE_VALUE )"},
                        "DRILL_DEFINITION_ID = ? ",
                        new String[]{String.valueOf(drillDefId)}, null);

            }
            // Unknown loader ids get no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            int loaderId = loader.getId();
            if (loaderId == LOADER_LOAD_DRILL_DEFINITION_DETAILS) {
                // An empty cursor means the definition is not cached yet, which triggers a server
                // request instead.
                if (cursor.moveToFirst()) {
                    // Get drill description
                    int indexDesc = cursor.getColumnIndex("DESCRIPTION");
                    int indexViewUrl = cursor.getColumnIndex("VIDEO_URL");

                    videoUrl = cursor.getString(indexViewUrl);
                    drillDesc.setText(cursor.getString(indexDesc));
                    // TextUtils.isEmpty treats both null and "" as empty, so a missing URL hides
                    // the button.
                    if (TextUtils.isEmpty(videoUrl)) {
                        watchVideoBtn.setVisibility(View.GONE);
                    } else {
                        watchVideoBtn.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Drill definition information was not found in the local cache so, we will call the server to request it.
                    refreshDrillDefDetails();
                }
            } else if(loaderId == LOADER_LOAD_DRILL_USER_HISTORY){
                drillInfoCursorAdapter.swapHistoryCursor(cursor);
            } else if (loaderId == LOADER_LOAD_DRILL_SHOT_LOCATIONS) {
                // Stays null when the drill has no shots, and the map then receives null.
                ShotInfo[] locations = null;
                if (cursor.moveToFirst()) {
                    // The array is sized from the cursor count, and i fills it in cursor order.
                    locations = new ShotInfo[cursor.getCount()];
                    int locationIndex = cursor.getColumnIndex("LOCATION");
                    int locationZoneIndex = cursor.getColumnIndex("LOCATION_ZONE");
                    int freethrowIndex = cursor.getColumnIndex("IS_FREE_THROW");
                    int drillMeasureIndex = cursor.getColumnIndex("MEASURE");
                    int drillMeasureValueIndex = cursor.getColumnIndex("MEASURE_VALUE");
                    int shotOrderIndex = cursor.getColumnIndex("ORDER_NO");
                    int i = 0;
                    do {
                        ShotInfo shotInfo = new ShotInfo();
                        shotInfo.setLocation(cursor.getInt(locationIndex));
                        shotInfo.setLocationZone(cursor.getString(locationZoneIndex));
                        // IS_FREE_THROW is stored as an integer: 1 means a free throw, any other
                        // value means not.
                        shotInfo.setFreethrow(cursor.getInt(freethrowIndex) == 1);
                        shotInfo.setMeasure(cursor.getString(drillMeasureIndex));
                        shotInfo.setMeasureValue(cursor.getInt(drillMeasureValueIndex));
                        shotInfo.setOrder(cursor.getInt(shotOrderIndex));

                        locations[i] = shotInfo;
                        i++;
                    } while (cursor.moveToNext());
                }

                shotsMapView.setLocations(locations);

                // The same cursor that was read above is handed to the adapter for the shot rows.
                drillInfoCursorAdapter.swapShotCursor(cursor);
            } else if (loaderId == LOADER_LOAD_DRILL_SHOT_MEASURE_SUM) {
                // Stays 0 when the cursor has no row.
                int measureSum = 0;
                if (cursor.moveToFirst()) {
                    measureSum = cursor.getInt(0);
                }
                drillInfoCursorAdapter.setMeasureSum(measureSum);

                // Load the shot locations once the measure sum is known
                getLoaderManager().restartLoader(LOADER_LOAD_DRILL_SHOT_LOCATIONS, null, loaderCallbacks);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // On reset, the adapter and map drop their references to cursors that are about to
            // close. The definition loader needs no reset work because its values were copied into
            // fields.
            int loaderId = loader.getId();
            if(loaderId == LOADER_LOAD_DRILL_USER_HISTORY){
                drillInfoCursorAdapter.swapHistoryCursor(null);
            } else if (loaderId == LOADER_LOAD_DRILL_SHOT_LOCATIONS) {
                shotsMapView.setLocations(null);
                drillInfoCursorAdapter.swapShotCursor(null);
            } else if (loaderId == LOADER_LOAD_DRILL_SHOT_MEASURE_SUM) {
                drillInfoCursorAdapter.setMeasureSum(0);
            }
        }
    };

}
