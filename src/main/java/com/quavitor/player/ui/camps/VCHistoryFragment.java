/*
 * Shows a virtual camp's workout history from the local content provider in a list that server
 * requests refresh and page through. Two cursor loaders bind the same camp id and current user id:
 * the history loader feeds the adapter and, once it returns at least one row, starts a loader that
 * counts rows with no WORKOUT_SYSTEM_ID. Pulling to refresh asks the server for the first page.
 * Stopping a scroll at the last list position asks for the next page, with the offset lowered by
 * that unsynced count. Server results only drive the refresh spinner, the footer progress view and
 * error display, while the list itself is filled only from the history loader.
 */
package com.quavitor.player.ui.camps;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetVirtualCampHistoryRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutsHistoryCursorAdapter;
import com.quavitor.player.utils.STSharedPreferences;

public class VCHistoryFragment extends STAPIFragment {

    private static final String ARG_CAMP_ID = "ARG_CAMP_ID";

    public static final String TAG = VCHistoryFragment.class.getName();
    /**
     * Refresh and paging share this request code, so the isRequestRunning check in
     * loadNextWorkoutsFromServer also blocks paging while a refresh is in flight.
     */
    private static final int REQUEST_LOAD_HISTORY = 1;
    private static final int RESPONSE_ITEMS_LIMIT = 20;

    /**
     * Loader ids let the shared callbacks tell the history query from the count query.
     */
    private static final int LOADER_LOAD_WORKOUTS_HISTORY = 1;
    private static final int LOADER_COUNT_NOT_SYNCED_HISTORY = 2;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View loadingView;

    private WorkoutsHistoryCursorAdapter workoutsHistoryCursorAdapter;

