/*
 * Shows the player's assigned drills and workouts from the local assigned table, leaving out rows
 * that belong to a virtual camp, sorted by due date and optionally narrowed to one team. On a
 * fresh view it shows the cached rows at once and asks the server for new data; a successful call
 * restarts the cursor loader. Every finished cursor load then runs a one-shot teams load, which
 * picks the empty-list text and decides whether a team filter bar is shown. The filter bar is
 * placed in the activity's filter container and is added or removed as the fragment's visibility,
 * resume and pause state change. Picking a team in the dialog changes the selected team and
 * reloads the list.
 */
package com.quavitor.player.ui.shoot;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.RotateViewHelper;
import com.quavitor.player.assignedteam.AssignedTeam;
import com.quavitor.player.assignedteam.AssignedTeamsModel;
import com.quavitor.player.assignedteam.TeamsDialog;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetAssignedDrillsAndWorkoutsRequest;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.workouts.AssignedCursorAdapter;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

import java.util.List;

public class Assigned extends STAPIFragment {
    public  static final String TAG = Assigned.class.getName();
    /**
     * Must differ from loader id 0, which onLoadFinished uses for the teams load, so that
     * restarting one loader does not replace the other.
     */
    private static final int LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS = 2;
    private static final String ARG_TEAM_DEFAULT = "ARG_TEAM_DEFAULT";
    /**
     * Matched in onAPICallSucceeded and onAPICallFailed so that results of other requests on this
     * fragment are ignored.
     */
    private static final int REQUEST_GET_ASSIGNED = 1;
    private AssignedCursorAdapter assignedCursorAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView emptyView;
    /**
     * Non-null while the teams dialog is open, so a click on the filter bar closes it instead of
     * opening a second one. It is cleared in moveFilterArrowToStartState.
     */
    private TeamsDialog teamsDialog;
    /**
     * Set from the last teams result; the filter bar is only inflated when this is true.
     */
    private boolean isTeamsAvailable = false;
    /**
     * -1 means no team filter, so every assigned row outside a virtual camp is listed. Any value
     * of 0 or more adds a TEAM_ID clause to the query.
     */
    private long selectedTeamId = -1;
    /**
     * Copied into selectedTeamId in onViewCreated, before the first query, when it is 0 or more.
     */
    private long defaultTeamId = -1;
    private AssignedTeam assignedTeam;


    /**
     * Builds the arguments that onCreate reads. For example, createArguments(7) makes the first
     * query filter on TEAM_ID 7.
     */
    public static Bundle createArguments(long defaultTeamId) {
        Bundle args = new Bundle(1);
        args.putLong(ARG_TEAM_DEFAULT, defaultTeamId);
        return args;
    }

