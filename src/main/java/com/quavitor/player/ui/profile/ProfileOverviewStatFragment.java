/*
 * Shows one user's career totals plus summaries of their last, highest-scoring and lowest-scoring
 * workouts. newInstance stores the user id in the arguments. One CursorLoader reads a single
 * joined row for that id, filtered on the overview table's USER_ID, and onLoadFinished passes it
 * to fillOverallBlock and fillHistoryBlock. Those methods write into the view fields cached by
 * onCreateView. While the fragment is resumed, a ContentObserver on the overview and drill-history
 * URIs restarts the loader after each change, so the screen follows database updates. onPause
 * removes the observer.
 */
package com.quavitor.player.ui.profile;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.STProgressView;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.utils.FormatUtils;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.util.Date;

public class ProfileOverviewStatFragment extends STBaseFragment {
    public static final String TAG = ProfileOverviewStatFragment.class.getName();

    /**
     * This is the only loader id the callbacks accept; onCreateLoader returns null for any other
     * id, and onLoadFinished ignores other ids.
     */
    private static final int LOADER_LOAD_PLAYER_PROFILE_OVERVIEW = 1;
    /**
     * onCreateLoader reads this key with getArguments(), so the fragment must be built through
     * newInstance; the plain constructor sets no arguments.
     */
    private static final String ARG_USER_ID = "ARG_USER_ID";

    /**
     * The first seven columns come from the overview row, and the rest come from three aliased
     * joins of workout rows. Each workout column is renamed with a prefix (for example
     * "last_workout.NAME as last_workout_NAME"), so the three NAME and POINTS columns don't
     * collide. The fill methods look columns up by these alias strings, so any rename here must be
     * matched there.
     */
    private static final String[] playerStatisticsOverviewProjection = new String[]{
            "CAREER_ATTEMPT_COUNT",
            "CAREER_POINTS_COUNT",
            "CAREER_SHOTS_COUNT",
            "CAREER_COURT_TIME",
            "LAST_WORKOUT_STAT_ID",
            "HIGH_SCORE_WORKOUT_STAT_ID",
            "LOW_SCORE_WORKOUT_STAT_ID",
            "last_workout.COURT_TIME as last_workout_COURT_TIME",
            "last_workout.ATTEMPT_COUNT as last_workout_ATTEMPT_COUNT",
            "last_workout.DATE_TS_START as last_workout_DATE_TS_START",
            "last_workout.NAME as last_workout_NAME",
            "last_workout.MAKE_COUNT as last_workout_MAKE_COUNT",
            "last_workout.POINTS as last_workout_POINTS",
            "last_workout.RANK as last_workout_RANK",
            "high_score_workout.COURT_TIME as high_score_workout_COURT_TIME",
            "high_score_workout.ATTEMPT_COUNT as high_score_workout_ATTEMPT_COUNT",
            "high_score_workout.DATE_TS_START as high_score_workout_DATE_TS_START",
            "high_score_workout.NAME as high_score_workout_NAME",
            "high_score_workout.MAKE_COUNT as high_score_workout_MAKE_COUNT",
            "high_score_workout.POINTS as high_score_workout_POINTS",
            "high_score_workout.RANK as high_score_workout_RANK",
            "low_score_workout.COURT_TIME as low_score_workout_COURT_TIME",
            "low_score_workout.ATTEMPT_COUNT as low_score_workout_ATTEMPT_COUNT",
            "low_score_workout.DATE_TS_START as low_score_workout_DATE_TS_START",
            "low_score_workout.NAME as low_score_workout_NAME",
            "low_score_workout.MAKE_COUNT as low_score_workout_MAKE_COUNT",
            "low_score_workout.POINTS as low_score_workout_POINTS",
            "low_score_workout.RANK as low_score_workout_RANK",
    };

    private TextView shotsMade;
    private TextView points;
    private TextView courtTime;

    private STProgressView circlePrc;

    private View lastWorkoutBlock;
    private View workoutHistoryBlock;
    private View highScoreWorkoutBlock;
    private View lowScoreWorkoutBlock;

    private TextView lastWorkoutName;
    private TextView lastWorkoutDetails;
    private TextView lastWorkoutDate;
    private TextView highScoreWorkoutType;
    private TextView highScoreWorkoutDetails;
    private TextView highScoreWorkoutDate;
    private TextView lowScoreWorkoutType;
    private TextView lowScoreWorkoutDetails;
    private TextView lowScoreWorkoutDate;

