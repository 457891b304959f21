/*
 * Shows the signed-in player's own workout counts for today, this week, this month and overall,
 * read from the local player overview table, with the shared stats fragment embedded for the same
 * user. On first creation it asks the server for a fresh overview keyed by the stored user name.
 * Each resume attaches a cursor loader filtered by the stored user id. Server callbacks only stop
 * the loading indicator or show an error, and redrawing is left to the loader.
 */
package com.quavitor.player.ui.profile;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.GetPlayerProfileOverviewRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.STSharedPreferences;

public class Overview extends STAPIFragment {

    private static final int REQUEST_GET_PLAYER_PROFILE_OVERVIEW = 1;
    /**
     * Has the same value as the request id above but is used only with the LoaderManager, so the
     * two do not interact.
     */
    private static final int LOADER_LOAD_PLAYER_PROFILE_OVERVIEW = 1;

    /**
     * Columns read by fillProfileSummaryBlock; all four are read as ints.
     */
    private static final String[] playerOverviewProjection = new String[]{"TODAY_WORKOUT_COUNT"
            , "WEEK_WORKOUT_COUNT"
            , "MONTH_WORKOUT_COUNT"
            , "CAREER_WORKOUT_COUNT"};

    protected TextView workoutsToday;
    protected TextView workoutsWeek;
    protected TextView workoutsMonth;
    protected TextView workoutsTotal;

    public static final String TAG = Overview.class.getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_profile_overview, container, false);

        // Runs on every view creation with no saved-state check. After a configuration change, the
        // restored child is therefore replaced by a new instance for the current user.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.profile_stat_overview_layout, ProfileOverviewStatFragment.newInstance(STSharedPreferences.getInstance(getActivity()).getUserID()))
                .commit();

        workoutsToday = (TextView) view.findViewById(R.id.today_workouts);
        workoutsWeek = (TextView) view.findViewById(R.id.this_week_workouts);
        workoutsMonth = (TextView) view.findViewById(R.id.this_month_workouts);
        workoutsTotal = (TextView) view.findViewById(R.id.total_workouts);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Initiate data that require loading if not restoring from orientation change
        if (savedInstanceState == null)
            refreshFromServer();
    }

    @Override
    public void onResume() {
        // Attaches the loader on each resume. See loadCachedProfileOverview for why this does not
        // always rerun the query.
        super.onResume();
        loadCachedProfileOverview();
    }

    private void refreshFromServer() {
        startLoadingIndicator();
        // The request is keyed by user name, while the cached row is read back by user id.
        getAPICallManager().callAPIRequest(REQUEST_GET_PLAYER_PROFILE_OVERVIEW, GetPlayerProfileOverviewRequest.class,
                GetPlayerProfileOverviewRequest.createArguments(STSharedPreferences.getInstance(getActivity()).getUserName()));
    }

    private void loadCachedProfileOverview() {
        // initLoader reuses an existing loader with this id and redelivers its last cursor instead
        // of querying again. This differs from the restartLoader used on the other player's
        // screen.
        getLoaderManager().initLoader(LOADER_LOAD_PLAYER_PROFILE_OVERVIEW, null, loaderCallBacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case LOADER_LOAD_PLAYER_PROFILE_OVERVIEW:

                    // Filters on the signed-in user's id as read from shared preferences when the
                    // loader is created.
                    return new CursorLoader(getActivity()
                            , QuaviTorContract.contentUri(QuaviTorContract.PlayerOverviewTable.class)
                            , playerOverviewProjection
                            , "USER_ID = ?"
                            , new String[]{String.valueOf(STSharedPreferences.getInstance(getActivity()).getUserID())}
                            , null);
                default:
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_LOAD_PLAYER_PROFILE_OVERVIEW:

                    // With no cached row yet, the four counts are left unchanged.
                    if (data.moveToFirst())
                        fillProfileSummaryBlock(data);
                    break;

            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Needs the cursor on a row that has all the columns of playerOverviewProjection.
     */
    protected void fillProfileSummaryBlock(Cursor data) {
        int columnIndex = data.getColumnIndex("TODAY_WORKOUT_COUNT");
        final int todayWorkoutsCount = data.getInt(columnIndex);
        workoutsToday.setText(String.valueOf(todayWorkoutsCount));

        columnIndex = data.getColumnIndex("WEEK_WORKOUT_COUNT");
        final int weekWorkoutsCount = data.getInt(columnIndex);
        workoutsWeek.setText(String.valueOf(weekWorkoutsCount));

        columnIndex = data.getColumnIndex("MONTH_WORKOUT_COUNT");
        final int monthWorkoutsCount = data.getInt(columnIndex);
        workoutsMonth.setText(String.valueOf(monthWorkoutsCount));

        columnIndex = data.getColumnIndex("CAREER_WORKOUT_COUNT");
        final int careerWorkoutsCount = data.getInt(columnIndex);
        workoutsTotal.setText(String.valueOf(careerWorkoutsCount));


    }

    /**
     * A successful fetch only stops the indicator; the loader is not restarted here.
     */
    @Override
    public void onAPICallSucceeded(int requestId, Bundle inputParams, Bundle outputParams) {
        if (requestId == REQUEST_GET_PLAYER_PROFILE_OVERVIEW)
            stopLoadingIndicator();
    }

    /**
     * Failure stops the indicator and shows the message, and the displayed counts stay as they
     * were.
     */
    @Override
    public void onAPICallFailed(int requestId, String message, Bundle inputParams) {
        if (requestId == REQUEST_GET_PLAYER_PROFILE_OVERVIEW) {
            stopLoadingIndicator();
            showError(message);
        }

    }
}
