/*
 * Deletes one workout and the rows that depend on it through the content resolver, on the calling
 * thread. Shot detail rows and shot summary rows of the workout's drills go first, then the
 * drills, then the workout row. The order matters: the first two deletes find their rows through a
 * subquery on the drill table's WORKOUT_ID, so deleting drills earlier would leave those rows
 * unmatched.
 */
package com.quavitor.player.ui.workouts;

import android.content.ContentResolver;
import android.content.Context;

import com.quavitor.player.db.QuaviTorContract;

public class DeleteWorkoutTask {
    private Context context;

    private long workoutId;

    public DeleteWorkoutTask(Context context, long workoutId) {
        this.context = context;
        this.workoutId = workoutId;
    }

    public void executeSync() {
        ContentResolver resolver = context.getContentResolver();

        // For workoutId 7 this removes detail rows whose DRILL_ID is the _id of any drill row with
        // WORKOUT_ID 7; table names come from the contract, so the subquery follows any rename.
        resolver.delete(QuaviTorContract.contentUri(QuaviTorContract.DrillShotDetailsTable.class),
                "DRILL_ID in ("
                        + "select " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + "._id "
                        + " from " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + " where " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".WORKOUT_ID = ?) ",
                new String[] { String.valueOf(workoutId) });

        resolver.delete(QuaviTorContract.contentUri(QuaviTorContract.ShotSummaryTable.class),
                "DRILL_ID in ("
                        + "select " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + "._id "
                        + " from " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + " where " + QuaviTorContract.getTableName(QuaviTorContract.DrillTable.class) + ".WORKOUT_ID = ?) ",
                new String[] { String.valueOf(workoutId) });

        // Only now are the drills removed, after their dependent rows have been found through
        // them.
        resolver.delete(QuaviTorContract.contentUri(QuaviTorContract.DrillTable.class),
                "WORKOUT_ID = ? ",
                new String[] { String.valueOf(workoutId) });

        // The workout row goes last, once nothing in these tables points at it.
        resolver.delete(QuaviTorContract.contentUri(QuaviTorContract.WorkoutTable.class),
                "_id = ? ",
                new String[] { String.valueOf(workoutId) });
    }
}
