/*
 * Shows the current user's shoot-around history from the local database, pages more history from
 * the server, and offers entry points to a sensor session and to manual entry. A CursorLoader
 * feeds the list. When that load returns rows, a second loader counts local entries that have no
 * server id. That count is subtracted from the list size to get the server offset for the next
 * page. API callbacks only end the refresh spinner and toggle the footer spinner; the list itself
 * changes only through the loader. A manual workout returned from the entry screen is saved in the
 * background and then handed to the sync service.
 */
package com.quavitor.player.ui.shootaround;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.ManualEntryFragment2x;
import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetShootAroundHistoryRequest;
import com.quavitor.player.obj.ManualDrill;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.sync.SyncWorkoutsService;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.shoot.ShootAround;
import com.quavitor.player.ui.workouts.manual.SaveManualWorkoutAsyncTask;
import com.quavitor.player.utils.STSharedPreferences;

public class ShootAroundFragment extends STAPIFragment {

    /**
     * Loader ids that the single loaderCallbacks object uses to tell its two queries apart.
     */
    private static final int LOADER_LOAD_SHOOT_AROUND_HISTORY = 1;
    private static final int LOADER_COUNT_LOCAL_SHOOT_AROUND_HISTORY = 2;

    /**
     * The first-page request and the next-page request share this id, so the callbacks cannot tell
     * them apart.
     */
    private static final int REQUEST_GET_SHOOT_AROUND = 1;
    /**
     * Page size. A response with exactly this many items is taken to mean that more may exist.
     */
    private static final int RESPONSE_ITEMS_LIMIT = 20;
    private static final int CODE_REQUEST_CREATE_MANUAL = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ShootAroundHistoryCursorAdapter workoutsHistoryCursorAdapter;
    private View loadingView;
    private SensorService sensorService;
    /**
     * Number of local rows with no WORKOUT_SYSTEM_ID. It stays 0 until the count loader delivers,
     * and it keeps its last value if the history is empty.
     */
    private int numberOfLocalShootAround;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasSensorPanel(true);

