/*
 * Shows the signed-in player's activity in one challenge as a paged list, where the challenge's
 * measure decides both how each row is drawn and which screen a tap opens. Pages of 20 rows are
 * requested through the API call manager and arrive in onAPICallSucceeded, which appends them to
 * the shared workouts list (or replaces it after a resume or swipe refresh) and tells the adapter
 * to redraw. For workout and drill challenges it also rebuilds a SQL selection, its arguments and
 * a CASE ordering over the rows not yet completed, and passes them to the definition pager
 * screens. Scrolling to the footer asks for the next page while the server total has not been
 * reached, and local cursor loaders add details from the cached definitions table.
 */
package com.quavitor.player.ui.challenges;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetChallengeWorkoutHistoryRequest;
import com.quavitor.player.network.api.requests.GetDrillDefinitionDetailsRequest;
import com.quavitor.player.obj.ChallengeWorkoutHistory;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.ui.workouts.DrillsDefinitionDetailsPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutDefinitionPagerFragment;
import com.quavitor.player.ui.workouts.WorkoutResultsSummaryPagerFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChallengeWorkoutsActivityFragment extends STAPIFragment {
    public static final String TAG = ChallengeWorkoutsActivityFragment.class.getName();

    /**
     * Argument keys written by createArguments and read back in onViewCreated.
     */
    private static final String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static final String ARG_MEASURE = "ARG_MEASURE";

    /**
     * Bundle keys used to hand a definition id to a cursor loader through initLoader.
     */
    private static final String WORKOUT_SYSTEM_ID = "WORKOUT_SYSTEM_ID";
    private static final String DRILL_SYSTEM_ID = "DRILL_SYSTEM_ID";

    /**
     * Request code that onAPICallSucceeded and onAPICallFailed match before reacting.
     */
    private static final int REQUEST_GET_ACTIVITY = 1;
    private static final int WORKOUT_REQUEST = 1;
    private static final int DRILL_REQUEST = 2;

    private String challengeId;
    private ChallengeType measure;
    private ListView activityList;
    private TextView emptyView;
    private ProgressBar progress;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View loadingView;
    /**
     * True while the accumulated rows are fewer than the server's total, set after each successful
     * page; the scroll listener reads it before asking for more.
     */
    private boolean hasMore;
    /**
     * Every row loaded so far, in server order; backs the adapter and the click handler, and is
     * cleared only when a reload-from-start response arrives.
     */
    private ArrayList<ChallengeWorkoutHistory.WorkoutUserHistory> workouts = new ArrayList<>();
    /**
     * Selection, arguments and CASE ordering over the incomplete workouts, rebuilt after each
     * page; for incomplete ids 7 and 9 they become "SYSTEM_ID in (?, ?)", ["7", "9"] and " case
     * SYSTEM_ID when '7' then 1 when '9' then 2 end".
     */
    private String workoutSelectionString;
    private List<String> workoutSelectionArgs;
    private String workoutOrder;
    /**
     * Same triple for incomplete drills, built from drill definition ids.
     */
    private String drillSelectionString;
    private List<String> drillSelectionArgs;
    private String drillOrder;
    /**
     * When true, loadActivity asks for offset 0 and the next successful response clears the list
     * before appending; the success handler then sets it back to false.
     */
    private boolean reloadFromStart;

    /**
     * Both values are required, since onViewCreated reads them from getArguments without a null
     * check.
     */
    public static Bundle createArguments(String challengeId, String measure) {
        Bundle args = new Bundle();
        args.putString(ARG_CHALLENGE_ID, challengeId);
        args.putString(ARG_MEASURE, measure);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the leaderboard layout, so the list, progress and empty-message views are looked
        // up by its ids.
        return inflater.inflate(R.layout.fragment_challenge_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        challengeId = getArguments().getString(ARG_CHALLENGE_ID);
        measure = ChallengeType.fromString(getArguments().getString(ARG_MEASURE));
        progress = (ProgressBar) view.findViewById(R.id.progress);
        activityList = (ListView) view.findViewById(R.id.leaderboard_list);
        activityList.setAdapter(historyAdapter);
        emptyView = (TextView) view.findViewById(R.id.empty_message);
        emptyView.setText(R.string.challenges_my_activity_empty_hint);
        activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer spinner is the row at index workouts.size(), so a tap on it has no
                // backing item and is ignored.
                if (position >= workouts.size())
                    return;
                ChallengeWorkoutHistory.WorkoutUserHistory workout = workouts.get(position);
                switch (measure) {
                    case WORKOUTSET:
                        // A completed workout opens its results; an incomplete one opens the
                        // definition pager, which lists only incomplete workouts.
                        if (workout.isComplete())
                            new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                                    .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workout.getWorkoutId(), false))
                                    .setActivityTitle(workout.getName())
                                    .startActivity();
                        else {
                            // The pager's rows come from workoutSelectionString in workoutOrder,
                            // so the tapped row is mapped to its index among incomplete rows only.
                            new FragmentContainerActivity.Builder(getActivity(), WorkoutDefinitionPagerFragment.class)
                                    .setFragmentArguments(WorkoutDefinitionPagerFragment.createArguments(incompletePosition(position),
                                            workoutSelectionString, workoutSelectionArgs.toArray(new String[workoutSelectionArgs.size()]), workoutOrder))
                                    .setActivityTitle(getString(R.string.title_activity_workout_details))
                                    .startActivity();
                        }
                        break;
                    case DRILLSET:
                        if (workout.isComplete())
                            new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                                    .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForSystemId(workout.getWorkoutId(), false))
                                    .setActivityTitle(workout.getName())
                                    .startActivity();
                        else
                            new FragmentContainerActivity.Builder(getActivity(), DrillsDefinitionDetailsPagerFragment.class)
                                    .setFragmentArguments(DrillsDefinitionDetailsPagerFragment.createArguments(incompletePosition(position),
                                            drillSelectionString, drillSelectionArgs.toArray(new String[drillSelectionArgs.size()]), drillOrder))
                                    .setActivityTitle(getString(R.string.title_activity_drill_details)).startActivity();
                        break;
                    default:
                        // A row with neither a drill nor a workout definition is treated as a
                        // shoot-around and gets its own results screen; other rows open the
                        // summary by challenge workout id.
                        if (workout.getDrillDefinitionId() == null && workout.getWorkoutDefinitionId() == 0)
                            new FragmentContainerActivity.Builder(getActivity(), ChallengeShootAroundResultsFragment.class)
                                    .setFragmentArguments(ChallengeShootAroundResultsFragment.createArguments(workout))
                                    .setActivityTitle(getString(R.string.title_activity_shoot_around_results)).startActivity();
                        else {
                            new FragmentContainerActivity.Builder(getActivity(), WorkoutResultsSummaryPagerFragment.class)
                                    .setFragmentArguments(WorkoutResultsSummaryPagerFragment.createArgumentsForChallengeWorkoutId(workout.getWorkoutId()))
                                    .startActivity();
                        }
                        break;
                }
            }
        });
        activityList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when scrolling stops with the footer
                // in view; e.g. 20 rows plus footer gives count 21 and last visible position 20.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (hasMore) {
                            loadingView.setVisibility(View.VISIBLE);
                            loadActivity();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The footer holds a spinner that stays hidden until the success handler finds more rows
        // to fetch.
        View footer = View.inflate(getActivity(), R.layout.list_item_loader, null);
        loadingView = footer.findViewById(R.id.history_loading_progress);
        loadingView.setVisibility(View.GONE);
        activityList.addFooterView(footer);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_to_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color,
                R.color.swipe_refresh_layout_progress_bar_primary_color,
                R.color.swipe_refresh_layout_progress_bar_secondary_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_layout_progress_bar_background_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts at offset 0; the list is only cleared once the
                // response arrives, so the old rows stay visible until then.
                reloadFromStart = true;
                loadActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from a detail screen, hides the list behind the
        // full-screen spinner and reloads from the first page.
        progress.setVisibility(View.VISIBLE);
        activityList.setVisibility(View.GONE);
        reloadFromStart = true;
        loadActivity();
    }

    /**
     * Row views for the list, one per entry in workouts; item ids are just positions.
     */
    private BaseAdapter historyAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return workouts.size();
        }

        @Override
        public Object getItem(int position) {
            return workouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChallengeWorkoutHistory.WorkoutUserHistory workout = (ChallengeWorkoutHistory.WorkoutUserHistory) getItem(position);
            ViewHolder viewHolder;
            // A recycled view is reused only when it was built for this same position; otherwise a
            // fresh row is inflated, so each holder stays tied to one row.
            if (convertView == null || ((ViewHolder) convertView.getTag()).position != position) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_challenge_workout, parent, false);
                viewHolder = new ViewHolder(convertView);
                viewHolder.position = position;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(workout.getName());
            switch (measure) {
                case WORKOUTSET:
                    // Zero court time means the workout has not been played: the stat is hidden,
                    // the action button shown, and a local loader fills the info line with the
                    // definition's drill count.
                    if (workout.getCourtTime() == 0) {
                        viewHolder.stat.setVisibility(View.INVISIBLE);
                        viewHolder.button.setVisibility(View.VISIBLE);
                        Bundle loaderData = new Bundle();
                        loaderData.putLong(WORKOUT_SYSTEM_ID, workout.getWorkoutDefinitionId());
                        // The loader id is the workout definition id narrowed to int, so rows
                        // sharing a definition share one loader id and initLoader reuses that
                        // loader rather than creating a new one.
                        getLoaderManager().initLoader((int) workout.getWorkoutDefinitionId(), loaderData, new AdditionalInfo(viewHolder.info));
                    } else {
                        viewHolder.stat.setVisibility(View.VISIBLE);
                        viewHolder.stat.setText(getString(R.string.percent, QuaviTorCalculator.calculateShotsPrc(workout.getMakeCount(), workout.getAttemptCount())));
                        viewHolder.button.setVisibility(View.INVISIBLE);
                        // Played workouts show the make percentage from QuaviTorCalculator and a
                        // "makes / attempts" line, e.g. 12 of 20 shown as "12 / 20".
                        viewHolder.info.setText(getString(R.string.shots, workout.getMakeCount() + " / " + workout.getAttemptCount()));
                    }
                    break;
                case DRILLSET:
                    // The stat starts hidden and is shown only for a played drill; unplayed drills
                    // show the button and leave the info line untouched.
                    viewHolder.stat.setVisibility(View.INVISIBLE);
                    if (workout.getCourtTime() == 0)
                        viewHolder.button.setVisibility(View.VISIBLE);
                    else {
                        viewHolder.stat.setVisibility(View.VISIBLE);
                        viewHolder.stat.setText(getString(R.string.percent, QuaviTorCalculator.calculateShotsPrc(workout.getMakeCount(), workout.getAttemptCount())));
                        viewHolder.button.setVisibility(View.INVISIBLE);
                        viewHolder.info.setText(getString(R.string.shots, workout.getMakeCount() + " / " + workout.getAttemptCount()));
                    }
                    break;
                // For make-count and court-time measures only the stat text is set.
                case MAKE:
                    viewHolder.stat.setText(String.format("%d", workout.getMakeCount()));
                    break;
                case COURTTIME:
                    viewHolder.stat.setText(FormatUtils.formatDuration(workout.getCourtTime()));
                    break;
                // Any other measure shows the attempt count and the start timestamp formatted as a
                // long date.
                default:
                    viewHolder.stat.setText(String.format("%d", workout.getAttemptCount()));
                    viewHolder.info.setText(FormatUtils.formatDate(new Date(workout.getTsStart()), "MMMM d, yyyy"));
                    break;
            }
            return convertView;
        }
    };

    /**
     * The offset is read before any clearing happens, so callers that want a full reload must set
     * reloadFromStart first; the reply comes back through onAPICallSucceeded or onAPICallFailed.
     */
    private void loadActivity() {
        // Requests a page of 20, starting at the first row on a reload, else at the number of rows
        // already loaded.
        getAPICallManager().callAPIRequest(REQUEST_GET_ACTIVITY, GetChallengeWorkoutHistoryRequest.class,
                GetChallengeWorkoutHistoryRequest.createArguments(challengeId, 20, reloadFromStart ? 0 : workouts.size()));
    }

    /**
     * Counts the incomplete rows before position, giving its index in the definition pager; for
     * rows [complete, incomplete, complete, incomplete], position 3 gives 1.
     */
    private int incompletePosition(int position) {
        int index = 0;
        for (int i = 0; i < position; i++)
            if (!workouts.get(i).isComplete())
                index++;
        return index;
    }

    /**
     * Child views of one row, plus the position the row was inflated for, which getView compares
     * to decide whether the view can be reused.
     */
    private static class ViewHolder {
        private TextView name, info, stat;
        private ImageView button;
        int position;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.name);
            info = (TextView) v.findViewById(R.id.info);
            stat = (TextView) v.findViewById(R.id.stat);
            button = (ImageView) v.findViewById(R.id.button);
        }
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle responseData, Bundle requestParams) {
        // Responses to any other request code are ignored here.
        if (requestCode == REQUEST_GET_ACTIVITY) {
            progress.setVisibility(View.GONE);
            activityList.setVisibility(View.VISIBLE);
            // The empty view is attached only after the first answer, so the empty hint does not
            // show while the first page is loading.
            activityList.setEmptyView(emptyView);
            swipeRefreshLayout.setRefreshing(false);
            final ChallengeWorkoutHistory history = responseData.getParcelable(GetChallengeWorkoutHistoryRequest.RESULT_WORKOUT_ACTIVITY);
            // A missing history leaves the list and paging state as they were; a missing row array
            // skips the append but still updates hasMore.
            if (history != null) {
                if (history.getWorkoutUserHistory() != null) {
                    if (reloadFromStart)
                        workouts.clear();
                    reloadFromStart = false;
                    Collections.addAll(workouts, history.getWorkoutUserHistory());
                    // The selections are rebuilt over the whole accumulated list, not just the new
                    // page, so the pager's order always matches the list's incomplete rows.
                    switch (measure) {
                        case WORKOUTSET:
                            workoutSelectionString = "SYSTEM_ID in (";
                            workoutSelectionArgs = new ArrayList<>();
                            workoutOrder = " case SYSTEM_ID";
                            int i = 0;
                            for (ChallengeWorkoutHistory.WorkoutUserHistory temp : workouts) {
                                if (!temp.isComplete()) {
                                    workoutSelectionString += "?, ";
                                    workoutSelectionArgs.add(Long.toString(temp.getWorkoutDefinitionId()));
                                    // Workout ids are numbers and are quoted into the CASE text
                                    // directly, while the IN clause uses bound arguments.
                                    workoutOrder += " when '" + temp.getWorkoutDefinitionId() + "' then " + ++i;
                                }
                            }
                            // Cuts the trailing ", " left by the last placeholder before closing
                            // the IN list.
                            workoutSelectionString = workoutSelectionString.substring(0, workoutSelectionString.length() - 2) + ")";
                            workoutOrder += " end";
                            break;
                        case DRILLSET:
                            drillSelectionString = "SYSTEM_ID in (";
                            drillSelectionArgs = new ArrayList<>();
                            drillOrder = " case SYSTEM_ID";
                            i = 0;
                            for (ChallengeWorkoutHistory.WorkoutUserHistory temp : workouts) {
                                if (!temp.isComplete()) {
                                    drillSelectionString += "?, ";
                                    drillSelectionArgs.add(temp.getDrillDefinitionId());
                                    // Drill ids are strings, so they are escaped with
                                    // sqlEscapeString before going into the CASE text.
                                    drillOrder += " when " + DatabaseUtils.sqlEscapeString(temp.getDrillDefinitionId()) + " then " + ++i;
                                    // Each incomplete drill also gets a loader, keyed by the hash
                                    // of its id, that checks whether its definition is in the
                                    // local table.
                                    Bundle loaderData = new Bundle();
                                    loaderData.putString(DRILL_SYSTEM_ID, temp.getDrillDefinitionId());
                                    getLoaderManager().initLoader(temp.getDrillDefinitionId().hashCode(), loaderData, new LoaderManager.LoaderCallbacks<Cursor>() {
                                        private String drillId;

                                        @Override
                                        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                                            // The id is kept in a field because onLoadFinished has
                                            // no access to the loader arguments.
                                            drillId = args.getString(DRILL_SYSTEM_ID);
                                            return new CursorLoader(getActivity(),
                                                    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class),
                                                    new String[]{"NAME"}, "SYSTEM_ID=?",
                                                    new String[]{drillId}, null);
                                        }

                                        @Override
                                        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                                            // Drill definition not cached locally, fetch it from the server
                                            if (!data.moveToFirst()) {
                                                // This reply uses DRILL_REQUEST, which the callbacks
                                                // in this fragment do not act on.
                                                getAPICallManager().callAPIRequest(DRILL_REQUEST, GetDrillDefinitionDetailsRequest.class,
                                                        GetDrillDefinitionDetailsRequest.createArguments(drillId));
                                            }
                                        }

                                        @Override
                                        public void onLoaderReset(Loader<Cursor> loader) {
                                        }
                                    });
                                }
                            }
                            // Same trailing-separator trim as for workouts.
                            drillSelectionString = drillSelectionString.substring(0, drillSelectionString.length() - 2) + ")";
                            drillOrder += " end";
                            break;
                    }
                    historyAdapter.notifyDataSetChanged();
                }
                // Compares the accumulated count with the server total; with a total of 45, 40
                // rows after two pages means more, and 45 after the third means none.
                if (workouts.size() < history.getTotal()) {
                    hasMore = true;
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    hasMore = false;
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle requestParams) {
        // On failure the spinners stop and the error is shown, but the list and reloadFromStart
        // stay as they were, so a later refresh or scroll retries the same offset.
        if (requestCode == REQUEST_GET_ACTIVITY) {
            progress.setVisibility(View.GONE);
            activityList.setVisibility(View.VISIBLE);
            activityList.setEmptyView(emptyView);
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            showError(errorMessage);
        }
    }

    /**
     * Loader callbacks that write the drill count of one workout definition into the info TextView
     * it was given.
     */
    private class AdditionalInfo implements LoaderManager.LoaderCallbacks<Cursor> {
        private TextView field;

        public AdditionalInfo(TextView field) {
            this.field = field;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(),
                    QuaviTorContract.contentUri(QuaviTorContract.WorkoutDefinitionTable.class),
                    new String[]{"DRILLS_COUNT"}, "SYSTEM_ID=?",
                    new String[]{String.valueOf(args.getLong(WORKOUT_SYSTEM_ID))}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // If the definition is not cached locally the field keeps its current text.
            if (data.moveToFirst()) {
                field.setText(getString(R.string.drills_count_header, data.getInt(0)));
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }
}