    /**
     * The spinner shown here is stopped by onAPICallFailed, or after a success once the reload and
     * the teams load that follows it have finished. The request is sent with a null bundle.
     */
    private void refreshFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        getAPICallManager().callAPIRequest(REQUEST_GET_ASSIGNED, GetAssignedDrillsAndWorkoutsRequest.class, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assigned, container, false);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            defaultTeamId = getArguments().getLong(ARG_TEAM_DEFAULT, -1);
        }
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
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-adds the filter bar if it was removed while the fragment stays visible,
                // before the reload starts.
                enableFilterView(getUserVisibleHint());
                refreshFromServer();
            }
        });
        final ListView listView = (ListView) view.findViewById(R.id.assigned_list);
        assignedCursorAdapter = new AssignedCursorAdapter(getActivity());
        emptyView = (TextView) view.findViewById(R.id.empty_message);
        emptyView.setAllCaps(true);
        listView.setEmptyView(emptyView);
        listView.setAdapter(assignedCursorAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every value is read by adapter position, so position must index the adapter's
                // current cursor.
                String assignedUniqueId = assignedCursorAdapter.getAssignedUniqueId(position);
                int type = assignedCursorAdapter.getItemType(position);
                // item type 2 is a drill, 1 is a workout
                switch (type) {
                    case 2:
                        String drillId = assignedCursorAdapter.getDrillDefId(position);
                        // The assigned id is passed on so that a manual entry from the details
                        // screen can be linked to this assignment.
                        FragmentSwitchHelper.showNextFragment(getParentFragment(), DrillDetailsFragment.createFor(drillId, assignedUniqueId));
                        break;
                    case 1:
                        long workoutId = assignedCursorAdapter.getWorkoutDefId(position);
                        FragmentSwitchHelper.showNextFragment(getParentFragment(), WorkoutDetailsFragment.createFor(workoutId, assignedUniqueId));
                        break;
                }
            }
        });

        // Applied before loadCachedAssigned so that the first query already uses the default team.
        if (defaultTeamId >= 0) {
            selectedTeamId = defaultTeamId;
        }
        // Cached rows appear at once. The server is only asked again on a fresh creation, not when
        // the view is restored from saved state.
        loadCachedAssigned();
        if(savedInstanceState == null) {
            refreshFromServer();
        }
    }


    private void loadCachedAssigned() {
        // restartLoader, not initLoader, so that onCreateLoader runs again and builds the
        // selection from the current selectedTeamId; initLoader would reuse the loader and its old
        // selection.
        getLoaderManager().restartLoader(LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS, null, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;
            if (id == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS) {
                String selection;

                String[] selectionArgs = null;
                // For example, selectedTeamId 7 gives the selection "TEAM_ID = ? and
                // VIRTUAL_CAMP_ID is null" with arguments ["7"]. With -1 only the virtual-camp
                // clause remains.
                if (selectedTeamId >= 0) {
                    selectionArgs = new String[]{String.valueOf(selectedTeamId)};
                    selection = "TEAM_ID = ? and VIRTUAL_CAMP_ID is null ";
                } else {
                    selection = "VIRTUAL_CAMP_ID is null ";
                }


                // A null projection returns all columns. The earliest DATE_TO_COMPLETE comes
                // first.
                loader = new CursorLoader(getActivity(), QuaviTorContract.contentUri(QuaviTorContract.PlayerAssignedTable.class),
                        null, selection, selectionArgs, "DATE_TO_COMPLETE ASC ");
            }
            // Stays null for any other id; only LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS is started
            // with these callbacks.
            return loader;
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS) {
                // Swapped before the teams load so that onDataLoaded sees the new row count.
                assignedCursorAdapter.swapCursor(cursor);
                // The teams load runs after every cursor load, including reloads after a team is
                // picked. restartLoader makes it run again each time instead of returning a cached
                // result.
                getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<List<AssignedTeam>>(Assigned.this, new AssignedTeamsModel.GetAssignedTeamsOperation()) {
                    @Override
                    public void onOperationSuccess(List<AssignedTeam> result) {
                        Log.d(TAG, "onLoad teams finish in Assigned fragment, with result : " + result.toString());
                        isTeamsAvailable = !result.isEmpty();
                        // No teams shows the not-a-member text; teams with no rows shows the plain
                        // empty text.
                        onDataLoaded(result.isEmpty());
                        Assigned.this.enableFilterView(getUserVisibleHint());
                        // The spinner stops here on success, even when the reload came from a team
                        // choice and not from a refresh.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onOperationFailed(Throwable t) {
                        swipeRefreshLayout.setRefreshing(false);
                        ExceptionsHandler.handleUserAwareExceptionNew(getContext(), t,
                                "Can't load teams");
                    }


                });
            }
        }


        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's cursor once the loader is reset, so rows are no longer read from
            // it.
            if (loader.getId() == LOADER_LOAD_ASSIGNED_WORKOUTS_DRILLS) {
                assignedCursorAdapter.swapCursor(null);
            }
        }
    };


    @Override
    public void onAPICallSucceeded(int requestCode, Bundle result, Bundle request) {
        if (requestCode == REQUEST_GET_ASSIGNED) {
            // A successful request only restarts the local query; the spinner keeps running until
            // the teams load in onLoadFinished completes.
            loadCachedAssigned();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle request) {
        if (requestCode == REQUEST_GET_ASSIGNED) {
            swipeRefreshLayout.setRefreshing(false);
            showError(errorMessage);
        }
    }

    /**
     * With no teams, the not-a-member text is set whatever the row count. With teams and 0 rows,
     * the empty text is set. With teams and some rows, the text is left as it is because the list
     * hides the empty view.
     */
    public void onDataLoaded(boolean isTeamsEmpty) {
        if (isTeamsEmpty) {
            emptyView.setText(R.string.empty_assigned_not_a_member);
        } else if (assignedCursorAdapter.getCount() == 0) {
            emptyView.setText(R.string.empty_assigned);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint with " + isVisibleToUser);
        enableFilterView(isVisibleToUser);
    }

    /**
     * Callback from TeamsDialog. The chosen team's id becomes the filter, the bar title is
     * updated, and the list is queried again.
     */
    public void onItemInsideDialogClicked(AssignedTeam team) {
        Log.d(TAG, "onItemInsideDialogClicked with " + team);
        selectedTeamId = team.getTeamId();
        this.assignedTeam = team;
        setTextIntoFilterAndRevokeInstance();
        loadCachedAssigned();
    }

    private void setTextIntoFilterAndRevokeInstance(){
        if(isFragmentAvailable()) {
            TextView filterTitleTv = (TextView) getActivity().findViewById(R.id.filter_bar_title);


            if (filterTitleTv != null) {
                // Shows "all teams" unless a team has been picked and its id is 0 or more.
                filterTitleTv.setText(assignedTeam != null && selectedTeamId >= 0 ? assignedTeam.getTeamName() : "all teams");
            }
        }
    }


    private void enableFilterView(boolean isVisibleToUser) {
        Log.d(TAG, "enableFilterView with " + isVisibleToUser);
        if(isFragmentAvailable()) {
            // The container is read from the host activity, so it is present only on screens whose
            // layout has it.
            final FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.filter_bar_container);
            int childCount = frameLayout.getChildCount();
            boolean hasFilterBarAside = childCount != 0;
            // The bar is only added into an empty container, so it never appears twice. When the
            // fragment is visible but no teams are available, an existing bar is left in place.
            if (isVisibleToUser && isTeamsAvailable && !hasFilterBarAside) {
                // View.inflate with a root attaches the layout to frameLayout and returns
                // frameLayout, so the lookups below search the new bar.
                final View filterView = View.inflate(getActivity(), R.layout.toolbar_filter_item, frameLayout);

                ViewUtils.setText(filterView, R.id.filter_bar_title,
                        assignedTeam != null && selectedTeamId >= 0 ? assignedTeam.getTeamName() : "all teams");
                View filterBarBtn = filterView.findViewById(R.id.filter_bar);
                filterBarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if dialog is open then hide it
                        if (teamsDialog != null) {
                            teamsDialog.dismiss();
                        } else {
                            //otherwise show it and rotate arrow
                            RotateViewHelper.startRotateAnimation(false, filterView.findViewById(R.id.filter_bar_arrow), 300);
                            // The dialog gets the current selection and this fragment to call back
                            // through onItemInsideDialogClicked. It is added to the parent
                            // fragment's shoot_container.
                            teamsDialog = TeamsDialog.newInstance(selectedTeamId, Assigned.this);
                            FragmentSwitchHelper.addChild(getParentFragment(), teamsDialog, R.id.shoot_container);
                        }
                    }
                });
            } else {
                final boolean isSwipeAndNoFilterShouldHide = hasFilterBarAside && !isVisibleToUser;
                if (isSwipeAndNoFilterShouldHide) {
                    // Index 0 is the bar added above, because it is only ever inflated into an
                    // empty container.
                    frameLayout.removeViewAt(0);
                }
            }
        }
    }


    /**
     * Turns the arrow back and forgets the dialog, so the next click on the filter bar opens a new
     * one.
     */
    public void moveFilterArrowToStartState(){
        if(isFragmentAvailable()) {
            View arrowView = getActivity().findViewById(R.id.filter_bar_arrow);
            if (arrowView != null) {
                RotateViewHelper.startRotateAnimation(true, arrowView, 300);
            }
            teamsDialog = null;
        }
    }


    private boolean isFragmentAvailable(){
        return getActivity() != null && isAdded();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The bar lives in the activity, so it is removed on pause to keep it from staying on
        // other screens.
        enableFilterView(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the bar only if the fragment is still the visible page.
        enableFilterView(getUserVisibleHint());
    }

}