    /**
     * These callbacks keep no reference to the cursor; values are copied into TextViews while
     * onLoadFinished runs.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_LOAD_PLAYER_PROFILE_OVERVIEW) {
                return new CursorLoader(getActivity(),
                        QuaviTorContract.contentUri(QuaviTorContract.PlayerStatisticsOverviewJoin.class),
                        playerStatisticsOverviewProjection,
                        QuaviTorContract.getTableName(QuaviTorContract.PlayerOverviewTable.class) + ".USER_ID = ?",
                        new String[]{String.valueOf(getArguments().getLong(ARG_USER_ID))},
                        null);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == LOADER_LOAD_PLAYER_PROFILE_OVERVIEW) {
                // Only the first row is used. With an empty cursor, meaning no overview row for
                // this user, nothing is changed and the views keep their layout defaults or the
                // last values drawn.
                if (cursor.moveToFirst()) {
                    fillOverallBlock(cursor);
                    fillHistoryBlock(cursor);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * onChange is delivered on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Overview or workout history changed, reload the overview
            loadCachedProfileOverview();
        }
    };

    /**
     * The id is stored in the arguments rather than in a field, so it is still there when the
     * fragment is recreated from its arguments.
     */
    public static ProfileOverviewStatFragment newInstance(long userId) {
        ProfileOverviewStatFragment fragment = new ProfileOverviewStatFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ContentResolver contentResolver = getActivity().getContentResolver();
        // With notifyForDescendants set to true, changes to URIs below either base URI also reach
        // the observer. Both registrations share this one observer, and the single unregister call
        // in onPause removes it from both.
        contentResolver.registerContentObserver(
                QuaviTorContract.contentUri(QuaviTorContract.PlayerOverviewTable.class),
                true,
                contentObserver);

        contentResolver.registerContentObserver(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                true,
                contentObserver);

        // Changes made while paused are not observed, so every resume reloads unconditionally.
        loadCachedProfileOverview();
    }

    @Override
    public void onPause() {
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        super.onPause();
    }


