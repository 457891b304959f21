/*
 * Holds one multiplayer session and writes it to the local cache: a group id, start and end times,
 * court time, and per-player user and workout data. saveToCache walks the players in order. For
 * each one it first queues the user's own cache operations, then sums that player's shot summary
 * makes and attempts and queues one WorkoutTable insert. Every player's row shares the session's
 * times, court time and group id, and is marked completed and synced.
 */
package com.quavitor.player.obj;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.quavitor.player.db.CacheEntity;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a multiplayer workout, with three points, free throw, and field goal shot detail
 */

public class MultiplayerWorkout implements CacheEntity {
    private String multiplayerWorkoutId;
    private Date tsStart;
    private Date tsEnd;
    private int courtTime;
    private PlayerData[] playerData;


    @Override
    public ContentProviderOperation saveToCache(Context context, ArrayList<ContentProviderOperation> dbOps) {
        ContentProviderOperation cpo = null;

        // playerData, and each player's workout and shotDetails, must be non-null here; the loops
        // dereference them without checks.
        for(PlayerData playerData : this.playerData) {
            User user = playerData.user;

            // The user's operations go into dbOps before this player's workout insert, so they
            // come earlier in the batch.
            user.saveToCache(context, dbOps);

            PlayerWorkout workout = playerData.workout;

            int attemptCount = 0;
            int makeCount = 0;
            // Example: summaries of 6 makes/10 attempts and 2 makes/5 attempts give MAKE_COUNT 8
            // and ATTEMPT_COUNT 15 for this player.
            for(ShotResultSummary shotResultSummary : workout.shotDetails) {
                makeCount += shotResultSummary.getMakeCount();
                attemptCount += shotResultSummary.getAttemptCount();
            }

            ContentValues cv = new ContentValues();
            cv.put("SYSTEM_ID", workout.workoutId);
            cv.put("USER_ID", user.getId());
            cv.put("USER_NAME", user.getUserName());
            cv.put("FREE_THROW_MAKES", workout.freethrowMakes);
            cv.put("FREE_THROW_ATTEMPTS", workout.freethrowAttempts);
            cv.put("THREEPT_MAKES", workout.threeptMakes);
            cv.put("THREEPT_ATTEMPTS", workout.threeptAttempts);
            cv.put("FIELDGOAL_MAKES", workout.fieldgoalMakes);
            cv.put("FIELDGOAL_ATTEMPTS", workout.fieldgoalAttempts);
            cv.put("POINTS", workout.points);
            // Missing session times are stored as explicit null columns.
            cv.put("DATE_TS_START", tsStart != null ? tsStart.getTime() : null);
            cv.put("DATE_TS_END", tsEnd != null ? tsEnd.getTime() : null);
            cv.put("IS_COMPLETED", true);
            cv.put("IS_SYNCED", true);
            cv.put("DURATION", courtTime);
            cv.put("MAKE_COUNT", makeCount);
            cv.put("ATTEMPT_COUNT", attemptCount);
            cv.put("MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID", multiplayerWorkoutId);
            // A row is flagged multiplayer exactly when the session has a group id.
            cv.put("IS_MULTIPLAYER", multiplayerWorkoutId != null);

            cpo = ContentProviderOperation.newInsert(QuaviTorContract.contentUriNoNotify(QuaviTorContract.WorkoutTable.class)).withValues(cv).build();

            dbOps.add(cpo);
        }
        // Always returns null. Callers find the queued inserts only in dbOps.
        return null;
    }

    public String getMultiplayerWorkoutId() {
        return multiplayerWorkoutId;
    }

    public Date getTsStart() {
        return tsStart;
    }

    public Date getTsEnd() {
        return tsEnd;
    }

    public int getCourtTime() {
        return courtTime;
    }

    public PlayerData[] getPlayerData() {
        return playerData;
    }






    /**** models *****/


    private class PlayerData {
        /**
         * Pairs a user with that user's workout. saveToCache reads both fields for each player.
         */
        private User user;
        private PlayerWorkout workout;

    }

    /**
     * Per-player totals for free throws, three-pointers, field goals and points, copied directly
     * into the workout row.
     */
    private class PlayerWorkout {
        private String workoutId;

        private int freethrowMakes;
        private int freethrowAttempts;
        private int threeptMakes;
        private int threeptAttempts;
        private int fieldgoalMakes;
        private int fieldgoalAttempts;
        private int points;

        /**
         * Only summed for the row's overall make and attempt counts. The per-type totals come from
         * the fields above.
         */
        private List<ShotResultSummary> shotDetails;
    }
}
