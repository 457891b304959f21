/*
 * Uploads one completed local workout to the server and marks its drill history rows as synced.
 * sync() first calls loadWorkout. It reads the workout row and, only when that row is completed
 * and not yet synced, builds a Workout with its drills, each drill's shot data, and any player
 * assignment. sync() then sends either a shoot-around or a regular completion request, chosen by
 * the row's IS_SHOOT_AROUND flag. Last, it rewrites the matching history rows with the ids the
 * server returned. Each task is bound to one local workout id, and all reads and writes go through
 * the application's ContentResolver.
 */
package com.quavitor.player.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.api.requests.CompleteShootAroundRequest;
import com.quavitor.player.network.api.requests.CompleteWorkoutRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.obj.AssignedWorkoutDrill;
import com.quavitor.player.obj.CompletedWorkout;
import com.quavitor.player.obj.Drill;
import com.quavitor.player.obj.ShotDetails;
import com.quavitor.player.obj.ShotResultSummary;
import com.quavitor.player.obj.Workout;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.Date;

public class SyncWorkoutTask {

    private Context context;
    private long workoutId;

    public SyncWorkoutTask(Context context, long workoutId) {
        // The application context is kept and used for every later resolver query and preference
        // lookup.
        this.context = context.getApplicationContext();
        this.workoutId = workoutId;
    }

    /**
     * Returns the server-side workout id. Failures in loading, in the request or in reading the
     * response propagate to the caller, and local history is written only after the request call
     * has returned.
     */
    public long sync() throws Exception {
        CompletedWorkout completedWorkout = loadWorkout();

        Bundle responseArguments = null;
        // A null result means there is no workout row with this id.
        if (completedWorkout == null) {
            throw new IllegalArgumentException("Workout not found");
        }
        // Both branches use the stored user name and the same CompletedWorkout; only the request
        // class differs, picked by the row's IS_SHOOT_AROUND flag.
        if (completedWorkout.isShootAround()) {
            responseArguments = APIRequestExecutor.newInstance(
                    CompleteShootAroundRequest.class)
                    .setArguments(CompleteShootAroundRequest.createArguments(
                            STSharedPreferences.getInstance(context).getUserName(),
                            completedWorkout))
                    .executeSync(context);
        } else {
            responseArguments = APIRequestExecutor.newInstance(
                    CompleteWorkoutRequest.class)
                    .setArguments(CompleteWorkoutRequest.createArguments(
                            STSharedPreferences.getInstance(context).getUserName(),
                            completedWorkout))
                    .executeSync(context);
        }

        // The server assigns both of these ids; they replace the local id in the history rows
        // below.
        long remoteWorkoutId = responseArguments
                .getLong("RESPONSE_ARG_WORKOUT_ID");
        String workoutSystemId = responseArguments
                .getString("RESPONSE_ARG_WORKOUT_SYSTEM_ID");

        // This runs after the request, so history is marked synced only when the upload call did
        // not throw.
        updateHistoryRecord(workoutId, remoteWorkoutId, workoutSystemId);
        postWorkoutImage(workoutSystemId);

        return remoteWorkoutId;
    }

