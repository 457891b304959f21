/*
 * Lists drill definitions cached in the local content provider and filters them with a row of
 * toggle buttons, one per position type. The drills are fetched from the server when the fragment
 * is first created and on each swipe. Toggling a filter and resuming both restart the single
 * cursor loader, whose query comes from getSelectionWhereClause and so follows selectedPositions
 * at that moment. The server callbacks only stop the refresh indicator and show errors; the rows
 * shown always come from the loader's query. Tapping a row opens a details pager with the same
 * where clause and ordering, so the tapped position picks the same drill there.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetUserDrillDefinitionsRequest;
import com.quavitor.player.obj.PositionType;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class UserDrillDefinitionsFragment extends STAPIFragment {
    public static final String TAG = UserDrillDefinitionsFragment.class.getName();

    /**
     * Request id given to the API call manager and matched in onAPICallSucceeded and
     * onAPICallFailed.
     */
    private static final int REQUEST_GET_USER_DRILL_DEFINITIONS = 1;
    /**
     * Case-insensitive order by name, also passed to the details pager so that row positions match
     * between the two screens.
     */
    protected static final String ORDER_BY_STRING = "UPPER(NAME) ASC ";

    /**
     * Loader id for restartLoader; it shares the value 1 with the request id, but the two are used
     * in different calls.
     */
    private static final int LOADER_LOAD_DRILLS_DEFINITIONS = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private DrillsCursorAdapter drillsCursorAdapter;

    /**
     * Position types currently toggled on, read by getSelectionWhereClause, so it must be updated
     * before the loader is restarted.
     */
    protected List<PositionType> selectedPositions = new ArrayList<>();

    //<editor-fold desc="Loaders Callback instances">

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Called on every restartLoader, so the where clause is built fresh from the current
        // filters; a null projection returns all columns and the clause has no bound arguments.
        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            return new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class), null, getSelectionWhereClause(), null, ORDER_BY_STRING);
        }

        // swapCursor hands back the old cursor without closing it, leaving the cursor under the
        // loader's control.
        @Override
        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
            drillsCursorAdapter.swapCursor(data);
        }

        // Drops the adapter's reference before the loader releases its cursor.
        @Override
        public void onLoaderReset(Loader<Cursor> cursorLoader) {
            drillsCursorAdapter.swapCursor(null);
        }
    };
    //</editor-fold>

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drills, container, false);
    }

    /**
     * Re-queries the cache each time the screen resumes, so the list shows rows written while it
     * was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCachedUserDrillDefinitions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);

        // A swipe starts a server fetch; the indicator it shows is cleared by the API callbacks
        // below.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFromServer();
            }
        });

        ListView workoutDrillsList = (ListView) view.findViewById(R.id.drills_list);

        drillsCursorAdapter = new DrillsCursorAdapter(getActivity());
        workoutDrillsList.setAdapter(drillsCursorAdapter);
        workoutDrillsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrillSelected(position);
            }
        });

        // The fetch runs only on first creation; when the fragment is restored, only the cached
        // query in onResume runs.
        if (savedInstanceState == null) {
            refreshFromServer();
        }

        // Runs after the adapter is set up, and restores each button's checked state from
        // selectedPositions.
        initFilters(view);
    }

    /**
     * Builds one equal-width toggle per position type. Example: with 4 types each button gets
     * weight 0.25 and width 0, so the row is split into four equal parts. With no types the weight
     * is infinite, but no button is added, so it is never used.
     */
    private void initFilters(View view) {
        LinearLayout filters = (LinearLayout) view.findViewById(R.id.filters);
        List<PositionType> positionTypes = App.getInstance().getAppDataLoadManager().getPositionTypes();
        final float viewWeight = 1f / positionTypes.size();

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Clears earlier buttons so a new view never shows the filters twice.
        filters.removeAllViews();
        for (PositionType positionType : positionTypes) {
            CompoundButton button = (CompoundButton) inflater.inflate(R.layout.filter_item_btn, filters, false);
            button.setTag(positionType);
            button.setText(positionType.getValue());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
            lp.width = 0;
            lp.weight = viewWeight;

            // The checked state is set before the listener is attached, so restoring it neither
            // adds the type to the list again nor reloads.
            button.setChecked(selectedPositions.contains(positionType));
            filters.addView(button, lp);

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PositionType positionType = (PositionType) buttonView.getTag();
                    // The listener fires only when the state changes, so each check adds the type
                    // once, and remove takes out its single entry.
                    if (isChecked) {
                        selectedPositions.add(positionType);
                    } else if (selectedPositions.contains(positionType)) {
                        selectedPositions.remove(positionType);
                    }

                    // Every toggle restarts the loader with the new clause.
                    loadCachedUserDrillDefinitions();
                }
            });
        }
    }

    /**
     * With no filters the plain availability clause is used, the same text getSelectionWhereClause
     * returns then; position is the list index the pager opens at.
     */
    protected void onDrillSelected(int position) {
        String whereClause;
        if (selectedPositions.size() > 0) {
            whereClause = getSelectionWhereClause();
        } else {
            whereClause = "IS_AVAILABLE = 1 ";
        }

        new FragmentContainerActivity.Builder(getActivity(), DrillsDefinitionDetailsPagerFragment.class)
                .setFragmentArguments(DrillsDefinitionDetailsPagerFragment.createArguments(position, whereClause, null, ORDER_BY_STRING))
                .setActivityTitle(getString(R.string.title_activity_drill_details))
                .startActivity();
    }

    /**
     * Shows the refresh indicator until the success or failure callback clears it; the user name
     * comes from shared preferences.
     */
    private void refreshFromServer() {
        swipeRefreshLayout.setRefreshing(true);

        String userName = STSharedPreferences.getInstance(getActivity()).getUserName();
        getAPICallManager().callAPIRequest(REQUEST_GET_USER_DRILL_DEFINITIONS, GetUserDrillDefinitionsRequest.class, GetUserDrillDefinitionsRequest.createArguments(userName));
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle requestArguments, Bundle resultData) {
        // Only this request id is handled; others are ignored.
        switch (requestId) {
            case REQUEST_GET_USER_DRILL_DEFINITIONS:
                swipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle resultData) {
        switch (requestId) {
            case REQUEST_GET_USER_DRILL_DEFINITIONS:
                swipeRefreshLayout.setRefreshing(false);
                showError(error);
                break;
        }
    }

    private void loadCachedUserDrillDefinitions() {
        getLoaderManager().restartLoader(LOADER_LOAD_DRILLS_DEFINITIONS, null, loaderCallbacks);
    }

    /**
     * Example: with selected keys A and B, locationCodes becomes ( 'A','B' ), and a drill is kept
     * when it is available and the positions table has a row whose DRILL_DEFINITION_ID equals that
     * drill's SYSTEM_ID and whose POSITION_CODE is A or B. So several filters match drills having
     * any one of the positions. With no selection only IS_AVAILABLE = 1 applies.
     */
    protected String getSelectionWhereClause() {
        String WHERE = "IS_AVAILABLE = 1 ";

        int size = selectedPositions.size();
        if (size > 0) {
            StringBuilder locationCodes = new StringBuilder("( ");
            for (PositionType positionType : selectedPositions) {
                locationCodes.append("'").append(positionType.getKey()).append("'").append(",");
            }
            // This runs only when size > 0, so there is always a trailing comma to remove.
            locationCodes.deleteCharAt(locationCodes.length() - 1);
            locationCodes.append(" )");

            WHERE = "IS_AVAILABLE = 1  AND "
                    + "  exists ( select "
                    + "_id"
                    + " from " + QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionPositionsTable.class)
                    + " where " + "DRILL_DEFINITION_ID" + " =  "
                    + QuaviTorContract.getTableName(QuaviTorContract.DrillDefinitionTable.class)
                    + "." + "SYSTEM_ID"
                    + " and " + "POSITION_CODE"
                    + " in " + locationCodes.toString() + ")";

            return WHERE;
        }
        return WHERE;
    }

}