    private long campId;
    /**
     * Rows held locally but not yet on the server; subtracted from the adapter count to get the
     * server offset, and stays 0 until the count loader delivers a row.
     */
    private int numberOfNotSyncedWorkouts;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Non-shoot-around rows for this user and camp, newest first by DATE_TS_START; campId
            // must already be set from the arguments.
            if (id == LOADER_LOAD_WORKOUTS_HISTORY) {

                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                        null,
                        "IS_SHOOT_AROUND = ? and USER_ID = ? and VIRTUAL_CAMP_ID = ? ",
                        new String[] {String.valueOf(0),
                                String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()),
                                String.valueOf(campId)}, "DATE_TS_START DESC ");

                return cursorLoader;
            } else if (id == LOADER_COUNT_NOT_SYNCED_HISTORY) {

                // Projects a single count(*) column over the same filter, narrowed to rows whose
                // WORKOUT_SYSTEM_ID is null.
                CursorLoader cursorLoader = new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                        new String[]{"count(*)"},
                        "IS_SHOOT_AROUND = ? and WORKOUT_SYSTEM_ID is null and USER_ID = ? and VIRTUAL_CAMP_ID = ? ",
                        new String[] {String.valueOf(0),
                                String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID()),
                                String.valueOf(campId)},
                        null);

                return cursorLoader;
            }

            // Only the two ids above are ever passed to initLoader, so this branch returns no
            // loader for anything else.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            if (loader.getId() == LOADER_LOAD_WORKOUTS_HISTORY) {

                workoutsHistoryCursorAdapter.swapCursor(data);
                // The count loader starts only once there is at least one history row; initLoader
                // reuses an existing loader, so later history deliveries do not restart it.
                if (data.moveToFirst()) {
                    loadCountNotSyncedWorkouts();
                }

            } else if (loader.getId() == LOADER_COUNT_NOT_SYNCED_HISTORY) {

                // An empty result leaves the previous count in place.
                if (data.moveToFirst()) {
                    numberOfNotSyncedWorkouts = data.getInt(0);
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

            // Drops the cursor from the adapter when the loader resets, so the list does not keep
            // reading a cursor the loader is discarding.
            if (loader.getId() == LOADER_LOAD_WORKOUTS_HISTORY) {
                workoutsHistoryCursorAdapter.swapCursor(null);
            }
        }
    };


    public static Bundle createArguments(long campId) {

        Bundle args = new Bundle();
        args.putLong(ARG_CAMP_ID, campId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here, before onViewCreated starts the loaders that bind it; createArguments is the
        // matching builder, and a missing key yields 0.
        campId = getArguments().getLong(ARG_CAMP_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vc_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWorkoutsHistoryFromServer();
            }
        });

        ListView resultsListView = (ListView) view.findViewById(R.id.workouts_history_list);
        View emptyLayoutView = view.findViewById(R.id.empty_layout);
        resultsListView.setEmptyView(emptyLayoutView);
        TextView emptyListMessageView = (TextView) emptyLayoutView.findViewById(R.id.empty_message);
        emptyListMessageView.setText(R.string.virtual_camp_empty_history_message);

        // The footer's progress view starts hidden and is shown only after a server response
        // reports more pages.
        View loadingFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_loader, null);
        loadingView = loadingFooterView.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        resultsListView.addFooterView(loadingFooterView);

        workoutsHistoryCursorAdapter = new WorkoutsHistoryCursorAdapter(getActivity());
        resultsListView.setAdapter(workoutsHistoryCursorAdapter);

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer row, so its clicks
                // are ignored.
                if (position >= workoutsHistoryCursorAdapter.getCount()) {
                    return;
                }

                String name = workoutsHistoryCursorAdapter.getItemName(position);

                long workoutDrillHistoryID = workoutsHistoryCursorAdapter.getWorkoutLocalId(position);
                String workoutSystemId = workoutsHistoryCursorAdapter.getWorkoutSystemId(position);

                // A negative local id opens the summary by workoutSystemId, otherwise by the local
                // row id; the title is the uppercased item name, or null when there is no name.
                if (workoutDrillHistoryID < 0) {

                    new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                            .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workoutSystemId, false))
                            .setActivityTitle(name != null ? name.toUpperCase() : null)
                            .startActivity();
                } else {

                    new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                            .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForLocalWorkout(workoutDrillHistoryID, false))
                            .setActivityTitle(name != null ? name.toUpperCase() : null)
                            .startActivity();
                }


            }
        });

        resultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires only when scrolling stops and the last visible position equals getCount()
                // minus 1, which counts the footer; with 20 rows plus the footer, count is 21, so
                // paging starts once position 20, the footer, is on screen.
                if (scrollState == SCROLL_STATE_IDLE) {

                    int lastVisibleItem = view.getLastVisiblePosition();
                    int listItems = view.getCount() - 1;

                    if (lastVisibleItem == listItems) {
                        loadNextWorkoutsFromServer();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The cached history loads on every view creation, but the server reload runs only on a
        // fresh start, not when state is being restored.
        loadCachedHistory();

        if (savedInstanceState == null) {
            reloadWorkoutsHistoryFromServer();
        }
    }

    private void reloadWorkoutsHistoryFromServer() {
        swipeRefreshLayout.setRefreshing(true);
        // Requests offset 0 with a page size of RESPONSE_ITEMS_LIMIT, which is 20.
        getAPICallManager().callAPIRequest(REQUEST_LOAD_HISTORY, GetVirtualCampHistoryRequest.class, GetVirtualCampHistoryRequest.createArguments(campId, 0, RESPONSE_ITEMS_LIMIT));
    }

    private void loadNextWorkoutsFromServer() {

        // Repeated scroll stops while a page is loading would otherwise fire duplicate requests
        // for the same offset.
        if (!getAPICallManager().isRequestRunning(REQUEST_LOAD_HISTORY)) {

            // The offset counts only rows the server already has: 25 adapter rows with 5 unsynced
            // gives offset 20.
            getAPICallManager().callAPIRequest(REQUEST_LOAD_HISTORY, GetVirtualCampHistoryRequest.class,
                    GetVirtualCampHistoryRequest.createArguments(campId,
                            workoutsHistoryCursorAdapter.getCount() - numberOfNotSyncedWorkouts,
                            RESPONSE_ITEMS_LIMIT));
        }
    }

    private void loadCountNotSyncedWorkouts() {
        getLoaderManager().initLoader(LOADER_COUNT_NOT_SYNCED_HISTORY, null, loaderCallbacks);
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle requestBundle, Bundle resultBundle) {

        if (requestCode == REQUEST_LOAD_HISTORY) {

            swipeRefreshLayout.setRefreshing(false);
            // The last-page flag is read from the request bundle; when more pages exist, the
            // footer spinner stays visible as the paging cue.
            boolean hasNext = !GetVirtualCampHistoryRequest.isLastPage(requestBundle);
            updateHasNextView(hasNext);
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestBundle) {

        if (requestCode == REQUEST_LOAD_HISTORY) {
            swipeRefreshLayout.setRefreshing(false);
            // On failure the spinner stops and the footer keeps its previous visibility.
            showError(errorMessage);
        }
    }

    private void updateHasNextView(boolean hasNext) {
        if (!hasNext) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void loadCachedHistory() {
        getLoaderManager().initLoader(LOADER_LOAD_WORKOUTS_HISTORY, null, loaderCallbacks);
    }

}
