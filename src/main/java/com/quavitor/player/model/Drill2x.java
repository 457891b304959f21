/*
 * Loads drill definitions from the content provider, either one by system id or all drills joined
 * to a workout definition id. Both loaders read rows through a DrillCursor, which resolves the
 * column indexes once. Both use the same projection and check the cursor through
 * CursorHelper.ensureCursor, which may throw STModelException. Both close the cursor in a finally
 * block whether or not mapping succeeds. getDrill turns the cursor's current row into a Drill2x.
 */
package com.quavitor.player.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quavitor.player.db.QuaviTorContract;

import java.util.ArrayList;
import java.util.List;

public class Drill2x {

    /**
     * Shared by both queries so DrillCursor finds the same columns. IS_ALLOWED is fetched but no
     * getter here reads it.
     */
    private static final String[] PROJECTION = {"SYSTEM_ID", "DESCRIPTION", "NAME", "IS_ALLOWED", "VIDEO_URL"};
    public final String id;
    public final String name;
    public final String description;
    public final String videoUrl;

    private Drill2x(String id, String name, String description, String videoUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.videoUrl = videoUrl;
    }

    static Drill2x load(Context context, String drillId) throws STModelException {
        Uri uri = QuaviTorContract.contentUri(QuaviTorContract.DrillDefinitionTable.class);
        String selection = "SYSTEM_ID = ?";
        String[] selectionArgs = {drillId};
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, sortOrder);

        try {
            CursorHelper.ensureCursor(cursor, "drill: " + drillId);
            DrillCursor drillCursor = new DrillCursor(cursor);
            return getDrill(drillCursor);
        } finally {
            CursorHelper.closeCursor(cursor);
        }
    }

    /**
     * Reads only the row the cursor currently points at. It never moves the cursor.
     */
    private static Drill2x getDrill(DrillCursor drillCursor) {
        String id = drillCursor.getID();
        String name = drillCursor.getName();
        String description = drillCursor.getDescription();
        String videoUrl = drillCursor.getVideoUrl();

        return new Drill2x(id, name, description, videoUrl);
    }

    static List<Drill2x> loadForWorkout(Context context, long workoutDefinitionId) throws STModelException {
        Uri uri = QuaviTorContract.contentUri(QuaviTorContract.WorkoutDrillsDefinitionsJoin.class);
        String selection = "WORKOUT_DEFINITION_ID = ?";
        String[] selectionArgs = {Long.toString(workoutDefinitionId)};
        String sortOrder = null;
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, selectionArgs, sortOrder);

        try {
            CursorHelper.ensureCursor(cursor, "drills for workout: " + workoutDefinitionId);
            DrillCursor drillCursor = new DrillCursor(cursor);
            List<Drill2x> drills = new ArrayList<>();
            // The do-while reads the current row before the first moveToNext, so the cursor must
            // already be on a row on entry. With three matching rows the body runs three times,
            // and moveToNext returns false after the third.
            do {
                final Drill2x drill = getDrill(drillCursor);
                drills.add(drill);
            } while (drillCursor.moveToNext());
            return drills;
        } finally {
            CursorHelper.closeCursor(cursor);
        }
    }
}
