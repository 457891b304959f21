/*
 * Holds a user's workout overview and turns it into cache operations: workout counts, career shot
 * totals, and three referenced workouts (last, highest score and lowest score). saveToCache queues
 * one insert into the player overview table, built by toContentValuesObj. It then stamps userId on
 * each referenced workout that is present and lets that workout queue its own save. The overview
 * row keeps only the workouts' IDs; the workouts themselves go in as separate operations. The
 * fields are protected and have getters only, so they are filled elsewhere.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;

public class PlayerProfileOverview implements CacheEntity {

    protected WorkoutsCount workoutCounts;
    protected CareerShots careerShots;
    protected WorkoutDrillHistory lastWorkout;
    protected WorkoutDrillHistory highScoreWorkout;
    protected WorkoutDrillHistory lowScoreWorkout;
    /**
     * Used for the overview row's USER_ID and copied onto each referenced workout before it is
     * saved.
     */
    protected long userId;

    @Override
    public ContentProviderOperation saveToCache(Context ctx, ArrayList<ContentProviderOperation> ops) {
        // The overview insert goes into ops ahead of the workouts. Its values read only the
        // workout IDs, so it does not depend on the setUserId calls below.
        ContentProviderOperation op = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.PlayerOverviewTable.class)).withValues(toContentValuesObj()).build();
        ops.add(op);

        if(highScoreWorkout != null) {
            // setUserId has to run before saveToCache so that the workout row is written under
            // this overview's user.
            highScoreWorkout.setUserId(userId);
            highScoreWorkout.saveToCache(ctx, ops);
        }

        if(lowScoreWorkout != null) {
            lowScoreWorkout.setUserId(userId);
            lowScoreWorkout.saveToCache(ctx, ops);
        }

        if(lastWorkout != null) {
            lastWorkout.setUserId(userId);
            lastWorkout.saveToCache(ctx, ops);
        }
        // Unlike the other cache entities, this returns its main insert, which is already in ops;
        // adding it to ops again would insert the row twice.
        return op;
    }

    /**
     * Each group of columns is left out of the values when its source object is null. For example,
     * with no careerShots the four CAREER_ columns are simply absent from the insert.
     */
    protected ContentValues toContentValuesObj() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USER_ID", userId);

        if(workoutCounts != null) {
            contentValues.put("TODAY_WORKOUT_COUNT", workoutCounts.todayCount);
            contentValues.put("WEEK_WORKOUT_COUNT", workoutCounts.weekCount);
            contentValues.put("MONTH_WORKOUT_COUNT", workoutCounts.monthCount);
            contentValues.put("CAREER_WORKOUT_COUNT", workoutCounts.careerCount);
        }

        if(careerShots != null) {
            contentValues.put("CAREER_ATTEMPT_COUNT", careerShots.attemptCount);
            // CAREER_SHOTS_COUNT takes the number of makes, not the number of attempts.
            contentValues.put("CAREER_SHOTS_COUNT", careerShots.makeCount);
            contentValues.put("CAREER_POINTS_COUNT", careerShots.points);
            contentValues.put("CAREER_COURT_TIME", careerShots.courtTime);
        }

        if(lastWorkout != null) {
            contentValues.put("LAST_WORKOUT_STAT_ID", lastWorkout.getWorkoutId());
        }

        if(highScoreWorkout != null) {
            contentValues.put("HIGH_SCORE_WORKOUT_STAT_ID", highScoreWorkout.getWorkoutId());
        }

        if(lowScoreWorkout != null) {
            contentValues.put("LOW_SCORE_WORKOUT_STAT_ID", lowScoreWorkout.getWorkoutId());
        }
        return contentValues;
    }

    public WorkoutsCount getWorkoutCounts() {
        return workoutCounts;
    }

    public CareerShots getCareerShots() {
        return careerShots;
    }

    public WorkoutDrillHistory getLastWorkout() {
        return lastWorkout;
    }

    public WorkoutDrillHistory getHighScoreWorkout() {
        return highScoreWorkout;
    }

    public WorkoutDrillHistory getLowScoreWorkout() {
        return lowScoreWorkout;
    }

    /**
     * Plain holder for four workout counts, read by toContentValuesObj and exposed through
     * getters.
     */
    public static class WorkoutsCount {
        private int todayCount;
        private int weekCount;
        private int monthCount;
        private int careerCount;

        public int getTodayCount() {
            return todayCount;
        }

        public int getWeekCount() {
            return weekCount;
        }

        public int getMonthCount() {
            return monthCount;
        }

        public int getCareerCount() {
            return careerCount;
        }
    }

    public static class CareerShots {
        private int makeCount;
        private int attemptCount;
        private int points;
        /**
         * Kept as a long and passed straight into CAREER_COURT_TIME.
         */
        private long courtTime;

        public int getMakeCount() {
            return makeCount;
        }

        public int getAttemptCount() {
            return attemptCount;
        }

        public int getPoints() {
            return points;
        }

        public long getCourtTime() {
            return courtTime;
        }
    }


}
