/*
 * Uploads a completed multiplayer shoot-around, meaning the local workout rows that share one
 * local group id and have no system group id yet. sync gathers those rows into a
 * CompletedMultiplayerShootAround with one MultiplayerShooter per row. It then sends that object
 * through a synchronous CompleteMultiplayerShootAroundRequest and returns the group id string from
 * the result bundle. No local rows are changed or deleted here.
 */
package com.quavitor.player.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.CompleteMultiplayerShootAroundRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.obj.CompletedMultiplayerShootAround;
import com.quavitor.player.obj.Drill;
import com.quavitor.player.obj.MultiplayerShooter;
import com.quavitor.player.obj.ShotDetails;

import java.util.ArrayList;
import java.util.Date;

public class SyncMultiplayerTask {
    private final static String TAG = SyncWorkoutTask.class.getName();

    private Context context;
    private long multiplayerWorkoutGroupId;

    public SyncMultiplayerTask(Context context, long multiplayerWorkoutGroupId) {
        // Keeps the application context, so the task holds no reference to a shorter-lived
        // component such as an Activity.
        this.context = context.getApplicationContext();
        this.multiplayerWorkoutGroupId = multiplayerWorkoutGroupId;
    }

    /**
     * Throws IllegalArgumentException when no rows match or when any row is not ready.
     * Bundle.getString returns null if the response key is absent.
     */
    public String sync() throws Exception {
        CompletedMultiplayerShootAround completedMultiplayerShootAround = loadMultiplayerWorkoutsGroup();
        if (completedMultiplayerShootAround == null) {
            throw new IllegalArgumentException("Workout not found");
        }
        Bundle resultData = APIRequestExecutor.newInstance(CompleteMultiplayerShootAroundRequest.class)
                .setArguments(CompleteMultiplayerShootAroundRequest.createArguments(completedMultiplayerShootAround))
                .executeSync(context);
        return resultData.getString("RESPONSE_ARG_MULTIPLAYER_WORKOUTS_GROUP_ID");
    }

    /**
     * Adds one ShotDetails per DrillShotDetailsTable row for drillId. An IS_MAKE value of 1 is a
     * make, and any other value is a miss.
     */
    private void loadShotDetails(long drillId, Drill drill) {
        Cursor cursor = context.getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.DrillShotDetailsTable.class), null,
                "DRILL_ID = ? ",
                new String[]{String.valueOf(drillId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ShotDetails shotDetails = new ShotDetails();
                    shotDetails.setFlightTime(cursor.getInt(cursor.getColumnIndex("FLIGHT_TIME")));
                    shotDetails.setShotLocation(cursor.getInt(cursor.getColumnIndex("SHOT_LOCATION")));
                    shotDetails.setMake(cursor.getInt(cursor.getColumnIndex("IS_MAKE")) == 1);
                    drill.addShotDetail(shotDetails);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    private CompletedMultiplayerShootAround loadMultiplayerWorkoutsGroup() {
        ContentResolver cr = context.getContentResolver();
        Cursor workoutsCursor = cr.query(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                null,
                "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? AND MULTIPLAYER_WORKOUT_SYSTEM_GROUP_ID is null ",
                new String[]{String.valueOf(multiplayerWorkoutGroupId)}, null);
        CompletedMultiplayerShootAround completedMultiplayerShootAround = null;
        if (workoutsCursor != null) {
            if (workoutsCursor.moveToFirst()) {
                // A single row that fails the check on the following lines makes the whole group
                // fail, even if the other rows pass.
                boolean allWorkoutsDone = true;
                // Readiness is decided by every row. Each must be unsynced (0) and
                // completed (1).
                do {
                    if (workoutsCursor.getInt(workoutsCursor.getColumnIndex("IS_SYNCED")) != 0
                            || workoutsCursor.getInt(workoutsCursor.getColumnIndex("IS_COMPLETED")) != 1) {
                        allWorkoutsDone = false;
                    }
                } while (workoutsCursor.moveToNext());
                // Rewinds after the readiness pass so that the reads below start again from the
                // first row.
                workoutsCursor.moveToFirst();
                if (!allWorkoutsDone) {
                    workoutsCursor.close();
                    throw new IllegalArgumentException("Workout is not ready to sync");
                }
                // For example, three matching rows yield three shooters in cursor order.
                ArrayList<MultiplayerShooter> multiplayerShooters = new ArrayList<>(workoutsCursor.getCount());
                // The start time and duration are taken from the first row only, and the values in
                // the other rows are ignored.
                long tsStartLong = workoutsCursor.getLong(workoutsCursor.getColumnIndex("DATE_TS_START"));
                int duration = workoutsCursor.getInt(workoutsCursor.getColumnIndex("DURATION"));

                // Column indexes are looked up once here, outside the per-row loop.
                int attemptCountIndex = workoutsCursor.getColumnIndex("ATTEMPT_COUNT");
                int makeCountIndex = workoutsCursor.getColumnIndex("MAKE_COUNT");
                int pointsIndex = workoutsCursor.getColumnIndex("POINTS");
                int userNameIndex = workoutsCursor.getColumnIndex("USER_NAME");
                do {
                    MultiplayerShooter multiplayerShooter = new MultiplayerShooter();
                    multiplayerShooter.setAttemptCount(workoutsCursor.getInt(attemptCountIndex));
                    multiplayerShooter.setMakeCount(workoutsCursor.getInt(makeCountIndex));
                    multiplayerShooter.setPoints(workoutsCursor.getInt(pointsIndex));
                    multiplayerShooter.setUserName(workoutsCursor.getString(userNameIndex));
                    multiplayerShooters.add(multiplayerShooter);
                } while (workoutsCursor.moveToNext());

                completedMultiplayerShootAround = new CompletedMultiplayerShootAround();
                completedMultiplayerShootAround.setLocalWorkoutGroupId(multiplayerWorkoutGroupId);
                completedMultiplayerShootAround.setTsStart(new Date(tsStartLong));
                completedMultiplayerShootAround.setWorkoutDuration(duration);
                completedMultiplayerShootAround.setShooters(multiplayerShooters.toArray(new MultiplayerShooter[multiplayerShooters.size()]));
            }
            workoutsCursor.close();
        }
        // This is null when the query returns no cursor or no rows match.
        return completedMultiplayerShootAround;
    }
}
