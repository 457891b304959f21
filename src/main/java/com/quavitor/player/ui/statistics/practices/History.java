/*
 * Shows one newest-first list that merges the signed-in user's workouts, shoot-arounds, team
 * practices and team games, and opens a detail screen when a row is tapped. Once the view exists,
 * a managed-teams request runs. Whether it succeeds or fails, the user's teams are read from the
 * local database. Then one practices request and one games request are queued per team, plus a
 * shoot-around request, and a user history request is sent whose completion starts a query of
 * locally stored workouts. HistoryLoadHelper counts the pending results, collects every batch and
 * hands them to HistoryAdapter in one call when the count reaches zero. Its dataLoaded flag stops
 * a rebuilt view from loading again.
 */
package com.quavitor.player.ui.statistics.practices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.databinding.GamesHistoryListItemBinding;
import com.quavitor.player.databinding.PracticesHistoryListItemBinding;
import com.quavitor.player.databinding.PracticesWorkoutHistoryListItemBinding;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.requests.GetPlayerTeamsManagedRequest;
import com.quavitor.player.network.api.requests.GetUserHistoryRequest;
import com.quavitor.player.network.api.requests.HistoryRequest;
import com.quavitor.player.network.team.stats.GamesHistoryScore;
import com.quavitor.player.network.team.stats.PracticesHistoryScore;
import com.quavitor.player.obj.GameHistoryItem;
import com.quavitor.player.obj.GamesPracticesBaseStat;
import com.quavitor.player.obj.PracticeHistoryItem;
import com.quavitor.player.obj.WorkoutDrillHistory;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.shootaround.AdHocWorkoutFragment;
import com.quavitor.player.ui.shootaround.ShootAroundResultsFragment;
import com.quavitor.player.ui.statistics.games.GameDetails;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.QuaviTorCalculator;
import com.quavitor.player.utils.log.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class History extends STAPIFragment {
    /**
     * Regular expression matching a period or comma followed by a zero, such as the ".0" in "45.0"
     * or the ",0" in "45,0".
     */
    public static final String DECIMAL_ZERO="(\\.|,)0";
    /**
     * Formats a start time as full month name, day, then 12-hour time with AM/PM in US English; a
     * start at 14:05 ends in "- 02:05PM".
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d - hh:mma", Locale.US);
    private static final String TAG = History.class.getName();

    /**
     * Request IDs go to the API call manager and are matched again in onAPICallSucceeded and
     * onAPICallFailed, so they only need to differ from each other.
     */
    private static final int REQUEST_LOAD_HISTORY = 11;

    /**
     * Loader ID for the team query; the workout loader uses the literal 1, so this must stay
     * different from 1.
     */
    private static final int LOADER_LOAD_TEAM_FILTER = 3;

    private static final int REQUEST_RELOAD_USER_TEAMS = 21;

    /**
     * Passed as the size argument to two requests, in different positions: third in
     * GetUserHistoryRequest.createArguments, and before the 0 in the HistoryRequest constructor.
     */
    private static final int HISTORY_LIMIT = 200;

    /**
     * Matches both outcomes broadcast during initial app data loading; the static block fills it
     * in once and every instance shares it.
     */
    private static final IntentFilter INTENT_FILTER_INITIAL_DATA_LOADING = new IntentFilter();

    static {
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADED");
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADING_ERROR");
    }

    /**
     * A row for a workout or shoot-around, built either from the local workout table or from the
     * shoot-around server response; the inherited itemDate drives the sort, and date and percents
     * are preformatted text for the item binding.
     */
    public static class HistoryItem extends GamesPracticesBaseStat {
        String date;
        String percents;
        String name;
        boolean isShootaround;
        /**
         * True only for shoot-arounds from the server response; a click then opens the ad hoc
         * workout screen by workoutSystemId instead of the results screen.
         */
        boolean isAdhock = false;

        /**
         * -1 means there is no local workout row, so a click falls back to workoutSystemId.
         */
        long localWorkoutId;
        String workoutSystemId;

        public String getDate() {
            return date;
        }

        public String getPercents() {
            return percents;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Created once per fragment instance and kept across view rebuilds, so rows loaded earlier
     * stay in it.
     */
    private HistoryAdapter historyAdapter;


    private HistoryLoadHelper historyLoadHelper;


    /**
     * True between startLoadingIndicator and stopLoadingIndicator, so neither is called twice in a
     * row.
     */
    private boolean loadingIndicatorStarted = false;

    /**
     * Registered in onCreate only while the app's initial data is not loaded yet, and unregistered
     * in onStop.
     */
    private BroadcastReceiver initialDataLoadingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The success action needs no handling here; only the error action shows the loading
            // error dialog.
            if ("ACTION_INITIAL_DATA_LOADING_ERROR".equals(intent.getAction())) {
                // show error for last initial data loading error
                new AppDataLoadManager.LoadingErrorDialogFragment().show(getChildFragmentManager(), null);
            }
        }
    };

    /**
     * Callbacks for the team query, which starts after the managed-teams request finishes either
     * way; onCreateLoader returns null for any ID other than the team one.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_LOAD_TEAM_FILTER) {
                // Reads the user's teams from the local player-team table, sorted by name; only
                // SYSTEM_ID is used afterwards.
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerTeamTable.class),
                        new String[]{"_id", "SYSTEM_ID", "TEAM_NAME"},
                        "USER_ID = ? ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())},
                        "TEAM_NAME ASC ");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_LOAD_TEAM_FILTER: {
                    // Each team's server-side ID becomes one entry; with no rows the list stays
                    // empty, and only the shoot-around and local workout results are awaited.
                    List<Long> teamFilter = new ArrayList<>();
                    while (data.moveToNext()) {
                        teamFilter.add(data.getLong(data.getColumnIndex("SYSTEM_ID")));
                    }
                    // Must run before the user history request: that request's completion starts
                    // the local workout query, and its result lowers the pending count that
                    // loadHistory sets up here.
                    historyLoadHelper.loadHistory(teamFilter, STSharedPreferences.getInstance(getContext()).getUserID());
                    // Whether this succeeds or fails, loadCachedHistoryData runs next.
                    getAPICallManager().callAPIRequest(REQUEST_LOAD_HISTORY,
                            GetUserHistoryRequest.class,
                            GetUserHistoryRequest.createArguments(
                                    STSharedPreferences.getInstance(getActivity()).getUserName(), 0, HISTORY_LIMIT));
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initialDataLoadingBroadcastReceiver);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes sure app-wide data loading is under way before the history is shown; when it is
        // already loaded, no receiver is registered.
        AppDataLoadManager dataManager = App.getInstance().getAppDataLoadManager();
        if (!dataManager.isDataLoaded()) {
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(initialDataLoadingBroadcastReceiver, INTENT_FILTER_INITIAL_DATA_LOADING);
            if (!dataManager.isLoading()) {
                // start loading of data if it is not started yet
                dataManager.refreshFromServer();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practices_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView historyList = view.findViewById(R.id.history_list);
        TextView emptyView = view.findViewById(R.id.empty_message);
        emptyView.setAllCaps(true);
        emptyView.setText(R.string.empty_workouts_history);

        // The spinner stays until updateUIForLoadingFinished hides it, or until the check below
        // hides it when the helper has already finished.
        progress.setVisibility(View.VISIBLE);

        // A rebuilt view gets a new RecyclerView, so the kept adapter is attached to it again with
        // its existing items.
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter();
        }
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList.setAdapter(historyAdapter);

        // The helper holds the adapter created above, so the two are created together once and
        // survive together.
        if(historyLoadHelper == null){
            historyLoadHelper = new HistoryLoadHelper(historyAdapter, this);
        }
        // The empty view belongs to the current layout, so the helper's reference is refreshed on
        // every view creation before any visibility change.
        historyLoadHelper.setEmptyView(emptyView);
        if (historyLoadHelper.dataLoaded) {
            // Nothing is loaded again for a rebuilt view, so it shows the loaded state at once.
            progress.setVisibility(View.GONE);
            historyLoadHelper.setEmptyViewVisibility(historyAdapter.getItemCount() == 0);
        }
        // Starts the load chain each time the view is created; after the first full load,
        // loadHistory and the workout callback return early, so rows aren't added twice.
        getAPICallManager().callAPIRequest(REQUEST_RELOAD_USER_TEAMS,
                GetPlayerTeamsManagedRequest.class,
                GetPlayerTeamsManagedRequest.createArguments(
                        STSharedPreferences.getInstance(getActivity()).getUserName()));
    }


    /**
     * Queries locally stored workouts with no VIRTUAL_CAMP_ID, newest first, and turns each row
     * into a HistoryItem; its result is the one response that loadHistory reserves up front.
     */
    private void loadWorkouts() {
        // Loader ID 1 is fixed; initLoader reuses an existing loader with this ID rather than
        // starting a new query.
        getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                        null,
                        "USER_ID = ? and VIRTUAL_CAMP_ID is null ",
                        new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}
                        , "DATE_TS_START DESC ");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Once loading has finished, a later delivery of this cursor must not add rows or
                // lower the counter again.
                if(historyLoadHelper.dataLoaded){
                    return;
                }
                int count = data.getCount();
                List<GamesPracticesBaseStat> items = new ArrayList<>();
                if (count > 0) {
                    // Column indexes are looked up once and reused for every row.
                    int isShootAroundIndex = data.getColumnIndex("IS_SHOOT_AROUND");
                    int isShootAroundLocationTrackingIndex = data.getColumnIndex("IS_SHOOT_AROUND_LOCATIONS");
                    int dateIndex = data.getColumnIndex("DATE_TS_START");
                    int nameIndex = data.getColumnIndex("NAME");

                    int attemptCountIndex = data.getColumnIndex("ATTEMPT_COUNT");
                    int makeCountIndex = data.getColumnIndex("MAKE_COUNT");
                    int workoutIdIndex = data.getColumnIndex("WORKOUT_ID");
                    int workoutSystemIdIndex = data.getColumnIndex("WORKOUT_SYSTEM_ID");

                    for (int index = 0; index < count; index++) {
                        data.moveToPosition(index);
                        HistoryItem item = new HistoryItem();
                        // itemDate keeps the raw timestamp for sorting, and date holds its
                        // formatted text.
                        item.itemDate = data.getLong(dateIndex);
                        item.date = DATE_FORMAT.format(new Date(data.getLong(dateIndex)));
                        // A row counts as a shoot-around only when IS_SHOOT_AROUND is 1 and
                        // IS_SHOOT_AROUND_LOCATIONS is not 1. With flags 1 and 1, the row takes
                        // its name from NAME and isShootaround stays false.
                        if (!data.isNull(isShootAroundIndex) && data.getInt(isShootAroundIndex) == 1 && data.getInt(isShootAroundLocationTrackingIndex) != 1) {
                            item.name = "SHOOT AROUND";
                            item.isShootaround = true;
                        } else {
                            item.name = data.getString(nameIndex);
                        }
                        // A null WORKOUT_ID becomes -1, which the click handler treats as "open by
                        // system ID".
                        if (!data.isNull(workoutIdIndex)) {
                            item.localWorkoutId = data.getLong(workoutIdIndex);
                        } else {
                            item.localWorkoutId = -1;
                        }
                        item.workoutSystemId = data.getString(workoutSystemIdIndex);

                        int attemptCount = data.getInt(attemptCountIndex);
                        int makeCount = data.getInt(makeCountIndex);

                        // calculateShotsPrc gets the makes first and the attempts second, and a
                        // percent sign is appended to its result.
                        item.percents = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount) + "%";

                        items.add(item);
                    }
                }
                Log.d(TAG, "Finished with loading workouts, items: " + items.size());
                // Called even when no rows were found, because the helper waits for this one
                // response.
                historyLoadHelper.updateHistoryList(items);

            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        });
    }

    /**
     * Success and failure are handled the same way. A failed team refresh still reads the cached
     * teams, and a failed history request still reads the cached workouts.
     */
    @Override
    public void onAPICallSucceeded(int requestID, Bundle request, Bundle response) {
        if (requestID == REQUEST_RELOAD_USER_TEAMS) {
            getLoaderManager().initLoader(LOADER_LOAD_TEAM_FILTER, null, loaderCallback);
        }else if (requestID == REQUEST_LOAD_HISTORY) {
            loadCachedHistoryData();
        }
    }

    /**
     * Mirrors onAPICallSucceeded, so a network error doesn't stop the load chain.
     */
    @Override
    public void onAPICallFailed(int requestID, String errCode, Bundle request) {
        if (requestID == REQUEST_RELOAD_USER_TEAMS) {
            getLoaderManager().initLoader(LOADER_LOAD_TEAM_FILTER, null, loaderCallback);
        }else  if (requestID == REQUEST_LOAD_HISTORY) {
            loadCachedHistoryData();
        }
    }

    private void loadCachedHistoryData() {
        // The callback can arrive after the fragment is detached, and loadWorkouts uses
        // getActivity() for its query, so it runs only while the fragment is attached.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        loadWorkouts();
    }

    /**
     * Stops the indicator only if it was started, but clears the flag in both cases.
     */
    private void hideLoadingIndicators() {
        if (loadingIndicatorStarted) {
            stopLoadingIndicator();
            progress.setVisibility(View.GONE);
        }
        loadingIndicatorStarted = false;
    }

    /**
     * Shows the spinner and starts the indicator once; later calls do nothing until
     * hideLoadingIndicators runs.
     */
    private void showLoadingIndicators() {
        if(!loadingIndicatorStarted){
            progress.setVisibility(View.VISIBLE);
            startLoadingIndicator();
            loadingIndicatorStarted = true;
        }
    }

    /**
     * Called from the helper's error listener; when the fragment has no view, the error is not
     * shown.
     */
    private void alert(ErrorMessage message){
        if(view != null){
            alert(message, view);
        }
    }

    /**
     * Wraps any of the three generated item bindings; onBindViewHolder casts binding back to the
     * type chosen by the view type.
     */
    private class Holder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        Holder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the merged rows from all sources, keeps them newest-first, and maps each row's class
     * to a layout and a detail screen.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<Holder> {
        private LayoutInflater  inflater;
        {
            // Instance initializer: the inflater is taken from the fragment's context when
            // onViewCreated constructs the adapter.
            inflater = LayoutInflater.from(getContext());
        }
        private final List<GamesPracticesBaseStat> items = new ArrayList<>();
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types come from getItemViewType: 1 for HistoryItem, 2 for GameHistoryItem, and
            // anything else uses the practice layout.
            if (viewType == 1) { // workout
                return new Holder(PracticesWorkoutHistoryListItemBinding.inflate(inflater, parent, false));
            } else if (viewType == 2) { // game
                return new Holder(GamesHistoryListItemBinding.inflate(inflater, parent, false));
            }  else { //practice
                return new Holder(PracticesHistoryListItemBinding.inflate(inflater, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The view type decides the cast, so this method, onCreateViewHolder and
            // getItemViewType must agree; a binding of the wrong type would throw
            // ClassCastException.
            final int viewType = getItemViewType(position);
            final GamesPracticesBaseStat item = items.get(position);
            if (viewType == 1) { // workout
                ((PracticesWorkoutHistoryListItemBinding) holder.binding).setItem((HistoryItem) item);
            } else if (viewType == 2) { // game
                ((GamesHistoryListItemBinding) holder.binding).setItem((GameHistoryItem) item);
            } else if (viewType == 0) { //practice
                ((PracticesHistoryListItemBinding) holder.binding).setItem((PracticeHistoryItem) item);
            }

            // Each bind sets a new listener that captures this position's item and view type, so a
            // recycled view opens the row it now shows.
            holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewType == 1) { // workout
                        HistoryItem historyItem = (HistoryItem) item;
                        final String name = historyItem.name;
                        final long localWorkoutId = historyItem.localWorkoutId;
                        final String workoutSystemId = historyItem.workoutSystemId;

                        // Workout rows go to one of three screens: ad hoc shoot-arounds open by
                        // system ID, other shoot-arounds open the results screen, and named
                        // workouts open the summary pager.
                        if (historyItem.isShootaround) {
                            if (historyItem.isAdhock) {
                                FragmentContainerActivity.Builder builder = new FragmentContainerActivity.Builder(getActivity(), AdHocWorkoutFragment.class)
                                        .setActivityTitle(getString(R.string.title_activity_active_shoot_around));
                                builder.setFragmentArguments(AdHocWorkoutFragment.createArgumentsForLocalWorkout(
                                        historyItem.workoutSystemId));
                                builder.startActivity();
                            } else {
                                FragmentContainerActivity.Builder builder = new FragmentContainerActivity.Builder(getActivity(), ShootAroundResultsFragment.class)
                                        .setActivityTitle(getString(R.string.title_activity_shoot_around_results));

                                // A local ID of 0 or more is used when present; -1 falls back to
                                // the server system ID.
                                if (localWorkoutId >= 0) {
                                    builder.setFragmentArguments(ShootAroundResultsFragment
                                            .createArgumentsForLocalWorkout(localWorkoutId));

                                } else {
                                    builder.setFragmentArguments(ShootAroundResultsFragment
                                            .createArgumentsForSystemId(workoutSystemId));
                                }
                                builder.startActivity();
                            }
                        } else {
                            // Same local-or-system choice as for shoot-arounds; the title is the
                            // upper-cased name, or none when the name is null.
                            if (localWorkoutId < 0) {
                                new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                                        .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workoutSystemId, false))
                                        .setActivityTitle(name != null ? name.toUpperCase() : null)
                                        .startActivity();
                            } else {
                                new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                                        .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForLocalWorkout(localWorkoutId, false))
                                        .setActivityTitle(name != null ? name.toUpperCase() : null)
                                        .startActivity();
                            }
                        }
                    } else if (viewType == 2) { // game
                        // gid comes from the games response; tid was set to the requesting team in
                        // getHistory.
                        GameHistoryItem game = (GameHistoryItem) item;

                        new FragmentContainerActivity.Builder(getContext(), GameDetails.class)
                                .setFragmentArguments(GameDetails.createArguments(game.gid, game.tid))
                                .setActivityTitle(getString(R.string.game_details_title))
                                .startActivity();

                    }  else if (viewType == 0){ // practice history
                        PracticeHistoryItem practicesHistoryItem = (PracticeHistoryItem) item;
                        // The practice start time is formatted as full month name, day and
                        // four-digit year in US English, and passed as text along with the
                        // practice and team IDs.
                        String date = new SimpleDateFormat("MMMM d, yyyy", Locale.US)
                                .format(practicesHistoryItem.practiceStartTimestamp);

                        new FragmentContainerActivity.Builder(getContext(), PracticeDetails.class)
                                .setFragmentArguments(PracticeDetails.createArguments(practicesHistoryItem.prid,date,practicesHistoryItem.tid))
                                .setActivityTitle(getString(R.string.practice_details_title))
                                .startActivity();
                    }
                }
            });
        }

        /**
         * The type comes from the item's class: HistoryItem gives 1, GameHistoryItem gives 2, and
         * any other item, cast later to PracticeHistoryItem, gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof HistoryItem) {
                return 1; // workout
            } else if (items.get(position) instanceof GameHistoryItem) {
                return 2; // game
            } else { // practice
                return 0;
            }
        }

        /**
         * Appends the batch, re-sorts the whole list and refreshes every row; the helper calls it
         * with the collected results once loading completes.
         */
        public void add(final List<? extends GamesPracticesBaseStat> items) {
            this.items.addAll(items);
            Collections.sort(this.items, new Comparator<GamesPracticesBaseStat>() {
                        @Override
                        public int compare(GamesPracticesBaseStat lhs, GamesPracticesBaseStat rhs) {
                            // Sorts by itemDate in descending order. For lhs 100 and rhs 200 it
                            // returns 1, so the item at 200 comes first. Collections.sort is
                            // stable, so items with equal dates keep the order in which they
                            // arrived.
                            return lhs.itemDate < rhs.itemDate ? 1 : ( lhs.itemDate > rhs.itemDate ? -1 : 0);
                        }
                    }
            );
            notifyDataSetChanged();
        }
    }



    /**
     * Being a static class, it reaches the fragment only through the fragment field, which it uses
     * for indicators, alerts and the activity passed to requests.
     */
    private static class HistoryLoadHelper {
        private final History fragment;
        private final HistoryAdapter adapter;
        /**
         * Number of results still expected: loadHistory sets it to 1, each queued request raises
         * it, each response or error lowers it, and the merge happens when it reaches zero.
         */
        private int waitingResponsesCount;
        private View emptyView;
        /**
         * Set once every expected result has been merged; from then on loadHistory and the local
         * workout callback return at once.
         */
        private boolean dataLoaded = false;

        /**
         * Collects every batch until the count reaches zero; it is not cleared after being handed
         * to the adapter.
         */
        private List<GamesPracticesBaseStat> resultItems = new ArrayList<>();

        private HistoryLoadHelper(HistoryAdapter adapter, History fragment) {
            this.adapter = adapter;
            this.fragment = fragment;
        }

        private void setEmptyView(View emptyView) {
            this.emptyView = emptyView;
        }

        private void showLoadingIndicators() {
            fragment.showLoadingIndicators();
        }

        private void hideLoadingIndicator() {
            fragment.hideLoadingIndicators();
        }

        /**
         * With 2 teams the count is 1 reserved + 4 team requests + 1 shoot-around request = 6, so
         * the adapter gets the collected rows only on the sixth call, whatever order the responses
         * arrive in.
         */
        private void updateHistoryList(List<? extends GamesPracticesBaseStat> items) {
            waitingResponsesCount--;
            resultItems.addAll(items);
            if (waitingResponsesCount == 0) {
                adapter.add(resultItems);
                updateUIForLoadingFinished();
            }
        }

        /**
         * Requires setEmptyView to have been called first, as onViewCreated does.
         */
        private void setEmptyViewVisibility(boolean visible) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * Updates UI after all history data was loaded to adapter
         */
        private void updateUIForLoadingFinished() {
            // The flag is set before the UI update, so a view rebuilt later sees the finished
            // state.
            dataLoaded = true;
            hideLoadingIndicator();
            setEmptyViewVisibility(adapter.getItemCount() == 0);
        }

        /**
         * Does nothing once loading has finished; otherwise it shows the indicator, resets the
         * counter and queues every server request.
         */
        private void loadHistory(List<Long> teamIds, final long userId) {
            if(dataLoaded){
                return;
            }else {
                showLoadingIndicators();
                // one pending response is reserved for the local workouts
                waitingResponsesCount = 1;
                // Each team adds two requests: its practices and its games.
                for (Long teamId : teamIds) {
                    getHistory(teamId, userId);
                }
                loadAdHockWorkouts();
            }
        }

        /**
         * Queues the shoot-around history request and raises the counter by one; only entries with
         * location tracking become rows.
         */
        private void loadAdHockWorkouts(){
            App.get().queue().add(
                    new HistoryRequest(fragment.getActivity(),App.get(), STSharedPreferences.getInstance(fragment.getActivity()).getUserName(),
                            HISTORY_LIMIT, 0,  new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {

                            // Entries are read from the "data" array of the response with the
                            // shared Gson instance.
                            WorkoutDrillHistory[] objects = GsonHolder.getGSONInstance().fromJson(
                                    response.getAsJsonArray("data"), WorkoutDrillHistory[].class);
                            List<GamesPracticesBaseStat> items = new ArrayList<>();
                            for (WorkoutDrillHistory item : objects) {
                                // Other entries are skipped, which can leave the batch empty; an
                                // empty batch still counts as a finished response.
                                if (item.isLocationTracking()) {
                                    HistoryItem historyItem = new HistoryItem();
                                    historyItem.isShootaround = true;
                                    historyItem.isAdhock = true;
                                    // The start time in milliseconds is the sort key. These rows
                                    // have no local workout, so localWorkoutId is -1, and a click
                                    // opens them by workout ID in the ad hoc screen.
                                    historyItem.itemDate = item.getTsStart().getTime();
                                    historyItem.date = DATE_FORMAT.format(historyItem.itemDate);
                                    historyItem.name = "SHOOT AROUND";
                                    historyItem.localWorkoutId = -1;
                                    historyItem.workoutSystemId = item.getWorkoutId();
                                    int attemptCount = item.getAttemptCount();
                                    int makeCount = item.getMakeCount();
                                    historyItem.percents = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount) + "%";

                                    items.add(historyItem);
                                }
                            }

                            Log.d(TAG, "Finished with loading AdHockWorkouts, items: " + items.size());
                            updateHistoryList(items);
                        }
                    },errorListener));

            waitingResponsesCount++;
        }
        /**
         * Queues a practices request and a games request for one team and raises the counter once
         * for each; both responses read their rows from the "stats" array.
         */
        private void getHistory(final Long teamId, final long userId) {
            App.get().queue().add(new PracticesHistoryScore(App.get(), teamId, userId, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    Gson gson = new Gson();
                    PracticeHistoryItem[] objects = gson.fromJson(response.getAsJsonArray("stats"), PracticeHistoryItem[].class);
                    if (objects.length > 0) {
                        for (PracticeHistoryItem practice : objects) {
                            // itemDate is copied from the practice start so that practices sort
                            // with the other sources, and tid records the team so a click can open
                            // the practice details.
                            practice.itemDate = practice.practiceStartTimestamp;
                            practice.tid = teamId;
                        }
                    }
                    Log.d(TAG, "Finished with loading practices for team: " + teamId + ", items: " + objects.length);
                    updateHistoryList(Arrays.asList(objects));
                }
            }, errorListener));
            waitingResponsesCount++;
            App.get().queue().add(new GamesHistoryScore(App.get(), teamId, userId, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    Gson gson = new Gson();
                    GameHistoryItem[] objects = gson.fromJson(response.getAsJsonArray("stats"), GameHistoryItem[].class);
                    if (objects.length > 0) {
                        for (GameHistoryItem history : objects) {
                            // As with practices, the game start time becomes the sort key and the
                            // team ID is stored for GameDetails.
                            history.itemDate = history.gameStartTimestamp;
                            history.tid = teamId;
                        }
                    }
                    Log.d(TAG, "Finished with loading games for team: " + teamId + ", items: " + objects.length);
                    updateHistoryList(Arrays.asList(objects));
                }
            },errorListener));
            waitingResponsesCount++;
        }

        /**
         * Shared by every server request this helper queues: shoot-arounds, practices and games.
         */
        private final HttpRequest.ErrorListener errorListener = new HttpRequest.ErrorListener() {
            @Override
            public void onErrorResponse(ErrorMessage error) {
                // Reports the error when the fragment still has a view, and counts the failed
                // response as an empty one, so the other results are still shown.
                fragment.alert(error);
                updateHistoryList(Collections.<GamesPracticesBaseStat>emptyList());
            }
        };


    }
}
