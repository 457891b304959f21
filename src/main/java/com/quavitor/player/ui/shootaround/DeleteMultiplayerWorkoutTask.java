/*
 * Deletes every locally stored workout in one multiplayer group together with its dependent rows,
 * in a single blocking call on the caller's thread. Each delete goes through the ContentResolver,
 * using the group id as a bound selection argument. Shot details and shot summaries are matched
 * through drills joined to workouts in the group. Drills are matched by workout, and the workouts
 * themselves are deleted last.
 */
package com.quavitor.player.ui.shootaround;

import android.content.ContentResolver;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;

public class DeleteMultiplayerWorkoutTask {

    private Context context;
    /**
     * Value compared with MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID in every statement.
     */
    private long localWorkoutGroupId;

    public DeleteMultiplayerWorkoutTask (Context context, long groupId) {
        this.context = context;
        this.localWorkoutGroupId = groupId;
    }

    /**
     * The order matters: the first three deletes find their rows through subqueries on the drill
     * and workout tables, so removing workouts or drills earlier would make those subqueries match
     * nothing and leave orphan rows.
     */
    public void executeSync() {

        ContentResolver contentResolver = context.getContentResolver();
        // Removes per-shot detail rows whose drill belongs to any workout in the group, found by
        // joining drills to workouts on WORKOUT_ID.
        contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.DrillShotDetailsTable.class),
                "DRILL_ID in (select " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + "._id" + " " +
                " from " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) +
                " inner join " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) +
                " on " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id" +
                " =  WORKOUT_ID" +
                " where MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? ) ",
                new String[]{String.valueOf(localWorkoutGroupId)});

        // Same drill-through-workout match as above, applied to shot summaries.
        contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                "DRILL_ID in (select " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + "._id" + " " +
                " from " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) +
                " inner join " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) +
                " on " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id" +
                " =  WORKOUT_ID" +
                " where MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? ) ",
                new String[]{String.valueOf(localWorkoutGroupId)});

        // Drills are deleted only after both shot tables, because those deletes located their rows
        // through these drills.
        contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class),
                "WORKOUT_ID in (select " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) + "._id" + " " +
                " from " + QuaviTorContract.getTableName(QuaviTorContract.WorkoutTable.class) +
                " where MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? ) ",
                new String[]{String.valueOf(localWorkoutGroupId)});

        // The workout rows go last, once nothing else refers to them.
        contentResolver.delete(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                "MULTIPLAYER_WORKOUT_LOCAL_GROUP_ID = ? ",
                new String[]{String.valueOf(localWorkoutGroupId)});
    }
}