        sensorService = SensorService.getSensorService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoot_around, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button singlePlayerBtn = view.findViewById(R.id.single_player_btn);
        singlePlayerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A session can start only when both sensors report connected. Otherwise the
                // sensor panel explains the missing connection.
                if (isSensorConnected()) {
                    startShootAround();
                } else {
                    showSensorsNoConnectionPanel();
                }
            }
        });

        Button manualEntryBtn = view.findViewById(R.id.manual_entry_btn);
        manualEntryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new FragmentContainerActivity.Builder(getActivity(), ManualEntryFragment2x.class).setActivityTitle(getString(R.string.manual)).createIntent();
                // The saved drill comes back in onActivityResult under CODE_REQUEST_CREATE_MANUAL.
                startActivityForResult(intent, CODE_REQUEST_CREATE_MANUAL);
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_layout_progress_bar_primary_color,
            R.color.swipe_refresh_layout_progress_bar_secondary_color,
            R.color.swipe_refresh_layout_progress_bar_primary_color,
            R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(
            R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always requests the first page from offset 0.
                loadNewWorkoutsFromServer();
            }
        });

        ListView listView = view.findViewById(R.id.shoot_around_history_list);
        listView.setEmptyView(view.findViewById(R.id.empty_view));

        LayoutInflater viewInflater = LayoutInflater.from(getActivity());
        // The footer holds the paging spinner. It starts hidden and is shown only after a full
        // page arrives.
        View v = viewInflater.inflate(R.layout.list_item_loader, null);
        loadingView = v.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);

        listView.addFooterView(v);

        workoutsHistoryCursorAdapter = new ShootAroundHistoryCursorAdapter(getActivity());
        listView.setAdapter(workoutsHistoryCursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getLocalId returns -1 when WORKOUT_ID is null. Such rows are opened by their
                // system id instead.
                long localId = workoutsHistoryCursorAdapter.getLocalId(position);

                FragmentContainerActivity.Builder builder = new FragmentContainerActivity.Builder(getActivity(), ShootAroundResultsFragment.class)
                    .setActivityTitle(getString(R.string.title_activity_shoot_around_results));

                if (localId >= 0) {
                    builder.setFragmentArguments(
                        ShootAroundResultsFragment.createArgumentsForLocalWorkout(localId));
                } else {
                    builder.setFragmentArguments(
                        ShootAroundResultsFragment.createArgumentsForSystemId(workoutsHistoryCursorAdapter.getSystemId(position)));
                }
                builder.startActivity();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires each time scrolling stops with the last position visible. Because the
                // footer is the last list position, reaching the bottom sends another page request
                // even when no more pages exist.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadNextWorkoutsFromServer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        loadCachedShootAroundHistory();

        // Server data is fetched only on first creation. On recreation the loader's cached rows
        // are shown without a network call.
        if (savedInstanceState == null) {
            loadNewWorkoutsFromServer();
        }

        getActivity().getWindow().findViewById(android.R.id.content);
    }

    private boolean isSensorConnected() {
        return sensorService.isNetConnected() && sensorService.isWristConnected();
    }

    private void loadNewWorkoutsFromServer() {
        // The spinner is cleared in both onAPICallSucceeded and onAPICallFailed.
        swipeRefreshLayout.setRefreshing(true);
        getAPICallManager().callAPIRequest(
            REQUEST_GET_SHOOT_AROUND, GetShootAroundHistoryRequest.class,
            GetShootAroundHistoryRequest.createArguments(
                STSharedPreferences.getInstance(getActivity()).getUserName(), 0, RESPONSE_ITEMS_LIMIT));
    }

    /**
     * The offset counts only rows the server knows about. For example, 25 rows in the adapter with
     * 5 local-only rows request server items from offset 20. The adapter's count excludes the
     * footer, because the footer belongs to the ListView and not to the CursorAdapter.
     */
    private void loadNextWorkoutsFromServer() {
        getAPICallManager().callAPIRequest(
            REQUEST_GET_SHOOT_AROUND, GetShootAroundHistoryRequest.class,
            GetShootAroundHistoryRequest.createArguments(
                STSharedPreferences.getInstance(getActivity()).getUserName(),
                workoutsHistoryCursorAdapter.getCount() - numberOfLocalShootAround, RESPONSE_ITEMS_LIMIT));
    }

    private void loadCountLocalShootAround() {
        // initLoader reuses an existing loader with this id, so repeated calls from onLoadFinished
        // do not start new queries. The CursorLoader reloads by itself when its content changes.
        getLoaderManager().initLoader(LOADER_COUNT_LOCAL_SHOOT_AROUND_HISTORY, null, loaderCallbacks);
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle requestBundle, Bundle resultBundle) {
        if (requestId == REQUEST_GET_SHOOT_AROUND) {
            swipeRefreshLayout.setRefreshing(false);
            // Only a full page (count equal to 20) shows the footer spinner. Anything shorter
            // hides it.
            int responseItemCount = GetShootAroundHistoryRequest.getCount(requestBundle);
            updateHasNextView(responseItemCount == RESPONSE_ITEMS_LIMIT);
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String errorMessage, Bundle bundle) {
        if (requestId == REQUEST_GET_SHOOT_AROUND) {
            swipeRefreshLayout.setRefreshing(false);
            // On failure the footer spinner is left in its current state.
            showError(errorMessage);
        }
    }

    private void loadCachedShootAroundHistory() {
        getLoaderManager().initLoader(LOADER_LOAD_SHOOT_AROUND_HISTORY, null, loaderCallbacks);
    }

    private void updateHasNextView(boolean visibility) {
        if (!visibility) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void startShootAround() {
        new FragmentContainerActivity.Builder(getActivity(), ShootAround.class)
            .setActivityTitle(getString(R.string.title_activity_shoot_aound_session_options))
            .setNoHistory().startActivity();
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {

            // Loads all shoot-around rows for the current user, newest first. The adapter's month
            // headers depend on this order to keep rows of the same month adjacent.
            if (loaderId == LOADER_LOAD_SHOOT_AROUND_HISTORY) {
                return new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class), null,
                    "IS_SHOOT_AROUND = ? and USER_ID = ?",
                    new String[]{String.valueOf(1), String
                        .valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                    "DATE_TS_START DESC ");

            } else if (loaderId == LOADER_COUNT_LOCAL_SHOOT_AROUND_HISTORY) {
                // A single count(*) column of this user's shoot-around rows that have no
                // WORKOUT_SYSTEM_ID. These are the rows excluded from the server paging offset.
                return new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                    new String[]{"count(*)"},
                    "IS_SHOOT_AROUND = ? and WORKOUT_SYSTEM_ID is null and USER_ID = ?",
                    new String[]{String.valueOf(1), String
                        .valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}, null);

            }

            // An unknown id yields no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            int loaderId = loader.getId();
            if (loaderId == LOADER_LOAD_SHOOT_AROUND_HISTORY) {
                workoutsHistoryCursorAdapter.swapCursor(cursor);

                // The local count is loaded only when the history has at least one row.
                if (cursor.moveToFirst()) {
                    loadCountLocalShootAround();
                }
            } else if (loaderId == LOADER_COUNT_LOCAL_SHOOT_AROUND_HISTORY) {
                if (cursor.moveToFirst()) {
                    numberOfLocalShootAround = cursor.getInt(0);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_LOAD_SHOOT_AROUND_HISTORY) {
                // Drops the adapter's reference before the loader closes the old cursor.
                workoutsHistoryCursorAdapter.swapCursor(null);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_REQUEST_CREATE_MANUAL && resultCode == Activity.RESULT_OK) {

            // On RESULT_OK, data is expected to carry the drill under this key.
            final ManualDrill manualDrill = data.getParcelableExtra("RESULT_EXTRA_MANUAL_DRILL_OBJECT");

            new SaveManualWorkoutAsyncTask(getActivity(), manualDrill, true) {
                @Override
                protected void onPostExecute(Long result) {
                    super.onPostExecute(result);
                    showMessage(R.string.manual_workout_successfuly_saved);

                    SyncWorkoutsService.startSyncWorkout(getActivity(), result);
                }
            }.execute();
        }
        // super also receives every request code, including the one handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
