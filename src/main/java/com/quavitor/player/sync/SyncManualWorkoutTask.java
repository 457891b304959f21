/*
 * Uploads one locally stored manual workout and then removes it from the local database. sync
 * reads the workout row and its shot rows through the ContentResolver into a ManualWorkout. It
 * sends that workout with the stored user name through a synchronous CreateManualWorkoutRequest,
 * deletes the local shot and workout rows, and returns the id that the request puts in its result
 * bundle. The workoutId given to the constructor selects the rows for every query and delete.
 */
package com.quavitor.player.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.CreateManualWorkoutRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.obj.ManualWorkout;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Date;

public class SyncManualWorkoutTask {
    private final static String TAG = SyncWorkoutTask.class.getName();

    private Context context;
    private long workoutId;

    public SyncManualWorkoutTask(Context context, long workoutId) {
        this.context = context;
        this.workoutId = workoutId;
    }

    /**
     * Throws IllegalArgumentException when no row has this id or when the row is already marked
     * synced. An exception from executeSync propagates before deleteOldWorkout runs, so the local
     * rows are kept.
     */
    public long sync() throws Exception {
        ManualWorkout manualWorkout = loadManualWorkout();
        if (manualWorkout == null) {
            throw new IllegalArgumentException("Workout not found");
        }

        String userName = STSharedPreferences.getInstance(context).getUserName();
        Bundle resultData =
                APIRequestExecutor.newInstance(CreateManualWorkoutRequest.class)
                        .setArguments(CreateManualWorkoutRequest.createArguments(userName, manualWorkout))
                        .executeSync(context);
        // Deletion runs only after the request has returned, so the data is never removed before
        // it has been sent.
        deleteOldWorkout();
        return resultData.getLong(CreateManualWorkoutRequest.RESULT_ARG_MANUAL_WORKOUT_ID);

    }


    /**
     * Removes the shot rows first and then the workout row they reference, both matched by
     * workoutId. The method is public and does not check sync state.
     */
    public void deleteOldWorkout() {
        ContentResolver cr = context.getContentResolver();
        cr.delete(QuaviTorContract
                        .contentUri(QuaviTorContract.ManualWorkoutShotsTable.class),
                "MANUAL_WORKOUT_ID =? ",
                new String[]{String.valueOf(workoutId)});
        cr.delete(QuaviTorContract
                        .contentUri(QuaviTorContract.ManualWorkoutTable.class),
                "_id = ? ",
                new String[]{String.valueOf(workoutId)}
        );

    }

    private ManualWorkout loadManualWorkout() {
        ContentResolver cr = context.getContentResolver();
        Cursor workoutCursor = cr.query(
                QuaviTorContract.contentUri(QuaviTorContract.ManualWorkoutTable.class),
                null,
                "_id = ?",
                new String[]{String.valueOf(workoutId)},
                null);
        ManualWorkout workout = null;
        if (workoutCursor != null) {
            if (workoutCursor.moveToFirst()) {
                // IS_SYNCED 0 means the workout has not been uploaded, and any other value is
                // rejected. The cursor is closed before throwing so it is not left open.
                boolean readyToSync = workoutCursor.getInt(workoutCursor.getColumnIndex("IS_SYNCED")) == 0;

                if (!readyToSync) {
                    workoutCursor.close();
                    throw new IllegalArgumentException("Workout is not ready to sync");
                }
                workout = new ManualWorkout();
                workout.setName(workoutCursor.getString(workoutCursor.getColumnIndex("NAME")));
                workout.setDescription(workoutCursor.getString(workoutCursor.getColumnIndex("DESCRIPTION")));
                int tsStartIndex = workoutCursor.getColumnIndex("DATE_TS_START");
                // DATE_TS_START is read as epoch milliseconds.
                Date tsStart = new Date(workoutCursor.getLong(tsStartIndex));
                workout.setTsStart(tsStart);
                workout.setDuration(workoutCursor.getInt(workoutCursor.getColumnIndex("DURATION")));
                workout.setUserId(workoutCursor.getLong(workoutCursor.getColumnIndex("USER_ID")));
                // Shots are loaded only once the workout row is found and accepted.
                loadWorkoutDetails(workout);
            }
            workoutCursor.close();
        }
        // This is null when the query returns no cursor or no row matches; sync turns that into an
        // exception.
        return workout;
    }

    /**
     * Appends one Shot per ManualWorkoutShotsTable row with this workout id. If there are no rows,
     * the workout is left with no shots.
     */
    private void loadWorkoutDetails(ManualWorkout workout) {
        ContentResolver cr = context.getContentResolver();
        Cursor drillCursor = cr.query(
                QuaviTorContract.contentUri(QuaviTorContract.ManualWorkoutShotsTable.class), null,
                "MANUAL_WORKOUT_ID = ?",
                new String[]{String.valueOf(workoutId)}, null);
        if (drillCursor != null) {
            if (drillCursor.moveToFirst()) {
                do {
                    ManualWorkout.Shot manualWorkoutShot = new ManualWorkout.Shot();
                    manualWorkoutShot.setAttemptCount(drillCursor.getInt(drillCursor.getColumnIndex
                            ("ATTEMPT_COUNT")));
                    manualWorkoutShot.setLocationZone(drillCursor.getString(drillCursor.getColumnIndex
                            ("SHOT_LOCATION")));
                    manualWorkoutShot.setMakeCount(drillCursor.getInt(drillCursor.getColumnIndex
                            ("MAKE_COUNT")));
                    workout.addShot(manualWorkoutShot);
                } while (drillCursor.moveToNext());
            }
            drillCursor.close();
        }
    }
}