    private void loadCachedProfileOverview() {
        // The observer can fire when the fragment is no longer attached, and getLoaderManager
        // needs an attached fragment, so the reload is skipped in that case. restartLoader
        // discards the previous loader and queries again, whereas initLoader would return the
        // cached result.
        if (isAdded()) {
            getLoaderManager().restartLoader(LOADER_LOAD_PLAYER_PROFILE_OVERVIEW, null, loaderCallBacks);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields cached below are the ones the fill methods write to, so they must be set
        // before any load finishes.
        View root = inflater.inflate(R.layout.fragment_profile_overview, container, false);

        shotsMade = (TextView) root.findViewById(R.id.shots_made);
        points = (TextView) root.findViewById(R.id.points);
        courtTime = (TextView) root.findViewById(R.id.court_time);

        circlePrc = (STProgressView) root.findViewById(R.id.shots_made_progress);

        lastWorkoutBlock = root.findViewById(R.id.last_workout_block);
        workoutHistoryBlock = root.findViewById(R.id.workout_history_block);
        highScoreWorkoutBlock = root.findViewById(R.id.high_score_workout_block);
        lowScoreWorkoutBlock = root.findViewById(R.id.low_score_workout_block);

        lastWorkoutName = (TextView) root.findViewById(R.id.last_workout_name);
        lastWorkoutDetails = (TextView) root.findViewById(R.id.last_workout_details);
        lastWorkoutDate = (TextView) root.findViewById(R.id.last_workout_date);

        highScoreWorkoutType = (TextView) root.findViewById(R.id.high_score_type);
        highScoreWorkoutDetails = (TextView) root.findViewById(R.id.high_score_details);
        highScoreWorkoutDate = (TextView) root.findViewById(R.id.high_score_date);

        lowScoreWorkoutType = (TextView) root.findViewById(R.id.low_score_type);
        lowScoreWorkoutDetails = (TextView) root.findViewById(R.id.low_score_details);
        lowScoreWorkoutDate = (TextView) root.findViewById(R.id.low_score_date);

        return root;
    }

    /**
     * For example, 45 made out of 60 attempts shows "45 / 60" in shotsMade. The progress circle
     * gets whatever percentage calculateShotsPrc returns for those two counts.
     */
    protected void fillOverallBlock(Cursor data) {
        // fill upper block:
        int careerPoints = data.getInt(data.getColumnIndex("CAREER_POINTS_COUNT"));
        points.setText(String.valueOf(careerPoints));

        int careerAttemptCount =
                data.getInt(data.getColumnIndex("CAREER_ATTEMPT_COUNT"));
        int shotsMadeValue = data.getInt(data.getColumnIndex("CAREER_SHOTS_COUNT"));
        int shotsPrc = QuaviTorCalculator.calculateShotsPrc(shotsMadeValue, careerAttemptCount);
        circlePrc.setProgress(shotsPrc);

        long careerTime = data.getLong(data.getColumnIndex("CAREER_COURT_TIME"));
        courtTime.setText(FormatUtils.formatDuration(careerTime));

        shotsMade.setText(shotsMadeValue + " / " + careerAttemptCount);
    }

    /**
     * Each workout block is shown only when its STAT_ID column is non-NULL, which this method
     * treats as meaning the joined workout exists. Inside the branches, the locals points and
     * courtTime hide the fields of the same name, and the local lastWorkoutDate hides its field;
     * that is why the field is written as this.lastWorkoutDate.
     */
    protected void fillHistoryBlock(Cursor data) {
        // Fill last workout block
        if (!data.isNull(data.getColumnIndex("LAST_WORKOUT_STAT_ID"))) {
            lastWorkoutBlock.setVisibility(View.VISIBLE);

            String name = data.getString(data.getColumnIndex(
                    "last_workout_NAME"));
            lastWorkoutName.setText(name);

            // new Date(long) reads the stored start as milliseconds since the epoch, and the date
            // is then formatted as a full month name, the day and a four-digit year.
            Date lastWorkoutDate = new Date(data.getLong(data.getColumnIndex(
                    "last_workout_DATE_TS_START")));
            this.lastWorkoutDate.setText(FormatUtils.formatDate(lastWorkoutDate, "MMMM d, yyyy"));

            int attemptCount = data.getInt(data.getColumnIndex(
                    "last_workout_ATTEMPT_COUNT"));
            int makeCount = data.getInt(data.getColumnIndex(
                    "last_workout_MAKE_COUNT"));
            int points = data.getInt(data.getColumnIndex(
                    "last_workout_POINTS"));
            long courtTime = data.getLong(data.getColumnIndex(
                    "last_workout_COURT_TIME"));

            int shotsPerc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);
            // The details line joins percentage, points and duration, for example "80% | 24 PTS |
            // " followed by the formatted duration.
            lastWorkoutDetails.setText(shotsPerc + "% | " + points + " PTS | " + FormatUtils.formatDuration(courtTime));
        } else {
            lastWorkoutBlock.setVisibility(View.GONE);
        }

        boolean hasHighScore = !data.isNull(data.getColumnIndex("HIGH_SCORE_WORKOUT_STAT_ID"));
        boolean hasLowScore = !data.isNull(data.getColumnIndex("LOW_SCORE_WORKOUT_STAT_ID"));
        // The whole history section is hidden only when both the high and the low workouts are
        // missing. When just one is present, the section stays visible and only the missing
        // sub-block is hidden below.
        if (!hasHighScore && !hasLowScore) {
            workoutHistoryBlock.setVisibility(View.GONE);
        } else {
            workoutHistoryBlock.setVisibility(View.VISIBLE);

            // fill high score workout info
            if (hasHighScore) {
                String name = data.getString(data.getColumnIndex(
                        "high_score_workout_NAME"));
                highScoreWorkoutType.setText(name);

                Date highScoreDate = new Date(data.getLong(data.getColumnIndex(
                        "high_score_workout_DATE_TS_START")));
                highScoreWorkoutDate.setText(FormatUtils.formatDate(highScoreDate, "MMMM d, yyyy"));

                int attemptCount = data.getInt(data.getColumnIndex(
                        "high_score_workout_ATTEMPT_COUNT"));
                int makeCount = data.getInt(data.getColumnIndex(
                        "high_score_workout_MAKE_COUNT"));
                int points = data.getInt(data.getColumnIndex(
                        "high_score_workout_POINTS"));
                long courtTime = data.getLong(data.getColumnIndex(
                        "high_score_workout_COURT_TIME"));
                int shotsPerc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);

                highScoreWorkoutDetails.setText(shotsPerc + "% | " + points + " PTS | " + FormatUtils.formatDuration(courtTime));
                // The sub-block is made visible explicitly because an earlier load may have hidden
                // it; the same applies to the low-score block.
                highScoreWorkoutBlock.setVisibility(View.VISIBLE);
            } else {
                highScoreWorkoutBlock.setVisibility(View.GONE);
            }

            // fill low score workout info
            if (hasLowScore) {
                String name = data.getString(data.getColumnIndex(
                        "low_score_workout_NAME"));
                lowScoreWorkoutType.setText(name);

                Date lowScoreDate = new Date(data.getLong(data.getColumnIndex(
                        "low_score_workout_DATE_TS_START")));
                lowScoreWorkoutDate.setText(FormatUtils.formatDate(lowScoreDate, "MMMM d, yyyy"));

                int attemptCount = data.getInt(data.getColumnIndex(
                        "low_score_workout_ATTEMPT_COUNT"));
                int makeCount = data.getInt(data.getColumnIndex(
                        "low_score_workout_MAKE_COUNT"));
                int points = data.getInt(data.getColumnIndex(
                        "low_score_workout_POINTS"));
                long courtTime = data.getLong(data.getColumnIndex(
                        "low_score_workout_COURT_TIME"));
                int shotsPerc = QuaviTorCalculator.calculateShotsPrc(makeCount, attemptCount);

                lowScoreWorkoutDetails.setText(shotsPerc + "% | " + points + " PTS | " + FormatUtils.formatDuration(courtTime));
                lowScoreWorkoutBlock.setVisibility(View.VISIBLE);
            } else {
                lowScoreWorkoutBlock.setVisibility(View.GONE);
            }

        }

    }

}
