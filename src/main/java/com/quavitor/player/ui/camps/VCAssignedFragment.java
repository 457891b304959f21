/*
 * Lists the workouts and drills assigned in one virtual camp, whose id arrives through the
 * fragment arguments. A CursorLoader reads PlayerAssignedTable rows for that camp, earliest
 * DATE_TO_COMPLETE first, into an AssignedCursorAdapter. The cache is queried on every view
 * creation, while a server request runs on first creation and on each swipe-to-refresh, and its
 * callbacks only stop the spinners or show an error. Tapping a row opens the workout or drill
 * definition screen according to the row's item type.
 */
package com.quavitor.player.ui.camps;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetVirtualCampAssignedRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.AssignedCursorAdapter;
import com.quavitor.player.ui.workouts.AssignedDrillDefinitionFragment;
import com.quavitor.player.ui.workouts.AssignedWorkoutDefinitionFragment;

public class VCAssignedFragment extends STAPIFragment {

    public static final String TAG = VCAssignedFragment.class.getName();

    /**
     * Set in onViewCreated; refreshFromServer and both API callbacks use it, so they rely on the
     * view having been created.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private static final int REQUEST_LOAD_ASSIGNED_WORKOUTS = 1;

    /**
     * Loader ids and request ids belong to different managers, so both can be 1.
     */
    private static final int LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS = 1;

    public static final String ARG_CAMP_ID = "ARG_CAMP_ID";

    private AssignedCursorAdapter assignedCursorAdapter;
    private long campID;

    /**
     * onCreate reads these arguments unconditionally, so the fragment must carry them;
     * Bundle.getLong gives 0 if the key is absent.
     */
    public static Bundle createArguments(long campID)
    {
        Bundle args = new Bundle();
        args.putLong(ARG_CAMP_ID, campID);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        campID = getArguments().getLong(ARG_CAMP_ID);
    }

    private void refreshFromServer()
    {
        // setRefreshing(true) shows the spinner even when the refresh is started from code rather
        // than by a swipe.
        swipeRefreshLayout.setRefreshing(true);
        startLoadingIndicator();
        // The outcome is handled in onAPICallSucceeded or onAPICallFailed under
        // REQUEST_LOAD_ASSIGNED_WORKOUTS.
        getAPICallManager().callAPIRequest(REQUEST_LOAD_ASSIGNED_WORKOUTS, GetVirtualCampAssignedRequest.class, GetVirtualCampAssignedRequest.createArguments(campID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vc_assigned, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        // The four entries alternate the primary and secondary colors as the spinner cycles.
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color, R.color.swipe_refresh_layout_progress_bar_secondary_color, R.color.swipe_refresh_layout_progress_bar_primary_color, R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFromServer();
            }
        });

        ListView lv = (ListView) view.findViewById(R.id.assigned_list);
        assignedCursorAdapter = new AssignedCursorAdapter(getActivity());
        // The empty layout shows while the adapter has no rows; only its message text is set here.
        View emptyView = view.findViewById(R.id.empty_layout);
        lv.setEmptyView(emptyView);
        TextView emptyMessage = (TextView) emptyView.findViewById(R.id.empty_message);
        emptyMessage.setText(R.string.virtual_camp_empty_assigned_message);
        lv.setAdapter(assignedCursorAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches pass the row's assigned id along with the definition id.
                String assignedID = assignedCursorAdapter.getAssignedUniqueId(position);

                // Type 1 opens a workout, type 2 a drill; any other type does nothing.
                switch (assignedCursorAdapter.getItemType(position))
                {
                    case 1: // workout
                    {
                        long defID = assignedCursorAdapter.getWorkoutDefId(position);
                        new FragmentContainerActivity.Builder(getActivity(), AssignedWorkoutDefinitionFragment.class)
                                .setFragmentArguments(AssignedWorkoutDefinitionFragment.createArguments(defID, assignedID))
                                .setActivityTitle(getString(R.string.title_activity_workout_details))
                                .startActivity();
                        break;
                    }
                    case 2: // drill
                    {
                        // Drill definition ids are Strings, unlike the long workout ids.
                        String defID = assignedCursorAdapter.getDrillDefId(position);

                        new FragmentContainerActivity.Builder(getActivity(), AssignedDrillDefinitionFragment.class)
                                .setFragmentArguments(AssignedDrillDefinitionFragment.createArguments(defID, assignedID))
                                .setActivityTitle(getString(R.string.title_activity_drill_details))
                                .startActivity();
                        break;
                    }
                }
            }
        });

        // Cached rows are queried on every view creation, but the server is asked only when there
        // is no saved state.
        loadCachedAssigned();

        if(savedInstanceState == null)
            refreshFromServer();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks =  new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if(id == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS)
            {
                // For example, campID 42 gives selectionArgs {"42"}; the null projection returns
                // all columns, sorted earliest due date first.
                String selection = "VIRTUAL_CAMP_ID = ?";
                String[] selectionArgs = new String[] {String.valueOf(campID)};

                return new CursorLoader(
                        getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerAssignedTable.class),
                        null,
                        selection,
                        selectionArgs,
                        "DATE_TO_COMPLETE ASC "
                );
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if(loader.getId() == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS)
            {
                // The loader owns the cursor, so the one swapped out is not closed here.
                assignedCursorAdapter.swapCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if(loader.getId() == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS)
            {
                assignedCursorAdapter.swapCursor(null);
            }
        }
    };

    /**
     * restartLoader drops any existing loader with this id and runs a new query.
     */
    private void loadCachedAssigned()
    {
        //start loading from database
        getLoaderManager().restartLoader(LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS, null, loaderCallbacks);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle results, Bundle extra)
    {
        // Nothing is reloaded here; the list changes only through the loader started in
        // onViewCreated.
        if(requestId == REQUEST_LOAD_ASSIGNED_WORKOUTS)
        {
            swipeRefreshLayout.setRefreshing(false);
            stopLoadingIndicator();
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle extra)
    {
        // Rows already loaded stay on screen while the error is shown.
        if(requestId == REQUEST_LOAD_ASSIGNED_WORKOUTS)
        {
            swipeRefreshLayout.setRefreshing(false);
            stopLoadingIndicator();
            showError(error);
        }
    }

}