    /**
     * Matches history rows by the local workout id and overwrites their WORKOUT_ID with the remote
     * id. After this the rows carry the server's id, and the current user id and system id are
     * stamped on them too.
     */
    private void updateHistoryRecord(long localWorkoutId, long remoteWorkoutId, String workoutSystemId) {
        // mark the history records of the local workout as synced
        ContentValues cv = new ContentValues();
        cv.put("USER_ID",
                STSharedPreferences.getInstance(context).getUserID());
        cv.put("WORKOUT_ID",
                remoteWorkoutId);
        cv.put("WORKOUT_SYSTEM_ID",
                workoutSystemId);
        cv.put("IS_SYNCED", true);

        context.getContentResolver().update(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillHistoryTable.class),
                cv,
                "WORKOUT_ID = ?",
                new String[] { String.valueOf(localWorkoutId) });
    }

    /**
     * Drills are selected by the task's own workoutId field, not by anything in the passed
     * Workout. Each row becomes a Drill appended in cursor order.
     */
    private void loadDrills(Workout workout) {
        Cursor cr = context.getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class),
                null,
                "WORKOUT_ID = ?",
                new String[] { String.valueOf(workoutId) }, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    Drill d = new Drill();
                    // The row id is kept only to look up this drill's child shot rows.
                    long drillId = cr.getLong(cr.getColumnIndex("_id"));
                    d.setAttemptCount(cr.getInt(cr.getColumnIndex("ATTEMPT_COUNT")));
                    d.setMakeCount(cr.getInt(cr.getColumnIndex("MAKE_COUNT")));
                    int index = cr.getColumnIndex("DATE_TS_START");
                    d.setTsStart(new Date(cr.getLong(index)));
                    index = cr.getColumnIndex("DATE_TS_END");
                    d.setTsEnd(new Date(cr.getLong(index)));
                    d.setDrillDefinitionId(cr.getString(cr.getColumnIndex("DRILL_DEFINITION_ID")));
                    d.setPoints(cr.getInt(cr.getColumnIndex("POINTS")));
                    // Manual entries store per-location summaries, while tracked workouts store
                    // per-shot details, so exactly one of the two child tables is read for each
                    // drill.
                    if (workout.isManualEntry()) {
                        loadShotLocationsSummary(drillId, d);
                    } else {
                        loadShotDetails(drillId, d);
                    }

                    workout.addDrill(d);
                } while (cr.moveToNext());
            }
            cr.close();
        }
    }

    /**
     * Adds one ShotResultSummary per ShotSummaryTable row with this drill id; no rows leaves the
     * drill without summaries.
     */
    private void loadShotLocationsSummary(long drillId, Drill drill) {
        Cursor cr = context.getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                null,
                "DRILL_ID = ? ",
                new String[] { String.valueOf(drillId) }, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    ShotResultSummary summary = new ShotResultSummary();
                    summary.setAttemptCount(cr.getInt(cr.getColumnIndex(
                            "ATTEMPT_COUNT")));
                    summary.setMakeCount(cr.getInt(cr.getColumnIndex(
                            "MAKE_COUNT")));
                    summary.setLocation(cr.getInt(cr.getColumnIndex(
                            "SHOT_LOCATION")));
                    drill.addShotLocationSummary(summary);
                } while (cr.moveToNext());
            }
            cr.close();
        }
    }

    /**
     * Adds one ShotDetails per DrillShotDetailsTable row with this drill id, keeping cursor order.
     */
    private void loadShotDetails(long drillId, Drill drill) {
        Cursor cr = context.getContentResolver().query(
                QuaviTorContract.contentUri(QuaviTorContract.DrillShotDetailsTable.class),
                null,
                "DRILL_ID = ? ",
                new String[] { String.valueOf(drillId) }, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    ShotDetails details = new ShotDetails();
                    details.setFlightTime(cr.getInt(cr.getColumnIndex("FLIGHT_TIME")));
                    details.setShotLocation(cr.getInt(cr.getColumnIndex("SHOT_LOCATION")));
                    // The flag is stored as an integer, and only the value 1 counts as a make.
                    details.setMake(cr.getInt(cr.getColumnIndex("IS_MAKE")) == 1);
                    drill.addShotDetail(details);
                } while (cr.moveToNext());
            }
            cr.close();
        }
    }

    private void postWorkoutImage(String workoutSystemId) {
    }

    /**
     * Returns null when no row has this id. Throws when the row exists but is not ready to sync.
     * Otherwise returns the workout with its drills, assignment and shoot-around flag.
     */
    private CompletedWorkout loadWorkout() {
        Workout w = null;
        boolean isShootAround = false;
        AssignedWorkoutDrill assignedDrill = null;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(
                QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                null,
                "_id = ?",
                new String[] { String.valueOf(workoutId) }, null);
        CompletedWorkout result = null;
        if (c != null) {
            if (c.moveToFirst()) {
                // Ready means IS_SYNCED is 0 and IS_COMPLETED is 1. A row with IS_SYNCED 1, or one
                // still in progress with IS_COMPLETED 0, is rejected.
                boolean isReadyToSync = c.getInt(c.getColumnIndex(
                        "IS_SYNCED")) == 0 &&
                                c.getInt(c.getColumnIndex("IS_COMPLETED")) == 1;
                if (isReadyToSync) {
                    // create workout object
                    w = new Workout();
                    w.setIsManualEntry(c.getInt(c.getColumnIndex(
                            "IS_MANUAL")) == 1);
                    isShootAround = c.getInt(c.getColumnIndex(
                            "IS_SHOOT_AROUND")) == 1;
                    w.setAttemptCount(c.getInt(c.getColumnIndex(
                            "ATTEMPT_COUNT")));
                    w.setMakeCount(c.getInt(c.getColumnIndex(
                            "MAKE_COUNT")));
                    long ts = c.getLong(c.getColumnIndex(
                            "DATE_TS_START"));
                    w.setTsStart(new Date(ts));
                    // Duration is in whole seconds, truncated: a start of 1,000,000 ms and an end
                    // of 1,095,500 ms give 95.
                    w.setWorkoutDuration((c.getLong(c.getColumnIndex("DATE_TS_END")) - ts)/1000);
                    int index = c.getColumnIndex("WORKOUT_DEFINITION_ID");
                    // The definition id is optional and is left unset when the column is null.
                    if (!c.isNull(index)) {
                        w.setWorkoutDefinitionId(c.getLong(index));
                    }

                    // load drills
                    loadDrills(w);

                    index = c.getColumnIndex(
                            "ASSIGNED_UNIQUE_ID");
                    // A non-null ASSIGNED_UNIQUE_ID links the workout to a PlayerAssignedTable
                    // row. If no such row exists, assignedDrill stays null.
                    boolean assigned = !c.isNull(index);
                    // check if the workout was assigned to the player
                    if (assigned) {
                        Cursor cursor = cr.query(
                                QuaviTorContract.contentUri(QuaviTorContract.PlayerAssignedTable.class),
                                new String[] {
                                        "SCHEDULE_ID",
                                        "DATE_TO_COMPLETE",
                                        "TEAM_ID",
                                        "UNIQUE_ID",
                                        "VIRTUAL_CAMP_ID"
                                },
                                "UNIQUE_ID = ?",
                                new String[] { c.getString(index) }, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                assignedDrill = new AssignedWorkoutDrill();
                                // The indices follow the order of the projection given to the
                                // query above.
                                assignedDrill.setScheduleId(cursor.getString(0));
                                assignedDrill.setDateToComplete(new Date(cursor.getLong(1)));
                                assignedDrill.setTeamId(cursor.getInt(2));
                                assignedDrill.setUniqueId(cursor.getString(3));
                                assignedDrill.setVirtualCampId(cursor.getLong(4));
                            }
                            cursor.close();
                        }
                    }
                } else {
                    // The cursor is closed here because the throw skips the close that follows.
                    c.close();
                    throw new IllegalArgumentException("Workout is not ready to sync");
                }
            }
            c.close();

            // w is still null only when no row matched, and in that case null is returned.
            if (w != null) {
                result = new CompletedWorkout();
                result.setLocalWorkoutId(workoutId);
                result.setWorkout(w);
                result.setAssignedWorkoutDrill(assignedDrill);
                result.setShootAround(isShootAround);
            }
        }

        return result;
    }
}
